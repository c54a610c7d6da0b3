/*
 * Holds the view holders for chat message rows: each nested holder looks up its child views by id
 * once from an inflated row, so binding code can reuse them without searching again.
 * BaseViewHolder keeps the row view and the tip row, and bindCursor decides from a cursor row
 * whether that tip shows. UserViewHolder adds the views that most message rows share: avatar, VIP
 * marks, time, send progress and send/read state. Each message-type holder extends UserViewHolder
 * with its own views. DynamicTopicMsgHolder stands alone with no base class. A lookup yields null
 * when the inflated layout lacks that id, so which fields are set depends on the layout used for
 * the row.
 */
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
 * The outer class keeps no state of its own. Only its nested static classes are built, one per
 * inflated row view.
 */
public class MsgViewHolder {

    /**
     * Several fields here share one view: messageView and contentText both resolve message_text,
     * and bubbleView and bubble both resolve msg_bubble. A change made through one name therefore
     * shows through the other, and renaming either id affects both.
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
        // The views TxtItemView binds: the bubble and its text, the verify mark, the trend and
        // photo thumbnails with their play marks, the QA block and the quoted trend text.
        public final View bubble;
        public final TextView contentText;
        public final View verifyView;
        public final ImageView trendThumbnail;
        public final View trendPlayIcon;
        public final View playIcon;
        public final ImageView thumbnail;
        public final View thumbnailPlayIcon;
        public final View qaContainer;
        public final TextView qaTitleView;
        public final TextView qaOptionView;
        public final TextView praiseView;

        /**
         * super runs first, so tipLayout and the shared user views are resolved before this
         * holder's own lookups. itemView must not be null, or the first findViewById call throws.
         */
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
            bubble = itemView.findViewById(R.id.msg_bubble);
            contentText = itemView.findViewById(R.id.message_text);
            verifyView = itemView.findViewById(R.id.msg_verify_icon);
            trendThumbnail = itemView.findViewById(R.id.msg_trend_thumbnail);
            trendPlayIcon = itemView.findViewById(R.id.msg_trend_play_icon);
            // playIcon resolves to the msg_photo_layout view, which is a layout and not a separate
            // icon id. Setting its visibility therefore hides or shows everything inside that
            // layout.
            playIcon = itemView.findViewById(R.id.msg_photo_layout);
            thumbnail = itemView.findViewById(R.id.msg_thumbnail);
            thumbnailPlayIcon = itemView.findViewById(R.id.msg_thumbnail_play_icon);
            qaContainer = itemView.findViewById(R.id.msg_qa_container);
            qaTitleView = itemView.findViewById(R.id.msg_qa_title);
            qaOptionView = itemView.findViewById(R.id.msg_qa_option);
            praiseView = itemView.findViewById(R.id.msg_praise_content);
        }
    }

    /**
     * Each message-type holder except DynamicTopicMsgHolder builds on this class. The fields set
     * here are looked up from the same row view as the subclass fields.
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
            // The view is first read as a plain View so that its type can be checked before the
            // cast.
            View vv = itemView.findViewById(R.id.msg_accept_button);
            // acceptButton is null both when the layout has no msg_accept_button and when that id
            // belongs to a view that is not a Button. Callers must null-check it before use.
            acceptButton = vv instanceof Button ? ((Button) vv) : null;
            // The send-state icon (failed, sent, read), the peer's not-yet-listened mark and the
            // security tip under the row.
            sendStatusView = itemView.findViewById(R.id.msg_send_fail);
            // This is the same audio_listen_status view that AudioViewHolder also keeps as
            // listenStatusView.
            readStatusView = itemView.findViewById(R.id.audio_listen_status);
            securityView = itemView.findViewById(R.id.msg_security_info);
        }
    }

    /**
     * Pairs of fields here point at one view each: praiseIconView and iconView, bubbleView and
     * linkView, messageView and contentView.
     */
    public static class PraiseViewHolder extends UserViewHolder {
        public final View bubbleView;
        public final TextView messageView;
        public final ImageView praiseIconView;
        public final TextView countView;
        // The views PraiseItemView binds: the row root, the type icon, the bubble that links to
        // the topic, the topic title and the praise text.
        public final View rootView;
        public final ImageView iconView;
        public final View linkView;
        public final TextView titleView;
        public final TextView contentView;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            bubbleView = itemView.findViewById(R.id.msg_bubble);
            praiseIconView = itemView.findViewById(R.id.msg_praise_icon);
            countView = itemView.findViewById(R.id.msg_praise_count);
            // msg_item_root is the row's root container, which QAGameViewHolder also looks up as
            // rootView.
            rootView = itemView.findViewById(R.id.msg_item_root);
            iconView = itemView.findViewById(R.id.msg_praise_icon);
            linkView = itemView.findViewById(R.id.msg_bubble);
            titleView = itemView.findViewById(R.id.msg_praise_title);
            contentView = itemView.findViewById(R.id.message_text);
        }
    }

    /**
     * Four pairs of fields here resolve the same ids: contentTv and messageView, musicNameTv and
     * titleView, artistTv and descView, albumIv and musicIconView. playIv is the only view those
     * pairs do not cover.
     */
    public static class MusicMsgHolder extends UserViewHolder {
        public final View contentLayout;
        public final TextView titleView;
        public final TextView descView;
        public final TextView messageView;
        public final ImageView musicIconView;
        public final ImageView musicIconBackgroundView;
        // The views MusicItemView binds: the message text, song name, artist line, album cover
        // and play button.
        public final TextView contentTv;
        public final TextView musicNameTv;
        public final TextView artistTv;
        public final ImageView albumIv;
        public final ImageView playIv;

        public MusicMsgHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.music_content_layout);
            titleView = itemView.findViewById(R.id.music_title);
            descView = itemView.findViewById(R.id.music_desc);
            messageView = itemView.findViewById(R.id.message_text);
            musicIconView = itemView.findViewById(R.id.music_icon);
            musicIconBackgroundView = itemView.findViewById(R.id.music_icon_background);
            contentTv = itemView.findViewById(R.id.message_text);
            musicNameTv = itemView.findViewById(R.id.music_title);
            artistTv = itemView.findViewById(R.id.music_desc);
            albumIv = itemView.findViewById(R.id.music_icon);
            playIv = itemView.findViewById(R.id.music_play_btn);
        }
    }

    /**
     * bubbleView and bubbleBackgroundView are the same audio_bubble_background view.
     * listenStatusView repeats the parent's readStatusView.
     */
    public static class AudioViewHolder extends UserViewHolder {
        public final View bubbleBackgroundView;
        public final View bubbleBackgroundLayout;
        public final TextView durationView;
        public final View listenStatusView;
        // The views AudioItemView binds: the tappable bubble, the play mark and the loading view
        // shown in its place while a clip plays.
        public final View bubbleView;
        public final View playButton;
        public final View loadingView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            bubbleBackgroundView = itemView.findViewById(R.id.audio_bubble_background);
            bubbleBackgroundLayout = itemView.findViewById(R.id.audio_bubble_layout);
            durationView = itemView.findViewById(R.id.audio_duration);
            listenStatusView = itemView.findViewById(R.id.audio_listen_status);
            bubbleView = itemView.findViewById(R.id.audio_bubble_background);
            playButton = itemView.findViewById(R.id.audio_play);
            loadingView = itemView.findViewById(R.id.audio_loading);
        }
    }

    /**
     * progressText and percentView both resolve picture_progress_text. loadingBar and
     * progressLayout are separate views.
     */
    public static class PicViewHolder extends UserViewHolder {
        public final ImageView imageView;
        public final ProgressBar loadingBar;
        public final TextView percentView;
        // The send-progress overlay PicItemView shows over the image and its percent text.
        public final View progressLayout;
        public final TextView progressText;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loadingBar = itemView.findViewById(R.id.picture_progress_bar);
            percentView = itemView.findViewById(R.id.picture_progress_text);
            progressLayout = itemView.findViewById(R.id.picture_progress_layout);
            progressText = itemView.findViewById(R.id.picture_progress_text);
        }
    }
    /**
     * addressText and addressView are one location_address view. contentView and contentLayout are
     * one location_layout view.
     */
    public static class LocationViewHolder extends UserViewHolder {
        /**
         * findViewById casts its result to the field's declared type. A layout that puts a view of
         * another class under one of these ids throws ClassCastException while this constructor
         * runs.
         */
        public final RoundedImageView mapImageView;
        public final EllipsizingTextView addressView;
        public final View contentLayout;
        // The views LocationItemView binds: the address text, the tappable location card and the
        // sending mark shown in place of the address.
        public final EllipsizingTextView addressText;
        public final View contentView;
        public final View sendingView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            mapImageView = itemView.findViewById(R.id.location_map_image);
            addressView = itemView.findViewById(R.id.location_address);
            contentLayout = itemView.findViewById(R.id.location_layout);
            addressText = itemView.findViewById(R.id.location_address);
            contentView = itemView.findViewById(R.id.location_layout);
            sendingView = itemView.findViewById(R.id.location_sending);
        }
    }
    /**
     * The task, info and count views sit beside the question views. All of them may be null in
     * layouts that leave out their ids.
     */
    public static class QAGameViewHolder extends UserViewHolder {
        public final TextView taskDescView;
        public final View infoLayout;
        public final TextView lastNumView;
        public final TextView acceptTimesView;
        public final TextView leftTimesView;
        // The views QAGameItemView binds: the row root, the question and the three answer
        // buttons (R.id.qa1 to qa3, which its click handler switches on).
        public final View rootView;
        public final TextView titleView;
        public final TextView answerButton1;
        public final TextView answerButton2;
        public final TextView answerButton3;

        public QAGameViewHolder(View itemView) {
            super(itemView);
            taskDescView = itemView.findViewById(R.id.qa_game_task_desc);
            infoLayout = itemView.findViewById(R.id.qa_game_info_layout);
            lastNumView = itemView.findViewById(R.id.qa_game_last_num);
            acceptTimesView = itemView.findViewById(R.id.qa_game_accept_times);
            leftTimesView = itemView.findViewById(R.id.qa_game_left_times);
            rootView = itemView.findViewById(R.id.msg_item_root);
            titleView = itemView.findViewById(R.id.qa_game_title);
            answerButton1 = itemView.findViewById(R.id.qa1);
            answerButton2 = itemView.findViewById(R.id.qa2);
            answerButton3 = itemView.findViewById(R.id.qa3);
        }
    }

    /**
     * giftLayout and giftBubbleView are the same gift_bubble view. giftImage and giftIconView are
     * the same gift_icon view.
     */
    public static class GiftViewHolder extends UserViewHolder {
        public final ImageView giftIconView;
        public final View giftBubbleView;
        public final View acceptView;
        public final TextView giftNameView;
        public final TextView giftValueView;
        public final TextView giftDescView;
        // The views GiftItemView binds: the gift text, the tappable gift bubble, the gift image,
        // the prop strip with its text and the score line (absent from some layouts).
        public final TextView contentText;
        public final View giftLayout;
        public final ImageView giftImage;
        public final View propLayout;
        public final TextView propText;
        public final TextView scoreView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftIconView = itemView.findViewById(R.id.gift_icon);
            giftValueView = itemView.findViewById(R.id.gift_value);
            giftBubbleView = itemView.findViewById(R.id.gift_bubble);
            giftDescView = itemView.findViewById(R.id.gift_desc);
            acceptView = itemView.findViewById(R.id.gift_accept);
            giftNameView = itemView.findViewById(R.id.gift_name);
            contentText = itemView.findViewById(R.id.gift_content);
            giftLayout = itemView.findViewById(R.id.gift_bubble);
            giftImage = itemView.findViewById(R.id.gift_icon);
            propLayout = itemView.findViewById(R.id.gift_prop_layout);
            propText = itemView.findViewById(R.id.gift_prop_text);
            scoreView = itemView.findViewById(R.id.gift_score);
        }
    }

    /**
     * paperIv and paperGifView are the same paper_gif view. Because GifImageView extends
     * ImageView, the same view can also be held as a plain ImageView.
     */
    public static class PaperViewHolder extends UserViewHolder {
        public final GifImageView paperGifView;
        public final TextView giftValueView;
        // The paper image and the text PaperItemView binds.
        public final ImageView paperIv;
        public final TextView contentTv;

        public PaperViewHolder(View itemView) {
            super(itemView);
            paperGifView = itemView.findViewById(R.id.paper_gif);
            giftValueView = itemView.findViewById(R.id.gift_value);
            paperIv = itemView.findViewById(R.id.paper_gif);
            contentTv = itemView.findViewById(R.id.paper_content);
        }
    }

    /**
     * titleText and titleView both resolve date_msg_title. Either field can set the date title.
     */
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
        // The views DateRequestItemView binds: the rose gift block, the date's pay type, kind,
        // time and address, the title, the incoming-request part with its agree/refuse buttons
        // (date_msg_agree, date_msg_refuse inside buttonsLayout) and status, and the extra block.
        // dateInfoLayout sits in a RelativeLayout whose padding the item view sets.
        public final View contentView;
        public final ImageView roseImage;
        public final TextView roseText;
        public final TextView payTypeText;
        public final TextView dateTypeText;
        public final View incomingLayout;
        public final TextView titleText;
        /**
         * buttonsLayout is typed RelativeLayout, so the layout's date_msg_buttons_layout must be a
         * RelativeLayout, or this lookup throws.
         */
        public final RelativeLayout buttonsLayout;
        public final TextView statusText;
        public final View extraLayout;
        public final View dateInfoLayout;
        public final TextView timeText;
        public final TextView addressText;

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
            contentView = itemView.findViewById(R.id.date_msg_content);
            roseImage = itemView.findViewById(R.id.date_msg_rose_image);
            roseText = itemView.findViewById(R.id.date_msg_rose_text);
            payTypeText = itemView.findViewById(R.id.date_msg_pay_type);
            dateTypeText = itemView.findViewById(R.id.date_msg_date_type);
            incomingLayout = itemView.findViewById(R.id.date_msg_incoming_layout);
            titleText = itemView.findViewById(R.id.date_msg_title);
            buttonsLayout = itemView.findViewById(R.id.date_msg_buttons_layout);
            statusText = itemView.findViewById(R.id.date_msg_status);
            extraLayout = itemView.findViewById(R.id.date_msg_extra_layout);
            dateInfoLayout = itemView.findViewById(R.id.date_msg_info_layout);
            timeText = itemView.findViewById(R.id.date_msg_time);
            addressText = itemView.findViewById(R.id.date_msg_address);
        }
    }

    /**
     * Three pairs share one view each: lockContentTv and messageView (message_text), tipTv and
     * tipView (msg_tip), answerTv and acceptTipView (msg_accept_tip).
     */
    public static class LockMsgHolder extends UserViewHolder {
        public final TextView messageView;
        public final ImageView giftImageView;
        public final TextView acceptTipView;
        public final LinearLayout lockLayout;
        public final TextView tipView;
        public final View tipDividerView;
        // The views LockMsgItemView binds: the lock text, the unlock button, the tip and the
        // answer line with its container.
        public final TextView lockContentTv;
        public final View unlockBtn;
        public final TextView tipTv;
        public final View answerLayout;
        public final TextView answerTv;

        public LockMsgHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            giftImageView = itemView.findViewById(R.id.lock_gift_image);
            tipView = itemView.findViewById(R.id.msg_tip);
            acceptTipView = itemView.findViewById(R.id.msg_accept_tip);
            tipDividerView = itemView.findViewById(R.id.msg_tip_divider);
            lockLayout = itemView.findViewById(R.id.lock_layout);
            lockContentTv = itemView.findViewById(R.id.message_text);
            unlockBtn = itemView.findViewById(R.id.lock_unlock_button);
            tipTv = itemView.findViewById(R.id.msg_tip);
            answerLayout = itemView.findViewById(R.id.msg_answer_layout);
            answerTv = itemView.findViewById(R.id.msg_accept_tip);
        }
    }

    /**
     * This holder does not extend BaseViewHolder, so it has no tipLayout and no bindCursor, and it
     * keeps no reference to the row view. Only the fields looked up here are available.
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

    /**
     * The answer fields reuse the generic ids: contentView is messageView, answerTagView is
     * tipView, and answerTextView is acceptTipView.
     */
    public static class ChatUpAnswerMsgHolder extends UserViewHolder {
        public final TextView messageView;
        public final View bubbleView;
        public final TextView tipView;
        public final TextView acceptTipView;
        // The views ChatUpAnswerItemView binds: the answer text, its tag and the answer line.
        public final TextView contentView;
        public final TextView answerTagView;
        public final TextView answerTextView;

        public ChatUpAnswerMsgHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.message_text);
            bubbleView = itemView.findViewById(R.id.msg_bubble);
            tipView = itemView.findViewById(R.id.msg_tip);
            acceptTipView = itemView.findViewById(R.id.msg_accept_tip);
            contentView = itemView.findViewById(R.id.message_text);
            answerTagView = itemView.findViewById(R.id.msg_tip);
            answerTextView = itemView.findViewById(R.id.msg_accept_tip);
        }
    }

    /**
     * Subclasses pass the row view up, and this class keeps it so that bindCursor can reach
     * resources.
     */
    public abstract static class BaseViewHolder {
        public final RelativeLayout tipLayout;
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
            // The tip layout must exist in every row layout that calls bindCursor, because that
            // method uses it without a null check.
            tipLayout = itemView.findViewById(R.id.personal_chat_opened_tips_layout);
        }

        // Shows the tip row only for the message the adapter is currently tracking.
        public void bindCursor(Cursor cursor) {
            // message_id and friend_name are read by column name from the row the cursor is on.
            // The friend value is later passed as the format argument of the tip text.
            String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
            String friendId = cursor.getString(cursor.getColumnIndex("friend_name"));
            // Preconditions: the adapter must have been stored as this layout's tag before
            // binding. A missing tag leads to a NullPointerException at getPayUnlock, and another
            // object type leads to a ClassCastException.
            NewMessageCursorAdapter easeConversationAdapter = (NewMessageCursorAdapter) tipLayout.getTag();
            // Short-circuit order matters here: an empty id hides the row before getPayUnlock is
            // called, and a null unlock hides it before currentMessageId is read. Example: a row
            // with id "m2" while the current id is "m1" gets GONE, and only the "m1" row shows the
            // tip. Both branches set visibility, so a recycled row never keeps a tip from an
            // earlier bind.
            if (TextUtils.isEmpty(messageId) || easeConversationAdapter.getPayUnlock() == null || !messageId.equals(easeConversationAdapter.getPayUnlock().currentMessageId)) {
                tipLayout.setVisibility(View.GONE);
            } else {
                tipLayout.setVisibility(View.VISIBLE);
                // The current session token is compared with purchaserId to choose between the two
                // tips. A match picks the purchaser's wording, and any other value picks the
                // friend's wording.
                if (Utils.getSessionToken().equals(easeConversationAdapter.getPayUnlock().purchaserId)) {
                    TextView tip1Txt = tipLayout.findViewById(R.id.personal_chat_opened_tips_text);
                    // The string resource is formatted with friendId before the leading spaces are
                    // added in front of it.
                    tip1Txt.setText("      " + itemView.getResources().getString(R.string.personal_chat_opened_tip_purchaser, friendId));
                } else {
                    TextView tip2Txt = tipLayout.findViewById(R.id.personal_chat_opened_tips_text);
                    tip2Txt.setText("      " + itemView.getResources().getString(R.string.personal_chat_opened_tip_friend, friendId));
                }
            }
        }
    }
}
