package com.netease.huatian.module.square;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONTagList;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.module.video.VideoTrendFragment;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.NumberPager;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.List;
import java.util.Locale;

public class AllTalkingFragment extends RecyclerRefreshFragment<JSONTagList.Tag> {

    private NumberPager pager;
    private boolean hasMore = true;

    private AllTalkingAdapter talkingAdapter;
    private Button floatingActionButton;
    private Animation showAnimation, hideAnimation;
    private View videoTrendLayout;
    private TextView unreadCountView;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.trend_List_wall);
    }

    @Override
    public void onLoadMore() {
        loadTalkingList(false);
    }

    @Override
    public boolean shouldEnableLoad(List<JSONTagList.Tag> list, int totalCount) {
        return hasMore;
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        JSONTagList.Tag tag = talkingAdapter.getItem(position);

        if (id == R.id.layout_title) {
            if (getContext() == null) {
                return;
            }
            if (tag.newFlag) {
                tag.newFlag = false;
                talkingAdapter.notifyDataSetChanged();
            }
            Intent intent = TagTrendFragment.getStartIntent(getContext(), tag.name, "#" + tag.name + "#");
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        ((NumberPager) getPager()).setCurrentPage(0);
        loadTalkingList(true);
        // 刷新动态未读数量
        RedPointHelper.asyncLoadNewCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        initFloatingActionBtn(view);
        setAdapterWithListeners(talkingAdapter = new AllTalkingAdapter(getContext()), true);

        View headView = getLayoutInflater().inflate(R.layout.all_talking_head_item, null);
        unreadCountView = (TextView) headView.findViewById(R.id.unread_count_tv);
        talkingAdapter.addHeaderView(headView);

        pager = new NumberPager(0, 20);
        setPager(pager);

        DefaultDataHandler<JSONTagList.Tag> dataHandler = new DefaultDataHandler<>(talkingAdapter, 20);
        setDataHandler(dataHandler);
        startRefresh();


        videoTrendLayout = headView.findViewById(R.id.video_trend_layout);
        videoTrendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(VideoTrendFragment.getStartIntent(getContext(), ""));
            }
        });

        headView.findViewById(R.id.love_trend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build("trend/concerned")
                        .navigate(getContext());
            }
        });
        RedPointManager.getInstance().getLiveData(RedPointActualType.DYNAMIC).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) {
                    integer = 0;
                }
                unreadCountView.setVisibility(integer <= 0 ? View.GONE : View.VISIBLE);
                String countStr = String.valueOf(integer);
                if (integer > 99) {
                    countStr = "99+";
                }
                unreadCountView.setText(countStr + "条新动态");
            }
        });

    }

    private void initFloatingActionBtn(View view) {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_show_fab);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_hide_fab);

        floatingActionButton = (Button) view.findViewById(R.id.floating_action_btn);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.build("trend", "/add")
                        .navigateForResult(getActivity(), new ResultAction() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (102 == resultCode
                                        || resultCode == 3001) {
                                    onRefresh();
                                }
                            }
                        });

            }
        });

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d("AllTalkingFragment", "onScrollStateChanged: " + newState);

                // show the button again shortly after scrolling stops, hide it while scrolling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionButton.postDelayed(showFabRunnable, 50);
                } else {
                    floatingActionButton.removeCallbacks(showFabRunnable);
                    floatingActionButton.post(hideFabRunnable);
                }
            }

        });
    }

    private void loadTalkingList(final boolean refresh) {
        NetApi<JSONTagList> netApi = new NetApi<JSONTagList>() {

            @Override
            protected boolean onError(NetException ex) {
                if (Utils.isActivityUnusable(getActivity())) {
                    return true;
                }
                hasMore = false;
                onTaskResult(refresh, TaskState.classifyError(ex));
                return true;
            }

            @Override
            protected void onSuccess(JSONTagList result) {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }

                hasMore = result.hasMore;
                updateVideoAvatars(result.videoAvatarList);
                loadData2(refresh, result.dataList);
                ((NumberPager) getPager()).setCurrentPage(result.pageNo);
                onTaskResult(refresh, 1);
            }
        };

        netApi.addParam("pageNo", pager.getCurrentPage());
        netApi.addParam("pageSize", 20);
        netApi.setUrl(ApiUrls.TALKING_TAG_LIST);
        Net.executeAsync(netApi);
    }

    private void updateVideoAvatars(List<String> urls) {
        if (urls == null || urls.isEmpty() || urls.size() <= 2) {
            videoTrendLayout.findViewById(R.id.tv_video_desc).setVisibility(View.GONE);

            videoTrendLayout.findViewById(R.id.avatar_3).setVisibility(View.GONE);
            videoTrendLayout.findViewById(R.id.avatar_2).setVisibility(View.GONE);
            videoTrendLayout.findViewById(R.id.avatar_1).setVisibility(View.GONE);

            return;
        }
        videoTrendLayout.findViewById(R.id.tv_video_desc).setVisibility(View.VISIBLE);
        ImageView avatar1 = (ImageView) videoTrendLayout.findViewById(R.id.avatar_1);
        ImageView avatar2 = (ImageView) videoTrendLayout.findViewById(R.id.avatar_2);
        ImageView avatar3 = (ImageView) videoTrendLayout.findViewById(R.id.avatar_3);
        int radius = avatar1.getLayoutParams().width;
        avatar1.setVisibility(View.VISIBLE);
        avatar2.setVisibility(View.VISIBLE);
        avatar3.setVisibility(View.VISIBLE);

        ImageLoaderApi.Default
                .fromContext(getContext())
                .setUrl(urls.get(0))
                .setRoundRadius(radius)
                .setFallbackResId(R.drawable.defalut_avatar)
                .into(avatar3);

        ImageLoaderApi.Default
                .fromContext(getContext())
                .setUrl(urls.get(1))
                .setRoundRadius(radius)
                .setFallbackResId(R.drawable.defalut_avatar)
                .into(avatar2);

        ImageLoaderApi.Default
                .fromContext(getContext())
                .setUrl(urls.get(2))
                .setRoundRadius(radius)
                .setFallbackResId(R.drawable.defalut_avatar)
                .into(avatar1);
    }

    private Runnable showFabRunnable = new Runnable() {
        @Override
        public void run() {
            if (floatingActionButton.getVisibility() != View.VISIBLE) {

                floatingActionButton.startAnimation(showAnimation);
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private Runnable hideFabRunnable = new Runnable() {

        @Override
        public void run() {
            if (floatingActionButton.getVisibility() != View.INVISIBLE) {
                floatingActionButton.startAnimation(hideAnimation);
                floatingActionButton.setVisibility(View.INVISIBLE);

            }
        }
    };

    private static class AllTalkingAdapter extends ListAdapter<JSONTagList.Tag> {

        public AllTalkingAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(R.layout.all_talking_fragment_list_item, parent));
        }

        public class ViewHolder extends ItemViewHolder<JSONTagList.Tag> {
            TextView tagNameView;
            ImageView videoIcon;
            TextView participateView;
            RecyclerView picList;

            public ViewHolder(View view) {
                super(view);

                tagNameView = (TextView) findView(R.id.all_talking_fragment_tag_name);
                videoIcon = (ImageView) findView(R.id.iv_video_tag);
                participateView = (TextView) findView(R.id.all_talking_fragment_tag_participate);

                picList = (RecyclerView) findView(R.id.all_talking_fragment_pic_list);
                picList.setNestedScrollingEnabled(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext3(), LinearLayoutManager.HORIZONTAL, false);
                picList.setLayoutManager(layoutManager);

                View titleLayout = findView(R.id.layout_title);
                bindClickListener(titleLayout);
            }

            private String formatCount(int count) {
                if (count < 1000) {
                    return String.valueOf(count);
                } else if (count < 10000) {
                    return String.format(Locale.CHINA, "%.1fk", count * 1.0 / 1000);
                } else {
                    return String.format(Locale.CHINA, "%dk", count / 1000);
                }
            }

            @Override
            public void bindView(Context context, JSONTagList.Tag item, int position) {
                String text = "#" + item.name + "#";

                tagNameView.setText(TextSpanEngine.getInstance(getContext3()).emojiToText(text));
                tagNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.newFlag ? R.drawable.love_idea_wall_new_icon : 0, 0);

                videoIcon.setVisibility(item.mediaType == 2 ? View.VISIBLE : View.GONE);

                participateView.setText(ResUtil.getFormattedString(R.string.xx_people_is_talking, formatCount(item.engageCount)));

                List<JSONTagList.Tag.TrendBriefInfo> trendInfoList = item.trendInfoList;

                if (trendInfoList == null || trendInfoList.isEmpty()) {
                    picList.setVisibility(View.GONE);
                    return;
                } else {
                    picList.setVisibility(View.VISIBLE);
                    AllTalkingFragmentPicListAdapter adapter;
                    if (picList.getAdapter() instanceof AllTalkingFragmentPicListAdapter) {
                        adapter = (AllTalkingFragmentPicListAdapter) picList.getAdapter();
                        adapter.setData(item.trendInfoList);
                    } else {
                        adapter = new AllTalkingFragmentPicListAdapter(item.trendInfoList, getContext3());
                        adapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                if (picList.getTag() == null || !(picList.getTag() instanceof JSONTagList.Tag)) {
                                    return;
                                }
                                JSONTagList.Tag tag = ((JSONTagList.Tag) picList.getTag());
                                List<JSONTagList.Tag.TrendBriefInfo> trendInfoList = tag.trendInfoList;
                                if (getContext3() == null || trendInfoList == null || position >= trendInfoList.size()) {
                                    return;
                                }

                                if(trendInfoList.get(position)==null){
                                    return;
                                }

                                if (tag.newFlag) {
                                    tag.newFlag = false;
                                    notifyDataSetChanged();
                                }
                                Intent intent = TagTrendFragment.getStartIntent(getContext3(), tag.name, "#" + tag.name + "#",trendInfoList.get(position).id);
                                getContext3().startActivity(intent);
                            }
                        });
                        picList.setAdapter(adapter);
                    }
                    adapter.scrollToPosition(0);
                    picList.setTag(item);
                }
            }
        }
    }

    private static class AllTalkingFragmentPicListAdapter extends ListAdapter<JSONTagList.Tag.TrendBriefInfo> {

        AllTalkingFragmentPicListAdapter(List<JSONTagList.Tag.TrendBriefInfo> trendBriefInfos, Context context) {
            super(context, trendBriefInfos);
        }

        @Override
        public ItemViewHolder<JSONTagList.Tag.TrendBriefInfo> createDataViewHolder(ViewGroup parent, int viewType) {
            return new TrendBriefViewHolder(inflateItemView(R.layout.all_talking_fragment_pic_list_item, parent));
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            super.bindItem(holder, position);
            if (holder instanceof TrendBriefViewHolder) {
                ((TrendBriefViewHolder) holder).rightStub.setVisibility(position == getDataCount() - 1 ? View.VISIBLE : View.GONE);
            }
        }

        public static class TrendBriefViewHolder extends ItemViewHolder<JSONTagList.Tag.TrendBriefInfo> {
            ImageView picView;
            View rightStub;

            public TrendBriefViewHolder(View itemView) {
                super(itemView);
                picView = (ImageView) findView(R.id.all_talking_fragment_pic_list_iv);
                rightStub = findView(R.id.all_talking_fragment_pic_list_right_stub);
            }

            @Override
            public void bindView(Context context, JSONTagList.Tag.TrendBriefInfo item, int position) {
                super.bindView(context, item, position);
                String url = item.url;
                ViewGroup.LayoutParams lp = picView.getLayoutParams();

                url = Utils.httpsToHttp(url);

                ImageLoaderApi.Default
                        .fromContext(getContext3())
                        .setUrl(url)
                        .setSize(lp.width * 2, lp.height * 2)
                        .setFallbackResId(R.drawable.default_profile_photo)
                        .into(picView);
            }
        }
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.layout.all_talk_empty_item_view;
    }

    @Override
    public int getContentLayout() {
        return R.layout.all_talk_list_fragment;
    }
}
