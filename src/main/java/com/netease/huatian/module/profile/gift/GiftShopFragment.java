/*
 * Shows a shop of gifts for one target user in a list whose rows each hold three gift views, and
 * lets the viewer send one. onCreate reads the target user, name and anchor from the arguments and
 * works out a gender flag. initViews builds the list with a header and footer and starts a
 * background task that fills the two count labels. The gift list comes from
 * requestDataFromNetSync, and onLoadFinished sets the title by VIP level. onActivityResult handles
 * what the send screen and request 502 return: it animates the counter, shows a limit dialog, or
 * starts loader 501. The static myVip and mAnchor are shared by all instances.
 */
package com.netease.huatian.module.profile.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.ImageFetcher;
import com.netease.huatian.base.view.CustomActionBar;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONGiftShopList.JSONGiftShopItem;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.module.index.SignWithGiftDialog;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.ProfileGiftQuery;
import com.netease.huatian.sfmsg.MessageSender;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.AlertDialogBuilder;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;

public class GiftShopFragment extends BaseListFragment<JSONGiftShopItem> implements View.OnClickListener,
        CustomActionBar.ActionBarHost, OnBackPressedListener {

    /**
     * Keys read from the fragment arguments; onClick reuses the first three to pass the same
     * values on to GiftFriendFragment.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String ANCHOR_GIFT_SHOP = "anchor_gift_shop";
    public static final String GIFT_TO_SEND = "gift_to_send";
    public String mUserId;
    public String mUserName;
    /**
     * Static, so each onCreate overwrites the anchor that every instance reports with.
     */
    public static String mAnchor = "";
    protected Button mGiftBack;
    protected Button mButton;
    protected RelativeLayout mFriendLayout;
    protected RelativeLayout mBackLayout;
    protected TextView upNumTextView;
    protected TextView downNumTextView;
    /**
     * Gifts per list row; both the adapter's row count and its index math depend on it.
     */
    public final int COLUM_NUMBER = 3;
    /**
     * A value of 1 picks the "his" wording on the friend button; any other value picks "her".
     */
    private int mMale;
    private ImageFetcher mImageFetcher;
    /**
     * Static VIP level shared by all instances; the value 8 selects the SVIP title, and each gift
     * view is given this value when bound.
     */
    public static int myVip = 0;
    protected RelativeLayout mRoof;
    /**
     * Page 1 with size 3 is passed to ProfileGiftQuery, but only page.totalSize from its result is
     * read.
     */
    private String GIFT_PAGE_SIZE = "3";
    private static final String GIFT_PAGE_NUMBER = "1";
    /**
     * Request code for the send screen, checked again in onActivityResult.
     */
    private final int REQUEST_CODE = 2;
    public TextView mTitleTextView;
    private View mHeaderView;
    /**
     * Gift taken from the arguments; when set, it opens the send screen once after the first load.
     */
    JSONGiftShopList.JSONGiftShopItem mGiftToSend;
    /**
     * These six parallel lists are passed together to SignWithGiftDialog and cleared together in
     * refreshGift.
     */
    ArrayList<String> mCounts = new ArrayList<>();
    ArrayList<String> mNames = new ArrayList<>();
    ArrayList<String> mPrices = new ArrayList<>();
    ArrayList<String> mOriginalPrice = new ArrayList<>();
    ArrayList<String> mIds = new ArrayList<>();
    ArrayList<Integer> mResIds = new ArrayList<>();
    SignWithGiftDialog mSignWithGiftDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString(USER_ID);
        mUserName = getArguments().getString(USER_NAME);
        // The anchor string is reported to AnchorUtil on entry and again after a successful send.
        mAnchor = getArguments().getString(ANCHOR_GIFT_SHOP);
        AnchorUtil.report(getActivity(), mAnchor, "进入商城");
        // A gender of 0 for the target means unknown, so the opposite of the current user's gender
        // is assumed: if the current user is 1 the target becomes 2, otherwise 1.
        mMale = ProfileTableUtils.getGenderByUser(getActivity(), mUserId);
        if (mMale == 0) {
            mMale = ProfileTableUtils.getGenderByUser(getActivity(), Utils.getUserId(getActivity())) == 1 ? 2 : 1;
        }
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bitmap bitmap;
        bitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.base_profile_icon_default_bg);
        // The decoded default background bitmap is handed to the image fetcher, and fade-in is
        // enabled.
        mImageFetcher = new ImageFetcher(getActivity(), bitmap);
        mImageFetcher.setImageFadeIn(true);
        FragmentActivity act = getActivity();
        // The fragment is registered as the content fragment only when hosted by a
        // BaseFragmentActivity.
        if (act instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) act).setContentFragment(this);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gift_shop_layout, null);
        initViews(view);
        // Starts map loader 503 with no arguments; its results go to mMapLoaderCallbacks.
        startMapLoader(503, null);
        return view;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // Returning null means the fragment supplies no action bar view of its own.
        return null;
    }

    @Override
    public void initViews(View view) {
        if (getArguments() != null) {
            if (getArguments().getSerializable(GIFT_TO_SEND) != null) {
                mGiftToSend = (JSONGiftShopItem) getArguments().getSerializable(GIFT_TO_SEND);
            }
        }

        mRoof = (RelativeLayout) view.findViewById(R.id.gift_roof_layout);
        // Setting a click listener makes the view clickable even when the listener is null, so
        // taps on the roof are consumed and do not reach the views beneath it.
        mRoof.setOnClickListener(null);
        mButton = (Button) view.findViewById(R.id.gift_friends);
        mButton.setText(String.format(getString(R.string.gift_shop_friend), getString(mMale == 1 ? R.string.his_string : R.string.her_string)));
        mButton.setOnClickListener(this);
        mFriendLayout = (RelativeLayout) view.findViewById(R.id.giftfriend_lay);
        mFriendLayout.setOnClickListener(this);
        mBackLayout = (RelativeLayout) view.findViewById(R.id.giftback_lay);
        mBackLayout.setOnClickListener(this);
        mGiftBack = (Button) view.findViewById(R.id.gift_back);
        mGiftBack.setOnClickListener(this);

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        upNumTextView = (TextView) view.findViewById(R.id.up_num);
        downNumTextView = (TextView) view.findViewById(R.id.down_num);
        // The count task starts before the list is built; its result only writes the two count
        // labels.
        new GiftCountLoadTask().execute(10);

        // mMoreView, mListView and mEmptyView are used only after the base initViews has run.
        super.initViews(view);
        mMoreView.setVisibility(View.GONE);
        setHasLoadFinished(false);
        View footerView =
                View.inflate(getActivity(), R.layout.show_list_empty_layout, null);
        // The footer holds the empty-text view and is added before setAdapter, as older ListView
        // versions require.
        mListView.addFooterView(footerView);
        mEmptyView = footerView.findViewById(R.id.show_empty_text);
        mEmptyView.setVisibility(View.GONE);
        // This adapter groups the data set into rows of three and replaces the one installed by
        // the base class.
        mListAdapter = new GiftRowAdapter(getActivity());

        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(Utils.dipToPx(getActivity(), 2));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(param);
        mHeaderView = View.inflate(getActivity(), R.layout.gift_shop_head_layout, null);
        mTitleTextView = (TextView) mHeaderView.findViewById(R.id.gift_shop_title);
        // The header sits above all adapter rows, so list positions are one higher than adapter
        // positions.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mListAdapter);
        mListView.setSelector(R.color.base_transparent);
    }

    public void numAni() {
        // Both labels slide up by 24 dp over 500 ms, and NumAnimationListener receives the
        // animation events.
        Animation anim = new TranslateAnimation(0, 0, 0, -Utils.dipToPx(getActivity(), 24));
        anim.setDuration(500);
        anim.setAnimationListener(new NumAnimationListener(this));
        // The same Animation instance drives both labels, so they move in step.
        upNumTextView.startAnimation(anim);
        downNumTextView.startAnimation(anim);
    }

    @Override
    public boolean onBackPressed() {
        // If the base handleBack does not consume the press, the hosting activity is finished;
        // back is always reported as handled.
        if (!handleBack()) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void setActionBar() {
        // no-op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // On a successful send, the code reports it, animates the counter, and sets result
            // 3002 on the host activity. It then shows a toast and sends message 1034 carrying the
            // receiver id.
            if (resultCode == Activity.RESULT_OK) {
                AnchorUtil.report(getActivity(), mAnchor, "赠送成功");
                showNumChangeAni();
                getActivity().setResult(3002);
                ToastUtils.show(getActivity(), R.string.presend_success);
                MessageSender.send(Integer.valueOf(1034), mUserId);
            } else if (resultCode == 633) {
                String title = data.getStringExtra("msgTitle");
                String content = data.getStringExtra("msgContent");
                // If the extra is missing, 0 is passed to the authority listener.
                final int checkZmcredit = data.getIntExtra("checkZmcredit", 0);
                AlertDialogBuilder viptipsDialog = new AlertDialogBuilder(getActivity(), R.layout.break_send_gift_limit_layout);
                viptipsDialog.setTitleText(title);
                viptipsDialog.setContentText(content);
                viptipsDialog.setPositiveButton(R.string.immediate_upgrade_svip, new UpgradeClickListener(this));
                viptipsDialog.setNegativeButton(R.string.immediate_authrity, new AuthorityClickListener(this, checkZmcredit));
                viptipsDialog.show();
            }

        } else if (requestCode == 502) {
            // Result 2 starts loader 501 with the receiver id and the gift id chosen in the sign
            // dialog. Result 3 only shows a toast, and any other result resets the dialog if one
            // exists.
            if (resultCode == 2) {
                Bundle args = new Bundle();
                args.putString("receiveUserId", mUserId);
                args.putString("giftId", mSignWithGiftDialog.getGiftId());
                startMapLoader(501, args);
            } else if (resultCode == 3) {
                ToastUtils.show(getActivity(), "赠送成功");
            } else {
                if (mSignWithGiftDialog != null) {
                    mSignWithGiftDialog.reset();
                }
            }
        }
    }

    /**
     * 赠送礼物成功后，更新礼物列表上方的礼物数目，超过99时显示99+
     */
    final void showNumChangeAni() {
        // A label of "99" or "99+" has no room to grow, so both labels show "99+" without
        // animating.
        if (upNumTextView.getText().toString().equals("99+") || upNumTextView.getText().toString().equals("99")) {
            upNumTextView.setText("99+");
            downNumTextView.setText("99+");
        } else {
            int upNum = 0;
            try {
                // Text that fails to parse leaves upNum at 0, which still leads to the animation.
                upNum = Integer.parseInt(upNumTextView.getText().toString());
            } catch (Exception e) {
                L.error(e);
            }
            // For example "5" runs numAni, while "120" or "-1" switch both labels to "99+".
            if (upNum > 99 || upNum < 0) {
                upNumTextView.setText("99+");
                downNumTextView.setText("99+");
            } else {
                numAni();
            }
        }
    }

    @Override
    public JSONGiftShopList requestDataFromNetSync(DataSetModel<JSONGiftShopItem> model, int pageIndex) {
        List<NameValuePair> pairs = new ArrayList<>();
        // The only posted parameter is access_token, filled with the current user id.
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        String data = HttpUtils.postFormLegacy(getActivity(), ApiUrls.GIFT_SHOP_LIST,
                pairs);
        // An empty response, a null parse result, missing giftDatas or any parse exception all end
        // in null.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONGiftShopList result = new Gson().fromJson(data, JSONGiftShopList.class);
                if (result == null) {
                    return result;
                }
                if (result.giftDatas == null) {
                    return null;
                }
                int length = result.giftDatas.size();
                // Each gift name is written to the debug log before the list is returned.
                for (int i = 0; i < length; i++) {
                    L.debug(GiftShopFragment.this, "giftname=" + result.giftDatas.get(i).name);
                }
                return result;
            } catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }

    /**
     * Maps adapter rows to groups of COLUM_NUMBER gifts from the base data set.
     */
    class GiftRowAdapter extends BaseAdapter {
        private Context mContext;

        public GiftRowAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {// 一行三个view,平分每一行
            int total = mDataSetModel.dataSet.size();
            if (total == 0) {
                return 0;
            }
            // Rounds up: 7 gifts give (6 / 3) + 1 = 3 rows, and 6 gifts give (5 / 3) + 1 = 2 rows.
            return ((total - 1) / COLUM_NUMBER) + 1;
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the row position, not a gift.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list built here is used only for a new row; a recycled row supplies its own list
            // from the tag.
            ArrayList<GiftItemView2> tagObj = new ArrayList<>();
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(mContext);
                convertView = layout;

                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(param);
                layout.setGravity(Gravity.LEFT);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(Utils.dipToPx(mContext, 0),
                        0,
                        Utils.dipToPx(mContext, 0),
                        Utils.dipToPx(mContext, 16));
                for (int i = 0; i < COLUM_NUMBER; i++) {
                    GiftItemView2 item = new GiftItemView2(mContext);
                    layout.addView(item, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    tagObj.add(item);
                }
                // The tag keeps the three item views, so a recycled row is refilled without
                // searching for views.
                convertView.setTag(tagObj);
            } else {
                tagObj = (ArrayList<GiftItemView2>) convertView.getTag();
            }

            if (mDataSetModel.dataSet.size() == 0) {
                return null;
            }
            for (int i = 0; i < COLUM_NUMBER; i++) {
                // Once the flat index runs past the data, this column and all later ones are
                // hidden. For example, with 7 gifts row 2 shows index 6 and hides columns 1 and 2.
                if (position * COLUM_NUMBER + i + 1 > mDataSetModel.dataSet.size()) {
                    while (i < COLUM_NUMBER) {
                        tagObj.get(i).setVisibility(View.GONE);
                        i++;
                    }
                    break;
                }
                JSONGiftShopItem giftItem = mDataSetModel.dataSet.get(position * COLUM_NUMBER + i);

                GiftItemView2 giftItemView = tagObj.get(i);
                giftItemView.setVisibility(View.VISIBLE);
                // Each bind passes the current static VIP level and a new click listener bound to
                // this adapter.
                giftItemView.setVipType(myVip);
                giftItemView.setData(giftItem, new GiftItemClickListener(this));

            }
            return convertView;
        }
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONGiftShopItem>> loader,
                               RawData<JSONGiftShopItem> result) {
        // A null result leaves the title and list unchanged.
        if (result != null) {
            // The cast relies on requestDataFromNetSync returning a JSONGiftShopList.
            JSONGiftShopList model = (JSONGiftShopList) result;
            setVipType(myVip);
            // VIP level 8 gets the plain SVIP title. Other levels get an HTML title that reacts to
            // clicks through TitleClickListener.
            if (myVip == 8) {
                mTitleTextView.setText(getString(R.string.gift_shop_svip_title));
            } else {
                mTitleTextView.setText(Html.fromHtml(getString(R.string.gift_shop_not_svip_title)));
                mTitleTextView.setOnClickListener(new TitleClickListener(this));
            }
            // The base class handles the loaded rows before the preselected gift is sent.
            super.onLoadFinished(loader, result);
            // The preselected gift opens the send screen once, on the first non-null result. Its
            // result comes back under REQUEST_CODE.
            if (mGiftToSend != null) {
                SendGiftActivity.launchFromView(this, REQUEST_CODE, mGiftToSend, mUserId, mUserName, mButton, mAnchor);
                mGiftToSend = null;
            }
        }
    }

    @Override
    public int getSaveItemCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * The query runs in doInBackground off the main thread, and the labels are written in
     * onPostExecute on the main thread.
     */
    public class GiftCountLoadTask extends AsyncTask<Integer, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(Integer... params) {
            return loadGiftCount(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            showGiftCount(result);
        }

        protected HashMap<String, Object> loadGiftCount(Integer... params) {
            return ProfileGiftQuery.queryGiftList(getActivity(), mUserId, GIFT_PAGE_NUMBER, GIFT_PAGE_SIZE);
        }

        protected void showGiftCount(HashMap<String, Object> result) {
            if (result != null) {
                // The result map stores the parsed profile gift under the key "gift"; if it or its
                // page total is missing, nothing changes.
                JSONProfileGift gift = (JSONProfileGift) result.get("gift");
                if (gift != null && gift.page != null && gift.page.totalSize != null) {
                    // For example, a total of "12" shows 12 above and 13 below, while "150" shows
                    // "99+" in both labels.
                    if (Integer.parseInt(gift.page.totalSize) > 99) {
                        upNumTextView.setText("99+");
                        downNumTextView.setText("99+");
                    } else {
                        upNumTextView.setText(gift.page.totalSize);
                        downNumTextView.setText(Integer.parseInt(gift.page.totalSize) + 1 + "");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The friend button and its surrounding layout lead to the same action, and so do the back
        // button and its layout.
        switch (v.getId()) {
            case R.id.gift_friends:
            case R.id.giftfriend_lay:
                Bundle args = new Bundle();
                args.putString(USER_ID, mUserId);
                args.putString(USER_NAME, mUserName);
                args.putString(ANCHOR_GIFT_SHOP, mAnchor);
                // Opens GiftFriendFragment inside a BaseFragmentActivity with the same user id,
                // name and anchor.
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        GiftFriendFragment.class.getName(),
                        "GiftFriendFragment", args, null, BaseFragmentActivity.class);
                startActivity(intent);
                break;
            case R.id.gift_back:
            case R.id.giftback_lay:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据callback.
     */
    private LoaderManager.LoaderCallbacks<HashMap<String, Object>> mMapLoaderCallbacks =
            new MapLoaderCallbacks(this);

    /**
     * 启动加载器
     */
    final void startMapLoader(final int loadAction, Bundle args) {

        // The first call for an id creates the loader, and later calls restart it with the new
        // args. forceLoad runs in both cases, so every call starts a fresh load.
        Loader<HashMap<String, Object>> giftLoader = getLoaderManager().getLoader(loadAction);
        if (giftLoader == null) {
            giftLoader = getLoaderManager().initLoader(loadAction, args, mMapLoaderCallbacks);
        } else {
            giftLoader = getLoaderManager().restartLoader(loadAction, args, mMapLoaderCallbacks);
        }
        if (giftLoader != null) {
            giftLoader.forceLoad();
        }
    }

    /**
     * Static, so the new level applies to every instance and to every gift view bound afterwards.
     */
    public static void setVipType(int vipType) {
        myVip = vipType;
    }

    /**
     * Makes showRoseDialog show its dialog at most once until refreshGift clears the flag.
     */
    boolean hasShowRose = false;

    final void showRoseDialog() {
        if (!hasShowRose) {
            L.debug(GiftShopFragment.this, "showRose");
            hasShowRose = true;
            // The six gift lists, the receiver id and a GiftDialogCallback bound to this fragment
            // are passed to the dialog; onActivityResult later reads the gift id from it.
            mSignWithGiftDialog = new SignWithGiftDialog(getActivity(), mCounts, mNames, mPrices, mOriginalPrice, mIds, mResIds, "", mUserId, new GiftDialogCallback(this));
            mSignWithGiftDialog.setVipType(myVip);
            Dialog dialog = mSignWithGiftDialog.createDialog();
            // The switch text is set after createDialog has built the dialog.
            mSignWithGiftDialog.setSwitchText(getString(R.string.select_other_gift));
            dialog.show();
        }
    }

    //刷新礼物数据
    @SFIntegerMessage(messageId = 1020, thread = ThreadId.MainThread)
    public void refreshGift(boolean isSuccess,String data){
        // A failed refresh leaves the lists, the flag and the dialog unchanged.
        if(isSuccess){
            refresheList();
            mCounts.clear();
            mNames.clear();
            mPrices.clear();
            mOriginalPrice.clear();
            mIds.clear();
            mResIds.clear();
            hasShowRose = false;
            if (mSignWithGiftDialog != null) {
                // Loader 503 restarts only if the dialog was on screen; either way the dialog
                // reference is dropped, so the next showRoseDialog builds a new one.
                if (mSignWithGiftDialog.isShowing()) {
                    mSignWithGiftDialog.dismiss();
                    startMapLoader(503, null);
                }
                mSignWithGiftDialog = null;
            }
        }
    }

    int[] ids = {R.drawable.rose1, R.drawable.rose2, R.drawable.rose2, R.drawable.rose3,
            R.drawable.rose3, R.drawable.rose4, R.drawable.rose4};


    HashMap<String, Integer> mImageIds = new HashMap<>();

}
