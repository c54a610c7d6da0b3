/*
 * A non-cancelable dialog in which the user edits a suggested greeting and sends it; it acts as
 * the GreetContract.View for its own GreetPresenter. When constructed without an example, it asks
 * the presenter for Luckytouch data. Otherwise it shows the example it was given. The title shows
 * the award name in a highlight color, and the edit box holds the greeting text, capped at 400
 * chars. Presenter callbacks update the text or show toasts, and a successful send shows an award
 * or success dialog and then dismisses this one. show() also runs an entrance animation and
 * records the display time.
 */
package com.netease.huatian.module.greet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.net.NetException;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.mvp.IPresenter;

import java.util.Map;

public class LuckyTouchBonusDialog extends Dialog implements GreetContract.View {

    private GreetPresenter presenter;
    private TextView titleText;
    private EditText greetEdit;
    private FrameLayout sendButtonLayout;
    /**
     * Built during field initialization, which runs after super(context), so getContext() already
     * has a value. It is shown while a send is pending and dismissed in sendTextGreetFinish.
     */
    private CustomProgressDialog progressDialog = new CustomProgressDialog(getContext(), R.style.CustomDialogWhite);
    /**
     * The example currently displayed; RandomText results only replace its content, so it must be
     * non-null before such a result arrives.
     */
    private JSONLuckyTouchExample touchExample;

    public LuckyTouchBonusDialog(@NonNull Context context, JSONLuckyTouchExample touchExample) {
        super(context);
        this.touchExample = touchExample;
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.lucky_touch_special_dialog_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        // Back presses and outside taps are ignored; the cancel button, with its confirmation
        // dialog, and a send are the paths that dismiss this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        sendButtonLayout = findViewById(R.id.send_btn_fl);
        titleText = findViewById(R.id.content_main_title_tv);
        greetEdit = findViewById(R.id.greet_edit_t);
        greetEdit.setMaxEms(400);
        greetEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor is hidden when an example is shown, and reappears once the user
                // touches the field; returning false lets normal touch handling continue.
                greetEdit.setCursorVisible(true);
                return false;
            }
        });
        greetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 400 chars is cut to 400, or to 399 when char 399 is a high surrogate,
                // so an emoji's surrogate pair is not split. For example, with 401 chars and an
                // emoji starting at index 399, 399 chars are kept. The setText call fires this
                // listener again, but the new length is at most 400, so the cut runs only once.
                if(s.length() > 400){
                    int checkNum = 400;
                    if (Character.isHighSurrogate(s.charAt(399))) {
                        checkNum = 399;
                    }

                    greetEdit.setText(s.subSequence(0, checkNum));
                    greetEdit.setSelection(checkNum);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelConfirmDialog();
            }
        });
        findViewById(R.id.change_greet_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new random text; requestGreetDataFinish swaps only the content and
                // keeps the current title.
                presenter.loadGreetData(GreetContract.RGType.RandomText);
            }
        });
        sendButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGreetFromInput();
            }
        });
        // The presenter is created after the listeners are attached; the listeners only read it
        // when clicked, so it is set by then.
        presenter = new GreetPresenter(this);
        if (touchExample == null) {
            presenter.loadGreetData(GreetContract.RGType.Luckytouch);
        } else {
            showLuckyTouchExample(touchExample);
        }
    }

    private void showCancelConfirmDialog() {
        final HTCustomDialog hfDialog = new HTCustomDialog(getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.phone_two_button_dialog, null);
        ((TextView)view.findViewById(R.id.message)).setText(R.string.lucky_touch_special_cancel);
        ((TextView)view.findViewById(R.id.positive_button)).setText(R.string.exit_confirm_dialog_cancle);
        ((TextView)view.findViewById(R.id.negative_button)).setText(R.string.positive_button);
        // Only this button closes both dialogs and reports the greeting state to the server; the
        // other button just closes the confirmation.
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                hfDialog.dismiss();
                presenter.requestGreetState();
            }
        });
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hfDialog.dismiss();
            }
        });
        hfDialog.setContentView(view);
        hfDialog.show();
    }

    public void showLuckyTouchExample(JSONLuckyTouchExample touchExample) {
        if (null != touchExample) {
            SpanUtil.Builder builder = new SpanUtil.Builder();
            builder.append("你被");
            // Falls back to "幸运彩蛋" when the example has no award name; only the award part gets
            // the highlight color.
            builder.appendWithSpans(touchExample.eggAward == null?"幸运彩蛋":touchExample.eggAward, new CustomColorSpan(ResUtil.getColor(R.color.color_F0D06E)));
            builder.append("砸中啦！");
            titleText.setText(builder.getText());
            greetEdit.setText(touchExample.content);
            // Puts the caret after the inserted text, with the cursor hidden until the user
            // touches the field.
            greetEdit.setSelection(touchExample.content.length());
            greetEdit.setCursorVisible(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != presenter) {
            // Detaching on window removal stops the presenter from holding this dialog as its view
            // after it is gone.
            presenter.detachView();
        }
    }

    private void sendGreetFromInput() {
        // The text is trimmed, so whitespace-only input counts as empty and only shows the
        // throttled toast.
        String content = greetEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_content_dismiss);
            return;
        }
        progressDialog.show();
        // Sends with isHomeGreet false, animFrom 0 and isLatestCardId true; the result arrives in
        // sendTextGreetFinish.
        presenter.sendTextGreet(content, false, 0, true);
        AnchorUtil.trackEventWithGender("greet_send_by_bonus");
    }

    @Override
    public void setPresenter(IPresenter presenter) {

    }

    @Override
    public boolean requestGreetDataFinish(GreetContract.RGType type, JSONLuckyTouchExample touchExample, NetException error) {
        // Returns false and changes nothing when the owning activity is unusable or the dialog is
        // closed; true means the result was handled.
        if ((getContext() instanceof Activity) && Utils.isActivityUnusable((Activity) getContext())) {
            return false;
        }
        if (!isShowing()) {
            return false;
        }
        if (null != touchExample) {
            // A Luckytouch result, or the first one received, replaces and shows the whole
            // example. RandomText only swaps the text and keeps the title.
            if (type == GreetContract.RGType.Luckytouch || this.touchExample == null) {
                this.touchExample = touchExample;
                showLuckyTouchExample(this.touchExample);
            } else if (type == GreetContract.RGType.RandomText && !TextUtils.isEmpty(touchExample.content)) {
                this.touchExample.content = touchExample.content;
                showLuckyTouchExample(this.touchExample);
            }
        } else {
            // The server's message is preferred; with no error, or an error without a message, the
            // generic network-error string is shown.
            if (isShowing() && error != null && error.getApiErrorMessage() != null) {
                ToastUtils.showErrorMessageToast(getContext(), error.getApiErrorMessage());
            } else if (isShowing()) {
                ToastUtils.showErrorMessageToast(getContext(), ResUtil.getString(R.string.net_err));
            }
        }
        return true;
    }

    @Override
    public void requestGreetAvatarExampleFinish(JSONLuckyAvatar avatar) {

    }

    @Override
    public void sendTextGreetFinish(JSONGreetBean greetBean) {
        progressDialog.dismiss();
        if (null != greetBean) {
            // Code "1402" is handled exactly like success: award tips, if present, take precedence
            // over the plain success dialog, and this dialog then closes.
            if (greetBean.isSuccess() || greetBean.code.equals("1402")) {
                Map<String, String> map = greetBean.awardTips;
                if (null != map) {
                    DialogUtil.showAwardDialogFromMap(map);
                } else {
                    LuckyTouchDialog.showSuccessDialog(getContext(), greetBean);
                }
                if (isShowing()) {
                    dismiss();
                }
            } else {
                ToastUtils.showErrorMessageToast(getContext(), greetBean.apiErrorMessage);
                // Other failures show the server message; only codes "1401" and "1403" also close
                // the dialog, so the user can retry after the rest.
                if ((greetBean.code.equals("1401") || greetBean.code.equals("1403")) && isShowing()) {
                    dismiss();
                }
            }
        } else {
            // A null bean, whether from a failed request or the presenter's empty-content
            // shortcut, leaves the dialog open with a network-error toast.
            if (isShowing()) {
                ToastUtils.showErrorMessageToast(getContext(), ResUtil.getString(R.string.net_err));
            }
        }
    }

    @Override
    public void show() {
        super.show();
        FrameLayout animContent1 = findViewById(R.id.lucky_touch_special_anim_1);
        FrameLayout animContent2 = findViewById(R.id.lucky_touch_special_anim_2);

        // Sequence after a 500 ms delay: the first block rises 35 dp in 400 ms, then the second
        // rises 25 dp after a 300 ms start delay, then the send button pulses to 1.15× scale and
        // back over 800 ms after 200 ms.
        ObjectAnimator translationSpringContent1Anim = ObjectAnimator.ofFloat(animContent1, "translationY", 0.0f, DpAndPxUtils.dpToPx(-35.0f)).setDuration(400);
        translationSpringContent1Anim.setInterpolator(new SpringInterpolator(0.4f));
        ObjectAnimator translationSpringContent2Anim = ObjectAnimator.ofFloat(animContent2, "translationY", 0.0f, DpAndPxUtils.dpToPx(-25.0f)).setDuration(400);
        translationSpringContent2Anim.setStartDelay(300);
        translationSpringContent2Anim.setInterpolator(new SpringInterpolator(0.4f));

        ObjectAnimator translationLuckyAvatarAnimX = ObjectAnimator.ofFloat(sendButtonLayout, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator translationLuckyAvatarAnimY = ObjectAnimator.ofFloat(sendButtonLayout, "scaleY", 1f, 1.15f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationLuckyAvatarAnimX, translationLuckyAvatarAnimY);
        animatorSet.setDuration(800);
        animatorSet.setStartDelay(200);

        AnimatorSet globalAnimSet = new AnimatorSet();
        globalAnimSet.setStartDelay(500);
        globalAnimSet.playSequentially(translationSpringContent1Anim, translationSpringContent2Anim, animatorSet);
        globalAnimSet.start();
        
        // Stores the show time in milliseconds as a string, scoped to the current session token.
        PrefHelper.putScopedString(Utils.getSessionToken(),"pref_key_greet_dialog_show_time",String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Maps animation progress to a decaying oscillation that overshoots 1 and settles back toward
     * it; damping is the oscillation period measured in input units.
     */
    public class SpringInterpolator implements TimeInterpolator {
        private float damping;

        public SpringInterpolator(float damping) {
            this.damping = damping;
        }

        @Override
        public float getInterpolation(float input) {
            // f(t) = 2^(-10t)·sin((t − d/4)·2π/d) + 1. With d = 0.4: at t = 0 the sine is
            // sin(−π/2) = −1, so f = 0; at t = 0.2 it is 0.25·1 + 1 = 1.25, the overshoot; at t =
            // 1 it is about 1 + 1/1024.
            return (float) (Math.pow(2, -10 * input)
                    * Math.sin((input - damping / 4) * (2 * Math.PI) / damping) + 1);
        }
    }
}
