/*
 * Runs a two-page ViewPager of fate lists, where each page gets its own list view, list adapter,
 * scroll helper for paging and a CursorLoader keyed by the page index. Server fetches run in
 * PageLoadTask. It reads and advances a per-page counter in pageNumbers under that array's lock,
 * then updates the shared hasMore flags, the page's scroll helper and the footer text. The rows
 * shown come from the CursorLoader, whose results are swapped into the page's adapter. The holders
 * array keeps each page's empty and footer views so that both task results and loader results can
 * reach them. After release nulls the adapters, pending task results stop touching the UI.
 */
package com.netease.huatian.module.fate;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.HashMap;
import com.netease.huatian.common.utils.base.NumberUtils;

public class FatePagerAdapter extends PagerAdapter implements LoaderManager.LoaderCallbacks {
    private String[] titles;
    FateFragment fragment;
    FragmentActivity activity;
    private BaseFateListAdapter[] adapters;
    private View emptyView;
    private View followerHeader;
    private ListView listView;
    /**
     * Passed in by the caller and kept by reference, so the flags written after each fetch are
     * shared with it. Read per page to choose between the loading footer and the end-of-list
     * footer.
     */
    private SparseBooleanArray hasMore;
    /**
     * Next server page number to request for each pager page. A value of 0 or an absent entry
     * counts as 1. Guarded by its own monitor because doInBackground reads and seeds it off the
     * main thread.
     */
    private final SparseIntArray pageNumbers = new SparseIntArray();
    private OnScrollHelper[] scrollListeners;
    /**
     * Empty and footer views per page, stored by setupPage and read by task results and loader
     * callbacks.
     */
    private final SparseArray<PageViews> holders = new SparseArray<>();
    private ViewPager viewPager;

    private static class PageViews {
        private View emptyView;
        private View moreView;
    }

    /**
     * Opens the profile of the clicked row using the id and name columns of the cursor at that
     * position. Any failure, such as a missing column, is only logged.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private BaseFateListAdapter adapter;

        public ItemClickListener(BaseFateListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.debug("fate", position + "," + id);
            try {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", c.getString(c.getColumnIndex("id")));
                mBundle.putString("user_name", c.getString(c.getColumnIndex("name")));
                mBundle.putString("from_index", "yuanfenliebiao");
                Intent intent = SingleFragmentHelper.createIntentByName(FatePagerAdapter.this.activity, NewProfileFragment.class
                        .getName(), "NewProfileFragment", mBundle, null, BaseFragmentActivity.class);
                FatePagerAdapter.this.activity.startActivity(intent);
                // Only the fate list adapter records clicks, and it is redrawn once it has done
                // so.
                if (this.adapter instanceof FateListAdapter) {
                    FateListAdapter fateListAdapter = (FateListAdapter) this.adapter;
                    fateListAdapter.onItemClicked(view.getContext());
                    fateListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                L.error(e);
            }
        }
    }

    /**
     * Triggered by the page's OnScrollHelper. Each call starts a new task for the same page, so
     * the server page number is read from pageNumbers when the task runs.
     */
    private class LoadMoreListener implements OnScrollHelper.LoadMoreListener {
        private int page;

        public LoadMoreListener(int page) {
            this.page = page;
        }

        @Override
        public void loadMoreData() {
            new PageLoadTask(this.page).execute(new Void[0]);
        }
    }

    public class PageLoadTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
        private int page;

        public PageLoadTask(int page) {
            this.page = page;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            Integer numPage;
            // Seeding under the lock gives concurrent tasks for one page a valid number. For
            // example, a first call finds 0, stores 1 and requests server page 1.
            synchronized (FatePagerAdapter.this.pageNumbers) {
                numPage = (Integer) FatePagerAdapter.this.pageNumbers.get(this.page);
                if (numPage == null || numPage.intValue() == 0) {
                    numPage = Integer.valueOf(1);
                    FatePagerAdapter.this.pageNumbers.put(this.page, numPage.intValue());
                }
            }
            // Page -1 is the visitors list
            if (this.page == -1) {
                return FateDataApi.fetchVisitors(FatePagerAdapter.this.activity, numPage.intValue(), 1);
            }
            // Other pages pass the pager index as the list type.
            return FateDataApi.fetchFateList(FatePagerAdapter.this.activity, numPage.intValue(), this.page);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            applyResult(result);
        }

        /**
         * Runs on the main thread. It expects the map to hold count and hasMore, and optionally
         * hasBlockedUser.
         */
        protected void applyResult(HashMap<String, Object> result) {
            boolean blocked = false;
            int count = ((Integer) result.get("count")).intValue();
            // A null adapters array means release has run, so the result is dropped.
            if (FatePagerAdapter.this.adapters != null) {
                FatePagerAdapter.this.updateEmptyState(this.page, count);
                // The counter advances only when rows came back. After server page 1 returns 10
                // rows the stored value becomes 2, while an empty result leaves it unchanged so
                // the same page is requested again.
                if (count > 0) synchronized (FatePagerAdapter.this.pageNumbers) {
                    Integer pageNumber = (Integer) FatePagerAdapter.this.pageNumbers.get(this.page);
                    if (pageNumber == null || pageNumber.intValue() == 0) {
                        pageNumber = Integer.valueOf(1);
                    }
                    FatePagerAdapter.this.pageNumbers.put(this.page, pageNumber.intValue() + 1);
                }
                // setupPage stores this holder right after setupListView starts the task, and
                // onPostExecute cannot run before that main-thread call returns, so the holder is
                // present here.
                PageViews holder = (PageViews) FatePagerAdapter.this.holders.get(this.page);
                FatePagerAdapter.this.hasMore.put(this.page, ((Boolean) result.get("hasMore")).booleanValue());
                // The scroll helper stops requesting more once the server reports that nothing is
                // left.
                FatePagerAdapter.this.scrollListeners[this.page].setCanLoadMore(FatePagerAdapter.this.hasMore.get(this.page));
                L.debug("more1", String.valueOf(FatePagerAdapter.this.hasMore.get(this.page)));
                if (result.containsKey("hasBlockedUser")) {
                    blocked = ((Boolean) result.get("hasBlockedUser")).booleanValue();
                }
                FatePagerAdapter fatePagerAdapter = FatePagerAdapter.this;
                int i = this.page;
                boolean noMore = false;
                if (!FatePagerAdapter.this.hasMore.get(this.page)) {
                    noMore = true;
                }
                fatePagerAdapter.updateMoreText(i, noMore, count, holder.moreView, blocked);
            }
        }
    }

    /**
     * Titles come from a resource array indexed by pager position. The two-slot arrays match
     * getCount.
     */
    public FatePagerAdapter(FateFragment f, SparseBooleanArray more, ViewPager viewPager) {
        this.fragment = f;
        this.activity = this.fragment.getActivity();
        this.adapters = new BaseFateListAdapter[2];
        this.scrollListeners = new OnScrollHelper[2];
        this.titles = this.fragment.getResources().getStringArray(R.array.fate_title);
        this.hasMore = more;
        this.viewPager = viewPager;
    }

    /**
     * The adapter starts with no cursor, and the page's loader supplies one later. Page -1 shows
     * height, while every other page shows city and also receives the pager.
     */
    public BaseFateListAdapter createAdapter(int page) {
        if (page == -1) {
            return new VisitorsListAdapter(this.activity, R.layout.visitors_list_item, null, new String[]{"avatar",
                    "name", "vipType", "age", "height"}, new int[]{R.id.avatar_image, R.id.name, R.id.vip_icon,
                    R.id.age, R.id.height}, 0);
        }
        return new FateListAdapter(this.activity, R.layout.fate_list_item, null, new String[]{"avatar",
                "name", "vipType", "age", "city"}, new int[]{R.id.avatar_image, R.id.name, R.id.vip_icon,
                R.id.age, R.id.addr}, 0, this.viewPager);
    }

    /**
     * Returns null until page 1 has been set up, or if its adapter is not a fate list adapter.
     */
    public FateListAdapter getFateAdapter() {
        if (this.adapters[1] instanceof FateListAdapter) {
            return (FateListAdapter) this.adapters[1];
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.fragment.getPagerItem(position);
        container.addView(view);
        setupPage(view, position);
        return view;
    }

    private void setupPage(View view, int page) {
        View moreView = this.fragment.getMoreView(page);
        if (page == 1) {
            this.followerHeader = view.findViewById(R.id.follower_header);
            // The follower header stays GONE until page 1 has rows, at which point
            // updateEmptyState shows it.
            this.followerHeader.setVisibility(8);
        }
        setupListView(view, page);
        this.emptyView = view.findViewById(R.id.empty);
        this.emptyView.setVisibility(8);
        setupEmptyView(this.emptyView, page);
        View progress = view.findViewById(R.id.more_loading);
        progress.setVisibility(0);
        PageViews pageViews = new PageViews();
        pageViews.moreView = moreView;
        pageViews.emptyView = this.emptyView;
        this.holders.put(page, pageViews);
        // The loader id equals the page index, which is how onCursorLoaded finds the matching
        // adapter and holder.
        this.fragment.getLoaderManager().initLoader(page, null, this);
    }

    /**
     * adapters[page] is assigned before the task starts because applyResult and updateEmptyState
     * index into it.
     */
    private void setupListView(View parent, int page) {
        setupMoreView(page);
        this.listView = (ListView) parent.findViewById(android.R.id.list);
        // Stored by page so that applyResult can switch load-more on or off for this page's list.
        this.scrollListeners[page] = new OnScrollHelper(this.activity, new LoadMoreListener(page));
        this.listView.setOnScrollListener(this.scrollListeners[page]);
        BaseFateListAdapter adapter = createAdapter(page);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(adapter));
        if (page == 1) {
            adapter.setPagerAdapter(this);
        }
        this.adapters[page] = adapter;
        new PageLoadTask(page).execute(new Void[0]);
    }

    private void updateVipTips(View view) {
        boolean isSVip;
        // The profile value is parsed to an int, defaulting to 0. Only the exact value 8 counts as
        // SVIP, which shows non-clickable tips; any other value gets clickable tips that open
        // VipTipsClickListener.
        if (NumberUtils.parseInt(ProfileTableUtils.getProfileValue(this.activity, 44), 0) == 8) {
            isSVip = true;
        } else {
            isSVip = false;
        }
        TextView tipsView = (TextView) view.findViewById(R.id.vip_tips_tv);
        if (isSVip) {
            tipsView.setText(R.string.love_svip_tips);
            tipsView.setClickable(false);
            return;
        }
        tipsView.setText(R.string.love_no_svip_tips);
        tipsView.setClickable(true);
        tipsView.setOnClickListener(new VipTipsClickListener(this));
    }

    private void setupMoreView(int page) {
        View moreView = this.fragment.getMoreView(page);
        // The first footer text uses the shared flag with count 0 and no blocked users, and bottom
        // padding is then removed.
        updateMoreText(page, !this.hasMore.get(page), 0, moreView, false);
        moreView.setPadding(moreView.getPaddingLeft(), moreView.getPaddingTop(), moreView
                .getPaddingRight(), 0);
    }

    private void updateEmptyState(int page, int count) {
        PageViews views = (PageViews) this.holders.get(page);
        if (views != null) {
            int gender = ProfileTableUtils.getGender(this.activity);
            // Only page 1 keeps the VIP button in its empty view.
            if (page != 1) {
                views.emptyView.findViewById(R.id.vip_button).setVisibility(8);
            }
            // Only whether the sum is zero matters. For example, 0 new rows with 3 rows already in
            // the adapter still hides the empty view.
            count += this.adapters[page].getCount();
            if (count == 0) {
                views.emptyView.setVisibility(0);
                if (page != 1) {
                    TextView emptyView = (TextView) views.emptyView.findViewById(R.id.load_empty_text);
                    TextView vipText = (TextView) views.emptyView.findViewById(R.id.vip_text);
                    View vipLay = views.emptyView.findViewById(R.id.vip_lay);
                    if (page == 0) {
                        emptyView.setVisibility(0);
                        vipLay.setVisibility(8);
                        SpannableString s = new SpannableString(this.activity.getString(R.string.fate_empty_tips));
                        s.setSpan(new AbsoluteSizeSpan((int) (emptyView.getTextSize() * 1.25f)), 12, 14, 0);
                        emptyView.setText(s);
                    } else if (gender == 0) {
                        emptyView.setVisibility(8);
                        vipLay.setVisibility(0);
                        vipText.setText(R.string.no_followed_hint);
                    } else {
                        emptyView.setVisibility(0);
                        vipLay.setVisibility(8);
                        emptyView.setText(R.string.no_followed_vip);
                    }
                }
            } else {
                views.emptyView.setVisibility(8);
                // When page 1 has rows, its follower header appears and its tips are refreshed.
                if (page == 1 && this.followerHeader != null) {
                    this.followerHeader.setVisibility(0);
                    updateVipTips(this.followerHeader);
                }
            }
        }
    }

    /**
     * Page -1 and the default branch enlarge a fixed character range to 1.25 times the text size,
     * so 40px text becomes a 50px span. Page 1 wires the publish button instead and keeps the
     * layout's image.
     */
    private void setupEmptyView(View emptyView, int page) {
        TextView emptyText = (TextView) emptyView.findViewById(R.id.load_empty_text);
        emptyText.setVisibility(0);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.load_empty_image);
        SpannableString s;
        SpannableString spannableString;
        if (page == -1) {
            s = new SpannableString(this.activity.getString(R.string.visitors_empty_tips));
            s.setSpan(new AbsoluteSizeSpan((int) (emptyText.getTextSize() * 1.25f)), 14, 16, 0);
            emptyImage.setImageResource(R.drawable.fate_empty_image);
            spannableString = s;
        } else if (page == 1) {
            s = new SpannableString(this.activity.getString(R.string.empty_love_list));
            emptyView.findViewById(R.id.publish_dynamic_bt).setOnClickListener(new PublishDynamicClickListener(this));
            spannableString = s;
        } else {
            s = new SpannableString(this.activity.getString(R.string.fate_empty_tips));
            emptyImage.setImageResource(R.drawable.fate_empty_image);
            s.setSpan(new AbsoluteSizeSpan((int) (emptyText.getTextSize() * 1.25f)), 12, 14, 0);
            spannableString = s;
        }
        emptyText.setText(spannableString);
    }

    @Override
    public void destroyItem(View parent, int position, Object object) {
        ((ViewPager) parent).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == ((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two-slot adapter and scroll helper arrays.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return createLoader(id, bundle);
    }

    public CursorLoader createLoader(int page, Bundle bundle) {
        // Page -1 queries its URI unfiltered. Other pages filter rows by type equal to the page
        // index, such as type=1.
        return page == -1 ? new CursorLoader(this.activity, FateDataApi.getContentUri(page), null, null, null, null) : new CursorLoader(this.activity, FateDataApi
                .getContentUri(page), null, "type=" + page, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // The page index comes from the loader id. The empty view and footer are toggled by row
        // count first, and updateEmptyState then refines the empty view's contents.
        int page = loader.getId();
        this.adapters[page].swapCursor(data);
        PageViews views = (PageViews) this.holders.get(page);
        int count = this.adapters[page].getCount();
        views.emptyView.setVisibility(count > 0 ? 8 : 0);
        views.moreView.setVisibility(count > 0 ? 0 : 8);
        updateEmptyState(page, count);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Nulling adapters turns any pending task results into no-ops. Loaders 0 and 1 are then
     * destroyed.
     */
    public void release() {
        this.adapters = null;
        for (int i = 0; i < getCount(); i++) {
            this.fragment.getLoaderManager().destroyLoader(i);
        }
    }

    private void updateMoreText(int page, boolean noMore, int count, View moreView, boolean hasBlockedUser) {
        TextView moreText = (TextView) moreView.findViewById(R.id.more_text);
        View moreProgress = moreView.findViewById(R.id.more_loading);
        // While more can load, the footer shows loading text and a spinner. Otherwise the spinner
        // hides and the text is chosen by page: six rows on the visitors page, a blocked-user
        // notice on page 1 when flagged, and the plain end text in every other case.
        if (!noMore) {
            moreText.setText(R.string.base_loading_more);
            moreProgress.setVisibility(0);
        } else if (page == -1 && count == 6) {
            moreText.setText(R.string.visitors_max_tips);
            moreProgress.setVisibility(8);
        } else if (page == 1) {
            if (hasBlockedUser) {
                moreText.setText(R.string.remove_cheater);
            } else {
                moreText.setText(R.string.base_no_more);
            }
            moreProgress.setVisibility(8);
        } else {
            moreText.setText(R.string.base_no_more);
            moreProgress.setVisibility(8);
        }
    }
}
