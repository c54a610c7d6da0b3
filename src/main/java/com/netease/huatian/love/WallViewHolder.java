/*
 * Holds the views of one love-idea-wall list item in one of two forms, chosen by the type passed
 * in. Type 0 finds the share button, content, avatar, comment icon, comment count, comment
 * container and barrage view, and leaves the empty text null. Any other type finds only the empty
 * text, fills it with the no-ideas message and clears its margins, leaving the rest null.
 * bindComments fills the barrage view with up to three comment rows, each bound through a
 * CommentHolder kept as the row's tag.
 */
package com.netease.huatian.love;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.utils.TextSpanEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱情理论墙 列表每一项相关view
 */
public class WallViewHolder {
    public final Button shareButton;
    public final View rootView;
    public final TextView contentTv;
    public final HeadView avatarView;
    public final BaseBarrageView barrageView;
    public final View commentIcon;
    public final TextView commentNumberTv;
    public final View commentContainer;
    public final TextView emptyTextView;
    /**
     * The type given to the constructor, which decides which of the view fields are non-null.
     */
    private final int viewType;

    public WallViewHolder(View rootView, int type) {
        this.rootView = rootView;
        this.viewType = type;

        if (type == 0) {
            shareButton = (Button) rootView.findViewById(R.id.share_button);
            contentTv = (TextView) rootView.findViewById(R.id.content_tv);
            avatarView = (HeadView) rootView.findViewById(R.id.avatar);
            commentIcon = rootView.findViewById(R.id.comment_iv);
            barrageView = (BaseBarrageView) rootView.findViewById(R.id.barrage_view);
            commentNumberTv = (TextView) rootView.findViewById(R.id.comment_number_tv);
            commentContainer = rootView.findViewById(R.id.comment_container_ll);

            emptyTextView = null;

        } else {
            shareButton = null;
            contentTv = null;
            avatarView = null;
            commentIcon = null;
            barrageView = null;
            commentNumberTv = null;
            commentContainer = null;
            emptyTextView = (TextView) rootView.findViewById(R.id.empty_text);
            emptyTextView.setText(R.string.love_idea_wall_no_ideas);
            emptyTextView.setVisibility(View.VISIBLE);
            // The cast requires the empty text's parent to be a FrameLayout; all four margins are
            // then set to zero.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyTextView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            emptyTextView.setLayoutParams(lp);
        }
    }

    /**
     * Only usable on a type 0 holder, because barrageView is null otherwise. Scrolling is stopped
     * first on every call, even when the list is null or empty; in that case the barrage is just
     * hidden.
     */
    public void bindComments(List<JSONLoveIdeaWallComment.CommentVo> data) {
        barrageView.stopScroll();
        if (data != null && data.size() > 0) {
            barrageView.setVisibility(View.VISIBLE);
            // The three comment rows are inflated only when the barrage view has no children, so
            // later binds reuse them. Each row keeps its CommentHolder as its tag.
            if (barrageView.getChildCount() == 0) {
                List<View> list = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    final View view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.love_idea_wall_item_comment, barrageView, false);
                    CommentHolder holder = new CommentHolder(view);
                    view.setTag(holder);
                    list.add(view);
                }
                barrageView.setBarrageViews(list);
            }
            // Each of the three rows is read back by index. A row is bound when the list has an
            // entry for it, but the third row is then set GONE; rows past the end of the list are
            // INVISIBLE. With 2 comments, rows 0 and 1 show and row 2 is invisible. With 5, rows 0
            // and 1 show, row 2 is bound but gone, and comments after the third are not used here.
            for (int i = 0; i < 3; i++) {
                final View view = barrageView.getChildAt(i);
                if (data.size() > i) {
                    CommentHolder holder = (CommentHolder) view.getTag();
                    holder.bind(data.get(i));
                    view.setVisibility(i == 2 ? View.GONE : View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            barrageView.setVisibility(View.INVISIBLE);
        }
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Views of one barrage comment row, created once per row and reused by bind.
     */
    public static class CommentHolder {
        public final TextView textView;
        public final HeadView headView;
        public final View rootView;

        public CommentHolder(View rootView) {
            this.rootView = rootView;
            headView = (HeadView) rootView.findViewById(R.id.comment_head_view);
            textView = (TextView) rootView.findViewById(R.id.comment_text);
        }

        public void bind(JSONLoveIdeaWallComment.CommentVo data) {
            textView.setText(TextSpanEngine.getInstance(AppUtil.getApplication()).toSpannableForView(data.content, textView));
            // Without a user the head view is hidden so no earlier avatar shows.
            if (data.user != null) {
                headView.setVisibility(View.VISIBLE);
                // The avatar-box URL is built with size 17, then passed with the avatar and sex to
                // showTinyByUrl.
                String itemIdentity = HeadHelper.getAvatarUrl(data.user.avatarBox, 17);
                HeadViewWrapper.showTinyByUrl(data.user.avatar, itemIdentity, data.user.sex, headView);
            } else {
                headView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
