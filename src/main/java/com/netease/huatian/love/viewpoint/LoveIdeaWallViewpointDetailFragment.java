/*
 * Shows one viewpoint above its comments, with a bottom bar for comment and praise counts. The
 * inherited comment loading and a separate detail request run side by side, and refreshLoadState
 * picks a state only once both the detailLoaded and commentsLoaded flags are non-null. Two adapter
 * headers are added in initHeader: a title/author header and an ItemLoadStateView, and
 * showState(-1) later swaps the state view out and shows the held hot comments. Praise and
 * deletion go through the presenter, whose callbacks rebind counters or finish the activity and
 * broadcast events through SFBridgeManager.
 */
package com.netease.huatian.love.viewpoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.LoveIdeaWallViewpointDeleteEvent;
import com.netease.huatian.event.LoveIdeaWallViewpointPraiseEvent;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONViewpoint;
import com.netease.huatian.jsonbean.JSONViewpointDetail;
import com.netease.huatian.love.LoveWallCommentFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.state.StateViewHandler;
import com.netease.huatian.widget.view.state.ItemLoadStateView;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

public class LoveIdeaWallViewpointDetailFragment extends LoveWallCommentFragment implements LoveIdeaWallViewpointContract.View{
    private final static String VIEW_ID = "view_id";
    /**
     * Viewpoint id read from the VIEW_ID argument and sent as the "viewId" parameter of the detail
     * request; when it and viewpoint are both null, onFragmentViewCreated finishes the activity.
     */
    private String viewId2;
    /**
     * Null until a detail response arrives with bcode 0 and data; most binders check it for null
     * before use.
     */
    private JSONViewpoint viewpoint;
    TextView titleView;
    View headerView;
    ItemLoadStateView loadStateView;
    private LoveIdeaWallViewpointContract.Presenter presenter;

    /**
     * Tri-state flags: null means no answer yet, true success, false failure; refreshLoadState
     * does nothing while either is null.
     */
    private Boolean detailLoaded;
    private Boolean commentsLoaded;
    /**
     * Recomputed only after a successful comment refresh; when true, refreshLoadState shows state
     * -3 instead of -1.
     */
    private boolean noComments;

    private View toolbarView;
    private View statusBarView;

    private View bottomBar;
    private TextView commentCountView;
    private ImageView praiseIcon;
    private TextView praiseCountView;
    /**
     * Hot comments held back by loadData2(add=true) and handed to super.loadData2 only when
     * showState(-1) removes the load-state header.
     */
    List<JSONLoveIdeaWallComment.CommentVo> hotComments;

    /**
     * Adds the title/author header first and the load-state view second, so the state view sits
     * below the title until it is removed.
     */
    private void initHeader(){
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.love_idea_wall_viewpoint_detail_header,
                getRecyclerView(),false);
        titleView = (TextView)headerView.findViewById(R.id.tv_viewpoint);
        adapter.addHeaderView(headerView);

        loadStateView = new ItemLoadStateView(getContext());
        // 50dp of top and bottom padding gives the state view its own block of space in the list.
        int padding = Utils.dipToPxSystem(50.0F);
        loadStateView.setPadding(0, padding, 0, padding);
        adapter.addHeaderView(loadStateView);

        loadStateView.setOnFindStateViewListener(new StateViewHandler.OnFindStateViewListener() {
            @Override
            public void onStateViewFound(View stateView, int state) {
                LoveIdeaWallViewpointDetailFragment.this.onStateViewFound(stateView, state);
            }
        });
    }

    /**
     * Example: detail true and comments true with an empty hot list binds counters and title, then
     * shows -3; if either flag is false it shows -4 whatever the other says.
     */
    private void refreshLoadState(){
        if(detailLoaded == null || commentsLoaded == null){
            return;
        }
        if(detailLoaded && commentsLoaded){
            if(viewpoint != null){
                bindCounters();
                bindTitle();
            }
            showState(noComments ? -3 : -1);
        } else {
            showState(-4);
        }
    }

    /**
     * Re-requests only when no viewpoint is cached; resetting detailLoaded to null makes
     * refreshLoadState wait for the new answer.
     */
    private void requestDetailIfEmpty(){
        if(viewpoint != null){
            return;
        }
        detailLoaded = null;
        requestViewDetail();
    }

    private void requestViewDetail(){
        NetApi api = new NetApi<JSONBaseData<JSONViewpointDetail>>(){
            @Override
            protected boolean onError(NetException exception) {
                // Marks the detail as failed before the shared error handling runs, so the gate
                // can settle on -4.
                detailLoaded = false;
                refreshLoadState();
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONBaseData<JSONViewpointDetail> result) {
                if(result.bcode == 0 && result.getData() != null){
                    detailLoaded = true;
                    viewpoint = JSONViewpoint.fromJSONViewpointDetail(result.getData());
                } else {
                    detailLoaded = false;
                    // For bcode 11 the screen shows the deleted toast and closes, and returns
                    // without touching the load state.
                    if(result.bcode == 11){
                        CustomToast.showThrottledShortToast(getContext(), R.string.love_idea_wall_viewpoint_deleted_tips);
                        finishActivity();
                        return;
                    }
                }
                refreshLoadState();
            }
        };
        api.addParam("viewId", viewId2);
        api.setUrl(ApiUrls.VIEWPOINT_DETAIL);
        Net.executeAsync(api);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Scrolls to the comment list first, then opens the input with no reply target.
            if(id == R.id.layout_comment){
                scrollToComments();
                showCommentInput(null);
            } else if(id == R.id.layout_praise){
                // The analytics event is chosen from the praised state as it stands before the
                // toggle request is sent.
                if(viewpoint.praised){
                    AnchorUtil.onEvent("viewdetail_cancellike");
                } else {
                    AnchorUtil.onEvent("loveview_liketheview");
                }
                presenter.togglePraise(viewpoint);
            }
        }
    };

    /**
     * uid is stored under "user_id" only when non-null; this class itself reads back only VIEW_ID.
     */
    public static void startDetail(Context context, String viewId, String uid){
        Bundle args = new Bundle();
        args.putString(VIEW_ID, viewId);
        if(uid != null){
            args.putString("user_id", uid);
        }

        Intent intent = SingleFragmentHelper.createIntentByName(context, LoveIdeaWallViewpointDetailFragment.class.getName()
                ,"LoveIdeaWallViewpointDetailFragment", args, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    private void bindTitle(){
        titleView.setText(viewpoint == null ? null : viewpoint.title);
    }

    /**
     * Hides the whole content block when the viewpoint has no author (op); otherwise fills avatar,
     * name and time, wires the avatar to the profile screen and the delete label to a confirm
     * dialog.
     */
    private void bindAuthorSection(){
        final JSONUser author = viewpoint.op;
        View layoutContent = headerView.findViewById(R.id.layout_viewpoint_content);
        if(author == null){
            layoutContent.setVisibility(View.GONE);
            return;
        }
        layoutContent.setVisibility(View.VISIBLE);
        HeadView headView = layoutContent.findViewById(R.id.head_view);
        TextView tvUserName = layoutContent.findViewById(R.id.tv_user_name);
        TextView tvCreateTime = layoutContent.findViewById(R.id.tv_create_time);

        String updateAt = HeadHelper.getAvatarUrl(author.avatarBox, 13);
        HeadViewWrapper.showTinyByUrl(author.avatar, updateAt, author.sex, headView);

        tvUserName.setText(author.nickName);
        tvCreateTime.setText(viewpoint.createdTimeStr);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click guard stops repeated taps from opening the profile screen more
                // than once.
                if(ClickUtil.isFastClick()){
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("user_id", author.id);
                bundle.putString("user_name", author.nickName);
                // The profile is told the user is male only when sex equals 1.
                bundle.putBoolean("com.netease.huatian.isMale", author.sex == 1);
                bundle.putString("from_index", "viewpoint");
                Intent intent = SingleFragmentHelper.createIntentByName(getContext(), NewProfileFragment.class.getName(),
                        "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                getContext().startActivity(intent);
            }
        });

        TextView textViewpointOption = layoutContent.findViewById(R.id.tv_viewpoint_option);
        TextView tvDelete = layoutContent.findViewById(R.id.tv_delete);
        textViewpointOption.setText(viewpoint.getSpannable(getContext(), textViewpointOption));
        textViewpointOption.setVisibility(View.VISIBLE);
        // The delete label is visible only when Utils.isCurrentUser reports the author id as the
        // signed-in user.
        tvDelete.setVisibility(Utils.isCurrentUser(author.id) ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorUtil.onEvent("viewdetail_deletetheview");

                CustomDialog dialog = new CustomDialog(getContext());
                dialog.setCancelable(true);
                dialog.setMessageRes(R.string.love_idea_wall_viewpoint_delete);
                dialog.setLeftButton(R.string.cancel, null);
                // Only the confirm button asks the presenter to delete; the cancel button has no
                // listener.
                dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.deleteViewpoint(viewpoint);
                            }
                        }
                );
                dialog.show();
            }
        });
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        viewId2 = arguments.getString(VIEW_ID);
    }

    @Override
    protected void handleTaskResult(boolean success, int flag) {
        if(!success){
            super.handleTaskResult(success, flag);
        }
    }

    @Override
    protected void onCommentDeleted(JSONLoveIdeaWallComment.CommentVo item) {
        super.onCommentDeleted(item);
        if(viewpoint != null){
            if(viewpoint.commentCount > 0){
                viewpoint.commentCount--;
            }
            bindCounters();
        }
    }

    @Override
    protected void onAfterCommentDeleted() {
        super.onAfterCommentDeleted();
        showState(-3);
    }

    @Override
    protected void onCommentsLoaded(boolean isRefresh, JSONLoveIdeaWallComment data, Exception exception) {
        super.onCommentsLoaded(isRefresh, data, exception);
        if(isRefresh){
            commentsLoaded = exception == null;
            if(commentsLoaded){
                noComments = hotComments == null || hotComments.isEmpty();
            }
            refreshLoadState();
        }
    }

    @Override
    protected void insertReplyComment(JSONLoveIdeaWallComment.CommentVo comment) {
        if(viewpoint != null){
            viewpoint.commentCount = viewpoint.commentCount + 1;
            bindCounters();
        }
        if(adapter.isDataEmpty()){
            showState(-2);
        }

        super.insertReplyComment(comment);
    }

    @Override
    protected void bindInnerView(View itemView, Object data) {
        TextView subTitleView = (TextView)itemView.findViewById(R.id.love_idea_wall_sub_title_tv);
        subTitleView.setText((String)data);
    }

    @Override
    @LayoutRes
    protected int getItemLayoutRes() {
        return R.layout.love_idea_wall_comment_item;
    }

    @Override
    @LayoutRes
    protected int getHotFoldLayoutRes() {
        return R.layout.love_idea_wall_comment_hot_fold_item;
    }

    @Override
    @LayoutRes
    protected int getTitleLayoutRes() {
        return R.layout.love_idea_wall_comment_title_item;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void onViewpointDeleted(JSONViewpoint viewpoint, Exception exception) {
        if(exception != null){
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        } else {
            SFBridgeManager.send(1071, new LoveIdeaWallViewpointDeleteEvent(viewpoint.viewId));
            getActivity().finish();
        }
    }

    @Override
    public void loadData2(boolean add, List<JSONLoveIdeaWallComment.CommentVo> data) {
        if(!add){
            super.loadData2(add, data);
        } else {
            hotComments = data;
        }
    }

    @Override
    public void onViewpointsLoaded(boolean b, JSONBaseList<JSONViewpoint> viewList, Exception exception) {

    }

    @Override
    public void onPraiseResult(int code, JSONViewpoint viewpoint, Throwable t) {
        if(t != null){
            if(code == 17){
                CustomToast.showThrottledShortToast(getActivity(), R.string.love_idea_wall_praise_myself_fail);
            } else {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            }
        } else {
            SFBridgeManager.send(1089, new LoveIdeaWallViewpointPraiseEvent(viewpoint.viewId, viewpoint.praised));
            bindCounters();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.detachView();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.love_idea_wall_viewpoint_detail;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Hides the bottom bar while no viewpoint is loaded; otherwise shows formatted counts and
     * picks the praise icon from the praised flag.
     */
    private void bindCounters(){
        if(viewpoint == null){
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            commentCountView.setText(NumberFormatUtil.formatNumber(viewpoint.commentCount));
            praiseIcon.setImageResource(viewpoint.praised ? R.drawable.home_praised : R.drawable.home_praise_normal);
            praiseCountView.setText(NumberFormatUtil.formatNumber(viewpoint.praiseCount));
        }
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        presenter = new LoveIdeaWallViewpointPresenter(this);
        if(viewpoint == null && viewId2 == null) {
            getActivity().finish();
            return;
        }

        boolean isDarkStatusBar = StatusBarCompat.isSupported();
        // When translucent status bars are supported the toolbar is laid under the status bar;
        // otherwise the status bar is painted black and statusBarView stays null.
        if(isDarkStatusBar){
            StatusBarCompat.setTranslucent(getActivity(), view.findViewById(R.id.layout_toolbar));
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        statusBarView = isDarkStatusBar ? getActivity().findViewById(StatusBarCompat.STATUS_BAR_VIEW_ID) : null;
        view.findViewById(R.id.love_idea_wall_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // White backs the list while the load-state header shows; showState(-1) switches it to
        // transparent.
        getRecyclerView().setBackgroundColor(Color.WHITE);
        getRecyclerView().setOnTouchListener(touchListener);

        bottomBar = view.findViewById(R.id.topic_detail_bottom_ll);
        // Share controls are hidden; only comment and praise are offered.
        bottomBar.findViewById(R.id.layout_share).setVisibility(View.GONE);
        bottomBar.findViewById(R.id.layout_share_line).setVisibility(View.GONE);
        TextView shareCountView = (TextView)view.findViewById(R.id.share_tv);

        commentCountView = (TextView)view.findViewById(R.id.comment_tv);
        view.findViewById(R.id.layout_comment).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_praise).setOnClickListener(clickListener);
        praiseIcon = (ImageView) view.findViewById(R.id.praise_iv);
        praiseCountView = (TextView)view.findViewById(R.id.praise_tv);

        toolbarView = view.findViewById(R.id.layout_toolbar);
        final ImageView imageView = (ImageView) toolbarView.findViewById(R.id.love_idea_wall_back_iv);
        final TextView titleTextView = (TextView) toolbarView.findViewById(R.id.title_tv);

        final int backgroundColor = ResUtil.getColor(R.color.action_bar_color);

        // Fades the toolbar and status bar in with scroll progress and flips icons and status-bar
        // mode past a threshold.
        AnimateScroller.attachWithDefault(getRecyclerView(), new AnimateScroller.OnScrollProgressChangedListener() {
            private boolean darkB = false;

            @Override
            public void onProgressChanged(float progress) {
                // Example: progress 0.5 gives alpha round(127.5) = 128, bg = 0x80FFFFFF, and the
                // AND keeps action_bar_color's RGB with alpha 0x80 when that color is opaque.
                int alpha = Math.round(progress * 0xff);
                int bg = (alpha << 24) | 0x00ffffff;
                int finalColor = (bg & backgroundColor);
                toolbarView.setBackgroundColor(finalColor);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(finalColor);
                }

                // Mode, back icon and title color change only when progress crosses 0.4, not on
                // every scroll tick.
                boolean before = darkB;
                darkB = progress > 0.4f;
                if (before != darkB) {
                    if (darkB) {
                        StatusBarCompat.setDarkMode(getActivity());
                    } else {
                        StatusBarCompat.setLightMode(getActivity());
                    }
                    imageView.setImageResource(darkB ? R.drawable.base_action_bar_back_new : R.drawable.base_action_bar_back);
                    titleTextView.setTextColor(getResources().getColorStateList(darkB ? R.color.actionbar_button_black : R.color.actionbar_button_white));
                }
            }
        });

        // Headers are added only after the bottom-bar views exist, since bindCounters uses them.
        // The list starts in state -2 with pull-to-refresh off.
        initHeader();
        bindTitle();
        bindCounters();
        showState(-2);
        setRefreshEnable2(false);
    }

    @Override
    public void onRefresh() {
        commentsLoaded = null;
        super.onRefresh();
        requestDetailIfEmpty();
    }

    @Override
    public Object sender(ArrayList<ImageBean> dataList) {
        return super.sender(dataList);
    }

    @Override
    public void showState(int state) {
        if(state == -1){
            if(adapter == null){
                super.showState(state);
                return;
            }
            if(viewpoint == null){
                return;
            }
            // replace the header load state with the loaded comments
            if(adapter.hasHeaderView(loadStateView)){
                getRecyclerView().setBackgroundColor(Color.TRANSPARENT);
                adapter.removeHeaderView(loadStateView);
                headerView.findViewById(R.id.layout_viewpoint_content).setVisibility(View.VISIBLE);
                bindAuthorSection();
                // Hot comments held by loadData2 are shown now, once; later -1 calls find no
                // header and do nothing.
                super.loadData2(true, hotComments);
            }
            return;
        } else if(state == -3){
            if(viewpoint == null){
                return;
            }
            bindAuthorSection();
        }
        // Re-adds the state view when the list has emptied after it was removed, so any state
        // other than -1 stays visible.
        if(adapter.isDataEmpty() && !adapter.hasHeaderView(loadStateView)){
            adapter.addHeaderView(loadStateView);
        }
        loadStateView.setCurrentState(state);
    }
}
