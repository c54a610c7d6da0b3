/*
 * Pull-to-refresh list explaining how to raise charm. Each refresh sends a charm help socket
 * request. The success callback flattens the returned modules into one list in which each module
 * becomes a header row (type 0) followed by its task rows (type 1), and the adapter picks a layout
 * by that type. Loading more is switched off after a successful load, and launch opens the
 * fragment by class name in a BaseFragmentActivity.
 */
package com.netease.huatian.charm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.charm.bean.CharmHelpBean;
import com.netease.huatian.charm.bean.CharmTaskItemBean;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 怎样能提高魅力值
 */
@RouteNode
public class CharmTaskFragment extends RecyclerRefreshFragment<CharmTaskItemBean>{

    /**
     * Flattened rows, cleared before each rebuild so repeated refreshes do not duplicate them.
     */
    private ArrayList<CharmTaskItemBean> taskItems = new ArrayList<>();

    /**
     * Field-initialised callback reused by every onRefresh request.
     */
    private SocketMessageCallback<CharmHelpBean> helpCallback = new
            SocketMessageCallback<CharmHelpBean>() {

                @Override
                public void onSuccess(CharmHelpBean data, int code, String content) {
                    // The response is dropped when the hosting activity can no longer be used.
                    if (Utils.isActivityUnusable(getActivity())) {
                        return;
                    }
                    // Null or empty modules load null as the data; rows left in taskItems from
                    // earlier loads are not passed on.
                    if (data.getModules() == null || data.getModules().size() == 0){
                        loadData2(true, null);
                    }else{
                        taskItems.clear();
                        List<CharmHelpBean.CharmTaskBean> list = data.getModules();
                        for (CharmHelpBean.CharmTaskBean bean : list){
                            addTaskModule(bean);
                        }
                        loadData2(true, taskItems);
                    }

                    // Success passes 1 and failure passes 2 to onTaskResult.
                    onTaskResult(true, 1);
                    // Load-more is turned off and the footer detached because onRefresh sends only
                    // the single help request and no further pages are requested.
                    setLoadEnable2(false);
                    getRefreshLayout().setFooterAttached(false);
                }

                @Override
                public void onFailure(int code,int result,String content) {
                    if (Utils.isActivityUnusable(getActivity())) {
                        return;
                    }

                    onTaskResult(true, 2);

                }
            };

    /**
     * Turns one module into a header row carrying its name and limit, then one task row per item
     * copying info, limit and score; for example, a module with 3 items adds 4 rows. getItemList
     * is iterated directly, so it must not return null.
     */
    private void addTaskModule(CharmHelpBean.CharmTaskBean bean) {
        if (bean == null) {
            return;
        }

        CharmTaskItemBean itemBean = new CharmTaskItemBean();
        itemBean.setInfo(bean.getName());
        itemBean.setLimit(bean.getLimit());
        // Type 0 makes getBasicItemType select HeadHolder; the task rows below use type 1 and get
        // TaskHolder.
        itemBean.setType(0);
        taskItems.add(itemBean);

        List<CharmTaskItemBean> list = bean.getItemList();
        for (CharmTaskItemBean bean2 : list) {
            itemBean = new CharmTaskItemBean();
            itemBean.setType(1);
            itemBean.setInfo(bean2.getInfo());
            itemBean.setLimit(bean2.getLimit());
            itemBean.setScore(bean2.getScore());
            taskItems.add(itemBean);
        }
    }

    CharmTaskAdapter adapter2;
    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(rootView, savedInstanceState);

        // The adapter and data handler are set before startRefresh, so the first results have a
        // place to go.
        adapter2 = new CharmTaskAdapter(getContext());
        setAdapter(adapter2);
        setDataHandler(new DefaultDataHandler<CharmTaskItemBean>(adapter2, 0));

        startRefresh();
    }

    private static class CharmTaskAdapter extends ListAdapter<CharmTaskItemBean> {

        public CharmTaskAdapter(Context context) {
            super(context);
        }

        /**
         * View type 0 inflates the header layout, and every other type the task layout.
         */
        @Override public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = inflateItemView(R.layout.item_intimacy_task_header, parent);
                return new HeadHolder(v);
            }else{
                View v = inflateItemView(R.layout.item_intimacy_task, parent);
                return new TaskHolder(v);
            }
        }

        public static class HeadHolder extends ItemViewHolder<CharmTaskItemBean> {
            /**
             * These field initialisers run after super(itemView), so findView can already search
             * the item view.
             */
            TextView titleText = (TextView) findView(R.id.task_title);
            TextView limitText = (TextView) findView(R.id.charm_limit);

            public HeadHolder(View itemView) {
                super(itemView);
            }

            @Override public void bindView(Context context, CharmTaskItemBean data, int position) {
                titleText.setText(data.getInfo());
                // An empty or null limit clears the text, so a recycled holder shows no stale
                // value.
                if (!TextUtils.isEmpty(data.getLimit())) {
                    limitText.setText("(" + data.getLimit() + ")");
                }else{
                    limitText.setText("");
                }
            }
        }

        public static class TaskHolder extends ItemViewHolder<CharmTaskItemBean> {
            TextView infoText = (TextView) findView(R.id.task_info);
            TextView tipsText = (TextView) findView(R.id.task_tips);
            TextView scoreText = (TextView) findView(R.id.task_score);

            public TaskHolder(View itemView) {
                super(itemView);

            }

            @Override public void bindView(Context context, CharmTaskItemBean data, int position) {
                infoText.setText(data.getInfo());
                if (!TextUtils.isEmpty(data.getLimit())) {
                    tipsText.setText("(" + data.getLimit() + ")");
                }else{
                    tipsText.setText("");
                }
                // The score is shown as its string form.
                scoreText.setText(String.valueOf(data.getScore()));
            }
        }

        @Override
        public int getBasicItemType(int position) {
            CharmTaskItemBean item = getItem(position);
            return item.getType();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Tracks the page-entry event with the user's gender before the base onCreate runs.
        AnchorUtil.trackEventWithSex(getActivity(), "enter_charm_upgradeinfo_vc", GenderUtils.getGender());
        super.onCreate(savedInstanceState);
    }

    @Override public String getTitle() {
        return ResUtil.getString(R.string.how_to_promote_charm);
    }

    @Override
    public void onRefresh() {
        // Each refresh sends the help request, and helpCallback receives the result.
        SocketRequestHelper.requestCharmHelp(new SocketManager.SocketMessageCallbackWrapper<>(helpCallback));
    }

    /**
     * Opens the fragment by class name in a BaseFragmentActivity with no arguments; context must
     * not be null.
     */
    public static void launch(Context context) {
        Intent intent = SingleFragmentHelper.createIntentByName(context,
            CharmTaskFragment.class.getName(), "CharmTaskFragment", null, null,
            BaseFragmentActivity.class);
        context.startActivity(intent);
    }
}
