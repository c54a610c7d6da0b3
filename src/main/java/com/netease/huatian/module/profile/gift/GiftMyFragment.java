/*
 * Shows, one per row, a paged list of the gifts received by the user named in the arguments.
 * requestDataFromNetSync posts the token, receiver id, page number and page size, then parses the
 * reply with Gson. onLoadFinished advances the page counter after a non-empty page and clears the
 * seen ids on a refresh. It then drops gifts whose ids were already loaded, passes the rest to the
 * base class, and updates the header count and the empty message. A stored counter limits how many
 * screen openings set the animation flag. The adapter plays the animation on the view bound to row
 * 0 and clears the flag in the same step.
 */
package com.netease.huatian.module.profile.gift;

import android.content.Context;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.image.ImageFetcher;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.view.ActionBarView.ActionBarHost;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;

import java.util.ArrayList;
import java.util.List;

import com.netease.huatian.http.core.support.BasicNameValuePair;

public class GiftMyFragment extends BaseListFragment<JSONProfileGift.ListGift>
        implements ActionBarHost, OnBackPressedListener {

    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";

    public String mUserId;

    public String mUserName;

    public final int COLUM_NUMBER = 3;

    private int mMale;
    private TextView mTitleTextView;
    private View mHeaderView;

    protected Button mButton;
    protected Button mGiftBack;
    protected TextView downNumTextView;
    protected TextView upNumTextView;

    private ImageFetcher mImageFetcher;
    /**
     * Ids of gifts already loaded, used to drop repeats across pages. It is emptied on a refresh
     * (loader id 0) and in onDestroy.
     */
    private ArrayList<String> mListIds = new ArrayList<String>();

    /**
     * Preference flag telling the adapter that the row-0 animation should play on the next bind of
     * the first row.
     */
    public static final String GIFT_SHOW_ANI = "gift+_show_ani";
    public static final String GIFT_SHOW_TIMES = "gift_show_times";
    /**
     * Preference key for the number of openings left that may still set GIFT_SHOW_ANI. It defaults
     * to 3 when unset.
     */
    public static final String GIFT_SHOW_ANI_TIMES = "gift_show_ani_times";

    private RelativeLayout mListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString(USER_ID);
        mUserName = getArguments().getString(USER_NAME);
        mMale = ProfileTableUtils.getGenderByUser(getActivity(), mUserId);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.base_profile_icon_default_bg);
        mImageFetcher = new ImageFetcher(getActivity(), bitmap);
        mImageFetcher.setExitTasksEarly(true);
        //剩余动画次数大于0时，减少一次并标记需要播放动画
        int aniTimes = PrefHelper.getInt2(GIFT_SHOW_ANI_TIMES, 3);
        // With the default of 3, the first three openings store 2, 1 and 0 and set the flag each
        // time. From the fourth opening on, the count stays at 0 and the flag is left as it was.
        if (aniTimes > 0) {
            PrefHelper.putInt2(GIFT_SHOW_ANI_TIMES, aniTimes - 1);
            PrefHelper.putBoolean3(GIFT_SHOW_ANI, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListIds.clear();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Paging starts at page 1 with 20 items per page. onLoadFinished raises pageNum after each
        // non-empty page, so the next request asks for the following page.
        mDataSetModel.pageSize = 20;
        mDataSetModel.pageNum = 1;
        mMoreView.setVisibility(View.GONE);
        View emptyLayout = View.inflate(getActivity(), R.layout.show_list_empty_layout, null);
        TextView tv = (TextView) emptyLayout.findViewById(R.id.show_empty_text);
        tv.setText(R.string.gift_empty_show);
        // The empty message lives in the list footer. mEmptyView is the text view itself, which
        // onLoadFinished shows when the adapter has no rows.
        mListView.addFooterView(emptyLayout);
        mEmptyView = emptyLayout.findViewById(R.id.show_empty_text);
        mEmptyView.setVisibility(View.GONE);
        mListAdapter = new MyGiftAdapter(getActivity());
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(lp);
        // The cast requires the list's parent to be a RelativeLayout, matching the RelativeLayout
        // params set just above.
        mListLayout = (RelativeLayout) mListView.getParent();
        mListLayout.setBackgroundColor(Color.TRANSPARENT);
        /**
         *  头部
         */
        mHeaderView = View.inflate(this.getActivity(), R.layout.gift_mine_head, null);
        mTitleTextView = (TextView) mHeaderView.findViewById(R.id.gift_my_title);

        // The header is added before setAdapter, as older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        L.info("cache", "setadapter");
        mListView.setAdapter(mListAdapter);
        mListView.setSelector(R.color.base_transparent);
    }

    @Override
    public boolean onBackPressed() {
        // If handleBack does nothing, the activity is finished. The press is always reported as
        // consumed.
        if (!handleBack()) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void setActionBar() {
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setTitle(String.format(getString(R.string.rec_gift_title)));
    }

    @Override
    public JSONProfileGift requestDataFromNetSync(
            DataSetModel<JSONProfileGift.ListGift> dataSet, int what) {
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("access_token",
                Utils.getUserId(getActivity())));
        paramsList.add(new BasicNameValuePair("receiveUserId", mUserId));
        // The page number comes from the fragment's own mDataSetModel, which onLoadFinished
        // advances, not from the dataSet argument.
        paramsList.add(new BasicNameValuePair("pageNo", mDataSetModel.pageNum + ""));
        paramsList.add(new BasicNameValuePair("pageSize", mDataSetModel.pageSize + ""));
        String url = HttpUtils.postFormLegacy(getActivity(), ApiUrls.RECEIVED_GIFT_LIST_URL, paramsList);
        if (!TextUtils.isEmpty(url)) {
            try {
                Gson gson = new Gson();
                JSONProfileGift giftList = gson.fromJson(url, JSONProfileGift.class);
                if (giftList == null) {
                    return giftList;
                }
                if (giftList != null) {
                    // A reply without a list makes size() throw. The catch logs the exception and
                    // the method returns null.
                    int ss = giftList.list.size();
                    for (int i = 0; i < ss; i++) {
                        L.debug(this, "sendtime=" + giftList.list.get(i).sendTime);
                    }
                    return giftList;
                }
            } catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }

    /**
     * Filters the incoming page in place, dropping items whose id is already in mListIds and
     * recording the new ids. It runs for every page, so the first page's ids are recorded too.
     */
    private void removeDuplicateItem(RawData<JSONProfileGift.ListGift> dataSet) {
        if (mDataSetModel != null && mDataSetModel.dataSet != null) {
            if (dataSet != null && dataSet.getData() != null) {
                ArrayList<JSONProfileGift.ListGift> list = dataSet.getData();
                int size = list.size();
                // Duplicates inside the same page are removed too, because each new id is recorded
                // before later items are checked.
                for (int i = 0; i < size; i++) {
                    JSONProfileGift.ListGift gift = list.get(i);
                    if (mListIds.contains(gift.id)) {
                        L.info("dup", "remove position:" + i);
                        // Stepping i and size back keeps the scan on the item that shifted into
                        // this slot. For example, page [a,b,a] with b already seen: a is added, b
                        // is removed, and then the second a is found at index 1 and removed,
                        // leaving [a].
                        list.remove(i);
                        i--;
                        size--;
                    } else {
                        mListIds.add(gift.id);
                        L.info("dup", "add new id:" + gift.id + ":" + gift.gift.name);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONProfileGift.ListGift>> loader,
                               RawData<JSONProfileGift.ListGift> dataSet) {
        //如果有数据则增加页码
        if (dataSet != null && dataSet.getData() != null && !dataSet.getData().isEmpty()) {
            // An empty or null page leaves pageNum unchanged, so the same page is requested again.
            // The count covers the raw page, even if every item later turns out to be a duplicate.
            mDataSetModel.pageNum++;
        }

        // A refresh (loader id 0) replaces the list, so the recorded ids start over.
        if (loader.getId() == 0) {
            mListIds.clear();
        }
        // Filtering runs before super.onLoadFinished, so the base class only receives gifts with
        // unseen ids.
        removeDuplicateItem(dataSet);

        super.onLoadFinished(loader, dataSet);
        if (dataSet != null) {
            // The cast relies on the RawData being the JSONProfileGift object returned by
            // requestDataFromNetSync.
            JSONProfileGift dat = (JSONProfileGift) dataSet;
            SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.gift_my_title, dat.page.totalSize));

            // Colours everything from the sixth character to the end, which assumes gift_my_title
            // has a five-character prefix before the count.
            ssb.setSpan(new ForegroundColorSpan(0xffea7e09), 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitleTextView.setText(ssb);

            // The empty message shows only when the adapter has no rows after the base class has
            // taken the new page.
            mEmptyView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getSaveItemCount() {
        return Integer.MAX_VALUE;
    }

    class MyGiftAdapter extends BaseAdapter {
        private Context context;

        public MyGiftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Each gift is its own row, so the row count equals the item count.
            int count = mDataSetModel.dataSet.size();
            L.info("cache", "count=" + count);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            L.debug(this, "giftposition=" + position + "co=" + convertView);
            // One GiftShowView fills each row. It is kept in a one-element tag list so a recycled
            // row can find its view.
            ArrayList<GiftShowView> v = new ArrayList<>();
            if (convertView == null) {
                GiftShowView item = new GiftShowView(context);
                convertView = item;
                v.add(item);
                convertView.setTag(v);
            } else {
                v = (ArrayList<GiftShowView>) convertView.getTag();
            }
            if(mDataSetModel.dataSet.size()==0){
                convertView=null;
            }else {
                JSONProfileGift.ListGift model = (JSONProfileGift.ListGift) mDataSetModel.dataSet.get(position);
                GiftShowView item = v.get(0);
                item.bind(model, new GiftClickListener(this, item));
                if (position == 0) {
                    // onCreate only ever stores values of 0 or more, so in this class the check
                    // passes whenever the stored count is untouched by other code.
                    int aniTimes = PrefHelper.getInt2(GIFT_SHOW_ANI_TIMES, 3);
                    if (aniTimes >= 0) {
                        mFirstView = item;
                        // The flag is cleared before playing, so later binds of row 0, such as
                        // after scrolling back, don't replay the animation.
                        if (Boolean.valueOf(PrefHelper.getBoolean2(GIFT_SHOW_ANI, true))) {
                            L.debug(this, "showgiftww");
                            PrefHelper.putBoolean3(GIFT_SHOW_ANI, false);
                            mFirstView.playAnimation();
                        }
                    }
                } else if (mFirstView == item) {
                    mFirstView = null;
                }
            }

            return convertView;
        }

    }

    /**
     * The view currently bound to row 0, set in getView and used to start its animation.
     */
    private GiftShowView mFirstView;
    GiftShowView mOpenedView;
}
