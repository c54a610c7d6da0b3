/*
 * Shows a filter panel that slides down from above, lists the user's filter conditions, lets the
 * user edit them, then slides back up and detaches itself. Each showing, whether from view
 * creation or from becoming unhidden, builds fresh animations, starts the show animation and
 * reloads the rows from UserInfoManager's user page info. Tapping a row opens an editor, and its
 * listener records the new values in filterValues and selectedItems. On hide, those values are
 * copied into the user page info before the hide animation runs. When it ends, the fragment is
 * detached and the callback gets the clicked and changed flags.
 */
package com.netease.huatian.module.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.head.HeadStatusMonitor;
import com.netease.huatian.module.index.IndexHelper;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.welcome.ProfileItemListAdapter.DataBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterFragment extends BaseWidgetFragment {
    private CustomDialog dialog;
    private int vipDialogType;
    protected View popLayout;
    protected ListView listView;
    protected ProfileItemListAdapter adapter;
    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation.AnimationListener showAnimationListener;
    private Animation.AnimationListener hideAnimationListener;
    /**
     * Set when a hide is asked for while the show animation is still running; the show listener
     * replays the hide once the show ends.
     */
    private boolean pendingHide = false;
    /**
     * Both flags are reset on each unhide and passed to the callback when the hide animation ends.
     */
    private boolean itemClicked = false;
    private boolean valueChanged = false;
    /**
     * Items the user edited through the editor; startHideAnimation writes only these back into the
     * user page info.
     */
    private Set<ProfileItem> selectedItems = new HashSet<>();
    /**
     * Edited values keyed per profile item, filled by ProfileUtils.buildValueMap in refreshData
     * and updated by the editor listener.
     */
    private Map<String, String> filterValues = new HashMap<>();
    private ResultCallBack callback;
    public FilterFragment(){
    }

    /**
     * The framework uses the no-argument form when it recreates a fragment, so such an instance
     * has no callback; the hide listener's null check covers that.
     */
    public FilterFragment(ResultCallBack callBack){
        callback = callBack;
    }

    /**
     * Goes through the same deferral and write-back rules as the panel's button.
     */
    public void dismissFilter(){
        startHideAnimation();
    }
    private void reportFilterEvent() {
        AnchorUtil.onEvent("filter");
    }
    /**
     * Listeners are created once and reused, but both animations are rebuilt on every call, so
     * hasStarted and hasEnded start fresh for each show/hide cycle.
     */
    private void setupAnimations() {
        if (getView() == null) {
            return;
        }
        if (showAnimationListener == null) {
            showAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // pendingHide is cleared in startShowAnimation, before the show begins, so a
                    // deferred hide from an earlier cycle is not replayed.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != popLayout) {
                        popLayout.setVisibility(View.VISIBLE);
                    }
                    // Completes a hide that startHideAnimation deferred because the show was still
                    // running.
                    if (pendingHide) {
                        startHideAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }

        if (hideAnimationListener == null) {
            hideAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Sends bridge messages 1075 and 1091 (with true) as the hide begins, and
                    // restores the main tab bar when hosted by MainActivity.
                    SFBridgeManager.send(1075);
                    SFBridgeManager.send(1091, true);
                    if(getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).unFreezeAndShowTabWidget();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HeadStatusMonitor.getInstance().setSuppressed(false);
                    if (null != popLayout) {
                        popLayout.setVisibility(View.INVISIBLE);
                    }
                    // Detaching rather than removing keeps the fragment instance;
                    // commitAllowingStateLoss avoids an exception if the activity state has
                    // already been saved.
                    if(getFragmentManager() != null){
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.detach(FilterFragment.this);
                        ft.commitAllowingStateLoss();
                        L.info("FilterFragment","getFragmentManager detach success !");
                    }else{
                        L.error("FilterFragment","getFragmentManager is null !");
                    }
                    if(callback != null){
                        callback.onFilterResult(itemClicked,valueChanged);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }
        // The panel travels the screen height minus the root view's top padding; with a 1920 px
        // screen and 200 px padding it starts at -1720 px and slides down to 0 over 400 ms.
        showAnimation = new TranslateAnimation(0, 0, -(DpAndPxUtils.getScreenHeight() - getView().getPaddingTop()), 0);
        showAnimation.setDuration(400);
        showAnimation.setAnimationListener(showAnimationListener);
        hideAnimation = new TranslateAnimation(0, 0, 0, -(DpAndPxUtils.getScreenHeight() - getView().getPaddingTop()));
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(hideAnimationListener);
    }
    /**
     * The dialog is built once and reused; only the type field changes between showings.
     */
    private void showVipDialog(final int type) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (dialog == null) {
            dialog = new CustomDialog(activity);
            dialog.setMessageRes(R.string.vip_advance_filters);
            dialog.setDialogTitleRes(R.string.vip_access_dialog_title);
            dialog.setRightButton(R.string.open_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnchorUtil.reportVipGuide(getActivity(), 0);
                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[0]);
                    bundle.putString("buyfrom", "svip_each_match");
                    // The click handler reads the field at click time, so a reused dialog acts on
                    // the type from the latest showVipDialog call, not the first.
                    if (vipDialogType == 0) {
                        bundle.putString("title", ResUtil.getString(R.string.open_vip));
                        intent = SingleFragmentHelper.createIntentByName(
                                getActivity(),
                                VipMemberProductFragment.class.getName(),
                                "VipMemberProductFragment",
                                bundle,
                                null,
                                BaseFragmentActivity.class);
                    } else if (vipDialogType == 7) {
                        bundle.putString("title", ResUtil.getString(R.string.upgrade_vip));
                        intent = SingleFragmentHelper.createIntentByName(
                                getActivity(),
                                VipMemberProductFragment.class.getName(),
                                "VipMemberProductFragment",
                                bundle,
                                null,
                                BaseFragmentActivity.class);
                    }
                    startActivity(intent);
                }
            });
            dialog.setLeftButton(R.string.cancel_vip, null);
        }
        // Set after the one-time build so every showing, including the first, stores the current
        // type before the dialog appears.
        vipDialogType = type;
        dialog.show();
    }

    private void startShowAnimation() {
        // Clears a deferred hide left from an earlier cycle before the new show begins.
        pendingHide = false;
        popLayout.startAnimation(showAnimation);
    }

    private void startHideAnimation() {
        // Ignores repeat requests, for example the button being pressed again while the panel
        // slides out.
        if (hideAnimation.hasStarted()) {
            return;
        }
        // If the show is still running, the hide is postponed and started from the show listener's
        // onAnimationEnd.
        if (!showAnimation.hasEnded()) {
            pendingHide = true;
            return;
        }
        // Copies each edited item's values from filterValues into the cached user page info, so
        // later readers of UserInfoManager see the new conditions.
        if (valueChanged || !selectedItems.isEmpty()) {
            // 更新数据
            String[] filterValue;
            for (ProfileItem profileItem : selectedItems) {
                filterValue = ProfileUtils.getValuesFromMap(profileItem, filterValues);
                ProfileUtils.setFieldValues(profileItem, UserInfoManager.getManager().getUserPageInfo(),
                        filterValue);
            }
        }
        popLayout.startAnimation(hideAnimation);
    }
    private void enableHardwareLayer(View view) {
        // Hardware layers are only enabled when the SDK level is above 19, so the animated views
        // render from a GPU layer.
        if (null != view && Build.VERSION.SDK_INT > 19) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @SuppressWarnings("ResourceType")
    private void initList(View v) {
        listView = (ListView) v.findViewById(android.R.id.list);
        enableHardwareLayer(listView);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClicked = true;
                // Only rows of view type 1 react; other rows only mark itemClicked.
                if (adapter.getItemViewType(position) == 1) {
                    int vipType = VipUtils.getVipType();
                    // refreshData adds the required items first, then one separator row, then the
                    // VIP items. With 4 required items, rows 0–3 are required, row 4 is the
                    // separator and rows 5 onward are VIP items. These open the VIP dialog unless
                    // the VIP type is 8.
                    if (position > IndexHelper.requiredItems.length && vipType != 8) {
                        showVipDialog(vipType);
                    } else {
                        reportFilterEvent();
                        Object bean = adapter.getBean(position);
                        if(bean instanceof ProfileItemListAdapter.DataBean) {
                            ProfileItemListAdapter.DataBean dataBean = ((ProfileItemListAdapter.DataBean) bean);
                            if(dataBean.type == 1){
                                Object object = dataBean.profileItem;
                                if(object instanceof ProfileItem) {
                                    ProfileItem pitem = (ProfileItem) object;
                                    // The editor receives filterValues to show the current value
                                    // and reports changes through valueListener.
                                    ProfileUtils.showEditor(getActivity(), pitem, false,
                                            valueListener, filterValues, true);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after the editor confirms a value. It stores the value, marks the item for write-back,
     * refreshes the row text and records a condition kind.
     */
    private ProfileUtils.ProfileValueListener valueListener = new ProfileUtils.ProfileValueListener() {

        @Override
        public void onValueChanged(ProfileItem item, String newValue, Object[] data) {
            // Ignores results that arrive after the activity is gone.
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }

            ProfileUtils.putValuesToMap(item, filterValues, data);
            selectedItems.add(item);

            if (null != adapter) {
                // Updates only the matching row's display text; the stored data stays in
                // filterValues.
                DataBean dataBean = adapter.findBean(item);
                if (null != dataBean) {
                    dataBean.value = newValue;
                    adapter.notifyDataSetChanged();
                }
            }
            // Items ordered after REQ_SALARY in ProfileItem save condition 1, and the rest save
            // condition 2.
            if (item.ordinal() > ProfileItem.REQ_SALARY.ordinal()) {
                Utils.saveCondition(1);
            } else {
                Utils.saveCondition(2);
            }
            valueChanged = true;
        }
    };

    private void refreshData() {
        if (null == adapter) {
            adapter = new ProfileItemListAdapter(getContext(), true);
            listView.setAdapter(adapter);
        }
        JSONUserPageInfo myUserPageInfo = UserInfoManager.getManager().getUserPageInfo();
        // With no cached user info the panel is closed again. Because the show animation has only
        // just started, this hide is normally deferred and runs once the show finishes.
        if (null == myUserPageInfo) {
            startHideAnimation();
            CustomToast.showShortToast(R.string.user_info_failed);
            return;
        }

        List<DataBean> list = new ArrayList<>();
        // Rebuilds from the cached user info, so values edited but not written back in an earlier
        // cycle are dropped.
        filterValues.clear();

        filterValues.putAll(ProfileUtils.buildValueMap(myUserPageInfo, Arrays.asList(IndexHelper.requiredItems)));
        for (ProfileItem profileItem : IndexHelper.requiredItems) {
            DataBean bean = new DataBean();
            bean.title = ProfileItem.PROFILE_TITLES[profileItem.ordinal()];
            bean.type = 1;
            bean.value = ProfileMapUtils.getProfileItemText(profileItem,
                    ProfileUtils.getValuesFromMap(profileItem, filterValues), true);
            bean.profileItem = profileItem;
            list.add(bean);
        }

        String slogan = getString(R.string.vip_slogan0);
        String remainDate = getString(R.string.vip_slogan2);
        // The separator row shows vip_slogan2 when the VIP type is 8, and vip_slogan0 otherwise.
        String displayText = VipUtils.getVipType() == 8 ? remainDate : slogan;

        DataBean bean = new DataBean();
        bean.title = displayText;
        bean.type = 0;
        list.add(bean);

        // VIP item values are added to the same map after the separator, so one map serves both
        // groups.
        filterValues.putAll(ProfileUtils.buildValueMap(myUserPageInfo,
                Arrays.asList(IndexHelper.vipRequiredItems)));
        for (ProfileItem profileItem : IndexHelper.vipRequiredItems) {
            DataBean bean2 = new DataBean();
            bean2.title = ProfileItem.PROFILE_TITLES[profileItem.ordinal()];
            bean2.type = 1;
            bean2.value = ProfileMapUtils.getProfileItemText(profileItem,
                    ProfileUtils.getValuesFromMap(profileItem, filterValues), true);
            bean2.profileItem = profileItem;
            list.add(bean2);
        }

        adapter.setItems(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reopening a detached-and-reattached panel reuses the existing view, so the show steps
        // from onFragmentViewCreated are repeated here.
        if (!hidden) {
            itemClicked = false;
            valueChanged = false;
            setupAnimations();
            startShowAnimation();
            refreshData();
        }
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_filter_list_layout;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        enableHardwareLayer(view);
        popLayout = view.findViewById(R.id.pop_lay);
        enableHardwareLayer(popLayout);
        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHideAnimation();
            }
        });
        // The list must be set up before refreshData, which attaches the adapter to listView. The
        // animations must exist before startShowAnimation runs.
        initList(view);
        setupAnimations();
        startShowAnimation();
        refreshData();
    }
    public interface ResultCallBack{
        void onFilterResult(boolean clicked,boolean changed);
    }
}
