/*
 * Shows a pull-to-refresh list of merchants, with a horizontal strip of business areas added as
 * the list header. Two loaders share one callbacks object: the areas loader (built with the friend
 * id from the arguments) fills the header adapter, and the merchant loader fills the list adapter.
 * Separately, the base list fragment's paged loading calls requestDataFromNetSync. Its results
 * come back through the onLoadFinished override, which sets whether more pages may load and pushes
 * the accumulated data set into the visible adapter. The arguments must be read before the loaders
 * start, because the areas loader takes the friend id when it is created.
 */
package com.netease.huatian.module.tryLove;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTryLoveBusinessAreas;
import com.netease.huatian.jsonbean.JSONTryLoveMerchantList;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.view.HorizontalListView;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.util.ArrayList;

public class TryLovePlaceListFragment extends BaseListFragment<JSONTryLoveMerchantList.Merchants>  {
    /**
     * Argument keys for the friend id and name, read in initViews; the fragment expects arguments
     * to be set.
     */
    public static final String FRIEND_ID = "friend_id";
    public static final String FRIEND_NAME = "friend_name";

    /**
     * Loader ids used by startMapLoader, by the callbacks' switch to pick the loader type and
     * result cast, and by onDestroy.
     */
    private static final int LOADER_GROUP_TASK = 0;
    private static final int LOADER_LIST_TASK = 1;

    private Context mContext;
    private JSONTryLoveBusinessAreas businessAreas;
    private JSONTryLoveMerchantList loadedList;
    private TryLoveAreasAdapter areasAdapter;

    /**
     * Starts at 0 and is sent as the second argument of fetchMerchants when the base class
     * requests a refresh (action 0).
     */
    private long mCursorTime = 0;
    /**
     * Set only when the refresh loader (id 0) finishes, in onLoadFinished.
     */
    private boolean hasNewInfo;

    private ListView mListView;
    private TryLoveListAdapter mTryLoveListAdapter;
    private View mFooterView;
    /**
     * Area filter passed to every merchant fetch; 0 at start.
     */
    private int areaId = 0;

    private String mFriendId;
    private String mFriendName;

    @Override
    public void initViews(View contentView){
        mContext = getActivity();
        setActionBar();
        // Two separate adapter instances are created; the list view is given mTryLoveListAdapter,
        // and all results shown here are pushed into that one.
        mTryLoveListAdapter = new TryLoveListAdapter(getActivity(), new ArrayList<JSONTryLoveMerchantList.Merchants>());
        mListAdapter = new TryLoveListAdapter(getActivity(), new ArrayList<JSONTryLoveMerchantList.Merchants>());
        initList(contentView);
        // Read after the views are built but before the loaders start, since onCreateLoader passes
        // mFriendId to the areas loader.
        mFriendId = getArguments().getString(FRIEND_ID);
        mFriendName = getArguments().getString(FRIEND_NAME);
        startMapLoader(LOADER_GROUP_TASK, null);
        startMapLoader(LOADER_LIST_TASK, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFoot() {
        // The null check keeps the footer from being added twice if this runs again.
        if (null == mFooterView) {
            mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.module_try_love_foot_layout, null);
            mMoreView = mFooterView.findViewById(R.id.home_more);
            mListView.addFooterView(mFooterView);
        }
    }

    private void initHeadView() {
        // The header is inflated and added here, before initList calls setAdapter; older ListView
        // versions require headers to be added before the adapter is set.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.try_love_areas_headview, null);
        HorizontalListView horizontalListView = (HorizontalListView) headView.findViewById(R.id.hl_try_love_headview);
        areasAdapter = new TryLoveAreasAdapter(mContext,new ArrayList<JSONTryLoveBusinessAreas.Areas>());
        horizontalListView.setAdapter(areasAdapter);
        mListView.addHeaderView(headView);
    }

    private void initList(View contentView) {
        mPullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        mListView = (ListView) contentView.findViewById(R.id.place_list_view);
        // Footer and header must be attached before setAdapter below.
        initFoot();
        initHeadView();

        // The list is shown only if the static profile-complete flag is set; the flag is read
        // once, when the view is built.
        if (ProfileTaskHelper.profileComplete) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }

        if (null == mListAdapter) {
            mListAdapter = mTryLoveListAdapter;
        }
        setLoadStatus(true);
        mListView.setAdapter(mTryLoveListAdapter);
        mListView.setSelector(R.color.base_transparent);
        // Scroll events go to the base class's scroll helper when it exists; it decides when to
        // load the next page. When scrolling stops, the position data is updated.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (null != mOnScrollHelper) {
                    mOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (null != mOnScrollHelper) {
                    mOnScrollHelper.onScrollStateChanged(view, scrollState);
                }

                if (scrollState == SCROLL_STATE_IDLE) {
                    updatePositionData();
                }
            }
        });
        updateFooter();
        updateListPosition();
    }



    /**
     * If no loader exists under this id, one is created; otherwise it is restarted, so it loads
     * again with the new args. The loader is then started explicitly.
     */
    private void startMapLoader(int loaderId, Bundle args) {
        Loader loader;
        if (null == getLoaderManager().getLoader(loaderId)) {
            loader = getLoaderManager().initLoader(loaderId, args, mGroupLoaderCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(loaderId, args, mGroupLoaderCallbacks);
        }
        if (null != loader) {
            loader.startLoading();
        }
    }

    private LoaderManager.LoaderCallbacks<JSONBase> mGroupLoaderCallbacks = new LoaderManager.LoaderCallbacks<JSONBase>() {
        @Override
        public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
            L.debug(this, "onCreateLoader " + id + System.currentTimeMillis());
            Loader<JSONBase> loader = null;
            // An unknown id returns a null loader.
            switch (id) {
                case LOADER_GROUP_TASK:
                    loader = new TryLoveDataApi.BusinessAreasLoader(getActivity(), mFriendId);
                    break;
                case LOADER_LIST_TASK:
                    loader = new TryLoveDataApi.MerchantListLoader(getActivity());
                    break;

            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<JSONBase> loader, JSONBase json) {
            // The spinner and pull-to-refresh indicator are stopped before the result is checked,
            // so a failed load does not leave them running.
            showLoading(false);
            mPullToRefreshLayout.setRefreshing(false);
            // A null result shows a throttled network-error toast and leaves both adapters as they
            // were.
            if (null == loader || null == json) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                return;
            }
            switch (loader.getId()) {
                case LOADER_GROUP_TASK:
                    // The casts rely on each loader id producing its matching JSON type, as set up
                    // in onCreateLoader.
                    businessAreas = (JSONTryLoveBusinessAreas)json;
                    areasAdapter.setAreas(businessAreas.areas);
                    break;
                case LOADER_LIST_TASK:
                    loadedList = (JSONTryLoveMerchantList)json;
                    mTryLoveListAdapter.setMerchants(loadedList.merchants);
                    break;

            }
        }

        @Override
        public void onLoaderReset(Loader<JSONBase> loader) {

        }
    };



    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; initViews then builds the list, header, footer and loaders on
        // this view.
        View contentView = inflater.inflate(R.layout.try_love_place_list_fragment, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Both loaders are destroyed before the base teardown.
        destroyLoader(LOADER_GROUP_TASK);
        destroyLoader(LOADER_LIST_TASK);
        super.onDestroy();
    }


    @Override
    public RawData<JSONTryLoveMerchantList.Merchants> requestDataFromNetSync(DataSetModel<JSONTryLoveMerchantList.Merchants> model, int action) {
        if (getActivity() == null) {
            return null;
        }
        if (action == 0) {
            return TryLoveDataApi.fetchMerchants(getActivity(), mCursorTime, areaId);
        } else {
            return TryLoveDataApi.fetchMerchants(getActivity(), model.dataSet.size(), areaId);
        }
    }


    @Override
    public void setActionBar() {
        // The helper may be null, in which case the title is not set.
        ActionBarHelper actionBarHelper = mActionBarHelper;
        if (null != actionBarHelper) {
            actionBarHelper.setBackTextRes(R.string.try_love_fragment_title);
        }
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONTryLoveMerchantList.Merchants>> loader, RawData<JSONTryLoveMerchantList.Merchants> data) {
        showLoading(false);
        JSONTryLoveMerchantList merchantList = (JSONTryLoveMerchantList) data;
        if (merchantList != null && "1".equals(merchantList.code)) {
            merchantList.getData();
        }

        // For the refresh loader, hasNewInfo becomes false only if the response has items and the
        // model already held items before super merges this page. For example, 10 old items plus 5
        // new gives false, and an empty model gives true.
        if (loader.getId() == 0) {
            if (merchantList != null && !merchantList.isDataEmpty() && mDataSetModel.dataSet.size() > 0) {
                hasNewInfo = false;
            } else {
                hasNewInfo = true;
            }
        }

        super.onLoadFinished(loader, data);

        JSONTryLoveMerchantList loadedList = (JSONTryLoveMerchantList) data;
        // These two checks are exclusive: a null or empty page stops further paging, and a page
        // with items allows it again.
        if (null == loadedList || loadedList.isDataEmpty()) {
            if (null != mOnScrollHelper) {
                mOnScrollHelper.setCanLoadMore(false);
            }
            mDataSetModel.hasMore = false;
        }
        if (null != loadedList && !loadedList.isDataEmpty()) {
            if (null != mOnScrollHelper) {
                mOnScrollHelper.setCanLoadMore(true);
            }
            mDataSetModel.hasMore = true;
        }
        if (loadedList != null) {
            // A failed response shows the server's message and returns before updateFooter.
            if (!loadedList.isSuccess()) {
                String msg = loadedList.getErrorMessage();
                CustomToast.showThrottledShortText(getActivity(), msg);
                return;
            } else {
                if (!loadedList.isDataEmpty()) {
                    // The adapter receives the whole accumulated data set, not just this page.
                    mTryLoveListAdapter.setMerchants(mDataSetModel.dataSet);
                }
            }
        }
        // Refreshes the footer's "more" view after hasMore has been settled.
        updateFooter();
    }

}
