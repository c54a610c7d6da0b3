/*
 * Shows the post-call impression dialog: onCreate lays out the chat user's avatar and the
 * candidate tags in rows of three, and each tag tap toggles it in mSelected and refreshes the
 * submit button. Closing reports a close event. Submitting reports an event, sends the selected
 * tags with the call's uuid and the chat user's id over the socket, and dismisses at once; the
 * socket's answer only reports and toasts. Every report carries the call's uuid, chat user, source
 * and the user's svip or normal type.
 */
package com.netease.huatian.phone;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.PhoneTagCommentSubmitParam;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HTCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话结束后的印象评价：从候选印象里为对方选几个标签提交，也可直接关闭。
 */
public class PhoneCommentDialog extends HTCustomDialog implements View.OnClickListener {

    private static final String TAG = "PhoneCommentDialog";
    /**
     * Cap on selected tags; it is also the number shown in the hint text and in the limit toast.
     */
    private static final int MAX_SELECTED = 3;
    /**
     * Tags per row: buildTags starts a new row at each index divisible by this.
     */
    private static final int TAGS_PER_LINE = 3;

    private final String mHeadUrl;
    private final boolean mChatUserAnonymous;
    private final List<String> mCandidates;
    private final boolean mIsSvip;
    private final boolean mIsSender;
    private final String mFrom;
    private final String mChatUserId;
    private final String mUuid;

    /**
     * Selected tag texts in the order they were picked; submit sends them in this order.
     */
    private final List<String> mSelected = new ArrayList<>();
    private TextView mSubmitView;

    /**
     * @param chatUserAnonymous the chat user is still anonymous, so no avatar is shown
     * @param isSender          the user is male, so the chat user's placeholder is the female one
     */
    public PhoneCommentDialog(Context context, String headUrl, boolean chatUserAnonymous, List<String> candidates,
                              boolean isSvip, boolean isSender, String from, String chatUserId, String uuid) {
        super(context);
        mHeadUrl = headUrl;
        mChatUserAnonymous = chatUserAnonymous;
        // A null list becomes empty, so buildTags adds no rows and submit stays disabled.
        mCandidates = candidates == null ? new ArrayList<String>() : candidates;
        mIsSvip = isSvip;
        mIsSender = isSender;
        mFrom = from;
        mChatUserId = chatUserId;
        mUuid = uuid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_comment_dialog);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // The width is fixed at 300dp and the height follows the content.
            window.setLayout(Utils.dipToPx(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.phone_comment_close).setOnClickListener(this);
        mSubmitView = (TextView) findViewById(R.id.phone_comment_submit);
        mSubmitView.setOnClickListener(this);
        ((TextView) findViewById(R.id.phone_comment_hint)).setText(
                getContext().getString(R.string.phone_comment_hint, MAX_SELECTED));

        ImageView avatarView = (ImageView) findViewById(R.id.phone_comment_avatar);
        int placeholder = mIsSender ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man;
        // An anonymous user or a missing url shows only the gender placeholder, with no network
        // load.
        if (mChatUserAnonymous || TextUtils.isEmpty(mHeadUrl)) {
            avatarView.setImageResource(placeholder);
        } else {
            int size = Utils.dipToPx(getContext(), 64);
            // Loads a 64dp centre-cropped square; the same placeholder is used if the load fails.
            Builder builder = ImageLoaderApi.Default.fromUrl(mHeadUrl);
            builder.setFallbackResId(placeholder);
            builder.setSize(size, size);
            builder.setCenterCrop(true);
            builder.into(avatarView);
        }

        buildTags((LinearLayout) findViewById(R.id.phone_comment_tags));
        // The submit view is found above, so it is set before this first call; no tag is picked
        // yet, so submit starts disabled.
        updateSubmit();
    }

    private void buildTags(LinearLayout container) {
        Context context = getContext();
        int height = Utils.dipToPx(context, 32);
        int margin = Utils.dipToPx(context, 4);
        // Stays null when there are no candidates, which skips the filler step below.
        LinearLayout line = null;
        for (int i = 0; i < mCandidates.size(); i++) {
            if (i % TAGS_PER_LINE == 0) {
                line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final String tag = mCandidates.get(i);
            TextView tagView = new TextView(context);
            tagView.setText(tag);
            tagView.setGravity(Gravity.CENTER);
            tagView.setSingleLine(true);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tagView.setBackgroundResource(R.drawable.tag_bg_gray);
            tagView.setTextColor(Color.parseColor("#7B7D81"));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTag((TextView) v, tag);
                }
            });
            // Width 0 with weight 1 gives every cell of a row an equal share of its width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            params.setMargins(margin, margin, margin, margin);
            line.addView(tagView, params);
        }
        // The last line keeps the cell width of a full one.
        if (line != null) {
            // Example: with 5 tags, 5 % 3 = 2, so one empty cell is added and the two real tags
            // stay a third wide each; with 6 tags the start is 0 and the loop does not run.
            for (int i = mCandidates.size() % TAGS_PER_LINE; i > 0 && i < TAGS_PER_LINE; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
                params.setMargins(margin, margin, margin, margin);
                line.addView(new View(context), params);
            }
        }
    }

    private void toggleTag(TextView view, String tag) {
        // A tag is matched by its text: a second tap removes it and restores the grey style.
        if (mSelected.contains(tag)) {
            mSelected.remove(tag);
            view.setBackgroundResource(R.drawable.tag_bg_gray);
            view.setTextColor(Color.parseColor("#7B7D81"));
        } else if (mSelected.size() >= MAX_SELECTED) {
            CustomToast.showThrottledShortText(getContext(), getContext().getString(R.string.phone_comment_limit, MAX_SELECTED));
        } else {
            mSelected.add(tag);
            view.setBackgroundResource(R.drawable.personal_hot_tag_bg);
            view.setTextColor(Color.WHITE);
        }
        // Runs after every tap, so submit is enabled exactly when at least one tag is selected.
        updateSubmit();
    }

    private void updateSubmit() {
        boolean enabled = !mSelected.isEmpty();
        mSubmitView.setEnabled(enabled);
        // A disabled submit is also shown at half opacity.
        mSubmitView.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone_comment_close) {
            // Close reports with no code or reason.
            report("phone_comment_close", null, null);
            dismiss();
        } else if (id == R.id.phone_comment_submit) {
            // The request is sent before the dialog is dismissed, and its answer is not awaited.
            submit();
            dismiss();
        }
    }

    /**
     * The tags go out over the socket; the dialog closes at once and the result only shows a
     * toast.
     */
    private void submit() {
        // The callback may fire after dismiss, so its toasts use the application context, not the
        // dialog's.
        final Context context = getContext().getApplicationContext();
        PhoneTagCommentSubmitParam param = new PhoneTagCommentSubmitParam();
        // A copy, so the sent list does not follow later changes to mSelected.
        param.tags = new ArrayList<>(mSelected);
        param.uuid = mUuid;
        param.taggedUid = mChatUserId;
        param.adderUid = Utils.getSessionToken();
        report("phone_comment_submit", null, null);
        // Sends the param with the given service and command values; one of the two callbacks
        // below receives the answer.
        SocketManager.getInstance().sendRequest((short) 4105, (short) 2, param, new SocketMessageCallback<SocketBase>() {
            @Override
            public void onFailure(int service, int command, String errorMessage) {
                L.info(TAG, "submit comment fail code : " + command + " reason : " + errorMessage);
                // The failure report uses the command as its code and the error text as its
                // reason.
                report("phone_comment_submit_err", String.valueOf(command), errorMessage);
                // The toast is shown only when the server gave a message.
                if (!TextUtils.isEmpty(errorMessage)) {
                    CustomToast.showThrottledShortText(context, errorMessage);
                }
            }

            @Override
            public void onSuccess(SocketBase data, int code, String message) {
                // The success report carries the answer's code and message, and the user sees a
                // fixed success toast.
                report("phone_comment_submit_succ", String.valueOf(code), message);
                CustomToast.showThrottledShortToast(context, R.string.phone_comment_succeed);
            }
        });
    }

    private void report(String eventId, String code, String reason) {
        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
        bean.uuid = mUuid;
        bean.audio_uid = mChatUserId;
        bean.from = mFrom;
        // The report's type is "svip" for an svip user and "normal" otherwise.
        bean.type = mIsSvip ? "svip" : "normal";
        bean.code = code;
        bean.reason = reason;
        PhoneCallStatics.sendUnityStatistic(eventId, bean);
    }
}
