package com.netease.huatian.love;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaBean;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaData;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 恋爱观点墙：展示一个话题下大家的观点，可以赞同/取消赞同，也可以换一个话题。
 * 打开时带 topicId 就看该话题（带 viewId 时从该观点起），不带则看最新话题。
 */
public class LoveIdeaWallMainFragment extends BaseWidgetFragment implements LoveIdeaWallMainMVP.LoveIdeaWallView {

    private static final String KEY_TOPIC_ID = "topic_id";
    private static final String KEY_VIEW_ID = "view_id";
    private static final String CHANNEL = "love_idea_wall";

    private LoveIdeaWallMainMVP.LoveIdeaWallPresenter mPresenter;
    private TextView mTitleView;
    private TextView mEmptyView;
    private RecyclerView mListView;
    private IdeaAdapter mAdapter;

    private String mTopicId;
    /** Praises sent and not answered yet, by view id; a second tap waits for the first. */
    private final Set<String> mPraising = new HashSet<>();
    /** Views shown on this screen, reported once when it closes. */
    private final Set<String> mShownViewIds = new LinkedHashSet<>();

    public static Bundle buildBundle(Bundle bundle, String topicId, String viewId) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_TOPIC_ID, topicId);
        bundle.putString(KEY_VIEW_ID, viewId);
        return bundle;
    }

    public static Intent getStartedIntent(Activity activity, String topicId, String viewId) {
        return SingleFragmentHelper.createIntentByName(activity, LoveIdeaWallMainFragment.class.getName(),
                "LoveIdeaWallMainFragment", buildBundle(new Bundle(), topicId, viewId), null, BaseFragmentActivity.class);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.love_idea_wall_main_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.love_idea_wall_main_title);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        mTitleView = (TextView) view.findViewById(R.id.love_wall_topic_title);
        mEmptyView = (TextView) view.findViewById(R.id.love_wall_empty);
        mListView = (RecyclerView) view.findViewById(R.id.love_wall_view_list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new IdeaAdapter();
        mListView.setAdapter(mAdapter);
        view.findViewById(R.id.love_wall_next_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportShownViews();
                mPresenter.getRandomTopic(CHANNEL, mTopicId);
            }
        });

        mPresenter = new LoveIdeaWallMainImpl(this);
        Bundle args = getArguments();
        String topicId = args == null ? null : args.getString(KEY_TOPIC_ID);
        String viewId = args == null ? null : args.getString(KEY_VIEW_ID);
        showLoadingDialog(true);
        if (TextUtils.isEmpty(topicId)) {
            mPresenter.getLastTopic(CHANNEL, "");
        } else {
            mTopicId = topicId;
            mPresenter.getIdeaWallById(CHANNEL, topicId, viewId);
        }
    }

    @Override
    public void onDestroyView() {
        reportShownViews();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    private void reportShownViews() {
        if (mPresenter != null && !TextUtils.isEmpty(mTopicId) && !mShownViewIds.isEmpty()) {
            mPresenter.reportViews(mTopicId, TextUtils.join(",", mShownViewIds));
        }
        mShownViewIds.clear();
    }

    @Override
    public void onStartLoadTopic(String title) {
        // The presenter calls this once the request has finished, whatever its outcome.
        showLoadingDialog(false);
    }

    @Override
    public void onLoadTopicSuccess(String title, JSONLoveTopicIdeaData data) {
        showLoadingDialog(false);
        JSONLoveTopicIdeaBean bean = data == null ? null : data.data;
        if (bean == null) {
            onLoadTopicFailed(title, null);
            return;
        }
        if (bean.topic != null) {
            mTopicId = String.valueOf(bean.topic.topicId);
            mTitleView.setText(bean.topic.title);
        }
        List<JSONLoveTopicIdeaBean.ViewContainerBean> views = bean.views == null
                ? new ArrayList<JSONLoveTopicIdeaBean.ViewContainerBean>() : bean.views;
        mAdapter.setItems(views);
        mEmptyView.setVisibility(views.isEmpty() ? View.VISIBLE : View.GONE);
        if (!views.isEmpty()) {
            mListView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoadTopicFailed(String title, String msg) {
        showLoadingDialog(false);
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.base_loading_failed);
        } else {
            CustomToast.showThrottledShortText(getActivity(), msg);
        }
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStartPraise(String ideaId) {
        // The presenter calls this once the praise request has finished.
        mPraising.remove(ideaId);
    }

    @Override
    public void onFinishPraise(String beanId) {
        mPraising.remove(beanId);
    }

    /**
     * The count and mark change at once; the answer of the request only frees the item for the
     * next tap.
     */
    private void togglePraise(JSONLoveTopicIdeaBean.ViewContainerBean item, int position) {
        String viewId = String.valueOf(item.viewId);
        if (mPraising.contains(viewId)) {
            return;
        }
        mPraising.add(viewId);
        boolean praise = !item.isPraise;
        mPresenter.doPraise(viewId, praise ? "1" : "2", viewId);
        item.isPraise = praise;
        item.praiseCount = Math.max(0, item.praiseCount + (praise ? 1 : -1));
        mAdapter.notifyItemChanged(position);
        CustomToast.showThrottledShortToast(getActivity(), praise ? R.string.love_idea_wall_liked : R.string.love_idea_wall_liked_cancel);
    }

    private class IdeaAdapter extends RecyclerView.Adapter<IdeaHolder> {
        private final List<JSONLoveTopicIdeaBean.ViewContainerBean> mItems = new ArrayList<>();

        void setItems(List<JSONLoveTopicIdeaBean.ViewContainerBean> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public IdeaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IdeaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.love_idea_wall_main_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final IdeaHolder holder, int position) {
            final JSONLoveTopicIdeaBean.ViewContainerBean item = mItems.get(position);
            mShownViewIds.add(String.valueOf(item.viewId));
            String name = item.user == null ? null : item.user.nickName;
            holder.nameView.setText(name == null ? "" : name);
            holder.contentView.setText(item.content);
            holder.commentView.setText(getString(R.string.love_idea_wall_comment_count, item.commentCount));
            holder.praiseView.setText(getString(R.string.love_idea_wall_praise_count, item.praiseCount));
            holder.praiseView.setTextColor(item.isPraise ? Color.parseColor("#FF6B5F") : Color.parseColor("#999999"));
            holder.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        togglePraise(item, adapterPosition);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private static class IdeaHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView contentView;
        final TextView commentView;
        final TextView praiseView;

        IdeaHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.love_wall_item_name);
            contentView = (TextView) itemView.findViewById(R.id.love_wall_item_content);
            commentView = (TextView) itemView.findViewById(R.id.love_wall_item_comment);
            praiseView = (TextView) itemView.findViewById(R.id.love_wall_item_praise);
        }
    }
}
