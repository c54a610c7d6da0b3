/*
 * Binds the per-user parts of a chat message row from the current cursor row: avatar with a tap to
 * the profile screen, VIP marker, time header, delivery or read status and security notice.
 * bindViewHolder sets the order, and the user parts run only when the holder is a UserViewHolder.
 * It then hands the holder to bindCursor and to the subclass's bindContent for the message body.
 * Subclasses style their bubble through applyBubbleStyle. A MessageSender must be supplied with
 * setMessageSender before a failed outgoing row is bound, because that path builds and resends
 * through it.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadViewConfig;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

public abstract class BaseItemViewWithUser extends BaseItemView {
    /**
     * Builds the retry info and resends a failed outgoing message; it stays null until
     * setMessageSender is called.
     */
    private MessageSender messageSender;
    /**性别*/
    protected final int gender;
    {
        // Read once while the instance is built, before the constructor body runs, so a later
        // gender change does not reach this field.
        gender = GenderUtils.getGender();
    }

    public BaseItemViewWithUser(Context context) {
        super(context);
    }
    /**
     * @desc 设置气泡背景
     **/
        private void setBubbleBackground(View v, boolean isFromMe, String type, boolean after,boolean before){
        // Picks the drawable by message type and side, and types "9" and "7" get no background
        // because resource 0 clears it. Only after || before is tested, so swapping the two flags
        // gives the same result.
        if (!isFromMe){
            if ("8".equals(type) || "40".equals(type) || "41".equals(type)) {
                v.setBackgroundResource(R.drawable.module_conversation_chat_left_new_bg);
            }else if ("9".equals(type) || "7".equals(type)) {
                v.setBackgroundResource(0);
            } else if (after || before || "1".equals(type)) {
                v.setBackgroundResource(R.drawable.round_white_solid_gray_stroke_rectangle);
            } else {
                v.setBackgroundResource(R.drawable.module_conversation_chat_left_new_bg);
            }
        }else {
            if ("8".equals(type) || "40".equals(type) || "41".equals(type)) {
                v.setBackgroundResource(R.drawable.module_conversation_chat_right_new_bg);
            }else if ("9".equals(type) || "7".equals(type)) {
                v.setBackgroundResource(0);
            } else if (after || before || "1".equals(type)) {
                v.setBackgroundResource(R.drawable.round_white_solid_gray_stroke_rectangle);
            } else {
                v.setBackgroundResource(R.drawable.module_conversation_chat_right_new_bg);
            }
        }
    }

    @Override
    public void bindViewHolder(MsgViewHolder.BaseViewHolder holder, Cursor data) {
        // Avatar, VIP, time, status and security binds need the user holder's extra views; other
        // holders skip straight to the common binds below.
        if (holder instanceof MsgViewHolder.UserViewHolder) {
            final MsgViewHolder.UserViewHolder userViewHolder = (MsgViewHolder.UserViewHolder) holder;
            bindAvatar(userViewHolder, data);
            bindVipIcon(userViewHolder, data);
            bindTime(userViewHolder, data);
            bindSendStatus(userViewHolder, data);
            bindSecurityInfo(userViewHolder, data);
        }
        // The cursor bind and the body bind run for every holder, user or not, and the body bind
        // always comes last.
        bindBaseHolder(holder, data);
        bindContent(holder, data);
    }

    private void bindSecurityInfo(MsgViewHolder.UserViewHolder holder, Cursor data) {
        if (holder.securityView == null) {
            return;
        }
        String info = data.getString(data.getColumnIndex("securityInfo"));

        // Cleared first because views are recycled across rows; without this, an upload listener
        // from an earlier row would stay on a row showing other text.
        holder.securityView.setOnClickListener(null);
        if (Utils.isNotBlank(info)) {
            // Only the two upload-avatar strings get the centred camera icon and a tap that opens
            // avatar upload; any other text is left-aligned with no icon or listener.
            if (info.equals(getContext().getString(R.string.upload_true_avatar))
                    || info.equals(getContext().getString(R.string.upload_true_avatar_new))) {
                holder.securityView.setGravity(Gravity.CENTER);
                Drawable pic = getContext().getResources().getDrawable(R.drawable.camara_msg_icon);
                // setCompoundDrawables draws with these bounds rather than the intrinsic size, so
                // the icon is 80x80 pixels whatever the screen density.
                pic.setBounds(0, 0, 80, 80);
                holder.securityView.setCompoundDrawables(pic, null, null, null);
                holder.securityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResultParser.startUploadAvatarActivity(getContext());
                    }
                });
            } else {
                holder.securityView.setGravity(Gravity.LEFT);
                holder.securityView.setCompoundDrawables(null, null, null, null);
                holder.securityView.setOnClickListener(null);
            }
            holder.securityView.setVisibility(View.VISIBLE);
            holder.securityView.setText(info);
        } else {
            holder.securityView.setVisibility(View.GONE);
        }

    }

    private void bindSendStatus(final MsgViewHolder.UserViewHolder holder, Cursor data) {
        // from_me holds the text "true" for outgoing rows; any other value, including null, takes
        // the incoming branch.
        String fromMe = data.getString(data.getColumnIndex("from_me"));
        String type = data.getString(data.getColumnIndex("type"));
        int voice_state = data.getInt(data.getColumnIndex("voice_state"));
        // The progress bar starts hidden and each branch decides. The two checks at the end of the
        // method can still override that choice.
        holder.sendProgressBar.setVisibility(View.GONE);
        if ("true".equals(fromMe)) {
            holder.readStatusView.setVisibility(View.GONE);
            holder.sendStatusView.setVisibility(View.VISIBLE);
            holder.sendStatusView.setOnClickListener(null);

            // Delivery state of an outgoing message: "fail" shows a tap-to-resend icon, "send"
            // shows the spinner, "unread" shows the sent icon, and any other value, null included,
            // shows the read icon.
            String peer_sended = data.getString(data.getColumnIndex("comfirmed"));
            if ("fail".equals(peer_sended)) {
                holder.sendStatusView.setBackgroundResource(R.drawable.module_coversation_sending_fail);
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.sendProgressBar.setVisibility(View.GONE);
                final String peerId = data.getString(data.getColumnIndex("friend_id"));
                // Built now, while the cursor is on this row; the click listener keeps only this
                // result, so a later cursor move does not change what gets resent.
                final MessageSender.MessageInfo messageInfo = messageSender.buildMessageInfo(peerId, data);

                holder.sendStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog customDialog = new CustomDialog(getContext());
                        customDialog.setDialogTitleRes(R.string.resend);
                        customDialog.setMessageRes(R.string.msg_send_failed);
                        customDialog.setRightButton(R.string.resend, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                messageSender.resendMessage(messageInfo);
                            }
                        });
                        customDialog.setLeftButton(R.string.negative_button, null);
                        customDialog.show();
                    }
                });
            } else if ("send".equals(peer_sended)) {
                holder.sendStatusView.setVisibility(View.GONE);
                holder.sendProgressBar.setVisibility(View.VISIBLE);
            } else if ("unread".equals(peer_sended)) {//已发送未读
                holder.sendStatusView.setBackgroundResource(R.drawable.message_sended);
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.sendProgressBar.setVisibility(View.GONE);
            } else {
                holder.sendStatusView.setBackgroundResource(R.drawable.message_readed);
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.sendProgressBar.setVisibility(View.GONE);
            }
        } else {
            holder.sendStatusView.setVisibility(View.GONE);
            // Incoming rows show the read marker only for type "8" with voice_state 0 or -1. It is
            // hidden again when msg_flag is 0 and msg_version is 1; for example, flag 1 with
            // version 1 shows it.
            if("8".equals(type) && (voice_state == 0 || voice_state == -1)){
                int readState = data.getInt(data.getColumnIndex("msg_flag"));
                int msg_version = data.getInt(data.getColumnIndex("msg_version"));
                if(readState == 0 && msg_version == 1){
                    holder.readStatusView.setVisibility(View.GONE);
                }else {
                    holder.readStatusView.setVisibility(View.VISIBLE);
                }
            }else {
                holder.readStatusView.setVisibility(View.GONE);
            }
        }
        // Runs after both branches and overrides them: a type "8" row with voice_state 1 or -2
        // shows the spinner and hides the status icon on either side.
        if( (voice_state == 1 || voice_state == -2) && "8".equals(type)){
            holder.sendProgressBar.setVisibility(View.VISIBLE);
            if(holder.sendStatusView != null)
                holder.sendStatusView.setVisibility(View.GONE);
        }

        // Final check for types "7" and "9": the spinner stays hidden for them whatever the
        // branches above set.
        if("7".equals(type) || "9".equals(type)){
            holder.sendProgressBar.setVisibility(View.GONE);
        }
    }

    private void bindBaseHolder(MsgViewHolder.BaseViewHolder holder, Cursor data) {
        holder.bindCursor(data);
    }

    private void bindTime(final MsgViewHolder.UserViewHolder holder, Cursor data) {
        String showTime = data.getString(data.getColumnIndex("show_time"));
        String time = data.getString(data.getColumnIndex("create_time"));

        // The time header appears only when show_time is "true". A create_time that cannot be
        // parsed falls back to the current time, so "abc" shows now as formatted by
        // formatChatTime.
        if ("true".equals(showTime) && time != null) {
            long defaultTime = System.currentTimeMillis();
            time = MessageUtils.formatChatTime(StringUtils.parseLong(time, defaultTime));
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(time);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    private void bindAvatar(MsgViewHolder.UserViewHolder holder, Cursor data) {
        final String fromMe = data.getString(data.getColumnIndex("from_me"));
        // Own messages use the session token as the head id and take the avatar from the cached
        // user page info, or an empty string when none is loaded, plus the current gender. Both
        // sides open the profile fragment with the same extras apart from id and name.
        if ("true".equals(fromMe)) {
            HeadViewWrapper.updateHeadAndShow(Utils.getSessionToken(), holder.headView, HeadViewConfig.HeadViewType.Tiny,11, new HeadDataMonitorHelper.IHeadData() {
                @Override
                public String getHeadUrl() {
                    if(UserInfoManager.getManager().getUserPageInfo() != null){
                        return UserInfoManager.getManager().getUserPageInfo().avatar;
                    }
                    return "";
                }

                @Override
                public int getSex() {
                    return GenderUtils.getGender();
                }
            });
            holder.headView.setVisibility(View.VISIBLE);
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so one burst of taps does not start several
                    // profile activities.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    final Bundle bundle = new Bundle();

                    String userName = "";
                    if(UserInfoManager.getManager().getUserPageInfo() != null){
                        userName = UserInfoManager.getManager().getUserPageInfo().nickName;
                    }

                    bundle.putString("user_id", Utils.getSessionToken());
                    bundle.putString("user_name", userName);
                    bundle.putInt("from", 4);
                    bundle.putString("from_index", "sixin");
                    bundle.putBoolean("is_from_messagefragment", true);
                    final Intent intent = SingleFragmentHelper.createIntentByName(getContext(), NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else {
            holder.headView.setVisibility(View.VISIBLE);
            final String friendId = data.getString(data.getColumnIndex("friend_id"));
            // Peers use friend_id with this row's friend_avatar and a fixed sex of 0.
            HeadViewWrapper.updateHeadAndShow(friendId, holder.headView, HeadViewConfig.HeadViewType.Tiny, 11,new HeadDataMonitorHelper.IHeadData() {
                @Override
                public String getHeadUrl() {
                    return data.getString(data.getColumnIndex("friend_avatar"));
                }

                @Override
                public int getSex() {
                    return 0;
                }
            });
            // Read at bind time so the click uses this row's name even if the cursor moves later.
            final String friend_name = data.getString(data.getColumnIndex("friend_name"));
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString("user_id", friendId);
                    bundle.putString("user_name", friend_name);
                    bundle.putInt("from", 4);
                    bundle.putString("from_index", "sixin");
                    bundle.putBoolean("is_from_messagefragment", true);
                    final Intent intent = SingleFragmentHelper.createIntentByName(getContext(), NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void bindVipIcon(MsgViewHolder.UserViewHolder holder, Cursor data) {
        final String fromMe = data.getString(data.getColumnIndex("from_me"));
        // VIP markers appear only on rows whose from_me is "false". A missing or non-numeric
        // vipType parses to 0 and hides both views; 7 shows the logo image and 8 shows only the
        // background view.
        if (Utils.isStringEqualSafe(fromMe, "false")) {
            final String vipTypeStr = data.getString(data.getColumnIndex("vipType"));
            int vipType = NumberUtils.parseInt(vipTypeStr, 0);
            if (vipType == 7) {
                holder.vipView.setImageResource(R.drawable.message_vip_logo);
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipBackgroundView.setVisibility(View.GONE);
            } else if (vipType == 8) {
                holder.vipView.setVisibility(View.GONE);
                holder.vipBackgroundView.setVisibility(View.VISIBLE);
            } else {
                holder.vipView.setVisibility(View.GONE);
                holder.vipBackgroundView.setVisibility(View.GONE);
            }
        } else {
            holder.vipView.setVisibility(View.GONE);
            holder.vipBackgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses bind the message body here. bindViewHolder calls it last, after bindCursor.
     */
    abstract void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor data);

    public MessageSender getMessageSender() {
        return messageSender;
    }

    /**
     * Must be set before a row holding a failed outgoing message is bound.
     */
    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * 绘制气泡样式
     */
    protected void applyBubbleStyle(View bubble,boolean isFromset, String msgtype,boolean before, boolean after){
        // Saved before the background changes so the original padding can be put back at the end.
        int bp = bubble.getPaddingBottom();
        int tp = bubble.getPaddingTop();
        int lp = bubble.getPaddingLeft();
        int rp = bubble.getPaddingRight();

        // Types "0" and "1" with both flags set get the stroke rectangle and a 5dp shift: -5dp
        // when from me, +5dp otherwise. Any other case uses setBubbleBackground and resets the
        // shift; for example, type "40" from me with before true and after false gets the right
        // bubble at translation 0.
        if( ("0".equals(msgtype) || "1".equals(msgtype) )&& before &&after){
            bubble.setBackgroundResource(R.drawable.round_white_solid_gray_stroke_rectangle);
            float shift = isFromset ? DpAndPxUtils.dpToPx(-5.0F): DpAndPxUtils.dpToPx(5.0F);
            // Compared first so a recycled view already at this offset is not set again.
            if(bubble.getTranslationX() != shift) {
                bubble.setTranslationX(shift);
            }
        } else {
            setBubbleBackground(bubble, isFromset, msgtype, before, after);
            if (bubble.getTranslationX() != 0) {
                bubble.setTranslationX(0);
            }
        }

        bubble.setPadding(lp,tp,rp,bp);//避免上面的逻辑改变padding
    }
}
