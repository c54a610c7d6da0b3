/*
 * Screen for creating a group. When the view is created it starts the name loader, which fills the
 * category tags and the list of recommended names. The user types a name or cycles through the
 * recommended ones and picks a tag, and the commit button checks the input and then starts the
 * create loader. Loader ids 1 and 2 pick the loader in onCreateLoader and the result handling in
 * onLoadFinished. After a successful create, it registers finishListenr with GroupApi and enters
 * the new group.
 */
package com.netease.huatian.module.square.group;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.jsonbean.JSONChatRoomItem;
import com.netease.huatian.module.profile.tag.TagEntry;
import com.netease.huatian.module.profile.tag.TagFlowLayout;
import com.netease.huatian.module.profile.tag.TagListener;
import com.netease.huatian.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.utils.string.StringUtils;

/**
 * 创建群
 */
public class CreateGroupFragment extends BaseLoaderFragment implements
		View.OnClickListener {

	private FriendlyEditText mEditText;
	private TextView mRandomName;
	private Button mCommit;
	private TagFlowLayout mProfileView;
	/**
	 * Package-visible. A value of 0 counts as no tag chosen: it blocks commit in onClick and greys
	 * the button in changeCommitButton.
	 */
	int mTagIndex = 0;
	private List<String> mGroupNames;
	/**
	 * Position of the next recommended name. It wraps modulo the list size, so with 3 names it
	 * goes 0, 1, 2, 0.
	 */
	private int mNameIndex = 0;
	/**
	 * Blocks a second create request while one is pending; it is cleared when the create loader
	 * finishes.
	 */
	private boolean isClicked = false;
	public TagListener mChatTag = new ChatTagListener(this);//自定义tagListener
	TextView mNameNum;
	public static final int CREATE_GROUP_LOADER_NAME = 1;
	public static final int CREATE_GROUP_LOADER_COMMIT = 2;

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setgroupname, null);
		initViews(v);
		return v;
	}

	@Override
	public void initViews(View v) {
		mEditText = (FriendlyEditText) v.findViewById(R.id.edt_group_name);
		mRandomName = (TextView) v.findViewById(R.id.txt_random_name);
		mNameNum = (TextView) v.findViewById(R.id.txt_name_num);
		mCommit = (Button) v.findViewById(R.id.btn_commit);
		mProfileView = (TagFlowLayout) v.findViewById(R.id.group_my_profile);
		mProfileView.setType(4);
		mProfileView.setTagListener(mChatTag);
		mEditText.addTextChangedListener(new NameTextWatcher(this));
		mRandomName.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		setActionBar();
		// mGroupNames stays null until this loader finishes, so the random-name button shows a
		// toast until then.
		startMapLoader(CREATE_GROUP_LOADER_NAME, null);
	}

	public void setActionBar() {
		getActionBarHelper().setDisplayHomeAsUp(true);
		getActionBarHelper().setDisplayTitle(true);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.create_group_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_random_name:
			// The null and size checks keep the get and the modulo below from failing on a missing
			// or empty list.
			if (mGroupNames != null && mGroupNames.size() != 0
					&& mGroupNames.get(mNameIndex) != null) {
				String mName = mGroupNames.get(mNameIndex);
				mEditText.setText(mName);
				mEditText.setSelection(mName.length());
				mNameIndex = (mNameIndex + 1) % mGroupNames.size();
				AnchorUtil.report(getActivity(), "setgroup", "随机名字");
			} else {
				ToastUtils.show(getActivity(),
						R.string.create_group_random_name_empty);
			}
			break;
		case R.id.btn_commit:
			int mLength = StringUtils.getLength(mEditText.getText()
					.toString());
			if (mEditText.getText().toString().equals("")) {
				ToastUtils
						.show(getActivity(), getActivity().getString(R.string.create_group_commit_name_empty));
				break;
			}
			// The name must measure 1 to 12 by StringUtils.getLength, the same bound
			// changeCommitButton writes as len < 13. The length is checked before the tag, so a
			// bad name is reported first.
			if (0 < mLength && mLength <= 12) {
				if (mTagIndex == 0) {
					ToastUtils.show(getActivity(), getActivity()
							.getString(R.string.create_group_commit_hint));
				} else {
					// Further taps are ignored until onLoadFinished resets isClicked.
					if (!isClicked) {
						isClicked = true;
						startMapLoader(CREATE_GROUP_LOADER_COMMIT, null);
					}
				}
			} else {
				ToastUtils.show(getActivity(), getActivity()
						.getString(R.string.create_group_commit_length));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		Loader<HashMap<String, Object>> loader = null;
		switch (id) {
		case CREATE_GROUP_LOADER_NAME:
			loader = new CreateGroupFragment$LoaderChattingName(getActivity());
			break;
		case CREATE_GROUP_LOADER_COMMIT:
			// The name and tag index are captured when the loader is built, so later edits do not
			// change the request.
			loader = new CreateGroupFragment$LoaderChattingCreateResult(getActivity(), mEditText
					.getText().toString(), mTagIndex);
			break;
		default:
			// Other ids fall back to the base fragment's loaders.
			loader = super.onCreateLoader(id, args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		switch (loader.getId()) {
		case CREATE_GROUP_LOADER_NAME:
			// A null bean, or a code other than "1", shows the category-empty toast instead of
			// tags.
			JSONChatRoomItem mJsonObject = (JSONChatRoomItem) data
					.get("bean");
			if (mJsonObject != null && mJsonObject.code.equals("1")) {
				mGroupNames = mJsonObject.recommendNames;
				List<TagEntry> temp = new ArrayList<TagEntry>();
				// Each server type becomes an unselected TagEntry carrying the type's id; the list
				// is then copied into the array that setTags takes.
				for (int i = 0; i < mJsonObject.types.size(); i++) {
					String txt = mJsonObject.types.get(i).name;
					TagEntry entry = new TagEntry(txt, false);
					entry.setId(mJsonObject.types.get(i).id);
					temp.add(entry);
				}
				TagEntry[] mData = new TagEntry[temp.size()];
				for (int i = 0; i < temp.size(); i++) {
					mData[i] = temp.get(i);
				}
				mProfileView.setTags(mData);
			} else {
				ToastUtils.show(getActivity(), getActivity()
						.getString(R.string.create_group_category_empty));
			}
			break;
		case CREATE_GROUP_LOADER_COMMIT:
			// A missing code reads as 0, which falls into the error branch.
			int code = HashMapUtils.getInt(data, "code", 0);
			final String groupId = Utils.getStringValue(data, "groupId");
			// Reset before branching, so commit can be tapped again after any result.
			isClicked = false;
			if (code == 1) {
				AnchorUtil.report(getActivity(), "setgroup", "创建成功");
				ToastUtils.show(getActivity(), "创建成功");
				// Registered before enterGroup, so the listener is already set if enterGroup opens
				// the group screen directly and calls onFinish.
				GroupApi.setFinishListener(finishListenr);
				GroupApi.enterGroup(groupId, getActivity());
			} else if (!ForbidenUtil.isForbidenCode(code)) {
				// Code 3117 gets an extra anchor report on top of the error toast.
				if (code == 3117) {
					AnchorUtil.report(getActivity(), "setgroup", "上限警示");
				}
				ToastUtils
						.show(getActivity(),
								(String) data
										.get("apiErrorMessage"));
			}
			break;
		}
	}

	
	/**
	 * 改变创建群按钮状态
	 */
	public void changeCommitButton() {
		// Uses the same 1 to 12 length bound as the commit check and also requires a chosen tag.
		// It only swaps the background, and onClick still runs its own checks.
		int len =  StringUtils.getLength(mEditText
				.getText().toString().toString());
		if (0 < len && len < 13 && mTagIndex != 0) {
			mCommit.setBackgroundResource(R.drawable.btn_130_28_selector);
		} else {
			mCommit.setBackgroundResource(R.drawable.shape_btn_80_28_gray);
		}
	}

	/**
	 * Built with this fragment and handed to GroupApi after a successful create.
	 */
	public GroupFinishListener finishListenr = new FinishListener(this);
}
