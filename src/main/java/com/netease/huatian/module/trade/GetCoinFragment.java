/*
 * Shows a coin-purchase screen whose page is built from a task-and-recharge list loaded in the
 * background, and routes each row's button either to a task flow or to an order-confirmation
 * screen. Every load goes through startLoad, and onLoadFinished stores the result in mData and
 * calls updateViews, which rebuilds the gallery page and the coin count. In buy-service mode the
 * arguments give a starting balance and debt; each reload subtracts the balance gained from the
 * debt, and the activity finishes with RESULT_COIN_ENOUGH once the debt reaches zero or less.
 * Results from child screens come back through onActivityResult, which usually triggers another
 * reload.
 */
package com.netease.huatian.module.trade;

import android.animation.Animator;
import com.netease.huatian.common.utils.view.ResUtil;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGetCoinByTask;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList.JSONRechargeItem;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList.JSONTaskItem;
import com.netease.huatian.jsonbean.MyWelfareResult;
import com.netease.huatian.jsonbean.PurchaseElkBean;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.module.welcome.VerificationWebFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.PathUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.SlideOnePageGallery;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * This screen lists recharge packs and coin tasks. When opened with "buy_service" (default true) it
 * also tracks a service purchase, closing with RESULT_COIN_ENOUGH once the balance gained covers
 * the debt.
 */
public class GetCoinFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<JSONBase>, SlideOnePageGallery.OnScrollFinished{
    /**
     * Loader ids used by startLoad and onCreateLoader; onDestroy destroys all three.
     */
    private static final int LOADER_TASK = 0;
    private static final int LOADER_GET_COIN = 1;
    private static final int LOADER_SET_AVATAR = 2;
    private MyGalleryAdapter mAdapter;
    private JSONTaskAndRechargeList mData;
    /**
     * Request codes that onActivityResult switches on; REQUEST_CROP is matched but does nothing.
     */
    private static final int REQUEST_TASK = 1;
    private static final int REQUEST_SET_AVATAR = 2;
    private static final int REQUEST_CROP = 3;
    private static final int REQUEST_PAY = 4;
    private static final long DURATION = 300;
    public static final String TASK_TYEP_INVITE = "invite";

    /**
     * Fixed row count for each list page; buildList pads shorter lists with invisible rows and
     * drops entries beyond this count.
     */
    private static final int MAX_ITEM_COUNT = 5;
    private View mMaskView;
    private SlideOnePageGallery mGallery;
    private LinearLayout mWelfareDescribeLayout;
    private ImageView mShowDescribeButton;
    private View mRoot;
    private final int GET_COIN_REFRESH = 11;
    /**
     * Index of the gallery page last reported by the switch listener; compared with the new index
     * to detect a page change.
     */
    private int mPosition = 0;
    private boolean mMask = false;
    private LinearLayout mInfo_layout;
    /**
     * Set from the "balance" and "debt" arguments only in buy-service mode, so both stay null
     * otherwise; updateViews moves mDebet down by each balance increase.
     */
    private Integer mBalance;
    private Integer mDebet;
    /**
     * Whether the recharge pack picked last covers the current debt; onClick sets it and the
     * REQUEST_PAY result reads it to decide between reloading and finishing.
     */
    private boolean isEnough = true;
    public static final int RESULT_COIN_ENOUGH = 2;
    public static final int RESULT_PAID = 3;
	public static final int RESULT_COIN_UPDATE = 4;
    public static final String PRODUCT = "product";
    public static final String PRICE = "price";
    private String mDealId = null;
    /**
     * Value passed on as "vipfrom"; when empty, onClick passes the deal id in its place.
     */
    private String mPayFrom = "";
    private boolean mPageChanged = false;
    private String mBuyFrom;

    /**
     * Builds one gallery page for index pos: 1 takes the repeatable tasks, 2 the newcomer tasks,
     * and 0 or any other value the recharge list. The page always holds MAX_ITEM_COUNT rows so
     * pages keep one height, with 5dp side padding. The desc value is read from mData but is not
     * placed in the page.
     */
    private View buildList(int pos){
        FragmentActivity mActivity= getActivity();
        ArrayList<?> data = null;
        String desc = null;
        switch (pos){
            case 1:
                data = mData.repeatableTasks;
                desc = mData.repeatableTasksDesc;
                break;

            case 2:
                data = mData.newComerTasks;
                desc = mData.newComerTasksDesc;
                break;

            case 0:
            default:
                data = mData.rechargeList;
                desc = mData.rechargeListDesc;
                break;
        }

        RelativeLayout root = new RelativeLayout(mActivity);

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        int count = data.size();
        boolean isLast = false;
        Object obj = null;
        // With 3 items, rows 0..2 carry data, row 2 is marked last, and rows 3 and 4 get a null
        // item, which getListItem returns as an invisible placeholder. With an empty list count-1
        // is -1, so no row is marked last.
        for (int i = 0; i < MAX_ITEM_COUNT; i++){
            obj = null;
            if (i < count){
                obj = data.get(i);
            }

            // isLast is never reset, so it stays true for the placeholder rows after the last real
            // item; getListItem returns those before reading it.
            if (i == count -1){
                isLast = true;
            }

            layout.addView(getListItem(obj, i, pos, isLast));
        }
        int pxValue5dp = Utils.dipToPx(mActivity, 5);
        layout.setPadding(pxValue5dp, 0, pxValue5dp, 0);
        root.addView(layout);
        return root;
    }

    /**
     * Photo source state read by getPath: a source of 1 means the photo comes from mPhotoUri,
     * anything else means it comes from the result intent.
     */
    protected Uri mPhotoUri;
    protected int mSource = 0;

    /**
     * Resolves a picked image to a file path through PhotoHelper; returns null when the intent or
     * its data URI is missing.
     */
    private String getGallyPath(Intent data){
        String path = null;
        if(data != null && data.getData() != null){
            Uri u = data.getData();
            path = PhotoHelper.getPathFromUri(getActivity(), u);
        }
        return path;
    }

    /**
     * Returns the file path for mPhotoUri only when the source is 1, and clears mPhotoUri so a
     * second call returns null.
     */
    private String getCameraPath(){
        String path = null;
        if(mSource == 1 && mPhotoUri != null){
            path = PathUtils.getPath(getContext(), mPhotoUri);
            mPhotoUri = null;
        }
        return path;
    }

    /**
     * Chooses the camera path when mSource is 1 and otherwise reads the gallery path from the
     * result intent.
     */
    private String getPath(Intent data){
        if(mSource == 1){
            return getCameraPath();
        }else{
            return getGallyPath(data);
        }
    }

    private void getTaskList(){
        startLoad(LOADER_TASK, null);
    }

    /**
     * Asks the server to grant coins for a finished task of the given type; the type travels in
     * the loader bundle under "type", which onCreateLoader requires.
     */
    private void getCoinByTask(String type){
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        startLoad(LOADER_GET_COIN, bundle);
    }

    /**
     * Builds a white 14dp label on the flag background, laid out for a RelativeLayout 2dp from the
     * left and 12dp from the top; a null text is shown as "empty".
     */
    private View getFlagView(Context context, String text) {
        TextView flagView = new TextView(context);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        flagView.setTextColor(0xffffffff);
        flagView.setText(text == null ? "empty" : text);
        flagView.setBackgroundResource(R.drawable.get_coin_flag);
        flagView.setPadding(Utils.dipToPx(context, 10), Utils.dipToPx(context, 4), Utils.dipToPx(context, 16),
                Utils.dipToPx(context, 4));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.dipToPx(context, 2);
        params.topMargin = Utils.dipToPx(context, 12);
        flagView.setLayoutParams(params);
        return flagView;
    }

    /**
     * Measures the view with UNSPECIFIED specs on both axes, so the result is the height the view
     * asks for with no parent limit.
     */
    public static int getHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Read from the "buy_service" argument in initViews; when true the info panel is shown and
     * updateViews tracks the debt.
     */
    private boolean isBuyService = true;

    /**
     * Builds the balance string, with an empty balance shown as "0", then sizes every character
     * except the last at 30dp and the last one at 15dp.
     */
    private void updateBannerView(String balance) {
        if (TextUtils.isEmpty(balance)) {
            balance = "0";
        }
        SpannableString str = new SpannableString(getString(
                R.string.account_balance_content, balance));
        int len = str.length();
        AbsoluteSizeSpan amountSpan = new AbsoluteSizeSpan(30, true);
        str.setSpan(amountSpan, 0, len - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(15, true);
        str.setSpan(unitSpan, len - 1, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Inflates one row for either a JSONTaskItem or a JSONRechargeItem; a null obj returns an
     * invisible row that only takes up space. The money button's tags carry what onClick needs:
     * the task object for tasks, and the product name, price, id and coin count for recharge
     * packs.
     */
    private View getListItem(Object obj, int position, int id, boolean isLast){
        FragmentActivity activity= getActivity();
        View item = activity.getLayoutInflater().inflate(R.layout.module_trade_suite_item, null);

        //空项
        if (obj == null){
            item.setVisibility(View.INVISIBLE);
            return item;
        }

        //obj有两种情况，JSONTaskItem,JSONRechargeItem
        boolean isTask = false;
        if (obj instanceof JSONTaskItem){
            isTask = true;
        }else {
            isTask = false;
        }

        JSONTaskItem task = null;
        JSONRechargeItem recharge = null;
        if (isTask){
            task = (JSONTaskItem)obj;
        }else {
            recharge = (JSONRechargeItem)obj;
        }

        int topMargin = 0;

        TextView moneyTv = (TextView)item.findViewById(R.id.money_text);
        TextView iconTv  = (TextView)item.findViewById(R.id.icon_num);
        TextView desTv   = (TextView)item.findViewById(R.id.dicount_text);
        TextView lineTv  = (TextView)item.findViewById(R.id.under_line);

        moneyTv.setOnClickListener(this);

        if (isTask){
            moneyTv.setTag(task);
            moneyTv.setBackgroundResource(R.drawable.blue_btn_selector);
            iconTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            topMargin = Utils.dipToPx(getActivity(), 5);
            iconTv.setPadding(0, topMargin, 0, 0);
            iconTv.setText(task.name);

            // A missing formatter or a format string that does not fit its arguments is logged and
            // leaves the description empty, so a bad server item still yields a row.
            String desc = "";
            try {
                desc = String.format(task.descFormatter, task.formatString);
            } catch (IllegalFormatException exception) {
                L.error(exception);
            } catch (NullPointerException exception) {
                L.error(exception);
            }

            desTv.setText(desc);

            moneyTv.setText(task.getButtonText(getResources()));
            moneyTv.setEnabled(task.isButtonEnabled());
            // Only on the repeatable-task page (id 1), and not for invite tasks, the button loses
            // its background: state 0 shows orange text and state 2 grey text, while other states
            // keep the blue selector.
            if (id == 1 && !TASK_TYEP_INVITE.equals(task.type)) {
                int state = task.getState();
                if (state == 0) {
                    moneyTv.setBackgroundColor(0);
                    moneyTv.setTextColor(0xfffbad41);
                }
                if (state == 2) {
                    moneyTv.setBackgroundColor(0);
                    moneyTv.setTextColor(0xffb0b3b8);
                }
            }

            topMargin = Utils.dipToPx(getActivity(), 5);
            iconTv.setPadding(0, topMargin, 0, 0);
            iconTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            iconTv.setText(task.name);
            View textUnit = item.findViewById(R.id.unit);
            textUnit.setVisibility(View.GONE);
            // task items get no top padding on the item itself
            topMargin = 0;
        }else {
            // The price is truncated, not rounded, for the button label: 5.99 is shown as 5,
            // though the exact price string is still stored in the tag for the order screen.
            float realPrice = recharge.getPrice();
            int valuePrice = (int)realPrice;
            moneyTv.setText(getContext().getString(R.string.money, String.valueOf(valuePrice)));

            // onClick tells rows apart by tag_product_price: recharge rows set it, task rows leave
            // it null and keep the task in the plain tag.
            moneyTv.setTag(R.id.tag_product_name, getString(R.string.buy_icon, recharge.huatianCoinCnt));
            moneyTv.setTag(R.id.tag_product_price, String.valueOf(recharge.price));
            moneyTv.setTag(R.id.tag_product_id, recharge.productId);
            // The plain tag holds the coin count, which onClick casts to String and parses as an
            // int to compare against the debt.
            moneyTv.setTag(recharge.huatianCoinCnt);

            iconTv.setText(String.valueOf(recharge.huatianCoinCnt));

            // With no description the line is hidden and the row gets 5dp top padding in its
            // place.
            if (TextUtils.isEmpty(recharge.desc)){
                desTv.setVisibility(View.GONE);
                topMargin = Utils.dipToPx(getActivity(), 5);
            }else {
                desTv.setTextColor(getResources().getColor(R.color.recharge_desc));
                desTv.setText(recharge.desc);
            }
        }

        // All rows get the same background; the only difference is that the last real row hides
        // its underline.
        if (position == 0){
            item.setBackgroundResource(R.drawable.account_item_bg);
        }else {
            if (isLast){
                item.setBackgroundResource(R.drawable.account_item_bg);
                lineTv.setVisibility(View.GONE);
            }else {
                item.setBackgroundResource(R.drawable.account_item_bg);
            }
        }

        // topMargin ends at 5dp for a recharge row without a description and 0 otherwise.
        item.setPadding(0, topMargin, 0, 0);
        return item;
    }

    /**
     * Adapter for the one-page gallery: getCount returns 0 until a non-empty recharge list has
     * loaded and 1 after, so only page 0, the recharge list, is requested.
     */
    private class MyGalleryAdapter extends BaseAdapter{
        /**
         * Per-position page cache, sized for positions 0..3; notifyDataSetChanged empties it so
         * the next getView builds from the fresh mData.
         */
        private View[] viewCache= new View[4];

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : (mData.rechargeList == null || mData.rechargeList.isEmpty()) ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a page when no recycled view is given; when one is given it is reused as is
         * unless this position's cache slot is empty, in which case a new page is built and
         * returned in its place.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            L.debug("test", "position=" + position);
            if (convertView == null){
                convertView = buildList(position);
                viewCache[position] = convertView;
            }else {
                if (viewCache[position] == null){
                    viewCache[position] = buildList(position);
                    convertView = viewCache[position];
                }
            }
            return convertView;
        }

        /**
         * Emptying the cache first makes getView build new pages from the newly loaded data.
         */
        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < viewCache.length; i++) {
                viewCache[i] = null;
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Reads the arguments, reports the entry event, sets up the title and the buy-service info
     * panel, wires the describe panel and the gallery, and then starts the first list load.
     */
    @Override
    public void initViews(View root) {
        Bundle bundle = getArguments();
        isBuyService = BundleUtils.getBooleanOrDefault(bundle, "buy_service", true);

        mPayFrom = BundleUtils.getStringOrDefault(bundle, "vipfrom", "");
        mBuyFrom = BundleUtils.getStringOrDefault(bundle, "buyfrom", "charge_coin_normal");
        SendStatistic.reportEvent("enter_purchase_coin", "pay", new PurchaseElkBean(mBuyFrom));
        if(isBuyService) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.recharge_coin_title_buy_service));
            mInfo_layout = (LinearLayout) root.findViewById(R.id.info_layout);
            mInfo_layout.setVisibility(View.VISIBLE);
            mDealId = BundleUtils.getStringOrDefault(bundle, "dealId", "");
            String productName =  BundleUtils.getStringOrDefault(bundle, "productName", "");
            String productPrice = BundleUtils.getStringOrDefault(bundle, "productPrice", "");
            String balance = BundleUtils.getStringOrDefault(bundle, "balance", "");
            String debt = BundleUtils.getStringOrDefault(bundle, "debt", "");
            // Drops the last three characters of each argument and parses the rest as an int; a
            // string shorter than three characters makes substring throw, and a non-numeric
            // remainder makes parseInt throw.
            mBalance = Integer.parseInt(balance.substring(0, balance.length()-3));
            mDebet = Integer.parseInt(debt.substring(0, debt.length()-3));
            ((TextView)mInfo_layout.findViewById(R.id.service)).setText(String.format(getString(R.string.to_ervice), productName));
            ((TextView)mInfo_layout.findViewById(R.id.to_pay)).setText(String.format(getString(R.string.to_pay), productPrice));
            updateInfo();
        } else {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.buy_coin_title));
        }
        mWelfareDescribeLayout = (LinearLayout) root.findViewById(R.id.welfareDescribeLayout);
        mShowDescribeButton = (ImageView) root.findViewById(R.id.showDescribeButton);
        mShowDescribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWelfareDescribeLayout.getVisibility() == View.GONE) {
                    showDescribeLayout();
                } else {
                    hideDescribeLayout();
                }
            }
        });
        // Taps on the mask and on the area around the describe content close the panel.
        mMaskView = root.findViewById(R.id.maskView);
        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescribeLayout();
            }
        });
        mDescribeScrollView = (ScrollView) root.findViewById(R.id.describeScrollView);
        root.findViewById(R.id.scrollChildViewOutside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescribeLayout();
            }
        });
        // The empty listener makes the inner content clickable, so a tap on it is taken there and
        // does not close the panel through the outer view.
        root.findViewById(R.id.scrollChildViewInside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAdapter = new GetCoinFragment.MyGalleryAdapter();
        mGallery = (SlideOnePageGallery) root.findViewById(R.id.trade_pager);
        mGallery.setSlidePadding(R.dimen.account_margin);
        mGallery.setAdapter(mAdapter);
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Reports a swipe from page 0 to page 1, and clears mMask whenever the page index changes.
        mGallery.setOnViewSwitchListener(new SlideOnePageGallery.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                if(mPosition == 0 && position == 1) {
                    AnchorUtil.report(getActivity(), "coin_tasks", "左滑进任务mode");
                }
                if (position != mPosition) {
                    mMask = false;
                }
                mPosition = position;
            }

     });

        // Starts the first task-and-recharge load; the page appears only after onLoadFinished
        // stores mData.
        getTaskList();
    }

    /**
     * Shows the coin count in the header, and shows the describe button only when the donated
     * count is not zero.
     */
    public void updateCoinCount(long coinCount, long donatedCount) {
        TextView coinCountTV = (TextView) mRoot.findViewById(R.id.coinCountText);
        coinCountTV.setText(String.format(getString(R.string.text_coin_count),
                String.valueOf(coinCount)));
        if (donatedCount == 0) {
            mShowDescribeButton.setVisibility(View.GONE);
        } else {
            mShowDescribeButton.setVisibility(View.VISIBLE);
        }
    }

    private ScrollView mDescribeScrollView;
    private boolean mIsAnimating;
    /**
     * Fills the describe panel with one row per entry's desc, followed by a 1px grey divider with
     * a 17dp top margin; a null or empty list hides the panel's coin section instead.
     */
    public void updateKeyAndCoinDescribe(List<MyWelfareResult.PropsDetail> propsDetailList) {
        LinearLayout describeLayout = (LinearLayout) mRoot.findViewById(R.id.describeCoinLayout);
        if (propsDetailList == null || propsDetailList.isEmpty()) {
            describeLayout.setVisibility(View.GONE);
            return;
        }
        if (describeLayout.getChildCount() > 0) {
            // This removes every child except the first (header) one, then appends the new rows and
            // a fresh divider after it.
            describeLayout.removeViews(1, describeLayout.getChildCount() - 1);
        }
        for (int i = 0; i < propsDetailList.size(); i++) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(mRoot.getContext())
                    .inflate(R.layout.item_mywelfare_describe, null);

            TextView welfareDeadlineText = (TextView) item.findViewById(R.id.welfareDeadlineText);
            welfareDeadlineText.setText(propsDetailList.get(i).desc);
            describeLayout.addView(item);
        }
        View divideView = new View(mRoot.getContext());
        divideView.setBackgroundColor(0xffc8c7cc);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = dp2px(17);
        describeLayout.addView(divideView, params);
    }

    /**
     * Opens the describe panel by sliding its scroll view down from 159dp above to its place over
     * 500 ms while the backdrop darkens. mIsAnimating and the disabled button stop a second toggle
     * until the animation ends.
     */
    private void showDescribeLayout(){
        if (mIsAnimating) {
            return;
        }
        mShowDescribeButton.setImageResource(R.drawable.condition_btn_up);
        mIsAnimating = true;
        mShowDescribeButton.setClickable(false);
        mWelfareDescribeLayout.setVisibility(View.VISIBLE);
        // After 200 ms, once the panel has laid out, the scroll view gets a white background only
        // when its content is taller than 159dp, and a transparent one otherwise.
        mDescribeScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRoot.findViewById(R.id.scrollChildViewInside).getHeight() > dp2px(159)) {
                    mDescribeScrollView.setBackgroundColor(0xffffffff);
                } else {
                    mDescribeScrollView.setBackgroundColor(0x00000000);
                }
            }
        }, 200);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDescribeScrollView, "translationY", -dp2px(159), 0);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mShowDescribeButton.setClickable(true);
                mIsAnimating =false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction is scaled to 0..204 and shifted into the alpha byte of an ARGB
                // black: 0.5 gives 102, that is 0x66000000. At 204 the product passes the int
                // range, but the wrapped value keeps the bit pattern 0xCC000000.
                int alpha = ((int) (animation.getAnimatedFraction() * 204)) * 256 * 256 * 256;
                mWelfareDescribeLayout.setBackgroundColor(alpha);
            }
        });
        animator.start();
    }

    /**
     * Closes the panel with the reverse of showDescribeLayout's animation, and only at the end
     * sets it to GONE so the slide stays visible.
     */
    private void hideDescribeLayout(){
        if (mIsAnimating) {
            return;
        }
        mShowDescribeButton.setImageResource(R.drawable.condition_btn);
        mIsAnimating = true;
        mShowDescribeButton.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDescribeScrollView, "translationY", 0, -dp2px(159));
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mWelfareDescribeLayout.setVisibility(View.GONE);
                mShowDescribeButton.setClickable(true);
                mIsAnimating =false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast covers the whole difference, so alpha falls from 204 to 0: a fraction
                // of 0.25 gives 153, that is 0x99000000.
                int alpha = (int) (204 - (animation.getAnimatedFraction() * 204)) *256 * 256 * 256;
                mWelfareDescribeLayout.setBackgroundColor(alpha);
            }
        });
        animator.start();
    }

    /**
     * Divides by the screen density and adds 0.5 before truncating, so the result is rounded: 31px
     * at density 2 gives 15.5 + 0.5 = 16.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The action-bar action reloads the list.
     */
    @Override
    public void onActionClick(int actionMode, int extra) {
        getTaskList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    /**
     * Handles results from task, avatar and pay screens. A finished task or avatar step marks the
     * activity result RESULT_COIN_UPDATE and reloads the list, so the balance and debt are
     * recomputed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(RESULT_COIN_UPDATE);
                    getTaskList();
                    if (data != null) {
                        String text = data.getStringExtra("msg");
                        if (!TextUtils.isEmpty(text)) {
                            ProfileTaskHelper.showTaskDialog(getActivity(), text);
                        }
                    }
                }
                break;
            case REQUEST_CROP:
                break;
            case REQUEST_SET_AVATAR:
                // Result code 2140 ends handling with no change; only 2139 shows the message,
                // marks the coin update and reloads.
                if (resultCode == 2140) {
                    return;
                } else if (resultCode == 2139) {
                    if (data != null) {
                        String msg = data.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                        }
                    }
                    getActivity().setResult(RESULT_COIN_UPDATE);
                    getTaskList();
                }
                break;
            case REQUEST_PAY:
                // When the chosen pack did not cover the debt, the screen stays open and reloads,
                // so updateViews can lower the debt by the coins bought.
                if (!isEnough) {
                    getTaskList();
                    return;
                }
                if (resultCode == RESULT_PAID || resultCode == RESULT_COIN_ENOUGH) {
                    Intent intent = new Intent();
                    intent.putExtra("dealId", mDealId);
                    getActivity().setResult(RESULT_PAID, intent);
                }
                // Any other pay result closes the activity; only a paid or coin-enough result
                // first sets RESULT_PAID with the deal id, and the content fragment set in onClick
                // is cleared.
                getActivity().finish();
                ((BaseFragmentActivity) getActivity()).setContentFragment(null);
                break;
            default:
                break;
        }
    }

    /**
     * Task rows start the flow for their state: state 0 opens the task's screen or action, state 1
     * claims the coins, and other states do nothing. Recharge rows open the order-confirmation
     * screen with the product data and the deal id.
     */
    @Override
    public void onClick(View v) {
        // Only recharge rows carry a price tag, so a null tag means the plain tag holds a
        // JSONTaskItem.
        Object tag = v.getTag(R.id.tag_product_price);
        if (tag == null) {
            JSONTaskItem task = (JSONTaskItem) v.getTag();
            if ("qa".equals(task.type)){
                AnchorUtil.report(getActivity() , "coin_tasks","QA任务");
            } else if ("mobile".equals(task.type)){
                AnchorUtil.report(getActivity() , "coin_tasks","手机任务");
            } else if ("avatar".equals(task.type)) {
                AnchorUtil.report(getActivity() , "coin_tasks","头像任务");
            } else if ("follow".equals(task.type)) {
                AnchorUtil.report(getActivity() , "coin_tasks","喜欢任务");
            }
            int state = task.getState();
            switch (state) {
                case 0:
                    Class<?> buyFragment = null;
                    if ("qa".equals(task.type)) {
                        buyFragment = QAFragment.class;
                    } else if ("mobile".equals(task.type)) {
                        Bundle args = SimpleWebFragment.buildBundle(null, ApiUrls.VERIFY_MOBILE_URL, "", "");
                        Intent i = SingleFragmentHelper.createIntentByName(getActivity(), VerificationWebFragment.class.getName(),
                                VerificationWebFragment.class.getSimpleName(), args, null, BaseFragmentActivity.class);
                        startActivityForResult(i, REQUEST_TASK);
                    } else if ("avatar".equals(task.type)) {
                        setProfileAvatar();
                    } else if (Utils.isStringEqualSafe(TASK_TYEP_INVITE, task.type)) {
                        AnchorUtil.report(getActivity() , "invite_vippage","invite_vippage");
                        Intent intent = InviteUtils.createInviteWebIntent(getActivity());
                        startActivity(intent);
                    }
                    // Only the QA task reaches this block; its screen is started with "task_type"
                    // 1, and this fragment is registered as the activity's content fragment first.
                    if (buyFragment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("task_type", 1);
                        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), buyFragment.getName(), buyFragment.getSimpleName(), bundle, null, BaseFragmentActivity.class);
                        ((BaseFragmentActivity) getActivity()).setContentFragment(GetCoinFragment.this);
                        startActivityForResult(intent, REQUEST_TASK);
                    }
                    break;
                case 1:
                    getCoinByTask(task.type);
                    break;
                default:
            }
            return;
        }
        String price = (String) v.getTag(R.id.tag_product_price);
        String productName = (String) v.getTag(R.id.tag_product_name);
        String productId = (String) v.getTag(R.id.tag_product_id);
        Bundle bundle = new Bundle();
        bundle.putString(PRICE, price);
        bundle.putString("productName", productName);
        bundle.putString("productId", productId);
        bundle.putString("dealId", mDealId);
        if(TextUtils.isEmpty(mPayFrom)) {
            bundle.putString("vipfrom", mDealId);
        } else {
            bundle.putString("vipfrom", mPayFrom);
        }

        // With a debt of 50 and a 60-coin pack, 50 > 60 is false, so isEnough becomes true; a
        // 30-coin pack gives false. Without a debt, isEnough keeps its earlier value, which starts
        // as true.
        int coingot = Integer.parseInt((String) v.getTag());
        if(mDebet != null) {
            isEnough = mDebet > coingot ? false : true;
        }
        SendStatistic.reportEvent("purchase_coin", "pay", new PurchaseElkBean(mBuyFrom));
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                ConfirmOrderFragment.class.getName(), "fragmentTag", bundle, null,
                BaseFragmentActivity.class);
        startActivityForResult(intent, REQUEST_PAY);
        ((BaseFragmentActivity) getActivity()).setContentFragment(GetCoinFragment.this);
        AnchorUtil.report(getActivity() , "buy_coin","buy_coin" + productName);
    }

    private void setProfileAvatar() {
        startActivityForResult(new Intent(getActivity(), UploadAvatarActivity.class), REQUEST_SET_AVATAR);
    }

    private void setViewVisible(int resId, int visibally) {
        mRoot.findViewById(resId).setVisibility(visibally);
    }

    /**
     * Creates the list loader, or the coin-claim loader when args carry "type"; in any other case
     * it returns null.
     */
    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        switch (id){
            case LOADER_TASK:
                return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                    @Override
                    public JSONBase loadInBackground() {
                        return AccountDataApi.getTaskAndRechargeList(getActivity());
                    }
                };

            case LOADER_GET_COIN:
                if (args != null){
                    if (args.containsKey("type")){
                        final String type = args.getString("type");
                        return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                            @Override
                            public JSONBase loadInBackground() {
                                return AccountDataApi.getCoin(getActivity(), type);
                            }
                        };
                    }
                }
                break;

            default:
                break;
        }
        return null;
    }

    /**
     * Hides the loading state and shows a throttled network-error toast when no result came back;
     * a result that is not a success is dropped with no message.
     */
    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        showLoading(false);
        if (data == null){
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            return;
        }

        //获取任务信息
        if (data instanceof JSONTaskAndRechargeList){
            if (data.isSuccess()){
                // The page count is read before and after mData is replaced, so mPageChanged is
                // true only when the count moves between 0 and 1, which makes updateViews go back
                // to page 0.
                int itemCount = mAdapter.getCount();
                mData = (JSONTaskAndRechargeList)data;
                if (mData.balanceDetails != null && mData.balanceDetails.size() > 0) {
                    updateKeyAndCoinDescribe(mData.balanceDetails);
                }
                mPageChanged = (itemCount == mAdapter.getCount()) ? false : true;
                updateViews();
            }
        }else if (data instanceof JSONGetCoinByTask){ //领币
            // A granted claim shows the task's finish text, marks the activity result
            // RESULT_COIN_UPDATE and reloads so the new balance is shown.
            if (data.isSuccess()){
                JSONGetCoinByTask json = (JSONGetCoinByTask)data;
                ProfileTaskHelper.showTaskDialog(getActivity(), json.taskFinishDesc);
                getActivity().setResult(RESULT_COIN_UPDATE);
                getTaskList();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONBase> loader) {

    }

    /**
     * Refreshes the gallery and the coin count from mData. In buy-service mode it then lowers the
     * debt by the balance change, and finishes with RESULT_COIN_ENOUGH once the debt is covered.
     */
    private void updateViews(){
        if (mAdapter != null) {
            if (mPageChanged) {
                mGallery.setSelection(0);
                mPageChanged = false;
            }
            mAdapter.notifyDataSetChanged();
        }
        updateCoinCount(mData.getBalance(), mData.donatedBalance);
        if(isBuyService) {
            // With a saved balance of 100, a debt of 50 and a new balance of 130, delta is 30 and
            // the debt becomes 20, so the info panel is refreshed. A new balance of 160 gives a
            // debt of -10 and finishes the screen.
            int delta = mData.getBalance() - mBalance;
            mBalance = mData.getBalance();
            mDebet = mDebet - delta;
            if(mDebet <= 0) {
                Intent intent = new Intent();
                intent.putExtra("dealId", mDealId);
                getActivity().setResult(RESULT_COIN_ENOUGH, intent);
                getActivity().finish();
                SFBridgeManager.send(1029, mDealId);
            } else {
                updateInfo();
            }
        }
    }

    /**
     * Sets the balance line and the remaining-debt line, each with the coin unit appended; the
     * debt text is colored orange from character 5 up to three characters before its end.
     */
    private void updateInfo() {
        SpannableString s = new SpannableString(getString(R.string.to_offer, mDebet + getString(R.string.icon)));
        ForegroundColorSpan ss = new ForegroundColorSpan(0xffff6c00);
        // For a 20-character string the span covers characters 5 through 16, which depends on the
        // fixed text in the to_offer resource.
        s.setSpan(ss, 5, s.length()-3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)mInfo_layout.findViewById(R.id.to_balence)).setText(String.format(getString(R.string.to_balance), mBalance + getString(R.string.icon)));
        ((TextView)mInfo_layout.findViewById(R.id.to_offer)).setText(s);
    }

    /**
     * Shows the loading state, then creates the loader on first use or restarts it with the new
     * bundle, and forces a load in either case. A null loader, as onCreateLoader returns for a
     * claim without a type, is skipped and no load starts.
     */
    private void startLoad(int id, Bundle bundle){
        showLoading(true);
        Loader<JSONBase> loader = getLoaderManager().getLoader(id);
        if (loader == null){
            loader = getLoaderManager().initLoader(id, bundle, this);
        }else {
            loader = getLoaderManager().restartLoader(id, bundle, this);
        }

        if (loader != null){
            loader.forceLoad();
        }
    }

    /**
     * Keeps the inflated root in mRoot before initViews runs, since the update methods look up
     * their views through it.
     */
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.module_trade_suite_choice, container,false);
        mRoot = root;
        initViews(root);
        return root;
    }

    /**
     * Destroys the loaders by id before the base class handles destruction.
     */
    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(LOADER_TASK);
        getLoaderManager().destroyLoader(LOADER_GET_COIN);
        getLoaderManager().destroyLoader(LOADER_SET_AVATAR);
        super.onDestroy();
    }

    /**
     * Called when the gallery finishes a scroll; the page compare has an empty body, so the call
     * has no effect.
     */
    @Override
    public void onScrollFinished(int curPage) {
        if (curPage != mPosition) {
        }
    }
}
