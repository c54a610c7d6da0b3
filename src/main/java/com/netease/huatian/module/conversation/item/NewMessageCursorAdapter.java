/*
 * Turns the rows of a chat-message cursor into list rows, shown in reverse cursor order, and sorts
 * each row into one of the forty MsgViewType values. getMsgViewTypeIndex reads a row's type,
 * from_me, msg_flag, msg_version and content columns to choose the value, and its ordinal is the
 * adapter view type. newView inflates the matching layout inside a shared wrapper. bindView then
 * either fills tip, admin, topic and fraud rows directly, or passes the row to an item view and
 * holder pair cached in the wrapper's tag. The message sender is copied into each item view only
 * when its pair is created, so setMessageSender has to be called before rows are first bound.
 */
package com.netease.huatian.module.conversation.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.jsonbean.JSONAdminMsg;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONTagsTip;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.conversation.contract.MessageContract;
import com.netease.huatian.module.conversation.core.AudioItemView;
import com.netease.huatian.module.conversation.core.BaseItemViewWithUser;
import com.netease.huatian.module.conversation.core.ChatUpAnswerItemView;
import com.netease.huatian.module.conversation.core.DateRequestItemView;
import com.netease.huatian.module.conversation.core.GiftItemView;
import com.netease.huatian.module.conversation.core.LocationItemView;
import com.netease.huatian.module.conversation.core.LockMsgItemView;
import com.netease.huatian.module.conversation.core.MsgHelper;
import com.netease.huatian.module.conversation.core.MsgViewHolder;
import com.netease.huatian.module.conversation.core.MusicItemView;
import com.netease.huatian.module.conversation.core.PaperItemView;
import com.netease.huatian.module.conversation.core.PicItemView;
import com.netease.huatian.module.conversation.core.PraiseItemView;
import com.netease.huatian.module.conversation.core.QAGameItemView;
import com.netease.huatian.module.conversation.core.TxtItemView;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements MsgGlobalData so the item views that receive this adapter in their constructors can
 * reach its image fetcher and media player. Implements HeadDataObserver so a head data change
 * rebinds every visible row.
 */
public class NewMessageCursorAdapter extends CursorAdapter implements MsgGlobalData, HeadDataObserver {
    /**
     * Log tag for the view-type traces written by bindView and newView.
     */
    private final String logTag = NewMessageCursorAdapter.class.getName();
    private LayoutInflater inflater;
    /**
     * Only stored by setPayUnlock and returned by getPayUnlock; nothing else in this class reads
     * it.
     */
    private JSONMsgList.PayUnlock payUnlock;
    /**
     * Fetcher built in initDefaults with profile_dynamic_default_image2 as its bitmap argument,
     * and returned to callers through getImageFetcher.
     */
    private NetworkImageFetcher imageFetcher;
    /**
     * Read once from GenderUtils in initDefaults and never refreshed, so getItemViewType2 keeps
     * returning the gender in effect when the adapter was built.
     */
    private int genderType;
    /**
     * One MediaPlayer per adapter, created in initDefaults; every caller of getMediaPlayer gets
     * this same instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Handed to each item view once, when createItemCollection builds its collection; collections
     * built before setMessageSender keep whatever value they received then.
     */
    private MessageSender messageSender;
    /**
     * May be null; every place that uses it (the QA game click, the chat-up tip click and the
     * dynamic topic click) checks for null first.
     */
    private MessageContract.OnMessageItemViewClickListener itemViewClickListener;
    /**
     * Screen width minus 54 dp, fixed at construction; bindAdminMsg uses it as the admin image
     * width and derives the image height from it.
     */
    private int contentWidth;

    /**
     * The ordinal of each value is returned directly as the adapter view type, and
     * getViewTypeCount returns the number of values. Reordering, inserting or removing values
     * therefore changes which recycled views ListView gives a row, and it changes the index that
     * getMsgViewType converts back into a value.
     */
    public enum MsgViewType {
        LEFT_MSG, RIGHT_MSG, LEFT_PIC, RIGHT_PIC, LEFT_MAP, RIGHT_MAP, LEFT_GIFT, RIGHT_GIFT, LEFT_LOCATION,
        RIGHT_LOCATION, LEFT_AUDIO, RIGHT_AUDIO, ADMIN_MSG, MSG_TAG_TIPS, MSG_OTHER_TIPS, MSG_LEFT_DATE_TAG,
        MSG_RIGHT_DATE_TAG, MSG_RIGHT_QA_TAG, MSG_LEFT_QA_TAG, MSG_RIGHT_GIFT_TAG, MSG_LEFT_GIFT_TAG,
        MSG_LEFT_QA_GAME, MSG_RIGHT_QA_GAME, MSG_LEFT_TAG_IMAGE, MSG_RIGHT_TAG_IMAGE, MSG_LEFT_DATE_REQUEST_TYPE,
        MSG_RIGHT_DATE_REQUEST_TYPE, MSG_LEFT_PRAISE, MSG_RIGHT_PRAISE, MSG_EXTRA_TAG_TIP,
        PEACH_RIGHT_TXT_EXTRA_TAG_TIP, PEACH_LEFT_TXT_EXTRA_TAG_TIP, MSG_LOCK_TYPE, MSG_LEFT_MUSIC_TYPE,
        MSG_RIGHT_MUSIC_TYPE, MSG_CHAT_UP_QUESTION_TYPE, MSG_LEFT_CHAT_UP_ANSWER, MSG_RIGHT_CHAT_UP_ANSWER,
        MSG_DYNAMIC_TOPIC_TYPE, MSG_AVOID_FRAUD_TYPE
    }

    public NewMessageCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        new HashMap<>();
        // Must run after super(...), because initDefaults reads mContext, which the CursorAdapter
        // constructor assigns.
        initDefaults();
        this.inflater = LayoutInflater.from(context);
        // Example: on a 1080 px wide screen at density 3, 54 dp is 162 px, so contentWidth is 918
        // px.
        contentWidth = SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 54.0F);
    }

    /**
     * Reuses the collection in the view's tag when its side (LEFT or RIGHT) matches; otherwise
     * builds a new one, which replaces the tag. Only the side is compared, not the MsgViewType.
     * This depends on ListView recycling a view only for rows of the same view type, so the layout
     * under the tag already matches the holder kind.
     */
    private ItemCollection getItemCollection(View view, ItemCollection.ItemType itemType,MsgViewType msgViewType) {
        if (view.getTag() instanceof ItemCollection) {
            ItemCollection collection = (ItemCollection) view.getTag();
            if (collection.type == itemType) {
                return collection;
            }
        }
        return createItemCollection(view, itemType, msgViewType);
    }

    /**
     * Builds the item view and holder pair for one view type and stores it in the view's tag. Left
     * and right variants share one item view class and one holder class; only the layout inflated
     * in newView differs. Types with no case here, such as tips, admin and dynamic topic rows,
     * return null and leave the tag untouched, and bindView then binds nothing through a
     * collection.
     */
    private ItemCollection createItemCollection(View view, ItemCollection.ItemType itemType,MsgViewType msgViewType) {
        ItemCollection collection = null;
        BaseItemViewWithUser itemView = null;
        MsgViewHolder.UserViewHolder viewHolder = null;
        switch (msgViewType){
            case MSG_RIGHT_GIFT_TAG:
            case MSG_LEFT_GIFT_TAG:
                itemView = new GiftItemView(mContext);
                viewHolder = new MsgViewHolder.GiftViewHolder(view);
                break;
            case LEFT_AUDIO:
            case RIGHT_AUDIO:
                itemView = new AudioItemView(mContext, this);
                viewHolder = new MsgViewHolder.AudioViewHolder(view);
                break;
            case RIGHT_PIC:
            case LEFT_PIC:
                itemView = new PicItemView(mContext);
                viewHolder = new MsgViewHolder.PicViewHolder(view);
                break;
            case RIGHT_MSG:
            case PEACH_RIGHT_TXT_EXTRA_TAG_TIP:
            case LEFT_MSG:
            case PEACH_LEFT_TXT_EXTRA_TAG_TIP:
                itemView = new TxtItemView(mContext,this);
                viewHolder = new MsgViewHolder.TxtViewHolder(view);
                break;
            case RIGHT_MAP:
            case LEFT_MAP:
                itemView = new LocationItemView(mContext);
                viewHolder = new MsgViewHolder.LocationViewHolder(view);
                break;
            case MSG_LEFT_QA_GAME:
            case MSG_RIGHT_QA_GAME:
                // This anonymous subclass gives the external listener the first chance at a click,
                // passing the code "31". If the listener returns true, QAGameItemView's own click
                // handling is skipped; if there is no listener, or it returns false, the default
                // runs.
                itemView = new QAGameItemView(mContext) {
                    @Override
                    public void onClick(View v) {
                        if (itemViewClickListener != null && itemViewClickListener.onMessageItemViewClick(v, "31")) {
                            return;
                        }
                        super.onClick(v);
                    }
                };
                viewHolder = new MsgViewHolder.QAGameViewHolder(view);
                break;
            case MSG_LEFT_TAG_IMAGE:
            case MSG_RIGHT_TAG_IMAGE:
                itemView = new PaperItemView(mContext,this);
                viewHolder = new MsgViewHolder.PaperViewHolder(view);
                break;
            case MSG_LEFT_DATE_REQUEST_TYPE:
            case MSG_RIGHT_DATE_REQUEST_TYPE:
                itemView = new DateRequestItemView(mContext);
                viewHolder = new MsgViewHolder.DateViewHolder(view);
                break;
            case MSG_LEFT_PRAISE:
            case MSG_RIGHT_PRAISE:
                itemView = new PraiseItemView(mContext);
                viewHolder = new MsgViewHolder.PraiseViewHolder(view);
                break;
            case MSG_LOCK_TYPE:
                itemView = new LockMsgItemView(mContext);
                viewHolder = new MsgViewHolder.LockMsgHolder(view);
                break;
            case MSG_LEFT_MUSIC_TYPE:
            case MSG_RIGHT_MUSIC_TYPE:
                itemView = new MusicItemView(mContext);
                viewHolder = new MsgViewHolder.MusicMsgHolder(view);
                break;
            case MSG_LEFT_CHAT_UP_ANSWER:
            case MSG_RIGHT_CHAT_UP_ANSWER:
                itemView = new ChatUpAnswerItemView(mContext);
                viewHolder = new MsgViewHolder.ChatUpAnswerMsgHolder(view);
                break;

            default:
                break;
        }
        // Only a non-null item view gets a sender and a tag. The sender is copied here once, so a
        // later setMessageSender call does not reach views that already have a collection.
        if (itemView != null) {
            itemView.setMessageSender(messageSender);
            collection = new ItemCollection(itemView, viewHolder, itemType);
            view.setTag(collection);
        }
        return collection;
    }

    /**
     * Works through the type codes in a fixed order and returns the ordinal of the matching
     * MsgViewType. Most cases split by side: Boolean.valueOf is true only for "true" in any letter
     * case, so a null or any other from_me value gives the left variant. Example: type "9" with
     * from_me "true" returns RIGHT_PIC, ordinal 3. A null cursor returns 0.
     */
    private int getMsgViewTypeIndex(final Cursor cursor) {
        if (cursor != null) {
            // Every row needs the from_me, type, msg_flag and msg_version columns, because all
            // four are read before any check is made.
            String from_me = cursor.getString(cursor.getColumnIndex("from_me"));
            String msg_type = cursor.getString(cursor.getColumnIndex("type"));
            int msg_flag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
            int msg_version = cursor.getInt(cursor.getColumnIndex("msg_version"));
            // This override comes before every type check. Example: a row with type "9", msg_flag
            // 0 and msg_version 1 becomes "111" and renders as MSG_LOCK_TYPE, not as a picture.
            if (msg_flag == 0 && msg_version == 1) {
                msg_type = "111";
            }

            // Codes 27 and 111 and the numeric checks for 30, 32, 35 and 36 produce the same
            // layout from either side; from_me is not consulted for them.
            if ("27".equals(msg_type)) {
                return MsgViewType.ADMIN_MSG.ordinal();
            } else if ("111".equals(msg_type)) {
                return MsgViewType.MSG_LOCK_TYPE.ordinal();
            } else if (NumberUtils.parseInt(msg_type, 0) == 32
                    || NumberUtils.parseInt(msg_type, 0) == 35
                    || NumberUtils.parseInt(msg_type, 0) == 36) {
                return MsgViewType.MSG_OTHER_TIPS.ordinal();
            } else if (NumberUtils.parseInt(msg_type, 0) == 30) {
                return MsgViewType.MSG_TAG_TIPS.ordinal();
            } else if ("21".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_DATE_TAG.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_DATE_TAG.ordinal();
                }
            } else if ("31".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_QA_GAME.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_QA_GAME.ordinal();
                }
            } else if ("14".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_GIFT_TAG.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_GIFT_TAG.ordinal();
                }
            } else if ("8".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.RIGHT_AUDIO.ordinal();
                } else {
                    return MsgViewType.LEFT_AUDIO.ordinal();
                }
            } else if ("9".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.RIGHT_PIC.ordinal();
                } else {
                    return MsgViewType.LEFT_PIC.ordinal();
                }
            } else if ("0".equals(msg_type) || "5".equals(msg_type) || "21".equals(msg_type)
                    || "1".equals(msg_type) || "2".equals(msg_type) || "6".equals(msg_type)
                    || "3".equals(msg_type) || "4".equals(msg_type) || "37".equals(msg_type)) {
                // For type "0", a peach letter ("true") or a non-empty securityInfo takes priority
                // and selects the PEACH text variant. Otherwise music content selects the music
                // layout. If neither applies, control drops to the plain text choice below.
                // Example: type "0", last_peach_letter null, securityInfo empty, contentType "5",
                // from_me "false" gives MSG_LEFT_MUSIC_TYPE.
                if ("0".equals(msg_type)) {
                    String lastPeachLetter = cursor.getString(cursor.getColumnIndex("last_peach_letter"));
                    String securityInfo = cursor.getString(cursor.getColumnIndex("securityInfo"));
                    boolean isPeach = Utils.isStringEqualSafe(lastPeachLetter,"true");
                    if(isPeach || !TextUtils.isEmpty(securityInfo)){
                        if (Boolean.valueOf(from_me)) {
                            return MsgViewType.PEACH_RIGHT_TXT_EXTRA_TAG_TIP.ordinal();
                        } else {
                            return MsgViewType.PEACH_LEFT_TXT_EXTRA_TAG_TIP.ordinal();
                        }
                    }else if (isMusicContent(cursor)) {
                        if (Boolean.valueOf(from_me)) {
                            return MsgViewType.MSG_RIGHT_MUSIC_TYPE.ordinal();
                        } else {
                            return MsgViewType.MSG_LEFT_MUSIC_TYPE.ordinal();
                        }

                    }
                }else if("1".equals(msg_type)){
                    if(isMusicContent(cursor)){
                        if (Boolean.valueOf(from_me)) {
                            return MsgViewType.MSG_RIGHT_MUSIC_TYPE.ordinal();
                        } else {
                            return MsgViewType.MSG_LEFT_MUSIC_TYPE.ordinal();
                        }
                    }
                }
                // Reached by every listed text code not already returned above, including "0" and
                // "1" rows that are neither peach, security-tagged nor music.
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.RIGHT_MSG.ordinal();
                } else {
                    return MsgViewType.LEFT_MSG.ordinal();
                }
            } else if ("7".equals(msg_type)) {
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.RIGHT_MAP.ordinal();
                } else {
                    return MsgViewType.LEFT_MAP.ordinal();
                }
            } else if ("13".equals(msg_type) || "12".equals(msg_type)) {//大图标签
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_TAG_IMAGE.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_TAG_IMAGE.ordinal();
                }
            } else if ("15".equals(msg_type) || "26".equals(msg_type)
                    || "29".equals(msg_type) || "16".equals(msg_type)) {//赞
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_PRAISE.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_PRAISE.ordinal();
                }
            } else if ("18".equals(msg_type) || "22".equals(msg_type)) {//约会
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_DATE_REQUEST_TYPE.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_DATE_REQUEST_TYPE.ordinal();
                }
            } else if ("39".equals(msg_type)) {//暖场提问
                return MsgViewType.MSG_CHAT_UP_QUESTION_TYPE.ordinal();
            } else if ("40".equals(msg_type) || "41".equals(msg_type)) {//暖场提问被回答
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.MSG_RIGHT_CHAT_UP_ANSWER.ordinal();
                } else {
                    return MsgViewType.MSG_LEFT_CHAT_UP_ANSWER.ordinal();
                }
            } else if ("43".equals(msg_type) || "44".equals(msg_type)) {
                return MsgViewType.MSG_DYNAMIC_TOPIC_TYPE.ordinal();
            }else if("45".equals(msg_type)){//警惕诈骗
                return MsgViewType.MSG_AVOID_FRAUD_TYPE.ordinal();
            } else {
                // Any code not matched above, including an empty or null type, renders as a plain
                // text bubble on the sender's side.
                if (Boolean.valueOf(from_me)) {
                    return MsgViewType.RIGHT_MSG.ordinal();
                } else {
                    return MsgViewType.LEFT_MSG.ordinal();
                }
            }
        }
        // A null cursor maps to ordinal 0, which is LEFT_MSG.
        return 0;
    }

    /**
     * Every return path of getMsgViewTypeIndex yields an ordinal or 0, so indexing values() here
     * stays in range as long as both methods use the same enum.
     */
    private MsgViewType getMsgViewType(final Cursor cursor) {
        int viewTypeIndex = getMsgViewTypeIndex(cursor);
        return MsgViewType.values()[viewTypeIndex];
    }

    /**
     * True only when contentType is exactly "5". A null or any other value counts as non-music.
     */
    private boolean isMusicContent(Cursor cursor){
        return "5".equals(cursor.getString(cursor.getColumnIndex("contentType")));
    }

    /**
     * Prepares the resources shared with item views: the image fetcher, the gender and the media
     * player. It relies on mContext already being set by the superclass constructor.
     */
    private void initDefaults() {
        int dst = 80;
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 1, 0, 0, 0, -dst, 0, 1, 0, 0, -dst, 0, 0, 1, 0, -dst, 0, 0, 0, 1, 0 });
        ColorMatrixColorFilter defaultColorFilter = new ColorMatrixColorFilter(cMatrix);
        NetworkImageFetcher imageFetcher = new NetworkImageFetcher(mContext,
                ImgUtils.decodeResourceSafe(mContext.getResources(), R.drawable.base_avatar_default_bg));
        Bitmap noImageBitmap = ImgUtils.decodeResourceSafe(mContext.getResources(),
                R.drawable.profile_dynamic_default_image2);
        // Only this fetcher is stored in the field and returned by getImageFetcher.
        this.imageFetcher = new NetworkImageFetcher(mContext, noImageBitmap);
        genderType = GenderUtils.getGender();
        this.mediaPlayer = new MediaPlayer();
    }

    @Override
    public NetworkImageFetcher getImageFetcher() {
        return this.imageFetcher;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    /**
     * Runs after CursorAdapter has moved the cursor to the row; view is the wrapper returned by
     * newView. Tip, admin, chat-up, topic and fraud rows are filled by the bind helpers below. The
     * other types get their item view and holder pair from the tag, or a new one is created, and
     * binding is delegated to it.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MsgViewType viewType = getMsgViewType(cursor);
        L.debug(logTag, "bindView msgViewType: " + viewType);

        ItemCollection itemCollection = null;
        switch (viewType) {
            case MSG_RIGHT_GIFT_TAG:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_GIFT_TAG);
                break;
            case MSG_LEFT_GIFT_TAG:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_GIFT_TAG);
                break;
            case LEFT_AUDIO:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.LEFT_AUDIO);
                break;
            case RIGHT_AUDIO:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.RIGHT_AUDIO);
                break;
            case RIGHT_PIC:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.RIGHT_PIC);
                break;
            case LEFT_PIC:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.LEFT_PIC);
                break;
            case RIGHT_MSG:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.RIGHT_MSG);
                break;
            case PEACH_RIGHT_TXT_EXTRA_TAG_TIP:
                // The peach text variants request the RIGHT_MSG or LEFT_MSG collection, matching
                // newView, which inflates the plain text layouts for them.
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.RIGHT_MSG);
                break;
            case LEFT_MSG:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.LEFT_MSG);
                break;
            case PEACH_LEFT_TXT_EXTRA_TAG_TIP:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.LEFT_MSG);
                break;
            case RIGHT_MAP:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.RIGHT_MAP);
                break;
            case LEFT_MAP:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.LEFT_MAP);
                break;
            // Directly bound types leave itemCollection null, so the delegation step at the end
            // does nothing for them.
            case MSG_TAG_TIPS:
                bindTagTips(context, view, cursor);
                break;
            case MSG_OTHER_TIPS:
                bindOtherTips(context, view, cursor);
                break;
            case MSG_LEFT_DATE_TAG:
                bindDateTag(context, view, false);
                break;
            case MSG_RIGHT_DATE_TAG:
                bindDateTag(context, view, true);
                break;
            case MSG_LEFT_QA_TAG:
                bindQaTag(context, view, false);
                break;
            case MSG_RIGHT_QA_TAG:
                bindQaTag(context, view, true);
                break;
            case ADMIN_MSG:
                bindAdminMsg(context, view, cursor);
                break;
            case MSG_LEFT_QA_GAME:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_QA_GAME);
                break;
            case MSG_RIGHT_QA_GAME:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_QA_GAME);
                break;
            case MSG_LEFT_TAG_IMAGE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_TAG_IMAGE);
                break;
            case MSG_RIGHT_TAG_IMAGE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_LEFT_TAG_IMAGE);
                break;
            case MSG_LEFT_DATE_REQUEST_TYPE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_DATE_REQUEST_TYPE);
                break;
            case MSG_RIGHT_DATE_REQUEST_TYPE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_DATE_REQUEST_TYPE);
                break;
            case MSG_LEFT_PRAISE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_PRAISE);
                break;
            case MSG_RIGHT_PRAISE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_PRAISE);
                break;
            case MSG_EXTRA_TAG_TIP:
                bindExtraTagTip(view, cursor);
                break;
            case MSG_LOCK_TYPE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LOCK_TYPE);
                break;
            case MSG_LEFT_MUSIC_TYPE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_MUSIC_TYPE);
                break;
            case MSG_RIGHT_MUSIC_TYPE:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_MUSIC_TYPE);
                break;
            case MSG_CHAT_UP_QUESTION_TYPE:
                bindChatUpTips(cursor, view);
                break;
            case MSG_LEFT_CHAT_UP_ANSWER:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.LEFT,MsgViewType.MSG_LEFT_CHAT_UP_ANSWER);
                break;
            case MSG_RIGHT_CHAT_UP_ANSWER:
                itemCollection = getItemCollection(view, ItemCollection.ItemType.RIGHT,MsgViewType.MSG_RIGHT_CHAT_UP_ANSWER);
                break;
            case MSG_DYNAMIC_TOPIC_TYPE:
                bindDynamicTopic(cursor, view);
                break;
            case MSG_AVOID_FRAUD_TYPE:
                bindAvoidFraud(view,cursor);
                break;
            default:
                break;
        }

        // Null both for the directly bound types and for any type without a case above, such as
        // the plain gift and location values.
        if (itemCollection != null) {
            itemCollection.itemView.bindViewHolder(itemCollection.viewHolder, cursor);
        }
    }

    @Override
    public int getItemViewType2() {
        return genderType;
    }

    @Override
    public int getItemViewType(int position) {
        int pos = getCount() - position - 1;
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(pos)) {
            return getMsgViewTypeIndex(cursor);
        }
        return super.getItemViewType(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = getCount() - position - 1;
        return super.getView(pos, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per MsgViewType value, 40 in all, which covers every ordinal
        // getMsgViewTypeIndex can return.
        return MsgViewType.values().length;
    }

    public JSONMsgList.PayUnlock getPayUnlock() {
        return payUnlock;
    }

    /**
     * Must be set before rows are first bound; see the messageSender field.
     */
    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * Replaces any earlier listener. Passing null disables the external click hooks, and the QA
     * game click then falls back to its default.
     */
    public void setItemViewClickListener(MessageContract.OnMessageItemViewClickListener listener) {
        this.itemViewClickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final MsgViewType viewType = getMsgViewType(cursor);
        L.info(logTag, "newView msgViewType: " + viewType);

        LinearLayout layoutWrapper = (LinearLayout) inflater.inflate(R.layout.message_wrapper_layout, null);
        View chat_opened = layoutWrapper.findViewById(R.id.personal_chat_opened_tips_layout);
        // Tagged with the adapter so code holding only that child view can reach this adapter
        // through getTag.
        chat_opened.setTag(this);

        View itemView = null;

        switch (viewType) {
            case MSG_LEFT_DATE_TAG:
                // Inflating with a null parent drops the layout_ attributes of the inflated root,
                // so the wrapper's default layout params apply when it is added below. The dynamic
                // topic and fraud cases pass the wrapper as parent without attaching, so their XML
                // layout params are kept.
                itemView = inflater.inflate(R.layout.date_msg_item_layout, null);
                break;
            case MSG_RIGHT_DATE_TAG:
                itemView = inflater.inflate(R.layout.date_msg_item_layout, null);
                break;
            case MSG_RIGHT_GIFT_TAG:
                itemView = inflater.inflate(R.layout.msg_right_tags_gift_item, null);
                break;
            case MSG_LEFT_GIFT_TAG:
                itemView = inflater.inflate(R.layout.msg_left_tags_gift_item, null);
                break;
            case LEFT_AUDIO:
                itemView = inflater.inflate(R.layout.msg_left_audio_item, null);
                break;
            case RIGHT_AUDIO:
                itemView = inflater.inflate(R.layout.msg_right_audio_item, null);
                break;
            case RIGHT_PIC:
                itemView = inflater.inflate(R.layout.msg_right_photo_item, null);
                break;
            case LEFT_PIC:
                itemView = inflater.inflate(R.layout.msg_left_photo_item, null);
                break;
            case RIGHT_MSG:
            case PEACH_RIGHT_TXT_EXTRA_TAG_TIP:
                itemView = inflater.inflate(R.layout.msg_right_txt_item, null);
                break;
            case LEFT_MSG:
            case PEACH_LEFT_TXT_EXTRA_TAG_TIP:
                itemView = inflater.inflate(R.layout.msg_left_txt_item, null);
                break;
            case RIGHT_MAP:
                itemView = inflater.inflate(R.layout.msg_right_map_item, null);
                break;
            case LEFT_MAP:
                itemView = inflater.inflate(R.layout.msg_left_map_item, null);
                break;
            case MSG_TAG_TIPS:
            case MSG_OTHER_TIPS:
                itemView = inflater.inflate(R.layout.message_tips_layout, null);
                break;
            case MSG_LEFT_QA_TAG:
                itemView = inflater.inflate(R.layout.module_conversation_qa_layout, null);
                break;
            case ADMIN_MSG:
                itemView = inflater.inflate(R.layout.xiao_hong_niang_message_layout, null);
                break;
            case MSG_RIGHT_QA_TAG:
                itemView = inflater.inflate(R.layout.module_conversation_qa_layout, null);
                break;
            case MSG_LEFT_QA_GAME:
                itemView = inflater.inflate(R.layout.msg_left_qa_game_item, null);
                break;
            case MSG_RIGHT_QA_GAME:
                itemView = inflater.inflate(R.layout.msg_right_qa_game_item, null);
                break;
            case MSG_LEFT_TAG_IMAGE:
                itemView = inflater.inflate(R.layout.msg_left_tag_image_item, null);
                break;
            case MSG_RIGHT_TAG_IMAGE:
                itemView = inflater.inflate(R.layout.msg_right_tag_image_item, null);
                break;
            case MSG_LEFT_DATE_REQUEST_TYPE:
                itemView = inflater.inflate(R.layout.msg_left_date_item, null);
                break;
            case MSG_RIGHT_DATE_REQUEST_TYPE:
                itemView = inflater.inflate(R.layout.msg_right_date_item, null);
                break;
            case MSG_LEFT_PRAISE:
                itemView = inflater.inflate(R.layout.msg_left_praise_topic_item, null);
                break;
            case MSG_RIGHT_PRAISE:
                itemView = inflater.inflate(R.layout.msg_right_praise_topic_item, null);
                break;
            case MSG_EXTRA_TAG_TIP:
                itemView = inflater.inflate(R.layout.msg_extra_tag_tip_item, null);
                break;
            case MSG_LOCK_TYPE:
                itemView = inflater.inflate(R.layout.msg_lock_item, null);
                break;
            case MSG_LEFT_MUSIC_TYPE:
                itemView = inflater.inflate(R.layout.msg_left_music_item, null);
                break;
            case MSG_RIGHT_MUSIC_TYPE:
                itemView = inflater.inflate(R.layout.msg_right_music_item, null);
                break;
            case MSG_CHAT_UP_QUESTION_TYPE:
                itemView = inflater.inflate(R.layout.msg_chat_up_item, null);
                break;
            case MSG_LEFT_CHAT_UP_ANSWER:
                itemView = inflater.inflate(R.layout.msg_left_chat_up_answer_item, null);
                break;
            case MSG_RIGHT_CHAT_UP_ANSWER:
                itemView = inflater.inflate(R.layout.msg_right_chat_up_answer_item, null);
                break;
            case MSG_DYNAMIC_TOPIC_TYPE:
                // The tip is inserted at index 0 here, and the card is then inserted at index 0
                // after the switch. The card therefore ends up at index 0 and the tip at index 1,
                // so the card comes before the tip.
                View tipView = inflater.inflate(R.layout.message_dynamic_tip_layout, layoutWrapper, false);
                layoutWrapper.addView(tipView, 0);
                itemView = inflater.inflate(R.layout.message_dynamic_layout, layoutWrapper, false);
                break;
            case MSG_AVOID_FRAUD_TYPE:
                itemView = inflater.inflate(R.layout.msg_avoid_fraud_item, layoutWrapper, false);
                // The white background is rounded by a 5 dp radius converted to pixels, and the
                // whole card is drawn at 90% opacity.
                itemView.setBackground(ShapeUtil.createRounded(Color.parseColor("#ffffff"),DpAndPxUtils.dpToPx(5.0F)));
                itemView.setAlpha(0.9f);
                break;
            default:
                break;
        }

        if (itemView != null) {
            // Index 0 places the item view ahead of the wrapper's existing children, such as the
            // chat-opened tips layout.
            layoutWrapper.addView(itemView, 0);
        }
        return layoutWrapper;
    }

    /**
     * Only stored here; getPayUnlock returns it.
     */
    public void setPayUnlock(JSONMsgList.PayUnlock payUnlock) {
        this.payUnlock = payUnlock;
    }

    /**
     * Parses the config column as JSONTagsTip. The tip is shown only when the parse succeeds and
     * the tip's type is non-zero; otherwise the container is hidden.
     */
    private void bindTagTips(Context context, View view, Cursor cursor) {
        final String config = cursor.getString(cursor.getColumnIndex("config"));
        final String userId = cursor.getString(cursor.getColumnIndex("friend_id"));
        View tipsContainer = view.findViewById(R.id.message_tips_rl);
        JSONTagsTip tagsTip = GsonUtil.fromJson(config, JSONTagsTip.class);
        if (tagsTip != null && tagsTip.tagsTip != null && tagsTip.tagsTip.type != 0) {
            if (tipsContainer.getVisibility() != View.VISIBLE) {
                tipsContainer.setVisibility(View.VISIBLE);
            }
            TextView tipsMain = (TextView) view.findViewById(R.id.tips_main);
            TextView tipsSub = (TextView) view.findViewById(R.id.tips_sub);
            // The sub line is made visible explicitly because bindOtherTips hides the same view id
            // in the same layout.
            tipsSub.setVisibility(View.VISIBLE);
            tipsMain.setText(tagsTip.tagsTip.tip);
            tipsSub.setText(tagsTip.getTagsString());

            // The long-press dialog has one item, so index 0 is delete. The delete removes every
            // type-30 message for this friend, not only this row.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.setItems(new String[] { context.getString(R.string.conversation_delete_message) },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        MessageHelper.deleteMessagesByType(context, 30, userId);
                                    }
                                }
                            });
                    dialog.show();
                    return true;
                }
            });
        } else {
            // A config that fails to parse, has no tagsTip, or has type 0 hides the whole tips
            // container.
            tipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the raw content column as a single line and hides the sub line. The long-press
     * listener returns true, which consumes the press so nothing else handles it, and it performs
     * no action.
     */
    private void bindOtherTips(Context context, View view, Cursor cursor) {
        final String content = cursor.getString(cursor.getColumnIndex("content"));
        final String userId = cursor.getString(cursor.getColumnIndex("friend_id"));

        TextView tipsMain = (TextView) view.findViewById(R.id.tips_main);
        TextView tipsSub = (TextView) view.findViewById(R.id.tips_sub);
        tipsSub.setVisibility(View.GONE);
        tipsMain.setText(content);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @SuppressLint("NewApi")
    private void bindDateTag(Context context, View view, boolean left) {
        int textColor1 = context.getResources().getColor(
                left ? R.color.msg_left_big_text_color : R.color.msg_right_big_text_color);
        ImageView titleImageView = (ImageView) view.findViewById(R.id.date_title_icon);
        titleImageView.setImageResource(R.drawable.date_topic_msg_left);

        ImageView passwordIcon = (ImageView) view.findViewById(R.id.date_pay_icon);
        passwordIcon.setImageResource(left ? R.drawable.date_paytype_msg_left : R.drawable.date_paytype_msg_left);

        ImageView timeIcon = (ImageView) view.findViewById(R.id.date_time_icon);
        timeIcon.setImageResource(left ? R.drawable.date_time_msg_left : R.drawable.date_time_msg_left);

        View parent = view.findViewById(R.id.tags_date_layout);
        ImageView locatinIcon = (ImageView) parent.findViewById(R.id.date_location_icon);
        locatinIcon.setImageResource(left ? R.drawable.date_location_msg_left : R.drawable.date_location_msg_left);

        TextView title = (TextView) view.findViewById(R.id.date_title_msg);
        title.setTextColor(textColor1);

        int textColor2 = context.getResources().getColor(
                left ? R.color.msg_left_small_text_color : R.color.msg_right_mid_text_color);
        TextView date = (TextView) view.findViewById(R.id.date_text);
        date.setTextColor(textColor2);
        TextView location = (TextView) view.findViewById(R.id.date_location);
        location.setTextColor(textColor2);
        TextView des = (TextView) view.findViewById(R.id.date_title);
        des.setTextColor(textColor2);
        TextView password = (TextView) view.findViewById(R.id.date_pay);
        password.setTextColor(textColor2);
        TextView dateTime = (TextView) view.findViewById(R.id.date_time);
        dateTime.setTextColor(textColor2);

        // Dims the icons only on the right-hand side and only from Honeycomb on, where
        // View.setAlpha exists. Any exception is logged and the row still shows.
        if (!left && SystemUtils.isHoneycombOrLater()) {
            try {
                titleImageView.setAlpha(0.7f);
                passwordIcon.setAlpha(0.7f);
                timeIcon.setAlpha(0.7f);
                ((ImageView) view.findViewById(R.id.date_location_icon)).setAlpha(0.7f);
            } catch (Exception e) {
                L.error(e);
            }

        }
    }

    /**
     * Only recolors the gift-text label by side; nothing else in the QA layout is bound.
     */
    private void bindQaTag(Context context, View view, boolean left) {
        int textColor1 = context.getResources().getColor(
                left ? R.color.msg_left_big_text_color : R.color.msg_right_big_text_color);
        TextView text = (TextView) view.findViewById(R.id.tags_gift_text);
        text.setTextColor(textColor1);
    }

    /**
     * Hides the row when the config column does not parse as JSONAdminMsg. The shown row has a
     * title, optional image, content, click navigation, a long-press delete and an optional time
     * line.
     */
    private void bindAdminMsg(final Context context, final View view, Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("config"));
        final JSONAdminMsg adminMsg = GsonUtil.fromJson(json, JSONAdminMsg.class);
        if (adminMsg == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        imageLayoutParams.width = contentWidth;
        // The height is the width divided by 1.87. Example: contentWidth 918 px gives 918 / 1.87 ≈
        // 490.9, truncated to 490 px.
        imageLayoutParams.height = (int) (imageLayoutParams.width / 1.87f);

        TextView content = (TextView) view.findViewById(R.id.content);

        ArrayList<String> photos = adminMsg.photos;
        // Only the first photo is displayed; a null or empty list hides the image.
        if (photos != null && photos.size() != 0) {
            String photoUrl = adminMsg.photos.get(0);
            image.setVisibility(View.VISIBLE);
            NetworkImageFetcher.displayImageWithFlag(photoUrl, image, R.drawable.pair_list_default,
                    contentWidth, imageLayoutParams.height, true);
        } else {
            image.setVisibility(View.GONE);
        }

        TextSpanEngine engine = TextSpanEngine.getInstance(mContext);
        title.setText(engine.toSpannable(adminMsg.title));
        content.setText(engine.toSpannable(adminMsg.content));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clientAction wins over action. If both are empty no navigation happens and no
                // report is sent.
                String url = "";
                if (!TextUtils.isEmpty(adminMsg.clientAction)){
                    url = adminMsg.clientAction;
                } else if(!TextUtils.isEmpty(adminMsg.action)) {
                    url = adminMsg.action;
                }
                if (!TextUtils.isEmpty(url)){
                    AnchorUtil.report(context,"admin_msg","admin_msg_click");
                    Postcard postcard = Router.build(url);
                    postcard.setFrom("from_message");
                    postcard.navigate(context);
                }
            }
        });

        // Read now and captured as finals, because the cursor will have moved to other rows by the
        // time the long press happens.
        final String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        final String userId = cursor.getString(cursor.getColumnIndex("friend_id"));
        // 添加长按事件
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomDialog dialog = new CustomDialog(context);
                String[] items = new String[] { context.getString(R.string.conversation_delete_message) };
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The delete task receives the application context rather than the
                            // dialog's context, together with the captured message and friend ids.
                            new MessageFragment.MessageDeleteTask(context.getApplicationContext()).execute(
                                    messageId, userId);
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });

        TextView timeView = (TextView) view.findViewById(R.id.time);
        String showTime = cursor.getString(cursor.getColumnIndex("show_time"));
        String messageTime = cursor.getString(cursor.getColumnIndex("create_time"));
        // The time is shown only when show_time is exactly "true" and create_time is present. The
        // current time is passed to parseLong as its fallback value.
        if ("true".equals(showTime) && null != messageTime) {// 如果显示时间
            String timeStr = MessageUtils.formatChatTime(StringUtils.parseLong(messageTime, System.currentTimeMillis()));
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(timeStr);
        }else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a single tip button from the peach flag or securityInfo and hides it when neither
     * applies. The layout for MSG_EXTRA_TAG_TIP comes from newView.
     */
    private void bindExtraTagTip(View itemView, Cursor cursor) {
        String messageType = cursor.getString(cursor.getColumnIndex("type"));
        String lastPeachLetter = cursor.getString(cursor.getColumnIndex("last_peach_letter"));
        String securityInfo = cursor.getString(cursor.getColumnIndex("securityInfo"));
        boolean isPeach = Utils.isStringEqualSafe(lastPeachLetter,"true");
        Button tipTextView = (Button) itemView.findViewById(R.id.tags_tip_btn);
        // Cleared first so a recycled button does not keep the previous row's click action.
        tipTextView.setOnClickListener(null);
        // A type-"0" peach row takes priority over any securityInfo on the same row.
        if (messageType.equals("0") && isPeach){
            tipTextView.setText(R.string.peach_tips_string);
            tipTextView.setGravity(Gravity.CENTER);
            tipTextView.setVisibility(View.VISIBLE);
        } else if (Utils.isNotBlank(securityInfo)) {
            L.info(MessageHelper.class, "messagetype" + messageType);
            // Either upload-avatar string turns the tip into a centered button with a camera icon
            // bounded to 80×80 px, and clicking it opens the avatar upload screen.
            if (securityInfo.equals(mContext.getString(R.string.upload_true_avatar)) || securityInfo.equals(mContext.getString(R.string.upload_true_avatar_new))){
                tipTextView.setGravity(Gravity.CENTER);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.camara_msg_icon);
                drawable.setBounds(0,0,80,80);
                tipTextView.setCompoundDrawables(drawable,null,null,null);
                tipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResultParser.startUploadAvatarActivity(mContext);
                    }
                });
            } else {
                // Any other security text is shown left-aligned, with no icon and no click action,
                // so a recycled button loses the camera setup.
                tipTextView.setGravity(Gravity.LEFT);
                tipTextView.setCompoundDrawables(null,null,null,null);
                tipTextView.setOnClickListener(null);
            }
            tipTextView.setText(securityInfo);
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    private void bindChatUpTips(Cursor cursor, View view) {
        TextView chatUpTipsTV = (TextView) view.findViewById(R.id.msg_chat_up_tips_tv);
        // The friend name is passed through truncateText with a limit of 6 before being formatted
        // into the chat_up_tips string.
        String format = String.format(mContext.getResources().getString(R.string.chat_up_tips),
                MsgHelper.truncateText(cursor.getString(cursor.getColumnIndex("friend_name")), 6));
        chatUpTipsTV.setText(format);
        // The row's _id is captured for the click, which forwards it to the listener with the code
        // "39".
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        chatUpTipsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewClickListener != null) {
                    itemViewClickListener.onMessageItemViewClick(v, "39", id);
                }
            }
        });
    }

    /**
     * The holder is cached in the wrapper's tag and reused on later binds, so its view lookups run
     * only once per wrapper.
     */
    private void bindDynamicTopic(Cursor cursor, View view) {
        MsgViewHolder.DynamicTopicMsgHolder dynamicTopicMsgHolder;
        if (!(view.getTag() instanceof MsgViewHolder.DynamicTopicMsgHolder)) {
            dynamicTopicMsgHolder = new MsgViewHolder.DynamicTopicMsgHolder(view);
            view.setTag(dynamicTopicMsgHolder);
        } else {
            dynamicTopicMsgHolder = (MsgViewHolder.DynamicTopicMsgHolder) view.getTag();
        }

        final String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        final String type = cursor.getString(cursor.getColumnIndex("type"));
        final String tip = cursor.getString(cursor.getColumnIndex("tip"));
        final JSONMessage.MessageTrendInfo mti = GsonUtil.fromJson(cursor.getString(
                cursor.getColumnIndex("relatedInfo")),JSONMessage.MessageTrendInfo.class);

        // A relatedInfo that does not parse hides the whole row, and binding stops there.
        if(mti == null){
            view.setVisibility(View.GONE);
            return;
        }else {
            if(view.getVisibility() != View.VISIBLE){
                view.setVisibility(View.VISIBLE);
            }
        }

        // Photos take priority over video. The card shows the first photo, and the count badge is
        // visible only for more than one photo. Example: 3 photos show the badge with 3; 1 photo
        // makes the badge INVISIBLE, which keeps its space.
        if (!Utils.isListEmpty(mti.photoList)) {
            final String url = mti.photoList.get(0);
            final int picNumber = mti.photoList.size();
            Builder builder = ImageLoaderApi.Default.fromContext(mContext);
            builder.setUrl(url);
            builder.into(dynamicTopicMsgHolder.img);
            dynamicTopicMsgHolder.imgLayout.setVisibility(View.VISIBLE);
            dynamicTopicMsgHolder.iVVideoTag.setVisibility(View.GONE);
            dynamicTopicMsgHolder.picNumber.setVisibility(picNumber > 1 ? View.VISIBLE : View.INVISIBLE);
            dynamicTopicMsgHolder.content.setLines(3);
            dynamicTopicMsgHolder.picNumber.setText(view.getResources().getString(R.string.message_image_num, picNumber));
        } else {
            // With no photos but a video, the cover picture is shown with the video marker, and
            // the count badge is hidden but keeps its space.
            if (mti.videoInfo != null) {
                String url = mti.videoInfo.coverPic;
                Builder builder = ImageLoaderApi.Default.fromContext(mContext);
                builder.setUrl(url);
                builder.into(dynamicTopicMsgHolder.img);
                dynamicTopicMsgHolder.imgLayout.setVisibility(View.VISIBLE);
                dynamicTopicMsgHolder.iVVideoTag.setVisibility(View.VISIBLE);
                dynamicTopicMsgHolder.picNumber.setVisibility(View.INVISIBLE);
                dynamicTopicMsgHolder.content.setLines(3);
            } else {
                dynamicTopicMsgHolder.picNumber.setVisibility(View.GONE);
                // With no media, type "44" shows a fixed topic icon with three content lines. Any
                // other type removes the image area and lets the content take one or two lines.
                if ("44".equals(type)) {
                    dynamicTopicMsgHolder.imgLayout.setVisibility(View.VISIBLE);
                    dynamicTopicMsgHolder.iVVideoTag.setVisibility(View.GONE);
                    dynamicTopicMsgHolder.img.setImageResource(R.drawable.message_icon_topic);
                    dynamicTopicMsgHolder.content.setLines(3);
                } else {
                    dynamicTopicMsgHolder.imgLayout.setVisibility(View.GONE);
                    dynamicTopicMsgHolder.content.setMaxLines(2);
                    dynamicTopicMsgHolder.content.setMinLines(1);
                }
            }
        }

        dynamicTopicMsgHolder.content.setText(TextSpanEngine.getInstance(mContext).toSpannable(mti.content));
        // The created time string is parsed to a number and rendered as a relative "time ago"
        // label.
        dynamicTopicMsgHolder.time.setText(DateUtils.formatTimeAgo(NumberUtils.parseLong(mti.createdTime)));

        // An empty or null tip hides the tip view; otherwise it is shown with the tip text.
        if (TextUtils.isEmpty(tip)) {
            dynamicTopicMsgHolder.tip.setVisibility(View.GONE);
        } else {
            dynamicTopicMsgHolder.tip.setVisibility(View.VISIBLE);
            dynamicTopicMsgHolder.tip.setText(tip);
        }
        // getMsgViewTypeIndex routes only types 43 and 44 here, so one of these two titles is set
        // on every bound row.
        if (TextUtils.equals(type, "43")) {
            dynamicTopicMsgHolder.title.setText(ResUtil.getString(R.string.recent_dynamic_text));
        } else if (TextUtils.equals(type, "44")) {
            dynamicTopicMsgHolder.title.setText(ResUtil.getString(R.string.recent_topic_text));
        }

        // The click forwards the row type, the message id and the related item's id to the
        // external listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewClickListener != null) {
                    itemViewClickListener.onMessageItemViewClick(v, type, messageId, mti.id);
                }
            }
        });
    }

    /**
     * Builds a spannable from the content column and runs it through applyMarkdownLinks before
     * display. The same tv_text view receives both the text and the movement method.
     */
    private void bindAvoidFraud(View view,Cursor cursor){
        String msg = cursor.getString(cursor.getColumnIndex("content"));
        SpannableStringBuilder sp = new SpannableStringBuilder(msg);
        TextView linkTV = (TextView) view.findViewById(R.id.tv_text);
        TxtItemView.applyMarkdownLinks(mContext, sp, true);
        linkTV.setText(sp);
        TextView contentTV = (TextView) view.findViewById(R.id.tv_text);
        // LinkMovementMethod makes the clickable spans in the text respond to taps; without it the
        // links would render but not react.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onChanged(final HeadViewBean headViewBean, String s) {
        notifyDataSetChanged();
    }

}
