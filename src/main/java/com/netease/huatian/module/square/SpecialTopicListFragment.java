/*
 * Shows a paged list of special-topic banners on top of BaseListFragment's loader paging.
 * requestDataFromNetSync posts an offset and a page size of 20, parses the JSON into mDataList and
 * returns it. onLoadFinished then derives hasMore from that last response and, for loader 0,
 * switches between the list and a network-error view and refreshes an ad header whose image comes
 * from mDataList. Each row loads a rounded banner; on click it logs an event and routes to the
 * topic's activity URL.
 */
package com.netease.huatian.module.square;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.SpecialTopicList;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RouteNode
public class SpecialTopicListFragment extends BaseListFragment<SpecialTopicList.SpecialTopic> {

	private View mRoot;
	private LinearLayout mAdLayout;
	/**
	 * Last parsed response. It supplies the load-more offset, the hasMore check and the header
	 * banner URL, and it keeps its old value when a request returns nothing.
	 */
	private SpecialTopicList mDataList;
	private SpecialTopicAdapter mListAdapter;
	private FrameLayout mEmptyLayout;

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.special_topic_list_fragment_layout,
				null);
		// Inflated once and reused as the list header across refreshes.
		mAdLayout = (LinearLayout) inflater.inflate(
				R.layout.special_topic_ad_layout, null);
		initViews(mRoot);
		return mRoot;
	}

	@Override
	public RawData<SpecialTopicList.SpecialTopic> requestDataFromNetSync(
			DataSetModel<SpecialTopicList.SpecialTopic> dataset,
			int currentPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", Utils
				.getUserId(getActivity())));
		// a refresh (loader 0) starts from the first special, a load-more goes on from the last
		params.add(new BasicNameValuePair("offset", String
				.valueOf(mDataList != null && currentPage != 0 ? mDataList.data.offset : 0)));
		params.add(new BasicNameValuePair("pagesize", "20"));
		String jsonData = HttpUtils.postFormSync(ApiUrls.SPECIAL_TOPIC_LIST, params);
		// An empty body returns null, which onLoadFinished treats as a failure; mDataList is not
		// replaced.
		if (!TextUtils.isEmpty(jsonData)) {
			mDataList = GsonUtil.fromJson(jsonData, SpecialTopicList.class);
			return mDataList;
		}
		return null;
	}

	@Override
	public void setActionBar() {
		getActionBarHelper().setTitle(getString(R.string.special_topic));
	}

	@Override
	protected void updateFooter() {
		super.updateFooter();
		if (mDataSetModel != null && mDataSetModel.hasMore != null) {
			// After the base footer update, the more view is hidden once the last page is known.
			if (mDataSetModel.hasMore == false) {
				mMoreView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mEmptyLayout = (FrameLayout) view
				.findViewById(R.id.sp_topics_empty_layout);
		// Kept at 20 to match the pagesize sent with each request and the size check in
		// onLoadFinished.
		mDataSetModel.pageSize = 20;
		mListAdapter = new SpecialTopicAdapter();
		mListView.setAdapter(mListAdapter);
		AnchorUtil.onEvent("tuodan_page_enter");
	}

	@Override
	public void onLoadFinished(
			Loader<RawData<SpecialTopicList.SpecialTopic>> loader,
			RawData<SpecialTopicList.SpecialTopic> data) {
		boolean success = data != null
				&& data instanceof SpecialTopicList
				&& ((SpecialTopicList) data).isSuccess();
		if (mDataList != null) {
			// A full page implies more may follow: 20 items gives hasMore true, and 13 gives
			// false. The value is set before the super call so that call sees this page's result.
			if (mDataList.getData() != null && mDataList.getData().size() >= 20) {
				mDataSetModel.hasMore = true;
			} else {
				mDataSetModel.hasMore = false;
			}
		}
		super.onLoadFinished(loader, data);
		// Only loader 0 changes the empty view and the header; a failed load-more leaves the list
		// shown.
		if (loader.getId() == 0) {
			showEmptyView(!success);
			updateHeaderView();
		}
	}

	/**
	 * The message shown is always the network error text.
	 */
	private void showEmptyView(boolean show) {
		mListView.setVisibility(show ? View.GONE : View.VISIBLE);
		mEmptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) mEmptyLayout.findViewById(R.id.sp_topics_empty_tv);
		textView.setText(R.string.net_err);
	}

	private class SpecialTopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataSetModel.dataSet.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read mDataSetModel.dataSet by position instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_topic_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind so a recycled row clicks through to its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SpecialTopicList.SpecialTopic topic = mDataSetModel.dataSet.get(position);
					HashMap params = new HashMap<>();
					params.put("activityId", topic.id);
					AnchorUtil.trackEvent("tuodan_banner_click", params);
					Router.build(mDataSetModel.dataSet.get(position).activityUrl).navigate(getActivity());
				}
			});

			Context context = parent.getContext();
			// On every bind the placeholder is decoded and rounded to the same 7 dp radius as the
			// loaded image.
			Bitmap placeHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.all_play_loading);
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), placeHolderBitmap);
			roundedBitmapDrawable.setCornerRadius(DpAndPxUtils.dpToPx(7.0F));
			Builder builder = ImageLoaderApi.Default.fromContext(context);
			builder.setUrl(mDataSetModel.dataSet.get(position).bannerUrl);
			builder.setPlaceholderDrawable(roundedBitmapDrawable);
			builder.setRoundRadius(DpAndPxUtils.dpToPx(7.0F));
			builder.setCenterCrop(true);
			builder.into(holder.imageView);

			return convertView;
		}
	}

	private void updateHeaderView() {
		if (mListView.getVisibility() == View.VISIBLE) {
			// Removing the header first keeps repeated refreshes from stacking it. At this point
			// the list is visible only when the first load succeeded, so mDataList is set.
			mListView.removeHeaderView(mAdLayout);
			mListView.addHeaderView(mAdLayout);
			ImageView adImageView = (ImageView) mAdLayout.findViewById(R.id.sp_topics_ad_image);
			Builder builder = ImageLoaderApi.Default.fromContext(getContext());
			builder.setUrl(mDataList.data.bannerUrl);
			builder.into(adImageView);
		} else {
			mListView.removeHeaderView(mAdLayout);
		}
	}

	private class ViewHolder {
		public ViewHolder(View v) {
			imageView = (ImageView) v.findViewById(R.id.special_topic_image);
		}
		ImageView imageView;
	}

	public static void startFragment(Context context) {
		// A null context starts nothing.
		if (context == null) {
			return;
		}
		Intent intent = SingleFragmentHelper.createIntentByName(context, SpecialTopicListFragment.class.getName(), "SpecialTopicListFragment", null, null, BaseFragmentActivity.class);
		context.startActivity(intent);
	}

}
