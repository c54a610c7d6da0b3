/*
 * Shows a paged, swipeable list of people's notice cards (avatar, title, summary, visit count)
 * fetched page by page from the server, and opens a person's character column when a card is
 * clicked. On view creation it sets the mIsMM flag from the user's gender or the "sex" argument,
 * clears state and starts a loader. Each SearchNoticesLoader fetches the page that begins at the
 * number of items already loaded, checking a cache keyed by flag and offset. viewPages appends
 * each page to mDatas and hands it to the adapter, whose count is the server's total. Positions
 * not yet loaded show a progress view until onSwitched reaches them and loads the next page, while
 * edge masks fade in beside the current card once a swipe settles.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.view.ViewUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.SlideOnePageGallery;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@RouteNode
public class SearchNoticesListFragment extends BaseLoaderFragment implements SlideOnePageGallery.ViewSwitchListener,
        SlideOnePageGallery.OnScrollFinished, OnBackPressedListener {

    /**
     * Loader ids. The id started also tells onCreateLoader which flag to fetch with, and
     * onLoadFinished drops any result whose id no longer matches mIsMM.
     */
    private static final int LOAD_GG_DATA = 23;
    private static final int LOAD_MM_DATA = 25;
    /**
     * Fade-in length in milliseconds for the edge masks in showMask.
     */
    private static final long DURATION = 300;
    private static final int ACTIONBAR_MORE = 1;
    private static final int ACTIONBAR_RECOMMED = 2;
    /**
     * Values for showStatus; any other value falls through to the normal page view.
     */
    private static final int STATUS_LOADING = 0;
    private static final int STATUS_EMPTY = 1;
    private static final int STATUS_NORMAL = 2;
    private SlideOnePageGallery mViewPager;
    private View mLoading;
    private SearchNoticesPagerAdapter mSearchNoticesPagerAdapter;
    /**
     * Index of the card now shown. It is reselected after each page arrives and compared against
     * in onScrollFinished.
     */
    private int mPosition;
    /**
     * Total item count reported by the server. It becomes the adapter's count, so it can be larger
     * than mDatas.size().
     */
    private int mTotal;
    private View mEmpty;
    /**
     * Selects which loader id is started, the colours and default avatar in the adapter, and the
     * sex flag passed to the character column.
     */
    private boolean mIsMM = true;
    /**
     * All items loaded so far, in order. Its size is the offset for the next page request.
     */
    private List<JSONObject> mDatas;
    /**
     * Shared with every loader: page results keyed by flag and offset, so loading the same page
     * again for this view can reuse the stored result.
     */
    private Map<String, HashMap<String, Object>> mCache;
    /**
     * Highest position that has already started a next-page load, so repeated switches onto the
     * same placeholder start only one load.
     */
    private int mLoadedPosition;
    private TextView mPageNum;
    private View mContainer;
    private View mRoot;
    private Button mSwitchButton;
    /**
     * True while the edge masks are showing. It guards showMask and hideMask so each animates only
     * on a change of state.
     */
    private boolean mMask = false;

    /**
     * Lets BackHandler consume the toolbar back action using this fragment's arguments, and falls
     * back to the default behaviour only when it does not.
     */
    @Override
    public void onBackClick() {
        if (!BackHandler.handleBack(getActivity(), getArguments())) {
            super.onBackClick();
        }
    }

    /**
     * System back uses the same BackHandler check; returning false leaves the press to the host.
     */
    @Override
    public boolean onBackPressed() {
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    /**
     * Animates both masks out, using the reverse of the values showMask uses. Calling it while no
     * mask is showing does nothing.
     */
    private void hideMask() {
        L.debug(this, "hide mask " + mMask);
        if (!mMask) {
            return;
        }
        mMask = false;
        ViewUtils.alphaAnimate(mRoot.findViewById(R.id.left_mask), 0, 0, 0.85f, 0);
        ViewUtils.alphaAnimate(mRoot.findViewById(R.id.right_mask), 0, 0, 0.85f, 0);
    }

    /**
     * Detaches the adapter and starts over with an empty list. The next viewPages then sees mDatas
     * empty and builds a fresh adapter at position 0.
     */
    private void reset() {
        if (null != mViewPager) {
            mViewPager.setAdapter(null);
        }
        mDatas = new ArrayList<>();
        mPosition = 0;
        mTotal = 0;
    }

    private void setViewVisible(int resid, int visible) {
        mRoot.findViewById(resid).setVisibility(visible);
    }

    /**
     * Shows a mask only on a side that has a neighbouring loaded card. Position 0 leaves the left
     * side invisible, and with 10 items loaded, position 9 leaves the right side invisible even
     * when the server total is larger.
     */
    private void showMask(final int position) {
        if (mMask) {
            return;
        }
        mMask = true;
        if (position <= 0) {
            setViewVisible(R.id.left_mask, View.INVISIBLE);
        } else {
            setViewVisible(R.id.left_mask, View.VISIBLE);
            ViewUtils.alphaAnimate(mRoot.findViewById(R.id.left_mask), DURATION, 0, 0, 0.85f);
        }
        if (position >= mDatas.size() - 1) { //下一页需要 fliping
            setViewVisible(R.id.right_mask, View.INVISIBLE);
        } else {
            setViewVisible(R.id.right_mask, View.VISIBLE);
            ViewUtils.alphaAnimate(mRoot.findViewById(R.id.right_mask), DURATION, 0, 0, 0.85f);
        }
    }

    /**
     * Hides all three panels, then shows and raises exactly one. Only the page container fades in,
     * over 500 ms.
     */
    private void showStatus(int status) {
        mLoading.setVisibility(View.GONE);
        mContainer.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        View v = null;
        switch (status) {
            case STATUS_LOADING:
                v = mLoading;
                break;
            case STATUS_EMPTY:
                v = mEmpty;
                break;
            case STATUS_NORMAL:
            default:
                v = mContainer;
                break;
        }
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
        if (v == mContainer) {
            ViewUtils.fadeIn(v, 500);
        }
    }

    /**
     * Opens the character column for one person. Both id and avatar must be non-empty or nothing
     * is launched; the sex flag is mIsMM at the time of the click.
     */
    private void viewCharacter(String id, String avatar, boolean sex) {
        if (TextUtils.isEmpty(id)
                || TextUtils.isEmpty(avatar)) {
            L.info(this, "no id or avatar to launch character column");
            return;
        }
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putBoolean("sex", sex);
        b.putString("avatar", avatar);
        b.putString("key_from", "xunrenliebiao");
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                CharacterColumnFragment.class.getName(), "CharacterColumnFragment", b, null, BaseFragmentActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Applies one loader result. A missing map, a missing totalSize or list key, or a code other
     * than 1 shows a toast. In those cases the empty panel appears only when nothing is loaded
     * yet, so pages already shown stay in place.
     */
    private void viewPages(View view, Map<String, Object> map, boolean isMM) {
        L.info(this, "search notices list " + map);
        if (null == map 
                || !map.containsKey("totalSize") 
                || !map.containsKey("list")) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            if (mDatas.isEmpty()) {
                showStatus(STATUS_EMPTY);
            }
            return;
        }
        int errCode = (Integer) map.get("code");
        if (errCode != 1){
            CustomToast.showThrottledShortText(getActivity(), String.valueOf(map.get("apiErrorMessage")));
            if (mDatas.isEmpty()) {
                showStatus(STATUS_EMPTY);
            }
            return;
        }
        mTotal = (Integer) map.get("totalSize");
        // A total of zero or less means no results at all, so the empty panel and "0/0" are shown
        // whatever was loaded before.
        if (mTotal <= 0) {
            showStatus(STATUS_EMPTY);
            mPageNum.setText("0/0");
            return;
        }
        List<JSONObject> datas = (List<JSONObject>) map.get("list");
        // First page: start at position 0 with a new adapter. Later pages only append and refresh
        // the existing adapter.
        if (mDatas.isEmpty()) {
            mPosition = 0;
            mLoadedPosition = 0;
            hideMask();
            mSearchNoticesPagerAdapter = new SearchNoticesPagerAdapter(getActivity());
            mViewPager.setAdapter(mSearchNoticesPagerAdapter);
        }
        mDatas.addAll(datas);
        if (null != mSearchNoticesPagerAdapter) {
            mSearchNoticesPagerAdapter.setData(mDatas, mTotal, isMM);
        }
        mIsMM = isMM;
        showStatus(STATUS_NORMAL);
        // Keeps the current card selected after setData invalidates the adapter. For example,
        // position 0 with a total of 45 shows "1/45".
        mViewPager.setSelection(mPosition);
        showMask(mPosition);
        mPageNum.setText(String.format("%d/%d", (mPosition + 1), mTotal));
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.search_notices_container, container, false);
        mContainer = mRoot.findViewById(R.id.page_container);

        mCache = new HashMap<String, HashMap<String, Object>>();
        // The default flag comes from the user's own gender code, and a "sex" argument overrides
        // it.
        mIsMM = GenderUtils.isMaleCode(GenderUtils.getGender());
        if (getArguments() != null) {
            mIsMM = BundleUtils.getBooleanOrDefault(getArguments(), "sex", mIsMM);
        }
        // reset creates mDatas, which onCreateLoader reads for the page offset, so it must run
        // before initViews starts the first loader.
        reset();
        initViews(mRoot);

        return mRoot;
    }

    @Override
    public void initViews(View view) {
        setActionBar();
        mLoading = view.findViewById(R.id.loading);
        mViewPager = (SlideOnePageGallery) view.findViewById(R.id.pager);
        mEmpty = view.findViewById(R.id.load_empty_panel);
        mPageNum = (TextView) view.findViewById(R.id.page_num);
        mViewPager.setOnViewSwitchListener(this);
        // Any touch on the gallery hides the masks; returning false lets the gallery still handle
        // the gesture.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMask();
                return false;
            }
        });
        mViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.debug(this, "onnitem clicked");
                // Only loaded cards carry a JSONObject tag. Placeholders are tagged with an
                // Integer by getView, so clicks on them are ignored here.
                if (view != null
                        && view.getTag() instanceof JSONObject) {
                    JSONObject param = (JSONObject) view.getTag();
                    if (param == null) {
                        return;
                    }
                    String id1 = JsonUtils.optUnescapedString(param, "id", null);
                    if (TextUtils.isEmpty(id1)) {
                        return;
                    }
                    // Clears the unread flag in the stored item and hides its badge now, so the
                    // badge stays hidden when the card is bound again.
                    JsonUtils.putBoolean(param, "unread", false);
                    View nv = (View) view.getTag(R.id.new_pager);
                    if (nv != null) {
                        nv.setVisibility(View.INVISIBLE);
                    }
                    viewCharacter(id1, JsonUtils.optUnescapedString(param, "avatar", null), mIsMM);
                }
            }
        });
        mViewPager.setOnScrollFinishedListener(this); //翻页动画完成的时候执行此方法
        if (!SystemUtils.isHoneycombOrLater()) {
            mViewPager.setClipChildren(true);
        }
        view.findViewById(R.id.recommend_me).setVisibility(View.INVISIBLE);
        showStatus(STATUS_LOADING);
        // The loader id encodes the flag, and onCreateLoader turns it back into the loader's isMM
        // argument.
        startMapLoader(mIsMM ? LOAD_MM_DATA : LOAD_GG_DATA, null);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // Each new loader asks for the page starting at the number of items already loaded and
        // shares mCache.
        return new SearchNoticesLoader(getActivity(), id == LOAD_MM_DATA, mDatas.size(), mCache);
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> items) {
        // The network toast is only a hint. The result is still passed on, and a missing or failed
        // result is handled in viewPages.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }

        // A result is shown only when its loader id still matches mIsMM; results for the other
        // flag are dropped.
        switch (loader.getId()) {
            case LOAD_GG_DATA:
                if (!mIsMM) {
                    viewPages(mRoot, items, false);
                }
                break;
            case LOAD_MM_DATA:
                if (mIsMM) {
                    viewPages(mRoot, items, true);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the arguments carry an "id", this screen opens the character column straight away
        // with those same arguments, on first creation only.
        if (savedInstanceState != null || getArguments() == null || Utils.isBlank(getArguments().getString("id"))) {
            return;
        }
        viewCharacter(getArguments());
    }


    /**
     * Opens the character column, passing the given bundle through unchanged as its arguments.
     */
    private void viewCharacter(Bundle extras) {      
        if (TextUtils.isEmpty(extras.toString())) {
            L.info(this, "no id or avatar to launch character column");
            return;
        }
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                CharacterColumnFragment.class.getName(), "CharacterColumnFragment", extras, null, BaseFragmentActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Feeds the gallery, with count set to the server total rather than the loaded size. This lets
     * the gallery swipe onto positions not yet loaded, where getView shows a progress view.
     */
    public class SearchNoticesPagerAdapter extends BaseAdapter {
        private int count;
        private List<JSONObject> items;
        private Context context;
        private LayoutInflater layoutInflater;
        private boolean isMM;
        private NetworkImageFetcher imageFetcher;

        public SearchNoticesPagerAdapter(Context context_) {
            this.context = context_;
            layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Fills one card. Colours and backgrounds follow isMM, texts come from the item with
         * fallbacks for missing fields, and the item and its badge view are stored as tags for the
         * click listener.
         */
        private void bindItem(View view, final JSONObject pager, int postion) {
            if (null == pager) {
                return;
            }
            TextView number = (TextView) view.findViewById(R.id.number);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView detail = (TextView) view.findViewById(R.id.detail);
            TextView view_detail = (TextView) view.findViewById(R.id.check_detail);
            TextView view_count = (TextView) view.findViewById(R.id.view_count);
            View _new = view.findViewById(R.id.new_pager);

            View head = view.findViewById(R.id.head);
            View body = view.findViewById(R.id.body);
            Resources resource = context.getResources();

            if (isMM) {
                ViewUtils.setBackground(head, R.drawable.red_bg);
                ViewUtils.setBackground(body, R.drawable.red_border);
                number.setTextColor(resource.getColor(R.color.mm_title));
                view_count.setTextColor(resource.getColor(R.color.mm_title));
                view_detail.setTextColor(resource.getColor(R.color.mm_detail));
            } else {
                ViewUtils.setBackground(head, R.drawable.blue_bg);
                ViewUtils.setBackground(body, R.drawable.blue_border);
                number.setTextColor(resource.getColor(R.color.gg_title));
                view_count.setTextColor(resource.getColor(R.color.gg_title));
                view_detail.setTextColor(resource.getColor(R.color.gg_detail));
            }
            ImageView avator = (ImageView) view.findViewById(R.id.avatar);
            if (null != imageFetcher) {
                imageFetcher.display(JsonUtils.optUnescapedString(pager, "avatar", null), avator);
            }
            number.setText(resource.getString(R.string.jonarl_formate_1, JsonUtils.optUnescapedString(pager, "journal", "56")));
            title.setText(JsonUtils.optPlainString(pager, "title", ""));
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            detail.setText(JsonUtils.optPlainString(pager, "contentSummary", ""));
            view_count.setText(resource.getString(R.string.visit_count, JsonUtils.optUnescapedString(pager, "visitCount", "0")));
            if (JsonUtils.optBooleanSafe(pager, "unread", Boolean.FALSE)) {
                _new.setVisibility(View.VISIBLE);
            } else {
                _new.setVisibility(View.GONE);
            }
            view.setTag(pager);
            view.setTag(R.id.new_pager, _new);
        }

        /**
         * Replaces items, count and flag together. It also builds a new image fetcher whose
         * default avatar depends on the flag, then invalidates the gallery so every view is
         * rebound.
         */
        public void setData(List<JSONObject> items_, int count_, boolean isMM_) {
            items = items_;
            count = count_;
            isMM = isMM_;
            imageFetcher = new NetworkImageFetcher(context, BitmapFactory.decodeResource(context.getResources(),
                    isMM ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man));
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its old state, so each branch below sets the progress
            // container's visibility explicitly.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.search_notices_pager, null);
            }
            View container = convertView.findViewById(R.id.progressContainer);
            if (position > items.size() - 1) { //分页加载时候，尚未加载当前页，显示加载视图，需要清除原有view tag
                container.setVisibility(View.VISIBLE);
                container.bringToFront();
                convertView.setTag(new Integer(position));
            } else {
                container.setVisibility(View.GONE);
                bindItem(convertView, items.get(position), position);
            }
            return convertView;
        }
    }

    /**
     * Fetches one page in the background for a given flag and offset, checking the shared cache
     * first.
     */
    private static class SearchNoticesLoader extends BaseAsyncTaskLoader<HashMap<String, Object>> {
        private boolean isMM;
        private int count;
        private Context context;
        private Map<String, HashMap<String, Object>> cache;

        public SearchNoticesLoader(Context context, boolean isMM_, int count_, Map<String, HashMap<String, Object>> cache_) {
            super(context);
            this.context = context;
            this.isMM = isMM_;
            this.count = count_;
            this.cache = cache_;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            // The key is the flag and the offset; for example, isMM true and count 20 give
            // "true:20". A miss calls the API and stores its result under that key, so a later
            // load of the same page reuses any non-null result.
            HashMap<String, Object> map = cache.get(String.format("%s:%d", isMM, count));
            if (null == map) {
                map = PublishDataApi.getRecommendPeople(context, isMM, count);
                cache.put(String.format("%s:%d", isMM, count), map);
            }
            return map;
        }
    }

    /**
     * Does nothing when no action bar helper is available. Otherwise it sets the title and shows
     * the text button under ACTIONBAR_RECOMMED, the id that onActionClick matches.
     */
    public void setActionBar() {
        if (getActionBarHelper() == null) {
            return;
        }
        getActionBarHelper().setTitle(ResUtil.getString(R.string.search_notices_title));
        getActionBarHelper().addActionButtonText(ACTIONBAR_RECOMMED, "+求推荐");
        getActionBarHelper().setActionVisible(ACTIONBAR_RECOMMED, true);
    }

    @Override
    public void onActionClick(int where, int which) {
        if (where == ACTIONBAR_RECOMMED) {
            final Postcard c = MessageFragment.getPostCard("2469563244737120783",
                    getString(R.string.huatian_recommend));
            c.withInt("message_from", 3);
            c.navigate(getContext());
        }
    }

    /**
     * Runs on each page switch. It redraws the masks for the new position, updates the counter and
     * mPosition, and starts the next page when the new position is the first unloaded one. For
     * example, with 20 loaded and a total of 45, switching to position 20 loads the page at offset
     * 20.
     */
    @Override
    public void onSwitched(View page, int which) {
        L.debug(this, "show mask on scroll onSwitched " + which + mMask);
        hideMask();
        if (which != mPosition) {
            mMask = false;
        }
        showMask(which);
        mPageNum.setText(String.format("%d/%d", (which + 1), mTotal));
        mPosition = which;
        if (which == mDatas.size() && which < mTotal) {
            //加载下一页需要fliping
            if (mLoadedPosition < which) {
                mLoadedPosition = which;
                startMapLoader(mIsMM ? LOAD_MM_DATA : LOAD_GG_DATA, null);
            }
        }
    }

    @Override
    public void onScrollFinished(final int position) {
        L.debug(this, "show mask on scroll onScrollFinished " + position + mMask);
        if (position != mPosition) {
            return;
        }
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                showMask(mPosition);
            }
        });
    }

}
