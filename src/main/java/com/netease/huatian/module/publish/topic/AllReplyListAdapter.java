/*
 * Renders each row of a topic comment list: the first call for a row inflates the
 * reply_comment_item layout and caches its child views in a ViewHolder stored as the view's tag,
 * and later calls reuse that holder from the recycled view. Each bind fills in the author and
 * time, the comment text, a quoted parent comment or topic title, the photos and the action
 * buttons. Tapping the row or its text opens the topic detail aimed at that comment. The topic
 * link opens the same screen tagged as coming from a reminder. The reply button hands the comment
 * to the inherited listener.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.EllipsizingTextView;
import com.netease.huatian.view.FoldingTextView;

import java.util.ArrayList;

public class AllReplyListAdapter extends CommentListAdapter {
    public AllReplyListAdapter(DataSetModel<JSONTopicComment> model) {
        super(model, -1,  -1, 2, null, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Context context = parent.getContext();
        final ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.reply_comment_item, null);
            holder = new ViewHolder();
            holder.layout = view.findViewById(R.id.comment_layout);
            holder.userView = new CommentUserView(view.findViewById(R.id.comment_user));
            holder.content = (FoldingTextView) view.findViewById(R.id.comment_content);
            holder.parentText = (EllipsizingTextView) view.findViewById(R.id.comment_parent);
            // The quoted parent comment or topic title is cut to two lines.
            holder.parentText.setMaxLines(2);
            holder.parentText.setEllipsizingCount(10);
            holder.topicLink = view.findViewById(R.id.action_1);
            holder.replyAction = view.findViewById(R.id.action_2);
            holder.images = new ArrayList<>();
            holder.images.add((ImageView) view.findViewById(R.id.comment_img1));
            holder.images.add((ImageView) view.findViewById(R.id.comment_img2));
            holder.images.add((ImageView) view.findViewById(R.id.comment_img3));
            holder.images.add((ImageView) view.findViewById(R.id.comment_img4));
            holder.divider = view.findViewById(R.id.section_divider);
            // four square thumbnails share the screen width minus the margins
            if (imageSize == 0) {
                // The size is kept in the inherited imageSize field and computed only while it is
                // zero, so rows inflated later reuse it. For example, a 1080px wide screen with
                // 41dp equal to 123px gives (1080 - 123) / 4 = 239px after integer division.
                imageSize = (SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 41.0F)) / 4;
            }
            // Sizing happens only at inflation, because a recycled view keeps the layout params
            // set here.
            for(int j = 0; j< 4; j++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.images.get(j).getLayoutParams();
                lp.width = imageSize;
                lp.height = imageSize;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The item is cast to JSONTopicComment, so the model must hold only that type.
        final JSONTopicComment comment = (JSONTopicComment) getItem(position);
        bindComment(context, holder, comment);
        bindPhotos(context, holder.images, comment);
        bindActions2(context, holder, comment);
        // A recycled row can land at a different position, so the height is set on every bind:
        // 22dp above the first row and 11dp above the others.
        holder.divider.getLayoutParams().height = Utils.dipToPx(context, position == 0 ? 22.0F : 11.0F);
        // Listeners are replaced on every bind so the captured comment always matches the row's
        // current position.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTargetComment(context, comment);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTargetComment(context, comment);
            }
        });
        return view;
    }

    /**
     * The topic id comes from the nested topic object when it is present, and otherwise from the
     * flat topicId field. target_comment_id names the comment the detail screen should open on.
     */
    private void openTargetComment(Context context, JSONTopicComment comment) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", comment.topic != null ? comment.topic.id : comment.topicId);
        bundle.putString("target_comment_id", comment.id);
        context.startActivity(SingleFragmentHelper.createIntentByName(context,
                TopicDetailFragment.class.getName(), "TopicDetailFragment",
                bundle, null, BaseFragmentActivity.class));

    }

    /**
     * Unlike openTargetComment, the topic link reads only comment.topicId and also reports the
     * topic_from_reminder source before opening the detail screen.
     */
    private void bindActions2(Context context, ViewHolder holder, final JSONTopicComment comment) {
        holder.topicLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is taken from the clicked view at click time rather than captured
                // from the bind call.
                Context context = v.getContext();
                AnchorUtil.report(context, "topic", "topic_from_reminder");
                Bundle bundle = new Bundle();
                bundle.putString("topic_id", comment.topicId);
                bundle.putString("key_from", "topic_from_reminder");
                context.startActivity(SingleFragmentHelper.createIntentByName(context,
                        TopicDetailFragment.class.getName(), "TopicDetailFragment",
                        bundle, null, BaseFragmentActivity.class));
            }
        });
        holder.replyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the reply button does nothing.
                if (listener != null) {
                    listener.onReply(comment);
                }
            }
        });
    }

    private void bindComment(Context context, ViewHolder holder, JSONTopicComment comment) {
        holder.userView.setTime(comment.createdTime);
        // The topic-master badge is checked only when both the topic and the comment's author are
        // known; in every other case the user is bound as not the master.
        if(topicItem != null && comment.user != null) {
            holder.userView.bindUser(comment.user, topicItem.isTopicMaster(comment.user.id));
        } else {
            holder.userView.bindUser(comment.user, false);
        }

        if (comment.deleted) {
            holder.content.setText(context.getString(R.string.comment_deleted_content));
        } else {
            holder.content.setText(buildSpannable(context,
                    comment.content, holder.content));
        }

        // The view is made visible again first, since a recycled row may have been hidden by the
        // last branch below.
        holder.parentText.setVisibility(View.VISIBLE);
        // A quoted parent comment takes priority over the topic title. When neither has text, the
        // quote line is hidden. Deleted parents and topics show a placeholder string instead of
        // their text.
        if (comment.parent != null && comment.parent.content != null
                ) {
            if (comment.parent.deleted) {
                holder.parentText.setText(context.getString(R.string.comment_deleted_content));
            } else {
                String str = context.getString(R.string.reply_my_comment, comment.parent.content);
                holder.parentText.setText(buildSpannable(context, str, holder.parentText));
            }
        } else if (comment.topic != null && comment.topic.title != null) {
            if (comment.topic.isDeleted()) {
                holder.parentText.setText(context.getString(R.string.topic_deleted_content));
            } else {
                holder.parentText.setText(context.getString(R.string.reply_my_topic, comment.topic.title));
            }
        } else {
            holder.parentText.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views so binding a recycled row needs no further findViewById lookups.
     * The images list always holds the four thumbnail views in display order.
     */
    private class ViewHolder {
        View layout;
        CommentUserView userView;
        FoldingTextView content;
        EllipsizingTextView parentText;
        View replyAction;
        View topicLink;
        ArrayList<ImageView> images;
        View divider;
    }
}
