/*
 * Shows the love-wall comment list as an overlay dialog, reusing LoveWallCommentFragment's
 * loading, posting and deletion while supplying its own layouts, title text and a few hooks.
 * onFragmentViewCreated shows the sender bar, sets the dialog box's bottom margin to the send
 * bar's measured height once layout is done, and darkens the backdrop after 200 ms. Tapping the
 * backdrop or the close icon hides the fragment by the tag "love_comment_list". Deleting a comment
 * reloads the whole list through onRefresh.
 */
package com.netease.huatian.love;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.FragmentUtils;
import com.netease.huatian.view.FixRelativeLayout;

public class LoveWallCommentDialogFragment extends LoveWallCommentFragment {

    /**
     * These flags are read only in onFragmentViewCreated to pick the header text; when both are
     * false, the general comment title is shown.
     */
    private boolean isLatestComment = false;
    private boolean isHottestComment = false;

    @Override
    protected String getCommentTitle(boolean isLatestComment) {
        return ResUtil.getString(isLatestComment ? R.string.hottest_comment : R.string.latest_comment);
    }

    @Override
    protected void onAfterCommentDeleted() {
        super.onAfterCommentDeleted();
        // Reloads from the server so the list and counts match after a deletion.
        onRefresh();
    }


    @Override
    protected void onCommentsLoaded(boolean loadMore, JSONLoveIdeaWallComment jData, Exception e) {
        super.onCommentsLoaded(loadMore, jData, e);
    }

    @Override
    protected void insertReplyComment(JSONLoveIdeaWallComment.CommentVo comment) {
        AnchorUtil.onEvent("publishthecomment_fromcommentpopup");
        // An empty list switches to the loading state before the base class inserts the reply.
        if (adapter.isDataEmpty()) {
            showLoading();
        }
        super.insertReplyComment(comment);
    }

    @Override
    protected void bindInnerView(View containerView, @Nullable Object object) {
        TextView subTitleTv = containerView.findViewById(R.id.love_idea_wall_sub_title_tv);
        // object must be a String; any other type fails on the cast.
        subTitleTv.setText((String) object);
    }

    @Override
    protected void hideSenderView() {
        // Clears the pending reply target before hiding the keyboard.
        clearReplyTarget();
        KeyBoardUtil.hideKeyBoard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the dim backdrop set in onFragmentViewCreated back to transparent.
        if (getView() != null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onFragmentViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        //背景颜色
        getRecyclerView().setBackgroundColor(0xfff8f8f8);
        TextView topicTitleTv = view.findViewById(R.id.love_topic_title_tv);
        if (isLatestComment)
            topicTitleTv.setText(R.string.latest_comment);
        else if (isHottestComment)
            topicTitleTv.setText(R.string.hottest_comment);
        else
            topicTitleTv.setText(R.string.love_idea_wall_comment_title);
        // A tap on the root view, which acts as the backdrop, hides the dialog; the tag must match
        // the one the fragment was added with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.hideFragment(getActivity(), "love_comment_list");
            }
        });
        view.findViewById(R.id.love_wall_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.hideFragment(getActivity(), "love_comment_list");
            }
        });
        senderView.setVisibility(View.VISIBLE);
        senderView.setFocusableInTouchMode(true);
        senderView.setFocusable(true);

        final FixRelativeLayout dialogLayout = view.findViewById(R.id.love_dialog_layout);
        final View bottomSendLayout = view.findViewById(R.id.love_bottom_send_ll);
        // The send bar's height is known only after layout. The listener removes itself so it runs
        // once, then sets the dialog box's bottom margin and FixRelativeLayout's custom margin to
        // that height so the box ends above the bar.
        ViewTreeObserver viewTreeObserver = bottomSendLayout.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bottomSendLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogLayout.getLayoutParams();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomSendLayout.getHeight());
                        dialogLayout.setCustomMargin(bottomSendLayout.getHeight());
                        dialogLayout.requestLayout();
                        Log.d("tag", "onSendLayout GlobalLayout");
                    }
                });
        // Loading shows at once until the base class delivers comments.
        showLoading();
        if (null != getView()) {
            // The backdrop is darkened 200 ms later; getView() is checked again inside because the
            // view may be destroyed during the delay.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().setBackgroundColor(Color.parseColor("#44000000"));
                    }
                }
            }, 200);
        }
    }

    @Override
    public boolean hasToolbar() {
        // No toolbar; the title comes from the dialog layout.
        return false;
    }

    @LayoutRes
    @Override
    protected int getItemLayoutRes() {
        return R.layout.love_idea_wall_comment_item;
    }

    @LayoutRes
    @Override
    protected int getHotFoldLayoutRes() {
        return R.layout.love_idea_wall_comment_dialog_hot_fold_item;
    }

    @LayoutRes
    @Override
    protected int getTitleLayoutRes() {
        return R.layout.love_idea_wall_comment_dialog_title_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.love_idea_wall_dialog_layout;
    }
}
