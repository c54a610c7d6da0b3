package com.netease.huatian.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.netease.huatian.R;

import java.util.ArrayList;

/**
 * Pager of list pages. Each page is described by a PagesInfo (layout, tab title, paging state);
 * its view is inflated once, kept in pageViews and set up through initPage. Subclasses keep one
 * list adapter per page in adapters.
 */
public abstract class BaseViewPageAdappter extends PagerAdapter {

    /**
     * Page states for setPageState.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_CONTENT = 2;

    /**
     * One page: its layout and tab title, the next page index to request and whether its first
     * data has arrived.
     */
    public static class PagesInfo {
        public int layoutId;
        public int titleRes;
        public int pageIndex = 1;
        public boolean initialized = false;
        public int state = STATE_LOADING;
    }

    protected Context context;
    protected Context mContext;
    public ArrayList<PagesInfo> pages = new ArrayList<PagesInfo>();
    /**
     * Page views by position, inflated on first show. mViews is the same cache.
     */
    protected SparseArray<View> pageViews = new SparseArray<View>();
    protected SparseArray<View> mViews = pageViews;
    /**
     * The load-more footer of each page's list, by position.
     */
    protected SparseArray<View> loadMoreViews = new SparseArray<View>();
    protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();
    protected boolean isShowRemindTab;

    public BaseViewPageAdappter(Context context) {
        this.context = context;
        this.mContext = context;
    }

    /**
     * Hands isShowRemindTab and mode to setParams, then builds the page adapters.
     */
    public BaseViewPageAdappter(Context context, boolean isShowRemindTab, int mode) {
        this(context);
        this.isShowRemindTab = isShowRemindTab;
        setParams(isShowRemindTab, mode);
        initAdapters();
    }

    public void setParams(Object... params) {
    }

    /**
     * Builds one list adapter per page into adapters.
     */
    public void initAdapters() {
    }

    /**
     * Sets up a page right after its view is inflated.
     */
    public void initPage(int position) {
    }

    public void setupBottomTip(int position) {
    }

    public void updatePage(int position) {
    }

    public PagesInfo createPage(int layoutId, int titleRes) {
        PagesInfo info = new PagesInfo();
        info.layoutId = layoutId;
        info.titleRes = titleRes;
        return info;
    }

    public void addPage(int position, PagesInfo info) {
        pages.add(position, info);
        shiftFrom(pageViews, position);
        shiftFrom(loadMoreViews, position);
        notifyDataSetChanged();
    }

    private static void shiftFrom(SparseArray<View> views, int position) {
        for (int i = views.size() - 1; i >= 0 && views.keyAt(i) >= position; i--) {
            int key = views.keyAt(i);
            View view = views.valueAt(i);
            views.removeAt(i);
            views.put(key + 1, view);
        }
    }

    /**
     * The view of the page at position, inflated from layoutId on first call.
     */
    public View createPage(ViewGroup container, int position, int layoutId) {
        return createPageView(container, position, layoutId);
    }

    public View createPageView(ViewGroup parent, int position, int resId) {
        View view = pageViews.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resId, parent, false);
            pageViews.put(position, view);
            initPage(position);
            setupBottomTip(position);
        }
        return view;
    }

    /**
     * Shows the page's list, its empty view or neither while it loads.
     */
    public void setPageState(int position, int state) {
        if (position >= 0 && position < pages.size()) {
            pages.get(position).state = state;
        }
        View pageView = pageViews.get(position);
        if (pageView == null) {
            return;
        }
        View list = pageView.findViewById(android.R.id.list);
        View empty = pageView.findViewById(R.id.empty);
        View loading = pageView.findViewById(R.id.loading);
        if (list != null) {
            list.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (empty != null) {
            empty.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
        if (loading != null) {
            loading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
    }

    public View getPageView(int position) {
        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pageViews.indexOfValue((View) object);
        return index >= 0 ? pageViews.keyAt(index) : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPage(container, position, pages.get(position).layoutId);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        updatePage(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays cached in pageViews and is added again when the page comes back.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int titleRes = pages.get(position).titleRes;
        return titleRes != 0 ? context.getString(titleRes) : "";
    }
}
