/*
 * Shows a dialog in which the user edits and sends a greeting text, and afterwards a separate
 * result dialog. The constructor resolves the greet type, builds the views, shows the dialog and
 * asks a GreetPresenter for an example text. The presenter answers through requestGreetDataFinish,
 * which stores the example in luckyExample and passes it to applyExample; that may remap greetType
 * and then redraws the header through updateHeader. Sending goes from sendGreet to
 * presenter.sendTextGreet. sendTextGreetFinish closes this dialog and opens the static success
 * dialog when the send succeeds. greetType, canAward and actionTitle are shared state read by
 * updateHeader and sendGreet, so updateHeader must run again whenever applyExample changes them.
 */
package com.netease.huatian.module.greet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.greet.GreetContract.RGType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.net.NetException;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.mvp.IPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves as the GreetContract.View for its own presenter, so presenter callbacks and click
 * handlers all read and write the same instance state.
 */
public class LuckyTouchDialog extends CustomDialog implements GreetContract.View {

    private EditText textInput;
    /**
     * Baseline text for the exit check in onBackPressed. It starts empty, so closing an untouched
     * empty box needs no confirmation, and applyExample replaces it with each loaded text.
     */
    private String originalContent;
    private TextView textCounter;
    private TextView sendButton;
    /**
     * Latest example from the presenter. A later RandomText result replaces only its content, so
     * the other fields of the first load are kept.
     */
    private JSONLuckyTouchExample luckyExample = null;
    /**
     * Integer type code set by resolveGreetType and possibly remapped by applyExample. It picks
     * the header layout, the send label, the type sent to the server and the tracking event.
     */
    private int greetType;
    private CustomProgressDialog progressDialog;
    private GreetPresenter presenter;
    /**
     * Copied from the example. In types 0 and 1 it shows the reward tip and bag icon, and it is
     * always passed along with the sent greeting.
     */
    private boolean canAward;
    /**
     * When non-empty, it overrides every other send label at the end of updateHeader.
     */
    private String actionTitle;
    private View buttonLayout;
    private boolean showNeverRemind;

    @Retention(RetentionPolicy.SOURCE)
    private @interface LuckyTouchType {
    }

    /**
     * setupViews shows the dialog and starts the data request, so greetType and showNeverRemind
     * must be assigned before it runs.
     */
    public LuckyTouchDialog(Context context, @LuckyTouchType int type, boolean showNeverRemind) {
        super(context);
        this.originalContent = "";
        this.greetType = resolveGreetType(type);
        this.showNeverRemind = showNeverRemind;
        setupViews();
    }

    /**
     * Joins the non-empty prompts with newlines. Whether a newline is added depends only on the
     * index, not on later entries: prompts ["a", ""] give "a\n", while ["", "b"] give "b". A null
     * or empty list gives an empty string.
     */
    private static String buildPromptText(@NonNull JSONGreetBean greetBean) {
        StringBuilder content = new StringBuilder();
        if (greetBean.getPrompts() != null && greetBean.getPrompts().size() > 0) {
            int size = greetBean.getPrompts().size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(greetBean.getPrompts().get(i))) {
                    content.append(greetBean.getPrompts().get(i));
                    if (i != size - 1) {
                        content.append("\n");
                    }
                }
            }
        }
        return content.toString();
    }

    /**
     * Types 0 and 1 are always returned unchanged, and so is every type when no user info is
     * loaded. For example, a type 5 passes through on any day other than the account's creation
     * day, and becomes 1 on that day.
     */
    private
    @LuckyTouchType
    int resolveGreetType(@LuckyTouchType int type) {
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (type != 0 && type != 1 && userInfo != null) {
            // 账号创建当天：类型 2 改为 0，其余改为 1
            if (DateUtils.isSameDay(userInfo.createdTime, System.currentTimeMillis())) {
                type = type == 2 ? 0 : 1;
            }
        }
        return type;
    }

    /**
     * Builds the cost line in order: a red asterisk, head_tips_1, the cost text in red, then
     * head_tips_2. VIP types 7 or 8 get a coin cost. Everyone else gets a key count by credit
     * level: LOW 1, MID 2, HIGH 5, so MID yields "2把钥匙". Returns an empty string when no user info
     * is loaded.
     */
    public static CharSequence buildHeadTips() {
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo == null) {
            return "";
        }
        String tips;
        if (VipUtils.isVipType7Or8(userPageInfo)) {
            tips = "1个花田币";
        } else {
            switch (CreditUtil.toCreditType(userPageInfo.credit)) {
                case LOW:
                    tips = String.format("%s把钥匙", 1);
                    break;
                case MID:
                    tips = String.format("%s把钥匙", 2);
                    break;
                case HIGH:
                    tips = String.format("%s把钥匙", 5);
                    break;
                default:
                    tips = "%s把钥匙";
                    break;
            }
        }
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.appendWithSpans("*", new CustomColorSpan(Color.parseColor("#f35858")));
        builder.append(ResUtil.getString(R.string.lucky_dialog_head_tips_1));
        builder.appendWithSpans(tips, new CustomColorSpan(Color.parseColor("#f35858")));
        builder.append(ResUtil.getString(R.string.lucky_dialog_head_tips_2));
        return builder.getText();
    }

    /**
     * Returns true only when the input method reports that it actually hid the keyboard.
     * dispatchTouchEvent consumes the tap only in that case, so a tap made while the keyboard is
     * closed still reaches its target.
     */
    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        if (getWindow() != null) {
            View decorView = getWindow().getDecorView();
            return decorView != null && imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        } else {
            return false;
        }
    }

    private void setupViews() {
        if (getWindow() != null) {
            // Keeps the keyboard closed when the dialog opens and resizes the window, rather than
            // panning it, once the keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.view_dialog_lucky_touch);
        textInput = findViewById(R.id.lucky_touch_dialog_text);
        textCounter = findViewById(R.id.lucky_touch_dialog_text_counter);
        sendButton = findViewById(R.id.lucky_touch_dialog_send);
        buttonLayout = findViewById(R.id.btn_layout);
        // The send area starts disabled, and the text watcher enables it once the input holds
        // non-blank text.
        buttonLayout.setEnabled(false);

        textInput.setMaxEms(400);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // 超长限制
                if (charSequence.length() > 400) {
                    // If the char at index 399 is a high surrogate, the cut is made at 399 so that
                    // a surrogate pair is not split. The setText call fires this watcher again
                    // with the shorter text, which then takes the else branch.
                    int end = Character.isHighSurrogate(charSequence.charAt(399)) ? 399 : 400;
                    textInput.setText(charSequence.subSequence(0, end));
                    textInput.setSelection(end);
                } else {
                    // Text made only of whitespace keeps the send area disabled.
                    buttonLayout.setEnabled(charSequence.toString().trim().length() > 0);
                    // Because longer text is cut above, the counter appears only at exactly 400
                    // chars. The red span covers the last three characters of the formatted count,
                    // which is the width of "400".
                    if (charSequence.length() >= 400) {
                        SpannableString countSpan = new SpannableString(getContext()
                                .getString(R.string
                                        .lucky_touch_dialog_text_count, charSequence
                                        .length(), 400));
                        int length = countSpan.length();
                        countSpan.setSpan(new ForegroundColorSpan(getContext().getResources()
                                        .getColor(R.color.color_primary_red)),
                                length - String.valueOf(400).length(), length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textCounter.setText(countSpan);
                    }
                    textCounter.setVisibility(charSequence.length() < 400 ? View.GONE : View
                            .VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (showNeverRemind) {
            findViewById(R.id.tv_never_remind).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_never_remind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first and then asks the presenter to close the greet guide.
                    dismiss();
                    neverRemind();
                }
            });
        }
        findViewById(R.id.lucky_touch_dialog_change).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                // Asks for another random text. The result comes back through
                // requestGreetDataFinish as RandomText and replaces only the text.
                presenter.loadGreetData(RGType.RandomText);
            }
        });
        findViewById(R.id.btn_layout).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGreet();
            }
        });
        findViewById(R.id.lucky_touch_dialog_close).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                // Closing goes through onBackPressed, so edited text still brings up the exit
                // confirmation.
                onBackPressed();
            }
        });
        progressDialog = new CustomProgressDialog(getContext(), R.style.CustomDialogWhite);

        // The header is drawn with the resolved type before the dialog is shown. applyExample
        // returns early unless the dialog is showing, so show must run before any example is
        // applied.
        updateHeader();
        show();
        presenter = new GreetPresenter(this);
        // luckyExample is still null at construction, so the example is requested from the server
        // here.
        if (luckyExample == null) {
            presenter.loadGreetData(RGType.Luckytouch);
        } else {
            applyExample(luckyExample);
        }
    }

    /**
     * Compares the event's x and y with the view's window-relative bounds. A point lying exactly
     * on an edge counts as outside. A null or non-EditText focus returns false, so the keyboard is
     * left alone.
     */
    private boolean isTouchOutsideEdit(View view, MotionEvent event) {

        if (view != null && (view instanceof EditText)) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            boolean isInEt = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;

            // 点击位置不在 EditText 内时返回 true
            return !isInEt;
        }
        return false;
    }

    //不再提示
    private void neverRemind() {
        presenter.closeGreetGuide();
    }

    private void sendGreet() {

        // Text that is empty after trimming shows a toast and sends nothing.
        final String content = this.textInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_content_dismiss);
            return;
        }
        // Maps greetType to the type sent to the server: 4 to 7 give 1, 8 and 9 give 2, and all
        // others give 0. For example, greetType 6 sends type 1.
        int type = 0;
        switch (greetType) {
            case 4:
            case 5:
            case 6:
            case 7:
                type = 1;
                break;
            case 8:
            case 9:
                type = 2;
                break;
            default:
                break;
        }
        // The progress dialog stays up until sendTextGreetFinish dismisses it.
        progressDialog.show();
        presenter.sendTextGreet(content, canAward, type, false);
        // Tracking runs after the request starts. Types 2 and 3 report a sex value, 1 for type 2
        // and 2 for type 3. Types 4 to 9 report by event name only, and types 0 and 1 record no
        // event.
        switch (greetType) {
            case 2:
            case 3:
                int gender = greetType == 2 ? 1 : 2;
                AnchorUtil.trackEventWithSex(getContext(), "greet_send_by_edit_request", gender);
                break;
            case 4:
            case 5:
                AnchorUtil.trackEventWithGender("greet_send_by_recommend_button");
                break;
            case 6:
            case 7:
                AnchorUtil.trackEventWithGender("greet_send_by_near");
                break;
            case 8:
            case 9:
                AnchorUtil.trackEventWithGender("greet_send_by_old_people");
            default:
                break;
        }

    }

    /**
     * The exit button's listener calls this greeting dialog's dismiss, not the confirm dialog's.
     * Cancel is given a null listener.
     */
    private void showExitConfirm() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageRes(R.string.exit_confirm_dialog_message);
        dialog.setRightButton(R.string.exit_confirm_dialog_exit, new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        dialog.setLeftButton(R.string.exit_confirm_dialog_cancle, null);
        dialog.show();
    }

    /**
     * Static, so it can be shown right after the greeting dialog is dismissed. Returns null for a
     * null bean. When title and subtitle are both empty, the joined prompts fill the content view,
     * and the title stays bold only if that text is non-empty. Otherwise title and subtitle each
     * show only when non-empty, and the first occurrence of bonus inside the subtitle is coloured
     * with the accent colour.
     */
    public static Dialog showSuccessDialog(Context context, final JSONGreetBean greetBean) {
        if (greetBean == null) {
            return null;
        }
        final Dialog dialog = new CustomDialog(context, R.layout.lucky_touch_success_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.lucky_touch_success_dialog_title);
        TextView tvContent = dialog.findViewById(R.id.lucky_touch_success_dialog_content);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        if (TextUtils.isEmpty(greetBean.title) && TextUtils.isEmpty(greetBean.subtitle)) {
            if (greetBean.getPrompts() != null && greetBean.getPrompts().size() > 0) {
                String content = buildPromptText(greetBean);
                tvTitle.setTypeface(TextUtils.isEmpty(content) ? Typeface.DEFAULT : Typeface
                        .DEFAULT_BOLD);
                tvContent.setText(content == null ? "" : content);
                tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }
        } else {
            boolean showTitle = !TextUtils.isEmpty(greetBean.title);
            boolean showContent = !TextUtils.isEmpty(greetBean.subtitle);

            tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            tvContent.setVisibility(showContent ? View.VISIBLE : View.GONE);

            tvTitle.setText(greetBean.title == null ? "" : greetBean.title);

            if (showContent) {
                tvContent.setText(greetBean.subtitle);
                if (!TextUtils.isEmpty(greetBean.bonus)) {
                    int start = greetBean.subtitle.indexOf(greetBean.bonus);
                    if (start != -1) {
                        SpannableString content = new SpannableString(greetBean.subtitle);
                        content.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color
                                .accent_color)), start, start + greetBean.bonus.length(),
                                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvContent.setText(content);
                    }
                }
            }
        }
        dialog.findViewById(R.id.lucky_touch_success_dialog_sure).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // After closing, the award tips open 500 ms later, except when the bean's
                // greetType is 1 or it has no award tips.
                if (greetBean.greetType != 1
                        && greetBean.awardTips != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showAwardDialogFromMap(greetBean.awardTips);
                        }
                    }, 500);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Resets the send label at the start, so each call begins from the default text. Types 0, 1, 8
     * and 9 show the title and text. All other types hide them and show buildHeadTips in the tips
     * view. The second switch then replaces the label for types 2, 3, 6 and 7, and a non-empty
     * actionTitle replaces everything.
     */
    private void updateHeader() {
        TextView tvTitle = findViewById(R.id.lucky_touch_dialog_top_title);
        TextView tvText = findViewById(R.id.lucky_touch_dialog_top_text);
        TextView tvTips = findViewById(R.id.tv_tips);
        View bg = findViewById(R.id.lucky_touch_dialog_bg);
        String text_value = "";
        sendButton.setText(R.string.lucky_touch_dialog_send);

        switch (greetType) {
            case 0:
            case 1:
                bg.setBackgroundResource(R.drawable.bg_lucky_dialog);
                text_value = ResUtil.getString(R.string.lucky_dialog_head_fresh_title);
                tvTitle.setText(text_value);
                String content;
                if (greetType == 1) {
                    content = ResUtil.getString(R.string.lucky_dialog_head_fresh_new_2);
                } else {
                    // Type 0 fills the fresh text with the little_girl string, while type 1 uses a
                    // fixed string.
                    content = ResUtil.getFormattedString(R.string.lucky_dialog_head_fresh_new,
                            ResUtil.getString(R.string.little_girl));
                }

                tvText.setText(content);
                tvTitle.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
                if (canAward) {
                    tvTips.setText(R.string.lucky_dialog_head_tips_reward);
                    tvTips.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.lucky_touch_dialog_reward);
                    Drawable image = ResUtil.getDrawable(R.drawable.lucky_touch_reward_bag);
                    // setCompoundDrawables needs explicit bounds, so the bag is set to 70% of its
                    // intrinsic size. A 40x40 px drawable, for example, gets 28x28 bounds.
                    image.setBounds(0, 0, (int) (image.getIntrinsicWidth() * 0.7), (int) (image.getIntrinsicHeight() * 0.7));
                    sendButton.setCompoundDrawables(image, null, null, null);
                    sendButton.setCompoundDrawablePadding(DpAndPxUtils.dpToPx(5));
                }
                break;
            case 8:
            case 9:
                bg.setBackgroundResource(R.drawable.bg_lucky_dialog);
                text_value = ResUtil.getString(R.string.lucky_dialog_head_initiative_title);
                tvTitle.setText(text_value);
                tvText.setText(R.string.lucky_dialog_head_initiative_new);
                tvTitle.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
                break;
            default:
                bg.setBackgroundResource(R.drawable.bg_lucky_dialog_2);
                tvTitle.setVisibility(View.GONE);
                tvText.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(LuckyTouchDialog.buildHeadTips());
                break;
        }

        switch (greetType) {
            case 2:
            case 3:
                sendButton.setText(R.string.lucky_touch_dialog_recommend_send);
                break;
            case 6:
            case 7:
                sendButton.setText(R.string.lucky_touch_dialog_nearby_send);
            default:
                break;
        }

        if (!TextUtils.isEmpty(actionTitle)) {
            sendButton.setText(actionTitle);
        }
    }

    /**
     * Does nothing when the example is null, the host activity is unusable, or the dialog is no
     * longer showing. A completed greet shows a toast and dismisses the dialog. Otherwise
     * non-empty content replaces the input, moves the cursor to its end and becomes the baseline
     * for the exit check.
     */
    private void applyExample(JSONLuckyTouchExample example) {
        if (example == null) {
            return;
        }
        if ((getContext() instanceof Activity) && Utils.isActivityUnusable(((Activity) getContext
                ()))) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (example.isCompleteGreet) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_already_send);
            dismiss();
        } else if (!TextUtils.isEmpty(example.content)) {
            textInput.setText(example.content);
            textInput.setSelection(example.content.length());
            originalContent = example.content;
        }

        // Example type 1 sets greetType by gender: gender 1 gives 0, and anything else gives 1.
        // Any other example type turns 1 into 3 and 0 into 2 and leaves the rest alone. For
        // example, greetType 1 with example type 0 ends as 3.
        if (example.type == 1) {
            if (GenderUtils.getGender() == 1) {
                greetType = 0;
            } else {
                greetType = 1;
            }
        } else {
            if (greetType == 1) {
                greetType = 3;
            } else if (greetType == 0) {
                greetType = 2;
            }
        }

        canAward = example.canAward;
        actionTitle = example.actionTitle;

        // Redraws because greetType, canAward and actionTitle may have changed.
        updateHeader();
    }

    /**
     * Any exception from super.dismiss is caught and logged instead of reaching callers, which
     * include presenter callbacks and click handlers.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            L.logException(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent motionEvent) {
        // Only the down event is checked.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText
            // 点击区域不是 EditText，则隐藏键盘

            if (isTouchOutsideEdit(getCurrentFocus(), motionEvent)) {
                if (hideKeyboard()) {
                    // 消费事件，不再继续分发
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        // Any change to the trimmed text since the last loaded example asks for confirmation.
        // Unchanged text closes through the default back handling.
        if (!TextUtils.equals(textInput.getText().toString().trim(), originalContent)) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void setPresenter(IPresenter presenter) {

    }

    @Override
    public void requestGreetAvatarExampleFinish(JSONLuckyAvatar greetAvatar) {

    }

    /**
     * A Luckytouch result, or the first result of any kind, replaces luckyExample, while a later
     * RandomText result copies only its content; either way the received example is then applied.
     * On failure, it returns false only when the host activity is unusable. If the dialog is no
     * longer showing, it returns true with no toast. Otherwise it shows the API message, or a
     * network error when that is missing, and a failed Luckytouch load also dismisses the dialog.
     */
    @Override
    public boolean requestGreetDataFinish(RGType type, JSONLuckyTouchExample greetExample, NetException
            ex) {
        if (greetExample != null) {
            if (luckyExample == null || type == RGType.Luckytouch) {
                luckyExample = greetExample;
            } else if (type == RGType.RandomText) {
                luckyExample.content = greetExample.content;
            }
            applyExample(greetExample);
        } else {
            if ((getContext() instanceof Activity) && Utils.isActivityUnusable(((Activity) getContext
                    ()))) {
                return false;
            }
            if (!isShowing()) {
                return true;
            }
            if (ex != null && ex.getApiErrorMessage() != null) {
                ToastUtils.showErrorMessageToast(getContext(), ex.getApiErrorMessage());
            } else {
                ToastUtils.showErrorMessageToast(getContext(), ResUtil.getString(R.string.net_err));
            }
            if (type == RGType.Luckytouch) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Progress is dismissed first in every case. A null bean shows the network error. A successful
     * bean closes this dialog and opens the success dialog with the same context, and a failed one
     * shows its API message. Toasts appear only while this dialog is showing.
     */
    @Override
    public void sendTextGreetFinish(JSONGreetBean bean) {
        progressDialog.dismiss();
        if (bean != null) {
            if (!isShowing()) {
                return;
            }
            if (bean.isSuccess()) {
                if (isShowing()) {
                    dismiss();
                }
                LuckyTouchDialog.showSuccessDialog(getContext(), bean);
            } else {
                if (isShowing()) {
                    ToastUtils.showErrorMessageToast(getContext(), bean.apiErrorMessage);
                }
            }
        } else {
            if (isShowing()) {
                ToastUtils.showErrorMessageToast(getContext(), ResUtil.getString(R.string.net_err));
            }
        }
    }

    /**
     * Each time the dialog opens with type 0, 1, 2, 3, 8 or 9, the current time is stored under
     * the session-scoped key. Other types open without storing it.
     */
    @Override
    public void show() {
        super.show();
        if (greetType == 0 || greetType == 1 ||
                greetType == 1 ||
                greetType == 8 ||
                greetType == 9 ||
                greetType == 3
                || greetType == 2) {
            PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_greet_dialog_show_time", String.valueOf(System.currentTimeMillis()));
        }

    }
}
