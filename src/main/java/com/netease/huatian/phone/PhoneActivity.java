/*
 * Drives the voice call screen. It renders call state read from the PhoneFragmentModule singleton,
 * forwards taps to the PhoneFragmentPresenter singleton, and receives the presenter's updates
 * through the PhoneFragmentContract.View callbacks such as onUpdateTimer, onShowGift and
 * onShutDown. A static first-entry flag lets only the first instance initialise the module and
 * presenter, so a recreated or reopened instance rebuilds its widgets from module state in
 * onCreate. Gifts play as frame animations built on an IO thread, and a main-thread Handler
 * runnable chains each finished animation to the presenter's next gift. Going to the background
 * shows a floating window and returning hides it, while the shutdown path resets the module and
 * sends a result code through SFBridgeManager, either at once or in onDestroy.
 */
package com.netease.huatian.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.intimacy.view.IntimacyOurFragment;
import com.netease.huatian.intimacy.view.IntimacyView;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.phone.bean.GiftSendParamBean;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.gift.GiftAnimationHelper;
import com.netease.huatian.phone.gift.GiftBean;
import com.netease.huatian.phone.gift.GiftModule;
import com.netease.huatian.phone.gift.PhoneGiftFragment;
import com.netease.huatian.phone.gift.PhoneGiftHistoryFragment;
import com.netease.huatian.phone.window.PhoneWindowController;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.StyleHelper;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CircleProgressBar;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 语音主页面Activity
 */
@Instrumented
public class PhoneActivity extends FragmentActivity implements View.OnClickListener, PhoneFragmentContract.View {
	/**
	 * Keys under which showSendGiftView passes the chat partner's id and nickname to a newly
	 * created PhoneGiftFragment as its arguments.
	 */
	public static final String CHAT_USER_ID = "chat_user_id";
	public static final String CHAT_USER_NAME = "chat_user_name";
	
	/**
	 * Extra key for the serialized PhoneParam; getStartIntent writes it, and onCreate reads it
	 * only while the first-entry flag is set.
	 */
	private static final String VOICE_PARAM = "voice_param";
	private static String TAG = "PhoneActivity";
	/**
	 * Shared by every instance: true means the next onCreate initialises module and presenter.
	 * onCreate clears it, and onShutDown or the cleanup branch of onDestroy sets it back to true.
	 */
	private static boolean userFirstEnter = true;

	// 数字常量
	private static final int NAME_MAX_LENGTH = 12; // 用户名最大长度
	public static final int PHONE_CALL_BLUR_RADIUS = 5; // 对方头像模糊度
	private static final int ONE_HOUR = 60; // 小时的定义
	private static final int MAX_TAG = 3; // 标签最大数量
	/**
	 * Screens whose densityDpi is at or below this value get their gift animation views scaled
	 * down in updateAnimationView.
	 */
	private static final int HDPI = 240; // 分辨率的定义
	private static final String TAG_VIEW_PREFIX = "tag_"; // 标签view的获取公用部分

	/**
	 * Milliseconds between marquee entries once the partner's info list is non-empty.
	 */
	private static final int CHAT_USER_INFO_ROLL_DURATION = 5000; // 好友信息展示轮序间隔
	/**
	 * Milliseconds between retries while that info list is still null or empty.
	 */
	private static final int CHAT_USER_INFO_RECHECK_DURATION = 100; // 好友信息展示重新检测间隔

	// 语音页控件view
	private ImageView mExitIv;
	private ImageView mReportIv;
	private ImageView mSilenceIv;
	private ImageView mEarphoneIv;
	private ImageView mAnonymityIv;
	private ImageView mAnonymityHeadIv;
	private TextView mVoiceHintTv;

	private ImageView mHeadView;
	private ImageView mHeadViewMask;
	private CircleProgressBar mHeadProgressBar;
	private TextSwitcher mMarqueeTextTs;
	private TextView mNameTv;
	private ImageView mVipIconIv;
	private TextView mCreditTv;
	private TextView mGlamourLevelTv;

	private View mTimerLayout;
	private TextView mTimerTv;
	private ImageView mTimerIv;
	private ImageView mSandCLockIv;
	private TextView mCoinTv;
	private ImageView mInsertCoinAnimIv;

	private View mCenterLayout;
	private TextView mTopicTv;
	private ImageView mTopicArrow;
	private TextView mTopicText;
	private TextView mGiftTv;
	private TextView mChangeTv;

	private FrameLayout mViewContainer; // 里面包含送礼控件及记录

	// 礼物播放区
	private View mMainBg;
	private View mGiftContentContainer; // 点击礼物内容播放后的区域
	private TextView mGiftShowTv; // 播放礼物的描述
	private TextView charmIntimacyValue; // 魅力值和亲密度的值
	private TextView mGiftContentUpTv;
	private TextView mGiftContentDownTv;
	private ImageView mGiftAnimationUpIv;
	private ImageView mGiftAnimationDownIv;

	private View mTagLayout; // 好友标签的容器
	
	private IntimacyView mIntimacyView; // 亲密度气泡指示器
	private ViewStub mCoinGuideStub;
	private View mCoinGuideLayout;
	private ViewStub mAnonymityGuideStub;
	private View mAnonymityGuideLayout;
	
	// 动画相关
	private ObjectAnimator mAnonymityHeadIvAnimator;
	private ObjectAnimator mMaskDisappearAnimator;
	private ObjectAnimator mCoinAnimator1;
	private ObjectAnimator mCoinAnimator2;
	private ObjectAnimator mCoinAnimator3;
	private ObjectAnimator mCoinAnimator4;
	private AnimatorSet mCoinAnimatorSet;
	/**
	 * True while onGetCoin's animation runs. During that time onUpdateTimer keeps the countdown
	 * branch even for a connected call, and the last animator's end listener clears the flag.
	 */
	private boolean mIsPlayingGetCoinAnimator;

	// 标签fragment的tag
	private final String SEND_GIFT_TAG = "sendGift";
	/**
	 * Tags used both to add and to look up the gift panel and gift history fragments in the
	 * support FragmentManager.
	 */
	private final String SEND_GIFT_HISTORY_TAG = "sendGiftHistory";

	/**
	 * Frame animations cached by gift file id, so a gift shown again skips rebuilding;
	 * doAnimationHelper fills it from the IO thread.
	 */
	private Map<String, AnimationDrawable> mAnimationMap = new WeakHashMap<>();

	/**
	 * Created lazily by addDisposable and cleared by unsubscribe in onDestroy, which stops pending
	 * gift animation builds from delivering to a destroyed activity.
	 */
	private CompositeDisposable mCompositeDisposables;

	// 记录话题的出现时间
	private long mTopicShowTime = -2;

	/**
	 * Pending hide task of the newest topic bubble, kept so a newer topic or onDestroy can remove
	 * it.
	 */
	private Runnable mTopicDisappearRunnable = null;

	/**
	 * Created while the activity is constructed, so its posts run on the main thread; it carries
	 * both topic hiding and gift chaining.
	 */
	private Handler animationHandler = new Handler();

	// 停止上一个动画然后播放下一个动画
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the top gift view before asking the presenter for the next queued gift.
			dismissAnimation();
			PhoneFragmentPresenter.getInstance().playNextGift();
		}
	};

	/**
	 * Set by onShutDown. It stops onStop from showing the floating window and makes onDestroy send
	 * any result code not already sent.
	 */
	private boolean mIsShutDowning = false;
	/**
	 * Result code passed to onShutDown; 2 and 3 are sent right away there, and any other value is
	 * sent only in onDestroy.
	 */
	private int mResultToMatchingFragment = 0;
	private String mDealId = null;

	/**
	 * Builds the launch intent carrying the call parameters; the extra is consumed only if the
	 * static first-entry flag is still set when the activity is created.
	 */
	public static Intent getStartIntent(Context context, @NonNull PhoneParam voiceParam) {
		L.info(TAG, "PhoneActivity getStartIntent");
		PhoneCallStatics.sendBasicStatisticWithExtra(AppUtil.getApplication(), TAG, PhoneFragmentModule.getInstance().getUuid(), PhoneFragmentModule.getInstance()
		                                                                                     .getChatUserId(), "PhoneActivity getStartIntent");
		// 放入参数
		Bundle bundle = new Bundle();
		bundle.putSerializable(VOICE_PARAM, voiceParam);

		Intent intent = new Intent(context, PhoneActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 从通知启动时，回到语音界面
	 *
	 * @param context
	 */
	public static void reopenPhoneFragment(Context context){
		L.info(TAG, "PhoneActivity reopenPhoneFragment");
		PhoneCallStatics.sendBasicStatisticWithExtra(AppUtil.getApplication(), TAG, PhoneFragmentModule.getInstance().getUuid(), PhoneFragmentModule.getInstance().getChatUserId(), "PhoneActivity reopenPhoneFragment");
		if(context == null){
			return;
		}

		// Carries no extras, so the activity relies on module state that already exists and
		// restores its widgets from it.
		Intent intent = new Intent(context, PhoneActivity.class);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, and
		// this method accepts any Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null );
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		L.info(TAG, "activity onCreate addr: " + this);
		doElkLogReport(TAG, "activity onCreate addr: " + this);

		// 填充布局资源
		setContentView(R.layout.phone_activity);

		//注册sf通信
		SFBridgeManager.register(this);

		// 用户首次进入语音进行初始化
		if (userFirstEnter) {
			L.info(TAG, "PhoneFragmentModule init");
			doElkLogReport(TAG, "PhoneFragmentModule init");
			// The flag is cleared before initialising, so any later instance, including one
			// recreated mid-call, skips this block and keeps the existing module state.
			setUserFirstEnter(false);
			// An intent without extras, such as the one from reopenPhoneFragment, leaves the
			// module uninitialised here while the presenter is still initialised.
			if (getIntent().getExtras() != null) {
				PhoneParam voiceParam = (PhoneParam) getIntent().getExtras().getSerializable(VOICE_PARAM);
				PhoneFragmentModule.getInstance().init(voiceParam);

			}
			PhoneFragmentPresenter.getInstance().init(this);
		}

		// 初始化所有控件
		initViews();

		mIsPlayingGetCoinAnimator = false;

		UserInfoManager user = UserInfoManager.getManager();
		JSONUserPageInfo userInfo = user.getUserPageInfo();
		if (userInfo != null) {

			// 填充自己的头像
			int resPlaceholder = StyleHelper.getHomeDynamicIconForGender(GenderUtils.getGender());

			mAnonymityHeadIv.setBackgroundResource(resPlaceholder);
			// The user's own avatar is loaded at 24dp square, with the gender placeholder shown
			// until it arrives; this small head replaces the anonymity button once the user drops
			// anonymity.
			int d24dp = Utils.dipToPx(this, 24);
			NetworkImageFetcher fetcher = new NetworkImageFetcher(this, d24dp, d24dp);
			fetcher.setPlaceholderRes(resPlaceholder);
			fetcher.displayWithFlag(userInfo.avatar, mAnonymityHeadIv, false);
		}

		// 恢复匿名按钮
		if (PhoneFragmentModule.getInstance().isConnected()) {
			// 自己的匿名状态为不匿名
			if (!PhoneFragmentModule.getInstance().getPhoneParam().isAnonymity) {
				// For a connected call: if the user did not start anonymous, the button is hidden.
				// If the user started anonymous but the module says they no longer are, the small
				// own-avatar replaces the button. Otherwise the layout default stays.
				mAnonymityIv.setVisibility(View.GONE);
			} else {
				if (!PhoneFragmentModule.getInstance().isAnonymous()) {
					mAnonymityIv.setVisibility(View.GONE);
					mAnonymityHeadIv.setVisibility(View.VISIBLE);
				}
			}
		}

		// 恢复耳机状态
		if (PhoneFragmentModule.getInstance().isActive()) {
			mEarphoneIv.setImageResource(R.drawable.phone_earphone);
		} else {
			// Without an active earphone the priority picks the icon: 1 is handset and 2 is
			// loudspeaker. Any other value leaves the icon from the layout.
			int type = PhoneFragmentModule.getInstance().getPriority();
			switch (type) {
				case 1: // 听筒模式打开
					mEarphoneIv.setImageResource(R.drawable.phone_handset);
					break;
				case 2: // 扩音模式打开
					mEarphoneIv.setImageResource(R.drawable.phone_loudspeaker);
					break;
			}
		}

		// 恢复静音状态
		if (PhoneFragmentModule.getInstance().isRinging()) {
			// isRinging true maps to phone_not_silence and false to phone_silence, the same
			// pairing onSetSilence uses for its true and false.
			mSilenceIv.setImageResource(R.drawable.phone_not_silence);
		} else {
			mSilenceIv.setImageResource(R.drawable.phone_silence);
		}


		// 恢复对方头像
		// 填充所有数据
		setName(PhoneFragmentModule.getInstance().getNickName());

		// While the partner may still be anonymous, the blurred mask stays and tags can show.
		// Otherwise the mask is hidden and the partner's labels and marquee start, which also
		// hides the tag layout.
		if (PhoneFragmentModule.getInstance().isAnonymityAllowed() && mHeadViewMask != null) {
			mHeadViewMask.setVisibility(View.VISIBLE);
		} else if (mHeadViewMask != null) {
			mHeadViewMask.setVisibility(View.GONE);

			setNameLayoutInfo();
			// 开始轮序展示对方信息
			startChatUserInfoRoll();
		}

		// 恢复计时器
		if (PhoneFragmentModule.getInstance().isConnected()) {
			// This is the same end state that onGetCoin's animation produces, applied directly for
			// a call that is already connected.
			mHeadProgressBar.setVisibility(View.GONE);
			mTimerTv.setTextColor(Color.parseColor("#ffffff"));
			mSandCLockIv.setVisibility(View.GONE);
			mTimerIv.setVisibility(View.VISIBLE);
			mTimerIv.setImageResource(R.drawable.phone_timer);
			mCoinTv.setVisibility(View.GONE);
			mInsertCoinAnimIv.setVisibility(View.GONE);
			mTopicTv.setVisibility(View.VISIBLE);
			mGiftTv.setVisibility(View.VISIBLE);
		}
		// 有可能模块已经初始化，但标签有更新
		doShowChatUserTags();
		// Attach comes after all widgets are found and restored, so any presenter callback from
		// here on has views to update.
		PhoneFragmentPresenter.getInstance().attach(this, this);

		// Gift config is fetched only for a connected call on an available network.
		if(NetworkUtils.isNetworkAvailable(this) && PhoneFragmentModule.getInstance().isConnected()){
			GiftModule.getInstance().downloadGiftConfig(this);
		}
	    TraceMachine.exitMethod();
	}

	/**
	 * 载入所有布局中需要操作的控件
	 */
	private void initViews() {
		charmIntimacyValue = (TextView) findViewById(R.id.charm_intimacy_value);
		mExitIv = (ImageView) findViewById(R.id.exit);
		mReportIv = (ImageView) findViewById(R.id.report);
		mSilenceIv = (ImageView) findViewById(R.id.silence);
		mEarphoneIv = (ImageView) findViewById(R.id.earphone);
		mAnonymityIv = (ImageView) findViewById(R.id.anonymity);
		mAnonymityHeadIv = (ImageView) findViewById(R.id.anonymity_head);
		mVoiceHintTv = (TextView) findViewById(R.id.voice_hint);

		mHeadView = (ImageView) findViewById(R.id.head_view);
		mHeadViewMask = (ImageView) findViewById(R.id.head_view_mask);
		mHeadProgressBar = (CircleProgressBar) findViewById(R.id.head_progress_bar);
		mNameTv = (TextView) findViewById(R.id.name);
		mVipIconIv = (ImageView) findViewById(R.id.vip_icon);
		mCreditTv = (TextView) findViewById(R.id.credit);
		mGlamourLevelTv = (TextView) findViewById(R.id.glamour_level);

		mTimerLayout = findViewById(R.id.timer_layout);
		mTimerTv = (TextView) findViewById(R.id.timer_tv);
		mSandCLockIv = (ImageView) findViewById(R.id.sand_clock_iv);
		mTimerIv = (ImageView) findViewById(R.id.timer_iv);
		mCoinTv = (TextView) findViewById(R.id.coin);
		mInsertCoinAnimIv = (ImageView) findViewById(R.id.insert_coin_anim);

		mCenterLayout = findViewById(R.id.center_layout);
		mTopicTv = (TextView) findViewById(R.id.topic);
		mTopicArrow = (ImageView) findViewById(R.id.topic_arrow);
		mTopicText = (TextView) findViewById(R.id.topic_text);
		mGiftTv = (TextView) findViewById(R.id.gift);
		mChangeTv = (TextView) findViewById(R.id.change);

		mViewContainer = (FrameLayout) findViewById(R.id.view_container);

		mGiftContentContainer = findViewById(R.id.gift_content_rl);
		mGiftAnimationUpIv = (ImageView) findViewById(R.id.gift_animation_up_iv);
		mGiftAnimationDownIv = (ImageView) findViewById(R.id.gift_animation_down_iv);
		mGiftContentUpTv = (TextView) findViewById(R.id.gift_statement_up_tv);
		mGiftContentDownTv = (TextView) findViewById(R.id.gift_statement_down_tv);
		mGiftShowTv = (TextView) findViewById(R.id.gift_txt_tv);
		mMainBg = findViewById(R.id.main_bg);

		mTagLayout = findViewById(R.id.tag_layout);
		mMarqueeTextTs = (TextSwitcher) findViewById(R.id.marquee_text);
		// Each marquee TextView is single-line, ellipsized at the end and centred, so long info
		// strings are cut off instead of wrapping.
		mMarqueeTextTs.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView txt = new TextView(PhoneActivity.this);
				txt.setTextSize(15);
				txt.setTextColor(Color.parseColor("#66ffffff"));
				txt.setSingleLine();
				txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				txt.setEllipsize(TextUtils.TruncateAt.END);
				txt.setIncludeFontPadding(false);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
						.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
				txt.setLayoutParams(params);

				return txt;
			}
		});

		// 设置按钮的监听事件
		mGiftContentContainer.setOnClickListener(this);
		mExitIv.setOnClickListener(this);
		mReportIv.setOnClickListener(this);
		mSilenceIv.setOnClickListener(this);
		mEarphoneIv.setOnClickListener(this);
		mAnonymityIv.setOnClickListener(this);
		mCoinTv.setOnClickListener(this);
		mTopicTv.setOnClickListener(this);
		mGiftTv.setOnClickListener(this);
		mChangeTv.setOnClickListener(this);
		mHeadView.setOnClickListener(this);

		((AnimationDrawable) (mSandCLockIv.getDrawable())).start();

		// Scale keyframes start at 10%, overshoot to 108% at three quarters of the 400ms run, then
		// settle at 100%; onDisableMyAnonymity plays this on the own-avatar.
		Keyframe scaleKeyFrame0 = Keyframe.ofFloat(0f, 0.1f);
		Keyframe scaleKeyFrame1 = Keyframe.ofFloat(0.75f, 1.08f);
		Keyframe scaleKeyFrame2 = Keyframe.ofFloat(1f, 1f);

		PropertyValuesHolder scaleXPvh = PropertyValuesHolder.ofKeyframe("scaleX", scaleKeyFrame0, scaleKeyFrame1, scaleKeyFrame2);
		PropertyValuesHolder scaleYPvh = PropertyValuesHolder.ofKeyframe("scaleY", scaleKeyFrame0, scaleKeyFrame1, scaleKeyFrame2);

		mAnonymityHeadIvAnimator = ObjectAnimator.ofPropertyValuesHolder(mAnonymityHeadIv, scaleXPvh, scaleYPvh);
		mAnonymityHeadIvAnimator.setDuration(400);
		mAnonymityHeadIvAnimator.setInterpolator(new LinearInterpolator());

		mHeadProgressBar.setPaintWidth(Utils.dipToPx(this, 3f));
		mHeadProgressBar.setPaintColor(getResources().getColor(R.color.head_progress_bar_color));
		mHeadProgressBar.setPaintBgColor(getResources().getColor(R.color.head_progress_bar_bg_color));
		// The progress ring starts at the top (270 degrees) and runs counter-clockwise.
		mHeadProgressBar.setCircleProgressStartAngle(270);
		mHeadProgressBar.setClockwise(false);

		// 亲密度指示器
		mIntimacyView = (IntimacyView) findViewById(R.id.intimacy_view);
		mIntimacyView.setOnClickListener(this);

		// 引导
		mCoinGuideStub = (ViewStub) findViewById(R.id.coin_guide_stub);
		mAnonymityGuideStub = (ViewStub) findViewById(R.id.anonymity_guide_stub);
	}

	/**
	 * 显示所有聊天好友的标签信息
	 */
	private void doShowChatUserTags() {
		// Tags appear only while the partner may be anonymous; otherwise the marquee of partner
		// info uses this space.
		PhoneFragmentModule module = PhoneFragmentModule.getInstance();
		boolean hasTags = (module.getTags() != null && !module.getTags().isEmpty());
		if (hasTags && module.isAnonymityAllowed()) {
			mTagLayout.setVisibility(View.VISIBLE);

			List<String> tags = PhoneFragmentModule.getInstance().getTags();
			TextView tagTv = null;
			// At most MAX_TAG tags are shown. Each goes into the view whose id resource name is
			// TAG_VIEW_PREFIX plus its index, so ids tag_0 to tag_2 must exist in the layout.
			// Slots beyond the list size keep their layout visibility.
			for (int i = 0; i < tags.size() && i < MAX_TAG; ++i) {
				tagTv = (TextView) findViewById(getResources().getIdentifier(TAG_VIEW_PREFIX + i, "id", getPackageName()));
				tagTv.setVisibility(View.VISIBLE);
				tagTv.setText(tags.get(i));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press closes one open panel; only when none is visible does it ask whether to
		// end the call.
		if (closeAllPopView()) {
			showExitDialog();
		}
	}

	/**
	 * 关闭所有弹出窗口
	 *
	 * @return
	 */
	private boolean closeAllPopView() {
		// The gift panel is checked before the history panel, so with both visible the first back
		// press closes only the gift panel.
		Fragment sendGiftFragment = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_TAG);
		if (sendGiftFragment != null && sendGiftFragment.isVisible()) {
			hiderSendGiftView();
			return false;
		}

		Fragment sendGiftHistoryFragment = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_HISTORY_TAG);
		if (sendGiftHistoryFragment != null && sendGiftHistoryFragment.isVisible()) {
			hideHistoryGiftView();
			return false;
		}

		return true;
	}

	@Override
	public void onHideKeyBoard(boolean force) {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// force skips the isAcceptingText check; onResume always passes true.
		if (inputMethodManager.isAcceptingText() || force) {
			final View decorView = getWindow().getDecorView();
			if (decorView != null) {
				// Hiding is delayed by 200ms and uses the decor view's window token, so it applies
				// to whichever view holds focus in this window.
				decorView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (inputMethodManager != null && decorView != null) {
							inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
						}
					}
				}, 200);

			}
		}

	}

	/**
	 * 弹出对话框,确认是否退出服务
	 */
	private void showExitDialog() {
		final HTCustomDialog dialog = new HTCustomDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.phone_two_button_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(R.string.is_sure_to_exit_voice);

		TextView oneBtn = (TextView) view.findViewById(R.id.positive_button);
		TextView anotherBtn = (TextView) view.findViewById(R.id.negative_button);
		oneBtn.setText(R.string.continue_to_chat);
		anotherBtn.setText(R.string.sure_to_shut_down);
		view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ending the call is delegated to the presenter, and the dialog closes after that
				// call returns.
				PhoneFragmentPresenter.getInstance().shutDown(PhoneActivity.this);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// The dialog can only be left through its two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 执行要退出的初始化动作,包括清理操作
	 */
	@Override
	public void onShutDown(int result) {
		// The flag is set first so that onStop, which runs after finish, does not show the
		// floating window.
		mIsShutDowning = true;
		mResultToMatchingFragment = result;
		L.info(TAG, "do module clear and finish activity !");

		doElkLogReport(TAG, "do module clear and finish activity !");
		// Message codes are sent through SFBridgeManager: 1041 here with no payload, and 1040
		// carrying the result code.
		SFBridgeManager.send(1041);

		// 统计,语音通话宣布结束
		UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
		bean.uuid = PhoneFragmentModule.getInstance().getUuid();
		bean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();

		//支持退出到入口页、开启新一轮匹配和跳转到新的匹配专场三个功能
		if (mResultToMatchingFragment == 2) {
			// For results 2 and 3 the code is sent immediately. For 1 only the statistic is sent
			// here, and onDestroy sends the code later.
			PhoneCallStatics.sendUnityStatistic("back_to_entrance", bean);

			SFBridgeManager.send(1040, mResultToMatchingFragment);

		} else if (mResultToMatchingFragment == 1) {
			PhoneCallStatics.sendUnityStatistic("back_to_match", bean);

		} else if (mResultToMatchingFragment == 3) {
			PhoneCallStatics.sendUnityStatistic("go_to_speciline", bean);

			SFBridgeManager.send(1040, mResultToMatchingFragment);

		}

		// 清理数据
		PhoneFragmentModule.getInstance().reset();
		// Module and presenter are cleared and the flag is reset before finish, so the next launch
		// initialises afresh from its intent.
		PhoneFragmentPresenter.getInstance().clear(this);

		setUserFirstEnter(true);
		finish();

		// Replaces the default exit transition with a slide to the bottom; it must follow
		// finish().
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
	}

	@Override
	public void onDisableMyAnonymity() {
		mAnonymityIv.setVisibility(View.GONE);
		mAnonymityHeadIv.setVisibility(View.VISIBLE);
		// 执行自己头像的动画
		mAnonymityHeadIvAnimator.start();

		CustomToast.showThrottledShortToast(this, R.string.disable_anonymity_success);
	}

	@Override
	public void onDisableChatUserAnonymity(final String nickName) {
		// 去掉模糊
		if (mHeadViewMask != null && mHeadViewMask.getVisibility() == View.VISIBLE) {
			// Fades the blurred mask out over 700ms. It starts only if the mask is currently
			// visible, so repeat calls do nothing once the mask is gone.
			mMaskDisappearAnimator = ObjectAnimator.ofFloat(mHeadViewMask, "alpha", 1f, 0f);
			mMaskDisappearAnimator.setDuration(700);
			mMaskDisappearAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// After the fade, the real name, labels and marquee are shown, unless the
					// activity is already finishing.
					if (!isFinishing()) {
						mHeadViewMask.setVisibility(View.GONE);

						setName(nickName);
						setNameLayoutInfo();
						// 开始轮序展示对方信息
						startChatUserInfoRoll();
					}
				}
			});
			mMaskDisappearAnimator.start();
		}

	}

	@Override
	public void onSetEarphoneState(int type, boolean hasEarphone, boolean isSilent) {
		// An earphone overrides the type and also suppresses the toast.
		if (hasEarphone) {
			mEarphoneIv.setImageResource(R.drawable.phone_earphone);
		} else {
			// 耳机更新图标
			switch (type) {
				case 2: // 扩音模式打开
					mEarphoneIv.setImageResource(R.drawable.phone_loudspeaker);

					break;
				case 1: // 听筒模式打开
					mEarphoneIv.setImageResource(R.drawable.phone_handset);

					break;
				// Type 0 keeps the current icon but, when not silent, still shows the
				// handset_close toast.
				case 0:
					break;
			}

			// 没有耳机，输出同步提示
			if (!isSilent) {
				if (type == 1) { // 听筒模式打开
					CustomToast.showThrottledShortToast(this, R.string.handset_open);
				} else {
					CustomToast.showThrottledShortToast(this, R.string.handset_close);
				}

			}
		}
	}

	@Override
	public void onSetSilence(boolean isSilent) {
		// The toast and the icon both follow the new microphone state.
		CustomToast.showThrottledShortToast(this, isSilent ? R.string.micro_close : R.string.micro_open);
		mSilenceIv.setImageResource(isSilent ? R.drawable.phone_not_silence : R.drawable.phone_silence);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.info(TAG, "activity onNewIntent : " + intent.toString());
		doElkLogReport(TAG, "activity onNewIntent : " + intent.toString());
	}

	@Override
	public void onStart() {
	    ApplicationStateMonitor.getInstance().activityStarted( this.getClass().getName(), "onStart#()V", null, this);
		L.info(TAG, "activity onStart addr: " + this);
		doElkLogReport(TAG, "activity onStart addr: " + this);
		super.onStart();

		L.debug("phone_floating_window", "activity onStart");
		hideFloatingWindow();

		UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
		bean.uuid = PhoneFragmentModule.getInstance().getUuid();
		bean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();
		PhoneCallStatics.sendUnityStatistic("chat_switch_to_foreground", bean);
	}

	@Override
	public void onStop() {
		ApplicationStateMonitor.getInstance().activityStopped( this.getClass().getName(), "onStop#()V", null, this );
		L.info(TAG, "activity onStop addr: " + this);
		doElkLogReport(TAG, "activity onStop addr: " + this);
		super.onStop();
		// Outside the shutdown path, the floating window is shown while this screen is in the
		// background.
		if (!mIsShutDowning) {
			showFloatingWindow();

			UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
			bean.uuid = PhoneFragmentModule.getInstance().getUuid();
			bean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();
			PhoneCallStatics.sendUnityStatistic("chat_switch_to_background", bean);
		}

	}

	@Override
	public void onResume() {
		// The keyboard is force-hidden on every resume.
		onHideKeyBoard(true);
		L.info(TAG, "activity onResume addr: " + this);
		doElkLogReport(TAG, "activity onResume addr: " + this);
		super.onResume();
		PhoneFragmentPresenter.getInstance().onResume();
	}

	@Override
	public void onPause() {
		L.info(TAG, "activity onPause addr: " + this);
		doElkLogReport(TAG, "activity onPause addr: " + this);
		super.onPause();
		PhoneFragmentPresenter.getInstance().onPause();

	}

	/**
	 * 支付成功后继续投币或继续通话
	 */
	public void onPaySuccess(boolean success, String from) {
		if (success) {
			// Only successful payments act. "insertCoin" inserts a coin again, "custom_call"
			// clears the paying flag before continuing the call, and any other origin is ignored.
			if (TextUtils.equals(from, "insertCoin")) {
				PhoneFragmentPresenter.getInstance().insertCoin(this);
			} else if (TextUtils.equals(from, "custom_call")) {
				PhoneFragmentModule.getInstance().setCustomCallPaying(false);
				PhoneFragmentPresenter.getInstance().continueCustomPhoneCall();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (L.isDebug) {
			L.debug(TAG, "onRestoreInstanceState addr: " + this);
		}
		doElkLogReport(TAG, "onRestoreInstanceState addr: " + this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (L.isDebug) {
			L.debug(TAG, "onSaveInstanceState addr: " + this);
		}
		doElkLogReport(TAG, "onSaveInstanceState addr: " + this);
	}

	@Override
	public void onDestroy() {
		// 主动销毁任务,防止持有activity引起的内存泄漏
		unsubscribe();

		// Unless the module is marked keep-alive, destroying an initialised session clears it as a
		// shutdown does, so a later launch starts over.
		if(!PhoneFragmentModule.getInstance().isKeepAlive()) {
			if (PhoneFragmentModule.getInstance().isInitialized()) {
				L.info(TAG, "onDestroy do clear protect");
				doElkLogReport(TAG, "onDestroy do clear protect");
				PhoneFragmentModule.getInstance().reset();
				PhoneFragmentPresenter.getInstance().clear(this);
				setUserFirstEnter(true);
			}
		}
		
		SFBridgeManager.unregister(this);
		L.info(TAG, "activity onDestroy addr: " + this);
		doElkLogReport(TAG, "activity onDestroy addr: " + this);
		mAnonymityHeadIvAnimator.cancel();
		// The coin animators exist only after onGetCoin has run.
		if (mCoinAnimator1 != null && mCoinAnimator2 != null && mCoinAnimator3 != null && mCoinAnimator4 != null && mCoinAnimatorSet != null) {
			mCoinAnimator1.cancel();
			mCoinAnimator2.cancel();
			mCoinAnimator3.cancel();
			mCoinAnimator4.cancel();
			mCoinAnimatorSet.cancel();
			// 取消监听器,充值币后,动画播放时突然返回,不会触发剩余充值币布局的显示
			mCoinAnimator4.removeAllListeners();
			mCoinAnimatorSet.removeAllListeners();
		}
		if (mMaskDisappearAnimator != null) {
			mMaskDisappearAnimator.cancel();
			mMaskDisappearAnimator.removeAllListeners();
		}

		hideFloatingWindow();
		PhoneFragmentPresenter.getInstance().detach(this, this);

		// 释放礼物播放的缓存数据
		GiftModule.getInstance().clearGifts();

		// Pending topic-hide and marquee ticks are removed so that neither runs against this
		// destroyed instance.
		if(mTopicDisappearRunnable != null){
			animationHandler.removeCallbacks(mTopicDisappearRunnable);
		}
		ThreadHelp.removeCallbacks(mRollRunnable);


		// Only a shutdown sends a result here; a plain destroy sends nothing.
		if (mIsShutDowning) {
			// 结果2和3已在onShutDown中发送
			if (mResultToMatchingFragment != 2 && mResultToMatchingFragment != 3) {
				L.info(TAG, "send result to MatchingFragment : " + mResultToMatchingFragment);
				doElkLogReport(TAG, "send result to MatchingFragment : " + mResultToMatchingFragment);
				SFBridgeManager.send(1040, mResultToMatchingFragment);
			}
		}
		PhoneFragmentModule.getInstance().setActivityAlive(false);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exit: // 点击了退出
				showExitDialog();
				break;
			case R.id.report: // 点击了举报
				PhoneFragmentPresenter.getInstance().report(this);
				break;
			case R.id.silence: // 点击了麦克风控制
				PhoneFragmentPresenter.getInstance().toggleSilent();
				break;
			case R.id.earphone: // 点击了耳机模式
				PhoneFragmentPresenter.getInstance().toggleHearMode();
				break;
			case R.id.anonymity: // 点击了取消匿名
				PhoneFragmentPresenter.getInstance().disableAnonymity(this);
				break;
			case R.id.coin: // 点击了充币
				PhoneFragmentPresenter.getInstance().insertCoin(this);
				break;
			case R.id.intimacy_view:
				PhoneFragmentModule module = PhoneFragmentModule.getInstance();
				startActivity(IntimacyOurFragment.getStartFragmentIntent(this, Utils.getSessionToken(this), module.getChatUserId(), module.getAvatar(),
				                                                         GenderUtils.getGender() == 0, module.isAnonymityAllowed()));
				break;
			case R.id.topic:
				PhoneFragmentPresenter.getInstance().showTopic();
				break;
			case R.id.gift:
				showSendGiftView();
				break;
			case R.id.change:
				PhoneFragmentPresenter.getInstance().changePeople(this);
				break;
			case R.id.coin_guide_layout:
				// Tapping a guide itself only dismisses it, while tapping its mask dismisses it
				// and also performs the guided action.
				if (mCoinGuideLayout != null) mCoinGuideLayout.setVisibility(View.GONE);
				break;
			case R.id.coin_guide_mask:
				if (mCoinGuideLayout != null) mCoinGuideLayout.setVisibility(View.GONE);
				PhoneFragmentPresenter.getInstance().insertCoin(this);
				break;
			case R.id.anonymity_guide_layout:
				if (mAnonymityGuideLayout != null) mAnonymityGuideLayout.setVisibility(View.GONE);
				break;
			case R.id.anonymity_guide_mask:
				if (mAnonymityGuideLayout != null) mAnonymityGuideLayout.setVisibility(View.GONE);
				PhoneFragmentPresenter.getInstance().disableAnonymity(this);
				break;
			case R.id.gift_content_rl:
				showHistoryGiftView();
				break;
			case R.id.head_view:
				// 匿名状态下不开放查看主页
				if(mHeadViewMask == null || mHeadViewMask.getVisibility() == View.GONE){
					// The partner profile opens only when the mask is absent or gone.
					PhoneFragmentPresenter.getInstance().seeChatUserProfile(this);
				}
				break;
		}
	}

	/**
	 * 显示收到或送出的礼物信息
	 */
	@Override
	public void onShowGift(GiftSendParamBean paramBean) {
		if (paramBean == null) {
			return;
		}

		if (mGiftContentContainer.getVisibility() != View.VISIBLE) {
			mGiftContentContainer.setVisibility(View.VISIBLE);
		}

		String name = paramBean.getNickName();
		String giftTxt = paramBean.getGiftDescription();

		// Caption and score line update only when both nickname and description are present; the
		// animation below plays either way.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(giftTxt)) {

			SpannableStringBuilder builderTotal = new SpannableStringBuilder();
			String first = "";

			if (paramBean.isMySelf()) {
				first = "你送给了对方";
			} else {
				first = "对方送给你";
			}

			// Example with a 6-character prefix, description "AB" and count "x3": the text is 10
			// characters long, with 0 to 6 white, 6 to 8 red (#FB7878) and 8 to 10 white.
			builderTotal.append(first).append(giftTxt).append(paramBean.getGiftCountStr());
			builderTotal.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, first.length(), Spannable
					.SPAN_INCLUSIVE_EXCLUSIVE);
			// Holds the length of the count suffix (0 if absent), so the red span stops before it.
			int height = 0;
			if (!TextUtils.isEmpty(paramBean.getGiftCountStr())) {
				height = paramBean.getGiftCountStr().length();
				builderTotal.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), builderTotal.length() - height, builderTotal.length(),
				                     Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			builderTotal.setSpan(new ForegroundColorSpan(Color.parseColor("#FB7878")), first.length(), builderTotal.length() - height, Spannable
					.SPAN_INCLUSIVE_EXCLUSIVE);

			charmIntimacyValue.setText("魅力值+" + paramBean.getGlamourScore() + " 亲密度+" + paramBean.getAffinity());

            mGiftShowTv.setText(builderTotal);

		}

		doAnimation(paramBean.getFileNameId(), paramBean.getAttachMsg());

	}

	@Override
	public void onShowTopicString(String msg) {
		// 根据话题的字符串长度，动态改变起始位置
		float textWidth = mTopicText.getPaint().measureText(msg);
		// Half the text width plus 7dp is compared with the topic button's left plus 20.5dp. For
		// example, text 100px wide at density 2 gives 50+14=64, and a button left of 40 gives
		// 40+41=81, so leftMargin becomes 17px. When the text is wider, any margin set for an
		// earlier topic is left unchanged.
		textWidth = textWidth / 2f + Utils.dipToPx(this, 7f);
		float arrowWidth = mTopicTv.getLeft() + Utils.dipToPx(this, 20.5f);
		if (textWidth < arrowWidth) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopicText.getLayoutParams();
			params.leftMargin = (int) (arrowWidth - textWidth);
			mTopicText.setLayoutParams(params);
		}
		mTopicText.setText(msg);
		mTopicText.setVisibility(View.VISIBLE);
		mTopicArrow.setVisibility(View.VISIBLE);

		// 移除上一个消息话题
		mTopicShowTime = System.currentTimeMillis();

		// The previous hide task is removed and the show time recorded, so only the newest topic's
		// task hides the bubble 10 seconds later.
		if (mTopicDisappearRunnable != null) {
			animationHandler.removeCallbacks(mTopicDisappearRunnable);
		}
		mTopicDisappearRunnable = new TopicDisappearRunnable(mTopicShowTime);

		// 10秒后消失
		animationHandler.postDelayed(mTopicDisappearRunnable, 10000);
	}

	/**
	 * Hides the topic bubble only if no newer topic was shown after this task was created, and
	 * never once the activity is finishing.
	 */
	private class TopicDisappearRunnable implements Runnable {
		private long topicShowTime = -1;

		public TopicDisappearRunnable(long showTime) {
			topicShowTime = showTime;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			// Compares against the latest show time, so a stale task leaves a newer bubble
			// visible.
			if (topicShowTime == mTopicShowTime) {
				mTopicArrow.setVisibility(View.GONE);
				mTopicText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 添加RxJava任务
	 *
	 * @param disposable rxJava订阅
	 */
	protected void addDisposable(Disposable disposable) {
		if (mCompositeDisposables == null) {
			mCompositeDisposables = new CompositeDisposable();
		}

		mCompositeDisposables.add(disposable);
	}

	/**
	 * 执行礼物动画
	 *
	 * @param fileNameId 礼物id
	 * @param msg        礼物信息的提示
	 */
	public void doAnimation(String fileNameId, String msg) {
		// An unknown gift id returns here, leaving any current animation and its scheduled advance
		// in place.
		final GiftBean giftBean = GiftModule.getInstance().getGiftBean(fileNameId);
		if (giftBean == null) {
			return;
		}

		final List<GiftBean.GiftFrame> frames = giftBean.getFrames();

		// Cancelling the scheduled advance first lets this gift's own duration decide when the
		// next gift plays.
		animationHandler.removeCallbacks(animationRunnable);

		// Only the top view is cleared; the bottom view and the background keep their last
		// content.
		removeOldAniamtion();

		if (frames != null && frames.size() > 0) {
			// For gifts with a "bg" type, the path of the last frame typed "bg" becomes the
			// background and the other frames play on the bottom view. With no other frames the
			// next gift plays at once. With one frame a static bitmap is shown and the next gift
			// plays at once. With more frames they animate, and the advance comes after their
			// duration.
			if (giftBean.getTypes().contains("bg")) {
				List<GiftBean.GiftFrame> normalFrames = new ArrayList<>();
				String bgUrl = "";
				for (int i = 0; i < frames.size(); i++) {
					if ("bg".equals(frames.get(i).getType())) {
						bgUrl = frames.get(i).path;
					} else {
						normalFrames.add(frames.get(i));
					}
				}

				if (normalFrames.isEmpty()) {
					PhoneFragmentPresenter.getInstance().playNextGift();
				} else if (normalFrames.size() == 1) {
					final BitmapFactory.Options options = GiftAnimationHelper.readImageBounds(normalFrames.get(0).path);
					updateAnimationView(mGiftAnimationDownIv, options, 0);
					mGiftAnimationDownIv.setImageBitmap(BitmapFactory.decodeFile(normalFrames.get(0).path));

					PhoneFragmentPresenter.getInstance().playNextGift();
				} else {
					doAnimationHelper(mGiftAnimationDownIv, normalFrames, normalFrames.get(0).path, fileNameId);
				}

				// The background is decoded and set even when there were no other frames.
				Drawable drawables = new BitmapDrawable(BitmapFactory.decodeFile(bgUrl));
				mMainBg.setBackgroundDrawable(drawables);
				if (!TextUtils.isEmpty(msg)) {
					mGiftContentDownTv.setText(msg);
				}
			} else {


				// 播放在上方的动画
				mGiftAnimationUpIv.setVisibility(View.VISIBLE);
				mGiftContentUpTv.setVisibility(View.VISIBLE);

				// Other gifts animate on the top view, which dismissAnimation hides again when the
				// advance fires.
				doAnimationHelper(mGiftAnimationUpIv, frames, frames.get(0).path, fileNameId);

				if (!TextUtils.isEmpty(msg)) {
					mGiftContentUpTv.setText(msg);
				}

			}
		}
	}

	public void doAnimationHelper(final ImageView imageView, final List<GiftBean.GiftFrame> frames, String path, final String key) {
		// The first frame's bounds size the view before the drawable arrives.
		final BitmapFactory.Options options = GiftAnimationHelper.readImageBounds(path);
		updateAnimationView(imageView, options, 0);

		// Building the AnimationDrawable runs on the IO scheduler; setting, starting and
		// scheduling the timed advance run on the main scheduler.
		Single.create(new SingleOnSubscribe<AnimationDrawable>() {
			@Override
			public void subscribe(SingleEmitter<AnimationDrawable> e) throws Exception {
				// 如果未缓存，添加到缓存列表
				AnimationDrawable anim = mAnimationMap.get(key);
				// On a cache miss the drawable is built and stored under the gift id; on a hit it
				// is reused.
				if (anim == null) {
					anim = GiftAnimationHelper.buildAnimation(frames);
					mAnimationMap.put(key, anim);
				}

				e.onSuccess(anim);
			}
		}).subscribeOn(SchedulerProvider.getIoScheduler())
		  .observeOn(SchedulerProvider.getMainScheduler())
		  .subscribe(new SingleObserver<AnimationDrawable>() {
			  @Override
			  public void onSubscribe(Disposable d) {
				  // Registering the subscription lets onDestroy dispose of a build that is still
				  // in progress.
				  addDisposable(d);
			  }

			  @Override
			  public void onSuccess(AnimationDrawable animation) {
				  imageView.setImageDrawable(animation);
				  animation.start();
				  // The advance fires after the duration computed from the drawable; it dismisses
				  // this animation and requests the next gift.
				  animationHandler.postDelayed(animationRunnable, GiftAnimationHelper.computeDuration(animation));
			  }

			  @Override
			  public void onError(Throwable e) {
				  // On failure only a log entry is written, and no advance is scheduled here.
				  L.error(e);
			  }
		  });
	}

	/**
	 * 更新上方生成的礼物动画控件
	 *
	 * @param options 图片参考类型
	 */
	public void updateAnimationView(ImageView imageView, BitmapFactory.Options options, int type) {
		// Sizes and places the view from the image's pixel bounds. Example: 500x500 on a screen of
		// 240 dpi or less is scaled to 427 each (narrowing keeps the integer part). topMargin
		// becomes -dipToPx((427 - 213.7)/4 - 3) = -dipToPx(50.3), and width and height become
		// dipToPx(213) after integer halving. On a denser screen, topMargin is -dipToPx(59.5) and
		// the size is dipToPx(250). The type parameter is not read.
		int width = options.outWidth;
		int height = options.outHeight;

		boolean isHdpi = false;
		if (getResources().getDisplayMetrics().densityDpi <= HDPI) {
			isHdpi = true;
		}

		final double ratio = 0.8548387096774194;
		if (isHdpi) {
			width *= ratio;
			height *= ratio;
		}

		// 根据返回数据更新动画的位置
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.topMargin = -Utils.dipToPx(this, (float) ((height - 250 * (isHdpi ? ratio : 1.0)) / 4.0 - 3));

		params.width = Utils.dipToPx(this, width / 2);
		params.height = Utils.dipToPx(this, height / 2);

		L.debug(TAG, "method->doAnimation width: " + width + " height: " + height + " newWith: " + params.width + " newHeight: " + params.height +
				" marginTop: " + params.topMargin);
		imageView.setLayoutParams(params);
	}

	/**
	 * 移除动画，不是执行处理，只是清空控件上的信息
	 */
	private void dismissAnimation() {
		// Hides the top gift view and its caption, then stops and blanks its drawable.
		mGiftAnimationUpIv.setVisibility(View.GONE);
		mGiftContentUpTv.setVisibility(View.GONE);

		removeOldAniamtion();
	}

	/**
	 * 移除上一个动画
	 */
	private void removeOldAniamtion() {
		// A running AnimationDrawable is stopped before it is replaced by the transparent
		// resource.
		final Drawable drawable = mGiftAnimationUpIv.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
		mGiftAnimationUpIv.setImageResource(R.drawable.base_transparent);
	}

	/**
	 * 隐藏历史礼物控件内容
	 */
	private void hideHistoryGiftView() {
		// The history fragment is hidden rather than removed, so showHistoryGiftView can show the
		// same instance again.
		Fragment preKeyboard = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_HISTORY_TAG);

		if (preKeyboard != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			transaction.hide(preKeyboard);
			transaction.commitAllowingStateLoss();

		}

	}

	/**
	 * 显示包含历史礼物信息
	 */
	private void showHistoryGiftView() {
		// The first tap on the gift area adds the history fragment to view_container, and later
		// taps reuse it. commitAllowingStateLoss lets the commit run even after instance state has
		// been saved.
		Fragment preKeyboard = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_HISTORY_TAG);

		if (preKeyboard != null) {
			// 包含的话，我们就直接显示出来
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			transaction.show(preKeyboard);
			transaction.commitAllowingStateLoss();
		} else {
			PhoneGiftHistoryFragment fragment = new PhoneGiftHistoryFragment();
			// 不包含的话，我们就新建一个
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			transaction.add(R.id.view_container, fragment, SEND_GIFT_HISTORY_TAG);
			transaction.commitAllowingStateLoss();

		}
	}

	/**
	 * 隐藏发送礼物View
	 */
	private void hiderSendGiftView() {
		Fragment preKeyboard = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_TAG);

		// Closing the gift panel is left to the fragment's showView(false) instead of a fragment
		// transaction.
		if (preKeyboard != null && preKeyboard instanceof PhoneGiftFragment) {
			PhoneGiftFragment fragment = (PhoneGiftFragment) preKeyboard;
			fragment.showView(false);
		}
	}

	/**
	 * 显示发送礼物View
	 */
	private void showSendGiftView() {
		Fragment sendGiftFragment = getSupportFragmentManager().findFragmentByTag(SEND_GIFT_TAG);

		// Reopening shows the existing gift fragment; only its first creation passes the partner
		// id and nickname as arguments.
		if (sendGiftFragment != null) {
			// 包含的话，我们就直接显示出来
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(sendGiftFragment);
			transaction.commitAllowingStateLoss();
		} else {
			// 不包含的话，我们就新建一个
			Fragment fragment = new PhoneGiftFragment();
			Bundle bundle = new Bundle();
			bundle.putString(PhoneActivity.CHAT_USER_ID, PhoneFragmentModule.getInstance().getChatUserId());
			bundle.putString(PhoneActivity.CHAT_USER_NAME, PhoneFragmentModule.getInstance().getNickName());
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.view_container, fragment, SEND_GIFT_TAG);
			transaction.commitAllowingStateLoss();
		}
	}

	private static void setUserFirstEnter(boolean userFirstEnter) {
		PhoneActivity.userFirstEnter = userFirstEnter;
	}

	@Override
	public void onGetCoin() {
		// Any visible coin guide is dismissed before the coin animation starts.
		if (mCoinGuideLayout != null) mCoinGuideLayout.setVisibility(View.GONE);
		mIsPlayingGetCoinAnimator = true;
		mInsertCoinAnimIv.setVisibility(View.VISIBLE);
		((AnimationDrawable) (mInsertCoinAnimIv.getDrawable())).start();
		// The coin image rises by 95% of the coin button's top in two stages, holds, then drops
		// back. Example with a top of 200: top1 is 190, the image rises to -126.7 over 300ms
		// accelerating, then to -190 over 300ms decelerating, holds 100ms, and returns to 0 over
		// 300ms, one second in total.
		float top1 = (float) (mCoinTv.getTop() * 0.95);
		mCoinAnimator1 = ObjectAnimator.ofFloat(mInsertCoinAnimIv, "translationY", 0f, -top1 * 2 / 3);
		mCoinAnimator1.setInterpolator(new AccelerateInterpolator());
		mCoinAnimator1.setDuration(300);
		mCoinAnimator2 = ObjectAnimator.ofFloat(mInsertCoinAnimIv, "translationY", -top1 * 2 / 3, -top1);
		mCoinAnimator2.setInterpolator(new DecelerateInterpolator());
		mCoinAnimator2.setDuration(300);
		mCoinAnimator3 = ObjectAnimator.ofFloat(mInsertCoinAnimIv, "translationY", -top1, -top1);
		mCoinAnimator3.setDuration(100);
		mCoinAnimator4 = ObjectAnimator.ofFloat(mInsertCoinAnimIv, "translationY", -top1, 0);
		mCoinAnimator4.setInterpolator(new AccelerateInterpolator());
		mCoinAnimator4.setDuration(300);
		mCoinAnimatorSet = new AnimatorSet();
		mCoinAnimatorSet.playSequentially(mCoinAnimator1, mCoinAnimator2, mCoinAnimator3, mCoinAnimator4);
		mCoinAnimatorSet.start();
		// The listener on the last animator switches the layout to the connected timer state when
		// the drop ends.
		mCoinAnimator4.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!isFinishing()) {
					mHeadProgressBar.setVisibility(View.GONE);
					mSandCLockIv.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.VISIBLE);
					mTimerTv.setTextColor(Color.parseColor("#ffffff"));
					mTimerIv.setVisibility(View.VISIBLE);
					mTimerIv.setImageResource(R.drawable.phone_timer);
					mCoinTv.setVisibility(View.GONE);
					mInsertCoinAnimIv.setVisibility(View.GONE);
					mTopicTv.setVisibility(View.VISIBLE);
					mGiftTv.setVisibility(View.VISIBLE);
					// Clearing the flag lets onUpdateTimer switch to elapsed time; if the activity
					// is finishing this is skipped and the flag stays set.
					mIsPlayingGetCoinAnimator = false;
				}
			}
		});
	}

	@Override
	public IntimacyView getIntimacyView() {
		return mIntimacyView;
	}

	@Override
	public void onReadyShowChatUserTags() {
		// 标签数据同步完毕
		doShowChatUserTags();
	}

	@Override
	public void onSetChatUserAvatar(boolean isAnonymous, String avatarUrl, final boolean isMale) {
		final int placeholder = isMale ? R.drawable.avatar_fate_man : R.drawable.avatar_fate_women;
		// An explicit measure call runs before the post; the posted runnable reads
		// getMeasuredWidth and getMeasuredHeight only when it runs.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
		                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

		mHeadView.post(new Runnable() {
			@Override
			public void run() {
				com.netease.huatian.service.imageloader.Builder request = ImageLoaderApi.Default
						.fromUrl(avatarUrl);
				request.setFallbackResId(placeholder);
				request.setSize(mHeadView.getMeasuredWidth(), mHeadView.getMeasuredHeight());
				request.setCenterCrop(true);

				// When anonymous, the request marked setThumbnail goes into the mask view, and
				// when it completes a second plain request loads the same URL into the head view
				// beneath. Otherwise the mask is hidden and the single request goes straight to
				// the head view.
				if (isAnonymous) {
					request.setThumbnail(true);
					request.setListener(new ImageWrapperListener() {
						@Override
						protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Drawable originDrawable) {
							super.onLoadingComplete(imageUri, view, loadedImage, originDrawable);

							com.netease.huatian.service.imageloader.Builder blurRequest = ImageLoaderApi.Default
									.fromUrl(avatarUrl);
							blurRequest.setFallbackResId(placeholder);
							blurRequest.setSize(mHeadView.getMeasuredWidth(), mHeadView.getMeasuredHeight());
							blurRequest.setCenterCrop(true);
							blurRequest.into(mHeadView);
						}
					});

					request.into(mHeadViewMask);
				} else {
					mHeadViewMask.setVisibility(View.GONE);
					request.into(mHeadView);
				}
			}
		});
	}

	@Override
	public void onSetVoiceHint(String msg) {
		// Null or empty text hides and clears the hint, while the resource overload below always
		// shows it.
		if (!TextUtils.isEmpty(msg)) {
			mVoiceHintTv.setVisibility(View.VISIBLE);
			mVoiceHintTv.setText(msg);
		} else {
			mVoiceHintTv.setVisibility(View.GONE);
			mVoiceHintTv.setText("");
		}
	}

	@Override
	public void onSetVoiceHint(int resId) {
		mVoiceHintTv.setVisibility(View.VISIBLE);
		mVoiceHintTv.setText(resId);
	}

	@Override
	public void onShowToast(String text) {
		if(!TextUtils.isEmpty(text)) {
			CustomToast.showThrottledShortText(this, text);
		}
	}
	
	@Override
	public void onShowToast(int resId) {
		CustomToast.showThrottledShortToast(this, resId);
	}

	@Override
	public void onShowAnonymityGuide() {
		// The stub inflates only once; nulling it turns later calls into no-ops, while the
		// inflated guide stays referenced for onClick.
		if (mAnonymityGuideStub != null) {
			mAnonymityGuideStub.inflate();
			mAnonymityGuideStub = null;
			mAnonymityGuideLayout = findViewById(R.id.anonymity_guide_layout);
			mAnonymityGuideLayout.setOnClickListener(this);
			findViewById(R.id.anonymity_guide_mask).setOnClickListener(this);
			View topMask = findViewById(R.id.anonymity_guide_mask_top);
			View leftMask = findViewById(R.id.anonymity_guide_mask_left);
			if (mAnonymityGuideLayout == null || mAnonymityIv == null) {
				return;
			}
			RelativeLayout.LayoutParams paramTop = (RelativeLayout.LayoutParams) topMask.getLayoutParams();
			// The top and left masks are sized to the anonymity button's top and left offsets.
			paramTop.height = mAnonymityIv.getTop();
			topMask.setLayoutParams(paramTop);
			RelativeLayout.LayoutParams paramLeft = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
			paramLeft.width = mAnonymityIv.getLeft();
			leftMask.setLayoutParams(paramLeft);
		}
	}

	@Override
	public void onShowCoinGuide() {
		if (mCoinGuideStub != null) {
			mCoinGuideStub.inflate();
			mCoinGuideStub = null;
			mCoinGuideLayout = findViewById(R.id.coin_guide_layout);
			mCoinGuideLayout.setOnClickListener(this);
			findViewById(R.id.coin_guide_mask).setOnClickListener(this);
			View topMask = findViewById(R.id.coin_guide_mask_top);
			if (mCoinGuideLayout == null || mCenterLayout == null || mCoinTv == null) {
				return;
			}
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topMask.getLayoutParams();
			// The top mask's height is the center layout's top plus the coin button's top, minus
			// 7.5dp.
			param.height = mCenterLayout.getTop() + mCoinTv.getTop() - Utils.dipToPx(this, 7.5f);
			topMask.setLayoutParams(param);

		}
	}

	@Override
	public void onUpdateTimer(int totalTime, int remainTime, int unit, boolean remainFree) {
		// When connected and no coin animation is playing, elapsed time floor(total/unit) is shown
		// formatted; for example, total 125000 with unit 1000 gives "02:05". Otherwise a countdown
		// of ceil(remain/unit) is shown, so 4500/1000 shows "5", and the ring's progress is the
		// raw remaining time.
		if (PhoneFragmentModule.getInstance().isConnected() && !mIsPlayingGetCoinAnimator) {

			long time = (long) Math.floor(totalTime * 1.00 / unit);
			mTimerTv.setText(formatTime((int) time));

		} else {
			// The ring maximum is set once, to total plus remaining, by the first update that
			// finds it at 0.
			if (mHeadProgressBar.getMaxProgress() == 0) {
				mHeadProgressBar.setMaxProgress(totalTime + remainTime);
			}
			// 设置计时器
			mTimerTv.setText(String.valueOf((int) Math.ceil(remainTime * 1.00 / unit)));

			// 设置进度
			mHeadProgressBar.setProgress(remainTime);
		}
	}

	@Override
	public void onSetCoinText(boolean remainFree, int remainFreeTimes, int costCoinNumber) {
		final SpannableString sp;
		if (remainFree) {
			sp = new SpannableString(getString(R.string.insert_coin_text_vip));
			Drawable d = getResources().getDrawable(R.drawable.phone_vip_icon);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			// Styling covers character index 7 to the end: the VIP icon replaces those characters
			// here, and in the other two texts they are colored orange.
			sp.setSpan(span, 7, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// remainFreeTimes above 0 selects the free-times text; otherwise the coin-cost text is
			// used.
			if (remainFreeTimes > 0) {
				sp = new SpannableString(getString(R.string.insert_coin_text_free_time, remainFreeTimes));
			} else {
				sp = new SpannableString(getString(R.string.insert_coin_text_cost_coin, costCoinNumber));
			}
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#fd8320")), 7, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}
		mCoinTv.setText(sp);
	}

	/**
	 * 设置用户名
	 *
	 * @param name
	 */
	private void setName(String name) {
		// Null or empty names keep the current text. A name longer than 12 characters shows its
		// first 12 plus "...", so 15 characters become 12 plus "...".
		if (mNameTv != null && !TextUtils.isEmpty(name)) {
			if (name.length() > NAME_MAX_LENGTH) {
				name = name.substring(0, NAME_MAX_LENGTH) + "...";
			}
			mNameTv.setText(name);
		}
	}

	/**
	 * 设置信息条显示
	 */
	private void setNameLayoutInfo() {
		// vip标签
		if (mVipIconIv != null) {
			mVipIconIv.setVisibility(PhoneFragmentModule.getInstance().isMatchSvip() ? View.VISIBLE : View.GONE);
		}

		// 信用率标签
		if (mCreditTv != null) {
			int creditLevel = PhoneFragmentModule.getInstance().getCreditLevel();
			// Credit level 2 shows the middle label and 3 shows the high label; any other level
			// hides it.
			switch (creditLevel) {
				case 2: // 中级信用等级标签
					mCreditTv.setVisibility(View.VISIBLE);
					mCreditTv.setText(R.string.credit_mid);
					mCreditTv.setBackgroundResource(R.drawable.phone_middle_credit_bg);
					break;
				case 3: // 高级信用等级标签
					mCreditTv.setVisibility(View.VISIBLE);
					mCreditTv.setText(R.string.credit_high);
					mCreditTv.setBackgroundResource(R.drawable.phone_high_credit_bg);
					break;
				default:
					mCreditTv.setVisibility(View.GONE);
					break;
			}
		}

		// 魅力值等级标签
		String level = PhoneFragmentModule.getInstance().getGlamourLevel();
		// The glamour label is only ever made visible here; with an empty level its previous state
		// stays.
		if (mGlamourLevelTv != null && !TextUtils.isEmpty(level)) {
			mGlamourLevelTv.setVisibility(View.VISIBLE);
			mGlamourLevelTv.setText(level);
		}
	}

	private String formatTime(int time) {
		// Formats seconds as mm:ss below an hour, otherwise as hh:mm:ss. For 3725, minute is 62,
		// so hour 1, minutes 2 and seconds 5 give "01:02:05".
		int minute = time / 60;
		String timeStr = "";
		if (minute < ONE_HOUR) {
			timeStr = String.format(Locale.CHINA, "%02d:%02d", minute, time % 60);
		} else {
			int hour = minute / 60;
			int minutes = minute % 60;
			timeStr = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minutes, time % 60);
		}

		return timeStr;
	}

	protected void unsubscribe() {
		// clear disposes of the current subscriptions while keeping the container usable for later
		// adds.
		if (mCompositeDisposables != null) {
			mCompositeDisposables.clear();
		}
	}

	/**
	 * 隐藏标签，开始轮序显示对方信息
	 */
	private void startChatUserInfoRoll() {
		// Hides the tag layout and shows the marquee; removing before posting keeps a single tick
		// chain even if this is called twice.
		if (mTagLayout != null) {
			mTagLayout.setVisibility(View.GONE);
		}

		if (mMarqueeTextTs != null) {
			mMarqueeTextTs.setVisibility(View.VISIBLE);
			ThreadHelp.removeCallbacks(mRollRunnable);
			ThreadHelp.post(mRollRunnable);
		}
	}

	/**
	 * 轮序展示对方的描述信息
	 */
	private ChatUserInfoRollRunnable mRollRunnable = new ChatUserInfoRollRunnable();

	/**
	 * Marquee ticker run through ThreadHelp. It reposts itself, so startChatUserInfoRoll removes
	 * any pending copy before posting to keep one chain.
	 */
	private class ChatUserInfoRollRunnable implements Runnable {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			// The list is fetched on every tick, so changes to it are picked up.
			List<String> attachInfos = PhoneFragmentModule.getInstance().getShuffledItems();

			if (mMarqueeTextTs != null && attachInfos != null && attachInfos.size() > 0) {
				// The index grows on each tick and wraps by modulo; with 3 items the entries shown
				// are 0, 1, 2, 0 and so on.
				mMarqueeTextTs.setText(attachInfos.get(mMarqueeIndex++ % attachInfos.size()));
				ThreadHelp.postDelayed(this, CHAT_USER_INFO_ROLL_DURATION);
			} else {
				// Polls every 100ms until infos arrive. The loop ends once the activity is
				// finishing, and onDestroy removes it.
				ThreadHelp.postDelayed(this, CHAT_USER_INFO_RECHECK_DURATION);
			}
		}
	}

	/**
	 * Marquee position shared across rolls and never reset.
	 */
	private int mMarqueeIndex = 0;

	private void hideFloatingWindow() {
		PhoneWindowController.getInstance().hide();
	}

	private void showFloatingWindow() {
		PhoneWindowController.getInstance().show();
	}

	/**
	 * 显示log到elk
	 *
	 * @param tag     logtag
	 * @param logStr     日志内容
	 */
	private void doElkLogReport(String tag, String logStr){
		// Sends a statistic tagged with the session uuid and the partner id, so each lifecycle log
		// can be tied to one call.
		PhoneCallStatics.sendBasicStatisticWithExtra(this, tag, PhoneFragmentModule.getInstance().getUuid(), PhoneFragmentModule.getInstance().getChatUserId(), logStr);
	}
}
