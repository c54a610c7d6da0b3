/*
 * Lets the user write and publish a text note. initViews wires the text field, the clear-text
 * confirmation, a keyboard toggle and the sync toggle. A counter allows 200 units measured by
 * StringUtils.getLength, and publishing also needs at least 10 characters. startPublish puts the
 * content and theme into a Bundle and starts loader 0, whose PublishTextLoader calls
 * PublishDataApi.publishLoveNote on a background thread. onLoadFinished then either broadcasts
 * success and exits, or shows an error toast or a retry dialog. onCreateViewNR must run initViews
 * before onViewCreated calls setActionBar, because updateWordsNum uses both mWordNumText and
 * mButton.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.custom.toast.Toast;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

@RouteNode
public class PublishTextFragment extends BaseLoaderFragment {

	public static final String CONTENT = "content";
	public static final String THEME_ID = "theme";
	public static final String TAG = "tag";
	private EditText mPublishText;
	/**
	 * Filled in onCreate with one map per theme title, holding the title and its index.
	 */
	private ArrayList<HashMap<String, Object>> mPhotoList = new ArrayList<HashMap<String, Object>>();
	private Button mButton;
	private GridView mImageGrid;
	private SimpleAdapter mAdapter;
	private TextView mWordNumText;
	/**
	 * False while a publish request is running; updateWordsNum uses it so that dropping back under
	 * the limit does not re-enable the button mid-request.
	 */
	private boolean mPublishEnabled = true;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Always sent as the theme; nothing shown here changes it from 1.
	 */
	private int mThemeId = 1;
	private Toast mToast = null;
	private int mFrom=0;
	private boolean mSyncPeachLeter = true;

	/**
	 * Performs the publish request off the main thread. Content, theme and the sync flag are fixed
	 * when onCreateLoader builds the loader, so toggling sync afterwards does not affect that
	 * request.
	 */
	private static class PublishTextLoader extends
			AsyncTaskLoader<HashMap<String, Object>> {
		private String content;
		private int themeId;
		private boolean syncPeachLetter;

		public PublishTextLoader(Context context, String content, int theme,boolean peachLetter) {
			super(context);
			this.content = content;
			this.themeId = theme;
			this.syncPeachLetter = peachLetter;
		}

		@Override
		public HashMap<String, Object> loadInBackground() {

			return PublishDataApi.publishLoveNote(getContext(), content,themeId,syncPeachLetter,"", null);
		}

	}

	/**
	 * Expects a JSONArray. If it holds any prompts, they are shown in the task-complete dialog and
	 * the activity is left open; a null or empty array finishes the activity straight away.
	 */
	private void showPromptsAndExit(Object object) {
		if (object != null) {
			JSONArray prompts = (JSONArray) object;
			if (prompts.length() > 0) {
				ArrayList<String> lines = new ArrayList<String>();
				for (int i = 0; i < prompts.length(); i++) {
					lines.add(prompts.optString(i));
				}
				DialogUtil.showTaskCompleteDialog(getActivity(), lines, true);
				return;
			}
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}


	@Override
	public void initViews(final View rootView) {
		mProgressDialog = new CustomProgressDialog(getActivity());
		mProgressDialog.setMessage(R.string.uploading);
		mPublishText = (EditText) rootView.findViewById(R.id.love_text);
		mWordNumText = (TextView) rootView.findViewById(R.id.word_num_text);
		(rootView.findViewById(R.id.sync_peach_letter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSyncPeachLeter = !mSyncPeachLeter;
				// On is shown with the sync background and red text, off with the muted background
				// and grey text.
				if(mSyncPeachLeter){
					rootView.findViewById(R.id.sync_peach_letter).setBackgroundResource(R.drawable.sync_peach_letter);
					((TextView)rootView.findViewById(R.id.sync_peach_letter)).setTextColor(0xffed533e);
				}else{
					rootView.findViewById(R.id.sync_peach_letter).setBackgroundResource(R.drawable.not_sync_peach_letter);
					((TextView)rootView.findViewById(R.id.sync_peach_letter)).setTextColor(0xff999999);
				}
				
				
			}
		});
		final ImageView deleteButton = (ImageView) rootView
				.findViewById(R.id.delete_button);
		// Clearing the text asks for confirmation first; only the right button empties the field.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog dialog = new CustomDialog(getActivity());
				dialog.setMessageRes(R.string.delete_text_msg);
				dialog.setRightButton(R.string.positive_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPublishText.setText("");
							}
						});
				dialog.setLeftButton(R.string.negative_button, null);
				dialog.show();
			}
		});
		final Button button = (Button) rootView.findViewById(R.id.change_theme);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected state means the keyboard is hidden and the field cannot be focused.
				// Tapping again reopens the keyboard, refocuses the field and puts the cursor at
				// the end.
				if (button.isSelected()) {
					KeyBoardUtil.toggleKeyBoard(getActivity());
					mPublishText.setFocusableInTouchMode(true);
					mPublishText.requestFocus();
					mPublishText.setSelection(mPublishText.getText().toString()
							.length());
					button.setSelected(false);
				} else {
					KeyBoardUtil.hideKeyBoardImmediately(getActivity());
					mPublishText.setSelection(0);
					mPublishText.setFocusableInTouchMode(false);
					mPublishText.clearFocus();
					button.setSelected(true);
				}
			}
		});
		mPublishText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the delete button's space in the layout while
				// the field is empty.
				if (s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.INVISIBLE);
				}
				updateWordsNum(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Tapping the text while the keyboard is hidden restores editing the same way the theme
		// button does.
		mPublishText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (button.isSelected()) {
					KeyBoardUtil.toggleKeyBoard(getActivity());
					mPublishText.setFocusableInTouchMode(true);
					mPublishText.requestFocus();
					mPublishText.setSelection(mPublishText.getText().toString()
							.length());
					button.setSelected(false);
				}
			}
		});
	}

	@Override
	public void onActionClick(int position, int extra) {
		// 点击发表
		if (mPublishText.getText().toString().length() < 10) {
			CustomToast.showThrottledShortText(getActivity(), getActivity().getString(R.string.publish_too_short));
			return;
		}
		AnchorUtil.reportLoveNote(getActivity(), mFrom);
		KeyBoardUtil.hideKeyBoardImmediately(getActivity());
		startPublish();
	}

	@Override
	public void onBackClick() {
		KeyBoardUtil.hideKeyBoardImmediately(getActivity());
		// Leaving asks for confirmation only when there is text that would be lost.
		if (!TextUtils.isEmpty(mPublishText.getText().toString())) {
			CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setTitle(R.string.exit_publish_dialog_title);
			dialog.setMessageRes(R.string.exit_publish_dialog_msg);
			dialog.setRightButton(R.string.positive_button,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().onBackPressed();
						}
					});
			dialog.setLeftButton(R.string.negative_button, null);
			dialog.show();
		} else {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		String[] titles = getResources().getStringArray(
				R.array.text_theme_titles);
		HashMap<String, Object> item;
		for (int i = 0; i < titles.length; i++) {
			item = new HashMap<String, Object>();
			item.put("image", i);
			item.put("title", titles[i]);
			mPhotoList.add(item);
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		// The args are the Bundle built in startPublish; the sync flag is read from the field at
		// this moment.
		int theme = args.getInt(THEME_ID);
		String content = args.getString(CONTENT);
		return new PublishTextLoader(getActivity(), content,
				theme,mSyncPeachLeter);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.publish_text_fragment_layout,
				container, false);
		initViews(view);
		// The keyboard is opened as soon as the view is built.
		KeyBoardUtil.toggleKeyBoard(getActivity());
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressDialog = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setActionBar();
		// Defaults to 1 when the argument is absent; onActionClick passes it to the report call.
		mFrom = BundleUtils.getIntOrDefault(getArguments(), "from", 1);
	}

	public void setActionBar() {
		mButton = (Button) LayoutInflater.from(getActivity()).inflate(
				R.layout.action_button, null);
		mButton.setText(R.string.publish_button);
		getActionBarHelper().addActionView(1, mButton);
		// Sets the initial counter and button state; this needs mButton, which is assigned just
		// above.
		updateWordsNum(mPublishText.getText().toString());
	}

	public void startPublish() {
		Bundle bundle = new Bundle();
		bundle.putInt(THEME_ID, mThemeId);
		bundle.putString(CONTENT, mPublishText.getText().toString());
		// The publish button is disabled until onLoadFinished. On the failure paths it is turned
		// back on, but after success it stays off while the screen exits.
		mProgressDialog.show();
		mPublishEnabled = false;
		mButton.setEnabled(false);
		startMapLoader(0, bundle);
	}

	@SuppressWarnings("deprecation")
	public void updateWordsNum(String contents) {
		// The counter shows the units left: 180 used shows 20, and 210 shows -10, which turns the
		// counter red, disables publishing and shows a toast.
		int wordNum = 200 - StringUtils.getLength(contents);
		mWordNumText.setText("" + wordNum);
		if (wordNum < 0) {
			mButton.setEnabled(false);
			mWordNumText.setTextColor(0xffff0000);
			// The first overflow creates the toast. Later overflows cancel and reshow that same
			// toast so it restarts rather than stacking.
			if (mToast == null) {
				mToast = CustomToast.showThrottledShortText(getActivity(),
						getString(R.string.text_two_long_toast,
								Integer.valueOf(200)));
			} else {
				mToast.cancel();
				mToast.show();
			}
		} else {
			mWordNumText.setTextColor(0xffd2d2d2);
			// Back within the limit, the button is re-enabled only if no publish is in flight.
			mButton.setEnabled(mPublishEnabled);
		}
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> result) {
		mProgressDialog.dismiss();
		mPublishEnabled = true;
		// A code of 1 means success.
		if (Utils.getCodeFromMap(result) == 1) {
			CustomToast.showThrottledLongToast(getActivity(),
					R.string.publish_succeeded);
			Intent intent = new Intent("com.netease.huatian.action.text_published");
			getActivity().sendBroadcast(intent);
			getActivity().setResult(102);
			Object prompts = result.get("prompts");
			showPromptsAndExit(prompts);
			// The draft preference is cleared only when there were prompts to show.
			if(prompts!=null) {
				if(((JSONArray)prompts).length() > 0) {
					PrefHelper.putString3("pref_key_add_trend_text", "");//草稿
				}
			}
		} else if (!TextUtils.isEmpty((String) result.get("apiErrorMessage"))) {
			mButton.setEnabled(true);
			CustomToast.showThrottledShortText(getActivity(),
					result.get("apiErrorMessage").toString());
		} else if (Utils.getCodeFromMap(result) == 520) {
			mButton.setEnabled(true);
			CustomToast.showThrottledLongToast(getActivity(),
					R.string.publish_failed_text);
		} else {
			mButton.setEnabled(true);
			CustomDialog dialog = new CustomDialog(getActivity());
			// A non-zero code shows the publish-failed message, and 0 shows the network error.
			// Either way the right button retries with the same text, and the left button reopens
			// the keyboard.
			if (Utils.getCodeFromMap(result) != 0) {
				dialog.setMessageRes(R.string.publish_failed);
			} else {
				dialog.setMessageRes(R.string.net_err);
			}
			dialog.setRightButton(R.string.republish_button,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPublish();
						}
					});
			dialog.setLeftButton(R.string.negative_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							KeyBoardUtil.toggleKeyBoard(getActivity());
						}
					});
			dialog.show();
		}
	}
}
