/*
 * Shows the gifts another user has received as a three-column grid built on a ListView. onCreate
 * reads the target user's id, name, gender and anchor from the arguments. initViews wires up a
 * header, a footer empty view and GiftAdapter. requestDataFromNetSync fetches the whole gift
 * summary in one request, and onLoadFinished then fills the header with the total count.
 * GiftAdapter packs the flat data set into rows of three GiftFriendItemView cells, so list
 * positions are row indices, not item indices, and the gender code in mMale picks the his/her
 * wording.
 */
package com.netease.huatian.module.profile.gift.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftFriendFragment extends BaseListFragment<JSONFriendSumGift.GiftDataItem>
        implements ActionBarHelper.OnActionCallbacks, OnBackPressedListener {


    /**
     * These are argument keys read in onCreate. USER_GENDER holds a gender code, where 0 means
     * none was given.
     */
    public static final String USER_GENDER = "user_gender";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";

    public static final String ANCHOR_GIFT_SHOP = "anchor_gift_shop";

    protected Button mButton;

    protected TextView mEmptyTextView ;

    public String mUserId;

    public String mUserName;

    public final int COLUM_NUMBER = 3;

    private final  int REQUEST_CODE = 2;

    private String mAnchor = "";

    private View mHeaderView;
    private TextView mGiftHead;

    /**
     * Gender code of the viewed user. The title and header use the "his" string only for 1;
     * onCreate replaces a 0 with 1 or 2.
     */
    private int mMale;


    @Override
    public void initViews(View view) {

        mLoadingView = (ProgressBar) View.inflate(getActivity(), R.layout.loading, null);
        mLoadingView.setVisibility(View.GONE);
        super.initViews(view);
        mMoreView.setVisibility(View.GONE);
        setHasLoadFinished(false);

        // The empty layout is added as a footer, and the false argument makes it unselectable. Its
        // inner empty_content view becomes mEmptyView, which stays hidden until needed.
        View emptyView = View.inflate(getActivity(), R.layout.shop_friend_empty_layout, null);

        mEmptyView = emptyView.findViewById(R.id.empty_content);
        mEmptyTextView = (TextView) (mEmptyView.findViewById(R.id.gift_empty));
        final String friendPronoun = getString(GenderUtils.isMaleCode(mMale) ? R.string.his_string : R.string.her_string);
        // The pronoun is passed twice because the format string uses it in two places.
        mEmptyTextView.setText(String.format(getString(R.string.gift_friend_empty), friendPronoun, friendPronoun));
        mListView.addFooterView(emptyView, null, false);
        mEmptyView.setVisibility(View.GONE);
        mListAdapter = new GiftAdapter(getActivity());
        mListView.setVerticalScrollBarEnabled(false);
        // A 2dp divider separates the rows of three gifts.
        mListView.setDividerHeight(Utils.dipToPx(getActivity(), 2));
        mListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The header and footer are both added before setAdapter, which older ListView versions
        // require. The header stays hidden until onLoadFinished finds at least one row.
        mHeaderView = View.inflate(getActivity(), R.layout.gift_friend_head_layout, null);
        mHeaderView.setVisibility(View.GONE);
        mGiftHead = (TextView) mHeaderView.findViewById(R.id.gift_head);
        mListView.addHeaderView(mHeaderView);

        mListView.setAdapter(mListAdapter);

        // The transparent selector means touching a row, which spans three gifts, shows no
        // highlight.
        mListView.setSelector(R.color.base_transparent);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always reported as handled. BackHandler gets the first chance, using the
        // fragment arguments; if it declines, the activity finishes.
        if (!BackHandler.handleBack(getActivity(), getArguments())) {
            getActivity().finish();
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: null user id and name, an empty anchor,
        // and gender 0.
        if(getArguments()!=null) {
            mUserId = getArguments().getString(USER_ID);
            mUserName = getArguments().getString(USER_NAME);
            mAnchor = getArguments().getString(ANCHOR_GIFT_SHOP);
            mMale = getArguments().getInt(USER_GENDER);
            // A missing gender (0) is filled in from the current user: 2 when GenderUtils reports
            // a male code for them, otherwise 1.
            if(mMale==0){
                mMale = GenderUtils.isMaleCode(GenderUtils.getGender())?2:1;
            }
        }

        // Reports the entry anchor with a fixed label. mAnchor is null if the argument key was
        // absent.
        AnchorUtil.report(getActivity(), mAnchor, "\u4ed6\u7684\u793c\u7269");

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    @Override
    public void setActionBar() {
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setBackText(String.format(getString(R.string.gift_shop_friend),getString(this.mMale==1?R.string.his_string:R.string.her_string)));
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONFriendSumGift.GiftDataItem>> giftDataItemLoader, RawData<JSONFriendSumGift.GiftDataItem> dataItemRawData) {
        // A null result hides the header and skips the base class entirely.
        if(dataItemRawData==null){
            mHeaderView.setVisibility(View.GONE);
            return;
        }
        // The cast holds because requestDataFromNetSync returns a JSONFriendSumGift, which is what
        // this RawData is.
        JSONFriendSumGift giftData = (JSONFriendSumGift)dataItemRawData;
        super.onLoadFinished(giftDataItemLoader, dataItemRawData);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Resources resources = getResources();
        // The format string fills one slot with the his/her pronoun and another with totalCount.
        String head = resources.getString(R.string.gift_friend_head,getString(this.mMale==1?R.string.his_string:R.string.her_string),giftData.totalCount);
        sb.append(head);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffea7e09);
        // Colours the text from index 4 up to three characters before the end. For example, a
        // 15-character header gets indices 4 to 11 coloured. The header must be at least 7
        // characters long, or setSpan throws.
        sb.setSpan(span, 4, sb.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mGiftHead.setText(sb);
        // This check runs after the base class has handled the result, so the header shows only
        // when the adapter reports at least one row.
        mHeaderView.setVisibility(mListAdapter.getCount()>0?View.VISIBLE:View.GONE);
    }

    @Override
    public JSONFriendSumGift requestDataFromNetSync(DataSetModel<JSONFriendSumGift.GiftDataItem> dataSetModel, int i) {

        List<NameValuePair> postData = new ArrayList<>();

        postData.add(new BasicNameValuePair("receiveUserId", mUserId));

        postData.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));

        String result = HttpUtils.postFormLegacy(getActivity(), ApiUrls.FRIEND_GIFT_SUM_URL, postData);
        if (!TextUtils.isEmpty(result)) {
            JSONFriendSumGift jsonShopGifts = GsonUtil.fromJson(result, JSONFriendSumGift.class);
            return jsonShopGifts;
        }
        return null;

    }




    /**
     * Maps the flat data set onto rows: row r shows items 3r, 3r+1 and 3r+2.
     */
    private class GiftAdapter extends BaseAdapter {
        private Context context;

        public GiftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = 0;
            // The row count is len divided by three, rounded up. For example, 7 items give
            // (7-1)/3+1 = 3 rows, and 6 items give 2.
            int len = GiftFriendFragment.this.mDataSetModel.dataSet.size();
            if (len == 0) {
                count = 0;
            } else {
                count = (len - 1) / 3 + 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not a gift.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            List<GiftFriendItemView> giftItemViews = new ArrayList<GiftFriendItemView>();
            View rowView = null;
            // A new row is a horizontal LinearLayout holding three cells, with 7dp side padding
            // and 16dp bottom padding. The list of cells is stored as the row's tag, so a recycled
            // row skips the rebuild.
            if (convertView == null) {
                rowView = new LinearLayout(context);
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayout)rowView).setGravity(Gravity.LEFT);
                ((LinearLayout)rowView).setOrientation(LinearLayout.HORIZONTAL);
                rowView.setPadding(Utils.dipToPx(context, 7), 0, Utils.dipToPx(context, 7), Utils.dipToPx(context, 16));
                for (int i = 0; i < 3; i++) {
                    GiftFriendItemView itemView = new GiftFriendItemView(context);

                    ((LinearLayout)rowView).addView(itemView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    giftItemViews.add(itemView);
                }
                rowView.setTag(giftItemViews);
            } else {
                rowView = convertView;
                giftItemViews = (List<GiftFriendItemView>) rowView.getTag();
            }

            if (GiftFriendFragment.this.mDataSetModel.dataSet.size() == 0) {
                return null;
            } else {
                for (int i = 0; i < 3; i++) {
                    // The test position*3+i+1 <= size means index position*3+i exists. For
                    // example, with 7 items, row 2 puts item 6 in cell 0; cell 1 then fails the
                    // test, and cells 1 and 2 are hidden.
                    if (position * 3 + i + 1 <= GiftFriendFragment.this.mDataSetModel.dataSet.size()) {
                        final JSONFriendSumGift.GiftDataItem giftItem = GiftFriendFragment.this.mDataSetModel.dataSet.get(position * 3 + i);
                        GiftFriendItemView itemView = giftItemViews.get(i);
                        // Visibility is reset because a recycled row may have had this cell hidden
                        // for a shorter last row.
                        itemView.setVisibility(View.VISIBLE);
                        itemView.bindGift(giftItem);
                    } else {
                        for (int j = i; j < 3; j++) {
                            giftItemViews.get(j).setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }

            return rowView;
        }
    }

}
