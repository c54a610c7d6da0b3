/*
 * Binds involved-topic items into list rows and wires each row's clicks. Each row shows a topic
 * title and icon, comment or vote text, up to four comment photos, and optionally a praise/reply
 * action row and a header with a load-more link. getView inflates a row once, caches its views in
 * a ViewHolder stored as the view tag, and then refills every part from the item at the position
 * on each bind; bindPhotos fills the photo strip. Header title, more parameter, load-more flag and
 * listeners are plain fields read at bind or click time, so changes affect rows bound or clicked
 * afterwards. imageSize is computed once and shared by all rows.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.FullScreenActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.module.profile.ProfileGalleryFragment;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InvolvedTopicAdapter extends BaseAdapter {

    private List<JSONInvovledTopicList.JSONInvolvedItem> items;
    private Context context;
    /**
     * getView hides the action row when this is true; the row shows only when this is false and
     * the item type is not "3".
     */
    private boolean showActions = true;
    /**
     * Zero means not yet computed; the first inflated row fills it, and later rows reuse it for
     * photo cell sizes and photo fetch sizes.
     */
    private int imageSize = 0;
    private PraiseOrReplyListener praiseOrReplyListener;
    /**
     * Controls both the header title layout and the load-more view, on every row alike.
     */
    private boolean showLoadMore = false;
    private String headerTitle;
    private String moreParam;

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    /**
     * Stored as given; a null list makes getCount return 0.
     */
    public void setItems(List<JSONInvovledTopicList.JSONInvolvedItem> items) {
        this.items = items;
    }

    public InvolvedTopicAdapter(Context context, boolean showActions) {
        this.context = context;
        this.showActions = showActions;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads straight from the list, so positions must be below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Holds the looked-up child views of one inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        public View contentLayout;

        public ArrayList<ImageView> photoViews;
        public ImageView topicIcon;
        public TextView timeText;
        public TextView commentText, topicTitle;
        public TextView richContentText;

        public View praiseButton;
        public View replyButton;

        public View actionLayout;

        public ImageView praiseImage;
        public TextView praiseCountText;

        public View topicTitleLayout;
        public View loadMoreView;
        public View sectionDivider;
    }

    /**
     * Runs the text through the shared TextSpanEngine instance to turn its markup into spans.
     */
    private SpannableStringBuilder buildRichText(String content) {
        return TextSpanEngine.getInstance(context).toSpannable(content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.involved_topic_item_layout, null);
            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment);
            holder.richContentText = (TextView) convertView.findViewById(R.id.rich_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.pretty_time);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
            holder.photoViews = new ArrayList<ImageView>();
            holder.photoViews.add((ImageView) convertView.findViewById(R.id.comment_img1));
            holder.photoViews.add((ImageView) convertView.findViewById(R.id.comment_img2));
            holder.photoViews.add((ImageView) convertView.findViewById(R.id.comment_img3));
            holder.photoViews.add((ImageView) convertView.findViewById(R.id.comment_img4));

            holder.topicIcon = (ImageView) convertView.findViewById(R.id.topic_icon);
            holder.actionLayout = convertView.findViewById(R.id.action_layout);
            holder.praiseButton = convertView.findViewById(R.id.action_praise);
            holder.replyButton = convertView.findViewById(R.id.action_reply);
            holder.praiseImage = (ImageView) convertView.findViewById(R.id.praise_img);
            holder.praiseCountText = (TextView) convertView.findViewById(R.id.praise_count);
            holder.topicTitleLayout = convertView.findViewById(R.id.topic_title_layout);
            holder.loadMoreView = convertView.findViewById(R.id.load_more);
            holder.sectionDivider = convertView.findViewById(R.id.section_divider);
            // Width left after 90dp of margins, split into four photo cells; e.g. 1080px screen at
            // density 3 gives (1080 - 270) / 4 = 202px. Integer division drops the remainder.
            if (imageSize == 0) {
                imageSize = (SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 90)) / 4;
            }

            // Makes each of the four photo cells a square of imageSize.
            for (int i = 0; i < 4; i++) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photoViews.get(i).getLayoutParams();
                layoutParams.height = layoutParams.width = imageSize;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONInvovledTopicList.JSONInvolvedItem item = items.get(position);

        holder.timeText.setText(item.prettyTime);
        holder.topicTitle.setText(buildRichText(item.topic.title));

        holder.richContentText.setText(buildRichText(item.richContent));

        // The topic icon placeholder starts as the topic icon; contextType "2" or item type "3"
        // switch it to the vote icon.
        int defaultIcon = R.drawable.message_praise_topic_icon;
        if (TextUtils.equals("2", item.topic.contextType)) {
            defaultIcon = R.drawable.message_praise_vote_icon;
        }

        // Type "3" items show voteRichContent in the comment slot instead of the comment's own
        // content.
        if (TextUtils.equals("3", item.type)) {
            holder.commentText.setText(buildRichText(item.voteRichContent));
            defaultIcon = R.drawable.message_praise_vote_icon;
        } else {
            holder.commentText.setText(buildRichText(item.comment.content));
        }

        if (showActions || TextUtils.equals("3", item.type)) {
            holder.actionLayout.setVisibility(View.GONE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);

            // An item marked isPraising but not yet praised is counted once here. The count is
            // raised and praised is set on the model itself, so a later rebind neither counts it
            // again nor replays the animation. E.g. praiseCount 4 shows 5 with animation, then 5
            // without it on the next bind.
            boolean justPraise = item.isPraising && !item.praised;
            if (justPraise) {
                item.praiseCount += 1;
                item.praised = true;
            }

            // A praised row clears the click listener so that a recycled view does not keep an
            // earlier row's praise handler.
            if (item.praised) {
                holder.praiseImage.setImageResource(R.drawable.home_praised);
                holder.praiseButton.setOnClickListener(null);
            } else {
                holder.praiseImage.setImageResource(R.drawable.home_praise_normal);
                holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (praiseOrReplyListener != null) {
                            praiseOrReplyListener.onPraise(item);
                        }
                    }
                });
            }
            // Count is formatted through the R.string.praise template.
            holder.praiseCountText.setText(context.getString(R.string.praise, String.valueOf(item.praiseCount)));
            if (justPraise) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.home_praise_animation);
                holder.praiseImage.startAnimation(animation);
            }

            // Reply passes the item's comment and the item user's nickname; nothing happens if no
            // listener is set.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (praiseOrReplyListener != null) {
                        praiseOrReplyListener.onReply(item.comment, item.user.nickName);
                    }
                }
            });
        }


        // Topic icon uses the first topic photo, or an empty URL so the placeholder shows, at 55dp
        // square.
        String[] images = item.topic.photoList;
        if (images == null || images.length == 0) {
            NetworkImageFetcher.displayImageWithFlag("", holder.topicIcon, defaultIcon, Utils.dipToPx(context, 55), Utils.dipToPx(context, 55), true);
        } else {
            NetworkImageFetcher.displayImageWithFlag(images[0], holder.topicIcon, defaultIcon, Utils.dipToPx(context, 55), Utils.dipToPx(context, 55), true);
        }

        bindPhotos(context, holder.photoViews, item.comment);

        // Tapping the row body opens TopicDetailFragment in a BaseFragmentActivity, aimed at this
        // item's topic and comment.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("topic_id", item.topic.id);
                args.putString("target_comment_id", item.comment.id);
                Intent intent = SingleFragmentHelper.createIntentByName(context, TopicDetailFragment.class.getName(), "TopicDetailFragment", args, null, BaseFragmentActivity.class);
                context.startActivity(intent);
            }
        });

        // Both branches set visibility explicitly, because recycled views keep whatever state the
        // previous row left.
        if (!showLoadMore) {
            holder.loadMoreView.setVisibility(View.GONE);
            holder.topicTitleLayout.setVisibility(View.GONE);
        } else {

            // The header title view is looked up on every bind rather than cached in the holder.
            TextView titleTextView = (TextView) holder.topicTitleLayout.findViewById(R.id.title);
            titleTextView.setText(headerTitle);
            holder.loadMoreView.setVisibility(View.VISIBLE);
            holder.topicTitleLayout.setVisibility(View.VISIBLE);
            holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored moreParam to the topic page listener's title click;
                    // without a listener the tap does nothing.
                    if(topicPageListener != null){
                        topicPageListener.onTitleClick(moreParam);
                    }
                }
            });
        }

        // First row gets a 22dp divider, every other row 11dp; it is reset each bind because views
        // are recycled across positions.
        holder.sectionDivider.getLayoutParams().height = Utils.dipToPx(context, position == 0 ? 22 : 11);

        return convertView;
    }

    public void setMoreParam(String more) {
        moreParam = more;
    }


    /**
     * Hides the whole photo container when the comment has no photos; otherwise fills the first
     * min(size, 4) cells and ignores photos beyond four. E.g. two photos: cells 0 and 1 load and
     * get click handlers, cells 2 and 3 are reset, hidden and lose their listeners. A photo tap
     * opens ProfileGalleryFragment full screen for the commenter at that photo's id.
     */
    private void bindPhotos(Context context, ArrayList<ImageView> photoViews, final JSONTopicComment comment) {

        // A comment without mediaInfo is treated the same as one with no photos.
        final ArrayList<JSONIndexBean.JSONPhotoInfo> photos = comment.mediaInfo == null ? null : comment.mediaInfo.photoList;

        if (photos == null || photos.isEmpty()) {
            ((View) photoViews.get(0).getParent()).setVisibility(View.GONE);
            return;
        }

        ((View) photoViews.get(0).getParent()).setVisibility(View.VISIBLE);

        for (int i = 0; i < 4; i++) {
            if (photos.size() > i) {
                photoViews.get(i).setVisibility(View.VISIBLE);
                final String url = photos.get(i).url;
                // Copies the loop index into a final local so the click handler can use it.
                final int index = i;
                NetworkImageFetcher.displayImageWithFlag(url, photoViews.get(i), R.drawable.default_profile_photo, imageSize, imageSize, true);
                photoViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", comment.user.id);
                        bundle.putString("name", comment.user.nickName);
                        bundle.putString("photo_id", photos.get(index).id);
                        Intent intent = SingleFragmentHelper.createIntentByName(context, ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment", bundle, null, FullScreenActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Unused cells are cleared to the placeholder and unclickable so a recycled row
                // shows none of an earlier row's photos.
                photoViews.get(i).setImageResource(R.drawable.default_profile_photo);
                photoViews.get(i).setVisibility(View.GONE);
                photoViews.get(i).setOnClickListener(null);
            }
        }
    }

    /**
     * Receives praise and reply taps from rows whose action row is shown.
     */
    public interface PraiseOrReplyListener {
        void onPraise(JSONInvovledTopicList.JSONInvolvedItem item);

        void onReply(JSONTopicComment comment, String nickName);
    }
    /**
     * Receives load-more taps; may stay null, in which case those taps are ignored.
     */
    private TopicPageAdapter.TopicPageAdapterListener topicPageListener;

    public void setTopicPageListener(TopicPageAdapter.TopicPageAdapterListener topicPageListener) {
        this.topicPageListener = topicPageListener;
    }

    /**
     * Text shown in each row's header title when showLoadMore is on.
     */
    public void setHeaderTitle(String title) {
        headerTitle = title;
    }
}
