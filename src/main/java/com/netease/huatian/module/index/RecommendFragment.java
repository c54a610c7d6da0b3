/*
 * Drives a paged recommendation list with a banner pager, a visitor strip, an optional condition
 * header and a footer that shows either a countdown or a membership promotion. A refresh goes from
 * doRealRefresh, which emits the file-cached page on the first refresh and then the network page,
 * into onLoadDataFinish. That method merges the data, removes duplicates, updates the adapter,
 * headers and footer, and restarts the countdown. Load-more pages continue from mLastTrendTime.
 * mTime blocks new refreshes until it reaches zero, unless a filter change set isFilter. Banners
 * are written to a private file in onDestroy and read back asynchronously in onCreate.
 */
package com.netease.huatian.module.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.NewBaseListFragment;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.rxjava.RxJavaHelper;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.DialyRecommendEvent;
import com.netease.huatian.jsonbean.JSONActivityObject;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONSerializeHelper;
import com.netease.huatian.jsonbean.JSONTopAd;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.module.fate.RecommendVisitorAdapter;
import com.netease.huatian.module.fate.VisitorLayoutManager;
import com.netease.huatian.module.greet.LuckyTouchDialog;
import com.netease.huatian.module.head.HeadHintView;
import com.netease.huatian.module.head.HeadStatusMonitor;
import com.netease.huatian.module.index.ad.AdPageAdapter;
import com.netease.huatian.module.index.ad.InitAdView;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.command.CustomActivityCommannd;
import com.netease.huatian.module.main.command.MainActivityCommandManager;
import com.netease.huatian.module.main.command.VipExpireCommannd;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.message.VisitorActivity;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.ProfileMatchValueUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.profile.view.DynamicMediaManager;
import com.netease.huatian.module.profile.view.DynamicScrollListener;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.module.welcome.FilterFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.MatrixPointerDiptoPxLTRB;
import com.netease.huatian.utils.PathUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List fragment whose rows are JSONIndexBean items. As a MessageSender listener it reacts to
 * send-state and avatar prompts from the inline reply panel, and it collapses that panel on back
 * press.
 */
public class RecommendFragment extends NewBaseListFragment<JSONIndexBean>
		implements MessageSender.AvatarListener, MessageSender.MessageSendingStateListener, OnBackPressedListener {
	/**
	 * Tag for the child FilterFragment, so that later taps find the same instance and show, hide
	 * or dismiss it rather than stacking another one.
	 */
	private static final String FILTER_FRAGMENT_TAG = "filter_fragment";

	/**
	 * Request codes told apart in onActivityResult. REQUEST_VISITOR and REQUEST_HISTORY_VISITOR
	 * are picked at run time through currentVisitorRequestCode, depending on which visitor list
	 * the strip is showing.
	 */
	private static final int REQUEST_VISITOR = 7;
	public static final int REQUEST_QA = 5;
	private static final int REQUEST_FILTER = 4;
	private static final int REQUEST_ADD_IMAGE = 3;
	private static final int REQUEST_OPEN_VIP = 6;
	private static final int REQUEST_UPLOAD_AVATAR = 9;
	public static final int REQUEST_ZUIJIAN = 8;
	private static final int REQUEST_HISTORY_VISITOR = 10;

	/**
	 * Resolved once when the class loads. The exposure checks subtract it from the list's bottom
	 * edge, so rows that sit in that strip do not count as visible.
	 */
	private static final int TAB_HEIGHT = ResUtil.getDimensionPixelSize(R.dimen.main_tab_height);
	public static int SHOW_AD_POSITION = 99;

	private View mFooterView;
	private PagerAdapter adapterRec;
	private ViewPager adViewPager;
	private InitAdView adView;
	private TextView matchText;
	private View conditionHeader;

	private RecommendVisitorAdapter mVisitorAdapter;
	/**
	 * Number of rows removed through a dislike broadcast since the last refresh. The next
	 * load-more drops this many leading items from the incoming page, and a refresh resets it to
	 * zero.
	 */
	private int mDeletedItemCount = 0;

	private HeadHintView headHintView;

	private JSONVisitor mJsonVisitor;

	private MessageSender mMessageSender;

	private ViewStub mEditLayoutView;

	private Uri mPhotoUri;

	/**
	 * Photo source: 1 for camera, 2 for gallery, 0 before any pick. getPath uses it to choose
	 * between the pending camera URI and the intent's data URI.
	 */
	private int mSource = 0;

	private HomeFragment mParentFragment;

	/**
	 * User ids of type-14 rows already reported by logLoveWallRecommendShow, so each user is
	 * reported at most once while this fragment instance lives.
	 */
	private Map<String, Boolean> mLoveWallReport = new HashMap<String, Boolean>();
	private DynamicScrollListener mDynamicScrollListener;

	private int mVipLevel = 0;
	private static final int HOME_AD_HANDLE = 332;  //广告handle标志
	/**
	 * Latest banner list. A refresh sets it from the page; restoreBannerAsync fills it only while
	 * it is still null; saveBanner writes it to disk in onDestroy.
	 */
	private ArrayList<JSONTopAd> mBanners;
	/**
	 * Used as the paging cursor in getLoadMoreSingle. Every successful load, refresh or load-more,
	 * replaces it with that page's lastItemTimestamp.
	 */
	private String mLastTrendTime = "";     //下拉刷新返回上次刷新列表最后一条动态的时间戳
	/**
	 * 是否有新的推荐
	 */
	private boolean hasNewInfo = true;

	/**
	 * Becomes true after a user page selection and is cleared by automatic page changes. A swipe
	 * is therefore reported only on the second consecutive user selection: the first swipe finds
	 * false and only sets it.
	 */
	private boolean datingAdPageChoiceByHand = false;
	private CountDownTimer countDownTimer = null;
	private TextView mTimerView;
	private TextView mTimerRefreshView;
	/**
	 * Milliseconds left, as given to CountDownTimer and divided by 1000 in formatTime. It is set
	 * from the page's timeLeft, lowered on each tick and set to 0 in onFinish.
	 */
	private int mTime;// 时间大于0的时候，不能刷新
	/**
	 * Compared with 1 throughout: 1 selects the "girl" strings and any other value the "boy"
	 * strings. It is updated by the user-info observer.
	 */
	private int mGender = 1;
	/** 是否进行了筛选 */
	private boolean isFilter = false;

	/**
	 * Ensures the on-disk home page is emitted only on the first refresh of this instance; later
	 * refreshes go to the network only.
	 */
	private boolean initCache = false;

	/**
	 * The first network refresh skips RedPointHelper.asyncLoadWallInfo; every later refresh calls
	 * it.
	 */
	private boolean firstRequestUnread = true;

	/**
	 * Held false while super.onLoadDataFinish runs, so any setLoadStatus(true) made during that
	 * call returns early. The footer is drawn afterwards through updateFooter, once the data and
	 * hasMore are final.
	 */
	private boolean loadDataComplete = true;

	/**
	 * True when the last load delivered a non-null page. setLoadStatus uses it, together with a
	 * non-empty list, to decide whether to track the membership-guide event.
	 */
	private boolean loadDataSuccess = false;

	private View mVisitorLinearLayout;

	private View mRootView;

	private View conditionsLayout;
	private ImageView conditionImg;

	private Dialog luckyTouchDialog;

	/**
	 * Request code passed to VisitorActivity by both click paths of the strip, so the result lands
	 * in the case for whichever list is currently shown.
	 */
	private int currentVisitorRequestCode;

	private TextView mVisitorNum;

	/**
	 * Set by the filter callback. After the next load it decides whether
	 * checkWhetherShowLuckyDialog runs, and it is then reset at the end of onLoadDataFinish.
	 */
	private boolean isModifyReq = false;

	private View adLayoutView;

	/**
	 * Last refreshed page. Exposure logging passes it along, and onDailyEvent edits it and writes
	 * it back to the file cache.
	 */
	private JSONHomePage refreshPage;

	public boolean isVisibleToUser = false;

	/**
	 * Set when a visitor count change arrives while the fragment is hidden.
	 * onUserVisibleChanged(true) consumes it and reloads the visitors.
	 */
	private boolean isVisitorNeedRefresh = false;

	/**
	 * Analytics events raised while the fragment is not resumed are held in these flags and sent
	 * from onResume.
	 */
	private boolean needSetAppIndexRefreshEvent = false;
	private boolean needSetAppIndexModifyCondition = false;

	/**
	 * Highest list position already reported by logFeedsRecommendShow. Scanning stops at or below
	 * it, so a row is never reported twice in one refresh; a refresh resets it to 0.
	 */
	private int recommendLogLastIndex = 0;
	/**
	 * Page counter sent with the logs: reset to 1 on refresh and incremented once for each
	 * load-more.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateActionBarView(LayoutInflater inflater, @Nullable ViewGroup container,
									  @Nullable Bundle savedInstanceState) {
		// No custom action bar view; the parent screen supplies the header.
		return null;
	}

	@Override
	public void setActionBar() {

	}

	/**
	 * Single-shot callback. onLoadDataFinish invokes mFilterRefreshListener after the next
	 * successful refresh and then sets it to null.
	 */
	public interface FilterRefreshListener {
		void onFilterRefresh();
	}

	private FilterRefreshListener mFilterRefreshListener;

	/**
	 * Builds the dialog on the UI thread. The right button starts UploadAvatarActivity with
	 * REQUEST_UPLOAD_AVATAR and the left button only dismisses. If the window token is gone when
	 * the dialog is shown, the BadTokenException is logged and a throttled toast is shown instead.
	 */
	private void UploadAvatarDialog(final Context context) {

		ThreadHelp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final CustomDialog customDialog = new CustomDialog(context);
					customDialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
					customDialog.setMessageRes(R.string.upload_avatar_dialog_msg);
					customDialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setProfileAvatar();
						}
					});
					customDialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
					customDialog.show();
				} catch (WindowManager.BadTokenException error) {
					L.warn(error);
					CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
				}
			}
		});
	}

	@Override
	public void SetProfileAvatar() {
		UploadAvatarDialog(getActivity());
	}

	private void setProfileAvatar() {
		startActivityForResult(new Intent(getActivity(), UploadAvatarActivity.class), REQUEST_UPLOAD_AVATAR);
	}

	/**
	 * Fetches the activity list on the IO scheduler and handles it on the main thread. Bridge
	 * message 1117 is sent on both success and error. Each returned activity is queued as a
	 * command and the manager is started once; an empty, failed or null response queues nothing.
	 */
	private void checkCustomActivity() {
		HTRetrofitApi.getService().getRecommendActivity().subscribeOn(SchedulerProvider.getIoScheduler()).observeOn
				(SchedulerProvider.getMainScheduler()).subscribe(new SingleObserver<JSONActivityObject>() {
			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}

			@Override
			public void onSuccess(JSONActivityObject value) {
				SFBridgeManager.send(1117);
				if (value == null || !value.isSuccess() || value.data == null || value.data
						.dataList == null) {
					return;
				}
				if (!value.data.dataList.isEmpty()) {
					for (JSONActivityObject.Activity activity : value.data.dataList) {
						MainActivityCommandManager.getInstance().addCommand(new
								CustomActivityCommannd(activity));
					}
					MainActivityCommandManager.getInstance().start(getActivity());
				}
			}

			@Override
			public void onError(Throwable e) {
				SFBridgeManager.send(1117);
			}
		});
	}

	private void checkWhetherLoadHickoryVisitor() {
		// History visitors are loaded only when the VIP type is not 8.
		if (VipUtils.getVipType() != 8) {
			loadHistoryVisitor();
		}
	}

	/**
	 * Shows the lucky-touch dialog at most once per calendar day for each session token. The date
	 * is formatted as yyyy-MM-dd and compared with the stored string; when it differs and the user
	 * qualifies, the new date is stored before the dialog opens.
	 */
	private void checkWhetherShowLuckyDialog(boolean isCompleteGreet) {
		JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (pageInfo == null) {
			return;
		}

		// Qualifies only when the greeting is not yet complete, the VIP type is neither 7 nor 8,
		// and the avatar flag is set.
		boolean canShow = !isCompleteGreet && !VipUtils.isVipType7Or8(pageInfo)
				&& UserPageInfoUtils.isAvatarFlagSet(pageInfo);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale
				.CHINA);
		String dateTime = simpleDateFormat.format(new Date());
		String savedDate = PrefHelper.getScopedString(Utils.getSessionToken(),
				"pref_key_lucky_touch_dialog_last_time", "");

		if (canShow &
				(!TextUtils.equals(dateTime, savedDate))) {
			PrefHelper.putScopedString(Utils.getSessionToken(),
					"pref_key_lucky_touch_dialog_last_time", dateTime);
			showDailyLuckyTouchDialog();
		}
	}

	/**
	 * Cancels any earlier timer, so only one countdown runs, and ticks every second. Each tick
	 * builds the prefix text plus formatTime(mTime) and colours the time part red, from the prefix
	 * length to the end. For example, with 90500 ms left the text ends with "1:30".
	 */
	private void countDownTime(int timeLeft) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeLeft, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// getString needs an attached fragment, and ticks can arrive after the fragment is
				// detached.
				if (isAdded()) {
					if (millisUntilFinished > 0) {
						mTime = (int) millisUntilFinished;
						String txt = getString(R.string.next_recommend,
								1 == mGender ? getString(R.string.girl) : getString(R.string.boy));
						int itemLength = txt.length();
						txt += formatTime(mTime);
						if (mTimerView.getVisibility() == View.VISIBLE) {
							mTimerView.setText(txt);
							SpannableStringBuilder style = new SpannableStringBuilder(txt);
							style.setSpan(new ForegroundColorSpan(Color.RED), itemLength, txt
									.length(), Spannable
									.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTimerView.setText(style);
						}
					}
				}
			}

			@Override
			public void onFinish() {
				mTime = 0;
				if (mTimerView.getVisibility() == View.VISIBLE) {
					mTimerRefreshView.setVisibility(View.VISIBLE);
					mTimerView.setVisibility(View.GONE);
				}
			}
		};
		countDownTimer.start();
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.module_index_fragment, container, false);
		initViews(contentView);
		return contentView;
	}

	@Override
	protected boolean needLoadingView() {
		return false;
	}

	private void doRefresh() {
		// Only sets the pull-to-refresh layout into its refreshing state; a null layout, before
		// initList, is ignored.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshing(true);
		}
	}

	public void doRefreshIfNeed() {
		// Skipped while the countdown is running, unless a filter change marked isFilter, because
		// onRefresh would only show the remaining time.
		if (mTime > 0 && !isFilter) {
			return;
		}
		doRefresh();
	}

	@Override
	public void initViews(View rootView) {
		mRootView = rootView;
		// The scroll helper is created before initList, whose scroll listener forwards to it.
		// initList in turn creates adView and mListAdapter, which the following lines depend on.
		mOnScrollHelper = new OnScrollHelper(getActivity(), this);
		// A null hasMore becomes false here, because setCanLoadMore takes the unboxed value.
		if (mDataSetModel.hasMore == null) {
			mDataSetModel.hasMore = false;
		}
		mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);

		initList(rootView);

		mEditLayoutView = (ViewStub) rootView.findViewById(R.id.edit_panel);
		mMessageSender = MessageSender.create(getActivity(), false);
		mMessageSender.setIgnoreFailure(false);
		mMessageSender.setLayoutView(mEditLayoutView, mListView);
		mMessageSender.setMessageStateListener(this);
		mMessageSender.setAvatarListener(this);
		mMessageSender.setChatSource("ShouYeDongTai");
		((RecommendAdapter) mListAdapter).setMessageSender(mMessageSender);

		adView.startAutoPlay(HOME_AD_HANDLE);
		// Shows banners already restored from disk, if any; a null list keeps the banner area
		// hidden.
		updateAdAdapter(mBanners);
		mDynamicScrollListener = new DynamicScrollListener(new DynamicMediaManager());
		mOnScrollHelper.setScrollListener(mDynamicScrollListener);
		mDynamicScrollListener.bindLifecycle(this);

		// When the base class still reports a refresh in progress, for example after the view is
		// recreated, the new layout is put back into its refreshing state.
		if (isRefreshing()) {
			doRefresh();
		}

		headHintView = (HeadHintView) rootView.findViewById(R.id.head_hint_view);
		headHintView.setHintText(R.string.head_hint_text_recommend);
	}

	/**
	 * The mFooterView check makes repeated calls do nothing. Two footers are added in order: the
	 * "more" area, holding the timer, the refresh link and the membership buttons, and then the
	 * empty-state view, which stays hidden until the base class shows it.
	 */
	private void initFoot() {
		if (mFooterView != null) {
			return;
		}
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout
				.module_home_foot_layout, mListView, false);

		mMoreView = mFooterView.findViewById(R.id.home_more);
		mTimerView = (TextView) mMoreView.findViewById(R.id.timer);
		mTimerRefreshView = (TextView) mMoreView.findViewById(R.id.refresh);
		mTimerRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Jumps to the top first, then starts a refresh only when none is already running.
				mListView.setSelection(0);

				if (!mPullToRefreshLayout.isRefreshInProgress()) {
					doRefresh();
				}
			}
		});
		final View openButton = mMoreView.findViewById(R.id.open_button);
		final View openLink = mMoreView.findViewById(R.id.open_link);
		// Shared by the button and the link, which differ only in the analytics event sent. Both
		// store the current VIP level and start the membership product screen from the activity
		// with REQUEST_OPEN_VIP.
		View.OnClickListener openListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
				if (v == openButton) {
					AnchorUtil.onEvent("app_index_opensvipfrombottom");
				} else {
					AnchorUtil.onEvent("app_index_lookforprivilege");
				}

				AnchorUtil.reportVipGuide(getActivity(), 6);
				mVipLevel = VipUtils.getVipType();
				setActionBar();
				Intent intent = VipMemberProductFragment.createIntent(getActivity(), "recommend_bottom",
						"svip_home_bottom");
				getActivity().startActivityForResult(intent, REQUEST_OPEN_VIP);
			}
		};
		openButton.setOnClickListener(openListener);
		openLink.setOnClickListener(openListener);

		mListView.addFooterView(mFooterView);

		View nodata = View.inflate(getActivity(), R.layout.show_list_empty_layout, null);
		// Adds 50dp of top padding so the empty text sits below the headers.
		nodata.setPadding(0, DpAndPxUtils.dpToPx(50), 0, 0);
		mListView.addFooterView(nodata);
		mEmptyView = nodata.findViewById(R.id.show_empty_text);
		((TextView) mEmptyView).setText(R.string.index_no_match_data);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Banner pages use the full screen width and the height from getRecAdHeight; the same height
	 * is passed to InitAdView so the pager and its pages match.
	 */
	private void initHeader() {
		int adHeight;
		adapterRec = new AdPageAdapter(getActivity(), SystemUtils.getScreenWidth(), adHeight = getRecAdHeight(), new AdPageAdapter.PageClickListener() {
			@Override
			public void onItemClick(String text, String link, int position) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", text);
				map.put("url", link);
				map.put("index", String.valueOf(position));
				AnchorUtil.trackEvent("app_index_clickbanner", map);
				AnchorUtil.report(AppUtil.getApplication(), "HOME_BANNER", "点击广告");
			}
		});

		MatrixPointerDiptoPxLTRB mvLTRB = new MatrixPointerDiptoPxLTRB(getActivity(), 0, 0, 0, 0);
		adView = new InitAdView(getActivity(), adapterRec, mListView,
				SystemUtils.getScreenWidthSafe(getActivity()), adHeight, mvLTRB, true, true, true);
		adLayoutView = adView.createView();
		adView.setListener(new InitAdView.pageListenerExtraProcess() {

			@Override
			public void onAutoPageChanged() {
				datingAdPageChoiceByHand = false;
			}

			@Override
			public void onUserPageSelected() {
				if (datingAdPageChoiceByHand) {
					AnchorUtil.report(AppUtil.getApplication(), "HOME_BANNER", "滑动广告");
				}
				datingAdPageChoiceByHand = true;
			}
		});
		adViewPager = adView.viewPager;

		conditionsLayout = mRootView.findViewById(R.id.condition);
		conditionsLayout.setOnClickListener(new View.OnClickListener() {
			// When the filter panel is already visible, it is dismissed and the daily
			// recommendation resumes. Otherwise, inside MainActivity, it acts only on tab 0: it
			// hides the tab bar, shows the existing FilterFragment or adds a new one, pauses the
			// daily recommendation, scrolls to the top, flips the arrow and suppresses the
			// head-status hint.
			private Runnable showFilterRunnable = new Runnable() {
				@Override
				public void run() {
					if (UserInfoManager.getManager().getUserPageInfo() == null) {
						return;
					}
					Fragment fragment = getChildFragmentManager().findFragmentByTag
							(FILTER_FRAGMENT_TAG);
					boolean isFilterFragment = fragment instanceof FilterFragment;
					if (isFilterFragment && fragment.isVisible()) {
						((FilterFragment) fragment).dismissFilter();
						if (mListAdapter != null) {
							((RecommendAdapter) mListAdapter).refreshDailyRecommend(true);
						}
						return;
					}

					if (getActivity() instanceof MainActivity) {
						if (((MainActivity) getActivity()).getCurrentPosition() != 0) {
							return;
						}
						((MainActivity) getActivity()).freezeAndHideTabWidget();
					}
					FragmentTransaction fragmentTransaction = getChildFragmentManager()
							.beginTransaction();
					if (isFilterFragment) {
						fragmentTransaction.show(fragment);
					} else {
						fragmentTransaction.add(R.id.filter_fragment_container, new FilterFragment
								(new FilterFragment.ResultCallBack() {

									@Override
									public void onFilterResult(boolean result, boolean isModifyReq) {
										RecommendFragment.this.onFilterResult(result, isModifyReq);
									}
								}), FILTER_FRAGMENT_TAG);
					}

					if (mListAdapter != null) {
						((RecommendAdapter) mListAdapter).refreshDailyRecommend(false);
					}

					// Committed allowing state loss because the runnable is posted to a handler
					// and may run after state has been saved.
					fragmentTransaction.commitAllowingStateLoss();

					AnchorUtil.onEvent("app_index_unfoldcondition");
					mListView.smoothScrollToPosition(0);
					rotateFilterImage();
					HeadStatusMonitor.getInstance().setSuppressed(true);
					SFBridgeManager.send(1091, false);
				}
			};

			@Override
			@SuppressLint("NewApi")
			public void onClick(final View v) {
				// Clicks are debounced by posting the runnable as message 10011 on the view's
				// handler and dropping any click while such a message is still queued.
				if (conditionsLayout.getHandler().hasMessages(10011)) {
					return;
				}
				Message msg = Message.obtain(conditionsLayout.getHandler(), showFilterRunnable);
				msg.what = 10011;
				msg.sendToTarget();
			}
		});

		conditionImg = (ImageView) conditionsLayout.findViewById(R.id.condition_img);

		// Headers go in this order: banner area, then visitor strip. A condition header added
		// later by updateConditionHeader goes after both.
		mListView.addHeaderView(adLayoutView);
		View visitor = View.inflate(getActivity(), R.layout.recommend_visitor_layout, null);
		RecyclerView visitorListView = (RecyclerView) visitor.findViewById(R.id.group_avatar_list);
		visitorListView.setLayoutManager(new VisitorLayoutManager(getContext()));
		mVisitorLinearLayout = visitor.findViewById(R.id.visitor_linearlayout);
		mVisitorNum = (TextView) visitor.findViewById(R.id.visitor_num);
		mVisitorAdapter = new RecommendVisitorAdapter();

		visitorListView.setAdapter(mVisitorAdapter);
		// The avatar list and the strip itself both open VisitorActivity with
		// currentVisitorRequestCode.
		mVisitorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
				AnchorUtil.onEvent("app_index_clickvisited");
				VisitorActivity.startActivityForResult(getActivity(), currentVisitorRequestCode);
			}
		});

		visitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnchorUtil.onEvent("app_index_clickvisited");
				VisitorActivity.startActivityForResult(getActivity(), currentVisitorRequestCode);
			}
		});

		mListView.addHeaderView(visitor);
		matchText = (TextView) conditionsLayout.findViewById(R.id.condition_text);
		updateMatch();
	}

	public void updateMatch() {
		// The available width is the view width minus its horizontal padding. Before the first
		// layout getWidth() returns 0, so the value can be zero or negative; onFilterResult calls
		// this again later.
		int width = matchText.getWidth() - matchText.getPaddingLeft() - matchText.getPaddingRight();
		String text = ProfileMatchValueUtils.getMatchValueText(width,
				matchText.getPaint());
		matchText.setText(text);
	}

	/**
	 * Headers and footers are added through initHeader and initFoot before initYoudaoAdapter sets
	 * the adapter.
	 */
	private void initList(View rootView) {
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id
				.pull_to_refresh);

		mListView = (ListView) rootView.findViewById(R.id.list);

		initHeader();
		initFoot();
		// The list stays hidden until the profile is complete; onRefresh makes it visible once
		// that flag is set.
		if (ProfileTaskHelper.profileComplete) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.GONE);
		}
		// The adapter is created only once and kept when the view is recreated. The matching check
		// below puts any data still held in mDataSetModel back into it.
		if (mListAdapter == null) {
			mListAdapter = new RecommendAdapter(this);
			((RecommendAdapter) mListAdapter).setPullToRefreshLayout(mPullToRefreshLayout);
		}

		if (mListAdapter instanceof HeadDataObserver) {
			HeadDataMonitorHelper.getInstance().addDefaultObserver("recommend", (HeadDataObserver) mListAdapter);
		}

		if (mDataSetModel != null && mDataSetModel.dataSet != null && mListAdapter instanceof RecommendAdapter) {
			((RecommendAdapter) mListAdapter).setUserItems(mDataSetModel.dataSet);
		}
		setLoadStatus(true);

		mListView.setSelector(R.color.base_transparent);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollHelper != null) {
					mOnScrollHelper.onScrollStateChanged(view, scrollState);
				}
				// Exposure checks and position updates run once per scroll stop instead of on
				// every onScroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					VoiceIntroductionPlayManager.getInstance().stopIfNotVisible();
					updatePositionData();
					logFeedsRecommendShow();
					logLoveWallRecommendShow();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (mOnScrollHelper != null) {
					mOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Whenever the first row is at the top, the parent is told after a 100 ms delay.
				if (firstVisibleItem == 0) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mParentFragment != null) {
								mParentFragment.onScrollDirection(true);
							}
						}
					}, 100);
				}
			}
		});

		mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RecommendFragment.this.onRefresh(-1);
			}
		});

		// A null page hides the banner wrapper until real data arrives.
		updateShowList(null, false);
		updateFooter();
		updateListPosition();
		initYoudaoAdapter();
	}

	private void initYoudaoAdapter() {
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Skips null containers and null visitors. The result is never null, and it is empty for null
	 * or empty input.
	 */
	private List<JSONVisitor.Visitor> getNotVisitedList(List<JSONVisitor.VisitorContainer> containers) {
		List<JSONVisitor.Visitor> result = new ArrayList<>();
		if (containers != null && !containers.isEmpty()) {
			for (JSONVisitor.VisitorContainer container : containers) {
				if (container != null && container.visitor != null && !container.visitor.visited) {
					result.add(container.visitor);
				}
			}
		}
		return result;
	}

	private List<JSONVisitor.Visitor> getVisitedList(List<JSONVisitor.VisitorContainer> containers) {
		List<JSONVisitor.Visitor> result = new ArrayList<>();
		if (containers != null && !containers.isEmpty()) {
			for (JSONVisitor.VisitorContainer container : containers) {
				if (container != null && container.visitor != null && container.visitor.visited) {
					result.add(container.visitor);
				}
			}
		}
		return result;
	}

	/**
	 * 展示未访问过的访客，没有时尝试展示历史访客
	 */
	private void loadVisitor() {
		// The strip opens the unvisited list from here on, so its result comes back as
		// REQUEST_VISITOR. mJsonVisitor must already be set by loadVisitorFromNet.
		currentVisitorRequestCode = REQUEST_VISITOR;
		List<JSONVisitor.Visitor> listData = getNotVisitedList(mJsonVisitor.visitors);
		mVisitorAdapter.setNewData(listData);
		// The displayed count is unreadCount when it is positive, otherwise the list size capped
		// at 5. For example, 8 unvisited visitors with unreadCount 0 show 5. Everything in the
		// text except its final 13 characters is set to 14dp and blue.
		int size = listData.size() > 5 ? 5 : listData.size();
		if (size > 0) {
			mVisitorLinearLayout.setVisibility(View.VISIBLE);
			String formatStr = getString(R.string.recommend_visitor_num, mJsonVisitor.unreadCount > 0
						? mJsonVisitor.unreadCount : size);
			SpannableString spannableResult = new SpannableString(formatStr);
			spannableResult.setSpan(new AbsoluteSizeSpan(DpAndPxUtils.dpToPx(14)), 0, formatStr.length() - 13, Spannable
					.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableResult.setSpan(new ForegroundColorSpan(Color.parseColor("#0b84ff")), 0, formatStr.length() - 13,
					Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVisitorNum.setText(spannableResult);
		} else {
			// With no unvisited visitors the strip is hidden and may fall back to the history
			// list.
			mVisitorLinearLayout.setVisibility(View.GONE);
			checkWhetherLoadHickoryVisitor();
		}
	}

	private void loadHistoryVisitor() {
		// Needs at least two visited visitors (size > 1). With one or none the strip keeps the
		// GONE state set by loadVisitor. The text shows totalSize, and characters from index 1 up
		// to length minus 7 are enlarged and coloured.
		currentVisitorRequestCode = REQUEST_HISTORY_VISITOR;
		List<JSONVisitor.Visitor> listData = getVisitedList(mJsonVisitor.visitors);
		mVisitorAdapter.setNewData(listData);
		int size = listData.size() > 5 ? 5 : listData.size();
		if (size > 1) {
			mVisitorLinearLayout.setVisibility(View.VISIBLE);
			String formatStr = getString(R.string.recommend_history_visitor_header, mJsonVisitor
					.totalSize);
			SpannableString spannableResult = new SpannableString(formatStr);
			spannableResult.setSpan(new AbsoluteSizeSpan(DpAndPxUtils.dpToPx(14)), 1, formatStr
					.length() - 7,
					Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableResult.setSpan(new ForegroundColorSpan(Color.parseColor("#0b84ff")), 1,
					formatStr.length() - 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVisitorNum.setText(spannableResult);
		}
	}

	/**
	 * Called by the parent. It forwards the hidden state to the fragment helper and then treats
	 * "not hidden" as visible.
	 */
	public void hiddenChanged(boolean isHidden) {
		getFragmentHelper().dispatchHiddenChanged(this, isHidden);
		onUserVisibleChanged(!isHidden);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mListAdapter != null) {
			((RecommendAdapter) mListAdapter).refreshDailyRecommend(!hidden);
		}
	}

	public void onHomeFragmentHidden() {
		VoiceIntroductionPlayManager.getInstance().stop();
	}

	public void onUserVisibleChanged(final boolean visible) {
		// Public field that onVisitorTotalCountChange reads to choose between reloading now and
		// deferring. The daily recommendation is resumed or paused to match.
		isVisibleToUser = visible;
		if (visible) {
			if (isVisitorNeedRefresh) {
				isVisitorNeedRefresh = false;
				loadVisitorFromNet();
			}
		}
		if (mListAdapter != null) {
			((RecommendAdapter) mListAdapter).refreshDailyRecommend(visible);
		}
	}

	/**
	 * Requests the latest visitors with fixed string arguments. On success the response is stored
	 * before loadVisitor reads it, and the red-point count is updated. A failed response or an
	 * error leaves the previous strip unchanged.
	 */
	private void loadVisitorFromNet() {
		HTRetrofitApi.getService().getLatestVisitors("15", "0", "0", "0").compose(
				SchedulerProvider.ioToMainTransformer()).subscribe(new SingleObserver<JSONVisitor>() {
			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}

			@Override
			public void onSuccess(JSONVisitor visitor) {
				if (visitor.isSuccess()) {
					mJsonVisitor = visitor;
					RedPointManager.getInstance().setCount(RedPointActualType
							.VISITOR, visitor
							.unreadCount, visitor.serviceTime);
					loadVisitor();
				}
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result discards any pending camera URI, so a later result is not taken as
		// coming from the camera.
		if (resultCode == Activity.RESULT_CANCELED) {
			mPhotoUri = null;
			return;
		}

		// Works out the photo source: camera when a URI is pending, gallery when the result intent
		// carries a data URI, otherwise the previous value.
		if (mPhotoUri != null) {
			mSource = 1;
		} else if (data != null && data.getData() != null) {
			mSource = 2;
		}

		switch (requestCode) {
			case REQUEST_VISITOR:
				// Coming back from the unvisited list hides the strip until the next visitor load.
				mVisitorLinearLayout.setVisibility(View.GONE);
				break;
			case REQUEST_ADD_IMAGE:
				// The path comes from the camera URI or the gallery intent according to mSource. A
				// null path shows the pick-failed toast instead of opening the filter screen.
				String path = getPath(data);
				ImgUtils.compressImageFile(path);
				if (path != null) {
					final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
					if (activity == null) {
						return;
					}
					activity.setContentFragment(this);
					PhotoHelper.startFilter(activity, path, REQUEST_FILTER);
				} else {
					CustomToast.showThrottledShortToast(getActivity(), R.string.pick_photo_failed);
				}
				break;
			case REQUEST_OPEN_VIP:

				// Acts only when membership now reports VIP type 8. The footer returns to loading
				// and load-more is re-enabled.
				if (resultCode == Activity.RESULT_OK && VipUtils.getVipType() == 8) {
					setLoadStatus(false);
					if (mOnScrollHelper != null) {
						mOnScrollHelper.setCanLoadMore(true);
					}
					mDataSetModel.hasMore = true;
				}
				break;

			case REQUEST_FILTER:
				// With the "repeat" extra the photo is picked again from the same source: source 2
				// reopens the gallery, anything else asks for camera permission first. Both reuse
				// REQUEST_FILTER as the request code. Without it, the gallery path goes into the
				// publish bundle with from set to 3.
				if (data != null && data.getBooleanExtra("repeat", false)) {
					final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
					if (activity == null) {
						return;
					}
					activity.setContentFragment(this);
					if (mSource == 2) {
						PhotoHelper.pickImage(activity, requestCode);
						mPhotoUri = null;
						activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim
								.base_slide_right_out);
					} else {
						PhotoHelper.requestCamera(activity, new Action.Action0<Boolean>() {
							@Override
							public void invoke(Boolean granted) {
								if (granted) {
									mPhotoUri = PhotoHelper.takePhoto(activity, requestCode);
									L.info(this, "mptohouri=" + String.valueOf(mPhotoUri));
									activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim
											.base_slide_right_out);
								}
							}
						});
					}
					L.info(this, String.valueOf(mSource));
					break;
				} else {
					path = getGalleryPath(data);
					Bundle bundle = new Bundle();
					bundle.putString("image_path", path);
					bundle.putInt("from", 3);
					PhotoHelper.startPublish(this, bundle);
				}
				break;
			case REQUEST_QA:
				// Returns early when there are no extras or hasAnswerQa is false. Otherwise every
				// type-8 row whose question id equals qaId is marked answered and no longer
				// re-answerable, and answerId, default 1, becomes the user's answer.
				if (data == null || data.getExtras() == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (!BundleUtils.getBooleanOrDefault(extras, "hasAnswerQa", false)) {
					return;
				}
				String profileId = BundleUtils.getStringOrDefault(extras, "qaId", "");
				if (mDataSetModel != null && mDataSetModel.dataSet != null) {
					for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
						JSONIndexBean bean = mDataSetModel.dataSet.get(i);
						if (bean.trend != null && bean.type == 8 && StringUtils.isEqual(profileId, bean.trend.qa.questionId)) {
							bean.trend.qa.hasAnswered = BundleUtils.getBooleanOrDefault(extras, "hasAnswerQa", false);
							bean.trend.qa.reAnswerable = false;
							bean.trend.qa.userAnswer = BundleUtils.getIntOrDefault(extras, "answerId", 1);
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case REQUEST_UPLOAD_AVATAR:
				// Only result code 2139 with a non-empty "msg" extra shows the task-complete
				// dialog.
				if (resultCode == 2139 && data != null) {
					String detailStr = data.getStringExtra("msg");
					if (!TextUtils.isEmpty(detailStr)) {
						ProfileTaskHelper.showTaskCompleteDialog(getActivity(), detailStr, true);
					}
				}
				break;
			default:
				break;
		}
	}

	private String getGalleryPath(Intent data) {
		String path = null;
		if (data != null && data.getData() != null) {
			Uri u = data.getData();
			path = PhotoHelper.getPathFromUri(getActivity(), u);
		}
		return path;
	}

	/**
	 * Source 1 reads the pending camera URI; every other value, including 0, reads the intent's
	 * data URI.
	 */
	private String getPath(Intent data) {
		if (mSource == 1) {
			return getCameraPath();
		} else {
			return getGalleryPath(data);
		}
	}

	/**
	 * Uses up mPhotoUri, so a second call for the same photo returns null.
	 */
	private String getCameraPath() {
		String pathPic = null;
		if (mSource == 1) {
			if (mPhotoUri != null) {
				pathPic = PathUtils.getPath(getContext(), mPhotoUri);
				mPhotoUri = null;
			}
		}
		return pathPic;
	}

	/**
	 * Turns milliseconds into "m:ss" without carrying into hours. For example, 65000 gives minutes
	 * 1 and seconds 5, so "1:05"; 3600000 gives "60:00".
	 */
	private String formatTime(int mm) {
		int seconds = (mm / 1000) % 60;
		int minutes = (mm / 1000) / 60;
		if (seconds < 10) {
			return minutes + ":0" + seconds;
		}
		return minutes + ":" + seconds;
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only when the reply panel is expanded but neither in text-input state
		// nor default state; the panel is then collapsed and true is returned.
		if (mEditLayoutView != null && mMessageSender != null && !mMessageSender.isInputState() && !mMessageSender
				.isDefaultState()) {
			mMessageSender.hideKeyboardAndCollapse();
			return true;
		}
		return false;
	}

	@Override
	public void onBackClick() {
		// Same panel check as onBackPressed; when it does not apply, the base back handling runs.
		if (mEditLayoutView != null && mMessageSender != null && !mMessageSender.isInputState() && !mMessageSender
				.isDefaultState()) {
			mMessageSender.hideKeyboardAndCollapse();
		} else {
			super.onBackClick();
		}
	}

	public void onPanelClick() {
		if (mEditLayoutView != null && mMessageSender != null && !mMessageSender.isInputState() && !mMessageSender
				.isDefaultState()) {
			mMessageSender.hideKeyboardAndCollapse();
		}
	}

	private void updateShowList(final JSONHomePage home, boolean isFirstPage) {
		// A null page hides the banner wrapper and leaves all adapter sections untouched.
		if (home == null) {
			adLayoutView.findViewById(R.id.ad_wrap_lay).setVisibility(View.GONE);
			return;
		}
		if (getActivity() != null) {
			((RecommendAdapter) mListAdapter).setInfoList(home.infos);
			final JSONHomePage.InfoList oldInfos = home.infos;
			home.infos = null;
			// The first page is written to the JSON file cache on a background thread;
			// getFileCacheSingle reads that file on the first refresh.
			if (isFirstPage) {
				ThreadHelp.execute(new Runnable() {
					@Override
					public void run() {
						JSONSerializeHelper.writeToFile(home);
					}
				});
			}
			home.infos = oldInfos;
		}

		if (home.sparam != null) {
			((RecommendAdapter) mListAdapter).setFromTag(home.sparam.bothMatched);
		}

		// A card is used only when the first card's type is non-zero and its status is within 1 to
		// 100. Otherwise the card is cleared, so a stale card from an earlier page disappears.
		if (home.cards != null && home.cards.size() > 0 && home.cards.get
				(0).type != 0 && home.cards.get(0).status >= 1 && home.cards.get(0).status <= 100) {
			((RecommendAdapter) mListAdapter).setCard(home.cards.get(0));
		} else {
			((RecommendAdapter) mListAdapter).setCard(null);
		}

		// Each optional section is set or cleared to null, so sections missing from the new page
		// are removed from the adapter.
		if (home.vipShow != null) {
			((RecommendAdapter) mListAdapter).setVipShow(home.vipShow);
		} else {
			((RecommendAdapter) mListAdapter).setVipShow(null);
		}

		if (home.certUserShow != null) {
			((RecommendAdapter) mListAdapter).setCertUserShow(home.certUserShow);
		} else {
			((RecommendAdapter) mListAdapter).setCertUserShow(null);
		}
		if (home.dailyRecommend != null) {
			((RecommendAdapter) mListAdapter).setDailyRecommend(home.dailyRecommend);
		} else {
			((RecommendAdapter) mListAdapter).setDailyRecommend(null);
		}

		if (home.recommendTagWithPhotos != null) {
			((RecommendAdapter) mListAdapter).setRecommendTags(home.recommendTagWithPhotos, home.recommendTagContent);
		} else {
			((RecommendAdapter) mListAdapter).setRecommendTags(null, null);
		}

		if (home.feedAd != null && !home.feedAd.isEmpty()) {
			((RecommendAdapter) mListAdapter).setYoudaoAds(home.feedAd);
		} else {
			((RecommendAdapter) mListAdapter).setYoudaoAds(null);
		}

		initYoudaoAdapter();
	}

	private void setYoudaoAdapter() {
	}

	public void onPraise(String uid) {
		onPraise(uid, false);
	}

	/**
	 * Increments praiseCount on every row whose trend id matches; isPraise is set only when
	 * praiseedUser is false. A null id is treated as the empty string.
	 */
	public void onPraise(String trendId, boolean praiseedUser) {
		if (trendId == null) {
			trendId = "";
		}
		if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
			for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
				JSONIndexBean model = mDataSetModel.dataSet.get(i);
				if (model.trend != null && trendId.equals(model.trend.id)) {
					if (!praiseedUser) {
						model.trend.isPraise = true;
					}
					model.trend.praiseCount++;
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Scans visible rows from the bottom up and stops at the last reported position. The first row
	 * found that is more than half visible above the list bottom minus TAB_HEIGHT is logged and
	 * becomes the new mark. For example, list bottom 1800, TAB_HEIGHT 150, row top 1500 and height
	 * 400 give 150, which is not above 200, so the scan moves one row up.
	 */
	private void logFeedsRecommendShow() {
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisibleIndex = mListView.getLastVisiblePosition();
		for (int i = lastVisibleIndex; i >= firstVisiblePosition; i--) {
			if (i <= recommendLogLastIndex) {
				break;
			}
			if (mListView.getItemAtPosition(i) instanceof JSONIndexBean) {
				JSONIndexBean indexBean = (JSONIndexBean) mListView.getItemAtPosition(i);
				// Child indices count from the first visible position, not from the adapter start.
				View target = mListView.getChildAt(i - firstVisiblePosition);
				if (target == null) {
					continue;
				}
				// Visibility >0.5
				int height = target.getHeight();
				boolean visibleOverHalf = mListView.getBottom() - target.getTop() - TAB_HEIGHT
						> height / 2;
				if (visibleOverHalf) {
					recommendLogLastIndex = i;
					L.debug(TAG, "推荐系统 曝光打点: " + indexBean.user.name);
					RecommendLog.logFeedsShow(indexBean, refreshPage, currentPage);
					break;
				}
			}
		}
	}

	/**
	 * Only type-14 rows are considered, and users already in mLoveWallReport are skipped. A row
	 * counts when its bottom is above the list bottom minus TAB_HEIGHT and its top is below the
	 * list top. Rows without a user id are not recorded, so they are counted again on every idle.
	 */
	private void logLoveWallRecommendShow() {
		final int firstVisiblePosition = mListView.getFirstVisiblePosition();
		final int lastVisibleIndex = mListView.getLastVisiblePosition();
		for (int i = lastVisibleIndex; i >= firstVisiblePosition; i--) {
			if (mListView.getItemAtPosition(i) instanceof JSONIndexBean) {
				JSONIndexBean indexBean = (JSONIndexBean) mListView.getItemAtPosition(i);

				if (indexBean.type == 14) {
					Boolean canReport = indexBean.user != null ? mLoveWallReport.get(indexBean.user.id) : null;
					if (indexBean.user != null && !TextUtils.isEmpty(indexBean.user.id) && canReport != null && canReport) {
						continue;
					}
					View target = mListView.getChildAt(i - firstVisiblePosition);
					if (target == null) {
						continue;
					}
					int mlBottom = mListView.getBottom();
					int mlTop = mListView.getTop();
					int vBottom = target.getBottom();
					int vTop = target.getTop();
					boolean visibleOverHalf = mlBottom - TAB_HEIGHT > vBottom && mlTop < vTop;
					if (visibleOverHalf) {
						L.info(TAG, "method->logLoveWallRecommendShow" + " ml bottom: " + mlBottom + " mlTop: " +
								mlTop + " vBottom: " + vBottom + " vTop: " + vTop);
						if (indexBean.user != null && !TextUtils.isEmpty(indexBean.user.id)) {
							mLoveWallReport.put(indexBean.user.id, true);
						}
						AnchorUtil.onEvent("app_index_showtview");
					}
				}
			}
		}
	}

	@Override
	public void onMessageStateChanged(String uid, int state) {
		// States 4 and 5 hide and show the host's tab bar. States 1, 2 and 3 show the sending,
		// failed and sent toasts.
		switch (state) {
			case 4:
				if (getActivity() != null) {
					getActivity().findViewById(R.id.tabwidget).setVisibility(View
							.GONE);
				}
				break;
			case 5:
				if (getActivity() != null) {
					getActivity().findViewById(R.id.tabwidget).setVisibility(View
							.VISIBLE);
				}
				break;
			case 3:
				CustomToast.showThrottledShortToast(getActivity(), R.string
						.index_message_send_success);
				break;
			case 1:
				CustomToast.showThrottledShortToast(getActivity(), R.string
						.index_message_sending);
				break;
			case 2:
				CustomToast.showThrottledShortToast(getActivity(), R.string
						.index_message_send_fail);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops voice playback and pauses the daily recommendation while the fragment is paused.
		VoiceIntroductionPlayManager.getInstance().stop();
		if (mListAdapter != null) {
			((RecommendAdapter) mListAdapter).refreshDailyRecommend(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends analytics deferred while paused, registers this fragment as the host's content
		// fragment and redraws rows that may have changed while it was away.
		resumeTrackEventIfNeed();
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setContentFragment(this);
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
			((RecommendAdapter) mListAdapter).refreshDailyRecommend(isVisible());
		}
	}

	private void resumeTrackEventIfNeed() {
		if (needSetAppIndexRefreshEvent) {
			needSetAppIndexRefreshEvent = false;
			AnchorUtil.onEvent("app_index_fresh");
		}
		if (needSetAppIndexModifyCondition) {
			needSetAppIndexModifyCondition = false;
			AnchorUtil.onEvent("app_index_modifycondition");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		HeadStatusMonitor.getInstance().register(headHintView);
		showVipExpireDialogIfNeed();
	}

	/**
	 * A non-zero remaining-days value is saved with the shown flag reset. When the value later
	 * reads "0" while a non-zero value is saved and the flag is still false, the expiry dialog
	 * command is queued. For example, saved "3", now "0", flag false: the dialog is queued.
	 */
	private void showVipExpireDialogIfNeed() {
		JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (pageInfo == null) {
			return;
		}
		String vipRemainDays = pageInfo.vipRemainDays;
		if (!TextUtils.isEmpty(vipRemainDays) && !TextUtils.equals("0", vipRemainDays)) {
			PrefHelper.putString3("vipRemainDays" + pageInfo.userId, vipRemainDays);
			PrefHelper.putBoolean3("has_show_expire_dialog" + pageInfo.userId, false);
		}
		if (TextUtils.equals("0", vipRemainDays)) {
			String savedDays = PrefHelper.getString2("vipRemainDays" + pageInfo.userId, "");
			if (!TextUtils.isEmpty(savedDays) && !TextUtils.equals(savedDays, "0")
					&& !PrefHelper.getBoolean2("has_show_expire_dialog" + pageInfo.userId, false)
					&& getActivity() != null) {
				MainActivityCommandManager.getInstance().addCommand(new VipExpireCommannd());
				MainActivityCommandManager.getInstance().start(getActivity());
			}
		}
	}

	@Override
	public void onRefresh(int actionType) {
		// Visitors reload on every refresh attempt, including attempts that the countdown then
		// refuses.
		loadVisitorFromNet();
		if (isResumed()) {
			AnchorUtil.onEvent("app_index_fresh");
		} else {
			needSetAppIndexRefreshEvent = true;
		}

		if (mListView != null && ProfileTaskHelper.profileComplete) {
			mListView.setVisibility(View.VISIBLE);
		}

		// Past the countdown, or after a filter change, this clears isFilter, scrolls to the top,
		// updates positions after 50 ms, hides the empty view and allows paging before the base
		// refresh runs. Otherwise the spinner is stopped and the remaining time is shown as a
		// toast.
		if (mTime <= 0 || isFilter) {
			setIsFitter(false);
			if (mListView != null) {
				mListView.setSelection(0);
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						updatePositionData();
					}
				}, 50);
			}
			if (mListAdapter == null || mListAdapter.getCount() == 0) {
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
			}
			mDataSetModel.hasMore = true;
			super.onRefresh(actionType);
		} else {
			mPullToRefreshLayout.setRefreshing(false);
			String msg = getString(R.string.next_recommend,
					1 == mGender ? getString(R.string.girl) : getString(R.string.boy)) +
					formatTime(mTime);
			CustomToast.showShortText(msg);
		}
	}

	@Override
	protected void onLoadDataFinish(boolean isRefresh, RawData<JSONIndexBean> data) {
		loadDataSuccess = data != null;
		int deleteItemSize = 0;
		if (isRefresh) {
			// A refresh resets the dislike count, the exposure mark and the page counter.
			mDeletedItemCount = 0;

			recommendLogLastIndex = 0;
			currentPage = 1;

		} else {

			// The list size before this page is added. removeDupData uses it as the boundary
			// between old rows and new rows.
			deleteItemSize = mDataSetModel != null && mDataSetModel.dataSet != null ? mDataSetModel.dataSet.size() : 0;
			// Drops mDeletedItemCount leading items from the incoming page. For example, after 2
			// dislikes a 20-item page adds 18 rows.
			for (int i = 0; i < mDeletedItemCount; i++) {
				if (data != null && data.getData() != null && !data.getData().isEmpty()) {
					data.getData().remove(0);
				}
			}

			currentPage++;
		}

		JSONHomePage jsonHomePage = (JSONHomePage) data;

		RecommendLog.logHomeLoad(jsonHomePage, currentPage);

		// The countdown restarts only on a refresh that returned a page.
		if (isRefresh && data != null) {
			mTime = jsonHomePage.timeLeft;
			countDownTime(mTime);
		}

		if (isRefresh) {
			// Evaluated before super merges the new data, so dataSet.get(0) is still the previous
			// first row. Matching top timestamps mean nothing new, and showToast may then show the
			// not-found text.
			hasNewInfo = jsonHomePage == null || jsonHomePage.isDataEmpty() || mDataSetModel.dataSet.size() <= 0
					|| !jsonHomePage.infos.recList.get(0).timestamp.equals(mDataSetModel.dataSet.get(0).timestamp);
		}
		loadDataComplete = false;
		super.onLoadDataFinish(isRefresh, data);
		loadDataComplete = true;
		// 无数据 || 无推荐
		if (jsonHomePage == null || jsonHomePage.isDataEmpty()) {
			if (mOnScrollHelper != null) {
				mOnScrollHelper.setCanLoadMore(false);
			}
			mDataSetModel.hasMore = false;
		} else {
			if (mOnScrollHelper != null) {
				mOnScrollHelper.setCanLoadMore(true);
			}
			mDataSetModel.hasMore = true;
		}

		if (jsonHomePage != null) {
			// A failed page shows its error toast and returns, skipping the dedup step, the
			// headers and the footer update.
			if (!jsonHomePage.isSuccess()) {
				String msg = jsonHomePage.getErrorMessage();
				CustomToast.showThrottledShortText(getActivity(), msg);
				return;
			}

			mLastTrendTime = jsonHomePage.lastItemTimestamp;

			if (!jsonHomePage.isDataEmpty()) {
				((RecommendAdapter) mListAdapter).setUserItems(mDataSetModel.dataSet);

				if (isRefresh) {
					showToast(jsonHomePage.recommendExpand);
				}
			} else {
				if (isRefresh && mDataSetModel.dataSet != null) {
					((RecommendAdapter) mListAdapter).setUserItems(mDataSetModel.dataSet);
				}
			}

			if (isRefresh) {
				refreshPage = jsonHomePage;

				updateShowList(jsonHomePage, true);
				if (jsonHomePage.cards != null && jsonHomePage.cards.size() > 0 && jsonHomePage
						.cards.get(0).type != 0) {
					// Card statuses 1 to 6 select authTypes at status minus 1, and status 100 uses
					// index 4.
					if (jsonHomePage.cards.get(0).status >= 1 && jsonHomePage.cards.get(0).status <= 6) {
						AnchorUtil.report(getActivity(), "infotipz", AnchorUtil.authTypes[jsonHomePage.cards.get(0)
								.status - 1]);
					}
					if (jsonHomePage.cards.get(0).status == 100) {
						AnchorUtil.report(getActivity(), "infotipz", AnchorUtil.authTypes[4]);
					}
				}

				if (mFilterRefreshListener != null) {
					mFilterRefreshListener.onFilterRefresh();
					mFilterRefreshListener = null;
				}

				mBanners = jsonHomePage.topAD;
				updateAdAdapter(mBanners);
			} else {
				setYoudaoAdapter();
			}
		}

		// take out dup data
		if (removeDupData(deleteItemSize)) {
			// When deduplication removed every new row, paging stops.
			mDataSetModel.hasMore = false;
		}

		if (isRefresh && jsonHomePage != null) {
			updateConditionHeader(jsonHomePage);
		}

		if (mDynamicScrollListener != null && isRefresh) {
			// After a refresh the media scroll check runs again over the new rows.
			mDynamicScrollListener.scheduleScrollCheck(mListView);
		}

		updateFooter();

		if (isModifyReq && jsonHomePage != null) {
			checkWhetherShowLuckyDialog(jsonHomePage.isCompleteGreet);
		}
		isModifyReq = false;
	}


	/**
	 * Compares only with the first i rows, which are the ones present before the load, by user id.
	 * Rows with a null user never match. Requires a list of at least i rows.
	 */
	private boolean isDupData(JSONIndexBean model, int i) {
		if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel
				.dataSet.size() >= i) {
			for (int j = i - 1; j >= 0; j--) {
				if (mDataSetModel.dataSet.get(j).user != null && model
						.user != null && TextUtils.equals(
						mDataSetModel.dataSet.get(j).user.id, model.user.id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A boundary of 0, as on refresh, does nothing. New rows are walked from i; the j-- before j++
	 * keeps the index on the row that shifted into the removed slot. New rows are compared only
	 * with older rows, not with each other. Example: 20 old rows plus 5 new rows that all repeat
	 * old users leaves 20, so it returns true.
	 */
	private boolean removeDupData(int i) {
		boolean needDoLoading = false;
		if (mDataSetModel != null && mDataSetModel.dataSet != null && i != 0) {
			for (int j = i; j < mDataSetModel.dataSet.size(); ) {
				JSONIndexBean model = mDataSetModel.dataSet.get(j);
				boolean result = isDupData(model, i);
				if (result) {
					mDataSetModel.dataSet.remove(j);
					j--;
				}
				j++;
			}
			if (mDataSetModel.dataSet.size() == i) {
				needDoLoading = true;
			}
		}
		return needDoLoading;
	}

	/**
	 * Only a successful filter result acts. Setting isFilter lets the refresh bypass the
	 * countdown, and the match text is rebuilt for the new conditions.
	 */
	private void onFilterResult(boolean result, boolean isModifyReq) {
		if (result) {
			this.isModifyReq = isModifyReq;
			setIsFitter(true);
			doRefresh();
			updateMatch();
		}
	}

	/**
	 * Scrolls to the top and forces a refresh that bypasses the countdown through isFilter.
	 */
	public void onFriendConditionChange() {
		mListView.smoothScrollToPosition(0);
		setIsFitter(true);
		doRefresh();
	}

	private void showToast(String msg) {
		// A server message wins. Without one, the gender-specific not-found text is shown only
		// when the refresh brought nothing new.
		if (StringUtils.isEmpty(msg)) {
			String prompt = getNewToastByCount();
			if (!TextUtils.isEmpty(prompt)) {
				CustomToast.showThrottledShortText(getActivity(), prompt);
			}
		} else {
			CustomToast.showThrottledShortText(getActivity(), msg);
		}
	}

	@Override
	public void onDestroyView() {
		// The head hint is unregistered before the base teardown; then the adapter is removed from
		// the head-data helper and released.
		HeadStatusMonitor.getInstance().unregister(headHintView);
		super.onDestroyView();
		if (mListAdapter instanceof HeadDataObserver) {
			HeadDataMonitorHelper.getInstance().unregisterObserver("", "recommend");
		}
		if (mListAdapter instanceof RecommendAdapter) {
			((RecommendAdapter) mListAdapter).release();
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate and initViews and detaches the listeners. The
		// banners are saved on a background thread, and saveBanner reads mBanners when it runs.
		// This needs the activity to be attached.
		getActivity().unregisterReceiver(mReceiver);
		mReceiver = null;
		((BaseFragmentActivity) getActivity()).setContentFragment(null);

		mListView.setOnScrollListener(null);
		mListView.setOnTouchListener(null);
		mMessageSender.setImmPopupListener(null);
		mMessageSender.setAvatarListener(null);
		mMoreView.findViewById(R.id.open_button).setOnClickListener(null);
		mOnScrollHelper = null;
		mListView.setAdapter(null);
		mListView = null;
		adViewPager.setAdapter(null);
		adView.stopAutoPlay();
		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				saveBanner();
			}
		});
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When hidden, voice stops and a visible filter panel is dismissed. The isAdded check
		// comes first because getChildFragmentManager needs an attached fragment.
		if (!isVisibleToUser) {
			VoiceIntroductionPlayManager.getInstance().stop();

			if (isAdded()) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(FILTER_FRAGMENT_TAG);
				if (fragment instanceof FilterFragment && fragment.isVisible()) {
					((FilterFragment) fragment).dismissFilter();
				}
			}
		}
		onUserVisibleChanged(isVisibleToUser);
	}

	/**
	 * The action strings must match the ones registered in onCreate exactly, including the
	 * trailing space. A dislike removes the user's row and counts it for the next load-more. A
	 * praise update changes the row only when its trend id matches.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.netease.huatian.action.update_friend_profile ".equals(action)) {
				Bundle extras = intent.getExtras();
				boolean disLike = BundleUtils.getBooleanOrDefault(extras, "disLike", false);
				String uId = BundleUtils.getStringOrDefault(extras, "uId", "");
				JSONIndexBean jsonFriend = ((RecommendAdapter) mListAdapter).findItemByUserId(uId);
				if (jsonFriend != null) {
					if (disLike) {
						((RecommendAdapter) mListAdapter).removeTrend(jsonFriend);
						mDeletedItemCount++;
					}
					mListAdapter.notifyDataSetChanged();
				}
			} else if ("com.netease.huatian.action.update_index_profile ".equals(action)) {
				Bundle extras = intent.getExtras();
				String uId = BundleUtils.getStringOrDefault(extras, "user_id", "");
				String treadId = BundleUtils.getStringOrDefault(extras, "treadId", "");
				int praiseCount = BundleUtils.getIntOrDefault(extras, "praiseCount", 0);

				JSONIndexBean jsonFriend = ((RecommendAdapter) mListAdapter).findItemByUserId(uId);
				if (jsonFriend != null && jsonFriend.trend != null) {
					if (TextUtils.equals(jsonFriend.trend.id, treadId)) {
						jsonFriend.trend.isPraise = true;
						jsonFriend.trend.praiseCount = praiseCount;
						((RecommendAdapter) mListAdapter).replaceItem(jsonFriend);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores a pending camera URI, so a camera result still resolves to a path after the
		// fragment is recreated.
		if (savedInstanceState != null) {
			mPhotoUri = savedInstanceState.getParcelable("photo_uri");
		}
		if (getActivity() != null) {
			IntentFilter intentFilter = new IntentFilter("com.netease.huatian.action.update_friend_profile ");
			intentFilter.addAction("com.netease.huatian.action.update_index_profile ");
			getActivity().registerReceiver(mReceiver, intentFilter);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
					.SOFT_INPUT_STATE_HIDDEN);
		}

		// Banners are read from disk off the main thread; a network refresh that finishes first
		// takes priority over them.
		restoreBannerAsync();

		observerUserInfoChangeEvent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", mPhotoUri);
	}

	public void onDailyEvent(DialyRecommendEvent event) {
		// Type "1" clears the daily detail and the info lists from the last refreshed page, writes
		// that page back to the cache and resets the adapter's daily section.
		if (event.getType().equals("1")) {
			final JSONHomePage page = refreshPage;
			if (page != null) {
				if (page.dailyRecommend != null) {
					page.dailyRecommend.dailyRecommendDetailInfo = null;
				}
				page.infos = null;
				ThreadHelp.execute(new Runnable() {
					@Override
					public void run() {
						JSONSerializeHelper.writeToFile(page);
					}
				});
			}
			((RecommendAdapter) mListAdapter).resetDailyRecommend();
		}
	}

	void observerUserInfoChangeEvent() {
		UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
			@Override
			public void onChanged(@Nullable JSONUserPageInfo pageInfo) {
				// A gender change updates the refresh-button text. Non-zero VIP days are saved as
				// in showVipExpireDialogIfNeed, with the shown flag reset.
				mGender = GenderUtils.getGenderFromInfo(pageInfo);
				if (mTimerRefreshView != null) {
					mTimerRefreshView.setText(getString(R.string.press_to_next_recommend,
							mGender == 1 ? getString(R.string.girl) :
									getString(R.string.boy)));
				}

				if (pageInfo != null && !TextUtils.isEmpty(pageInfo.vipRemainDays) && !TextUtils.equals
						("0", pageInfo.vipRemainDays)) {
					PrefHelper.putString3("vipRemainDays" + pageInfo.userId, pageInfo.vipRemainDays);
					PrefHelper.putBoolean3("has_show_expire_dialog" + pageInfo.userId, false);
				}
			}
		});
	}

	private String getActivityFileName() {
		// The path sits under the app's private "fragment" location and is named after this class
		// plus "activity".
		File dir = AppUtil.getApplication().getFileStreamPath("fragment");
		return new File(dir, getClass().getName() + "activity").getAbsolutePath();
	}

	/**
	 * Returns null when the file is missing or on any read or cast failure. Closing the object
	 * stream also closes the file stream beneath it, so the file stream is closed directly only
	 * when the object stream was never created.
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	private ArrayList<JSONTopAd> restoreBanner() {
		ArrayList<JSONTopAd> banners = null;
		ObjectInputStream inputStream = null;
		FileInputStream fileStream = null;
		try {
			String fileName = getActivityFileName();
			if (TextUtils.isEmpty(fileName)) {
				return null;
			}
			File file = new File(fileName);
			if (!file.exists()) {
				return null;
			}
			fileStream = new FileInputStream(file);
			inputStream = new ObjectInputStream(fileStream);
			banners = (ArrayList<JSONTopAd>) inputStream.readObject();
		} catch (Exception e) {
			L.error(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			} else if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}
		return banners;
	}

	private void restoreBannerAsync() {
		Single.create(new SingleOnSubscribe<ArrayList<JSONTopAd>>() {
			@Override
			public void subscribe(SingleEmitter<ArrayList<JSONTopAd>> emitter) throws Exception {
				ArrayList<JSONTopAd> banners = restoreBanner();
				// A null result is turned into an error, which is only logged.
				if (banners != null) {
					emitter.onSuccess(banners);
				} else {
					emitter.onError(new RuntimeException("read RecommendFragment banners from file fail !"));
				}
			}
		}).compose(SchedulerProvider.ioToMainTransformer()).subscribe(new SingleObserver<ArrayList<JSONTopAd>>() {
			@Override
			public void onSuccess(ArrayList<JSONTopAd> banners) {
				// Applied only while mBanners is still null, so banners from a refresh that
				// finished first are not replaced by older data from disk.
				if (mBanners == null) {
					mBanners = banners;
					updateAdAdapter(mBanners);
					updateFooter();
				}
			}

			@Override
			public void onError(Throwable e) {
				L.error(e);
			}

			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}
		});
	}

	private void saveBanner() {
		ObjectOutputStream outputStream = null;
		try {
			// Creates missing parent folders and removes a directory at the target path before
			// writing. A null mBanners is written as a null object, which restoreBanner later
			// reads as null and reports as an error.
			File file = new File(getActivityFileName());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.isDirectory()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new ObjectOutputStream(new FileOutputStream(file));
			outputStream.writeObject(mBanners);
		} catch (Exception e) {
			L.error(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}
	}

	private void updateAdAdapter(ArrayList<JSONTopAd> banners) {
		if (banners != null && banners.size() > 0) {
			// The mListView check keeps the banner visibility untouched after onDestroy has
			// cleared the list.
			if (mListView != null) {
				adLayoutView.findViewById(R.id.ad_wrap_lay).setVisibility(View.VISIBLE);
			}
			if (adapterRec != null) {
				int size = banners.size();
				// A single banner disables auto-play; two or more restart it.
				if (size == 1) {
					adView.stopAutoPlay();
				} else {
					adView.startAutoPlay(HOME_AD_HANDLE);
				}
				((AdPageAdapter) adapterRec).setTopAds(banners);
				adapterRec.notifyDataSetChanged();
				adView.refresh();
			}
		} else {
			if (mListView != null) {
				adLayoutView.findViewById(R.id.ad_wrap_lay).setVisibility(View.GONE);
			}
		}
	}

	private String getNewToastByCount() {
		Context context = getActivity();
		// Returns an empty string when detached or when the refresh did bring new rows, so
		// showToast then shows nothing.
		if (context == null || hasNewInfo) {
			return "";
		}

		boolean isMan = 1 == mGender;
		return isMan ? context.getString(R.string.male_not_found) : context.getString(R.string.female_not_found);
	}

	/**
	 * Only entering the filter state sends the modify-condition event, deferred to onResume when
	 * not resumed.
	 */
	private void setIsFitter(boolean isFilter) {
		this.isFilter = isFilter;
		if (isFilter) {
			if (isResumed()) {
				AnchorUtil.onEvent("app_index_modifycondition");
			} else {
				needSetAppIndexModifyCondition = true;
			}
		}
	}

	@Override
	public void doRealLoadMore() {
		// 拉取下一页推荐卡片
		Single<JSONHomePage> loadMoreSingle = getLoadMoreSingle();
		// A failed or empty fetch goes on as onLoadDataFinish(false, null), which stops paging and
		// redraws the footer.
		loadMoreSingle.compose(SchedulerProvider.ioToMainTransformer())
				.subscribe(new SingleObserver<JSONHomePage>() {
					@Override
					public void onSuccess(JSONHomePage jsonHomePage) {
						onLoadDataFinish(false, jsonHomePage);
					}

					@Override
					public void onError(Throwable e) {
						onLoadDataFinish(false, null);
					}

					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}
				});
	}

	/**
	 * Emits the cached home page (on the first refresh only) and then the network result, in order.
	 */
	@Override
	public void doRealRefresh() {
		// The cache single goes first, only once. Pairs marked false, from the cache, update only
		// the sections and the footer; pairs marked true, from the network, run the full
		// onLoadDataFinish.
		List<Single<Pair<Boolean, JSONHomePage>>> list = new ArrayList<>();
		if (!initCache) {
			initCache = true;
			list.add(getFileCacheSingle());
		}

		list.add(getRefreshNetSingle());
		Disposable disposable = RxJavaHelper.emitInOrder(true, list)
				.subscribe(new Consumer<Pair<Boolean, JSONHomePage>>() {
					@Override
					public void accept(Pair<Boolean, JSONHomePage> booleanJSONHomePagePair)
							throws Exception {
						if (!booleanJSONHomePagePair.first) {
							updateShowList(booleanJSONHomePagePair.second, false);
							updateFooter();
						} else {
							onLoadDataFinish(true, booleanJSONHomePagePair.second);
						}
					}
				});
		addDisposable(disposable);
	}

	private Single<Pair<Boolean, JSONHomePage>> getFileCacheSingle() {
		return Single.create(new SingleOnSubscribe<Pair<Boolean, JSONHomePage>>() {
			@Override
			public void subscribe(SingleEmitter<Pair<Boolean, JSONHomePage>> emitter) throws
					Exception {
				// The cache read may return null, which updateShowList treats as "hide banners".
				emitter.onSuccess(new Pair<Boolean, JSONHomePage>(false, JSONSerializeHelper
						.readFromFile(JSONHomePage.class)));
			}
		}).compose(SchedulerProvider.ioToMainTransformer());
	}

	private Single<Pair<Boolean, JSONHomePage>> getRefreshNetSingle() {
		return Single.create(new SingleOnSubscribe<Pair<Boolean, JSONHomePage>>() {
			@Override
			public void subscribe(SingleEmitter<Pair<Boolean, JSONHomePage>> emitter)
					throws Exception {
				// Runs on the IO scheduler. It makes the blocking recommendation request and emits
				// it, then starts the activity check, which sets its own schedulers.
				if (firstRequestUnread) {
					firstRequestUnread = false;
				} else {
					RedPointHelper.asyncLoadWallInfo();
				}
				AnchorUtil.reportRecommend(getActivity(), 3);
				emitter.onSuccess(new Pair<>(true, IndexHelper.getHomeRecommend()));
				checkCustomActivity();
			}
		}).compose(SchedulerProvider.ioToMainTransformer());
	}

	private Single<JSONHomePage> getLoadMoreSingle() {
		// No scheduler is applied here; doRealLoadMore adds the IO-to-main transform. A null page
		// becomes an error.
		return Single.create(new SingleOnSubscribe<JSONHomePage>() {
			@Override
			public void subscribe(SingleEmitter<JSONHomePage> emitter) throws Exception {
				JSONHomePage jsonHomePage = IndexHelper.getRecommendPage(getActivity(), mLastTrendTime);
				if (jsonHomePage != null) {
					emitter.onSuccess(jsonHomePage);
				} else {
					emitter.onError(new IllegalStateException("recommend fragment load more with " +
							"empty result !"));
				}
			}
		});
	}

	private void updateConditionHeader(JSONHomePage jsonHomePage) {
		// 1 means no recommendations, 2 means the conditions were relaxed, 0 means normal; in the
		// normal case any existing header is hidden.
		int result;
		if (jsonHomePage.infos == null || jsonHomePage.infos.recList == null || jsonHomePage.infos.recList
				.isEmpty()) {
			result = 1;
		} else if (jsonHomePage.infos.isRelaxConditions) {
			result = 2;
		} else {
			result = 0;
		}
		if (result == 0) {
			if (conditionHeader != null) {
				conditionHeader.setVisibility(View.GONE);
			}
			return;
		}
		// The header is inflated and added once, then reused on later refreshes.
		if (conditionHeader == null) {
			View root = LayoutInflater.from(getContext()).inflate(R.layout.recommend_condition_layout, null);
			conditionHeader = root.findViewById(R.id.layout_condition);
			mListView.addHeaderView(root);
		}
		conditionHeader.setVisibility(View.VISIBLE);

		TextView text = (TextView) conditionHeader.findViewById(R.id.tv_condition_desc);
		TextView change = (TextView) conditionHeader.findViewById(R.id.tv_condition_change);
		if (result == 1) {
			text.setText(ResUtil.getString(R.string.recommend_condition_none));
			if (change.getBackground() == null) {
				// Pill background with a radius of half the button height. For example, 8 + 8 of
				// padding plus a 40 px line gives 56, so the radius is 28.
				int height = change.getPaddingTop() + change.getPaddingBottom() + change
						.getLineHeight();
				change.setBackground(ShapeUtil.createRounded(Color.parseColor("#78B4FA"), height / 2.0f));
			}
			change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through the same debounced handler path as tapping the condition bar.
					conditionsLayout.performClick();
				}
			});
			change.setVisibility(View.VISIBLE);
		} else {
			SpanUtil.Builder builder = new SpanUtil.Builder();
			builder.append(ResUtil.getString(R.string.recommend_condition_relation));
			builder.appendWithSpans("修改条件>", new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					conditionsLayout.performClick();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#0b84ff"));
				}
			});
			text.setText(builder.getText());
			text.setMovementMethod(LinkMovementMethod.getInstance());
			change.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFragmentTitle() {
		return ResUtil.getString(R.string.index_tab_title_profile_mode);
	}

	@Override
	public void setLoadStatus(boolean isFinish) {
		// Returns when the footer lacks the membership layout.
		if (mMoreView.findViewById(R.id.open_vip_lay) == null) {
			return;
		}
		final TextView more = (TextView) mMoreView.findViewById(R.id.more_text);
		View progress = mMoreView.findViewById(R.id.more_loading);

		mVipLevel = VipUtils.getVipType();
		if (isFinish) {
			// Finished-state updates are ignored while onLoadDataFinish is still merging data.
			if (!loadDataComplete) {
				return;
			}
			// When the condition header is showing and nothing more can load, only the finish text
			// is shown.
			if (conditionHeader != null && conditionHeader.getVisibility() == View.VISIBLE && mDataSetModel.hasMore !=
					null && !mDataSetModel.hasMore) {
				mMoreView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
				more.setVisibility(View.VISIBLE);
				setFinishText(more);
				progress.setVisibility(View.GONE);
				mMoreView.findViewById(R.id.open_vip_lay).setVisibility(View.GONE);
				mTimerView.setVisibility(View.GONE);
				mTimerRefreshView.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) mMoreView.findViewById(R.id.title);
				final TextView content = (TextView) mMoreView.findViewById(R.id.content);
				final TextView linkText = (TextView) mMoreView.findViewById(R.id.open_link);
				final ImageView bottom = (ImageView) mMoreView.findViewById(R.id.home_bottom_image);
				final Button openBtn = (Button) mMoreView.findViewById(R.id.open_button);
				// Bottom image height uses a 404:1080 ratio of the screen width. For example, 720
				// px gives 269 px.
				int h = (int) (SystemUtils.getScreenWidth() * 404 * 1.0 / 1080);
				bottom.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h));

				if (mTime > 0) {
					mTimerView.setVisibility(View.VISIBLE);
					mTimerRefreshView.setVisibility(View.GONE);
				} else {
					mTimerView.setVisibility(View.GONE);
					mTimerRefreshView.setVisibility(View.VISIBLE);
				}

				if (mVipLevel != 8) {
					mMoreView.findViewById(R.id.loading).setVisibility(View.GONE);
					mMoreView.findViewById(R.id.open_vip_lay).setVisibility(View.VISIBLE);
					title.setText(ResUtil.getString(R.string.vip_common_show));
					Drawable imageBottom = getResources().getDrawable(R.drawable.home_bottom_crown);
					int size = (int) (title.getTextSize() * 1.3f);
					imageBottom.setBounds(0, 0, size, size);
					title.setCompoundDrawables(imageBottom, null, null, null);
					openBtn.setText(ResUtil.getString(R.string.vip_open_button_meet));
					SpanUtil.Builder builder = new SpanUtil.Builder();
					builder.appendWithSpans(ResUtil.getString(R.string.vip_open_link),
							new UnderlineSpan());
					linkText.setText(builder.getText());
					title.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
					openBtn.setVisibility(View.VISIBLE);
					linkText.setVisibility(View.VISIBLE);

					// The guide event fires only after a successful, non-empty load with paging
					// finished.
					if (loadDataSuccess && !mDataSetModel.dataSet.isEmpty()) {
						if (mDataSetModel.hasMore != null && !mDataSetModel.hasMore) {
							AnchorUtil.trackEventWithGender("app_index_showopensvipguide");
						}
					}
				} else {
					mMoreView.findViewById(R.id.loading).setVisibility(View.GONE);
					mMoreView.findViewById(R.id.open_vip_lay).setVisibility(View.VISIBLE);
					// Members see different text below 20 rows.
					if (mDataSetModel.dataSet.size() < 20) {
						content.setText(R.string.vip_home_show_less_than_20);
					} else {
						content.setText(String.format(getResources().getString(R.string
										.vip_home_show_more_than_20), getResources().getString(mGender ==
										1 ? R.string.girl : R.string.boy)));
					}
					title.setCompoundDrawables(null, null, null, null);
					title.setText(R.string.vip_opened_title_show);
					title.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
					openBtn.setVisibility(View.GONE);
					linkText.setVisibility(View.GONE);
				}
			}
		} else {
			// Loading state: the spinner and "loading more" text replace the timer and promotion.
			mMoreView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			mMoreView.findViewById(R.id.open_vip_lay).setVisibility(View.GONE);
			mTimerView.setVisibility(View.GONE);
			mTimerRefreshView.setVisibility(View.GONE);
			more.setText(R.string.base_loading_more);
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void setListListener(HomeFragment parent) {
		mParentFragment = parent;
	}

	public void rotateFilterImage() {
		if (conditionImg != null) {
			// Env.isHuawei toggles instantly between 0 and 180. Otherwise the arrow animates over
			// 400 ms: from 0 or any non-negative angle to -180, and back to 0.
			if (Env.isHuawei()) {
				conditionImg.setRotation(conditionImg.getRotation() >= 180 ? 0 : 180);
			} else {
				boolean canRotate = conditionImg.getRotation() >= 0 ? true : false;
				ViewPropertyAnimatorCompat animatorCompat1 = ViewCompat.animate(conditionImg);
				animatorCompat1.rotation(canRotate ? -180 : 0);
				animatorCompat1.setDuration(400);
				animatorCompat1.start();
			}
		}
	}

	public void showUploadPhotoDialog() {
		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setDialogTitleRes(R.string.add_photo_title);
		dialog.setItems(new String[]{getString(R.string.take_from_camera), getString(R.string.take_from_gallery)},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
						if (activity == null) {
							return;
						}
						activity.setContentFragment(RecommendFragment.this);
						// Item 0 asks for camera permission and then records the URI and source 1;
						// the other item opens the gallery with source 2. Both report back as
						// REQUEST_ADD_IMAGE.
						if (which == 0) {
							PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
								@Override
								public void invoke(Boolean granted) {
									if (granted) {
										mPhotoUri = PhotoHelper.takePhotoFacing(getActivity(),
												REQUEST_ADD_IMAGE, true);
										L.info(this, "mPhotoUri onclick " + String
												.valueOf(mPhotoUri));
										mSource = 1;
									}
								}
							});
						} else {
							PhotoHelper.pickImage(activity, REQUEST_ADD_IMAGE);
							mSource = 2;
						}
					}
				});
		dialog.show();
	}

	public void onPhotoPraiseSuccess(String targetId, String tread) {
		// Uses the trend id and increments its count without marking isPraise.
		onPraise(tread, true);
	}

	public void onVisitorTotalCountChange(int unreadCount) {
		// Reloads now while visible; otherwise the reload waits for onUserVisibleChanged(true).
		if (isVisibleToUser) {
			loadVisitorFromNet();
		} else {
			isVisitorNeedRefresh = true;
		}
	}

	public void onLuckyTouchShow() {
		showDailyLuckyTouchDialog();
	}

	private void showDailyLuckyTouchDialog() {
		// Only one dialog at a time; the dismiss listener clears the field. It passes 2 when
		// GenderUtils.getGender() returns 1, otherwise 3.
		if (luckyTouchDialog != null) {
			return;
		}

		int genderToShow = GenderUtils.getGender() == 1 ? 2 : 3;
		AnchorUtil.trackEventWithGender("greet_show_by_edit_request");
		luckyTouchDialog = new LuckyTouchDialog(getContext(), genderToShow, false);
		luckyTouchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				luckyTouchDialog = null;
			}
		});
	}

	/**
	 * Example on a 1080 px screen at 3x density: 7dp, 4dp and 50dp are 21, 12 and 150 px, so (1080
	 * - 42 - 48 - 150) / 3 = 280.
	 */
	private int getRecAdHeight(){
		//(屏幕宽度-左右边距7dp*2-广告的间距4dp*4-统一的左边距50dp)/3
		return (SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(7) * 2 - DpAndPxUtils.dpToPx(4) * 4 - DpAndPxUtils.dpToPx(50))/3;
	}
}
