/*
 * Lets the user pick a nearby place by keyword and hands it back to the calling activity. Once
 * coarse and fine location permissions are granted, initLocation builds a Baidu location client
 * and POI search; onResume starts the client, and a valid fix is stored in mLatLng, stops the
 * client and may start a search. Text edits, IME search and scroll-driven loadMoreData all go
 * through searchNearByPoi, which resets paging on a new keyword; onGetPoiResult keeps the page's
 * POIs within the radius and appends them to mList, which the adapter shares. Picking a row
 * returns code 998 with name and coordinates; back returns 999.
 */
package com.netease.huatian.module.publish.location;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**搜索POI地址Fragment
 *
 */
public class LocationPoiSearchFragment extends BaseFragment implements View.OnClickListener, OnGetPoiSearchResultListener,OnScrollHelper.LoadMoreListener {
    /**
     * Extra keys for the result intent; latitude and longitude go in as doubles and only when the
     * chosen POI has a location.
     */
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * Radius in meters, used both as the server-side search radius and by poiInfoFilter to drop
     * farther results.
     */
    public static final int POI_SEARCH_RADIUS = 2000;
    /**
     * Custom result codes, so the caller has to check for these instead of RESULT_OK.
     */
    public static final int GET_POI_SUCCESS = 998;
    public static final int GET_POI_FAIL = 999;

    private EditText mSearchEditText;
    private ImageView mClear;
    private TextView mExit;
    private TextView mEmptyHint;
    private View mProgressBarLayout;
    private ListView mPoiListView;
    private View mLoadMoreView;
    private View mMoreLoadingView;
    private TextView mMoreTextView;

    private LocationClient mLocationClient;
    private BDLocationListener mLocationListener;
    private LocationClientOption mOption;
    private PoiSearch mPoiSearch;
    /**
     * Stays null until the listener gets a valid fix; every search returns early before that.
     */
    private LatLng mLatLng = null; //当前位置经纬度
    private List<PoiInfo> mList;
    private PoiListAdapter mAdapter;

    private String mOldKeyword;//关键词
    /**
     * Next page to request for mOldKeyword; it equals the number of non-empty pages appended since
     * the keyword last changed.
     */
    private int mPageNumber = 0;//POI地址第几页
    /**
     * Never reset, so it limits retries over the fragment's whole life.
     */
    private int requestCount = 0;//获取定位次数
    private OnScrollHelper mOnScrollHelper;//列表滑动事件代理类

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Denial finishes the host activity; an exception from initLocation is only printed, so
        // setup may be left partial.
        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean aBoolean) {
                if (aBoolean){
                    try {
                        initLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    getActivity().finish();
                }
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_poi_search, container, false);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    private void initLocation() throws Exception {
        LocationClient.setAgreePrivacy(true);
        // Built on the application context; the client is only started from onResume, and only if
        // it exists by then.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);    //注册监听函数

        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        // Coordinates come back as bd09ll, the form stored in mLatLng, used as the search centre
        // and returned to the caller.
        mOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        mOption.setOpenGps(true);// 可选，设定是否使用gps
        mOption.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息
        mOption.setIsNeedLocationDescribe(true);

        mLocationClient.setLocOption(mOption);

        // This first PoiSearch is replaced on each keyword change in searchNearByPoi, which
        // registers this fragment as listener again.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public void initViews(View view){
        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches, deletions included; an empty text reaches searchNearByPoi
                // and returns there, leaving the current list on screen.
                mClear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                mClear.setEnabled(!TextUtils.isEmpty(s));
                searchNearByPoi(s.toString());
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchEditText.getText().toString();
                    // With the keyword unchanged since the watcher's search, no reset happens and
                    // the request asks for mPageNumber, which is the page after those already
                    // shown once a reply has arrived.
                    if (!TextUtils.isEmpty(keyword)){
                        searchNearByPoi(keyword);
                    }
                }
                // Returning false leaves the key to the default editor handling as well.
                return false;
            }
        });
        mClear = (ImageView) view.findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mExit = (TextView) view.findViewById(R.id.exit);
        mExit.setOnClickListener(this);
        mEmptyHint = (TextView) view.findViewById(R.id.empty_hint);

        mProgressBarLayout = view.findViewById(R.id.progress_bar_layout);
        mPoiListView = (ListView) view.findViewById(R.id.poi_list_view);

        mLoadMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        mLoadMoreView.setPadding(mLoadMoreView.getPaddingLeft(), mLoadMoreView.getPaddingTop(), mLoadMoreView.getPaddingRight(), Utils.dipToPx(getActivity(), 40.0F));
        mMoreLoadingView = mLoadMoreView.findViewById(R.id.more_loading);
        mMoreTextView = (TextView) mLoadMoreView.findViewById(R.id.more_text);
        // Added as non-selectable, so clicks on it don't reach the item listener; with no header
        // views, list positions index mList directly.
        mPoiListView.addFooterView(mLoadMoreView, null, false);
        mLoadMoreView.setVisibility(View.VISIBLE);

        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        mPoiListView.setOnScrollListener(mOnScrollHelper);

        // mList must exist before the adapter, which is built on this same list object, so later
        // addAll and clear followed by notifyDataSetChanged show in the list.
        mList = new ArrayList<>();
        mAdapter = new PoiListAdapter();
        mPoiListView.setAdapter(mAdapter);
        mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo info = mList.get(position);
                Intent intent = new Intent();
                intent.putExtra(ADDRESS, info.name);
                LatLng latLng = info.location;
                if (latLng != null){
                    intent.putExtra(LATITUDE, latLng.latitude);
                    intent.putExtra(LONGITUDE, info.location.longitude);
                }
                getActivity().setResult(GET_POI_SUCCESS, intent);
                getActivity().finish();
                AnchorUtil.report(getActivity(), "select_address", "select_address");
            }
        });
    }

    private class MyLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null or invalid fix, or one arriving while the fragment is not added, goes to the
            // retry step below.
            if (location != null && isAdded() && LocationUtils.isValidLocation(location)) {
                if (mLocationClient != null) {
                    // Stopping here gives one position per start; each onResume starts the client
                    // again, and the next valid fix replaces mLatLng.
                    mLocationClient.stop();
                }
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // This starts an automatic search, by the typed keyword or else the street name,
                // only when no results are shown yet. If that is empty, searchNearByPoi returns
                // without searching.
                if (mList.isEmpty()) {
                    String typed = mSearchEditText.getText().toString();
                    searchNearByPoi(TextUtils.isEmpty(typed) ? location.getStreet() : typed);
                }
                return;
            }
            // 定位失败时最多重试3次
            if (mLatLng == null && requestCount < 3){
                requestCount ++;
                mLocationClient.requestLocation();
            }
        }

    }

    /**POI地址过滤
     */
    private List<PoiInfo> poiInfoFilter(List<PoiInfo> list){
        // Null stays null, so onGetPoiResult treats a reply without POIs like an empty page.
        if (list == null){
            return null;
        }
        List<PoiInfo> filterList = new ArrayList<>();
        for (PoiInfo info : list) {
            //过滤距离大于2km的地址
            if (DistanceUtil.getDistance(mLatLng, info.location) <= POI_SEARCH_RADIUS) {
                filterList.add(info);
            }
        }
        return filterList;
    }

    /**发起POI搜索请求
     */
    private void searchNearByPoi(String keyword){
        // No keyword or no fix means no request and no change on screen.
        if (TextUtils.isEmpty(keyword) || mLatLng == null){
            return;
        }
        // A non-empty keyword that differs from the last one restarts at page 0 with a cleared,
        // hidden list and the progress bar showing until the first reply.
        if (TextUtils.isEmpty(mOldKeyword) || !mOldKeyword.equals(keyword)){
            //搜索关键词有变化，重置分页页数
            mPageNumber = 0;
            mOldKeyword = keyword;
            // A fresh search object drops replies still due for the old keyword.
            mPoiSearch.destroy();
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(this);
            mPoiListView.setSelection(0);
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mPoiListView.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }
        mEmptyHint.setVisibility(View.GONE);
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.keyword(keyword);
        option.sortType(PoiSortType.distance_from_near_to_far);
        option.location(mLatLng);
        option.radius(POI_SEARCH_RADIUS);
        // Same-keyword calls, from loadMoreData or a repeated IME search, request mPageNumber, the
        // page after the last non-empty one shown.
        option.pageNum(mPageNumber);
        // 20 per page; onGetPoiResult compares the kept count with the reply's page capacity.
        option.pageCapacity(20);
        mPoiSearch.searchNearby(option);
    }

    /**POI搜索回调方法
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Replies after the fragment is detached are ignored, so its views are not touched then.
        if (!isAdded() || poiResult == null){
            return;
        }
        // Drops replies for any page other than the one awaited, such as a second reply for a page
        // already shown (replies for an earlier keyword never arrive, see searchNearByPoi).
        if (mPageNumber != poiResult.getCurrentPageNum()){
            return;
        }
        mProgressBarLayout.setVisibility(View.GONE);
        List<PoiInfo> filterList = poiInfoFilter(poiResult.getAllPoi());
        if (filterList != null && !filterList.isEmpty()){
            // More pages are offered only when the server reports a later page and the filter
            // dropped nothing from this one. With 3 total pages: after page 0 with 20 of 20 kept,
            // 3 > 1 allows loading; after page 2, 3 > 3 stops it; 19 of 20 kept stops it at once.
            setLoadMoreState(poiResult.getTotalPageNum() > (mPageNumber + 1) && filterList.size() == poiResult.getCurrentPageCapacity());
            mList.addAll(filterList);
            mAdapter.notifyDataSetChanged();
            mPoiListView.setVisibility(View.VISIBLE);
            mEmptyHint.setVisibility(View.GONE);
            // Advancing only on a non-empty page keeps mPageNumber pointing at the next page to
            // ask for.
            mPageNumber++;
        }else {
            setLoadMoreState(false);
            // An empty later page keeps the shown rows and only ends paging; just an empty first
            // page shows the empty hint.
            if (mPageNumber == 0){
                //没有查询到任何结果
                mPoiListView.setVisibility(View.GONE);
                mEmptyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**加载更多
     *
     */
    @Override
    public void loadMoreData() {
        // Reuses the last keyword, so no reset happens and the next page is appended; before any
        // search mOldKeyword is null and the call returns at once.
        searchNearByPoi(mOldKeyword);
    }

    /**设置加载更多状态
     */
    private void setLoadMoreState(boolean canLoadMore){
        // The footer stays visible in both states; only its spinner and text change, and the flag
        // goes to the scroll helper that calls loadMoreData.
        mOnScrollHelper.setCanLoadMore(canLoadMore);
        if (canLoadMore){
            mMoreLoadingView.setVisibility(View.VISIBLE);
            mMoreTextView.setText(getString(R.string.base_loading_more));
        } else {
            mMoreLoadingView.setVisibility(View.GONE);
            mMoreTextView.setText(getString(R.string.topic_no_more));
        }
    }

    /**POI列表适配器
     *
     */
    private class PoiListAdapter extends ArrayAdapter<PoiInfo> {
        /**
         * This initializer runs after the super constructor, so getContext() already returns the
         * activity passed there.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        public PoiListAdapter() {
            super(getActivity(), R.layout.item_poi_list, mList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A holder is attached only when a row is first inflated; recycled rows reuse theirs.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.item_poi_list, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.addressView = (TextView) rowView.findViewById(R.id.address);
                holder.detailView = (TextView) rowView.findViewById(R.id.detail);
                rowView.setTag(holder);
            }
            PoiInfo info = getItem(position);
            if (info != null){
                ViewHolder holder = (ViewHolder) rowView.getTag();
                holder.addressView.setText(info.name);
                holder.detailView.setText(info.address);
            }
            return rowView;
        }
    }

    private class ViewHolder{
        TextView addressView;
        TextView detailView;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }
    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onDestroy() {
        // Stops and unregisters the location listener; the search destroyed is whichever one
        // searchNearByPoi created last.
        if (mLocationClient != null){
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mLocationListener);
        }
        if (mPoiSearch != null){
            mPoiSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear:
                // Clearing the text fires the watcher, whose search returns at once on the empty
                // keyword, so the rows for the last keyword stay and mOldKeyword is kept.
                mSearchEditText.setText("");
                mClear.setEnabled(false);
                mClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.exit:
                onBackClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        // The cancel code is set before the base back handling runs.
        getActivity().setResult(GET_POI_FAIL, null);
        super.onBackClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocationClient != null){
            // Runs on every resume; after a fix has stopped the client this starts it again.
            mLocationClient.start();
        }
    }
}
