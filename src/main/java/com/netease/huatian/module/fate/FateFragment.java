/*
 * Shows paged user lists in a ViewPager with a tab indicator, driven by FatePagerAdapter. Page
 * views and their load-more footers are built lazily per integer span and cached in two
 * SparseArrays. The caches outlive the view hierarchy, so a cached page is detached from its old
 * parent before reuse. JSON loaders are started or restarted through startJsonLoader, both from
 * message handlers (ids 1015 and 1020) and from the pager and loader helper classes this fragment
 * passes itself to. The pager fields are released in onDestroyView and the caches are cleared in
 * onDestroy.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;
import com.netease.huatian.base.navi.SingleFragmentHelper;

/**
 * 缘分
 */
public class FateFragment extends BaseFragment {

    /**
     * Request code checked in onActivityResult for the follower publish flow.
     */
    public static final int PUBLISH_DYNAMIC_IN_FOLLOWER = 123;
    public static final int PUBLISH_DYNAMIC_IN_FOLLOWER_REQUEST = 124;
    /**
     * Loader ids passed to startJsonLoader from the two message handlers below.
     */
    private final int LOADER_LOVE_EACHOTHER = 1010;
    private final int REFRESH_VIP_STATE = 1011;
    public static final int FOLLOWING_FLUSH_LOADER = 9;
    public static final String USER_FOLLOW_TIME = "user_follow_time";
    public static final String LATEST_TIME = "latest_time";
    private ViewPager mViewPager;
    private TabPageIndicator mPageIndicator;
    FatePagerAdapter mPagerAdapter;
    /**
     * Page views and their footer views, keyed by span; filled together in initPagerItem.
     */
    private SparseArray<View> mPagerItemArr = new SparseArray<View>();
    private SparseArray<View> mMoreViewArr = new SparseArray<View>();
    /**
     * Shared with the pager adapter; holds one has-more flag per span (-1, 0, 1).
     */
    private SparseBooleanArray mHasMoreMap;

    /**
     * Does nothing for a null context. Otherwise it opens FateViewPagerFragment, not this class,
     * in a BaseFragmentActivity, passing the start page as "item".
     */
    public static void startFateFragment(Context context, int item) {
        if (null != context) {
            Bundle bundle = new Bundle();
            bundle.putInt("item", item);
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    FateViewPagerFragment.class.getName(), "FateFragment", bundle,
                    null, BaseFragmentActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateViewNR and initViews, so the pager
        // adapter always receives a non-null map. Each of the three spans starts with no more
        // data.
        mHasMoreMap = new SparseBooleanArray();
        mHasMoreMap.put(-1, false);
        mHasMoreMap.put(0, false);
        mHasMoreMap.put(1, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fate_fragment_layout, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarHelper.setTitle(ResUtil.getString(R.string.navi_fate));
        mActionBarHelper.setBackEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bundle.getInt returns 0 for a missing key. Only a fragment opened on item 1 tells the
        // fate adapter its view is gone.
        if (null != getArguments()) {
            int item = getArguments().getInt("item");
            FateListAdapter fateAdapter = mPagerAdapter.getFateAdapter();
            if (fateAdapter != null && item == 1) {
                fateAdapter.onViewDestroyed(getActivity());
            }
        }
        // The pager, adapter and indicator are dropped with the view. The cached page views stay
        // until onDestroy, so a recreated view reuses them through getPagerItem.
        mViewPager.removeAllViews();
        mPagerAdapter.release();
        mViewPager = null;
        mPagerAdapter = null;
        mPageIndicator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPagerItemArr.clear();
        mMoreViewArr.clear();
    }

    /**
     * Runs on the main thread for message 1020. It refreshes the VIP state only when the sender is
     * "FateListFragment" and the result flag is true.
     */
    @SFIntegerMessage(messageId = 1020, thread = ThreadId.MainThread)
    public void onOrderPayResult(boolean statue, String sender) {
        if ("FateListFragment".equals(sender)) {
            if (statue) {
                startJsonLoader(REFRESH_VIP_STATE, null);
            }
        }
    }

    @Override
    public void initViews(final View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mPagerAdapter = new FatePagerAdapter(this, mHasMoreMap, mViewPager);
        mViewPager.setAdapter(mPagerAdapter);

        mPageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(new FatePageChangeListener(this));

        if (null != getArguments()) {
            int item = getArguments().getInt("item");
            // Items of 3 or more are ignored, leaving the pager on its default page.
            if (item < 3) {
                mViewPager.setCurrentItem(item);
            }
        }
    }

    /**
     * Runs on the main thread for message 1015 and loads with the given id as "userId".
     */
    @SFIntegerMessage(messageId = 1015, thread = ThreadId.MainThread)
    public void onLoveEachOther(String id) {
        Bundle params = new Bundle();
        params.putString("userId", id);
        startJsonLoader(LOADER_LOVE_EACHOTHER, params);
    }

    /**
     * Without an attached activity it logs a stack trace and returns. An existing loader is
     * restarted with the new params, otherwise one is created. forceLoad then starts the load in
     * both cases, with fresh callbacks each time.
     */
    public void startJsonLoader(int loadId, Bundle params) {
        if (getActivity() == null) {
            L.error(TAG, "hasMore startLoaders", new Throwable());
            return;
        }
        Loader loader = getLoaderManager().getLoader(loadId);
        FateLoaderCallbacks callbacks = new FateLoaderCallbacks(this);
        if (null == loader) {
            loader = getLoaderManager().initLoader(loadId, params, callbacks);
        } else {
            loader = getLoaderManager().restartLoader(loadId, params, callbacks);
        }
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * A View can have only one parent, so a cached page is removed from its previous container
     * before the pager adds it again. Uncached spans are built and cached on first request.
     */
    public View getPagerItem(int span) {
        View pagerItem = mPagerItemArr.get(span);
        if (null != pagerItem) {
            ViewGroup vp = (ViewGroup) pagerItem.getParent();
            if (null != vp) {
                vp.removeView(pagerItem);
            }
        } else {
            pagerItem = initPagerItem(span);
        }

        return pagerItem;
    }

    /**
     * Returns null for a span whose page has not been built yet.
     */
    public View getMoreView(int span) {
        return mMoreViewArr.get(span);
    }

    private View initPagerItem(int span) {
        View v;
        // Span 1 uses the follower layout and every other span uses the fate list layout; both
        // must contain a list with android.R.id.list.
        if (1 == span) {
            v = View.inflate(getActivity(), R.layout.follower_list_layout, null);
        } else {
            v = View.inflate(getActivity(), R.layout.fate_load_list_layout, null);
        }
        final ListView listView = (ListView) v.findViewById(android.R.id.list);
        // Each list gets its own load-more footer, and its touch handler is bound to this
        // fragment.
        View moreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        moreView.setOnTouchListener(new MoreViewTouchListener(this));
        listView.addFooterView(moreView);
        mPagerItemArr.append(span, v);
        mMoreViewArr.append(span, moreView);
        return v;
    }

    /**
     * Ignores what and scrolls every cached list (-1, 0, 1) back to the top; spans not yet built
     * are skipped by setSelection.
     */
    @Override
    public void onRefresh(int what) {
        setSelection(-1);
        setSelection(0);
        setSelection(1);
    }

    private void setSelection(int what) {
        View v = mPagerItemArr.get(what);
        if (null != v) {
            ((ListView) v.findViewById(android.R.id.list)).setSelection(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the follower publish request is handled, and resultCode is not checked. The publish
        // screen opens only when the returned extras contain "choose_data_list", and it receives
        // all of those extras.
        switch (requestCode) {
            case PUBLISH_DYNAMIC_IN_FOLLOWER:
                if (null != data) {
                    Bundle dataBundle = data.getExtras();
                    if (null != dataBundle
                            && null != dataBundle
                            .getSerializable("choose_data_list")) {
                        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                PublishContentFragment.class.getName(), "PublishContentFragment",
                                data.getExtras(), null, BaseFragmentActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
