/*
 * Keeps an in-memory list of items and shows it through an inner adapter in an HTListView, with
 * pull-to-refresh, a load-more footer and an empty view. After onViewCreated wires the views,
 * initData calls onDoRefresh. The subclass then loads its items, stores them with addData or
 * addDataWithDiff, and calls finishLoading. finishLoading refreshes the adapter and resets the
 * footer, the action bar spinner, the progress bar and the empty view. The pull distance is turned
 * into a 0–100 value on the action bar progress bar. Subclasses supply row layouts through
 * getLayoutIds, and customGetItemViewType picks an index into that array.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.view.HTListView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseHTListFragment<T> extends BaseFragment {
    /**
     * Full-screen spinner shown on first display while the adapter is empty; finishLoading hides
     * it.
     */
    private ProgressBar mProgressBar;
    private HTListView mHTListView;
    protected HTListAdapter mHTListAdapter;
    /**
     * Backing list read directly by the adapter; getDataList hands out this same instance, so
     * outside edits show only after notifyDataSetChange.
     */
    private List<T> mData = new ArrayList<>();
    private FrameLayout mEmptyContainer;
    /**
     * Load-more footer row; onLoadMore, loadMoreError and finishLoading switch it between loading,
     * retry and "no more".
     */
    private View mMoreView;
    private TextView mMoreTxt;
    private ProgressBar mMoreProgress;

    /**
     * 返回列表的layoutid
     */
    protected abstract int[] getLayoutIds();

    /**
     * 绑定数据
     */
    protected abstract void bindView(View v, int position, T data);

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ht_comman_list_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views and adapter must exist before initData, because the subclass
        // refresh may call finishLoading at once; updateProgressbar runs afterwards so data added
        // synchronously keeps the spinner hidden.
        initViews(view);
        initData();
        updateProgressbar();
        showActionBar();
    }

    @Override
    public void initViews(View rootView) {
        mHTListView = (HTListView) rootView.findViewById(R.id.ht_list_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.list_progress);
        mEmptyContainer = (FrameLayout) rootView.findViewById(R.id.empty_fl);
        // The empty view from the overridable factory sits inside the container, and
        // showEmptyIfNeed toggles only the container.
        View emptyView = createEmptyView(LayoutInflater.from(getActivity()));
        mEmptyContainer.addView(emptyView);
        // 监听列表下拉的状态
        mHTListView.setDistanceListener(new HTListView.HTListViewScrollDistanceListener() {

            @Override
            public void onTouchUp() {
                // Releasing the pull hides the pull-progress bar and clears the action bar title.
                mActionBarHelper.getProgressBar().setVisibility(View.GONE);
                mActionBarHelper.setTitle("");
            }

            @Override
            public void onPulled(float moveDistance) {
                updateProgress(moveDistance);
            }
        });
        mHTListView.setHTScrollListener(new HTListView.HTListViewScrollListener() {
            @Override
            public void onRefresh() {
                // The action bar loading state set here is cleared by finishLoading.
                mActionBarHelper.setLoading(true);
                onDoRefresh();
            }

            @Override
            public void onLoadMore() {
                // The footer switches to its loading look right after the subclass is asked to
                // load.
                onDoLoadMore();
                showMoreView(true);
                mMoreProgress.setVisibility(View.VISIBLE);
                mMoreTxt.setText(R.string.base_loading_more);
            }
        });
        // The hooks run before the load-more footer is added, so subclass footers sit above it;
        // headers are added before setAdapter, which older ListView versions require.
        addHeadViewHook(mHTListView);
        addFootViewHook(mHTListView);
        mMoreView = View.inflate(getActivity(), R.layout.list_loadmore_item, null);
        mMoreTxt = (TextView) mMoreView.findViewById(R.id.more_text);
        mMoreProgress = (ProgressBar) mMoreView.findViewById(R.id.more_loading);
        mHTListView.addFooterView(mMoreView);
        // The adapter reads getLayoutIds once, in its constructor.
        mHTListAdapter = new HTListAdapter();
        mHTListView.setAdapter(mHTListAdapter);
    }

    /**
     * Shows a tap-to-retry footer. The click listener removes itself before calling loadMore, so
     * repeated taps start only one retry.
     */
    protected void loadMoreError() {
        showMoreView(true);
        mMoreTxt.setText(R.string.base_loading_failed_click);
        mMoreProgress.setVisibility(View.GONE);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreView.setOnClickListener(null);
                mHTListView.loadMore();
            }
        });
    }

    public void notifyDataSetChange() {
        mHTListAdapter.notifyDataSetChanged();
    }

    protected void initData() {
        onDoRefresh();
    }

    protected abstract void onDoLoadMore();

    /**
     * 刷新
     */
    protected abstract void onDoRefresh();

    /**
     * 可以在head中添加header的操作
     */
    protected void addHeadViewHook(ListView listView) {
    }

    protected void addFootViewHook(ListView listView) {
    }

    /**
     * Subclasses call this after each refresh or load-more. The footer changes only in LOAD_MORE
     * state: with hasMore it is hidden, otherwise it shows "no more" without a spinner. The list
     * is then told whether more data exists.
     */
    protected void finishLoading(boolean hasMore) {
        mHTListAdapter.notifyDataSetChanged();
        // 刷新加载更多的状态
        if (mHTListView.getState() == HTListView.HTState.LOAD_MORE) {
            if (hasMore) {
                showMoreView(false);
            } else {
                showMoreView(true);
                mMoreTxt.setText(R.string.base_no_more);
                mMoreProgress.setVisibility(View.GONE);
            }
        }
        // 刷新actionbar
        mActionBarHelper.setLoading(false);
        // 隐藏进度条
        dismissProgressbar();
        // 显示空
        showEmptyIfNeed();
        mHTListView.setLoadComplete(hasMore);
    }

    protected void updateMoreText(int resId) {
        mMoreTxt.setText(resId);
    }

    /**
     * Appends only items not already present by equals, so [a,b] plus [b,c,c] gives [a,b,c]. Each
     * check is a linear search. Does not notify the adapter; call finishLoading or
     * notifyDataSetChange.
     */
    protected void addDataWithDiff(List<T> data, boolean isRefresh) {
        if (isRefresh) {
            this.mData.clear();
        }
        if (data != null && !data.isEmpty()) {
            for (T item : data) {
                if (!this.mData.contains(item)) {
                    this.mData.add(item);
                }
            }
        }
    }

    /**
     * Appends everything, duplicates included. A refresh with null or empty data leaves the list
     * empty. Does not notify the adapter.
     */
    protected void addData(List<T> data, boolean isRefresh) {
        if (isRefresh) {
            mData.clear();
        }
        if (data != null && !data.isEmpty()) {
            this.mData.addAll(data);
        }
    }

    public List<T> getDataList() {
        return this.mData;
    }

    public int getDataSize() {
        return mData.size();
    }

    public boolean hasData() {
        return !mData.isEmpty();
    }

    protected void setHTListViewMode(HTListView.HTMode mode) {
        mHTListView.setMode(mode);
    }

    protected void showActionBar() {
        View view = getActionBarHelper().getActionBarView();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideActionBar() {
        View view = getActionBarHelper().getActionBarView();
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    protected T getItemData(int position) {
        return mData.get(position);
    }

    /**
     * Item ids are plain positions. The view-type count equals the number of layout ids, so
     * customGetItemViewType must return 0 to length-1.
     */
    class HTListAdapter extends BaseAdapter {
        private final int[] layoutIds;

        public HTListAdapter() {
            this.layoutIds = getLayoutIds();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return customGetItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return layoutIds.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int itemViewType = customGetItemViewType(position);
                // A new row is inflated only when none is recycled; ListView recycles rows per
                // view type, so a reused row already has the right layout and is only rebound.
                int layoutId = layoutIds[itemViewType];
                convertView = LayoutInflater.from(getActivity()).inflate(layoutId, parent, false);
            }
            bindView(convertView, position, mData.get(position));
            return convertView;
        }
    }

    /**
     * The default single type 0 selects the first layout id.
     */
    protected int customGetItemViewType(int position) {
        return 0;
    }

    /**
     * 创建空的View，可继承重写
     */
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.simple_list_empty_view, null);
    }

    protected void showEmptyIfNeed() {
        // The count is mData's size, so header and footer rows never keep the empty view hidden.
        if (mHTListAdapter.getCount() == 0) {
            mEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            mEmptyContainer.setVisibility(View.GONE);
        }
    }

    private void showMoreView(boolean showOrHide) {
        if (showOrHide) {
            mMoreView.setVisibility(View.VISIBLE);
        } else {
            mMoreView.setVisibility(View.GONE);
        }
    }

    private void dismissProgressbar() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateProgressbar() {
        if (mHTListAdapter != null && mHTListAdapter.getCount() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void updateProgress(float dy) {
        int progress = dy2Progress(dy);
        ProgressBar progressBar = mActionBarHelper.getProgressBar();
        progressBar.setProgress(progress);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0-100
     */
    private int dy2Progress(float dy) {
        // Clamped to 0–100: with a pull distance of 200, dy 50 gives (50/200)*100 = 25, and dy 250
        // gives 100.
        if (dy < 0) {
            return 0;
        } else if (dy < mHTListView.getPullDistance()) {
            return (int) ((dy / mHTListView.getPullDistance()) * 100);
        } else {
            return 100;
        }
    }

    public HTListView getHTListView() {
        return mHTListView;
    }

    public HTListView.HTState getListViewState() {
        return mHTListView.getState();
    }

    public int indexOfData(T object) {
        return mData.indexOf(object);
    }

    /**
     * Removes the first equal element and refreshes the adapter only if one was removed.
     */
    public boolean removeData(T object) {
        boolean removed = mData.remove(object);
        if (removed) {
            notifyDataSetChange();
        }
        return removed;
    }

    /**
     * Throws IndexOutOfBoundsException for a bad index; check with isOutOfIndex first. The adapter
     * is notified only when the removed element is non-null.
     */
    public T removeData(int index) {
        T object = mData.remove(index);
        if (object != null) {
            notifyDataSetChange();
        }
        return object;
    }

    public boolean isOutOfIndex(int index) {
        return index < 0 || index >= mData.size();
    }
}
