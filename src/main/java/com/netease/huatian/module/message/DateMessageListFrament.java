package com.netease.huatian.module.message;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.base.fragment.BaseDataSetFragment;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetRequest;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONDateMessageList;
import com.netease.huatian.jsonbean.JSONDateMessageList.JSONDataList;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.util.fragment.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import com.netease.huatian.utils.ImgUtils;

/**
 * Paged list of date messages loaded from the network. Items are marked visited on click and on
 * back, and the "dating" unread count is cleared.
 */
public class DateMessageListFrament extends
		BaseListFragment<JSONDateMessageList.JSONDataList> implements
		AdapterView.OnItemClickListener, OnBackPressedListener, FragmentActivity.KeyInterceptor {

	private AvatarLoader mImageFetcher;

	private int mConversationId;
	private int mUnreadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mUnreadCount = bundle.getInt("unread", 0);
			mConversationId = bundle.getInt("_id", -1);
		}
	}

	@Override
	public void initViews(View view) {
		// The first request sends pageNo 1 and pageSize 20.
		mDataSetModel.pageSize = 20;
		mDataSetModel.pageNo = 1;
		super.initViews(view);
		view.setBackgroundColor(Color.parseColor("#eeeff1"));
		mMoreView.setPadding(mMoreView.getPaddingLeft(),
				mMoreView.getPaddingTop(), mMoreView.getPaddingRight(),
				Utils.dipToPx(getActivity(), 20.0F));
		mListAdapter = new DateListAdapter(getActivity());
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		mListView.setLayoutParams(layoutParams);
		mListView.setAdapter(mListAdapter);
		Context context = getActivity();
		Bitmap icon = ImgUtils.decodeResourceSafe(context.getResources(),
				MessageUtils.getAvatarResId(context));
		mImageFetcher = new AvatarLoader(context, icon);
		mImageFetcher.setFadeIn(false);
		// If the default avatar does not decode, the image size is set to 58dp so the loader still
		// has a size to work with.
		if (icon == null) { // 图像资源为空，使用尺寸重新计算
			int avatarSize = Utils.dipToPx(context, 58.0F);
			mImageFetcher.setImageSize(avatarSize, avatarSize);
		}
		// Registering as the back listener makes handleBack run on the system back press.
		if (context != null && context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).setOnBackPressedListener(this);
		}
		mListView.setOnItemClickListener(this);
		requestKeyIntercepter(this);

	}

	@Override
	public BaseDataSetFragment.DataSetModel<JSONDataList> requestDataFromNetSync(
			DataSetRequest<JSONDataList> dataSetRequest, int pageNo) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", Utils
				.getUserId(getActivity())));
		nameValuePairs.add(new BasicNameValuePair("pageNo", ""
				+ mDataSetModel.pageNo));
		nameValuePairs.add(new BasicNameValuePair("pageSize", ""
				+ mDataSetModel.pageSize));
		String respStr = HttpUtils.postFormLegacy(getActivity(), ApiUrls.DATE_MESSAGE_LIST,
				nameValuePairs);
		// Returns null when the response is empty, fails to parse, or reports no success.
		if (!TextUtils.isEmpty(respStr)) {
			try {
				Gson gson = new Gson();
				JSONDateMessageList jsonMatches = gson.fromJson(respStr,
						JSONDateMessageList.class);
				if (jsonMatches != null && jsonMatches.isSuccess()) {
					L.debug(this, "xie pageno0" + mDataSetModel.pageNo);
					return jsonMatches;
				}
			} catch (Exception e) {
				L.error(e);
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(
			Loader<BaseDataSetFragment.DataSetModel<JSONDataList>> loader,
			BaseDataSetFragment.DataSetModel<JSONDataList> datamodel) {
		// pageNo advances only after a non-empty page, so a failed or empty load asks for the same
		// page again. After pages 1 and 2 load, the next request sends pageNo 3.
		if (datamodel != null && datamodel.getData() != null
				&& !datamodel.getData().isEmpty()) {
			mDataSetModel.pageNo++;
		}
		super.onLoadFinished(loader, datamodel);
	}

	@Override
	public void setActionBar() {
		getActionBarHelper().setTitle(ResUtil.getString(R.string.date_name));
		getActionBarHelper().setHomeButtonEnabled(true);
	}

	@Override
	public int getSaveItemCount() {
		// No cap, so every loaded item is kept.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false lets the back key event carry on to other handlers after items are
		// marked visited.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateUnreadCount();
		}
		return false;
	}

	private void updateUnreadCount() {
		// Items are marked visited only when the fragment was opened with a positive unread count.
		if (mUnreadCount > 0) {
			for (int i = 0; i < mDataSetModel.items.size(); i++) {
				JSONDataList data = mDataSetModel.items.get(i);
				data.visited = true;
			}

		}
	}

	@Override
	public void onBackClick() {
		L.debug("onBackClick", "onBackClick");
		if (!handleBack()) {
			super.onBackClick();
		}
	}

	@Override
	public boolean onBackPressed() {
		L.debug("onBackPressed", "onBackPressed");
		return handleBack();
	}

	/**
	 * Marks all items visited, then clears and marks read the "dating" count before the default
	 * back handling runs.
	 */
	@Override
	public boolean handleBack() {
		updateUnreadCount();
		MessageCountUtil
				.clearUnreadCount(getActivity(), "dating");
		MessageCountUtil.markRead(getActivity(), "dating");
		return super.handleBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// The catch stops a bad item, such as one with no applyUser, from crashing the click. The
		// error is only logged.
		try {
			JSONDateMessageList.JSONDataList data = mDataSetModel.items.get(pos);
			Bundle arguments = new Bundle();
			arguments.putString("friend_id", data.applyUser.id);
			arguments.putString("friend_name", data.applyUser.name);
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
					MessageFragment.class.getName(), "MessageFragment",
					arguments, null, MessageActivity.class);
			L.debug(this, "xie visi" + data.visited);
			toBeRead(data);
			startActivity(intent);
		} catch (Exception e) {
			L.error(e);
		}
	}

	/**
	 * Marks every entry from the same applicant as visited, not just the clicked one. applyUser.id
	 * must be non-null.
	 */
	private void toBeRead(JSONDataList data) {
		for (int i = 0; i < mDataSetModel.items.size(); i++) {
			if (mDataSetModel.items.get(i).applyUser.id
					.equals(data.applyUser.id)) {
				mDataSetModel.items.get(i).visited = true;
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	private static class DateItemViewHolder {
		public ImageView avatar;
		public TextView unreadText;
		public TextView message;
		public TextView datingType;
		public ImageView aliveIcon;
		public TextView name;
		public TextView time;
	}

	private class DateListAdapter extends BaseAdapter {
		private Context context;

		public DateListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mDataSetModel.items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item. Callers read mDataSetModel.items instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			DateItemViewHolder viewHolder = null;
			// The holder is stored as the tag at the end of getView, so recycled views can find it
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.date_list_item, null);
				viewHolder = new DateItemViewHolder();
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.unreadText = (TextView) convertView
						.findViewById(R.id.unread_text);
				viewHolder.datingType = (TextView) convertView
						.findViewById(R.id.dating_type);
				viewHolder.message = (TextView) convertView
						.findViewById(R.id.message);
				viewHolder.aliveIcon = (ImageView) convertView
						.findViewById(R.id.alive);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
			} else {
				viewHolder = (DateItemViewHolder) convertView.getTag();
			}
			JSONDateMessageList.JSONDataList data = mDataSetModel.items
					.get(position);
			final String userId = data.applyUser.id;
			final String userName = data.applyUser.name;
			final String avatar = data.applyUser.avatar;

			mImageFetcher.loadImage(avatar, viewHolder.avatar, true);

			// The click handler reads the row's item from the tag, so a recycled view opens the
			// item it shows now.
			viewHolder.avatar.setTag(data);
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle arguments = new Bundle();
					arguments.putString("user_id", userId);
					arguments.putString("user_name", userName);
					arguments.putString("from_index", "yuehuiliebiao");
					JSONDateMessageList.JSONDataList data = (JSONDateMessageList.JSONDataList) view
							.getTag();
					Intent intent = SingleFragmentHelper.createIntentByName(context,
							NewProfileFragment.class.getName(),
							"NewProfileFragment", arguments, null,
							BaseFragmentActivity.class);

					toBeRead(data);

					context.startActivity(intent);
					data.visited = true;
				}

			});
			if (!data.visited) {
				viewHolder.unreadText.setVisibility(View.VISIBLE);
				// The unread badge always shows "1" per entry.
				viewHolder.unreadText.setText("1");
			} else {
				viewHolder.unreadText.setVisibility(View.GONE);
			}
			int sex = ProfileTableUtils.getGenderByUser(
					this.context,
					Utils.getGender(this.context));
			// The gift wording depends on the viewer's own sex. Type 2 gets the female string.
			if (data.showGiftCount>0) {
				if (sex==2) {
					viewHolder.message.setText(getString(R.string.female_gift_date_message_content, data.showGiftCount));
				}else{
					viewHolder.message.setText(getString(R.string.male_gift_date_message_content, data.showGiftCount));
				}
			}else{
				viewHolder.message.setText(getString(R.string.date_message_content));
			}
			// datingType indexes the date_type array directly and must be within its bounds.
			viewHolder.datingType.setText(getResources().getStringArray(
					R.array.date_type)[data.datingType]);
			if (data.applyUser.userIsOnline > 0) {
				viewHolder.aliveIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.aliveIcon.setVisibility(View.GONE);
			}
			// Only vipType 7 and 8 get special styling. Everything else is reset to the common
			// colour with no icon, so a recycled row drops its old badge.
			if (data.applyUser.vipType == 7) {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.vip_junior_name));
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.vip_icon, 0);
			}else if (data.applyUser.vipType == 8) {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.vip_senior_name));
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.svip_icon, 0);
			}else{
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.vip_common_name));
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
			}
			viewHolder.name.setText(userName);
			viewHolder.time.setText(MessageUtils.formatListTime(data.createTime));

			convertView.setTag(viewHolder);
			return convertView;
		}

	}
}
