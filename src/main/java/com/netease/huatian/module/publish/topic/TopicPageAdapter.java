/*
 * Supplies the three list pages of a ViewPager (types 0, 1 and 2) and builds each page lazily on
 * first use. Each page's view, adapter, empty-text footer and scroll offset are cached in
 * SparseArrays keyed by page index, and pages 0 and 1 also cache a load-more footer.
 * instantiateItem reuses a cached page or builds one with createPage, then restores its scroll
 * offset; destroyItem saves the offset first. Page 0 also carries an auto-playing ad banner as a
 * list header, fed through setBanners. Callers push rows with setPageData or updatePage, which
 * also toggle the footers, and scroll, pull-down and load-more events go back through
 * TopicPageAdapterListener.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSONDateHomeList;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.module.index.ad.AdPageAdapter;
import com.netease.huatian.module.index.ad.InitAdView;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.MatrixPointerDiptoPxLTRB;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicPageAdapter extends PagerAdapter {
    /**
     * Page titles from a string array resource; getPageTitle indexes it directly, so it needs at
     * least getCount() entries.
     */
    private String[] titles;
    private TopicPageAdapterListener listener;

    /**
     * Per-page caches keyed by page type. createPage fills them, and they outlive the page's
     * removal from the pager, so a page is rebuilt only on first use or after clearPageViews.
     */
    private SparseArray<BaseAdapter> adapters = new SparseArray<BaseAdapter>();
    private SparseArray<View> pageViews = new SparseArray<View>();
    private SparseArray<View> emptyViews = new SparseArray<View>();
    /**
     * Only pages 0 and 1 get a load-more footer, so page 2 never has an entry here.
     */
    private SparseArray<View> moreViews = new SparseArray<View>();
    /**
     * Two ints per page: the adapter position of the first visible row and that row's top offset
     * in pixels, which is negative when the row is partly scrolled off.
     */
    private SparseArray<int[]> scrollPositions = new SparseArray<int[]>();

    /**
     * The list of page 0, which holds the ad banner header; it stays null until that page is
     * built.
     */
    private ListView mainListView;
    private InitAdView adBanner;
    private PagerAdapter adAdapter;
    /**
     * Banner height in pixels, set to 0.475 of the screen width by computeAdHeight.
     */
    public int adHeight;
    public View adView;
    private ArrayList<JSONDateHomeList.JSONBanner> banners;
    /**
     * Cleared by each automatic banner change and set by each user swipe, so a swipe is reported
     * only when the banner change before it was also made by the user.
     */
    public boolean adScrolled = false;

    public TopicPageAdapter(TopicPageAdapterListener listener, Context context) {
        titles = context.getResources().getStringArray(R.array.topic_title);
        this.listener = listener;
    }

    /**
     * Returns the cached page if there is one, detaching it first because a View can have only one
     * parent and the pager's addView would otherwise fail. Only a freshly built page triggers
     * onPageCreated.
     */
    private View getOrCreatePage(Context context, int type) {
        View view = pageViews.get(type);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = createPage(context, type);
            if (listener != null) {
                listener.onPageCreated(type);
            }
        }
        return view;
    }

    /**
     * Builds the auto-playing banner for page 0 and adds it as a header of mainListView, which
     * must already be assigned. The final setBanners applies any banners passed in before this
     * page existed.
     */
    private void initAdBanner(ListView list) {
        Context context = list.getContext();
        adHeight = computeAdHeight(context);
        int width = SystemUtils.getScreenWidthSafe(context);
        adAdapter = new AdPageAdapter(context, width, adHeight, new AdPageAdapter.PageClickListener() {
            @Override
            public void onItemClick(String contentId, String title, int position) {
                AnchorUtil.report(AppUtil.getApplication(), "TOPIC_BANNER", "点击广告");
            }
        });
        MatrixPointerDiptoPxLTRB pointer = new MatrixPointerDiptoPxLTRB(context, 0, 0, 0, 0);
        adBanner = new InitAdView(context, adAdapter, mainListView, SystemUtils.getScreenWidthSafe(context),
                adHeight, pointer, true, true, true);
        adView = adBanner.createView();
        adBanner.setListener(new InitAdView.pageListenerExtraProcess() {
            @Override
            public void onAutoPageChanged() {
                adScrolled = false;
            }

            @Override
            public void onUserPageSelected() {
                if (adScrolled) {
                    AnchorUtil.report(AppUtil.getApplication(), "TOPIC_BANNER", "滑动广告");
                }
                adScrolled = true;
            }
        });
        ViewPager pager = adBanner.viewPager;
        adBanner.startAutoPlay(329);
        addAdHeader();
        setBanners(banners);
    }

    /**
     * Inflates a list page for the given type, attaches its footers, adapter, scroll and touch
     * listeners, then caches all of it. Footers go in this order: the empty text, the divider
     * (page 1 only) and the load-more row (pages 0 and 1).
     */
    private View createPage(Context context, final int type) {
        View view = View.inflate(context, R.layout.simple_list_layout, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        View empty = View.inflate(context, R.layout.simple_empty, null);
        // The empty text starts hidden; updatePage shows it when the adapter is empty and nothing
        // is loading.
        empty.findViewById(R.id.empty_text).setVisibility(View.GONE);
        ((TextView) empty.findViewById(R.id.empty_text)).setText(type == 2 ? R.string.empty_topics : R.string.network_err);
        list.addFooterView(empty);
        View autoLoad = null;
        switch (type) {
            // No break: page 1 adds its divider and then falls through to share the load-more
            // footer setup with page 0.
            case 1:
                View divider = View.inflate(context, R.layout.full_divider_1px, null);
                divider.findViewById(R.id.divider).setBackgroundColor(0xffd9d9d9);
                list.addFooterView(divider);
            case 0:
                autoLoad = View.inflate(context, R.layout.auto_load_more_layout, null);
                if (type == 1) {
                    autoLoad.setBackgroundColor(0xffffffff);
                }
                int padding = Utils.dipToPx(context, 15);
                autoLoad.setPadding(0, padding, 0, padding);
                list.addFooterView(autoLoad);
                // mainListView is set before initAdBanner because addAdHeader uses it, and the
                // header is added before setAdapter below.
                if (type == 0) {
                    mainListView = list;
                    initAdBanner(list);
                    list.setBackgroundColor(0xffffffff);
                }
                break;
        }
        list.setDividerHeight(0);

        BaseAdapter adapter = null;
        // Shared by pages 0 and 1. onScroll asks for more whenever the last row, counting headers
        // and footers, is on screen: firstVisibleItem 8 with 5 visible of 13 total gives 8 + 5 =
        // 13 and fires. It can fire on every scroll callback while the bottom stays visible, and
        // fires at once when all rows fit on screen.
        AbsListView.OnScrollListener l = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null)
                    listener.onScrollStateChanged2(type, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (listener != null)
                        listener.onLoadMore(type);
                }
            }
        };
        // Page 2 gets no scroll listener, so it never reports load-more or scroll state. Any other
        // type returns the bare layout with nothing cached.
        switch (type) {
            case 0:
                list.setPadding(0, 0, 0, 0);
                adapter = new SectionTopicListAdapter("topic_from_recommend");
                list.setOnScrollListener(l);
                break;
            case 1:
                adapter = new SectionListAdapter();
                list.setOnScrollListener(l);
                break;
            case 2:
                list.setPadding(0, 0, 0, 0);
                adapter = new TopicMergeAdapter(context, listener, "topic_from_involved",
                        Utils.getSessionToken(), GenderUtils.getGender());
                break;
            default:
                return view;
        }
        list.setAdapter(adapter);
        list.setSelector(R.drawable.base_transparent);
        // The pull-down distance from the touch listener is forwarded together with the page type.
        BaseOnTouchListener onTouchListener = new BaseOnTouchListener();
        onTouchListener.downRefreshListener = new BaseOnTouchListener.DownRefreshListener() {
            @Override
            public void onStateChanged(int height) {
                if (listener != null)
                    listener.onPullRefresh(type, height);
            }
        };
        onTouchListener.listView = list;
        list.setOnTouchListener(onTouchListener);

        // After clearPageViews a rebuilt page replaces these entries, so its scroll offset starts
        // again at 0, 0 and page 0 gets a new banner.
        pageViews.append(type, view);
        emptyViews.append(type, empty);
        scrollPositions.append(type, new int[2]);
        if (autoLoad != null)
            moreViews.append(type, autoLoad);
        adapters.append(type, adapter);
        return view;
    }

    /**
     * Runs right after getOrCreatePage, so the page exists; an offset never saved is 0, 0 and
     * scrolls to the top.
     */
    private void restoreScrollPosition(int pos) {
        int[] position = scrollPositions.get(pos);
        ListView list = (ListView) pageViews.get(pos).findViewById(R.id.list);
        if (list == null)
            return;

        list.setSelectionFromTop(position[0], position[1]);
    }

    /**
     * Keeps the old value when the page is not cached or its list has no children. Example: first
     * visible row 4 whose top is at -30 px stores {4, -30}, and restoreScrollPosition later calls
     * setSelectionFromTop(4, -30).
     */
    private void saveScrollPosition(int pos) {
        int[] position = scrollPositions.get(pos);
        View page = pageViews.get(pos);
        if (page == null)
            return;
        ListView list = (ListView) page.findViewById(R.id.list);

        if (list != null && list.getChildCount() != 0) {
            position[0] = list.getFirstVisiblePosition();
            position[1] = list.getChildAt(0).getTop();
        }

    }

    /**
     * Example: a screen 1080 px wide gives (int) (1080 * 0.475) = 513 px.
     */
    private int computeAdHeight(Context context) {
        return (int) (SystemUtils.getScreenWidthSafe(context) * 0.475);
    }

    /**
     * Requires mainListView to be set.
     */
    public void addAdHeader() {
        mainListView.addHeaderView(adView);
    }

    /**
     * Same as updatePage with hasMore true.
     */
    public void setPageData(int pos, ArrayList<? extends Object> items, boolean isLoading) {
        updatePage(pos, items, isLoading, true);
    }

    /**
     * Pushes items into the page's adapter according to its type, then refreshes the footers. Data
     * sent before the page has been built is dropped.
     */
    public void updatePage(int pos, ArrayList<? extends Object> items, boolean isLoading, boolean hasMore) {
        if (adapters.get(pos) == null)
            return;
        switch (pos) {
            case 0:
                ((SectionTopicListAdapter) adapters.get(pos)).setItems((List) items);
                break;
            case 1:
                ((SectionListAdapter) adapters.get(pos)).setSections((ArrayList) items);
                break;
            case 2:
                // Page 2 reads only the first element; a null or empty list keeps the topics
                // already shown.
                if (items != null && items.size() > 0) {
                    JSONInvolvedTopics topic = (JSONInvolvedTopics) items.get(0);
                    ((TopicMergeAdapter) adapters.get(pos)).setTopics(topic);
                }
                break;
            default:
                return;
        }
        adapters.get(pos).notifyDataSetChanged();
        View emptyView = emptyViews.get(pos);
        // The empty text shows only when the adapter has no rows and no load is in progress.
        if (emptyView != null)
            emptyView.findViewById(R.id.empty_text).setVisibility(adapters.get(pos).isEmpty() && !isLoading ? View.VISIBLE : View.GONE);
        View moreView = moreViews.get(pos);
        // With an empty adapter the load-more row keeps its previous state.
        if (moreView != null && !adapters.get(pos).isEmpty()) {
            moreView.setVisibility(View.VISIBLE);
            // With no more data the spinner is hidden and the end text is shown, except on page 1,
            // where the text is hidden too.
            if (!hasMore) {
                moreView.findViewById(R.id.more_loading).setVisibility(View.GONE);
                ((TextView) moreView.findViewById(R.id.more_text)).setText(R.string.topic_no_more);
                if (pos == 1)
                    ((TextView) moreView.findViewById(R.id.more_text)).setVisibility(View.GONE);
                else
                    ((TextView) moreView.findViewById(R.id.more_text)).setVisibility(View.VISIBLE);
            } else {
                moreView.findViewById(R.id.more_loading).setVisibility(View.VISIBLE);
                ((TextView) moreView.findViewById(R.id.more_text)).setText(R.string.base_loading_more);
                ((TextView) moreView.findViewById(R.id.more_text)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the banners even before page 0 exists so that initAdBanner can apply them later. A
     * single banner stops auto play; null or empty hides the banner area.
     */
    public void setBanners(ArrayList<JSONDateHomeList.JSONBanner> banners) {
        this.banners = banners;
        if (this.banners != null && this.banners.size() > 0) {
            if (mainListView != null) {
                adView.findViewById(R.id.ad_wrap_lay).setVisibility(View.VISIBLE);
            }
            if (adAdapter != null) {
                if (banners.size() == 1) {
                    adBanner.stopAutoPlay();
                } else {
                    adBanner.startAutoPlay(329);
                }
                ((AdPageAdapter) adAdapter).setBanners(this.banners);
                adAdapter.notifyDataSetChanged();
                adBanner.refresh();
            }
        } else if (mainListView != null) {
            adView.findViewById(R.id.ad_wrap_lay).setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Fixed at three pages, matching types 0 to 2 in createPage.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view stays in pageViews, so instantiateItem reuses it instead of rebuilding.
        saveScrollPosition(position);
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getOrCreatePage(container.getContext(), position);
        container.addView(view);
        restoreScrollPosition(position);

        return view;
    }

    /**
     * Clears only the page and empty-text caches; adapters, load-more rows and scroll offsets stay
     * until createPage replaces them.
     */
    public void clearPageViews() {
        pageViews.clear();
        emptyViews.clear();
    }

    /**
     * Null until page 0 has been built.
     */
    public InitAdView getAdView() {
        return adBanner;
    }

    public interface TopicPageAdapterListener {
        void onTitleClick(String topicId);

        void onPullRefresh(int type, int height);

        void onLoadMore(int type);

        void onPageCreated(int type);

        /**
         * state is true when the list has come to rest.
         */
        void onScrollStateChanged2(int type, boolean state);
    }
}
