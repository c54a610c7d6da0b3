package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.FullScreenActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.jsonbean.JSONGetPhoneImpressionTag;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONPhotoBean;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.jsonbean.JSONPropEffect;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JsonInterestInfo;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.interest.InterestDetailFragment;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.ProfileDynamicManager;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.prop.bean.UsePropParam;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.prop.presenter.MallAvatarCommonPresenter;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.spinner.DropdownSpinner;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * A user's profile page: header, photos, interests, impressions and dynamics, drawn by
 * NewProfileViewManager. Visitors get a bottom bar to say hi and to follow, and a top menu to
 * report or unblock; the owner edits from the page. The page can also open in preview mode for a
 * prop effect, with or without a purchase.
 */
public class NewProfileFragment extends BaseNewProfileFragment implements
        MessageSender.MessageSendingStateListener, MallAvatarCommonContract.View {

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String FROM_INDEX = "from_index";
    public static final String SOURCE = "source";
    public static final String PREVIEW_EFFECT = "preview_effect";
    public static final String PREVIEW_PROP = "preview_prop";

    private static final int LOADER_PHOTOS = 1;
    private static final int LOADER_INTEREST = 2;
    private static final int LOADER_IMPRESSION = 3;
    private static final int LOADER_GIFT = 4;
    private static final int LOADER_SAY_HI = 5;
    private static final int LOADER_FOLLOW = 6;
    private static final int LOADER_REPORT_BLACKING = 7;
    private static final int LOADER_CANCEL_BLACKING = 8;
    private static final int LOADER_DYNAMIC = 9;
    private static final int LOADER_PHONE_IMPRESSION = 10;
    private static final int DYNAMIC_PAGE_SIZE = 10;

    String mUserId;
    String mUserName;
    JSONUserPageInfo mInfo;
    int mGender;
    PhotoGridAdapter mGridAdapter;
    /**
     * Visitors see the photos unblurred only while their own avatar is real.
     */
    boolean isAvatarCanUse;
    /**
     * Set when this visit was recorded, so the heartbeat tips may show once.
     */
    boolean isVisited;
    MessageSender mMessageSender;
    JSONPropEffect mPreviewEffect;
    View.OnClickListener mMusicOnClick = new MusicOnClick();
    View.OnClickListener mMovieOnClick = new MovieOnClick();

    private JSONMallProp mPreviewProp;
    private final MallAvatarCommonContract.Presenter mEffectBuyer = new MallAvatarCommonPresenter(this);
    private boolean mIsSelf;
    private String mFromIndex;
    private String mSource;
    private NewProfileViewManager mViewManager;
    private String mDynamicCursor;
    private final ArrayList<JSONPhotoBean> mPhotos = new ArrayList<>();

    /**
     * Fills the page arguments for a user; from is the entry that opened it.
     */
    public static Bundle buildBundle(Bundle bundle, String userId, String from) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putString(USER_ID, userId);
        args.putString(FROM_INDEX, from);
        return args;
    }

    /**
     * Opens the own page showing the effect as it would look when used.
     */
    public static void startProfilePageWithPreviewMode(Activity activity, JSONPropEffect effect) {
        startPreview(activity, effect, null);
    }

    /**
     * Opens the own page showing the effect with its price and a buy button.
     */
    public static void startProfilePageWithBuyEffect(Activity activity, JSONPropEffect effect, JSONMallProp prop) {
        startPreview(activity, effect, prop);
    }

    private static void startPreview(Activity activity, JSONPropEffect effect, JSONMallProp prop) {
        if (activity == null || effect == null) {
            return;
        }
        Bundle args = buildBundle(null, Utils.getSessionToken(), "preview_effect");
        args.putSerializable(PREVIEW_EFFECT, effect);
        if (prop != null) {
            args.putSerializable(PREVIEW_PROP, prop);
        }
        Intent intent = SingleFragmentHelper.createIntentByName(activity, NewProfileFragment.class.getName(),
                "NewProfileFragment", args, null, BaseFragmentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mUserId = args.getString(USER_ID);
        mUserName = args.getString(USER_NAME);
        mFromIndex = args.getString(FROM_INDEX);
        mSource = args.getString(SOURCE);
        mPreviewEffect = (JSONPropEffect) args.getSerializable(PREVIEW_EFFECT);
        mPreviewProp = (JSONMallProp) args.getSerializable(PREVIEW_PROP);
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = Utils.getSessionToken();
        }
        mIsSelf = TextUtils.equals(mUserId, Utils.getSessionToken());
        JSONUserPageInfo myInfo = UserInfoManager.getManager().getUserPageInfo();
        isAvatarCanUse = myInfo != null && !JSONUserPageInfo.isNotRealOrNoAvatarUser(myInfo);
        SFBridgeManager.register(this);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup actionbarView, Bundle savedInstanceState) {
        // The page draws its own title bar.
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_profile_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        mViewManager = new NewProfileViewManager();
        mViewManager.fragment = this;
        mViewManager.isSelf = mIsSelf;
        mViewManager.initViews(view);

        mGridAdapter = new PhotoGridAdapter(getActivity(), mIsSelf, mPhotos);
        mViewManager.imageGrid.setAdapter(mGridAdapter);
        mViewManager.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean reject = mInfo != null && mInfo.invalidAvatarMsgReject;
                // The "more" tile opens all photos, a photo the gallery at that photo.
                if (mGridAdapter.isMorePhotoPosition(position)) {
                    ProfilePhotosFragment.launch(getActivity(), mUserId, mUserName, mGender, reject, null);
                    return;
                }
                JSONPhotoBean photo = mPhotos.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("uid", mUserId);
                bundle.putString("name", mUserName);
                bundle.putInt("user_gender", mGender);
                bundle.putBoolean(ProfileGalleryFragment.USER_INVALID_AVATAR_MSG_REJECT, reject);
                bundle.putString(ProfileGalleryFragment.PHOTO_ID, photo.getId());
                bundle.putInt(ProfileGalleryFragment.PHOTO_TYPE, NumberUtils.parseInt(photo.getPhotoType()));
                bundle.putBoolean(ProfileGalleryFragment.SHOULD_SHOW_ALL, true);
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), ProfileGalleryFragment.class.getName(),
                        "ProfileGalleryFragment", bundle, null, FullScreenActivity.class));
            }
        });

        mMessageSender = MessageSender.create(getActivity(), false);
        mMessageSender.setMessageStateListener(this);
        mMessageSender.setLayoutView(mViewManager.editPanel, mViewManager.listView);
        final DynamicItemViewModel viewModel = new DynamicItemViewModel(this, mMessageSender);
        mViewManager.dynamicManager.setViewModel(viewModel);
        mViewManager.dynamicManager.setOnViewClickedListener(new ProfileDynamicManager.OnViewClickedListener() {
            @Override
            public void onListChanged(ProfileDynamicManager manager) {
            }

            @Override
            public void onPublishClicked(ProfileDynamicManager manager) {
                PublishContentFragment.toPublishFragmentForResult(NewProfileFragment.this, 10);
            }

            @Override
            public void onPraiseClicked(View view, JSONBaseTrend baseTrendInfo, int itemPosition, CallBack callBack) {
                viewModel.praiseTrend(baseTrendInfo, mUserId, view, callBack);
            }

            @Override
            public void onSendMessageClicked(ProfileDynamicManager manager, DynamicItemView itemView, JSONBaseTrend baseTrendInfo, int itemPosition) {
                mViewManager.moveLocationRunnable.setDynamicView(itemView);
                viewModel.sendMessage(itemPosition, baseTrendInfo.id, mUserId, mUserName, mGender, mInfo != null && mInfo.invalidAvatarMsgReject, "GeRenDongtai");
            }

            @Override
            public void onMultiImageClicked(ProfileDynamicManager manager, JSONTrendList.JSONDynamicTrendInfo info, int position, ImageView imageView, String photoUri) {
                viewModel.showTrendPhotos(getActivity(), position, info, mUserId, mUserName, mGender, mInfo != null && mInfo.invalidAvatarMsgReject);
            }

            @Override
            public void onVideoClicked(ProfileDynamicManager manager, JSONTrendList.JSONDynamicTrendInfo info) {
                viewModel.showVideoPreview(getActivity(), info.id, mUserId, info.videoInfo.videoId, mUserName, mGender, mInfo != null && mInfo.invalidAvatarMsgReject);
            }

            @Override
            public void onQAClicked(int itemPosition, JSONBaseTrend baseTrendInfo) {
                viewModel.openQa(itemPosition, baseTrendInfo, mUserName, mUserId, null);
            }

            @Override
            public void onSealTestClicked(int itemPosition, JSONBaseTrend baseTrendInfo) {
                viewModel.openTrendEntry(itemPosition, baseTrendInfo, mUserName, mUserId, null);
            }
        });

        if (!mIsSelf) {
            mViewManager.addBottomBar(view);
            if (mViewManager.hiButton != null) {
                mViewManager.hiButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoader(LOADER_SAY_HI, null);
                    }
                });
                mViewManager.unlikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoader(LOADER_FOLLOW, null);
                    }
                });
            }
        }
        mViewManager.dynamicManager.setOnLoadMoreListener(new ProfileDynamicManager.OnDynamicLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Bundle args = new Bundle();
                args.putString("cursor", mDynamicCursor);
                startLoader(LOADER_DYNAMIC, args);
            }
        });
        if (mPreviewEffect != null) {
            mViewManager.updateEffectPreview(mPreviewProp != null, mPreviewEffect, mPreviewProp);
            mViewManager.applyEffects(mPreviewEffect);
        }

        if (mIsSelf) {
            restoreSavedPage();
        }
        loadPage();
    }

    /**
     * The owner's page shows what was saved last time until the fresh data arrives.
     */
    @SuppressWarnings("unchecked")
    private void restoreSavedPage() {
        Object info = restoreFile(PAGE_INFO_SAVE_NAME);
        if (info instanceof JSONUserPageInfo) {
            showUserInfo((JSONUserPageInfo) info);
        }
        Object photos = restoreFile(PHOTO_LIST_SAVE_NAME);
        if (photos instanceof ArrayList) {
            showPhotos((ArrayList<JSONPhotoBean>) photos);
        }
    }

    private void loadPage() {
        // A visitor's request is counted as a visit.
        addDisposable(UserInfoManager.requestUserInfo(mUserId, !mIsSelf).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo info) throws Exception {
                if (getActivity() == null) {
                    return;
                }
                if (!JSONBase.isSuccess(info)) {
                    mViewManager.handleError(info);
                    return;
                }
                isVisited = !mIsSelf;
                showUserInfo(info);
                if (mIsSelf) {
                    saveFile(PAGE_INFO_SAVE_NAME, info);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.error(throwable);
                if (getActivity() != null) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                }
            }
        }));
        startLoader(LOADER_PHOTOS, null);
        startLoader(LOADER_INTEREST, null);
        startLoader(LOADER_IMPRESSION, null);
        startLoader(LOADER_PHONE_IMPRESSION, null);
        startLoader(LOADER_DYNAMIC, null);
        if (!mIsSelf) {
            startLoader(LOADER_GIFT, null);
        }
    }

    private void showUserInfo(JSONUserPageInfo info) {
        mInfo = info;
        if (TextUtils.isEmpty(mUserName) || mIsSelf) {
            mUserName = info.nickName;
        }
        mGender = NumberUtils.parseInt(info.sex, 0);
        mViewManager.updateProfile(info);
        mViewManager.updateVoice(info);
        mViewManager.updateActivityCounts(info);
        mViewManager.updateTitle();
        mViewManager.refreshGallery();
        mViewManager.bindSealTest(info.psychTestData);
        if (!mIsSelf) {
            mViewManager.updateFollowState(!TextUtils.isEmpty(info.avatar),
                    TextUtils.equals("true", info.following) ? 1 : 0);
        }
    }

    private void showPhotos(ArrayList<JSONPhotoBean> photos) {
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        mViewManager.refreshGallery();
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        switch (id) {
            case LOADER_PHOTOS:
                return new NewProfileLoaders.GetPhotosLoader(context, mUserId, null, 0, 0);
            case LOADER_INTEREST:
                return new NewProfileLoaders.InterestLoader(context, mUserId, mSource);
            case LOADER_IMPRESSION:
                return new NewProfileLoaders.RequestImpressionLoader(context, mUserId);
            case LOADER_PHONE_IMPRESSION:
                return new GetPhoneImpressionTagLoader(context, mUserId);
            case LOADER_GIFT:
                return new NewProfileLoaders.GetGiftSumLoader(context, mUserId);
            case LOADER_SAY_HI:
                return new NewProfileLoaders.SayHiLoader(context, mUserId, mFromIndex);
            case LOADER_FOLLOW:
                boolean following = mInfo == null || !TextUtils.equals("true", mInfo.following);
                return new NewProfileLoaders.UpdateFollowLoader(context,
                        new FollowRequestBean(mUserId, following, false), mFromIndex);
            case LOADER_REPORT_BLACKING:
                return new NewProfileLoaders.ReportBlackingLoader(context, args);
            case LOADER_CANCEL_BLACKING:
                return new NewProfileLoaders.CancelBlackingLoader(context, mUserId);
            case LOADER_DYNAMIC:
                return new NewProfileLoaders.DynamicListLoader(context, mUserId,
                        args == null ? "" : args.getString("cursor"), DYNAMIC_PAGE_SIZE);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        if (getActivity() == null) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_PHOTOS:
                if (data instanceof JSONPhotoList && data.isSuccess()) {
                    ArrayList<JSONPhotoBean> photos = ((JSONPhotoList) data).getPhotoList();
                    mGridAdapter.setPhotoCount(((JSONPhotoList) data).getTotal());
                    showPhotos(photos);
                    if (mIsSelf && photos != null) {
                        saveFile(PHOTO_LIST_SAVE_NAME, photos);
                    }
                }
                break;
            case LOADER_INTEREST:
                if (data instanceof JsonInterestInfo && data.isSuccess()) {
                    mViewManager.updateInterests((JsonInterestInfo) data);
                }
                break;
            case LOADER_IMPRESSION:
                if (data instanceof JSONImpression && data.isSuccess()) {
                    mViewManager.updateImpression((JSONImpression) data);
                }
                break;
            case LOADER_PHONE_IMPRESSION:
                if (data instanceof JSONGetPhoneImpressionTag && data.isSuccess()) {
                    mViewManager.updatePhoneImpression(((JSONGetPhoneImpressionTag) data).tags);
                }
                break;
            case LOADER_DYNAMIC:
                // The first page (no cursor) replaces the list, later pages are appended.
                boolean firstPage = ((NewProfileLoaders.DynamicListLoader) loader).isFirstPage();
                ArrayList<JSONTrendList.JSONDynamicTrendInfo> trends = data instanceof JSONTrendList
                        ? ((JSONTrendList) data).trends : null;
                if (trends != null && !trends.isEmpty()) {
                    mDynamicCursor = String.valueOf(trends.get(trends.size() - 1).createdTime);
                }
                if (firstPage && trends != null) {
                    mViewManager.dynamicManager.setDynamicData(trends, ((JSONTrendList) data).totalSize,
                            trends.size() >= DYNAMIC_PAGE_SIZE, null);
                } else if (!firstPage) {
                    mViewManager.dynamicManager.appendData(trends != null, trends);
                }
                break;
            case LOADER_GIFT:
                if (data instanceof JSONFriendSumGift && data.isSuccess()) {
                    mViewManager.onFriendGift((JSONFriendSumGift) data);
                }
                break;
            case LOADER_SAY_HI:
                CustomToast.showThrottledShortToast(getActivity(),
                        JSONBase.isSuccess(data) ? R.string.greet_success : R.string.greet_fail);
                break;
            case LOADER_FOLLOW:
                if (JSONBase.isSuccess(data) && mInfo != null) {
                    boolean followed = !TextUtils.equals("true", mInfo.following);
                    mInfo.following = String.valueOf(followed);
                    mViewManager.updateBottomFollowButton(followed ? 1 : 0);
                } else if (data != null) {
                    mViewManager.handleError(data);
                }
                break;
            case LOADER_REPORT_BLACKING:
                if (JSONBase.isSuccess(data)) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.chat_report_toast_success);
                    if (mInfo != null) {
                        mInfo.userBlacking = true;
                        setTopMore(mInfo);
                    }
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.chat_report_toast_fail);
                }
                break;
            case LOADER_CANCEL_BLACKING:
                if (JSONBase.isSuccess(data)) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.cancel_blacking_succeed);
                    if (mInfo != null) {
                        mInfo.userBlacking = false;
                        setTopMore(mInfo);
                    }
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.cancel_blacking_failed);
                }
                break;
        }
    }

    @Override
    public void onMessageStateChanged(String who, int state) {
        mViewManager.onMessageStatusChanged(who, state);
    }

    /**
     * The visitor's menu: report and block the user, or unblock a blocked one.
     */
    public void setTopMore(final JSONUserPageInfo info) {
        final boolean blocked = info.userBlacking != null && info.userBlacking;
        String[] items = new String[]{getString(blocked ? R.string.cancel_user_blacking : R.string.report_blacking)};
        ListAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        DropdownSpinner spinner = mViewManager.topMoreSpinner;
        spinner.setNoText(true);
        spinner.setDropdownAdapter(new DropdownSpinner.DropdownAdapter(adapter) {
            @Override
            public String getItemText(ListAdapter adapter, int position) {
                return null;
            }
        });
        spinner.setOnDropdownClickListener(new DropdownSpinner.OnDropdownClickListener() {
            @Override
            public void onSelected(DropdownSpinner spinner, int position) {
                if (blocked) {
                    startLoader(LOADER_CANCEL_BLACKING, null);
                } else {
                    Bundle params = new Bundle();
                    params.putString("userId", mUserId);
                    params.putString("report", "0");
                    startLoader(LOADER_REPORT_BLACKING, params);
                }
            }
        });
    }

    public void gotoFriendImpressionFragment() {
        if (mInfo == null) {
            return;
        }
        Intent intent = PhoneImpressionFragment.startPhoneImpressionFragment(getActivity(), mUserId, mIsSelf,
                mUserName, mInfo.isMale());
        startActivity(intent);
    }

    public void onClickImpressionDetail() {
        Bundle bundle = new Bundle();
        bundle.putString(ImpressionFragment.USER_ID, mUserId);
        startActivityForResult(SingleFragmentHelper.createIntent(getActivity(), ImpressionFragment.class, bundle,
                null, BaseFragmentActivity.class), ImpressionFragment.RESULT_BACK);
    }

    public void toProfileDetailActivityFrom(String channel) {
        Bundle bundle = ProfileDetailFragment.newArguments(null, mUserId, mInfo, channel);
        startActivity(SingleFragmentHelper.createIntent(getActivity(), ProfileDetailFragment.class, bundle, null,
                BaseFragmentActivity.class));
    }

    /**
     * key is the text field the owner tapped: monolog, hobby, loveViewPoint or futurePlan.
     */
    public void goToUpdateMonologFragment(String key) {
        String content = "";
        if (mInfo != null) {
            if ("monolog".equals(key)) {
                content = mInfo.monolog;
            } else if ("hobby".equals(key)) {
                content = mInfo.hobby;
            } else if ("loveViewPoint".equals(key)) {
                content = mInfo.loveViewPoint;
            } else if ("futurePlan".equals(key)) {
                content = mInfo.futurePlan;
            }
        }
        UpdateMonoLogFragment.start(getActivity(), content == null ? "" : content, key, null);
    }

    /**
     * type as assigned by NewProfileViewManager.updateCertifications: 1 id, 2 mobile, 3 real
     * person, 4 education, 5 job, 6 car, 7 house. The owner goes to the verify center; a visitor
     * sees the detail of a checked certificate.
     */
    public void onCertificateItemClick(int type) {
        if (mIsSelf) {
            FragmentVerifyCenter.startActivity(getActivity(), "NewProfileFragment");
            return;
        }
        String certType = null;
        switch (type) {
            case 4:
                certType = "education";
                break;
            case 5:
                certType = "occupation";
                break;
            case 6:
                certType = "vehicle";
                break;
            case 7:
                certType = "house";
                break;
        }
        if (certType != null) {
            CertificationUtils.showVerifiedDetail(this, mInfo, certType);
        }
    }

    /**
     * The preview's button: 购买并使用 buys the effect as the mall buys a prop, then wears it; 使用
     * wears the owned effect, or takes it off while worn, as 设定 does for a pendant.
     */
    public void onUsingEffectClick() {
        if (mPreviewProp != null) {
            mEffectBuyer.buyProp(mPreviewProp);
        } else {
            useEffect(mPreviewEffect.userEffectId, mPreviewEffect.equipped ? 2 : 1);
        }
    }

    /**
     * The props' use request (1 wear, 2 take off); 设定 is told (1051) and the preview closes.
     */
    private void useEffect(final long userEffectId, final int type) {
        SocketManager.getInstance().sendRequest((short) 4107, (short) 1, new UsePropParam(userEffectId, type),
                new SocketMessageCallback<Map>(getContext()) {
                    @Override
                    public void onFailure(int code, int errorcode, String message) {
                        showFailToast(message);
                    }

                    @Override
                    public void onSuccess(Map result, int code, String message) {
                        if (result.get("bcode") != null) {
                            showFailToast((String) result.get("msg"));
                        } else {
                            SFBridgeManager.send(1051, userEffectId, type == 1);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void buySuccess() {
        showLoading(false);
        // the bought effect is the user's under its mall id
        useEffect(mPreviewEffect.effectId, 1);
    }

    @Override
    public void buyFail() {
        showLoading(false);
    }

    @Override
    public void buyingLoading() {
        showLoading(true);
    }

    @Override
    public void reLoading(boolean loading) {
        showLoading(loading);
    }

    @Override
    public void showFailToast(String message) {
        showLoading(false);
        CustomToast.showThrottledShortText(getContext(), message);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showAvatarDialog(JSONMallProp avatar, JSONMallDetail mallDetail, String defaultText, int defaultAmount) {
    }

    /**
     * A dynamic was published; the owner's page shows it.
     */
    public void onTrendPublished(Integer type) {
        if (mIsSelf && mViewManager != null) {
            loadPage();
        }
    }

    public void onPraise(String trendId) {
        if (mViewManager != null) {
            startLoader(LOADER_PHOTOS, null);
        }
    }

    public void onPhotoPraiseSuccess(String photoId, String trendId) {
        if (mViewManager != null) {
            startLoader(LOADER_PHOTOS, null);
        }
    }

    public void onUserInfoChanged() {
        reloadOwnPage();
    }

    public void onFinishCertificate() {
        reloadOwnPage();
    }

    public void onIntroVoiceRecorded(Integer seconds) {
        reloadOwnPage();
    }

    public void onIntroVoiceDeleted() {
        if (mIsSelf && mViewManager != null) {
            mViewManager.updateVoiceView(null, 0);
        }
    }

    /**
     * A purchase (VIP, effect) changes what the owner's page shows.
     */
    public void onPayResult(Boolean success, String from) {
        if (Boolean.TRUE.equals(success)) {
            reloadOwnPage();
        }
    }

    private void reloadOwnPage() {
        if (mIsSelf && mViewManager != null && getActivity() != null) {
            loadPage();
        }
    }

    @Override
    public void onDestroy() {
        SFBridgeManager.unregister(this);
        if (mViewManager != null) {
            mViewManager.releaseScrollListener();
        }
        super.onDestroy();
    }

    /**
     * A song opens on its music page.
     */
    private class MusicOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.default_tag);
            if (tag instanceof JsonInterestInfo.MusicBean) {
                Postcard postcard = Router.build("https://music.163.com/#/song?id="
                        + ((JsonInterestInfo.MusicBean) tag).id);
                postcard.setFrom("from_profile");
                postcard.navigate(getActivity());
            }
        }
    }

    /**
     * Serves movie and book tiles: a movie opens its detail page, a book its own detail url.
     */
    private class MovieOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.default_tag);
            if (tag instanceof JsonInterestInfo.MovieBean) {
                Bundle bundle = new Bundle();
                bundle.putInt("info_type", JsonInterestInfo.INTEREST_MOVIE);
                bundle.putString("interest_id", ((JsonInterestInfo.MovieBean) tag).id);
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                        InterestDetailFragment.class.getName(), "InterestDetailFragment", bundle,
                        null, BaseFragmentActivity.class));
            } else if (tag instanceof JsonInterestInfo.BookBean) {
                Postcard postcard = Router.build(((JsonInterestInfo.BookBean) tag).detailUrl);
                postcard.setFrom("from_profile");
                postcard.navigate(getActivity());
            }
        }
    }
}
