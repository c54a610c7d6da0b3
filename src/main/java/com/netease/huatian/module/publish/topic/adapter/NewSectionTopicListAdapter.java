/*
 * Renders topic rows in a list. Each element is either a JSONTopicItem or a
 * NewTopicListAdapter.TopicListData wrapping one; ViewHolder.bindView unwraps it and hands it to
 * bindItem. bindItem fills the section gap, title, summary, author, photos, time, comment count,
 * delete button and vote block. Tapping a row, or an option already voted on, goes through
 * openTopic, which records the topic in the shared VisitedTopicsManager and starts the detail
 * screen. Tapping an unvoted option starts a VoteTask that posts the vote off the main thread,
 * stores the returned result on the item and rebinds the vote block with animation, using the
 * holder's topicId to tell whether the row still shows that topic.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.publish.topic.TopicTitleView;
import com.netease.huatian.module.publish.topic.VisitedTopicsManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewSectionTopicListAdapter extends ListAdapter<Object> {
    /**
     * Source tag sent with analytics reports and passed to the detail screen as key_from.
     */
    private String from;
    /**
     * When true, bindTime shows the publish time even if the topic has a later discussion time.
     */
    private boolean preferPubTime = false;
    /**
     * When true, bindItem hides the gap above every row whatever its position.
     */
    private boolean hideSectionDivider = false;
    /**
     * Controls whether each row shows the delete button and its confirmation dialog.
     */
    private boolean deletable = false;
    /**
     * Receives confirmed deletions; while null, confirming a delete does nothing.
     */
    Callback callback;

    public NewSectionTopicListAdapter(Context context, String from) {
        super(context);
        this.from = from;
    }

    // Percents are rounded down; the remainder goes to the last non-zero item so they add up to 100.
    private void computeVotePercents(JSONTopicItem.VoteResult voteResult) {
        int sum = 0;
        for (int i = 0; i < voteResult.items.size(); i++) {
            JSONTopicItem.VoteItem voteItem = voteResult.items.get(i);
            // With no total, every percent is 0 and sum is forced to 100, so the correction step
            // below is skipped.
            if (voteResult.totalVoteNum == null || voteResult.totalVoteNum == 0) {
                voteItem.percent = 0;
                sum = 100;
                continue;
            }
            voteItem.percent = voteItem.num * 100 / voteResult.totalVoteNum;
            sum += voteItem.percent;
        }

        if (sum != 100) {
            // Scans from the end so the remainder lands on the last item with a non-zero share;
            // items at 0 percent stay at 0.
            for (int i = voteResult.items.size() - 1; i >= 0; i--) {
                JSONTopicItem.VoteItem voteItem = voteResult.items.get(i);
                if (voteItem.percent != 0) {
                    voteItem.percent = voteItem.percent + (100 - sum);
                    break;
                }
            }
        }
    }

    private void loadAvatar(ImageView view, String url) {
        // Avatars are requested as a 25dp square and center-cropped, with the default avatar shown
        // until the image arrives.
        final int avatarSize = DpAndPxUtils.dpToPx(25);

        Builder avatarLoadTask = ImageLoaderApi.Default.fromUrl(url);
        avatarLoadTask.setPlaceholderId(R.drawable.defalut_avatar);
        avatarLoadTask.setSize(avatarSize, avatarSize);
        avatarLoadTask.setCenterCrop(true);
        avatarLoadTask.into(view);

    }

    private void loadPhoto(ImageView view, String url) {
        final Context context = AppUtil.getApplication();
        // Three photos share the screen width minus 56dp, plus one pixel each; e.g. a 1080px
        // screen at density 3 gives (1080 - 168) / 3 + 1 = 305px per side.
        final int imageSize = (SystemUtils.getScreenWidthSafe(context)
                - Utils.dipToPx(context, 56)) / 3 + 1;
        // The cast requires the photo's parent to be a LinearLayout. The view is made square
        // before loading so that it matches the requested size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        view.setLayoutParams(layoutParams);

        Builder photoLoadTask = ImageLoaderApi.Default.fromUrl(url);
        photoLoadTask.setSize(imageSize, imageSize);
        photoLoadTask.setPlaceholderId(R.drawable.default_profile_photo);
        photoLoadTask.into(view);
    }

    private void openTopic(JSONTopicItem item, ViewHolder holder, View v) {
        // Deleted topics stay in the list but do not open.
        if (item.isDeleted()) {
            return;
        }

        Context context = v.getContext();
        AnchorUtil.report(context, "topic", from);

        Bundle bundle = new Bundle();
        bundle.putString("topic_id", item.id);
        bundle.putString("key_from", from);

        // Marks the topic visited and restyles this row at once, so it shows the visited look
        // without waiting for a rebind.
        VisitedTopicsManager.getInstance().addVisited(item.id);
        holder.titleView.setVisited(true);
        holder.summaryView.setTextColor(0xFF838383);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                TopicDetailFragment.class.getName(), "TopicDetailFragment",
                bundle, null, BaseFragmentActivity.class);
        // Starting an activity from an application context, rather than an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application){
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fills one row. topPadding is the height in pixels of the gap above the row, and 0 hides it.
     * data is the raw list element and is passed back unchanged to the delete callback.
     */
    private void bindItem(Context context, Object data, JSONTopicItem item, ViewHolder holder, int topPadding, boolean isLastItem) {
    	
        // Recorded so that a VoteTask finishing later can check whether this holder still shows
        // the same topic.
        holder.topicId = item.id;
        if (topPadding == 0 || hideSectionDivider) {
            holder.sectionDivider.setVisibility(View.GONE);
        } else {
            holder.sectionDivider.setVisibility(View.VISIBLE);
            // The gap is shown again here because a recycled holder may have had it hidden.
            holder.sectionDivider.getLayoutParams().height = topPadding;
        }
        
        holder.itemDivider.setBackgroundColor(context.getResources().getColor(R.color.topic_list_divider));
        
        holder.titleView.setTopicTitle(item);

        // Visited state comes from the shared VisitedTopicsManager, so it survives rebinding and
        // recycling.
        boolean isVisited = VisitedTopicsManager.getInstance().contains(item.id);
        holder.titleView.setVisited(isVisited);
        if (isVisited) {
            holder.summaryView.setTextColor(0xFF131313);
        } else {
            holder.summaryView.setTextColor(0xFF838383);
        }

        // Empty or null content hides the summary; otherwise emoji codes are converted by
        // TextSpanEngine before display.
        if (!TextUtils.isEmpty(item.txtContent)) {
            CharSequence summary = TextSpanEngine.getInstance(context).emojiToText(item.txtContent);
            holder.summaryView.setText(summary);
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        // This runs after the colour chosen above, so its mapping (visited 0xFF838383, unvisited
        // 0xFF131313) is the summary colour the row ends with.
        setVisitedTextColor(VisitedTopicsManager.getInstance().contains(item.id), holder.summaryView);
        
        JSONUser user = item.user;
        // Falls back to the last person who discussed the topic. With neither, name and avatar
        // become INVISIBLE, so they still keep their space.
        if (user == null) {
            user = item.lastDiscussUser;
        }
        if (user == null) {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.avatarView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.VISIBLE);
            
            String userName;
            // Nicknames are cut to 7 characters when Utils.isWidthAbove640 holds and to 5
            // otherwise.
            if(Utils.isWidthAbove640(context)){
            	userName = StringUtils.truncate(user.nickName, 7);
            }else{
            	userName = StringUtils.truncate(user.nickName, 5);
            }
            holder.nameView.setText(userName);
            loadAvatar(holder.avatarView, user.avatar);
        }

        // The count badge appears only when there are at least three photos, though its text is
        // set in every case.
        holder.photoCountView.setVisibility(item.photoList.length >= 3 ? View.VISIBLE : View.GONE);
        holder.photoCountView.setText(String.valueOf(item.photoList.length));
        
        // Only the first three photos are shown. Slots beyond the photo count are hidden so a
        // recycled holder shows no stale images; photoList must not be null.
        if (item.photoList.length == 0) {
            holder.photoView1.setVisibility(View.GONE);
            holder.photoView2.setVisibility(View.GONE);
            holder.photoView3.setVisibility(View.GONE);
        } else if (item.photoList.length == 1) {
            holder.photoView1.setVisibility(View.VISIBLE);
            holder.photoView2.setVisibility(View.GONE);
            holder.photoView3.setVisibility(View.GONE);
            loadPhoto(holder.photoView1, item.photoList[0]);
        } else if (item.photoList.length == 2) {
            holder.photoView1.setVisibility(View.VISIBLE);
            holder.photoView2.setVisibility(View.VISIBLE);
            holder.photoView3.setVisibility(View.GONE);
            loadPhoto(holder.photoView1, item.photoList[0]);
            loadPhoto(holder.photoView2, item.photoList[1]);
        } else if (item.photoList.length >= 3) {
            holder.photoView1.setVisibility(View.VISIBLE);
            holder.photoView2.setVisibility(View.VISIBLE);
            holder.photoView3.setVisibility(View.VISIBLE);
            loadPhoto(holder.photoView1, item.photoList[0]);
            loadPhoto(holder.photoView2, item.photoList[1]);
            loadPhoto(holder.photoView3, item.photoList[2]);
        }

        bindTime(item, holder, preferPubTime);
        
        holder.commentCountView.setText(HTUtils.formatNumber(item.discussCount));
        // The delete button is reset on every bind because holders are reused across rows.
        if (!deletable) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion happens only after the user confirms, and cancel just closes the
                    // dialog. This adapter does not remove the row itself; that is left to the
                    // callback.
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.setMessageRes(R.string.topic_content_delete_confirm);
                    dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onTopicDelete(data, item);
                            }
                        }
                    });
                    dialog.setLeftButton(R.string.cancel, null);
                    dialog.show();
                }
            });
        }
        
        if (item.voteResult != null) {
            holder.voteLayout.setVisibility(View.VISIBLE);
            // Binds without animation so that scrolling does not replay the bars growing.
            bindVote(item, holder, false);
        } else {
            holder.voteLayout.setVisibility(View.GONE);
        }

        L.log(this, "ann section");
    }
    
    /**
     * Fills the fixed slots vote_0 to vote_3, so a result with more than four items would run past
     * the slot list. animated decides whether the bars grow over 300 ms or appear at once.
     * Percents are recomputed first, so this can be called again after a new result is stored on
     * the item.
     */
    public void bindVote(final JSONTopicItem item, final ViewHolder holder, boolean animated) {
        final JSONTopicItem.VoteResult voteResult = item.voteResult;
        List<View> views = new ArrayList<View>();

        views.add(holder.voteLayout.findViewById(R.id.vote_0));
        views.add(holder.voteLayout.findViewById(R.id.vote_1));
        views.add(holder.voteLayout.findViewById(R.id.vote_2));
        views.add(holder.voteLayout.findViewById(R.id.vote_3));

        computeVotePercents(voteResult);

        int i = 0;
        for (i = 0; i < voteResult.items.size(); i++) {
            final View itemView = views.get(i);
            final JSONTopicItem.VoteItem voteItem = voteResult.items.get(i);

            // Each slot is first reset to the unvoted look (name only, no bar or percent, option
            // background), because the same views may have shown another topic or state.
            itemView.setVisibility(View.VISIBLE);
            TextView itemNameTextView = (TextView) itemView.findViewById(R.id.vote_item);
            itemNameTextView.setTextColor(Color.parseColor("#7b7d81"));
            TextView percentTextView = (TextView) itemView.findViewById(R.id.vote_percent);
            percentTextView.setTextColor(Color.parseColor("#a8abb0"));
            final ImageView backBar = (ImageView) itemView.findViewById(R.id.progress_background);
            final ImageView foreBar = (ImageView) itemView.findViewById(R.id.progress_foreground);
            // Stops any bar animation left from a previous bind before the slot is reused.
            foreBar.clearAnimation();
            percentTextView.setVisibility(View.GONE);
            backBar.setVisibility(View.GONE);
            foreBar.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.vote_item_textview_bg);

            itemNameTextView.setText(TextSpanEngine.getInstance(itemNameTextView.getContext()).toSpannable(voteItem.name));

            // Once the current user has voted, each option shows its share and a bar, and the
            // chosen option is drawn in red.
            if (voteResult.loginUserVoted) {
                percentTextView.setVisibility(View.VISIBLE);
                backBar.setVisibility(View.VISIBLE);
                foreBar.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.color.base_transparent);
                percentTextView.setText(voteItem.percent + "%");

                foreBar.setBackgroundResource(R.drawable.vote_progress_drawable);
                // A non-numeric itemId parses to -1 for this comparison.
                if (voteResult.loginUserVotedItem == NumberUtils.parseInt(voteItem.itemId, -1)) {
                    percentTextView.setTextColor(Color.parseColor("#f65e40"));
                    itemNameTextView.setTextColor(Color.parseColor("#f65e40"));
                    foreBar.setBackgroundResource(R.drawable.vote_red_progress);
                }

                // Scales the bar horizontally from 0 to the option's share, e.g. 34 percent
                // becomes 0.34 of full width, while keeping its height. fillAfter holds the final
                // width after the animation ends.
                ScaleAnimation scaleAnim = new ScaleAnimation(0, voteItem.percent / 100.f,1,1);
                scaleAnim.setFillAfter(true);
                if (animated) {
                    scaleAnim.setDuration(300);
                } else {
                    scaleAnim.setDuration(0);
                }
                foreBar.startAnimation(scaleAnim);

                // After voting, tapping an option opens the topic rather than voting again.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTopic(item, holder, v);
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnchorUtil.report(v.getContext(), "vote", "from_list");
                        // Each tap posts a new vote request; its result rebinds this block when it
                        // returns.
                        VoteTask task = new VoteTask(itemView.getContext(), item.id, voteItem.itemId, item, holder);
                        task.execute();
                    }
                });
            }
        }

        // Continues from the first unused slot, hiding it and dropping its listener so that unused
        // slots take no taps.
        for (; i < views.size(); ++i) {
            final View itemView = views.get(i);
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }
    
    @Override
    public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // A single row layout serves every view type here; NewTopicListAdapter overrides this for
        // title and footer rows.
        return new ViewHolder(inflateItemView(R.layout.topic_rich_section_item, parent));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHideSectionDivider(boolean hideSectionDivider) {
        this.hideSectionDivider = hideSectionDivider;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public interface Callback {
        /**
         * Called on the main thread after the user confirms, with the raw list element and its
         * topic.
         */
        void onTopicDelete(Object item, JSONTopicItem topicItem);
    }

    protected class ViewHolder extends ItemViewHolder<Object> {
        public View sectionDivider;
        public TopicTitleView titleView;
        public TextView summaryView;
        public ImageView photoView1;
        public ImageView photoView2;
        public ImageView photoView3;
        public TextView photoCountView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView commentCountView;
        public TextView deleteView;
        public TextView timeView;
        public View itemDivider;
        public String topicId;
        public View voteLayout;
        
        public ViewHolder(View itemView) {
            super(itemView);

            sectionDivider = findView(R.id.section_divider);
            titleView = (TopicTitleView) findView(R.id.topic_title);
            summaryView = (TextView) findView(R.id.topic_summary);
            photoView1 = (ImageView) findView(R.id.image1);
            photoView2 = (ImageView) findView(R.id.image2);
            photoView3 = (ImageView) findView(R.id.image3);
            photoCountView = (TextView) findView(R.id.image_count);
            avatarView = (ImageView) findView(R.id.avatar);
            nameView = (TextView) findView(R.id.name);
            commentCountView = (TextView) findView(R.id.tv_comment);
            deleteView = (TextView) findView(R.id.tv_delete);
            timeView = (TextView) findView(R.id.pretty_time);
            itemDivider = findView(R.id.item_divider);
            voteLayout = findView(R.id.vote_layout);
        }

        @Override
        public void bindView(Context context, Object data, int position) {
            JSONTopicItem item;
            if (data instanceof JSONTopicItem) {
                item = (JSONTopicItem) data;
            } else {
                item = ((NewTopicListAdapter.TopicListData) data).item;
            }

            final JSONTopicItem topicItem = item;

            // The listener is replaced on each bind so it always refers to the topic now shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopic(topicItem, ViewHolder.this, v);
                }
            });

            // These two extra count views follow the same three-or-more-photos rule as
            // photoCountView.
            itemView.findViewById(R.id.image_count1).setVisibility(
                    topicItem.photoList.length >= 3 ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.image_count3).setVisibility(
                    topicItem.photoList.length >= 3 ? View.VISIBLE : View.GONE);

            // The first row gets a 22dp gap above it and later rows get 11dp. Whether a next item
            // exists is passed to bindItem as isLastItem.
            boolean lastItem = position == getDataCount() - 1;
            Object nextItem = lastItem ? null : getItem(position + 1);
            boolean hideDivider = (nextItem == null);
            bindItem(context, data, topicItem, ViewHolder.this,
                    Utils.dipToPx(context, (position == 0) ? 22 : 11), hideDivider);
        }
    }

    /**
     * Visited text is grey (0xFF838383) and unvisited text is near black (0xFF131313).
     */
    public void setVisitedTextColor(boolean visited, TextView textView) {
        if (visited) {
            textView.setTextColor(0xFF838383);
        } else {
            textView.setTextColor(0xFF131313);
        }
    }

    protected void bindTime(JSONTopicItem item, ViewHolder holder, boolean preferPubTime) {
        // Evaluates as (lastDiscussTime == 0 || preferPubTime) ? pubTime : lastDiscussTime, so a
        // topic that was never discussed shows its publish time.
        long time = item.lastDiscussTime == 0 || preferPubTime ? item.pubTime : item.lastDiscussTime;
        String text = DateUtils.formatTimeAgo(time);
        holder.timeView.setText(text);
    }

    /**
     * Posts one vote and applies its result. The item and holder are captured at click time, so
     * the task knows which item to update even if the row is recycled meanwhile.
     */
    private class VoteTask extends AsyncTask<Void, Void, JSONBase> {
        private Context context;
        private String topicId;
        private String itemId;
        private JSONTopicItem item;
        private ViewHolder holder;

        public VoteTask(Context context, String topicId, String itemId, JSONTopicItem item, ViewHolder holder) {
            this.context = context;
            this.topicId = topicId;
            this.itemId = itemId;
            this.item = item;
            this.holder = holder;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            // Runs on a background thread; on success the returned object is treated as a
            // JSONVoteResult.
            JSONBase result = TopicApis.getVoteResult(context, topicId, itemId);
            return result;
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            super.onPostExecute(result);
            // A null result is dropped without a message. An API failure shows its error text as a
            // throttled toast and leaves the vote block as it was.
            if (result == null) {
                return;
            }

            if (!result.isSuccess()) {
                CustomToast.showThrottledShortText(context,result.apiErrorMessage);
                return;
            }


            final JSONVoteResult voteResult = (JSONVoteResult) result;

            // The result is stored on the item itself, so any later bind of this topic shows it.
            item.voteResult = voteResult.voteResult;
            // Rebinds in place with animation only if the holder still shows this topic. Otherwise
            // a full refresh lets whichever row now shows the topic pick up the result.
            if (TextUtils.equals(holder.topicId, item.id)) {
                NewSectionTopicListAdapter.this.bindVote(item, holder, true);
            } else {
                notifyDataSetChanged();
            }

        }
    }
}
