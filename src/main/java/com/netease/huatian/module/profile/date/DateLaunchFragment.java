/*
 * A form for launching a date. The user picks a topic from an animated eight-item panel, then a
 * pay type, a time, a gift option, a location and a description, and the form is posted to the
 * server on a background task. The form values live in static fields, so they survive across
 * fragment instances until the logged-in user id changes or a post succeeds; initDating resets
 * them. The topic panel is folded and expanded by mFlodHandler, which keeps calling
 * updatePanelLayout to change the panel height in proportion to elapsed time. The item scale
 * animations run on top of that loop and pause it while they play. onClick checks the fields,
 * DateSubmitTask posts them, and handleResult turns each server code into a toast, the
 * avatar-upload dialog, or closing the activity.
 */
package com.netease.huatian.module.profile.date;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONAddDate;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.AddressResolver;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.GeoUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;
import com.netease.huatian.common.utils.sp.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;

public class DateLaunchFragment extends BaseFragment implements View.OnClickListener,
    OnBackPressedListener {
  /**
   * These static form values are shared by every instance. onCreate fills the null ones with
   * defaults, the text watchers and dialogs update them, and initDating clears them.
   */
  public static String mLocationString;
  public static String mDetailString;
  public static String mTimeString;
  public static String mPayString;
  /**
   * onCreate compares this with the current user id and calls initDating when they differ, so one
   * account's draft does not carry over to another.
   */
  public static String mUserId;// 用来判断登陆账号是否改变
  /**
   * The wheel positions last chosen in the pay and time dialogs, restored as the current item the
   * next time each dialog opens.
   */
  public static int mPayPosition = 0;
  public static int mTimePosition = 0;
  /**
   * Nine titles: indices 0 to 7 match the eight panel items in mDateRes order, and index 8 is the
   * "not chosen" title used when choiceTopic is 8.
   */
  public static final int[] DATE_TITLE = new int[] {
      R.string.date_dinner, R.string.date_film, R.string.date_ktv,
      R.string.date_coffee, R.string.date_sport, R.string.date_shopping,
      R.string.date_travel, R.string.date_other, R.string.date_default };
  /**
   * mDateRes, mFrameRes and mDateRingRes are parallel arrays indexed 0 to 7 in the same topic
   * order, used by initThemeParams.
   */
  public static final int[] mDateRes = new int[] { R.id.date_dinner_lay,
      R.id.date_film_lay, R.id.date_ktv_lay, R.id.date_coffee_lay,
      R.id.date_sport_lay, R.id.date_shopping_lay, R.id.date_travel_lay,
      R.id.date_other_lay };
  public static final int[] mFrameRes = new int[] { R.id.date_dinner_pic_lay,
      R.id.date_film_pic_lay, R.id.date_ktv_pic_lay, R.id.date_coffee_pic_lay,
      R.id.date_sport_pic_lay, R.id.date_shopping_pic_lay,
      R.id.date_travel_pic_lay, R.id.date_other_pic_lay };
  public static final int[] mDateRingRes = new int[] { R.id.date_dinner_ring,
      R.id.date_film_ring, R.id.date_ktv_ring, R.id.date_coffee_ring,
      R.id.date_sport_ring, R.id.date_shopping_ring, R.id.date_travel_ring,
      R.id.date_other_ring };

  /**
   * The picked date as returned by the date picker task. It is sent as specialTime only when
   * mTimeCode is "2".
   */
  private static long mDateTime;
  /**
   * "0" when the first pay wheel entry is chosen and "1" for any other entry; initDating sets "0".
   */
  private static String mPayCode;
  /**
   * Stays null until a time is chosen. submitDate returns null without posting while it is null,
   * and the date picker's cancel sets it back to null.
   */
  private static String mTimeCode;
  /**
   * The index into the gift wheel, sent as applyType. initViews sets it to the gender value minus
   * one, so gender 1 gives 0 and gender 2 gives 1.
   */
  private int giftType;

  private RelativeLayout dateThemeLayout;
  private RelativeLayout dateTopicLayout;
  private RelativeLayout datePayLayout;
  private RelativeLayout dateTimeLayout;
  private RelativeLayout dateGiftLayout;
  private TextView dateTopicTextView;
  private TextView datePayTextView;
  private TextView dateTimeTextView;
  private TextView dateGiftTextView;
  private Button dateConfirmButton;
  private EditText dateLocationTextView;
  private EditText dateDetailTextView;

  private View emptyView;
  private RelativeLayout animationPanelLayout;
  private RelativeLayout[] dateRelativeLayout;
  private ImageView[] dateRingView;

  public static final int DATING_JOIN = 0;
  public static final int DATING_JOINED = 1;
  public static final int DATING_OVER = 2;

  /**
   * The panel moves FOLD → EXPANDING → EXPANDED → FOLDING → FOLD. Only the two moving states keep
   * mFlodHandler looping.
   */
  public static final int FOLD = 0;
  public static final int EXPANDING = 1;
  public static final int EXPANDED = 2;
  public static final int FOLDING = 3;

  public static final int REQUEST_UPLOAD_AVATAR = 5;

  /**
   * Starts as EXPANDED, but initViews calls startHide, which sets FOLD before the user can
   * interact.
   */
  private int mCurrentFoldState = EXPANDED;
  /**
   * The full expanded height of the topic panel in pixels, set in initThemeParams. It is both the
   * target height and the scale for each animation step.
   */
  private int AniHeight;
  private ScrollView mScrollView;


  private RelativeLayout mAllLayout;

  /**
   * Makes the location field's first tap report an event and move the cursor to the end only once
   * per instance.
   */
  private boolean isFirstClick = true;

  private Handler mHandler = new Handler();

  /**
   * 8 means no show sequence is running. itemShowAnimation resets it to 0 and each staggered
   * runnable uses it as the index of the next item to animate, then increments it.
   */
  private int animationNum = 8;
  /**
   * The chosen topic index. 8 means none chosen, which blocks submission and greys the topic text.
   */
  private int choiceTopic = 8;

  /**
   * The stagger between item animations in ms: item i starts i*50 ms after the sequence begins, so
   * the eighth starts at 350 ms.
   */
  private final int GAP_TIME = 50;

  private CustomProgressDialog mProgressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // If there is no stored user, or the user changed, the draft is wiped first so the defaults
    // below apply to a clean state.
    super.onCreate(savedInstanceState);
    if (mUserId == null
        || !mUserId.equals(Utils.getUserId(getActivity()))) {
      initDating();
      mUserId = Utils.getUserId(getActivity());
    }
    // The stored coordinates are converted and resolved to an address string, which becomes the
    // default location.
    int[] xy = ProfileTableUtils.getRow3Keys(getActivity(),
        Utils.getUserId(getActivity()));
    int gcj[] = GeoUtils.convertCoordinates(getActivity(), xy[0], xy[1]);
    String tips = AddressResolver.resolveAddress(
        getActivity(), gcj[0], gcj[1]);
    String[] paytype = getResources().getStringArray(
        R.array.date_pay);
    // Each default applies only while its static value is still null, so a draft kept from an
    // earlier visit wins over these defaults.
    mPayString = mPayString == null ? paytype[1] : mPayString;
    mTimeString = mTimeString == null ? getString(R.string.date_time_default) : mTimeString;
    mLocationString = mLocationString == null ? tips : mLocationString;
    mDetailString = mDetailString == null ? null : mDetailString;

    // Created once per instance. It is shown just before DateSubmitTask starts and dismissed first
    // thing in handleResult.
    mProgressDialog = new CustomProgressDialog(getActivity());

  }

  @Override
  public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.date_launch_layout, container,
        false);
    initViews(v);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getActionBarHelper().setTitle(ResUtil.getString(R.string.dating_launch));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    L.info(this, "onActivityResult() requestCode: " + requestCode
        + " result: " + resultCode);
    super.onActivityResult(requestCode, resultCode, data);

    // Only the avatar-upload request is handled. It reacts only to result code 2139, reporting an
    // event and passing a non-empty "msg" extra to notifyTaskComplete.
    switch (requestCode) {
      case REQUEST_UPLOAD_AVATAR:
        if (resultCode == 2139) {
          AnchorUtil.report(
              getActivity(), "uploadavatar",
              "uploadedavatar_dating");
          if (data != null) {
            String msg = data
                .getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
              notifyTaskComplete(getActivity(), msg, true);
            }
          }
        }
        break;
      default:
        break;
    }
  }

  @SuppressWarnings("unchecked")
  private LoaderManager.LoaderCallbacks<HashMap<String, Object>> mMapLoaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<String, Object>>() {

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(
        int id, Bundle args) {
      return null;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader,
        HashMap<String, Object> data) {
      loadFinished(loader, data);
    }

    public void loadFinished(Loader<HashMap<String, Object>> loader,
        HashMap<String, Object> data) {

    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, Object>> loader) {

    }
  };

  /**
   * Restarts a loader that already exists for this id, otherwise initialises a new one. forceLoad
   * runs only when the loader manager returns a non-null loader.
   */
  private void startMapLoader(int loaderId, Bundle bundle) {
    Loader loader = getLoaderManager().getLoader(loaderId);
    if (loader == null) {
      loader = getLoaderManager().initLoader(loaderId, bundle, mMapLoaderCallbacks);
    } else {
      loader = getLoaderManager().restartLoader(loaderId, bundle, mMapLoaderCallbacks);
    }
    if (loader != null) {
      loader.forceLoad();
    }
  }

  @Override
  public void initViews(View view) {
    // The keyboard starts hidden, and the window resizes when it appears, so the scroll view
    // shrinks instead of being covered.
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dateThemeLayout = (RelativeLayout) view
        .findViewById(R.id.date_theme_include);
    emptyView = view.findViewById(R.id.empty);
    animationPanelLayout = (RelativeLayout) view.findViewById(R.id.date_detail);
    dateTopicLayout = (RelativeLayout) view.findViewById(R.id.date_head_lay0);
    datePayLayout = (RelativeLayout) view.findViewById(R.id.date_head_lay1);
    dateTimeLayout = (RelativeLayout) view.findViewById(R.id.date_head_lay2);
    dateGiftLayout = (RelativeLayout) view.findViewById(R.id.date_head_lay_gift);
    dateTopicTextView = (TextView) view.findViewById(R.id.date_topic_launch);
    datePayTextView = (TextView) view.findViewById(R.id.date_pay_launch);
    dateTimeTextView = (TextView) view.findViewById(R.id.date_time_launch);
    dateLocationTextView = (EditText) view
        .findViewById(R.id.date_location_launch);
    dateDetailTextView = (EditText) view.findViewById(R.id.date_detail_launch);
    dateGiftTextView = (TextView) view.findViewById(R.id.date_gift_launch);
    dateConfirmButton = (Button) view.findViewById(R.id.date_post);
    mScrollView = (ScrollView) view.findViewById(R.id.date_scroll);
    mAllLayout = (RelativeLayout) view.findViewById(R.id.date_lunch_lay);
    // initThemeParams must run before startHide. It fills the item arrays and sets AniHeight, then
    // startHide collapses the panel to height 0 and marks it FOLD.
    initThemeParams();
    startHide();
    // The flag is cleared at once, so the delayed auto-expand runs only on the first launch for
    // which the preference still reads true.
    if (PrefHelper.getBoolean2("firstDateLunch", true)) {
      PrefHelper.putBoolean3("firstDateLunch", false);
      mAllLayout.postDelayed(new Runnable() {

        @Override
        public void run() {
          startShowAnimation();
        }
      }, 1000);
    }

    // The gift label and giftType both come from the gender value: 2 shows the "receive gifts"
    // text and gives giftType 1.
    int giftState = ProfileTableUtils.getGenderByUser(getActivity(), Utils.getUserId(getActivity()));
    dateGiftTextView.setText(giftState == 2 ? "收礼物，只约有诚意的人" : "报名不需要礼物");
    giftType = giftState - 1;

    datePayTextView.setText(mPayString);

    // The topic is restored from preferences. 8 shows the default title in the lighter grey that
    // marks an unset field.
    choiceTopic = PrefHelper.getInt2("dateTopic", 8);
    if (choiceTopic == 8) {
      dateTopicTextView.setTextColor(0xffa8abb0);
    } else {
      dateTopicTextView.setTextColor(0xff838383);
    }
    dateTopicTextView.setText(DATE_TITLE[choiceTopic]);

    // The same colour rule applies to time: lighter grey while the default text is shown, darker
    // once a time is set.
    if (getString(R.string.date_time_default).equals(mTimeString)) {
      dateTimeTextView.setTextColor(0xffa8abb0);
    } else {
      dateTimeTextView.setTextColor(0xff838383);
    }
    dateTimeTextView.setText(mTimeString);
    if (mLocationString != null) {
      dateLocationTextView.setText(mLocationString);
    }
    if (mDetailString != null) {
      dateDetailTextView.setText(mDetailString);
    }

    datePayLayout.setOnClickListener(this);
    dateTopicLayout.setOnClickListener(this);
    dateTimeLayout.setOnClickListener(this);
    dateGiftLayout.setOnClickListener(this);
    FragmentActivity activity = getActivity();
    if ((activity instanceof BaseFragmentActivity)) {
      ((BaseFragmentActivity) activity).setOnBackPressedListener(this);
    }
    ((BaseFragmentActivity)activity).setOnBackPressedListener(this);
    // Puts the cursor after any prefilled address so typing appends to it.
    dateLocationTextView
    .setSelection(dateLocationTextView.length());
    dateLocationTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isFirstClick) {
          AnchorUtil.report(getActivity(),
              "EDIT_DATE", "地点");
          dateLocationTextView
              .setSelection(dateLocationTextView.length());
          isFirstClick = false;
        }
      }
    });
    // Every edit is copied into mLocationString, so the static draft always matches the field.
    dateLocationTextView.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s,
          int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s,
          int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // At 16 or more characters the text is cut back to 15. Typing a 16th character deletes it
        // and shows a toast; the delete re-enters this watcher with length 15, so the toast does
        // not repeat.
        if (s.length() >= 16) {
          s.delete(15, s.length());
          ToastUtils.showToast(
              getActivity(), R.string.location_limit);
        }
        mLocationString = s.toString();
      }
    });

    // Any touch schedules a scroll to the bottom after 100 ms, leaving time for the resized layout
    // to settle. Returning false lets the EditText still take focus and handle the touch.
    dateDetailTextView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // The scroll distance is content height minus viewport height; for example 1200 − 800
            // scrolls to 400. A zero or negative value means everything already fits.
            int scrollHeight = mAllLayout.getMeasuredHeight()
                - mScrollView.getHeight();
            if (scrollHeight > 0) {
              mScrollView.scrollTo(0, scrollHeight);
            }
          }
        }, 100);
        return false;
      }
    });

    dateDetailTextView.setOnClickListener(this);

    // The length of the placeholder text is the threshold for alignment: longer input aligns left,
    // shorter or equal input stays right-aligned.
    final int defaultLength = StringUtils
        .getLength(getResources().getString(
            R.string.date_detail_default));
    dateDetailTextView.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start,
                                       int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        L.info(this,"xie content"+s.toString());
        if (StringUtils.getLength(s.toString()) > defaultLength) {
          dateDetailTextView.setGravity(Gravity.LEFT);
        } else {
          dateDetailTextView.setGravity(Gravity.RIGHT);
        }
        // The description is capped at 30 characters, in the same way as the location's 15.
        if (s.length() >= 31) {
          s.delete(30, s.length());
          ToastUtils.showToast(
              getActivity(), R.string.detail_limit);
        }
        mDetailString = s.toString();
      }
    });
    dateConfirmButton.setOnClickListener(this);
  }


  private void startHide() {
    // A zero-height panel placed below emptyView. The matching state value 0 is FOLD.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, 0);
    layoutParams.addRule(RelativeLayout.BELOW, emptyView.getId());
    dateThemeLayout.setLayoutParams(layoutParams);
    mCurrentFoldState = 0;
  }

  private void initThemeParams() {
    dateRelativeLayout = new RelativeLayout[8];
    dateRingView = new ImageView[8];
    // Four columns, each with 15 dp on both sides. For example, a 1080 px screen at density 3
    // gives (1080 − 45·2·4)/4 = 180 px squares.
    int singleWidth = (SystemUtils.getScreenWidthSafe(getActivity()) - Utils.dipToPx(
        (Context) getActivity(), 15f) * 2 * 4) / 4;
    // The expanded height is a quarter of the screen plus five times 13 dp. For example, 1920/4 +
    // 5·39 = 675 px at density 3.
    AniHeight = SystemUtils.getScreenHeight() / 4 + Utils.dipToPx(
        getActivity(), 13f) * 5;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, AniHeight);
    layoutParams.addRule(RelativeLayout.BELOW, emptyView.getId());
    dateThemeLayout.setLayoutParams(layoutParams);
    // Caches each item's layout and ring view and sizes its picture frame as a singleWidth square.
    for (int i = 0; i < 8; i++) {
      dateRelativeLayout[i] = (RelativeLayout) dateThemeLayout
          .findViewById(mDateRes[i]);
      dateRingView[i] = (ImageView) dateThemeLayout
          .findViewById(mDateRingRes[i]);
      FrameLayout frameLayout = (FrameLayout) dateThemeLayout
          .findViewById(mFrameRes[i]);
      frameLayout
          .setLayoutParams(new RelativeLayout.LayoutParams(singleWidth,
              singleWidth));
    }
  }

  private void startShowAnimation() {
    // The items are hidden first so that itemShowAnimation can reveal them one at a time as the
    // panel grows.
    dateRelativeLaysInvisible();
    mCurrentFoldState = EXPANDING;
    mFlodHandler.sendEmptyMessage(0);
  }

  /**
   * Three 100 ms phases: scale from 0 to 1, then shrink to 0.8 from 100 ms, then return to 1 from
   * 200 ms. The set shares one interpolator and applies the scales in turn, giving a short bounce.
   */
  private AnimationSet setItemAnimationShow(final RelativeLayout layout) {
    AnimationSet animationSet;
    Animation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    Animation animation2 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    Animation animation3 = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation1.setDuration(100);
    animation2.setDuration(100);
    animation2.setStartOffset(100);
    animation3.setDuration(100);
    animation3.setStartOffset(200);
    animationSet = new AnimationSet(true);
    animationSet.addAnimation(animation1);
    animationSet.addAnimation(animation2);
    animationSet.addAnimation(animation3);
    animationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // The item becomes visible only when its own animation starts, so items that have not
        // started yet stay hidden.
        layout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // isShowingItemAni, which keeps the fold loop idle, is cleared here when an item finishes
        // while animationNum reads 7.
        if (animationNum == 7) {
          isShowingItemAni = false;
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    return animationSet;
  }

  /**
   * Each message does one updatePanelLayout step and re-sends itself while the panel is FOLDING or
   * EXPANDING, so the loop runs as fast as the main looper allows. While isShowingItemAni is true
   * a message does nothing and the loop stops.
   */
  private Handler mFlodHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (!isShowingItemAni) {
        updatePanelLayout();
        if (mCurrentFoldState == FOLDING || mCurrentFoldState == EXPANDING) {
          sendEmptyMessage(0);
        }
      }
    }
  };

  /**
   * Zero marks the first step of a fold or expand run. Both end states reset it to zero.
   */
  private long lastUpdateTime = 0;

  /**
   * The first step moves a fixed 30 dp. Later steps move AniHeight × elapsed / 300, so a full run
   * takes about 300 ms; for example, 16 ms at AniHeight 675 moves 36 px.
   */
  private void updatePanelLayout() {
    int gap = 0;
    gap = Utils.dipToPx(getActivity(), 30f);
    if(lastUpdateTime != 0){
       gap = (int) (AniHeight * (SystemClock.uptimeMillis() - lastUpdateTime) / 300);
    }
    lastUpdateTime = SystemClock.uptimeMillis();
    RelativeLayout.LayoutParams  animationParams = (RelativeLayout.LayoutParams) dateThemeLayout
        .getLayoutParams();
    // The current height comes from the view, not the layout params, so each step continues from
    // what is actually on screen.
    int height = dateThemeLayout.getHeight();

    if (mCurrentFoldState == FOLDING) {
      if (height > 0) {
        height -= gap;
      }
      // Clamps to 0, ends the run, and switches the topic header back to its collapsed background.
      if (height <= 0) {
        height = 0;
        mCurrentFoldState = FOLD;
        lastUpdateTime = 0;
        dateTopicTextView.setBackgroundResource(R.drawable.home_dynamic_more_normal);
        L.debug("test", "FOLD");
      }
    }
    if (mCurrentFoldState == EXPANDING) {
      if (height < AniHeight) {
        height += gap;
      }
      // Clamps to AniHeight and ends the run. Setting isShowingItemAni makes any pending handler
      // message do nothing while items animate.
      if (height >= AniHeight) {
        height = AniHeight;
        mCurrentFoldState = EXPANDED;
        lastUpdateTime = 0;
        isShowingItemAni = true;
        L.debug("test", "EXPANDED");
      }
    }
    // The item animations start once the panel passes a third of its height. The animationNum
    // guard in itemShowAnimation means only the first such step starts them.
    if (mCurrentFoldState == EXPANDING && height > AniHeight / 3) {
      itemShowAnimation();
    }
    // The parents, the detail panel and the theme panel are moved by hand by the height change, so
    // each step shows at once without waiting for a layout pass. The params height is then updated
    // so the next delta is measured from it.
    if (height != animationParams.height) {
      int top = dateThemeLayout.getTop();
      int bottom = top + height + animationPanelLayout.getHeight();
      updateViewBottom((View) animationPanelLayout.getParent().getParent(),
          height - animationParams.height);
      updateViewBottom((View) animationPanelLayout.getParent(), height - animationParams.height);
      animationPanelLayout.layout(animationPanelLayout.getLeft(), top + height,
          animationPanelLayout.getRight(), bottom);
      dateThemeLayout.layout(dateThemeLayout.getLeft(), top,
          dateThemeLayout.getRight(), top + height);
      animationParams.height = height;
    }
    // At a resting state a real layout pass is requested, bringing the views back in line with the
    // layout params after the manual layout calls.
    if (mCurrentFoldState == EXPANDED || mCurrentFoldState == FOLD) {
      animationPanelLayout.post(new Runnable() {
        @Override
        public void run() {
          animationPanelLayout.requestLayout();
        }
      });
    }
  }

  private void updateViewBottom(View v, int gap) {
    // Moves only the bottom edge by gap; a negative gap shrinks the view when folding.
    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom() + gap);
  }

  public void setPay() {
    AnchorUtil.report(getActivity(), "EDIT_DATE", "费用");
    CustomDialog customDialog = new CustomDialog(getActivity());
    customDialog.setDialogTitleRes(R.string.date_pay_title);
    customDialog.setCustomViewRes(R.layout.string_item_layout);
    final WheelView wheel = (WheelView) customDialog
        .findViewById(R.id.string_item);
    final String[] payArray = getActivity().getResources().getStringArray(
        R.array.date_pay);
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
        getActivity(), payArray);
    wheel.setViewAdapter(adapter);
    wheel.setCurrentItem(mPayPosition);
    wheel.setViewWidth(140);
    customDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int position = wheel.getCurrentItem();
        mPayPosition = position;
        // Only two pay codes exist: "0" for the first wheel entry and "1" for every other entry.
        if (position == 0) {
          mPayCode = "0";
        } else {
          mPayCode = "1";
        }
        mPayString = payArray[position];
        datePayTextView.setText(mPayString);
      }
    });
    customDialog.setLeftButton(R.string.negative_button, null).show();
  }

  public void setTopic() {
    // If AniHeight was never set, the panel's current height is used as the expanded height
    // instead.
    if (AniHeight == 0) {
      AniHeight = dateThemeLayout.getHeight();
    }
    // Clicks change the panel only at rest: FOLD expands, and EXPANDED shrinks the items and then
    // folds. Clicks during EXPANDING or FOLDING do nothing.
    if (mCurrentFoldState == FOLD) {
      mCurrentFoldState = EXPANDING;
      L.debug("test", "EXPANDING");
      startShowAnimation();
      AnchorUtil.report(getActivity(), "EDIT_DATE", "主题");
    } else if (mCurrentFoldState == EXPANDED) {
      isShowingItemAni = true;
      itemDispearAnimation();
    }
  }

  public void setGift() {
    AnchorUtil.report(getActivity(), "EDIT_DATE", "礼物");
    CustomDialog customDialog = new CustomDialog(getActivity());
    customDialog.setDialogTitle("设置约会礼物");
    customDialog.setCustomViewRes(R.layout.string_item_layout);
    final WheelView wheel = (WheelView) customDialog
        .findViewById(R.id.string_item);
    // The same two labels initViews picks from by gender, so giftType indexes both places the same
    // way.
    final String [] giftArray = {"报名不需要礼物", "收礼物，只约有诚意的人"};
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
        getActivity(), giftArray);
    wheel.setViewAdapter(adapter);
    wheel.setCurrentItem(giftType);
    wheel.setViewWidth(240);
    customDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int position = wheel.getCurrentItem();
        giftType = position;
        dateGiftTextView.setText(giftArray[position]);
      }
    });
    customDialog.setLeftButton(R.string.negative_button, null).show();
  }

  public void setTime() {
    AnchorUtil.report(getActivity(), "EDIT_DATE", "时间");
    CustomDialog customDialog = new CustomDialog(getActivity());
    customDialog.setDialogTitleRes(R.string.date_time_title);
    customDialog.setCustomViewRes(R.layout.string_item_layout);
    final WheelView wheel = (WheelView) customDialog
        .findViewById(R.id.string_item);
    final String [] timeArray = getActivity().getResources().getStringArray(
        R.array.date_time);
    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
        getActivity(), timeArray);
    wheel.setViewAdapter(adapter);
    wheel.setCurrentItem(mTimePosition);
    wheel.setViewWidth(140);
    customDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int position = wheel.getCurrentItem();
        mTimePosition = position;
        // Positions 0 and 1 map to codes "0" and "1" with their wheel text. Any later position
        // maps to "2", a specific date, with the text left null until the picker fills it.
        if (position == 0) {
          mTimeCode = "0";
          mTimeString = timeArray[position];
        } else if (position == 1) {
          mTimeCode = "1";
          mTimeString = timeArray[position];
        } else {
          mTimeCode = "2";
          mTimeString = null;
        }
        L.info(this,"xie mTimecode"+mTimeCode);
        // The last wheel entry opens the date picker; other entries show their label at once.
        if (position == timeArray.length - 1) {
          setDetailTime();
        } else {
          dateTimeTextView.setText(mTimeString);
          dateTimeTextView.setTextColor(0xff838383);
        }
      }
    });
    customDialog.setLeftButton(R.string.negative_button, null).show();
  }

  public void setDetailTime() {
    new DateTimePickerTask(getActivity(),getString(R.string.date_time_title)) {

      @Override
      public void onDateSelected(String year, String month,
          String day, long utcDate) {
        // A confirmed date fills the text from the year, month and day, and keeps the returned
        // value for the specialTime parameter.
        mTimeString = getString(R.string.date_time_totext, year, month, day);
        dateTimeTextView.setText(mTimeString);
        dateTimeTextView.setTextColor(0xff838383);
        mDateTime = utcDate;
      }

      @Override
      public DialogInterface.OnClickListener getCancelListener() {
        return new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancelling clears both the text and the code, so submission stays blocked until a
            // time is chosen again. mTimePosition keeps the last wheel entry.
            mTimeString = null;
            mTimeCode = null;
            dateTimeTextView.setText(getString(R.string.date_time_default));
            dateTimeTextView.setTextColor(0xffa8abb0);
          }
        };
      }
    }.showDialog();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.date_head_lay0:
        setTopic();
        break;
      case R.id.date_head_lay1:
        setPay();
        break;
      case R.id.date_head_lay2:
        setTime();
        break;
      case R.id.date_head_lay_gift:
        setGift();
        break;
      case R.id.date_head_lay4:
      // Tapping the description does the same delayed scroll to the bottom as the touch listener
      // in initViews.
      case R.id.date_detail_launch:
    	  L.info(this,"xie   clicked");
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            int scrollHeight = mAllLayout.getMeasuredHeight()
                - mScrollView.getHeight();
            if (scrollHeight > 0) {
              mScrollView.scrollTo(0, scrollHeight);
            }
          }
        }, 100);
        break;
      case R.id.date_post:
    	  AnchorUtil.report(getActivity(), "EDIT_DATE", "发起约会");
        // The checks run in order and only the first failure is shown: time still at its default,
        // location equal to the placeholder or blank, then no topic chosen.
        if (datePayTextView.getText().equals(null)) {
          ToastUtils.showToast(
              getActivity(), R.string.date_reminder);
        } else if (dateTimeTextView.getText().equals(
            getString(R.string.date_time_default))) {
          ToastUtils.showToast(
              getActivity(), R.string.date_time_reminder);
        } else if (dateLocationTextView.getText().toString().equals(
            getString(R.string.date_location_default))
            || dateLocationTextView.getText().toString().trim().isEmpty()) {
          ToastUtils.showToast(
              getActivity(), R.string.date_address_reminder);
        } else if (choiceTopic == 8) {
          ToastUtils.showToast(
              getActivity(), "请选择主题");
        } else {
          L.info(this,"xie dateLocationTextView"+dateLocationTextView.
        		  getText());
          // The progress dialog is shown before the task starts; handleResult dismisses it on
          // every path.
          mProgressDialog.show();
          new DateSubmitTask().execute();
        }

        break;
      default:
        break;
    }
  }

  /**
   * submitDate runs off the main thread and handleResult runs back on the main thread with its
   * result.
   */
  private class DateSubmitTask extends AsyncTask<Integer, Void, JSONAddDate> {

    @Override
    protected JSONAddDate doInBackground(Integer... unused) {
      return submitDate(unused);
    }

    @Override
    protected void onPostExecute(JSONAddDate result) {
      handleResult(result);
    }

    protected JSONAddDate submitDate(Integer... unused) {
      JSONAddDate result = null;
      List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
      // The topic index, pay code, time code and gift index are sent as decimal strings.
      pairs.add(new BasicNameValuePair("datingType", choiceTopic+""));
      pairs.add(new BasicNameValuePair("payType", mPayCode));
      pairs.add(new BasicNameValuePair("timeType", mTimeCode));
      pairs.add(new BasicNameValuePair("applyType", giftType+""));
      // With no time code, no request is sent and null is returned. handleResult then dismisses
      // the dialog and shows the failure text.
      if (mTimeCode == null) {
        return result;
      } else if (mTimeCode.equals("2")) {
        // The date value is added only for code "2", the specific-date time type.
        pairs.add(new BasicNameValuePair("specialTime", "" + mDateTime));
      }
      pairs.add(new BasicNameValuePair("address", mLocationString));
      pairs.add(new BasicNameValuePair("desc", mDetailString));
      // The user id from Utils.getUserId is sent under the access_token key.
      pairs.add(new BasicNameValuePair("access_token",
          Utils.getUserId(getActivity())));
      String response = HttpUtils.postFormLegacy(
          getActivity(), ApiUrls.ADD_DATING, pairs);
      // An empty response, or JSON that fails to parse, yields null and shows the failure text.
      if (!TextUtils.isEmpty(response)) {
        try {
          result = new Gson().fromJson(response, JSONAddDate.class);
          if (result != null) {
            return result;
          }
        } catch (Exception e) {
          L.error(e);
        }
      }
      return null;
    }

    protected void handleResult(JSONAddDate result) {
      // Dismissing before the activity check means the dialog is closed even if the fragment has
      // been detached.
      if (mProgressDialog != null && mProgressDialog.isShowing()){
        mProgressDialog.dismiss();
      }
      // A detached fragment has no activity for toasts or for finishing, so the result is dropped.
      if (getActivity() == null) {
        return;
      }
      if (result != null) {
        // A code that does not parse becomes 0, which matches none of the special cases below and
        // falls through to the generic failure toast.
        final int code = NumberUtils.parseInt(result.code, 0);
        if (result.isSuccess()) {
          L.info(this,"DaoPushSynTask");
          ToastUtils.showToast(
              getActivity(), R.string.date_success);
          Intent intent = new Intent("dating_published");
          getActivity().sendBroadcast(intent);
          // On success the draft is wiped so the next launch starts fresh, then the activity
          // returns RESULT_OK and closes.
          initDating();
          getActivity().setResult(Activity.RESULT_OK);
          getActivity().finish();
        } else if (code == 547) {
          AnchorUtil.report(getActivity(), "uploadavatar",
              "uploadavatar_dating");
          UploadAvatarDialog(getActivity(), DateLaunchFragment.this);
        } else if (code == 598) {
          ToastUtils.showAlert(getActivity(),R.string.contact_warning);
        } else if (code == 3107) {
          ToastUtils.showToast(getActivity(),
                  R.string.date_location_null);
        } else if (code == 3109) {
          ToastUtils.showToast(getActivity(),
              R.string.date_lunch_max);
        }else {
          ToastUtils.showToast(
              getActivity(), R.string.publish_failed_text);
        }
      } else {
        ToastUtils.showToast(
            getActivity(), R.string.publish_failed_text);
      }
    }
  }

  public void showInputMethod() {
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Toggles the keyboard, forcing it to show if it is hidden.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
          InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }

  public void collapseSoftInputMethod() {
    L.info(this,"xie in");
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Uses the decor view's window token, so the keyboard hides whichever field has focus.
      imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
          .getWindowToken(), 0);
    }
  }

  private void UploadAvatarDialog(final Context context,
      final Fragment fragment) {
    // The dialog is built on the main looper. A BadTokenException while showing it
    // becomes a toast instead.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          CustomDialog customDialog = new CustomDialog(context);
          customDialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
          customDialog.setMessageRes(R.string.upload_avatar_dialog_msg);
          customDialog.setRightButton(R.string.avatar_setting_fragment_title,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The confirm button starts the avatar upload screen.
                  setProfileAvatar(context, fragment);
                }
              });
          customDialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null).show();
        } catch (WindowManager.BadTokenException e) {
          ToastUtils.showToastSafely(context,
              R.string.avatar_invalid_msg);
        }
      }
    });
  }


  public void setProfileAvatar(Context context, final Fragment fragment) {
    // Opens the upload screen in edit mode 1 for REQUEST_UPLOAD_AVATAR, so the result reaches
    // onActivityResult.
    Intent nt = new Intent(getActivity(), UploadAvatarActivity.class);
    nt.putExtra("edit_avatar_mode", 1);
    startActivityForResult(nt, REQUEST_UPLOAD_AVATAR);
  }

  public void initDating() {
    // The pay text is reset to the first entry, which matches mPayCode "0" set below.
    mPayString = getResources()
        .getStringArray(R.array.date_pay)[0];

    mTimeString = null;
    mPayPosition = 0;
    mTimePosition = 0;
    mLocationString = null;
    mDetailString = null;
    mDateTime = 0;
    mPayCode = "0";
    // A null time code means a time must be chosen again before submitting.
    mTimeCode = null;
  }

  @Override
  public void onBackClick() {
    // The activity finishes only when handleBack does not consume the event; the keyboard is
    // hidden either way.
    if (!handleBack()) {
      getActivity().finish();
    }
    collapseSoftInputMethod();
  }

  @Override
  public boolean onBackPressed() {
    collapseSoftInputMethod();
    // Returning false lets the activity carry on with its default back handling after the keyboard
    // is hidden.
    return false;
  }

  /**
   * True while item scale animations play. mFlodHandler ignores its messages while it is set.
   */
  private boolean isShowingItemAni = false;

  private void dateRelativeLaysInvisible() {
    for (int i = 0; i < 8; i++) {
      dateRelativeLayout[i].setVisibility(View.INVISIBLE);
    }
  }

  private void itemShowAnimation() {
    // The guard makes the sequence start only once per reveal: animationNum stays below 8 until
    // all eight runnables have run.
    if (animationNum == 8) {
      animationNum = 0;
      for (int i = 0; i < 8; i++) {
        dateRelativeLayout[i].setVisibility(View.INVISIBLE);
        // Each runnable animates dateRelativeLayout[animationNum] rather than item i. This relies
        // on the staggered posts running in order, with each one incrementing the index for the
        // next.
        dateRelativeLayout[i].postDelayed(new Runnable() {
          @Override
          public void run() {
            dateRelativeLayout[animationNum].clearAnimation();
            dateRelativeLayout[animationNum]
                .startAnimation(setItemAnimationShow(dateRelativeLayout[animationNum]));
            animationNum++;
          }
        }, i * GAP_TIME);
        // The tag holds the item index, which the click listener reads back as the chosen topic.
        dateRelativeLayout[i].setTag(i);
        dateRelativeLayout[i].setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            choiceTopic = (Integer) v.getTag();
            dateTopicTextView.setText(DATE_TITLE[choiceTopic]);
            dateTopicTextView.setTextColor(0xff838383);
            // The choice is saved so initViews can restore it on a later launch; then the items
            // shrink and the panel folds.
            PrefHelper.putInt2("dateTopic", choiceTopic);
            itemDispearAnimation();
          }
        });
      }
      dateTopicTextView.setBackgroundResource(R.drawable.dating_title_text_bg);
    }
  }

  /**
   * Counts end callbacks. Each callback hides the layout at this index, not the one that ended,
   * and the eighth callback starts the fold.
   */
  private int dispearNum =0;
  private void itemDispearAnimation() {
    for (int i = 0; i < 8; i++) {
      dateRelativeLayout[i].clearAnimation();
      Animation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      // The chosen item shrinks over 500 ms against 200 ms for the rest, so it is the last one to
      // disappear. With no topic chosen (8), every item takes 200 ms.
      if (i == choiceTopic) {
        animation.setDuration(500);
      } else {
        animation.setDuration(200);
      }
      // fillAfter keeps shrunk items at scale 0 until clearAnimation is called before the next
      // show.
      animation.setFillAfter(true);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          L.info(this,"xie dispearbum"+dispearNum);
          dateRelativeLayout[dispearNum].setVisibility(View.INVISIBLE);
          // After the eighth end callback the counter resets and the fold loop starts from the
          // current panel height.
          if (dispearNum== 7) {
            isShowingItemAni = false;
            mCurrentFoldState = FOLDING;
            dispearNum = 0;
            mFlodHandler.sendEmptyMessage(0);
          }else{
            dispearNum++;
          }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      dateRelativeLayout[i].startAnimation(animation);
    }
  }
}
