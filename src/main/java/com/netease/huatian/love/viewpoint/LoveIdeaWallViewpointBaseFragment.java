/*
 * Shows a refreshable, paged list of one user's viewpoints. The list is either the praised list
 * (type 1) or the other list, and the type also decides the empty tip, the presenter's hot-list
 * flag and the long-press action. The fragment asks LoveIdeaWallViewpointPresenter for pages, and
 * the presenter answers through the contract callbacks, which feed the adapter or remove items.
 * Bridge events keep lists in sync: deleting a viewpoint broadcasts an event, and praise or delete
 * events from elsewhere update or reload this list. handleArguments must run before
 * onFragmentViewCreated, and loading is only possible after onFragmentViewCreated has built the
 * presenter and adapter.
 */
package com.netease.huatian.love.viewpoint;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.LoveIdeaWallViewpointDeleteEvent;
import com.netease.huatian.event.LoveIdeaWallViewpointPraiseEvent;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONViewpoint;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

public class LoveIdeaWallViewpointBaseFragment extends RecyclerRefreshFragment<JSONViewpoint>
        implements LoveIdeaWallViewpointContract.View {
    /**
     * Both are created in onFragmentViewCreated and stay null until then, so any load or callback
     * before that point would fail.
     */
    private LoveIdeaWallViewpointPresenter presenter;
    private ViewpointAdapter adapter;

    /**
     * The keys written here are the ones handleArguments reads back.
     */
    public static LoveIdeaWallViewpointBaseFragment newInstance(String uid, boolean subTab, int type, boolean fromProfile) {
        LoveIdeaWallViewpointBaseFragment fragment = new LoveIdeaWallViewpointBaseFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        arguments.putBoolean("subTab", subTab);
        arguments.putInt("type", type);
        arguments.putBoolean("fromProfile", fromProfile);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Set in onFragmentViewCreated. It gates the long-press menu, the analytics on tap and the
     * praise sync.
     */
    private boolean isSelf;
    private String uid;
    private int type;
    private boolean fromProfile;

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        arguments.getBoolean("subTab", false);
        // When no type is supplied, the fragment uses 2, which is the only type that reloads on
        // delete events.
        type = arguments.getInt("type", 2);
        uid = arguments.getString("uid");
        fromProfile = arguments.getBoolean("fromProfile");
    }

    @Override
    public void onLoadMore() {
        loadViewpoints(false);
    }

    @Override
    public void onStateViewFound(View stateView, int errorCode) {
        super.onStateViewFound(stateView, errorCode);
        // For error code -3, the default text in the state view is replaced with a tip chosen by
        // type.
        if (errorCode == -3) {
            TextView tipView = stateView.findViewById(R.id.widget_text_content);
            if (null != tipView) {
                tipView.setText(type == 1 ?
                        R.string.love_idea_wall_more_praise_viewpoint_empty_tip :
                        R.string.love_idea_wall_more_publish_viewpoint_empty_tip);
            }
        }
    }

    public void loadViewpoints(boolean refresh) {
        // This is the paging cursor. A refresh or an empty list sends -1; a load-more sends the
        // createdTime of the last shown item. For example, if the last item has createdTime 1500,
        // the next request is (false, 1500, 20).
        long lastTime = !refresh && !adapter.isDataEmpty() ?
                adapter.getLastItem().createdTime : -1;
        presenter.loadViewpoints(refresh, lastTime, 20);
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    /**
     * Applies only to the praised list, and only to the item last opened by tap. When another
     * user's list is shown, praisedFlag is copied from the event so that sameLikedView is shown or
     * hidden on rebind.
     */
    public void onViewpointPraise(LoveIdeaWallViewpointPraiseEvent event) {
        if (type != 1) {
            return;
        }

        if (clickedViewpoint != null && clickedViewpoint.viewId != null &&
                clickedViewpoint.viewId.equals(event.viewpointId) && !isSelf) {
            clickedViewpoint.praisedFlag = event.praised ? 1 : 0;
            adapter.updateItem(clickedViewpoint);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // This listener is registered only when isSelf is true, so only the owner's list reaches
        // here.
        longPressedViewpoint = adapter.getItem(position);
        if (longPressedViewpoint == null) {
            return false;
        }
        if (type == 1) {
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setItems(
                    new CharSequence[]{
                            getResources().getString(R.string.love_idea_wall_liked_cancel)
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.onEvent(fromProfile ? "informationform_loveview_cancellike"
                                    : "loveview_cancellike");
                            dialog.dismiss();
                            // 标记，要取消赞
                            longPressedViewpoint.praised = true;
                            presenter.togglePraise(longPressedViewpoint);
                        }
                    }
            );
            dialog.show();
        } else {
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setItems(
                    new CharSequence[]{
                            getResources().getString(R.string.delete)
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.onEvent(fromProfile ? "informationform_loveview_deletetheview"
                                    : "loveview_deletetheview");
                            dialog.dismiss();
                            // The outcome arrives in onViewpointDeleted.
                            presenter.deleteViewpoint(longPressedViewpoint);
                        }
                    }
            );
            dialog.show();
        }
        return true;
    }

    @Override
    public void onViewpointDeleted(JSONViewpoint viewpoint, Exception e) {
        // On failure the list is left unchanged and a throttled toast is shown.
        if (e != null) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        } else {
            // 页面删除了，通知其他页面修改
            SFBridgeManager.send(1071, new
                    LoveIdeaWallViewpointDeleteEvent(viewpoint.viewId));

            adapter.removeItem(viewpoint);
        }
    }

    /**
     * Kept after a tap so that a praise event arriving later can be matched to this item by
     * viewId.
     */
    JSONViewpoint clickedViewpoint;
    /**
     * The dialog listeners read this field at click time rather than holding their own copy.
     */
    JSONViewpoint longPressedViewpoint;

    @Override
    public void onItemClick(View view, int position) {
        clickedViewpoint = adapter.getItem(position);
        if (clickedViewpoint == null) {
            return;
        }
        // Analytics are sent only when someone else's list is being viewed.
        if (!isSelf) {
            AnchorUtil.onEvent(type == 1 ?
                    "clicklikeview_fromothersinformationform" :
                    "clickupdateview_fromothersinformationform");
        }
        // The detail page receives the viewId together with the current session token.
        LoveIdeaWallViewpointDetailFragment.startDetail(getActivity(), clickedViewpoint.viewId, Utils
                .getSessionToken(getContext()));
    }

    @Override
    public void onPraiseResult(int viewId, JSONViewpoint viewPoint, Throwable e) {
        // On error only a toast is shown, and the item stays in the list.
        if (e != null) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.req_err);
        } else {
            if (!viewPoint.praised) {
                // 因为当前在“我赞过的”里，所以取消赞就删除掉item
                adapter.removeItem(viewPoint);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check guards the case where onFragmentViewCreated never ran.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onLazyLoad() {
        // The first lazy load is a full refresh, which replaces the spinner started by
        // showLoading.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadViewpoints(true);
    }

    public void onViewpointDelete(LoveIdeaWallViewpointDeleteEvent event) {
        // Any delete event reloads a list of type 2 from the start; lists of other types ignore
        // it.
        if (type == 2) {
            onRefresh();
        }
    }

    @Override
    public void onViewpointsLoaded(boolean refresh, JSONBaseList<JSONViewpoint> data, Exception e) {
        if (e == null) {
            // When the data is null, null is forwarded to loadData2. Success reports state 1, and
            // errors are reported as TaskState.classifyError's category so the state view can show
            // the right page.
            loadData2(refresh, data == null ? null : data.getData());
            onTaskResult(refresh, 1);
        } else {
            onTaskResult(refresh, TaskState.classifyError(e));
        }
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // If uid is null, isSelf is false, so the list is treated as another user's.
        isSelf = uid != null && uid.equals(Utils.getSessionToken());

        presenter = new LoveIdeaWallViewpointPresenter(this);
        // The praised list (type 1) is the one loaded as the hot list.
        presenter.setHotList(type == 1);
        presenter.setUserId(uid);

        adapter = new ViewpointAdapter(getContext(), type);
        setAdapterWithListeners(adapter, false);
        // The page size of 20 matches the count that loadViewpoints requests, so the handler can
        // tell when a page is full.
        setDataHandler(new DefaultDataHandler<>(adapter, 20));

        adapter.setOnItemClickListener(this);
        // Long-press actions, cancel-like or delete, are offered only on the user's own list.
        if (isSelf) {
            adapter.setOnItemLongClickListener(this);
        }

        showLoading();
    }

    /**
     * Passes the list type to every holder, because one layout serves both lists.
     */
    public static class ViewpointAdapter extends ListAdapter<JSONViewpoint> {
        private int type;

        public ViewpointAdapter(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        public ItemViewHolder<JSONViewpoint> createDataViewHolder(ViewGroup parent, int viewType) {
            return new ViewPointViewHolder(inflateItemView(R.layout.love_idea_wall_viewpoint_item,
                    parent), this.type);
        }

        public static class ViewPointViewHolder extends ItemViewHolder<JSONViewpoint> {
            int type;

            public ViewPointViewHolder(View itemView, int type) {
                super(itemView);
                container = itemView.findViewById(R.id.layout_my_viewpoint);
                titleView = itemView.findViewById(R.id.tv_title);
                dateView = itemView.findViewById(R.id.tv_date);
                contentView = itemView.findViewById(R.id.tv_content);
                optionsView = itemView.findViewById(R.id.tv_options);
                sameLikedView = itemView.findViewById(R.id.tv_same_liked);

                // The row background is a selector made from a white drawable and a white50 color
                // drawable.
                container.setBackground(SelectorUtil.createSelector(
                        new ColorDrawable(Color.WHITE),
                        new ColorDrawable(ResUtil.getColor(R.color.white50))
                ));
                this.type = type;
            }

            View container;
            TextView titleView;
            TextView dateView;
            TextView contentView;
            TextView optionsView;
            View sameLikedView;

            @Override
            public void bindView(Context context, JSONViewpoint item, int pos) {
                titleView.setText(item.title);
                dateView.setText(item.createdTimeStr);
                contentView.setText(item.getSpannable(getContext3(), contentView));

                // When the option description is empty, the options row is removed from the layout
                // instead of showing blank text.
                if (TextUtils.isEmpty(item.getOptionDesc(ResUtil.getResources()))) {
                    optionsView.setVisibility(View.GONE);
                } else {
                    optionsView.setText(item.getOptionDesc(ResUtil.getResources()));
                    optionsView.setVisibility(View.VISIBLE);
                }
                // sameLikedView appears only in the praised list and only for items whose
                // praisedFlag is 1; for example, type 2 with praisedFlag 1 stays hidden.
                sameLikedView.setVisibility(type == 1 && item.praisedFlag == 1
                        ? View.VISIBLE : View.GONE);
            }
        }
    }
}
