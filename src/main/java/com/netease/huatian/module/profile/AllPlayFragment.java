/*
 * Shows a paged list of banner images fetched by a form POST, and opens each row's activityUrl
 * through the router when it is tapped. The loader calls requestDataFromNetSync, which sends the
 * request and parses the reply into mDataList. That field is shared state: its offset feeds the
 * next load-more request, and onLoadFinished uses its item count to set hasMore before passing the
 * result to the base class. updateFooter then hides the footer once hasMore is false. A failed
 * result on loader id 0 swaps the list for an error message.
 */
package com.netease.huatian.module.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONAllPlayList;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

@RouteNode
public class AllPlayFragment extends BaseListFragment<JSONAllPlayList.ALLPlay> {

    private FrameLayout mErrorLayout;
    private JSONAllPlayList mDataList;

    private View mRoot;

    /**
     * Hides the list and shows the error layout with the given text; it needs initViews to have
     * run first, because that is where mErrorLayout is found.
     */
    private void showErrorView(String errorTxt) {
        mListView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        TextView errorTv = (TextView) mErrorLayout.findViewById(R.id.error_tv);
        errorTv.setText(errorTxt);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The page size of 20 has to agree with the "pagesize" parameter sent in the request and
        // with the 20-item threshold in onLoadFinished; changing only one of them would misjudge
        // whether more pages exist.
        mDataSetModel.pageSize = 20;
        mListAdapter = new AllPlayAdapter();
        mListView.setAdapter(mListAdapter);
        mErrorLayout = (FrameLayout) view.findViewById(R.id.error_layout);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.all_play_list_fragment_layout, null);
        initViews(mRoot);
        return mRoot;
    }

    @Override
    public RawData<JSONAllPlayList.ALLPlay> requestDataFromNetSync(DataSetModel<JSONAllPlayList.ALLPlay> dataSetModel, int reqType) {
        // Stays null when the response body is empty, so the base class receives null and
        // mDataList keeps the previous page.
        RawData<JSONAllPlayList.ALLPlay> result = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String userId = Utils.getUserId(getActivity());
        params.add(new BasicNameValuePair("access_token", userId));
        // A refresh (which replaces the list) sends offset 0. Each load of more reuses the offset
        // from the last parsed response, so paging follows the server's cursor and not a local
        // count.
        params.add(new BasicNameValuePair("offset", String.valueOf(mDataList != null && reqType != LOAD_ID_REFRESH ? mDataList.offset : 0)));
        params.add(new BasicNameValuePair("pagesize", "20"));
        String rus = HttpUtils.postFormLegacy(getContext(), ApiUrls.ALL_PLAY_LIST, params);
        if(!TextUtils.isEmpty(rus)){
            // Every non-empty reply overwrites mDataList, and both the next offset and the hasMore
            // decision are read from it.
            mDataList = GsonUtil.fromJson(rus, JSONAllPlayList.class);
            result = mDataList;
        }
        return result;
    }

    @Override
    public void setActionBar() {
        getActionBarHelper().setTitle(getString(R.string.title_all_play));
    }

    @Override
    protected void updateFooter() {
        super.updateFooter();
        // A null hasMore means no page has been judged yet, so the footer is left as the base
        // class set it.
        if (mDataSetModel != null&&mDataSetModel.hasMore!=null){
            if(!mDataSetModel.hasMore){
                mMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONAllPlayList.ALLPlay>> loader, RawData<JSONAllPlayList.ALLPlay> data) {

        boolean suc = false;
        if (data != null && data instanceof JSONAllPlayList) {
            suc = ((JSONAllPlayList) data).isSuccess();
        }

        // hasMore is judged from the last parsed page: 20 or more items sets it true, while 12
        // items or a null list sets it false. It is updated before delegating to the base class.
        if (mDataList != null) {
            if (mDataList.getData() != null&&mDataList.getData().size()>=20) {
                mDataSetModel.hasMore = true;
            } else {
                mDataSetModel.hasMore = false;
            }
        }
        super.onLoadFinished(loader, data);

        // The error view appears only for loader id 0, and only when the data is missing, is not a
        // JSONAllPlayList, or reports no success.
        if(loader.getId()==0&&!suc){
            showErrorView(getString(R.string.net_err));
        }
    }



    private class AllPlayAdapter extends BaseAdapter {

        public AllPlayAdapter() {
        }

        @Override
        public int getCount() {
            return mDataSetModel.dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the item; the click and image code read
            // mDataSetModel.dataSet directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_play_list_item, null);
                // The holder is cached in the view's tag, so recycled rows skip the findViewById
                // lookup.
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The listener is attached again on every bind, so it captures this row's position
            // even when the view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.build(mDataSetModel.dataSet.get(position).activityUrl).navigate(getActivity());
                }
            });

            RoundedBitmapDrawable placeHolderDrawable = null;
            // The placeholder bitmap is decoded on every getView call and rounded to 7dp, the same
            // radius applied to the loaded image.
            Bitmap placeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.all_play_loading);
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), placeBitmap);
            roundedBitmapDrawable.setCornerRadius(DpAndPxUtils.dpToPx(7.0F));
            placeHolderDrawable = roundedBitmapDrawable;

            Builder builder = ImageLoaderApi.Default.fromContext(parent.getContext());
            builder.setUrl(mDataSetModel.dataSet.get(position).bannerUrl);
            builder.setPlaceholderDrawable(placeHolderDrawable);
            // Target size is the screen width minus 22dp by 92dp. For example, a 1080px-wide
            // screen at density 3 gives 1080 - 66 = 1014px by 276px.
            builder.setSize(DpAndPxUtils.getScreenWidth()-DpAndPxUtils.dpToPx(22.0F),DpAndPxUtils.dpToPx(92.0F));
            builder.setRoundRadius(DpAndPxUtils.dpToPx(7.0F));
            builder.setCenterCrop(true);
            builder.into(holder.imageView);
            return convertView;
        }

        public class ViewHolder {

            public ImageView imageView;

            public ViewHolder(View convertView) {
                imageView = (ImageView) convertView.findViewById(R.id.all_play_image);
            }

        }
    }

}
