/*
 * Runs a home-tab screen (tab index 1) where the user writes text or records audio letters, shakes
 * the device or taps an icon to draw a random letter, and then opens, accepts, rejects or discards
 * that letter. Every network call goes through a loader keyed by an integer id: onCreateLoader
 * builds it, and onLoadFinished routes the result by id to setMainResult, handleAddLetterResult,
 * showLetterEnvelop or a conversation screen. Click, sensor, back and animation callbacks share
 * the mode flags mIsGettingLetter, mIsWrtLetterMode, mIsWrtAudioLetterMode and mIsBottleEmpty, and
 * these flags decide which views may show. onResume starts a load and registers the accelerometer
 * listener, onPause unregisters it, and onDestroy releases the MediaPlayer that plays letter
 * audio.
 */
package com.netease.huatian.module.publish;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.base.view.MyPopupWindow;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.AudioManager;
import com.netease.huatian.module.conversation.BlackReportActivity;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.module.setting.BlockSettingFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.AudioFetcher;
import com.netease.huatian.utils.AudioOperation;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.CreditLimitedUtil;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HashMapLoader;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.AudioRecordDialog;
import com.netease.huatian.view.CustomDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tree, write, audio, text and inbox views wired up in
 * initClickListener. It also implements OnBackPressedListener, so the host activity can offer back
 * presses to this screen first.
 */
public class PeachMainFragment extends BaseLoaderFragment implements View.OnClickListener ,OnBackPressedListener{

	/**
	 * Sizes for the block-tips popup: it is 170dp wide and sits 70dp above the bottom edge of the
	 * inbox badge. Both values are converted to pixels in showBlockTips.
	 */
	private static final int TIPS_VIEW_WIDTH_DP = 170;
	private static final int TIPS_VIEW_TO_ANCHOR_Y_OFFSET_DP = 70;
	/**
	 * Request code for the block-settings screen. onActivityResult finishes the host activity when
	 * that screen returns RESULT_OK.
	 */
	private static final int REQ_SETTING = 1;
	private ImageButton mLetterEnvelop;// 接受信件的信封
	private ImageButton mLetterEnvelopLeft;
	private ImageButton mLetterEnvelopRight;

	private View mEditLay;// 写信件时用到的背景Layout
	private ImageView mWrtLetterEnvelopView;// 写信件时信封
	private View mInboxImageView;// 收件箱View
	private View mWrtMsgImageView;// 写信件来源View
	private View mShakeView;// 摇一摇入口布局

	private ImageView mShakeImageView; //摇一摇图标
	private TextView mOpenVipButton; //开通VIP
	private TextView mOpenVipHintTextView; //开通VIP提示
	private TextView mInboxNumTextView;// 红点上的数字
	private Button mAudioButton;// 录制信件按钮
	private Button mTextButton;// 写信件按钮
	private String mOwnerId;
	private String mBottleId;
	private String mBottleResult;

	private CustomDialog mOpenVipDialog;

	private AudioRecordDialog mAudioDialog;

	private ImageView mTreeView;
	private ImageView mLeaf1;
	private ImageView mLeaf2;
	private ImageView mLeaf3;
	private ImageView mLeaf4;
	private ImageView mLeaf5;
	private ImageView mLeaf6;
	private ImageView mLetterHeart;
	private ImageView mLeftLeaf;
	private TextView mLetterTextView;

	/**
	 * Message code sent by shakeTree. The handler there does not look at msg.what, so the value
	 * only labels the message.
	 */
	private  final int SENSOR_SHAKE = 0;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	/**
	 * Threshold in m/s² compared with the absolute acceleration on each axis. The reading includes
	 * gravity, so a phone lying still shows about 9.8 on one axis, which stays under 15.
	 */
	private final float SHAKE_DISTANCE = 15;

	/**
	 * Set true only when a load result has state 1 (see setMainResult). Both the sensor path and
	 * the shake icon need it before they fetch a letter.
	 */
	private boolean mHasShakePermission = false;
	private boolean mIsWrtLetterMode = false;
	private boolean mIsWrtAudioLetterMode = false;
	/**
	 * True from the moment loader 6 is created, or from an outer launch, until the letter is
	 * accepted, rejected, discarded or the load fails. While true, onClick ignores taps, shakes do
	 * nothing, and showShakeLay stays hidden.
	 */
	boolean mIsGettingLetter = false;
	/**
	 * mFirstTime makes the outer-launch path in onResume run only once. mFromWap then tells
	 * onLoadFinished to refresh the count with loader 1 after that first fetch.
	 */
	private boolean mFirstTime = true;
	private boolean mFromWap = false;

	private int mValidShakeCount;
	/**
	 * Stays null until the first setMainResult. The sensor and shake-icon handlers test for null
	 * so that they do nothing before any state has loaded.
	 */
	private Integer mState;
	/**
	 * Toast text shown when a shake or icon tap is not allowed. setMainResult fills it for states
	 * 0 and 2.
	 */
	private String mFloatText;
	/**
	 * Set by setPeachLetterDialogView when the fetched bottle has a blank id. The back handlers
	 * then reset the screen directly instead of asking to discard a letter.
	 */
	private boolean mIsBottleEmpty = false;
	private NetworkImageFetcher mImageFetcher;

	/**
	 * Letter length limits in characters. The counter shows "5-500" below the minimum and the
	 * remaining count otherwise.
	 */
	private final int MAX_TEXT_NUM = 500;
	private final int MIN_TEXT_NUM = 5;
	private MediaPlayer mMediaPlayer;
	/**
	 * Defaults "-1" and "" come from resetExtraValue and are replaced by loader 1 results. They
	 * are passed to CreditLimitedUtil before the write buttons may expand.
	 */
	private String mExtraCode;
	private String mExtraApiErrorMessage;
	/**
	 * Delay in milliseconds before the inbox and write icons come back after the edit panel
	 * closes.
	 */
	private int mDelay = 100;// 界面延迟完成检测时间
	private String mSubText; //气泡显示
	/**
	 * Starts true and is recomputed as state == 2 from loader 1 and loader 6 results. While true,
	 * a permitted shake shows a VIP prompt instead of fetching a letter.
	 */
	private boolean isOutOfUse = true;
	boolean mIsFirstTimeInit = true;
	private MyPopupWindow mPopupWindow;
	/**
	 * Set when the block tips could not be shown because the tab was hidden or the anchor was not
	 * measurable. setUserVisibleHint consumes it the next time the tab becomes visible.
	 */
	private boolean mShowBlockTipsInResume = false;
	/**
	 * Mirrors setUserVisibleHint. Back handling, the sensor callback and the tips all require it
	 * together with tab index 1.
	 */
	private boolean mIsVisible = false;
	/**
	 * -1 means no count has been seen yet, so the first observer callback only records the count
	 * and never plays the sound.
	 */
	private int mLastPeachNum = -1;

	private static int mBoBoPageNo = 1;

	/**
	 * Casts the host to MainActivity and returns -1 once the fragment is detached. Across the
	 * code, index 1 is treated as this screen's tab.
	 */
	public int getCurrentHomeTabIndex() {
		return getActivity() == null ? -1 : ((MainActivity) getActivity()).getCurrentPosition();
	}

	/**
	 * Avatars load at 51dp with the user's own default avatar as the fallback bitmap.
	 * ADJUST_RESIZE lets the edit panel resize above the soft keyboard. The MediaPlayer created
	 * here is shared by every letter-audio tap until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getActivity();
		mImageFetcher = new NetworkImageFetcher(context, ImgUtils.decodeResourceSafe(context.getResources(),
				MessageUtils.getAvatarResId(context)));
		mImageFetcher.setSize(Utils.dipToPx(context, 51), Utils.dipToPx(context, 51));
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mMediaPlayer = new MediaPlayer();
		resetExtraValue();
	}

	/**
	 * Restores the defaults used before the first loader 1 result supplies the credit-limit code
	 * and message.
	 */
	private void resetExtraValue() {
		mExtraCode = "-1";
		mExtraApiErrorMessage = "";
	}

	@Override
	public String getFragmentTitle() {
		return AppUtil.getApplication().getString(R.string.message_peach_name);
	}

	/**
	 * Returns true when the press is handled here, and acts only while this tab is visible at
	 * index 1. Checks run in order: a pending non-empty letter asks to discard it; an empty bottle
	 * resets the screen; a filled edit panel asks to confirm; a text-writing mode closes the
	 * panel; and finally BackHandler gets a chance. For example, mIsGettingLetter true with
	 * mIsBottleEmpty false shows the discard dialog and consumes the press.
	 */
	@Override
	public boolean onBackPressed() {
		L.debug("onBackPressed", "onBackPressed " + mIsGettingLetter + "," + mIsBottleEmpty);
		if (mIsVisible && getCurrentHomeTabIndex() == 1) {
			hideKeyBoard();
			if (mIsGettingLetter && !mIsBottleEmpty) {
				showConfirmDiscardLetterDialog("");
				return true;
			} else if (mIsBottleEmpty) {
				mIsBottleEmpty = false;
				mIsGettingLetter = false;
				showShakeLay();
				return true;
			} else {
				// showConfirmExitEdit returns true when the panel is visible with text, so the
				// press counts as handled even if no dialog appears.
				if (!showConfirmExitEdit()) {
					if (mIsWrtLetterMode) {
						mIsWrtLetterMode = false;
						mEditLay.setVisibility(View.GONE);
						setInWrtButtonVisibility(View.VISIBLE, mDelay);
						closeWrtButtons(true);
						return true;
					}
					if (handleBack()) return true;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The flag is a field, so the falling-leaf animation plays once per fragment instance, not
	 * each time the view is recreated.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mIsFirstTimeInit) {
			mIsFirstTimeInit = false;
			showShakeLeafAnimation();
		}
	}

	/**
	 * initViews must run first, because the init methods that follow and the observer read the
	 * view fields it assigns.
	 */
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.module_peach_main,container, false);
		view.setVisibility(View.VISIBLE);
		initViews(view);
		initResource();
		initClickListener();
		initEditLay();
		initShakeTextView();
		// Tracks the peach unread count with this fragment's lifecycle. The badge is capped at
		// "99+" (150 shows "99+") and is kept hidden while a letter is being written. A sound
		// plays when the count rises above the last one seen, whenever the drift-bottle switch,
		// notification sound and non-quiet hours all allow it. An observer from an earlier view is
		// removed first.
		RedPointManager.getInstance().getLiveData(RedPointActualType.PEACH).removeObservers(this);
		RedPointManager.getInstance().getLiveData(RedPointActualType.PEACH).observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer num) {
				int wrtNum = (num == null ? 0 : num);
				int lastNum = mLastPeachNum;
				mLastPeachNum = wrtNum;
				mInboxNumTextView.setText(wrtNum > 99 ? "99+" : String.valueOf(wrtNum));
				if (wrtNum <= 0) {
					mInboxNumTextView.setVisibility(View.GONE);
				} else if (!mIsWrtLetterMode && !mIsWrtAudioLetterMode) {
					mInboxNumTextView.setVisibility(View.VISIBLE);
				}
				if (getContext() != null && lastNum >= 0 && wrtNum > lastNum) {
					Notifier notifier = new Notifier(getContext());
					NotifierSwitchManager notifierSwitchManager = NotifierSwitchManager.getInstance(getContext());
					boolean canPlaySound = notifierSwitchManager.getSwitch("settings_driftbottle_enabled", false) && notifier.isSoundEnabled() && !Notifier.isQuietHours(getContext());
					if (canPlaySound){
						playAudioEffect(R.raw.peach_get_letter);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Public entry to refresh the unread count and shake state through loader 1, whose result is
	 * handled in onLoadFinished case 1.
	 */
	public void loadPeachCount() {
		startMapLoader(1, null);
	}

	/**
	 * Plays a one-shot raw sound on its own MediaPlayer, separate from mMediaPlayer. Playback
	 * starts once the player is prepared, and the player is released on completion. If
	 * playRawResource returns null, no completion listener is attached.
	 */
	private void playAudioEffect(int audioEffectId) {
		MediaPlayer mediaPlayer = MediaManager.playRawResource(getActivity(),
				audioEffectId, new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
		if(mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}

	/**
	 * Shown from the sensor path when shaking is used up and the VIP type is 0. The positive
	 * button reports guide event 6 and opens the VIP purchase page with that event's name as
	 * "vipfrom".
	 */
	private void popupOpenVipDialog() {
		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setDialogTitleRes(R.string.shake_out_of_use_title);
		dialog.setMessageRes(R.string.shake_out_of_use_message);
		dialog.setLeftButton(R.string.cancel, null);
		dialog.setRightButton(R.string.open_vip, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				AnchorUtil.reportVipGuide(getActivity(), 6);
				Bundle bundle = new Bundle();
				bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[6]);
				bundle.putString("title", getActivity().getResources().getString(R.string.open_vip));
				bundle.putString("buyfrom", "svip_love_letter");
				Intent intent = SingleFragmentHelper.createIntentByName(
						getActivity(),
						VipMemberProductFragment.class.getName(),
						"VipMemberProductFragment", bundle, null,
						BaseFragmentActivity.class);
				getActivity().startActivityForResult(intent, 0);
			}
		});
		dialog.show();
	}

	/* 摇一摇 */

	private void shakeTree() {
		// Posts the work to a Handler on the main looper, so the sound, loader start and
		// animations run on the main thread. Starting loader 6 sets mIsGettingLetter in
		// onCreateLoader, which blocks further shakes until the result arrives. Without a network
		// only a toast appears, but the leaf animations still play.
		new Handler(getActivity().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				playAudioEffect(R.raw.sensor_shake);
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					startMapLoader(6, null);
				} else {
					CustomToast.showThrottledShortToast(getActivity(),
							R.string.net_err);
				}

				Animation aniHorizontal = AnimationUtils.loadAnimation(
						getActivity(), R.anim.base_scale_x);
				aniHorizontal
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});

				mLeftLeaf.startAnimation(aniHorizontal);
				showShakeLeafAnimation();
			}
		}.sendEmptyMessage(SENSOR_SHAKE);
	}

	/**
	 * Gives the tree and the top leaf their placeholder drawables through the image loader.
	 */
	private void initResource() {
		Builder imgLoad = ImageLoaderApi.Default.fromContext(getContext());
		imgLoad.setPlaceholderId(R.drawable.peach_bg);
		imgLoad.into(mTreeView);

		imgLoad = ImageLoaderApi.Default.fromContext(getContext());
		imgLoad.setPlaceholderId(R.drawable.peach_leaf_big);
		imgLoad.into(mLeftLeaf);
	}

	/**
	 * A tap on the shake icon follows the same rules as a physical shake. With permission and no
	 * letter or writing in progress it shakes the tree. Without permission, after the first load,
	 * VIP types 7 and 8 or state 0 get the mFloatText toast, and every other user goes to the VIP
	 * purchase page.
	 */
	private void initShakeTextView(){
		mShakeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHasShakePermission && !mIsGettingLetter && !mIsWrtLetterMode) {
					shakeTree();
				}

				if (!mHasShakePermission && mState != null) {
					int vipType = VipUtils.getVipType();
					if ((vipType == 7 || vipType == 8)
							|| mState == 0) {
						if (!Utils.isBlank(mFloatText)) {
							CustomToast.showThrottledShortText(getActivity(), mFloatText);
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("title",getString(R.string.open_vip));
						bundle.putString("buyfrom", "svip_love_letter");
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity(),
								VipMemberProductFragment.class.getName(),
								"VipMemberProductFragment", bundle, null,
								BaseFragmentActivity.class);
						getActivity().startActivityForResult(intent, 0);
					}
				}
			}
		});
	}

	/* 写信件 */
	private void writeLetter() {
		closeWrtButtons(false);
		mEditLay.setVisibility(View.VISIBLE);
		setInWrtButtonVisibility(View.INVISIBLE, 0);
		((EditText) mEditLay.findViewById(R.id.edit)).setText("");
		mEditLay.findViewById(R.id.edit).requestFocus();
		showKeyBoard();
	}

	/**
	 * True only in text-writing mode when the tap is on neither the text nor the audio button and
	 * no audio recording is open. For example, tapping the inbox while writing closes the panel
	 * instead of opening the inbox.
	 */
	private boolean shouldCloadWrtLay(int viewId) {
		return mIsWrtLetterMode && viewId != R.id.text
				&& viewId != R.id.audio && !mIsWrtAudioLetterMode;
	}

	/**
	 * Restores the tab bar that showKeyBoard hid, then hides the keyboard with a delay.
	 */
	public void hideKeyBoard() {
		if(getActivity() != null) {
			View vp = getActivity().findViewById(R.id.tabwidget);
			if (vp != null) {
				vp.setVisibility(View.VISIBLE);
			}
		}
		KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
	}

	/**
	 * Hides the tab bar so that the edit panel gets the space, then toggles the keyboard.
	 */
	public void showKeyBoard() {
		if(getActivity() != null) {
			View vp = getActivity().findViewById(R.id.tabwidget);
			if (vp != null)
				vp.setVisibility(View.GONE);
		}
		KeyBoardUtil.toggleKeyBoard(getActivity());
	}
	
	/**
	 * Passes the arguments to BackHandler and reports whether it consumed the back action.
	 */
	protected boolean handleBack() {
		return BackHandler.handleBack(getActivity(),getArguments());
	}

	/**
	 * Slides the write envelope up from one tree height below its place into position over 1
	 * second. When the slide ends, the shake layout is shown again.
	 */
	private void showWrtLetterEnvelop() {
		if(mWrtLetterEnvelopView != null) {
			mWrtLetterEnvelopView.clearAnimation();
			int[] location = new int[2];
			mWrtMsgImageView.getLocationOnScreen(location);

			int treeHeight = mTreeView.getHeight();
			Animation animation = new TranslateAnimation(0, 0, treeHeight, 0);
			animation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							L.debug(this, "onAnimationEnd");
							showShakeLay();
						}
					});
			animation.setDuration(1000);
			mWrtLetterEnvelopView.startAnimation(animation);
		}
	}

	/**
	 * from is "dialog" only when this is raised by cancelling the letter dialog. In that case,
	 * Cancel restores the state and starts loader 7 with the stored bottle, owner and result,
	 * which opens the conversation on success. From other callers Cancel only dismisses, and
	 * mIsGettingLetter stays set. OK always clears the letter views and then calls handleBack.
	 */
	private void showConfirmDiscardLetterDialog(final String from) {
		final CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setMessageRes(R.string.peach_letter_cancel);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setRightButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						showShakeLay();
						mIsGettingLetter = false;
						mLetterHeart.clearAnimation();
						mLetterTextView.clearAnimation();
						mLetterHeart.setVisibility(View.GONE);
						mLetterTextView.setVisibility(View.GONE);
						mLetterEnvelop.setVisibility(View.GONE);
						handleBack();
					}

				});
		dialog.setLeftButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {

						dialog.dismiss();
						if (Utils.isStringEqualSafe(from, "dialog")) {
							showShakeLay();
							Bundle bundle = new Bundle();
							bundle.putString("bottleId", mBottleId);
							bundle.putString("id", mOwnerId);
							bundle.putString("result", mBottleResult);
							startMapLoader(7, bundle);
							mIsGettingLetter = false;
						}
					}

				});
		dialog.show();
	}

	/**
	 * Returns false when the panel is hidden or its text fails PeachUtil.isValidEditable with
	 * minimum 1. Otherwise it returns true and shows a confirm dialog only in text-writing mode.
	 * Confirming closes the panel, restores the icons at once and calls handleBack; cancelling
	 * brings the keyboard back.
	 */
	private boolean showConfirmExitEdit() {
		boolean isShowing = mEditLay.getVisibility() == View.VISIBLE;
		EditText editText = (EditText) mEditLay.findViewById(R.id.edit);
		Editable s = editText.getText();
		if (!isShowing || !PeachUtil.isValidEditable(s, 1)) {
			return false;
		}

		if (mIsWrtLetterMode) {
			final CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setMessageRes(R.string.peach_wrt_letter_cancel);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setRightButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							mIsWrtLetterMode = false;
							mEditLay.setVisibility(View.GONE);
							hideKeyBoard();
							setInWrtButtonVisibility(View.VISIBLE, 0);
							showShakeLay();
							handleBack();
						}

					});
			dialog.setLeftButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							showKeyBoard();
							dialog.dismiss();
						}

					});
			dialog.show();
		}

		return true;
	}

	/**
	 * Same checks and dialog as showConfirmExitEdit, except that confirming does not call
	 * handleBack. onClick uses it so that leaving the editor does not also trigger navigation.
	 */
	private boolean showConfirmExitEditNoFinish() {
		boolean isShowing = mEditLay.getVisibility() == View.VISIBLE;
		EditText editText = (EditText) mEditLay.findViewById(R.id.edit);
		Editable s = editText.getText();
		if (!isShowing || !PeachUtil.isValidEditable(s, 1)) {
			return false;
		}

		if (mIsWrtLetterMode) {
			final CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setMessageRes(R.string.peach_wrt_letter_cancel);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setRightButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							mIsWrtLetterMode = false;
							mEditLay.setVisibility(View.GONE);
							hideKeyBoard();
							setInWrtButtonVisibility(View.VISIBLE, 0);
							showShakeLay();
						}

					});
			dialog.setLeftButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							showKeyBoard();
							dialog.dismiss();
						}

					});
			dialog.show();
		}

		return true;
	}

	/**
	 * Parses the "bottle" and "owner" JSON strings from the load result into the letter dialog
	 * view. A blank bottle id switches to the empty layout. Type 0 shows the rich text with emoji
	 * converted. Type 1 shows the voice length and starts a download keyed by auditorId, and a tap
	 * on the audio area toggles playback on the shared mMediaPlayer.
	 */
	private void setPeachLetterDialogView(HashMap<String, Object> data,
			View v) {
		String bottle = HashMapUtils.getString(data,
				"bottle");
		String owner = HashMapUtils.getString(data, "owner");

		JSONObject bottleJson = JsonUtils.toJSONObject(bottle);
		JSONObject ownerJson = JsonUtils.toJSONObject(owner);
		final String id = JsonUtils.optUnescapedString(bottleJson,
				"id", "");
		final String ownerId = JsonUtils.optUnescapedString(ownerJson,
				"id", "");
		int type = JsonUtils.optInt(bottleJson, "type", 0);
		JSONObject voice = JsonUtils.getJSONObject(bottleJson, "voice");
		final int length = JsonUtils.optInt(voice, "length", 0);
		final int auditorId = JsonUtils.optInt(bottleJson, "auditorId", 0);
		final String richContent = JsonUtils.optUnescapedString(bottleJson,
				"richContent", "");
		final String avatar = JsonUtils.optUnescapedString(ownerJson,
				"avatar", "");

		final ProgressBar audio_play;
		final View audio_stop;
		final TextView tip_text;
		final TextView content;
		final TextView length_text;
		View audio_lay = null;

		tip_text = (TextView) v.findViewById(R.id.tip_text);

		audio_lay = v.findViewById(R.id.audio_lay);

		length_text = (TextView) audio_lay.findViewById(R.id.voice_time);
		audio_stop = audio_lay.findViewById(R.id.audio_stop);

		audio_play = (ProgressBar) audio_lay.findViewById(R.id.audio_play);

		content = (TextView) v.findViewById(R.id.content);

		tip_text.setText(getString(
						R.string.peach_tip_text,
						(GenderUtils.getGender() == 1) ? getString(R.string.her_string)
								: getString(R.string.his_string)));

		ImageView avata = (ImageView) v.findViewById(R.id.avata);

		final ImageView avata_foreground = (ImageView) v
				.findViewById(R.id.avata_forground);

		mImageFetcher.display(avatar, avata);

		v.findViewById(R.id.report).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnchorUtil.report(getActivity(),"reportblack_click",getString(R.string.peach_message));
						Intent intent = new Intent(getActivity(),BlackReportActivity.class);
						intent.putExtra("report_id", id);
						intent.putExtra("report_channel", "peach_channel");
						getActivity().startActivity(intent);
					}

				});

		// An empty bottle hides the sender, content and accept/reject buttons and leaves only the
		// discard button. mIsBottleEmpty changes how cancel and back are handled afterwards.
		if (Utils.isBlank(id)) {// 检测到瓶子已经空了。
			mIsBottleEmpty = true;
			v.findViewById(R.id.empty_lay).setVisibility(View.VISIBLE);
			v.findViewById(R.id.audio_lay).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.avata).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.avata_forground).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.letter_title_text)
					.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.tip_text).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.content).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.reject).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.accept).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.discard).setVisibility(View.VISIBLE);
			v.findViewById(R.id.report).setVisibility(View.GONE);
			v.findViewById(R.id.post_mark).setVisibility(View.GONE);
		} else {
			mIsBottleEmpty = false;

			v.findViewById(R.id.empty_lay).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.avata).setVisibility(View.VISIBLE);
			v.findViewById(R.id.avata_forground).setVisibility(View.VISIBLE);
			v.findViewById(R.id.letter_title_text).setVisibility(View.VISIBLE);
			v.findViewById(R.id.tip_text).setVisibility(View.VISIBLE);
			v.findViewById(R.id.reject).setVisibility(View.VISIBLE);
			v.findViewById(R.id.accept).setVisibility(View.VISIBLE);
			v.findViewById(R.id.discard).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.report).setVisibility(View.VISIBLE);
			v.findViewById(R.id.post_mark).setVisibility(View.VISIBLE);

			if (type == 0) {
				content.setText(TextSpanEngine.getInstance(getActivity()).emojiToText(richContent));
				content.setVisibility(View.VISIBLE);
				audio_lay.setVisibility(View.INVISIBLE);
			} else if (type == 1) {
				// The voice length gets a closing-quote suffix, so a 12-second clip reads as 12
				// with that mark.
				length_text.setText(String.valueOf(length) + "”");
				content.setVisibility(View.INVISIBLE);
				audio_lay.setVisibility(View.VISIBLE);
				// Starts fetching the clip early into the AAC path for the auditor id, so a later
				// tap can play from the local file.
				AudioFetcher.download(String.valueOf(auditorId),
						ownerId, HTUtils.getAacPath(String.valueOf(auditorId)));
			}
		}

		// The audio path and URL are built from the bottle id. When playback is running, a tap
		// stops it and shows the stop icon. Otherwise AudioOperation plays the clip or downloads
		// it first, and the finished-download callback swaps in the progress view.
		audio_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final AudioManager.AudioInfo info = new AudioManager.AudioInfo();
				info.path = HTUtils.getAacPath(id);
				info.url = PeachUtil.buildPeachUrl(getActivity(), id);

				L.debug(this, "audio onlicj " + info.path + "," + info.url);

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								// Completion can arrive after the fragment has been detached, and
								// getActivity() is then null, so the UI update is skipped.
								if (getActivity() == null) {
									return;
								}
								L.debug(this, "audio oncomplete ");
								new Handler(getActivity().getMainLooper()) {
									@Override
									public void handleMessage(Message msg) {
										audio_stop.setVisibility(View.VISIBLE);
										audio_play.setVisibility(View.GONE);
									}
								}.sendEmptyMessage(0);
							}
						});
				DownloadProgressListener downlistener = new DownloadProgressListener() {

					@Override
					public void onDownloadProgress(long currentSize) {

					}

					@Override
					public void onDownloadFinish() {
						L.debug(this, "audio onDownloadFinish ");
						new Handler(getActivity().getMainLooper()) {

							@Override
							public void handleMessage(Message msg) {
								audio_stop.setVisibility(View.GONE);
								audio_play.setVisibility(View.VISIBLE);
							}

						}.sendEmptyMessage(0);
					}

					@Override
					public void onDownloadFailed(String errorMessage) {
					}
				};
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					new Handler(getActivity().getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							audio_stop.setVisibility(View.VISIBLE);
							audio_play.setVisibility(View.GONE);
						}
					}.sendEmptyMessage(0);
				} else {
					AudioOperation.playOrDownload(getActivity(), info,
							mMediaPlayer, downlistener);
				}
			}
		});

		// Draws the avatar frame above the avatar image.
		avata_foreground.bringToFront();
	}

	/**
	 * Opens the received letter in a full-width dialog. The bottle id, owner id and result are
	 * stored in fields for the discard dialog's Cancel path. Back (cancel) stops audio and then
	 * either asks to discard the letter or resets an empty bottle. Any dismiss also stops audio.
	 */
	private void showPeachLetterDialog(HashMap<String, Object> data) {

		String bottle = HashMapUtils.getString(data,
				"bottle");
		JSONObject bottleJson = JsonUtils.toJSONObject(bottle);

		final String id = JsonUtils.optUnescapedString(bottleJson,
				"id", "");
		final String result = JsonUtils.optUnescapedString(bottleJson,
				"result", "");

		String ownerId = HashMapUtils
				.getString(data, "owner");
		final JSONObject ownerIdJson = JsonUtils.toJSONObject(ownerId);
		ownerId = JsonUtils.optUnescapedString(ownerIdJson, "id",
				"");

		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.peach_letter_expend_lay, null);
		View tip_text = v.findViewById(R.id.tip_text);

		setPeachLetterDialogView(data, v);

		// A per-user counter in preferences counts how often the dialog has opened.
		int showNum = PrefHelper.getInt2(
				Utils.getUserId(getActivity()) + "showletterdialog", 0);
		PrefHelper.putInt2(Utils.getUserId(getActivity()) + "showletterdialog",
				showNum + 1);

		// The stored value is read before it is incremented, so the first three openings (values
		// 0, 1, 2) keep the tip and the fourth opening (value 3) hides it.
		if (showNum > 2) {
			tip_text.setVisibility(View.GONE);
		}

		mBottleId = id;
		mOwnerId = ownerId;
		mBottleResult = result;

		final String finalOwnerId = ownerId;
		// Rejecting clears the pending flag and plays the two-half envelope animation, which
		// brings the shake layout back when it ends.
		v.findViewById(R.id.reject).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						mIsGettingLetter = false;

						showDiscardLetterAnimation(R.anim.my_avatar_anim,
								R.anim.other_avatar_anim);
					}
				});

		v.findViewById(R.id.accept).setOnClickListener(
				new PeachAcceptClickListener(id, dialog,
						finalOwnerId, result));

		// Discard is the only visible action for an empty bottle. It closes the dialog and returns
		// to shaking.
		v.findViewById(R.id.discard).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						mIsGettingLetter = false;
						showShakeLay();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				dialogInterface.dismiss();

				if (!mIsBottleEmpty) {
					showConfirmDiscardLetterDialog("dialog");
				} else {
					mIsGettingLetter = false;
					mIsBottleEmpty = false;
					showShakeLay();
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
			}
		});

		// Back cancels the dialog and so reaches onCancel, while touches outside the dialog are
		// ignored.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * The envelope drops from near the bottom of the top leaf to its own place with a 700 ms
	 * bounce. When it lands, the heart and text pulse start. Tapping the envelope stops the
	 * pulses, hides the envelope and opens the letter dialog with the same data.
	 */
	private void showLetterEnvelop(HashMap<String, Object> data) {
		String bottle = HashMapUtils.getString(data,
				"bottle");
		JSONObject bottleJson = JsonUtils.toJSONObject(bottle);

		final String id = JsonUtils.optUnescapedString(bottleJson,
				"id", "");
		final String result = JsonUtils.optUnescapedString(bottleJson,
				"result", "");

		String ownerId = HashMapUtils
				.getString(data, "owner");
		JSONObject ownerIdJson = JsonUtils.toJSONObject(ownerId);
		ownerId = JsonUtils.optUnescapedString(ownerIdJson, "id",
				"");

		mBottleId = id;
		mOwnerId = ownerId;
		mBottleResult = result;
		final Animation heartAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.base_repeat_scale_in_out);
		final Animation pushTextAnim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.base_repeat_scale_in_out);
		int[] location = new int[2];
		mLeftLeaf.getLocationOnScreen(location);
		// Example: if the leaf's screen y is 200 and its height is 300, the start is 200 + 300 −
		// 50 = 450. With the envelope at 800, fromY is 450 − 800 = −350, so the envelope starts
		// 350 px higher.
		location[1] += (mLeftLeaf.getHeight() - 50);

		int[] local_local = new int[2];
		mLetterEnvelop.getLocationOnScreen(local_local);

		Animation animation = new TranslateAnimation(0, 0, (location[1] - local_local[1]), 0);

		mLetterEnvelop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.debug(this, "letter onclick");
				mLetterHeart.clearAnimation();
				heartAnim.cancel();
				pushTextAnim.cancel();
				mLetterTextView.clearAnimation();
				mLetterHeart.setVisibility(View.GONE);
				mLetterTextView.setVisibility(View.GONE);
				mLetterEnvelop.setVisibility(View.GONE);
				showPeachLetterDialog(data);
			}
		});

		animation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mLetterEnvelop.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						L.debug(this, "letter animation end");
						// If the envelope was tapped during the drop it is already gone, so the
						// pulse animations are not started.
						if (mLetterEnvelop.getVisibility() == View.VISIBLE) {
							mLetterHeart.setVisibility(View.VISIBLE);
							mLetterTextView.setVisibility(View.VISIBLE);
							mLetterHeart.clearAnimation();
							mLetterTextView.clearAnimation();
							mLetterHeart.startAnimation(heartAnim);
							mLetterTextView.startAnimation(pushTextAnim);
						}
					}
				});
		animation.setDuration(700);
		animation.setInterpolator(new BounceInterpolator());
		mLetterEnvelop.startAnimation(animation);
	}

	/* 关闭写信件button */
	private void closeWrtButtons(boolean shouldShowShakeLay) {
		if (mAudioButton == null) {
			return;
		}
		if (mTextButton == null) {
			return;
		}
		mAudioButton.clearAnimation();
		mTextButton.clearAnimation();

		int[] envelopLoca = new int[2];
		int[] audio_wrtLoca = new int[2];
		int[] text_wrtLoca = new int[2];
		mWrtMsgImageView.getLocationOnScreen(envelopLoca);
		mAudioButton.getLocationOnScreen(audio_wrtLoca);
		mTextButton.getLocationOnScreen(text_wrtLoca);

		// The y delta is the write icon's screen y minus the button's. For example, an icon at
		// 1500 and a button at 1200 give a 300 px downward move.
		TranslateAnimation animation1 = new TranslateAnimation(0, 0,
				0, (envelopLoca[1] - audio_wrtLoca[1]));
		TranslateAnimation animation2 = new TranslateAnimation(0, 0,
				0, (envelopLoca[1] - text_wrtLoca[1]));
		AnimationSet animationSet1 = new AnimationSet(true);
		AnimationSet animationSet2 = new AnimationSet(true);
		animationSet1.addAnimation(animation1);
		animationSet2.addAnimation(animation2);
		animationSet1.setDuration(300);
		animationSet2.setDuration(300);
		animationSet1.setInterpolator(new AccelerateInterpolator());
		animationSet2.setInterpolator(new AccelerateInterpolator());
		animationSet1
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mAudioButton.setVisibility(View.INVISIBLE);
					}
				});
		animationSet2
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTextButton.setVisibility(View.INVISIBLE);
					}
				});

		if (mAudioButton.getVisibility() == View.VISIBLE) {
			mAudioButton.startAnimation(animationSet1);
		}
		if (mTextButton.getVisibility() == View.VISIBLE) {
			mTextButton.startAnimation(animationSet2);
		}
		if (shouldShowShakeLay) {
			showShakeLay();
		} else {
			closeShakeLay();
		}
	}
	
	/**
	 * Reverses closeWrtButtons: both buttons become visible at animation start and move from the
	 * write icon's height to their layout positions. The shake layout is hidden for the duration
	 * of writing.
	 */
	private void showExpendWrtMsgButtonAnimation() {
		if (mAudioButton == null) {
			return;
		}
		if (mTextButton == null) {
			return;
		}

		if (mShakeView == null) {
			return;
		}

		mAudioButton.clearAnimation();
		mTextButton.clearAnimation();

		int[] envelopLoca = new int[2];
		int[] audio_wrtLoca = new int[2];
		int[] text_wrtLoca = new int[2];
		mWrtMsgImageView.getLocationOnScreen(envelopLoca);
		mAudioButton.getLocationOnScreen(audio_wrtLoca);
		mTextButton.getLocationOnScreen(text_wrtLoca);

		L.debug(this, "location " + envelopLoca[1] + "," + audio_wrtLoca[1]);
		L.debug(this, "location " + envelopLoca[1] + "," + text_wrtLoca[1]);
		TranslateAnimation animation1 = new TranslateAnimation(0, 0,
				(envelopLoca[1] - audio_wrtLoca[1]), 0);
		TranslateAnimation animation2 = new TranslateAnimation(0, 0,
				(envelopLoca[1] - text_wrtLoca[1]), 0);
		AnimationSet animationSet1 = new AnimationSet(true);
		AnimationSet animationSet2 = new AnimationSet(true);
		animationSet1.addAnimation(animation1);
		animationSet2.addAnimation(animation2);
		animationSet1.setDuration(300);
		animationSet2.setDuration(300);
		animationSet1.setInterpolator(new AccelerateInterpolator());
		animationSet2.setInterpolator(new AccelerateInterpolator());
		animationSet1
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mAudioButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});

		animationSet2
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mTextButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
		mAudioButton.startAnimation(animationSet1);
		mTextButton.startAnimation(animationSet2);
		closeShakeLay();
	}

	/**
	 * Each of the six leaves falls from a random x at the top (y 0) to a random x and y within the
	 * screen. It rotates between two random angles in 0–360 and fades to 30% alpha over 3 seconds,
	 * slowing at the end. For example, on a 1080 px wide screen every x lands in 0–1079. Any
	 * running leaf animation is cleared first, so a new shake restarts them.
	 */
	private void showShakeLeafAnimation() {

		int screenWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();

		int[] x0 = new int[6];
		x0[0] = (int) (Math.random() * screenWidth);
		x0[1] = (int) (Math.random() * screenWidth);
		x0[2] = (int) (Math.random() * screenWidth);
		x0[3] = (int) (Math.random() * screenWidth);
		x0[4] = (int) (Math.random() * screenWidth);
		x0[5] = (int) (Math.random() * screenWidth);
		int[] x1 = {(int) (Math.random() * screenWidth),
				(int) (Math.random() * screenWidth),
				(int) (Math.random() * screenWidth),
				(int) (Math.random() * screenWidth),
				(int) (Math.random() * screenWidth),
				(int) (Math.random() * screenWidth)};
		int[] y0 = {0, 0, 0, 0, 0, 0};
		int[] y1 = new int[6];
		y1[0] = (int) (Math.random() * screenHeight);
		y1[1] = (int) (Math.random() * screenHeight);
		y1[2] = (int) (Math.random() * screenHeight);
		y1[3] = (int) (Math.random() * screenHeight);
		y1[4] = (int) (Math.random() * screenHeight);
		y1[5] = (int) (Math.random() * screenHeight);

		for (int i = 0; i < 6; i++) {
			L.debug(this, y1[i] + "   " + x1[i]);
		}

		float[] a0 = {(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360)};
		float[] a1 = {(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360),
				(float) (Math.random() * 360)};
		TranslateAnimation t1 = new TranslateAnimation(x0[0], x1[0], y0[0], y1[0]);
		TranslateAnimation t2 = new TranslateAnimation(x0[1], x1[1], y0[1], y1[1]);
		TranslateAnimation t3 = new TranslateAnimation(x0[2], x1[2], y0[2], y1[2]);
		TranslateAnimation t4 = new TranslateAnimation(x0[3], x1[3], y0[3], y1[3]);
		TranslateAnimation t5 = new TranslateAnimation(x0[4], x1[4], y0[4], y1[4]);
		TranslateAnimation t6 = new TranslateAnimation(x0[5], x1[5], y0[5], y1[5]);
		RotateAnimation r1 = new RotateAnimation(a0[0], a1[0]);
		RotateAnimation r2 = new RotateAnimation(a0[1], a1[1]);
		RotateAnimation r3 = new RotateAnimation(a0[2], a1[2]);
		RotateAnimation r4 = new RotateAnimation(a0[3], a1[3]);
		RotateAnimation r5 = new RotateAnimation(a0[4], a1[4]);
		RotateAnimation r6 = new RotateAnimation(a0[5], a1[5]);
		AlphaAnimation alpha1 = new AlphaAnimation(1, 0.3f);
		AnimationSet animationSet1 = new AnimationSet(true);
		animationSet1.addAnimation(r1);
		animationSet1.addAnimation(t1);
		AnimationSet animationSet2 = new AnimationSet(true);
		animationSet2.addAnimation(r2);
		animationSet2.addAnimation(t2);
		AnimationSet animationSet3 = new AnimationSet(true);
		animationSet3.addAnimation(r3);
		animationSet3.addAnimation(t3);
		AnimationSet animationSet4 = new AnimationSet(true);
		animationSet4.addAnimation(r4);
		animationSet4.addAnimation(t4);
		AnimationSet animationSet5 = new AnimationSet(true);
		animationSet5.addAnimation(r5);
		animationSet5.addAnimation(t5);
		AnimationSet animationSet6 = new AnimationSet(true);
		animationSet6.addAnimation(r6);
		animationSet6.addAnimation(t6);
		animationSet1.addAnimation(alpha1);
		animationSet2.addAnimation(alpha1);
		animationSet3.addAnimation(alpha1);
		animationSet4.addAnimation(alpha1);
		animationSet5.addAnimation(alpha1);
		animationSet6.addAnimation(alpha1);
		animationSet1.setDuration(3000);
		animationSet2.setDuration(3000);
		animationSet3.setDuration(3000);
		animationSet4.setDuration(3000);
		animationSet5.setDuration(3000);
		animationSet6.setDuration(3000);

		animationSet1.setInterpolator(new DecelerateInterpolator());
		animationSet2.setInterpolator(new DecelerateInterpolator());
		animationSet3.setInterpolator(new DecelerateInterpolator());
		animationSet4.setInterpolator(new DecelerateInterpolator());
		animationSet5.setInterpolator(new DecelerateInterpolator());
		animationSet6.setInterpolator(new DecelerateInterpolator());

		mLeaf1.clearAnimation();
		mLeaf2.clearAnimation();
		mLeaf3.clearAnimation();
		mLeaf4.clearAnimation();
		mLeaf5.clearAnimation();
		mLeaf6.clearAnimation();

		mLeaf1.startAnimation(animationSet1);
		mLeaf2.startAnimation(animationSet2);
		mLeaf3.startAnimation(animationSet3);
		mLeaf4.startAnimation(animationSet4);
		mLeaf5.startAnimation(animationSet5);
		mLeaf6.startAnimation(animationSet6);
	}

	/**
	 * Sets up the counter, hint and send button of the text editor. The watcher keeps the counter
	 * and the send button's background in step with the length and trims anything past 500
	 * characters.
	 */
	private void initEditLay() {
		if (mEditLay == null) {
			return;
		}

		final TextView peach_text_num = (TextView) mEditLay
				.findViewById(R.id.peach_text_num);
		final EditText editText = (FriendlyEditText) mEditLay
				.findViewById(R.id.edit);
		final Button send = (Button) mEditLay.findViewById(R.id.send);

		peach_text_num.setText("5-500");
		editText.setHint(String.format(
				getResources().getString(R.string.peach_hint_text),
				String.valueOf(MIN_TEXT_NUM)));

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				L.debug(this, "afterTextChanged s="+editable.toString());
				// Example: 120 characters show 380. Pasting up to 501 truncates the text to 500,
				// and setText runs this watcher again, which then shows 0.
				int length = editable.length();
				if (length < MIN_TEXT_NUM) {
					peach_text_num.setText("5-500");
					send.setBackgroundResource(R.drawable.module_msgsender_guider_button_pressed);
				} else if (length > MAX_TEXT_NUM) {
					send.setBackgroundResource(R.drawable.module_msgsender_guider_button_pressed);
					editText.setText(editable.toString().substring(0,MAX_TEXT_NUM));
				} else {
					send.setBackgroundResource(R.drawable.audio_switch_bg);
					int num = MAX_TEXT_NUM - editable.length();
					peach_text_num.setText(String.valueOf(num));
				}
			}
		});
				
		// Invalid content only toasts and keeps the panel, and so does a missing network. Otherwise
		// the panel closes and the envelope animation runs.
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if(!PeachUtil.isValidText(content, MIN_TEXT_NUM)) {
					CustomToast.showThrottledShortText(getActivity(), getActivity().getString(R.string.peach_illegal_message_toast));
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("content",content);
				if(NetworkUtils.isNetworkAvailable(getActivity())) {
					startMapLoader(5, bundle);
				} else {
					CustomToast.showThrottledShortToast(getActivity(),R.string.network_err1);
					return;
				}

				mEditLay.setVisibility(View.GONE);
				setInWrtButtonVisibility(View.VISIBLE, mDelay);
				mIsWrtLetterMode = false;
				showWrtLetterEnvelop();
				hideKeyBoard();
			}
		});
	}

	private int getGenderId() {
		return GenderUtils.isFemale() ? R.drawable.feature_female_icon : R.drawable.feature_male_icon;
	}

	/**
	 * Applies the server state, defaulting to 0 when missing, to the shake icon, the VIP button
	 * and hint, mHasShakePermission and mFloatText. State 0 blocks shaking until a letter is
	 * written. State 1 allows it, with a VIP upsell for types other than 7 and 8. State 2 blocks
	 * it. Other values leave these views as they are. The shake layout is then re-shown, and any
	 * subText is toasted and kept for handleAddLetterResult.
	 */
	private void setMainResult(final HashMap<String, Object> data) {
		L.debug("shake", "setMainResult");
		mState = HashMapUtils.getInt(data, "state", 0);
		int vipType = VipUtils.getVipType();
		// mState is an Integer, so these comparisons unbox it. It was just assigned from getInt
		// with a default, so it is non-null here.
		if (mState == 0) {
			mHasShakePermission = false;
			mShakeImageView.setBackgroundResource(R.drawable.peach_not_write_letter_text);
			mOpenVipButton.setVisibility(View.GONE);
			mOpenVipHintTextView.setVisibility(View.GONE);
			mFloatText = getString(R.string.peach_letter_write_letter_first);

		} else if (mState == 1) {
			mHasShakePermission = true;
			mValidShakeCount++;
			if (vipType == 7 || vipType == 8) { // VIP 无提示文字，摇一摇快捷方式直接显示VIP状态

				mOpenVipButton.setVisibility(View.GONE);
				mOpenVipHintTextView.setVisibility(View.GONE);
				mShakeImageView.setBackgroundResource(R.drawable.peach_can_shake);

			} else { // 普通用户提示开通VIP

				mOpenVipButton.setVisibility(View.VISIBLE);
				mOpenVipHintTextView.setVisibility(View.VISIBLE);
				mOpenVipHintTextView.setText(R.string.txt_can_find_nearby_letter);
				mOpenVipButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						AnchorUtil.reportVipGuide(getActivity(), 23);
						bundle.putString("vipfrom", "peach_list");
						bundle.putString("title", getString(R.string.open_vip));
						bundle.putString("buyfrom", "svip_love_letter");
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity(),
								VipMemberProductFragment.class.getName(),
								"VipMemberProductFragment", bundle, null,
								BaseFragmentActivity.class);
						getActivity().startActivityForResult(intent, 0);
						AnchorUtil.onEvent("peach_VIP_click");
					}
				});
				mShakeImageView.setBackgroundResource(R.drawable.peacb_not_vip_shake_content);
			}

		} else if (mState == 2) {
			mHasShakePermission = false;

			if (vipType == 7 || vipType == 8) {

				mShakeImageView.setBackgroundResource(R.drawable.peach_vip_shake_50);
				mFloatText = getString(R.string.peach_letter_vip_not_shake);
				mOpenVipButton.setVisibility(View.GONE);
				mOpenVipHintTextView.setVisibility(View.GONE);
			} else {

				mShakeImageView.setBackgroundResource(R.drawable.peach_not_vip_shake_20);
				mOpenVipHintTextView.setVisibility(View.VISIBLE);
				mOpenVipHintTextView.setText(R.string.txt_vip_can_shark_50_times);
				mFloatText = getString(R.string.peach_letter_vip_not_shake);
				mOpenVipButton.setVisibility(View.VISIBLE);
				mOpenVipButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						AnchorUtil.reportVipGuide(getActivity(), 23);
						bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[23]);
						bundle.putString("title", getString(R.string.open_vip));
						bundle.putString("buyfrom", "svip_love_letter");
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity(), VipMemberProductFragment.class.getName(),
								"VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
						getActivity().startActivityForResult(intent, 0);
					}
				});
			}
		}

		showShakeLay();

		// subText is cleaned and stored even when blank, because handleAddLetterResult decides
		// from it whether to show prompts.
		mSubText = HashMapUtils.getString(data, "subText");
		mSubText = StringUtils.clean(mSubText);
		if (Utils.isNotBlank(mSubText)) {
			CustomToast.showThrottledShortText(getActivity(), mSubText);
		}
	}

	/**
	 * Loader 6 result: the bottle drawn by a shake, fetched through PeachDataApi.fetchBottle.
	 */
	private static class PeachShakeLetterLoader extends HashMapLoader {

		private Context context;

		public PeachShakeLetterLoader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public HashMap<String, Object> loadData() {
			return PeachDataApi.fetchBottle(context);
		}
	}

	/**
	 * Loader 7: looks up the bottle by "bottleId" and copies the owner id into the result under
	 * "id", where onLoadFinished reads it as the friend id. Missing bundle keys become empty
	 * strings.
	 */
	private static class PeachAcceptLetterLoader extends HashMapLoader {

		private Context context;
		private Bundle bundle;

		public PeachAcceptLetterLoader(Context context, Bundle bundle) {
			super(context);
			this.context = context;
			this.bundle = bundle;
		}

		@Override
		public HashMap<String, Object> loadData() {
			String bottleId = BundleUtils.getStringOrDefault(bundle, "bottleId",
					"");
			String id = BundleUtils.getStringOrDefault(bundle, "id", "");
			HashMap<String, Object> result = PeachDataApi.getBottleInfo(context, bottleId);

			HashMapUtils.putString(result, "id", id);
			return result;
		}
	}

	/**
	 * Loader 1: unread count plus the state fields that setMainResult and the credit check read.
	 */
	private static class PeachMainLoader extends HashMapLoader {
		private Context context;

		public PeachMainLoader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public HashMap<String, Object> loadData() {
			return PeachDataApi.queryUnreadMessagesCount(context);
	}
	}

	/**
	 * Loader 5: emoji are parsed in the constructor, and the content is sent as type 0. On a
	 * result code other than 1, the sent content is put back into the result map.
	 */
	private static class PeachTextLoader extends HashMapLoader{
		private Context context;
		private String content;

		public PeachTextLoader(Context context,String content) {
			super(context);
			this.context = context;
			this.content = PublishContentFragment.parseEmojiIfNeeded(content);
		}

		@Override
		public HashMap<String, Object> loadData() {
			HashMap<String,Object> result = PeachDataApi.sendTypedContent(context, 0, content);
			if(HashMapUtils.getInt(result, "code", 0) != 1) {
				result.put("content", content);
			}
			return result;
		}
	}

	/**
	 * Loader 4: uploads the recording as type 1 with its length in seconds. On a result code other
	 * than 1, the length is echoed into the result.
	 */
	private static class PeachAudioLoader extends HashMapLoader{
		private Context context;
		private int length;
		private String path;

		public PeachAudioLoader(Context context,int length,String path) {
			super(context);
			this.context = context;
			this.length = length;
			this.path = path;
		}

		@Override
		public HashMap<String, Object> loadData() {
			HashMap<String,Object> result = PeachDataApi.uploadVoice(context, 1, length, path);
			if(HashMapUtils.getInt(result, "code", 0) != 1) {
				result.put("length", length);
			}
			return result;
		}
	}

	/**
	 * Loader 9: "key" names another bundle entry that holds the id. For example, key "bottleId"
	 * makes id the bundle's "bottleId" value, and that key is also sent along. reportType defaults
	 * to "1".
	 */
	public static class PeachReportLetterLoader extends HashMapLoader{
		private Context context;
		private Bundle bundle;

		public PeachReportLetterLoader(Context context,Bundle bundle) {
			super(context);
			this.context = context;
			this.bundle = bundle;
		}

		@Override
		public HashMap<String, Object> loadData() {
			String key = BundleUtils.getStringOrDefault(bundle, "key","");
			String id = BundleUtils.getStringOrDefault(bundle, key,"");
			String type = BundleUtils.getStringOrDefault(bundle, "reportType","1");
			return PeachDataApi.queryRemoteByType(context, id, type, key);
		}
	}

	/**
	 * The audio and text buttons start invisible and appear only through
	 * showExpendWrtMsgButtonAnimation.
	 */
	@Override
	public void initViews(View tab) {
		mShakeView = tab.findViewById(R.id.shake_lay);

		mLetterEnvelop = (ImageButton) tab.findViewById(R.id.peach_letter_envelop);
		mLetterEnvelopLeft = (ImageButton) tab.findViewById(R.id.peach_letter_envelop_left);
		mLetterEnvelopRight = (ImageButton) tab.findViewById(R.id.peach_letter_envelop_right);

		mEditLay = tab.findViewById(R.id.peach_edit_Panel);
		mWrtLetterEnvelopView = (ImageView) tab.findViewById(R.id.peach_wrt_letter_envelop);
		mTreeView = (ImageView) tab.findViewById(R.id.tree);
		mInboxImageView = tab.findViewById(R.id.inbox_image);
		mWrtMsgImageView = tab.findViewById(R.id.wrt_image);
		mAudioButton = (Button) tab.findViewById(R.id.audio);
		mTextButton = (Button) tab.findViewById(R.id.text);

		mShakeImageView = (ImageView) tab.findViewById(R.id.shake_text);
		mOpenVipButton = (TextView) tab.findViewById(R.id.open_vip);
		mOpenVipHintTextView = (TextView) tab.findViewById(R.id.open_vip_hint);
		mInboxNumTextView = (TextView) tab.findViewById(R.id.inbox_num);

		mAudioButton.setVisibility(View.INVISIBLE);
		mTextButton.setVisibility(View.INVISIBLE);

		mLeaf1 = (ImageView) tab.findViewById(R.id.leaf1);
		mLeaf2 = (ImageView) tab.findViewById(R.id.leaf2);
		mLeaf3 = (ImageView) tab.findViewById(R.id.leaf3);
		mLeaf4 = (ImageView) tab.findViewById(R.id.leaf4);
		mLeaf5 = (ImageView) tab.findViewById(R.id.leaf5);
		mLeaf6 = (ImageView) tab.findViewById(R.id.leaf6);
		mLetterHeart = (ImageView) tab.findViewById(R.id.peach_Letter_heart);
		mLeftLeaf = (ImageView) tab.findViewById(R.id.top_leaf);
		mLetterTextView = (TextView) tab.findViewById(R.id.peach_Letter_text);
	}

	/**
	 * An inner class, so it can reset the fragment's letter state. The dialog is dismissed and the
	 * shake layout restored whether or not the accept request could start.
	 */
	class PeachAcceptClickListener implements View.OnClickListener {

		private String id;
		private Dialog dialog;
		private String finalOwnerId;
		private String result;

		public PeachAcceptClickListener(String id, Dialog dialog,
				String finalOwnerId, String result) {
			this.id = id;
			this.dialog = dialog;
			this.finalOwnerId = finalOwnerId;
			this.result = result;

		}

		@Override
		public void onClick(View v) {

			if (NetworkUtils.isNetworkAvailable(AppUtil.getApplication())) {
				acceptLetter(id, finalOwnerId);
			} else {
				CustomToast.showThrottledShortToast(
						AppUtil.getApplication(),R.string.net_err);
			}

			dialog.dismiss();
			mIsGettingLetter = false;
			showShakeLay();
		}
	}

	/**
	 * Fetches the bottle on the IO scheduler. A failed result or an error is toasted; a successful
	 * result opens the conversation with the owner, as loader 7 does. The subscription is
	 * registered with addDisposable.
	 */
	final void acceptLetter(final String bottleId, final String ownerId) {
		Single.create(new SingleOnSubscribe<HashMap<String, Object>>() {

			@Override
			public void subscribe(SingleEmitter<HashMap<String, Object>> emitter) throws Exception {
				emitter.onSuccess(PeachDataApi.getBottleInfo(AppUtil.getApplication(), bottleId));
			}
		}).subscribeOn(SchedulerProvider.getIoScheduler())
				.observeOn(SchedulerProvider.getMainScheduler())
				.subscribe(new SingleObserver<HashMap<String, Object>>() {
					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onSuccess(HashMap<String, Object> data) {
						// A missing "code" counts as 0, so a map without one is treated as a
						// failure.
						if (HashMapUtils.getInt(data, "code", 0) != 1) {
							String toastText = HashMapUtils.getString(data, "apiErrorMessage");
							if (Utils.isBlank(toastText)) {
								CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.net_err);
							} else {
								CustomToast.showThrottledShortText(AppUtil.getApplication(), toastText);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("friend_id", ownerId);
							bundle.putString("sessionId", HashMapUtils.getString(data, "sessionId"));
							startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
									PeachMessageListFragment.class.getName(), "PeachMessageListFragment",
									bundle, null, MessageActivity.class));
						}
					}

					@Override
					public void onError(Throwable e) {
						CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.net_err);
					}
				});
	}

	/**
	 * Plays the two envelope halves apart with the given animations. fillAfter is false, so they
	 * snap back at the end. Only the left half's end callback hides both halves and restores the
	 * shake layout.
	 */
	private void showDiscardLetterAnimation(final int leftAnimId,
			final int rightAnimId) {
		final Animation leftAnimation = AnimationUtils.loadAnimation(
				getActivity(), leftAnimId);
		final Animation rightAnimation = AnimationUtils.loadAnimation(
				getActivity(), rightAnimId);
		leftAnimation.setFillAfter(false);
		rightAnimation.setFillAfter(false);
		leftAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showShakeLay();
						mLetterEnvelopLeft.setVisibility(View.INVISIBLE);
						mLetterEnvelopRight.setVisibility(View.INVISIBLE);
					}
				});
		mLetterEnvelopLeft.clearAnimation();
		mLetterEnvelopRight.clearAnimation();
		mLetterEnvelopLeft.startAnimation(leftAnimation);
		mLetterEnvelopRight.startAnimation(rightAnimation);
	}

	/**
	 * On the first resume of an outer launch, a letter is fetched at once: mIsGettingLetter is set
	 * ahead of the load, and mFromWap makes onLoadFinished refresh the count afterwards. Every
	 * other resume starts loader 1. The sensor manager, sensor and listener are created once and
	 * reused, while registration happens on every resume and is paired with onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(StringUtils.isEqual(
				BundleUtils.getStringOrDefault(getArguments(),
						"entrance_from", ""),
				"from_outer_launch") && mFirstTime) {
			mIsGettingLetter = true;
			mFromWap = true;
			mFirstTime = false;

			startMapLoader(6, null);
		} else {
			startMapLoader(1, null);
		}
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
		}
		if (mSensor == null) {
			// Type 1 is Sensor.TYPE_ACCELEROMETER.
			mSensor = mSensorManager.getDefaultSensor(1);
		}
		if (mSensorEventListener == null) {
			mSensorEventListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent sensorEvent) {
					// Readings are ignored unless this tab is visible at index 1, so shaking
					// elsewhere in the app draws nothing.
					if (mIsVisible && getCurrentHomeTabIndex() == 1) {
						float[] values = sensorEvent.values;
						//x, y, z分别存储坐标轴x,y,z上的加速度
						float x = Math.abs(values[0]);
						float y = Math.abs(values[1]);
						float z = Math.abs(values[2]);
						// Example: readings (2.1, 9.7, 3.0) stay under 15 and do nothing; (16.2,
						// 8.0, 4.0) count as a shake because |x| exceeds 15.
						boolean isShake = (x > SHAKE_DISTANCE || y > SHAKE_DISTANCE || z > SHAKE_DISTANCE);
						if (mHasShakePermission && isShake && !mIsGettingLetter && !mIsWrtLetterMode) { // 有摇一摇抽信件的权限
							// When shaking is used up, VIP type 0 gets the purchase dialog, types
							// 7 and 8 get a toast, and any other type gets nothing.
							if(PeachMainFragment.this.isOutOfUse) {
								try {
									int vipType = VipUtils.getVipType();
									if (vipType == 0) {
										popupOpenVipDialog();
									} else if (vipType == 7 || vipType == 8) {
										CustomToast.showThrottledShortToast(getActivity(), R.string.shake_vip_out_of).show();
									}
								} catch (Exception e) {
									L.logException(e);
								}
							} else {
								shakeTree();
							}
						} else if (isShake && !mHasShakePermission && mState != null) {
							int vipType = VipUtils.getVipType();
							if ((vipType == 7 || vipType == 8)
									|| mState == 0) { // 浮层文字提示
								if (!Utils.isBlank(mFloatText)) {
									CustomToast.showThrottledShortText(getActivity(), mFloatText);
								}
							} else { //非vip摇一摇弹开通vip弹框

								// A shake produces many readings over the threshold in a row.
								// Reusing the field and checking isShowing keeps a second dialog
								// from stacking while one is open.
								if (mOpenVipDialog == null || !mOpenVipDialog.isShowing()) {
									mOpenVipDialog = new CustomDialog(getActivity());
									mOpenVipDialog.setMessageRes(R.string.peach_letter_open_vip);
									mOpenVipDialog.setRightButton(R.string.open_vip,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													Bundle bundle = new Bundle();
													bundle.putString(
															"title",
															getString(R.string.open_vip));
													bundle.putString("buyfrom", "svip_love_letter");
													Intent intent = SingleFragmentHelper
															.createIntentByName(
																	getActivity(),
																	VipMemberProductFragment.class
																			.getName(),
																	"VipMemberProductFragment", bundle,
																	null, BaseFragmentActivity.class);
													getActivity().startActivityForResult(intent, 0);
												}

											});
									mOpenVipDialog.setLeftButton(R.string.not_open_vip, null);
									mOpenVipDialog.show();
								}
							}
						}
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int i) {

				}
			};
		}

		// Access to the sensor is reported with a fixed code and this method's signature string,
		// just before the listener is registered.
		SensitiveWrapper.reportAccess("C513", "com/netease/huatian/module/publish/PeachMainFragment.class:onResume:()V");
		mSensorManager.registerListener(mSensorEventListener, mSensor,
				SensorManager.SENSOR_DELAY_UI);

	}

	/**
	 * Shows the welfare hint at most once while the daily pref flag is true. The flag is cleared
	 * before the action-bar check, so the hint is lost if the helper is null. Opening from the
	 * welfare center suppresses the hint.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String floatText = PrefHelper.getString2("pref_key_drift_bottle_text", "");
		boolean isFirstTime = PrefHelper.getBoolean2("pref_key_first_drift_bottle_today", false);
		//如果是我的福利点击漂流瓶则不显示气泡
		boolean fromWelfareCenter = getArguments() == null ? false : getArguments().getBoolean("params_from_my_welfare");
		if (!TextUtils.isEmpty(floatText) && !fromWelfareCenter && isFirstTime){

			PrefHelper.putBoolean3("pref_key_first_drift_bottle_today", false);

			if (getActionBarHelper() != null) {
				DialogUtil.showWelfareHint(getActionBarHelper().getRootView(), floatText);
			}
		}
	}

	/**
	 * Unregistering here pairs with registration in onResume. Hiding the keyboard restores the tab
	 * bar, and any letter audio is stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener, mSensor);
		}
		hideKeyBoard();
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Destroys every loader id this screen starts (1, 4, 5, 6, 7, 9) when the view goes away.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyLoader(1);
		destroyLoader(4);
		destroyLoader(5);
		destroyLoader(7);
		destroyLoader(6);
		destroyLoader(9);
	}

	/**
	 * Releases the shared player and nulls it. The letter dialog's null checks then skip it, but
	 * the audio tap handler does not check for null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Taps are ignored while a letter is being fetched or shown. In text-writing mode, a tap
	 * outside the write buttons closes the editor, first asking to confirm when it holds text, and
	 * goes no further.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		if (mIsGettingLetter) {
			return;
		}

		int id = v.getId();
		L.debug(this, "onclick id=" + id + " textid=" + R.id.text
				+ " audio.text="+ R.id.audio);
		if(shouldCloadWrtLay(id)) {
			hideKeyBoard();
			if (showConfirmExitEditNoFinish()) {
				return;
			}
			mIsWrtLetterMode = false;
			mEditLay.setVisibility(View.GONE);
			setInWrtButtonVisibility(View.VISIBLE, mDelay);
			closeWrtButtons(true);
			return;
		}
		switch (id) {
			case R.id.peach_letter_envelop:

				mLetterEnvelop.clearAnimation();
				mLetterHeart.clearAnimation();
				mLetterTextView.clearAnimation();
				mLetterTextView.setVisibility(View.GONE);
				mLetterHeart.setVisibility(View.GONE);
				showPeachLetterDialog(null);
				break;
			case R.id.text:
				writeLetter();
				break;
			// Audio mode is set before the buttons close, so shouldCloadWrtLay stays false while
			// recording. Recording is capped at 60 seconds and the dialog cannot be dismissed by
			// back or outside touches.
			case R.id.audio:{
				mIsWrtAudioLetterMode = true;
				closeWrtButtons(false);
				Utils.getUserId(getActivity());
				mAudioDialog = new AudioRecordDialog(
						getActivity());
				mAudioDialog.setRightButton(R.string.complete_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Recording is stopped and the dialog moved to state 3 before it is
						// dismissed. The dismiss listener clears both writing modes, and the
						// elapsed seconds and path are read from the dialog afterwards.
						mAudioDialog.stopAudio();
						mAudioDialog.updateState(3);
						mAudioDialog.dismiss();

						showWrtLetterEnvelop();

						Bundle bundle = new Bundle();
						bundle.putInt("length",mAudioDialog.getElapsedSeconds());

						// Without a network the envelope animation has already played, but only a
						// toast follows and nothing is uploaded.
						if(NetworkUtils.isNetworkAvailable(getActivity())) {
							bundle.putString("path",mAudioDialog.getRecordedPath());
							startMapLoader(4, bundle);
						} else {
							CustomToast.showThrottledShortToast(getActivity(),R.string.network_err1);
						}
					}
				});

				mAudioDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								mIsWrtLetterMode = false;
								mIsWrtAudioLetterMode = false;
								showShakeLay();
								hideKeyBoard();
							}
						});
				mAudioDialog.setCancelable(false);
				mAudioDialog.setCanceledOnTouchOutside(false);
				mAudioDialog
						.setMaxSeconds(60);
				mAudioDialog
						.show();

				break;
			}
			// The badge text is parsed with 0 as the fallback and passed as "num" to the session
			// list. Any failure while opening it is only logged.
			case R.id.inbox_image:
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("num",
							StringUtils.parseInt(mInboxNumTextView.getText().toString(),
									0));
					startActivity(
									SingleFragmentHelper.createIntentByName(
											getActivity(),
											PeachSessionListFragment.class.getName(),
											"PeachSessionListFragment", bundle,
											null, BaseFragmentActivity.class));
				} catch (Exception e) {
					L.logException(e);
				}
				break;
			// Entering text-writing mode needs a network and a passing credit check that uses the
			// code and message from the last loader 1 result. Only then do the two write buttons
			// expand.
			case R.id.wrt_image:
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					CustomToast.showThrottledShortToast(getActivity(), R.string.network_err);
					return;
				}
				if (!CreditLimitedUtil.checkCreditLimited(getActivity(), mExtraApiErrorMessage, mExtraCode)) {
					return;
				}
				mIsWrtLetterMode = true;
				showExpendWrtMsgButtonAnimation();
				break;
			default:
				break;
		}
	}

	/**
	 * The tree is registered too. Its id reaches the default case unless it closes the editor
	 * through shouldCloadWrtLay.
	 */
	private void initClickListener() {
		if (mTreeView != null) {
			mTreeView.setOnClickListener(this);
		}

		if (mAudioButton != null) {
			mAudioButton.setOnClickListener(this);
		}

		if (mTextButton != null) {
			mTextButton.setOnClickListener(this);
		}

		if (mWrtMsgImageView != null) {
			mWrtMsgImageView.setOnClickListener(this);
		}

		if (mInboxImageView != null) {
			mInboxImageView.setOnClickListener(this);
		}
	}

	/**
	 * Returns "" for a null view or null text, so callers can parse the result without null
	 * checks.
	 */
	String getTextStr(TextView textView) {
		String text = "";
		if (textView == null) {
			return text;
		}
		CharSequence textChar = textView.getText();
		if (textChar != null) {
			text = textChar.toString();
		}
		return text;
	}

	/**
	 * Runs after duration milliseconds on the main looper, so mDelay 100 restores the icons
	 * shortly after the panel closes. The badge follows the same visibility only while it holds a
	 * count above 0.
	 */
	private void setInWrtButtonVisibility(final int visibility, int duration) {
		new Handler(getActivity().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mInboxImageView.setVisibility(visibility);
				mWrtMsgImageView.setVisibility(visibility);

				try {
					// The badge text can be "99+", so the plus sign is dropped before parsing.
					// Any other text that cannot be parsed is only logged.
					int newLetterNum = Integer.parseInt(getTextStr(mInboxNumTextView).replace("+", ""));
					if(newLetterNum > 0) {
						mInboxNumTextView.setVisibility(visibility);
					}
				} catch (NumberFormatException e) {
					L.error(TAG, "method->handleMessage,exception: " + e);
				}
			}
		}.sendEmptyMessageDelayed(0, duration);
	}

	/**
	 * Records visibility for the back, sensor and tips checks. It shows deferred block tips when
	 * the tab reappears at index 1, hides the keyboard on leaving, and reports the entry event.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		mIsVisible = isVisible;
		if(mShowBlockTipsInResume && isVisible && getCurrentHomeTabIndex() == 1) {
			mShowBlockTipsInResume = false;
			//漂漂瓶可见时展示气泡提示
			showBlockTips();
		}
		if (!mIsVisible && getCurrentHomeTabIndex() != 1) {
			hideKeyBoard();
		}
		anchorEnter();
	}


	/**
	 * 漂漂瓶埋点上报
	 */
	public void anchorEnter() {
		if (mIsVisible) {
			AnchorUtil.onEvent("peach_letter_enter");
		}
	}

	/**
	 * Shown only until the user has dismissed it once: the dismiss listener sets the
	 * "block_peach_tip" pref that the first check reads. The popup object is reused. It is
	 * positioned after the badge is laid out; when the activity is unusable, the tab is elsewhere
	 * or the badge is not on screen, it is deferred instead.
	 */
	private void showBlockTips() {
		Activity activity = getActivity();
		if (activity == null) return;
		//不再提示
		boolean mChecked = PrefHelper.getBoolean2("block_peach_tip", false);
		if (mChecked) return;

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		TextView textView = new TextView(activity);
		textView.setText(R.string.block_peach_tip);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		textView.setTextColor(0xffffffff);
		textView.setBackgroundColor(0x99000000);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				DpAndPxUtils.dpToPx(TIPS_VIEW_WIDTH_DP), FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);

		if (mPopupWindow == null) {
			mPopupWindow = new MyPopupWindow(activity,
					DpAndPxUtils.dpToPx(TIPS_VIEW_WIDTH_DP), FrameLayout.LayoutParams.WRAP_CONTENT);
		}

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = SingleFragmentHelper.createIntentByName(
						getActivity(), BlockSettingFragment.class.getName(),
						"BlockSettingFragment", null, null, BaseFragmentActivity.class);
				startActivityForResult(intent, REQ_SETTING);
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.setOutSideClickListener(new MyPopupWindow.onOutSideClickListener() {
			@Override
			public void onOutSideClick() {
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				PrefHelper.putBoolean3("block_peach_tip", true);
				enableBackgroundAlpha(1f);
			}
		});

		mPopupWindow.setContentView(textView);
		mInboxNumTextView.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				if (!Utils.isActivityUnusable(getActivity())
						&& getCurrentHomeTabIndex() == 1
						&& mInboxNumTextView.getGlobalVisibleRect(rect)) {
					try {
						// Centers the popup horizontally. Example: a 1080 px screen at density 3
						// makes 170dp equal 510 px, so xOffset = (1080 − 510) / 2 = 285. yOffset
						// is the badge's bottom minus 70dp (210 px at that density).
						final int xOffset = (SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(TIPS_VIEW_WIDTH_DP)) / 2;
						final int yOffset = rect.bottom - DpAndPxUtils.dpToPx(TIPS_VIEW_TO_ANCHOR_Y_OFFSET_DP);
						enableBackgroundAlpha(0.9f);
						mPopupWindow.showAtLocation(getView(), Gravity.TOP | Gravity.START, xOffset, yOffset);
					} catch (Exception e) {
						L.logException(e);
					}
				} else {
					mShowBlockTipsInResume = true;
				}
			}
		});
	}

	/**
	 * Sets the window alpha to the given value: 0.9 while the tips popup shows and 1 after it is
	 * dismissed.
	 */
	private void enableBackgroundAlpha(float blurValue) {
		Activity activity = getActivity();
		if (activity != null) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.alpha = blurValue;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activity.getWindow().setAttributes(params);
		}
	}


	/* 关闭摇一摇按钮 */

	private void closeShakeLay() {
		if(mShakeView == null) {
			return;
		}
		if (mShakeView.getVisibility() == View.VISIBLE) {
			mShakeView.setVisibility(View.INVISIBLE);
		}
	}

	/* 显示摇一摇按钮 */

	final void showShakeLay() {
		if(mShakeView == null) {
			return;
		}
		boolean isShow = mShakeView.getVisibility() != View.VISIBLE;
		if(isShow && !mIsWrtLetterMode && !mIsGettingLetter) {
			mShakeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startMapLoader(int id, Bundle bundle) {
		super.startMapLoader(id, bundle);

	}

	@Override
	public void destroyLoader(int id) {
		super.destroyLoader(id);

	}

	/**
	 * Creating a loader has side effects: ids 5 and 4 play the drop sound, and id 6 marks a letter
	 * fetch in progress. Id 5 reads its bundle without a null check, so it must be started with
	 * one. Unknown ids return null.
	 */
	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, final Bundle bundle) {
		switch (id) {
			case 1:
				return new PeachMainLoader(getActivity());
			case 5:{
				playAudioEffect(R.raw.peach_add_bottle);
				String content = bundle.getString("content");
				return new PeachTextLoader(getActivity(), content);
			}
			case 4:{
				playAudioEffect(R.raw.peach_add_bottle);
				int length = BundleUtils.getIntOrDefault(bundle, "length", 0);
				String path = BundleUtils.getStringOrDefault(bundle, "path","");
				return new PeachAudioLoader(getActivity(),length,path);
			}
			case 7:{
				return new PeachAcceptLetterLoader(getActivity(), bundle);
			}
			case 6:{
				// 摇一摇
				mIsGettingLetter = true;
				return new PeachShakeLetterLoader(getActivity());
			}
			case 9:{
				return new PeachReportLetterLoader(getActivity(),bundle);
			}
			default:
				break;
		}

		return null;
	}

	/**
	 * When the block-settings screen returns OK, the host activity finishes with that same result
	 * code. Other request codes go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_SETTING) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(resultCode);
				getActivity().finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Follows the same order as onBackPressed but does not return a result. When nothing here
	 * handles the press and BackHandler declines, the activity's own back is invoked.
	 */
	@Override
	public void onBackClick() {
		L.debug("onBackClick","onBackClick " + mIsGettingLetter + "," + mIsBottleEmpty);
		if (mIsVisible && getCurrentHomeTabIndex() == 1) {
			hideKeyBoard();
			if (mIsGettingLetter && !mIsBottleEmpty) {
				showConfirmDiscardLetterDialog("");
				return;
			} else if (mIsBottleEmpty) {
				mIsBottleEmpty = false;
				mIsGettingLetter = false;
				showShakeLay();
				return;
			} else {
				if (!showConfirmExitEdit()) {
					if (handleBack()) return;
					getActivity().onBackPressed();
				}
			}
		}
	}

	/**
	 * The first result after an outer launch triggers a count refresh. A result code other than 1
	 * toasts the server message, if any, and clears the fetch flag. A 429 from a shake still
	 * updates the shake state. Code 1 is dispatched by loader id.
	 */
	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
		int mapLoaderId = loader.getId();
		// A missing "code" defaults to 0 and is handled as a failure.
		int code = HashMapUtils.getInt(data, "code", 0);
		L.debug("shake","onloadfinish " + mapLoaderId + "," + mFromWap + "," + code + "," + data.toString());
		if (mFromWap) {
			mFromWap = false;
			startMapLoader(1, null);
		}

		String toastText = HashMapUtils.getString(data, "apiErrorMessage");

		if (code != 1) {
			if (!Utils.isBlank(toastText)) {
				CustomToast.showThrottledShortText(getActivity(), toastText);
			}
			if (mIsGettingLetter) {
				mIsGettingLetter = false;
			}
			if (mapLoaderId == 6 && code == 429) {
				setMainResult(data);
			}
		} else {

			switch (mapLoaderId) {
				case 9:{
					if(code == 1) {
						CustomToast.showThrottledShortText(getActivity(), getString(R.string.report_peach_tip));
					} else if(!Utils.isBlank(toastText)) {
						CustomToast.showThrottledShortText(getActivity(), toastText);
					}
					break;
				}
				// Refreshes the state, credit extras and badge. A count above 99 shows "99+". More
				// than 5 unread letters bring up the block tips now when the tab is visible, or
				// later otherwise. The count also goes to the red-point manager with serviceTime,
				// or 0 when it is absent.
				case 1:
					setMainResult(data);
					int num = HashMapUtils.getInt(data, "unreadCount", 0);
					mExtraApiErrorMessage = HashMapUtils.getString(data, "extraApiErrorMessage", "");
					mExtraCode = HashMapUtils.getString(data, "extraCode", "");
					String numStr = String.valueOf(num);
					if (num > 99) {
						numStr = "99+";
					}
					mInboxNumTextView.setText(numStr);
					if (num <= 0) {
						mInboxNumTextView.setVisibility(View.GONE);
					} else {
						if (!mIsWrtLetterMode && !mIsGettingLetter) {
							mInboxNumTextView.setVisibility(View.VISIBLE);
							if (num > 5) {
								if (mIsVisible && getCurrentHomeTabIndex() == 1) {
									showBlockTips();
								} else {
									mShowBlockTipsInResume = true;
								}
							}
						}
					}

					Long serviceTime = (Long) data.get("serviceTime");
					RedPointManager.getInstance().setCount(RedPointActualType.PEACH, num, serviceTime == null ? 0L : serviceTime.longValue());
					isOutOfUse = HashMapUtils.getInt(data, "state",
							0) == 2;
					break;
				case 4:
				case 5:
					handleAddLetterResult(data);
					break;
				// A drawn letter replaces the shake layout with the falling envelope. isOutOfUse
				// is then recomputed from the same result's state.
				case 6:
					setMainResult(data);
					closeShakeLay();
					showLetterEnvelop(data);
					isOutOfUse = HashMapUtils.getInt(data, "state",
							0) == 2;
					break;
				// Opens the conversation, using the session id from the bottle lookup and the
				// owner id that PeachAcceptLetterLoader copied into "id".
				case 7: {
					final String id = HashMapUtils.getString(data, "sessionId");
					final String friendId = HashMapUtils.getString(data, "id");
					Bundle bundle = new Bundle();
					bundle.putString("friend_id", friendId);
					bundle.putString("sessionId", id);
					startActivity(
							SingleFragmentHelper
									.createIntentByName(getActivity(),
											PeachMessageListFragment.class
													.getName(),
											"PeachMessageListFragment",
											bundle, null,
											MessageActivity.class));
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Runs setMainResult first so that mSubText reflects this result. When there is no subText and
	 * "prompts" is a non-empty JSONArray, a task-complete dialog lists them instead of the success
	 * toast. In every other case the success toast is shown, after any subText toast from
	 * setMainResult.
	 */
	private void handleAddLetterResult(HashMap<String, Object> data) {
		setMainResult(data);
		if (Utils.isBlank(mSubText)) {
			Object object = data.get("prompts");
			if (object != null) {
				JSONArray jsonArray = (JSONArray) object;
				if (jsonArray.length() > 0) {
					ArrayList<String> promptList = new ArrayList<String>();
					for (int j = 0; j < jsonArray.length(); j++) {
						promptList.add(jsonArray.optString(j));
					}
					DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), promptList);
					return;
				}
			}
			CustomToast.showThrottledShortToast(getActivity(),R.string.peach_letter_send_ok);
		} else {
			CustomToast.showThrottledShortToast(getActivity(),R.string.peach_letter_send_ok);
		}
	}

}
