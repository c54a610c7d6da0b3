/*
 * Shows one ranking list, chosen by a gender code and a type code, inside the tabbed parent
 * screen. requestDataFromNetSync posts these codes with a page size of 20 and the offset the
 * server last returned. onLoadFinished stores the new offset, marks this tab as loaded in the
 * parent's flags, and stops paging once 200 users are held. TopListAdapter draws each user row
 * with rank, avatar, badges and details, and tapping a row opens that user's profile.
 */
package com.netease.huatian.module.index.toplist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetHolder;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONTopList;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.utils.ClickTracker;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.List;

import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.ImgUtils;

public class TopListItemFragment extends BaseListFragment<JSONUser> implements
AdapterView.OnItemClickListener{
    /**
     * Gender code as sent to the server; it also decides which row details are shown.
     */
    private int mGender;
    private int mType;
    /**
     * Index of this tab in the parent, used as its slot in isChildInitialed.
     */
    private int mCurrentPosition;
	/**
	 * Set through setListListener; onLoadFinished writes through it, so it must be set before a
	 * non-null load finishes.
	 */
	private TopListFragmet mParentFragment;

    /**
     * Offset for the next request, taken from the last successful response; it is 0 for the first
     * request.
     */
    private int mOffset=0;
	/**
	 * Leaves gender, type and position at 0 and the parent at null.
	 */
	public TopListItemFragment(){
		
	}

	public TopListItemFragment(int gender,int type,int position){
		mGender=gender;
		mType=type;
		mCurrentPosition=position;
		setIsRefreshing( false);
	}
	
	public void setListListener(TopListFragmet parentFragment){
		mParentFragment=parentFragment;
	}
	
	@Override
	public String getSavedFileName() {
		// Appends gender and then type to the base name. Gender 2 with type 1 gives the suffix 21,
		// so each of the four tabs gets its own name.
		String uri =super.getSavedFileName()+""+mGender+mType;
		return uri;
	}
	
	@Override
	public void initViews(View rootView) {
		// Cleared before super.initViews runs, so the base view setup starts from a model with
		// hasMore false.
		mDataSetModel.hasMore =false;
		super.initViews(rootView);

		L.debug(this, "xie curr ini"+mCurrentPosition);
		rootView.setBackgroundColor(Color
				.parseColor("#eeeff1"));
		mListAdapter = new TopListAdapter(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int paddingTop = Utils.dipToPx(getActivity(), 0);
		params.setMargins(0, paddingTop, 0, 0);
		mListView.setLayoutParams(params);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDividerHeight(Utils.dipToPx(getActivity(), 8f));
        // A 50dp spacer added as a non-selectable header. It shifts every row's ListView position
        // up by one, which onItemClick undoes.
        FrameLayout space = new FrameLayout(getActivity());
        space.addView(new View(getActivity()), 1,Utils.dipToPx(getActivity(), 50f));
        mListView.addHeaderView(space,null,false);
		mListView.setOnItemClickListener(this);
		// The footer holds the empty-state text, set to the network error string; it starts hidden
		// and its click listener is cleared.
		View footer = View.inflate(getActivity(),R.layout.show_list_empty_layout, null);
		mListView.addFooterView(footer);
		mEmptyView = footer.findViewById(R.id.show_empty_text);
		((TextView) mEmptyView).setText(R.string.top_net_error);
		mEmptyView.setOnClickListener(null);
		mEmptyView.setVisibility(View.GONE);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public View onCreateActionBarView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		// Returns no action bar view, and setActionBar does nothing, so this child adds nothing to
		// the bar the parent sets up.
		return null;
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.base_list_fragment_layout, null);
		initViews(view);
		return view;
	}

	@Override
	public void onLoadFinished(
			Loader<BaseDataSetFragment.DataSetModel<JSONUser>> loader,
			BaseDataSetFragment.DataSetModel<JSONUser> model) {
		L.debug(this, "xie curr fini"+mCurrentPosition);
		super.onLoadFinished(loader, model);
		L.info("test", "xie curr fini onLoadFinished:mType=" + mType
				+ "|mGender=" + mGender);
		// With a null model only the base handling runs. The offset is kept, and the parent flag
		// stays false, so the tab loads again when next selected.
		if (model!=null){
		// The model is the JSONTopList returned by requestDataFromNetSync, so its offset is the
		// server's position for the next page.
		mOffset =((JSONTopList)model).offset;	
		L.debug(this, "xie curr fini+moffset"+mOffset);
		// Marks this tab as loaded, so the parent's onPageSelected stops starting a first load for
		// it.
		mParentFragment.isChildInitialed [mCurrentPosition]=true;
		// Caps the list at 200 users, the same number as getMaxCount and getSaveItemCount. Once
		// the cap is reached, loading more is turned off in the model, in the scroll helper when
		// one exists, and in the footer.
		if (mDataSetModel.dataList.size() >= 200) {
			mDataSetModel.hasMore = false;
			if (mOnScrollHelper!=null){
				mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);
			}
			updateFooter();
		}
		}
	}
	

	@Override
	protected int getMaxCount() {
		return 200;
	}

	@Override
	public void setFinishText(TextView view) {
		view.setText(R.string.top_list_finish);
	}

	@Override
	public BaseDataSetFragment.DataSetModel<JSONUser> requestDataFromNetSync(
			DataSetHolder<JSONUser> lastModel, int loadType) {
		L.debug(this, "xie curr req"+mCurrentPosition);
		// Form parameters are the user id as access_token, the gender and type codes, a page size
		// of 20 and the stored offset. For example, the female new tab sends gender 2 and type 1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", Utils
				.getUserId(getActivity())));
		params.add(new BasicNameValuePair("gender", "" + mGender));
		params.add(new BasicNameValuePair("type", "" + mType));
		params.add(new BasicNameValuePair("size", "20"));
		params.add(new BasicNameValuePair("offset", "" + mOffset));
		String url = HttpUtils.postFormLegacy(getActivity(), ApiUrls.TOP_LIST_URL, params);
		// The returned string is parsed as JSON; an empty result skips parsing and returns null.
		if (!TextUtils.isEmpty(url)) {
			try {
				Gson gson = new Gson();
		    JSONTopList json = gson.fromJson(url, JSONTopList.class);
				// Only a parsed response that reports success is returned. A parse exception is
				// logged and, like a failed response, yields null.
				if(json!=null && json.isSuccess()){
				return json;
				}
			} catch (Exception e) {
				L.error("test", "refresh list", e);
			}
		}
		return null;
	}

	@Override
	public void setActionBar() {
	}

	@Override
	public int getSaveItemCount() {
		return 200;
	}

	@Override
	public String getFragmentTitle() {
		return "";
	}

	/**
	 * True when the display is wider than 500 pixels: 720 px counts as big and 480 px does not.
	 */
	public boolean isBigScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width > 500;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Undoes the header offset. Tapping the first user gives ListView position 1, which
		// becomes index 0. The header gives -1 and the footer gives dataList.size(), and the range
		// check rejects both.
		position-=1;
		if (position >= 0 && position < mDataSetModel.dataList.size()) {
			ClickTracker.trackEvent(getActivity(), "toplist",
					"toplist_list");
			JSONUser user = mDataSetModel.dataList.get(position);
			Bundle bundle = new Bundle();
			// The profile screen gets the user's id and name plus the source tag bangdan.
			bundle.putString("user_id", user.id);
			bundle.putString("user_name", user.name);
			bundle.putString("from_index", "bangdan");
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
					NewProfileFragment.class.getName(), "NewProfileFragment",
					bundle, null, BaseFragmentActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Reads mDataSetModel.dataList directly each time it is asked, so rows follow the model's
	 * current list.
	 */
	private class TopListAdapter extends BaseAdapter {

		private Context context;

		public TopListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
		if (mDataSetModel.dataList.size()>0){
			return mDataSetModel.dataList.size();	
		}else{
			return 0;
		}
		}
	

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position, not the user.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row looks up its subviews and stores them as a ViewHolder tag;
			// a recycled row reuses its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.top_list_item_layout, null);
				holder = new ViewHolder();
				holder.numPicView = (ImageView) convertView.findViewById(R.id.top_num_pic);
				holder.numTextView = (TextView)convertView.findViewById(R.id.top_num_text);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
				holder.nameView =  (TextView)convertView.findViewById(R.id.top_name);
				holder.locationView = (TextView)convertView.findViewById(R.id.top_location);
				holder.ageView = (TextView)convertView.findViewById(R.id.top_age);
				holder.femaleDetailLayout = (RelativeLayout)convertView.findViewById(R.id.detail_female);
				holder.heightView = (TextView)convertView.findViewById(R.id.height);
				holder.picView = (TextView)convertView.findViewById(R.id.pic);
				holder.maleDetailLayout = (RelativeLayout)convertView.findViewById(R.id.detail_male);
				holder.educationView = (TextView)convertView.findViewById(R.id.education);
				holder.salaryView =  (TextView)convertView.findViewById(R.id.salary);
				holder.charmIconView =(ImageView)convertView.findViewById(R.id.charm_icon);
				holder.charmView = (TextView)convertView.findViewById(R.id.charm);
				convertView.setTag(holder);
				}else{
				L.debug(this, "xie age else");
				holder = (ViewHolder) convertView.getTag();
			}
			
	

			//个人信息显示
			JSONUser user = mDataSetModel.dataList.get(position);
			if (holder!=null){
				// Both rank views are reset on every bind because rows are recycled. Positions 0
				// to 2 show medal images, and later rows show text of position + 1, so position 5
				// reads 6.
				holder.numPicView.setVisibility(View.VISIBLE);
				holder.numTextView.setVisibility(View.GONE);
				if (position == 0) {
					holder.numPicView.setImageResource(R.drawable.top_no1);
				} else if (position == 1) {
					holder.numPicView.setImageResource(R.drawable.top_no2);
				} else if (position == 2) {
					holder.numPicView.setImageResource(R.drawable.top_no3);
				} else {
					holder.numPicView.setVisibility(View.GONE);
					holder.numTextView.setVisibility(View.VISIBLE);
					holder.numTextView.setText((position + 1) + "");
				}
				//头像信息显示设置
				int avatarSrcId = user.sex == 1 ? R.drawable.top_male_avatar
						: R.drawable.top_female_avatar;
	            int avatarWidth=Utils.dipToPx(context, 81f);
				Bitmap avatarBitmap = ImgUtils.decodeResourceSafe(context.getResources(),
						avatarSrcId);
				AvatarLoader avatarLoader = new AvatarLoader(
						context, avatarBitmap);
				
				avatarLoader.setSize(avatarWidth,avatarWidth);
				avatarLoader.load(user.avatar, holder.avatarView);
				holder.nameView.setTextColor(context.getResources().getColor(R.color.vip_common_name));
				holder.nameView.setText(user.name);
				// vipType 7 adds the VIP icon and 8 the SVIP icon. Otherwise resId stays 0, which
				// removes any right-side drawable left from a recycled row.
				int resId = 0;
				if(user.vipType == 7){
					resId = R.drawable.vip_icon;
				}else if(user.vipType == 8){
					resId = R.drawable.svip_icon;
				}
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId, 0);
                holder.nameView.setCompoundDrawablePadding(Utils.dipToPx(context, 3f));
					// Location text is built from the province code alone.
					String address = ProfileMapUtils.getPlaceText(getActivity(),
							user.province, 0);	
					holder.locationView.setText(address);
				holder.ageView.setText(user.age+"岁");
				//细节显示设置
				if(mGender==1){
					holder.femaleDetailLayout.setVisibility(View.GONE);
					holder.maleDetailLayout.setVisibility(View.GONE);
				}else{
				holder.femaleDetailLayout.setVisibility(View.VISIBLE);
				holder.maleDetailLayout.setVisibility(View.GONE);
				holder.heightView.setText(user.height+"cm");
				holder.picView.setText(""+user.imageCount);
				}
			}
			return convertView;
		}


	}

	/**
	 * Subviews of one row, looked up once when the row is inflated and stored as its tag.
	 */
	private static class ViewHolder {
		public ImageView numPicView;
		public TextView numTextView;
		public ImageView avatarView;
		public TextView nameView;
		public TextView locationView;
		public TextView ageView;
		public RelativeLayout femaleDetailLayout;
		public TextView heightView;
		public TextView picView;
		public RelativeLayout maleDetailLayout;
		public TextView educationView;
		public TextView salaryView;
		public ImageView charmIconView;
		public TextView charmView;
	}
	}
