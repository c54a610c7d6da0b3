/*
 * Shows one paged list of idea-wall notices, either praises or comments depending on the
 * noticeType argument, fetched from the viewpoint notice endpoint with a createdTime cursor.
 * loadNotices builds each request and onNoticesLoaded post-processes the page: it may splice in
 * one locally built divider row (innerType 1) after the notice matching the server's
 * lastVisitTime, then hands the page to the base class through loadData2. For the comments list
 * (noticeType 2) a MediaSender bar lets the user reply: showReplyBox sets replyTarget, sender()
 * builds the request from it, and afterSender passes the result to handleCommentResult. MsgAdapter
 * picks the divider layout or a CommentViewHolder for each row.
 */
package com.netease.huatian.love;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONViewpointNotice;
import com.netease.huatian.jsonbean.JSONViewpointNoticeList;
import com.netease.huatian.love.api.LoveCommentParam;
import com.netease.huatian.love.api.LoveIdeaWallApi;
import com.netease.huatian.love.viewpoint.LoveIdeaWallViewpointDetailFragment;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.topic.CommentUserView;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

public class LoveIdeaWallMsgListFragment extends RecyclerRefreshFragment<JSONViewpointNotice> implements MediaSender.SenderInterface
{

    /**
     * 1 requests "praises" and any other value requests "comments"; only 2 creates the reply bar,
     * and the holder hides its options row only for 1.
     */
    private int noticeType;
    private MsgAdapter adapter;
    private MediaSender mediaSender;
    protected View senderView;
    /**
     * Set by showReplyBox and read by sender(), so a reply can only be sent after a row's reply
     * button has been used.
     */
    JSONViewpointNotice replyTarget;
    /**
     * The synthetic divider row; it is created only while this is null, and removing it from the
     * adapter does not reset it, so at most one is created per fragment instance.
     */
    private JSONViewpointNotice dividerNotice;
    private boolean dividerShown = false;

    /**
     * The value is stored under the same "noticeType" key that handleArguments reads back.
     */
    public static LoveIdeaWallMsgListFragment newInstance(int innerType)
    {
        LoveIdeaWallMsgListFragment fragment = new LoveIdeaWallMsgListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("noticeType", innerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments)
    {
        noticeType = arguments.getInt("noticeType");
    }

    @Override
    public void onLoadMore()
    {
        loadNotices(false);
    }

    @Override
    public void onStateViewFound(View stateView, int state)
    {
        super.onStateViewFound(stateView, state);
        if(state == -3) {
            TextView contentView = stateView.findViewById(R.id.widget_text_content);
            if (contentView != null) {
                contentView.setText("暂时还没有消息");
            }
        }
    }

    /**
     * Cursor -1 is sent on reload or when the adapter is empty; otherwise it is the createdTime of
     * the last real row. Relies on adapter having been created in onFragmentViewCreated.
     */
    public void loadNotices(final boolean isReload)
    {
        long cursor = -1;
        if (!isReload && !adapter.isDataEmpty()) {
            JSONViewpointNotice lastItem = adapter.getLastItem();
            // The divider row is built locally with only innerType set, so a trailing divider is
            // skipped in favour of the row before it. Example: rows at times 500, 400, then
            // divider gives cursor 400. A divider that is the only row is still used.
            if (lastItem.innerType == 1 && adapter.getDataCount() > 1) {
                lastItem = adapter.getItem(adapter.getDataCount() - 2);
            }
            cursor = lastItem.createdTime;
        }
        NetApi<JSONViewpointNoticeList> api = new NetApi<JSONViewpointNoticeList>()
        {
            @Override
            protected boolean onError(NetException exception)
            {
                // The error is forwarded only while the activity is usable, but super.onError runs
                // in every case.
                if (!Utils.isActivityUnusable(getActivity())) {
                    onNoticesLoaded(isReload, null, exception);
                }
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONViewpointNoticeList result)
            {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                onNoticesLoaded(isReload, result, null);
            }
        };
        api.addParam("cursor", cursor);
        api.addParam("noticeType", noticeType == 1 ? "praises" : "comments");
        // Page size 20 must match the hasMore threshold below and the DefaultDataHandler page
        // size.
        api.addParam("pageSize", 20);
        api.setUrl(ApiUrls.VIEWPOINT_NOTICE_LIST);
        Net.executeAsync(api);
    }

    public void onNoticesLoaded(boolean isReload, JSONViewpointNoticeList result, Exception err)
    {
        if(err == null) {
            List<JSONViewpointNotice> list = null;
            boolean hasMore;
            long lastVisitTime = 0;
            if(result != null && result.data != null) {
                list = result.data.notices;
                lastVisitTime = result.data.lastVisitTime;
            }
            // A page of exactly 20 counts as having more; a short, empty or missing page ends
            // paging.
            hasMore = list != null && list.size() >= 20;

            // insert a divider after the notice matching the last visit time
            if(lastVisitTime > 0 && list != null && !list.isEmpty()) {
                // Example: lastVisitTime 300 and page times 500, 400, 300, 200 give a match at
                // index 2, so the divider goes in at 3, between 300 and 200. Only the first match
                // counts.
                int dividerPos = -1;
                for (int i = 0; i < list.size(); i++) {
                    JSONViewpointNotice item = list.get(i);
                    if(lastVisitTime == item.createdTime) {
                        dividerPos = i + 1;
                        break;
                    }
                }
                // A match on the final row gives dividerPos equal to the size; the divider is then
                // added only if more pages follow, so a last page never ends with it. Note that
                // the server's list itself is modified.
                if(dividerPos > 0 && dividerNotice == null &&
                    (dividerPos < list.size() || hasMore)) {
                    dividerNotice = new JSONViewpointNotice();
                    dividerNotice.innerType = 1;
                    list.add(dividerPos, dividerNotice);
                }
            }
            if (isReload) {
                // Only a reload sends the mark-read event, using bridge message 1072 with this
                // list's notice type.
                LoveIdeaWallMsgMarkReadEvent event = new LoveIdeaWallMsgMarkReadEvent(noticeType);
                SFBridgeManager.send(1072, event);
            } else if (!hasMore && (list == null || list.isEmpty())) {
                JSONViewpointNotice lastItem = adapter.getLastItem();
                if (lastItem != null && lastItem.innerType == 1) {
                    adapter.removeItemAt(adapter.getLastPosition());
                }
            }
            loadData2(isReload, list);
            // The success path reports state 1 to the base class, while errors are mapped through
            // TaskState.classifyError.
            onTaskResult(isReload, 1);
        } else {
            onTaskResult(isReload, TaskState.classifyError(err));
        }
    }

    /**
     * Despite its name, this waits 500 ms and then removes the divider row from the adapter.
     * dividerShown is set only when that delayed task runs, so calls made before it runs are not
     * blocked.
     */
    public void showUnreadDivider()
    {
        if(dividerNotice != null && !dividerShown) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dividerShown = true;
                    adapter.removeItem(dividerNotice);
                }
            }, 500);
        }
    }

    /**
     * Requests the opposite of the notice's current praise state: type 1 praises, type 2
     * withdraws. Notices without a comment are ignored, and deleted ones only show a toast.
     */
    private void togglePraise(final JSONViewpointNotice notice)
    {
        if (notice.comment == null) {
            return;
        }
        if (notice.isDeleted()) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.love_idea_wall_viewpoint_deleted_tips);
            return;
        }
        final boolean isPraise = !notice.isPraise;
        NetApi<JSONBCode> api = new NetApi<JSONBCode>() {
            @Override
            protected boolean onError(NetException exception)
            {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONBCode result)
            {
                // The notice object is updated in place and then redrawn. Besides plain success,
                // bcode 12 when praising and bcode 13 when withdrawing also apply the new state.
                // bcode 17 shows a failure toast, and any other bcode leaves the row unchanged
                // without a message.
                if (result.isBCodeSuccess()) {
                    notice.isPraise = isPraise;
                    adapter.updateItem(notice);
                } else if ((isPraise && result.bcode == 12) || (!isPraise && result.bcode == 13)) {
                    notice.isPraise = isPraise;
                    adapter.updateItem(notice);
                } else if (result.bcode == 17) {
                    CustomToast.showThrottledShortToast(getActivity(),
                            R.string.love_idea_wall_praise_myself_fail);
                }
            }
        };
        api.addParam("commentId", notice.comment.commentId);
        api.addParam("type", String.valueOf(isPraise ? 1 : 2));

        api.setUrl(ApiUrls.VIEWPOINT_COMMENT_PRAISE);

        Net.executeAsync(api);
    }

    /**
     * replyTarget is set even when no sender exists (any list except type 2), but the bar is only
     * shown when both mediaSender and senderView were created.
     */
    protected void showReplyBox(JSONViewpointNotice notice)
    {
        if (notice.isDeleted()) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.love_idea_wall_viewpoint_deleted_tips);
            return;
        }
        replyTarget = notice;
        if (mediaSender != null && senderView != null) {
            senderView.setVisibility(View.VISIBLE);
            mediaSender.switchMode(3);
            // A notice without a user gets an empty name in the hint.
            mediaSender.setHint(ResUtil.getFormattedString(R.string.reply_comment_2, notice.user == null ? "" : notice.user.nickName));
        }
    }

    @Override
    public Object afterSender(Object result)
    {
        return handleCommentResult(mediaSender, result);
    }

    @Override
    public void beforeSender()
    {
        showLoadingDialog(true);
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Routing is by the clicked view's id; positions with no item are ignored.
        final int id = view.getId();
        final JSONViewpointNotice item = adapter.getItem(position);
        if(item == null) {
            return;
        }
        if(id == R.id.tv_praise) {
            togglePraise(item);
        } else if(id == R.id.tv_comment) {
            showReplyBox(item);
        } else if(id == R.id.tv_content || id == R.id.tv_reply_content) {
            if(item.isDeleted()) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.love_idea_wall_viewpoint_deleted_tips);
            } else {
                // The author id passed along is null when the notice carries no viewpoint.
                LoveIdeaWallViewpointDetailFragment.startDetail(getContext(), item.getViewId(),
                    item.view == null ? null : item.view.userId);
            }
        }
    }

    /**
     * Always returns null. The server code string is parsed as an int; a null or non-numeric code
     * throws NumberFormatException, leaves code at 0 and falls to the default resend prompt.
     */
    private Object handleCommentResult(MediaSender sender, Object object)
    {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            showLoadingDialog(false);
            if (object != null && object instanceof JSONBCode) {
                JSONBCode result = (JSONBCode) object;
                int code = 0;
                try {
                    code = Integer.parseInt(result.code);
                } catch (NumberFormatException ex) {
                }
                String msg = result.apiErrorMessage;
                switch (code) {
                // Code 1 shows a success toast, resets the sender to mode 0 and hides the bar. 564
                // does nothing, and 573 shows a toast through the application context.
                case 1:
                    CustomToast.showThrottledShortToast(activity, R.string.index_message_send_success);
                    sender.switchMode(0);
                    hideSenderView();
                    break;
                case 564:
                    break;
                case 573:
                    CustomToast.showTextImmediately(AppUtil.getApplication(),
                        ResUtil.getString(R.string.love_user_black_or_blocked));
                    break;
                default:
                    resendComment(sender, activity);
                    break;
                }
            } else {
                resendComment(sender, activity);
            }
            return null;
        }
    }

    /**
     * Resend calls sender.send() again, so the text still held by the sender is resubmitted.
     * Cancel only closes the dialog.
     */
    private void resendComment(final MediaSender sender, Activity activity)
    {
        CustomDialog dlg = new CustomDialog(activity);
        dlg.setTitle(R.string.topic_send_fail);
        dlg.setMessage(activity.getString(R.string.topic_resend_msg, activity.getString(R.string.topic_comment)));
        dlg.setRightButton(R.string.resend, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dlgI, int which)
            {
                sender.send();
            }
        });
        dlg.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    public void onLazyLoad()
    {
        // A lazy first load is a full reload, which also sends the mark-read event.
        onRefresh();
    }

    @Override
    public void onPause()
    {
        // Resets the sender to mode 0 when the fragment leaves the foreground; the bar's own
        // visibility is left unchanged.
        super.onPause();
        if (mediaSender != null) {
            mediaSender.switchMode(0);
        }
    }

    /**
     * Does nothing unless the bar is visible; the keyboard is hidden before the bar goes away.
     */
    private void hideSenderView()
    {
        if (senderView != null) {
            if (senderView.getVisibility() == View.VISIBLE) {
                KeyBoardUtil.hideKeyBoard(getActivity());
                senderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh()
    {
        loadNotices(true);
    }

    @Override
    public Object sender(ArrayList<ImageBean> imageList)
    {
        // Needs replyTarget to be set. The comment targets the notice's viewpoint, and when the
        // notice has a comment its id is set as the related id so the post replies to that
        // comment.
        String content = mediaSender.getText();
        LoveCommentParam param = new LoveCommentParam(replyTarget.getViewId(), content);
        if(replyTarget.comment != null) {
            param.setRelatedId(replyTarget.comment.commentId);
        }
        return LoveIdeaWallApi.sendComment(getActivity(), param);
    }

    @Override
    public boolean hasToolbar()
    {
        return false;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.love_idea_wall_msg;
    }

    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onFragmentViewCreated(rootView, savedInstanceState);
        // Only the comments list gets a sender: up to 4 images and text of 2 to 163 characters.
        if(noticeType == 2) {
            senderView = rootView.findViewById(R.id.love_bottom_send_ll);
            mediaSender = MediaSender.create(this, getActivity(), null, this, senderView);
            mediaSender.setMaxImageNum(4);
            mediaSender.setMaxLength(163);
            mediaSender.setMinLength(2);
            // A down or up touch on the list hides the reply bar; returning false leaves scrolling
            // and item clicks to run as usual.
            getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        hideSenderView();
                    }
                    return false;
                }
            });
        }
        // The adapter and the data handler, both with page size 20, are created here and must
        // exist before any loadNotices call.
        adapter = new MsgAdapter(getContext(), noticeType);
        setAdapterWithListeners(adapter, true);
        setDataHandler(new DefaultDataHandler<>(adapter, 20));
        showLoading();
    }

    /**
     * View type 1 marks divider rows and inflates the history layout with a plain holder; every
     * other row uses CommentViewHolder with the list's notice type.
     */
    public static class MsgAdapter extends ListAdapter<JSONViewpointNotice>
    {
        int type;

        public MsgAdapter(Context context, int type)
        {
            super(context);
            this.type = type;
        }

        @Override
        public ItemViewHolder<JSONViewpointNotice> createDataViewHolder(ViewGroup parent, int itemViewType)
        {

            if(itemViewType == 1) {
                return new ItemViewHolder<>(inflateItemView(R.layout.love_idea_wall_msg_history_item, parent));
            } else {
                return new CommentViewHolder(inflateItemView(R.layout.love_idea_wall_msg_list_item, parent), type);
            }
        }

        @Override
        public int getBasicItemType(int position)
        {
            JSONViewpointNotice item = getItem(position);
            // A divider row is recognised only by innerType 1, the value onNoticesLoaded gives it.
            if (item.innerType == 1) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    /**
     * For type 1 (praises) the praise and reply options are hidden and a spacer is shown;
     * otherwise the options are shown and the spacer hidden. Clicks on the bound views go to the
     * fragment's onItemClick.
     */
    public static class CommentViewHolder extends ItemViewHolder<JSONViewpointNotice>
    {
        int type;
        CommentUserView userView;
        TextView contentView;
        View commentLayout;
        TextView replyContentView;
        TextView praiseView;
        TextView commentView;

        public CommentViewHolder(View itemView, int type)
        {
            super(itemView);
            this.type = type;
            commentLayout = itemView.findViewById(R.id.comment_layout);
            userView = new CommentUserView(itemView.findViewById(R.id.comment_user));
            contentView = itemView.findViewById(R.id.tv_content);
            replyContentView = itemView.findViewById(R.id.tv_reply_content);
            View optionsLayout = itemView.findViewById(R.id.layout_options);
            praiseView = optionsLayout.findViewById(R.id.tv_praise);
            commentView = optionsLayout.findViewById(R.id.tv_comment);
            View spaceDivider = itemView.findViewById(R.id.space_divider);
            if(type == 1) {
                optionsLayout.setVisibility(View.GONE);
                spaceDivider.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.VISIBLE);
                spaceDivider.setVisibility(View.GONE);
            }
            bindClickListener(praiseView);
            bindClickListener(commentView);
            bindClickListener(contentView);
            bindClickListener(replyContentView);
            bindClickListener(userView.getAvatar());
        }

        @Override
        public void bindView(Context context, JSONViewpointNotice item, int position)
        {
            // The target text and user header are filled for every type; the rest depends on the
            // list type.
            replyContentView.setText(item.getTargetSpannable(getContext3(), replyContentView));
            userView.setTimeText(item.createdTimeStr);
            userView.bindUser(item.user, item.isTopicMaster());
            if(type == 2) {
                // A notice without a comment clears the content so a recycled row does not keep
                // the previous item's text.
                if (item.comment == null) {
                    contentView.setText(null);
                } else {
                    contentView.setText(item.getSpannable(getContext3(), contentView));
                }

                Drawable praiseIcon = ResUtil.getDrawable(item.isPraise ?
                        R.drawable.home_praised : R.drawable.home_praise_normal);
                {
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set to the intrinsic size first.
                    praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                    praiseView.setCompoundDrawables(praiseIcon, null, null, null);
                }
            } else {
                // Praise lists show the praise text in the content view instead of a comment.
                contentView.setText(item.getPraiseSpannable());
            }
        }
    }
}
