/*
 * Shows two overlay views inside a container supplied by the caller. The first is a recommendation
 * card that slides in from the top with a ten-second ignore countdown. The second is a call prompt
 * whose backdrop fades in while its content slides up from the bottom. Each view is inflated on
 * first use, added to the container once, and then reused by toggling its visibility around the
 * animations. After a show animation ends, a hide Runnable is posted through ThreadHelp for ten
 * seconds; taps on the view's buttons remove that Runnable and hide the view at once. cancelTimers
 * and release drop the pending hide tasks, and release also stops the countdown.
 */
package com.netease.huatian.phone;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.phone.bean.SystemRecommendPushResult;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CountDownTextView;
import com.netease.huatian.view.RoundedImageView;

public class PhoneMatchHelper {

    Context context;
    ViewGroup container;
    View pushRootView;
    View globalCallView;
    View callContentView;
    CountDownTextView countDownTv;

    public PhoneMatchHelper(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Posted ten seconds after the push card finishes sliding in. It is removed before each repost
     * and by any tap that hides the card early.
     */
    Runnable hidePushTask = new Runnable() {
        @Override
        public void run() {
            hidePushView();
        }
    };
    /**
     * The matching task for the call prompt, posted when the prompt's slide-up finishes.
     */
    Runnable hideCallTask = new Runnable() {
        @Override
        public void run() {
            hideCallView();
        }
    };

    private int stateIdle = 0;
    private int statePush = stateIdle + 1;
    private int stateCall = statePush + 1;
    private int stateGlobal = stateCall + 1;

    /**
     * Runs on every showPushView and rebinds the countdown and button listeners, so a tap on the
     * call button reaches the most recent clickListener.
     */
    private void bindPushListeners(final SystemRecommendPushResult result, final View.OnClickListener clickListener){
        countDownTv.setOnTickListener(new CountDownTextView.CountDownTextViewListener() {

            @Override
            public void onStart2(TextView view) {
                view.setText("忽略");
            }

            @Override
            public void onTick(long millisUntilFinished, TextView view) {
                // Shows whole seconds left, using integer division: 9,500 ms remaining displays 9.
                view.setText("忽略" + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish(TextView view) {
                view.setText("忽略");
                // Firing the ignore view's own click hides the card through the click listener
                // below, the same as a user tap.
                view.performClick();
            }
        });
        countDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadHelp.removeCallbacks(hidePushTask);
                hidePushView();
            }
        });

        pushRootView.findViewById(R.id.push_do_call_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadHelp.removeCallbacks(hidePushTask);
                hidePushView();
                if(clickListener != null) clickListener.onClick(view);
            }
        });
    }

    /**
     * Loads the fade animation and forces a 500 ms duration; the listener may be null, as
     * showCallView passes it.
     */
    void fadeView(View view, boolean fadeIn, Animation.AnimationListener listener) {
        Animation animation = null;
        if (fadeIn) {
            animation = android.view.animation.AnimationUtils.loadAnimation(context,
                    R.anim.abc_fade_in);
        } else {
            animation = android.view.animation.AnimationUtils.loadAnimation(context,
                    R.anim.abc_fade_out);
        }
        animation.setDuration(500);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Null views are ignored, and the slide always runs for 500 ms whatever duration the resource
     * defines.
     */
    void slideBottom(View view, boolean slideIn, Animation.AnimationListener listener) {
        if (view == null)
            return;
        Animation animation = null;
        if (slideIn) {
            animation = AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_bottom);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        }

        animation.setDuration(500);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Unlike slideBottom, this keeps the duration defined in the animation resource.
     */
    void slideFromTop(View view, boolean slideIn, Animation.AnimationListener listener) {
        if (view == null)
            return;
        Animation animation;
        if (slideIn) {
            animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
        }

        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public void cancelTimers(){
        ThreadHelp.removeCallbacks(hidePushTask);
        ThreadHelp.removeCallbacks(hideCallTask);
    }

    /**
     * Fades the backdrop and slides the content down at the same time, and the end of each
     * animation sets the whole view GONE. Returns true only when the prompt was visible and hiding
     * started, and false when there was nothing to hide.
     */
    public boolean hideCallView() {
        if (globalCallView != null && globalCallView.getVisibility() == View.VISIBLE) {
            fadeView(globalCallView, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    globalCallView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            slideBottom(callContentView, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    globalCallView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the card was visible and the slide-out started. The card stays
     * VISIBLE until the animation ends; then it is set GONE and the countdown is cancelled.
     */
    public boolean hidePushView() {
        if (pushRootView != null && pushRootView.getVisibility() == View.VISIBLE) {
            slideFromTop(pushRootView, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pushRootView.setVisibility(View.GONE);
                    countDownTv.cancel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return true;
        }
        return false;
    }

    public void onResume() {

    }

    public void onPause() {
    }


    public void onDestroy() {

    }


    /**
     * countDownTv exists only after the first showPushView, hence the null check.
     */
    public void release() {
        if (countDownTv != null) {
            countDownTv.cancel();
        }
        ThreadHelp.removeCallbacks(hideCallTask);
        ThreadHelp.removeCallbacks(hidePushTask);
    }

    /**
     * content and clickListener are bound only when the view is first inflated, so later calls
     * reuse the first text and listener. Empty or null content falls back to the default HTML
     * string resource.
     */
    void showCallView(String content, final View.OnClickListener clickListener) {
        if (globalCallView == null) {
            globalCallView = LayoutInflater.from(context).inflate(R.layout.phone_global_call_view, null);
            callContentView = globalCallView.findViewById(R.id.phone_global_call_content_rl);
            // A tap anywhere on the root dismisses the prompt without calling clickListener.
            globalCallView.findViewById(R.id.global_call_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThreadHelp.removeCallbacks(hideCallTask);
                    hideCallView();
                }
            });
            TextView txt = (TextView) globalCallView.findViewById(R.id.phone_global_call_content_tv);
            if (TextUtils.isEmpty(content)) {
                txt.setText(Html.fromHtml(context.getString(R.string.phone_global_call_content)));
            } else {
                txt.setText(Html.fromHtml(content));
            }
            TextView callTv = (TextView) globalCallView.findViewById(R.id.phone_global_call_tv);
            callTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThreadHelp.removeCallbacks(hideCallTask);
                    hideCallView();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }
        // Added to the container only once; after that it is shown again by making it visible.
        if (globalCallView.getParent() == null) {
            container.addView(globalCallView);
        }
        if (globalCallView.getVisibility() != View.VISIBLE) {
            globalCallView.setVisibility(View.VISIBLE);
        }
        slideBottom(callContentView, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ten-second auto-hide starts only after the slide-up ends. Removing the task
                // first leaves a single pending task when the prompt is shown again.
                ThreadHelp.removeCallbacks(hideCallTask);
                ThreadHelp.postDelayed(hideCallTask, 10000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeView(globalCallView, true, null);
    }

    /**
     * Refills the card from result on every call, unlike the call prompt, and then slides it in; a
     * null result shows nothing.
     */
    void showPushView(SystemRecommendPushResult result, final View.OnClickListener clickListener) {
        if (result == null)
            return;
        if (pushRootView == null) {
            pushRootView = LayoutInflater.from(context).inflate(R.layout.phone_push_system_recomend_match_view, null);
            countDownTv = (CountDownTextView) pushRootView.findViewById(R.id.push_ignore_call_tv);
        }
        bindPushListeners(result, clickListener);
        TextView tv = (TextView) pushRootView.findViewById(R.id.push_do_call_tv);
        // A sex value of 1 selects do_call_with_he; every other value selects do_call_with_her.
        if (result.getSex() == 1) {
            tv.setText(R.string.do_call_with_he);
        } else {
            tv.setText(R.string.do_call_with_her);
        }
        tv = (TextView) pushRootView.findViewById(R.id.push_sub_title_tv);

        TextView nickTv=(TextView) pushRootView.findViewById(R.id.push_nick_name_tv);
        View anonymityFl =pushRootView.findViewById(R.id.push_anonymous_fl);
        TextView locationTv=(TextView)pushRootView.findViewById(R.id.push_location_tv);
        TextView ageTv =(TextView)pushRootView.findViewById(R.id.push_age_tv);

        // Anonymous results hide age, location and nickname and show the anonymity badge instead.
        // INVISIBLE keeps the space those views take up.
        if(result.isAnonymous()){
            ageTv.setVisibility(View.INVISIBLE);
            locationTv.setVisibility(View.INVISIBLE);
            nickTv.setVisibility(View.INVISIBLE);
            anonymityFl.setVisibility(View.VISIBLE);
        }else {
            ageTv.setVisibility(View.VISIBLE);
            locationTv.setVisibility(View.VISIBLE);
            nickTv.setVisibility(View.VISIBLE);
            anonymityFl.setVisibility(View.GONE);
        }
        RoundedImageView photoView = (RoundedImageView) pushRootView.findViewById(R.id.push_photo_iv);

        tv.setText(result.getTopText());

        if(result.isAnonymous()){
            nickTv.setText(R.string.anonymity_chat_user);
        }else {
            String nick = result.getNickName();
            if (!TextUtils.isEmpty(nick)) {
                // Nicknames longer than six characters are cut to six plus an ellipsis, so an
                // eight-character name keeps its first six. An empty or null name uses the fixed
                // default.
                if (nick.length() > 6) {
                    nick = nick.substring(0, 6) + "...";
                }
            } else {
                nick = "花田君";//默认昵称
            }
            nickTv.setText(nick);
        }



        String provinceName = CityTableUtils.getProvinceName(context, result.getProvince());
        String cityName = CityTableUtils.getCityName(context, result.getProvince(), result.getCity());
        // Province and city names are joined with no separator. An empty result uses the fixed
        // default, and anything over five characters is cut to five plus an ellipsis, so a
        // seven-character pair shows its first five.
        String location = provinceName + cityName;
        if (TextUtils.isEmpty(location)) {
            location = "火星";//默认地址
        }else if(location.length()>5){
            location = location.substring(0, 5) + "...";
        }

        locationTv.setText(location);

        ageTv.setText(result.getAge() + "岁");

        // The avatar is fetched as a 40 dp square, converted to pixels for this device, with the
        // default male avatar as placeholder.
        int dimens = Utils.dipToPx(context, 40);

        NetworkImageFetcher fetcher = new NetworkImageFetcher(context, dimens, dimens);
        fetcher.setPlaceholderRes(R.drawable.default_male_profile_avatar);
        boolean noBlur=result.isAnonymous();
        fetcher.displayWithOptions(result.getAvatar(), photoView,true,noBlur);

        if (pushRootView.getParent() == null) {
            container.addView(pushRootView);
        }
        if (pushRootView.getVisibility() != View.VISIBLE) {
            pushRootView.setVisibility(View.VISIBLE);
        }
        slideFromTop(pushRootView, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The countdown and the auto-hide both run ten seconds from the end of the
                // slide-in. When the countdown finishes it clicks the ignore view, which also
                // removes the pending hide task.
                countDownTv.start(10 * 1000, 1000);
                ThreadHelp.removeCallbacks(hidePushTask);
                ThreadHelp.postDelayed(hidePushTask, 10000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
