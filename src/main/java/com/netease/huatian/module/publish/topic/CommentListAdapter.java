/*
 * Feeds a ListView of topic comments from a DataSetModel and inserts section header rows unless
 * displayMode is 2. getCount, getItem and getItemViewType share one position scheme built from
 * hotCount: an optional hot header, then the hot comments, then a header for the rest. getView
 * creates or reuses either a header TextView or an inflated comment row with a ViewHolder.
 * bindComment then fills the text, photos and highlight, and in displayMode 1 it also binds
 * praise, reply and delete buttons that forward to the CommentListListener. setCounts, setTopic
 * and setListener change state that later binds read.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.EllipsizingTextView;
import com.netease.huatian.view.FoldingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {
    /**
     * Source rows. It may be null or hold a null dataSet, and getCount treats either case as zero
     * comments.
     */
    private DataSetModel<JSONTopicComment> dataSetModel;

    /**
     * Pixel edge of each square photo slot. It stays 0 until the first comment row is inflated in
     * getView.
     */
    protected int imageSize = 0;

    protected CommentListListener listener;
    protected JSONTopicItem topicItem;

    private JSONTopicSection topicSection;
    /**
     * Number of leading dataSet entries shown under the hot header; 0 drops that header.
     * totalCount is only used in the all-comments title.
     */
    private int hotCount;
    private int totalCount;
    /**
     * 2 gives a flat list with no header rows and a single view type. 1 also binds the action
     * buttons. Any other value keeps the headers but binds no actions.
     */
    private int displayMode;

    public CommentListAdapter(DataSetModel<JSONTopicComment> dataSetModel,
                              int hotCount, int totalCount, int displayMode,
                              JSONTopicItem topicItem, JSONTopicSection section) {
        super();
        this.dataSetModel = dataSetModel;
        this.hotCount = hotCount;
        this.totalCount = totalCount;
        this.displayMode = displayMode;
        this.topicItem = topicItem;
        this.topicSection = section;
    }

    /**
     * Converts photo info into a list of maps, each with the single key "url", for
     * ImageViewerActivity. A null or empty input returns null rather than an empty list.
     */
    private ArrayList<Map<String, Object>> toPhotoMaps(final ArrayList<JSONIndexBean.JSONPhotoInfo> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
            for (JSONIndexBean.JSONPhotoInfo p : list) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("url", p.url);
                photos.add(map);
            }
            return photos;
        }
        return null;
    }

    private boolean canDelete(Context context, JSONTopicComment comment) {
        // Authors can always delete their own comment. Anyone else needs a known section whose
        // isSectionMaster accepts Utils.getSessionToken(context).
        if (comment.isSelfComment()) {
            return true;
        }
        if (this.topicSection == null) {
            return false;
        }
        return this.topicSection.isSectionMaster(Utils.getSessionToken(context));
    }

    /**
     * Both branches set the parent views' visibility, so a recycled row never keeps a previous
     * comment's quote. A deleted comment shows a fixed string instead of its content.
     */
    private void bindContent(Context context, ViewHolder holder, JSONTopicComment comment) {

        holder.userView.setTime(comment.createdTime);
        // The topic-master flag is true only when a topic is known and its master id matches the
        // commenter's id.
        holder.userView.bindUser(comment.user,
                this.topicItem != null && this.topicItem.isTopicMaster(comment.user.id));
        if (comment.deleted) {
            holder.contentView.setText(context.getString(R.string.comment_deleted_content));
        } else {
            holder.contentView.setText(buildSpannable(context, comment.content, holder.contentView));
        }
        // The quote is built from the reply_comment format with the parent's nickname and content,
        // then passed through the same span engine as the body.
        if (comment.parent != null && comment.parent.content != null) {
            holder.parentView.setVisibility(View.VISIBLE);
            holder.parentDivider.setVisibility(View.VISIBLE);
            holder.parentView.setText(
                    buildSpannable(context, context.getString(R.string.reply_comment,
                            comment.parent.user.nickName, comment.parent.content), holder.parentView));
        } else {
            holder.parentDivider.setVisibility(View.GONE);
            holder.parentView.setVisibility(View.GONE);
        }
        holder.contentView.setVisibility(View.VISIBLE);

    }

    /**
     * Every listener is reset or replaced on each call because rows are recycled.
     */
    private void bindActions(Context context, ViewHolder holder, final JSONTopicComment comment) {

        // Hiding and detaching first means a recycled row that allowed deletion does not keep the
        // button for a comment that doesn't.
        holder.deleteAction.setVisibility(View.GONE);
        holder.deleteAction.setOnClickListener(null);
        if (canDelete(context, comment)) {
            holder.deleteAction.setVisibility(View.VISIBLE);
            holder.deleteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(comment);
                    }
                }
            });
        }

        holder.actionIcon.setImageResource(R.drawable.view_topic);
        // The praise animation is one-shot. It plays only when performPraise and isPraised are
        // both set, and performPraise is cleared here, so the next bind of the same comment shows
        // a static icon.
        boolean isPraisedAnim = (comment.performPraise && comment.isPraised);
        if (isPraisedAnim) {
            comment.performPraise = false;
        }
        holder.actionIcon.setImageResource(comment.isPraised ? R.drawable.home_praised : R.drawable.home_praise_normal);
        final View.OnClickListener praiseClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPraising blocks repeat taps while a praise is pending; this adapter sets it
                // but never clears it.
                if (!comment.isPraising) {
                    comment.isPraising = true;
                    AnchorUtil.report(view.getContext(), "topic", "topic_praise");
                    if (listener != null) {
                        listener.onPraise(comment);
                    }
                }
            }
        };
        holder.actionText.setText(String.valueOf(comment.praiseCount));
        if (isPraisedAnim) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.home_praise_animation);
            holder.actionIcon.startAnimation(anim);
        }
        // The icon and the count share one listener, so tapping either one counts as a praise.
        holder.actionIcon.setOnClickListener(praiseClick);
        holder.actionText.setOnClickListener(praiseClick);

        holder.replyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReply(comment);
                }
            }
        });
    }

    /**
     * Skips a null comment. Content and photos bind in every mode; actions bind only in
     * displayMode 1. The background is set on every bind, highlighted for a located comment and
     * transparent otherwise, so a recycled row loses any stale highlight.
     */
    private void bindComment(ViewHolder holder, JSONTopicComment comment) {
        Context context = holder.contentView.getContext();
        if (comment == null) {
            return;
        }
        bindContent(context, holder, comment);
        bindPhotos(context, holder.photoViews, comment);
        if (this.displayMode == 1) {
            bindActions(context, holder, comment);
        }
        if (holder.layout != null) {
            Resources res = context.getResources();
            holder.layout.setBackgroundColor(comment.isLocated
                    ? res.getColor(R.color.comment_locate_high_light)
                    : res.getColor(R.color.base_transparent));
        }
    }

    /**
     * Runs the text through TextSpanEngine for the target view; it is used for both the body and
     * the quoted parent.
     */
    SpannableStringBuilder buildSpannable(Context context, String s, View v) {
        return TextSpanEngine.getInstance(context).toSpannableForView(s, v);
    }

    /**
     * getCount, getItem, getItemViewType and the header title all derive row positions from these
     * values.
     */
    public void setCounts(int hotCount, int totalCount) {
        this.hotCount = hotCount;
        this.totalCount = totalCount;
    }

    public void setListener(CommentListListener listener) {
        this.listener = listener;
    }

    public void setTopic(JSONTopicItem topic, JSONTopicSection section) {
        this.topicItem = topic;
        this.topicSection = section;
    }

    @Override
    public int getCount() {
        // A null model or a null dataSet counts as empty.
        int count = dataSetModel != null && dataSetModel.dataSet != null
                ? dataSetModel.dataSet.size() : 0;
        if (this.displayMode == 2) {
            return count;
        } else {
            // With headers, the hot comments get one header and the rest get another. Example: 5
            // comments with hotCount 2 give 5 + 2 = 7 rows, while hotCount 0 gives 6 rows with one
            // header. Zero comments, or hotCount not below the count, gives 1 row: a lone header.
            return count != 0 && hotCount < count ? count + (hotCount > 0 ? 2 : 1) : 1;
        }
    }

    /**
     * No row is selectable as a list item; taps are handled only by the child views' own
     * listeners.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        if (this.displayMode == 2) {
            return this.dataSetModel.dataSet.get(position);
        } else {
            // Header positions return null. Example with hotCount 2: positions 0 and 3 are
            // headers, 1 and 2 map to dataSet 0 and 1, and from 4 onward 2 is subtracted, so 4
            // maps to dataSet 2.
            if (position == 0) {
                return null;
            } else if (hotCount > 0 && position == hotCount + 1) {
                return null;
            } else {
                if (hotCount > 0 && position > hotCount) {
                    return this.dataSetModel.dataSet.get(position - 2);
                } else {
                    return this.dataSetModel.dataSet.get(position - 1);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Type 1 marks the header rows at 0 and hotCount + 1, matching the nulls from getItem; every
     * other row is a comment, type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.displayMode == 2) {
            return 0;
        } else {
            if (position == 0) {
                return 1;
            } else {
                if (hotCount > 0 && position == hotCount + 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return this.displayMode == 2 ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        View view = convertView;
        ViewHolder holder = null;
        Context context = parent.getContext();

        if (view == null) {
            // Header rows are bare TextViews built in code, with no holder.
            if (type == 1) {
                TextView tv = new TextView(context);
                view = tv;
                tv.setPadding(
                        Utils.dipToPx(context, 13.0f),
                        Utils.dipToPx(context, 15.0f),
                        Utils.dipToPx(context, 13.0f),
                        Utils.dipToPx(context, 17.0f));
                tv.setTextColor(0xff131313);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            } else {
                // If the layout resource is missing, the warning is logged and the row falls back
                // to a plain TextView, which getView fills with the nickname, a colon and the
                // content.
                try {
                    view = View.inflate(context, R.layout.topic_comment_item, null);
                } catch (Resources.NotFoundException e) {
                    L.warn(e);
                }
                if (view == null) {
                    TextView tv = new TextView(context);
                    view = tv;
                    int c = Utils.dipToPx(context, 10.0f);
                    tv.setPadding(c, c, c, c);
                    tv.setTextColor(0xff777777);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else {
                    holder = new ViewHolder();
                    holder.layout = view.findViewById(R.id.comment_layout);
                    holder.userView = new CommentUserView(view.findViewById(R.id.comment_user));
                    holder.contentView = (FoldingTextView) view.findViewById(R.id.comment_content);
                    holder.parentView = (EllipsizingTextView) view.findViewById(R.id.comment_parent);
                    // The quoted parent is capped at two lines.
                    holder.parentView.setMaxLines(2);
                    holder.parentView.setEllipsizingCount(10);
                    holder.parentDivider = view.findViewById(R.id.comment_parent_divider);
                    holder.actionIcon = (ImageView) view.findViewById(R.id.comment_action_img);
                    holder.actionText = (TextView) view.findViewById(R.id.comment_action_text);
                    holder.replyAction = (TextView) view.findViewById(R.id.comment_action2);
                    holder.deleteAction = (TextView) view.findViewById(R.id.comment_delete);
                    holder.photoViews = new ArrayList<ImageView>();
                    holder.photoViews.add((ImageView) view.findViewById(R.id.comment_img1));
                    holder.photoViews.add((ImageView) view.findViewById(R.id.comment_img2));
                    holder.photoViews.add((ImageView) view.findViewById(R.id.comment_img3));
                    if (imageSize == 0) {
                        // Computed once, when the first row is inflated: SystemUtils.getScreenWidthSafe(context)
                        // minus Utils.dipToPx(context, 84.0f), split into three square slots. bindPhotos
                        // also uses it as the fetch size.
                        imageSize = (SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 84.0f)) / 3;
                    }
                    // Each newly inflated row sizes its three photo slots to the shared square
                    // size; the cast requires their parents to be LinearLayouts.
                    for (int i = 0; i < 3; i++) {
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) holder.photoViews.get(i).getLayoutParams();
                        layoutParams.height = layoutParams.width = imageSize;
                    }
                    view.setTag(holder);
                }
            }
        } else if (type != 1) {
            // A recycled comment row gets its holder from the tag. The fallback TextView has no
            // holder, so holder stays null for it.
            if (!(view instanceof TextView)) {
                holder = (ViewHolder) view.getTag();
            }
        }

        if (type == 1) {
            // Position 0 shows the hot-comments title when hotCount > 0, and otherwise the
            // all-comments title with the formatted totalCount. The second header always shows the
            // all-comments title.
            String title = position == 0 ? (hotCount > 0 ? context.getString(R.string.hot_comments)
                    : context.getString(R.string.all_comments, HTUtils.formatNumber(totalCount)))
                    : context.getString(R.string.all_comments, HTUtils.formatNumber(totalCount));
            SpannableString ss = new SpannableString(title);
            // Every character from offset 4 to the end is drawn at 60% of the 20dip size, so only
            // the first four characters stay full size.
            ss.setSpan(new RelativeSizeSpan(0.6f), 4, ss.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView tv = (TextView) view;
            tv.setText(ss);
        } else {
            // Comment rows bind through the holder. A fallback TextView row gets the content with
            // emoji turned into text instead.
            JSONTopicComment comment = (JSONTopicComment) getItem(position);
            if (holder != null) {
                bindComment(holder, comment);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(comment.user.nickName + ":"
                        + TextSpanEngine.getInstance(context).emojiToText(comment.content));
            }
        }
        return view;
    }

    /**
     * Shows up to three thumbnails. It prefers the parent comment's photos whenever the parent
     * carries a photo list, and otherwise uses the comment's own; entries past the third are not
     * shown. comment.mediaInfo is read before any check, so it must be non-null.
     */
    protected void bindPhotos(final Context context, ArrayList<ImageView> photoViews, JSONTopicComment comment) {
        ArrayList<JSONIndexBean.JSONPhotoInfo> list = comment.mediaInfo.photoList;
        if (comment.parent != null && comment.parent.mediaInfo != null && comment.parent.mediaInfo.photoList != null) {
            list = comment.parent.mediaInfo.photoList;
        }
        // The slots' shared parent is hidden when there is nothing to show and shown again
        // otherwise, because the row may be recycled.
        if (list == null || list.isEmpty()) {
            ((View) (photoViews.get(0).getParent())).setVisibility(View.GONE);
            return;
        }
        ((View) (photoViews.get(0).getParent())).setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; ++i) {
            if (list.size() > i) {
                photoViews.get(i).setVisibility(View.VISIBLE);
                String url = list.get(i).url;
                // Fetched at imageSize on both axes, with the default profile image as the
                // placeholder.
                NetworkImageFetcher.displayImageWithFlag(url, photoViews.get(i),
                        R.drawable.default_profile_photo, imageSize, imageSize, true);
                final int index = i;
                final ArrayList<JSONIndexBean.JSONPhotoInfo> photos = list;
                photoViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer receives the tapped index, the thumbnail's current pixel size
                        // and the whole list, not only the first three photos.
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", index);
                        bundle.putInt("pre_width", view.getWidth());
                        bundle.putInt("pre_height", view.getHeight());
                        bundle.putSerializable("photos", toPhotoMaps(photos));
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Unused slots are reset, hidden and detached, so a recycled row shows no stale
                // photo or tap target.
                photoViews.get(i).setImageResource(R.drawable.default_profile_photo);
                photoViews.get(i).setVisibility(View.GONE);
                photoViews.get(i).setOnClickListener(null);
            }
        }
    }

    /**
     * Holds a comment row's child views and is stored as the row's tag.
     */
    private class ViewHolder {
        CommentUserView userView;
        FoldingTextView contentView;
        View parentDivider;
        EllipsizingTextView parentView;
        ImageView actionIcon;
        TextView actionText;
        TextView replyAction;
        TextView deleteAction;
        ArrayList<ImageView> photoViews;
        View layout;//背景
    }

    /**
     * Callbacks for the row buttons; each one receives the bound comment. onReply and onPraise
     * fire only in displayMode 1, and onDelete fires only when canDelete allows it.
     */
    public interface CommentListListener {
        public void onReply(JSONTopicComment comment);

        public void onPraise(JSONTopicComment comment);

        public void onDelete(JSONTopicComment comment);
    }
}
