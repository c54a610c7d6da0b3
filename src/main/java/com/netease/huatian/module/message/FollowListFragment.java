/*
 * Shows the follow list by pairing a local cursor with server paging. A CursorLoader on the follow
 * content provider fills a PraiseFollowListAdapter. The first cursor delivery starts a network
 * loader that fetches a page through PraiseHelper. mPageNo and mHasMore carry paging state between
 * the network callbacks and the cursor callback, which passes mHasMore on to the OnScrollHelper
 * that triggers loadMoreData. A row tap opens a conversation, and leaving through back updates
 * unread badges and marks the list read.
 */
package com.netease.huatian.module.message;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.provider.HuatianContentProvider.FollowContract;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.util.fragment.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.HashMap;
import com.netease.huatian.utils.AnchorUtil;

/**
 * 关注列表
 *
 */
public class FollowListFragment extends BaseLoaderFragment implements
        AdapterView.OnItemClickListener, OnScrollHelper.LoadMoreListener, OnBackPressedListener, FragmentActivity.OnBackPressedListener {
    /**
     * Loader ids: 0 is the local cursor, 1 the first network page and 2 later pages; onDestroy
     * destroys all three.
     */
    private final static int LOADER_CURSOR_ID = 0;
    private final static int LOADER_NET_ID = 1;
    private final static int LOADER_MORE_ID = 2;

    /**
     * Rows requested per server page, passed to PraiseHelper.loadFollowPage.
     */
    private final static int FOLLOW_PAGE_SIZE = 30;

    private PraiseFollowListAdapter mListAdapter;
    private ListView mListView;
    private RelativeLayout mEmptyView;
    private View mMoreView;
    /**
     * Next server page to request: onCreate sets it to 1, onCreateLoader reads it, and
     * onLoadFinished increments it only when a page returned rows.
     */
    private int mPageNo;
    /**
     * Last hasMore value from the server; each cursor delivery copies it into the scroll helper.
     */
    boolean mHasMore;

    /**
     * Set on the first cursor delivery so the initial network fetch is started only once.
     */
    private boolean mIsLoaded;
    private CustomProgressDialog mProgressDialog;
    private OnScrollHelper mOnScrollHelper;
    /**
     * Read from the "unread" argument in onActivityCreated; updateUnreadCount only checks whether
     * it is positive.
     */
    private int mUnreadCount; // 关注未读数
    private int mConversationId; // 会话ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLoaded = false;
        mPageNo = 1;
        Bundle bundle = getArguments();
        L.debug(this, "follow online " + bundle.toString());
        String from = BundleUtils.getStringOrDefault(bundle, "from", "");
        android.support.v4.app.FragmentActivity activity = getActivity();
        // Registers with the activity so that it forwards hardware back presses to onBackPressed.
        if(activity instanceof BaseFragmentActivity ) {
        	((BaseFragmentActivity)activity).setOnBackPressedListener(this);
        }
        String friendName = BundleUtils.getStringOrDefault(bundle, "friend_name", "");
        String friendId = BundleUtils.getStringOrDefault(bundle, "friend_id", "");
        // A push that carries both a friend name and an id is redirected to a profile screen;
        // "from" is cleared in the argument bundle so a later onCreate with the same arguments
        // does not redirect again.
        if (TextUtils.equals(from, "push") && Utils.isNotBlank(friendName) && Utils.isNotBlank(friendId)) {
            bundle.putString("from", "");
            bundle.putString("user_name", friendName);
            bundle.putString("user_id", friendId);
            bundle.putString("from_index", "xihuanliebiao");
            // getArguments() is the bundle that was just rewritten, so the profile screen receives
            // the user_name, user_id and from_index keys.
            Intent intent = SingleFragmentHelper.createIntentByName(activity, NewProfileFragment.class.getName(), "NewProfileFragment", getArguments(), null, BaseFragmentActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fate_load_list_layout, null);
        initViews(rootView);
        android.support.v4.app.FragmentActivity activity = getActivity();
        if(activity != null) {
        	if(activity instanceof BaseFragmentActivity ) {
        		((BaseFragmentActivity)activity).setOnBackPressedListener(this);
        	}
        }
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.message_follow_title));
		getActionBarHelper().setBackVisible(true);
	}
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cursor columns map pairwise onto view ids (vipType to the VIP icon, richContent to the
        // message, followTime to the time); the adapter starts without a cursor until the loader
        // delivers one.
        String[] from = new String[]{ "avatar", "name", "vipType", "richContent", "followTime"};
        int[] to = new int[]{R.id.avatar, R.id.name, R.id.vip_icon, R.id.message, R.id.time};
        mListAdapter = new PraiseFollowListAdapter(getActivity(), R.layout.message_list_newitem, null, from, to, 0);
        mListView.setAdapter(mListAdapter);
        // The finish of this cursor load is what starts the first network fetch.
        startCursorLoader(LOADER_CURSOR_ID, null);
        L.debug(this, "START CURSOR LOADER");

        // 判断当前关注列表中是否有未读，有则需要刷新消息列表的关注未读数
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mUnreadCount = bundle.getInt("unread", 0);
            this.mConversationId =  bundle.getInt("_id", -1);
        }

        // Registers key interception so that onKeyUp below can react to the back key.
        requestKeyIntercepter(this);
    }

    @Override
    public void initViews(View rootView) {
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        mEmptyView = (RelativeLayout) rootView.findViewById(R.id.empty);
        // Stays hidden until a cursor delivery shows whether there are any rows.
        mEmptyView.setVisibility(View.GONE);
        updateEmptyView(mEmptyView);

        mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        // Bottom padding is zeroed; the other sides keep their layout values.
        mMoreView.setPadding(mMoreView.getPaddingLeft(), mMoreView.getPaddingTop(),
                mMoreView.getPaddingRight(), 0);
        mMoreView.setOnTouchListener(new FollowLoadMoreTouchListener(this));
        mListView.addFooterView(mMoreView);
        // Footer starts with the no-more text and its spinner hidden.
        setLoadStatus(true);
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        // Paging stays off until a cursor delivery copies mHasMore in.
        mOnScrollHelper.setCanLoadMore(false);
        mListView.setOnScrollListener(mOnScrollHelper);

        mProgressDialog = new CustomProgressDialog(getActivity());
        // May be null if the layout lacks this id, which onLoadFinished checks before animating
        // it.
        mBlockFollowTip = rootView.findViewById(R.id.block_follow_tip_lay);
    }

    @Override
    public Loader<Cursor> onCreateCursorLoader(int id, Bundle args) {
        // Queries the whole follow table with no projection, selection or sort order.
        Uri uri = FollowContract.CONTENT_URI;
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onCursorLoadFinished(Loader<Cursor> loader, Cursor data) {
        L.debug(this, "CURSOR LOADER FINISH");
        mListAdapter.swapCursor(data);
        if (!mIsLoaded) {
            mIsLoaded = true;
            // When offline, only a toast is shown and no network loader runs, so mHasMore stays
            // false and paging stays off.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(), R.string.net_err);
            } else {
                mProgressDialog.show();
                // 读完本地数据库后再从后台读取
                L.debug(this, "START MAP LOADER");
                startMapLoader(LOADER_NET_ID, null);
            }
        }

        // With 0 rows the footer is hidden and the empty view shown; with 1 or more rows it is the
        // reverse.
        int count = data.getCount();
        mMoreView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        updateEmptyView(mEmptyView);

        mOnScrollHelper.setCanLoadMore(mHasMore);
    }

    @Override
    public void loadMoreData() {
        // The page requested is whatever mPageNo holds when onCreateLoader builds the loader.
        startMapLoader(LOADER_MORE_ID, null);
        L.debug(this, "LOAD MORE DATA");
    }

    /**
     * Static, so it holds no fragment reference; the page number is fixed at construction.
     */
    private static class FollowPageLoader extends AsyncTaskLoader<HashMap<String, Object>> {

        int pageNo;

        public FollowPageLoader(Context context, int pageNo) {
            super(context);
            this.pageNo = pageNo;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            return this.loadPage();
        }

        public HashMap<String, Object> loadPage() {
            // The returned map must hold "count", "hasMore" and "existBlockedUser", which
            // onLoadFinished unboxes directly.
            return PraiseHelper.loadFollowPage(getContext(), pageNo, FOLLOW_PAGE_SIZE);
        }
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // Both network ids get the same loader type; only mPageNo varies the request.
        return new FollowPageLoader(getActivity(), mPageNo);
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        mProgressDialog.dismiss();
        L.debug(this, "NET LOADER FINISH");
        // A missing key makes this unboxing throw a NullPointerException.
        int count = (Integer) data.get("count");
        // If page 1 returns 30 rows, mPageNo becomes 2. An empty page leaves mPageNo unchanged, so
        // the next request asks for the same page.
        if (count > 0) {
            mPageNo++;
        } else if (mPageNo == 1 && mListAdapter.getCount() < 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mHasMore = (Boolean) data.get("hasMore");
        // The Handler is bound to the looper of the thread delivering this result and runs
        // ScrollToBottomRunnable 200 ms later.
        new Handler().postDelayed(new ScrollToBottomRunnable(this), 200);
        int existBlockedUser = (Integer) data.get("existBlockedUser");
        // The tip shows at most once per stored preference: the flag is saved before the animation
        // starts, so later pages skip it.
        if (existBlockedUser == 1
                && !PrefHelper.getBoolean2("showedExistBlockedUser", false)
                && mBlockFollowTip != null) {
            PrefHelper.putBoolean3("showedExistBlockedUser", true);
            // Fades from 0.9 to fully transparent over 3000 ms; BlockTipAnimationListener receives
            // the animation events.
            AlphaAnimation aa = new AlphaAnimation(0.9f, 0.0f);
            aa.setDuration(3000);
            aa.setAnimationListener(new BlockTipAnimationListener(this));
            mBlockFollowTip.startAnimation(aa);
        }
    }

    final void setLoadStatus(boolean hasMore) {

        TextView moreText = (TextView) mMoreView.findViewById(R.id.more_text);
        View moreLoading = mMoreView.findViewById(R.id.more_loading);
        // true shows the base_no_more text without a spinner; false shows the loading text with
        // the spinner.
        if (hasMore) {
            moreText.setText(R.string.base_no_more);
            moreLoading.setVisibility(View.GONE);
        } else {
            moreText.setText(R.string.base_loading_more);
            moreLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions map straight onto cursor rows because no header is added. A tap on
            // the footer points past the last row, and the cursor exception it causes is caught
            // and logged below.
            Cursor cursor = mListAdapter.getCursor();
            cursor.moveToPosition(position);
            int idColumn = cursor.getColumnIndex("id");
            int nameColumn = cursor.getColumnIndex("name");
            Bundle bundle = new Bundle();
            bundle.putString("friend_id", cursor.getString(idColumn));
            bundle.putString("friend_name", cursor.getString(nameColumn));
            Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), MessageFragment.class.getName(), "MessageFragment", bundle, null, MessageActivity.class);
            startActivity(intent);

            // The conversation is opened first; unvisited rows are then marked on a separate
            // thread that is given the cursor.
            int visited = cursor.getInt(cursor.getColumnIndex("visited"));
            if (visited == 0) {
                new MarkVisitedThread2(this, cursor).start();
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so key-down events are never consumed here.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false lets the back key continue to its normal handling after the badge
        // update.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateUnreadCount();
        }
        return false;
    }

    private void updateUnreadCount() {
        if (this.mUnreadCount > 0) { // 关注列表有未读,更新消息列表的未读徽章
            PraiseHelper.setUnreadCount(getActivity(), -1); // 这里需要刷新消息列表
        }
    }
    /**
     * Action-bar back: runs handleBack and falls back to the base behaviour only when handleBack
     * returns false.
     */
    @Override
    public void onBackClick() {
    	L.debug("onBackClick", "onBackClick");
    	if(!handleBack()) {
    		super.onBackClick();
    	}
    }

    @Override
    public boolean onBackPressed() {
    	L.debug("onBackPressed", "onBackPressed");
    	// The activity treats a true result as handled.
    	return handleBack();
    }
    
    @Override
    public boolean handleBack() {
        // Updates the badge and marks "heed" read and clears its unread flag before the base class
        // decides the result.
        updateUnreadCount();
        PraiseHelper.markRead(getActivity(), "heed");
        PraiseHelper.clearUnreadFlag(getActivity(), "heed");
        return super.handleBack();
    }

    @Override
    public void onDestroy() {
        // All three loaders are destroyed before super.onDestroy.
        destroyLoader(LOADER_CURSOR_ID);
        destroyLoader(LOADER_NET_ID);
        destroyLoader(LOADER_MORE_ID);
        super.onDestroy();
    }
    
    View mBlockFollowTip;
    private View mVipToolbarView;
    
    private void openVip() {
    	AnchorUtil.reportVipGuide(getActivity(), 16);
    	Bundle bundle = new Bundle();
        bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[16]);//插入vipfrom
        bundle.putString("title", getActivity().getResources().getString(R.string.open_vip));//插入标题
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                VipMemberProductFragment.class.getName(),
                "VipMemberProductFragment", bundle, null,
                BaseFragmentActivity.class);
        getActivity().startActivityForResult(intent, 0);
    }
    
    /**
     * Gender 0 shows the VIP layout with the no_followed_hint text and hides its button; any other
     * value shows the plain empty text no_followed_vip.
     */
    private void updateEmptyView(View emptyView) {
    	int mGender = ProfileTableUtils.getGender(getActivity());
    	if(mGender == 0) {
	    	TextView mOpenvipTv = (TextView) emptyView.findViewById(R.id.vip_text);
	    	emptyView.findViewById(R.id.vip_lay).setVisibility(View.VISIBLE);
	    	emptyView.findViewById(R.id.vip_button).setVisibility(View.GONE);
	    	emptyView.findViewById(R.id.load_empty_text).setVisibility(View.GONE);
	    	mOpenvipTv.setText(R.string.no_followed_hint);
    	} else {
	    	emptyView.findViewById(R.id.vip_lay).setVisibility(View.GONE);
	    	TextView emptyText = (TextView)emptyView.findViewById(R.id.load_empty_text);
	    	emptyText.setVisibility(View.VISIBLE);
	    	emptyText.setText(R.string.no_followed_vip);
    	}
    }
    
}
