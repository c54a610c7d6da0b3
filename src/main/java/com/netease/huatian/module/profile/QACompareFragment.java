/*
 * Shows a comparison of two users' answers to one question: both chosen option texts, both avatars
 * and a note saying whether the answers match. All input comes from the fragment arguments: the
 * options as a JSON array string, 1-based answer ids, a reanswer flag and a serialized
 * next-question map that onCreate reads before initViews runs. From this screen the user can
 * reanswer or go to the next question, which swaps in a QAAnswerFragment built from the same
 * argument bundle. The user can also open a private-message panel driven by MessageSender, whose
 * state callbacks come back here as toasts, or share a captured image of the comparison. initViews
 * also sets the activity result, and back finishes the activity.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.cache.ViewCache;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.msgsender.MessageSender.MessageInfo;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QACompareFragment extends BaseFragment implements
		MessageSender.MessageSendingStateListener, OnBackPressedListener {
	public static final String AVARTAR = "avatar";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String AVATAR_URL = "avatar_url";
	public static final String QA_ID = "qa_id";
	public static final String QA_TITLE = "title";
	public static final String QA_OPTIONS = "content";
	public static final String MY_ANSWER_ID = "my_answer_id";
	public static final String OTHER_ANSWER_ID = "other_answer_id";
	public static final String REANSWER_FLAG = "ra_flag";
	public static final String NEXT_QA = "next_qa";

	/**
	 * Filled in onCreate from the "next_qa" argument. Its "question" entry is read only when the
	 * reanswer flag is 2 and is cast to a JSONObject when the next question is opened.
	 */
	HashMap<String, Object> mQAMap = null;
	private TextView otherAnswerText;
	private TextView myAnswerText;
	/**
	 * Set in onCreate, before initViews uses it. A value of 1 gives the user's own avatar the male
	 * placeholder and the other avatar the female one.
	 */
	private int gender;
	private NetworkImageFetcher mMyQAImageFetcher;
	private NetworkImageFetcher mOtherQAImageFetcher;
	private MessageSender mMessageSender;
	private TextView qaTitle;
	private View mView;
	private String otherName;
	private TextView mCompareMsg;
	private View mTitle;
	/**
	 * Action id registered with the share icon in onViewCreated; onActionClick ignores any other
	 * id.
	 */
	private final int SHARE = 0;


	/**
	 * Failures such as a detached fragment with no activity or view are logged rather than thrown,
	 * so the click handlers that call this keep working.
	 */
	private void collapseSoftInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
					.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
		} catch (Exception e) {
			L.error(e);
		}
	}

	/**
	 * Finishing the activity delivers the result that initViews already set.
	 */
	private void handleQaBack() {
		try {
			getActivity().finish();
		} catch (Exception e){
			L.error(e);
		}
	}

	/**
	 * Only reads the gender. It runs from onCreate, so the value is ready before the avatars pick
	 * their placeholders.
	 */
	public void initImageFetcher() {
		gender = GenderUtils.getGender();
	}

	private int dataPosition = -1;
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qa_compare_fragment_layout,
				container, false);
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.publish_qa_fragment_title));
		getActionBarHelper().addActionIcon(SHARE, getResources().getString(R.string.share),
				R.drawable.actionbar_share);
	}

	/**
	 * Uses a forced toggle, so the keyboard opens even though no text field was focused by a
	 * touch.
	 */
	private void showInputMethod() {
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context
				.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager
					.HIDE_IMPLICIT_ONLY);
		}
	}

	@Override
	public void initViews(View root) {
		View mEditPanel = root.findViewById(R.id.edit_panel);
		mView = root.findViewById(R.id.top);
		mTitle = root.findViewById(R.id.qa_title);
		// The sender owns the edit panel. Registering this fragment as its listener routes send
		// states to onMessageStateChanged.
		mMessageSender = MessageSender.create(getActivity(), false);
		mMessageSender.setIgnoreFailure(false);
		mMessageSender.setChatSource("GongDaQA");
		mMessageSender.setLayoutView(mEditPanel, null);
		mMessageSender.setMessageStateListener(this);

		mCompareMsg = (TextView) root.findViewById(R.id.compare_msg);

		final Bundle bundle = getArguments();
		String options = bundle.getString(QA_OPTIONS);
		JSONArray answerArray = null;
		try {
			// If parsing fails, the answer texts and the compare message are left unset, but the
			// rest of the screen is still built.
			answerArray = new JSONArray(options);
			int myAnswerId = bundle.getInt(MY_ANSWER_ID);
			int otherAnswerId = bundle.getInt(OTHER_ANSWER_ID);

			myAnswerText = (TextView) root.findViewById(R.id.my_qa_option);
			otherAnswerText = (TextView) root.findViewById(R.id.other_qa_option);

			// For matching answers the other option text is greyed as well as getting the "same"
			// message.
			if (myAnswerId == otherAnswerId) {
				otherAnswerText.setTextColor(0xFF7B7D81);
				mCompareMsg.setText(R.string.qa_same_msg);
			} else {
				mCompareMsg.setText(R.string.qa_different_msg);
			}

			// Answer ids are 1-based, so answer id 2 shows the option at array index 1.
			myAnswerText.setText(answerArray.getString(myAnswerId - 1));
			otherAnswerText.setText(answerArray.getString(otherAnswerId - 1));
		} catch (JSONException e) {
			L.error(e);
		}

		qaTitle = (TextView) root.findViewById(R.id.qa_title);
		otherName = bundle.getString(USER_NAME);
		qaTitle.setText(bundle.getString(QA_TITLE));

		ImageView myAvatar = (ImageView) root.findViewById(R.id.my_avatar);
		final String userId = bundle.getString(USER_ID);
		String avatarUri = bundle.getString(AVATAR_URL);
		final String qaId = bundle.getString(QA_ID);
		// A null or empty avatar URL is passed on as an empty string.
		if (StringUtils.isEmpty(avatarUri)) {
			avatarUri = "";
		}

		int myResource = R.drawable.avatar_fate_man;
		int otherReource = R.drawable.avatar_fate_women;

		// Any gender other than 1 swaps the two placeholders.
		if (gender != 1) {
			myResource = R.drawable.avatar_fate_women;
			otherReource = R.drawable.avatar_fate_man;
		}

		NetworkImageFetcher.displayImage(
				UserPageInfoUtils.getAvatar(), myAvatar, myResource,
				Utils.dipToPx(getActivity(), 32.0F), Utils.dipToPx(getActivity(), 32.0F));
		ImageView otherAvatar = (ImageView)root.findViewById(R.id.other_avatar);
		NetworkImageFetcher.displayImage(
				avatarUri, otherAvatar, otherReource,
				Utils.dipToPx(getActivity(), 32.0F), Utils.dipToPx(getActivity(), 32.0F));

		Button reanswerBtn = (Button) root.findViewById(R.id.reanswer_button);
		Button messageBtn = (Button) root.findViewById(R.id.message_button);

		// Flag 0 hides the button, 1 makes it a reanswer button and 2 a next-question button. Any
		// other value leaves it visible with its layout text and no click listener.
		int raFlag = bundle.getInt(REANSWER_FLAG);
		if (raFlag == 0) {
			// 没有重新回答和下一个问题，按钮都不显示
			reanswerBtn.setVisibility(View.GONE);
		} else if (raFlag == 1) {
			reanswerBtn.setText(R.string.reanswer_button);
			reanswerBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					QAAnswerFragment fragment = new QAAnswerFragment();
					// The same Bundle instance is handed on, so this tag is also written into this
					// fragment's own arguments.
					bundle.putInt("answer_tag", 2);
					fragment.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
					transaction.replace(android.R.id.content, fragment);
					// commitAllowingStateLoss keeps the replace from throwing if the activity
					// state was already saved.
					transaction.commitAllowingStateLoss();
					collapseSoftInputMethod();
				}
			});
		} else if (raFlag == 2) {
			if (mQAMap.get("question") == null) {
				reanswerBtn.setVisibility(View.GONE);
			} else {
				reanswerBtn.setText(R.string.next_question);
				reanswerBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						collapseSoftInputMethod();
						QAAnswerFragment fragment = new QAAnswerFragment();
						bundle.putInt("answer_tag", 3);
						// Id, title and options are overwritten with the next question's values,
						// and missing keys become "". qaIndex is read back from this fragment's
						// arguments, which is the same bundle, or 0 if it is absent.
						JSONObject object = (JSONObject) mQAMap.get("question");
						bundle.putString(QA_ID, JsonUtils.optUnescapedString(object, "questionId", ""));
						bundle.putString(QA_TITLE, JsonUtils.optUnescapedString(object, "title", ""));
						bundle.putString(QA_OPTIONS, JsonUtils.optUnescapedString(object, "options", ""));
						bundle.putString(USER_NAME, otherName);
						bundle.putInt("qaIndex",BundleUtils.getIntOrDefault(getArguments(), "qaIndex", 0));
						fragment.setArguments(bundle);
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
						transaction.replace(android.R.id.content, fragment);
						transaction.commitAllowingStateLoss();
					}
				});
			}
		}

		// enterEditMode runs before the MessageInfo is filled, so the target user and question are
		// set on the info the sender is about to use. The compare message is hidden here and shown
		// again when the sender reports state 5.
		messageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送私信
				AnchorUtil.report(getActivity(), "chat", "我的QA");
				mMessageSender.enterEditMode();
				MessageInfo msgInfo = mMessageSender.getMessageInfo();
				msgInfo.targetUserId = userId;
				msgInfo.qaId = qaId;
				msgInfo.userName = otherName;
				msgInfo.chatSource = "GongdaQA";
				if (!mMessageSender.isExpressionVisible()){
					showInputMethod();
				}
				mCompareMsg.setVisibility(View.GONE);
			}
		});

		// Tapping the top area closes both the sender's panel and the system keyboard.
		mView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				if (mMessageSender != null) {
					mMessageSender.hideKeyboardAndCollapse();
				}
				collapseSoftInputMethod();
			}
		});

		// The result is set as soon as the view is built, not on exit. With hasAnswerQa false,
		// only that flag is returned. With true, the qaId (default ""), answerId (default 1),
		// qaIndex (default 0) and qa_reanwser_position (default -1) are copied from the arguments.
		Intent data = new Intent();
		Bundle arguments = getArguments();
		Bundle dataBundle = new Bundle();
		boolean hasAnswerQa = BundleUtils.getBooleanOrDefault(arguments, "hasAnswerQa", false);
		dataBundle.putBoolean("hasAnswerQa",hasAnswerQa);
		if(hasAnswerQa){
			dataBundle.putString("qaId", BundleUtils.getStringOrDefault(arguments, "qaId", ""));
			dataBundle.putBoolean("hasAnswerQa", hasAnswerQa);
			dataBundle.putInt("answerId", BundleUtils.getIntOrDefault(arguments,"answerId",1));
			dataBundle.putInt("qaIndex", BundleUtils.getIntOrDefault(arguments, "qaIndex", 0));
			dataBundle.putInt("qa_reanwser_position",
					BundleUtils.getIntOrDefault(arguments,"qa_reanwser_position",-1));
		}
		data.putExtras(dataBundle);
		L.debug(this, "dev setresult");
		getActivity().setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onActionClick(int id, int toolId) {
		if(id != SHARE){
			return;
		}
		if (mMessageSender != null) {
			mMessageSender.hideKeyboardAndCollapse();
		}
		String content = "";
		if (TextUtils.equals(otherAnswerText.getText(),myAnswerText.getText())) {
			content = getResources().getString(R.string.share_compare_qa_same);
		} else {
			content = getResources().getString(R.string.share_compare_qa);
		}
		Bitmap shareBitmap = ViewCache.captureView((View)mTitle.getParent());
		String imageLocalUrl = ImgUtils.saveBitmap(
				shareBitmap,
				Constant.tempDirPath
						+ System.currentTimeMillis() + ".png");

		ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
		builder.setTitle(getResources().getString(R.string.share_qa_title));
		builder.setContent(content);
		builder.setUrl(ApiUrls.SHARE_URL);
		builder.setBitmap(shareBitmap);
		builder.setImageUrl(imageLocalUrl);
		// The extra "4" goes with the tab 4 that is reported on a successful share.
		builder.setExtra(String.valueOf(4));
		ShareContent shareContent = builder.build();
		ShareHelper.showDefaultDialog(getContext(), shareContent, new OnXShareListenerToastAdapter(){
			@Override
			public void onShareSuccess(XShareType xShareType) {
				super.onShareSuccess(xShareType);
				// 分享数据统计上报
				if (isAdded()) {
					ShareStatistic.anchorTab(getActivity(), 4);
					ProfileTaskHelper.handleShare(getActivity(), xShareType);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageFetcher();
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Unchecked cast. A missing "next_qa" argument leaves the map null.
		mQAMap = (HashMap<String, Object>) getArguments().getSerializable(
				"next_qa");
	}

	@Override
	public void onMessageStateChanged(String id, int state) {
		switch(state) {
			case 3:
				CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_success);
				break;
			case 2:
				CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_fail);
				break;
			case 1:
				CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_sending);
				break;
			case 5:
				mCompareMsg.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackClick() {
		handleQaBack();
	}

	@Override
	public boolean onBackPressed() {
		handleQaBack();
		return true;
	}
}
