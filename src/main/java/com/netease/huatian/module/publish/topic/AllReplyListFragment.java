/*
 * Shows the signed-in user's topic comment notices as a paged list, with a header summarising
 * unread vote notices and an empty-state footer. Each refresh runs two requests side by side: the
 * base list loader calls requestDataFromNetSync for comment pages, and requestVoteMessage rebuilds
 * the vote header asynchronously. Tapping reply on a row opens a bottom dialog whose MediaSender
 * posts the reply; handleCommentResult then reacts to the server code. A successful reply sends a
 * local broadcast that this fragment also receives, and the isDataChanged flag carries that signal
 * over to onResume if the list was not visible.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONReplyList;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONVoteMessage;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllReplyListFragment extends BaseListFragment<JSONTopicComment> implements OnBackPressedListener {

    /**
     * Set by the comment-change receiver and cleared only by a successful load in onLoadFinished,
     * so onResume keeps refreshing until one load succeeds.
     */
    private boolean isDataChanged = false;
    /**
     * String resource shown in the list footer, swapped by onLoadFinished depending on whether the
     * returned page had any comments.
     */
    private int finishTextId = R.string.topic_no_more;

    public void setTopicFinishText(int stringId) {
        finishTextId = stringId;
    }

    @Override
    public void setFinishText(TextView view) {
        // Reads the resource picked in onLoadFinished, so the footer text follows the last
        // successful page.
        view.setText(getActivity().getResources().getString(finishTextId));
    }

    protected boolean isDownRefreshable() {
        return true;
    }

    private View mHeaderView;

    @Override
    protected void updateFooter() {
        // After the base class updates the footer, the empty view's title and text are matched to
        // the empty view's own visibility: VISIBLE shows them, while INVISIBLE or GONE hides both
        // children as GONE.
        super.updateFooter();
        // 更新空页面
        int visibility;
        if (mEmptyView != null) {
            visibility = mEmptyView.getVisibility();
        } else {
            visibility = View.GONE;
        }
        if (mEmptyView != null) {
            mEmptyView.findViewById(R.id.empty_title).setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            mEmptyView.findViewById(R.id.empty_text).setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    public void initViews(View container) {
        super.initViews(container);
        // Inflated without a parent because it is attached as a list header below;
        // requestVoteMessage later fills its vote_users_view and red dot.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_notice_header_layout, null);
        mHeaderView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent voteMessageIntent = SingleFragmentHelper.createIntentByName(getActivity(), VoteMessageFragment.class.getName(), "VoteMessageFragment", null, null, BaseFragmentActivity.class);
                startActivity(voteMessageIntent);
                // The red dot is hidden locally right away; the next requestVoteMessage result may
                // show it again if unread votes remain.
                mHeaderView.findViewById(R.id.redhot).setVisibility(View.GONE);
            }
        });
        // The header and the empty footer are added before setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setBackgroundColor(0xfff8f8f8);
        // The adapter shares mDataSetModel with the base class, so pages loaded by the base loader
        // appear without copying; of the row callbacks, only reply does anything here.
        mListAdapter = new AllReplyListAdapter(mDataSetModel);
        ((CommentListAdapter) mListAdapter)
                .setListener(new CommentListAdapter.CommentListListener() {

                    @Override
                    public void onDelete(JSONTopicComment comment) {
                    }

                    @Override
                    public void onPraise(JSONTopicComment comment) {
                    }

                    @Override
                    public void onReply(JSONTopicComment comment) {
                        replyComment(comment);
                    }
                });
        mListView.setDividerHeight(0);
        mListView.setSelector(R.drawable.base_transparent);

        // 空页面
        mListView.addFooterView(initFooterEmpty());
        //touch
        final BaseOnTouchListener touchListener = getBaseOnTouchListener();
        // Forwards each event to the base touch listener, then hides the keyboard on down and up;
        // returning false leaves scrolling and row clicks to the list itself.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                }
                return false;
            }
        });

        mListView.setAdapter(mListAdapter);
        mActionBarHelper.setTitle(ResUtil.getString(R.string.topic_notice));
    }

    public void setActionBar() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning on cancel also keeps the code below from reading extras when no data was set.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // 上传头像
        if (requestCode == 2139
                && resultCode == 2139) {
            String url = data.getStringExtra("msg");
            if (!TextUtils.isEmpty(url)) {
                ProfileTaskHelper.showTaskCompleteDialog(getActivity(), url, true);
                AnchorUtil.report(getActivity(), "uploadavatar", "uploadedavatar_topic");
            }
        }
    }

    private View initFooterEmpty() {
        mEmptyView = View.inflate(getActivity(), R.layout.all_reply_list_fragment_empty_view, null);
        return mEmptyView;
    }

    @Override
    protected boolean needHideActionBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDataChanged)
            refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // Resize keeps the reply input above the keyboard, and the hidden state stops the keyboard
        // from opening when the screen appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            fragmentActivity.setContentFragment(this);
        }

        IntentFilter intentFilter = new IntentFilter("com.netease.huatian.action.topic_comment_change");
        intentFilter.addAction("com.netease.huatian.action.topic_comment_change");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not only while it is resumed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    public void onRefresh(int type) {
        super.onRefresh(type);
        // Each pull or refresh of the list also reloads the vote header, so the two stay in step.
        requestVoteMessage();
    }

    private void requestVoteMessage() {
        final List<NameValuePair> params = new ArrayList<>();
        String token = Utils.getUserId(getActivity());
        params.add(new BasicNameValuePair("access_token", token));
        // Asks for at most three vote entries, matching the three avatars the header can show;
        // markMsgRead 0 leaves them unread so the red dot stays until the vote screen is opened.
        params.add(new BasicNameValuePair("size", "3"));
        params.add(new BasicNameValuePair("markMsgRead", "0"));

        HttpUtils.postFormAsync(ApiUrls.VOTE_MESSAGE_LIST, params,
                new HttpUtils.Listener<String>() {

                    @Override
                    public void onResult(String response) {
                        // The request is asynchronous, so the result is dropped if the screen has
                        // gone away meanwhile.
                        if (Utils.isActivityUnusable(getActivity())) return;
                        if (!TextUtils.isEmpty(response)) {
                            JSONVoteMessage messageList = GsonUtil.fromJson(response, JSONVoteMessage.class);
                            if (messageList != null) {
                                LinearLayout voteUserLayout = (LinearLayout) mHeaderView.findViewById(R.id.vote_users_view);
                                TextView textView = new TextView(voteUserLayout.getContext());
                                LinearLayout.LayoutParams voteUserParams;
                                // Clearing first keeps repeated refreshes from piling up avatars
                                // and labels.
                                voteUserLayout.removeAllViews();
                                voteUserParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                voteUserParams.gravity = Gravity.CENTER_VERTICAL;
                                voteUserParams.setMargins(0, 0, Utils.dipToPx(getActivity(), 6f), 0);
                                textView.setTextColor(Color.parseColor("#7b7d81"));
                                textView.setTextSize(13);
                                textView.setLayoutParams(voteUserParams);
                                // 已读，不显示小红点
                                String unreadCount = messageList.unreadCount;
                                // A null or "0" unread count, or an empty list, shows only the
                                // plain label with no red dot and returns before any image loader
                                // is made.
                                if (unreadCount == null || TextUtils.equals(unreadCount, "0") ||
                                        messageList.dataList == null || messageList.dataList.size() == 0) {
                                    textView.setText("你的投票通知");
                                    mHeaderView.findViewById(R.id.redhot).setVisibility(View.GONE);
                                    voteUserLayout.addView(textView);
                                    return;
                                }
                                // 有新票
                                Resources resources = getResources();
                                Bitmap imgDef = ImgUtils.decodeResourceSafe(resources,
                                        R.drawable.pointment__signed_male_default_ic);
                                NetworkImageFetcher nmImageFetcher = new NetworkImageFetcher(getActivity(),
                                        imgDef);
                                // An unparsable count such as "abc" passes the check above but
                                // becomes 0 here, so no avatars are drawn, yet the red dot is
                                // still shown below.
                                int unread = NumberUtils.parseInt(messageList.unreadCount, 0);
                                // Avatars are capped by list size, three and the unread count.
                                // Example: unread "5" with four entries draws 3 avatars and labels
                                // five voters with the prefix; unread "2" with three entries draws
                                // 2 avatars and no prefix.
                                for (int i = 0; i < messageList.dataList.size() && i < 3 && i < unread; i++) {
                                    JSONTopicItem.VotedUsers votedUser = messageList.dataList.get(i).votedUser;
                                    CircleImageView imageView = new CircleImageView(voteUserLayout.getContext());
                                    imageView.setLayoutParams(voteUserParams);
                                    voteUserLayout.addView(imageView);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // The shared fetcher shows the bundled male default bitmap
                                    // until each avatar URL loads.
                                    nmImageFetcher.display(votedUser.avatar, imageView);
                                }
                                if (unread <= 3) {
                                    textView.setText(messageList.unreadCount + "人投了票");
                                } else {
                                    textView.setText("等" + messageList.unreadCount + "人投了票");
                                }
                                // 显示小红点
                                mHeaderView.findViewById(R.id.redhot).setVisibility(View.VISIBLE);
                                voteUserLayout.addView(textView);
                            }
                        }
                    }
                });
    }

    @Override
    public RawData<JSONTopicComment> requestDataFromNetSync(DataSetModel dataSetModel,
                                                            int type) {
        // Pages are keyed by time, not page number: a refresh sends only token and page size,
        // while loading more adds the last row's creation time.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(dataSetModel.pageSize)));
        // 加载更多时带上最后一条的时间
        if (type == 1) {
            String time = getLastCreateTime();
            params.add(new BasicNameValuePair("time", time));
        }
        String responseText = HttpUtils.postFormLegacy(getActivity(), ApiUrls.ALL_REPLY_LIST, params);
        if (!TextUtils.isEmpty(responseText)) {
            // Null is returned for an empty body, and a reply that does not parse may also yield
            // null; onLoadFinished ignores both.
            return GsonUtil.fromJson(responseText, JSONReplyList.class);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONTopicComment>> loader, RawData<JSONTopicComment> data) {
        // The base class only receives successful results, so a failed or null load leaves the
        // shown list and footer as they were.
        if (data != null && ((JSONBase) data).isSuccess()) {
            isDataChanged = false;
            if (getActivity() != null) {
                // A successful load asks the red-point helper to reload its counts, since fetching
                // this list may change them.
                RedPointHelper.asyncLoadNewCounts();
                JSONReplyList replyList = (JSONReplyList) data;
                // A non-empty page means the end footer reads "no more"; an empty page means the
                // footer shows the no-notices text instead.
                if (replyList.getData() != null && !replyList.getData().isEmpty()) {
                    L.log(this, "dev count no more");
                    setTopicFinishText(R.string.topic_no_more);
                } else {
                    L.log(this, "dev count");
                    setTopicFinishText(R.string.no_topic_message);
                }
            }
            // Called after the finish text is set so the base footer update uses the new text.
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * Returns the createdTime of the last loaded row as the load-more cursor; with no rows loaded
     * yet it returns "0".
     */
    private String getLastCreateTime() {
        String time = "0";
        if (mDataSetModel != null && mDataSetModel.dataSet != null && !mDataSetModel.dataSet.isEmpty()) {
            JSONTopicComment reply = mDataSetModel.dataSet.get(mDataSetModel.dataSet.size() - 1);
            time = String.valueOf(reply.createdTime);
        }
        return time;
    }

    /**
     * Called from afterSender once the reply request returns; it always returns null and reports
     * the outcome through toasts, dialogs or a broadcast.
     */
    private Object handleCommentResult(MediaSender sender, Object result) {
        try {
            // The progress dialog from beforeSender is closed first whatever the outcome; any
            // exception is only logged so result handling still runs.
            mProgressDialog.cancel();
        } catch (Exception e) {
            L.error(e);
        }
        Activity activity = getActivity();
        if (activity == null) return null;
        // The result is the map from TopicApis.publishComment; a missing code reads as 0 and falls
        // to the default branch, which offers a resend.
        HashMap<String, Object> map = (HashMap<String, Object>) result;
        int code = HashMapUtils.getInt(map, "code", 0);
        String apiErrorMessage = HashMapUtils.getString(map, "apiErrorMessage", "");
        switch (code) {
            case 530:
                if (!TextUtils.isEmpty(apiErrorMessage)) {
                    CustomToast.showThrottledShortText(activity, apiErrorMessage);
                }
                return null;
            case 531:
                if (!TextUtils.isEmpty(apiErrorMessage)) {
                    CustomToast.showThrottledShortText(activity, apiErrorMessage);
                }
                return null;
            case 438:
            case 564:
                return null;
            case 435:
            case 439:
                if (!TextUtils.isEmpty(apiErrorMessage)) {
                    CustomToast.showThrottledShortText(activity, apiErrorMessage);
                }
                return null;
            case 1:
                // 评论成功
                Object obj = HashMapUtils.getObject(map, "comment", null);
                if (obj != null) {
                    // A comment with prompts also shows a task-complete dialog on top of the
                    // success toast.
                    JSONTopicComment comment = (JSONTopicComment) obj;
                    if (comment.prompts != null && comment.prompts.size() > 0) {
                        DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), comment.prompts);
                    }
                }
                CustomToast.showThrottledShortText(activity, "发送成功");
                Intent intent = new Intent();
                intent.setAction("com.netease.huatian.action.topic_comment_change");
                // This broadcast reaches the receiver in this fragment too, which refreshes the
                // list if visible and marks the data as changed.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                sender.switchMode(0);
                return null;
            case 547: // 没有上传头像
                Intent i = new Intent(getActivity(), UploadAvatarActivity.class);
                // Uses 2139 so that onActivityResult can show the task-complete dialog once the
                // avatar is uploaded.
                startActivityForResult(i, 2139);
                AnchorUtil.report(getActivity(), "uploadavatar", "uploadavatar_topic");
                return null;
            default:
                // 评论失败，是否重新评论
                resendComment(sender, activity);
        }
        return null;
    }

    // 回复话题评论
    private void replyComment(final JSONTopicComment comment) {
        // Each reply builds a fresh dialog and MediaSender bound to that comment, so state never
        // carries over between replies.
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenTransparentDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.base_media_sender_lay, null);
        // The input layout is made non-focusable so that opening the dialog does not grab focus
        // for the emoji edit area.
        view.findViewById(R.id.expression_edit_layout).setFocusable(false);
        view.findViewById(R.id.expression_edit_layout).setFocusableInTouchMode(false);
        view.setVisibility(View.VISIBLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new RelativeLayout.LayoutParams(SystemUtils.getScreenWidthSafe(getActivity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Callbacks run in order: beforeSender shows the progress dialog, sender posts the reply,
        // and afterSender closes this dialog before handling the result.
        final MediaSender sender = MediaSender.create(this, getActivity(), null, null, view);
        sender.setSenderCallback(new MediaSender.SenderInterface() {

            @Override
            public void beforeSender() {
                if (mProgressDialog == null)
                    mProgressDialog = new CustomProgressDialog(getActivity());
                mProgressDialog.show();
                AnchorUtil.report(getActivity(), "topic", "topic_comment_reply");
            }

            @Override
            public Object sender(ArrayList<ImageBean> selectedList) {
                JSONTopicItem topicItem = new JSONTopicItem();
                topicItem.id = comment.topicId;
                topicItem.context = sender.getText();
                // Posts to the comment's topic with the comment's id as the reply target; the text
                // is read from the sender when sending, not when the dialog opens.
                Object result = TopicApis.publishComment(getActivity(), topicItem, null, comment.id);
                return result;
            }

            @Override
            public Object afterSender(Object result) {
                dialog.dismiss();
                return handleCommentResult(sender, result);
            }
        });
        sender.hideExpressionButton();
        sender.disablePicButton();
        sender.switchMode(3);
        // The hint names the user being replied to; the comment must carry a user for this line to
        // work.
        sender.setHint("回复" + comment.user.nickName);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The window is widened to the full screen width and pinned to the bottom so it sits like
        // a bottom sheet over the keyboard.
        params.width = SystemUtils.getScreenWidthSafe(getActivity());
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.base_bottom_in_out_animation);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hiding the keyboard on every dismissal covers both a sent reply and the user
                // closing the dialog.
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });
        dialog.show();
    }

    /**
     * Offered for any code not handled above; resending reuses the same sender, so its callbacks
     * run again with the same comment target.
     */
    private void resendComment(final MediaSender sender, final Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.topic_send_fail);
        dialog.setMessage(activity.getString(R.string.topic_resend_msg, activity.getString(R.string.topic_comment)));
        dialog.setRightButton(R.string.resend, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sender.send();
            }
        });
        dialog.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
        // Back from the action bar goes through BackHandler with this fragment's arguments, which
        // decide where to go next.
        BackHandler.handleBack(getActivity(), getArguments());
    }

    @Override
    public boolean onBackPressed() {
        // Only entries marked "from_outer_launch" or "push" are handled here; any other value, or
        // no value, returns false so normal back handling applies.
        String action = getArguments().getString("entrance_from");
        if (StringUtils.isEqual(action, "from_outer_launch")
                || Utils.isStringEqualSafe(action, "push")) {
            return BackHandler.handleBack(getActivity(), getArguments());
        }
        return false;
    }

    // 话题评论变更通知
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.debug("test", "onReceive:" + isVisible());
            if ("com.netease.huatian.action.topic_comment_change".equals(action)) {
                if (isVisible())
                    refreshList();
                isDataChanged = true;
            }
        }
    };
}
