package com.netease.huatian.module.conversation.core;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.module.conversation.item.NewMessageCursorAdapter;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.EllipsizingTextView;
import com.netease.huatian.view.RoundedImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Groups the holders for each conversation row layout. Each holder looks up its views once in the
 * constructor, so binding code reads fields instead of searching the view tree on every bind.
 */
public class MsgViewHolder {

    /**
     * Holder for text rows. It inherits the avatar, time and tip-row views from UserViewHolder. An
     * id missing from the inflated layout leaves its field null, because findViewById returns null
     * instead of throwing.
     */
    public static class TxtViewHolder extends UserViewHolder {
        public final TextView messageView;
        public final TextView vipTextView;
        public final View failView;
        public final View bubbleView;
        public final View bubbleContainerView;
        public final ImageView cancelImageView;
        public final ImageView faceImageView;
        public final ImageView waitingImageView;
        public final ImageView cancelTextImageView;
        public final TextView titleView;
        public final TextView contentView;
        public final View bubbleArrowView;

        public TxtViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            cancelImageView = itemView.findViewById(R.id.msg_cancel_image);
            faceImageView = itemView.findViewById(R.id.msg_face_image);
            waitingImageView = itemView.findViewById(R.id.msg_waiting_image);
            cancelTextImageView = itemView.findViewById(R.id.msg_cancel_text_image);
            failView = itemView.findViewById(R.id.msg_send_fail);
            bubbleView = itemView.findViewById(R.id.msg_bubble);
            vipTextView = itemView.findViewById(R.id.msg_vip_text);
            bubbleContainerView = itemView.findViewById(R.id.msg_bubble_container);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            bubbleArrowView = itemView.findViewById(R.id.msg_bubble_arrow);
        }
    }

    /**
     * Base for rows that show a sender: avatar, VIP marks, time and send progress. Subclasses call
     * super first, so these fields are set before their own lookups run.
     */
    public static class UserViewHolder extends BaseViewHolder {
        public final HeadView headView;
        public final ImageView noticeView;
        public final ImageView vipView;
        public final ImageView headGiftView;
        public final TextView timeView;
        public final ProgressBar sendProgressBar;
        public final ImageView faceKeyView;
        public final ImageView vipBackgroundView;
        public final Button acceptButton;
        public final View sendStatusView;
        public final View readStatusView;
        public final TextView securityView;

        public UserViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.msg_avatar);
            noticeView = itemView.findViewById(R.id.msg_avatar_notice);
            vipView = itemView.findViewById(R.id.msg_vip_icon);
            headGiftView = itemView.findViewById(R.id.msg_head_gift);
            timeView = itemView.findViewById(R.id.time);
            sendProgressBar = itemView.findViewById(R.id.msg_send_progress);
            faceKeyView = itemView.findViewById(R.id.msg_face_key);
            vipBackgroundView = itemView.findViewById(R.id.msg_vip_background);
            // Only a Button is kept. If the layout has no view with this id, or that view is
            // another type, acceptButton is null and callers must check it.
            View vv = itemView.findViewById(R.id.msg_accept_button);
            acceptButton = vv instanceof Button ? ((Button) vv) : null;
            // The send-state icon (failed, sent, read), the peer's not-yet-listened mark and the
            // security tip under the row.
            sendStatusView = itemView.findViewById(R.id.msg_send_fail);
            readStatusView = itemView.findViewById(R.id.audio_listen_status);
            securityView = itemView.findViewById(R.id.msg_tip);
        }
    }

    public static class PraiseViewHolder extends UserViewHolder {
        public final View bubbleView;
        public final TextView messageView;
        public final ImageView praiseIconView;
        public final TextView countView;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            bubbleView = itemView.findViewById(R.id.msg_bubble);
            praiseIconView = itemView.findViewById(R.id.msg_praise_icon);
            countView = itemView.findViewById(R.id.msg_praise_count);
        }
    }

    public static class MusicMsgHolder extends UserViewHolder {
        public final View contentLayout;
        public final TextView titleView;
        public final TextView descView;
        public final TextView messageView;
        public final ImageView musicIconView;
        public final ImageView musicIconBackgroundView;

        public MusicMsgHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.music_content_layout);
            titleView = itemView.findViewById(R.id.music_title);
            descView = itemView.findViewById(R.id.music_desc);
            messageView = itemView.findViewById(R.id.message_text);
            musicIconView = itemView.findViewById(R.id.music_icon);
            musicIconBackgroundView = itemView.findViewById(R.id.music_icon_background);
        }
    }

    public static class AudioViewHolder extends UserViewHolder {
        public final View bubbleBackgroundView;
        public final View bubbleBackgroundLayout;
        public final TextView durationView;
        public final View listenStatusView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            bubbleBackgroundView = itemView.findViewById(R.id.audio_bubble_background);
            bubbleBackgroundLayout = itemView.findViewById(R.id.audio_bubble_layout);
            durationView = itemView.findViewById(R.id.audio_duration);
            listenStatusView = itemView.findViewById(R.id.audio_listen_status);
        }
    }

    public static class PicViewHolder extends UserViewHolder {
        public final ImageView imageView;
        public final ProgressBar loadingBar;
        public final TextView percentView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loadingBar = itemView.findViewById(R.id.picture_progress_bar);
            percentView = itemView.findViewById(R.id.picture_progress_text);
        }
    }
    public static class LocationViewHolder extends UserViewHolder {
        public final RoundedImageView mapImageView;
        public final EllipsizingTextView addressView;
        public final View contentLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            // The fields are typed as RoundedImageView and EllipsizingTextView. findViewById's
            // generic result is cast on assignment, so a different view class at these ids throws
            // ClassCastException here.
            mapImageView = itemView.findViewById(R.id.location_map_image);
            addressView = itemView.findViewById(R.id.location_address);
            contentLayout = itemView.findViewById(R.id.location_layout);
        }
    }
    public static class QAGameViewHolder extends UserViewHolder {
        public final TextView taskDescView;
        public final View infoLayout;
        public final TextView lastNumView;
        public final TextView acceptTimesView;
        public final TextView leftTimesView;

        public QAGameViewHolder(View itemView) {
            super(itemView);
            taskDescView = itemView.findViewById(R.id.qa_game_task_desc);
            infoLayout = itemView.findViewById(R.id.qa_game_info_layout);
            lastNumView = itemView.findViewById(R.id.qa_game_last_num);
            acceptTimesView = itemView.findViewById(R.id.qa_game_accept_times);
            leftTimesView = itemView.findViewById(R.id.qa_game_left_times);
        }
    }

    public static class GiftViewHolder extends UserViewHolder {
        public final ImageView giftIconView;
        public final View giftBubbleView;
        public final View acceptView;
        public final TextView giftNameView;
        public final TextView giftValueView;
        public final TextView giftDescView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftIconView = itemView.findViewById(R.id.gift_icon);
            giftValueView = itemView.findViewById(R.id.gift_value);
            giftBubbleView = itemView.findViewById(R.id.gift_bubble);
            giftDescView = itemView.findViewById(R.id.gift_desc);
            acceptView = itemView.findViewById(R.id.gift_accept);
            giftNameView = itemView.findViewById(R.id.gift_name);
        }
    }

    public static class PaperViewHolder extends UserViewHolder {
        public final GifImageView paperGifView;
        public final TextView giftValueView;

        public PaperViewHolder(View itemView) {
            super(itemView);
            // The view at this id must be a GifImageView. A different class there throws
            // ClassCastException when the holder is built.
            paperGifView = itemView.findViewById(R.id.paper_gif);
            giftValueView = itemView.findViewById(R.id.gift_value);
        }
    }

    public static class DateViewHolder extends UserViewHolder {
        public final TextView titleView;
        public final RelativeLayout createLayout;
        public final ImageView dividerView;
        public final TextView createView;
        public final TextView floorFansView;
        public final View backgroundView;
        public final View countdownView;
        public final RelativeLayout countdownLayout;
        public final TextView moneyView;
        public final TextView countdownTimeView;
        public final TextView giveMoneyView;
        public final TextView guestMoneyView;

        public DateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.date_msg_title);
            dividerView = itemView.findViewById(R.id.date_msg_divider);
            moneyView = itemView.findViewById(R.id.date_msg_money);
            createLayout = itemView.findViewById(R.id.date_msg_create_layout);
            createView = itemView.findViewById(R.id.date_msg_create);
            floorFansView = itemView.findViewById(R.id.date_msg_floor_fans);
            backgroundView = itemView.findViewById(R.id.date_msg_background);
            countdownView = itemView.findViewById(R.id.date_msg_countdown);
            countdownLayout = itemView.findViewById(R.id.date_msg_countdown_layout);
            countdownTimeView = itemView.findViewById(R.id.date_msg_countdown_time);
            giveMoneyView = itemView.findViewById(R.id.date_msg_give_money);
            guestMoneyView = itemView.findViewById(R.id.date_msg_guest_money);
        }
    }

    public static class LockMsgHolder extends UserViewHolder {
        public final TextView messageView;
        public final ImageView giftImageView;
        public final TextView acceptTipView;
        public final LinearLayout lockLayout;
        public final TextView tipView;
        public final View tipDividerView;

        public LockMsgHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            giftImageView = itemView.findViewById(R.id.lock_gift_image);
            tipView = itemView.findViewById(R.id.msg_tip);
            acceptTipView = itemView.findViewById(R.id.msg_accept_tip);
            tipDividerView = itemView.findViewById(R.id.msg_tip_divider);
            lockLayout = itemView.findViewById(R.id.lock_layout);
        }
    }

    /**
     * Unlike the other holders, this one does not extend UserViewHolder. It has no itemView,
     * tipLayout or bindCursor and only holds the views of a topic card.
     */
    public static class DynamicTopicMsgHolder {
        public final View contentLayout;
        public final ImageView avatarView;
        public final ImageView avatarMaskView;
        public final TextView nicknameView;
        public final TextView contentsView;
        public final TextView infoView;
        public final TextView buttonView;
        public final TextView sourceView;
        /**
         * The views of the recent-dynamic card (message_dynamic_layout) that
         * NewMessageCursorAdapter.bindDynamicTopic fills: first photo or video cover, the video
         * mark, the photo count, the text, its time, the tip line and the card title.
         */
        public final ImageView img;
        public final View imgLayout;
        public final ImageView iVVideoTag;
        public final TextView picNumber;
        public final TextView content;
        public final TextView time;
        public final TextView tip;
        public final TextView title;

        public DynamicTopicMsgHolder(View itemView) {
            contentLayout = itemView.findViewById(R.id.dynamic_content_layout);
            avatarView = itemView.findViewById(R.id.dynamic_avatar);
            avatarMaskView = itemView.findViewById(R.id.dynamic_avatar_mask);
            nicknameView = itemView.findViewById(R.id.dynamic_nickname);
            contentsView = itemView.findViewById(R.id.dynamic_contents);
            infoView = itemView.findViewById(R.id.dynamic_info);
            buttonView = itemView.findViewById(R.id.dynamic_button);
            sourceView = itemView.findViewById(R.id.dynamic_source);
            img = itemView.findViewById(R.id.dynamic_img);
            imgLayout = itemView.findViewById(R.id.dynamic_img_layout);
            iVVideoTag = itemView.findViewById(R.id.dynamic_video_tag);
            picNumber = itemView.findViewById(R.id.dynamic_pic_number);
            content = itemView.findViewById(R.id.dynamic_content);
            time = itemView.findViewById(R.id.dynamic_time);
            tip = itemView.findViewById(R.id.dynamic_tip);
            title = itemView.findViewById(R.id.dynamic_title);
        }
    }

    public static class ChatUpAnswerMsgHolder extends UserViewHolder {
        public final TextView messageView;
        public final View bubbleView;
        public final TextView tipView;
        public final TextView acceptTipView;

        public ChatUpAnswerMsgHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            bubbleView = itemView.findViewById(R.id.msg_bubble);
            tipView = itemView.findViewById(R.id.msg_tip);
            acceptTipView = itemView.findViewById(R.id.msg_accept_tip);
        }
    }

    /**
     * Root of the row holders. It keeps the inflated row and its tip row, and bindCursor reads the
     * adapter from the tip row's tag.
     */
    public abstract static class BaseViewHolder {
        public final RelativeLayout tipLayout;
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
            tipLayout = itemView.findViewById(R.id.personal_chat_opened_tips_layout);
        }

        // Shows the tip row only for the message the adapter is currently tracking.
        public void bindCursor(Cursor cursor) {
            // The cursor must have message_id and friend_name columns. friend_name is passed as
            // the format argument of the tip string.
            String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
            String friendId = cursor.getString(cursor.getColumnIndex("friend_name"));
            // The tip row's tag must already hold a NewMessageCursorAdapter before binding, or
            // this cast fails.
            NewMessageCursorAdapter easeConversationAdapter = (NewMessageCursorAdapter) tipLayout.getTag();
            // Visibility is set on every bind because holders are reused across rows. An empty
            // message id, no accept info, or a different current message id all hide the tip.
            if (TextUtils.isEmpty(messageId) || easeConversationAdapter.getPayUnlock() == null || !messageId.equals(easeConversationAdapter.getPayUnlock().currentMessageId)) {
                tipLayout.setVisibility(View.GONE);
            } else {
                tipLayout.setVisibility(View.VISIBLE);
                // The wording depends on whether the signed-in user is the purchaser in the accept
                // info. Both branches write to the same view, so a reused row's old tip text is
                // replaced.
                if (Utils.getSessionToken().equals(easeConversationAdapter.getPayUnlock().purchaserId)) {
                    TextView tip1Txt = tipLayout.findViewById(R.id.personal_chat_opened_tips_text);
                    tip1Txt.setText("      " + itemView.getResources().getString(R.string.personal_chat_opened_tip_purchaser, friendId));
                } else {
                    TextView tip2Txt = tipLayout.findViewById(R.id.personal_chat_opened_tips_text);
                    tip2Txt.setText("      " + itemView.getResources().getString(R.string.personal_chat_opened_tip_friend, friendId));
                }
            }
        }
    }
}
