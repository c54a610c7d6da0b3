/*
 * Looks up each child view of a topic list item once by id, so that SquareTopicHelper can bind
 * data to the fields without repeated findViewById calls. The casts throw ClassCastException if
 * the layout uses other view types for these ids.
 */
package com.netease.huatian.module.square;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.publish.topic.TopicTitleView;

public final class TopicViewHolder {
    public final View sectionDivider;
    public final TopicTitleView topicTitle;
    public final TextView summary;
    public final ImageView photo;
    public final TextView imageCount;
    public final ImageView avatar;
    public final TextView nickName;
    public final TextView typeText;
    public final TextView replyCount;
    public final TextView praiseCount;
    public final View itemDivider;

    /**
     * Holds the option rows vote_0 to vote_3 that bindVote looks up; showVoteText is the prompt
     * shown while the vote is collapsed.
     */
    public final View voteLayout;
    public final TextView showVoteText;

    /**
     * Set by bindTopic to the id of the topic these views currently show.
     */
    public String topicId;

    public TopicViewHolder(View rootView) {
        sectionDivider = rootView.findViewById(R.id.section_divider);
        topicTitle = (TopicTitleView) rootView.findViewById(R.id.topic_title);
        summary = (TextView) rootView.findViewById(R.id.topic_summary);
        photo = (ImageView) rootView.findViewById(R.id.topic_photo_iv);
        imageCount = (TextView) rootView.findViewById(R.id.image_count);
        avatar = (ImageView) rootView.findViewById(R.id.avatar);
        nickName = (TextView) rootView.findViewById(R.id.topic_avatar_nick_name_tv);
        typeText = (TextView) rootView.findViewById(R.id.topic_type_tv);
        replyCount = (TextView) rootView.findViewById(R.id.reply_number_tv);
        praiseCount = (TextView) rootView.findViewById(R.id.praise_count);
        itemDivider = rootView.findViewById(R.id.item_divider);

        voteLayout = rootView.findViewById(R.id.vote_layout);
        showVoteText = (TextView) rootView.findViewById(R.id.show_vote_tv);
    }
}
