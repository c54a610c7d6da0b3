/*
 * Shows a paged list of pair events backed by the PairList content provider table, with rows
 * rendered by a cursor adapter and photos loaded by a view binder. The first cursor delivery
 * starts a network loader (PartyDataLoader) that fetches one page at mOffset; its result map gives
 * count, pageSize and hasMore, which advance mOffset and set the footer text. Scrolling to the end
 * calls loadMoreData, which starts another page load with the updated offset while mHasMore is
 * null to block repeat triggers. Tapping a row, or arriving with a partyId argument, opens
 * PairFragment in a new activity.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.provider.HuatianContentProvider;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.HashMap;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ImgUtils;

public class PairListFragment  extends BaseLoaderFragment implements
		OnItemClickListener, OnScrollHelper.LoadMoreListener, OnBackPressedListener {

	private ListView mListView;
	/**
	 * Offset passed to each new PartyDataLoader; it grows by pageSize only when a page result
	 * reports count > 0, so an empty page leaves it unchanged.
	 */
	private int mOffset;
	private CustomProgressDialog mProgressDialog;
	private PairListViewAdapter mListAdapter;
	/**
	 * Ensures the first network page is requested only once, on the first cursor delivery after
	 * onCreate; it stays true even when that request was skipped for lack of network.
	 */
	private boolean mIsLoaded;
	private View mEmptyView;
	/**
	 * Loader ids: 70 is the provider cursor (also cancelled by the back handlers), 71 the first
	 * network page, 72 each later page.
	 */
	private static final int LOADER_CURSOR_ID = 70;
	private static final int LOADER_NET_ID = 71;
	private static final int LOADER_MORE_ID=72;
	private View mMoreView;
	private  OnScrollHelper mOnScrollHelper;
	/**
	 * Three states: true means more pages exist, false means none, and null marks a load-more
	 * request in flight so loadMoreData ignores further scroll triggers.
	 */
	Boolean mHasMore=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here so a newly created fragment fetches its first page from offset 0.
		mIsLoaded = false;
		mOffset = 0;
		L.debug(this, "Offset" + mOffset + "   mIsLoaded="
				+ String.valueOf(mIsLoaded));
			
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pair_list_fragment_layout, null);
		initViews(view);

		FragmentActivity activity = getActivity();
		// Registers for back events only when hosted by BaseFragmentActivity; other hosts fall
		// back to their own back handling.
		if (activity != null && activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setOnBackPressedListener(this);
		}

		return view;
	}
	
	@Override
	public void initViews(View view) {
		mListView = (ListView) view.findViewById(R.id.pair_list);
		mListView.setOnItemClickListener(this);
		mEmptyView = view.findViewById(R.id.load_empty_panel);
		mEmptyView.setVisibility(View.GONE);
		
		// Footer used as both the "loading more" indicator and the "no more" label; setLoadStatus
		// switches between the two.
		mMoreView=View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
	    
		mMoreView.setPadding(mMoreView.getPaddingLeft(),mMoreView.getPaddingTop(),mMoreView.getPaddingRight(),mMoreView.getPaddingBottom());
	
	    // Returning true consumes every touch on the footer, so it never triggers the list's item
	    // click or scroll gestures.
	    mMoreView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	    
	    mListView.addFooterView(mMoreView);
	    // Starts in the "no more" state until a page result says otherwise.
	    setLoadStatus(true);
	    
		mOnScrollHelper = new OnScrollHelper(getActivity(),this);
		mListView.setOnScrollListener(mOnScrollHelper);
		
		mProgressDialog = new CustomProgressDialog(getActivity());

	}
	@Override
	public void onResume(){
		super.onResume();
		// The provider cursor loader is started on each resume, which is what delivers rows to
		// onCursorLoadFinished.
		startCursorLoader(LOADER_CURSOR_ID, null);
	}
	
	/**
	 * noMore true shows the no-more text and hides the spinner; false shows the loading text with
	 * the spinner.
	 */
	final void setLoadStatus(boolean noMore){
		TextView more_text= (TextView)mMoreView.findViewById(R.id.more_text);
	    
	    View more_loading=mMoreView.findViewById(R.id.more_loading);
	    if (noMore) {
	    	more_text.setText(R.string.topic_no_more);
	    	more_loading.setVisibility(View.GONE);
		} else {
			 more_text.setText(R.string.base_loading_more);
			 more_loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Column names map by position to the view ids below, so mobilePhoto goes to pair_photo
		// and address to pair_address_text; both arrays must keep the same order.
		String[] mDataColumns = {"mobilePhoto", "title","prettyPartyTime","address"};
		PairViewBinder pairViewBinder=new PairViewBinder(getActivity());
		// Created with no cursor; rows appear only after swapCursor in onCursorLoadFinished.
		mListAdapter = new PairListViewAdapter(getActivity(),
				R.layout.pair_list_item_layout, null, mDataColumns, new int[] {
						R.id.pair_photo, 
						R.id.pair_title,
						R.id.pair_time_text,
						R.id.pair_address_text 
						}, 0);
		mListAdapter.setViewBinder(pairViewBinder);

		mListView.setAdapter(mListAdapter);
		Bundle argu = getArguments();
		if (argu != null) {
			// Deep-link path: a fresh start whose arguments hold a non-empty partyId opens that
			// event at once; the savedInstanceState check keeps it from reopening after
			// recreation.
			if (savedInstanceState == null
					&& !"".equals(BundleUtils.getStringOrDefault(argu, "partyId", ""))) {
				Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
						PairFragment.class.getName(), "PairFragment", argu,
						null, BaseFragmentActivity.class);
				startActivity(intent);
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.huatian_pair_title));
		getActionBarHelper().setLeftIconVisible(true);
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(
			int id, Bundle arg1) {
		L.debug(this, "onCreateLoader Offset=" + mOffset);
			// Every map loader id gets the same loader type; only the offset captured at this
			// moment distinguishes the first page from later ones.
			return new PartyDataLoader(getActivity(), mOffset);

	}

	@Override
	public void onLoadFinished(
			Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> result) {
		L.debug(this, "onCursorLoadFinished2 StartMapLoader");
		mProgressDialog.dismiss();
		if (result!= null) {
			// The casts assume the map holds Integer values under count and pageSize and a Boolean
			// under hasMore.
			int count = (Integer) result.get("count");
			int pageSize=(Integer) result.get("pageSize");
			L.debug(this,"onLoadFinished,count"+count+"   pageSize="+pageSize+"mOffset="+mOffset);
			// Example: mOffset 0 and a page of count 10 with pageSize 10 moves mOffset to 10, so
			// the next load asks from 10; a count of 0 on the first page with an empty adapter
			// shows the empty panel instead.
			if (count > 0) {
				mOffset = mOffset + pageSize;
	        } else {
				if (mOffset == 0 && mListAdapter.getCount() <= 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
			mHasMore= (Boolean) result.get("hasMore");
			L.debug(this,"onLoadFinished,count"+count+"   pageSize="+pageSize+"mOffset="+mOffset);
			// The footer update runs 200 ms later on this thread's looper; a null or false hasMore
			// both show the no-more state.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setLoadStatus(!Boolean.TRUE.equals(mHasMore));
				 } 
				}, 200L );
		}
	}

	@Override
	public void onCursorLoadFinished(
			Loader<Cursor> loader, Cursor cursor) {
		L.debug(this, "onCursorLoadFinished1 Offset=" + mOffset);
		// Replaces the adapter's rows with the loader's cursor; the loader keeps ownership, so the
		// adapter must not close it.
		mListAdapter.swapCursor(cursor);
		if (!mIsLoaded) {
			mIsLoaded = true;
			// Offline on first delivery only shows a toast; because mIsLoaded is already true, no
			// retry happens until the fragment is recreated.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				mProgressDialog.show();
				L.debug(this, "onCursorLoadFinished2 StartMapLoader");
				startMapLoader(LOADER_NET_ID, null);
			} else {
				ToastUtils.show(getActivity(), R.string.net_err);
			}
		}

		if (cursor.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} 
		L.debug(this, "onCursorLoadFinished2 Offset=" + mOffset);
		// Load-more is re-armed only here, so a page result that sets mHasMore takes effect for
		// scrolling on the next cursor delivery.
		mOnScrollHelper.setCanLoadMore(this.mHasMore);
		// Hides the footer when the list has no rows, so an empty screen shows no loading or
		// no-more text.
		mMoreView.setVisibility(mListAdapter.getCount()>0?View.VISIBLE:View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateCursorLoader(int id,
			Bundle args) {
		L.debug(this,"onCreateCursorLoader Offset="+mOffset);
		// Reads every column of every row with no selection or sort order; row order is whatever
		// the provider returns.
		return new CursorLoader(getActivity(),
				HuatianContentProvider.PairList.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onBackClick() {
		// Cancels a pending cursor load before leaving; if handleBack does not consume the event,
		// the activity is finished.
		getLoaderManager().getLoader(LOADER_CURSOR_ID).cancelLoad();
		if (!handleBack()) {
			getActivity().finish();
		}
	}

	@Override
	public boolean onBackPressed() {
		getLoaderManager().getLoader(LOADER_CURSOR_ID).cancelLoad();
		return super.handleBack();
	}

	@Override
	public void loadMoreData() {
		// Runs only when more pages are known to exist; setting mHasMore to null and disabling the
		// scroll helper stops duplicate requests while the page loads.
		if (mHasMore != null && mHasMore) {
		mHasMore=null;
		mOnScrollHelper.setCanLoadMore(false);
		L.debug(this,"loadMoreData Offset="+mOffset);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			startMapLoader(LOADER_MORE_ID, null);
		} else {
			// Offline restores mHasMore and re-enables scrolling so the next scroll to the end can
			// retry.
			ToastUtils.show(getActivity(), R.string.net_err);
			mHasMore = true;
			mOnScrollHelper.setCanLoadMore(true);
	     }
		}
	}
	
	/**
	 * Fetches one page in the background from the offset captured when the loader was created,
	 * returning the map that onLoadFinished reads.
	 */
	private static class PartyDataLoader extends BaseAsyncTaskLoader {
		private int offset;
		private Context context;

		@Override
		public Object loadInBackground() {
			return loadData();
		}

		public PartyDataLoader(Context context, int offset) {
			super(context);
			this.offset = offset;
			this.context = context;

		}

		public HashMap<String, Object> loadData() {
			return PairApplyApi.getPairList(context, offset);
		}

	}

	/**
	 * Adds per-row styling on top of the default column binding: title format, gender quota
	 * counts, unread marker and a status tag.
	 */
	public class PairListViewAdapter extends SimpleCursorAdapter {

		public PairListViewAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The default binding runs first, then the title is overwritten with a formatted
			// string built from province and title.
			super.bindView(view, context, cursor);
			TextView mTitle = (TextView) view.findViewById(R.id.pair_title);
			mTitle.setText(getResources().getString(
					R.string.pair_activity_title,
					cursor.getString(cursor.getColumnIndex("province")),
					cursor.getString(cursor.getColumnIndex("title"))));
			String activityState = cursor.getString(cursor
					.getColumnIndex("activityState"));
			String signupState = cursor.getString(cursor
					.getColumnIndex("userSignupState"));
			String maleLimit = cursor.getString(cursor
					.getColumnIndex("maleLimit"));
			String femaleLimit = cursor.getString(cursor
					.getColumnIndex("femaleLimit"));
			LinearLayout counts_layout = (LinearLayout) view
					.findViewById(R.id.pair_count_layout);
			// The quota area is hidden unless at least one limit differs from the string "0";
			// limits are compared as text, not parsed as numbers.
			counts_layout.setVisibility(View.GONE);
			if (!maleLimit.equals("0") || !femaleLimit.equals("0")) {
				counts_layout.setVisibility(View.VISIBLE);
				TextView boy_count = (TextView) counts_layout
						.findViewById(R.id.pair_boy_count);
				TextView girl_count = (TextView) counts_layout
						.findViewById(R.id.pair_girl_count);
				ImageView boy_icon = (ImageView) counts_layout
						.findViewById(R.id.pair_count_icon_boy);
				ImageView girl_icon = (ImageView) counts_layout
						.findViewById(R.id.pair_count_icon_girl);
				int current_sex = ProfileTableUtils.getGenderByUser(getActivity(),
						Utils.getUserId(getActivity()));
				boy_count.setVisibility(View.VISIBLE);
				boy_icon.setVisibility(View.VISIBLE);
				girl_icon.setVisibility(View.VISIBLE);
				girl_count.setVisibility(View.VISIBLE);
				// Since at least one limit is non-zero here, at most one side is hidden; with both
				// limits non-zero both counts stay visible.
				if (maleLimit.equals("0")) {
					boy_count.setVisibility(View.GONE);
					boy_icon.setVisibility(View.GONE);
				} else if (femaleLimit.equals("0")) {
					girl_icon.setVisibility(View.GONE);
					girl_count.setVisibility(View.GONE);
				}
				// Ended events and events past sign-up show both counts in grey with the ended
				// icons.
				if (activityState.equals("end") || activityState.equals("signUpEnd")) {
					boy_icon
							.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);

					girl_icon
							.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
					boy_count.setTextColor(Color.parseColor("#7b7d81"));
					girl_count.setTextColor(Color.parseColor("#7b7d81"));
					boy_count.setText(maleLimit);
					girl_count.setText(femaleLimit);
				
				} else {
					// A full quota also shows grey counts and ended icons; both gender branches
					// give the same result and differ only in the order of calls.
					if (activityState.equals("fullQuota")) {
						// level 3 报名者上限
						if (current_sex == 1) {
							boy_count.setTextColor(Color.parseColor("#7b7d81"));
							boy_count.setText(maleLimit);
							boy_icon
									.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);
							girl_count.setTextColor(Color.parseColor("#7b7d81"));

							girl_icon
									.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
							girl_count.setText(femaleLimit);
						} else {
							girl_count.setTextColor(Color.parseColor("#7b7d81"));
							girl_count.setText(femaleLimit);
							girl_icon
									.setBackgroundResource(R.drawable.module_publish_pair_count_girl_end);
							boy_count.setTextColor(Color.parseColor("#7b7d81"));
							boy_icon
									.setBackgroundResource(R.drawable.module_publish_pair_count_boy_end);
							boy_count.setText(maleLimit);
						}
					} else {
						// Open events use the active icons with blue for the male count and pink
						// for the female count.
						boy_count.setTextColor(Color.parseColor("#76aee7"));

						boy_icon
								.setBackgroundResource(R.drawable.module_publish_pair_count_boy);
						boy_count.setText(maleLimit);

						girl_icon
								.setBackgroundResource(R.drawable.module_publish_pair_count_girl);
						girl_count.setTextColor(Color.parseColor("#ff8aa3"));
						girl_count.setText(femaleLimit);
					}
				}
			}
			ImageView pair_new = (ImageView) view.findViewById(R.id.pair_new);
			// The unread marker shows only when the column holds the exact text "true".
			if (cursor.getString(cursor.getColumnIndex("unread")).equals("true")) {
				pair_new.setVisibility(View.VISIBLE);
			} else {
				pair_new.setVisibility(View.GONE);
			}
			// 设置活动状态
			RelativeLayout state_layout = (RelativeLayout) view
					.findViewById(R.id.pair_state_layout);
			TextView state_desc = (TextView) state_layout
					.findViewById(R.id.pair_state_text);
			int current_sex = ProfileTableUtils.getGenderByUser(getActivity(),
					Utils.getUserId(getActivity()));

			// level 0 男女通吃 1 只允许男 2 只允许女
			int allow_level = 0;
			// Example: maleLimit "5", femaleLimit "0" and a user gender other than 1 gives level
			// 1, so a full-quota event shows the only-boy tag; the mirror case with gender 1 gives
			// level 2.
			if (!maleLimit.equals("0") && femaleLimit.equals("0")
					&& current_sex != 1) {
				allow_level = 1;
			} else if (maleLimit.equals("0") && !femaleLimit.equals("0")
					&& current_sex == 1) {
				allow_level = 2;
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// Example: if 18 dp is 54 px on a 1080 px wide screen, width is 1026 and height 513,
			// so the tag box is 266 by 102 px with a top margin of 384.
			int windows_width = (int) (metrics.widthPixels - Utils.dipToPx(
					getActivity(), 18.0F));// 两边都要预留9个像素进来
			int windows_height =(int) ( windows_width / 2);
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(int) (windows_width * 0.26), (int) (windows_height * 0.2f));
			layoutParams.setMargins(0, (int) (windows_height * 0.75f), 0, 0);
			state_layout.setLayoutParams(layoutParams);
			// The tag depends on the user's sign-up state first and the event state second; a
			// state pair not listed here leaves the tag text and background untouched.
			if (signupState.equals("noSignUp")) {
				if (activityState.equals("signUping")) {
					//level1 没报名,报名中
										state_desc.setText(R.string.pair_tag_apply);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_apply);
									} else if (activityState.equals("fullQuota")) {
										// 到上限
										if (allow_level == 1) {
											state_desc
													.setText(R.string.pair_tag_only_boy);
										} else if (allow_level == 2) {
											state_desc
													.setText(R.string.pair_tag_only_girl);
										} else {
											state_desc
													.setText(R.string.pair_tag_fullquota);
										}
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
										state_layout.setLayoutParams(layoutParams);
									} else if (activityState.equals("signUpEnd")) {
										state_desc
												.setText(R.string.pair_tag_signupend);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									}
								} else if (signupState.equals("hasSignUp")) {
									// level2,已报名
									if (activityState.equals("signUping")) {
										state_desc.setText(R.string.pair_tag_auditing);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									} else if (activityState.equals("fullQuota")) {
										state_desc
												.setText(R.string.pair_tag_fullquota);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									} else if (activityState.equals("signUpEnd")) {
										state_desc
												.setText(R.string.pair_tag_signupend);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									}
								} else if (signupState.equals("auditFailed")) {
									// level3报名失败，
									if (activityState.equals("signUping")) {
										state_desc.setText(R.string.pair_tag_fail);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									} else if (activityState.equals("fullQuota")) {
										state_desc
												.setText(R.string.pair_tag_fullquota);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									} else if (activityState.equals("signUpEnd")) {
										state_desc
												.setText(R.string.pair_tag_signupend);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									}

								} else if (signupState.equals("toPay")) {
									// level4报名成功，去支付
									if (activityState.equals("signUping")) {
										// The to-pay tag is wider (0.37 of the width instead of
										// 0.26) for its longer background; the other states keep
										// the layout params set above.
										layoutParams = new RelativeLayout.LayoutParams(
												(int) (windows_width * 0.37),
												(int) (windows_height * 0.2f));
										layoutParams
												.setMargins(
														0,
														(int) (windows_height * 0.75f),
														0, 0);
										state_layout.setLayoutParams(layoutParams);
										state_desc.setText(R.string.pair_tag_topay);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_success_long);
									} else if (activityState.equals("fullQuota")) {
										state_desc
												.setText(R.string.pair_tag_fullquota);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									} else if (activityState.equals("signUpEnd")) {
										state_desc
												.setText(R.string.pair_tag_signupend);
										state_layout
												.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
									}

								} else if (signupState.equals("signUpSuccess")) {
									// level5报名成功
									state_desc.setText(R.string.pair_tag_success);
									state_layout
											.setBackgroundResource(R.drawable.module_publish_pair_tag_success);
								}
				//level6活动结束
							if (activityState.equals("end")) {
								state_desc.setText(R.string.pair_tag_end);
								state_layout
										.setBackgroundResource(R.drawable.module_publish_pair_tag_end);
							}
		
		}

		@Override
		public void setViewText(TextView v, String text) {
			v.setText(text);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight to the cursor row, which holds because the only extra list
		// view is the footer, whose touches are consumed; any failure is logged and no screen
		// opens.
		try {
			AnchorUtil.report(getActivity(), "party","列表页查看活动");
			Cursor cursor = mListAdapter.getCursor();
			cursor.moveToPosition(position);
			int id_Column = cursor.getColumnIndex("id");
			Bundle argu = new Bundle();
			argu.putString("partyId", cursor.getString(id_Column));
			argu.putString("partyPhotoUrl", cursor.getString(cursor.getColumnIndex("mobilePhoto")));
			// Tells PairFragment that it was opened from this list.
			argu.putString("pair_key_from", "huatianduiliebiao");
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
					PairFragment.class.getName(), "PairFragment", argu, null,
					BaseFragmentActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			L.error(e);
		}
		
	}

	public class PairViewBinder implements SimpleCursorAdapter.ViewBinder {

		protected ImageLoader imageLoader;

		/**
		 * The placeholder bitmap is scaled to the same width and half-width height used for the
		 * row layout, so rows keep their size while photos load.
		 */
		public PairViewBinder(Context context) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int windows_width = (int) (metrics.widthPixels - Utils.dipToPx(
					getActivity(), (float) 18.0));// 两边都要预留9个像素进来
			int windows_Height = windows_width / 2;
			Bitmap mLoadingBitmap = ImgUtils.scaleBitmap(
					ImgUtils.decodeResourceSafe(getResources(),
							R.drawable.pair_list_default), windows_width,
					windows_Height);
			this.imageLoader = new ImageLoader(context, mLoadingBitmap);
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Only the photo view is bound here; returning false lets the adapter do its default
			// text binding for the other mapped views.
			switch (view.getId()) {
			case R.id.pair_photo:
				// skip reloading when the view already shows this row
				int viewId = cursor.getInt(cursor.getColumnIndex("_id"));
				if (view.getTag() != null
						&& ((Integer) view.getTag()).intValue() == viewId) {
					return true;
				} else {
					view.setTag(viewId);
				}

				ImageView icon = (ImageView) view;
				String photo = cursor.getString(cursor.getColumnIndex("mobilePhoto"));
				imageLoader.loadImage(photo, icon);
				return true;
			}
			return false;
		}
}
}
