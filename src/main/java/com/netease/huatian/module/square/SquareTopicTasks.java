/*
 * Sends a topic vote off the main thread. doInBackground sends the request through TopicApis. Then
 * onPostExecute, on the main thread, stores the returned result on the topic item and rebinds the
 * vote area if the row still shows that topic.
 */
package com.netease.huatian.module.square;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.module.publish.topic.TopicApis;

public class SquareTopicTasks {

    public static class VoteTask extends AsyncTask<Void, Void, JSONBase> {
        private Context context;
        private String topicId;
        private String optionId;
        private TopicViewHolder viewHolder;
        private JSONTopicItem topicItem;

        /**
         * The topic item and view holder are kept until the task ends, so the result lands on the
         * same item object the list holds.
         */
        public VoteTask(Context context, String topicId, String optionId, JSONTopicItem topicItem, TopicViewHolder viewHolder) {
            this.context = context;
            this.topicId = topicId;
            this.optionId = optionId;
            this.topicItem = topicItem;
            this.viewHolder = viewHolder;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            return requestVote(params);
        }

        @Override
        protected void onPostExecute(JSONBase jsonBase) {
            handleVoteResult(jsonBase);
        }

        /**
         * Split out from doInBackground and protected, so a subclass can override how the vote
         * request is made.
         */
        protected JSONBase requestVote(Void... params) {
            return TopicApis.getVoteResult(context, topicId, optionId);
        }

        protected void handleVoteResult(JSONBase result) {
            super.onPostExecute(result);
            // A null result ends here with no message. An unsuccessful one shows its API error
            // message as a throttled toast and leaves the item unchanged.
            if (result == null) return;
            if (!result.isSuccess()) {
                CustomToast.showThrottledShortText(context, result.apiErrorMessage);
                return;
            }
            // A successful result is cast to JSONVoteResult, so the request must return that
            // subtype on success. The result is stored on the item even when the row now shows
            // another topic.
            JSONVoteResult voteResult = (JSONVoteResult) result;
            topicItem.voteResult = voteResult.voteResult;
            // Only rebind when the holder still shows the voted topic
            if (TextUtils.equals(viewHolder.topicId, topicItem.id)) {
                SquareTopicHelper.bindVote(topicItem, viewHolder, true);
            }
        }
    }

}
