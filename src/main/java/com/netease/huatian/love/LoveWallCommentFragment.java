/*
 * Shows and manages the comment list for one love-wall viewpoint, identified by the "view_id"
 * argument. Pages of comments are fetched by createdTime cursor and flattened into one adapter
 * list of CommentVo rows, where innerType marks real comments, section titles and a fold row that
 * hides hot comments beyond the third. Two indices, hotFoldIndex and newCommentStart, record where
 * the hot and new sections sit in that list; fold expansion, reply insertion and deletion each
 * shift them so later inserts and divider choices stay aligned. A bottom MediaSender posts new
 * comments or replies through the sender, beforeSender and afterSender callbacks, and a successful
 * post is inserted at the top of the new section. Praise and delete each run their own async
 * request and then update the row or the list.
 */
package com.netease.huatian.love;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallCommentItem;
import com.netease.huatian.love.api.LoveCommentParam;
import com.netease.huatian.love.api.LoveIdeaWallApi;
import com.netease.huatian.module.msgsender.MediaSender;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.topic.CommentUserView;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.FoldingTextView;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rows are all CommentVo values: innerType 0 is a real comment, 1 is a section title whose text
 * sits in innerObject, and 2 is the fold row standing in for hidden hot comments.
 */
public class LoveWallCommentFragment extends RecyclerRefreshFragment<JSONLoveIdeaWallComment.CommentVo> implements MediaSender.SenderInterface {
    protected CommentAdapter commentAdapter;
    /**
     * Comment being replied to; when set, sender passes its commentId as the related id, and null
     * means the comment goes to the viewpoint itself.
     */
    protected JSONLoveIdeaWallComment.CommentVo replyTarget;
    /**
     * Data index of the first new comment, one past the new-section title; for example title,
     * three hot rows, fold row and new title fill indices 0 to 5, so this is 6.
     */
    protected int newCommentStart;
    /**
     * Data index of the last row of the hot section, which is the fold row when more than three
     * hot comments arrived; set to -1 once the fold is expanded.
     */
    protected int hotFoldIndex;
    /**
     * Hot comments from the fourth onward, kept aside until the fold row is clicked.
     */
    protected List<JSONLoveIdeaWallComment.CommentVo> hotFoldComments;
    protected MediaSender mediaSender;
    protected View senderView;
    private String viewId;
    private String userId;
    private CustomProgressDialog progressDialog;

    /**
     * Layout for a real comment row; subclasses may override, as with the two layouts below.
     */
    @LayoutRes
    protected int getItemLayoutRes() {
        return R.layout.love_idea_wall_comment_item;
    }

    @LayoutRes
    protected int getHotFoldLayoutRes() {
        return R.layout.love_idea_wall_comment_dialog_hot_fold_item;
    }

    @LayoutRes
    protected int getTitleLayoutRes() {
        return R.layout.love_idea_wall_comment_dialog_title_item;
    }

    /**
     * Hook with an empty body, called after a delete leaves only a section title, which is then
     * removed too.
     */
    protected void onAfterCommentDeleted() {

    }

    /**
     * Hook with an empty body for binding title rows; innerObject is the string from
     * getCommentTitle.
     */
    protected void bindInnerView(View view, Object innerObject) {

    }

    /**
     * Returns the hot or new section title text used as the innerObject of title rows.
     */
    protected String getCommentTitle(boolean isHot) {
        return ResUtil.getString(isHot ? R.string.love_idea_wall_comment_hot_title : R.string.love_idea_wall_comment_new_title);
    }

    public class CommentAdapter extends ListAdapter<JSONLoveIdeaWallComment.CommentVo> {
        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder<JSONLoveIdeaWallComment.CommentVo> createDataViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a comment row; type 2 is the fold row, whose click is routed to
            // onItemClick, where the hot-fold id branch ignores the position.
            if (viewType == 0) {
                return new LoveIdeaWallCommentViewHolder(inflateItemView(getItemLayoutRes(), parent));
            } else if (viewType == 2) {
                View view = inflateItemView(LoveWallCommentFragment.this.getHotFoldLayoutRes(), parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoveWallCommentFragment.this.onItemClick(view, 0);
                    }
                });
                return new ItemViewHolder<JSONLoveIdeaWallComment.CommentVo>(view);
            }
            // Any other type, in practice the title rows of type 1, gets a plain holder bound
            // through bindInnerView.
            return new ItemViewHolder<JSONLoveIdeaWallComment.CommentVo>(inflateItemView(getTitleLayoutRes(), parent));
        }

        @Override
        public int getBasicItemType(int position) {
            // innerType values other than 1 and 2 are treated as comment rows.
            int type = getItem(position).innerType;
            if (type == 1) {
                return 1;
            } else if (type == 2) {
                return 2;
            }
            return 0;
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                super.bindItem(holder, position);
            } else if (holder.getItemViewType() == 2) {
                // the fold item needs no binding
            } else if (holder.getItemViewType() == 1) {
                // Title rows pass their innerObject to the hook; the fold row needs nothing.
                bindInnerView(holder.itemView, getItem(position).innerObject);
            }
        }

        /**
         * Holder for a real comment row; onItemClick tells its delete, reply and praise views
         * apart by view id.
         */
        public class LoveIdeaWallCommentViewHolder extends ItemViewHolder<JSONLoveIdeaWallComment.CommentVo> {
            View commentLayout;
            CommentUserView userView;
            FoldingTextView contentView;
            TextView parentView;
            View parentDivider;
            TextView deleteView;
            TextView replyView;
            TextView praiseView;
            View marginDivider;
            View fullDivider;

            public LoveIdeaWallCommentViewHolder(View view) {
                super(view);
                commentLayout = findView(R.id.comment_layout);
                userView = new CommentUserView(findView(R.id.comment_user));
                contentView = (FoldingTextView) findView(R.id.comment_content);
                parentView = (TextView) findView(R.id.comment_parent);
                parentDivider = findView(R.id.comment_parent_divider);
                deleteView = (TextView) findView(R.id.comment_delete);
                replyView = (TextView) findView(R.id.comment_reply);
                praiseView = (TextView) findView(R.id.comment_praise);
                marginDivider = findView(R.id.divider_margin);
                fullDivider = findView(R.id.divider_all);
                bindClickListener(deleteView);
                bindClickListener(praiseView);
                bindClickListener(replyView);
            }

            @Override
            public void bindView(Context context, JSONLoveIdeaWallComment.CommentVo data, int position) {
                bindCommentItem(this, data);
                // Compares position + 1 against the section indices: the row just above
                // hotFoldIndex gets no divider, the row just above the new-section title or the
                // last data row gets the full-width divider. With hotFoldIndex 4 and
                // newCommentStart 6, row 3 gets none and row 4 gets the full one.
                position++;
                if (position == hotFoldIndex) {
                    marginDivider.setVisibility(View.GONE);
                    fullDivider.setVisibility(View.GONE);
                } else if (position == newCommentStart - 1 || position == commentAdapter.getDataCount()) {
                    // last item of a section or of the list gets the full-width divider
                    marginDivider.setVisibility(View.GONE);
                    fullDivider.setVisibility(View.VISIBLE);
                } else {
                    marginDivider.setVisibility(View.VISIBLE);
                    fullDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any touch down or up on the list hides the input bar; returning false lets scrolling and
     * item clicks go on.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                hideSenderView();
            }
            return false;
        }
    };

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        getRecyclerView().setOnTouchListener(touchListener);
        // The adapter must exist before the data handler and before any load; the page size of 20
        // matches the pageSize sent and the hasMore test in onCommentsLoaded.
        commentAdapter = new CommentAdapter(getContext());
        setAdapterWithListeners(commentAdapter, true);
        setDataHandler(new DefaultDataHandler<>(commentAdapter, 20));
        senderView = view.findViewById(R.id.love_bottom_send_ll);
        // mediaSender must be created before randomUpdateHintText, which writes its hint.
        mediaSender = MediaSender.create(LoveWallCommentFragment.this, getActivity(), null, LoveWallCommentFragment.this, senderView);
        // At most four images per comment and a text length between 2 and 163 characters.
        mediaSender.setMaxImageNum(4);
        mediaSender.setMaxLength(163);
        mediaSender.setMinLength(2);
        randomUpdateHintText();
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // Cancelling the progress dialog records the cancel in loadingCancelled.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingCancelled = true;
            }
        });
        if (!loadingCancelled) {
            progressDialog.show();
        }
        // First page loads as a refresh, so it rebuilds both sections.
        onRefresh();
    }

    /**
     * Only when a reply target existed is it dropped and the hint reset to a random prompt.
     */
    protected void clearReplyTarget() {
        if (replyTarget != null) {
            replyTarget = null;
            randomUpdateHintText();
        }
    }

    /**
     * Opens the input bar in mode 3, the same mode setReplyHint switches to; both calls are
     * skipped until the view has been created.
     */
    protected void setReplyTarget(JSONLoveIdeaWallComment.CommentVo target) {
        replyTarget = target;
        if (mediaSender != null && senderView != null) {
            senderView.setVisibility(View.VISIBLE);
            mediaSender.switchMode(3);
        }
    }

    /**
     * With a null target, setReplyHint leaves the random hint in place because it only rewrites
     * the hint for a target with a user.
     */
    protected void showCommentInput(JSONLoveIdeaWallComment.CommentVo target) {
        // A null target comments on the viewpoint itself, so an earlier reply target is dropped.
        if (target == null) {
            clearReplyTarget();
        }
        setReplyTarget(target);
        setReplyHint(target);
    }

    /**
     * Scrolls to the first row after the headers, clamped to the last item; with one header and
     * one item it goes to position 0.
     */
    protected void scrollToComments() {
        // Comments start right after the header views.
        if (commentAdapter != null && commentAdapter.getItemCount() > 0) {
            commentAdapter.scrollToPosition(Math.min(commentAdapter.getHeaderCount(), commentAdapter.getItemCount() - 1));
        }
    }

    /**
     * Hides the keyboard as well as the bar, and does nothing if the bar is already hidden.
     */
    protected void hideSenderView() {
        if (senderView != null && senderView.getVisibility() == View.VISIBLE) {
            KeyBoardUtil.hideKeyBoard(getActivity());
            senderView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a hint in the range 0 to length - 1; an empty array would make nextInt throw.
     */
    protected void randomUpdateHintText() {
        String[] hints = getResources().getStringArray(R.array.love_idea_wall_hint);
        int index = new Random(System.currentTimeMillis()).nextInt(hints.length);
        LoveWallCommentFragment.this.mediaSender.setHint(hints[index]);
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        // Expanding swaps the single fold row for the hidden hot comments, so every later row
        // moves by size - 1. With the fold at 4 and seven hidden comments, newCommentStart goes
        // from 6 to 12; hotFoldIndex becomes -1 so this cannot run twice.
        if (id == R.id.love_idea_wall_hot_item) {
            // expand the folded hot comments in place of the fold item
            if (hotFoldIndex >= 0 && hotFoldIndex < commentAdapter.getDataCount() && hotFoldComments != null) {
                // The innerType check guards against an index that no longer points at the fold
                // row.
                if (commentAdapter.getItem(hotFoldIndex).innerType == 2) {
                    commentAdapter.removeItemAt(hotFoldIndex);
                    commentAdapter.addAllItems(hotFoldIndex, hotFoldComments);
                    hotFoldIndex = -1;
                    newCommentStart += hotFoldComments.size() - 1;
                }
            }
            return;
        } else {
            // Other clicks come from a comment row; a null item at that position ends the click.
            JSONLoveIdeaWallComment.CommentVo item = commentAdapter.getItem(position);
            if (item == null) return;
            if (id == R.id.comment_praise) {
                praiseComment(item);
            } else if (id == R.id.comment_reply) {
                setReplyTarget(item);
                setReplyHint(item);
            } else if (id == R.id.comment_delete) {
                showDeleteDialog(item);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result clears the sender's pending media uri and skips the cases below.
        if (resultCode == Activity.RESULT_CANCELED) {
            mediaSender.mediaUri = null;
            return;
        }
        switch (requestCode) {
            // Image picker result: the chosen images come back under "choose_data_list" and
            // replace the sender's selection.
            case 1002:
                Bundle b = data.getExtras();
                List<ImageBean> resultList = (ArrayList<ImageBean>) b
                        .getSerializable("choose_data_list");
                mediaSender.setSelectedImages((ArrayList<ImageBean>) resultList);
                break;
            // Here the result code must also be 2139 before the message is read; an empty message
            // shows nothing.
            case 2139:
                if (resultCode == 2139) {
                    String msg = data.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                        AnchorUtil.report(getActivity(), "uploadavatar", "uploadedavatar_topic");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    /**
     * State -3 is the empty state; its text is swapped for the comment-specific empty hint.
     */
    @Override
    public void onStateViewFound(View stateView, int state) {
        super.onStateViewFound(stateView, state);
        // -3 is the empty state
        if (state == -3) {
            TextView emptyHint = (TextView) stateView.findViewById(R.id.widget_text_content);
            if (emptyHint != null) {
                emptyHint.setText(R.string.love_idea_wall_comment_empty);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadComments(true);
    }

    /**
     * A refresh sends createdTime -1; a load-more sends the createdTime of the last data row as
     * the cursor. Both fetch 20 rows and pass the outcome to onCommentsLoaded, but only while the
     * activity is still usable.
     */
    public void loadComments(final boolean refresh) {
        NetApi api = new NetApi<JSONLoveIdeaWallComment>() {
            @Override
            protected boolean onError(NetException e) {
                if (Utils.isActivityUnusable(getActivity())) {
                    // Returning false when the activity is gone leaves the error to the default
                    // handling and skips the list update.
                    return false;
                }
                onCommentsLoaded(refresh, null, e);
                return true;
            }

            @Override
            protected void onSuccess(JSONLoveIdeaWallComment object) {
                if (Utils.isActivityUnusable(getActivity())) return;
                onCommentsLoaded(refresh, object, null);
            }
        };
        api.addParam("viewId", viewId);
        api.addParam("createdTime", refresh ? -1L : getLastCreatedTime());
        api.addParam("pageSize", 20);
        api.setUrl(ApiUrls.LOVE_WALL_COMMENT_LIST);
        api.get();
        Net.executeAsync(api);
    }

    /**
     * Returns the createdTime of the last data row, whichever section it is in, or -1 for an empty
     * list.
     */
    private long getLastCreatedTime() {
        int count = commentAdapter.getDataCount();
        return count > 0 ? commentAdapter.getItem(count - 1).createdTime : -1;
    }

    /**
     * On refresh the list is rebuilt as hot title, up to three hot rows plus a fold row, new
     * title, then new comments. With five hot and twenty new comments: title at 0, hot at 1 to 3,
     * fold at 4 (hotFoldIndex 4), new title at 5, newCommentStart 6, 26 rows. A load-more only
     * appends new comments.
     */
    protected void onCommentsLoaded(boolean refresh, JSONLoveIdeaWallComment ret, Exception e) {
        if (e == null) {
            List<JSONLoveIdeaWallComment.CommentVo> data = new ArrayList<>();
            if (ret.data != null) {
                if (refresh) {
                    if (ret.data.hotComment != null) {
                        JSONLoveIdeaWallComment.CommentVo vo = new JSONLoveIdeaWallComment.CommentVo();
                        vo.innerType = 1;
                        vo.innerObject = getCommentTitle(true);
                        data.add(vo);
                        // At most 30 hot comments are kept, so at most 27 can be folded.
                        if (ret.data.hotComment.size() > 30) {
                            ret.data.hotComment = ret.data.hotComment.subList(0, 30);
                        }
                        List<JSONLoveIdeaWallComment.CommentVo> hot = null;
                        // show three hot comments, fold the rest behind a fold item
                        if (ret.data.hotComment.size() > 3) {
                            hot = new ArrayList<JSONLoveIdeaWallComment.CommentVo>(ret.data.hotComment.subList(0, 3));
                            hotFoldComments = new ArrayList<>(ret.data.hotComment.subList(3, ret.data.hotComment.size()));
                            vo = new JSONLoveIdeaWallComment.CommentVo();
                            vo.innerType = 2;
                            hot.add(vo);
                        } else {
                            hot = ret.data.hotComment;
                        }
                        data.addAll(hot);
                        // Set without a fold too, in which case it points at the last hot comment.
                        hotFoldIndex = data.size() - 1;
                    }
                    if (ret.data.newComment != null) {
                        JSONLoveIdeaWallComment.CommentVo vo = new JSONLoveIdeaWallComment.CommentVo();
                        vo.innerType = 1;
                        vo.innerObject = getCommentTitle(false);
                        data.add(vo);
                        // Recorded before adding the new comments, so it is the index just past
                        // the title.
                        newCommentStart = data.size();
                        data.addAll(ret.data.newComment);
                    }
                } else if (ret.data.newComment != null) {
                    data.addAll(ret.data.newComment);
                }
            }
            // Only a full page of 20 new comments lets another page load; hot comments never
            // count.
            boolean hasMore = ret.data != null && ret.data.newComment != null && ret.data.newComment.size() >= 20;
            loadData2(refresh, data);
            // Reports success (1) to the base fragment after handing over the rows; a failure
            // reports 2 instead.
            onTaskResult(refresh, 1);
            setLoadEnable2(hasMore);
        } else {
            onTaskResult(refresh, 2);
        }
    }

    /**
     * Nicknames are shortened to six characters for the reply hint; without an item or user the
     * hint is left as it is.
     */
    private void setReplyHint(JSONLoveIdeaWallComment.CommentVo item) {
        if (mediaSender != null) {
            mediaSender.switchMode(3);
            if (item != null && item.user != null) {
                String nickName = StringUtils.ellipsize(item.user.nickName, 6);
                mediaSender.setHint(ResUtil.getFormattedString(R.string.reply_comment_2, nickName));
            }
        }
    }

    /**
     * On an empty list nothing can be placed, so the whole list is reloaded instead.
     */
    protected void insertReplyComment(JSONLoveIdeaWallComment.CommentVo vo) {
        if (commentAdapter.getDataCount() == 0) {
            onRefresh();
        } else if (!commentAdapter.isPositionOutOfBounds(newCommentStart) || newCommentStart == commentAdapter.getDataCount()) {
            // The reply goes to the top of the new-comment section, just below its title. The
            // scroll target is one row earlier so that the title stays in view. If newCommentStart
            // is beyond the end of the list, nothing is inserted.
            commentAdapter.addItem(newCommentStart, vo);
            commentAdapter.scrollToPosition(commentAdapter.getHeaderCount() + newCommentStart - 1);
        }
    }

    /**
     * Asks for confirmation and deletes only on the right button; without an activity nothing is
     * shown.
     */
    private void showDeleteDialog(final JSONLoveIdeaWallComment.CommentVo commentVo) {
        final Activity context = getActivity();
        if (context == null) return;
        final CustomDialog d = new CustomDialog(context);
        d.setCancelable(true);
        d.setMessageRes(R.string.love_idea_wall_viewpoint_comment_delete);
        d.setLeftButton(R.string.cancel, null);
        d.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(commentVo);
            }
        });
        d.show();
    }

    /**
     * Broadcasts message 1062 with the comment id through SFBridgeManager.
     */
    protected void onCommentDeleted(JSONLoveIdeaWallComment.CommentVo commentVo) {
        if (commentVo != null) {
            SFBridgeManager.send(1062, commentVo.commentId);
        }
    }

    /**
     * Bcode 0 or 14 both remove the row. The index is read before removal so the section indices
     * can be moved back: deleting a hot comment at 2 moves newCommentStart from 6 to 5 and
     * hotFoldIndex from 4 to 3.
     */
    private void deleteComment(final JSONLoveIdeaWallComment.CommentVo commentVo) {
        NetApi api = new NetApi<JSONBCode>() {
            @Override
            protected boolean onError(NetException e) {
                CustomToast.showShortToast(R.string.net_err);
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONBCode object) {
                switch (object.bcode) {
                    case 0:
                    case 14:
                        onCommentDeleted(commentVo);
                        int index = indexOfComment(commentVo);
                        commentAdapter.removeItem(commentVo);
                        if (index >= 0 && index < newCommentStart) {
                            newCommentStart--;
                        }
                        if (index >= 0 && index < hotFoldIndex) {
                            hotFoldIndex--;
                        }
                        // only the section title is left
                        if (commentAdapter.getDataCount() == 1 && commentAdapter.getItem(0).innerType == 1) {
                            commentAdapter.removeItemAt(0);
                            onAfterCommentDeleted();
                        }
                        // Any other bcode only shows a request error and leaves the list
                        // unchanged.
                        CustomToast.showShortToast(R.string.dynamic_delete_succeeded);
                        break;
                    default:
                        CustomToast.showShortToast(R.string.req_err);
                        break;
                }
            }
        };
        api.addParam("commentId", commentVo.commentId);
        api.setUrl(ApiUrls.LOVE_WALL_COMMENT_DELETE);
        api.get();
        Net.executeAsync(api);
    }

    /**
     * Finds the row by equals, scanning data rows in order; returns -1 when absent.
     */
    private int indexOfComment(JSONLoveIdeaWallComment.CommentVo commentVo) {
        for (int i = 0; i < commentAdapter.getDataCount(); i++) {
            if (commentVo.equals(commentAdapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Toggles the praise: type 1 sends a praise and 2 withdraws it. Bcode 12 on praise and 13 on
     * withdraw are taken as the state already being set, so the flag changes but the count does
     * not; bcode 17 shows a can't-praise-yourself toast.
     */
    private void praiseComment(final JSONLoveIdeaWallComment.CommentVo comment) {
        final boolean praise = !comment.isPraise;
        if (praise) {
            AnchorUtil.onEvent("loveview_likethecomment");
        }
        NetApi api = new NetApi<JSONBCode>() {
            @Override
            protected boolean onError(NetException e) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONBCode object) {
                // 12 and 13 mean the praise state is already what was asked for
                if (object.isBCodeSuccess() || (praise && object.bcode == 12) || (!praise && object.bcode == 13)) {
                    comment.isPraise = praise;
                    if (object.isBCodeSuccess()) {
                        // Only a plain success moves the count, by one either way.
                        comment.praiseCount = praise ? comment.praiseCount + 1 : comment.praiseCount - 1;
                    }
                    commentAdapter.notifyDataSetChanged();
                } else if (object.bcode == 17) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.love_idea_wall_praise_myself_fail);
                }
            }
        };
        api.addParam("commentId", comment.commentId);
        api.addParam("type", String.valueOf(praise ? 1 : 2));
        api.setUrl(ApiUrls.LOVE_WALL_COMMENT_PRAISE);
        Net.executeAsync(api);
    }

    /**
     * The context is taken from the holder; a null comment leaves the row as it was.
     */
    private void bindCommentItem(CommentAdapter.LoveIdeaWallCommentViewHolder holder, JSONLoveIdeaWallComment.CommentVo comment) {
        Context context = holder.contentView.getContext();
        if (comment == null) return;
        bindCommentView(context, holder, comment);
    }

    private void bindCommentView(Context context, CommentAdapter.LoveIdeaWallCommentViewHolder holder, JSONLoveIdeaWallComment.CommentVo comment) {
        holder.userView.setTime(comment.createdTime);
        // The flag is true when the comment's userId equals the "user_id" argument.
        holder.userView.bindUser(comment.user, userId != null && userId.equals(comment.userId));
        if (comment.deleted) {
            // Deleted comments keep their row but show a fixed placeholder text.
            holder.contentView.setText(context.getString(R.string.comment_deleted_content));
        } else {
            holder.contentView.setText(comment.getSpannable(context, holder.contentView));
        }
        // The delete action shows only on comments written by the current user.
        if (comment.user != null && Utils.isCurrentUser(comment.user.id)) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // Each action view carries the comment so a recycled row always refers to its current
        // data.
        holder.deleteView.setTag(comment);
        holder.praiseView.setTag(comment);
        holder.replyView.setTag(comment);

        // the praise icon is only reset when the praise state changes
        Boolean praise = (Boolean) holder.praiseView.getTag(-1);
        if (praise == null || praise.booleanValue() != comment.isPraise) {
            holder.praiseView.setTag(-1, comment.isPraise);
            Drawable drawable = getResources().getDrawable(comment.isPraise ? R.drawable.home_praised : R.drawable.home_praise_normal);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.praiseView.setCompoundDrawables(drawable, null, null, null);
        }
        // A zero or negative count shows the praise label instead of a number.
        if (comment.praiseCount > 0) {
            holder.praiseView.setText(NumberFormatUtil.formatNumber(comment.praiseCount));
        } else {
            holder.praiseView.setText(R.string.love_idea_wall_msg_item_praise);
        }

        // The quoted parent and its divider show only when the parent exists and has content.
        if (comment.parent != null && comment.parent.content != null) {
            holder.parentView.setVisibility(View.VISIBLE);
            holder.parentDivider.setVisibility(View.VISIBLE);
            holder.parentView.setText(comment.getParentSpannable(context, holder.parentView));
        } else {
            holder.parentDivider.setVisibility(View.GONE);
            holder.parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Set when the progress dialog is cancelled and checked before the dialog is shown.
     */
    private boolean loadingCancelled = true;

    @Override
    public Object sender(ArrayList<ImageBean> imgList) {
        String message = mediaSender.getText();
        LoveCommentParam param = new LoveCommentParam(viewId, message);
        if (replyTarget != null) {
            param.setRelatedId(replyTarget.commentId);
        }
        return LoveIdeaWallApi.sendComment(getActivity(), param);
    }

    @Override
    public void beforeSender() {
        showLoadingDialog(true);
        AnchorUtil.report(getActivity(), "topic", "topic_reply");
    }

    @Override
    public Object afterSender(Object result) {
        return handleCommentResult(mediaSender, result);
    }

    /**
     * Code 1 closes the input, toasts and inserts the new comment; 573 shows a blocked-user toast;
     * 564 does nothing; any other code, including one that does not parse and so stays 0, or a
     * result that is not JSONBaseData, offers a resend. A detached fragment returns at once.
     */
    private Object handleCommentResult(final MediaSender sender, Object rst) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        showLoadingDialog(false);
        if (rst != null && rst instanceof JSONBaseData) {
            JSONLoveIdeaWallCommentItem vo = (JSONLoveIdeaWallCommentItem) rst;
            if (JSONBase.isSuccess(vo)) {
                // A successful result is also broadcast as message 1061 with the returned item.
                SFBridgeManager.send(1061, vo);
            }
            int code = 0;
            try {
                code = Integer.parseInt(vo.code);
            } catch (NumberFormatException e) {
            }
            String msg = vo.apiErrorMessage;
            switch (code) {
                case 1:
                    CustomToast.showThrottledShortToast(activity, R.string.index_message_send_success);
                    sender.switchMode(0);
                    hideSenderView();
                    insertReplyComment(vo.getData());
                    break;
                case 573:
                    CustomToast.showTextImmediately(AppUtil.getApplication(), ResUtil.getString(R.string.love_user_black_or_blocked));
                    break;
                case 564:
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

    /**
     * Resend calls sender.send() again, which goes through beforeSender, sender and afterSender
     * once more.
     */
    private void resendComment(final MediaSender sender, Activity activity) {
        CustomDialog d = new CustomDialog(activity);
        d.setTitle(R.string.topic_send_fail);
        d.setMessage(activity.getString(R.string.topic_resend_msg, activity.getString(R.string.topic_comment)));
        d.setRightButton(R.string.resend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sender.send();
            }
        });
        d.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        d.show();
    }

    /**
     * The keyboard starts hidden and the window resizes for it; missing arguments default viewId
     * and userId to an empty string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setContentFragment(this);
        }
        viewId = BundleUtils.getStringOrDefault(getArguments(), "view_id", "");
        userId = BundleUtils.getStringOrDefault(getArguments(), "user_id", "");
    }

    /**
     * The keyboard is hidden along with the view so it does not stay open after leaving.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyBoardUtil.hideKeyBoard(getActivity());
    }

    /**
     * Returns the input bar to mode 0 whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaSender != null) {
            mediaSender.switchMode(0);
        }
    }
}
