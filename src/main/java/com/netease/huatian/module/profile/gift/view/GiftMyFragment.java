/*
 * Shows the gifts the current user has received as a paged list with one gift per row.
 * requestDataFromNetSync asks for page pageNum with 20 gifts per page. onLoadFinished advances
 * pageNum after a non-empty page, drops items whose id was already shown, hands the rest to the
 * base list, and writes the total into the header. A stored counter arms a swipe guide on the
 * first three opens, and GiftAdapter plays it once on the row at position 0. The slide listener
 * keeps track of one opened row at a time.
 */
package com.netease.huatian.module.profile.gift.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.LocalImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftMyFragment extends BaseListFragment<JSONProfileGift.ListGift>
        implements ActionBarHelper.OnActionCallbacks, OnBackPressedListener {


    /**
     * Argument key for the user name. onCreate reads the arguments without a null check, so they
     * must be present.
     */
    public static final String USER_NAME = "user_name";

    protected Button mButton;

    protected Button mGiftBack;

    protected TextView upNumTextView;

    protected TextView downNumTextView;
    
    public String mUserId;

    public String mUserName;

    public final int COLUM_NUMBER = 3;

    private int mMale;

    private View mHeaderView;
    private TextView mTitleTextView;

    /**
     * Ids already seen across loaded pages. Cleared in onDestroy and when a refresh (loader id 0) loads.
     */
    private ArrayList<String> mListIds = new ArrayList<String>();

    /**
     * The row view bound at position 0 while the guide may play. It is dropped when that view is
     * recycled for another position.
     */
    private GiftMyItemView mFirstView;

    /**
     * The row whose slide started most recently. The next slide start hides its guide before
     * replacing it.
     */
    private GiftMyItemView mOpenedView;

    /**
     * Preference key for the flag that lets the guide play once. onCreate sets it, and the adapter
     * clears it just before playing.
     */
    public static final String GIFT_SHOW_ANI="gift+_show_ani";


    public static final String GIFT_SHOW_TIMES="gift_show_times";

    /**
     * Preference key for how many more opens may arm the guide. It starts from 3.
     */
    public static final String GIFT_SHOW_ANI_TIMES="gift_show_ani_times";


    private LocalImageFetcher mImageFetcher;


    /**
     * 文件去重
     */
    private void removeDuplicateItem(RawData<JSONProfileGift.ListGift> dataItemRawData) {

        // Ids from the first loaded page are recorded too, so later pages are compared against
        // every page loaded so far.
        if(mDataSetModel!=null&&mDataSetModel.dataSet!=null){

            // Removes repeats in place from the page's own list, so the base class never receives
            // them. Duplicates within a single page are caught as well.
            if(dataItemRawData!=null&&dataItemRawData.getData()!=null){

                ArrayList<JSONProfileGift.ListGift> rawDataList = dataItemRawData.getData();

                for(int i=0,size = rawDataList.size();i<size;i++){

                    JSONProfileGift.ListGift listGift = rawDataList.get(i);

                    // After a removal, i and size both step back, so the item that shifted into
                    // slot i is checked next. For example, ids [a, b, a] add a and b, remove index
                    // 2, and end with two items.
                    if(mListIds.contains(listGift.id)){

                        L.debug("dup","remove position:"+i);

                        rawDataList.remove(i);
                        i--;
                        size--;

                    }else{

                        mListIds.add(listGift.id);

                        L.debug("dup","add new id:"+listGift.id+":"+listGift.gift.name);

                    }

                }

            }

        }


    }

    @Override
    public void initViews(View view) {

        super.initViews(view);
        // Paging starts at page 1 with 20 gifts per request, and onLoadFinished moves pageNum
        // forward.
        mDataSetModel.pageSize = 20;

        mDataSetModel.pageNum = 1;
        mMoreView.setVisibility(View.GONE);
        View emptyView = View.inflate(getActivity(), R.layout.show_list_empty_layout, null);
        TextView emptyTextView = (TextView) (emptyView.findViewById(R.id.show_empty_text));
        emptyTextView.setText(R.string.gift_empty_show);
        // This footer stays selectable. mEmptyView is the empty text itself and stays hidden until
        // a load finds no rows.
        mListView.addFooterView(emptyView);
        mEmptyView = emptyView.findViewById(R.id.show_empty_text);
        mEmptyView.setVisibility(View.GONE);
        mListAdapter = new GiftAdapter(getActivity());
        //消除listview的滚动条
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setDividerHeight(0);

        mListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));



        ((View)mListView.getParent()).setBackgroundColor(0x0);

        mHeaderView = View.inflate(getActivity(), R.layout.gift_mine_head, null);
        mTitleTextView = (TextView) mHeaderView.findViewById(R.id.gift_my_title);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        L.debug("cache", "setadapter");
        mListView.setAdapter(mListAdapter);
        mListView.setSelector(R.color.base_transparent);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();


    }

    @Override
    public boolean onBackPressed() {
        // Back is always reported as handled. BackHandler gets the first chance; if it declines,
        // the activity finishes.
        if (!BackHandler.handleBack(getActivity(), getArguments())) {
            getActivity().finish();
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session token is used as receiveUserId, so the request names the logged-in session
        // rather than any argument.
        mUserId = Utils.getSessionToken();

        mUserName = getArguments().getString(USER_NAME);
       
        mMale = GenderUtils.getGender();

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bitmap mLoadingBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.base_profile_icon_default_bg);
        // The fetcher uses the default profile background as its placeholder bitmap and fades
        // images in.
        mImageFetcher = new LocalImageFetcher(getActivity(), mLoadingBitmap);
        mImageFetcher.setImageFadeIn(true);

        //处理动画播放3次提醒的问题.
        int times = PrefHelper.getInt2(GIFT_SHOW_ANI_TIMES,3);
        // Each create while the counter is positive decrements it and arms GIFT_SHOW_ANI. Over
        // three opens the counter goes 3 to 2, 1 and 0, after which onCreate no longer sets the
        // flag.
        if(times>0){
            times--;
            PrefHelper.putInt2(GIFT_SHOW_ANI_TIMES,times);
            PrefHelper.putBoolean3(GIFT_SHOW_ANI,true);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListIds.clear();
    }

    @Override
    public void setActionBar() {
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setBackText(String.format(getString(R.string.rec_gift_title)));


    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONProfileGift.ListGift>> giftDataItemLoader, RawData<JSONProfileGift.ListGift> dataItemRawData) {


        // pageNum advances only after a non-empty page, and before the base class runs, so the
        // next request asks for the following page. For example, after page 1 returns 20 gifts,
        // pageNum becomes 2. A null or empty page leaves it unchanged.
        if(dataItemRawData!=null){
            if(dataItemRawData.getData()!=null&&!dataItemRawData.getData().isEmpty()) {
                mDataSetModel.pageNum++;
            }
        }

        // A refresh (loader id 0) replaces the list, so the recorded ids start over; every page
        // is then deduplicated.
        if(giftDataItemLoader.getId()==0){
            mListIds.clear();
        }
        // Dedup runs before super.onLoadFinished, so the base list only receives unseen ids.
        removeDuplicateItem(dataItemRawData);

        super.onLoadFinished(giftDataItemLoader, dataItemRawData);
        // A null result is still passed to the base class first; after that the header and empty
        // text are left unchanged.
        if(dataItemRawData==null){
            return;
        }
        JSONProfileGift giftData = (JSONProfileGift)dataItemRawData;
        // The total falls back to "0" when the reply has no page block.
        String total = "0";
        if(giftData!=null){
            JSONProfileGift.PageGift pageGift = giftData.page;
            if (pageGift != null) {
                total = giftData.page.totalSize;
            }
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Resources resources = getResources();
        String head = resources.getString(R.string.gift_my_title,total);
        sb.append(head);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffea7e09);
        // Colours the text from index 5 to the end of the header. The formatted title must be at
        // least 5 characters long, or setSpan throws.
        sb.setSpan(span, 5, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleTextView.setText(sb);

        // The empty text shows only when the adapter reports no rows after the base class has
        // handled this result.
        mEmptyView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public JSONProfileGift requestDataFromNetSync(DataSetModel<JSONProfileGift.ListGift> dataSetModel, int i) {

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));

        postData.add(new BasicNameValuePair("receiveUserId", mUserId));

        postData.add(new BasicNameValuePair("pageNo",""+mDataSetModel.pageNum));

        postData.add(new BasicNameValuePair("pageSize",""+mDataSetModel.pageSize));

        String result = HttpUtils.postFormLegacy(getActivity(), ApiUrls.PROFILE_GIFT_LIST, postData);
        if (!TextUtils.isEmpty(result)) {
            JSONProfileGift jsonShopGifts = GsonUtil.fromJson(result, JSONProfileGift.class);
            if(jsonShopGifts!=null){

                ArrayList<JSONProfileGift.ListGift> list = jsonShopGifts.list;
                if(list!=null){
                    for(int j=0,size = list.size();j<size;j++){
                        JSONProfileGift.ListGift listGift = jsonShopGifts.list.get(j);
                        L.log(this, "sendtime="+listGift.sendTime);
                    }
                }
            }
             return jsonShopGifts;


        }
        return null;

    }


    private class GiftAdapter extends BaseAdapter {
        private Context context;

        public GiftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = 0;
            int len = GiftMyFragment.this.mDataSetModel.dataSet.size();


            L.debug("cache","count="+len);

            count = len;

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
        public View getView(int position, View convertView, final ViewGroup parent) {


            L.log(this,"giftposition="+position+"co="+convertView);


            List<GiftMyItemView> giftItemViews = new ArrayList<GiftMyItemView>();
            View rowView = null;
            // A new row is a single GiftMyItemView, tagged with a one-element list from which the
            // loop below reads cell 0.
            if (convertView == null) {
                rowView = new GiftMyItemView(context);


                giftItemViews.add((GiftMyItemView)rowView);

                rowView.setTag(giftItemViews);
            } else {
                rowView = convertView;
                giftItemViews = (List<GiftMyItemView>) rowView.getTag();
            }

            if (GiftMyFragment.this.mDataSetModel.dataSet.size() == 0) {
                return null;
            } else {
                // The loop runs once, so row position shows item position.
                for (int i = 0; i < 1; i++) {
                    if (position * 1 + i + 1 <= GiftMyFragment.this.mDataSetModel.dataSet.size()) {


                        final JSONProfileGift.ListGift giftItem = GiftMyFragment.this.mDataSetModel.dataSet.get(position * 1 + i);
                        final GiftMyItemView itemView = giftItemViews.get(i);

                        // Each bind registers a listener. When this row starts sliding, the row
                        // that slid before it hides its guide, and this row becomes mOpenedView.
                        itemView.bind(giftItem, new GiftMyItemView.GiftItemSlideListener() {
                            @Override
                            public void onSlideStart() {
                                if(mOpenedView!=null){
                                    mOpenedView.hideGuide();
                                }
                                mOpenedView = itemView;
                            }
                        });

                        // The guide plays only on row 0. It needs the counter at zero or more,
                        // which holds for every value onCreate writes, and it needs the armed
                        // flag. The flag is cleared before playing, so later binds of row 0 do not
                        // replay it.
                        if(position*1==0){
                             if(PrefHelper.getInt2(GIFT_SHOW_ANI_TIMES,3)>=0){
                                 mFirstView = itemView;
                                 if( Boolean.valueOf(PrefHelper.getBoolean2(GIFT_SHOW_ANI, true))){
                                     L.log(this,"showgiftww");

                                     PrefHelper.putBoolean3(GIFT_SHOW_ANI,false);
                                     mFirstView.playGuide();

                                 }
                             }

                        }else{
                            // A view that was row 0 and is now recycled for another position is no
                            // longer the first view, so mFirstView is dropped.
                            if(mFirstView==itemView) {
                                mFirstView = null;
                            }
                        }


                    } else {
                        for (int j = i; j < 1; j++) {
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
