/*
 * Shows one love topic and its idea cards in a ViewPager, with praise, comment, share and
 * topic-switching controls. The presenter loads topics through getIdeaWallById, getRandomTopic or
 * getLastTopic and answers through onStartLoadTopic, onLoadTopicSuccess and onLoadTopicFailed.
 * mViews is the list the pager adapter reads directly. A success for the same topic while paging
 * appends to it; any other success replaces it, first reporting the ideas seen in the old topic
 * and resetting the barrage model. Selecting a card stops every barrage, records the idea as seen,
 * starts that card's barrage and may request the next page. Praise, comment and delete events
 * change the beans in place and then rebind the live card.
 */
package com.netease.huatian.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.event.LoveIdeaWallViewpointDeleteEvent;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallCommentItem;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaBean;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaData;
import com.netease.huatian.love.bean.BarrageComment;
import com.netease.huatian.love.cardcore.CardAdapter;
import com.netease.huatian.love.cardcore.ShadowTransformer;
import com.netease.huatian.utils.FragmentUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 爱情观点墙：一个话题及其观点卡片，左右滑动浏览，可点赞、评论、分享，切换话题。
 * Opened by topicId and/or viewId; with neither, a random topic is loaded.
 */
public class LoveIdeaWallMainFragment extends BaseFragment implements LoveIdeaWallMainMVP.LoveIdeaWallView {

    private static final String KEY_TOPIC_ID = "topicId";
    private static final String KEY_VIEW_ID = "viewId";
    /**
     * Fragment tags for the topic list and comment list, both added into the same dialog
     * container.
     */
    private static final String TAG_TOPIC_LIST = "love_idea_wall_topic_list";
    private static final String TAG_COMMENT_LIST = "love_comment_list";
    /**
     * Id of the message icon in the action bar, matched in onActionClick.
     */
    private static final int ACTION_MSG = 1;
    /**
     * Number of comments requested per barrage page, for both the first load and later pages.
     */
    private static final int BARRAGE_PAGE_SIZE = 20;

    private LoveIdeaWallMainMVP.LoveIdeaWallPresenter mPresenter;
    /**
     * Loads barrage comment pages; it is reset whenever the topic is replaced and when the view is
     * destroyed.
     */
    private final BarrageCommentModel mBarrageModel = new BarrageCommentModel();

    private TextView mTopicTv;
    private TextView mViewCountTv;
    private ViewPager mViewPager;
    private WallPagerAdapter mAdapter;

    /**
     * Read from the arguments. mViewId is used once by the first successful load to choose the
     * starting card, then set to null so later loads start at card 0.
     */
    private String mTopicId;
    private String mViewId;
    private JSONLoveTopicIdeaBean.TopicBean mTopic;
    /**
     * Sent to getLastTopic. When it is empty, the current topic's pubTime is sent instead.
     */
    private String mLastPubTime;
    /**
     * Server count of ideas in the topic. Paging stops once mViews holds this many.
     */
    private int mTotal;
    /**
     * True from a paging request until its callback. It decides between append and replace, and
     * keeps the loading indicator hidden while paging.
     */
    private boolean mLoadingMore;
    /**
     * Cards in pager order; position N of the pager is mViews.get(N).
     */
    private final List<JSONLoveTopicIdeaBean.ViewContainerBean> mViews = new ArrayList<>();
    /** ideas seen in the current topic, reported when the topic changes or the screen closes */
    private final Set<String> mSeenViewIds = new LinkedHashSet<>();
    /** ideas with a praise request in flight */
    private final Set<String> mPraisingIds = new HashSet<>();

    /**
     * Passed to the message screen; onMsgMarkread sets one of them back to zero.
     */
    private int mPraiseUnread;
    private int mCommentUnread;

    /**
     * Fills the given bundle, or a new one when it is null. Either id may be null, which makes the
     * screen load a random topic when both are empty.
     */
    public static Bundle buildBundle(Bundle bundle, String topicId, String viewId) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_TOPIC_ID, topicId);
        bundle.putString(KEY_VIEW_ID, viewId);
        return bundle;
    }

    /**
     * Intent that hosts this fragment in BaseFragmentActivity, with both ids packed by
     * buildBundle.
     */
    public static Intent getStartedIntent(Activity activity, String topicId, String viewId) {
        return SingleFragmentHelper.createIntentByName(activity, LoveIdeaWallMainFragment.class.getName(),
                "LoveIdeaWallMainFragment", buildBundle(null, topicId, viewId), null, BaseFragmentActivity.class);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.love_idea_wall_main_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTopicId = bundle.getString(KEY_TOPIC_ID);
            mViewId = bundle.getString(KEY_VIEW_ID);
        }
        // Created before the first load below, because the load calls go straight to the
        // presenter.
        mPresenter = new LoveIdeaWallMainImpl(this);
        initViews(view);
        // If either id is set, the wall loads by id with an empty title; otherwise a random topic
        // is loaded with no current topic id.
        if (!TextUtils.isEmpty(mTopicId) || !TextUtils.isEmpty(mViewId)) {
            mPresenter.getIdeaWallById("", mTopicId, mViewId);
        } else {
            mPresenter.getRandomTopic("", null);
        }
    }

    @Override
    public void initViews(View view) {
        // The action bar helper may be absent, in which case no title or message icon is added.
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.love_idea_wall_title));
            getActionBarHelper().addActionIcon(ACTION_MSG, ResUtil.getString(R.string.message_title),
                    R.drawable.ic_tab_message_normal);
        }
        mTopicTv = view.findViewById(R.id.love_idea_wall_topic_tv);
        mViewCountTv = view.findViewById(R.id.love_idea_wall_view_count_tv);
        mViewPager = view.findViewById(R.id.love_idea_wall_vp);
        mAdapter = new WallPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Two offscreen pages per side keeps neighbouring cards and their holders alive.
        // ShadowTransformer reads those cards back through getView2 and getScale.
        mViewPager.setPageMargin(dp2px(12));
        mViewPager.setOffscreenPageLimit(2);
        ShadowTransformer transformer = new ShadowTransformer(mViewPager, mAdapter);
        transformer.setEnabled(true);
        // Card selection is driven only by this listener and by the direct call in
        // onLoadTopicSuccess.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onCardSelected(position);
            }
        });
        mTopicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicList();
            }
        });
        view.findViewById(R.id.love_idea_wall_all_topic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicList();
            }
        });
        view.findViewById(R.id.love_idea_wall_last_topic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopic != null) {
                    // Uses mLastPubTime from the last load, or the current topic's pubTime when
                    // the server gave none. It does nothing before any topic has loaded.
                    mPresenter.getLastTopic("", TextUtils.isEmpty(mLastPubTime) ? String.valueOf(mTopic.pubTime) : mLastPubTime);
                }
            }
        });
        view.findViewById(R.id.love_idea_wall_random_topic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current topic id, or null when nothing is loaded yet.
                mPresenter.getRandomTopic("", mTopic == null ? null : String.valueOf(mTopic.topicId));
            }
        });
    }

    @Override
    public void onActionClick(int actionId, int where) {
        if (actionId == ACTION_MSG) {
            // Opens the message screen with the current unread praise and comment counts.
            LoveIdeaWallMsgFragment.launch(getActivity(), mPraiseUnread, mCommentUnread);
        } else {
            super.onActionClick(actionId, where);
        }
    }

    /**
     * Adds the topic list as an overlay; a pick there comes back through onIdeaChange.
     */
    private void showTopicList() {
        FragmentUtils.addFragment(getActivity(), R.id.love_idea_wall_dialog_container, LoveWallTopicListFragment.class,
                TAG_TOPIC_LIST, null);
    }

    /**
     * The comment dialog gets the idea's id and its author's id, both as strings.
     */
    private void showComments(JSONLoveTopicIdeaBean.ViewContainerBean bean) {
        Bundle args = new Bundle();
        args.putString("view_id", String.valueOf(bean.viewId));
        args.putString("user_id", String.valueOf(bean.userId));
        FragmentUtils.addFragment(getActivity(), R.id.love_idea_wall_dialog_container, LoveWallCommentDialogFragment.class,
                TAG_COMMENT_LIST, args);
    }

    /**
     * Marks the card seen, runs its barrage, and asks for the next page near the end.
     */
    private void onCardSelected(int position) {
        // Stops the barrage on every live content card (type 0), so only the newly selected card
        // scrolls. The empty card (type 1) has no barrage.
        for (int i = 0; i < mAdapter.holders.size(); i++) {
            WallViewHolder holder = mAdapter.holders.valueAt(i);
            if (holder.getViewType() == 0) {
                holder.barrageView.stopScroll();
            }
        }
        // The single empty card shown for a topic with no ideas is position 0 with an empty
        // mViews, so it stops here.
        if (position < 0 || position >= mViews.size()) {
            return;
        }
        final JSONLoveTopicIdeaBean.ViewContainerBean bean = mViews.get(position);
        mSeenViewIds.add(String.valueOf(bean.viewId));
        startBarrage(position, bean);
        // Example: with 20 cards loaded and mTotal 50, selecting position 18 (>= 20 - 2) requests
        // the next page of the same topic. mLoadingMore blocks a second request until the callback
        // arrives.
        if (!mLoadingMore && mTopic != null && position >= mViews.size() - 2 && mViews.size() < mTotal) {
            mLoadingMore = true;
            mPresenter.getIdeaWallById("", String.valueOf(mTopic.topicId), null);
        }
    }

    /**
     * The BarrageComment is kept on the bean, so loaded comments survive rebinds and page
     * recreation. The first page is fetched only when nothing is loaded, no load is running and
     * the idea has comments; otherwise the barrage scrolls whatever barrageComments gives.
     */
    private void startBarrage(final int position, final JSONLoveTopicIdeaBean.ViewContainerBean bean) {
        if (bean.barrageComment == null) {
            bean.barrageComment = new BarrageComment();
        }
        final BarrageComment barrage = bean.barrageComment;
        if (barrage.comments.isEmpty() && !barrage.loading && bean.commentCount > 0) {
            addDisposable(mBarrageModel.loadComments(true, bean.viewId, BARRAGE_PAGE_SIZE, barrage)
                    .subscribe(new Consumer<JSONLoveIdeaWallComment>() {
                        @Override
                        public void accept(JSONLoveIdeaWallComment comment) throws Exception {
                            // Rebinding puts the fetched comments into the rows; scrollBarrage
                            // then restarts the barrage if this card is still current.
                            barrage.loading = false;
                            rebind(bean);
                            scrollBarrage(position);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the barrage still scrolls, using the bean's own
                            // commentVOList.
                            barrage.loading = false;
                            scrollBarrage(position);
                        }
                    }));
        } else {
            scrollBarrage(position);
        }
    }

    /**
     * Scrolls only a card whose page is alive, that holds content, and that is the pager's current
     * item, so offscreen cards stay still.
     */
    private void scrollBarrage(int position) {
        WallViewHolder holder = mAdapter.holders.get(position);
        if (holder != null && holder.getViewType() == 0 && mViewPager.getCurrentItem() == position) {
            // stop first so a second start does not post a second step loop
            holder.barrageView.stopScroll();
            holder.barrageView.startScroll();
        }
    }

    /**
     * Prefers the loaded barrage pages. Otherwise it returns the bean's commentVOList, which may
     * be null.
     */
    private static List<JSONLoveIdeaWallComment.CommentVo> barrageComments(JSONLoveTopicIdeaBean.ViewContainerBean bean) {
        if (bean.barrageComment != null && !bean.barrageComment.comments.isEmpty()) {
            return bean.barrageComment.comments;
        }
        return bean.commentVOList;
    }

    /**
     * The position is looked up afresh, so it stays correct after cards are added or removed. If
     * the card's page is not alive, nothing happens and instantiateItem binds it later.
     */
    private void rebind(JSONLoveTopicIdeaBean.ViewContainerBean bean) {
        int position = mViews.indexOf(bean);
        WallViewHolder holder = mAdapter.holders.get(position);
        if (position >= 0 && holder != null && holder.getViewType() == 0) {
            mAdapter.bind(holder, bean);
            scrollBarrage(position);
        }
    }

    /**
     * Linear search comparing the string form of each viewId; it returns the first match, or null.
     */
    private JSONLoveTopicIdeaBean.ViewContainerBean findView(String viewId) {
        for (JSONLoveTopicIdeaBean.ViewContainerBean bean : mViews) {
            if (String.valueOf(bean.viewId).equals(viewId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Ignored while a praise request for the same idea is in flight. It is refused when the idea's
     * userId equals the session token.
     */
    private void togglePraise(JSONLoveTopicIdeaBean.ViewContainerBean bean) {
        String viewId = String.valueOf(bean.viewId);
        if (mPraisingIds.contains(viewId)) {
            return;
        }
        if (String.valueOf(bean.userId).equals(Utils.getSessionToken())) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.love_idea_wall_praise_myself_fail);
            return;
        }
        // Optimistic update before the request. Example: 5 praises, not praised, becomes praised
        // with 6. Cancelling from 0 stays at 0 because of the clamp.
        boolean praise = !bean.isPraise;
        bean.isPraise = praise;
        bean.praiseCount = Math.max(0, bean.praiseCount + (praise ? 1 : -1));
        rebind(bean);
        // The toast reflects the local change; it shows before the server answers.
        CustomToast.showToastImmediately(AppUtil.getApplication(),
                praise ? R.string.love_idea_wall_liked : R.string.love_idea_wall_liked_cancel);
        // type 1 praises, 2 cancels
        mPresenter.doPraise(viewId, praise ? "1" : "2", viewId);
    }

    /**
     * Joins the ids in first-seen order, e.g. "12,7,30". The set is cleared even when nothing was
     * sent, so ids never carry over into the next topic. It must run while mTopic is still the
     * topic the ids belong to.
     */
    private void reportSeenViews() {
        if (mTopic != null && !mSeenViewIds.isEmpty() && mPresenter != null) {
            mPresenter.reportViews(String.valueOf(mTopic.topicId), TextUtils.join(",", mSeenViewIds));
        }
        mSeenViewIds.clear();
    }

    /**
     * Shows the title when a topic exists, and always refreshes the idea count from mTotal.
     */
    private void updateTopicViews() {
        if (mTopic != null) {
            mTopicTv.setText(mTopic.title);
        }
        mViewCountTv.setText(ResUtil.getFormattedString(R.string.love_idea_wall_view_count,
                NumberFormatUtil.formatNumber(mTotal)));
    }

    /**
     * A full load shows the loading indicator, but paging does not. A non-empty title appears at
     * once, before the data arrives.
     */
    @Override
    public void onStartLoadTopic(String title) {
        if (!mLoadingMore) {
            showLoading(true);
        }
        if (!TextUtils.isEmpty(title)) {
            mTopicTv.setText(title);
        }
    }

    @Override
    public void onLoadTopicSuccess(String title, JSONLoveTopicIdeaData data) {
        // The flag is copied and cleared before the view check, so a response that comes after the
        // view is gone still lets later paging run.
        showLoading(false);
        boolean loadingMore = mLoadingMore;
        mLoadingMore = false;
        if (getView() == null) {
            return;
        }
        JSONLoveTopicIdeaBean bean = data == null ? null : data.data;
        if (bean == null || bean.topic == null) {
            return;
        }
        // Append only when the response is for the topic being paged. If the user switched topics
        // meanwhile, the response replaces the list instead.
        if (loadingMore && mTopic != null && mTopic.topicId == bean.topic.topicId) {
            if (bean.views != null) {
                for (JSONLoveTopicIdeaBean.ViewContainerBean view : bean.views) {
                    // Ideas already present by viewId are skipped, so overlapping pages add no
                    // duplicate cards.
                    if (findView(String.valueOf(view.viewId)) == null) {
                        mViews.add(view);
                    }
                }
            }
            mTotal = bean.total;
            mAdapter.notifyDataSetChanged();
            updateTopicViews();
            return;
        }
        // Seen ideas are reported for the old topic before mTopic is replaced.
        reportSeenViews();
        mBarrageModel.reset();
        mTopic = bean.topic;
        mLastPubTime = bean.lastPubTime;
        mTotal = bean.total;
        mViews.clear();
        if (bean.views != null) {
            mViews.addAll(bean.views);
        }
        mAdapter.notifyDataSetChanged();
        updateTopicViews();
        int start = 0;
        // The target is the id the screen was opened with, or else the server's viewId when it is
        // positive. If no card matches, the pager starts at 0.
        String targetViewId = !TextUtils.isEmpty(mViewId) ? mViewId : (bean.viewId > 0 ? String.valueOf(bean.viewId) : null);
        if (targetViewId != null) {
            JSONLoveTopicIdeaBean.ViewContainerBean target = findView(targetViewId);
            if (target != null) {
                start = mViews.indexOf(target);
            }
        }
        mViewId = null;
        // onCardSelected is also called directly because the pager does not report a selection
        // when the current item stays the same, e.g. 0 to 0.
        mViewPager.setCurrentItem(start, false);
        onCardSelected(start);
    }

    @Override
    public void onLoadTopicFailed(String title, String msg) {
        showLoading(false);
        mLoadingMore = false;
        if (!TextUtils.isEmpty(msg)) {
            CustomToast.showTextImmediately(AppUtil.getApplication(), msg);
        }
        // Puts back the current topic's title, which onStartLoadTopic may have replaced with the
        // requested one.
        if (mTopic != null && mTopicTv != null) {
            mTopicTv.setText(mTopic.title);
        }
    }

    @Override
    public void onStartPraise(String ideaId) {
        // Ids added here and removed on finish are what togglePraise checks to ignore repeat taps.
        mPraisingIds.add(ideaId);
    }

    @Override
    public void onFinishPraise(String beanId) {
        mPraisingIds.remove(beanId);
    }

    /**
     * A topic picked in the topic list.
     */
    public void onIdeaChange(String topicId, String title) {
        // Clearing mViewId makes the picked topic open at its first card. The title is passed so
        // onStartLoadTopic can show it at once.
        if (mPresenter != null) {
            mViewId = null;
            mPresenter.getIdeaWallById(title, topicId, null);
        }
    }

    public void onAddComment(JSONLoveIdeaWallCommentItem item) {
        JSONLoveIdeaWallComment.CommentVo comment = item == null ? null : item.getData();
        if (comment == null) {
            return;
        }
        // Comments on ideas not loaded in this wall are ignored.
        JSONLoveTopicIdeaBean.ViewContainerBean bean = findView(String.valueOf(comment.viewId));
        if (bean == null) {
            return;
        }
        bean.commentCount++;
        if (bean.commentVOList == null) {
            bean.commentVOList = new ArrayList<>();
        }
        // The newest comment goes first in the bean's list. It also goes into the barrage pages,
        // but only if they are loaded, since empty pages mean barrageComments already reads
        // commentVOList.
        bean.commentVOList.add(0, comment);
        if (bean.barrageComment != null && !bean.barrageComment.comments.isEmpty()) {
            bean.barrageComment.comments.add(0, comment);
        }
        rebind(bean);
    }

    /**
     * Every card is scanned. A card loses one from its count when the comment was in either of its
     * lists, and the count never drops below zero.
     */
    public void onRemoveComment(String commentId) {
        if (commentId == null) {
            return;
        }
        for (JSONLoveTopicIdeaBean.ViewContainerBean bean : mViews) {
            boolean removed = removeComment(bean.commentVOList, commentId);
            if (bean.barrageComment != null) {
                removed |= removeComment(bean.barrageComment.comments, commentId);
            }
            if (removed) {
                bean.commentCount = Math.max(0, bean.commentCount - 1);
                rebind(bean);
            }
        }
    }

    /**
     * Removes every entry with the id, not just the first. A null list returns false.
     */
    private static boolean removeComment(List<JSONLoveIdeaWallComment.CommentVo> comments, String commentId) {
        boolean removed = false;
        if (comments != null) {
            Iterator<JSONLoveIdeaWallComment.CommentVo> iterator = comments.iterator();
            while (iterator.hasNext()) {
                if (commentId.equals(iterator.next().commentId)) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * The deleted card is dropped and the total goes down, clamped at zero. POSITION_NONE makes
     * the pager rebuild its pages on the notify.
     */
    public void onViewpointDelete(LoveIdeaWallViewpointDeleteEvent event) {
        JSONLoveTopicIdeaBean.ViewContainerBean bean = event == null ? null : findView(event.viewpointId);
        if (bean != null) {
            mViews.remove(bean);
            mTotal = Math.max(0, mTotal - 1);
            mAdapter.notifyDataSetChanged();
            updateTopicViews();
        }
    }

    public void onMsgMarkread(LoveIdeaWallMsgMarkReadEvent event) {
        // msgId 1 clears the praise count; any other value clears the comment count.
        if (event.msgId == 1) {
            mPraiseUnread = 0;
        } else {
            mCommentUnread = 0;
        }
    }

    @Override
    public void onDestroyView() {
        // Reports seen ideas before the presenter is destroyed, because reportSeenViews sends
        // through the presenter.
        reportSeenViews();
        mBarrageModel.reset();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * One card per idea; a topic without ideas shows a single empty card.
     */
    private class WallPagerAdapter extends PagerAdapter implements CardAdapter {
        /**
         * Live page holders by position. They are put in instantiateItem and removed in
         * destroyItem, so a missing entry means that page is not currently built.
         */
        final SparseArray<WallViewHolder> holders = new SparseArray<>();

        @Override
        public int getCount() {
            // No topic gives 0 pages; a topic with no ideas gives 1 empty page; otherwise there is
            // one page per idea.
            return mViews.isEmpty() ? (mTopic == null ? 0 : 1) : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged destroys and rebuilds all pages, so appended, deleted or
            // changed cards are always rebound.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WallViewHolder holder;
            // Type 1 is the empty card and is never bound. Type 0 is a content card bound to
            // mViews at this position.
            if (mViews.isEmpty()) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.love_idea_wall_empty_item, container, false);
                holder = new WallViewHolder(view, 1);
            } else {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.love_idea_wall_item, container, false);
                holder = new WallViewHolder(view, 0);
                bind(holder, mViews.get(position));
            }
            container.addView(holder.rootView);
            // Registered before scrollBarrage, which finds the holder in this map. A rebuilt
            // current card therefore resumes its barrage.
            holders.put(position, holder);
            if (!mViews.isEmpty()) {
                scrollBarrage(position);
            }
            return holder.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            WallViewHolder holder = holders.get(position);
            // Removes the entry only if it still holds this view, so a newer holder put at the
            // same position is not dropped.
            if (holder != null && holder.rootView == object) {
                holders.remove(position);
            }
            container.removeView((View) object);
        }

        /**
         * Sets text, avatar, counts and listeners from the bean. The listeners capture the bean,
         * so a rebind is needed after the bean changes.
         */
        void bind(final WallViewHolder holder, final JSONLoveTopicIdeaBean.ViewContainerBean bean) {
            holder.contentTv.setText(TextSpanEngine.getInstance(AppUtil.getApplication()).toSpannableForView(bean.content, holder.contentTv));
            if (bean.user != null) {
                String crown = HeadHelper.getAvatarUrl(bean.user.avatarBox, 17);
                HeadViewWrapper.showTinyByUrl(bean.user.avatar, crown, bean.user.sex, holder.avatarView);
            }
            holder.commentNumberTv.setText(NumberFormatUtil.formatNumber(bean.commentCount));
            TextView praiseTv = holder.rootView.findViewById(R.id.love_idea_wall_praise_tv);
            praiseTv.setText(NumberFormatUtil.formatNumber(bean.praiseCount));
            praiseTv.setSelected(bean.isPraise);
            praiseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePraise(bean);
                }
            });
            View.OnClickListener commentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComments(bean);
                }
            };
            holder.commentContainer.setOnClickListener(commentListener);
            holder.commentIcon.setOnClickListener(commentListener);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.user != null) {
                        // Sharing needs the idea's user. It sends the current topic title, or ""
                        // when none is loaded.
                        LoveIdeaWallShareFragment.startFragment(getActivity(), bean, mTopic == null ? "" : mTopic.title);
                    }
                }
            });
            List<JSONLoveIdeaWallComment.CommentVo> comments = barrageComments(bean);
            holder.barrageView.setVisibility(View.VISIBLE);
            holder.bindComments(comments);
            // rows 0..2 hold the first three comments; each row that scrolls off takes the next one
            final int[] next = {3};
            // With fewer than 3 comments, nothing is rebound and false is returned. Otherwise the
            // row leaving the screen takes the next comment in turn. Example: with 5 comments the
            // rows receive indexes 3, 4, 0, 1 and so on.
            holder.barrageView.setOnScrollToEndListener(new BaseBarrageView.OnScrollToEndListener() {
                @Override
                public boolean onScrolledToEnd(View view) {
                    List<JSONLoveIdeaWallComment.CommentVo> list = barrageComments(bean);
                    if (list == null || list.size() < 3) {
                        return false;
                    }
                    ((WallViewHolder.CommentHolder) view.getTag()).bind(list.get(next[0] % list.size()));
                    next[0]++;
                    BarrageComment barrage = bean.barrageComment;
                    // The next page is requested only for the barrage's own loaded pages, not the
                    // commentVOList fallback. Example: with 20 loaded, this happens once next
                    // reaches 19. The counter is per bind, so a rebind restarts it at 3.
                    if (barrage != null && list == barrage.comments && barrage.hasMore && !barrage.loading
                            && next[0] >= list.size() - 1) {
                        addDisposable(mBarrageModel.loadComments(false, bean.viewId, BARRAGE_PAGE_SIZE, barrage)
                                .subscribe(new Consumer<JSONLoveIdeaWallComment>() {
                                    @Override
                                    public void accept(JSONLoveIdeaWallComment comment) throws Exception {
                                        // Clears the in-flight flag so startBarrage and this
                                        // listener can request again.
                                        bean.barrageComment.loading = false;
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        bean.barrageComment.loading = false;
                                    }
                                }));
                    }
                    return true;
                }
            });
        }

        @Override
        public View getView2(int position) {
            // Gives ShadowTransformer the page view at a position, or null when that page is not
            // built.
            WallViewHolder holder = holders.get(position);
            return holder == null ? null : holder.rootView;
        }

        @Override
        public float getScale() {
            return 0.85f;
        }
    }
}
