/*
 * Backs a two-page pager of praise lists; the inline comments name page 0 "我喜欢" and page 1 "喜欢我".
 * createPage inflates each page lazily, then gives it a load-more footer, the cursor adapter made
 * in the constructor, a scroll listener from the owning PraiseViewPageFragment and a per-page
 * click listener. Empty-view text and the bottom toolbar depend on the page index and on profile
 * value 44 parsed as an int. A row click opens a conversation and marks unvisited rows visited on
 * a background thread, and openVip opens the VIP product screen.
 */
package com.netease.huatian.module.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.adapter.BaseViewPageAdappter;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.base.NumberUtils;

/**
 *
 * 互相喜欢pager 页面 adapter
 *
 */
public class PraiseViewPageAdapter extends BaseViewPageAdappter
    implements AdapterView.OnItemClickListener {


    /**
     * One adapter per page, indexed by page position; the constructor creates them so they exist
     * before any page view does.
     */
    protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();
    /**
     * Filled by position in setupListView. Slots for pages not yet set up hold null.
     */
    protected ArrayList<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    /**
     * Must be an Activity, because openVip casts it to start an activity for a result.
     */
    Context context;
    /**
     * Must be a PraiseViewPageFragment, or the cast in setupListView throws ClassCastException.
     */
    private Fragment fragment;

    public PraiseViewPageAdapter(Context context, Fragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        initAdapters();
    }

    @Override
    public View createPage(ViewGroup container, int position, int layoutId) {
        // Pages are inflated and initialised only on the first call; later calls return the cached
        // view, so footers and listeners are not added twice.
        View pageView = pageViews.get(position);
        if (pageView == null) {
            pageView = LayoutInflater.from(context).inflate(layoutId, container, false);
            pageViews.put(position, pageView);
            initPage(position);
        }
        return pageView;
    }

    /**
     * Toolbar, list and empty view all look up pageViews, which createPage fills before calling
     * this.
     */
    public void initPage(int position) {
        initToolbarVisibility(position);
        setupListView(position);
        updateEmptyView(position);
    }

    public void setupListView(int position) {
        ListView listView = (ListView) pageViews.get(position).findViewById(android.R.id.list);
        // add footer view first
        View footerView = createLoadMoreFooter();
        View headerView = createHeaderView();
        loadMoreViews.put(position, footerView);
        listView.addFooterView(footerView);
        if (headerView != null) {
            listView.addHeaderView(headerView); // add header view
        }
        listView.setAdapter(adapters.get(position));
        // Pads with nulls so set works when pages are created out of order; building page 1 first
        // gives [null, listener].
        while (scrollListeners.size() <= position) {
            scrollListeners.add(null);
        }
        scrollListeners.set(position,
            ((PraiseViewPageFragment) fragment).initOnScrollListener(position));
        listView.setOnScrollListener(scrollListeners.get(position));
        listView.setOnItemClickListener(new PraiseItemClickListener(this,position));
    }

    public View createLoadMoreFooter() {
        View moreView = View.inflate(context, R.layout.auto_load_more_layout, null);
        moreView.setPadding(moreView.getPaddingLeft(), moreView.getPaddingTop(),
            moreView.getPaddingRight(), 0);
        moreView.setOnTouchListener(new PraiseLoadMoreTouchListener(this));
        moreView.setVisibility(View.VISIBLE);
        return moreView;
    }

    public View createHeaderView() {
        // Returning null skips addHeaderView; a subclass can override this to supply a header.
        return null;
    }

    /** 更新空视图 */
    public void updateEmptyView(int position) {
        View view = pageViews.get(position).findViewById(R.id.empty);
        // On page 1, a vipType other than 8 shows the VIP layout with vip_open_praise for 0 or
        // vip_update_praise otherwise; 8 shows the plain no_praise text. Every other page shows
        // no_praised.
        if (position == 1) {
            // Profile value 44 parsed as an int, with 0 as the fallback.
            int vipType = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);

            if (vipType != 8) {
                TextView mOpenvipTv = (TextView) view.findViewById(R.id.vip_text);
                int resourceId = vipType == 0 ? R.string.vip_open_praise : R.string.vip_update_praise;
                view.findViewById(R.id.vip_lay).setVisibility(View.VISIBLE);
                view.findViewById(R.id.vip_button).setVisibility(View.GONE);
                view.findViewById(R.id.load_empty_text).setVisibility(View.GONE);
                mOpenvipTv.setText(resourceId);
            } else {
                view.findViewById(R.id.vip_lay).setVisibility(View.GONE);
                view.findViewById(R.id.load_empty_text).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.load_empty_text)).setText(R.string.no_praise);
            }
        } else {
            view.findViewById(R.id.vip_lay).setVisibility(View.GONE);
            view.findViewById(R.id.load_empty_text).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.load_empty_text)).setText(R.string.no_praised);
        }
    }

    public void initAdapters() {
        String[] from = new String[]{"avatar", "name", "praiseTime"};
        int[] to = new int[]{R.id.avatar, R.id.name, R.id.time};
        //我喜欢
        adapters.add(new PraiseFollowListAdapter(context, R.layout.message_list_newitem, null, from, to, 0));
        //喜欢我
        adapters.add(new PraiseFollowListAdapter(context, R.layout.message_list_newitem, null, from, to, 0));
        // Both pages share the column mapping and are switched to praise mode.
        PraiseFollowListAdapter meLikeAdapter = (PraiseFollowListAdapter) (adapters.get(0));
        meLikeAdapter.setPraiseMode(true);
        PraiseFollowListAdapter likeMeAdapter = (PraiseFollowListAdapter) (adapters.get(1));
        likeMeAdapter.setPraiseMode(true);
    }

    public ListAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    public AbsListView.OnScrollListener getScrollListener(int position) {
        // Throws if no page at or beyond this index has been set up yet, and returns null for a
        // padded slot.
        return scrollListeners.get(position);
    }

    public void setLoadStatus(boolean hasMore, int position) {
        try {
            // If the page has no footer yet, the lookup fails and the exception is caught and
            // logged.
            View moreView = loadMoreViews.get(position);
            View container = moreView;
            // Each call forces the footer visible again.
            container.setVisibility(View.VISIBLE);
            TextView moreText = (TextView) moreView.findViewById(R.id.more_text);
            View moreLoading = moreView.findViewById(R.id.more_loading);
            if (hasMore) {
                moreText.setText(R.string.base_no_more);
                moreLoading.setVisibility(View.GONE);
            } else {
                moreText.setText(R.string.base_loading_more);
                moreLoading.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Goes through the list's wrapped adapter; a tap on the footer yields no cursor, and
            // the resulting exception is caught and logged.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            int idColumn = cursor.getColumnIndex("id");
            int nameColumn = cursor.getColumnIndex("name");
            Bundle bundle = new Bundle();
            bundle.putString("friend_id", cursor.getString(idColumn));
            bundle.putString("friend_name", cursor.getString(nameColumn));
            final Intent intent = SingleFragmentHelper.createIntentByName(context, MessageFragment.class.getName(), "MessageFragment", bundle, null, MessageActivity.class);
            context.startActivity(intent);

            int visited = cursor.getInt(cursor.getColumnIndex("visited"));
            if (visited == 0) {
                new MarkVisitedThread(this,cursor).start();
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    /** 初始化底栏状态 */
    private void initToolbarVisibility(int position){
        // Page 0 starts with its toolbar hidden and every other page with it visible.
        int visibility = (position == 0) ? View.GONE : View.VISIBLE;
        updateBottomToolbar(position, visibility);
    }

    /** 更新底栏状态 */
    public void updateBottomToolbar(int position,int visibility){
        // Pages not yet created are skipped. When asked to show, page 0 stays hidden. Page 1 is
        // shown only for vipType 0 or 7, with different text for each, and gets a click listener
        // even if hidden. Any other visibility is applied directly and the listener is removed.
        View pageView = pageViews.get(position);
        if (pageView != null) {
            View toolbarView = pageView.findViewById(R.id.vip_bottom_toolbar);
            if (visibility == View.VISIBLE){
                TextView content = (TextView) toolbarView.findViewById(R.id.title);
                int vipType = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);
                if (position == 0) {
                    toolbarView.setVisibility(View.GONE);
                } else if(position == 1){
                    if (vipType == 0) {
                        toolbarView.setVisibility(View.VISIBLE);
                        content.setText(R.string.vip_praise_show_more);
                    }else if (vipType == 7){
                        toolbarView.setVisibility(View.VISIBLE);
                        content.setText(R.string.upgrade_vip_praise_show_more);
                    }else {
                        toolbarView.setVisibility(View.GONE);
                    }
                }
                toolbarView.setOnClickListener(new PraiseToolbarClickListener(this,position));
            }else{
                toolbarView.setVisibility(visibility);
                toolbarView.setOnClickListener(null);
            }
        }
    }

    /** 开通Vip 或 升级为 尊尚版 */
    final void openVip(int position) {
        // Page 0 reports guide index 17 and any other page 9; the same index selects the vipfrom
        // event name.
        int from = (position == 0) ? 17 : 9;

        AnchorUtil.reportVipGuide(context,from);

        Bundle bundle = new Bundle();
        bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[from]);//插入vipfrom
        //升级尊尚版
        int vipType = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);
        // A title is added only for vipType 0 or 7; any other value sends no title.
        if (vipType == 0) {
            bundle.putString("title", context.getString(R.string.open_vip));//插入标题
        } else if (vipType == 7) {
            bundle.putString("title", context.getString(R.string.upgrade_vip));//插入标题
        }

        // The context is cast to Activity here to start the screen for a result with request code
        // 0.
        final Intent intent = SingleFragmentHelper.createIntentByName(context, VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
        ((Activity)context).startActivityForResult(intent, 0);
    }


}
