/*
 * Serves as the base for a paged list fragment that fetches data in the background through a
 * LoaderManager loader. A footer shows "loading more" or "no more", and the action bar can
 * optionally slide away as the list scrolls. initViews builds the list, header, footer and scroll
 * helper, then starts the first refresh. A refresh or a load-more both restart the same loader id,
 * marking which one it is with LOAD_ID_KEY in the bundle. Subclasses supply the adapter, the
 * blocking network call and the loader callbacks. They then call endRefreshOrLoadMore to hide
 * progress, enable or disable further paging, and update the footer.
 */
package com.netease.huatian.module.square;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.Objects;

public abstract class BaseFragmentSquare<T> extends BaseFragment implements
        OnScrollHelper.LoadMoreListener, LoaderManager.LoaderCallbacks<T> {
    protected OnScrollHelper mOnScrollHelper;
    protected View mMoreView;
    protected View mEmptyView;
    private ListView mListView;
    private BaseAdapter mListAdapter;
    /**
     * These two flags let only one show or hide animation run at a time, and they record which
     * state the bar settled in.
     */
    private boolean isActionbarShown = true;
    private boolean isActionbarAnimating = false;
    private BaseOnTouchListener.ScrollDirectionListener mScrollDirectionListener;
    /**
     * Index 0 holds the adapter position of the first visible row and index 1 its top offset in
     * pixels; it starts at -1 until recorded.
     */
    protected int[] listPosition = new int[]{-1, 0};
    /**
     * These values are stored in the loader bundle under LOAD_ID_KEY to tell a refresh from a
     * load-more.
     */
    public static final int LOAD_ID_REFRESH = 0;
    public static final int LOAD_ID_MORE = 1;
    public static final String LOAD_ID_KEY = "load_id_key";
    protected CustomProgressDialog mProgressDialog;

    private void hideActionBar() {
        if (!isActionbarShown || isActionbarAnimating) {
            return;
        }
        // The bar stays visible while the first row is on screen, so scrolling near the top never
        // hides it.
        if (mListView.getFirstVisiblePosition() == 0) {
            return;
        }
        final View actionBarView = getActionBarHelper().getActionBarView();
        Animation animationHide = AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_up_out);
        // Fill-after is off, so the view snaps back when the animation ends; setting it to GONE at
        // the end is what keeps it hidden.
        animationHide.setFillBefore(true);
        animationHide.setFillAfter(false);
        animationHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarView.setVisibility(View.GONE);
                // The flags flip 50 ms after the animation ends, so direction events arriving in
                // that window are still ignored as "animating".
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isActionbarAnimating = false;
                        isActionbarShown = false;
                    }
                }, 50);
            }

        });
        actionBarView.startAnimation(animationHide);
        isActionbarAnimating = true;
    }


    private void showActionBar() {
        FragmentActivity context = getActivity();
        // The activity check stops the animation load once the fragment is detached and
        // getActivity returns null.
        if (isActionbarShown || isActionbarAnimating || context == null) {
            return;
        }
        final View actionBarView = getActionBarHelper().getActionBarView();
        Animation mActionBarShowHide = AnimationUtils.loadAnimation(context, R.anim.base_slide_up_in);
        mActionBarShowHide.setFillBefore(true);
        mActionBarShowHide.setFillAfter(false);
        mActionBarShowHide.setAnimationListener(new Animation.AnimationListener() {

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
        Animation animationShow = AnimationUtils.loadAnimation(context, R.anim.base_slide_up_in);
        animationShow.setFillBefore(true);
        animationShow.setFillAfter(false);
        animationShow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The bar becomes visible at the start of the slide-in, so the animation is seen
                // from its first frame.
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
                        L.debug("scroll", "show end");
                        isActionbarAnimating = false;
                        isActionbarShown = true;
                    }
                }, 50);
            }

        });
        // Only animationShow is started, and its end listener is the one that resets the flags.
        actionBarView.startAnimation(animationShow);
        isActionbarAnimating = true;
    }

    protected boolean isDownRefreshable() {
        return false;
    }

    protected BaseOnTouchListener getBaseOnTouchListener() {
        BaseOnTouchListener.ScrollDirectionListener scrollDirectionListener = getScrollDirectionListener();
        // Returns null when neither pull-down refresh nor direction tracking is wanted, and
        // initViews then installs no touch listener.
        if (!isDownRefreshable() && scrollDirectionListener == null) {
            return null;
        }
        BaseOnTouchListener baseOnTouchListener = new BaseOnTouchListener();
        baseOnTouchListener.listView = mListView;
        if (isDownRefreshable()) {
            baseOnTouchListener.downRefreshListener = new BaseOnTouchListener.DownRefreshListener() {
                @Override
                public void onStateChanged(int i) {
                    // Every state change is forwarded on the message bridge under id 1013, and
                    // state -1 also starts a refresh.
                    SFBridgeManager.send(1013, i);
                    if (i == -1) {
                        onRefresh(-1);
                    }
                }
            };
        }
        baseOnTouchListener.scrollDirectionListener = scrollDirectionListener;
        return baseOnTouchListener;
    }

    /**
     * The canpull flag both tells the scroll helper whether to request more pages and chooses the
     * footer's finished text.
     */
    protected void endRefreshOrLoadMore(boolean canpull) {
        showLoading(false);
        if (mOnScrollHelper != null) {
            mOnScrollHelper.setCanLoadMore(canpull);
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        updateFooter(canpull);
    }

    protected abstract BaseAdapter getListAdapter();

    protected abstract int getLoaderId();

    public abstract void setActionBar();

    public ListView getListView() {
        return mListView;
    }

    public int[] getListPosition() {
        return listPosition;
    }

    protected boolean needHideActionBar() {
        return false;
    }

    protected BaseOnTouchListener.ScrollDirectionListener getScrollDirectionListener() {
        if (!needHideActionBar()) {
            return null;
        }
        // Built once and reused, so the scroll helper and the touch listener share the same
        // instance.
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
        mListView = (ListView) view.findViewById(R.id.list);
        mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        mMoreView.setPadding(mMoreView.getPaddingLeft(), mMoreView.getPaddingTop(),
                mMoreView.getPaddingRight(), Utils.dipToPx(getActivity(), 40));
        mListAdapter = getListAdapter();
        // Fails fast here, since the footer, header and scroll logic below all assume an adapter.
        Objects.requireNonNull(mListAdapter, "mListAdapter is null");
        if (needHideActionBar()) {
            // A 50dp blank header gives the top of the list room for the action bar, which can be
            // hidden in this mode.
            FrameLayout headerView = new FrameLayout(getActivity());
            View space = new View(getActivity());
            headerView.addView(space, 1, Utils.dipToPx(getActivity(), 50));
            mListView.addHeaderView(headerView);
        }
        // Headers and the footer are added before setAdapter, which ListView requires on older
        // platform versions.
        addHeadViewHook(mListView);
        addFooterHook();
        // The footer is added as not selectable, so taps on it do not count as item clicks.
        mListView.addFooterView(mMoreView, null, false);
        mListView.setAdapter(mListAdapter);
        // The initial state (finished, no more) shows the "no more" text until the first load
        // updates the footer.
        setLoadStatus(true, false);
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        mOnScrollHelper.setScrollDirectionListener(getScrollDirectionListener());
        mListView.setOnScrollListener(mOnScrollHelper);
        mListView.setDividerHeight(0);
        mProgressDialog = new CustomProgressDialog(getActivity());
        setActionBar();
        mListView.setOnTouchListener(getBaseOnTouchListener());
        // The first load starts only after the adapter, scroll helper and touch listener are in
        // place.
        onRefresh(-1);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_square_list_fragment, null);
        initViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoader(getLoaderId());
        destroyLoader(getLoaderId());
    }

    public void destroyLoader(int loaderId) {
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public void onRefresh(int down) {
        // The loading indicator appears only when there is nothing to show yet; a refresh over
        // existing rows keeps them on screen.
        if (mListAdapter == null || mListAdapter.getCount() == 0) { // 加载中状态设置
            showLoading(true);
        }
        refresheList();
    }

    protected void refresheList() {
        Bundle bundle = new Bundle();
        bundle.putInt(LOAD_ID_KEY, LOAD_ID_REFRESH);
        startLoader(getLoaderId(), bundle);
    }

    public abstract T requestDataFromNetSync(int load_id_key, Bundle bundle);

    @Override
    public void loadMoreData() {
        L.debug(TAG, "loadMoreData");
        Bundle bundle = new Bundle();
        bundle.putInt(LOAD_ID_KEY, LOAD_ID_MORE);
        startLoader(getLoaderId(), bundle);
        // The footer switches to text plus spinner with the "loading more" string while the next
        // page is fetched.
        setLoadStatus(false, true);
    }

    public void addHeadViewHook(ListView listView) {

    }

    public void addFooterHook() {

    }

    public void setFinishText(TextView tvMore) {
        tvMore.setText(R.string.topic_no_more);
    }

    /**
     * The three outcomes are: not finished shows text and spinner, finished with more hides both,
     * and finished with no more shows only the finish text.
     */
    public void setLoadStatus(boolean loadFinished, boolean hasMore) {
        TextView tvMore = (TextView) mMoreView.findViewById(R.id.more_text);
        View loadingView = mMoreView.findViewById(R.id.more_loading);
        if (loadFinished) {
            if (!hasMore) {
                tvMore.setVisibility(View.VISIBLE);
                setFinishText(tvMore);
            } else {
                tvMore.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        } else {
            tvMore.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            tvMore.setText(R.string.base_loading_more);
        }
    }

    public void startLoader(int loaderName, Bundle bundle) {
        // getLoaderManager needs the fragment attached, so calls made before attach or after
        // detach are dropped.
        if (!isAdded()) {
            return;
        }
        Loader<T> loader = getLoaderManager().getLoader(loaderName);
        if (loader == null) {
            loader = getLoaderManager().initLoader(loaderName, bundle, this);
        } else {
            // restartLoader is used once the loader exists, so the new bundle (refresh or more)
            // reaches onCreateLoader; initLoader would keep the old one.
            loader = this.getLoaderManager().restartLoader(loaderName, bundle, this);
        }
        if (loader != null) {
            // forceLoad starts the background work at once, whether the loader was just created or
            // restarted.
            loader.forceLoad();
        }
    }

    @Override
    public Loader<T> onCreateLoader(final int loaderId, final Bundle args) {
        return new BaseAsyncTaskLoader<T>(getActivity()) {

            @Override
            public T loadInBackground() {
                // The loader id and the bundle go through unchanged; the refresh or load-more
                // choice is read from the bundle under LOAD_ID_KEY.
                return requestDataFromNetSync(loaderId, args);
            }
        };
    }

    @Override
    public abstract void onLoadFinished(Loader<T> loader, T data);

    @Override
    public abstract void onLoaderReset(Loader<T> loader);

    protected int getMaxCount() {
        return -1;

    }

    protected void updateFooter(boolean hasNextPage) {
        setLoadStatus(true, hasNextPage);
        // For example, a count of 0 hides the footer and shows mEmptyView; any rows show the
        // footer and hide the empty view, if one has been set.
        if (mMoreView != null && mListAdapter != null) {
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
     * 设置列表初始位置
     */
    public void setListInitPosition(int[] position) {
        // The array is kept by reference, so updatePositionData later writes into the caller's
        // array.
        this.listPosition = position;
    }

    /**
     * 恢复列表位置
     */
    protected void updateListPosition() {
        // The null check is needed because setListInitPosition may store null.
        if (mListView == null || listPosition == null) {
            return;
        }
        mListView.setSelectionFromTop(listPosition[0], listPosition[1]);
    }

    /**
     * 记录列表当前位置
     */
    protected void updatePositionData() {
        // Without any children, getChildAt(0) would return null, so nothing is recorded and the
        // previous position stays.
        if (mListView != null && mListView.getChildCount() != 0) {
            listPosition[0] = mListView.getFirstVisiblePosition();
            listPosition[1] = mListView.getChildAt(0).getTop();
        }
    }

    public boolean isListFirstItemVisible() {
        if (mListView == null) {
            // With no list built yet, this counts as being at the top.
            return true;
        }
        return (mListView.getFirstVisiblePosition() == 0);
    }
}
