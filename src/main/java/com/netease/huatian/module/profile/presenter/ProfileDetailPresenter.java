/*
 * Presenter for a user's profile detail page: it loads the profile, turns it into display rows,
 * and saves edits to single fields. loadProfile fetches page info. On success it rebuilds
 * profileParams, a field-name-to-value map, and walks allShowItems in order to build one row bean
 * per item. Empty rows are then dropped for non-owners, along with any group title left with no
 * rows. updateItem writes the new value into profileParams first, posts a copy of the whole map,
 * and puts the old values back if the save fails. profileParams is null until the first successful
 * load, so updateItem must not run before then.
 */
package com.netease.huatian.module.profile.presenter;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.model.Pair;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONProfileDetailEdit;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ExtraProfileShowItem;
import com.netease.huatian.module.profile.ProfileIndustryModel;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileShowItem;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.contract.ProfileDetailContract;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.welcome.ProfileItemListAdapter;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileDetailPresenter extends RxPresenter<ProfileDetailContract.View> implements IPresenter<ProfileDetailContract.View> {
    /**
     * The array order is the row order on screen; each title entry precedes the items of its
     * group, which removeEmptyGroups relies on.
     */
    private final static ProfileShowItem[] allShowItems = {
            ExtraProfileShowItem.MONO_LOG_TITLE,
            ProfileItem.MONO_LOG,
            ExtraProfileShowItem.COMMON_INFO_TITLE,
            ProfileItem.URL,
            ProfileItem.AVATAR,
            ProfileItem.NAME,
            ProfileItem.BIRTHDAY,
            ProfileItem.PLACE,
            ProfileItem.HEIGHT,
            ProfileItem.SALARY,
            ProfileItem.EDUCATION,
            ProfileItem.SCHOOL,
            ProfileItem.INDUSTRY,
            ProfileItem.COMPANY,
            ProfileItem.POSITION,
            ProfileItem.MARRIAGE_STATUS,
            ProfileItem.LOOKING_FOR,
            ExtraProfileShowItem.DETAIL_INFO_TITLE,
            ProfileItem.HOUSE,
            ProfileItem.CAR,
            ProfileItem.WEIGHT,
            ProfileItem.NATIONALITY,
            ProfileItem.BIRTH_PLACE,
            ProfileItem.HOUSE_HOLD,
            ProfileItem.BIRTH_ORDER,
            ProfileItem.HAS_CHILDREN,
            ProfileItem.CONSTELLATION,
            ProfileItem.ZODIAC,
            ProfileItem.BLOOD,
            ExtraProfileShowItem.PHONE_TYPE_DATA,
            ExtraProfileShowItem.REQ_TITLE,
            ProfileItem.REQ_AGE,
            ProfileItem.REQ_PLACE,
            ProfileItem.REQ_HEIGHT,
            ProfileItem.REQ_EDUCATION,
            ProfileItem.REQ_SALARY
    };

    /**
     * 资料项表单
     */
    public final static List<ProfileItem> profileFieldItems = new ArrayList<ProfileItem>() {
        {
            // Keeps only the ProfileItem entries, in display order; this list is the field set
            // passed to ProfileUtils.buildValueMap.
            for (ProfileShowItem showItem : allShowItems) {
                if (showItem instanceof ProfileItem) {
                    add((ProfileItem) showItem);
                }
            }
        }
    };

    /**
     * Rebuilt on each successful load and edited in place by updateItem; the whole map is sent on
     * every save, so a bad value here affects all later saves.
     */
    Map<String, String> profileParams;
    private String visitorId;
    private String userId;
    /**
     * Set when a load starts and cleared in both callbacks; calls to loadProfile in between are
     * ignored.
     */
    boolean loading;

    public ProfileDetailPresenter(ProfileDetailContract.View view, String userId, String visitorId) {
        super(view);

        this.userId = userId;
        this.visitorId = visitorId;
    }

    /**
     * Works in one pass: tmp holds the latest type-0 bean and count holds the rows seen since it.
     * For [H1, a, H2, H3, b], H2 is dropped because H3 follows it with a count of 0. The final
     * check catches a title at the end of the list.
     */
    private void removeEmptyGroups(List<ProfileItemListAdapter.DataBean> data) {
        //去除无信息值的分组情况
        ProfileItemListAdapter.DataBean tmp = null;
        List<ProfileItemListAdapter.DataBean> removeBeans = new ArrayList<>();
        int count = 0;

        for (ProfileItemListAdapter.DataBean bean : data) {
            if (bean.type == 0) {
                //遇到分组标题
                if (null != tmp && count == 0) {
                    removeBeans.add(tmp);
                }
                tmp = bean;
                count = 0;
            } else {
                count++;
            }
        }
        if (null != tmp && count == 0) {
            removeBeans.add(tmp);
        }

        // Removal is deferred to a single removeAll so the list is not changed while it is being
        // iterated.
        data.removeAll(removeBeans);
    }

    /**
     * 填充extra数据
     *
     * @return 是否是无信息值标题
     */
    private boolean fillExtraItem(JSONUserPageInfo pageInfo, ExtraProfileShowItem item, ProfileItemListAdapter.DataBean dataBean) {

        // The return value tells buildItems to keep group titles even though they carry no value;
        // PHONE_TYPE_DATA returns false and so must pass shouldShowItem.
        dataBean.type = item.getAdapterType();
        dataBean.title = ResUtil.getString(item.getTitleResId());

        switch (item) {
            case MONO_LOG_TITLE:
            case COMMON_INFO_TITLE:
            case DETAIL_INFO_TITLE:
            case REQ_TITLE:
                //返回无值true;
                return true;
            case PHONE_TYPE_DATA:
                dataBean.value = pageInfo.deviceName;
                break;
        }

        return false;
    }

    /**
     * 填充ProfileItem
     */
    private void fillProfileItem(JSONUserPageInfo pageInfo, ProfileItem profileItem, ProfileItemListAdapter.DataBean dataBean, boolean canEdit) {
        // Every profile row gets type 1. The title comes from PROFILE_TITLES indexed by ordinal,
        // so that array has to follow the enum order. The switch then adjusts the mapped value for
        // each item.
        dataBean.type = 1;
        dataBean.title = ProfileItem.PROFILE_TITLES[profileItem.ordinal()];
        dataBean.value = ProfileMapUtils.getProfileItemText(profileItem,
                ProfileUtils.getValuesFromMap(profileItem, profileParams), canEdit);

        switch (profileItem) {
            case MONO_LOG:
                // The owner sees placeholder text for an empty monologue; other viewers get an
                // empty value, so the row is hidden.
                if (TextUtils.isEmpty(dataBean.value) && Utils.isCurrentUser(userId)) {
                    dataBean.value = ResUtil.getString(R.string.my_monolog_default);
                }
                break;
            case HOUSE:
                // Only a verify status of 2 marks the row as verified; the same rule is used for
                // car, education, company and school.
                dataBean.verified = pageInfo.houseVerifyStatus == 2;
                break;
            case CAR:
                dataBean.verified = pageInfo.vehicleVerifyStatus == 2;
                break;
            case AVATAR:
                // For the owner, the value packs the avatar and its flag as "avatar,flag". Others
                // get an empty value, which hides the row for them.
                if (canEdit && !TextUtils.isEmpty(pageInfo.avatar)) {
                    dataBean.value = pageInfo.avatar + "," + pageInfo.avatarFlag;
                } else {
                    dataBean.value = "";
                }
                break;
            case WEIGHT:
                // A weight of "0" counts as unset: the owner sees a fill-in prompt, and others see
                // an empty value that hides the row.
                if ("0".equals(dataBean.value)) {
                    dataBean.value = canEdit ? ResUtil.getString(R.string.please_fill_in) : "";
                } else {
                    dataBean.value = String.format(ResUtil.getString(R.string.profile_weight_value), dataBean.value);
                }
                break;
            case BIRTHDAY:
                // The birthday row is relabelled and shows pageInfo.age instead of the mapped
                // birthday text.
                dataBean.title = ResUtil.getString(R.string.profile_age_title);
                dataBean.value = String.format(ResUtil.getString(R.string.profile_age_value), pageInfo.age);
                break;
            case PLACE:
                // A mapped place with the region name repeated is collapsed, so "其他其他" becomes
                // "其他".
                if(dataBean.value.equals("澳门澳门")){
                    dataBean.value = "澳门";
                }
                if(dataBean.value.equals("其他其他")){
                    dataBean.value = "其他";
                }
                break;
            case EDUCATION:
                dataBean.verified = pageInfo.educationVerifyStatus == 2;
                break;
            case POSITION:
            case INDUSTRY:
                dataBean.value = ProfileMapUtils.getTextOrFillHint(dataBean.value, canEdit);
                break;
            case COMPANY:
                dataBean.value = ProfileMapUtils.getTextOrFillHint(dataBean.value, canEdit);
                // When the company switch is 0 the owner sees the secret text instead of the
                // company; visitors keep the fill-hint result.
                if (canEdit && pageInfo.companySwitch == 0) {
                    dataBean.value = ResUtil.getString(R.string.secret);
                }
                dataBean.verified = pageInfo.occupationVerifyStatus == 2;
                break;
            case SCHOOL:
                dataBean.value = ProfileMapUtils.getTextOrFillHint(dataBean.value, canEdit);
                // Same rule as the company row, but driven by schoolSwitch; verification uses the
                // education status, as the EDUCATION row does.
                if (canEdit && pageInfo.schoolSwitch == 0) {
                    dataBean.value = ResUtil.getString(R.string.secret);
                }
                dataBean.verified = pageInfo.educationVerifyStatus == 2;
                break;
        }
    }

    private boolean shouldShowItem(ProfileShowItem item, String value) {
        // Parsed as (own profile and not the phone row) or non-empty value. The owner sees every
        // row, empty ones included, except the phone row. The phone row and all rows for other
        // viewers appear only when they have a value.
        return Utils.isCurrentUser(userId) && item != ExtraProfileShowItem.PHONE_TYPE_DATA || !TextUtils.isEmpty(value);
    }

    private List<ProfileItemListAdapter.DataBean> buildItems(JSONUserPageInfo pageInfo) {
        // Editing is allowed only on one's own profile; this flag changes how empty values and
        // hints are rendered.
        boolean canEdit = Utils.isCurrentUser(userId);
        List<ProfileItemListAdapter.DataBean> data = new ArrayList<>();

        // With no value map there is nothing to render, so an empty list is returned.
        if (null == profileParams) {
            return data;
        }

        for (ProfileShowItem item : allShowItems) {
            ProfileItemListAdapter.DataBean dataBean = new ProfileItemListAdapter.DataBean();
            dataBean.profileItem = item;
            boolean noValue = false;

            if (item instanceof ProfileItem) {
                fillProfileItem(pageInfo, (ProfileItem) item, dataBean, canEdit);
            } else if (item instanceof ExtraProfileShowItem) {
                noValue = fillExtraItem(pageInfo, (ExtraProfileShowItem) item, dataBean);
            }
            // Titles are always added here; empty groups are removed afterwards by
            // removeEmptyGroups.
            if (noValue || shouldShowItem(item, dataBean.value)) {
                data.add(dataBean);
            }
        }

        removeEmptyGroups(data);
        return data;
    }

    public void loadProfile() {
        if (loading) {
            return;
        }

        loading = true;

        // On one's own profile this also asks UserInfoManager to reload its cached page info.
        if (Utils.isCurrentUser(userId)) {
            UserInfoManager.getManager().loadUserPageInfo();
        }

        // The "1.5" version string is also sent as api_version in updateItem.
        HTRetrofitApi.getService().getUserPageInfo(userId, visitorId, "1.5")
                .map(new Function<JSONUserPageInfo,
                        Pair<JSONUserPageInfo, List<ProfileItemListAdapter.DataBean>>>() {
                    @Override
                    public Pair<JSONUserPageInfo, List<ProfileItemListAdapter.DataBean>> apply(
                            JSONUserPageInfo jsonUserPageInfo) throws Exception {
                        List<ProfileItemListAdapter.DataBean> items = new ArrayList<>();

                        // profileParams and the rows are rebuilt only for a successful response;
                        // otherwise the previous map is kept and the list stays empty.
                        if (jsonUserPageInfo.isSuccess()) {
                            profileParams = ProfileUtils.buildValueMap(jsonUserPageInfo, profileFieldItems);
                            items.addAll(buildItems(jsonUserPageInfo));
                        }
                        return new Pair<>(jsonUserPageInfo, items);
                    }
                })
                .compose(SchedulerProvider.<Pair<JSONUserPageInfo, List<ProfileItemListAdapter.DataBean>>>ioToMainTransformer())
                .subscribe(new BaseSingleObserver<Pair<JSONUserPageInfo, List<ProfileItemListAdapter.DataBean>>>() {

            @Override
            public void handleError(ProfileDetailContract.View view, Throwable e) {
                loading = false;
                view.onProfileLoaded(false, null, null);
            }

            @Override
            public void handleSuccess(ProfileDetailContract.View view,
                                      Pair<JSONUserPageInfo, List<ProfileItemListAdapter.DataBean>> jsonPairData) {
                loading = false;
                // Rows are passed on only when the API reported success, so the view gets null
                // alongside a failed response.
                final boolean apiSuccess = jsonPairData.first.isSuccess();
                view.onProfileLoaded(apiSuccess, jsonPairData.first,
                        apiSuccess ? jsonPairData.second : null);
            }
        });
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in later saves.
     */
    public Map<String, String> getProfileParams() {
        return profileParams;
    }

    /**
     * Puts back the position held before an industry edit. A position that was unset is removed
     * again, since a null value in the map fails every later save.
     */
    private void restorePosition(String[] oldPositionValues) {
        if (oldPositionValues[0] == null) {
            profileParams.remove(ProfileItem.POSITION.getIndexName()[0]);
        } else {
            ProfileUtils.putValuesToMap(ProfileItem.POSITION, profileParams, (Object[]) oldPositionValues);
        }
    }

    /**
     * 更新资料项
     */
    public void updateItem(final ProfileItem item, final String sourceData, final Object[] targetData) {
        // Old values for the item and for the position are both captured before any write, because
        // an industry edit can also change the position.
        final String[] oldValues = ProfileUtils.getValuesFromMap(item, profileParams);
        final String[] oldPositionValues = ProfileUtils.getValuesFromMap(ProfileItem.POSITION, profileParams);

        ProfileUtils.putValuesToMap(item, profileParams, targetData);
        //同步修改已选职业中的学生到职业
        if (item == ProfileItem.INDUSTRY) {
            // A student industry key forces the position to 5. Any other industry resets a
            // position of 5 to 1, so a user moving from a student industry with position 5 ends up
            // with position 1.
            if (ProfileIndustryModel.getInstance().isStudentKey(sourceData)) {
                ProfileUtils.putValuesToMap(ProfileItem.POSITION, profileParams, 5);
            } else {
                ProfileItem profilePosition = ProfileItem.POSITION;
                if (NumberUtils.parseInt(ProfileUtils.getValuesFromMap(profilePosition,
                        profileParams)[0]) == 5) {
                    ProfileUtils.putValuesToMap(profilePosition, profileParams, 1);
                }
            }
        }

        // The copy keeps api_version out of profileParams itself, so it never shows up as a
        // profile field.
        Map<String, String> profileParamsTmp = new HashMap<>(profileParams);
        profileParamsTmp.put("api_version", "1.5");
        HTRetrofitApi.getService().updateProfileDetail(profileParamsTmp)
                .compose(SchedulerProvider.<JSONProfileDetailEdit>ioToMainTransformer())
                .subscribe(new BaseSingleObserver<JSONProfileDetailEdit>() {
            @Override
            public void handleError(ProfileDetailContract.View view, Throwable e) {
                //失败时需要恢复原值
                ProfileUtils.putValuesToMap(item, profileParams, oldValues);
                if (item == ProfileItem.INDUSTRY) {
                    restorePosition(oldPositionValues);
                }
                view.onItemUpdated(false, item, sourceData, false, 0);
            }

            @Override
            public void handleSuccess(ProfileDetailContract.View view, JSONProfileDetailEdit data) {
                if (!data.isSuccess()) {
                    ProfileUtils.putValuesToMap(item, profileParams, oldValues);
                    if (item == ProfileItem.INDUSTRY) {
                        restorePosition(oldPositionValues);
                    }
                    ToastUtils.showBaseErrorToast(data);
                } else {
                    // After a successful save, the target values are also written into
                    // UserInfoManager's cached page info.
                    ProfileUtils.setFieldValues(item, UserInfoManager.getManager().getUserPageInfo(), targetData);
                }
                // The view always hears the outcome; on handleError it gets false for the greeting
                // flag and 0 for the percent.
                view.onItemUpdated(data.isSuccess(), item, sourceData, data.isCompleteGreet, data.profilePercent);
            }
        });
    }
}
