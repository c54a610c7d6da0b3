/*
 * Hosts a view pager with a tab indicator and routes two loader ids, one per page, to
 * page-specific loader factories and result handlers. initViews reads the start page from the
 * arguments, finds the views and has the subclass build the adapter, the pager and the indicator
 * in a fixed order. After the view is created, the subclass sets up the action bar and a loader is
 * started for the current page. Loader ids other than 0 and 1 go to the parent class.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.adapter.BaseViewPageAdappter;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.view.CustomViewPager;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

import java.util.HashMap;

public abstract class BaseViewPageLoadFragment extends BaseLoaderFragment {

    /**
     * Loader ids matching page indices 0 and 1, so the current page index can be passed straight
     * to startMapLoader.
     */
    protected static final int LOADER_PAGE0_DATA = 0;
    protected static final int LOADER_PAGE1_DATA = 1;

    protected LinearLayout head;
    protected CustomViewPager mViewPager;
    protected BaseViewPageAdappter mPageAdapter;
    protected TabPageIndicator mPageIndicator;
    protected int mCurrentPosition = 0;
    protected HashMap<Integer, BaseViewPageAdappter.PagesInfo> mPagesInfos = new HashMap<>();
    public SparseArray<View> mUnusedViews = new SparseArray<View>();


    public abstract void initViewPage();

    public abstract void initPageAdapter();

    public abstract void initPageIndicator();


    @Override
    protected void addContentView(LayoutInflater inflater,
                                  RelativeLayout parent, Bundle savedInstanceState) {
        super.addContentView(inflater, parent, savedInstanceState);

    }

    protected void hidePageIndicator() {
        mPageIndicator.setVisibility(View.GONE);
    }

    @Override
    public void initViews(View view) {
        // The "init_page" argument picks the first page and falls back to 0 when missing.
        mCurrentPosition = BundleUtils.getIntOrDefault(getArguments(), "init_page", 0);
        head = (LinearLayout) view.findViewById(R.id.head);
        mPageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
        mViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        // initPageAdapter must set mPageAdapter before setAdapter uses it, and the indicator is
        // set up only after the pager has its adapter.
        initPageAdapter();
        initViewPage();
        mViewPager.setAdapter(mPageAdapter);
        initPageIndicator();
        mPageIndicator.setCurrentItem(mCurrentPosition);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {

        L.log(this, "onCreateLoader " + id);
        switch (id) {
            case LOADER_PAGE0_DATA:

                return getPage0Loader(args);

            case LOADER_PAGE1_DATA:
                return getPage1Loader(args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fate_fragment_layout, container, false);
        // initViews runs here while inflating, so the views exist before onViewCreated starts the
        // loader.
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setActionBar();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mCurrentPosition);
        // The current page index goes both to startMapLoader and into the "type" extra; with the
        // start page 1 that is LOADER_PAGE1_DATA, whose results reach handlePage1Loader.
        startMapLoader(mCurrentPosition, bundle);


    }

    public abstract void setActionBar();

    /**
     * Only records the index; the pager does not move, unlike setPagerCurrentItem.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    protected void setPagerCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
        mCurrentPosition = position;

    }

    protected void setPagingEnabled(boolean isPagingEnabled) {
        mViewPager.setPagingEnabled(isPagingEnabled);

    }

    protected void showPageIndicator() {
        mPageIndicator.setVisibility(View.VISIBLE);
    }


    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader,
                               HashMap<String, Object> data) {

        L.log(this, "onLoadFinished " + data.toString());
        switch (loader.getId()) {
            case LOADER_PAGE0_DATA:
                handlePage0Loader(data);
                break;
            case LOADER_PAGE1_DATA:
                handlePage1Loader(data);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }

    }

    public abstract void handlePage0Loader(HashMap<String, Object> data);

    public abstract void handlePage1Loader(HashMap<String, Object> data);


    public abstract Loader<HashMap<String, Object>> getPage0Loader(Bundle bundle);

    public abstract Loader<HashMap<String, Object>> getPage1Loader(Bundle args);


}
