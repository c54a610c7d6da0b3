/*
 * Shows the list of topic comments a given user has taken part in, and lets the viewer delete,
 * praise or reply to entries. onFragmentViewCreated builds the adapter and presenter, then
 * refreshData asks for the first page. onLoadMore passes the last item's time as a paging cursor.
 * The presenter answers through onDataLoaded or onLoadError. Adapter callbacks lead to
 * deleteComment, togglePraise and showReplyDialog, each doing its network work off the main
 * thread. When the list belongs to the current user, a floating button opens a publish dialog
 * using credit fields that loadCredit fills in asynchronously.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONSquareCount;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.module.profile.view.TopicFabUtil;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.topic.adapter.NewInvolvedTopicAdapter;
import com.netease.huatian.module.publish.topic.contract.InvolvedTopicContract;
import com.netease.huatian.module.publish.topic.presenter.InvolvedTopicPresenter;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.widget.FabHelper;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvolvedTopicFragment extends RecyclerRefreshFragment implements InvolvedTopicContract.View, NewInvolvedTopicAdapter.PraiseOrReplyListener {
    private String userId;
    private String userName;
    private NewInvolvedTopicAdapter adapter;
    private InvolvedTopicContract.Presenter presenter;
    /**
     * Paging cursor, starting at -1; onLoadMore replaces it with the last loaded item's time.
     * refreshData also passes its current value, so after paging a refresh sends the last cursor
     * rather than -1.
     */
    private long lastTime = -1;
    private String extraApiErrorMessage = "";
    /**
     * The "-1" value means the credit request has not filled this in yet. The floating button's
     * click handler checks for it to retry loadCredit.
     */
    private String extraCode = "-1";

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        super.handleArguments(arguments);

        // Values are read from getArguments() rather than the arguments parameter. A missing key
        // yields an empty string, so an empty userId is passed on to the presenter as is.
        userId = BundleUtils.getStringOrDefault(getArguments(), "user_id", "");
        userName = BundleUtils.getStringOrDefault(getArguments(), "user_name", "");
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        final String name;

        // The title shows a "me" string on one's own list and the passed user name for anyone
        // else.
        if (Utils.isCurrentUser(userId)) {
            name = getString(R.string.me_string);
        } else {
            name = userName;
        }

        getToolbar().setTitle(String.format(getString(R.string.my_disccussed_topics), name));
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // The cast assumes every adapter item is a JSONInvolvedItem. With an empty adapter this is
        // null and lastTime keeps its previous value.
        final JSONInvovledTopicList.JSONInvolvedItem lastItem = (JSONInvovledTopicList.JSONInvolvedItem) adapter.getLastItem();
        if (lastItem != null) {
            lastTime = lastItem.time;
        }
        presenter.loadInvolvedTopics(false, lastTime, userId);
    }

    @Override
    public void onDelete(final JSONInvovledTopicList.JSONInvolvedItem item) {
        // Without a comment there is no id to delete, so the tap is ignored.
        if (item == null || item.comment == null) {
            return;
        }
        deleteComment(item);
    }

    private void deleteComment(final JSONInvovledTopicList.JSONInvolvedItem item) {
        // The delete call runs on the IO scheduler and its result is handled on the main
        // scheduler. A detached fragment emits an error instead of calling the API. A null
        // response is turned into a SocketTimeoutException, so it reaches the same error toast as
        // a network failure.
        Single.create(new SingleOnSubscribe<JSONBase>() {
            @Override
            public void subscribe(SingleEmitter<JSONBase> singleEmitter) throws Exception {
                if (getActivity() == null) {
                    singleEmitter.onError(new Exception(""));
                    return;
                }
                JSONBase jsonBase = TopicApis.deleteComment(getActivity(), item.comment.id);
                if (jsonBase != null) {
                    singleEmitter.onSuccess(jsonBase);
                } else {
                    singleEmitter.onError(new SocketTimeoutException());
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONBase>(this) {

            @Override
            public void onSuccess(@NonNull JSONBase jsonBase) {
                super.onSuccess(jsonBase);
                // On success, other listeners are told through the local broadcast that topic
                // comments changed. The row is removed, and the empty state shows once the last
                // row is gone.
                if (jsonBase.isSuccess()) {
                    CustomToast.showShortToast(R.string.dynamic_delete_succeeded);
                    Intent intent = new Intent();
                    intent.setAction("com.netease.huatian.action.topic_comment_change");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    adapter.removeItem(item);
                    if (adapter.isDataEmpty()) {
                        showEmpty();
                    }
                } else {
                    // The server answered but reported failure, so its error is toasted and the
                    // list is left unchanged.
                    ToastUtils.showBaseErrorToast(jsonBase);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showThrowableToast(e);
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        refreshData();
    }


    @Override
    public void onReply(JSONTopicComment comment, String name) {
        showReplyDialog(comment, name);
    }

    /**
     * Builds a bottom-anchored, screen-wide dialog around a MediaSender layout for replying to one
     * comment. The sender callbacks run in order: beforeSender shows loading and logs an event,
     * sender publishes, and afterSender hides loading and passes the result to
     * handleCommentResult.
     */
    private void showReplyDialog(final JSONTopicComment topicComment, String name) {
        final Dialog commentDialog = new Dialog(getActivity(), R.style.FullScreenTransparentDialog);
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.base_media_sender_lay, null);

        root.findViewById(R.id.expression_edit_layout).setFocusable(false);
        root.findViewById(R.id.expression_edit_layout).setFocusableInTouchMode(false);
        root.setVisibility(View.VISIBLE);

        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        commentDialog.setContentView(root, new RelativeLayout.LayoutParams(SystemUtils.getScreenWidthSafe(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));

        final MediaSender mediaSender = MediaSender.create(this, getActivity(), null, null, root);
        mediaSender.setSenderCallback(new MediaSender.SenderInterface() {

            @Override
            public void beforeSender() {
                showLoadingDialog(true);
                AnchorUtil.report(getActivity(), "topic", "topic_comment_reply");
            }

            @Override
            public Object sender(ArrayList<ImageBean> imgCache) {
                JSONTopicItem topicItem = new JSONTopicItem();
                topicItem.id = topicComment.topicId;
                topicItem.context = mediaSender.getText();
                // The reply is posted on the comment's topic, with the replied-to comment's id as
                // the last argument.
                Object result = TopicApis.publishComment(getActivity(), topicItem, null, topicComment.id);
                return result;
            }

            @Override
            public Object afterSender(Object result) {
                showLoadingDialog(false);
                return handleCommentResult(mediaSender, result);
            }
        });

        mediaSender.hideExpressionButton();
        mediaSender.disablePicButton();
        mediaSender.switchMode(0x03);
        // The hint puts a fixed prefix before the name of the person being replied to.
        mediaSender.setHint("回复" + name);

        Window dialogWindow = commentDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.BOTTOM;

        lp.width = SystemUtils.getScreenWidthSafe(getActivity());

        dialogWindow.setAttributes(lp);

        // ADJUST_RESIZE lets the bottom-anchored input move up above the soft keyboard.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogWindow.setWindowAnimations(R.style.base_bottom_in_out_animation);

        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard after the dialog closes, so it does not stay open over the
                // list.
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });

        commentDialog.show();
    }

    /**
     * Interprets the publish result as a HashMap with "code", "apiErrorMessage" and optional
     * "comment" entries, and always returns null. The loading dialog is hidden a second time, with
     * any exception only logged. A detached fragment skips all feedback.
     */
    private Object handleCommentResult(MediaSender sender, Object result) {
        try {
            showLoadingDialog(false);
        } catch (Exception e) {
            L.error(e);
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // A result that is not a HashMap would throw ClassCastException here.
        HashMap map = (HashMap) result;

        int code = HashMapUtils.getInt(map, "code", 0);
        String apiErrorMessage = HashMapUtils.getString(map, "apiErrorMessage", "");
        // The code selects the reaction: 1 is success; 435, 439, 530 and 531 toast the server
        // message if there is one; 547 opens avatar upload with request code 0x85B; 564 and 438 do
        // nothing. Any other value, including a missing code read as the default 0, offers a
        // resend, so a response with no code counts as a failed send.
        switch (code) {
            case 1:
                Object json = HashMapUtils.getObject(map, "comment", null);

                if (json != null) {
                    JSONTopicComment comment = (JSONTopicComment) json;
                    // A returned comment carrying prompts shows the task-complete dialog in
                    // addition to the success toast.
                    if (comment.prompts != null && comment.prompts.size() > 0) {
                        DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), comment.prompts);
                    }
                }

                CustomToast.showThrottledShortText(activity, "发送成功");
                Intent intent = new Intent();
                intent.setAction("com.netease.huatian.action.topic_comment_change");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                sender.switchMode(0);
                break;
            case 435:
            case 439:
            case 530:
            case 531:
                if (!TextUtils.isEmpty(apiErrorMessage)) {
                    CustomToast.showThrottledShortText(activity, apiErrorMessage);
                }
                break;
            case 547:
                startActivityForResult(new Intent(getActivity(), UploadAvatarActivity.class), 0x85B);
                AnchorUtil.report(getActivity(), "uploadavatar", "uploadavatar_topic");
                break;
            case 564:
                break;
            case 438:
                break;
            default:
                resendComment(sender, activity);
                break;
        }
        return null;
    }

    /**
     * Asks whether to send again. The right button calls send() on the same MediaSender, which
     * keeps the text already typed, and the left button just dismisses.
     */
    private void resendComment(final MediaSender sender, final Activity activity) {
        CustomDialog dlg = new CustomDialog(activity);
        dlg.setTitle(R.string.topic_send_fail);
        dlg.setMessage(activity.getString(R.string.topic_resend_msg, activity.getString(R.string.topic_comment)));
        dlg.setRightButton(R.string.resend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sender.send();
            }
        });
        dlg.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void onPraise(JSONInvovledTopicList.JSONInvolvedItem involvedItem) {
        togglePraise(involvedItem);
    }

    /**
     * Sends the opposite of the item's current praised state from a background thread, then
     * updates the item on success. Example: praised=false with praiseCount 3 sends true; on
     * success praised becomes true, the count becomes 4 and performPraise is set. Un-praising
     * never lowers the count below zero.
     */
    private void togglePraise(final JSONInvovledTopicList.JSONInvolvedItem involvedItem) {
        ThreadHelp.async(new ThreadHelp.Fun<JSONPraise>() {
            @Override
            public JSONPraise call() {
                if (getActivity() == null) {
                    return null;
                }
                return TopicApis.sendPraise(getActivity(), !involvedItem.praised, involvedItem.comment.id, "4");
            }
        }).subscribe(new Consumer<JSONPraise>() {
            @Override
            public void accept(JSONPraise praise) throws Exception {
                // isPraising is cleared on every outcome, including failure and a detached
                // fragment, before any other check.
                involvedItem.isPraising = false;
                if (getActivity() == null) {
                    return;
                }
                if (praise != null && praise.isSuccess()) {
                    involvedItem.praised = !involvedItem.praised;
                    if (involvedItem.praised) {
                        involvedItem.praiseCount++;
                    } else if (involvedItem.praiseCount > 0) {
                        involvedItem.praiseCount--;
                    }
                    if (involvedItem.praised) {
                        involvedItem.performPraise = true;
                    }
                    // The whole adapter is refreshed because the changed item's position is not
                    // tracked here.
                    adapter.notifyDataSetChanged();

                    // The upload-avatar event is reported only when the avatar check returns
                    // false; the praise itself has already succeeded.
                    if (!ResultParser.isAvatarUploadAllowed(getActivity(), R.string.no_avatar_praise)) {
                        AnchorUtil.report(getActivity(), "uploadavatar", "uploadavatar_topic");
                    }
                    List<String> prompts = praise.prompts;
                    // Task prompts, when present, replace the toast of the server message.
                    if (prompts != null && prompts.size() > 0) {
                        DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), praise.prompts);
                    } else {
                        CustomToast.showThrottledShortText(getActivity(), praise.apiErrorMessage);
                    }

                }
            }
        });
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        // Pull-to-refresh is turned off, so loading happens only through refreshData, retry and
        // load more.
        getRefreshLayout().setRefreshEnable(false);


        adapter = new NewInvolvedTopicAdapter(getContext(), Utils.isCurrentUser(userId));
        adapter.setPraiseOrReplyListener(this);
        setAdapter(adapter);
        setDataHandler(new DefaultDataHandler<Object>(adapter, 10));
        // The presenter must exist before refreshData, which calls it directly.
        presenter = new InvolvedTopicPresenter(this);
        refreshData();

        View contentView = findView(R.id.widget_root_content);
        // The floating button is added only on one's own list and only when the root is a
        // CoordinatorLayout. Credit info is requested up front so it is usually ready by the first
        // tap.
        if (Utils.isCurrentUser(userId) && contentView instanceof CoordinatorLayout) {
            loadCredit();
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView;
            FabHelper helper = new FabHelper();
            helper.addFab(getContext(), coordinatorLayout, getRecyclerView());
            helper.getFabButton().setBackgroundResource(R.drawable.square_action_btn_bg);
            helper.getFabButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry is asynchronous, so this tap's dialog still gets the "-1" code.
                    // Only a later tap sees the loaded values.
                    if ("-1".equals(extraCode)) {
                        loadCredit();
                    }
                    new TopicFabUtil().showPublishDialog(getActivity(), extraCode, extraApiErrorMessage);
                }
            });
        }
    }

    /**
     * Sends a GET to the square-count endpoint. A successful non-null reply stores the extra code
     * and message for the floating button, and a null reply leaves the previous values.
     */
    private void loadCredit() {
        NetApi<JSONSquareCount> request = new NetApi<JSONSquareCount>() {

            @Override
            protected void onSuccess(@Nullable JSONSquareCount t) {
                if (t != null) {
                    extraCode = t.getExtraCode();
                    extraApiErrorMessage = t.getExtraApiErrorMessage();
                }
            }
        };
        request.setUrl(ApiUrls.SQUARE_COUNT);
        request.get();
        Net.executeAsync(request);
    }

    @Override
    public void onDataLoaded(boolean isRefresh, JSONInvovledTopicList jsonInvovledTopicList) {
        // Both refresh and load-more results arrive here, and isRefresh tells the base class
        // whether to replace or append.
        loadData2(isRefresh, jsonInvovledTopicList.dataList);
        onTaskResult(isRefresh, 1);
    }

    private void refreshData() {
        // The loading state is shown before the request so the list shows progress until
        // onDataLoaded or onLoadError.
        showLoading();
        presenter.loadInvolvedTopics(true, lastTime, userId);
    }

    @Override
    public void onLoadError(boolean isRefresh, Throwable e) {
        // TaskState.classifyError maps the throwable to a task state, so the base class can pick
        // the error view.
        onTaskResult(isRefresh, TaskState.classifyError(e));
    }
}
