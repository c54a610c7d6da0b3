/*
 * Shows the gifts another user has received, laid out as a grid with three gifts per list row.
 * onCreate reads the target user's id, name and anchor from the arguments, reports the anchor, and
 * settles a gender flag that picks the his/her strings used in the title, header and empty text.
 * requestDataFromNetSync posts the receiver id and the current user's id, then parses the reply
 * with Gson. onLoadFinished hands the result to the base class before filling the header with the
 * total count. FriendGiftAdapter reads mDataSetModel.dataSet directly and splits it into rows of
 * COLUM_NUMBER cells.
 */
package com.netease.huatian.module.profile.gift;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.view.ActionBarView.ActionBarHost;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.List;

import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;

public class GiftFriendFragment extends BaseListFragment<JSONFriendSumGift.GiftDataItem>
        implements ActionBarHost, OnBackPressedListener {

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public String mUserId;
    public String mUserName;
    /**
     * Cells per row. getCount and getView both turn a row position into data indices with this
     * value, and getView builds exactly this many cells for each new row.
     */
    public final int COLUM_NUMBER = 3;
    private final int REQUEST_CODE = 2;
    protected TextView mEmptyTextView;
    private int mMale;
    private TextView mGiftHead;
    private View mHeaderView;
    private String mAnchor = "";
    protected Button mButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString(USER_ID);
        mUserName = getArguments().getString(USER_NAME);
        mAnchor = getArguments().getString("anchor_gift_shop");
        AnchorUtil.report(getActivity(), mAnchor, "他的礼物");
        // The value 1 selects the "his" strings and any other value selects "her". 0 is treated as
        // unknown, and the opposite of the current user's gender is then used.
        mMale = ProfileTableUtils.getGenderByUser(getActivity(), mUserId);
        if (mMale == 0) {
            // 对方性别未知时，取与当前用户相反的性别
            mMale = (ProfileTableUtils.getGenderByUser(getActivity(), Utils.getUserId(getActivity())) == 1) ? 2
                    : 1;
        }

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void initViews(View contentView) {
        mLoadingView = (ProgressBar) View.inflate(getActivity(), R.layout.loading, null);
        mLoadingView.setVisibility(View.GONE);
        super.initViews(contentView);
        mMoreView.setVisibility(View.GONE);
        setHasLoadFinished(false);
        View emptyLayout = View.inflate(getActivity(), R.layout.shop_friend_empty_layout, null);
        mEmptyView = emptyLayout.findViewById(R.id.empty_content);
        mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.gift_empty);
        // Both placeholders in gift_friend_empty get the same his/her string.
        mEmptyTextView
                .setText(String.format(getString(R.string.gift_friend_empty),
                        getString(mMale == 1 ? R.string.his_string : R.string.her_string),
                        getString(mMale == 1 ? R.string.his_string : R.string.her_string)));
        // The empty message sits in a non-selectable list footer rather than replacing the list,
        // and it starts hidden.
        mListView.addFooterView(emptyLayout, null,false);
        mEmptyView.setVisibility(View.GONE);
        mListAdapter = new FriendGiftAdapter(getActivity());
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(Utils.dipToPx(getActivity(), 2));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(lp);
        // The header stays hidden until onLoadFinished finds at least one row to show.
        mHeaderView = View.inflate(getActivity(), R.layout.gift_friend_head_layout, null);
        mHeaderView.setVisibility(View.GONE);
        mGiftHead = (TextView) mHeaderView.findViewById(R.id.gift_head);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mListAdapter);
        mListView.setSelector(R.color.base_transparent);
    }

    @Override
    public boolean onBackPressed() {

        // The activity is finished only when handleBack reports it did nothing. Returning true
        // always marks the back press as consumed.
        if (!handleBack()) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void setActionBar() {

        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper()
                .setTitle(
                        String.format(getString(R.string.gift_shop_friend),

                                getString(mMale == 1 ? R.string.his_string : R.string.her_string)));
    }

    @Override
    public JSONFriendSumGift requestDataFromNetSync(
            DataSetModel<JSONFriendSumGift.GiftDataItem> dataSet, int what) {
        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("receiveUserId", mUserId));
        paramsList.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        // The returned string is the response body, not a URL. An empty body skips parsing, and
        // the method returns null.
        String url = HttpUtils.postFormLegacy(getActivity(), ApiUrls.FRIEND_GIFT_SUM_URL, paramsList);

        if (!TextUtils.isEmpty(url)) {
            try {
                Gson gson = new Gson();
                JSONFriendSumGift giftList = gson.fromJson(url, JSONFriendSumGift.class);
                // Logs 1 when giftDatas is present and 0 when it is missing, not the number of
                // gifts.
                L.debug(GiftFriendFragment.this, "giftshowList=" + (giftList.giftDatas == null ? 0 : 1));
                return giftList;
            } catch (Exception e) {
                L.error(GiftFriendFragment.this, "requestDataFromNetSync wrong", e);
            }
        }

        // Null is returned for an empty body or a parse failure. onLoadFinished then only hides
        // the header and skips the base-class update.
        return null;
    }

    @Override
    public int getSaveItemCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * Each list row is a horizontal LinearLayout holding COLUM_NUMBER GiftItemView cells. The cell
     * list is stored as the row's tag so recycled rows reuse their cells.
     */
    private class FriendGiftAdapter extends BaseAdapter {
        private Context context;

        public FriendGiftAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {

            int size = mDataSetModel.dataSet.size();

            // Rows are the ceiling of items divided by three. For example, 7 items give (7-1)/3+1
            // = 3 rows, 6 items give 2 rows, and an empty set gives 0 rows.
            return size == 0 ? 0 : (mDataSetModel.dataSet.size()-1) / COLUM_NUMBER + 1;

        }

        @Override
        public Object getItem(int i) {
            // Returns the row index rather than a data item; rows are bound straight from
            // mDataSetModel.dataSet.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ArrayList<GiftItemView> v = new ArrayList();
            if (convertView == null) {
                LinearLayout linearLayout = new LinearLayout(context);
                convertView = linearLayout;
                linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.LEFT);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Row padding is 7dp at left and right and 16dp at the bottom, which gives the
                // vertical gap between rows.
                linearLayout.setPadding(Utils.dipToPx(context, 7), 0,
                        Utils.dipToPx(context, 7), Utils.dipToPx(context, 16));

                for (int i = 0; i < COLUM_NUMBER; i++) {
                    GiftItemView item = new GiftItemView(context);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(item, lp);
                    v.add(item);
                }

                convertView.setTag(v);
            } else {
                v = (ArrayList<GiftItemView>) convertView.getTag();
            }

            if (mDataSetModel.dataSet.size() != 0) {
                for (int i = 0; i < COLUM_NUMBER; i++) {
                    // The first cell past the end of the data hides itself and every later cell in
                    // the row. For example, with 7 items, row 2 binds index 6, then at i=1 it
                    // finds 2*3+1+1 = 8 > 7 and hides cells 1 and 2.
                    if (position * COLUM_NUMBER + i + 1 > mDataSetModel.dataSet.size()) {
                        for (int j = i; j < COLUM_NUMBER; j++) {
                            GiftItemView item = v.get(j);
                            item.setVisibility(View.GONE);
                        }
                        break;
                    }

                    JSONFriendSumGift.GiftDataItem model = (JSONFriendSumGift.GiftDataItem) mDataSetModel.dataSet
                            .get(position * COLUM_NUMBER + i);

                    GiftItemView item = v.get(i);
                    // A recycled row may have had cells hidden on a short last row, so each bound
                    // cell is made visible again.
                    item.setVisibility(View.VISIBLE);
                    item.bind(model);

                }
            } else {
                convertView = null;
            }

            return convertView;
        }
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONFriendSumGift.GiftDataItem>> loader,
                               RawData<JSONFriendSumGift.GiftDataItem> dataSet) {
        if (dataSet == null) {
            mHeaderView.setVisibility(View.GONE);
        } else {
            // The cast relies on the loaded RawData being the JSONFriendSumGift object returned by
            // requestDataFromNetSync.
            JSONFriendSumGift data = (JSONFriendSumGift) dataSet;
            // The base class handles the data first. The header visibility below then reads
            // mListAdapter.getCount() after this call.
            super.onLoadFinished(loader, dataSet);
            SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.gift_friend_head,
                    getString(mMale == 1 ? R.string.his_string : R.string.her_string), data.totalCount));

            // The offsets assume the formatted gift_friend_head text has four characters before
            // and three after the part to colour. Editing that resource means adjusting these
            // numbers, and a shorter string would make the span range invalid.
            ssb.setSpan(new ForegroundColorSpan(0xffea7e09), 4, ssb.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGiftHead.setText(ssb);
            mHeaderView.setVisibility(mListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

}
