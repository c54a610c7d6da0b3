/*
 * Shows a dialog for writing a short "heartbeat" message to one user and sending it. Both
 * constructors end in setupViews, which fills in the avatar, wires the text box and buttons, and
 * calls show() itself, so constructing the dialog is enough to display it. The send button and
 * onPaymentResult both go through sendHeartbeat, which posts the trimmed text and passes the reply
 * to handleHeartbeatResult. When the reply has a status other than "1", the coin purchase flow
 * opens, tagged with BUY_FROM_VALUES, and a matching successful payment result sends again.
 * lastContent lets onBackPressed tell whether the text was edited, and touch dispatch hides the
 * keyboard on taps outside the focused field.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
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
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewConfig;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONHeartbeat;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

public class HeartbeatDialog extends CustomDialog {

    private HeadView avatarView;
    private TextView sendView;
    private View buttonLayout;
    private EditText messageEdit;
    private TextView counterText;
    /**
     * Kept apart from getContext() because handleHeartbeatResult casts it to Activity for the
     * purchase flow, so the dialog must be built with an Activity whenever payment can be needed.
     */
    private Context context;
    private String userId;
    private String nickName;
    private CustomProgressDialog progressDialog;
    /**
     * When true, a successful send does not open the message page for the target user.
     */
    private boolean fromConversation;
    /**
     * Starts empty and changes only when an example text loads, so back on a blank field, or on an
     * unedited example, closes without asking.
     */
    private String lastContent = "";

    public HeartbeatDialog(Context context, JSONUserPageInfo user) {
        super(context);
        this.context = context;
        setupViews(user);
    }

    public HeartbeatDialog(Context context, JSONUserPageInfo user, boolean fromConversation) {
        super(context);
        this.context = context;
        this.fromConversation = fromConversation;
        setupViews(user);
    }

    /**
     * Requests an example message, sending "another" as 1 or 0. On success it replaces the field
     * text, moves the cursor to the end and records the text in lastContent, so pressing back
     * without editing does not prompt. Both callbacks stop early if the host Activity is unusable
     * or the dialog is no longer showing.
     */
    private void loadExampleContent(final boolean another) {
        NetApi api = new NetApi<JSONLuckyTouchExample>() {
            @Override
            protected boolean onError(NetException error) {
                if ((HeartbeatDialog.this.getContext() instanceof Activity) && Utils.isActivityUnusable((Activity) HeartbeatDialog.this.getContext())) {
                    return false;
                }
                if (HeartbeatDialog.this.isShowing()) {
                    ToastUtils.showErrorMessageToast(HeartbeatDialog.this.getContext(), error.getApiErrorMessage());
                    // A failure on a first (non-"another") load closes the whole dialog, while a
                    // failed "change" request keeps the current text.
                    if (!another) {
                        // 直接吸取示例例时, 如果失败了直接关闭弹框
                        HeartbeatDialog.this.dismiss();
                    }
                }
                return true;
            }

            @Override
            protected void onSuccess(JSONLuckyTouchExample bean) {
                if ((HeartbeatDialog.this.getContext() instanceof Activity) && Utils.isActivityUnusable((Activity) HeartbeatDialog.this.getContext())) {
                    return;
                }
                if (!HeartbeatDialog.this.isShowing()) {
                    return;
                }
                if (!TextUtils.isEmpty(bean.content)) {
                    messageEdit.setText(bean.content);
                    messageEdit.setSelection(bean.content.length());
                    lastContent = bean.content;
                }
            }
        };
        api.setUrl(ApiUrls.LUCKY_TOUCH_EXAMPLE);
        api.addParam("another", another ? 1 : 0);
        Net.execute(api);
    }

    /**
     * Returns true only when the input method manager reports that it actually hid the keyboard,
     * and false when there is no manager, window or decor view.
     */
    private boolean hideSoftInput() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr == null || getWindow() == null) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return false;
        }
        return mgr.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
    }

    /**
     * Must run before anything else touches the views, because it assigns messageEdit, counterText
     * and sendView. It also creates progressDialog and finishes by showing the dialog.
     */
    private void setupViews(final JSONUserPageInfo user) {
        this.userId = user.userId;
        this.nickName = user.nickName;
        if (getWindow() != null) {
            // Keeps the keyboard hidden when the dialog opens, and resizes the window rather than
            // covering the input once the keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.view_dialog_heartbeat);

        avatarView = (HeadView) findViewById(R.id.avatar);
        if(user.avatarBox != null){
            // With an avatar frame, the head data is cached under the user id and the view is
            // drawn from that cache; without one, the view is drawn straight from the avatar URL
            // and sex code.
            HeadDataMonitorHelper.getInstance().saveDefaultHeadViewBean(user.userId,user.avatar,user.avatarBox, NumberUtils.parseInt(user.sex));
            HeadViewWrapper.showWithTypeDefault(user.userId, avatarView, 12, HeadViewConfig.HeadViewType.Large2);
        }else{
            HeadViewWrapper.showByUrlWithTypeDefault(user.avatar, "", NumberUtils.parseInt(user.sex), avatarView,
                    HeadViewConfig.HeadViewType.Large2);
        }
        String avatarUrl = user.avatar;
        String flag = user.avatarFlag;
        // Flag "2", flag "3" or an empty avatar URL gives the "unreal" badge, flag "0" the "in
        // review" badge, and any other value hides the status.
        if ("2".equals(flag) || "3".equals(flag) || TextUtils.isEmpty(avatarUrl)) {
            avatarView.showAvatarStatus(true, com.netease.huatian.R.drawable.profile_avatar_unreal);
        } else if ("0".equals(flag)) {
            avatarView.showAvatarStatus(true, com.netease.huatian.R.drawable.profile_avatar_inreview);
        } else {
            avatarView.setAvatarStatusText(false, "");
        }

        messageEdit = (EditText) findViewById(R.id.lucky_touch_dialog_text);
        counterText = (TextView) findViewById(R.id.lucky_touch_dialog_text_counter);
        sendView = (TextView) findViewById(R.id.lucky_touch_dialog_send);
        buttonLayout = findViewById(R.id.btn_layout);

        // Limits width in ems, not character count; the 100-character cap is enforced by the
        // watcher below.
        messageEdit.setMaxEms(100);
        messageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text longer than 100 chars is cut back to 100, or to 99 when index 99 is a high
                // surrogate. For example, 101 chars with an emoji's first half at index 99 keep 99
                // chars. setText fires this watcher again with the shorter text, and that second
                // pass updates the counter, which is why this branch returns early.
                int max = 100;
                if (s.length() > max) {
                    // 防止最后一个字符为半个emoji
                    if (Character.isHighSurrogate(s.charAt(max - 1))) {
                        max--;
                    }
                    CharSequence newStr = s.subSequence(0, max);
                    messageEdit.setText(newStr);
                    messageEdit.setSelection(max);
                    return;
                } else if (s.length() >= 100) {
                    SpannableString tip = new SpannableString(getContext().getString(R.string.lucky_touch_dialog_text_count, s.length(), 100));
                    int end = tip.length();
                    tip.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primary_red)), end - String.valueOf(100).length(), end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    counterText.setText(tip);
                }
                // The counter is visible only when the field is full.
                counterText.setVisibility(s.length() >= 100 ? View.VISIBLE : View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.lucky_touch_dialog_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadExampleContent(true);
            }
        });
        // The whole button layout, not only sendView, triggers the send.
        findViewById(R.id.btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHeartbeat();
            }
        });
        findViewById(R.id.lucky_touch_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed so the unsaved-text check still applies.
                onBackPressed();
            }
        });

        progressDialog = new CustomProgressDialog(getContext(), R.style.CustomDialogWhite);

        sendView.setText(R.string.heartbeat_button);
        boolean isMale = GenderUtils.isMaleCode(GenderUtils.parseGender(user.sex));

        TextView title = (TextView) findViewById(R.id.lucky_touch_dialog_top_title);
        SpannableString str = new SpannableString(ResUtil.getString(R.string.heartbeat_title));
        // Colors the last four characters of the title string.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#fa493a")), str.length() - 4,
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(str);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.fz_rough_elegant);
        title.setTypeface(typeface);

        // Fills the hint with 他 or 她 depending on the target user's gender.
        messageEdit.setHint(ResUtil.getFormattedString(
                R.string.heartbeat_hint, isMale ? "他" : "她"));

        show();
    }

    /**
     * Compares the event's x/y with the focused EditText's bounds in window coordinates; points on
     * an edge count as outside. A null or non-EditText focus returns false, so the keyboard is
     * left alone.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] loc = {0, 0};
            v.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return (event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom);
        }
        return false;
    }

    /**
     * The right button closes this heartbeat dialog; the left button, with no listener, only
     * closes the confirmation.
     */
    private void showExitConfirm() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageRes(R.string.exit_confirm_dialog_message);
        dialog.setRightButton(R.string.exit_confirm_dialog_exit, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dialog.setLeftButton(R.string.exit_confirm_dialog_cancle, null);
        dialog.show();
    }

    /**
     * Passed to the purchase flow and checked in onPaymentResult, so only payments started from
     * this dialog trigger a resend.
     */
    private static final String BUY_FROM_VALUES = "CHANNEL_FROM_HEART_BEAT";

    /**
     * A null reply is ignored. A successful reply with status "1" tracks the event, shows a toast
     * and, unless fromConversation is set, opens the conversation with the user. Any other status
     * opens the coin list with the debt, price, balance and deal id from the reply. An
     * unsuccessful reply shows its error message.
     */
    private void handleHeartbeatResult(JSONHeartbeat data) {
        if (data == null) {
            return;
        }
        if (data.isSuccess()) {
            if ("1".equals(data.status)) {
                AnchorUtil.trackEventWithGender("send_super_like_finished");
                CustomToast.showThrottledShortText(getContext(), "发送成功");
                SFBridgeManager.send(1113, true);
                if (!fromConversation) {
                    MessageFragment.getPostCard(this.userId, this.nickName).navigate(getContext());
                }
            } else {
                PayOrderHelper.openCoinListFromActivity((Activity) context, data.debt, "超级心动", data.price,
                        data.totalBalance, data.dealId, BUY_FROM_VALUES);

            }
        } else {
            CustomToast.showThrottledShortText(getContext(), data.getErrorMessage());
        }
    }

    /**
     * The host must forward payment results here. The resend needs isSuccess set and buyfrom equal
     * to BUY_FROM_VALUES, and it reads the current text of messageEdit, so clearing the input
     * first ends in the empty-content toast.
     */
    public void onPaymentResult(Bundle data) {
        if (data != null && !data.isEmpty()) {
            boolean isSuccess = data.getBoolean("isSuccess", false);
            String buyfrom = data.getString("buyfrom");
            if (BUY_FROM_VALUES.equals(buyfrom) && isSuccess) {
                sendHeartbeat();
            }
        }
    }

    public void clearInput() {
        if (messageEdit != null) {
            messageEdit.setText("");
        }
    }

    public void sendHeartbeat() {
        // A message that is blank after trimming only shows a toast, and no request is made.
        String message = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_content_dismiss);
            return;
        }
        AnchorUtil.trackEventWithGender("send_super_like_clicked");
        // Captured before the request, so the callbacks can tell "closed during the request" apart
        // from a resend started after the dialog was already dismissed (as after a payment). In
        // that case wasShowing is false and the reply is still handled.
        final boolean wasShowing = isShowing();
        progressDialog.show();

        NetApi api = new NetApi<JSONHeartbeat>() {
            @Override
            protected boolean onError(NetException error) {
                progressDialog.dismiss();
                // The error toast is skipped only when the dialog was open at send time and has
                // since been closed.
                if (!wasShowing || HeartbeatDialog.this.isShowing()) {
                    ToastUtils.showErrorMessageToast(HeartbeatDialog.this.getContext(), error.getApiErrorMessage());
                }
                return true;
            }

            @Override
            protected void onSuccess(JSONHeartbeat result) {
                progressDialog.dismiss();
                if (wasShowing && !HeartbeatDialog.this.isShowing()) {
                    return;
                }
                // Dismissing before handling the result means navigation or the purchase flow
                // starts with this dialog already gone.
                HeartbeatDialog.this.dismiss();
                handleHeartbeatResult(result);
            }
        };
        api.setUrl(ApiUrls.SEND_HEARTBEAT);
        api.post();
        api.addParam("toUserId", userId);
        api.addParam("content", message);
        Net.execute(api);
    }

    @Override
    public void dismiss() {
        // Exceptions from the base dismiss are logged, not rethrown, so callers such as the
        // network callbacks are not interrupted.
        try {
            super.dismiss();
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // If an ACTION_DOWN lands outside the focused EditText and the keyboard gets
        // hidden, the touch is consumed so it does not also press a button.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isOutsideEditText(getCurrentFocus(), ev)) {
            if (hideSoftInput()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The trimmed text is compared with lastContent. Unchanged text closes normally; anything
        // else asks for confirmation first.
        String message = messageEdit.getText().toString().trim();
        if (TextUtils.equals(message, lastContent)) {
            super.onBackPressed();
        } else {
            showExitConfirm();
        }
    }

}
