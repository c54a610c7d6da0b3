/*
 * Shows the current user's avatar as a single card in a Layer3DHelper stack, with score, status
 * and tag arguments passed to a FeatureAlbumView. onCreate parses the arguments and builds mUser
 * from the session and the cached user page info. onCreateViewNR then runs initViews, which binds
 * the card, registers the fragment as its SendMessageListener, builds the stack and sets the
 * status tip. pickPicture launches UploadAvatarActivity, and a matching result rebinds the card
 * with the new avatar and reloads page info. The asking flag is kept here and read and written
 * through getAskValue and setAskValue.
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.feature.FeatureAlbumView;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.RateAvatarView;
import com.netease.huatian.yixinstack.Layer3DHelper;
import com.netease.huatian.yixinstack.view.Layer3DLayout;

/**
 * 我的头像区域
 */

public class MyAvatarViewFragment extends BaseFragment implements
		RateAvatarView.SendMessageListener {

	/**
	 * Request code for UploadAvatarActivity; onActivityResult acts only when it returns together
	 * with result code 2139.
	 */
	private static final int REQ_AVATAR_CHANGED = 10;

	private TextView avatarStatusTips;
	private String mAvatarStatus;
	private FeatureAlbumView mFirstCard;
	private View mPhotoStackView;
	private JSONUser mUser;
	private float mAvatarScore;
	private String tagString;
	/**
	 * Boxed so it stays null when "avatar_score_my_given" is absent.
	 */
	private Float mMyGivenScore;
	/**
	 * Stays 0 when "avatar_score_total_given_num" is absent.
	 */
	private int mTotalGivenNum;
	private boolean asking = false;
	boolean isShowBar = false;

	/**
	 * getCount returns 1, so only one card is bound. onBindView binds mUser to the
	 * FeatureAlbumView that is the first child of the layer, passing true for layer 0, and logs
	 * any cast or binding exception instead of throwing it.
	 */
	private void initContainerChildView() {
		Layer3DHelper helper = new Layer3DHelper(mPhotoStackView, new Layer3DHelper.FlingListener() {

			@Override
			public void onBindView(View view, int type, int layerIndex) {
				try {
					Layer3DLayout container = (Layer3DLayout) view;
					FeatureAlbumView albumView = (FeatureAlbumView) container.getChildAt(0);
					albumView.bindUser(mUser, layerIndex == 0);
				} catch(Exception e) {
					L.error(e);
				}
			}

			@Override
			public int getCount() {
				// 1张卡片
				return 1;
			}

			@Override
			public void onFlingCancel(int type) {

			}

			@Override
			public void onFlingStart(int type) {

			}

			@Override
			public void onFlingEnd(int type) {

			}
		}, false);
	}

	/**
	 * Status "0" shows the applying text and "2" or "3" show the other text. Any other value, null
	 * included, leaves the tip as it was, hidden after initViews.
	 */
	private void updateBottomView() {
		if ("0".equals(mAvatarStatus)
				|| "2".equals(mAvatarStatus)
				|| "3".equals(mAvatarStatus)) {
			avatarStatusTips.setVisibility(View.VISIBLE);
			if ("0".equals(mAvatarStatus)) {
				avatarStatusTips.setText(R.string.avatar_status_appling);
			} else {
				avatarStatusTips.setText(R.string.avatar_status_fake_me);
			}
		}
	}

	@Override
	public boolean getAskValue() {
		return asking;
	}

	@Override
	public void initViews(View view) {
		mPhotoStackView = view.findViewById(R.id.feature_container);

		// The card is looked up inside the front fling view, not directly in the container.
		mFirstCard = (FeatureAlbumView) mPhotoStackView.findViewById(R.id.fling_view_front)
				.findViewById(R.id.card_front);
		// Arguments parsed in onCreate are available here because onCreate runs before the view is
		// created.
		mFirstCard.setSearchParams(mAvatarStatus, mAvatarScore, tagString,
				isShowBar, true, mMyGivenScore, mTotalGivenNum);
		mFirstCard.setSendMessageListener(this);
		avatarStatusTips = (TextView) mFirstCard.findViewById(R.id.feature_info_name);
		avatarStatusTips.setVisibility(View.GONE);
		initContainerChildView();

		updateBottomView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request and result codes must match, and the activity must still exist. The
		// host activity receives result 3002 before the card is rebound.
		if (requestCode == REQ_AVATAR_CHANGED && resultCode == 2139) {
			if (getActivity() != null) {
				getActivity().setResult(3002);

				mFirstCard.setSearchParams(mAvatarStatus, mAvatarScore, tagString, isShowBar, true, mMyGivenScore, mTotalGivenNum);
				mFirstCard.setSendMessageListener(this);
				// The avatar is re-read so the rebuilt stack shows the newly uploaded picture.
				mUser.avatar = UserPageInfoUtils.getAvatar();
				initContainerChildView();
				updateBottomView();

				//刷新
				UserInfoManager.getManager().loadUserPageInfo();
			}
		}
	}

	@Override
	public void onBackClick() {
		if (getActivity() == null) {
			return;
		}
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mAvatarStatus = getArguments().getString("avatar_status");
			tagString = getArguments().getString("facevote_user_facevote");
			// When arguments exist, "avatar_score" is required: a missing value makes
			// Float.parseFloat throw NullPointerException, and non-numeric text throws
			// NumberFormatException.
			mAvatarScore = Float.parseFloat(getArguments().getString("avatar_score"));
			if (getArguments().getString("avatar_score_my_given") != null) {
				mMyGivenScore = Float.parseFloat(getArguments().getString("avatar_score_my_given"));
			}
			if (getArguments().getString("avatar_score_total_given_num") != null) {
				mTotalGivenNum = Integer.parseInt(getArguments().getString("avatar_score_total_given_num"));
			}
		}
		mUser = new JSONUser();
		mUser.avatar = UserPageInfoUtils.getAvatar();
		mUser.id = Utils.getSessionToken();
		// Stays empty when no user page info is cached, and that empty string is what
		// NumberUtils.parseInt receives.
		String sex = "";
		if (UserInfoManager.getManager().getUserPageInfo() != null) {
			sex = UserInfoManager.getManager().getUserPageInfo().sex;
		}
		mUser.sex = NumberUtils.parseInt(sex);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the framework attaches the returned
		// view.
		View view = inflater.inflate(R.layout.avatar_view_fragment_layout,
				container, false);
		initViews(view);

		// The action bar is set after the views are bound.
		setActionBar();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void pickPicture() {
		// 设置头像
		Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
		startActivityForResult(intent, REQ_AVATAR_CHANGED);
	}

	public void setActionBar() {
		getActionBarHelper().setBackVisible(true);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.newprofile_my_face));
	}

	@Override
	public void setAskValue(boolean value) {
		asking = value;
	}

}
