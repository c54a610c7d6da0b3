/*
 * Shows a paged list of dating posts under a banner pager, plus an extra first row for a party
 * item when the server sends one. requestDataFromNetSync fetches one cursor-paged page and parses
 * it with Gson. onLoadFinished then keeps the banners, the party item and the last item's dating
 * id as the next cursor, and passes the result to the base list fragment; DatingAdapter draws the
 * rows and handles their clicks. Banners and the party item are serialized to a private file in
 * onDestroy and read back in onCreate, so the header can show before the first load. Sign-up
 * either posts directly through ApplyDatingTask or, for gift-type dates, opens a gift dialog fed
 * by a loader, and its outcome returns through onActivityResult using the stored row index.
 */
package com.netease.huatian.module.index;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.content.Context;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.APP;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.base.view.OutsideClickPopup;
import com.netease.huatian.base.view.RefreshType;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONAddDate;
import com.netease.huatian.jsonbean.JSONDateHomeList;
import com.netease.huatian.jsonbean.JSONDateHomeList.JSONDating;
import com.netease.huatian.module.index.ad.AdPageAdapter;
import com.netease.huatian.module.index.ad.AdPageView;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.message.PraiseHelper;
import com.netease.huatian.module.profile.DateFormatUtils;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileGiftQuery;
import com.netease.huatian.module.profile.SalaryUtils;
import com.netease.huatian.module.profile.date.DateLaunchFragment;
import com.netease.huatian.module.publish.PairFragment;
import com.netease.huatian.module.publish.PairListFragment;
import com.netease.huatian.utils.AdPadding;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.utils.TextFormatter;
import com.netease.huatian.view.AlertDialogBuilder;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.util.fragment.FragmentIntentBuilder;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.common.utils.string.StringUtils;

public class DatingListFragment extends BaseListFragment<JSONDateHomeList.JSONDating>
        implements OutsideClickPopup.OutsideClickListener {
    /**
     * Action id registered in setActionBar and matched in onActionClick to open the date launch
     * screen.
     */
    public static final int ACTION_PUBLISH = 1;
    /**
     * Preference key that requestDataFromNetSync reads and then blanks; whatever it holds is sent
     * once as the keyfrom parameter of the next list request.
     */
    public static final String DATING_KEY_FROM = "keyfrom";
    /**
     * Footer inflated in initListHeaderFooter; it wraps mMoreView, the load-more and publish area
     * that setLoadStatus toggles.
     */
    private View mListFooterLayout;

    /**
     * Message id handed to the ad page view through setHandlerWhat.
     */
    private static final int DATING_AD_HANDLE = 328;
    /**
     * Banner height from RecommendFragment.getRecAdHeight; the pager adapter and the pager view
     * are both sized to this plus 11dp.
     */
    public int adHeight;
    private PagerAdapter adapterDating;
    public View adLayoutView;
    public ViewPager adViewPager;
    private AdPageView adView;
    private View contentV;
    private AlertDialogBuilder customDialog;
    private JSONDateHomeList.HomeDating mSignBean;
    /**
     * Dating id of the last loaded item, sent as the cursor for every request that is not a first
     * page; it stays "0" until some data arrives.
     */
    private String lastCursor = "0";
    public boolean datingAdPageChoiceByHand = false;

    /**
     * Cached banners and party item are read here, before onCreateViewNR builds the header, so the
     * banner can show before the first network result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.debug(this, " xie date create");
        restoreOfflineActivity();
    }

    /**
     * Save and restore both call this, so the path must stay the same between runs: a file named
     * after the class name plus a fixed suffix, inside the app-private "fragment" location
     * returned by getFileStreamPath.
     */
    public String getActivityFileName() {
        String moduleName = getClass().getName();
        L.info("cache", "getSavedFileName:" + moduleName);

        File parentFile = getActivity().getFileStreamPath("fragment");
        return new File(parentFile, moduleName + "new1activity").getAbsolutePath();
    }

    /**
     * Serialized holder that saves reuse; restoreOfflineActivity replaces it with the bean read
     * from disk.
     */
    private OfflineActivityBean mSaveBean;
    /**
     * Party item from the last response or from the cache. While it is non-null the adapter adds
     * one row at position 0, and every dating row shifts down by one.
     */
    private JSONDateHomeList.JSONPairItem mOfflineActivityItem;
    /**
     * Banner list for the ad pager; null means nothing was cached or loaded yet, and updateAdDate
     * then leaves the pager untouched.
     */
    private ArrayList<JSONDateHomeList.JSONBanner> mBanners;

    /**
     * Writes the current banners and party item with Java serialization, so OfflineActivityBean
     * and the objects it holds must be Serializable. Any IOException, including
     * NotSerializableException, is only logged, and the finally block closes the stream even when
     * the write fails.
     */
    protected void saveOfflineActivity() {
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(getActivityFileName()));
            if (mSaveBean == null) {
                mSaveBean = new OfflineActivityBean();
            }
            mSaveBean.banners = mBanners;
            mSaveBean.pairItem = mOfflineActivityItem;
            outputStream.writeObject(mSaveBean);
        } catch (IOException e) {
            L.error(e);
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                L.error(e);
            }
        }

    }

    /**
     * Reads the bean that saveOfflineActivity wrote. On the first run the file does not exist; the
     * exception is logged and mBanners and mOfflineActivityItem stay null. One catch covers all
     * the steps, so a bean whose banners are null throws at the ArrayList copy, and the party item
     * is then not restored either.
     */
    protected void restoreOfflineActivity() {
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(getActivityFileName()));
            mSaveBean = (OfflineActivityBean) inputStream.readObject();
            mBanners = new ArrayList<JSONDateHomeList.JSONBanner>(mSaveBean.banners);
            mOfflineActivityItem = mSaveBean.pairItem;
        } catch (Exception e) {
            L.error(e);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                L.error(e);
            }
        }

    }

    /**
     * Inflates the shared list layout and hands it to initViews, which does all the wiring.
     */
    @Override
    public View onCreateViewNR(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.base_list_fragment_layout, null);
        initViews(contentView);
        return contentView;
    }

    /**
     * Order matters here. initListHeaderFooter adds the header and footers and sets mMoreView;
     * setLoadStatus reads mMoreView, and setAdapter runs only after that. mListAdapter is still
     * null when setLoadStatus is called, so the publish button starts hidden.
     */
    @Override
    public void initViews(View contentView) {
        final Context context = contentView.getContext();
        mListView = (ListView) contentView.findViewById(R.id.list);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        initListHeaderFooter(context);
        setLoadStatus(true);
        mListView.setDividerHeight(0);
        mProgressDialog = new CustomProgressDialog(getActivity());
        setActionBar();
        // When the base model still holds items, for example after the view is rebuilt, paging
        // resumes from the last item's dating id instead of "0".
        if (null != mDataSetModel.dataSet && mDataSetModel.dataSet.size() > 0) {
            lastCursor = mDataSetModel.dataSet.get(mDataSetModel.dataSet.size() - 1).dating.id;
        }
        // Matches the pageSize of 20 hard-coded in requestDataFromNetSync.
        mDataSetModel.pageSize = 20;
        mDataSetModel.startPage = 1;
        contentView.setBackgroundColor(Color.parseColor("#eeeff1"));

        mListAdapter = new DatingAdapter(getActivity());
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight((int) Utils.dipToPx(getActivity(), 0.0F)); // 去掉下分隔符
        mListView.setAdapter(mListAdapter);
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        // hasMore is a boxed Boolean, and passing null to setCanLoadMore would throw on unboxing,
        // so it defaults to false.
        if (mDataSetModel.hasMore == null) {
            mDataSetModel.hasMore = false;
        }
        mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);
        mListView.setOnScrollListener(mOnScrollHelper);

        // A refresh that was running when the view was rebuilt is started again as an automatic
        // refresh.
        if (isRefreshing()) {
            onRefresh(RefreshType.AUTO);
        }

        // The gift list is fetched on every view build, so a gift sign-up tap can open the dialog
        // at once; onClick reloads it if mIds is still empty.
        requestGiftInfo();
    }

    /**
     * true means idle: all loading indicators hide, and the publish button and remind text show
     * only when the adapter has rows. false means a page is loading: the publish area hides and
     * the loading text and spinners show. mMoreView must already be set by initListHeaderFooter.
     */
    @Override
    public void setLoadStatus(boolean status) {
        TextView moreText = (TextView) mMoreView.findViewById(R.id.more_text);
        View moreProgress = mMoreView.findViewById(R.id.more_loading);
        View loading = mMoreView.findViewById(R.id.loading);
        Button publishDate = (Button) mMoreView.findViewById(R.id.publish_date);
        TextView remindText = (TextView) mMoreView.findViewById(R.id.lanch_date_remind);

        if (status) {
            // 有数据时显示
            if (mListAdapter != null && !mListAdapter.isEmpty()) {
                publishDate.setVisibility(View.VISIBLE);
                remindText.setVisibility(View.VISIBLE);
            } else {
                publishDate.setVisibility(View.GONE);
                remindText.setVisibility(View.GONE);
            }
            moreText.setVisibility(View.GONE);
            moreProgress.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        } else {
            publishDate.setVisibility(View.GONE);
            remindText.setVisibility(View.GONE);
            moreText.setText(R.string.base_loading_more);
            moreText.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the ad pager header, the load-more footer and the empty-state footer. The pager
     * adapter and the pager view both get the screen width and adHeight plus 11dp; with adHeight
     * 300px on a density-2 screen that is 300 + 22 = 322px.
     */
    private void initListHeaderFooter(final Context context) {

        this.adHeight = RecommendFragment.getRecAdHeight(getActivity());

        AdPadding padding = new AdPadding(getActivity(), 0, 0, 0, 0);
        int outerAdWidth = SystemUtils.getScreenWidthSafe(getActivity());
        int outerAdHeight = adHeight + (int) Utils.dipToPx(getActivity(), 11.0F);
        adapterDating = new AdPageAdapter(getActivity(), outerAdWidth,
                outerAdHeight, new DatingAdapterCallback(this));

        int goodLooksAdWidth = SystemUtils.getScreenWidthSafe(getActivity());
        int goodLooksAdHeight = adHeight + (int) Utils.dipToPx(getActivity(), 11.0F);
        adView = new AdPageView(getActivity(), adapterDating, goodLooksAdWidth,
                goodLooksAdHeight, padding, true, true, true);
        adLayoutView = adView.getLayoutView();
        adViewPager = adView.viewPager;

        adView.setAdListener(new DatingAdPageListener(this));
        adView.setHandlerWhat(DATING_AD_HANDLE);

        // Hides the banner wrapper before the header is added when no banners were restored.
        processHeader();
        mListView.addHeaderView(adLayoutView);

        // Pushes the banners restored in onCreate into the pager; when mBanners is null nothing
        // happens.
        updateAdDate();// 更新轮播图数据

        mListFooterLayout = View.inflate(getActivity(), R.layout.dating_footer_layout, null);
        // mMoreView is the view in which setLoadStatus looks up its children.
        mMoreView = mListFooterLayout.findViewById(R.id.view);
        Button publishDate = (Button) mMoreView.findViewById(R.id.publish_date);
        publishDate.setOnClickListener(new PublishDateClickListener(this));
        mListView.addFooterView(mListFooterLayout);

        // 空页面时候的底部文字和现在就寻约按钮
        View view = View.inflate(getActivity(), R.layout.dating_list_empty_layout, null);
        view.setPadding(0, (int) Utils.dipToPx(getActivity(), 50.0f), 0, 0);
        // The empty state is a list footer rather than a ListView empty view, so it sits below the
        // banner header. It starts GONE here, and updateEmptyView changes only its text and its
        // button.
        mEmptyView = view.findViewById(R.id.empty_content);
        mEmptyView.findViewById(R.id.empty_button).setOnClickListener(new EmptyButtonClickListener(this));
        updateEmptyView();

        mEmptyView.setOnClickListener(null);
        mEmptyView.setVisibility(View.GONE);
        mListView.addFooterView(view);
    }

    /**
     * With no network the text says so and the button is hidden; otherwise the no-list text and
     * the button show. It runs at setup and after every load, so the message follows the current
     * connection.
     */
    private void updateEmptyView() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(R.string.date_net_error);
            mEmptyView.findViewById(R.id.empty_button).setVisibility(View.GONE);
        } else {
            ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(R.string.date_no_list);
            mEmptyView.findViewById(R.id.empty_button).setVisibility(View.VISIBLE);
        }
    }

    // 获取礼品信息
    public void requestGiftInfo() {
        // Runs the GET_GIFT_LIST loader through startMapLoader with no arguments; the result goes
        // to mMapLoaderCallbacks.
        startMapLoader(GET_GIFT_LIST, null);
    }

    /**
     * The result is cast to JSONDateHomeList, which holds because requestDataFromNetSync returns
     * only that type or null. A null result leaves the banners, party item and cursor as they
     * were. The party item is replaced only when the response has one, so an older or cached party
     * stays if the field is missing.
     */
    @Override
    public void onLoadFinished(Loader<BaseDataSetFragment.DataSetResult<JSONDateHomeList.JSONDating>> loader,
                               BaseDataSetFragment.DataSetResult<JSONDateHomeList.JSONDating> data) {
        if (data != null && ((JSONDateHomeList) data).party != null) {
            mOfflineActivityItem = ((JSONDateHomeList) data).party;
        }
        // Unlike the party item, missing banners become an empty list, which makes processHeader
        // hide the banner area.
        if (data != null) {
            if (((JSONDateHomeList) data).banners != null) {
                mBanners = new ArrayList<JSONDateHomeList.JSONBanner>(((JSONDateHomeList) data).banners);
            } else {
                mBanners = new ArrayList<JSONDateHomeList.JSONBanner>();
            }
        }
        updateAdDataAndHeader();

        // The cursor is taken before super.onLoadFinished, so the next load-more asks for items
        // after this page's last dating id. Example: a page ending with dating id "812" makes the
        // next non-first request send cursor=812.
        if (null != data && null != ((JSONDateHomeList) data).dataList
                && ((JSONDateHomeList) data).dataList.size() > 0) {
            int count = ((JSONDateHomeList) data).dataList.size();
            lastCursor = ((JSONDateHomeList) data).dataList.get(count - 1).dating.id;
        }
        super.onLoadFinished(loader, data);
        updateEmptyView();
    }

    /**
     * Sets visibility first and then the pager content, the same order used during setup.
     */
    private void updateAdDataAndHeader() {
        processHeader();
        updateAdDate();
    }

    /**
     * An empty list is still pushed and clears the old pages; only null skips the update. The cast
     * holds because adapterDating is assigned only in initListHeaderFooter, as an AdPageAdapter.
     */
    private void updateAdDate() {
        if (null != mBanners) {
            ((AdPageAdapter) adapterDating).setBanners(mBanners);
            ((AdPageAdapter) adapterDating).updatePages();
            adView.refresh();
        }
    }

    // 处理头部的广告banner
    private void processHeader() {
        // Shows the banner wrapper only when at least one banner is present.
        if (mBanners == null || mBanners.size() == 0) {
            adLayoutView.findViewById(R.id.ad_wrap_lay).setVisibility(View.GONE);
        } else {
            adLayoutView.findViewById(R.id.ad_wrap_lay).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentTitle() {
        return APP.getAppContext().getString(R.string.date_name_index);
    }

    /**
     * Draws two row types: type 1, the party header, only at position 0 while mOfflineActivityItem
     * is set, and type 0 for each dating post. It also handles every row click through onClick,
     * using view tags to find the row's data.
     */
    class DatingAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        private ImageLoader imageLoader;

        public DatingAdapter(final Context context) {
            this.context = context;
            // Placeholder for the party photo: screen width minus 30dp, and half as tall. On a
            // 1080px screen at density 3 that is 1080 - 90 = 990 by 495.
            int width = SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 30.0F);
            int height = width / 2;
            Bitmap bmp = ImgUtils.scaleBitmap(ImgUtils.decodeResourceSafe(context.getResources(), R.drawable.pair_list_default),
                    width, height);
            imageLoader = new ImageLoader(context, bmp);

        }


        /**
         * Example: 20 dating items plus a party item give 21 rows; without a party the count is
         * 20.
         */
        @Override
        public int getCount() {
            // 约会活动
            return null != mOfflineActivityItem ? mDataSetModel.dataSet.size() + 1 : mDataSetModel.dataSet
                    .size();
        }

        /**
         * Returns the position itself, not the item, and getItemId does the same, so callers must
         * index mDataSetModel.dataSet themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Must agree with the extra row in getCount: only position 0 is the party header, and only
         * when a party item exists.
         */
        @Override
        public int getItemViewType(int position) {
            return mOfflineActivityItem != null && position == 0 ? 1 : 0;
        }

        /**
         * The list hands back recycled views of the same type, so each builder can cast the tag to
         * its own holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemViewType(position) == 1 ? buildPairHeaderView(position,
                    convertView) : buildDatingItemView(position, convertView);
        }

        /**
         * Uses the holder pattern. The first inflate finds the views, stores them in a
         * PairHeaderHolder tag and wires both click areas to the adapter; reused views only
         * rebind. Every visibility is set on each call because a recycled view keeps the state of
         * its previous binding.
         */
        public View buildPairHeaderView(int position, View convertView) {
            PairHeaderHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.home_date_pair_header_layout, null);
                holder = new PairHeaderHolder();
                holder.photoImage = (ImageView) convertView.findViewById(R.id.pair_photo);
                holder.newImage = (ImageView) convertView.findViewById(R.id.pair_new);
                holder.titleText = (TextView) convertView.findViewById(R.id.pair_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.pair_time_text);
                holder.boyCountText = (TextView) convertView.findViewById(R.id.pair_boy_count);
                holder.girlCountText = (TextView) convertView.findViewById(R.id.pair_girl_count);
                holder.addressText = (TextView) convertView.findViewById(R.id.pair_address_text);
                holder.countLayout = convertView.findViewById(R.id.pair_count_layout);
                holder.boyIconImage = (ImageView) convertView.findViewById(R.id.pair_count_icon_boy);
                holder.girlIconImage = (ImageView) convertView.findViewById(R.id.pair_count_icon_girl);
                convertView.findViewById(R.id.pair_lay).setOnClickListener(this);
                convertView.findViewById(R.id.pair_detail).setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (PairHeaderHolder) convertView.getTag();
            }
            holder.titleText.setText(context.getResources().getString(R.string.pair_activity_title,
                    mOfflineActivityItem.province, mOfflineActivityItem.title));

            // The count area shows only when at least one of the two limits is not the string "0".
            holder.countLayout.setVisibility(View.GONE);// 隐藏人数统计
            if (!TextUtils.equals(mOfflineActivityItem.maleLimit, "0")
                    || !TextUtils.equals(mOfflineActivityItem.femaleLimit, "0")) {
                holder.countLayout.setVisibility(View.VISIBLE);
                String mSex = Utils.getUserId(context);

                int sex = ProfileTableUtils.getGenderByUser(context, mSex);

                // All four count views are reset to VISIBLE first. Then a "0" male limit hides the
                // male side; otherwise a "0" female limit hides the female side.
                holder.boyCountText.setVisibility(View.VISIBLE);
                holder.boyIconImage.setVisibility(View.VISIBLE);
                holder.girlIconImage.setVisibility(View.VISIBLE);
                holder.girlCountText.setVisibility(View.VISIBLE);
                if (TextUtils.equals("0", mOfflineActivityItem.maleLimit)) {
                    holder.boyCountText.setVisibility(View.GONE);
                    holder.boyIconImage.setVisibility(View.GONE);
                } else {
                    if (TextUtils.equals("0", mOfflineActivityItem.femaleLimit)) {
                        holder.girlIconImage.setVisibility(View.GONE);
                        holder.girlCountText.setVisibility(View.GONE);
                    }
                }
                // The states "end" and "signUpEnd" use gray icons and text and show only the
                // limits.
                if (TextUtils.equals(mOfflineActivityItem.activityState, "end")
                        || TextUtils.equals(mOfflineActivityItem.activityState, "signUpEnd")) {
                    holder.boyIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);
                    holder.girlIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
                    holder.boyCountText.setTextColor(Color.parseColor("#7b7d81"));
                    holder.girlCountText.setTextColor(Color.parseColor("#7b7d81"));
                    holder.boyCountText.setText(mOfflineActivityItem.maleLimit);
                    holder.girlCountText.setText(mOfflineActivityItem.femaleLimit);
                } else if (TextUtils.equals(mOfflineActivityItem.activityState, "fullQuota")) {
                    if (sex == 1) {// male
                        holder.boyCountText.setTextColor(Color.parseColor("#7b7d81"));
                        holder.boyCountText.setText(mOfflineActivityItem.maleLimit);
                        holder.boyIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);
                        holder.girlCountText.setTextColor(Color.parseColor("#7b7d81"));
                        holder.girlIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
                        holder.girlCountText.setText(mOfflineActivityItem.femaleLimit);
                    } else {// female
                        holder.girlCountText.setTextColor(Color.parseColor("#7b7d81"));
                        holder.girlCountText.setText(mOfflineActivityItem.femaleLimit);
                        holder.girlIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
                        holder.boyCountText.setTextColor(Color.parseColor("#7b7d81"));
                        holder.boyIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);
                        holder.boyCountText.setText(mOfflineActivityItem.maleLimit);
                    }
                } else {
                    // Any other state shows colored icons and final/limit counts through the
                    // pair_signup_count string; for example, maleFinalCount 12 and maleLimit 30
                    // fill that format with 12 and 30.
                    holder.boyCountText.setTextColor(Color.parseColor("#76aee7"));
                    holder.boyIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_boy);
                    holder.girlIconImage.setBackgroundResource(R.drawable.module_publish_pair_count_girl);
                    holder.girlCountText.setTextColor(Color.parseColor("#ff8aa3"));
                    holder.boyCountText.setText(getResources().getString(R.string.pair_signup_count,
                            mOfflineActivityItem.maleFinalCount, mOfflineActivityItem.maleLimit));
                    holder.girlCountText.setText(getResources().getString(R.string.pair_signup_count,
                            mOfflineActivityItem.femaleFinalCount, mOfflineActivityItem.femaleLimit));
                }
            }

            // The new badge is hidden on every bind.
            holder.newImage.setVisibility(View.GONE);

            String mSex = Utils.getUserId(context);
            int sex = ProfileTableUtils.getGenderByUser(context, mSex);
            if (!mOfflineActivityItem.maleLimit.equals("0") && mOfflineActivityItem.femaleLimit.equals("0") && sex != 1) {
            } else if (mOfflineActivityItem.maleLimit.equals("0") && !mOfflineActivityItem.femaleLimit.equals("0") && sex == 1) {
            }

            // Loads the party photo with the adapter's scaled placeholder; the time and address
            // come straight from the party item.
            imageLoader.displayImage(mOfflineActivityItem.mobilePhoto, holder.photoImage);
            holder.timeText.setText(mOfflineActivityItem.prettyPartyTime);
            holder.addressText.setText(mOfflineActivityItem.address);
            return convertView;
        }

        /**
         * Builds a dating row. Reused views are fully rebound, and each optional part (applicant
         * avatars, location, VIP icon) is explicitly shown or hidden because views are recycled.
         */
        public View buildDatingItemView(int position, View convertView) {
            ListItemHolder holder = null;
            if (null == convertView) {
                L.debug(this, "xie age if");
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.date_home_list_item, null);
                holder = new ListItemHolder();
                holder.ageText = (TextView) convertView.findViewById(R.id.age);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.profile_icon);

                initCommonDatingHolder(convertView, holder);
                holder.infoFlowLayout = (RelativeLayout) convertView.findViewById(R.id.info_flow_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.heightText = (TextView) convertView.findViewById(R.id.height);
                holder.imageCountText = (TextView) convertView.findViewById(R.id.image_count);
                holder.locationView = convertView.findViewById(R.id.location_content);
                holder.vipIcon = (ImageView) convertView.findViewById(R.id.icon_name).findViewById(
                        R.id.vip_icon);

                holder.applyImage1 = (ImageView) convertView.findViewById(R.id.apply_image1);
                holder.applyImage2 = (ImageView) convertView.findViewById(R.id.apply_image2);
                holder.applyImage3 = (ImageView) convertView.findViewById(R.id.apply_image3);
                holder.joinText = (TextView) convertView.findViewById(R.id.date_list_join);
                holder.trendTimeText = (TextView) convertView.findViewById(R.id.time);
                holder.applyNumText = (TextView) convertView.findViewById(R.id.apply_num);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            // Shifts the list position to a data index; for example, with a party row, list
            // position 3 becomes dataSet index 2.
            if (mOfflineActivityItem != null) {
                position--;
            }
            // From here on, position is an index into mDataSetModel.dataSet. That same value is
            // stored as tag_position below and later indexes items again in onActivityResult.
            JSONDating data = mDataSetModel.dataSet.get(position);
            // The age label fills the index_user_age format with the poster's age.
            String text = String.format(this.context.getString(R.string.index_user_age),
                    data.user.age);
            if (null != holder) {
                if (null == holder.ageText) {
                }
                holder.ageText.setText(text);
                // The poster's avatar placeholder is chosen by sex, with 1 giving the male
                // drawable. A new loader is built on each bind with that placeholder and the
                // dimen-based size.
                int avatar = data.user.sex == 1 ? R.drawable.home_dynamic_male
                        : R.drawable.home_dynamic_female;

                int avatar_size = (int) Utils.dipToPx(this.context, this.context.getResources().getDimension(R.dimen.home_dynamic_avatar));
                ImageLoader avatarLoader = new ImageLoader(this.context, ImgUtils.decodeResourceSafe(this.context.getResources(), avatar));
                avatarLoader.setSize(avatar_size, avatar_size);
                avatarLoader.displayImage(data.user.avatar, holder.avatarImage);

                // 显示报名约会的图像
                ImageLoader femaleImageLoader = new ImageLoader(this.context, ImgUtils.decodeResourceSafe(this.context.getResources(), R.drawable.pointment__signed_female_default_ic));
                // Shows up to three applicant avatars, one per slot. A slot shows only when
                // applyUser has that index and the entry is non-null, and applicants with sex 1
                // get the male placeholder. A null applyUser hides all three.
                ImageLoader maleImageLoader = new ImageLoader(this.context, ImgUtils.decodeResourceSafe(this.context.getResources(), R.drawable.pointment__signed_male_default_ic));
                L.debug(this, "date apply user " + data.applyUser + "," + data.toString());
                if (null != data.applyUser) {
                    int count = data.applyUser.size();
                    if (count > 0 && data.applyUser.get(0) != null) {
                        holder.applyImage1.setVisibility(View.VISIBLE);
                        if (data.applyUser.get(0).sex == 1) {//男性
                            maleImageLoader.loadImage(data.applyUser.get(0).avatar, holder.applyImage1, true);
                        } else {
                            femaleImageLoader.loadImage(data.applyUser.get(0).avatar, holder.applyImage1, true);
                        }
                        // The listener is rebuilt with this row's data on each bind, so a recycled
                        // view never opens the previous row's applicant.
                        holder.applyImage1.setOnClickListener(new FirstApplicantClickListener(this, data));
                    } else {
                        holder.applyImage1.setVisibility(View.GONE);
                    }
                    if (count > 1 && data.applyUser.get(1) != null) {
                        holder.applyImage2.setVisibility(View.VISIBLE);
                        if (data.applyUser.get(1).sex == 1) {//男性
                            maleImageLoader.loadImage(data.applyUser.get(1).avatar, holder.applyImage2, true);
                        } else {
                            femaleImageLoader.loadImage(data.applyUser.get(1).avatar, holder.applyImage2, true);
                        }
                        holder.applyImage2.setOnClickListener(new SecondApplicantClickListener(this, data));
                    } else {
                        holder.applyImage2.setVisibility(View.GONE);
                    }
                    if (count > 2 && data.applyUser.get(2) != null) {
                        holder.applyImage3.setVisibility(View.VISIBLE);
                        if (data.applyUser.get(2).sex == 1) {//男性
                            maleImageLoader.loadImage(data.applyUser.get(2).avatar, holder.applyImage3, true);
                        } else {
                            femaleImageLoader.loadImage(data.applyUser.get(2).avatar, holder.applyImage3, true);
                        }
                        holder.applyImage3.setOnClickListener(new ThirdApplicantClickListener(this, data));
                    } else {
                        holder.applyImage3.setVisibility(View.GONE);
                    }
                } else {
                    holder.applyImage1.setVisibility(View.GONE);
                    holder.applyImage2.setVisibility(View.GONE);
                    holder.applyImage3.setVisibility(View.GONE);
                }
                // Example: applyCount 0 shows the first-applicant prompt, 3 shows "3人报名", and 5
                // shows "等5人报名".
                if (data.applyCount == 0) {//第一个
                    holder.applyNumText.setText("等你来第一个报名");
                } else if (data.applyCount < 4) {
                    holder.applyNumText.setText(data.applyCount + "人报名");
                } else {
                    holder.applyNumText.setText("等" + data.applyCount + "人报名");
                }

                String name = data.user.name;

                // vipType values other than 8 and 7 keep the common name color; the same two
                // values pick the icon further down.
                int nameTextColor = R.color.vip_common_name;
                if (data.user.vipType == 8) {
                    // svip用户
                    nameTextColor = R.color.vip_senior_name;
                } else if (data.user.vipType == 7) {
                    // vip用户
                    nameTextColor = R.color.vip_junior_name;
                }
                holder.nameText.setTextColor(this.context.getResources().getColor(nameTextColor));
                holder.nameText.setText(name);

                // Male posters (sex 1) show their salary text; everyone else shows their height.
                String salaryText = data.user.sex == 1 ? SalaryUtils.getSalaryText(context, data.salary) :
                    String.format(context.getString(R.string.index_user_height), data.user.height);
                holder.heightText.setText(salaryText);
                text = String.format(this.context.getString(R.string.index_image_count),
                        data.imageCount + "");
                holder.imageCountText.setText(text);
                // An empty distance hides both the text and the location_icon found through the
                // text's parent, so that icon must stay a sibling of the text in the layout.
                text = StringUtils.toText(data.distance);
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) holder.locationView).setText(text);
                    holder.locationView.setVisibility(View.VISIBLE);
                    ((View) holder.locationView.getParent()).findViewById(R.id.location_icon).setVisibility(
                            View.VISIBLE);
                } else {
                    holder.locationView.setVisibility(View.GONE);
                    ((View) holder.locationView.getParent()).findViewById(R.id.location_icon).setVisibility(
                            View.GONE);
                }

                if (data.user.vipType == 7) {
                    holder.vipIcon.setImageResource(R.drawable.vip_icon);
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else if (data.user.vipType == 8) {
                    holder.vipIcon.setImageResource(R.drawable.svip_icon);
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }

                // Passes the already shifted dataSet index, which updateSignWithTextview stores as
                // tag_position; onClick reads it back into mSingPosition. Status 0 gets the sign
                // button background, and any other status gets the signed one.
                updateSignWithTextview(
                        this.context,
                        data.dating.applyType,
                        data.dating.activityStatus,
                        holder.joinText,
                        position,
                        data.dating.activityStatus == 0 ? R.drawable.home_date_sign_btn_bg
                                : R.drawable.date_join_signed, true);
                // The row data is the tag that onClick reads for the join case.
                // updateSignWithTextview clears the listener for a non-zero status, but
                // setOnClickListener runs after it, so the text stays clickable and onClick
                // answers a repeat tap with date_join_repeat.
                holder.joinText.setTag(data);
                holder.joinText.setOnClickListener(this);

                holder.trendTimeText.setOnClickListener(this);
                // The report popup reads datingId from this Bundle tag.
                Bundle data2 = new Bundle();
                data2.putString("datingId", data.dating.id);
                holder.trendTimeText.setTag(data2);
                holder.trendTimeText.setText(PraiseHelper.formatTrendTime(data.lastTrendTime));

                // Fills the fields shared with initCommonDatingHolder; the content padding, 10dp
                // on the left and 8dp on top and bottom, is applied afterwards.
                setCommonDatingHolder(this.context, holder, data);
                holder.contentLayout.setPadding((int) Utils.dipToPx(this.context, 10.0F),
                        (int) Utils.dipToPx(this.context, 8.0F), 0,
                        (int) Utils.dipToPx(this.context, 8.0F));
                // The content area and the info area both carry the row data, and both open the
                // poster's profile in onClick.
                holder.contentLayout.setTag(data);
                holder.infoFlowLayout.setTag(data);
                holder.contentLayout.setOnClickListener(this);
                holder.infoFlowLayout.setOnClickListener(this);
            }

            return convertView;
        }

        /**
         * Runs startUploadAvatar on a new HandlerThread and quits that thread once the single
         * posted task has run.
         */
        private void startUploadAvatarPost(
                final Context context,
                final Fragment fragment) {
            final HandlerThread mThread = new HandlerThread("HandlerThread");
            mThread.start();
            Handler mHandler = new Handler(mThread.getLooper());
            mHandler.post(new Runnable() {
                public void run() {
                    startUploadAvatar(context, fragment);
                    mThread.quit();
                }
            });
        }

        /**
         * Opens UploadAvatarActivity in edit mode 1 through the fragment's startActivityForResult,
         * so the result arrives in onActivityResult under REQUEST_UPLOAD_AVATAR.
         */
        public void startUploadAvatar(final Context context, final Fragment fragment) {
            Intent it = new Intent(getActivity(), UploadAvatarActivity.class);
            it.putExtra("edit_avatar_mode", 1);
            startActivityForResult(it, REQUEST_UPLOAD_AVATAR);
        }

        /**
         * Dispatches on the clicked view's id. Each case relies on the tag that
         * buildDatingItemView or buildPairHeaderView stored on that view.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                // Opens NewProfileFragment for the tagged row's poster, with the poster's id and
                // name in the arguments.
                case R.id.info_flow_layout:
                case R.id.content_text_layout:
                    JSONDating hd = (JSONDating) v.getTag();
                    bundle.putString("user_id", hd.user.id);
                    bundle.putString("from", AnchorUtil.vipGuideEvents[0]);
                    bundle.putInt("from", 1);

                    bundle.putString("user_name", hd.user.name);
                    bundle.putString("from_index", "yuehui");
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(),
                            "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                    getActivity().startActivity(intent);
                    break;
                // Shows a small report dialog beside the tapped time text. Its window is anchored
                // top-left: x is the screen width minus the 154dp width minus an 8dp margin, and y
                // is the tapped view's top in the window. On a 1080px screen at density 3 that
                // gives 1080 - 462 - 24 = 594.
                case R.id.time:
                    View popup_view = LayoutInflater.from(context).inflate(R.layout.module_home_dynamic_more_window, null);
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(context);

                    ((ImageView) popup_view.findViewById(R.id.image)).setImageResource(R.drawable.rose_report);
                    ((TextView) popup_view.findViewById(R.id.text)).setText("举报信息");

                    AnchorUtil.report(getActivity(), "reportblack_click", "约会列表");

                    dialog.setContentView(popup_view);

                    // datingId comes from the Bundle tag set at bind time, or "" if it is missing;
                    // ReportClickListener receives the same Bundle.
                    bundle.putString("datingId", BundleUtils.getStringOrDefault((Bundle) v.getTag(), "datingId", ""));
                    popup_view.setTag(bundle);
                    popup_view.setOnClickListener(new ReportClickListener(this, dialog, bundle));

                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    Window w = dialog.getWindow();
                    WindowManager.LayoutParams params = w.getAttributes();
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.width = (int) Utils.dipToPx(context, 154.0f);
                    params.height = (int) context.getResources().getDimension(R.dimen.home_dynamic_more_h);
                    params.x = SystemUtils.getScreenWidthSafe(context) - params.width - (int) Utils.dipToPx(context, 8.0f);
                    params.y = location[1];
                    w.setAttributes(params);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    dialog.show();
                    break;
                // The checks run in order: own post, then a non-zero status (already applied or
                // closed), then applyType. An applyType of 1 means sign-up with a gift; any other
                // value means a direct apply.
                case R.id.date_list_join:
                    JSONDating homeDating = (JSONDating) v.getTag();
                    if (homeDating.user.id.equals(Utils.getUserId(context))) {
                        ToastUtils.show(context, R.string.date_mine_error);
                        break;
                    }
                    if (homeDating.dating.activityStatus != 0) {
                        ToastUtils.show(context, R.string.date_join_repeat);
                        break;
                    }

                    // Gift sign-up needs the gift list. When mIds is null or empty, the tap only
                    // starts a reload (or shows a network toast), and the user must tap again.
                    if (homeDating.dating.applyType == 1) {
                        if (null != mIds && !mIds.isEmpty()) {
                            mSignView = (TextView) v;
                            L.debug(this, "sign1 " + mSingPosition);
                            // Saved so onActivityResult can update this row: mSignView is the
                            // tapped text, and mSingPosition is the dataSet index that
                            // updateSignWithTextview stored.
                            mSingPosition = (Integer) v.getTag(R.id.tag_position);
                            AnchorUtil
                                    .report(getActivity(), "APPLY_DATE", "列表页送礼物");
                            // The six gift lists are passed together and must stay in the same
                            // order.
                            mSignWithGiftDialog = new SignWithGiftDialog(context,
                                    mCounts, mNames, mPrices, mOriginalPrice, mIds, mResIds, homeDating.dating.id, homeDating.user.id,
                                    new NoGiftClickListener(this));
                            mSignWithGiftDialog.setVipType(mVipType);
                            mSignWithGiftDialog.getDialog().show();
                        } else {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                ToastUtils.show(context, R.string.loading_gift_info);
                                requestGiftInfo();
                            } else {
                                ToastUtils.show(context, R.string.top_net_error);
                            }
                        }
                    } else {

                        // The constructor gets the HomeDating to update on success; the dating id
                        // goes in as the single execute parameter.
                        new ApplyDatingTask(v, homeDating.dating).execute(homeDating.dating.id);
                    }
                    break;
                // The party header has two click areas: the whole header opens the party list, and
                // the detail button opens this party with its id and photo.
                case R.id.pair_lay:
                    AnchorUtil.report(getActivity(), "Official_date",
                            "查看更多");
                    Intent intent2 = SingleFragmentHelper.createIntentByName(getActivity(),
                            PairListFragment.class.getName(), "PairListFragment",
                            null, null, BaseFragmentActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.pair_detail:
                    AnchorUtil.report(getActivity(), "Official_date",
                            "点击详情");
                    bundle = new Bundle();
                    bundle.putString("partyId", mOfflineActivityItem.id);
                    bundle.putString("pair_key_from", "yuehuiliebiao");
                    bundle.putString("partyPhotoUrl", mOfflineActivityItem.mobilePhoto);
                    intent2 = SingleFragmentHelper.createIntentByName(getActivity(),
                            PairFragment.class.getName(), "PairFragment", bundle,
                            null, BaseFragmentActivity.class);
                    startActivity(intent2);
                    break;
            }
        }

        /**
         * Posts the apply request off the main thread. onPostExecute then updates the tapped text
         * and the in-memory HomeDating on the main thread.
         */
        public class ApplyDatingTask extends AsyncTask<Object, Object, Object> {

            private TextView statusView;
            JSONDateHomeList.HomeDating homeDating;

            public ApplyDatingTask(View v, Object jsonDating) {
                statusView = (TextView) v;
                homeDating = (JSONDateHomeList.HomeDating) jsonDating;
            }

            @Override
            protected Object doInBackground(Object... params) {
                return requestApplyDating(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onApplyResult((JSONAddDate) result);
            }

            /**
             * Sends the dating id and the access_token from Utils.getUserId. Returns null when the
             * response is empty, cannot be parsed or parses to null; onApplyResult then does
             * nothing and the text stays unchanged.
             */
            protected JSONAddDate requestApplyDating(Object... params) {
                List<NameValuePair> hps = new ArrayList<NameValuePair>();
                hps.add(new BasicNameValuePair("datingId", (String) params[0]));
                hps.add(new BasicNameValuePair("access_token", Utils.getUserId(DatingListFragment.DatingAdapter.this.context)));

                String json = HttpUtils.postFormLegacy(DatingListFragment.DatingAdapter.this.context,
                        ApiUrls.APPLY_DATING, hps);

                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        JSONAddDate data = gson.fromJson(json, JSONAddDate.class);
                        if (data != null) {
                            return data;
                        }
                    } catch (Exception e) {
                        L.error(e);
                    }
                }

                return null;
            }

            /**
             * result.code must be numeric, because Integer.parseInt runs before the success check.
             * Success, avatar upload, blocked, overtime, VIP, already signed and any other code
             * each get their own handling. Success, overtime and VIP also change activityStatus on
             * the model, so later rebinds show the same state.
             */
            protected void onApplyResult(JSONAddDate result) {
                if (result != null) {
                    int code = Integer.parseInt(result.code);
                    if (result.isSuccess()) {
                        AnchorUtil.report(getActivity(), "APPLY_DATE", "列表页");
                        // Success marks status 1, then shows the one-time remind dialog or a toast
                        // through showRemindDialog.
                        updateSignWithTextview(DatingListFragment.DatingAdapter.this.context, homeDating.applyType, 1, statusView, 0, R.drawable.date_join_signed, true);
                        homeDating.activityStatus = 1;
                        showRemindDialog(getActivity());
                    } else if (code == ERROR_UPLOAD_AVATAR) {
                        DatingAdapter.this.startUploadAvatarPost(getActivity(), DatingListFragment.this);
                        AnchorUtil
                                .report(getActivity(), "uploadavatar", "uploadavatar_dating");
                    } else if (code == ERROR_BEEN_BLOCKED) {
                        ToastUtils.show(getActivity(), R.string.date_black);
                    } else if (code == ERROR_BEEN_OVERTIME || code == ERROR_BEEN_VIP) {
                        if (code == ERROR_BEEN_OVERTIME) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                            dialog.setTitleText(R.string.date_outtime_remind);
                            dialog.setMessageText(R.string.date_outtime_msg);
                            dialog.setPositiveButton(R.string.positive_button, null);
                            dialog.show();
                        } else if (code == ERROR_BEEN_VIP) {
                            ToastUtils.showMessage(DatingListFragment.DatingAdapter.this.context, result.apiErrorMessage);
                        }
                        updateSignWithTextview(DatingListFragment.DatingAdapter.this.context, homeDating.applyType, 2, statusView, 0, R.drawable.date_join_signed, true);
                        homeDating.activityStatus = 2;
                    } else if (code == ERROR_ALREADY_SIGNED) { //已经报名过
                        updateSignWithTextview(DatingListFragment.DatingAdapter.this.context, homeDating.applyType, 1, statusView, 0, R.drawable.date_join_signed, true);
                        ToastUtils.showMessage(DatingListFragment.DatingAdapter.this.context, result.apiErrorMessage);
                    } else {
                        updateSignWithTextview(DatingListFragment.DatingAdapter.this.context, homeDating.applyType, 2, statusView, 0, R.drawable.date_join_signed, true);
                        statusView.setText(R.string.date_join_over);
                        ToastUtils.showMessage(DatingListFragment.DatingAdapter.this.context, result.apiErrorMessage);
                    }
                }
            }
        }

    }

    /**
     * Posting to a new Handler runs OutsideClickTask after the current touch event finishes, on
     * the thread that created the handler.
     */
    @Override
    public void onOutSideClick() {
        if (mPopuWindow.isShowing()) {
            new Handler().post(new OutsideClickTask(this));
        }
    }

    /**
     * A resultCode of 0 (Activity.RESULT_CANCELED) only closes the gift dialog for PRESEND_GIFT.
     * Other result codes are matched per request: 2 and 3 for PRESEND_GIFT, and 2139 for
     * REQUEST_UPLOAD_AVATAR.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.debug(this, "datinglistfragment onActivityResult() requestCode: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                if (requestCode == PRESEND_GIFT) {
                    if (null != mSignWithGiftDialog) {
                        mSignWithGiftDialog.dismiss();
                    }
                }

                break;
            default:
                switch (requestCode) {
                    case PRESEND_GIFT:
                        if (resultCode == 2) {
                            Bundle bundle = new Bundle();
                            // mSingPosition is already a dataSet index, so no party-row offset is
                            // subtracted; the list must not have reloaded since the dialog opened,
                            // or the index may point at another row. Starts the SIGN loader with
                            // the dating id, the receiver's id and the chosen gift.
                            bundle.putString("extendId", mDataSetModel.dataSet.get(mSingPosition).dating.id);
                            bundle.putString("receiveUserId", mDataSetModel.dataSet.get(mSingPosition).user.id);
                            bundle.putString("giftId", mSignWithGiftDialog.getGiftId());
                            startMapLoader(SIGN, bundle);
                        } else if (resultCode == 3) {
                            ToastUtils.showMessage(getActivity(), "已报名，多私信能增加成功率哦");
                            mSignWithGiftDialog.setSigned(true);
                            mDataSetModel.dataSet.get(mSingPosition).dating.activityStatus = 1;
                            mSignView.setText(getActivity().getResources()
                                    .getStringArray(R.array.date_status)[mDataSetModel.dataSet
                                    .get(mSingPosition).dating.activityStatus]);
                            updateSignWithTextview(getActivity(), 1, 1, mSignView, mSingPosition,
                                    R.drawable.date_join_signed, true);
                        }
                        break;
                    // The message is shown through notifyTaskComplete only when the result Intent
                    // carries a non-empty "msg".
                    case REQUEST_UPLOAD_AVATAR:
                        if (resultCode == 2139) {
                            //上传头像返回
                            AnchorUtil.report(getActivity(), "uploadavatar", "uploadedavatar_dating");
                            if (data != null) {
                                String msg = data.getStringExtra("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    notifyTaskComplete(getActivity(), msg, true);
                                }
                            }
                        }
                        break;
                }
                break;
        }

    }

    public static final int SING_WITH_GIFT = 1;

    /**
     * REQUEST_UPLOAD_AVATAR and PRESEND_GIFT are request codes matched in onActivityResult; SIGN
     * and GET_GIFT_LIST are loader ids passed to startMapLoader.
     */
    public static final int REQUEST_UPLOAD_AVATAR = 500;
    public static final int SIGN = 501;
    public static final int PRESEND_GIFT = 502;
    public static final int GET_GIFT_LIST = 503;
    public static final int REPORT_DATING = 504;

    /**
     * Gift data handed to SignWithGiftDialog. An empty mIds makes a gift sign-up tap reload the
     * list instead of opening the dialog.
     */
    ArrayList<String> mCounts = new ArrayList<String>();
    ArrayList<String> mNames = new ArrayList<String>();
    ArrayList<String> mPrices = new ArrayList<String>();
    ArrayList<String> mOriginalPrice = new ArrayList<String>();
    ArrayList<String> mIds = new ArrayList<String>();
    ArrayList<Integer> mResIds = new ArrayList<Integer>();
    public static final int[] ids = {
            R.drawable.rose1,
            R.drawable.rose2, R.drawable.rose2, R.drawable.rose3, R.drawable.rose3,
            R.drawable.rose4, R.drawable.rose4};
    HashMap<String, Integer> mImageIds = new HashMap<String, Integer>();
    /**
     * Checked in onOutSideClick before the dismiss task is posted.
     */
    OutsideClickPopup mPopuWindow;
    int mVipType;
    TextView mSignView;
    /**
     * dataSet index (not list position) of the row whose gift dialog opened last; onActivityResult
     * reads it.
     */
    int mSingPosition;
    SignWithGiftDialog mSignWithGiftDialog;
    /**
     * Server codes compared with the parsed result code in onApplyResult.
     */
    private static final int ERROR_BEEN_OVERTIME = 3102;
    private static final int ERROR_BEEN_VIP = 3110;
    private static final int ERROR_UPLOAD_AVATAR = 547;
    private static final int ERROR_BEEN_BLOCKED = 573;
    private static final int ERROR_ALREADY_SIGNED = 3106; // 已经报名过

    /**
     * The first call for an id creates the loader with initLoader, and later calls use
     * restartLoader so the new args replace the old ones. forceLoad then starts the load at once,
     * so each call issues a fresh request.
     */
    final void startMapLoader(int id, Bundle args) {
        Loader<HashMap<String, Object>> loader = getLoaderManager().getLoader(id);
        if (loader == null) {
            loader = getLoaderManager().initLoader(id, args, mMapLoaderCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(id, args, mMapLoaderCallbacks);
        }
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * Receives the results of every loader started through startMapLoader.
     */
    private LoaderManager.LoaderCallbacks<HashMap<String, Object>> mMapLoaderCallbacks = new GiftLoaderCallbacks(this);

    /**
     * View cache for a dating row, filled by buildDatingItemView and initCommonDatingHolder.
     * titleView is declared as a View but holds a TextView, and setCommonDatingHolder casts it
     * back.
     */
    public static class ListItemHolder {
        public TextView ageText;
        public ImageView avatarImage;
        public RelativeLayout contentLayout;
        public View titleView;
        public TextView timeText;
        public TextView payText;
        public TextView locationText;
        public TextView detailText;
        public RelativeLayout detailLayout;

        public RelativeLayout infoFlowLayout;
        public TextView nameText;
        public TextView heightText;
        public TextView imageCountText;
        public View locationView;
        public ImageView vipIcon;
        public TextView joinText;
        public TextView trendTimeText;
        public TextView applyNumText;

        public ImageView applyImage1;
        public ImageView applyImage2;
        public ImageView applyImage3;
    }


    /**
     * Shows the remind dialog only while the "date_post_remind" preference is true (its default),
     * and clears the preference before showing it, so later calls show only the toast.
     */
    public static void showRemindDialog(Context context) {
        if (PrefHelper.getBoolean2("date_post_remind", true)) {
            PrefHelper.putBoolean3("date_post_remind", false);
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.setTitleText(R.string.apply_remind);
            dialog.setMessageText(R.string.apply_remind_text);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.date_post, new DatePostClickListener(context));
            dialog.show();
        } else {
            ToastUtils.show(context, R.string.dating_bingo_toast);
        }
    }

    /**
     * Blocking request for one page. cursorType 0 asks for the first page with cursor "0"; any
     * other value continues from lastCursor. Returns null on an empty response, a parse error or a
     * non-success result, which onLoadFinished treats as no data.
     */
    @Override
    public BaseDataSetFragment.DataSetResult<JSONDating> requestDataFromNetSync(
            DataSetModel<JSONDating> model, int cursorType) {
        List<NameValuePair> hps = new ArrayList<NameValuePair>();
        hps.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        hps.add(new BasicNameValuePair("pageSize", "20"));
        if (cursorType == 0) {
            hps.add(new BasicNameValuePair("cursor", "0"));
        } else {
            hps.add(new BasicNameValuePair("cursor", lastCursor));
        }
        // 获取keyfrom

        String keyFrom = PrefHelper.getString2(DATING_KEY_FROM, "");
        // The stored keyfrom is consumed: an empty value becomes "shouye", and the preference is
        // left blank afterwards. A value stored elsewhere therefore goes out with one request
        // only, and later requests send "shouye".
        if ("".equals(keyFrom)) {
            PrefHelper.putString3(DATING_KEY_FROM, "shouye");
            keyFrom = "shouye";
        }
        PrefHelper.putString3(DATING_KEY_FROM, "");
        if (!TextUtils.isEmpty(keyFrom)) {
            hps.add(new BasicNameValuePair("keyfrom", keyFrom));
        }
        // Posts the access token, page size 20, the cursor and any keyfrom to the dating list
        // endpoint.
        String json = HttpUtils.postFormLegacy(getActivity(), ApiUrls.DATING_LIST, hps);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                JSONDateHomeList data = gson.fromJson(json, JSONDateHomeList.class);
                if (data != null && data.isSuccess()) {
                    L.debug(this, "xie success");
                    return data;
                }
            } catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }

    /**
     * handleBack comes from the base class; the activity is finished only when handleBack returns
     * false.
     */
    @Override
    public void onBackClick() {
        if (!handleBack()) {
            getActivity().finish();
        }
    }

    @Override
    public void setActionBar() {
        mActionBarHelper.setTitleRes(R.string.date_name_index);
        mActionBarHelper.addActionButton(ACTION_PUBLISH, R.string.dating_launch);
    }

    /**
     * The publish action opens DateLaunchFragment; super.onActionClick runs for every action, this
     * one included.
     */
    @Override
    public void onActionClick(int action, int position) {
        switch (action) {
            case ACTION_PUBLISH:
                AnchorUtil
                        .report(getActivity(), "CREATE_DATE", "导航栏");
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                        DateLaunchFragment.class.getName(), "DateLaunchFragment",
                        null, null, BaseFragmentActivity.class));
                break;
        }
        super.onActionClick(action, position);
    }

    @Override
    public int getSaveItemCount() {
        return 10;
    }

    /**
     * Saves the banners and party item here so the next onCreate can restore them, then releases
     * the ad view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveOfflineActivity();
        adView.release();
    }

    /**
     * Loader whose loadData returns the gift list map from ProfileGiftQuery.getGiftList.
     */
    public static class GetGiftList extends BaseAsyncTaskLoader {

        Context context;

        public GetGiftList(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Object loadData() {
            return fetchGiftList();
        }

        public HashMap<String, Object> fetchGiftList() {
            return ProfileGiftQuery.getGiftList(context);
        }

    }

    /**
     * Loader for a gift sign-up. loadData passes userId before extendId to
     * ProfileGiftQuery.signWithGift, the reverse of the constructor's order.
     */
    public static class SignWithGift extends BaseAsyncTaskLoader {

        Context context;
        String extendId;
        String userId;
        String giftId;

        public SignWithGift(Context context, String extendId, String userId, String giftId) {
            super(context);
            this.context = context;
            this.extendId = extendId;
            this.userId = userId;
            this.giftId = giftId;
        }

        @Override
        public Object loadData() {
            return fetchSignWithGift();
        }

        public HashMap<String, Object> fetchSignWithGift() {
            return ProfileGiftQuery.signWithGift(context, userId, extendId, giftId);
        }
    }

    /**
     * Loader that reports a dating by id and report type through ProfileGiftQuery.reportDating.
     */
    public static class ReportDating extends BaseAsyncTaskLoader {

        Context context;
        String datingId;
        int reportType;

        public ReportDating(Context context, String datingId, int reportType) {
            super(context);
            this.context = context;
            this.datingId = datingId;
            this.reportType = reportType;
        }

        @Override
        public Object loadData() {
            return fetchReport();
        }

        public HashMap<String, Object> fetchReport() {
            return ProfileGiftQuery.reportDating(context, datingId, reportType);
        }
    }

    /**
     * View cache for the party header row, stored as the convert view's tag.
     */
    private static class PairHeaderHolder {
        public ImageView photoImage;
        public ImageView newImage;
        public TextView titleText;
        public TextView timeText;
        public TextView addressText;
        public TextView boyCountText;
        public TextView girlCountText;
        public View countLayout;
        public ImageView boyIconImage;
        public ImageView girlIconImage;
    }

    /**
     * Must run on a new row view before setCommonDatingHolder, which uses these fields without
     * null checks.
     */
    public static void initCommonDatingHolder(View convertView, ListItemHolder holder) {
        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_text_layout);
        holder.titleView = (TextView) convertView.findViewById(R.id.date_title1);
        holder.payText = (TextView) convertView.findViewById(R.id.date_pay);
        holder.timeText = (TextView) convertView.findViewById(R.id.date_time);
        holder.locationText = (TextView) convertView.findViewById(R.id.date_location);
        holder.detailText = (TextView) convertView.findViewById(R.id.date_detail);
        holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.date_detail_lay);
    }

    /**
     * datingType and timeType index string arrays directly, so an out-of-range value throws.
     * payType is read inside a try, so a bad value leaves the previous text on a recycled view.
     * timeType 2 uses the formatted specialTime instead of the array, and a null or empty
     * description hides the detail area.
     */
    public static void setCommonDatingHolder(Context context, ListItemHolder holder, JSONDating data) {
        ((TextView) holder.titleView).setText(context.getResources().getStringArray(R.array.date_type)[data.dating.datingType]);
        try {
            holder.payText.setText(context.getResources().getStringArray(R.array.date_pay)[data.dating.payType]);
        } catch (Exception e) {
        }
        if (data.dating.timeType == 2) {
            holder.timeText.setText(DateFormatUtils.formatSpecialTime(data.dating.specialTime));
        } else {
            holder.timeText.setText(context.getResources().getStringArray(R.array.date_time)[data.dating.timeType]);
        }

        SpannableString spannable = TextFormatter.getInstance(context).format(data.dating.address,
                holder.locationText);
        holder.locationText.setText(spannable);
        if (data.dating.desc != null && !data.dating.desc.equals("")) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            spannable = TextFormatter.getInstance(context).format(data.dating.desc, holder.detailText);
            holder.detailText.setText(spannable);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null view makes this a no-op. position is stored as tag_position for onClick. applyType 1
     * uses the gift status strings and a rose icon (the active rose only at status 0 when
     * clickable, and no icon at status 2); other types use date_status and no icon. activityStatus
     * must be a valid index into those arrays.
     */
    public static void updateSignWithTextview(Context context, int applyType, int activityStatus,
                                               TextView view, Object position, int background, boolean clickable) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.tag_position, position);
        L.debug(context, "updateSignWithTextview " + applyType + "," + activityStatus + "," + view);
        if (applyType == 1) {
            Drawable drawable = context.getResources().getDrawable((activityStatus == 0 && clickable) ? R.drawable.rose : R.drawable.rose_signed);
            view.setCompoundDrawablesWithIntrinsicBounds(activityStatus == 2 ? null : drawable,
                        null, null, null);
            view.setCompoundDrawablePadding((int) Utils.dipToPx(context, 4.0f));
            view.setText(context.getResources().getStringArray(R.array.date_with_gift_status)[activityStatus]);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            view.setText(context.getResources().getStringArray(R.array.date_status)[activityStatus]);
        }
        // Status 0 gets the red text color; every other status gets the fixed color below.
        if (activityStatus == 0) {
            view.setTextColor(context.getResources().getColor(R.color.red_color));
        } else {
            view.setTextColor(0x7f7b7d81);
        }
        // The background is applied only when one is given and the view is clickable. A
        // non-clickable view instead gets a fixed text color that overrides the one above, and a
        // clickable view gets 10dp padding on each side.
        if (background != 0 && clickable) {
            view.setBackgroundResource(background);
        }

        if (!clickable) {
            view.setTextColor(0xff7b7d81);
        } else {
            view.setPadding((int) Utils.dipToPx(context, 10.0f), 0, (int) Utils.dipToPx(context, 10.0f), 0);
        }

        view.setGravity(Gravity.CENTER);

        // Any non-zero status drops the click listener; a caller that sets a listener afterwards
        // keeps it.
        if (activityStatus != 0) {
            view.setOnClickListener(null);
        }
    }

    /**
     * Returns true when it showed a message. Code "573" (the value of ERROR_BEEN_BLOCKED, compared
     * as a string) shows the blocked tip; otherwise a non-blank message is shown as it is.
     */
    public static boolean handleSignUpDateCode(Context context, String code, String message) {
        boolean isIn = false;
        if (Utils.isStringEqualSafe(code, "573")) {
            isIn = true;
            ToastUtils.show(context, R.string.be_balcked_tip);
        } else if (Utils.isNotBlank(message)) {
            isIn = true;
            ToastUtils.showMessage(context, message);
        }
        return isIn;
    }

}
