/*
 * Builds the avatar-rating panel that sits under a profile header. It lets the viewer pick a star
 * rating, submits it off the main thread, then slides the panel out and back in to show the
 * viewer's score next to the average. setData stores the profile state and calls initView, which
 * inflates the panel, wires the rating bar and lets refreshViews choose which parts are visible.
 * bindRateAvatar must supply the rated avatar before the viewer rates, and setSendMessageListener
 * supplies the picture-picking and ask-for-avatar callbacks. Avatar statuses "0", "2" and "3" turn
 * the panel into an edit or ask-for-avatar mode. Otherwise the rating state and whether viewer and
 * target share a gender decide what shows.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONRateAvatar;
import com.netease.huatian.jsonbean.JSONRateAvatarResult;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RateAvatarView extends RelativeLayout {

    private TextView scoreView;

    private TextView averageScoreView;

    private TextView yourScoreView;

    private RatingBar rateBar;

    private TextView rateBarTitleView;

    /**
     * Static, so every instance shares it; each initView refreshes it through updateScreenWidth,
     * and getCalculatedWidth returns it.
     */
    private static int screenWidth;

    private View bottomView;

    /**
     * Optional; every use is null-checked, so a view with no listener still rates but reports no
     * loading or result.
     */
    private RateViewListener rateViewListener;
    /**
     * Supplied by bindRateAvatar; submitRate reads its avatarUserId on the IO thread, so it must
     * be bound before the user touches the rating bar.
     */
    private JSONRateAvatar rateAvatar;
    private String source;

    /**
     * Must be set through setSendMessageListener before the upload dialog, the set-avatar button
     * or the ask button can be tapped, because those handlers call it directly.
     */
    private SendMessageListener listener;

    private TextView avatarApplyView;

    private TextView avatarDetailView;

    private String targetGender;

    private TextView otherAverageScoreView;

    private TextView otherAverageTitleView;

    private View otherAverageScoreLayout;

    /**
     * Negative values are displayed as 0, and refreshViews writes the clamped 0 back into this
     * field in some branches.
     */
    private float averageScore;

    private boolean isRated;

    // 是否是我的个人主页的头像公示的标识
    private boolean isOwnProfile;

    private TextView givenScoreView;

    private Float givenScore;

    /**
     * Formatted into the total-count strings built in refreshViews.
     */
    private int totalRateCount;

    private View averageRateTextView;

    private View editAvatarButtonLayout;
    private String targetUserId;

    /**
     * Values "0", "2" and "3" send refreshViews into the avatar edit/ask branch instead of the
     * rating branches.
     */
    private String avatarStatus;

    /**
     * Computed in initView by comparing the viewer's gender code with targetGender parsed as an
     * integer; only consulted when isRated is true.
     */
    private boolean isSameGender;

    /**
     * Viewer's avatar flag, re-read on every initView.
     */
    String userRole;

    /**
     * 头像评分是否受限（头像标识为 "0"、"2"、"3" 时受限）
     */
    boolean avatarRateRestricted;

    /**
     * Assigns the static field and returns the same value in one expression.
     */
    public static int updateScreenWidth(Context context) {
        return screenWidth = SystemUtils.getScreenWidthSafe(context);
    }

    public RateAvatarView(Context context) {
        super(context);
    }

    public RateAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on every setData call; it rebuilds the panel from scratch and re-attaches all
     * listeners, so state from an earlier call does not carry over into the views.
     */
    private void initView(Context context) {
        setBackgroundResource(R.color.white);
        updateScreenWidth(context);
        LayoutParams rateAvatarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomView = RelativeLayout.inflate(context, R.layout.rate_avatar_bottom, null);
        // Panel is as wide as the screen and 110 dp tall, converted to pixels.
        LayoutParams bottomParams = new LayoutParams(screenWidth, Utils.dipToPx(context, 110.0F));
        bottomParams.addRule(RelativeLayout.BELOW, R.id.profile_head_root);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Clears previous children first so repeated setData calls do not stack several panels.
        removeAllViews();
        addView(bottomView, bottomParams);
        averageScoreView = findViewById(R.id.average_score);
        yourScoreView = findViewById(R.id.your_score);
        rateBar = findViewById(R.id.rate_bar);
        rateBarTitleView = findViewById(R.id.rate_bar_title);
        scoreView = findViewById(R.id.score);
        averageRateTextView = findViewById(R.id.average_rate_text);
        editAvatarButtonLayout = findViewById(R.id.edit_avatar_button_linear);
        otherAverageScoreLayout = findViewById(R.id.other_average_score_linear);
        yourScoreView = findViewById(R.id.your_score);
        averageScoreView = findViewById(R.id.average_score);
        avatarApplyView = findViewById(R.id.avatar_status_apply);
        avatarDetailView = findViewById(R.id.avatar_status_detail);

        avatarApplyView = findViewById(R.id.avatar_status_apply);
        avatarDetailView = findViewById(R.id.avatar_status_detail);
        givenScoreView = findViewById(R.id.given_score_num);

        otherAverageScoreView = findViewById(R.id.other_averager_score);
        otherAverageTitleView = findViewById(R.id.other_average_score_title);

        userRole = UserPageInfoUtils.getAvatarFlag();
        // Restriction is based on the viewer's own flag, while avatarStatus describes the profile
        // owner's avatar.
        avatarRateRestricted = "0".equals(userRole) || "2".equals(userRole) || "3".equals(userRole);

        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                /**
                 * {@link fromUser}
                 * 根据这个参数判断用户是否主动调整了分数。
                 */
                if (!fromUser) {
                    return;
                }
                // A restricted viewer rating someone else is offered an avatar upload instead; the
                // left button's empty handler only lets the dialog close.
                if (!isOwnProfile && avatarRateRestricted) {
                    CustomDialog dialog = new CustomDialog(getContext());
                    dialog.setMessageRes(R.string.feature_face_dialog_message);
                    dialog.setRightButton(R.string.feature_face_score_uploadavatar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.pickPicture();
                        }
                    });
                    dialog.setLeftButton(R.string.feature_face_score_unloadavatar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                    //如果弹出了上传头像的dialog，需要把评分还原为初始状态
                    rateBar.setProgress(0);
                    return;
                }
                // Rounds the bar value to whole stars, e.g. 3.5 becomes 4.
                int ratingInt = Math.round(rating);
                rateBarTitleView.setVisibility(View.GONE);
                scoreView.setVisibility(View.VISIBLE);
                // Integer addition happens before the string concatenation, so the text is twice
                // the star count, e.g. 4 stars gives "8".
                String gradeScore = String.format(getContext().getString(R.string.feature_like_grade_score), ratingInt + ratingInt + "");
                SpannableString spStr = new SpannableString(gradeScore);
                // Enlarges every character except the last two to 35 dp, which relies on the
                // format string ending in a two-character suffix.
                spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                        0, gradeScore.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(spStr);
                // Passes the star count; submitRate doubles it for the server.
                submitRate(ratingInt);
            }
        });

        // targetGender must be a numeric string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        isSameGender = GenderUtils.getGender() == Integer.parseInt(targetGender);
        refreshViews();
    }

    /**
     * Reports the source if one was bound, shows loading, then calls ProfileDataApi.rateAvatar on
     * the IO scheduler and handles the outcome on the main scheduler. The success and error paths
     * both turn loading off before touching the views.
     */
    private void submitRate(final int rating) {
        if (!TextUtils.isEmpty(source)) {
            AnchorUtil.report(getContext(), "facevote", source);
        }
        if (rateViewListener != null) {
            rateViewListener.setLoading(true);
        }
        Single.create(new SingleOnSubscribe<JSONRateAvatarResult>() {
            @Override
            public void subscribe(SingleEmitter<JSONRateAvatarResult> emitter) {
                // Sends the doubled score, e.g. 4 stars posts 8, which matches the number shown
                // during rating.
                JSONBase result = ProfileDataApi.rateAvatar(getContext(), rateAvatar.avatarUserId, rating * 2);
                boolean success = result != null && result.isSuccess();
                // Any result that is not a success ends in onError, which clears the given score.
                if(success){
                    emitter.onSuccess((JSONRateAvatarResult)result);
                }else{
                    if(result==null){
                        // A null result is treated as a network failure and gets a throttled
                        // toast; a non-null failure reaches onError without a toast.
                        CustomToast.showThrottledShortToast(getContext(), R.string.net_err);
                    }
                    emitter.onError(new IllegalStateException("rate avatar failed"));
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONRateAvatarResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(JSONRateAvatarResult result) {
                        if (rateViewListener != null) {
                            rateViewListener.setLoading(false);
                        }
                        Context context = getContext();
                        // The submit tip is shown once; the flag is stored in preferences so later
                        // successful ratings skip it.
                        boolean isShowedTips = PrefHelper.getBoolean2("show_submit_rate_tip", false);
                        if (!isShowedTips) {
                            PrefHelper.putBoolean3("show_submit_rate_tip",true);
                            CustomToast.showThrottledShortToast(context, R.string.submit_rate_tips);
                        }
                        // Passes the doubled score the viewer gave and the score returned by the
                        // server, which the animation shows as the average.
                        showResultAnimation(rating * 2, result.score);
                        if (rateViewListener != null) {
                            rateViewListener.onRateSuccess(rateAvatar, result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (rateViewListener != null) {
                            rateViewListener.setLoading(false);
                        }
                        // Resetting the bar fires the rating listener with fromUser false, so it
                        // does not resubmit; the title view replaces the score again.
                        rateBar.setProgress(0);
                        scoreView.setVisibility(View.GONE);
                        rateBarTitleView.setVisibility(View.VISIBLE);
                        L.error(e);
                    }
                });
    }

    /**
     * Swaps the texts only when the slide-out animation ends, so the change happens while the
     * panel is off screen, then slides the panel back in from the right.
     */
    private void showResultAnimation(final int score, final float averageScore) {
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_left_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scoreView.setVisibility(View.GONE);
                givenScoreView.setVisibility(View.GONE);
                averageScoreView.setVisibility(View.VISIBLE);
                averageRateTextView.setVisibility(View.VISIBLE);
                // Negative averages are shown as 0.
                float fixAverageScore = (averageScore < 0 ? 0 : averageScore);
                // Float concatenation always yields a decimal form, e.g. 7.5f gives "7.5" and 8f
                // gives "8.0"; the span again leaves the last two characters at normal size.
                String gradeScore = String.format(getContext().getString(R.string.feature_like_grade_score), fixAverageScore + "");
                SpannableString spStr = new SpannableString(gradeScore);
                spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                        0, gradeScore.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                averageScoreView.setText(spStr);
                // The cast to float makes an integer score render as "8.0" rather than "8",
                // matching the average's format.
                gradeScore = String.format(getContext().getString(R.string.feature_like_grade_score), (float) score + "");
                spStr = new SpannableString(gradeScore);
                spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                        0, gradeScore.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                yourScoreView.setText(spStr);
                rateBar.setVisibility(View.GONE);
                Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_right_in);
                bottomView.startAnimation(inAnimation);
            }
        });
        bottomView.startAnimation(outAnimation);
    }

    private void refreshViews() {
        // The asked flag is keyed by target user id plus session token, so it is remembered
        // separately for each target and each session.
        boolean avatarAsked = PrefHelper.getBoolean2("avatar_ask" + targetUserId + Utils.getSessionToken(getContext()), false);

        if ("0".equals(avatarStatus) || "2".equals(avatarStatus) || "3".equals(avatarStatus)) {
            editAvatarButtonLayout.setVisibility(View.VISIBLE);
            givenScoreView.setVisibility(View.GONE);
            // Owners of a restricted avatar get only a set-avatar button that opens the picture
            // picker.
            if (isOwnProfile) {
                avatarApplyView.setVisibility(View.VISIBLE);
                avatarDetailView.setVisibility(View.GONE);
                avatarApplyView.setText(R.string.set_avatar_title);
                avatarApplyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.pickPicture();
                    }
                });
            } else {
                // Status "0" offers other viewers neither the ask button nor the detail text.
                if ("0".equals(avatarStatus)) {
                    avatarDetailView.setVisibility(View.GONE);
                    avatarApplyView.setVisibility(View.GONE);
                } else {
                    avatarApplyView.setVisibility(View.VISIBLE);
                    avatarDetailView.setVisibility(View.VISIBLE);
                    avatarApplyView.setText(R.string.ask_true_avatar);
                    // An earlier ask shows the disabled, greyed button with no click handler
                    // attached.
                    if (avatarAsked) {
                        avatarApplyView.setEnabled(false);
                        avatarDetailView.setText(R.string.avatar_status_detail_asked);
                        avatarApplyView.setBackgroundResource(R.drawable.profile_avatar_asked_shape);
                        avatarApplyView.setTextColor(0x7fff4e4a);
                    } else {
                        avatarDetailView.setText(R.string.avatar_status_detail);
                        avatarApplyView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener's ask value works as an in-flight flag: it is set
                                // before the task starts and cleared in onPostExecute, so repeated
                                // taps send one request at a time.
                                if (!listener.getAskValue()) {
                                    listener.setAskValue(true);
                                    new SendMessageTask(getContext()).execute();
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Not rated: the owner sees an average and a set-avatar button, and other viewers see
            // the average text.
            if (!isRated) {
                givenScoreView.setVisibility(View.GONE);
                if (isOwnProfile) {
                    View yourAvagerLinear = findViewById(R.id.your_average_score_linear);
                    String totalScore = String.format(getContext().getString(R.string.feature_face_score_total_my_num), totalRateCount);
                    TextView yourAverageScore = yourAvagerLinear.findViewById(R.id.your_averager_score);
                    TextView yourAverageTitle = yourAvagerLinear.findViewById(R.id.your_average_score_title);
                    averageRateTextView.setVisibility(View.GONE);
                    findViewById(R.id.rate_bar_relatiev).setVisibility(View.GONE);
                    yourAvagerLinear.setVisibility(View.GONE);
                    SpannableString spStr = new SpannableString(totalScore);
                    spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                            2, totalScore.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    givenScoreView.setText(spStr);
                    averageScore = averageScore < 0 ? 0 : averageScore;
                    yourAverageScore.setText(String.valueOf(averageScore));
                    // Target gender "2" selects the "her" title; any other value selects "his".
                    int titleId = "2".equals(targetGender) ? R.string.her_average_score : R.string.his_average_score;
                    // When targetUserId equals the session token, the "your" title is used instead
                    // of the gender-based one.
                    yourAverageTitle.setText(targetUserId.equals(Utils.getSessionToken(getContext()))
                            ? R.string.your_average_score : titleId);
                    rateBar.setVisibility(View.GONE);
                    editAvatarButtonLayout.setVisibility(View.VISIBLE);
                    avatarApplyView.setVisibility(View.VISIBLE);
                    avatarDetailView.setVisibility(View.GONE);
                    avatarApplyView.setText(R.string.set_avatar_title);
                    avatarApplyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.pickPicture();
                        }
                    });
                } else {
                    averageRateTextView.setVisibility(View.VISIBLE);
                    String totalScore = String.format(getContext().getString(R.string.feature_face_score_total_num), totalRateCount);
                    SpannableString spStr = new SpannableString(totalScore);
                    spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                            2, totalScore.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    givenScoreView.setText(spStr);
                    yourScoreView.setText(givenScore + "");
                    averageScoreView.setText(averageScore + "");
                }
            } else {
                // Rated and same gender: the other-average row replaces the rating bar.
                if (isSameGender) {
                    otherAverageScoreLayout.setVisibility(View.VISIBLE);
                    givenScoreView.setVisibility(View.GONE);
                    int titleId = "2".equals(targetGender) ? R.string.her_average_score : R.string.his_average_score;
                    String totalScore = String.format(getContext().getString(R.string.feature_face_score_total_num), totalRateCount);
                    SpannableString spStr = new SpannableString(totalScore);
                    spStr.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(getContext(), 35.0F)),
                            2, totalScore.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    givenScoreView.setText(spStr);
                    if (averageScore < 0) {
                        averageScore = 0;
                    }
                    otherAverageScoreView.setText(averageScore + "");
                    otherAverageTitleView.setText(getContext().getResources().getString(titleId));
                } else {
                    // Rated and of a different gender: the rating bar is shown and the edit
                    // buttons are hidden.
                    findViewById(R.id.rate_bar_relatiev).setVisibility(View.VISIBLE);
                    editAvatarButtonLayout.setVisibility(View.GONE);
                    givenScoreView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Host callbacks for the ask-for-avatar flow and for opening the picture picker.
     */
    public interface SendMessageListener {
        void setAskValue(boolean value);

        boolean getAskValue();

        void pickPicture();
    }

    /**
     * Host callbacks that toggle a loading indicator and receive a successful rating result.
     */
    public interface RateViewListener {
        void setLoading(boolean loading);

        void onRateSuccess(JSONRateAvatar rateAvatar, JSONRateAvatarResult rateResult);
    }

    /**
     * Posts an ask-for-avatar request in the background and updates the ask button on the main
     * thread.
     */
    class SendMessageTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
        private Context context;

        SendMessageTask(Context context) {
            this.context = context;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            paramList.add(new BasicNameValuePair("toUserId", targetUserId));
            paramList.add(new BasicNameValuePair("type", "2"));
            String jsonStr = HttpUtils.postFormLegacy(context, ApiUrls.ASK_FOR_AVATAR, paramList);
            // The raw response goes to the shared error handler before it is parsed here.
            ResultParser.handleErrorResponse(context, jsonStr);
            HashMap<String, Object> map = new HashMap<>();
            // Any exception while parsing leaves the map empty, which onPostExecute treats as
            // failure.
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int code = jsonObj.getInt("code");
                map.put("code", code);
            } catch (Exception e) {
                L.error(e);
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> map) {
            super.onPostExecute(map);
            // Only code 1 counts as success; the isEmpty check short-circuits before the unboxing
            // cast. On success the preference is stored, so later refreshViews calls show the
            // asked state.
            if (!map.isEmpty() && (int) map.get("code") == 1) {
                avatarApplyView.setEnabled(false);
                avatarApplyView.setBackgroundResource(R.drawable.profile_avatar_asked_shape);
                avatarApplyView.setTextColor(0x7fff4e4a);
                PrefHelper.putBoolean3("avatar_ask" + targetUserId + Utils.getSessionToken(getContext()), true);
                avatarDetailView.setText(R.string.avatar_status_detail_asked);
            }
            // Runs whether or not the request succeeded, so a failed ask can be retried.
            listener.setAskValue(false);
        }
    }

    /**
     * Returns the shared static width from the most recent updateScreenWidth call by any instance.
     */
    public int getCalculatedWidth() {
        return screenWidth;
    }

    public void setSendMessageListener(SendMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the profile state and rebuilds the whole panel; the view has no content until this is
     * called.
     */
    public void setData(String targetGender, String targetUserId, float averageScore, boolean isRated, String avatarStatus, boolean isOwnProfile, Float givenScore, int totalRateCount) {
        this.targetGender = targetGender;
        this.averageScore = averageScore;
        this.targetUserId = targetUserId;
        this.isRated = isRated;
        this.avatarStatus = avatarStatus;
        this.isOwnProfile = isOwnProfile;
        this.givenScore = givenScore;
        this.totalRateCount = totalRateCount;
        initView(getContext());
    }

    /**
     * Only stores its arguments and does not refresh the views; it must be called before the
     * viewer rates, because submitRate reads all three fields.
     */
    public void bindRateAvatar(JSONRateAvatar rateAvatar, RateViewListener listener, String source) {
        this.source = source;
        this.rateViewListener = listener;
        this.rateAvatar = rateAvatar;
    }

}
