/*
 * Static helpers that bind a JSONTopicItem into a TopicViewHolder, including a vote block of up to
 * four option rows. bindTopic fills text, photo, author and counters, then calls bindVote, which
 * normalises percentages with computePercents before drawing rows. Whether the rows or only a
 * show-vote prompt appear depends on topic.shouldShowVote. The prompt's clicks set that flag on
 * the topic model, so a later rebind of the same topic opens the vote straight away. Tapping an
 * option the user has not voted on starts a SquareTopicTasks.VoteTask with the topic and holder.
 */
package com.netease.huatian.module.square;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class SquareTopicHelper {
    /**
     * Each percent is num * 100 / totalVoteNum with integer truncation, and the shortfall goes to
     * the last item whose percent is non-zero, so the shown values add up to 100. For example,
     * votes 1, 1, 1 of 3 give 33, 33, 33, a total of 99, and the last becomes 34. When there are
     * no votes, every percent is 0 and total is forced to 100 so no item is adjusted.
     */
    public static void computePercents(JSONTopicItem.VoteResult voteResult) {
        int total = 0;
        for (int i = 0; i < voteResult.items.size(); i++) {
            JSONTopicItem.VoteItem item = voteResult.items.get(i);
            if (voteResult.totalVoteNum == null || voteResult.totalVoteNum == 0) {
                item.percent = 0;
                total = 100;
            } else {
                item.percent = item.num * 100 / voteResult.totalVoteNum;
                total += item.percent;
            }
        }

        if (total != 100) {
            // Scans from the end and skips zero items, so an option nobody chose never picks up
            // the rounding remainder.
            for (int i = voteResult.items.size() - 1; i >= 0; i--) {
                JSONTopicItem.VoteItem item = voteResult.items.get(i);
                if (item.percent == 0) {
                    continue;
                }

                item.percent += 100 - total;
                break;
            }
        }
    }

    /**
     * Clears what the collapsed-vote branch of bindTopic set up, namely the visible prompt and its
     * click listener, before a reused holder shows other content. A null holder is ignored.
     */
    private static void resetVoteSection(TopicViewHolder holder, boolean showVoteLayout) {
        if (holder == null) {
            return;
        }

        holder.voteLayout.setVisibility(showVoteLayout ? View.VISIBLE : View.GONE);
        holder.showVoteText.setVisibility(View.GONE);
        holder.showVoteText.setOnClickListener(null);

        holder.summary.setClickable(false);
    }

    /**
     * topic and holder must be non-null; holder.topicId records which topic the views now show.
     */
    public static void bindTopic(final Activity activity, final TopicViewHolder holder, final JSONTopicItem topic) {
        holder.topicId = topic.id;
        holder.topicTitle.setTextSize(17);
        holder.topicTitle.setTopicTitle(topic);

        if (!TextUtils.isEmpty(topic.txtContent)) {
            holder.summary.setText(TextSpanEngine.getInstance(activity).emojiToText(topic.txtContent));
            holder.summary.setVisibility(View.VISIBLE);
        } else {
            holder.summary.setVisibility(View.GONE);
        }

        // Cleared explicitly so a reused holder doesn't keep the previous topic's section name.
        if (topic.sectionInfo != null && !TextUtils.isEmpty(topic.sectionInfo.sectionName)) {
            holder.typeText.setText(topic.sectionInfo.sectionName);
        } else {
            holder.typeText.setText("");
        }

        // Only the first photo is loaded, at 98 dp square; imageCount shows the total number of
        // photos.
        if (topic.photoList != null && topic.photoList.length > 0) {
            holder.photo.setVisibility(View.VISIBLE);
            holder.imageCount.setVisibility(View.VISIBLE);
            NetworkImageFetcher.displayImage(topic.photoList[0], holder.photo, R.drawable.default_profile_photo,
                DpAndPxUtils.dpToPx(98), DpAndPxUtils.dpToPx(98));
        } else {
            holder.photo.setVisibility(View.GONE);
            holder.imageCount.setVisibility(View.GONE);
        }

        // Falls back to the last discussing user when the topic has no author. With neither, the
        // name and avatar become INVISIBLE, so the row keeps its spacing.
        JSONUser user = topic.user;
        if (user == null) {
            user = topic.lastDiscussUser;
        }

        if (user == null) {
            holder.nickName.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
        } else {
            holder.nickName.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            // Names are cut to 7 characters on screens wider than 640 and to 5 otherwise.
            String nickname = Utils.isWidthAbove640(activity) ? StringUtils.truncate(user.nickName, 7) : StringUtils.truncate(user.nickName, 5);
            holder.nickName.setText(nickname);
            NetworkImageFetcher.displayImage(user.avatar, holder.avatar, R.drawable.default_rec_img,
                    DpAndPxUtils.dpToPx(25), DpAndPxUtils.dpToPx(25));
        }

        holder.replyCount.setText(String.valueOf(topic.discussCount));
        holder.praiseCount.setText(String.valueOf(topic.praiseCount));
        String photoCounts;
        photoCounts = String.valueOf(topic.photoList == null ? "0" : topic.photoList.length);
        holder.imageCount.setText(photoCounts);

        // bindVote rewrites summary with the vote count, so for a vote topic the text content set
        // above is replaced.
        if (topic.voteResult != null) {
            bindVote(topic, holder, false);

            // The prompt and the summary both open the vote block and set shouldShowVote.
            if (topic.shouldShowVote) {
                resetVoteSection(holder, true);
            } else {
                holder.showVoteText.setVisibility(View.VISIBLE);
                holder.voteLayout.setVisibility(View.GONE);
                holder.showVoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetVoteSection(holder, true);
                        topic.shouldShowVote = true;
                    }
                });

                holder.summary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetVoteSection(holder, true);
                        topic.shouldShowVote = true;
                    }
                });
            }
        } else {
            resetVoteSection(holder, false);
        }
    }

    /**
     * Expects topic.voteResult to be non-null and to hold at most four items, one per row vote_0
     * to vote_3. needAnimation only sets the bar's growth time: bindTopic passes false, so the
     * bars jump to their final width.
     */
    public static void bindVote(final JSONTopicItem topic, final TopicViewHolder holder, boolean needAnimation) {
        final JSONTopicItem.VoteResult voteResult = topic.voteResult;

        holder.summary.setText(voteResult.totalVoteNum + "人参与投票");
        holder.summary.setVisibility(View.VISIBLE);

        ArrayList<View> voteViews = new ArrayList<View>();
        voteViews.add(holder.voteLayout.findViewById(R.id.vote_0));
        voteViews.add(holder.voteLayout.findViewById(R.id.vote_1));
        voteViews.add(holder.voteLayout.findViewById(R.id.vote_2));
        voteViews.add(holder.voteLayout.findViewById(R.id.vote_3));

        computePercents(voteResult);

        int i = 0;
        for (; i < voteResult.items.size(); i++) {
            final View itemView = voteViews.get(i);
            final JSONTopicItem.VoteItem voteItem = voteResult.items.get(i);

            itemView.setVisibility(View.VISIBLE);
            TextView title = (TextView) itemView.findViewById(R.id.vote_item);
            title.setTextColor(Color.parseColor("#7b7d81"));

            TextView percent = (TextView) itemView.findViewById(R.id.vote_percent);
            percent.setTextColor(Color.parseColor("#a8abb0"));

            ImageView progressBg = (ImageView) itemView.findViewById(R.id.progress_background);
            ImageView progressFg = (ImageView) itemView.findViewById(R.id.progress_foreground);

            // Stops any bar scale left on a reused row before it is set up again.
            progressFg.clearAnimation();

            // Every row is first reset to the not-yet-voted look, then changed below if the user
            // has voted.
            percent.setVisibility(View.GONE);
            progressBg.setVisibility(View.GONE);
            progressFg.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.vote_item_textview_bg);

            title.setText(TextSpanEngine.getInstance(title.getContext()).toSpannable(voteItem.name));

            if (voteResult.loginUserVoted) {
                percent.setVisibility(View.VISIBLE);
                progressBg.setVisibility(View.VISIBLE);
                progressFg.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.color.base_transparent);

                percent.setText(voteItem.percent + "%");
                progressFg.setBackgroundResource(R.drawable.vote_progress_drawable);
                // itemId is parsed as an int, and an unparsable id becomes -1. The item the user
                // picked turns red, text and bar alike.
                if (voteResult.loginUserVotedItem == NumberUtils.parseInt(voteItem.itemId, -1)) {
                    // 进度条为红色.
                    percent.setTextColor(Color.parseColor("#f65e40"));
                    title.setTextColor(Color.parseColor("#f65e40"));

                    progressFg.setBackgroundResource(R.drawable.vote_red_progress);
                }

                // Scales the bar on x from 0 to percent / 100, so 34% ends at 0.34 of its width.
                // fillAfter keeps that width after the animation ends.
                ScaleAnimation scale = new ScaleAnimation(0.0F, voteItem.percent / 100F, 1.0F, 1.0F);
                scale.setFillAfter(true);

                if (needAnimation) {
                    scale.setDuration(300);
                } else {
                    scale.setDuration(0);
                }

                progressFg.startAnimation(scale);

                // An empty listener replaces any vote listener from an earlier bind, so tapping a
                // row after voting does nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task gets the topic and holder, for its own use.
                        new SquareTopicTasks.VoteTask(itemView.getContext(), topic.id,
                            voteItem.itemId, topic, holder).execute();
                    }
                });
            }
        }

        // Rows past the item count are hidden and lose their click listener, so a reused holder
        // shows no stale options.
        for (; i < voteViews.size(); i++) {
            final View itemView = voteViews.get(i);
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }
}
