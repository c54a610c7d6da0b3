/*
 * Shows the datings published by the user whose id arrives in the fragment arguments, one page of
 * 10 at a time, and lets the viewer delete their own datings or sign up for someone else's.
 * requestDataFromNetSync posts each page request with a cursor. onLoadFinished moves that cursor
 * to the createTime of the last loaded dating, and onRefresh resets it to 0 so the next request
 * starts over. DatingListAdapter renders mDataSetModel.dataSet; a join click either opens a
 * SignWithGiftDialog built from the shared gift lists or runs ApplyDatingTask, whose result
 * rewrites the clicked view and the dating's activityStatus. onActivityResult handles the results
 * of publishing a dating, uploading an avatar and presending a gift, the last through a map loader
 * started by startMapLoader.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.view.ConfirmClickListener;
import com.netease.huatian.base.view.RefreshMode;
import com.netease.huatian.jsonbean.JSONAddDate;
import com.netease.huatian.jsonbean.JSONDateHomeList;
import com.netease.huatian.jsonbean.JSONDateHomeList.HomeDating;
import com.netease.huatian.jsonbean.JSONDateHomeList.JSONDating;
import com.netease.huatian.jsonbean.JSONProfileDating;
import com.netease.huatian.module.index.DatingListFragment;
import com.netease.huatian.module.index.SignWithGiftDialog;
import com.netease.huatian.module.profile.date.DateLaunchFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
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
import com.netease.huatian.common.utils.base.NumberUtils;

/**
 * Paged list fragment whose rows are JSONDating items; isMyList, fixed in onCreate, chooses
 * between owner controls (status, delete, apply count) and visitor controls (join button).
 */
public class ProfileDatingList extends BaseListFragment<JSONDateHomeList.JSONDating> {
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_GENDER = "user_gender";
	public static final String DATING_ID = "dating_id";
	public static final int REQUEST_DATING_REFRESH = 10;
	public static final int REQUEST_UPLOAD_AVATAR = 11;
	public static final String LIST_POSITION = "list_position";
	private String userId;
	private String userName;
	private boolean isMyList;
    private int userGender;
    public static final int DELETE_DATING_LOADER = 15;
    private Context mContext;
    public static final int ACTIONBAR_DATING = 20;
    public static final int GET_GIFT_LIST = 16;
    SignWithGiftDialog mSignWithGiftDialog;
    /**
     * Gift counts, names, prices, original prices, ids and image resource ids, handed together to
     * every SignWithGiftDialog built in onClick.
     */
    ArrayList<String> mCounts = new ArrayList<String>();
    ArrayList<String> mNames = new ArrayList<String>();
    ArrayList<String> mPrices = new ArrayList<String>();
    ArrayList<String> mOriginalPrice = new ArrayList<String>();
    ArrayList<String> mIds = new ArrayList<String>();
    ArrayList<Integer> mResIds = new ArrayList<Integer>();
    /**
     * Cursor sent with each page request: 0 for the first page, then the createTime of the last
     * dating in dataSet, parsed to a long.
     */
    private long mCursorTime = 0L;
    public static final int SIGN = 17;
    public static final int PRESEND_GIFT = 18;
    public static final int SET_AVATAR = 19;
    /**
     * Join view clicked when the gift dialog opened, relabelled later when the PRESEND_GIFT result
     * comes back with code 3.
     */
    TextView mSignView;

    /**
     * Row of that clicked dating, read back in onActivityResult to find the same item in dataSet.
     */
    int mSingPosition;
    /**
     * VIP level passed to each gift dialog through setVipType; starts at 0.
     */
    int mVipType = 0;
    
    /**
     * One callbacks object shared by every map loader this fragment starts, both the initial
     * gift-list load and the post-gift load.
     */
    private LoaderManager.LoaderCallbacks<HashMap<String, Object>> mMapLoaderCallbacks = new MapLoaderCallbacks(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        // The USER_ID argument is required: a missing value leaves userId null and the equals call
        // below throws NullPointerException.
        userId = getArguments().getString(USER_ID);
        userName = getArguments().getString(USER_NAME);
        // Gender 1 selects the "his" wording for the empty text and title; any other value selects
        // "her".
        userGender = getArguments().getInt(USER_GENDER);
        isMyList = userId.equals(Utils.getUserId(getActivity()));
        L.debug(this, "dev dating uid" + userId + userName + isMyList);
        // Kept so the adapter, the apply task and the action handlers can use the activity context
        // later.
        mContext = getActivity();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Paging starts at page 0 with 10 items, and pageSize is what the request sends as size.
        mDataSetModel.pageNum = 0;
        mDataSetModel.pageSize = 10;
        // The empty message is added as a list footer and starts hidden, so it sits below the rows
        // instead of replacing the list.
        View v = View.inflate(getActivity(), R.layout.simple_empty, null);
        mEmptyView = (TextView) v.findViewById(R.id.empty_text);
        // The owner sees a second-person pronoun; for other users the wording follows userGender.
        String gender = isMyList ? "您" : (userGender == 1 ? getString(R.string.his_string) : getString(R.string.her_string));
        ((TextView) mEmptyView).setText(String.format(getString(R.string.profile_empty_dating), gender));
        mEmptyView.setVisibility(View.GONE);
        mListView.addFooterView(v);
        RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(lp);
        mListAdapter = new DatingListAdapter();
        mListView.setAdapter(mListAdapter);
        
        // Starts the gift-list loader (id 16, no args) as soon as the views exist; its results
        // arrive through mMapLoaderCallbacks.
        startMapLoader(GET_GIFT_LIST, null);
    }
    
    @Override
    public void onRefresh(int refreshMode) {
        // Resetting the cursor first makes the refresh request ask for the newest page instead of
        // continuing after the last loaded item.
        mCursorTime = 0;
        super.onRefresh(refreshMode);
    }
    
    @Override
    public RawData<JSONDateHomeList.JSONDating> requestDataFromNetSync(DataSetModel<JSONDateHomeList.JSONDating> model, int mode) {
        // The request carries the page size, the cursor and the profile owner's id as visitUserId;
        // for example, after a page whose last dating has createTime 1500, the next request sends
        // size=10 and cursor=1500.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        params.add(new BasicNameValuePair("size", "" + mDataSetModel.pageSize));
        params.add(new BasicNameValuePair("cursor", "" + mCursorTime));
        params.add(new BasicNameValuePair("visitUserId", "" + userId));
        String url = ApiUrls.PROFILE_DATING_LIST;
        String data = HttpUtils.postFormLegacy(getActivity(), url, params);
        // Returns null for an empty body, a parse error (logged) or a response whose isSuccess is
        // false.
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                JSONProfileDating profileDating = gson.fromJson(data, JSONProfileDating.class);
                if (profileDating != null && profileDating.isSuccess()) {
                    return profileDating;
                }
            }catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }
    
    @Override
    public void onLoadFinished(Loader<RawData<JSONDating>> loader, RawData<JSONDating> data) {
        // Computed from the batch just returned, before super merges it; an empty or failed batch
        // leaves pageNum and the cursor unchanged, so the next load repeats the same cursor.
        boolean hasMore = data != null && data.getData() != null && !data.getData().isEmpty();
        super.onLoadFinished(loader, data);
        if (hasMore) {
            mDataSetModel.pageNum++;
            // The cursor comes from the last item of the merged dataSet, not from the batch alone.
            mCursorTime = NumberUtils.parseLong(mDataSetModel.dataSet.get(mDataSetModel.dataSet.size() - 1).dating.createTime);
        }
    }
   
	@Override
	public void setActionBar() {
        String titleStr = "";
		// Only the owner gets the publish action; its click reaches onActionClick as
		// ACTIONBAR_DATING.
		if(isMyList){
            titleStr = getString(R.string.profile_my_dating);
            getActionBarHelper().addAction(ACTIONBAR_DATING, R.string.profile_publish_dating);
        }else{
            // A name missing from the arguments is looked up by user id before the title is
            // formatted.
            if(userName == null) {
                userName = GenderUtils.getUserName(mContext, userId);
            }
            titleStr = String.format(getString(R.string.profile_other_dating), userName);
        }
		getActionBarHelper().setTitle(titleStr);
	}
	
	@Override
	public void onActionClick(int actionId, int section) {
	    switch (actionId) {
            case ACTIONBAR_DATING:
                // Opens DateLaunchFragment in a BaseFragmentActivity; a RESULT_OK from it
                // refreshes this list in onActivityResult.
                Intent intent = SingleFragmentHelper.createIntentByName(mContext, DateLaunchFragment.class.getName(), "DateLaunchFragment", null, null, BaseFragmentActivity.class);
                startActivityForResult(intent, REQUEST_DATING_REFRESH);
                break;
            default:
        }
	}
	
	@Override
    public int getSaveItemCount() {
        return 0;
    }

	 /**
	  * Background loader whose result is the map ProfileGiftQuery.query builds from the given
	  * context and args; loadInBackground only forwards to loadMapData.
	  */
	 public static class DeleteDating extends BaseAsyncTaskLoader {
	        Context context;
	        Bundle args;
	        
	        @Override
	        public Object loadInBackground() {
	            return loadMapData();
	        }
	        
	        public DeleteDating(Context context, Bundle args) {
	            super(context);
	            this.context = context;
	            this.args = args;
	        }
	        
	        public HashMap<String, Object> loadMapData() {
	            return ProfileGiftQuery.query(context, args);
	        }
	        
	    }
	
	/**
	 * A loader that already exists under this id is restarted so the new args take effect;
	 * otherwise it is created. forceLoad then starts the load at once. The post-gift call, for
	 * example, uses id GET_GIFT_LIST + 1, which is 17.
	 */
	final void startMapLoader(int loaderId, Bundle args){
        Loader<HashMap<String, Object>> loader = getLoaderManager().getLoader(loaderId);
        if (loader == null) {
            loader = getLoaderManager().initLoader(loaderId, args, mMapLoaderCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(loaderId, args,
                    mMapLoaderCallbacks);
        }
        if(loader != null) {
          loader.forceLoad();  
        }
    }

    /**
     * Reads rows straight from mDataSetModel.dataSet and also acts as the click listener for every
     * visitor join button.
     */
    class DatingListAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return mDataSetModel.dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position and not the dating; callers must read mDataSetModel.dataSet
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemHolder holder;
            // New rows inflate the layout and look up their views once; recycled rows reuse the
            // holder stored in their tag, which is set again at the end of getView.
            if (convertView == null) {
	            convertView = View.inflate(getActivity(), R.layout.profile_dating_list_item, null);
	            holder = new ListItemHolder();
	            holder.commonHolder = new DatingListFragment.ListItemHolder();
	            DatingListFragment.initCommonDatingHolder(convertView, holder.commonHolder);
	            holder.statusView = (TextView) convertView.findViewById(R.id.date_title_status);
	            holder.countView = (TextView) convertView.findViewById(R.id.dating_count);
	            holder.deleteView = (ImageView) convertView.findViewById(R.id.dating_delete);
                holder.joinView = (TextView) convertView.findViewById(R.id.date_list_join);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_lay);
                holder.publishTimeView = (TextView) convertView.findViewById(R.id.publish_time);
            } else {
	            holder = (ListItemHolder) convertView.getTag();
	        }
            
            // The fields common to all datings are filled by DatingListFragment helpers; the rest
            // of this method only handles what differs between owner and visitor.
            final JSONDating dating = mDataSetModel.dataSet.get(position);
            DatingListFragment.setCommonDatingHolder(getActivity(), holder.commonHolder, dating);
            holder.publishTimeView.setText(dating.formatTime);
            // activityStatus 2 shows the ended label and every other value shows the started
            // label; the click listener is cleared so a recycled view keeps none.
            if(isMyList){
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(null);
                if (dating.dating.activityStatus == 2) {
                    holder.statusView.setText(R.string.date_status_end);
                } else {
                    holder.statusView.setText(R.string.date_status_start);
                }
                
            }
            if(isMyList) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.joinView.setVisibility(View.GONE);
                // Owners see the apply count and a delete icon whose click first asks for
                // confirmation, then runs DeleteDatingListener with this adapter, the dating and
                // its row.
                holder.countView.setText(String.format(getString(R.string.join_dating), dating.applyCount));
                holder.deleteView.setOnClickListener(new ConfirmClickListener(getActivity(), new DeleteDatingListener(this, dating, position)));
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
                holder.joinView.setVisibility(View.VISIBLE);
                // Visitors get a join button styled from applyType and activityStatus, with the
                // sign background only while the status is 0; the dating itself is stored as the
                // view tag for onClick.
                DatingListFragment.updateSignWithTextview(getActivity(), dating.dating.applyType, dating.dating.activityStatus, holder.joinView, position, dating.dating.activityStatus == 0 ? R.drawable.home_date_sign_btn_bg : R.drawable.date_join_signed, true);
                holder.joinView.setTag(dating);
                holder.joinView.setOnClickListener(this);
            }
            
            convertView.setTag(holder);
            return convertView;
        }
        
        @Override
        public void onClick(View v) {
            // The tag is the JSONDating that getView set on this join view.
            JSONDating dating = (JSONDating) v.getTag();
            L.debug(this, "dev dating "+dating.user.id+"  " + Utils.getUserId(getActivity()));
            // Status 1 or 2 returns silently, so the toasts below are reached only for other
            // status values.
            if (dating.dating.activityStatus == 2 || dating.dating.activityStatus == 1) {
                return;
            }
            if (userId.equals(Utils.getUserId(getActivity()))) {
                ToastUtils.show(getActivity(), R.string.date_mine_error);
            } else{
                // Only status 0 goes on to apply; any other value not caught above shows the
                // already-joined toast.
                if (dating.dating.activityStatus != 0) {
                    ToastUtils.show(getActivity(), R.string.date_join_repeat);
                } else {
                    // applyType 1 signs up through the gift dialog; any other type sends the apply
                    // request directly.
                    if (dating.dating.applyType == 1) {
                        mSignView = (TextView)v;
                        L.debug(this, "sign1 " + mSingPosition);
                        // Expects an Integer under R.id.tag_position on the clicked view; without
                        // one, the unboxing cast throws. The value is kept for the PRESEND_GIFT
                        // result.
                        mSingPosition = (Integer) v.getTag(R.id.tag_position);
                        mSignWithGiftDialog = new SignWithGiftDialog(mContext, mCounts, mNames, mPrices, mOriginalPrice, mIds, mResIds, dating.dating.id, userId, new SignGiftListener(this));
                        mSignWithGiftDialog.setVipType(mVipType);
                        mSignWithGiftDialog.getDialog().show();
                    } else {
                        // The task gets the inner dating object held in dataSet, so its status
                        // change is seen by getView and by this method on the next click.
                        new ApplyDatingTask((TextView) v, dating.dating).execute(dating.dating.id);
                    }
                }
            }
        }
        
        /**
         * Runs AvatarUploadRunnable on the looper of a new background thread, which then ends.
         */
        private void startAvatarUploadThread(Context context, Fragment fragment) {
            HandlerThread handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new AvatarUploadRunnable(this, context, fragment));
            // quitSafely lets messages already due run before the looper stops, so the runnable
            // posted just above still executes and then the thread ends.
            handlerThread.quitSafely();
        }
        
        public void openUploadAvatar(Context context, Fragment fragment) {
            Intent i = new Intent(getActivity(), UploadAvatarActivity.class);
            // Opens the avatar upload screen in edit mode 1; a result code of 2139 is handled
            // under REQUEST_UPLOAD_AVATAR in onActivityResult.
            i.putExtra("edit_avatar_mode", 1);
            startActivityForResult(i, REQUEST_UPLOAD_AVATAR);
        }

        /**
         * Sends one apply request off the main thread, then updates the join view from the result
         * on the main thread.
         */
        public class ApplyDatingTask extends AsyncTask<String, Void, JSONAddDate> {
            private TextView statusView;
            HomeDating dating;

            /**
             * The tag must be a HomeDating; otherwise the cast throws.
             */
            public ApplyDatingTask(View status, Object tag) {
                statusView = (TextView) status;
                dating = (HomeDating) tag;
            }

            @Override
            protected JSONAddDate doInBackground(String... args) {
                return sendApplyRequest(args);
            }

            @Override
            protected void onPostExecute(JSONAddDate result) {
                onApplyResult(result);
            }

            protected JSONAddDate sendApplyRequest(String... args) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // args[0] must be the dating id passed to execute.
                params.add(new BasicNameValuePair("datingId", args[0]));
                params.add(new BasicNameValuePair("access_token", Utils.getUserId(mContext)));
                String url = ApiUrls.APPLY_DATING;
                String data = HttpUtils.postFormLegacy(mContext, url, params);
                // Null is returned for an empty body or a parse error, and onApplyResult then does
                // nothing.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = new Gson();
                        JSONAddDate addDate = gson.fromJson(data, JSONAddDate.class);
                        if (addDate != null) {
                            return addDate;
                        }
                    } catch (Exception e) {
                        L.error(e);
                    }
                }
                return null;
            }

            protected void onApplyResult(JSONAddDate result) {
                if (result != null) {
                    // The code is parsed before the success check, so any non-null result must
                    // carry a numeric code or this line throws.
                    int code = Integer.parseInt(result.code);
                    // On success the view switches to the signed state and the dating is marked
                    // status 1, which makes later clicks on it return early.
                    if (result.isSuccess()) {
                        AnchorUtil.report(getActivity(), "APPLY_DATE",
                                "列表页");
                        DatingListFragment.updateSignWithTextview(mContext, dating.applyType, 1, statusView, 0, R.drawable.date_join_signed, true);
                        dating.activityStatus = 1;
                    }  else if (code == 547) {
                        startAvatarUploadThread(getActivity(), ProfileDatingList.this);
                        AnchorUtil.report(getActivity(), "uploadavatar", "uploadavatar_dating");
                    }else if (code == 573) {
                        ToastUtils.show(getActivity(), R.string.date_black);
                    } else if (code == 3102 || code==3110) {
                    	if(code==3102) {
                        	//活动过期
                            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                            builder.setTitle(R.string.date_outtime_remind);
                            builder.setMessage(R.string.date_outtime_msg);
                            builder.setPositiveButton(R.string.positive_button, null);
                            builder.show();
                        } else if(code==3110){
                            ToastUtils.show(mContext, result.apiErrorMessage);
                        }
                    	DatingListFragment.updateSignWithTextview(mContext, dating.applyType, 2, statusView, 0, R.drawable.date_join_signed, true);
                        dating.activityStatus = 2;
                        
					}else if (code == 3106 ) {
                        // Code 3106 shows the signed state and the server message but leaves
                        // activityStatus unchanged.
                        DatingListFragment.updateSignWithTextview(mContext, dating.applyType, 1, statusView, 0, R.drawable.date_join_signed, true);
                        ToastUtils.show(mContext, result.apiErrorMessage);
                    } else {
                        // Any other code marks the dating ended and relabels the button with the
                        // join-over text, plus the server message as a toast.
                        DatingListFragment.updateSignWithTextview(mContext, dating.applyType, 2, statusView, 0, R.drawable.date_join_signed, true);
                        statusView.setText(R.string.date_join_over);
                        ToastUtils.show(mContext, result.apiErrorMessage);
                    }
                }
            }
        }
	}
	/**
	 * Per-row view cache; commonHolder holds the views shared with DatingListFragment rows.
	 */
	public class ListItemHolder {
	    public DatingListFragment.ListItemHolder commonHolder;
        public TextView joinView;
        public TextView statusView;
	    public TextView countView;
	    public ImageView deleteView;
        public RelativeLayout deleteLayout;
        public TextView publishTimeView;
	}

    @Override
    public void setActivityResult() {
    	// Reports result code 3002 to whatever started the hosting activity, after a publish has
    	// refreshed this list.
    	getActivity().setResult(3002);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.debug(this, "datinglistfragment onActivityResult() requestCode: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 matters only for PRESEND_GIFT, where it refreshes an open gift dialog;
        // every other request code ignores it.
        if(resultCode == 0) {
            if (requestCode == PRESEND_GIFT && mSignWithGiftDialog != null) {
                mSignWithGiftDialog.refresh();
            }
        } else {
            switch (requestCode) {
                case REQUEST_DATING_REFRESH:
                    if (resultCode == Activity.RESULT_OK) {
                        onRefresh(RefreshMode.REFRESH);
                        setActivityResult();
                    }
                    break;
                case REQUEST_UPLOAD_AVATAR:
                    // Only result code 2139 counts as an uploaded avatar; a non-empty msg extra is
                    // then shown through notifyTaskComplete.
                    if (resultCode == 2139) {
                        AnchorUtil.report(getActivity(), "uploadavatar", "uploadedavatar_dating");
                        if (data != null) {
                            String toast = data.getStringExtra("msg");
                            if (!TextUtils.isEmpty(toast)) {
                                notifyTaskComplete(getActivity(), toast, true);
                            }
                        }
                    } 
                    break;
                case PRESEND_GIFT:
                    // Result 2 starts loader 17 with the clicked dating's id, the profile owner
                    // and the chosen gift id; mSingPosition and mSignWithGiftDialog must still
                    // hold their values from the earlier join click.
                    if (resultCode == 2) {
                        Bundle args = new Bundle();
                        args.putString("extendId", mDataSetModel.dataSet.get(mSingPosition).dating.id);
                        args.putString("receiveUserId", userId);
                        args.putString("giftId", mSignWithGiftDialog.getGiftId());
                        startMapLoader(GET_GIFT_LIST + 1, args);
                    } if (resultCode == 3) {
                        ToastUtils.show(getActivity(), "已报名，多私信能增加成功率哦");
                        mSignWithGiftDialog.setSigned(true);
                        mDataSetModel.dataSet.get(mSingPosition).dating.activityStatus = 1; 
                        mSignView.setText(getActivity().getResources().getStringArray(R.array.date_status)[mDataSetModel.dataSet.get(mSingPosition).dating.activityStatus]);
                        DatingListFragment.updateSignWithTextview(getActivity(), 1, 1, mSignView, mSingPosition, R.drawable.date_join_signed, true);

                    }
                    break;
                default:
                    break;
            }
        }

    }

}
