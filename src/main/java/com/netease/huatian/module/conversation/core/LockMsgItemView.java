/*
 * Renders a locked message row and drives its unlock flow. bindLockMessage fills in the text, the
 * optional answer prefix and the tip. It also stores messageId, friendId and messageType in fields
 * that requestOpenMessage reads when the unlock button is tapped. MessageOpenTask sends them to
 * MessageDataApi.unlockMessage off the main thread, and its result picks the next step: a
 * key-count dialog, a free-key gift dialog, a paid unlock or buy-VIP dialog, or an error toast.
 * Buttons in the key and unlock dialogs repeat the request with forceUnlock true, while the gift
 * dialog runs GetTryOutKeysTask, which dismisses currentDialog and on success shows the unlock
 * dialog.
 */
package com.netease.huatian.module.conversation.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JsonUnlockBean;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.sfmsg.SFBridgeManager;

public class LockMsgItemView extends BaseItemViewWithUser {
    /**
     * Only bindLockMessage writes these, and requestOpenMessage reads them at tap time, so a
     * request always carries the values of the most recently bound row.
     */
    private String messageId;
    private String friendId;
    private String messageType;
    private LayoutInflater inflater;

    /**
     * Holds the last key or key-gift dialog shown. GetTryOutKeysTask dismisses it when its request
     * completes, whatever the result, and the field is not cleared afterwards.
     */
    private HTCustomDialog currentDialog;

    public LockMsgItemView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Casts without checking, so the holder must be a LockMsgHolder or a ClassCastException is
     * thrown.
     */
    @Override
    void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        bindLockMessage((MsgViewHolder.LockMsgHolder) holder, cursor);
    }

    private void bindLockMessage(MsgViewHolder.LockMsgHolder holder, Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String template = getContext().getString(R.string.lock_content_template);
        // The template gets the message content as its single argument.
        holder.lockContentTv.setText(String.format(template, content));
        messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        cursor.getString(cursor.getColumnIndex("friend_name"));
        L.info(tag, "messageId：" + messageId + " userId: " + friendId);

        // A tap on the row asks for a normal, non-forced unlock; forced requests come only from
        // the buttons in showUnlockDialog and showKeyDialog.
        holder.unlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOpenMessage(false);
            }
        });
        messageType = cursor.getString(cursor.getColumnIndex("type"));
        // Boolean.valueOf is true only for the text "true" in any letter case; null or any other
        // value counts as not sent by the user.
        boolean fromMy = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("from_me")));
        String senderName = cursor.getString(cursor.getColumnIndex("friend_name"));
        // getColumnIndex returns -1 when the cursor has no tip column, and in that case tip stays
        // empty.
        int indexTip = cursor.getColumnIndex("tip");
        String tip = "";
        if (indexTip >= 0) {
            tip = cursor.getString(indexTip);
        }
        String prefix = "";
        // Type "40" fills both slots of the answer template: the literal 你 for the user and the
        // friend's name cut to 6 characters, ordered by sender. For example, a friend named
        // "Alexandria" writing to the user gives ("Alexan...", "你"). The tip line shows only when
        // tip has text.
        if ("40".equals(messageType)) {
            prefix = fromMy ? String.format(getContext().getString(R.string.chat_answer_template), "你", MsgHelper.truncateText(senderName, 6)) :
                    String.format(getContext().getString(R.string.chat_answer_template), MsgHelper.truncateText(senderName, 6), "你");
            if (TextUtils.isEmpty(tip)) {
                holder.tipTv.setVisibility(View.GONE);
            } else {
                holder.tipTv.setVisibility(View.VISIBLE);
                holder.tipTv.setText(tip);
            }
        } else if ("41".equals(messageType)) {
            // Type "41" uses the one-slot auto-answer template and always hides the tip.
            holder.tipTv.setVisibility(View.GONE);
            prefix = fromMy ? String.format(getContext().getString(R.string.chat_answer_auto_template), "你") :
                    String.format(getContext().getString(R.string.chat_answer_auto_template), MsgHelper.truncateText(senderName, 6));
        }

        // For any other type the prefix stays empty, so the answer block is hidden.
        if (!TextUtils.isEmpty(prefix)) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerTv.setText(prefix);
            holder.answerTv.setVisibility(View.VISIBLE);
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the buy-VIP dialog. The activity note shows only when hasAnchor is true and anchor
     * has text. The buy button opens the VIP product page with this flow's buy-from values and
     * then dismisses; tapping the background or the close icon only dismisses.
     */
    private void showBuyVipDialog(boolean hasAnchor, String anchor) {
        final HTCustomDialog dialog = new HTCustomDialog(getContext());
        View contentView = inflater.inflate(R.layout.buy_svip_dialog, null);
        TextView tvActivityTips = (TextView) contentView.findViewById(R.id.activity_description_tv);
        if (hasAnchor && !TextUtils.isEmpty(anchor)) {
            tvActivityTips.setVisibility(View.VISIBLE);
            tvActivityTips.setText(anchor);
        } else {
            tvActivityTips.setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.buy_unlock_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipMemberProductFragment.startWithBuyFrom(getContext(), "unlock_msg",null,"svip_locked_message");
                dialog.dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int gender = GenderUtils.getGender();
        // Gender 1 shows the man_rights view; every other value shows woman_rights.
        if (gender == 1) {
            contentView.findViewById(R.id.woman_rights).setVisibility(View.GONE);
            contentView.findViewById(R.id.man_rights).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.woman_rights).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.man_rights).setVisibility(View.GONE);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Offers the unlock; its button sends a forced request and then dismisses the dialog.
     */
    private void showUnlockDialog() {
        final HTCustomDialog dialog = new HTCustomDialog(getContext());
        View contentView = inflater.inflate(R.layout.unlock_msg_dialog, null);
        Button unlockButton = (Button) contentView.findViewById(R.id.unlock_msg_bt);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOpenMessage(true);
                dialog.dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Shows the free-key offer with amount formatted as text. The button checks the network first:
     * with no connection it only shows a toast, otherwise it starts GetTryOutKeysTask, which shows
     * a progress bar inside this dialog's view.
     */
    private void showKeyGiftDialog(int amount) {
        final HTCustomDialog dialog = new HTCustomDialog(getContext());
        final View contentView = inflater.inflate(R.layout.key_gift_bag_dialog, null);
        TextView tipsView = (TextView) contentView.findViewById(R.id.first_time_tips_tv);

        String tips = String.format(getContext().getString(R.string.first_time_key_tips), "" + amount);
        tipsView.setText(tips);
        Button getKeyButton = (Button) contentView.findViewById(R.id.get_key_bt);
        getKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    new GetTryOutKeysTask(getContext(), contentView).execute();
                } else {
                    CustomToast.showToastImmediately(getContext(), R.string.net_err);
                }
            }
        });
        // Neither back nor an outside tap closes this dialog, and no listener here dismisses it,
        // so it closes when GetTryOutKeysTask finishes and dismisses currentDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        dialog.show();
        currentDialog = dialog;
    }

    /**
     * Shows how many keys are available (amount). The buy-SVIP link opens the product page and the
     * unlock-soon button sends a forced request; background and close taps only dismiss. Every
     * action dismisses the dialog afterwards.
     */
    private void showKeyDialog(int amount) {
        final HTCustomDialog dialog = new HTCustomDialog(getContext());
        View contentView = inflater.inflate(R.layout.key_dialog, null);

        String tips = String.format(getContext().getString(R.string.key_num_tips), "" + amount);
        TextView tvContent = (TextView) contentView.findViewById(R.id.first_time_tips_tv);
        tvContent.setText(tips);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.buy_svip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipMemberProductFragment.startWithBuyFrom(getContext(), "unlock_msg", "", "svip_suggestion_locked_message");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.unlock_soon_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestOpenMessage(true);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.show();
        currentDialog = dialog;
    }

    /**
     * Creates a new task on each call, since an AsyncTask can be executed only once. The parameter
     * order messageId, friendId, messageType must match the indexes that doInBackground reads.
     */
    private void requestOpenMessage(boolean forceUnlock) {
        MessageOpenTask task = new MessageOpenTask(getContext(), forceUnlock);
        task.execute(messageId, friendId, messageType);
    }

    public class MessageOpenTask extends AsyncTask<String, Void, JsonUnlockBean> {
        private boolean forceUnlock;
        private Context context;

        public MessageOpenTask(Context context, boolean forceUnlock) {
            this.context = context;
            this.forceUnlock = forceUnlock;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Bridge messages 1018 and 1023 are sent with true before the request starts; 1018 is
            // sent again with false when the request ends.
            SFBridgeManager.send(1018, true);
            SFBridgeManager.send(1023, true);
        }

        /**
         * Runs on a worker thread and passes forceUnlock through to the API call.
         */
        @Override
        protected JsonUnlockBean doInBackground(String... params) {
            String messageId = params[0];
            String friendId = params[1];
            String type = params[2];

            JsonUnlockBean result = MessageDataApi.unlockMessage(context, messageId, friendId, type, forceUnlock);
            return result;
        }

        @Override
        protected void onPostExecute(JsonUnlockBean result) {
            // 1018 is reset before any early return, so it is cleared on every outcome, null
            // included.
            SFBridgeManager.send(1018, false);
            if (result == null) {
                CustomToast.showToastImmediately(getContext(), R.string.server_err_toast);
                return;
            }
            Context context = getContext();
            // Stops when the view has no context or its Activity is finishing, so no dialog is
            // shown on a closing screen.
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            // Branches are tried in order. Only a non-forced success shows the key dialog. A
            // forced success falls through to the code checks; if its code is neither "1103" nor
            // "1104" and it has no error message, nothing is shown and the result is only logged.
            if (!forceUnlock && result.isSuccess()) {//不是强制开锁且成功
                showKeyDialog(result.getKeyAvaliable());
            } else if ("1103".equals(result.code)) {
                // Code "1103" opens the free-key offer with the amount taken from the result.
                showKeyGiftDialog(result.getFreeKeyAmount());
            } else if ("1104".equals(result.code)) {
                // Code "1104" takes the paid unlock path only when the stored flag is on and the
                // result carries payUnlock: it tracks an event with the user's gender and hands
                // the whole result to bridge message 1032. Otherwise the buy-VIP dialog opens, and
                // it shows the sale note only when getOnsale() is 1.
                if (PrefHelper.getBoolean2("pref_pay_unlock_flag", false)
                        && result.payUnlock != null) {
                    AnchorUtil.trackEventWithSex(this.context, "click_locked_message_without_key", gender);
                    SFBridgeManager.send(1032, result);
                } else {
                    showBuyVipDialog(result.getOnsale() == 1, result.getOnsaleNote());
                }
            } else if (!TextUtils.isEmpty(result.getErrorMessage())) {
                CustomToast.showTextImmediately(this.context, result.getErrorMessage());
            }

            L.info("MessageFragment", "MessageOpenTask.onPostExecute result: " + result);
        }
    }

    /**
     * Fetches the message config after the user accepts the free-key offer; the progress bar is
     * looked up in the gift dialog's view passed in.
     */
    public class GetTryOutKeysTask extends AsyncTask<String, Void, JSONBase> {
        private final ProgressBar progressBar;
        private Context context;

        public GetTryOutKeysTask(Context context, View contentView) {
            this.context = context;
            progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONBase doInBackground(String... params) {
            // Runs on a worker thread; onPostExecute reports a null result as a server error.
            JSONBase result = MessageDataApi.fetchMessageConfig(context);
            return result;
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            // The progress bar is hidden and currentDialog dismissed before the result is checked,
            // so the gift dialog closes on failure as well as on success.
            progressBar.setVisibility(View.INVISIBLE);
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            if (result == null) {
                CustomToast.showToastImmediately(getContext(), R.string.server_err_toast);
                return;
            }
            Context context = getContext();
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }

            // On success the unlock dialog follows; on failure a toast appears only when the error
            // message is non-empty.
            if (result.isSuccess()) {
                showUnlockDialog();
            } else if (!TextUtils.isEmpty(result.getErrorMessage())) {
                CustomToast.showTextImmediately(this.context, result.getErrorMessage());
            }
            L.info("MessageFragment", "GetTryOutKeysTask.onPostExecute result: " + result);
        }
    }
}
