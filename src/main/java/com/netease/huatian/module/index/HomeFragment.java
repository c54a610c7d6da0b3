package com.netease.huatian.module.index;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constant.PrefKeys;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyBagDialog;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.greet.GreetContract;
import com.netease.huatian.module.greet.GreetPresenter;
import com.netease.huatian.module.greet.LuckyTouchTransparentFragment;
import com.netease.huatian.module.index.view.HomeActionManager;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.main.command.LuckyBagDialogCommand;
import com.netease.huatian.module.main.command.MainActivityCommandManager;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.square.AllTalkingFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.net.NetException;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.CustomViewPager;
import com.netease.huatian.view.FragmentTabHost;
import com.netease.sfmsg.SFBridgeManager;

import java.util.Calendar;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * The home tab: the recommend list, the nearby people list and the talking wall
 * (AllTalkingFragment, which the square's talking row opens) as three pages under the action
 * bar's page indicator. The pages report back through setListListener. Over the pages float the
 * action buttons of HomeActionManager (the lucky bag of the welfare page, invite, divination)
 * and, while the greeting of the day is still to be sent, the lucky-touch button; the message
 * bus's handlers (com_netease_huatian_module_index_HomeFragment_SFMessageClass) keep them up to
 * date.
 */
public class HomeFragment extends BaseFragment implements OnBackPressedListener, FragmentTabHost.ITabPager,
        GreetContract.View {

    private static final int RECOMMEND_PAGE = 0;
    private static final int NEARBY_PAGE = 1;
    private static final int TALKING_PAGE = 2;

    private FragAdapter mPagerAdapter;
    private CustomViewPager mViewPager;
    private RecommendFragment mRecommendFragment;
    private NearByPeopleFragment mNearByPeopleFragment;
    private AllTalkingFragment mAllTalkingFragment;

    private LinearLayout mFloatLayout;
    private HomeActionManager mHomeActionManager;
    private ImageView mLuckyTouchFloat;
    private GreetPresenter mGreetPresenter;
    /** The greeting of the day can still be sent (the server's home greeting says it is not done). */
    private boolean mLuckyTouchAvailable;
    private boolean mLuckyTouchFloatAllowed = true;
    private boolean mLuckyBagDialogShown;
    private boolean mLuckyBagRequesting;
    /** The recommend page's custom activities are checked (1117): their pop-ups go first. */
    private boolean mCustomActivityChecked;
    /** A newcomer reward that came while the home tab was not showing, shown when it shows. */
    private final NewComerDialogBean.NewComerDialogForgroundBean mNewComer = new NewComerDialogBean.NewComerDialogForgroundBean();

    /**
     * Tells the user that following needs a VIP level; the button opens the VIP products.
     */
    public static void followUpgrade(final Context context, int code, String message) {
        followUpgrade(context, code, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VipMemberProductFragment.startWithBuyFrom(context, "follow_upgrade", null, "svip_like_count");
            }
        });
    }

    /**
     * Shows the server's message for a follow refused with code (421 open VIP, 422 upgrade VIP,
     * 423 and 602 limits); listener runs on the confirm button.
     */
    public static void followUpgrade(Context context, int code, String message,
                                     DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(code == 422 ? R.string.upgrade_vip : R.string.open_vip, listener);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerAdapter = new FragAdapter(getChildFragmentManager());
        mRecommendFragment = new RecommendFragment();
        mRecommendFragment.setListListener(this);
        mPagerAdapter.addFragment(mRecommendFragment);
        mNearByPeopleFragment = new NearByPeopleFragment();
        mNearByPeopleFragment.setListListener(this);
        mPagerAdapter.addFragment(mNearByPeopleFragment);
        mAllTalkingFragment = new AllTalkingFragment();
        mPagerAdapter.addFragment(mAllTalkingFragment);
    }

    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout root, Bundle savedInstanceState) {
        View view = onCreateViewNR(inflater, root, savedInstanceState);
        if (null != view) {
            root.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        mHomeActionManager = null;
        mFloatLayout = new LinearLayout(root.getContext());
        mFloatLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DpAndPxUtils.dpToPx(60);
        root.addView(mFloatLayout, params);

        mLuckyTouchFloat = new ImageView(root.getContext());
        mLuckyTouchFloat.setImageResource(R.drawable.lucky_touch_reward_bag);
        mLuckyTouchFloat.setVisibility(View.GONE);
        mLuckyTouchFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyTouchTransparentFragment.checkAndStart(getActivity(), 2);
            }
        });
        mFloatLayout.addView(mLuckyTouchFloat, new LinearLayout.LayoutParams(DpAndPxUtils.dpToPx(60), DpAndPxUtils.dpToPx(60)));
        updateLuckBagIcon();
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_action_bar_layout, root, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_fragment, root, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View v) {
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);
        getActionBarHelper().setTitleVisible(false);
        getActionBarHelper().setViewPager(mViewPager);
        mGreetPresenter = new GreetPresenter(this);
        mGreetPresenter.checkGreetToday();
    }

    private int getCurrentPage() {
        return mViewPager == null ? RECOMMEND_PAGE : mViewPager.getCurrentItem();
    }

    public boolean isRecommendPage() {
        return getCurrentPage() == RECOMMEND_PAGE;
    }

    public boolean isNearByPage() {
        return getCurrentPage() == NEARBY_PAGE;
    }

    /**
     * Refreshes the page that is showing.
     */
    @Override
    public void onRefresh(int which) {
        if (isNearByPage()) {
            mNearByPeopleFragment.onRefresh(which);
        } else if (getCurrentPage() == TALKING_PAGE) {
            mAllTalkingFragment.onRefresh();
        } else {
            mRecommendFragment.onRefresh(which);
        }
    }

    /**
     * A page scrolled back to its top (up) shows the action bar again.
     */
    public void onScrollDirection(boolean up) {
        if (mActionBarView != null) {
            mActionBarView.setVisibility(up ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offers the photo upload on the recommend page; false when another page is showing.
     */
    public boolean showUploadPhotoDialog() {
        if (!isRecommendPage() || !mRecommendFragment.isAdded()) {
            return false;
        }
        mRecommendFragment.showUploadPhotoDialog();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        Fragment page = mPagerAdapter.getItem(getCurrentPage());
        return page instanceof OnBackPressedListener && ((OnBackPressedListener) page).onBackPressed();
    }

    @Override
    public void setCurrentPage(int page) {
        if (mViewPager != null && mViewPager.getAdapter().getCount() > page) {
            mViewPager.setCurrentItem(page);
        }
    }

    /**
     * The start-up info was saved (1088): whether the greeting of the day is still to be sent.
     */
    public void onStartupInfoUpdate() {
        if (mGreetPresenter != null) {
            mGreetPresenter.checkGreetToday();
        }
    }

    /**
     * The app came to the foreground or went to the background (1009): the action buttons flip
     * only in the foreground, and a new day may bring a new greeting.
     */
    public void onAppForegroundStateChanged(Boolean foreground) {
        if (mHomeActionManager != null) {
            mHomeActionManager.setFlipping(foreground && !mLuckyBagDialogShown);
        }
        if (foreground) {
            onStartupInfoUpdate();
        }
    }

    /**
     * Hides the lucky-touch button while the recommend page's filter is open (1091 false) and
     * shows it again when the filter closes, if the greeting of the day is still to be sent.
     */
    public void toggleLuckyTouchFloat(Boolean show) {
        mLuckyTouchFloatAllowed = show;
        updateLuckyTouchFloat();
    }

    private void updateLuckyTouchFloat() {
        if (mLuckyTouchFloat != null) {
            mLuckyTouchFloat.setVisibility(mLuckyTouchAvailable && mLuckyTouchFloatAllowed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The lucky bag's state changed (1108, after the start-up info or the welfare list saved
     * get_lucky_bag): the action buttons with the lucky bag's are there, and once a day, while
     * today's bag is not taken, the lucky-bag pop-up is queued on the main screen.
     */
    public void updateLuckBagIcon() {
        if (mFloatLayout == null || getActivity() == null) {
            return;
        }
        if (mHomeActionManager == null) {
            mHomeActionManager = new HomeActionManager();
            mHomeActionManager.init(getActivity());
            mFloatLayout.addView(mHomeActionManager.getView());
        }
        checkLuckyBagDialog();
    }

    private void checkLuckyBagDialog() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (!mCustomActivityChecked || mLuckyBagDialogShown || mLuckyBagRequesting || mHomeActionManager == null
                || PrefHelper.getBoolean2("get_lucky_bag", false)
                || PrefHelper.getInt2(PrefKeys.withUserSuffix("show_lucky_bag_day"), -1) == today) {
            return;
        }
        mLuckyBagRequesting = true;
        HTRetrofitApi.getService().getLuckyBagDialogInfo()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONResult<JSONLuckyBagDialog>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(JSONResult<JSONLuckyBagDialog> result) {
                        mLuckyBagRequesting = false;
                        if (getActivity() == null || mHomeActionManager == null || result == null
                                || !result.isSuccess() || result.getData() == null || result.getData().isGetLuckyBag) {
                            return;
                        }
                        MainActivityCommandManager.getInstance().addCommand(new LuckyBagDialogCommand(getActivity(),
                                mHomeActionManager.getView(), result.getData()));
                        MainActivityCommandManager.getInstance().start(getActivity());
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLuckyBagRequesting = false;
                    }
                });
    }

    /**
     * The lucky-bag pop-up opened (1116 true) or closed (false): the action buttons stand still
     * while it is up.
     */
    public void isLuckyBagDialogShown(Boolean shown) {
        mLuckyBagDialogShown = shown;
        if (mHomeActionManager != null) {
            mHomeActionManager.setFlipping(!shown);
        }
    }

    /**
     * The recommend page's custom activities were checked (1117), so their pop-ups are queued:
     * the lucky-bag pop-up may follow.
     */
    public void onCustomActivityCheckSuccess() {
        mCustomActivityChecked = true;
        checkLuckyBagDialog();
    }

    /**
     * The welfare tasks' progress was saved (1118): the lucky bag's button shows the new count.
     */
    public void onTaskProgressUpdate() {
        if (mHomeActionManager != null) {
            mHomeActionManager.updateTaskCount();
        }
    }

    /**
     * A newcomer reward pushed while the app is in the foreground (1079): kept as the push that
     * brought it, and shown as the newcomer dialog.
     */
    public void onNewComerPush(NewComerDialogBean.DetailBean detail, JSONPushContentBean pushContent) {
        NewComerDialogBean.backgroundBean.enabled = true;
        NewComerDialogBean.backgroundBean.pushContent = pushContent;
        onShowNewComerDialog(detail);
    }

    /**
     * Shows the newcomer reward (1080: a newComer link or the reward push's notification); while
     * the home tab is not showing it waits for the tab.
     */
    public void onShowNewComerDialog(NewComerDialogBean.DetailBean detail) {
        if (detail == null) {
            return;
        }
        if (!isResumed() || isHidden() || getActivity() == null) {
            mNewComer.loaded = true;
            mNewComer.detail = detail;
            return;
        }
        mNewComer.loaded = false;
        mNewComer.detail = detail;
        mNewComer.visible = true;
        NewComerDialogBean.backgroundBean.shown = true;
        WelfareAwardResult.AttachInfo info = new WelfareAwardResult.AttachInfo();
        info.avatarUrl = detail.avatar;
        info.avatarBoxName = detail.name;
        info.durationDay = detail.expiredDays;
        info.desc = detail.desc;
        info.price = detail.amount;
        info.avatarBox = new WelfareAwardResult.AttachInfo.AvatarBoxBean();
        info.avatarBox.image = new WelfareAwardResult.AttachInfo.AvatarBoxBean.ImageBean();
        info.avatarBox.image.patternTwo = detail.coverImage;
        DialogUtil.showNewComerAwardDialog(getActivity(), info);
    }

    /**
     * The greeting of the day was sent (1081): the lucky-touch button goes.
     */
    public void onSendLuckyTouch(Boolean sent) {
        if (sent) {
            mLuckyTouchAvailable = false;
            updateLuckyTouchFloat();
        }
    }

    /**
     * The main screen switched tabs (1003): leaving home stops what plays there (1084) and the
     * action buttons; coming back shows a newcomer reward that waited.
     */
    public void onTabChange(TabChangeInfo tabChangeInfo) {
        boolean home = MainActivity.HOME_RECOMMEND_ID.equals(tabChangeInfo.getTabId());
        if (mHomeActionManager != null) {
            mHomeActionManager.setFlipping(home && !mLuckyBagDialogShown);
        }
        if (!home) {
            SFBridgeManager.send(1084);
        } else if (mNewComer.loaded) {
            onShowNewComerDialog(mNewComer.detail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNewComer.loaded) {
            onShowNewComerDialog(mNewComer.detail);
        }
    }

    /**
     * The SVIP was renewed (1021): the recommend list, which depends on the VIP state, loads
     * again.
     */
    public void onSvipRenewSuccess(Boolean autoRenew) {
        mRecommendFragment.onRefresh(-1);
    }

    @Override
    public boolean requestGreetDataFinish(GreetContract.RGType type, JSONLuckyTouchExample example, NetException e) {
        if (type == GreetContract.RGType.Home && example != null) {
            mLuckyTouchAvailable = !example.isCompleteGreet;
            updateLuckyTouchFloat();
        }
        return true;
    }

    @Override
    public void sendTextGreetFinish(JSONGreetBean data) {
    }

    @Override
    public void requestGreetAvatarExampleFinish(JSONLuckyAvatar data) {
    }
}
