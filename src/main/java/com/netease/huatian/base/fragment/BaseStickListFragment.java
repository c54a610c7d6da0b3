/*
 * Hosts a pull-to-refresh list with sticky headers, keeping the rows in its own list and drawing
 * them through an inner adapter whose layouts, view types, sticky rows and binding all come from
 * the subclass. Once the view exists, initViews wires the refresh layout, the list, an empty-view
 * container and a load-more footer, then onDoRefresh starts the first load. Pull-to-refresh and
 * scroll-to-end call onDoRefresh and onDoLoadMore; the subclass hands rows back through addData
 * and closes each round with finishLoading. finishLoading redraws the list, sets the footer,
 * spinner and empty view, and tells the list whether more pages exist.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.view.HTListView;
import com.netease.huatian.view.StickHeadListView;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStickListFragment <T> extends BaseFragment {
    /**
     * Backing list read by the adapter; addData changes it without redrawing, so finishLoading or
     * notifyDataSetChange must follow.
     */
    private List<T> mData = new ArrayList<>();
    private StickHeadListView mStickListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private TextView mMoreTxt;
    private ProgressBar mMoreProgress;
    private ProgressBar mProgressBar;
    private FrameLayout mEmptyContainer;
    private View mMoreView;
    /**
     * Created in initViews, so finishLoading and notifyDataSetChange need initViews to have run
     * first.
     */
    protected StickListAdapter mStickListAdapter;

    public BaseStickListFragment() {

    }

    protected void addFootViewHook(StickHeadListView listView) {

    }

    protected void addHeadViewHook(StickHeadListView listView) {

    }

    /**
     * Rows are recycled, so this must set every part of convertView it uses, not only what differs
     * from the default.
     */
    protected abstract void bindView(View convertView, int position, T t);

    private void dismissProgressbar() {
        this.mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Maps a pull distance to 0..100 against the list's pull distance: with a pull distance of
     * 200, dy 50 gives 25; a negative dy gives 0 and any dy at or above 200 gives 100.
     */
    private int dy2Progress(float dy) {
        if (dy < 0.0f) {
            return 0;
        }
        if (dy < this.mStickListView.getPullDistance()) {
            return (int) ((dy / this.mStickListView.getPullDistance()) * 100.0f);
        }
        return 100;
    }

    /**
     * Must return an index into getLayoutIds(), because the adapter uses it to pick the layout to
     * inflate; the default 0 suits a single layout.
     */
    protected int customGetItemViewType(int index) {
        return 0;
    }

    protected abstract int[] getLayoutIds();

    public StickHeadListView getStickListView() {
        return this.mStickListView;
    }

    public boolean hasData() {
        return !this.mData.isEmpty();
    }

    private void hideActionBar() {
        View customView = getActionBarHelper().getActionBarView();
        if (customView.getVisibility() != View.GONE) {
            customView.setVisibility(View.GONE);
        }
    }

    protected abstract boolean isThisStickView(int i);

    protected boolean isHeadShow() {
        boolean z = true;
        // True as soon as any header view is added, for example by addHeadViewHook, and then the
        // empty view stays hidden.
        if (this.mStickListView.getHeaderViewsCount() == 0) {
            z = false;
        }
        return z;
    }

    protected abstract void onDoLoadMore();

    protected abstract void onDoRefresh();

    private void showActionBar() {
        View customView = getActionBarHelper().getActionBarView();
        if (customView.getVisibility() != View.VISIBLE) {
            customView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the action bar's progress bar from the pull distance and makes it visible if it is
     * not.
     */
    private void updateProgress(float dy) {
        int progress = dy2Progress(dy);
        ProgressBar progressBar = getActionBarHelper().getProgressBar();
        progressBar.setProgress(progress);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateProgressbar() {
        // The spinner shows only when the adapter exists and has no rows, so a refresh that fills
        // data at once leaves it hidden.
        if (this.mStickListAdapter == null || this.mStickListAdapter.getCount() != 0) {
            this.mProgressBar.setVisibility(View.GONE);
        } else {
            this.mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void addData(List<T> list, boolean refresh) {
        // A refresh clears the old rows even when the new list is null or empty, which leaves the
        // list empty.
        if (refresh) {
            this.mData.clear();
        }
        if (list != null && !list.isEmpty()) {
            this.mData.addAll(list);
        }
    }

    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.simple_list_empty_view, null);
        ((TextView) v.findViewById(R.id.empty_tv)).setText(R.string.base_loading_failed);
        return v;
    }

    protected View createMoreView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.list_loadmore_item, null);
    }

    /**
     * hasMore true hides the footer; false keeps it visible with the no-more text and no spinner.
     */
    protected void finishLoading(boolean hasMore) {
        this.mStickListAdapter.notifyDataSetChanged();
        if (hasMore) {
            showMoreView(false);
        } else {
            showMoreView(true);
            this.mMoreTxt.setText(R.string.no_more_topics);
            this.mMoreProgress.setVisibility(View.GONE);
        }
        this.mPullToRefreshLayout.setRefreshing(false);
        dismissProgressbar();
        // The empty view shows only when there are no rows and no header views.
        if (this.mStickListAdapter.getCount() != 0 || isHeadShow()) {
            this.mEmptyContainer.setVisibility(View.GONE);
        } else {
            this.mEmptyContainer.setVisibility(View.VISIBLE);
        }
        this.mStickListView.setLoadComplete(hasMore);
    }

    public int getDataSize() {
        return this.mData.size();
    }

    protected T getItemData(int position) {
        return this.mData.get(position);
    }

    public HTListView.HTState getListViewState() {
        return this.mStickListView.getState();
    }

    protected TextView getMoreText() {
        return this.mMoreTxt;
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return this.mPullToRefreshLayout;
    }

    /**
     * Views must exist before onDoRefresh; the spinner check runs after it so it sees any rows the
     * refresh already added.
     */
    protected void initOnViewCreated(View view) {
        initViews(view);
        onDoRefresh();
        updateProgressbar();
        showActionBar();
    }

    @Override
    public void initViews(View view) {
        this.mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        // A pull gesture and the list's own onRefresh both lead to onDoRefresh.
        this.mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseStickListFragment.this.onDoRefresh();
            }
        });
        this.mStickListView = (StickHeadListView) view.findViewById(R.id.ht_stick_list_view);
        this.mStickListView.setDividerHeight(0);
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.list_progress);
        this.mEmptyContainer = (FrameLayout) view.findViewById(R.id.empty_fl);
        View emptyView = createEmptyView(LayoutInflater.from(getActivity()));
        this.mEmptyContainer.addView(emptyView);
        this.mStickListView.setHTScrollListener(new HTListView.HTListViewScrollListener() {
            @Override
            public void onLoadMore() {
                // Loading starts first, then the footer switches to its spinner and loading text
                // until finishLoading changes it again.
                BaseStickListFragment.this.onDoLoadMore();
                BaseStickListFragment.this.showMoreView(true);
                BaseStickListFragment.this.mMoreProgress.setVisibility(View.VISIBLE);
                BaseStickListFragment.this.mMoreTxt.setText(R.string.base_loading_more);
            }

            @Override
            public void onRefresh() {
                BaseStickListFragment.this.onDoRefresh();
            }
        });
        // Hook views are added before the load-more footer, so hook footers sit above it.
        addHeadViewHook(this.mStickListView);
        addFootViewHook(this.mStickListView);
        this.mMoreView = createMoreView(LayoutInflater.from(getActivity()));
        this.mMoreTxt = (TextView) this.mMoreView.findViewById(R.id.more_text);
        this.mMoreProgress = (ProgressBar) this.mMoreView.findViewById(R.id.more_loading);
        this.mStickListView.addFooterView(this.mMoreView);
        this.mStickListAdapter = new StickListAdapter();
        this.mStickListView.setAdapter(this.mStickListAdapter);
    }

    public void notifyDataSetChange() {
        this.mStickListAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ht_stick_list_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOnViewCreated(view);
    }

    protected void setHTListViewMode(HTListView.HTMode mode) {
        this.mStickListView.setMode(mode);
    }

    protected void showMoreView(boolean show) {
        if (show) {
            this.mMoreView.setVisibility(View.VISIBLE);
        } else {
            this.mMoreView.setVisibility(View.GONE);
        }
    }

    protected void updateMoreText(int resId) {
        this.mMoreTxt.setText(resId);
    }

    /**
     * ArrayList.add throws when location is below 0 or above the current size.
     */
    protected void addData(int location, T item) {
        this.mData.add(location, item);
    }

    class StickListAdapter extends StickHeadListView.BaseStickAdapter {
        /**
         * Read once when the adapter is built; its length is the view type count.
         */
        private final int[] layoutIds = BaseStickListFragment.this.getLayoutIds();

        public StickListAdapter() {
        }

        @Override
        public boolean isStickyPosition(int position) {
            return BaseStickListFragment.this.isThisStickView(position);
        }

        @Override
        public int getCount() {
            return BaseStickListFragment.this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return BaseStickListFragment.this.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they move when rows are inserted or removed.
            return (long) position;
        }

        @Override
        public int getItemViewType(int position) {
            return BaseStickListFragment.this.customGetItemViewType(position);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BaseStickListFragment.this.getActivity()).inflate(this.layoutIds[BaseStickListFragment.this.customGetItemViewType(index)], parent, false);
            }
            BaseStickListFragment.this.bindView(convertView, index, BaseStickListFragment.this.mData.get(index));
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return this.layoutIds.length;
        }
    }
}
