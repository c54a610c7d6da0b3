/*
 * Abstract list screen that sets up a pull-to-refresh layout, a ListView with an auto-load-more
 * footer and an OnScrollHelper, and leaves the fetching itself to subclasses through doRealRefresh
 * and doRealLoadMore. Subclasses hand results back through onLoadDataFinish, which merges them
 * into mDataSetModel, trims the list to getMaxCount, then updates the footer, the empty view and
 * the adapter. When needHideActionBar returns true, the list fills the whole layout, gets a 50dp
 * spacer header, and scroll direction slides the action bar out or back in. The scroll position is
 * kept in listPosition as a first visible index and a top offset.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.io.Serializable;

/**
 * T is the item type stored in mDataSetModel and must be Serializable.
 */
public abstract class NewBaseListFragment<T extends Serializable> extends BaseFragment
        implements OnScrollHelper.LoadMoreListener {

    protected PullToRefreshLayout mPullToRefreshLayout;

    protected View mEmptyView;
    protected ListView mListView;
    protected BaseAdapter mListAdapter;
    /**
     * True makes the footer show the "no more" text; updateFooter recomputes it from hasMore being
     * explicitly false.
     */
    protected boolean mHasLoadFinish = true;
    protected View mMoreView;
    /**
     * Starts true so initViews fires an initial onRefresh(-1); onLoadDataFinish clears it.
     */
    protected boolean mIsRefreshing = true;
    protected CustomProgressDialog mProgressDialog;
    /**
     * hasMore acts as three states: loadMoreData sets it to null while a load-more request is
     * pending, and null blocks further load-more calls.
     */
    protected volatile DataSetModel<T> mDataSetModel;
    protected OnScrollHelper mOnScrollHelper;
    private BaseOnTouchListener.ScrollDirectionListener mScrollDirectionListener;
    /**
     * These two flags gate showActionBar and hideActionBar so only one slide animation runs at a
     * time.
     */
    private boolean isActionbarShown = true;
    private boolean isActionbarAnimating = false;


    /**
     * Index 0 is the adapter position and index 1 the pixel offset from the top; -1 in index 0
     * means nothing has loaded yet, and onLoadDataFinish turns it into 0.
     */
    protected int[] listPosition = new int[]{-1, 0};

    public NewBaseListFragment() {
        mDataSetModel = new DataSetModel<T>();
    }

    /**
     * The default false turns off pull-to-refresh and the down-refresh touch handling.
     */
    protected boolean isDownRefreshable(){
        return false;
    }


    /**
     * Does nothing while the bar is already hidden, is mid-animation, or the list is at its first
     * row, so the bar stays visible at the top of the list.
     */
    private void hideActionBar() {
        if (!isActionbarShown || isActionbarAnimating) {
            return;
        }
        if (mListView.getFirstVisiblePosition() == 0) {
            return;
        }
        final View actionBarView = getActionBarHelper().getActionBarView();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_up_out);
        animation.setFillBefore(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarView.setVisibility(View.GONE);
                // The flags settle 50 ms after the animation ends, so direction events in that
                // window are still ignored.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isActionbarAnimating = false;
                        isActionbarShown = false;
                    }
                }, 50);
            }
        });
        actionBarView.startAnimation(animation);
        isActionbarAnimating = true;
    }

    /**
     * Returns early when the bar is already shown, is animating, or the fragment has no activity.
     */
    private void showActionBar() {
        final FragmentActivity activity = getActivity();
        if (isActionbarShown || isActionbarAnimating || activity == null) {
            return;
        }
        final View actionBarView = getActionBarHelper().getActionBarView();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.base_slide_up_in);
        animation.setFillBefore(true);
        animation.setFillAfter(false);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                actionBarView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        Animation animationAnimation = AnimationUtils.loadAnimation(activity, R.anim.base_slide_up_in);
        animationAnimation.setFillBefore(true);
        animationAnimation.setFillAfter(false);

        animationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The bar is made visible at the start so the slide-in is drawn; the flags settle
                // 50 ms after it ends.
                actionBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isActionbarAnimating = false;
                        isActionbarShown = true;
                        L.debug("scroll", "show end");
                    }
                }, 50);
            }
        });
        actionBarView.startAnimation(animationAnimation);
        isActionbarAnimating = true;
    }

    /**
     * In hide-action-bar mode the list view fills the whole RelativeLayout instead of going
     * through the base layout; initViews adds a 50dp spacer header for this mode.
     */
    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout layout, Bundle savedInstanceState) {
        if (needHideActionBar()) {
            View view = onCreateViewNR(inflater, layout, savedInstanceState);
            if (null != view) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(view, params);
            }
        } else {
            super.addContentView(inflater, layout, savedInstanceState);
        }

    }

    protected boolean needHideActionBar() {
        return false;
    }

    /**
     * Returns null when neither pull-down refresh nor scroll-direction tracking is needed, and
     * initViews then sets a null touch listener on the list.
     */
    protected BaseOnTouchListener getBaseOnTouchListener() {
        BaseOnTouchListener.ScrollDirectionListener listener = getScrollDirectionListener();
        if (isDownRefreshable() || listener != null) {
            BaseOnTouchListener baseOnTouchListener = new BaseOnTouchListener();
            baseOnTouchListener.listView = mListView;
            if (isDownRefreshable()) {
                baseOnTouchListener.downRefreshListener = new BaseOnTouchListener.DownRefreshListener() {
                    @Override
                    public void onStateChanged(int position) {
                    }
                };
            }
            baseOnTouchListener.scrollDirectionListener = listener;
            return baseOnTouchListener;
        }
        return null;
    }

    public int[] getListPosition() {
        return listPosition;
    }

    /**
     * Built lazily and cached, so OnScrollHelper and the touch listener share one instance; isDown
     * true shows the bar and false hides it.
     */
    protected BaseOnTouchListener.ScrollDirectionListener getScrollDirectionListener() {
        if (!needHideActionBar()) {
            return null;
        }

        if (mScrollDirectionListener == null) {
            mScrollDirectionListener = new BaseOnTouchListener.ScrollDirectionListener() {
                @Override
                public void onScrollDirection(boolean isDown) {
                    L.debug("test", "isDown:" + isDown);
                    if (isDown) {
                        showActionBar();
                    } else {
                        hideActionBar();
                    }
                }
            };
        }
        return mScrollDirectionListener;
    }

    @Override
    public void initViews(View view) {
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        // The refresh gesture runs onRefresh(0), while the first automatic load further down uses
        // -1.
        mPullToRefreshLayout.setRefreshEnable(isDownRefreshable());
        mPullToRefreshLayout
                .setOnRefreshListener(new SwipeListener.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        NewBaseListFragment.this.onRefresh(0);
                    }
                });

        mListView = (ListView) view.findViewById(R.id.list);
        mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        // Gives the load-more footer 40dp of bottom padding.
        mMoreView.setPadding(mMoreView.getPaddingLeft(),
                mMoreView.getPaddingTop(), mMoreView.getPaddingRight(),
                DpAndPxUtils.dpToPx(40.0F));
        if (needHideActionBar()) {
            int headerHeight = DpAndPxUtils.dpToPx(50.0F);
            // Moves the refresh spinner's end point down by the spacer height so it stops below
            // the header.
            mPullToRefreshLayout.setProgressViewEndTarget(false, mPullToRefreshLayout.getProgressViewEndOffset() + headerHeight);
            if (getActivity() != null) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                // A 1 px wide spacer that is headerHeight tall pushes the first real row down.
                frameLayout.addView(new View(getActivity()), 1, headerHeight);
                mListView.addHeaderView(frameLayout);
            }
        }
        addFooterHook();
        // The footer is added as non-selectable, and after any subclass footers from
        // addFooterHook.
        mListView.addFooterView(mMoreView, null, false);
        // mHasLoadFinish is still true here, so the footer first shows the finish text.
        setLoadStatus(true);
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        mOnScrollHelper.setScrollDirectionListener(getScrollDirectionListener());

        mListView.setOnScrollListener(mOnScrollHelper);
        mListView.setDividerHeight(0);
        mProgressDialog = new CustomProgressDialog(getActivity());

        setActionBar();
        // The first load runs only if nothing has cleared mIsRefreshing before the views were
        // built.
        if (mIsRefreshing) {
            onRefresh(-1);
        }
        mListView.setOnTouchListener(getBaseOnTouchListener());
    }

    protected void addFooterHook() {
    }


    public boolean isRefreshing() {
        return mIsRefreshing;
    }


    /**
     * Goes ahead only when hasMore is exactly true. Clearing it to null stops repeated scroll
     * events from issuing duplicate requests until new data sets it again, and the footer then
     * switches to its loading state.
     */
    @Override
    public void loadMoreData() {
        if (mDataSetModel.hasMore == null || !mDataSetModel.hasMore) {
            return;
        }
        mDataSetModel.hasMore = null;
        doRealLoadMore();
        setLoadStatus(false);
    }

    public abstract void doRealLoadMore();

    public abstract void doRealRefresh();

    public abstract void setActionBar();

    /**
     * Subclasses can override this to change the end-of-list text.
     */
    protected void setFinishText(TextView textView) {
        textView.setText(R.string.topic_no_more);// 没有更多了
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * reverse is passed on to addData. A null data still stops the refresh UI and refreshes the
     * footer.
     */
    protected void onLoadDataFinish(boolean reverse, RawData<T> data) {
        mIsRefreshing = false;
        if (listPosition[0] == -1) {
            listPosition[0] = 0;
        }
        showLoading(false);
        mPullToRefreshLayout.setRefreshing(false);

        if (data != null) {
            mDataSetModel.addData(data, reverse, false);
        }
        if(mOnScrollHelper != null){
            mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);
        }

        int maxCount = getMaxCount();
        if (maxCount != -1 && mDataSetModel.dataSet != null) {
            // This drops items from the tail: with maxCount 20 and 23 items, index 20 is removed
            // three times, leaving 20.
            while (mDataSetModel.dataSet.size() > maxCount) {
                mDataSetModel.dataSet.remove(maxCount);
            }
        }
        updateFooter();

        if (null != mListAdapter) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * -1 means the list has no size cap.
     */
    protected int getMaxCount(){
        return -1;
    }

    @Override
    public void onRefresh(int refreshType) {
        // With an empty list, the loading indicator appears only if the refresh is still running
        // after 100 ms, so quick loads don't flash it.
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsRefreshing) {
                        showLoading(true);
                    }
                }
            }, 100);
        }
        refreshList();
    }

    protected void refreshList() {
        L.info(TAG, "method->refreshList");
        // The flag is set before doRealRefresh so that a call to onLoadDataFinish made from inside
        // it clears the flag afterwards and not the other way round.
        mIsRefreshing = true;
        doRealRefresh();
    }

    protected void setHasLoadFinished(boolean hasLoadFinished) {
        mHasLoadFinish = hasLoadFinished;
    }

    public void setIsRefreshing(boolean isRefreshing) {
        this.mIsRefreshing = isRefreshing;
    }

    /**
     * listView 定位
     */
    public void setListInitPosition(int[] initPosition) {
        // The array is kept by reference, so updatePositionData later writes into the caller's
        // array.
        listPosition = initPosition;
    }

    /**
     * Three footer states: finished with mHasLoadFinish shows the finish text, finished without it
     * hides the text, and not finished shows the spinner and the loading text.
     */
    protected void setLoadStatus(boolean isLoadFinished) {
        TextView footText = (TextView) mMoreView.findViewById(R.id.more_text);
        View loadingView = mMoreView.findViewById(R.id.more_loading);
        if (isLoadFinished) {

            if (mHasLoadFinish) {
                footText.setVisibility(View.VISIBLE);
                setFinishText(footText);
            } else {
                footText.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        } else {
            footText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            footText.setText(R.string.base_loading_more);
        }
    }


    /**
     * 更新底部加载view和mEmptyView
     */
    protected void updateFooter() {
        // A null hasMore, meaning pending or unknown, counts as not finished.
        mHasLoadFinish = mDataSetModel.hasMore != null
                && !mDataSetModel.hasMore;
        setLoadStatus(true); // 修改text、按钮文字的显示

        // 有数据时显示底部加载view，隐藏空view
        if (mMoreView != null && mListAdapter != null) {
            // With an empty adapter the footer is hidden and only the empty view shows.
            mMoreView.setVisibility(mListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null && mListAdapter != null) {
            mEmptyView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the spot saved by updatePositionData.
     */
    protected void updateListPosition() {
        if (mListView != null && listPosition != null) {
            mListView.setSelectionFromTop(listPosition[0], listPosition[1]);
        }
    }

    protected void updatePositionData() {
        if (mListView != null && mListView.getChildCount() != 0) {
            listPosition[0] = mListView.getFirstVisiblePosition();
            // This is the pixel top of the first visible child, negative when that row is partly
            // scrolled off.
            listPosition[1] = mListView.getChildAt(0).getTop();
        }
    }


}
