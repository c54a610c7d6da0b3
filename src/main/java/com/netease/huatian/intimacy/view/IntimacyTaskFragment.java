/*
 * Lists the intimacy tasks for a pair of users in a pull-to-refresh list driven by the
 * RecyclerRefreshFragment base. Each refresh sends one socket request. Its reply is flattened into
 * a single list: a title row for the loop tasks, the loop tasks, a second title row, then the once
 * tasks. IntimacyTaskAdapter uses the row type to pick either a title holder or a task holder.
 */
package com.netease.huatian.intimacy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.intimacy.bean.IntimacyTask;
import com.netease.huatian.intimacy.bean.IntimacyTaskItem;
import com.netease.huatian.intimacy.bean.IntimacyTaskParam;
import com.netease.huatian.intimacy.bean.IntimacyTaskResponse;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;

/**
 * 亲密值任务fragment
 */

public class IntimacyTaskFragment extends RecyclerRefreshFragment<IntimacyTaskItem> {
    /*
     * bundle - arguments
     * */
    private static final String RELATION_USER_ID = "RELATION_USER_ID";
    /**
     * Keys shared by getStartFragmentIntent and handleArguments.
     */
    private static final String USER_ID = "USER_ID";

    private IntimacyTaskAdapter adapter3;

    /**
     * Reused across replies and cleared at the start of each successful one, so a refresh replaces
     * rows instead of appending them.
     */
    private ArrayList<IntimacyTaskItem> taskItems = new ArrayList<>();

    private String relationUserId;
    private String userId;

    public static Intent getStartFragmentIntent(Context context, String userId, String relationUserId) {
        Bundle b = new Bundle();
        b.putString(USER_ID, userId);
        b.putString(RELATION_USER_ID, relationUserId);
        return SingleFragmentHelper.createIntentByName(context,
                IntimacyTaskFragment.class.getName(),
                "IntimacyTaskFragment", b, null, BaseFragmentActivity.class);
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.intimacy_goto_task_title);
    }

    @Override
    protected void handleArguments(@NonNull Bundle bundle) {
        userId = bundle.getString(USER_ID);
        relationUserId = bundle.getString(RELATION_USER_ID);
    }

    /**
     * Sends the task request for the stored ids. The reply is handled in taskCallback, not here.
     */
    @Override
    public void onRefresh() {
        IntimacyTaskParam param = new IntimacyTaskParam();
        param.userId = userId;
        param.relationUserId = relationUserId;
        SocketManager.getInstance().sendRequest((short) 0x1008, (short) 0x0005, param,
                new SocketManager.SocketMessageCallbackWrapper<>(taskCallback));
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // The adapter and data handler are set before startRefresh is called.
        adapter3 = new IntimacyTaskAdapter(getContext());
        setAdapter(adapter3);
        setDataHandler(new DefaultDataHandler<>(adapter3, 0));
        startRefresh();
    }

    /**
     * Builds the flattened row list from one reply. For example, 2 loop tasks and 1 once task give
     * 5 rows: title, 2 tasks, title, 1 task.
     */
    private SocketMessageCallback<IntimacyTaskResponse> taskCallback = new SocketMessageCallback<IntimacyTaskResponse>() {

        @Override
        public void onSuccess(IntimacyTaskResponse result, int seqNum, String rawMessage) {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            taskItems.clear();
            // Type 0 marks a title row and type 1 a task row; getBasicItemType relies on these
            // values.
            IntimacyTaskItem item = new IntimacyTaskItem();
            item.type = 0;
            item.title = "循环任务";
            taskItems.add(item);
            for (IntimacyTask task : result.loop) {
                IntimacyTaskItem item2 = new IntimacyTaskItem();
                item2.type = 1;
                item2.score = task.score;
                item2.tips = task.tips;
                item2.title = task.info;
                taskItems.add(item2);
            }
            IntimacyTaskItem item3 = new IntimacyTaskItem();
            item3.type = 0;
            item3.title = "单次任务";
            taskItems.add(item3);
            // Only once tasks copy isDone, so only they can show the done styling.
            for (IntimacyTask task : result.once) {
                IntimacyTaskItem item4 = new IntimacyTaskItem();
                item4.type = 1;
                item4.score = task.score;
                item4.tips = task.tips;
                item4.title = task.info;
                item4.isDone = task.isDone;
                taskItems.add(item4);
            }
            // Loads the whole list at once, then reports code 1 to onTaskResult. The failure path
            // reports 2.
            loadData2(true, taskItems);
            onTaskResult(true, 1);
            // Load-more is turned off and the footer detached, since a single reply holds every
            // task.
            setLoadEnable2(false);
            getRefreshLayout().setFooterAttached(false);
        }

        @Override
        public void onFailure(int errorCode, int seqNum, String rawMessage) {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            // On failure the rows from the last successful load are kept, because taskItems is not
            // cleared here.
            onTaskResult(true, 2);
        }
    };

    /**
     * Two view types: title rows show only a title, and task rows show info, tips and score.
     */
    private static class IntimacyTaskAdapter extends ListAdapter<IntimacyTaskItem> {
        private static final int TYPE_TITLE = 0;
        private static final int TYPE_TASK = 1;

        public IntimacyTaskAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ItemViewHolder<IntimacyTaskItem> createDataViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return new HeadHolder(inflateItemView(R.layout.item_intimacy_task_header, parent));
            } else {
                return new TaskHolder(inflateItemView(R.layout.item_intimacy_task, parent));
            }
        }

        @Override
        public int getBasicItemType(int position) {
            // Any type other than 0 is drawn as a task row.
            IntimacyTaskItem item = getItem(position);
            if (item.type == 0) {
                return TYPE_TITLE;
            } else {
                return TYPE_TASK;
            }
        }

        public static class HeadHolder extends ItemViewHolder<IntimacyTaskItem> {

            TextView titleView;

            public HeadHolder(View itemView) {
                super(itemView);
                titleView = (TextView) findView(R.id.task_title);
            }

            @Override
            public void bindView(Context context, IntimacyTaskItem item, int position) {
                titleView.setText(item.title);
            }
        }

        public static class TaskHolder extends ItemViewHolder<IntimacyTaskItem> {
            TextView taskInfo;
            TextView taskTips;
            TextView taskScore;

            public TaskHolder(View itemView) {
                super(itemView);
                taskInfo = (TextView) findView(R.id.task_info);
                taskTips = (TextView) findView(R.id.task_tips);
                taskScore = (TextView) findView(R.id.task_score);
            }

            @Override
            public void bindView(Context context, IntimacyTaskItem item, int position) {
                taskInfo.setText(item.title);
                // Tips are reset to empty when missing, because recycled holders would otherwise
                // keep text from an earlier row.
                if(TextUtils.isEmpty(item.tips)) {
                    taskTips.setText("");
                }else {
                    taskTips.setText("(" + item.tips + ")");
                }
                taskScore.setText("+" + item.score);
                // "+0" is never shown; a zero score hides the score view.
                taskScore.setVisibility(item.score == 0 ? View.GONE:View.VISIBLE);
                // For done tasks the tips text is replaced by the done label, overriding the text
                // set above. The else branch restores the dark color for recycled holders.
                if(item.isDone) {
                    taskInfo.setTextColor(Color.parseColor("#999999"));
                    taskTips.setText(R.string.intimacy_task_is_done);
                }else {
                    taskInfo.setTextColor(Color.parseColor("#333333"));
                }
            }
        }
    }
}
