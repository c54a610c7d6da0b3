/*
 * Runs a vote-publishing screen on top of the topic publish fragment. It hides the usual content
 * area, shows up to four option fields with the third and fourth revealed on demand, and fixes the
 * section id to ALL_VOTE_TYPE. When the user sends, onActionClick first requires at least two
 * filled options. sendAccess then quotes and escapes each filled option into mItems and starts the
 * parent's SendTask, and sender reads mItems when it builds the publish request, so sendAccess
 * must have run first. Drafts go through getVoteItem into JSON stored in preferences under a
 * per-session key, and restoreDraft rebuilds the fields from that JSON.
 */
package com.netease.huatian.module.publish.topic;

import android.text.Editable;
import com.netease.huatian.common.utils.view.ResUtil;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

/**
 * 发起投票的
 * 
 */
public class PublishVoteFragment extends PublishTopicFragment implements View.OnFocusChangeListener {

	public static final String ALL_VOTE_TYPE = "19";
	// A control character no option holds; drafts saved before it came in are split on ",".
	public static final String DRAFT_SEPARATOR = "\u001F";
	private View contentLayout;
	private View mVotelayout;
	private EditText mChooseEdit1;
	private EditText mChooseEdit2;
	private EditText mChooseEdit3;
	private EditText mChooseEdit4;
	private View mChooseItem3;
	private View mChooseItem4;
	private TextView addChoose3;
	private TextView addChoose4;
	/**
	 * Bracketed list of quoted options such as ["a", "b"], rebuilt by each sendAccess and passed
	 * on by sender; null before the first send.
	 */
	private String mItems;

	@Override
	public void initViews(View root) {
		super.initViews(root);
		mSectionId = "0";
		mActionBarHelper.setTitle(ResUtil.getString(R.string.add_vote));

		contentLayout = root.findViewById(R.id.content_layout);
		contentLayout.setVisibility(View.GONE);
		mVotelayout = root.findViewById(R.id.vote_layout);
		mVotelayout.setVisibility(View.VISIBLE);
		mChooseEdit1 = (EditText) mVotelayout.findViewById(R.id.choose_edit_1);
		mChooseEdit2 = (EditText) mVotelayout.findViewById(R.id.choose_edit_2);
		mChooseEdit3 = (EditText) mVotelayout.findViewById(R.id.choose_edit_3);
		mChooseEdit4 = (EditText) mVotelayout.findViewById(R.id.choose_edit_4);
		mChooseItem3 = mVotelayout.findViewById(R.id.choose_3);
		mChooseItem4 = mVotelayout.findViewById(R.id.choose_4);

		addChoose3 = (TextView) mChooseItem3.findViewById(R.id.add_choose_3);
		// Opening option 3 also shows the row holding option 4's add button, so option 4 can only
		// be opened after option 3.
		addChoose3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseItem4.setVisibility(View.VISIBLE);
				addChoose3.setVisibility(View.GONE);
				mChooseEdit3.setVisibility(View.VISIBLE);
				mChooseEdit3.setFocusable(true);
				mChooseEdit3.setFocusableInTouchMode(true);
				mChooseEdit3.requestFocus();
				KeyBoardUtil.toggleKeyBoard(getActivity());
			}
		});
		addChoose4 = (TextView) mChooseItem4.findViewById(R.id.add_choose_4);
		addChoose4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addChoose4.setVisibility(View.GONE);
				mChooseEdit4.setVisibility(View.VISIBLE);
				mChooseEdit4.setFocusable(true);
				mChooseEdit4.setFocusableInTouchMode(true);
				mChooseEdit4.requestFocus();
				KeyBoardUtil.toggleKeyBoard(getActivity());
			}
		});
		
		// Each field gets its own watcher, so the text snapshot and cursor position are kept per
		// field.
		mChooseEdit1.addTextChangedListener(new MyTextWathcer(mChooseEdit1));
		mChooseEdit2.addTextChangedListener(new MyTextWathcer(mChooseEdit2));
		mChooseEdit3.addTextChangedListener(new MyTextWathcer(mChooseEdit3));
		mChooseEdit4.addTextChangedListener(new MyTextWathcer(mChooseEdit4));

		// Clicks are wired as well as focus because tapping a field that already has focus fires
		// no focus change.
		mTitleEditText.setOnClickListener(this);
		mChooseEdit1.setOnClickListener(this);
		mChooseEdit2.setOnClickListener(this);
		mChooseEdit3.setOnClickListener(this);
		mChooseEdit4.setOnClickListener(this);

		mTitleEditText.setOnFocusChangeListener(this);
		mChooseEdit1.setOnFocusChangeListener(this);
		mChooseEdit2.setOnFocusChangeListener(this);
		mChooseEdit3.setOnFocusChangeListener(this);
		mChooseEdit4.setOnFocusChangeListener(this);

		mSenderView.setVisibility(View.VISIBLE);
		mSender.refresh();
		mSectionId = ALL_VOTE_TYPE;
		mChoiceTopicLay.setVisibility(View.GONE);
	}

	/**
	 * Rejects pasted or typed emoji by restoring the previous text.
	 */
	private class MyTextWathcer implements TextWatcher {
		/**
		 * True in normal use. It is set false just before the watcher's own restoring setText, so
		 * the callbacks that setText fires synchronously neither snapshot nor check, and that
		 * onTextChanged sets it back to true.
		 */
		private boolean suppressChange = true;
		private EditText editText;
		/**
		 * Snapshot of the text and cursor end taken in beforeTextChanged, used to undo a rejected
		 * insert.
		 */
		private String lastText;
		private int selectionStart;

		public MyTextWathcer(EditText editText) {
			this.editText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (suppressChange) {
				// Only inserts of two or more chars are checked, since emoji are usually two or
				// more UTF-16 units. The bounds test keeps subSequence inside s. The inserted text
				// begins at the change start reported by this callback.
				if (count >= 2 && start + count <= s.length()) {
					String lastlastString = s.subSequence(start,
							start + count).toString();
					if (containsEmoji(lastlastString)) {
						CustomToast.showThrottledShortToast(getActivity(),
								R.string.can_not_emoji);
						suppressChange = false;
						// Example: the text is "ab" with the cursor at 2, and a two-unit emoji is
						// pasted. The snapshot holds "ab" and 2, onTextChanged sees start 2 and
						// count 2, checks subSequence(2,4), then restores "ab" and puts the cursor
						// back at 2.
						editText.setText(lastText);
						Editable etable = editText.getText();
						// Selection.setSelection needs a Spannable, so the cursor is only restored
						// when the editor's text is one.
						if (etable instanceof Spannable) {
							Selection.setSelection(etable, selectionStart);
						}
					}
				}
			} else {
				suppressChange = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (suppressChange) {
				selectionStart = editText.getSelectionEnd();
				lastText = s.toString();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title:
		case R.id.choose_edit_1:
		case R.id.choose_edit_2:
		case R.id.choose_edit_3:
		case R.id.choose_edit_4:
			// Same mode switch as onFocusChange, for taps on the title or any option field.
			mSender.switchMode(3);
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Losing focus does nothing; only gaining focus switches the sender mode.
		if (!hasFocus) {
			return;
		}
		switch (view.getId()) {
		case R.id.title:
		case R.id.choose_edit_1:
		case R.id.choose_edit_2:
		case R.id.choose_edit_3:
		case R.id.choose_edit_4:
			mSender.switchMode(3);
			break;
		}
	}

	@Override
	public void onActionClick(int type, int viewId) {
		// Counts filled options. TextUtils.isEmpty only tests length, so a field holding just
		// spaces counts. Example: "a", "", "", "b" gives 2, and the send goes ahead.
		int count = 0;
		if (!TextUtils.isEmpty(mChooseEdit1.getText().toString())) {
			count++;
		}
		if (!TextUtils.isEmpty(mChooseEdit2.getText().toString())) {
			count++;
		}
		if (!TextUtils.isEmpty(mChooseEdit3.getText().toString())) {
			count++;
		}
		if (!TextUtils.isEmpty(mChooseEdit4.getText().toString())) {
			count++;
		}
		// Below two options a toast is shown and the parent's send path is never reached.
		if (count < 2) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.two_chooses_at_least);
		} else {
			super.onActionClick(type, viewId);
		}
	}

	@Override
	public void sendAccess() {
		ArrayList<String> chooseInfos = new ArrayList<String>();
		if (!TextUtils.isEmpty(mChooseEdit1.getText().toString())) {
			// Backslashes are doubled before quotes are escaped, so the backslash added before
			// each quote is not doubled again. Example: a"b\ becomes "a\"b\\".
			String pollTile1 = "\"" + mChooseEdit1.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			chooseInfos.add(pollTile1);
		}
		if (!TextUtils.isEmpty(mChooseEdit2.getText().toString())) {
			String pollTile2 = "\"" + mChooseEdit2.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			chooseInfos.add(pollTile2);
		}
		if (!TextUtils.isEmpty(mChooseEdit3.getText().toString())) {
			String pollTile3 = "\"" + mChooseEdit3.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			chooseInfos.add(pollTile3);
		}
		if (!TextUtils.isEmpty(mChooseEdit4.getText().toString())) {
			String pollTile4 = "\"" + mChooseEdit4.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			chooseInfos.add(pollTile4);
		}
		// ArrayList.toString joins the quoted entries with ", " inside square brackets, which
		// yields a JSON-style string array.
		mItems = chooseInfos.toString();
		ArrayList<ImageBean> datas = new ArrayList<ImageBean>();
		// The task gets its own list holding the same ImageBean objects as mPhotoList.
		datas.addAll(mPhotoList);
		new PublishTopicFragment.SendTask(getActivity(), datas).execute("");
	}

	@Override
	public Object sender(ArrayList<ImageBean> list) {
		JSONTopicItem item = new JSONTopicItem();
		JSONTopicSection section = new JSONTopicSection();
		section.sectionId = mSectionId;
		item.sectionInfo = section;
		// A failure reading the fields is logged and the item is still sent with whatever was set.
		try {
			item.title = mTitleEditText.getText().toString();
			item.context = mContentEditText.getText().toString();
		} catch (Exception e) {
			L.error(e);
		}
		// Only the first getTruePicNum() entries of list are used; list.get throws if list is
		// shorter.
		int len = getTruePicNum();
		String[] photos = new String[len];
		for (int i = 0; i < len; i++) {
			photos[i] = list.get(i).getPath();
		}

		item.photoList = photos;
		return TopicApis.publishTopic(getActivity(), item, null, mItems);
	}
	
	/**
	 * Builds the draft form of the vote: options go into context, there is no section info, and
	 * photo paths come from mPhotoList rather than a passed list.
	 */
	private JSONTopicItem getVoteItem() {
		JSONTopicItem item = new JSONTopicItem();
		try {
			item.title = mTitleEditText.getText().toString();

			// The draft keeps all four options in context, empties included, so each keeps its
			// slot. Example: "a,,c," with DRAFT_SEPARATOR in place of each comma.
			StringBuilder build = new StringBuilder();
			item.context = build.append(mChooseEdit1.getText().toString()).append(DRAFT_SEPARATOR)
					.append(mChooseEdit2.getText().toString()).append(DRAFT_SEPARATOR).append(mChooseEdit3.getText().toString())
					.append(DRAFT_SEPARATOR).append(mChooseEdit4.getText().toString()).toString();
		} catch (Exception e) {
			L.error(e);
		}
		int len = getTruePicNum();
		String[] photos = new String[len];
		for (int i = 0; i < len; i++) {
			photos[i] = mPhotoList.get(i).getPath();
		}

		item.photoList = photos;
		return item;
	}

	@Override
	protected String getDraft() {
		// The session token in the key keeps drafts apart per login; null means no draft is saved.
		return PrefHelper.getString2("pref_key_vote_draft" + Utils.getSessionToken(getContext()), null);
	}

	@Override
	protected void restoreDraft() {
		String draft = getDraft();
		if (draft == null) {
			return;
		}

		// A draft that parses to null is ignored and the fields stay as they are.
		JSONTopicItem topicItem = GsonUtil.fromJson(draft, JSONTopicItem.class);
		if (topicItem == null) {
			return;
		}

		mTitleEditText.setText(topicItem.title);
		// split drops trailing empty parts. "a,b,," (in either separator) gives two entries, and
		// options 3 and 4 stay hidden.
		String[] strings = topicItem.context.split(topicItem.context.contains(DRAFT_SEPARATOR) ? DRAFT_SEPARATOR : ",");

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			// An empty part leaves its field blank, but later parts still go to the field matching
			// their index.
			if (string.length() <= 0) {
				continue;
			}

			switch (i) {
			case 0:
				mChooseEdit1.setText(string);
				break;

			case 1:
				mChooseEdit2.setText(string);
				break;

			case 2:
				// performClick reveals field 3, and the row for option 4, before text is set so
				// the text is not left in a hidden field.
				addChoose3.performClick();
				mChooseEdit3.setText(string);
				break;

			case 3:
				// Both add buttons are clicked so option 4 is shown even when the draft's option 3
				// was empty.
				addChoose3.performClick();
				addChoose4.performClick();
				mChooseEdit4.setText(string);
				break;
			}
		}

		// Clearing first makes the restored photos replace the current list instead of adding to
		// it.
		mPhotoList.clear();
		for (String photo : topicItem.photoList) {
			ImageBean imageBean = new ImageBean();
			imageBean.setPath(photo);
			mPhotoList.add(imageBean);
		}
		// The sender's image selection is only updated when the draft had photos.
		if (mPhotoList.size() > 0) {
			mSender.setSelectedImages(mPhotoList);
		}
	}

	@Override
	protected void saveDraft() {
		String string = GsonUtil.toJsonOrEmpty(getVoteItem());
		PrefHelper.putString3("pref_key_vote_draft" + Utils.getSessionToken(getContext()), string);
	}

	@Override
	protected boolean needSaveDraft() {
		// Any character counts, including whitespace; photos alone are also enough to keep a
		// draft.
		return mChooseEdit1.getText().length() > 0 || mChooseEdit2.getText().length() > 0
				|| mChooseEdit3.getText().length() > 0 || mChooseEdit4.getText().length() > 0
				|| mTitleEditText.getText().length() > 0 || mPhotoList.size() > 0;
	}

	@Override
	protected void checkQualityRemind() {
		// For votes the check only moves focus to the title field.
		focusTitle();
	}

	@Override
	protected void clearDraft() {
		PrefHelper.remove2("pref_key_vote_draft" + Utils.getSessionToken(getContext()));
	}

}
