/*
 * Drives a profile's list of dynamic posts inside a ScrollDisabledListView: it owns the adapter,
 * binds each row's DynamicItemView, and forwards row actions to an OnViewClickedListener or a
 * DynamicItemViewModel. The first data arrives through setDynamicData and later pages through
 * appendData. Each change refreshes the adapter and pushes the total count to
 * NewProfileViewManager. Two footers follow the rows: a load-more row whose text and progress
 * reflect the load state, and a spacer whose height a layout listener stretches so a short list
 * still fills the list view. The loading flag links the two halves of paging: onLoadMore sets it
 * and appendData clears it.
 */
package com.netease.huatian.module.profile.view;

import android.content.Context;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.profile.NewProfileViewManager;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.view.HTListView;
import com.netease.huatian.view.ScrollDisabledListView;

import java.util.ArrayList;

public class ProfileDynamicManager implements View.OnClickListener {
    private Context context;

    private ScrollDisabledListView listView;

    public DynamicAdapter adapter;
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private View spaceView;
    /**
     * Set by updateLoadState; while false, the layout listener leaves the spacer height alone.
     */
    private boolean spaceResizeEnabled;
    /**
     * True from a load-more trigger until appendData runs, whether the load succeeded or not, so
     * repeated scroll triggers send one request.
     */
    private boolean loading;

    private View extraView;
    private View headerView;
    private View footerView;
    /**
     * Holds the list object passed to setDynamicData; appendData adds to that same object and
     * completed deletes remove from it.
     */
    private ArrayList<JSONTrendList.JSONDynamicTrendInfo> dynamicList;
    private int totalCount;
    boolean hasMore = false;
    private DynamicItemViewModel viewModel;

    private OnDynamicLoadMoreListener loadMoreListener;
    OnViewClickedListener clickListener;
    private NewProfileViewManager profileViewManager;

    /**
     * Pixel sizes cached by calcPhotoHeight; a horizontalPadding of 0 means they have not been
     * computed yet.
     */
    private int horizontalPadding = 0;
    private int imageSpacing = 0;
    private int screenWidth = 0;

    public ProfileDynamicManager(Context context, NewProfileViewManager profileViewManager, ScrollDisabledListView listView) {
        this.context = context;
        this.profileViewManager = profileViewManager;
        initListView(listView);
    }

    /**
     * Estimates a post's photo grid height from its photo count. One photo takes two thirds of the
     * usable width; more photos fill rows of three, each row a third of the usable width tall,
     * with spacing between rows. Example on a 1080 px screen at 3x density: padding 72 and spacing
     * 6, so 1 photo gives (1080 - 72) * 2 / 3 = 672, and 5 photos give 2 rows, 1008 / 3 * 2 + 6 =
     * 678.
     */
    private float calcPhotoHeight(int photoCount) {
        if (horizontalPadding == 0) {
            horizontalPadding = DpAndPxUtils.dpToPx(12.0F) * 2;
            imageSpacing = DpAndPxUtils.dpToPx(2.0F);
            screenWidth = DpAndPxUtils.getScreenWidth();
        }

        if (photoCount == 1) {
            return (screenWidth - horizontalPadding) * 2.0F / 3.0F;
        } else {
            // Ceiling of photoCount / 3: 3 photos give 1 row, 4 give 2.
            int row = (photoCount - 1) / 3 + 1;
            return (screenWidth - horizontalPadding) / 3.0F * row + imageSpacing * (row - 1);
        }
    }

    /**
     * Footers are added before setAdapter, so the list's own adapter wraps DynamicAdapter and
     * counts the load-more row and the spacer after the data rows.
     */
    private void initListView(ScrollDisabledListView listView) {
        this.listView = listView;
        loadMoreView = createLoadMoreView(LayoutInflater.from(getContext()));
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.more_text);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.more_loading);
        this.listView.addFooterView(loadMoreView);

        spaceView = new Space(context);
        this.listView.addFooterView(spaceView);
        // adjust the space view size to fill all the rest space in screen;
        spaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Item count at the last resize; the spacer is recomputed only when the count changes,
            // which also keeps its own requestLayout from starting another resize.
            int lastCount = -1;

            @Override
            public void onGlobalLayout() {
                if (!spaceResizeEnabled)
                    return;

                final View view = spaceView;
                // Layout params exist only once the spacer is attached to the list.
                if (view.getLayoutParams() == null) {
                    return;
                }
                final int count = adapter.getCount();
                if (lastCount == count)
                    return;
                lastCount = count;
                // Free height is the list's height minus the measured content, minus the header
                // and footer heights when both are set; negatives clamp to 0. Example: list 1600,
                // content 900, header 300, footer 100 gives a 300 px spacer.
                int delta = ProfileDynamicManager.this.listView.getHeight()
                        - measureListHeight(ProfileDynamicManager.this.listView);
                if (headerView != null && footerView != null) {
                    delta = delta - headerView.getHeight() - footerView.getHeight();
                }
                view.getLayoutParams().height = delta < 0 ? 0 : delta;
                view.requestLayout();
            }
        });

        this.listView.setMode(HTListView.HTMode.LOAD_MORE);

        adapter = new DynamicAdapter();
        this.listView.setAdapter(adapter);

        this.listView.setHTScrollListener(new HTListView.HTListViewScrollListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Ignores triggers while a request is outstanding.
                if (loading) {
                    return;
                }

                loading = true;
                // The listener is told first, then the footer switches to its loading text and
                // progress.
                notifyLoadMore();
                setLoadMoreVisible(true);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.base_loading_more);
            }
        });
    }


    /**
     * Upper bound for the small-count check in notifyDataChanged.
     */
    private static int COUNT_THRESHOLD = 3;

    private void updateProfileCount(int totalCount) {
        profileViewManager.updateDynamicCount(totalCount);
    }

    /**
     * Binds one row's data and installs fresh listeners on every call, because recycled views are
     * rebound for other positions; info and itemView are captured for the clicks that report them.
     */
    final void bindDynamicItem(final DynamicItemView itemView, final JSONTrendList.JSONDynamicTrendInfo info,
                               final int position, final boolean showDeleteOption) {
        itemView.bind(info, 2, position, profileViewManager.isSelf, showDeleteOption, null);
        itemView.setOnPraiseViewClickedListener(new DynamicItemView.OnPraiseViewClickedListener() {
            @Override
            public void onPraiseClick(View view, JSONBaseTrend baseTrendInfo, final int itemPosition) {
                if (clickListener != null) {
                    // The list-changed notice goes out before the praise; the callback refreshes
                    // the rows once the praise completes.
                    clickListener.onListChanged(ProfileDynamicManager.this);
                    clickListener.onPraiseClicked(view, baseTrendInfo, itemPosition, new CallBack() {
                        @Override
                        public void onComplete() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        itemView.setOnDeleteMessageViewClickedListener(new DynamicItemView.OnDeleteMessageViewClickedListener() {
            @Override
            public void onDeleteClick(JSONBaseTrend baseTrendInfo, int itemPosition) {
                if (viewModel != null) {
                    // The entry is looked up before the asynchronous delete, so itemPosition must
                    // index dynamicList at click time.
                    final JSONTrendList.JSONDynamicTrendInfo trendInfo = dynamicList.get(itemPosition);
                    viewModel.deleteTrend(baseTrendInfo, itemPosition, new CallBack() {
                        @Override
                        public void onComplete() {
                            // Removal is by object, not position, so a list that shifted during
                            // the request does not lose the wrong entry; if the entry is already
                            // gone, nothing changes and the count stays.
                            if (!dynamicList.remove(trendInfo)) return;

                            // The count drops by one and notifyDataChanged pushes it to the
                            // profile.
                            totalCount--;
                            notifyDataChanged();
                            if (clickListener != null) {
                                clickListener.onListChanged(ProfileDynamicManager.this);
                            }
                        }
                    });
                }
            }
        });
        itemView.setOnSendMessageViewClickedListener(new DynamicItemView.OnSendMessageViewClickedListener() {
            @Override
            public void onSendMessageClick(JSONBaseTrend baseTrendInfo, int itemPosition) {
                if (clickListener != null) {
                    clickListener.onSendMessageClicked(ProfileDynamicManager.this, itemView, baseTrendInfo, itemPosition);
                }
            }
        });
        itemView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
            @Override
            public void onImageClicked(int position, ImageView imageView, String photoUri) {
                if (clickListener != null) {
                    clickListener.onMultiImageClicked(ProfileDynamicManager.this, info, position, imageView, photoUri);
                }
            }
        });
        itemView.setOnVideoClickListener(new DynamicItemView.OnVideoClickedListener() {
            @Override
            public void onVideoClick(View view, JSONBaseTrend baseTrendInfo, VideoInfo videoInfo) {
                if (clickListener != null) {
                    clickListener.onVideoClicked(ProfileDynamicManager.this, info);
                }
            }
        });
        itemView.setOnQAViewClickedListener(new DynamicItemView.OnQAViewClickedListener() {
            @Override
            public void onQAClick(View view, JSONBaseTrend baseTrendInfo, int itemPosition) {
                if(clickListener!=null){
                    clickListener.onQAClicked(itemPosition, info);
                }
            }
        });
        itemView.setOnSealTestClickedListener(new DynamicItemView.OnSealTestClickedListener() {
            @Override
            public void onSealTestClick(View view, JSONBaseTrend baseTrendInfo, int itemPosition) {
                if (clickListener != null) {
                    clickListener.onSealTestClicked(itemPosition, baseTrendInfo);
                }
            }
        });
        // A panel tap asks the view model to resend messages; without a view model nothing
        // happens.
        itemView.setOnPanelClickListener(new DynamicItemView.OnPanelClickedListener() {
            @Override
            public void onPanelClick() {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
            }
        });
    }

    public void setViewModel(DynamicItemViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

    public void setHeaderFooterViews(View headerView, View footerView) {
        this.headerView = headerView;
        this.footerView = footerView;
    }

    public void setOnLoadMoreListener(OnDynamicLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnViewClickedListener(OnViewClickedListener listener) {
        this.clickListener = listener;
    }

    public void setDynamicData(ArrayList<JSONTrendList.JSONDynamicTrendInfo> dynamicList,
                               int totalCount, boolean hasMore, String gid) {
        // The caller's list is kept, not copied, so later appends and deletes change it too.
        this.dynamicList = dynamicList;
        this.totalCount = totalCount;
        this.hasMore = hasMore;

        notifyDataChanged();

        // The load state comes from totalCount, not hasMore: 8 or more counts as more data.
        // Example: totalCount 5 passes false, so the footer shows the no-more text.
        updateLoadState(totalCount >= 8);
    }

    /**
     * 设置加载更多组件是否显示
     *
     * @param visible visible
     */
    protected void setLoadMoreVisible(final boolean visible) {
        if (visible) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the empty-state and regular publish buttons report onPublishClicked; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.mEmptyPublishDynamicView:
            case R.id.mPublishDynamicView:
                if (clickListener != null) {
                    clickListener.onPublishClicked(this);
                }
                break;
        }
    }

    /**
     * Sums the heights of every row after the headers, footers included when the adapter wraps
     * them, each built fresh through getView and measured with unspecified specs. Rows with photos
     * get calcPhotoHeight added on top. The index minus headerCount maps a row to dynamicList, and
     * the bounds check keeps footers out of that lookup.
     */
    public int measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        int headerCount = listView.getHeaderViewsCount();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++){
            if (i < headerCount) {
                continue;
            }
            View view = adapter.getView(i, null, listView);
            view.measure(0, 0);
            height += view.getMeasuredHeight();
            if (dynamicList != null && (i - headerCount >= 0 && i - headerCount < dynamicList.size())) {
                JSONTrendList.JSONDynamicTrendInfo info = dynamicList.get(i - headerCount);
                if (info.photoList!=null && info.photoList.size()>0){
                    height += calcPhotoHeight(info.photoList.size());
                }
            }
        }
        // One divider between each pair of rows: 4 rows with 2 px dividers add 6 px.
        height += listView.getDividerHeight() * (adapter.getCount() - 1);
        return height;
    }

    /**
     * 创建加载更多的视图
     *
     * @param inflater
     */
    protected View createLoadMoreView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.list_loadmore_item, null);
    }

    /**
     * 要更新listview的加载状态
     *
     * @param hasMoreData 是否有更多数据
     */
    protected void updateLoadState(boolean hasMoreData) {
        // With nothing more to load and fewer than 10 rows, the spacer may fill the screen;
        // otherwise it is switched off and collapsed to zero height.
        if (!hasMoreData && adapter.getCount() < 10) {
            spaceResizeEnabled = true;
        } else if (spaceView != null && spaceView.getLayoutParams() != null) {
            spaceResizeEnabled = false;
            spaceView.getLayoutParams().height = 0;
            spaceView.requestLayout();
        }
        adapter.notifyDataSetChanged();
        // With more data, the footer stays hidden until onLoadMore shows it; without, it shows the
        // no-more text and no progress.
        if (hasMoreData) {
            setLoadMoreVisible(false);
        } else {
            setLoadMoreVisible(true);
            loadMoreText.setText(R.string.no_more_dynamics);
            loadMoreProgress.setVisibility(View.GONE);
        }
        listView.setLoadComplete(hasMoreData);
    }

    public Context getContext() {
        return context;
    }

    protected void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Receives a page requested through the load-more listener. setDynamicData must have run first
     * so there is a list to append to.
     */
    public void appendData(boolean success, ArrayList<JSONTrendList.JSONDynamicTrendInfo> dynamicList) {
        // Cleared first so the next load-more can go out even after a failure.
        loading = false;
        if (success) {
            if (dynamicList != null) {
                this.dynamicList.addAll(dynamicList);
            }
            notifyDataChanged();
            // A null or empty page means the end was reached; a non-empty one keeps load-more
            // open.
            updateLoadState(dynamicList != null && !dynamicList.isEmpty());
        } else {
            // A failed load hides the footer and passes true to setLoadComplete, as
            // updateLoadState does when more data remains.
            setLoadMoreVisible(false);
            listView.setLoadComplete(true);
        }
    }

    /**
     * Refreshes rows and reports totalCount, not the list size, to the profile through
     * updateDynamicCount.
     */
    public void notifyDataChanged(){
        final int dynamicsCount = totalCount;

        adapter.notifyDataSetChanged();
        updateProfileCount(dynamicsCount);
        if (dynamicsCount > 0 && dynamicsCount <= COUNT_THRESHOLD && this.hasMore) {

        }
    }

    /**
     * Adapter over dynamicList; a null list shows no rows.
     */
    public class DynamicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dynamicList == null ? 0 : dynamicList.size();
        }

        @Override
        public JSONTrendList.JSONDynamicTrendInfo getItem(int position) {
            return dynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when entries are inserted or deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DynamicHolder holder;
            // New rows inflate the item layout and keep a holder in the tag; the multi-image size
            // mode is set once here and stays with the view when it is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_dynamic_new_item2, parent, false);
                holder = new DynamicHolder();
                convertView.setTag(holder);
                holder.itemView = (DynamicItemView) convertView.findViewById(R.id.dynamicView);

                DynamicItemView itemView = holder.getItemView();
                itemView.setMultiImageViewSizeMode(1);
            } else {
                holder = (DynamicHolder) convertView.getTag();
            }
            final JSONTrendList.JSONDynamicTrendInfo item = getItem(position);
            // Every row, new or recycled, is rebound with the delete option shown.
            bindDynamicItem(holder.getItemView(), item, position, true);
            return convertView;
        }

        public class DynamicHolder implements DynamicItemViewProvider {
            public DynamicItemView itemView;

            @Override
            public DynamicItemView getItemView() {
                return itemView;
            }
        }

    }

    /**
     * Receives the row actions; each method is called only when a listener is set.
     */
    public interface OnViewClickedListener {
        void onListChanged(ProfileDynamicManager manager);
        void onPublishClicked(ProfileDynamicManager manager);
        void onPraiseClicked(View view, JSONBaseTrend baseTrendInfo, int itemPosition, CallBack callBack);
        void onSendMessageClicked(ProfileDynamicManager manager, DynamicItemView itemView, JSONBaseTrend baseTrendInfo, int itemPosition);
        void onMultiImageClicked(ProfileDynamicManager manager, JSONTrendList.JSONDynamicTrendInfo info, int position, ImageView imageView, String photoUri);
        void onVideoClicked(ProfileDynamicManager manager, JSONTrendList.JSONDynamicTrendInfo info);
        void onQAClicked(int itemPosition, JSONBaseTrend baseTrendInfo);
        void onSealTestClicked(int itemPosition, JSONBaseTrend baseTrendInfo);
    }

    /**
     * Asked for the next page; the answer comes back through appendData.
     */
    public interface OnDynamicLoadMoreListener {
        void onLoadMore();
    }
}
