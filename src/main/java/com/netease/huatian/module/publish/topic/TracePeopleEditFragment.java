/*
 * Loads, edits and publishes a profile made of three text fields and two to five photos. initViews
 * wires the word counters, delete buttons and photo strip, then starts the profile loader.
 * onLoadFinished fills the fields and photos from that load and, for status 2 or 3, locks the
 * form. The agreement checkbox switches the action-bar publish button on and off. onActionClick
 * validates the text lengths and photo count, splits photos into local files and remote paths, and
 * starts the publish loader; a result code of 1 closes the screen. mPhotoList is the shared
 * selection used by the adapter, the picker round trip and publishing.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONTracePeople;
import com.netease.huatian.module.publish.PublishDataApi;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.publish.pickphotos.PickPhotosPreviewFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HorizontalListView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TracePeopleEditFragment extends BaseLoaderFragment implements View.OnClickListener,
        TracePeopleAdapter.StartActivityListener {

	/** 他没问题怎么发布 **/
	public final static int ACTION_TRACE_PEOPLE_PUBLISH = 1;

	/** 他没问题资料获取 **/
	public final static int ACTION_TRACE_PEOPLE_PROFILE = 2;

	/**
	 * Bundle key for the base text, carried from onActionClick into onCreateLoader; the interest
	 * and friend request keys below work the same way.
	 */
	public final static String TRACE_PEOPLE_EDIT_BASEPROFILE = "baseprofile";

	public final static String TRACE_PEOPLE_EDIT_INTEREST = "interestprofile";

	public final static String TRACE_PEOPLE_EDIT_FRIENDREQUEST = "friendrequest";

	/**
	 * Bundle key for the array of photo paths that are not local files, passed to the publish
	 * loader alongside the local path array.
	 */
	public final static String URL_IMAGE_PATH = "url_image_path";

	private TextView mTracePeoplePublish = null;

	private TextView mBaseProfileText = null;
	private TextView mInterestProfile = null;
	private TextView mRequestText = null;
	private TextView mPhotoShowText = null;
	private TextView mUserAgreeRequest = null;
	private TextView mBaseEditDelete = null;
	private TextView mInterestEditDelete = null;
	private TextView mRequestEditDelete = null;
	private TextView mTracePeopleStatus = null;

	private TracePeopleAdapter mAdapter;
	private HorizontalListView mImageLayout;

	private FriendlyEditText mBaseProfileEdit = null;
	private FriendlyEditText mInterestProfileEdit = null;
	private FriendlyEditText mFriendRequest = null;

	private View mStatusLayout;

	private TextView mBaseWordNumText;
	private TextView mInterestWordNumText;
	private TextView mFriendWordText;

	/**
	 * Current photo selection. convert and parseExtras replace it with a new list object, so after
	 * each replacement the adapter must be given the new list through setImages or the strip keeps
	 * showing the old one.
	 */
	private ArrayList<ImageBean> mPhotoList = new ArrayList<ImageBean>();

	@Override
	public void StartActivityMethod(int position, int size) {
		if (position >= size) {
			Bundle args = new Bundle();
			args.putSerializable("choose_data_list", mPhotoList);
			args.putInt("max_image_num", 5);
			startActivityForResult(
			        SingleFragmentHelper.createIntentByName(getActivity(), PickPhotosFragment.class
			                .getName(), "PickPhotosFragment", args, null, BaseFragmentActivity.class),
			        1002);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("max_image_num", 5);
			bundle.putSerializable("choose_data_list", mPhotoList);
			// The preview also receives the list through this static setter, in addition to the
			// serialized copy in the bundle.
			PickPhotosPreviewFragment.setImageListData(mPhotoList);
			bundle.putBoolean("can_choose_data", false);
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PickPhotosPreviewFragment.class
			        .getName(), "PickPhotosPreviewFragment", bundle, null, BaseFragmentActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Wraps each path in an ImageBean and also makes the result the new mPhotoList. Callers rely
	 * on that side effect. An empty input gives an empty selection.
	 */
	public ArrayList<ImageBean> convert(ArrayList<String> list) {
		ArrayList<ImageBean> bean = new ArrayList<ImageBean>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ImageBean b = new ImageBean();
			b.setPath(list.get(i));
			bean.add(b);
		}
		mPhotoList = bean;
		return bean;
	}

	public void initImageLayout() {
		// Tiles are 64dp square, and the count of 5 matches the photo cap used by the picker and
		// by publish validation.
		int size = Utils.dipToPx(getActivity(), 64.0f);
		int count = 5;
		// At this point mPhotoList is still the initial empty list; later selections reach the
		// adapter through setImages.
		mAdapter = new TracePeopleAdapter(getActivity(), mPhotoList, size, count);
		mAdapter.setStartActivityListener(this);
		mImageLayout.setAdapter(mAdapter);
	}

	@Override
	public void initViews(View v) {
		mBaseProfileText = (TextView) v.findViewById(R.id.base_profile);
		mInterestProfile = (TextView) v.findViewById(R.id.base_interest);
		mRequestText = (TextView) v.findViewById(R.id.base_jiaoyou);
		mPhotoShowText = (TextView) v.findViewById(R.id.base_photo);
		mUserAgreeRequest = (TextView) v.findViewById(R.id.user_agree);

		mImageLayout = (HorizontalListView) v.findViewById(R.id.image_layout);

		mBaseProfileEdit = (FriendlyEditText) v.findViewById(R.id.profile_edit);
		mInterestProfileEdit = (FriendlyEditText) v.findViewById(R.id.interest_edit);
		mFriendRequest = (FriendlyEditText) v.findViewById(R.id.jiaoyou_edit);

		mBaseEditDelete = (TextView) v.findViewById(R.id.base_delete);
		mInterestEditDelete = (TextView) v.findViewById(R.id.interest_delete);
		mRequestEditDelete = (TextView) v.findViewById(R.id.friend_delete);

		mTracePeopleStatus = (TextView) v.findViewById(R.id.show_status);

		mStatusLayout = v.findViewById(R.id.status_lay);

		mBaseWordNumText = (TextView) v.findViewById(R.id.base_word_num_text);
		mInterestWordNumText = (TextView) v.findViewById(R.id.interest_word_num_text);
		mFriendWordText = (TextView) v.findViewById(R.id.friend_word_num_text);

		mBaseEditDelete.setOnClickListener(this);
		mInterestEditDelete.setOnClickListener(this);
		mRequestEditDelete.setOnClickListener(this);

		// Indices 0, 1 and 2 tell MyTextWatcher which counter label and delete button belong to
		// each field.
		mBaseProfileEdit.addTextChangedListener(new MyTextWatcher(0));
		mInterestProfileEdit.addTextChangedListener(new MyTextWatcher(1));
		mFriendRequest.addTextChangedListener(new MyTextWatcher(2));

		mBaseProfileText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trace_people_edit_base, 0, 0, 0);
		mInterestProfile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trace_people_edit_interest, 0, 0, 0);
		mRequestText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trace_people_edit_request, 0, 0, 0);
		mPhotoShowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trace_people_edit_photo, 0, 0, 0);

		// Created here so onActionClick can show it and the publish branch of onLoadFinished can
		// dismiss it.
		progressDialog = new CustomProgressDialog(getActivity());

		initImageLayout();
		// Fetches the saved profile at once; its result arrives in onLoadFinished under
		// ACTION_TRACE_PEOPLE_PROFILE.
		startMapLoader(ACTION_TRACE_PEOPLE_PROFILE, null);
		box = (CheckBox) v.findViewById(R.id.select_all);

		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Action 1 is the publish view that onViewCreated adds. Ticking makes it clickable
				// with white text; unticking makes it unclickable with grey text. The listener
				// uses mTracePeoplePublish, which is only assigned in onViewCreated, after
				// initViews.
				if (isChecked) {
					mActionBarHelper.setActionClickable(1, true);
					mTracePeoplePublish.setTextColor(getResources().getColor(R.color.white));
				} else {
					mActionBarHelper.setActionClickable(1, false);
					mTracePeoplePublish.setTextColor(getResources().getColor(R.color.standard_grey_light));
				}
			}
		});

	}

	private CustomProgressDialog progressDialog;

	/**
	 * Lengths measured with StringUtils.getLength on the last publish attempt; onActionClick
	 * refreshes them on every attempt.
	 */
	private int baseProfileLength;
	private int interestProfileLength;
	private int friendRequestLength;

	CheckBox box;

	@Override
	public void onActionClick(int actionId, int type) {
		Bundle args = new Bundle();
		int length = mPhotoList.size();
		final String baseProfile = mBaseProfileEdit.getText().toString();
		final String interestProfile = mInterestProfileEdit.getText().toString();
		final String friendRequest = mFriendRequest.getText().toString();

		this.baseProfileLength = StringUtils.getLength(baseProfile);
		this.interestProfileLength = StringUtils.getLength(interestProfile);
		this.friendRequestLength = StringUtils.getLength(friendRequest);
		if (baseProfile.equals("") || interestProfile.equals("") || friendRequest.equals("")) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_error);
		} else if (baseProfileLength > 200) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_base_short);
		} else if (interestProfileLength < 50 || interestProfileLength > 200) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_interest_short);
		} else if (friendRequestLength < 50 || friendRequestLength > 200) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_friend_short);
		} else {
			// i counts local files placed into path, and k counts remote paths placed into url.
			// Both arrays are sized to the full photo count, so unused trailing slots stay null.
			// For example, photos [a, r, b] where only r is not on disk give path [a, b, null] and
			// url [r, null, null].
			int i = 0;
			int k = 0;
			String[] path = new String[length];
			String[] url = new String[length];
			for (int j = 0; j < length; j++) {

				String pathImage = mPhotoList.get(j).getPath();

				// images that are not local files are already uploaded
				if (!new File(pathImage).exists()) {
					url[k] = pathImage;
					k++;
				} else {
					path[i] = pathImage;
					i++;
				}
			}
			// Publishing needs 2 to 5 photos. This check runs after the split, so the split work
			// is done even when the count is rejected.
			if (length == 0 || length < 2 || length > 5) {
				CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_photo_error);
			} else {
				args.putStringArray(URL_IMAGE_PATH, url);
				args.putStringArray("image_path", path);
				args.putString(TRACE_PEOPLE_EDIT_BASEPROFILE, baseProfile);
				args.putString(TRACE_PEOPLE_EDIT_INTEREST, interestProfile);
				args.putString(TRACE_PEOPLE_EDIT_FRIENDREQUEST, friendRequest);
				// The dialog stays up until onLoadFinished handles the publish id.
				progressDialog.show();
				startMapLoader(ACTION_TRACE_PEOPLE_PUBLISH, args);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current selection as it was.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		// 1002 is the request code StartActivityMethod uses when it opens the picker.
		if (requestCode == 1002) {
			parseExtras(data.getExtras());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_delete:
			mBaseProfileEdit.setText("");
			mBaseWordNumText.setText("200");
			break;

		case R.id.interest_delete:
			mInterestProfileEdit.setText("");
			mInterestWordNumText.setText("200");
			break;

		case R.id.friend_delete:
			mFriendRequest.setText("");
			mFriendWordText.setText("200");
			break;
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case ACTION_TRACE_PEOPLE_PUBLISH:
			String[] imagePaths = args.getStringArray("image_path");
			String[] urlImagePaths = args.getStringArray(URL_IMAGE_PATH);
			String baseProfile = args.getString(TRACE_PEOPLE_EDIT_BASEPROFILE);
			String interestProfile = args.getString(TRACE_PEOPLE_EDIT_INTEREST);
			String friendRequest = args.getString(TRACE_PEOPLE_EDIT_FRIENDREQUEST);
			Context context = getActivity();
			if (context == null || imagePaths == null || baseProfile == null || interestProfile == null
			        || friendRequest == null) {
				return null;
			}
			return new TracePeopleEditLoader(context, imagePaths, urlImagePaths, baseProfile, interestProfile,
			        friendRequest);
		case ACTION_TRACE_PEOPLE_PROFILE:
			return new TracePeopleEditProfileLoader(getActivity());
		}
		return super.onCreateLoader(id, args);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.trace_people_eidt_layout, null);
		initViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mActionBarHelper.setTitle(ResUtil.getString(R.string.trace_people_edit_title));
		mActionBarHelper.setLeftIconVisible(true);
		View mTracePeoplePublishView = View.inflate(getActivity(), R.layout.myprofile_monolog_publish, null);
		// Registered under action id 1, the id that the checkbox listener and setUnEnable switch
		// on and off.
		mActionBarHelper.addActionView(1, mTracePeoplePublishView);
		mTracePeoplePublish = (TextView) mTracePeoplePublishView.findViewById(R.id.monolog_publish);
		mTracePeoplePublish.setText(R.string.trace_people_publish);
		// Publish starts white here, whatever the checkbox state.
		mTracePeoplePublish.setTextColor(Color.WHITE);

	}

	/**
	 * Adopts the list returned by the picker as the new selection and hands it to the adapter so
	 * the strip redraws with it.
	 */
	public void parseExtras(Bundle bundle) {
		mPhotoList = (ArrayList<ImageBean>) bundle.getSerializable("choose_data_list");
		mAdapter.setImages(mPhotoList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Puts the form into a locked state: hides delete buttons, makes the three fields
	 * non-focusable and disabled, stops photo editing in the adapter, disables the checkbox, and
	 * greys out the publish action.
	 */
	public void setUnEnable() {
		mBaseEditDelete.setVisibility(View.INVISIBLE);
		mInterestEditDelete.setVisibility(View.INVISIBLE);
		mRequestEditDelete.setVisibility(View.INVISIBLE);

		mBaseProfileEdit.setFocusable(false);
		mInterestProfileEdit.setFocusable(false);
		mFriendRequest.setFocusable(false);

		mBaseProfileEdit.setEnabled(false);
		mInterestProfileEdit.setEnabled(false);
		mFriendRequest.setEnabled(false);

		mAdapter.setEditable(false);
		box.setEnabled(false);
		mAdapter.notifyDataSetChanged();

		mActionBarHelper.setActionClickable(1, false);
		mTracePeoplePublish.setTextColor(getResources().getColor(R.color.standard_grey_light));

	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
		final int id = loader.getId();

		switch (id) {
		case ACTION_TRACE_PEOPLE_PUBLISH:
			// The dialog is only dismissed while the host activity is not finishing.
			if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			FragmentActivity context = getActivity();
			// A null result, for example from a loader that failed or was not created, is reported
			// as a publish failure.
			if (data == null) {
				CustomToast.showThrottledShortToast(context, R.string.trace_people_edit_publish_failed);
			} else {

				// Only code 1 counts as success: it shows a toast and finishes the host activity.
				// Any other code leaves the screen open with no message.
				int code = Utils.getCodeFromMap(data);
				if (code == 1) {
					CustomToast.showThrottledShortToast(context, R.string.commit_succeeded);
					getActivity().finish();
				}
			}
			break;
		case ACTION_TRACE_PEOPLE_PROFILE:
			// The profile loader's map carries a JSONTracePeople under the key tracePeople.
			JSONTracePeople tracePeople = (JSONTracePeople) data.get("tracePeople");
			if (tracePeople == null) {
				return;
			}
			if (tracePeople.getCode() == 1) {

				mBaseProfileEdit.setText(tracePeople.basicInfo);
				mInterestProfileEdit.setText(tracePeople.hobbyInfo);
				mFriendRequest.setText(tracePeople.requirement);
				// convert also replaces mPhotoList, so both the adapter and a later publish use
				// the loaded photos.
				mAdapter.setImages(convert(tracePeople.photos));
				mAdapter.notifyDataSetChanged();
				L.log(this, "kay count" + mAdapter.getCount());
				// Status 1 shows a notice but keeps editing open. 2 and 3 show their notices and
				// lock the form through setUnEnable. 0 and 4 hide the notice area. Any other value
				// leaves the views as they are.
				int status = tracePeople.getStatus();
				switch (status) {
				case 0:

					mStatusLayout.setVisibility(View.GONE);
					break;
				case 1:

					mStatusLayout.setVisibility(View.VISIBLE);
					mTracePeopleStatus.setText(R.string.trace_people_edit_status_one);
					break;
				case 2:

					mStatusLayout.setVisibility(View.VISIBLE);
					setUnEnable();
					mTracePeopleStatus.setText(R.string.trace_people_edit_status_two);
					break;
				case 3:

					mStatusLayout.setVisibility(View.VISIBLE);
					setUnEnable();
					mTracePeopleStatus.setText(R.string.trace_people_edit_status_three);
					break;

				case 4:
					mStatusLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			} else {
				tracePeople.getCode();
			}
			break;
		}
	}

	/**
	 * Fetches the saved profile through PublishDataApi.getTracePeople on the loader's background
	 * thread.
	 */
	private static class TracePeopleEditProfileLoader extends AsyncTaskLoader<HashMap<String, Object>> {

		private Context context;

		public TracePeopleEditProfileLoader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public HashMap<String, Object> loadInBackground() {
			return PublishDataApi.getTracePeople(context);
		}

	}

	/**
	 * Holds the validated texts and both path arrays and sends them through
	 * PublishDataApi.publishProfile on a background thread.
	 */
	private static class TracePeopleEditLoader extends AsyncTaskLoader<HashMap<String, Object>> {
		private String[] imagePaths;
		private String[] urlImagePaths;
		private String baseProfile;
		private String interestProfile;
		private String friendRequest;

		public TracePeopleEditLoader(Context context, String[] imagePaths, String[] urlImagePaths, String baseProfile,
		        String interestProfile, String friendRequest) {
			super(context);
			this.imagePaths = imagePaths;
			this.baseProfile = baseProfile;
			this.interestProfile = interestProfile;
			this.friendRequest = friendRequest;
			this.urlImagePaths = urlImagePaths;
		}

		@Override
		public HashMap<String, Object> loadInBackground() {
			return PublishDataApi.publishProfile(getContext(), imagePaths, urlImagePaths, baseProfile, interestProfile,
			        friendRequest);
		}
	}

	/**
	 * Keeps one field's remaining-count label and delete button in step with its text. fieldIndex
	 * 0, 1 and 2 select the base, interest and friend request widgets.
	 */
	private class MyTextWatcher implements TextWatcher {

		int fieldIndex;

		public MyTextWatcher(int fieldIndex) {
			super();
			this.fieldIndex = fieldIndex;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Remaining count out of 200. For example, length 230 gives -30, which shows the
			// over-limit text and a toast instead of a number.
			int wordNum = 200 - StringUtils.getLength(s.toString());

			// Remaining 200 means the field is empty, so its delete button is hidden.
			if (wordNum == 200) {
				if (fieldIndex == 0) {
					mBaseEditDelete.setVisibility(View.GONE);
					mBaseWordNumText.setText(wordNum + "");
				} else if (fieldIndex == 1) {
					mInterestEditDelete.setVisibility(View.GONE);
					mInterestWordNumText.setText(wordNum + "");
				} else if (fieldIndex == 2) {
					mRequestEditDelete.setVisibility(View.GONE);
					mFriendWordText.setText(wordNum + "");
				}
			} else {
				if (fieldIndex == 0) {
					mBaseEditDelete.setVisibility(View.VISIBLE);
					mBaseWordNumText.setVisibility(View.VISIBLE);
					if (wordNum < 0) {
						CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_base_short);
						mBaseWordNumText.setText(getResources().getString(R.string.trace_people_edit_num_much));
						return;
					}
					mBaseWordNumText.setText(wordNum + "");
				} else if (fieldIndex == 1) {
					mInterestEditDelete.setVisibility(View.VISIBLE);
					mInterestWordNumText.setVisibility(View.VISIBLE);
					if (wordNum < 0) {
						CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_interest_short);
						mInterestWordNumText.setText(getResources().getString(R.string.trace_people_edit_num_much));
						return;
					}
					mInterestWordNumText.setText(wordNum + "");
				} else if (fieldIndex == 2) {
					mRequestEditDelete.setVisibility(View.VISIBLE);
					mFriendWordText.setVisibility(View.VISIBLE);
					if (wordNum < 0) {
						CustomToast.showThrottledShortToast(getActivity(), R.string.trace_people_edit_num_friend_short);
						mFriendWordText.setText(getResources().getString(R.string.trace_people_edit_num_much));
						return;
					}
					mFriendWordText.setText(wordNum + "");
				}

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
