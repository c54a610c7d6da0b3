/*
 * Shows one topic's vote as up to four option rows, each with its vote count and the avatars of
 * users who chose it. initViews reads the topic id from the arguments and starts loader 1001.
 * onCreateLoader builds a background loader that calls TopicApis.getVotedUsers with that id.
 * onLoadFinished either toasts the API error or passes the result to setViews, which fills the
 * option rows in list order.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONVotedUserList;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.TextSpanEngine;

import java.util.ArrayList;

public class VoteDetailFragment extends BaseJsonLoaderFragment {

    public static final String TOPIC_ID = "topic_id";

    private static final int LOADER_FOR_VOTE_USERS = 1001;

    private String mTopicId;
    /**
     * Four option rows, matched by index to the first four entries of the result list; filled in
     * initViews before any result can arrive.
     */
    private View[] mChooseItems;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.vote_detail_fragment_layout, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void initViews(View contentView) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.vote_detail));

        mChooseItems = new View[4];
        mChooseItems[0] = contentView.findViewById(R.id.choose_item_1);
        mChooseItems[1] = contentView.findViewById(R.id.choose_item_2);
        mChooseItems[2] = contentView.findViewById(R.id.choose_item_3);
        mChooseItems[3] = contentView.findViewById(R.id.choose_item_4);

        // A missing argument gives an empty id, which is still passed to the loader; the request
        // is not skipped.
        mTopicId = BundleUtils.getStringOrDefault(getArguments(), TOPIC_ID, "");
        // Started after mChooseItems is filled, so the rows exist by the time setViews indexes
        // them.
        startLoader(LOADER_FOR_VOTE_USERS, null);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_FOR_VOTE_USERS) {
            return new GetVoteUsersLoader(getActivity(), mTopicId);
        }

        // Any other id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        if (loader == null || data == null) {
            return;
        }

        if (loader.getId() == LOADER_FOR_VOTE_USERS) {
            if (!data.isSuccess()) {
                CustomToast.showThrottledShortText(getActivity(), data.apiErrorMessage);

            } else {
                // The cast relies on getVotedUsers returning a JSONVotedUserList whenever
                // isSuccess is true.
                JSONVotedUserList usersList = (JSONVotedUserList) data;
                setViews(usersList);
            }
        }
    }

    private void setViews(JSONVotedUserList usersList) {
        ArrayList<JSONVotedUserList.VoteItems> items = usersList.dataList;
        // Stops at the smaller of the list size and four rows. For example, six options fill rows
        // 0–3 and options 4–5 are dropped, while two options fill rows 0–1 and leave rows 2–3
        // untouched.
        for (int i = 0; i < items.size() && i < 4; i++) {
            JSONVotedUserList.VoteItems item = items.get(i);
            View view = mChooseItems[i];
            view.setVisibility(View.VISIBLE);
            TextView chooseText = (TextView) view.findViewById(R.id.choose_text);
            VoteUsersView avatars = (VoteUsersView) view.findViewById(R.id.avatars);
            TextView noVote = (TextView) view.findViewById(R.id.no_vote);

            // A null or empty voter list shows the no-vote text in place of the avatar grid.
            if (item.votedUsers == null || item.votedUsers.size() == 0) {
                noVote.setVisibility(View.VISIBLE);
                avatars.setVisibility(View.GONE);

            } else {
                noVote.setVisibility(View.GONE);
                avatars.setVisibility(View.VISIBLE);
                avatars.setUserList(item.votedUsers);
            }

            // The label is the option name followed by the count, formatted through
            // my_profile_num, then run through TextSpanEngine to build spans.
            chooseText.setText(TextSpanEngine.getInstance(chooseText.getContext())
                    .toSpannable(item.name + getString(R.string.my_profile_num, item.num)));
        }
    }

    /**
     * Static, so it holds no reference to the fragment, only the context and the topic id it was
     * built with.
     */
    private static class GetVoteUsersLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String topicId;

        public GetVoteUsersLoader(Context context, String topicId) {
            super(context);
            this.topicId = topicId;
        }

        @Override
        public JSONBase loadInBackground() {
            // Runs on the loader's background thread; the result is delivered to onLoadFinished.
            return TopicApis.getVotedUsers(getContext(), topicId);
        }
    }
}
