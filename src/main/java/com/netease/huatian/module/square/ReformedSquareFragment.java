/*
 * Shows the square feed as a sticky-head list and acts as the view half of ReformedSquareMVP, so
 * the presenter in mPresent owns requests, request parameters and data lists. The presenter
 * reports back through onViewLoading, onViewSuccess and onViewError; each success appends rows and
 * then arrangeBannerData inserts BannerPosition placeholders at computed slots.
 * customGetItemViewType and bindView turn those slots into banner pagers, an all-talking row and a
 * love-wall row. Sort buttons and the section title appear twice, in the outer sticky header and
 * in the head row inside the list, and every change is mirrored onto both before the data is
 * reloaded. onViewCreated must run initOutStickView before any row binds, because the head row and
 * the sort listeners read the category popup it creates.
 */
package com.netease.huatian.module.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.fragment.BaseStickListFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.view.FragmentHappyEventDetail;
import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONNewSquareTopic;
import com.netease.huatian.jsonbean.JSONSquareCount;
import com.netease.huatian.jsonbean.JSONSquareSectionList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.module.profile.view.TopicFabUtil;
import com.netease.huatian.module.publish.CharacterColumnFragment;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.publish.topic.VisitedTopicsManager;
import com.netease.huatian.module.square.adapter.AllTalkingAdapter;
import com.netease.huatian.module.square.adapter.LooperPageAdapter;
import com.netease.huatian.module.square.adapter.LoveWallHeaderAdapter;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HTListView;
import com.netease.huatian.view.HorizontalListView;
import com.netease.huatian.view.StickHeadListView;
import com.netease.huatian.view.ViewPagerCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment holding a mixed Object row list: a SquareHead at index 0, JSONTopicItem rows,
 * EmptyTopics or LoadingTopics markers, and BannerPosition placeholders whose meaning depends on
 * their index.
 */
public class ReformedSquareFragment extends BaseStickListFragment<Object>
        implements OnBackPressedListener,
        ReformedSquareMVP.ReformedSquareView {
    /**
     * 热门话题item
     */
    public static final int TOPIC_ITEM = 5;
    public static final int EMPTY_ITEM = TOPIC_ITEM + 1;
    public static final int LOADING_ITEM = EMPTY_ITEM + 1;

    /**
     * Evaluates to 0. With the chain below, the view types are head 0, ad 1, wedding 2, xunren 3
     * and activity 4, then TOPIC_ITEM 5, empty 6, loading 7, all-talking 8 and love point 9. That
     * order matches the layout array in getLayoutIds entry for entry.
     */
    public static final int HEADVIEW_ITEM = TOPIC_ITEM - 5;
    //广告位集合
    public static final int AD_ITEM = HEADVIEW_ITEM + 1;
    //婚礼集合
    public static final int WEDDING_ITEM = AD_ITEM + 1;
    //寻人集合
    public final static int XUNREN_ITEM = WEDDING_ITEM + 1;
    //活动集合
    public final static int ACTIVITY_ITEM = XUNREN_ITEM + 1;
    /**
     * Continues after LOADING_ITEM, so the all-talking type is 8 and the love-point type is 9.
     */
    public final static int ALL_TALKING_ITEM = LOADING_ITEM + 1;
    public final static int LOVE_POINT_ITEM = ALL_TALKING_ITEM + 1;
    //说说广场位置
    public final static int ALL_TALKING_POSITION = 3;
    //广告位位置
    public final static int AD_POSITION = 5;
    /**
     * Base slot for the activity pager before arrangeBannerData adds one for every earlier
     * placeholder it counted.
     */
    public final static int ORIGIN_ACTIVITY_POSITION = 11;
    /**
     * Base slot for the love-wall row. arrangeBannerData fills it whenever the list is long
     * enough, without checking for love-wall data first.
     */
    public final static int ORIGIN_LOVE_POSITION = 8;
    //婚礼起始位置
    public final static int ORIGIN_HAPPY_EVENT_POSITION = 17;
    //寻人起始位置
    public final static int ORIGIN_XUN_REN_POSITION = 23;
    /**
     * Sort type strings written to the request type. They are also matched against a section's
     * typeList and against EmptyTopics.channel.
     */
    public static final String SORT_NEWEST = "newest";
    public static final String SORT_HOTTEST = "hottest";
    public static final String SORT_RECOMMEND = "recommend";
    public static final String SORT_LOCAL = "local";
    /**
     * Pager adapters built lazily by bindBannerView. onViewSuccess sets them to null on refresh so
     * that the next bind attaches fresh adapters.
     */
    private PagerAdapter mAdBannerAdapter;
    private PagerAdapter mWeddingAdapter;
    private PagerAdapter mXunRenAdapter;
    private PagerAdapter mActivityAdapter;
    private AllTalkingAdapter allTalkingAdapter;
    private LoveWallHeaderAdapter loveWallHeaderAdapter;
    /**
     * Parent set through setParentFragment. When it is non-null, getActionBarHelper returns the
     * parent's helper.
     */
    private BaseFragment mParentFragment;
    //广告位实际位置
    private int adPosition = AD_POSITION;
    /**
     * Actual indices of the other placeholder slots, kept the same way as adPosition and read by
     * the matching is*Position checks.
     */
    private int xunRenPosition = ORIGIN_XUN_REN_POSITION;
    private int happyEventPosition = ORIGIN_HAPPY_EVENT_POSITION;
    private int activityPosition = ORIGIN_ACTIVITY_POSITION;
    private int lovePosition = ORIGIN_LOVE_POSITION;
    private boolean isNetDataReady = false;
    private TopicCategoryPopWindow mCategoryPopWindow;
    /**
     * Outer views live outside the list and are set as its out-sticky view. Inner views belong to
     * the head row inside the list and stay null until that row first binds.
     */
    private TextView mOutStickTopicTitleTv;
    private TextView mInnerStickTopicTitleTv;
    private View mOutStickHeadView;
    private View mInnerStickHeadView;
    private ReformedSquareMVP.ReformedSquarePresent mPresent;
    /**
     * Handles sort taps in the outer header. The tapped radio button checks itself, so only the
     * inner header needs its check mirrored before the reload.
     */
    private View.OnClickListener mOutStickSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSortItemViewState(mInnerStickHeadView, v.getId());
            updateSortDataAndRefreshData(v.getId());
        }
    };
    /**
     * Same as the outer listener but in the other direction: it mirrors the tap onto the outer
     * header, so both groups always show the same sort.
     */
    private View.OnClickListener mInnerStickSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSortItemViewState(mOutStickHeadView, v.getId());
            updateSortDataAndRefreshData(v.getId());
        }
    };
    /**
     * Provides an extra list header and is refreshed on pull-to-refresh. onDestroy releases it and
     * sets it to null.
     */
    private SquareHeaderViewManager squareHeaderViewManager;
    private Button floatingActionBtn;
    private Animation mShowAction;
    private Animation mHiddenAction;
    /**
     * Filled by loadCredit on each resume and passed to the publish dialog by the floating button.
     * Until a response arrives, the defaults "-1" and "" are used.
     */
    private String mExtraApiErrorMessage = "";
    private String mExtraCode = "-1";

    /**
     * Arrange banner data.
     */
    private void arrangeBannerData() {
        // Each optional block that owns a slot increases offset, because every inserted
        // placeholder pushes later base slots down by one. Running the method again after a
        // load-more changes nothing: it finds the placeholders already sitting at the same slots.
        int realAdPosition;
        int offset = 0;
        // Worked example with recommend tags, ads, activities, weddings and xunren data on a long
        // enough list: all-talking goes to 3, then ad to 5+1=6, love to 8+2=10, activity to
        // 11+3=14, wedding to 17+4=21 and xunren to 23+5=28.
        if (mPresent.getRecommendTags().size() > 0 && getDataSize() > ALL_TALKING_POSITION) {
            if (getItemData(ALL_TALKING_POSITION) instanceof JSONNewSquareTopic.BannerPosition) {
                offset++;
            } else {
                addData(ALL_TALKING_POSITION, new JSONNewSquareTopic.BannerPosition());
                offset++;
            }
        }
        //因为说说广场的位置是确定的，所以广告位滞后一位开始判断，依次类推
        realAdPosition = AD_POSITION + offset;

        //广告位数据存在且没广告位标识时，新建广告位标识，并记录实际位置供点击事件使用
        if (mPresent.getAdBanners().size() > 0 && getDataSize() > realAdPosition) {
            // If a placeholder already sits here, adPosition keeps its earlier value and offset
            // still advances, so the later slots shift exactly as they did on the first pass.
            if (!(getItemData(realAdPosition) instanceof JSONNewSquareTopic.BannerPosition)) {
                adPosition = realAdPosition;
                addData(realAdPosition, new JSONNewSquareTopic.BannerPosition());
            }
            offset++;
        }
        realAdPosition = ORIGIN_LOVE_POSITION + offset;
        //爱的观点
        if (getDataSize() > realAdPosition) {
            if (!(getItemData(realAdPosition) instanceof JSONNewSquareTopic.BannerPosition)) {
                lovePosition = realAdPosition;
                addData(realAdPosition, new JSONNewSquareTopic.BannerPosition());
            }
            offset++;
        }

        //活动判断条件，处理同广告位
        realAdPosition = ORIGIN_ACTIVITY_POSITION + offset;
        if (mPresent.getActivities().size() > 0 && getDataSize() > realAdPosition) {
            if (!(getItemData(realAdPosition) instanceof JSONNewSquareTopic.BannerPosition)) {
                activityPosition = realAdPosition;
                addData(realAdPosition, new JSONNewSquareTopic.BannerPosition());
            }
            offset++;
        }
        //婚礼集合的判断条件，处理同广告位
        realAdPosition = ORIGIN_HAPPY_EVENT_POSITION + offset;
        if (mPresent.getWeddingInfos().size() > 0 && getDataSize() > realAdPosition) {
            if (!(getItemData(realAdPosition) instanceof JSONNewSquareTopic.BannerPosition)) {
                happyEventPosition = realAdPosition;
                addData(realAdPosition, new JSONNewSquareTopic.BannerPosition());
            }
            offset++;
        }
        //寻人集合初始位置基数数加上偏移数
        realAdPosition = ORIGIN_XUN_REN_POSITION + offset;
        //寻人交友的判断条件，处理同广告位
        if (mPresent.getXunrenList().size() > 0 && getDataSize() > realAdPosition) {
            if (!(getItemData(realAdPosition) instanceof JSONNewSquareTopic.BannerPosition)) {
                xunRenPosition = realAdPosition;
                addData(realAdPosition, new JSONNewSquareTopic.BannerPosition());
            }
        }

    }

    /**
     * Binds the all-talking row only once, the first time its slot binds while allTalkingAdapter
     * is null. Later binds of the same slot reuse the adapter that onViewSuccess notifies on
     * refresh.
     */
    private void bindAllTalkingView(final int position, View rootView) {
        if (isAllTalkingPosition(position, getItemData(position)) && allTalkingAdapter == null) {
            allTalkingAdapter = new AllTalkingAdapter(getContext());
            allTalkingAdapter.setRecommendTags(mPresent.getRecommendTags());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postcard postcard = Router.build("party/talking");
                    postcard.navigate(getContext());
                }
            });
            HorizontalListView allTalkList = (HorizontalListView) rootView.findViewById(R.id
                    .square_all_talking_list);
            allTalkList.setAdapter(allTalkingAdapter);
            // The horizontal list receives the pull-to-refresh layout and the parent list, so its
            // horizontal drags can be coordinated with them.
            allTalkList.setPullToRefreshLayout(getPullToRefreshLayout());
            allTalkList.setParentListView(getStickListView());
            allTalkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on a RecommendTag opens its tag trend page, with the tag name wrapped
                    // in '#' as the second argument. Items of other types are ignored.
                    if (allTalkingAdapter != null && allTalkingAdapter.getItem(position) instanceof JSONNewSquareTopic.RecommendTag) {
                        JSONNewSquareTopic.RecommendTag tagItem = (JSONNewSquareTopic.RecommendTag) allTalkingAdapter.getItem(position);
                        Intent intent = TagTrendFragment.getStartIntent(getContext(), tagItem.name,
                                "#"+ tagItem.name +"#");
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * The four pager types share one row layout and differ only by slot. An adapter is attached
     * only while its field is null, so a row rebound after the first bind keeps whatever pager
     * state it has. Only ad and activity pagers get banner-sized layout params.
     */
    private void bindBannerView(int position, ViewPager viewPager, ViewPagerCursor cursor) {
        if (isWeddingPosition(position, getItemData(position))) {
            if (mWeddingAdapter == null) {
                mWeddingAdapter = new WeddingPagerAdapter();
                viewPager.setAdapter(mWeddingAdapter);
                updateIndicator(viewPager, cursor);
            }
        } else if (isXunRenPosition(position, getItemData(position))) {
            if (mXunRenAdapter == null) {
                mXunRenAdapter = new XunRenPagerAdapter();
                viewPager.setAdapter(mXunRenAdapter);
                updateIndicator(viewPager, cursor);
            }
        } else if (isAdPosition(position, getItemData(position))) {
            if (mAdBannerAdapter == null) {
                mAdBannerAdapter = new AdBannerPagerAdapter();
                viewPager.setAdapter(mAdBannerAdapter);
                updateLayoutParams(viewPager);
                updateIndicator(viewPager, cursor);
            }
        } else if (isActivityPosition(position, getItemData(position))) {
            if (mActivityAdapter == null) {
                mActivityAdapter = new ActivityPagerAdapter();
                viewPager.setAdapter(mActivityAdapter);
                updateLayoutParams(viewPager);
                updateIndicator(viewPager, cursor);
            }
        }
    }

    /**
     * Unlike the pagers, the love wall pushes the latest presenter list into the adapter on every
     * bind. The click listeners and the RecyclerView setup are done only once, while
     * loveWallHeaderAdapter is still null.
     */
    private void bindLovePointView(final int position, View rootView) {
        if (isLovePointPosition(position,getItemData(position))) {
            View loveWall = rootView.findViewById(R.id.square_love_idea_wall);
            List<Object> wallHeaderList = mPresent.getLoveWallList();
            if (wallHeaderList != null && !wallHeaderList.isEmpty()) {
                loveWall.setVisibility(View.VISIBLE);
                if (loveWallHeaderAdapter == null) {
                    loveWall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the wall header switches tabs only when the host is
                            // MainActivity. Otherwise the tap does nothing.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showLovePointTab();
                            }
                        }
                    });
                    RecyclerView recyclerView = (RecyclerView) loveWall.findViewById(R.id.love_wall_rv);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    loveWallHeaderAdapter = new LoveWallHeaderAdapter();
                    loveWallHeaderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Object data = adapter.getItem(position);
                            // GodViewsItem opens the wall on a specific view id. NewOrHotTopic
                            // opens it with a null view id, which means topic only.
                            if (data instanceof JSONLoveWallHeader.GodViewsItem) {
                                JSONLoveWallHeader.GodViewsItem item = (JSONLoveWallHeader.GodViewsItem) data;
                                Intent intent = LoveIdeaWallMainFragment.getStartedIntent(getActivity(),
                                        String.valueOf(item.topicId), String.valueOf(item.viewId));
                                getActivity().startActivity(intent);
                            }else
                            if (data instanceof JSONLoveWallHeader.NewOrHotTopic) {
                                JSONLoveWallHeader.NewOrHotTopic item = (JSONLoveWallHeader.NewOrHotTopic) data;
                                Intent intent = LoveIdeaWallMainFragment.getStartedIntent(getActivity(),
                                        String.valueOf(item.topicId), null);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    recyclerView.setAdapter(loveWallHeaderAdapter);
                }
                loveWallHeaderAdapter.setNewData(wallHeaderList);
                loveWallHeaderAdapter.notifyDataSetChanged();

            }else{
                loveWall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The parameter shadows the field. Only the first head row bound is captured, so later calls
     * with another convertView do nothing. The method needs mCategoryPopWindow, which
     * initOutStickView creates.
     */
    private void bindStickHeadView(View mInnerStickHeadView) {
        if (this.mInnerStickHeadView == null) {
            this.mInnerStickHeadView = mInnerStickHeadView;
            initialSortListener(mInnerStickHeadView, mInnerStickSortClickListener);
            // With sections loaded, the inner header takes its visible buttons and its checked
            // sort from the first section, the same one the outer header used in
            // onFinishLoadSectionList.
            if (mCategoryPopWindow.getSections().size() > 0) {
                updateSortItemView(this.mInnerStickHeadView, mCategoryPopWindow.getSections().get(0));
                updateSortItemViewState(mInnerStickHeadView, sortTypeToSortId(mCategoryPopWindow.getSections().get(0)));
            }
            mInnerStickTopicTitleTv = (TextView) mInnerStickHeadView.findViewById(R.id
                    .square_topic_title_tv);
            View categoryView = mInnerStickHeadView.findViewById(R.id.square_topic_title_fl);
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doStickHeadClick(ReformedSquareFragment.this.mInnerStickHeadView);
                }
            });
        }
    }

    /**
     * Banner height is a fixed fraction of screen width, about 280 px on a 1080 px wide screen.
     * updateLayoutParams uses the same factor.
     */
    private int getBannerHeight() {
        // 图片高度 = 屏幕宽度的0.25925925
        return (int) (DpAndPxUtils.getScreenWidth() * 0.25925925f);
    }

    //是否有更多数据
    private boolean hasMoreData(JSONNewSquareTopic mData) {
        // More pages are assumed whenever the last response held at least one topic. A null
        // response, a null list or an empty list stops paging.
        boolean result = false;
        if (mData != null && mData.topicList != null) {
            L.info(TAG, "method->hasMoreData size: " + mData.topicList.size());
            if (mData.topicList.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Init floating action btn.
     *
     * @param ret the root view
     */
    private void initFloatingActionBtn(View ret) {
        mShowAction = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_show_fab);
        mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_hide_fab);
        floatingActionBtn = (Button) ret.findViewById(R.id.floating_action_btn);
        floatingActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicFabUtil util = new TopicFabUtil();
                util.showPublishDialog(getActivity(), mExtraCode, mExtraApiErrorMessage);
            }
        });
        // Scroll state 0 is the idle state. Idle shows the button after 50 ms. Any other state
        // cancels a pending show and hides it, so the button stays hidden while the list moves.
        getStickListView().setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged: " + scrollState);
                if(scrollState == 0){
                    floatingActionBtn.postDelayed(fabVisibleRunnable, 50);
                }else{
                    floatingActionBtn.removeCallbacks(fabVisibleRunnable);
                    floatingActionBtn.post(fabInvisibleRunnable);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });
    }

    /**
     * A slot matches only when the index equals the stored position and the row holds a
     * BannerPosition, so a topic row that lands on that index still binds as a topic.
     */
    private boolean isActivityPosition(int position, Object data) {
        return position == activityPosition && data instanceof JSONNewSquareTopic
                .BannerPosition;
    }

    private boolean isAdPosition(int position, Object data) {
        return position == adPosition && data instanceof JSONNewSquareTopic.BannerPosition;
    }

    private boolean isAllTalkingPosition(int position, Object data) {
        return position == ALL_TALKING_POSITION && data instanceof JSONNewSquareTopic
                .BannerPosition;
    }

    private boolean isLovePointPosition(int position, Object data) {
        return position == lovePosition && data instanceof JSONNewSquareTopic.BannerPosition;
    }

    private boolean isWeddingPosition(int position, Object data) {
        return position == happyEventPosition && data instanceof JSONNewSquareTopic
                .BannerPosition;
    }

    private boolean isXunRenPosition(int position, Object data) {
        return position == xunRenPosition && data instanceof JSONNewSquareTopic
                .BannerPosition;
    }

    private void loadCredit() {
        // Runs asynchronously and touches only the two extra fields. A null result leaves the
        // previous values unchanged.
        NetApi taskHttpApi = new NetApi<JSONSquareCount>() {
            @Override
            protected void onSuccess(JSONSquareCount result) {
                if (result != null) {
                    mExtraCode = result.getExtraCode();
                    mExtraApiErrorMessage = result.getExtraApiErrorMessage();
                }
            }
        };
        taskHttpApi.setUrl(ApiUrls.SQUARE_COUNT);
        taskHttpApi.get();
        Net.executeAsync(taskHttpApi);
    }

    /**
     * On refresh, the list is replaced by only the head row and a loading marker, and the
     * more-footer and load-complete state are reset. Non-refresh loads change nothing here.
     */
    private void showLoadingItemViewIfNeeded(boolean isRefresh) {
        if (isRefresh) {
            showMoreView(false);
            getStickListView().setLoadComplete(false);
            List<Object> loadingDataList = new ArrayList<>();
            loadingDataList.add(new JSONNewSquareTopic.SquareHead());
            loadingDataList.add(new JSONNewSquareTopic.LoadingTopics());
            addData(loadingDataList, true);
            notifyDataSetChange();
            // A visible outer header means the list is scrolled past the head row. Selecting the
            // first data row, after the list's header views, brings the replaced content back into
            // view.
            if (mOutStickHeadView.getVisibility() == View.VISIBLE) {
                getStickListView().setSelection(getStickListView().getHeaderViewsCount());
            }
        }
    }

    /**
     * The first entry of typeList is the section's default sort. For example, ["hottest","newest"]
     * maps to the hot button. A null or empty list, or an unknown first entry, falls back to the
     * recommend button.
     */
    private int sortTypeToSortId(JSONSquareSectionList.Section section) {

        if (section != null && section.typeList != null && !section.typeList.isEmpty()) {
            String sortType = section.typeList.get(0);
            if (SORT_RECOMMEND.equals(sortType)) {
                return R.id.square_sort_recommend_rb;
            } else if (SORT_HOTTEST.equals(sortType)) {
                return R.id.square_sort_hot_rb;
            } else if (SORT_NEWEST.equals(sortType)) {
                return R.id.square_sort_new_rb;
            } else if (SORT_LOCAL.equals(sortType)) {
                return R.id.square_sort_city_rb;
            }
        }

        return R.id.square_sort_recommend_rb;
    }

    /**
     * Deleted topics are not opened. Otherwise the id is recorded as visited before the detail
     * page starts, so it is already marked when the list redraws.
     */
    private void toTopicDetail(JSONTopicItem item, TopicViewHolder holder) {
        if(item.isDeleted()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", item.id);
        bundle.putString("key_from", "square");
        VisitedTopicsManager.getInstance().addVisited(item.id);
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), TopicDetailFragment
                .class.getName(), "TopicDetailFragment", bundle, null, BaseFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * Update indicator.
     *
     * @param pager  the pager
     * @param cursor the cursor
     */
    private void updateIndicator(final ViewPager pager, final ViewPagerCursor cursor) {
        // Only looping adapters carry a real count, so any other adapter leaves the cursor
        // untouched. With more than one page, the cursor shows the real count. For example, three
        // ads give three dots, and page 7 of the endless pager lights dot 7 % 3 = 1.
        if (pager.getAdapter() instanceof LooperPageAdapter) {
            final LooperPageAdapter looperAdapter = (LooperPageAdapter) pager.getAdapter();
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                cursor.setVisibility(View.VISIBLE);
                cursor.setPageCount(looperAdapter.getRealCount());
                cursor.setIndicatorResources(R.drawable.welcome_page_cursor_normal,
                        R.drawable.welcome_page_cursor_selected);
                cursor.setCurrentPage(0);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        int realPosition = looperAdapter.toRealPosition(position);
                        cursor.setCurrentPage(realPosition);
                    }
                });
            } else {
                // A single page or no pages hides the cursor entirely.
                cursor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update layout params.
     *
     * @param view the view
     */
    private void updateLayoutParams(View view) {
        int height = (int) (DpAndPxUtils.getScreenWidth() * 0.25925925f);
        // The cast requires the pager's parent to be a RelativeLayout. Width becomes the full
        // screen width and height follows getBannerHeight's factor.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = DpAndPxUtils.getScreenWidth();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Updates the footer shown once paging ends. A hot or new sort gets a plain message. A
     * recommend or city sort gets its own message followed by clickable links that switch to the
     * other visible sorts.
     */
    private void updateMoreText() {
        if (getView() == null) {
            return;
        }
        // Lookups go through the fragment root, so they return the first matching buttons found
        // there.
        final RadioButton hotRb = (RadioButton) getView().findViewById(R.id.square_sort_hot_rb);
        final RadioButton newRb = (RadioButton) getView().findViewById(R.id.square_sort_new_rb);
        final RadioButton cityRb = (RadioButton) getView().findViewById(R.id.square_sort_city_rb);
        boolean show_hot = hotRb.getVisibility() == View.VISIBLE;
        boolean show_new = newRb.getVisibility() == View.VISIBLE;
        boolean show_city = cityRb.getVisibility() == View.VISIBLE;
        // When only recommend can be shown there are no alternatives to offer, and the existing
        // footer text is kept.
        if (!show_hot && !show_new && !show_city) {
            return;
        }
        if (hotRb.isChecked() || newRb.isChecked()) {
            getMoreText().setText(ResUtil.getString(R.string.topic_no_more));
            return;
        }
        // Example with recommend checked and hot, new and city all visible: the recommend message,
        // a space, then "hot | new | city" as links. With city checked, the city message is
        // followed by only "hot | new".
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append(ResUtil.getString(cityRb.isChecked() ? R.string.topic_no_more_city :
                R.string.topic_no_more_recommend));
        builder.append(" ");
        final int textColor = ResUtil.getColor(R.color.color_5499F0);
        boolean isFirst = true;
        if (show_hot) {
            // Each link runs performClick on its radio button, so it goes through the same sort
            // listener as a direct tap. updateDrawState colours the link text.
            builder.appendWithSpans(hotRb.getText(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    hotRb.performClick();
                }

                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(textColor);
                }
            });
            isFirst = false;
        }
        if (show_new) {
            if (!isFirst) {
                builder.append(" | ");
            } else {
                isFirst = false;
            }
            builder.appendWithSpans(newRb.getText(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    newRb.performClick();
                }

                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(textColor);
                }
            });
        }
        if (show_city && !cityRb.isChecked()) {
            if (!isFirst) {
                builder.append(" | ");
            }
            builder.appendWithSpans(cityRb.getText(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    cityRb.performClick();
                }

                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(textColor);
                }
            });
        }
        getMoreText().setText(builder.getText());
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        getMoreText().setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Update sort item view.
     *
     * @param rootView the root view
     * @param section  the section
     */
    private void updateSortItemView(View rootView, JSONSquareSectionList.Section section) {
        if (section != null && section.typeList != null && !section.typeList.isEmpty()) {
            if (section.typeList.contains(SORT_RECOMMEND)) {
                rootView.findViewById(R.id.square_sort_recommend_rb).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_recommend_rb).setVisibility(View.GONE);
            }
            if (section.typeList.contains(SORT_HOTTEST)) {
                rootView.findViewById(R.id.square_sort_hot_rb).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_hot_rb).setVisibility(View.GONE);
            }
            // The recommend divider appears when recommend is present together with at least one
            // other type.
            if (section.typeList.contains(SORT_RECOMMEND) && section.typeList.size() > 1) {
                rootView.findViewById(R.id.square_sort_recommend_divider).setVisibility(View
                        .VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_recommend_divider).setVisibility(View.GONE);
            }
            if (section.typeList.contains(SORT_NEWEST)) {
                rootView.findViewById(R.id.square_sort_new_rb).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_new_rb).setVisibility(View.GONE);
            }
            if (section.typeList.contains(SORT_HOTTEST) && (section.typeList.contains(SORT_NEWEST) ||
                    section.typeList.contains(SORT_LOCAL))) {
                rootView.findViewById(R.id.square_sort_hot_divider).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_hot_divider).setVisibility(View.GONE);
            }
            if (section.typeList.contains(SORT_LOCAL)) {
                rootView.findViewById(R.id.square_sort_city_rb).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_city_rb).setVisibility(View.GONE);
                // Without the city button, the new button gets an 8 dp left padding.
                rootView.findViewById(R.id.square_sort_new_rb).setPadding(DpAndPxUtils.dpToPx(8), 0, 0, 0);
            }
            if (section.typeList.contains(SORT_NEWEST) && section.typeList.contains(SORT_LOCAL)) {
                rootView.findViewById(R.id.square_sort_new_divider).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.square_sort_new_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the header manager's view after the base headers. A null manager adds nothing.
     */
    @Override
    protected void addHeadViewHook(StickHeadListView stickListView) {
        super.addHeadViewHook(stickListView);
        if (squareHeaderViewManager != null) {
            stickListView.addHeaderView(squareHeaderViewManager.getHeaderView());
        }
    }

    /**
     * Dispatches on the view type computed for this position, so each branch assumes convertView
     * was inflated from the matching getLayoutIds entry.
     */
    @Override
    protected void bindView(View convertView, int position, Object data) {
        int viewType = this.customGetItemViewType(position);
        if (viewType == HEADVIEW_ITEM) {
            bindStickHeadView(convertView);
        } else if (viewType == ALL_TALKING_ITEM) {
            bindAllTalkingView(position, convertView);
        } else if (viewType == AD_ITEM || viewType == ACTIVITY_ITEM || viewType == XUNREN_ITEM ||
                viewType == WEDDING_ITEM) {
            bindBannerView(position, (ViewPager) convertView.findViewById(R.id.stick_add_vp),
                    (ViewPagerCursor) convertView.findViewById(R.id.stick_add_vpc));
        } else if (viewType == LOVE_POINT_ITEM) {
            bindLovePointView(position,convertView);
        } else if (viewType == TOPIC_ITEM) {
            if (data instanceof JSONTopicItem) {
                final JSONTopicItem topic = (JSONTopicItem) data;
                TopicViewHolder holder;
                // The holder is cached in the view tag, so findViewById work and the vote-text
                // visibility setup run only once per recycled view.
                if (convertView.getTag() instanceof TopicViewHolder) {
                    holder = (TopicViewHolder) convertView.getTag();
                } else {
                    holder = new TopicViewHolder(convertView);
                    holder.showVoteText.setVisibility(View.VISIBLE);
                    convertView.setTag(holder);
                }
                SquareTopicHelper.bindTopic(getActivity(), holder, topic);
                final TopicViewHolder viewHolder = holder;
                // The click listener is replaced on every bind so that it always opens the topic
                // currently bound to this view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toTopicDetail(topic, viewHolder);
                    }
                });
            }
        } else if (viewType == EMPTY_ITEM) {
            if (getItemData(position) instanceof JSONNewSquareTopic.EmptyTopics) {
                JSONNewSquareTopic.EmptyTopics emptyTopics = (JSONNewSquareTopic.EmptyTopics) getItemData(position);
                TextView textView = (TextView) convertView.findViewById(R.id
                        .square_topic_empty_content_tv);
                // An empty local channel gets its own message. Every other sort suggests switching
                // to another topic.
                if (SORT_LOCAL.equals(emptyTopics.channel)) {
                    textView.setText(R.string.square_no_local_topic);
                } else {
                    textView.setText(R.string.square_switch_other_topic);
                }
            }
        }
    }

    /**
     * Marker classes are checked first, followed by the index-based placeholder checks. Everything
     * else, including rows that are not JSONTopicItem, falls through to TOPIC_ITEM, and bindView
     * then skips those rows.
     */
    @Override
    protected int customGetItemViewType(int position) {
        if (getItemData(position) instanceof JSONNewSquareTopic.EmptyTopics) {
            return EMPTY_ITEM;
        }
        if (getItemData(position) instanceof JSONNewSquareTopic.LoadingTopics) {
            return LOADING_ITEM;
        }
        if (getItemData(position) instanceof JSONNewSquareTopic.SquareHead) {
            return HEADVIEW_ITEM;
        }
        if (isAdPosition(position, getItemData(position))) {
            return AD_ITEM;
        }
        if (isWeddingPosition(position, getItemData(position))) {
            return WEDDING_ITEM;
        }
        if (isXunRenPosition(position, getItemData(position))) {
            return XUNREN_ITEM;
        }
        if (isActivityPosition(position, getItemData(position))) {
            return ACTIVITY_ITEM;
        }
        if (isAllTalkingPosition(position, getItemData(position))) {
            return ALL_TALKING_ITEM;
        }
        if (isLovePointPosition(position, getItemData(position))) {
            return LOVE_POINT_ITEM;
        }
        return TOPIC_ITEM;
    }

    /**
     * Toggles the category popup. Opening it flips both title arrows up and blocks list scrolling.
     * The dismiss listener set in initOutStickView undoes both when it closes.
     */
    public void doStickHeadClick(View headView) {
        if (mCategoryPopWindow.isShowing()) {
            mCategoryPopWindow.dismiss();
        } else {
            mCategoryPopWindow.showWithAnimation(headView, 0, 0);
            mOutStickTopicTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                    .sqaure_topic_select_up, 0);
            if (mInnerStickTopicTitleTv != null) {
                mInnerStickTopicTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .sqaure_topic_select_up, 0);
            }
            getStickListView().setWillDisableScroll(true);
        }
    }

    /**
     * The footer text depends on the checked sort, so it is rebuilt each time paging ends.
     */
    @Override
    protected void finishLoading(boolean hasMore) {
        super.finishLoading(hasMore);
        if (!hasMore) {
            updateMoreText();
        }
    }

    @Override
    public ActionBarHelper getActionBarHelper() {
        if (mParentFragment != null) {
            return mParentFragment.getActionBarHelper();
        }
        return super.getActionBarHelper();
    }

    @Override
    public String getFragmentTitle() {
        return ResUtil.getString(R.string.squre);
    }

    /**
     * Ordered so that each index equals its view-type constant. The four stick_ad_item entries
     * cover ad, wedding, xunren and activity.
     */
    @Override
    protected int[] getLayoutIds() {
        return new int[]{
                R.layout.stick_head_item, R.layout.stick_ad_item,
                R.layout.stick_ad_item, R.layout.stick_ad_item, R.layout.stick_ad_item,
                R.layout.square_topic_item, R.layout.square_empty_item_view, R.layout
                .square_loading_item, R.layout.square_all_talking_layout ,
                R.layout.square_love_idea_wall
        };
    }

    /**
     * Null-safe, so it can be called before initOutStickView has created the popup.
     */
    public void hidePopWindowIfNeed() {
        if (mCategoryPopWindow != null && mCategoryPopWindow.isShowing()) {
            mCategoryPopWindow.dismiss();
        }
    }

    /**
     * Sets up the outer sticky header and the single category popup shared by both headers. It
     * must run before any head row binds.
     */
    public void initOutStickView(View rootView) {
        mOutStickHeadView = rootView.findViewById(R.id.stick_head_view);
        mOutStickTopicTitleTv = (TextView) mOutStickHeadView.findViewById(R.id
                .square_topic_title_tv);
        mOutStickHeadView.setBackgroundColor(getResources().getColor(R.color.base_main_bg_color));
        mOutStickHeadView.setVisibility(View.GONE);
        getStickListView().setOutStickyView(mOutStickHeadView);

        mCategoryPopWindow = new TopicCategoryPopWindow(getActivity());
        mCategoryPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mOutStickTopicTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .sqaure_topic_select, 0);
                if (mInnerStickTopicTitleTv != null) {
                    mInnerStickTopicTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R
                            .drawable.sqaure_topic_select, 0);
                }
                getStickListView().setWillDisableScroll(false);
            }
        });
        View categoryView = mOutStickHeadView.findViewById(R.id.square_topic_title_fl);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStickHeadClick(mOutStickHeadView);
            }
        });
        mCategoryPopWindow.setOnItemClickListener(new TopicCategoryPopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, JSONSquareSectionList.Section section) {
                // Selecting the section already shown does nothing. Otherwise the section id is
                // stored, both headers get that section's buttons and default sort, and the data
                // reloads from page 0 with that sort.
                if (!mOutStickTopicTitleTv.getText().toString().equals(section.name)) {
                    mOutStickTopicTitleTv.setText(section.name);
                    mInnerStickTopicTitleTv.setText(section.name);
                    mPresent.getRequestParams().setSectionId(section.sectionId);
                    updateSortItemView(mOutStickHeadView, section);
                    updateSortItemView(mInnerStickHeadView, section);
                    updateSortItemViewState(mOutStickHeadView, sortTypeToSortId(section));
                    updateSortItemViewState(mInnerStickHeadView, sortTypeToSortId(section));
                    updateSortDataAndRefreshData(sortTypeToSortId(section));
                }
            }
        });
        // Starts the first radio group found under the root on recommend, before any sections have
        // arrived.
        updateSortItemViewState(rootView, R.id.square_sort_recommend_rb);
        initialSortListener(mOutStickHeadView, mOutStickSortClickListener);

    }

    /**
     * Attaches one listener to all four sort buttons of a header. The outer and inner headers each
     * get a listener that mirrors into the other one.
     */
    public void initialSortListener(View stickHeadView, View.OnClickListener sortClickListener) {
        stickHeadView.findViewById(R.id.square_sort_recommend_rb).setOnClickListener
                (sortClickListener);
        stickHeadView.findViewById(R.id.square_sort_city_rb).setOnClickListener(sortClickListener);
        stickHeadView.findViewById(R.id.square_sort_hot_rb).setOnClickListener(sortClickListener);
        stickHeadView.findViewById(R.id.square_sort_new_rb).setOnClickListener(sortClickListener);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press only when it closed the popup.
        if (mCategoryPopWindow != null && mCategoryPopWindow.isShowing()) {
            mCategoryPopWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onActionClick(int id, int sequence) {
    }

    /**
     * Pending show or hide runnables are removed so that they cannot run on the button after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (squareHeaderViewManager != null) {
            squareHeaderViewManager.release();
            squareHeaderViewManager = null;
        }
        floatingActionBtn.removeCallbacks(fabVisibleRunnable);
        floatingActionBtn.removeCallbacks(fabInvisibleRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresent != null) {
            mPresent.onDestroy();
        }
    }

    /**
     * Load-more asks the presenter for the next page without refreshing or resetting paging.
     */
    @Override
    protected void onDoLoadMore() {
        mPresent.loadData(false, false);
    }

    @Override
    protected void onDoRefresh() {
        // 加载状态：0 未加载，1 已获取分类，2 已获取全部话题
        if (mPresent.getLoadState() == 1 && !TextUtils
                .isEmpty(mPresent.getTimestamp())) {
            if (TextUtils.equals(mPresent.getRequestParams().getType(), SORT_RECOMMEND)) {
                //强制刷新
                mPresent.getRequestParams().setPullRefresh(true);
            }
            mPresent.loadData(true, false);
        } else if (mPresent.getLoadState() == 2) {
            mPresent.loadSectionList();
        } else {
            L.info(TAG, "loading section list");
            // In the remaining cases, state 0 or state 1 without a timestamp, the spinner is
            // simply ended. State 0 is moved to 2, so the next pull reloads sections.
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPresent.getLoadState() == 0) {
                        mPresent.setLoadState(2);
                    }
                    finishLoading(false);
                    showMoreView(false);
                }
            });
        }
        // The love wall and the extra header reload on every pull, whichever branch ran above.
        mPresent.loadLoveWallHeader();
        if (squareHeaderViewManager != null) {
            squareHeaderViewManager.refresh();
        }
    }

    @Override
    public void onFinishLoadSectionList(List<JSONSquareSectionList.Section> sections, boolean isRefresh) {
        // A non-refresh section load is the initial one, so the loading indicator and more-footer
        // are closed here.
        if (!isRefresh) {
            finishLoading(false);
            showMoreView(false);
        }
        mCategoryPopWindow.setSections(sections, true);
        // Only the outer header is updated here. The inner head row picks up the first section
        // when bindStickHeadView first runs.
        if (sections != null && sections.size() > 0) {
            updateSortItemView(mOutStickHeadView, sections.get(0));
        }
    }

    @Override
    public boolean onInterceptTopicDataEmpty(String sortType) {
        //推荐数据为空的特殊处理，转成最热
        if (SORT_RECOMMEND.equals(sortType)) {
            updateSortItemViewState(mInnerStickHeadView, R.id.square_sort_hot_rb);
            updateSortItemViewState(mOutStickHeadView, R.id.square_sort_hot_rb);
            mPresent.getRequestParams().setPageNum(0);
            mPresent.getRequestParams().setType(SORT_HOTTEST);
            mPresent.getRequestParams().setTimestamp("-1");
            mPresent.loadData(true, true);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadHeaderLoveWallDataSuccess(JSONLoveWallHeader result) {
        // Copies the three unread counts from the love-wall response into the red-point manager.
        RedPointManager.getInstance().setCount(RedPointActualType.LOVE_VIEWPOINT_COMMENT, result
                .getUnreadCommentCount(), -1L);
        RedPointManager.getInstance().setCount(RedPointActualType.LOVE_VIEWPOINT_UNREAD, result
                .getUnreadCount(), -1L);
        RedPointManager.getInstance().setCount(RedPointActualType.LOVE_VIEWPOINT_TOPIC, result
                .getNewTopicCount(), -1L);
    }

    /**
     * Reloads the publish credit data every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCredit();
    }

    public void onTabChange(TabChangeInfo tabInfo) {
        // Any tab change except to the publish tab closes the category popup. A null tabInfo is
        // ignored.
        if (tabInfo != null && !"publish".equals(tabInfo.getTabId())) {
            hidePopWindowIfNeed();
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // The header manager and presenter must exist before super.onViewCreated runs.
        // addHeadViewHook adds no header while the manager is null.
        squareHeaderViewManager = new SquareHeaderViewManager(getActivity(), this);
        mPresent = new ReformedSquarePresenter(this);
        mPresent.resetRequest();
        super.onViewCreated(rootView, savedInstanceState);
        // Pull refresh on the list is turned off here, and the list is put in HTMode.BOTH.
        getStickListView().setRefreshEnable(false);
        setHTListViewMode(HTListView.HTMode.BOTH);
        initOutStickView(rootView);
        initFloatingActionBtn(rootView);
        // The first request is the section list. Its result feeds the headers and the category
        // popup.
        mPresent.loadSectionList();
    }

    @Override
    public void onViewError(boolean isRefresh) {
        // A failed refresh replaces the list with the head row and an EmptyTopics marker for the
        // current sort, so the empty row can choose its message. A failed load-more keeps the
        // existing rows and only stops paging.
        if (isRefresh) {
            List<Object> topicList = new ArrayList<>();
            topicList.add(new JSONNewSquareTopic.SquareHead());
            topicList.add(new JSONNewSquareTopic.EmptyTopics(mPresent.getRequestParams().getType()));
            addData(topicList, true);
        }
        finishLoading(false);
        if (isRefresh) {
            showMoreView(false);
        }
    }

    @Override
    public void onViewLoading(boolean isRefreshing) {
        showLoadingItemViewIfNeeded(isRefreshing);
    }

    @Override
    public void onViewSuccess(List<Object> topicDataObjList, JSONNewSquareTopic mData, boolean
            isRefresh) {
        // Pagers still attached get one final notify. Their fields are then cleared so that the
        // next bind of each slot builds a fresh adapter over the new presenter lists.
        if (isRefresh) {
            if (allTalkingAdapter != null) {
                allTalkingAdapter.notifyDataSetChanged();
            }
            if (mAdBannerAdapter != null) {
                mAdBannerAdapter.notifyDataSetChanged();
            }
            if (mXunRenAdapter != null) {
                mXunRenAdapter.notifyDataSetChanged();
            }
            if (mWeddingAdapter != null) {
                mWeddingAdapter.notifyDataSetChanged();
            }
            if (mActivityAdapter != null) {
                mActivityAdapter.notifyDataSetChanged();
            }
            mAdBannerAdapter = null;
            mXunRenAdapter = null;
            mWeddingAdapter = null;
            mActivityAdapter = null;
        }
        addData(topicDataObjList, isRefresh);
        // Placeholders are re-arranged after every page, because earlier slots may only become
        // reachable once the list grows.
        arrangeBannerData();
        // A refresh that yields only the head row and an empty marker ends paging and hides the
        // footer. Otherwise paging continues while the response still held topics.
        if (isRefresh && topicDataObjList != null && topicDataObjList.size() == 2
                && topicDataObjList.get(1) instanceof JSONNewSquareTopic.EmptyTopics) {
            finishLoading(false);
            showMoreView(false);
        } else {
            finishLoading(hasMoreData(mData));
        }
    }

    public void setParentFragment(BaseFragment baseFragment) {
        this.mParentFragment = baseFragment;
    }

    @Override
    public void showToast(String showShortText) {
        CustomToast.showShortText(showShortText);
    }

    /**
     * Maps a radio id to a sort type, with unknown ids treated as recommend. Page 0 and timestamp
     * "-1" are set before loading, so the request starts from the top.
     */
    public void updateSortDataAndRefreshData(int radioButtonId) {
        String type = SORT_RECOMMEND;
        if (R.id.square_sort_city_rb == radioButtonId) {
            type = SORT_LOCAL;
        } else if (R.id.square_sort_hot_rb == radioButtonId) {
            type = SORT_HOTTEST;
        } else if (R.id.square_sort_new_rb == radioButtonId) {
            type = SORT_NEWEST;
        }

        mPresent.getRequestParams().setPageNum(0);
        mPresent.getRequestParams().setType(type);
        mPresent.getRequestParams().setTimestamp("-1");
        mPresent.loadData(true, true);
    }

    /**
     * Null-safe because the inner header may not have been bound yet. Calling check on the group
     * also unchecks the other buttons.
     */
    public void updateSortItemViewState(View rootView, int selectId) {
        if (rootView == null) {
            return;
        }
        RadioGroup sortGroup = (RadioGroup) rootView.findViewById(R.id.square_sort_rg);
        sortGroup.check(selectId);
    }

    /**
     * Only index 0, the SquareHead row, acts as the in-list sticky head.
     */
    @Override
    protected boolean isThisStickView(int position) {
        return position == 0;
    }

    /**
     * Endless pager over the presenter's activity list. It reads the list live, so counts follow
     * the presenter's current data.
     */
    class ActivityPagerAdapter extends LooperPageAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // With two or more items, the count is Integer.MAX_VALUE so the user can keep swiping.
            // One item gives a single static page and none gives an empty pager.
            return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View content = inflater.inflate(R.layout.square_banner_item, null);
            ImageView bannerIv = (ImageView) content.findViewById(R.id.banner_iv);
            // Activity banners hide the label that ad banners use.
            content.findViewById(R.id.square_activity_label_tv).setVisibility(View.GONE);
            container.addView(content);
            int height = getBannerHeight();
            // toRealPosition folds the endless index back into the list. For example, with 3
            // activities, page 10 reads item 10 % 3 = 1.
            final JSONNewSquareTopic.TopicActivity activity = mPresent.getActivities().get
                    (toRealPosition(position));
            NetworkImageFetcher.displayImage(activity.bannerUrl, bannerIv, R.drawable
                    .all_play_loading, DpAndPxUtils.getScreenWidth(), height);
            bannerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Postcard postcard = Router.build(activity
                            .activityUrl);
                    postcard.setFrom("from_ad");
                    postcard.navigate(getActivity());
                }
            });
            return content;
        }

        @Override
        public int toRealPosition(int position) {
            // An empty list maps every position to 0. A single item does not loop, so the position
            // is returned unchanged.
            if (getRealCount() == 0) {
                return 0;
            }
            return isLooping() ? (position % getRealCount()) : position;
        }

        @Override
        public int getRealCount() {
            return mPresent.getActivities().size();
        }

        public boolean isLooping() {
            return getRealCount() > 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Endless pager over ad banners, built like the activity pager but with a category label on
     * each page.
     */
    class AdBannerPagerAdapter extends LooperPageAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View content = inflater.inflate(R.layout.square_banner_item, null);
            ImageView bannerIv = (ImageView) content.findViewById(R.id.banner_iv);
            int height = getBannerHeight();
            TextView labelTv = (TextView) content.findViewById(R.id.square_activity_label_tv);
            final JSONNewSquareTopic.AdBanner banner = mPresent.getAdBanners().get
                    (toRealPosition(position));
            bindLabel(labelTv, banner);
            NetworkImageFetcher.displayImage(banner.picUrl, bannerIv, R.drawable
                    .all_play_loading, DpAndPxUtils.getScreenWidth(), height);
            bannerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Postcard postcard = Router.build(banner
                            .targetUrl);
                    postcard.setFrom("from_ad");
                    postcard.navigate(getActivity());
                }
            });
            container.addView(content);
            return content;
        }

        @Override
        public int toRealPosition(int position) {
            if (getRealCount() == 0) {
                return 0;
            }
            return isLooping() ? (position % getRealCount()) : position;
        }

        @Override
        public int getRealCount() {
            return mPresent.getAdBanners().size();
        }

        public boolean isLooping() {
            return getRealCount() > 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Tags 1 to 4 select the label text. Any other tag hides the label. Each page is freshly
         * inflated, so a hidden label never carries over to another banner.
         */
        public void bindLabel(TextView labelTv, JSONNewSquareTopic.AdBanner banner) {
            switch (banner.tag) {
                case 1:
                    labelTv.setText(R.string.square_topic_ad);
                    break;
                case 2:
                    labelTv.setText(R.string.square_topic_activity);
                    break;
                case 3:
                    labelTv.setText(R.string.square_topic_dynamic);
                    break;
                case 4:
                    labelTv.setText(R.string.square_topic);
                    break;
                default:
                    labelTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Endless pager over wedding entries. Each page shows a cover, the two nicknames, a short
     * progress label and a title.
     */
    class WeddingPagerAdapter extends LooperPageAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mHappyEventLayout = LayoutInflater.from(getActivity()).inflate(R.layout
                    .square_happyevent_item, null);
            ImageView mHappyEventAvatorIv = (ImageView) mHappyEventLayout.findViewById(R.id
                    .square_happy_event_iv);
            TextView nickTv1 = (TextView) mHappyEventLayout.findViewById(R.id
                    .square_love_nick_one_tv);
            TextView nickTv2 = (TextView) mHappyEventLayout.findViewById(R.id
                    .square_love_nick_two_tv);
            TextView processTv = (TextView) mHappyEventLayout.findViewById(R.id
                    .square_love_process_tv);
            TextView labelTv = (TextView) mHappyEventLayout.findViewById(R.id
                    .square_love_label);
            int radius = DpAndPxUtils.dpToPx(18) / 2;
            int color = Color.parseColor("#FF645A");
            int labelColor = SelectorUtil.withAlpha(color, 0.8f);
            labelTv.setBackground(ShapeUtil.createRoundedRadii(labelColor, new float[]{radius,
                    radius, 0, 0, 0, 0, radius, radius}));
            TextView mHappyEventTitleTv = (TextView) mHappyEventLayout.findViewById(R.id
                    .wedding_title_tv);

            final JSONNewSquareTopic.WeddingInfoData mSquareHappyEvent = mPresent.getWeddingInfos()
                    .get(toRealPosition(position));
            // Only the first cover is shown. Without covers, the avatar view keeps its layout
            // default.
            if (mSquareHappyEvent.coverList != null && mSquareHappyEvent.coverList.size() > 0) {
                NetworkImageFetcher.displayImage(mSquareHappyEvent.coverList.get(0)
                        .getThumbnailURL2(), mHappyEventAvatorIv, R.drawable
                        .avatar_fate_man, DpAndPxUtils.dpToPx(60), DpAndPxUtils.dpToPx(60));
            }
            String title = mSquareHappyEvent.title;
            mHappyEventTitleTv.setText(title);
            // Integer.valueOf throws NumberFormatException on a missing or non-numeric status.
            // Status n from 1 to the array length picks entry n-1, so status 2 gives the second
            // label. Zero or an out-of-range value gives empty text.
            int status = Integer.valueOf(mSquareHappyEvent.processStatus);
            String[] processStrings = getActivity().getResources().getStringArray(R.array
                    .square_happy_event_shor_process);
            String shortprocess = status > 0 && status <= processStrings.length ?
                    processStrings[status - 1] : "";
            String nickNameOne = mSquareHappyEvent.nickname;
            // A missing spouse nickname is shown as "TA". Both names are then passed to
            // StringUtils.truncate with 5 on wide screens and 3 otherwise.
            String nickNameTwo = TextUtils.isEmpty(mSquareHappyEvent.spouseNickname) ? "TA" :
                    mSquareHappyEvent.spouseNickname;
            nickNameOne = Utils.isWidthAbove640(getActivity()) ? StringUtils.truncate(nickNameOne, 5) :
                    StringUtils.truncate(nickNameOne, 3);
            nickNameTwo = Utils.isWidthAbove640(getActivity()) ? StringUtils.truncate(nickNameTwo, 5) :
                    StringUtils.truncate(nickNameTwo, 3);
            nickTv1.setText(nickNameOne);
            nickTv2.setText(nickNameTwo);
            processTv.setText(shortprocess);
            mHappyEventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHappyEventDetail.startFragment(getActivity(), mSquareHappyEvent.id);
                }
            });
            container.addView(mHappyEventLayout);
            return mHappyEventLayout;
        }

        public boolean isLooping() {
            return getRealCount() > 1;
        }

        @Override
        public int toRealPosition(int position) {
            if (getRealCount() == 0) {
                return 0;
            }
            return isLooping() ? (position % getRealCount()) : position;
        }

        @Override
        public int getRealCount() {
            return mPresent.getWeddingInfos().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pager over xunren entries. isLooping is always false, so the count is the real count,
     * positions map one to one and the pager does not wrap.
     */
    class XunRenPagerAdapter extends LooperPageAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return isLooping() ? Integer.MAX_VALUE : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View content = inflater.inflate(R.layout.square_xunren_item, null);
            ImageView avatar = (ImageView) content.findViewById(R.id.square_xun_ren_iv);
            TextView info = (TextView) content.findViewById(R.id.square_xun_ren_info_tv);
            TextView title = (TextView) content.findViewById(R.id.square_xun_ren_title_tv);
            TextView label = (TextView) content.findViewById(R.id.square_xun_ren_label);
            int radius = DpAndPxUtils.dpToPx(18) / 2;
            int color = Color.parseColor("#78B4FA");
            int labelColor = SelectorUtil.withAlpha(color, 0.8f);
            label.setBackground(ShapeUtil.createRoundedRadii(labelColor, new float[]{radius,
                    radius, 0, 0, 0, 0, radius, radius}));
            final JSONNewSquareTopic.XunRenData data = mPresent.getXunrenList().get
                    (toRealPosition(position));
            // The info line is the nickname passed to StringUtils.truncate with 9, then "|", the
            // age and the age suffix string.
            info.setText(StringUtils.truncate(data.nickName, 9) + "|" + data.age + getString(R
                    .string.age_schema));
            title.setText(data.title);
            NetworkImageFetcher.displayImage(data.avatar, avatar, R.drawable.avatar_fate_man,
                    DpAndPxUtils.dpToPx(60), DpAndPxUtils.dpToPx(60));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "" + data.id);
                    // sex is parsed with Integer.valueOf, which throws on non-numeric text. Only
                    // the value 1 sets the flag to true.
                    bundle.putBoolean("sex", Integer.valueOf(data.sex) == 1);
                    bundle.putString("avatar", data.avatar);
                    bundle.putString("key_from", "xunrenliebiao");
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                            CharacterColumnFragment.class.getName(), "CharacterColumnFragment",
                            bundle, null, BaseFragmentActivity.class);
                    startActivity(intent);
                }
            });

            container.addView(content);
            return content;
        }

        public boolean isLooping() {
            return false;
        }

        @Override
        public int toRealPosition(int position) {
            if (getRealCount() == 0) {
                return 0;
            }
            return isLooping() ? (position % getRealCount()) : position;
        }

        @Override
        public int getRealCount() {
            return mPresent.getXunrenList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The visibility check stops the show animation from restarting when the button is already
     * visible, which can happen when several idle states arrive in a row.
     */
    private Runnable fabVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if(floatingActionBtn.getVisibility() != View.VISIBLE){
                floatingActionBtn.startAnimation(mShowAction);
                floatingActionBtn.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Same guard for hiding, so repeated scroll states do not replay the hide animation.
     */
    private Runnable fabInvisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if(floatingActionBtn.getVisibility() != View.INVISIBLE){
                floatingActionBtn.startAnimation(mHiddenAction);
                floatingActionBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
}
