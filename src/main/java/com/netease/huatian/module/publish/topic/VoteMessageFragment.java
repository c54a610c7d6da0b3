/*
 * Lists vote notifications page by page, each row showing the voter's avatar, the message text and
 * the related topic title. The base list fragment drives loading through requestDataFromNetSync.
 * That method sends cursor "0" for request type 0 and otherwise sends the last item's createTime
 * from the previous page, which onLoadFinished keeps in mLastCursor. The adapter reads rows from
 * the shared mDataSetModel. Tapping the avatar opens the voter's profile, and tapping the row
 * opens the topic detail. An empty-state footer with a button to launch a new vote is built in
 * initViews, and updateEmptyView switches its text depending on network availability.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONVoteMessage;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

public class VoteMessageFragment extends BaseListFragment<JSONVoteMessage.VoteMessage> {

    /**
     * Paging cursor. "0" means start from the beginning; after each successful non-empty page it
     * is replaced with that page's last createTime.
     */
    private String mLastCursor = "0";
    /**
     * The two fetchers differ only in their placeholder drawable and are chosen per row by the
     * voter's sex.
     */
    private NetworkImageFetcher mMaleFetcher;
    private NetworkImageFetcher mFemaleFetcher;

    @Override
    public void setActionBar() {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.vote_notice));
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // The empty layout is added as a list footer, with a 50dp top padding, not shown as a
        // separate view.
        View emptyView = View.inflate(getActivity(),R.layout.dating_list_empty_layout, null);
        emptyView.setPadding(0, Utils.dipToPx(getActivity(), 50.0f), 0, 0);
        // mEmptyView holds the inner content view, not the footer root; it starts hidden further
        // down.
        mEmptyView = emptyView.findViewById(R.id.empty_content);
        Button mWriteBtn = (Button) mEmptyView.findViewById(R.id.empty_button);
        mWriteBtn.setText(R.string.launch_vote);
        mWriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorUtil.report(getActivity(),"vote","add_vote_notice");
                final Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        PublishVoteFragment.class.getName(),
                        "PublishVoteFragment", null, null,
                        BaseFragmentActivity.class);
                // Starts the activity only while the fragment is still attached.
                if (getActivity() != null) {
                    startActivity(intent);
                }
            }
        });
        // Run once here so the text and button match connectivity before the first load.
        updateEmptyView();
        // Removes any click listener on the content area, so taps there do nothing.
        mEmptyView.setOnClickListener(null);
        mEmptyView.setVisibility(View.GONE);
        mListView.addFooterView(emptyView);

        // Used as both width and height of the avatar, 39dp.
        int radius = Utils.dipToPx(getActivity(), 39.0f);
        mMaleFetcher = new NetworkImageFetcher(
                getActivity(),
                ImgUtils.decodeResourceSafe(getResources(), R.drawable.home_dynamic_male));
        mMaleFetcher.setSize(radius, radius);

        mFemaleFetcher = new NetworkImageFetcher(
                getActivity(),
                ImgUtils.decodeResourceSafe(getResources(), R.drawable.home_dynamic_female));
        mFemaleFetcher.setSize(radius, radius);

        mListAdapter = new VoteMessageAdapter();
        mListView.setAdapter(mListAdapter);
    }

    private class VoteMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mDataSetModel != null && mDataSetModel.dataSet != null) {
                return mDataSetModel.dataSet.size();
            } else {
                return 0;
            }
        }

        /**
         * getItem returns null and getItemId returns 0; getView reads rows straight from
         * mDataSetModel.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is nothing to recycle; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.vote_message_item_layout, null);
                viewHolder.contentText = (TextView) convertView
                        .findViewById(R.id.vote_content);
                viewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.vote_title);
                viewHolder.avatarImage = (ImageView) convertView
                        .findViewById(R.id.avatar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Position is bounded by getCount, which is the size of the same dataSet.
            final JSONVoteMessage.VoteMessage message = mDataSetModel.dataSet.get(position);
            viewHolder.contentText.setText(TextSpanEngine.getInstance(getActivity()).emojiToText(message.richContent));
            viewHolder.titleText.setText(message.relatedData.title);
            final JSONTopicItem.VotedUsers user = message.votedUser;
            // Sex value 2 selects the female placeholder; null or any other value uses the male
            // one.
            if (user.sex != null && user.sex.intValue() == 2) {
                mFemaleFetcher.display(user.avatar, viewHolder.avatarImage);
            }else{
                mMaleFetcher.display(user.avatar, viewHolder.avatarImage);
            }
            // Listeners are set again on every bind because a recycled row may still hold another
            // message's user.
            viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeated taps so the profile is not opened twice.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString("user_id", user.id);
                    // Source tag passed along to the profile screen.
                    data.putString("from_index", "toupiaotongzhi");
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            getActivity(), NewProfileFragment.class.getName(),
                            "NewProfileFragment", data, null, BaseFragmentActivity.class);
                    startActivity(intent);
                }
            });
            // The row click opens the detail of the topic the message refers to, keyed by
            // relatedData.id.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", message.relatedData.id);
                    bundle.putString("key_from", "toupiaotongzhi");
                    Intent mIntent = SingleFragmentHelper.createIntentByName(getActivity(),
                            TopicDetailFragment.class.getName(), "TopicDetailFragment",
                            bundle, null, BaseFragmentActivity.class);
                    startActivity(mIntent);
                }
            });
            return convertView;
        }

    }

    private class ViewHolder {
        public TextView contentText;
        public TextView titleText;
        public ImageView avatarImage;
    }

    @Override
    public RawData<JSONVoteMessage.VoteMessage> requestDataFromNetSync(
            DataSetModel<JSONVoteMessage.VoteMessage> dataSetModel, int requestType) {
        String cursor;
        // Request type 0 reloads from the start; every other type continues from the saved cursor.
        if (requestType == 0) {
            cursor = "0";
        } else {
            cursor = mLastCursor;
        }

        return TopicApis.getVoteMessages(getActivity(), cursor, dataSetModel.pageSize,"1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the topic red point each time this screen comes to the foreground.
        RedPointManager.getInstance().clear(RedPointActualType.TOPIC);
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONVoteMessage.VoteMessage>> loader,
            RawData<JSONVoteMessage.VoteMessage> data) {
        if (loader == null || data == null) {
            return;
        }
        // The cast relies on getVoteMessages returning a JSONVoteMessage.
        final JSONVoteMessage results = (JSONVoteMessage) data;
        if (!results.isSuccess()) {
            CustomToast.showThrottledShortText(getActivity(), results.getErrorMessage());
            return;
        }

        // The cursor moves only on a non-empty page, so after an empty page the next request
        // repeats the same cursor.
        if (results.dataList != null && results.dataList.size() > 0) {
            int lastIndex = results.dataList.size() - 1;
            // For a page of 20 items, index 19's createTime becomes the cursor sent with the next
            // load-more request.
            mLastCursor = results.dataList.get(lastIndex).createTime;
        }

        // The cursor is updated before the data is handed to the base class, and the empty view is
        // refreshed after.
        super.onLoadFinished(loader, data);
        updateEmptyView();
    }

    /**
     * 更新数据为空时的空视图
     */
    private void updateEmptyView() {
        // When offline, shows the network-error text and hides the launch button; when online,
        // shows the no-message text and the button.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(R.string.top_net_error);
            mEmptyView.findViewById(R.id.empty_button).setVisibility(View.GONE);
        } else {
            ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(R.string.vote_no_message);
            mEmptyView.findViewById(R.id.empty_button).setVisibility(View.VISIBLE);
        }
    }
}
