/*
 * Binds a list of involved-topic items into rows that show a time, a topic title, rich content,
 * the comment or vote text, up to four comment photos, a topic icon and optional delete, praise
 * and reply controls. Each row holder casts its data object to an involved item in bindView and
 * fills every view from it. User actions go out through PraiseOrReplyListener, and the header's
 * load-more click goes to the topic page listener. The setter flags are read only during binding,
 * so they take effect only for rows bound after they are set. imageSize is shared by all holders
 * and computed once.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;

/**
 * Items are typed as Object, but bindView casts every item to JSONInvolvedItem, so adding any
 * other type fails with a ClassCastException at bind time.
 */
public class NewInvolvedTopicAdapter extends ListAdapter<Object> {

    /**
     * Set only in the constructor. When true, each row shows the delete control and the
     * praise/reply row is hidden.
     */
    private boolean deletable;

    private PraiseOrReplyListener praiseOrReplyListener;
    /**
     * Zero means the size has not been computed yet. The first ViewHolder built fills it in, and
     * every later holder reuses that value.
     */
    private int imageSize = 0;
    private boolean hideAction;
    /**
     * Used only as the argument to onTitleClick from the load-more view. It is not taken from any
     * bound item.
     */
    private String topicId;
    private TopicPageAdapter.TopicPageAdapterListener topicPageListener;
    private String title;
    /**
     * When true, every bound row shows the title header and the load-more view, not just the first
     * row.
     */
    private boolean titleVisible = false;
    /**
     * When true, every row gets a 22dp divider. Otherwise only position 0 gets 22dp and all other
     * rows get 11dp.
     */
    private boolean compactDivider;

    public void setPraiseOrReplyListener(PraiseOrReplyListener praiseOrReplyListener) {
        this.praiseOrReplyListener = praiseOrReplyListener;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public NewInvolvedTopicAdapter(Context context, boolean deletable) {
        super(context);
        this.deletable = deletable;
    }

    public void setTopicPageListener(TopicPageAdapter.TopicPageAdapterListener topicPageListener) {
        this.topicPageListener = topicPageListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    @Override
    public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, which matches the constant view type from
        // getBasicItemType.
        return new ViewHolder(inflateItemView(R.layout.involved_topic_item_layout, parent));
    }

    public void setHideAction(boolean hideAction) {
        this.hideAction = hideAction;
    }

    public void setCompactDivider(boolean compactDivider) {
        this.compactDivider = compactDivider;
    }

    private class ViewHolder extends ItemViewHolder<Object> {

        /**
         * The four image views are added in slot order. Both the constructor and bindPhotos loop
         * over exactly four indices.
         */
        public final ArrayList<ImageView> commentImages = new ArrayList<>();
        public final View contentLayout;
        public final TextView commentText;
        public final TextView deleteText;

        public final TextView richContentText;
        public final TextView prettyTimeText;

        public final TextView topicTitleText;
        public final ImageView topicIcon;
        public final View actionLayout;
        public final View praiseAction;
        public final View replyAction;
        public final ImageView praiseImage;
        public final TextView praiseCountText;
        public final View topicTitleLayout;
        public final View loadMoreView;
        public final View sectionDivider;

        public ViewHolder(View view) {
            super(view);
            contentLayout = findView(R.id.content_layout);
            commentText = (TextView) findView(R.id.comment);
            deleteText = (TextView) findView(R.id.tv_delete);

            commentImages.add((ImageView) findView(R.id.comment_img1));
            commentImages.add((ImageView) findView(R.id.comment_img2));
            commentImages.add((ImageView) findView(R.id.comment_img3));
            commentImages.add((ImageView) findView(R.id.comment_img4));

            richContentText = (TextView) findView(R.id.rich_content);
            prettyTimeText = (TextView) findView(R.id.pretty_time);
            topicTitleText = (TextView) findView(R.id.topic_title);
            topicIcon = (ImageView) findView(R.id.topic_icon);
            actionLayout = findView(R.id.action_layout);
            praiseAction = findView(R.id.action_praise);
            replyAction = findView(R.id.action_reply);
            praiseImage = (ImageView) findView(R.id.praise_img);
            praiseCountText = (TextView) findView(R.id.praise_count);
            topicTitleLayout = findView(R.id.topic_title_layout);
            loadMoreView = findView(R.id.load_more);
            sectionDivider = findView(R.id.section_divider);

            // Four square images share the screen width minus 90dp. For example, a 1080px screen
            // at density 3 gives (1080 - 270) / 4 = 202px, with integer division truncating any
            // remainder.
            if (imageSize == 0) {
                imageSize = (SystemUtils.getScreenWidthSafe(getContext3()) - Utils.dipToPx(getContext3(), 90.0F)) / 4;
            }

            for (int i = 0; i < 4; i++) {
                // The cast requires each comment image to sit directly in a LinearLayout. The
                // params are changed before the view is first laid out, so the new size applies
                // without an explicit relayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentImages.get(i).getLayoutParams();
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
            }
        }

        private SpannableStringBuilder toRichText(String text) {
            // Converts markup in the text into spans through the shared TextSpanEngine instance.
            return TextSpanEngine.getInstance(getContext3()).toSpannable(text);
        }

        /**
         * Shows or hides the whole photo strip by setting the visibility of the first image's
         * parent. Only the first four photos are shown, and any extra ones are ignored.
         */
        private void bindPhotos(final Context context, final ArrayList<ImageView> list, final JSONTopicComment comment) {
            JSONTopicComment.MediaInfo mediaInfo = comment.mediaInfo;
            final ArrayList<JSONIndexBean.JSONPhotoInfo> photoList = mediaInfo == null ? null : mediaInfo.photoList;
            if (photoList == null || photoList.isEmpty()) {
                ((View) list.get(0).getParent()).setVisibility(View.GONE);
            } else {
                ((View) list.get(0).getParent()).setVisibility(View.VISIBLE);
                // For example, with two photos, slots 0 and 1 are shown and clickable, while slots
                // 2 and 3 fall into the else branch.
                for (int i = 0; i < 4; i++) {
                    if (photoList.size() > i) {
                        list.get(i).setVisibility(View.VISIBLE);
                        NetworkImageFetcher.displayImageWithFlag(photoList.get(i).url, list.get(i),
                                R.drawable.default_profile_photo, imageSize, imageSize, true);

                        Builder builder = ImageLoaderApi.Default.fromContext(context);
                        builder.setUrl(photoList.get(i).url);
                        builder.setFallbackResId(R.drawable.default_profile_photo);
                        builder.setSize(imageSize, imageSize);
                        builder.setCenterCrop(true);
                        // The loop index is copied into a final local so the click handler opens
                        // the photo from its own slot.
                        final int position = i;
                        builder.into(list.get(i));
                        list.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the commenting user's gallery at this photo in a
                                // full-screen activity. This reads comment.user, so that user must
                                // be present.
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", comment.user.id);
                                bundle.putString("name", comment.user.nickName);
                                bundle.putString("photo_id", photoList.get(position).id);
                                Intent intent = SingleFragmentHelper.createIntentByName(
                                        context, ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment",
                                        bundle, null, FullScreenActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        // A recycled view may still hold an image and click handler from an
                        // earlier row. Resetting the drawable, hiding the view and clearing the
                        // listener stops stale photos from showing or opening.
                        list.get(i).setImageResource(R.drawable.default_profile_photo);
                        list.get(i).setVisibility(View.GONE);
                        list.get(i).setOnClickListener(null);
                    }
                }
            }
        }

        @Override
        public void bindView(Context context, final Object data, int position) {
            final JSONInvovledTopicList.JSONInvolvedItem item = (JSONInvovledTopicList.JSONInvolvedItem) data;

            prettyTimeText.setText(item.prettyTime);

            topicTitleText.setText(toRichText(item.topic.title));

            richContentText.setText(toRichText(item.richContent));

            final int defaultImgId;
            // A topic whose contextType is "2" gets the vote icon as its fallback. Any other topic
            // gets the topic icon.
            if (TextUtils.equals("2", item.topic.contextType)) {
                defaultImgId = R.drawable.message_praise_vote_icon;
            } else {
                defaultImgId = R.drawable.message_praise_topic_icon;
            }
            // The icon starts as the vote icon and only non-"3" item types switch it to
            // defaultImgId. So type "3" rows always use the vote fallback and show
            // voteRichContent.
            int icon = R.drawable.message_praise_vote_icon;

            if (TextUtils.equals("3", item.type)) {
                commentText.setText(toRichText(item.voteRichContent));
            } else {
                // Any type other than "3" reads item.comment.content, so item.comment must be
                // non-null for those rows.
                commentText.setText(toRichText(item.comment.content));
                icon = defaultImgId;
            }

            if (deletable) {
                deleteText.setVisibility(View.VISIBLE);
                // Delete runs only after the user confirms in a dialog. The cancel button has no
                // listener, so it never calls onDelete.
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog dialog = new CustomDialog(getContext3());
                        dialog.setMessageRes(R.string.topic_comment_delete_confirm);
                        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (praiseOrReplyListener != null) {
                                    praiseOrReplyListener.onDelete(item);
                                }
                            }
                        });
                        dialog.setLeftButton(R.string.cancel, null);
                        dialog.show();
                    }
                });
            } else {
                deleteText.setVisibility(View.GONE);
            }
            // The action row is hidden in delete mode, when hideAction is set, and for type "3"
            // items.
            if (deletable || hideAction || TextUtils.equals("3", item.type)) {
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
                // The praise animation plays only when the item is both flagged to perform a
                // praise and already praised. Clearing performPraise here makes a later rebind of
                // the same item skip the animation.
                boolean needAnim = item.performPraise && item.praised;
                if (needAnim) {
                    item.performPraise = false;
                }
                praiseImage.setImageResource(item.praised ? R.drawable.home_praised : R.drawable.home_praise_normal);
                praiseAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isPraising blocks repeated taps while a praise is in flight. This
                        // adapter never clears it, so the listener side must reset it before
                        // another praise can go through.
                        if (!item.isPraising) {
                            item.isPraising = true;
                            if (praiseOrReplyListener != null) {
                                praiseOrReplyListener.onPraise(item);
                            }
                        }
                    }
                });
                // The count is turned into a string and inserted into the praise format resource.
                praiseCountText.setText(getContext3().getString(R.string.praise, String.valueOf(item.praiseCount)));
                if (needAnim) {
                    Animation praiseAnimation = AnimationUtils.loadAnimation(getContext3(), R.anim.home_praise_animation);
                    praiseImage.startAnimation(praiseAnimation);
                }
                replyAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (praiseOrReplyListener != null) {
                            // The reply passes the comment being answered and the commenting
                            // user's nickname as the reply target.
                            praiseOrReplyListener.onReply(item.comment, item.user.nickName);
                        }
                    }
                });
            }
            String[] iconList = item.topic.photoList;
            // With no topic photos, the loader gets an empty URL so the fallback icon is shown.
            // Otherwise only the first photo is used. Both paths load a 55dp square with center
            // crop.
            if (iconList == null || iconList.length == 0) {
                Builder builder = ImageLoaderApi.Default.fromContext(context);
                builder.setUrl("");
                builder.setFallbackResId(icon);
                builder.setSize(Utils.dipToPx(getContext3(), 55.0F), Utils.dipToPx(getContext3(), 55.0F));
                builder.setCenterCrop(true);
                builder.into(topicIcon);
            } else {
                String url = iconList[0];
                Builder builder = ImageLoaderApi.Default.fromContext(context);
                builder.setUrl(url);
                builder.setFallbackResId(icon);
                builder.setSize(Utils.dipToPx(getContext3(), 55.0F), Utils.dipToPx(getContext3(), 55.0F));
                builder.setCenterCrop(true);
                builder.into(topicIcon);
            }
            // This runs for every type, including "3", and reads item.comment. The row click below
            // also reads item.comment.id.
            bindPhotos(getContext3(), commentImages, item.comment);
            // Tapping the row opens the topic detail screen, scrolled to this item's comment
            // through target_comment_id.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", item.topic.id);
                    bundle.putString("target_comment_id", item.comment.id);
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            getContext3(), TopicDetailFragment.class.getName(), "TopicDetailFragment",
                            bundle, null, BaseFragmentActivity.class);
                    getContext3().startActivity(intent);
                }
            });
            if (titleVisible) {
                // The title view is looked up inside the header layout on every bind rather than
                // being cached in the holder.
                TextView titleText = (TextView) topicTitleLayout.findViewById(R.id.title);
                titleText.setText(title);
                loadMoreView.setVisibility(View.VISIBLE);
                topicTitleLayout.setVisibility(View.VISIBLE);
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topicPageListener != null) {
                            topicPageListener.onTitleClick(topicId);
                        }
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
                topicTitleLayout.setVisibility(View.GONE);
            }
            // The height is changed on the existing layout params, and the value is chosen by the
            // rule described for compactDivider.
            sectionDivider.getLayoutParams().height = Utils.dipToPx(getContext3(), !compactDivider && position != 0 ? 11.0F : 22.0F);

        }
    }

    /**
     * The adapter never handles these callbacks itself. onPraise fires only while isPraising is
     * false, onDelete fires only after confirmation, and onReply fires from the reply control.
     */
    public interface PraiseOrReplyListener {
        public void onPraise(JSONInvovledTopicList.JSONInvolvedItem item);

        public void onReply(JSONTopicComment comment, String accountDestName);

        public void onDelete(JSONInvovledTopicList.JSONInvolvedItem item);
    }

    @Override
    public int getBasicItemType(int position) {
        // Returns the same view type for every position, so all rows share one holder kind.
        return 16;
    }
}
