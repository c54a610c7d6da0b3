/*
 * Shows the user's phone call records as a paged list, with a date header before each new day.
 * requestDataFromNetSync sends a socket request using mLastTime as the paging cursor. Its callback
 * switches to the UI thread and builds a Loader whose id marks a first or later page. It then
 * moves the cursor and hands the result to loadFinished. loadFinished passes the data to the base
 * list fragment, switches between the list, empty and error layouts, and sets hasMore.
 * PhoneRecordAdapter draws rows straight from mDataSetModel.dataSet.
 */
package com.netease.huatian.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.ImageDisplayerParamsBean;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONPhoneRecordList;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.phone.bean.PhoneRecordParam;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.utils.CreditViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhoneRecordFragment extends BaseListFragment<JSONPhoneRecordList.PhoneRecord> {
	RelativeLayout mEmptyLayout;
	FrameLayout mErrorLayout;
	View mRoot;
	/**
	 * Holds the most recent page that loadFinished accepted; it is assigned only when the data
	 * passed the isDateOk check.
	 */
	JSONPhoneRecordList mDateList;
	/**
	 * Incremented once for each load whose data passed the isDateOk check.
	 */
	int mCurrentPage;
	/**
	 * Paging cursor: while empty or null the next request is treated as the first page; after each
	 * non-empty page it holds that page's last begintime, sent as the next request's begintime.
	 */
	String mLastTime;
	@Override
	public void initViews(View root) {
		super.initViews(root);
		PhoneRecordAdapter phoneRecordAdapter = new PhoneRecordAdapter();
		mListAdapter = phoneRecordAdapter;
		mListView.setAdapter(phoneRecordAdapter);
		// The adapter's positions index dataSet directly, so its position 0 is the first record
		// even with this header row above it.
		mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.phone_record_list_header,null));
		mEmptyLayout = (RelativeLayout) root.findViewById(R.id.empty_layout);
		mErrorLayout = (FrameLayout) root.findViewById(R.id.error_layout);
	}
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews runs against this fragment's own inflated root, so the empty and error layouts
		// are looked up inside this layout.
		mRoot = inflater.inflate(R.layout.phone_record_fragment, null);
		initViews(mRoot);
		return mRoot;
	}

	@Override
	public String getFragmentTitle() {
		return ResUtil.getString(R.string.phone_record);
	}
	@Override
	public void setActionBar() {
		
	}
	  /**
	   * Caches one row's child views; getView stores it as the row's tag so recycled rows skip
	   * findViewById.
	   */
	  private static class ViewHolder {
			private  View itemView;
			private  TextView dateText;
			private  RelativeLayout rootLayout;
			private  ImageView avatarView;
			private  TextView timeText;
			private  TextView locationText;
			private LinearLayout creditInfoLayout;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				dateText = (TextView) itemView.findViewById(R.id.phone_date);
				rootLayout = (RelativeLayout) this.itemView
						.findViewById(R.id.record_item_root);
				// This empty listener is replaced in every getView call by one that opens the
				// row's conversation.
				rootLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				avatarView = (ImageView) this.itemView.findViewById(R.id.avatar);
				timeText = (TextView) this.itemView.findViewById(R.id.record_time);
				locationText = (TextView) this.itemView
						.findViewById(R.id.record_location);
				creditInfoLayout = (LinearLayout) this.itemView.findViewById(R.id.user_credit_info);
			}
		}
		private class PhoneRecordAdapter extends BaseAdapter {
			private ImageDisplayerParamsBean imageParams;

			public PhoneRecordAdapter() {
				imageParams = new ImageDisplayerParamsBean();
			}

			@Override
			public int getCount() {
				// Assumes dataSet is non-null whenever the list asks for its size.
				return mDataSetModel.dataSet.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position, not the record; code that needs the record reads
				// mDataSetModel.dataSet.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.phone_record_list_item, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final JSONPhoneRecordList.PhoneRecord record = mDataSetModel.dataSet.get(position);
				long timeMillis = DateUtils.parseTimeMillis(record.begintime);
				// The first row compares its day with today, and later rows compare with the
				// record above. The header is hidden on the same day, otherwise it shows
				// "yesterday" or yyyy-MM-dd. For example, records from today, today and three days
				// ago show hidden, hidden, then the date.
				if (position == 0) {
					boolean sameDay = DateUtils.isSameDay(System.currentTimeMillis(), timeMillis);
					if (sameDay) {
						viewHolder.dateText.setVisibility(View.GONE);
					} else {
						viewHolder.dateText.setVisibility(View.VISIBLE);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						Date date = new Date(timeMillis);
						boolean yesterday = DateUtils.isYesterday(timeMillis);
						if (yesterday) {
							viewHolder.dateText.setText(R.string.yesterday);
						} else {
							viewHolder.dateText.setText(format.format(date));
						}
					}
				} else {
					final JSONPhoneRecordList.PhoneRecord lastRecord = mDataSetModel.dataSet.get(position - 1);
					long timeMilliesOfLastRecord = DateUtils.parseTimeMillis(lastRecord.begintime);
					boolean isSameDay = DateUtils.isSameDay(timeMillis, timeMilliesOfLastRecord);
					if (isSameDay) {
						viewHolder.dateText.setVisibility(View.GONE);
					} else {
						viewHolder.dateText.setVisibility(View.VISIBLE);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						Date date = new Date(timeMillis);
						boolean yesterday = DateUtils.isYesterday(timeMillis);
						if (yesterday) {
							viewHolder.dateText.setText(R.string.yesterday);
						} else {
							viewHolder.dateText.setText(format.format(date));
						}
					}
				}
				// The last row, or a row whose next record falls on another day, is 70dp;
				// otherwise 60dp. For example, days A, A, B give 60, 70, 70.
				if (position + 1 >= mDataSetModel.dataSet.size()) {
					viewHolder.rootLayout.getLayoutParams().height = DpAndPxUtils.dpToPx(70);
				} else {
					long nexTimeMillis = DateUtils.parseTimeMillis(mDataSetModel.dataSet.get(position+1).begintime);
					boolean sameDay = DateUtils.isSameDay(timeMillis, nexTimeMillis);
					if (sameDay) {
						viewHolder.rootLayout.getLayoutParams().height = DpAndPxUtils.dpToPx(60);
					} else {
						viewHolder.rootLayout.getLayoutParams().height = DpAndPxUtils.dpToPx(70);
					}
				}
				// The avatar is requested as a 56dp square, with a drawable resource as
				// placeholder.
				int size = Utils.dipToPx(getActivity(), 56f);
				NetworkImageFetcher.displayImageWithFlag(record.avatar,
						viewHolder.avatarView,
						R.drawable.home_dynamic_male,
						size,
						size,
						true);
				CreditViewUtils.CreditBean.Builder builder = new CreditViewUtils.CreditBean.Builder();
				builder.setName(record.name)
						.setVipType(String.valueOf(record.vip))
						.setCheckZmcredit(record.isCheckZmcredit)
						.setCreditRating(record.creditRating)
						.setCheckVehicle(record.isCheckVehicle)
						.setCheckOccupation(record.isCheckOccupation)
						.setCheckEducation(record.isCheckEducation)
						.setCheckHouse(record.isCheckHouse);
				CreditViewUtils.CreditBean creditBean = builder.build();
				CreditViewUtils.bindCreditView(viewHolder.creditInfoLayout, creditBean);
				// Converts seconds to whole minutes, rounding half up and never below 1. For
				// example, 89s gives 1, 90s gives 2, and 0s or 20s give 1 because minute 0 is
				// bumped.
				int givenSecond = record.duration;
				int minute = givenSecond / 60;
				int second = givenSecond % 60;
				if (second >= 30 || minute == 0) {
					minute = minute + 1;
				}
				viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns early when ClickUtil.isFastClick reports a rapid repeat tap.
						if (ClickUtil.isFastClick()) return;
						Bundle bundle = new Bundle();
						bundle.putString("user_id", String.valueOf(record.uid));
						bundle.putInt("from", 1);
						bundle.putString("user_name", record.name);
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
						startActivity(intent);
					}
				});

				viewHolder.timeText.setText(getActivity()
						.getResources()
						.getString(R.string.txt_n_minute,
								String.valueOf(minute)));
				viewHolder.locationText.setText(record.location);
				// A new listener is set on every bind, capturing this row's record, so a recycled
				// row opens the conversation for the record it now shows.
				viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageFragment.getPostCard(String.valueOf(record.uid),
								record.name)
								.navigate(getContext());
					}
				});
				return convertView;
			}
		}

	@Override
	public JSONPhoneRecordList requestDataFromNetSync(DataSetModel dataSetModel, int mode) {
		// The return value is always null; records reach the list only through loadFinished,
		// called from the callback below.
		PhoneRecordParam param = new PhoneRecordParam();
        param.begintime = mLastTime;
		SocketManager.getInstance().release();
		SocketRequestHelper.requestPhoneRecords(param, new SocketMessageCallback<JSONPhoneRecordList>(getContext()) {

			@Override
			public void onFailure(int method, final int statusCode, final String reason) {
				// Both callbacks post to the UI thread because loadFinished changes view
				// visibility and list state.
				ThreadHelp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the update when the fragment has no activity or the activity is
						// finishing.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						// The Loader only carries an id to loadFinished; registerListener sets
						// that id, and getId reads it back there.
						final Loader loader = new Loader(getActivity());
						// loader id 0: first page, 1: next page
						if (TextUtils.isEmpty(mLastTime)) {
							loader.registerListener(0,
									null);
						} else {
							loader.registerListener(1,
									null);
						}
						// Passing null sends loadFinished down its failure branch; on a first page
						// the error view shows only if the list is still empty.
						loadFinished(loader,null);
					}
				});
			}

			@Override
			public void onSuccess(final JSONPhoneRecordList result, final int method, final String reason) {
				ThreadHelp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;
						if (result != null) {
							// Copies method and reason onto the result; loadFinished shows this
							// reason in the error view when a first page comes back without data.
							result.code = method;
							result.reason = reason;
						}
						final Loader loader = new Loader(getActivity());
						// The id is chosen before mLastTime is advanced below, so the first
						// response still gets id 0.
						if (TextUtils.isEmpty(mLastTime)) {
							loader.registerListener(0,
									null);
						} else {
							loader.registerListener(1,
									null);
						}
						if (result != null && (result.history != null && result.history.size() > 0)) {
							// An empty or null history leaves the cursor unchanged.
							mLastTime = result.history.get(result.history.size()- 1).begintime;
						}
						loadFinished(loader, result);
					}
				});
			}
		});
		return null;
	}

	private void loadFinished(Loader loader, RawData data) {
		// An empty but non-null getData() still counts as ok, which leads to the empty view on a
		// first page.
		boolean isDateOk = data != null && data instanceof JSONPhoneRecordList
				&& ((JSONPhoneRecordList) data).getData() != null;
		// The base handling is called explicitly here because this class's own onLoadFinished
		// override does nothing.
		super.onLoadFinished(loader, data);
		if (isDateOk) {
			// Only a first page changes which layouts are shown; later pages only update hasMore
			// and the footer.
			if (loader.getId() == 0) {
				mPullToRefreshLayout.setVisibility(View.VISIBLE);
				if (mDataSetModel.dataSet == null
						|| mDataSetModel.dataSet.size() == 0) {
					showNoTrendView(true);
				} else {
					showNoTrendView(false);
				}
			}

			mDateList = (JSONPhoneRecordList) data;
			mCurrentPage++;
			// Exactly 20 records counts as a full page, so more may follow. For example, 20 sets
			// hasMore true and 19 sets it false.
			if (mDateList.getData() != null
					&& mDateList.getData().size() == 20) {
				mDataSetModel.hasMore = true;
				updateFooter();
			} else {
				mDataSetModel.hasMore = false;
				updateFooter();
			}
		} else {
			// Failures on later pages change no view. On a first page the server's reason is shown
			// if present; otherwise net_err appears only when the list is empty, else the failure
			// is just logged.
			if (loader.getId() == 0) {
				if (data != null
						&& data instanceof JSONPhoneRecordList) {
					JSONPhoneRecordList jpd = (JSONPhoneRecordList) data;
					if (!TextUtils.isEmpty(jpd.reason)) {
						showErrorView(jpd.reason);
					} else {
						if (mDataSetModel == null
								|| mDataSetModel.dataSet == null
								|| mDataSetModel.dataSet.size() <= 0) {
							showErrorView(getString(R.string.net_err));
						}
						else {
							L.log(
									PhoneRecordFragment.class
											.getCanonicalName(),
									"page has data, do nothing");
						}
					}
				} else {
					if (mDataSetModel == null
							|| mDataSetModel.dataSet == null
							|| mDataSetModel.dataSet.size() <= 0) {
						showErrorView(getString(R.string.net_err));
					}
					else {
						L.log(
								TagTrendFragment.class
										.getCanonicalName(),
								"page has data, do nothing");
					}
				}
			}
		}
	}

	/**
	 * Hides both the list and the empty layout so that only the error text is visible.
	 */
	private void showErrorView(String show) {
	    mEmptyLayout.setVisibility(View.GONE);
	    mPullToRefreshLayout.setVisibility(View.GONE);
	    mErrorLayout.setVisibility(View.VISIBLE);
	    TextView errorTv = (TextView) mErrorLayout.findViewById(R.id.error_tv);
	    errorTv.setText(show);
    }

	/**
	 * Left empty, so calls through this override have no effect; loadFinished reaches the base
	 * class's version directly instead.
	 */
	@Override
	public void onLoadFinished(Loader<RawData<JSONPhoneRecordList.PhoneRecord>> loader, RawData<JSONPhoneRecordList.PhoneRecord> data) {

	}

	/**
	 * 显示空白页
	 *
	 * @param show 是否显示空白页
	 */
	private void showNoTrendView(boolean show) {
	    // The list container stays visible in both cases; only the empty layout toggles, and the
	    // error layout is always hidden.
	    mPullToRefreshLayout.setVisibility(View.VISIBLE);
	    if (show) {
	        mEmptyLayout.setVisibility(View.VISIBLE);
	        mErrorLayout.setVisibility(View.GONE);
	    } else {
	        mEmptyLayout.setVisibility(View.GONE);
	        mErrorLayout.setVisibility(View.GONE);
	    }
	}

}
