package com.netease.huatian.module.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.BaseSingleFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.MyPopupWindow;
import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.PhoneUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.custom.toast.Toast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.PhonePushContent;
import com.netease.huatian.module.conversation.ConversationModel;
import com.netease.huatian.module.conversation.NGPushCallBack;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.huatian.module.index.DiscoveryFragment;
import com.netease.huatian.module.index.FindFragment;
import com.netease.huatian.module.index.HomeFragment;
import com.netease.huatian.module.index.NewComerDialogBean;
import com.netease.huatian.module.main.command.HomeAndMineGuideCommand;
import com.netease.huatian.module.main.command.LocationPermissionCommand;
import com.netease.huatian.module.main.command.MainActivityCommandManager;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointGroupType;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.CheckStartUpInfoUtils;
import com.netease.huatian.module.message.conversation.ConversationListFragment;
import com.netease.huatian.module.msgsender.PaperListeners;
import com.netease.huatian.module.profile.MyProfileFragment;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.topic.VisitedTopicsManager;
import com.netease.huatian.module.setting.ErrorTipFragment;
import com.netease.huatian.module.welcome.StepHelper;
import com.netease.huatian.net.socket.SocketIpManager;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.phone.GlobalMatchMessageManager;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.phone.bean.BasicPhoneStaticBean;
import com.netease.huatian.phone.bean.PhoneErrorMsg;
import com.netease.huatian.phone.bean.PhoneSettingParam;
import com.netease.huatian.phone.bean.PushMatchParam;
import com.netease.huatian.phone.window.toast.FFWindow;
import com.netease.huatian.rom.FloatWindowPermissionChecker;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.rom.SettingsCompat;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.CommonGestureView;
import com.netease.huatian.utils.CrashHandlerUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.HuaWeiChannelHelp;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.SendShuYiStatistic;
import com.netease.huatian.utils.SharedPreferenceUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.FragmentTabHost;
import com.netease.huatian.view.RoundedImageView;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManager;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener, LoaderManager.LoaderCallbacks<Map<String, Object>>,
		View.OnTouchListener {
	private static final int GUIDE_OPEN_NOTIFICATION_PUSH_LOADER = 6;
	private static final String[] sDescripion = new String[] { "home", "meeting", "square", "message", "profile" };

	/**
	 * 主页
	 */
	public static final int SHOUYE_INDEX = 0;
	public static final int FIND_INDEX = 1;
	public static final int SQUARE_INDEX = 2;
	public static final int CONVERSATION_INDEX = 3;
	public static final int PROFILE_INDEX = 4;

	private static final int TIME_INTERVAL = 2000;
	private static final int TWO_DAY = 48;
	public static final int PUSH_HIDE_DELAY = 10000;

	public static final String KEY_TAB_LAUNCH = "tab_launch";
	public static final String KEY_SUBTAB_LAUNCH = "subtab_launch";
	public static final String KEY_NEW_WINDOW = "new_window";
	public static final String OPEN_TOPIC_REPLY = "open_topic_reply";
	private static final int[] sNormalTabs = new int[] { R.drawable.ic_tab_index_normal, R.drawable.ic_tab_find_normal,
		R.drawable.ic_tab_discovery_normal, R.drawable.ic_tab_message_normal, R.drawable.ic_tab_profile_normal };
	private static final int[] sPressedTabs = new int[] { R.drawable.ic_tab_index_pressed, R.drawable.ic_tab_find_pressed,
		R.drawable.ic_tab_discovery_pressed, R.drawable.ic_tab_message_pressed, R.drawable.ic_tab_profile_pressed };
	public static final String HOME_RECOMMEND_ID = "home";
	public static final String HOME_MEETING_ID = "featuresearch";
	public static final String HOME_SQUARE_ID = "publish";
	public static final String HOME_CONVERSATION_ID = "message";
	public static final String HOME_PROFILE_ID = "profile";
	public static final String ACTION_FINISH_MAIN_ACTIVITY = "com.netease.huatian.action.finish_main_activity";

	private MainReceiver mMainReceiver;
	private SocketMessageCallback<Object> matchingSocketMessageCallback;

	public boolean mExited = false;
	private long mLastTime = 0;
	private Toast mToast;
	private TabWidget mTabWidget;
	public int mCurrentIndex = -1;

	private SFFragmentTabHost mTabHost;

	private LayoutInflater mInflater;
	private boolean mNeedInitConversation;

	public static final String RECOMMEND_GUIDER_KEY = "recommend_guider";
	public static final String PROFILE_GUIDER_KEY = "profile_guider";
	SharedPreferenceUtils sharedPreferenceUtils;
	private long lastCheckUnreadTime;
	public static final String APP_CRASH_COUNT = "app_crash_count";
	private CustomDialog mVipRecommendDialog = null;

	public static final String PHONE_CONDITION_PUSH_COUNT = "Phone_condition_push_count";
	public static final String PHONE_CONDITION_PUSH_TIME = "Phone_condition_push_time";
	//悬浮窗推送内容面板
	private View mPushRootView;
	private View mPushContentView;
	private FFWindow mFFWindow;
	private String mCurPushMsg = "";
	private boolean mPaused;
	private boolean mIsRefreshProfile = false;//是否刷新个人信息标记
	private boolean showMainActivityDelayed;

	/**
	 * 播放消失动画后隐藏悬浮窗
	 */
	private Runnable mHideFFWindow = new Runnable() {
		@Override
		public void run() {
			animateFFWindow(false, new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation){}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					if (mFFWindow != null) {
						mFFWindow.hide();
					}
				}
			});
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	private FloatWindowPermissionChecker mFloatWindowPermissionChecker = new FloatWindowPermissionChecker();
	/**
	 * @description 悬浮窗显示/消失动画
	 */
	private void animateFFWindow(boolean show,Animation.AnimationListener listener) {
		if (null == mPushContentView) return;

		final Animation ani;
		if (show) {
			ani = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_top);
		} else {
			ani = AnimationUtils.loadAnimation(this,R.anim.slide_out_to_top);
		}
		ani.setAnimationListener(listener);
		mPushContentView.startAnimation(ani);
	}

	private class MainReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				String caller = "com/netease/huatian/module/main/MainActivity$MainReceiver.class:onReceive:(Landroid/content/Context;Landroid/content/Intent;)V";
				NetworkInfo wifiInfo = SensitiveWrapper.getNetworkInfo(cm, ConnectivityManager.TYPE_WIFI, caller);
				NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.UNKNOWN;

				NetworkInfo.State mobileState = SensitiveWrapper.getNetworkInfo(cm, ConnectivityManager.TYPE_MOBILE, caller) != null
						? SensitiveWrapper.getNetworkInfo(cm, ConnectivityManager.TYPE_MOBILE, caller).getState()
						: NetworkInfo.State.UNKNOWN;
				if (NetworkInfo.State.CONNECTED == wifiState
						|| NetworkInfo.State.CONNECTED == mobileState) {
					initConversations();
					NGPushManager.getInstance().resubscribeAll();
					if (!NGPushManager.getInstance().isTagged()) {
						if (NGPushManager.getInstance().isAllSubscribed()) {
						    L.info("BaseFragmentActivity", "method->MainReceiver.onReceive setTag");
							NGPushManager.getInstance().enableNotifyIfNeeded();
							NGPushManager.getInstance().enableNotifyInXiaomi();
						}
					}
				}
			} else if (ACTION_FINISH_MAIN_ACTIVITY.equals(action)) {
				finish();
			}
		}
	}

	private void observeRedPoint() {
		// 相遇tab
		RedPointManager.getInstance().getGroupData(RedPointGroupType.FIND).observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer count) {
				updateNewCount(FIND_INDEX, count == null ? 0 : count);
			}
		});
		// [发现]tab
		RedPointManager.getInstance().getGroupData(RedPointGroupType.DISCOVERY).observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer count) {
				// 话题红点数加情感观点未读数, 没有未读时取观点话题数
				int numTopic = RedPointManager.getInstance().getCount(RedPointActualType.TOPIC);
				int numViewPointUnread = RedPointManager.getInstance().getCount(RedPointActualType.LOVE_VIEWPOINT_UNREAD);
				if(numViewPointUnread<1)
				{
					numViewPointUnread = RedPointManager.getInstance().getCount(RedPointActualType.LOVE_VIEWPOINT_TOPIC);
				}
				int num = numTopic + numViewPointUnread;
				updateNewCount(SQUARE_INDEX, num);
			}
		});
		// 消息tab
		RedPointManager.getInstance().getGroupData(RedPointGroupType.CONVERSATION).observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer count) {
				int size = RedPointManager.getInstance().getCount(RedPointGroupType.CONVERSATION);
				updateNewCount(CONVERSATION_INDEX, size);
			}
		});

		//我
		RedPointManager.getInstance().getGroupData(RedPointGroupType.MY).observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer count) {
				checkTabMyRedPoint(count == null ? 0 : count);
			}
		});
	}
	
	/**
	 * 检查tab'我'的红点
	 */
	public void checkTabMyRedPoint(int unReadSize) {
		boolean visible = unReadSize > 0;
		if (visible) {
			setTabRedPointVisible(PROFILE_INDEX,true);
		} else {
			setTabRedPointVisible(PROFILE_INDEX,false);
		}
	}

	/**
	 * 设置tab的未读小红点是否可见
	 * @param index 序号
	 */
	private void setTabRedPointVisible(int index, boolean visible) {
		View tab = mTabWidget.getChildAt(index);
		TextView iv = (TextView) tab.findViewById(R.id.unread_dot);
		iv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	public void initCompleteAfterRegister(JSONUserPageInfo jsonList) {
		mIsRefreshProfile = true;
		AnchorUtil.initHubble();
		initConversations();
		int index = mTabHost.getCurrentTab();
		Fragment fragment = mTabHost.getTabs().get(index).getFragment(getSupportFragmentManager());
		if (fragment instanceof HomeFragment) {
			MutableLiveData<Void> mutableLiveData = new MutableLiveData();
			mutableLiveData.observe(fragment, new Observer<Void>() {
				@Override
				public void onChanged(@Nullable Void v) {
					((HomeFragment) fragment).onRefresh(-1);
				}
			});
			mutableLiveData.setValue(null);
		} else if (fragment instanceof SwipeListener.OnRefreshListener) {
			mIsRefreshProfile = false;
			((SwipeListener.OnRefreshListener) fragment).onRefresh();

		}
	}

	private void parseIntent(Intent intent) {
		if (intent == null) {
			L.error("BaseFragmentActivity", "method->parseIntent intent is null");
			return;
		}
		Bundle bundle =intent.getExtras();
		String from = BundleUtils.getStringOrDefault(bundle, "entrance_from", "");
		if("from_register_new_introduce".equals(from)){
			if(UserInfoManager.getManager().getUserPageInfo()!=null){
				initCompleteAfterRegister(UserInfoManager.getManager().getUserPageInfo());
			}
		}
		if (!TextUtils.isEmpty(intent.getAction())) {
			if (intent.getAction().startsWith("com.netease.huatian.action.NGPUSH")) {
				bundle = HomeIntentResolveHelper.resolvePushExtras(bundle);
				from = "push";
			}
		}
		if(isUserAvaterOk(bundle)) {
			handleNewComer(bundle);
		} else if(isLuckyDialog(bundle)) {
			handleLuckDialog(bundle);
		}
		if (null != intent.getData() && intent.getData().getPath().startsWith("publishphoto")) {
			ensureShowUploadDialog();
		}
		handleTab(bundle);
		if (StringUtils.isEqual(from, "from_outer_launch") || StringUtils.isEqual(from, "push")) {
			HomeIntentResolveHelper.handleIntent(this, bundle, from);
		}
	}

	private boolean isLuckyDialog(Bundle bundle) {
		if(bundle == null) {
			return false;
		}
		return "luckyDialog".equals(bundle.getString("message_type"));
	}

	private void handleLuckDialog(Bundle bundle) {
		setChildTab(SHOUYE_INDEX, 0);
		ThreadHelp.postDelayed(new Runnable() {
			@Override
			public void run() {
				SFBridgeManager.send(1109);
			}
		},2000);
	}

	private void handleNewComer(Bundle bundle) {
		final NewComerDialogBean.DetailBean detailBean = GsonUtil.fromJson(bundle.getString("detailBean"),NewComerDialogBean.DetailBean.class);
		ThreadHelp.postDelayed(new Runnable() {
			@Override
			public void run() {
				SFBridgeManager.send(1080,detailBean);
			}
		},2000);
	}
	private boolean isUserAvaterOk(Bundle bundle) {
		if(bundle == null) {
			return false;
		}
		String from = bundle.getString("entrance_from");
		if(!StringUtils.isEqual(from, "push")) {
			return false;
		}
		return "newUserAvatarReward".equals(bundle.getString("message_type"));
	}


	/**
	 * 显示电话邀请推送悬浮窗, 没有悬浮窗权限时先保存推送内容
	 */
	private void onPhoneConditionPushHelp(final String pushMsg) {
		boolean hasFYSYPermission = mFloatWindowPermissionChecker.checkPermission(this, ResUtil.getString(R.string.txt_phont_window_hint));
		if (!hasFYSYPermission) {
			mCurPushMsg = pushMsg;
			return;
		} else {
			mCurPushMsg = "";
		}
		if (mFFWindow == null) {
			mPushRootView = LayoutInflater.from(this).inflate(R.layout.phone_push_condition_match_view, null);
			mPushContentView = mPushRootView.findViewById(R.id.push_content_rl);
			int width = SystemUtils.getScreenWidthSafe(this);
			int height = Utils.dipToPx(this, 105);
			FFWindow ffWindow = new FFWindow(this);
			ffWindow.setView(mPushRootView, width, height);
			ffWindow.setPosition(Gravity.TOP | Gravity.END, 0, 0);
			ffWindow.show();
			mFFWindow = ffWindow;
		} else {
			mFFWindow.show();
		}

		if (gestureView == null) {
			gestureView = new CommonGestureView(mPushContentView, this);
		}
		gestureView.setGestureViewListener(new CommonGestureView.GestureViewListener() {
			@Override
			public void onGestureEnd(boolean isTrue) {
				if (isTrue) {
					updateCancelCount();
					mPushContentView.setTranslationY(0);
					mFFWindow.hide();
				}
			}
		});
		updateFFWindowView(GsonUtil.fromJson(pushMsg, PhonePushContent.class));
		animateFFWindow(true, null);              
		recycleFFWindowLater(PUSH_HIDE_DELAY);
	}
	/**
	 * 创建NGPush调试日志文件
	 */
	private static void openNGPushLog() {
		if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			L.error("BaseFragmentActivity", "no write_external_storage permission");
			return;
		}
		String pushFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator);
			sb.append(".data");
			sb.append(File.separator);
			sb.append("ntUniSDK");
			sb.append(File.separator);
			sb.append("base");
			String dir = sb.toString();
			sb.append(File.separator);
			sb.append("debug_log");
			pushFile = sb.toString();
			File directory = new File(dir);
			directory.mkdirs();
			if (directory.isDirectory()) {
				File file = new File(pushFile);
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
				} catch (IOException e) {
					L.exception(e);
				}
			}
		}
	}

	private void recycleFFWindowLater(int delay) {
		ThreadHelp.removeCallbacks(mHideFFWindow);
		ThreadHelp.postDelayed(mHideFFWindow, delay);
		updateCancelCount();
	}

	/**
	 *
	 * @note 更新悬浮窗信息
	 */
	private void updateFFWindowView(PhonePushContent content) {
		if (content == null) {
			return;
		}
		L.info("BaseFragmentActivity", "method->updateFFWindowView content: " + content);
	    TextView tvMsg = (TextView) mPushRootView.findViewById(R.id.introduce_tv);
		TextView tvLocation = (TextView) mPushRootView.findViewById(R.id.push_location_tv);
		TextView tvAge = (TextView) mPushRootView.findViewById(R.id.push_age_tv);
		RoundedImageView ivPhoto = (RoundedImageView) mPushRootView.findViewById(R.id.push_photo_iv);
		TextView tvCancel = (TextView) mPushRootView.findViewById(R.id.deny_push_tv);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadHelp.removeCallbacks(mHideFFWindow);
				ThreadHelp.post(mHideFFWindow);
				phoneCallPushSetting();
			}
		});
		//显示
		showCancelTipIfNeeded(tvCancel);

		tvMsg.setText(content.getInnerContent());

		final PhonePushContent.FromUser fromUser = content.getFromUser();
		if (fromUser != null) {
			tvLocation.setText(CityTableUtils.getProvinceName(this,Integer.parseInt(fromUser.getProvince()))+CityTableUtils.getCityName(this,Integer.parseInt(fromUser.getProvince()),Integer.parseInt(fromUser.getCity())));
			tvAge.setText(fromUser.getAge() +"岁");
			int avatarWH = Utils.dipToPx(this, 40);
			NetworkImageFetcher.displayImage(fromUser.getAvatar(), ivPhoto, R.drawable.default_male_profile_avatar, avatarWH, avatarWH);
		}

		mPushRootView.findViewById(R.id.push_receive_call_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadHelp.removeCallbacks(mHideFFWindow);
				ThreadHelp.post(mHideFFWindow);
				if (fromUser != null) {
					PhoneMatchingActivity.startActivity(MainActivity.this,
							"channel_push", new PushMatchParam(fromUser.getUserId(), content
									.getToken()));
				}
			}
		});
	}

	/**
	 * @note 更新拒绝电话次数
	 */
	private void updateCancelCount() {
		String pushTimer = PrefHelper.getString2(PHONE_CONDITION_PUSH_TIME, "");
		if (!TextUtils.isEmpty(pushTimer)) {
			Date curDate = DateUtils.parseDate(pushTimer, "yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDate);
			if (calendar.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR) <= 0) {
				int count = PrefHelper.getInt2(PHONE_CONDITION_PUSH_COUNT, 0);
				PrefHelper.putInt2(PHONE_CONDITION_PUSH_COUNT, ++count);
			}
		}
	}
	/**
	 * @param tv
	 *            是否显示取消推送提醒
	 */
	private void showCancelTipIfNeeded(TextView tv) {
		String timer = PrefHelper.getString2(PHONE_CONDITION_PUSH_TIME, "");
		if (TextUtils.isEmpty(timer)) {
			tv.setVisibility(View.GONE);
		} else {
			Date date = DateUtils.parseDate(timer, "yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			boolean sameDay = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis() < 86400000L;
			if (sameDay) {
				int count = PrefHelper.getInt2(PHONE_CONDITION_PUSH_COUNT, 0);
				if (count >= 2) {
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
				}
			} else {
				tv.setVisibility(View.GONE);
				PrefHelper.putInt2(PHONE_CONDITION_PUSH_COUNT, 0);
			}
		}
		PrefHelper.putString3(PHONE_CONDITION_PUSH_TIME,
				DateUtils.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
	}

	private void showGuidView(String tabName) {

		MainActivityCommandManager.getInstance().addCommand(new HomeAndMineGuideCommand(tabName));
		MainActivityCommandManager.getInstance().start(this);

	}

	private boolean willShowGuidView(String tabName) {
		if (sharedPreferenceUtils == null) {
			sharedPreferenceUtils = new SharedPreferenceUtils(this);
		}
		if ("home".equals(tabName) && sharedPreferenceUtils.getBoolean(RECOMMEND_GUIDER_KEY, true)) {
			if (mTabHost != null) {
				Fragment fragment = mTabHost.getTabs().get(0).getFragment(getSupportFragmentManager());
				if (fragment instanceof HomeFragment) {
					return ((HomeFragment) fragment).isRecommendPage();
				}

			}
			return false;
		} else  {
			if ("profile".equals(tabName) && sharedPreferenceUtils.getBoolean(PROFILE_GUIDER_KEY, true)) {
				JSONUserPageInfo jsonUserPageInfo = UserInfoManager.getManager().getUserPageInfo();
				if (jsonUserPageInfo == null || CreditUtil.toCreditType(jsonUserPageInfo.credit) != CreditType.HIGH) {
					return true;
				}
				sharedPreferenceUtils.putBoolean(PROFILE_GUIDER_KEY, false);
			}
		}
		return false;
	}

	private void checkSquareUnreadIfNeed() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastCheckUnreadTime > 60 * 1000 || lastCheckUnreadTime > currentTimeMillis) {
			lastCheckUnreadTime = currentTimeMillis;
			RedPointHelper.checkSquareUnread();
		}
	}


	public void checkNewTopicTips() {
		// 新话题提示只展示一次
		if (ProfileTaskHelper.profileComplete && !PrefHelper.getBoolean2("new_topic_tip_shown", false)) {
			PrefHelper.putBoolean3("new_topic_tip_shown", true);
			TextView tv = new TextView(this);
			tv.setText(R.string.new_topic_tip);
			tv.setTextSize(17);
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(R.drawable.tip_center_bottom_arrow);
			tv.setPadding(0, Utils.dipToPx(this, 10), 0, 0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dipToPx(this, 210), Utils.dipToPx(this, 45));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			final MyPopupWindow popup = new MyPopupWindow(this, SystemUtils.getScreenWidthSafe(this), Utils.dipToPx(this, 45));
			popup.setOutSideClickListener(new MyPopupWindow.onOutSideClickListener() {
				@Override
				public void onOutSideClick() {
					popup.dismiss();
				}
			});
			popup.setContentView(tv);
			try {
				popup.showAsDropDown(mTabWidget, 0, -Utils.dipToPx(this, 100));
			} catch (Exception e) {
				L.exception(e);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_main_layout);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initViews();
		parseIntent(getIntent());
		SFBridgeManager.register(this);
		observeRedPoint();
		NTCrashHunterKit.getInstance().setJavaCrashCallBack(new JavaCrashCallBack() {
			@Override
			public void onJavaCrash(Throwable ex) {
				CrashHandlerUtil.sendCrashReport();
				int count = PrefHelper.getInt2(APP_CRASH_COUNT, 0);
				int RESET_COUNT = 3;
				if (count < RESET_COUNT) {
					PrefHelper.putInt2(APP_CRASH_COUNT, ++count);
					L.error("BaseFragmentActivity", "crashCallBack");
					Intent intent = new Intent(MainActivity.this, MainActivity.class);
					MainActivity.this.startActivity(intent);
				} else {
					PrefHelper.putInt2(APP_CRASH_COUNT, 0);
					System.exit(0);
				}
			}
		});
		NTCrashHunterKit.getInstance().start();
		initNGPush();
		RedPointHelper.init();
		if (ProfileTaskHelper.profileComplete) {
			initConversations();
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			PaperListeners.preloadPapers(AppUtil.getApplication());
		}

		mMainReceiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ACTION_FINISH_MAIN_ACTIVITY);
		registerReceiver(mMainReceiver, filter);
		setVolumeControlStream(AudioManager.STREAM_RING);
		PrefHelper.putBoolean3("new_user", false);
		LocationUtils.init(this);
		String account = PrefHelper.getString2("current_account", "");
		safeLogin(account);
		VisitedTopicsManager.getInstance();
		loadUserInfo();
		initMeizuMenuBar();
		openSocketService();
		initCharm();
		if (HuaWeiChannelHelp.isHuaweiChannel(this)) {
			HMSAgent.connect(this, new ConnectHandler() {
				@Override
				public void onConnect(int rst) {
					L.info("BaseFragmentActivity", "HMSAgent.connect rst: " + rst);
				}
			});
			HMSAgent.checkUpdate(this, null);
		}
		if (PrefHelper.getBoolean2("pref_key_location_permission_get", true)) {
			PrefHelper.putBoolean3("pref_key_location_permission_get", false);
		}
		MainActivityCommandManager.getInstance().addCommand(new LocationPermissionCommand());
		MainActivityCommandManager.getInstance().start(this);
		CheckStartUpInfoUtils.fetchStartUpInfo();
	}

	private void initCharm() {
		if (TextUtils.isEmpty(Utils.getUserId())) {
			return;
		}
		SocketRequestHelper.requestCharmDetail(Long.valueOf(Utils.getSessionToken()), new CharmSocketCallback());
	}

	private static class CharmSocketCallback extends SocketMessageCallback<CharmHeaderBean> {
		@Override
		public void onSuccess(CharmHeaderBean charmHeaderBean, int code, String reason) {
			L.info("BaseFragmentActivity", "initCharm success code: " + code + " reason: " + reason);
		}

		@Override
		public void onFailure(int cmd, int code, String reason) {
			L.info("BaseFragmentActivity", "initCharm failed code: " + code + " reason: " + reason);
		}
	}

	private void initMeizuMenuBar() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenHeight = metrics.heightPixels;
		ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
		Rect visibleFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		mLayoutListener = new BottomLayoutListener(screenHeight, visibleFrame, viewTreeObserver);

		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(mLayoutListener);
		}
	}

	private void closeScoektService() {

		SocketManager.getInstance().disconnect();

	}

	/**
	 * NGPush初始化
	 */
	private void initNGPush() {
		ThreadHelp.execute(new NGPushTask());
	}

	/**
	 * NGPush唯一标识更新异常后，重试一次
	 */
	public void onNGPushDeviceIdChange(String deviceId) {
	    L.record("BaseFragmentActivity", "method->onNGPushDeviceIdChange old deviceId: " + NGPushManager.getInstance().getRegIds().toString() + " new deviceId: " + deviceId);
		if (!TextUtils.isEmpty(deviceId) && !NGPushManager.getInstance().containsRegId(deviceId) && !NGPushManager.getInstance().isSubscribed(deviceId)) {
			if (NGPushManager.isOppoOrVivoSupported() && !deviceId.contains(",niepush,")) {
				PushSetting.setServiceType(getApplicationContext(), "niepush");
				PushManager.startService();
				String niePushDeviceId = PushManager.getDevId();
				NGPushManager.getInstance().addRegId(niePushDeviceId);
				L.record("BaseFragmentActivity", "method->initNGPush ninePushDeviceId: " + niePushDeviceId);
				if (!TextUtils.isEmpty(niePushDeviceId) && !NGPushManager.getInstance().isSubscribed(niePushDeviceId)) {
					NGPushManager.getInstance().subscribe(niePushDeviceId);
				}
			}
			NGPushManager.getInstance().addRegId(deviceId);
			NGPushManager.getInstance().subscribe(deviceId);
		}
	}

	/**
	 * NGPush初始化请求
	 */
	private class NGPushTask implements Runnable {
		@Override
		public void run() {
		    L.record("BaseFragmentActivity", "method->initNGPush userId: " + Utils.getUserId());
			PushManager.init(MainActivity.this, new NGPushCallBack());
		}
	}

	/**
	 * 带魅族的虚拟按键的控制
	 */
	private static class BottomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private int screenHeight = 0;
		private Rect visibleFrame;
		private ViewTreeObserver viewTreeObserver;

		public BottomLayoutListener(int screenHeight, Rect visibleFrame, ViewTreeObserver viewTreeObserver) {
			this.screenHeight = screenHeight;
			this.visibleFrame = visibleFrame;
			this.viewTreeObserver = viewTreeObserver;
		}

		@Override
		public void onGlobalLayout() {
			int otherBottomNavigationBarHeight = screenHeight - visibleFrame.bottom > 1 ? screenHeight
					- visibleFrame.bottom : 0;
			PhoneUtils.setNavigationBarHeight(otherBottomNavigationBarHeight);
			if (viewTreeObserver.isAlive()) {
				if (Build.VERSION.SDK_INT >= 16)
					viewTreeObserver.removeOnGlobalLayoutListener(this);
				else
					viewTreeObserver.removeGlobalOnLayoutListener(this);
			}

		}
	}

	private void initConversations() {
		if (mPaused) {
			mNeedInitConversation = true;
			return;
		}
		if (ConversationModel.isEnabled()) {
			try {
				ConversationModel model = ConversationModel
						.getInstance();
				model.loadConversations(MainActivity.this, false); // load conversation
			} catch (Exception e) {
				L.warn(e);
			}
		}
	}

	private void safeLogin(String lastAccount) {
		if (!"qzone".equals(lastAccount)
				&& !"weibo".equals(lastAccount)) {
			String id = PrefHelper.getString2("USER-USERNAME", "");
			String pw = PrefHelper.getString2("USER-PASSWORD", "");
			L.debug("URS", String.format("Login id:%1$s", id));
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {

			}
		}

	}

	/**
	 * update unread conversation num
	 */
	private void updateNewCount(int position, int newCount) {
	    if (L.isDebug) {
	        L.info("BaseFragmentActivity", "method->updateNewCount position: " + position + " newCount: " + newCount);
        }
		View tab = mTabWidget.getChildAt(position);
		TextView tvCount = (TextView) tab.findViewById(R.id.unread_count);
		String text = String.valueOf(newCount);
		tvCount.setText(newCount > 99 ? "99+" : text);
		tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newCount > 99 ? 9 : 11);
		if (newCount > 0) {
			tvCount.setVisibility(View.VISIBLE);
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	private void trackTabChangeEvent(String tabName) {
		if ("home".equals(tabName)) {
			AnchorUtil.onEvent("app_menu_clickindex");
		} else if ("featuresearch".equals(tabName)) {
			AnchorUtil.onEvent("app_menu_clickmeet");
		} else if ("publish".equals(tabName)) {
			AnchorUtil.onEvent("app_menu_clicksquare");
		} else if ("message".equals(tabName)) {
			AnchorUtil.onEvent("app_menu_clickmessage");
		} else if ("profile".equals(tabName)) {
			AnchorUtil.onEvent("app_menu_clickmine");
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		trackTabChangeEvent(tabId);
		updateWidgetView();
		updateWidgetBackground();
		if (mVipRecommendDialog != null && mVipRecommendDialog.isShowing()) {
			mVipRecommendDialog.dismiss();
		}
		if (willShowGuidView(tabId)) {
			showGuidView(tabId);
		}
		SFBridgeManager.send(1003, new TabChangeInfo(tabId));
	}

	@Override
	public Loader<Map<String, Object>> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case GUIDE_OPEN_NOTIFICATION_PUSH_LOADER:
			return new GuideOpenNotificationPushLoader(MainActivity.this);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Map<String, Object>> loader, Map<String, Object> data) {
		switch (loader.getId()) {
		case GUIDE_OPEN_NOTIFICATION_PUSH_LOADER:
			if (data != null && data.containsKey("code")) {
				int code = (Integer) data.get("code");
				if (code == 1 || code == 3700) {
					PrefHelper.putBoolean3(Utils.getSessionToken(this) + "pref_key_is_push_notification_setting", true);
				}
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Map<String, Object>> loader) {
	}

	private static class GuideOpenNotificationPushLoader extends AsyncTaskLoader<Map<String, Object>> {
		public GuideOpenNotificationPushLoader(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> loadInBackground() {
			Map<String, Object> data = new HashMap<String, Object>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
			String response = HttpUtils.postFormLegacy(getContext(), ApiUrls.PUSH_NOTIFICATION_SETTING, params);
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject root = new JSONObject(response);
					data.put("code", JsonUtils.optInt(root, "code", 0));
				} catch (JSONException e) {
					L.exception(e);
				}
			}
			return data;
		}
	}

	public void initViews() {
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabWidget.setDividerDrawable(null);
		mTabHost = (SFFragmentTabHost) findViewById(android.R.id.tabhost);
		mInflater = LayoutInflater.from(this);

		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec(HOME_RECOMMEND_ID)
				.setIndicator(getWidgetView(SHOUYE_INDEX)), HomeFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec(HOME_MEETING_ID)
				.setIndicator(getWidgetView(FIND_INDEX)), FindFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec(HOME_SQUARE_ID)
				.setIndicator(getWidgetView(SQUARE_INDEX)),
				DiscoveryFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(HOME_CONVERSATION_ID)
				.setIndicator(getWidgetView(CONVERSATION_INDEX)),
				ConversationListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(HOME_PROFILE_ID)
				.setIndicator(getWidgetView(PROFILE_INDEX)),
				MyProfileFragment.class, null);
		mTabHost.setOnTabChangedListener(this);
		if (mCurrentIndex != mTabHost.getCurrentTab()) {
			mTabHost.setCurrentTab(mCurrentIndex);
		}

		updateWidgetView();
	}

	private void openSocketService() {
		SocketManager.getInstance().connect();
		SocketRequestHelper.registerHeadCrown();
	}

	public View getWidgetView(int index) {
		View view = null;
		if (index == 4) {
			//我
			view = mInflater.inflate(R.layout.module_main_navi_layout_my,null);
		} else if (index == 3 || index == 2) {
			// 消息、发现tab布局一样
			view = mInflater.inflate(R.layout.module_main_navi_layout_conversation,null);
		} else {
			view = mInflater.inflate(R.layout.module_main_navi_layout, null);
		}
		view.setTag(index);
		view.setOnTouchListener(this);
		ImageView iv = (ImageView) view.findViewById(R.id.navi_icon);
		iv.setImageResource(sNormalTabs[index]);
		iv.setContentDescription(sDescripion[index]);
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int targetTag = (Integer) v.getTag();
		int currentTagPosition = mTabHost.getCurrentTab();
		if ((targetTag != currentTagPosition) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			Fragment fragment = mTabHost.getTabs().get(targetTag).getFragment(getSupportFragmentManager());
			if (fragment instanceof SwipeListener.OnRefreshListener) {
				if (mIsRefreshProfile) {
					mIsRefreshProfile = false;
					SwipeListener.OnRefreshListener onRefreshListener = (SwipeListener.OnRefreshListener)fragment;
					onRefreshListener.onRefresh();
				}
			}
		}else if((targetTag == currentTagPosition) && (targetTag == SHOUYE_INDEX || targetTag == SQUARE_INDEX) && (event.getAction()==MotionEvent.ACTION_DOWN)){
			// 再次点击首页和发现页时刷新数据
			BaseFragment fragment = (BaseFragment) mTabHost.getTabs().get(targetTag).getFragment(getSupportFragmentManager());
			if (targetTag == SQUARE_INDEX) {
               SFBridgeManager.send(1013,-1);
			}
			if (fragment != null) {
				fragment.onRefresh(-1);
			}
		}
		return false;
	}

	public void updateWidgetView() {
		for (int i = 0; i < sNormalTabs.length; i++) {
			View v = mTabWidget.getChildAt(i);
			ImageView icon = (ImageView) v.findViewById(R.id.navi_icon);
			if (mTabHost.getCurrentTab() == i) {
				icon.setImageResource(sPressedTabs[i]);
				AnchorUtil.reportTabClick(this, i);
			} else {
				icon.setImageResource(sNormalTabs[i]);
			}
		}
	}

	private void updateWidgetBackground() {
	}

	/**
	 * @desc 设置子tab index
	 */
	public void setChildTab(final int idx, int childTabIdx) {
		final int childIdx = childTabIdx;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (Utils.isActivityUnusable(MainActivity.this)) {
					return;
				}
				boolean validMainTab = mTabHost != null && idx >= 0
						&& idx < mTabHost.getTabs().size();
				boolean validSubTab = childIdx >= 0;
				if (validMainTab && validSubTab) {
					SFFragmentTabHost.TabInfo info = mTabHost.getTabs().get(idx);
					Fragment fragment = info.getFragment(getSupportFragmentManager());
					if(fragment instanceof FragmentTabHost.ITabPager) {
						((FragmentTabHost.ITabPager)fragment).setCurrentPage(childIdx);
					}
				}
			}
		};
		if (mTabHost != null) {
			mTabHost.post(task);
		} else {
			L.error("MainTab uninitialized", "mTabHost 尚未初始化, 无法跳转子tab");
		}
	}

	/**
	 * 优先取intent中的子tab, 没有时取bundle中的
	 */
	private void setChildTab(int tabIndex, Intent intent, Bundle bundle) {
		int childIndex = intent != null ? intent.getIntExtra(KEY_SUBTAB_LAUNCH, -1) : -1;
		if (childIndex == -1 && bundle != null) {
			childIndex = bundle.getInt(KEY_SUBTAB_LAUNCH, -1);
		}
		setChildTab(tabIndex, childIndex);
	}

	/**
	 * 优先取intent中的tab, 没有时取bundle中的
	 */
	private void setCurrentTab(Intent intent, Bundle bundle) {
		try {
			int tabIndex = intent != null ? intent.getIntExtra(KEY_TAB_LAUNCH, -1) : -1;
			if (tabIndex == -1 && bundle != null) {
				tabIndex = bundle.getInt(KEY_TAB_LAUNCH, -1);
			}
			if (tabIndex != -1) {
				setCurrentTab(tabIndex);
				setChildTab(tabIndex, intent, bundle);
				L.debug("BaseFragmentActivity", "setCurrentTab:" + tabIndex);
			}
		} catch (Exception e) {
			L.exception(e);
		}
	}

	/**
	 * @desc 设置主页面外部传入请求的当前显示Tab
	 */
	public void setCurrentTab(int tabIndex) {
		mCurrentIndex = tabIndex;
		if (mTabHost != null) {
			mTabHost.setCurrentTab(tabIndex);
		}
	}

	private void ensureShowUploadDialog() {
		if (!isDialogShow()) {
			mTabWidget.postDelayed(new Runnable() {
				@Override
				public void run() {
					ensureShowUploadDialog();
				}
			}, 1000L);
		}
	}

	private boolean isDialogShow() {
		BaseFragment currentFragment = (BaseFragment) mTabHost.getTabs().get(0)
				.getFragment(getSupportFragmentManager());
		if (currentFragment != null && currentFragment instanceof HomeFragment) {
			return ((HomeFragment) currentFragment).showUploadPhotoDialog();
		}
		return false;
	}

	/**
	 * 是否当日第一次启动应用 此处以60分钟为单位
	 */
	private boolean isFisrtStartInToday() {
		String tmpKey = Utils.getSessionToken(this) + "PREF_KEY_LAST_START_APP_DATE";
		String date = PrefHelper.getString2(tmpKey, "");
		String currentDate = DateUtils.formatDate(new Date(), "yyyyMMddHH");
		if (!currentDate.equals(date)) {
			PrefHelper.putString3(tmpKey, currentDate);
			return true;
		} else {
			return false;
		}
	}

	public void freezeAndHideTabWidget() {
		View view = findViewById(R.id.tabwidget);
		float dp48 = getResources().getDimension(R.dimen.main_tab_height);
		if (view != null && mTabHost != null) {
			mTabHost.setFreezeTabChange(true);
			view.animate().translationYBy(dp48).setDuration(400).start();
		}
	}

	public void unFreezeAndShowTabWidget() {
		View view = findViewById(R.id.tabwidget);
		float dp48 = getResources().getDimension(R.dimen.main_tab_height);
		if (view != null && mTabHost != null) {
			view.animate().translationYBy(-dp48).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mTabHost.setFreezeTabChange(false);
				}
			}).setDuration(400).start();
		}
	}

	public void changeTabIndex(int mainTab,int childTab) {
		setCurrentTab(mainTab);
		setChildTab(mainTab,childTab);
	}

	public void freezeTabChange(boolean freeze) {
		if (mTabHost != null) {
			mTabHost.setFreezeTabChange(freeze);
		}
	}

	public int getCurrentPosition() {
		return mTabHost.getCurrentTab();
	}

	public boolean isFreezeTabChange() {
		if (mTabHost == null) {
			return false;
		}
		return mTabHost.isFreezeTabChange();
	}

	/**
	 *
	 * @param arguments 包含tab和子tab参数的Bundle
	 */
	public boolean handleTab(Bundle arguments) {
		if (arguments == null) {
			return false;
		}
		boolean needSetChild = true;
		if (arguments.containsKey(KEY_TAB_LAUNCH)) {
			int tabIndex = arguments.getInt(KEY_TAB_LAUNCH);
			if (mCurrentIndex != tabIndex 
					|| (mTabHost != null && mCurrentIndex != mTabHost.getCurrentTab())) {
				setCurrentTab(tabIndex);
				arguments.remove(KEY_TAB_LAUNCH);
			} else {
				needSetChild = false;
			}
			if (arguments.containsKey(KEY_SUBTAB_LAUNCH)) {
				setChildTab(tabIndex, arguments.getInt(KEY_SUBTAB_LAUNCH));
				arguments.remove(KEY_SUBTAB_LAUNCH);
				return arguments.getBoolean(KEY_NEW_WINDOW, false) ? false : true;
			}else if(needSetChild){
				return (tabIndex == SHOUYE_INDEX) ? false : true;
			}
		}
		return false;
	}

	/**
	 * 根据链接中的tab、subtab参数构建启动Bundle
	 *
	 * @param bundle
	 * @param tabName 第一参数名称
	 * @param subTabName 第二参数名称
	 */
	public static Bundle buildLaunchTab(Bundle bundle,String tabName,
			String subTabName) {
		int tabIndex = 0;
		if (StringUtils.isNotEmpty(tabName)) {
			if ("encounter".equalsIgnoreCase(tabName)) {
				tabIndex = 1;
			}else if("discovery".equalsIgnoreCase(tabName) ){
				tabIndex = 2;
			}else if("message".equalsIgnoreCase(tabName)){
				tabIndex = 3;
			}else if("mine".equalsIgnoreCase(tabName)){
				tabIndex = 4;
			}
		}
		int subTabIndex = -1;
		if (StringUtils.isNotEmpty(subTabName)) {
			if ("nearby".equalsIgnoreCase(subTabName)
					|| "voicechat".equalsIgnoreCase(subTabName)|| "lovePoint".equalsIgnoreCase(subTabName)) {
				subTabIndex = 1;
			} else if("peach".equalsIgnoreCase(subTabName)){
				subTabIndex = 2;
			} else if("radar".equalsIgnoreCase(subTabName)){
				tabIndex = 2;
				subTabIndex = 2;
			}
		}
		return buildBundle(bundle, tabIndex, subTabIndex);
	}

	public void showLovePointTab() {
		setCurrentTab(SQUARE_INDEX);
		setChildTab(SQUARE_INDEX, 1);
	}

	public static Bundle buildBundle(Bundle args, int tabIndex, int subTabIndex) {
		if(args == null) {
			args = new Bundle();
		}
		args.putInt(KEY_TAB_LAUNCH, tabIndex);
		if (subTabIndex >= 0) {
			args.putInt(KEY_SUBTAB_LAUNCH, subTabIndex);
		}
		return args;
	}


	@Override 
	protected void onPause(){
		super.onPause();
		mPaused = true;
	}
	@Override
	protected void onResume() {
		GlobalMatchMessageManager.getInstance().setEnabled(true);
		super.onResume();
		mPaused = false;
		if (showMainActivityDelayed) {
			showMainActivityDialog();
		}
		checkSquareUnreadIfNeed();
		if (mNeedInitConversation) {
			mNeedInitConversation = false;
			initConversations();
		}
	}

	public void showMainActivityDialog() {
		if (mPaused) {
			showMainActivityDelayed = true;
		} else {
			showMainActivityDelayed = false;
			MainActivityCommandManager.getInstance().start(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (isBackPressIntercept()) return;
		if (System.currentTimeMillis() - mLastTime < TIME_INTERVAL) {
			if(mToast != null) {
				mToast.cancel();
			}
			mExited = true;
			SocketIpManager.getInstance().setFirstLoad(true);
			setResult(100);
			super.onBackPressed();
		} else {
			mToast = CustomToast.showThrottledShortToast(this, R.string.exit_toast_msg);
			mLastTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentIndex", mTabHost.getCurrentTab());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int tab = savedInstanceState.getInt("currentIndex", -1);
		if (tab != -1) {
			if (mTabHost != null) {
				setCurrentTab(tab);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFisrtStartInToday()) {
			SendShuYiStatistic.sendEvent(this, "LoginRole");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    L.info(this, "onNewIntent");
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	@Override
	public void onDestroy() {

		getSupportLoaderManager().destroyLoader(GUIDE_OPEN_NOTIFICATION_PUSH_LOADER);
		AnchorUtil.reportTabClick(this, -1);
		LocationUtils.stop();
		HttpUtils.cancelAll();
		unregisterReceiver(mMainReceiver);
		mMainReceiver = null;
		ImgUtils.clearTempImages(true);
		HTUtils.clearVideoCache();
		VisitedTopicsManager.getInstance().flush();
		VisitedTopicsManager.reset();
		closeScoektService();
		SFBridgeManager.unregister(this);
		AndroidCrashHandler.getInstance().setCallBack(null);
		if (mHideFFWindow != null) {
			ThreadHelp.removeCallbacks(mHideFFWindow);
			mHideFFWindow = null;
		}

		/*---GlobalOnLayoutListener 兼容16版本  --*/
		ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
		if (mLayoutListener != null && viewTreeObserver.isAlive()) {
			viewTreeObserver.removeOnGlobalLayoutListener(mLayoutListener);
			mLayoutListener = null;
		}
		PushManager.clearContext();
		super.onDestroy();
	}

	/**
	 * 此处进行可交互性的判断
	 */
    private void initUserInfoUnCompleteIfNeed(){
		ProfileTaskHelper.showProfilePopUp(this,new ProfilePopUpDialog.IntentArgumentsListener() {
			@Override
			public Intent getIntent() {
				return MainActivity.this.getIntent();
			}
		});
	}

	private void loadUserInfo() {
		if (!ProfileTaskHelper.profileComplete) {
			initUserInfoUnCompleteIfNeed();
		} else {
			requestUserPageInfo();
		}
	}


	public void onPhoneConditionPush(String pushContentMsg) {
		onPhoneConditionPushHelp(pushContentMsg);
	}

	/**
	 * 处理开启悬浮窗权限后完成电话邀请推送
	 */
	public void onFloatingWindowPermissionOpen() {
		L.info("BaseFragmentActivity", "method->onFloatingWindowPermissionOpen");
		if (SettingsCompat.canDrawOverlays(this) && !TextUtils.isEmpty(mCurPushMsg)) {
			onPhoneConditionPushHelp(mCurPushMsg);
		} else {
			L.info("BaseFragmentActivity", "floationg window permission is not open or mCurPushMsg is empty," +
					"mCurPushMsg: " + mCurPushMsg);
		}
	}


	/**
	 * 拒绝电话和IM的推送开关
	 */
	public void phoneCallPushSetting() {
		PhoneSettingParam param = new PhoneSettingParam();
		param.notice = 0;
		param.entrance = "push";
		SendStatistic.reportEvent("push_setting", "phoneCall", new
				BaseElkStaticBean());
		if (matchingSocketMessageCallback == null) {
			matchingSocketMessageCallback = new SocketMessageCallback<Object>(MainActivity.this) {
				@Override
				public void onSuccess(Object object, int cmd, String content) {
					CustomToast.showThrottledShortText(MainActivity.this, "已屏蔽电话邀请消息");
					BasicPhoneStaticBean bean = new
					                                    BasicPhoneStaticBean();
					bean.setExtra(new PhoneErrorMsg(cmd, content).toString());
					SendStatistic.reportEvent("push_setting_suc", "phoneCall", bean);
					L.info("BaseFragmentActivity", "method->phoneCallPushSetting success code: "
							+ cmd + " reason: " + content);
				}

				@Override
				public void onFailure(int type, int code, String reason) {
					BasicPhoneStaticBean bean = new BasicPhoneStaticBean();
					bean.setExtra(new PhoneErrorMsg(code, reason).toString());
					SendStatistic.reportEvent("push_setting_fail", "phoneCall", bean);
					L.info("BaseFragmentActivity", "method->phoneCallPushSetting fail code: " + code + " reason: " + reason);
					if (code == -1 || TextUtils.isEmpty(reason)) {
						CustomToast.showShortText("设置失败");
					} else {
						CustomToast.showShortText(reason);
					}
				}
			};
		}
		SocketManager.getInstance().sendRequest((short) 4097, (short) 16,
				param,
				new SocketManager.SocketMessageCallbackWrapper<Object>(matchingSocketMessageCallback));
	}



	void requestUserPageInfo(){
		UserInfoManager.requestUserInfo(Utils.getUserId()).subscribe(new Consumer<JSONUserPageInfo>() {
			@Override
			public void accept(JSONUserPageInfo jsonUserPageInfo) throws Exception {
				L.info("BaseFragmentActivity", "method->onLoadFinished,load user info");
				checkUserInfo(jsonUserPageInfo);
				AnchorUtil.initHubble();
				if (jsonUserPageInfo != null && jsonUserPageInfo.createdTime != 0) {
					double d = (System.currentTimeMillis() - jsonUserPageInfo.createdTime) / 1000.0 / 60 / 60 / 24;
					if (d > TWO_DAY && !PrefHelper.getBoolean2(Utils.getUserId() + "pref_key_is_push_notification_setting", false)) {
						if (getSupportLoaderManager().getLoader(GUIDE_OPEN_NOTIFICATION_PUSH_LOADER) == null) {
							getSupportLoaderManager().initLoader(GUIDE_OPEN_NOTIFICATION_PUSH_LOADER, null, MainActivity.this);
						}
						getSupportLoaderManager().getLoader(GUIDE_OPEN_NOTIFICATION_PUSH_LOADER).forceLoad();
					}
				}
			}
		});
	}

	/**
	 * 检查用户信息 522: 保存步骤-1
	 * 1: 保存返回的引导步骤
	 */
	private void checkUserInfo(JSONUserPageInfo jsonList) {
		int code = NumberUtils.parseInt(jsonList.code, 0);
		if (522 == code) {
			saveUserInfoStep(-1);
		} else if (1 == code) {
			saveUserInfoStep(NumberUtils.parseInt(jsonList.guideStep, -2));
		}
	}

	/**
	 * @param step <br>
	 *             3:信息填写完备<br>
	 */
	private void saveUserInfoStep(int step) {
		StepHelper.setStep(getApplicationContext(), step);
		ProfileTaskHelper.profileComplete = (step == 3);
		initUserInfoUnCompleteIfNeed();
	}

	private CommonGestureView gestureView;

	public void onHttpError(String errMsg){
		Bundle bundle = new Bundle();
		bundle.putString("detail_txt", errMsg);
		startActivity(SingleFragmentHelper.createIntentByName(this, ErrorTipFragment.class.getName(),
				"TestingDetailFragment", bundle, null,
				BaseSingleFragmentActivity.class));
	}
}
