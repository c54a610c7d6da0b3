/*
 * Shows a topic above its comments. TopicTask loads the topic and showTopic renders it as a list
 * header through a SectionTopicListAdapter, while BaseListFragment pages the comments through
 * requestDataFromNetSync. showTopic sets mTopic, which showCommentInput requires, so no comment
 * box opens before the topic has loaded. A comment or reply is sent from a bottom dialog through
 * MediaSender, then a change broadcast goes out and the list refreshes. Praises run in PraiseTask
 * and change a comment's state only on success.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Dialog;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONCommentList;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicDetail;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A topic with its comments: the topic on top, drawn as in the topic lists, then the hot and the
 * other comments, paged by the time of the last one. Tapping the topic comments on it; each
 * comment can be replied to and praised. The topic id comes from the "topic_id" argument.
 */
public class TopicDetailFragment extends BaseListFragment<JSONTopicComment> implements OnBackPressedListener {

    public static final String TOPIC_ID = "topic_id";

    private String mTopicId;
    /**
     * Passed to the topic row adapter and the detail request; empty when the argument is absent.
     */
    private String mKeyFrom;
    /**
     * Null until TopicTask succeeds; showCommentInput does nothing while it is null.
     */
    private JSONTopicItem mTopic;
    /**
     * Holds the single topic row. It is added as a header before setAdapter, which older ListView
     * versions require.
     */
    private FrameLayout mTopicHeader;
    private SectionTopicListAdapter mTopicAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mTopicId = args.getString(TOPIC_ID, "");
        mKeyFrom = args.getString("key_from", "");
        // ADJUST_RESIZE shrinks the list above the keyboard, and STATE_HIDDEN keeps the keyboard
        // closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        mTopicHeader = new FrameLayout(getActivity());
        mListView.addHeaderView(mTopicHeader);
        mTopicAdapter = new SectionTopicListAdapter(mKeyFrom);
        mTopicAdapter.setHideDivider(true);

        mListAdapter = new CommentListAdapter(mDataSetModel, 0, 0, 1, null, null);
        ((CommentListAdapter) mListAdapter).setListener(new CommentListAdapter.CommentListListener() {
            @Override
            public void onReply(JSONTopicComment comment) {
                showCommentInput(comment);
            }

            @Override
            public void onPraise(JSONTopicComment comment) {
                // Each tap runs its own request off the main thread; PraiseTask updates the
                // comment when it returns.
                new PraiseTask(comment).execute();
            }

            // Comments are deleted from the reply list, not here.
            @Override
            public void onDelete(JSONTopicComment comment) {
            }
        });
        mListView.setSelector(R.drawable.base_transparent);
        mListView.setAdapter(mListAdapter);
        // The topic loads alongside the comment list that the base class loads.
        new TopicTask().execute();
    }

    @Override
    public void setActionBar() {
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.topic));
        }
    }

    /**
     * The topic is drawn as a row of the topic lists; tapping it comments on the topic.
     */
    private void showTopic(JSONTopicItem topic) {
        mTopic = topic;
        mTopicAdapter.setItems(Collections.singletonList(topic));
        // The existing child is passed back as the convert view, so calling showTopic again reuses
        // the row. Only a newly made row, which has no parent, is added.
        View row = mTopicAdapter.getView(0, mTopicHeader.getChildCount() > 0 ? mTopicHeader.getChildAt(0) : null,
                mTopicHeader);
        if (row.getParent() == null) {
            mTopicHeader.addView(row);
        }
        // Listeners are set on each call, since the row may be a new view.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentInput(null);
            }
        });
        // a picture of the topic opens the viewer at that picture, as a comment's pictures do
        final ArrayList<Map<String, Object>> photos = new ArrayList<>();
        // A null photoList gives an empty list. Each URL is wrapped in a map under "url", the form
        // startImgViewer takes.
        for (String url : topic.photoList == null ? new String[0] : topic.photoList) {
            Map<String, Object> photo = new HashMap<>();
            photo.put("url", url);
            photos.add(photo);
        }
        int[] imageIds = {R.id.image1, R.id.image2, R.id.image3};
        for (int i = 0; i < imageIds.length; i++) {
            // The viewer opens at the slot's position, 0 to 2.
            final int index = i;
            row.findViewById(imageIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerActivity.startImgViewer(getActivity(), photos, index, v.getWidth(), v.getHeight());
                }
            });
        }
        ((CommentListAdapter) mListAdapter).setTopic(topic, null);
        // Redraws the comments now that the adapter has been given the topic.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public RawData<JSONTopicComment> requestDataFromNetSync(DataSetModel<JSONTopicComment> dataSetModel, int type) {
        // Builds the form for one page. A refresh, or a load-more on an empty list, sends no time,
        // which asks for the first page.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        params.add(new BasicNameValuePair("topicId", mTopicId));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(dataSetModel.pageSize)));
        // 加载更多时带上最后一条的时间
        if (type == LOAD_ID_MORE && !dataSetModel.dataSet.isEmpty()) {
            JSONTopicComment last = dataSetModel.dataSet.get(dataSetModel.dataSet.size() - 1);
            params.add(new BasicNameValuePair("time", String.valueOf(last.createdTime)));
        }
        String responseText = HttpUtils.postFormLegacy(getActivity(), ApiUrls.TOPIC_COMMENT_URL, params);
        // An empty response hands null to the base class; otherwise the body is parsed as a
        // JSONCommentList.
        if (!TextUtils.isEmpty(responseText)) {
            return GsonUtil.fromJson(responseText, JSONCommentList.class);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONTopicComment>> loader, RawData<JSONTopicComment> data) {
        // Counts are taken only from a successful refresh, so a load-more page leaves the counts
        // set by the last refresh.
        if (data instanceof JSONCommentList && ((JSONCommentList) data).isSuccess()
                && loader.getId() == LOAD_ID_REFRESH) {
            JSONCommentList list = (JSONCommentList) data;
            // A missing hot list counts as zero hot comments.
            int hotCount = list.hotComments == null ? 0 : list.hotComments.size();
            ((CommentListAdapter) mListAdapter).setCounts(hotCount, list.totalCommentCount);
        }
        // The base class gets the data only after the adapter has the new counts.
        super.onLoadFinished(loader, data);
    }

    /**
     * Comments on the topic when comment is null, else replies to that comment.
     */
    private void showCommentInput(final JSONTopicComment comment) {
        // Does nothing before the topic has loaded or after the fragment is detached.
        if (mTopic == null || getActivity() == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenTransparentDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.base_media_sender_lay, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new RelativeLayout.LayoutParams(SystemUtils.getScreenWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        final MediaSender sender = MediaSender.create(this, getActivity(), null, null, view);
        sender.setSenderCallback(new MediaSender.SenderInterface() {
            @Override
            public void beforeSender() {
                mProgressDialog.show();
            }

            @Override
            public Object sender(ArrayList<ImageBean> selectedList) {
                // The request needs only the topic id and the typed text. The reply target is the
                // comment's id, or null for a comment on the topic itself.
                JSONTopicItem topicItem = new JSONTopicItem();
                topicItem.id = mTopicId;
                topicItem.context = sender.getText();
                return TopicApis.publishComment(getActivity(), topicItem, null, comment == null ? null : comment.id);
            }

            @Override
            public Object afterSender(Object result) {
                dialog.dismiss();
                mProgressDialog.dismiss();
                if (getActivity() == null) {
                    return null;
                }
                // The result is the map returned by publishComment; a "code" of 1 means the send
                // succeeded.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                if (HashMapUtils.getInt(map, "code", 0) == 1) {
                    CustomToast.showThrottledShortText(getActivity(), "发送成功");
                    // the reply list listens for this too
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                            new Intent("com.netease.huatian.action.topic_comment_change"));
                    refreshList();
                } else {
                    // An empty error message falls back to the generic send-failure text.
                    String message = HashMapUtils.getString(map, "apiErrorMessage", "");
                    CustomToast.showThrottledShortText(getActivity(), StringUtils.isEmpty(message)
                            ? getString(R.string.topic_send_fail) : message);
                }
                return null;
            }
        });
        // At least one character is required, and expressions and pictures are turned off for
        // topic comments.
        sender.setMinLength(1);
        sender.hideExpressionButton();
        sender.disablePicButton();
        sender.switchMode(3);
        // The reply hint is shown only when the comment carries a user.
        if (comment != null && comment.user != null) {
            sender.setHint("回复" + comment.user.nickName);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog sits at the bottom at full screen width and resizes above the keyboard.
        params.gravity = Gravity.BOTTOM;
        params.width = SystemUtils.getScreenWidth();
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the box by any path hides the keyboard.
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });
        dialog.show();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
        // The back button in the bar always goes through BackHandler, while the system back goes
        // through it only for certain entrances.
        BackHandler.handleBack(getActivity(), getArguments());
    }

    /**
     * Entries from outside the app or from a push go back through BackHandler.
     */
    @Override
    public boolean onBackPressed() {
        String action = getArguments() == null ? null : getArguments().getString("entrance_from");
        // Entrances other than an outside launch or a push return false, so the default back
        // handling runs.
        if (StringUtils.isEqual(action, "from_outer_launch") || Utils.isStringEqualSafe(action, "push")) {
            return BackHandler.handleBack(getActivity(), getArguments());
        }
        return false;
    }

    private class TopicTask extends AsyncTask<Void, Void, JSONTopicDetail> {
        @Override
        protected JSONTopicDetail doInBackground(Void... voids) {
            return TopicApis.getTopicDetail(getActivity(), mTopicId, mKeyFrom);
        }

        @Override
        protected void onPostExecute(JSONTopicDetail detail) {
            // Drops the result if the fragment was detached while loading.
            if (getActivity() == null) {
                return;
            }
            if (detail != null && detail.isSuccess() && detail.topic != null) {
                showTopic(detail.topic);
            } else if (detail != null && !TextUtils.isEmpty(detail.apiErrorMessage)) {
                CustomToast.showThrottledShortText(getActivity(), detail.apiErrorMessage);
            }
        }
    }

    private class PraiseTask extends AsyncTask<Void, Void, JSONPraise> {
        private final JSONTopicComment comment;

        PraiseTask(JSONTopicComment comment) {
            this.comment = comment;
        }

        @Override
        protected JSONPraise doInBackground(Void... voids) {
            // Type 4 is a topic comment.
            return TopicApis.sendPraise(getActivity(), !comment.isPraised, comment.id, "4");
        }

        @Override
        protected void onPostExecute(JSONPraise result) {
            // Cleared whether or not the request succeeded.
            comment.isPraising = false;
            if (result != null && result.isSuccess()) {
                // Flipped only on success. For example, 5 praises and not praised becomes praised
                // with 6; the reverse takes the count from 6 back to 5.
                comment.isPraised = !comment.isPraised;
                comment.praiseCount += comment.isPraised ? 1 : -1;
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
}
