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
            messageView = itemView.findViewById(2131362442);
            cancelImageView = itemView.findViewById(2131362426);
            faceImageView = itemView.findViewById(2131364835);
            waitingImageView = itemView.findViewById(2131362428);
            cancelTextImageView = itemView.findViewById(2131364836);
            failView = itemView.findViewById(2131362427);
            bubbleView = itemView.findViewById(2131365019);
            vipTextView = itemView.findViewById(2131364833);
            bubbleContainerView = itemView.findViewById(2131365020);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(2131361918);
            bubbleArrowView = itemView.findViewById(2131364681);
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

        public UserViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(2131364127);
            noticeView = itemView.findViewById(2131364128);
            vipView = itemView.findViewById(2131365118);
            headGiftView = itemView.findViewById(2131364610);
            timeView = itemView.findViewById(R.id.time);
            sendProgressBar = itemView.findViewById(2131364151);
            faceKeyView = itemView.findViewById(2131364426);
            vipBackgroundView = itemView.findViewById(2131365032);
            // Only a Button is kept. If the layout has no view with this id, or that view is
            // another type, acceptButton is null and callers must check it.
            View vv = itemView.findViewById(2131364686);
            acceptButton = vv instanceof Button ? ((Button) vv) : null;
        }
    }

    public static class PraiseViewHolder extends UserViewHolder {
        public final View bubbleView;
        public final TextView messageView;
        public final ImageView praiseIconView;
        public final TextView countView;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(2131362442);
            bubbleView = itemView.findViewById(2131365019);
            praiseIconView = itemView.findViewById(2131364801);
            countView = itemView.findViewById(2131364812);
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
            contentLayout = itemView.findViewById(2131363788);
            titleView = itemView.findViewById(2131363787);
            descView = itemView.findViewById(2131364478);
            messageView = itemView.findViewById(2131362442);
            musicIconView = itemView.findViewById(2131363797);
            musicIconBackgroundView = itemView.findViewById(2131364048);
        }
    }

    public static class AudioViewHolder extends UserViewHolder {
        public final View bubbleBackgroundView;
        public final View bubbleBackgroundLayout;
        public final TextView durationView;
        public final View listenStatusView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            bubbleBackgroundView = itemView.findViewById(2131361956);
            bubbleBackgroundLayout = itemView.findViewById(2131361954);
            durationView = itemView.findViewById(2131365182);
            listenStatusView = itemView.findViewById(2131361950);
        }
    }

    public static class PicViewHolder extends UserViewHolder {
        public final ImageView imageView;
        public final ProgressBar loadingBar;
        public final TextView percentView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loadingBar = itemView.findViewById(2131364152);
            percentView = itemView.findViewById(2131364154);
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
            mapImageView = itemView.findViewById(2131363624);
            addressView = itemView.findViewById(2131361871);
            contentLayout = itemView.findViewById(2131363475);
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
            taskDescView = itemView.findViewById(2131364221);
            infoLayout = itemView.findViewById(2131363758);
            lastNumView = itemView.findViewById(2131364207);
            acceptTimesView = itemView.findViewById(2131364208);
            leftTimesView = itemView.findViewById(2131364209);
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
            giftIconView = itemView.findViewById(2131364677);
            giftValueView = itemView.findViewById(2131364679);
            giftBubbleView = itemView.findViewById(2131362860);
            giftDescView = itemView.findViewById(2131362900);
            acceptView = itemView.findViewById(2131362285);
            giftNameView = itemView.findViewById(2131364676);
        }
    }

    public static class PaperViewHolder extends UserViewHolder {
        public final GifImageView paperGifView;
        public final TextView giftValueView;

        public PaperViewHolder(View itemView) {
            super(itemView);
            // The view at this id must be a GifImageView. A different class there throws
            // ClassCastException when the holder is built.
            paperGifView = itemView.findViewById(2131362846);
            giftValueView = itemView.findViewById(2131364679);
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
            titleView = itemView.findViewById(2131362522);
            dividerView = itemView.findViewById(2131362511);
            moneyView = itemView.findViewById(2131362519);
            createLayout = itemView.findViewById(2131362136);
            createView = itemView.findViewById(2131362137);
            floorFansView = itemView.findViewById(2131362526);
            backgroundView = itemView.findViewById(2131363066);
            countdownView = itemView.findViewById(2131362513);
            countdownLayout = itemView.findViewById(2131362509);
            countdownTimeView = itemView.findViewById(2131362523);
            giveMoneyView = itemView.findViewById(2131362514);
            guestMoneyView = itemView.findViewById(2131362529);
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
            messageView = itemView.findViewById(2131362442);
            giftImageView = itemView.findViewById(2131363752);
            tipView = itemView.findViewById(2131362292);
            acceptTipView = itemView.findViewById(2131362290);
            tipDividerView = itemView.findViewById(2131362291);
            lockLayout = itemView.findViewById(2131363484);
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

        public DynamicTopicMsgHolder(View itemView) {
            contentLayout = itemView.findViewById(2131363671);
            avatarView = itemView.findViewById(2131363670);
            avatarMaskView = itemView.findViewById(2131364049);
            nicknameView = itemView.findViewById(2131363677);
            contentsView = itemView.findViewById(2131363669);
            infoView = itemView.findViewById(2131363672);
            buttonView = itemView.findViewById(2131362646);
            sourceView = itemView.findViewById(2131364927);
        }
    }

    public static class ChatUpAnswerMsgHolder extends UserViewHolder {
        public final TextView messageView;
        public final View bubbleView;
        public final TextView tipView;
        public final TextView acceptTipView;

        public ChatUpAnswerMsgHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(2131362442);
            bubbleView = itemView.findViewById(2131365019);
            tipView = itemView.findViewById(2131362292);
            acceptTipView = itemView.findViewById(2131362290);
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
            tipLayout = itemView.findViewById(2131363992);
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
                if (Utils.getCurrentUserId().equals(easeConversationAdapter.getPayUnlock().purchaserId)) {
                    TextView tip1Txt = tipLayout.findViewById(2131363993);
                    tip1Txt.setText("      " + itemView.getResources().getString(2131757536, friendId));
                } else {
                    TextView tip2Txt = tipLayout.findViewById(2131363993);
                    tip2Txt.setText("      " + itemView.getResources().getString(2131757537, friendId));
                }
            }
        }
    }
}
