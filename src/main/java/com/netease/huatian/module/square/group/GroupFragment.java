/*
 * Runs a group chat screen with a message list, a strip of member avatars, an input area driven by
 * the shared MsgSender, and action-bar menus that differ for the owner and for members. onCreate
 * takes the group info and the owner flag from the GroupInfoManager singleton. initViews, reached
 * through onCreateViewNR, needs both of those, so onCreate must run first. initViews starts the
 * message loader, and onLoadFinished stores the result in groupInfo.mGroupMessage.
 * onGroupStateChange then appends and updates items in that same dataList while messages are sent.
 * Several fields are static and shared by every instance: mSender, mHandler, audio_stop,
 * mOutRemindType and both foreground flags. onDestroy stops timers, audio and pending callbacks,
 * and leaves the group when the user has not joined it.
 */
package com.netease.huatian.module.square.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.ImageLoaderHelper;
import com.netease.huatian.base.image.ImageOptions;
import com.netease.huatian.base.view.CustomPopupWindow;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGroupMessage;
import com.netease.huatian.jsonbean.JSONGroupUser;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.msgsender.GroupMessageStateListener;
import com.netease.huatian.module.msgsender.MsgSender;
import com.netease.huatian.module.msgsender.SendMessageInfo;
import com.netease.huatian.module.msgsender.SenderState;
import com.netease.huatian.module.msgsender.SenderStateListener;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.publish.pickphotos.ChoosePhotoListData;
import com.netease.huatian.structbean.StructGroupInfo;
import com.netease.huatian.utils.AudioDownloader;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.HorizontalListView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.util.pref.PaySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.utils.MediaManager;

public class GroupFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<JSONBase>, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, OnBackPressedListener, SenderStateListener, GroupMessageStateListener,
		GroupManagerListener {

	/**
	 * Controller ids passed to setMenuActions; onActionClick switches on them to decide which
	 * menu's item positions apply.
	 */
	private static final int ACTION_BAR_GROUP_OWNER = 1;
	private static final int ACTION_BAR_GROUP_MEMBER = 2;

	/**
	 * True once this group counts as joined, either because the stored pref id matches or because
	 * memberSet ran. It chooses between memberSet and the count thread in onStart, and it decides
	 * in onDestroy whether an exit broadcast is sent.
	 */
	boolean isNotOut = false;
	/**
	 * Loader ids; startLoader and onCreateLoader map each one to its loader class.
	 */
	static final public int LOADER_OLD_MSG = 4098;// 聊天消息加载
	static final public int LOADER_UPDATE_LIKE = 4099;
	static public final String GROUP_ID = "group_id";
	static public final String GROUP_NAME = "group_name";
	static public final String GROUP_FROM_PUSH = "group_from_push";
	/**
	 * Set in onResume and cleared in onPause; being static, it can be read without an instance.
	 */
	public static boolean isForground = false;
	/**
	 * Static, so any code can reach the sender of the current screen; created in onViewCreated and
	 * set to null in onDestroy.
	 */
	static MsgSender mSender;
	public static final int HADNLE_COUNT = 10;
	/**
	 * Message code posted by updateImgStatus to mTimeAndUpdateHandler.
	 */
	public static final int HADNLE_UPDATE = 11;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Drives the owner's periodic refresh and is cancelled in onDestroy; a cancelled Timer cannot
	 * be scheduled again.
	 */
	private Timer timer = new Timer();
	StructGroupInfo groupInfo;

	String mGroupId;
	static boolean recordFail = false;
	TextView mCountTextView;
	View mEditLayout;
	/**
	 * Text limit applied to the sender in onStart; onStop sets the limit back to 500.
	 */
	private final int TEXTNUM = 163;

	Handler mTimeAndUpdateHandler = new TimeAndUpdateHandler(this);

	private ListView mListView;

	private RelativeLayout avatarLayout;
	CustomPopupWindow mPopuWindow;

	GroupMessageAdapter mListAdapter;
	AudioDownloader mAudioDownloader;

	private SensorEventListener mSensorLisenter;

	PopupWindow mVoiceModeView;
	Runnable refresh_audio_layout;
	/**
	 * Scale factor for getAudioViewPadding; at the value 1, the padding comes out in raw pixels.
	 */
	private float mDensity = 1;
	private static final int LEFT_MESSAGE = 0;
	private static final int RIGHT_MESSAGE = 1;
	private static final int NOTICE_MESSAGE = 2;
	TextView mToastView;

	/**
	 * Static, so the reason for leaving outlives this fragment; manualOut sets it to
	 * MANUAL_OUT_REMIND.
	 */
	public static int mOutRemindType;

	public static final int NO_REMIND = 0;
	public static final int MANUAL_OUT_REMIND = 1;
	public static final int ADMIN_DISMISS = 2;
	public static final int KICK_OUT_REMIND = 3;

	public static boolean mIsForground = false;
	private BaseAdapter mAvatarAdapter;
	public final static int MAX_MESSAGE_SIZE = 20;
	/**
	 * Request code that onActivityResult matches to build a location message.
	 */
	private static final int REQUEST_LOCATION = 1;
	/**
	 * 2 when the group's hidden flag is the string "true", otherwise 1; it picks the owner's menu
	 * label and the flow in hideGroup.
	 */
	int isHide;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registers for back presses; onBackPressed returns false, so the activity keeps its
		// normal back handling.
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setOnBackPressedListener(this);
		}
		
		mEditLayout = view.findViewById(R.id.input_layout);
		mEditLayout.setVisibility(View.VISIBLE);

		// Popup for the voice mode, full width, with a transparent background, and closed by
		// touching outside it.
		mVoiceModeView = new PopupWindow(getActivity());
		View viewBottom = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_voice_popu, null);
		mVoiceModeView.setContentView(viewBottom);
		mVoiceModeView.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mVoiceModeView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mVoiceModeView.setOutsideTouchable(true);
		mVoiceModeView.update();
		mVoiceModeView.setBackgroundDrawable(new ColorDrawable(0x0000000));

		mMsgFrom = 3;
		mSender = MsgSender.create(getActivity(), true, mMsgFrom);
		mSender.setAudioEnabled(true);
		mSender.setQaEnabled(true);
		mSender.setAlbumEnabled(true);
		mSender.setSenderStateListener(this);
		// mListView is already set here, because onCreateViewNR runs initViews before
		// onViewCreated.
		mSender.attachViews(mEditLayout, mListView);

		mSender.setGroupMessageStateListener(this);
		mSender.setAudioClickListener(getAudioListener());
		mSender.setAlbumClickListener(getAlbumLisener());
		mSender.setLocationClickListener(getLocationListeren());
		mSender.setQaClickListener(getqaClickListener());

		// Template for outgoing messages: type 100 with this group's id as sessionId, which
		// onCreate derived from groupInfo.
		SendMessageInfo sendMessageInfo = new SendMessageInfo();
		sendMessageInfo.type = 100;
		sendMessageInfo.sessionId = mGroupId;
		mSender.setMessageTemplate(sendMessageInfo);

		init();
	}

	public void init() {

		// Resizing the window keeps the list above the keyboard, and the keyboard stays hidden on
		// entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Tapping any message row closes the input area.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSender.hideInput();
			}

		});

	}

	/**
	 * 下面是输入法相关的
	 */
	public void hideInputMethod() {
		// Lets the sender close what it handles on back first; the input is hidden directly only
		// when it reports nothing handled.
		if (!mSender.onBackPressed()) {
			mSender.hideInput();
		}
	};

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group, null);
		// Views are bound before the view is returned, so onViewCreated can rely on mListView and
		// the adapters.
		initViews(view);
		return view;
	}

	private int mMsgFrom = -1;

	@Override
	public void initViews(View view) {

		mProgressDialog = new CustomProgressDialog(getActivity());
		mCountTextView = (TextView) view.findViewById(R.id.tv_info);

		// Clears any click action on the count text.
		mCountTextView.setOnClickListener(null);

		mListView = (ListView) view.findViewById(R.id.chat_list);
		mListAdapter = new GroupMessageAdapter(this, getActivity());
		mListView.setAdapter(mListAdapter);

		mListView.setOnScrollListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setSelector(R.drawable.transparent_bg);

		mToastView = (TextView) view.findViewById(R.id.toast);

		HorizontalListView avatarList = (HorizontalListView) view.findViewById(R.id.avatar_list);
		avatarLayout = (RelativeLayout) view.findViewById(R.id.avatars);
		// Needs groupInfo from onCreate; the avatar adapter gets the member list and the creator
		// separately.
		mAvatarAdapter = new GroupAvatarAdapter(this, getActivity(), groupInfo.mAvatarList.groupUsers, groupInfo.mCreator);
		avatarList.setAdapter(mAvatarAdapter);
		avatarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped avatar resolves to its JSONGroupUser through the adapter and opens the
				// member dialog.
				JSONGroupUser user = (JSONGroupUser) ((ListAdapter) parent.getAdapter()).getItem(position);
				avatarDialog(user);
			}
		});

		updateActionbarTitle();
		setActionBar();
		// Action index 2 stays hidden until memberSet shows it.
		getActionBarHelper().setActionVisible(2, false);
		// Starts pinned to the bottom so that the first loaded batch lands on the newest message.
		mScrollToBottom = true;
		listViewJustPosition();
		// Runs recordTask after 100 ms and then every 1500 ms; the timer is cancelled in
		// onDestroy.
		recordTimer.schedule(recordTask, 100, 1500);
		// First message load; onLoadFinished handles the result.
		startLoader(LOADER_OLD_MSG, null);
		
		// Owners get a refresh task at once and then every 60000 ms; isOwner is never null here,
		// because onCreate replaces null with false.
		if(isOwner){
			timer.schedule(new GroupRefreshTask(this), 0, 60000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the sender back to a 500-character limit while stopped; onStart restores TEXTNUM.
		mSender.setMaxTextLength(500);
		if(mMsgManager != null){
			// Pauses the manager; onResume or the next successful message load resumes it.
			mMsgManager.setPaused(true);
		}
	}

	private GroupInfoManager mMsgManager;
	private Boolean isOwner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMsgManager = GroupInfoManager.getInstance();
		// Registers this fragment as the manager's listener and marks the manager active until
		// onDestroy.
		mMsgManager.setListener(this);
		mMsgManager.setActive(true);
		isOwner = mMsgManager.checkOwner(getActivity());
		// A null owner result closes the activity. isOwner is still set to false, because later
		// unboxing in initViews and onStart would otherwise throw.
		if (isOwner == null) {
			getActivity().finish();
			isOwner = false;
		}
		groupInfo = mMsgManager.getGroupInfo();

		// The numeric group id is turned into a string, e.g. 123 becomes "123".
		mGroupId = groupInfo.mGroup.id + "";
		// Counts as already joined when the stored group id equals this group's id.
		isNotOut = mGroupId.equals(PaySettings.getString(getActivity(), GroupInfoManager.PREF_GROUP_ID, ""));
		isHide = "true".equals(groupInfo.mGroup.hidden) ? 2 : 1;

		mMediaPlayer = new MediaPlayer();
		mSensorLisenter = new VoiceSensorListener(this);
		// Proximity sensor listener for voice playback; onDestroy unregisters it.
		MediaManager.registerProximitySensor(getActivity(), mSensorLisenter);
		mMsgManager.startRefresh(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		L.debug(this, "daodaostopcreate");
		mSender.setMaxTextLength(TEXTNUM);
		
		// Someone who is neither joined nor owner gets the count thread; everyone else is set up
		// as a member right away.
		if (!isNotOut && !isOwner) {
			countThreadex();
		} else {
			memberSet();
		}
	}

	/**
	 * Hides the count text, shows action 2, stores this group's id under GROUP_ID and marks the
	 * group joined, so onDestroy will not leave it.
	 */
	public void memberSet() {
		mCountTextView.setVisibility(View.GONE);
		getActionBarHelper().setActionVisible(2, true);
		PaySettings.putString(getActivity(), GROUP_ID, mGroupId);
		isNotOut = true;

	}

	private void countThreadex() {
		new GroupCountThread(this).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		L.debug(this, "xie group ondestroy");
		// Re-allows entering a group through GroupApi.
		GroupApi.canEnter = true;
		hideKeyBoard(true);
		timer.cancel();
		MediaManager.unregisterProximitySensor(getActivity(), mSensorLisenter);
		// Passing true releases the MediaPlayer, so no audio call may follow after this point.
		stopPlay(true);
		stopDownload();
		if(mMsgManager != null){
			mMsgManager.setActive(false);
		}
		// mHandler is static and outlives the fragment, so pending audio and refresh runnables are
		// removed here.
		mHandler.removeCallbacks(audio_runnable);
		mHandler.removeCallbacks(refresh_audio_layout);
		mHandler.removeCallbacks(audio_stop);
		if(mMsgManager != null){
			mMsgManager.release();
		}
		recordTimer.cancel();
		mSender = null;
		// When the group was never joined, or groupFinishActivity cleared isNotOut, other screens
		// get an exit broadcast. The manager then leaves the group and clears the stored id in its
		// callback.
		if (!isNotOut) {
			Intent groupIntent = new Intent("group_exit_group_action");
			getActivity().sendBroadcast(groupIntent);
			GroupInfoManager.getInstance().exitGroup(new GroupInfoManager.IExistGroup() {
				
				@Override
				public void logoutExistGroup() {
					PaySettings.putString(getActivity(), GROUP_ID, "");
				}
			});
		}
	}

	/**
	 * Each menu entry is a map whose "title" is a string resource. The order of entries must match
	 * the item positions in onActionClick: owner 0 is hide or unhide and 1 is exit; member 0 is
	 * report and 1 is exit.
	 */
	final void setActionBar() {

		getActionBarHelper().setMenuEnabled(true);

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (isOwner) {
			map = new HashMap<String, Object>();
			// The owner's first entry reflects the current state: unhide when hidden (2),
			// otherwise hide.
			if (isHide == 2) {
				map.put("title", R.string.group_cancel_hide);
				list.add(map);
			} else {
				map.put("title", R.string.group_hide);
				list.add(map);
			}
			map = new HashMap<String, Object>();
			map.put("title", R.string.group_exit);
			list.add(map);

			getActionBarHelper().setMenuActions(ACTION_BAR_GROUP_OWNER, "", R.drawable.ic_top_more, list);
		} else {

			map = new HashMap<String, Object>();
			map.put("title", R.string.blacklist_report);
			list.add(map);

			map = new HashMap<String, Object>();
			map.put("title", R.string.group_exit);
			list.add(map);

			getActionBarHelper().setMenuActions(ACTION_BAR_GROUP_MEMBER, "", R.drawable.ic_top_more, list);
		}

	}

	@Override
	public void onActionClick(int controllerAction, int itemPosition) {
		// Unknown controllers and positions fall through with no action.
		switch (controllerAction) {

		case ACTION_BAR_GROUP_OWNER:
			switch (itemPosition) {
			case 0:
				hideGroup();
				break;
			case 1:
				exitGroup();
				break;

			default:
				break;
			}
			break;

		case ACTION_BAR_GROUP_MEMBER:
			switch (itemPosition) {
			case 0:
				reportGroup(1, mGroupId);
				break;
			case 1:
				exitGroup();
				break;

			default:
				break;
			}

			break;

		}
	}

	private void hideGroup() {
		// Reports a feature event whose label differs between hiding and unhiding.
		if(isHide == 1){
			AnchorUtil.report(getActivity(), "group_feature", "隐藏");
		}else{
			AnchorUtil.report(getActivity(), "group_feature", "取消隐藏");
		}
		// Hiding asks for confirmation first; unhiding runs HideGroupTask directly. The task gets
		// the current isHide value.
		if (isHide == 1) {
			CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setRightButton(R.string.group_hide_toast, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new HideGroupTask(GroupFragment.this, isHide).execute();
				}
			});
			dialog.setLeftButton(R.string.cancle, null);
			dialog.setMessage(R.string.group_hide_remind);
			dialog.setTitle(R.string.hint);
			dialog.show();
		} else {
			new HideGroupTask(GroupFragment.this, isHide).execute();
		}
	}

	private void exitGroup() {
		// The owner's message resource leads manualOut into its confirm-dialog branch; a member's
		// exit resource leaves at once.
		if (isOwner) {
			manualOut(R.string.group_jiesan);
		} else {
			manualOut(R.string.group_exit_toast);
		}
	}

	private void jiesanGroup() {

	}

	public void destroyLoader(int id) {
		getLoaderManager().destroyLoader(id);
	}

	public Loader<?> getLoader(int id) {
		return getLoaderManager().getLoader(id);
	}

	public void startLoader(int id, Bundle args) {
		// An existing loader is restarted so the new args apply, and a missing one is created.
		// forceLoad then starts a background load in either case.
		Loader<?> loader = getLoaderManager().getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id, args, this);
		} else {
			loader = getLoaderManager().restartLoader(id, args, this);
		}
		if (loader != null)
			loader.forceLoad();
	}

	@Override
	public Loader<JSONBase> onCreateLoader(int id, Bundle args) {

		BaseAsyncTaskLoader<JSONBase> loader = null;
		// An unknown id leaves loader null, and that null is returned.
		switch (id) {
		case LOADER_OLD_MSG:
			loader = new GroupFragment$MessageLoader(getActivity(), mGroupId);
			break;
		case LOADER_UPDATE_LIKE:
			loader = new GroupApi$GroupFollowLoader(getActivity(), args);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {

		// Dismissed before any checks, so a null or failed result still closes the progress
		// dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (loader == null || data == null) {
			return;
		}

		int loaderId = loader.getId();
		// A missing or unparsable code becomes 0; only code 1 is treated as success.
		int code = NumberUtils.parseInt(data.code, 0);
		if (loader == null || data == null)
			return;
		switch (loaderId) {

		case LOADER_OLD_MSG:

			/********* messages *********/
			if (code == 1) {
				JSONGroupMessage originalMsgs = (JSONGroupMessage) data;
				// Runs before the list is replaced, so voice states of messages already held carry
				// over to the new batch.
				processLocalVoiceJilu(originalMsgs);
				groupInfo.mGroupMessage = originalMsgs;
				if (isOwner) {
					// An owner with no messages gets two local notices, each inserted at index 0.
					// Starting empty, adding the create notice gives [create]; adding the welcome
					// notice then gives [welcome, create].
					if (groupInfo.mGroupMessage.dataList == null || groupInfo.mGroupMessage.dataList.size() == 0) {
						if (groupInfo.mGroupMessage.dataList == null) {
							groupInfo.mGroupMessage.dataList = new ArrayList<JSONGroupMessage.JSONGroupMsgItem>();
						}
						JSONGroupMessage.JSONGroupMsgItem createTime = genCreateMsgItem(R.string.group_create_msg, "10");
						groupInfo.mGroupMessage.dataList.add(0, createTime);
						JSONGroupMessage.JSONGroupMsgItem welcomeMsg = genCreateMsgItem(R.string.group_welcome_msg, "0");
						groupInfo.mGroupMessage.dataList.add(0, welcomeMsg);
					}
				}

				mListAdapter.notifyDataSetChanged();
				// Lets the manager resume now that a fresh list is in place.
				mMsgManager.setPaused(false);
				// Only follows new messages when the user was already at the bottom.
				if (mScrollToBottom) {
					listViewJustPosition();
				}

			}
			break;
		case LOADER_UPDATE_LIKE:
			if (code == 1) {
				ToastUtils.show(getActivity(), R.string.group_follow_success);
			} else {
				// Prefers the server's error text and uses a generic failure string only when that
				// text is empty.
				if (TextUtils.isEmpty(data.getErrorMessage())) {
					ToastUtils.show(getActivity(), R.string.group_follow_failed);
				} else {
					ToastUtils.showText(getActivity(), data.getErrorMessage());
				}
			}
			break;
		}
	}

	/**
	 * Builds a local notice authored by the group creator, with message type "4", the given time
	 * and, as content, Gson JSON whose context is the resource text.
	 */
	public JSONGroupMessage.JSONGroupMsgItem genCreateMsgItem(int res, String time) {
		JSONGroupMessage.JSONGroupMsgItem createTime = new JSONGroupMessage.JSONGroupMsgItem();
		createTime.user = groupInfo.mCreator;
		createTime.message = new JSONGroupMessage.GroupMessageInfo();
		createTime.message.sessionId = groupInfo.mGroup.id;
		createTime.message.type = "4";
		createTime.message.time = time;
		JSONGroupMessage.JSONGroupMessageContent createMsg = new JSONGroupMessage.JSONGroupMessageContent();

		createMsg.context = getString(res);
		Gson gson = new Gson();
		String content = gson.toJson(createMsg);
		createTime.message.content = content;
		return createTime;
	}

	/**
	 * Copies each non-zero voiceState from the items held now onto new items with the same
	 * messageId. Nothing happens unless the group is joined and a current list exists. A held item
	 * that matches several new ones updates each of them.
	 */
	public void processLocalVoiceJilu(JSONGroupMessage originalMsgs) {
		if (!isNotOut || groupInfo.mGroupMessage.dataList == null) {
			return;
		}
		for (int i = 0; i < groupInfo.mGroupMessage.dataList.size(); i++) {
			if (groupInfo.mGroupMessage.dataList.get(i).message.voiceState == 0) {
				continue;
			}
			for (int j = 0; j < originalMsgs.dataList.size(); j++) {
				if (groupInfo.mGroupMessage.dataList.get(i).message.messageId.equals(originalMsgs.dataList.get(j).message.messageId)) {
					originalMsgs.dataList.get(j).message.voiceState = groupInfo.mGroupMessage.dataList.get(i).message.voiceState;
				}
			}
		}
	}

	private boolean mScrollToBottom;

	/**
	 * Selecting the position equal to the item count with a large negative offset pushes the list
	 * to its end.
	 */
	final void listViewJustPosition() {
		if (mListView != null) {
			int listCount = mListView.getAdapter().getCount();
			mListView.setSelectionFromTop(listCount, -2000);
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONBase> loader) {
	}

	private boolean mScrolled = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// onScroll ignores callbacks until a first scroll-state change, so layout passes before
		// any scrolling do not reset mScrollToBottom.
		mScrolled = true;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			hideInputMethod();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrolled) {
			// At the bottom when the visible rows reach the total, e.g. first 22 plus visible 8
			// against total 30 gives 30 ≤ 30, which is true.
			if (totalItemCount <= firstVisibleItem + visibleItemCount) {
				mScrollToBottom = true;
			} else {
				mScrollToBottom = false;
			}
		}
	}

	public void onReceive(String message) {
	}

	public String getChatRoomId() {
		return mGroupId;
	}

	boolean mVoicePeparing = false;
	boolean mStoped = false;

	/**
	 * Message id of the audio now playing, or null; onPause uses it to decide whether to call
	 * audioClose.
	 */
	String mPlayingMsgID = null;

	@Override
	public void onResume() {
		// Foreground flags are set before super and the manager is unpaused, undoing onStop.
		isForground = true;
		mIsForground = true;
		super.onResume();
		if(mMsgManager != null){
			mMsgManager.setPaused(false);
		}
	}

	@Override
	public void onPause() {
		isForground = false;
		mIsForground = false;
		super.onPause();
		hideKeyBoard();
		// Playback is stopped when the screen leaves the foreground.
		if (mPlayingMsgID != null) {
			audioClose();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored, so data is read only on other results.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_LOCATION:
				double lat = data.getDoubleExtra("lat", 39.945);// 默认北京经度和纬度
				double lon = data.getDoubleExtra("lon", 116.404);
				String address = data.getStringExtra("address");

				// Location message of type 103 carrying the coordinates as strings and the
				// returned address, sent to this group.
				SendMessageInfo sendMsgInfo = new SendMessageInfo();
				sendMsgInfo.address = address;
				sendMsgInfo.latitude = String.valueOf(lat);
				sendMsgInfo.longitude = String.valueOf(lon);
				sendMsgInfo.type = 103;
				sendMsgInfo.text = getString(R.string.msg_location_view);
				sendMsgInfo.sessionId = mGroupId;
				mSender.send(sendMsgInfo);
				L.debug(this, "location " + lat + " " + lon);
				break;
			// One type-101 message is sent per chosen photo, in list order, each with its local
			// path.
			case 1002:
				ArrayList<ChoosePhotoListData> choosedDatas = (ArrayList<ChoosePhotoListData>) data.getExtras().getSerializable("choose_data_list");
				for (ChoosePhotoListData choosePhotoListData : choosedDatas) {
					String localPath = choosePhotoListData.getPath();
					SendMessageInfo sendMsgInfo1 = new SendMessageInfo();
					sendMsgInfo1.imagePath = localPath;
					sendMsgInfo1.type = 101;
					sendMsgInfo1.text = getString(R.string.msg_image_view);
					sendMsgInfo1.sessionId = mGroupId;
					mSender.send(sendMsgInfo1);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The runnable is kept in audio_stop so that onDestroy can remove it from the static handler.
	 */
	public static void stopRecord() {
		audio_stop = new StopRecordRunnable();
		mHandler.post(audio_stop);
	}

	MediaPlayer mMediaPlayer;
	static Handler mHandler = new Handler();
	Runnable audio_runnable;
	private static Runnable audio_stop;

	View.OnClickListener getAudioListener() {
		return new AudioClickListener(this);
	}

	/**
	 * Synchronized so only one caller at a time resets playback state. It stops the player and
	 * then walks the visible child views to switch the playing message's bubble back from its
	 * progress view to its audio icon.
	 */
	final synchronized void audioClose() {
		mMediaPlayer.stop();
		mVoicePeparing = false;
		int childCount = mListView.getChildCount();
		int headerCount = mListView.getHeaderViewsCount();
		int footerCount = mListView.getFooterViewsCount();
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		int lastVisibleItem = mListView.getLastVisiblePosition();
		int count = mListView.getCount();

		int adapterCount = childCount;
		if(lastVisibleItem >= count - footerCount)
			adapterCount = childCount - (count - lastVisibleItem - 1);

		int start = 0;	
		// When the first visible row is a header, children before the first list item are skipped,
		// e.g. 1 header with first visible 0 gives start 1.
		if(firstVisibleItem < headerCount) 
			start = headerCount - firstVisibleItem;
		// 在改变可见的图像的资源的时候，没有包含header数量的偏移，所以手动进行了偏移
		for (int i = start; i < adapterCount; i++) {
			if (i < mListView.getCount()) {
				int itemType = mListAdapter.getItemViewType(i);
				// Rows of view type 2 are skipped and never cast to a bubble layout.
				if (itemType != 2) {
					RelativeLayout bubbleLayout = (RelativeLayout) mListView.getChildAt(i);
					try {
						MessageViewHolder tagHolder = (MessageViewHolder) bubbleLayout.getTag();
						JSONGroupMessage.JSONGroupMsgItem item = (JSONGroupMessage.JSONGroupMsgItem) tagHolder.contentView.getTag();
						L.debug(this, "audio close=!null");
						if (bubbleLayout != null && item.message.messageId == mPlayingMsgID) {
							bubbleLayout.findViewById(R.id.v_audio_pic).setVisibility(View.VISIBLE);
							bubbleLayout.findViewById(R.id.pb_audio_frame).setVisibility(View.GONE);
						}
					} catch (Exception e) {
						L.debug(this, "audio close=null    mListView.getChildAt(i)");
					}

				}
			}

		}
		// Clearing the id, releasing audio focus and refreshing the adapter redraw every row,
		// including rows that are off screen.
		mPlayingMsgID = null;
		MediaManager.setAudioFocusState(getActivity(), false);
		mListAdapter.notifyDataSetChanged();

	}

	public int getAudioViewPadding(int second) {
		float rate = mDensity;

		// Up to 10 seconds the width grows by one unit per second; beyond that, second % 10 +
		// second / 5 is used. With mDensity 1, 8 s gives 14 + 8*2 = 30, and 25 s gives 5 + 5 = 10,
		// so 14 + 20 = 34.
		int padding = second <= 10 ? (int) (second * rate) : (int) ((second % 10 + second / 5) * rate);
		padding = (int) (14 * mDensity) + padding * 2;
		return padding;
	}

	public void stopDownload() {
		if (mAudioDownloader != null) {
			mAudioDownloader.cancel();
		}
		// Marks downloads as stopped even when no downloader exists.
		mStoped = true;
	}

	/**
	 * Returns whether audio was playing. Passing true releases the player, so true belongs only to
	 * teardown. Audio focus is released and the list refreshed in every case.
	 */
	public boolean stopPlay(boolean isExit) {

		boolean isPlaying1 = false;
		if (mMediaPlayer.isPlaying()) {
			mVoicePeparing = false;
			mPlayingMsgID = null;
			mMediaPlayer.stop();
			isPlaying1 = true;
		}

		if (isExit) {
			mMediaPlayer.release();
		}
		MediaManager.setAudioFocusState(getActivity(), false);
		mListAdapter.notifyDataSetChanged();
		return isPlaying1;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View clickView, final int position, final long id) {
		// Returning true consumes every long press, so nothing more follows it.
		return true;
	}

	public void avatarDialog(JSONGroupUser user) {
		mSender.hideInput();

		// Tapping one's own avatar opens nothing.
		if (Utils.getUserId(getActivity()).equals(user.id)) {
			return;
		}

		final CustomDialog dialog = new CustomDialog(getActivity());

		View content = View.inflate(getActivity(), R.layout.avatar_dialog_layout, null);
		dialog.setContentView(content);

		ImageView avatar = (ImageView) content.findViewById(R.id.ac_iv_avatar);
		ImageOptions mOptions = new ImageOptions();
		mOptions.cacheOnDisk = true;
		mOptions.cacheInMemory = true;
		int defautBg;
		// A sex value of 1 selects the boy placeholder; any other value selects the girl one.
		if (user.sex == 1) {
			defautBg = R.drawable.bg_common_big_boy;
		} else {
			defautBg = R.drawable.bg_common_big_girl;
		}

		ImageLoaderHelper.displayImage(user.avatar, avatar, defautBg, false, Utils.dipToPx(getActivity(), 48.0F), Utils.dipToPx(getActivity(), 48.0F), true, mOptions);

		TextView name = (TextView) content.findViewById(R.id.ac_tv_name);

		TextView adress = (TextView) content.findViewById(R.id.ac_tv_place);
		adress.setText(user.getPlaceString(getActivity()));

		TextView age = (TextView) content.findViewById(R.id.ac_tv_age);
		age.setText(user.age + "岁");

		TextView height = (TextView) content.findViewById(R.id.ac_tv_height);
		height.setText(user.height + "cm");

		TextView education = (TextView) content.findViewById(R.id.ac_tv_education);
		education.setText(user.getEducation(getActivity()));

		int vipType = user.vipType;
		// vipType 7 and 8 each get their own colour and badge; any other value gets black text
		// with no badge.
		if (vipType == 7) {
			name.setTextColor(getActivity().getResources().getColor(R.color.bi_blue));
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bi_small, 0);
		} else if (vipType == 8) {
			name.setTextColor(getActivity().getResources().getColor(R.color.ad_gold));
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ad_small, 0);
		} else {
			name.setTextColor(getActivity().getResources().getColor(R.color.black));
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		name.setText(user.name);

		content.findViewById(R.id.ll_guanzhu).setOnClickListener(new FollowClickListener(this, user, dialog));

		content.findViewById(R.id.ll_dakai).setOnClickListener(new OpenProfileClickListener(this, user, dialog));

		// Only the owner sees the at and kick entries, and only the owner gets a kick listener.
		if (isOwner) {
			content.findViewById(R.id.ll_at).setVisibility(View.VISIBLE);
			content.findViewById(R.id.ll_tichu).setVisibility(View.VISIBLE);
			content.findViewById(R.id.ll_tichu).setOnClickListener(new KickOutClickListener(this, user, dialog));
		} else {
			content.findViewById(R.id.ll_at).setVisibility(View.GONE);
			content.findViewById(R.id.ll_tichu).setVisibility(View.GONE);
		}

		content.findViewById(R.id.ll_jubao).setOnClickListener(new ReportUserClickListener(this, user, dialog));

		dialog.show();
	}

	final void AtSomebody(String userName) {

		FriendlyEditText edtMsg = (FriendlyEditText) mEditLayout.findViewById(R.id.textMessage);
		Editable etable = edtMsg.getText();
		String msg;
		// Blank text becomes "@name:", text that already contains the name stays as it is, and
		// other text gets "@name:" appended, e.g. "hi" with Amy becomes "hi@Amy:".
		if (Utils.isBlank(etable.toString())) {
			msg = "@" + userName + ":";
		} else if (etable.toString().contains(userName)) {
			msg = etable.toString();
		} else {
			msg = etable.toString() + "@" + userName + ":";
		}

		edtMsg.setText(msg);
		Editable etext = edtMsg.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			// Places the cursor after the inserted mention.
			Selection.setSelection(spanText, etext.length());
		}

		try {
			mSender.showInput();
			// After 100 ms, once the input has laid out, a box spanning more than one line (height
			// divided by line height) makes the list jump to its end.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TextView textMessage = (TextView) mEditLayout.findViewById(R.id.textMessage);
					int lines = textMessage.getHeight() / textMessage.getLineHeight();
					if (lines > 1) {
						mListView.setSelectionFromTop(mListAdapter.getCount(), -10000);
					}
				}
			}, 100);
		} catch (Exception e) {
			L.error(e);
		}
	}

	public void manualOut(int operateId) {

		// Without a network nothing happens beyond a toast.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			ToastUtils.show(getActivity(), R.string.no_network_toast);
			return;
		}
		
		// A member exit leaves at once; in the callback the stored id is cleared and the screen is
		// closed as a dismissal. Any other resource first shows a confirmation that runs
		// DismissGroupConfirmListener.
		if (operateId == R.string.group_exit_toast) {
			mOutRemindType = MANUAL_OUT_REMIND;
			GroupInfoManager.getInstance().exitGroup(new GroupInfoManager.IManualOutGroup() {
				
				@Override
				public void logoutOutGroup() {
					mOutRemindType = MANUAL_OUT_REMIND;
					PaySettings.putString(getActivity(), GROUP_ID, "");
					groupFinishActivity(true);
				}
			});
		}else{
			final CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setPositiveButton(R.string.alert_dialog_ok, new DismissGroupConfirmListener(this));
			dialog.setLeftButton(R.string.cancle, null);
			dialog.setMessage(operateId);
			dialog.show();
		}
	}

	private void reportGroup(final int type, final String id) {
		AnchorUtil.report(getActivity(), "report_show", "home_report");
		CustomDialog dialog = new CustomDialog(getActivity());
		// Type 1 uses the group title and item list; any other type uses the user report title and
		// items.
		if(type == 1){
			dialog.setDialogTitle(getActivity().getString(R.string.group_report));
		}else{
			dialog.setDialogTitle(getActivity().getString(R.string.user_photo_report));
		}
		
		dialog.setItems(
				getActivity().getResources().getStringArray(type == 1 ? R.array.group_report_items : R.array.report_items),
				new ReportItemClickListener(this, type, id)).show();
	}

	public void kickOutSomebody(final String id, String name) {
		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setPositiveButton(R.string.alert_dialog_ok, new KickOutConfirmListener(this, id));
		dialog.setLeftButton(R.string.cancle, null);
		// The confirmation text names the member, formatted into the kick-out string.
		dialog.setMessage(getString(R.string.group_tichu_toast, name));
		dialog.show();
	}

	public void updateActionbarTitle() {
		if (groupInfo == null || groupInfo.mGroup == null) {
			return;
		}
		// Shows the member list size plus one, e.g. 4 users gives "Name(5)"; with no users only
		// the name is shown.
		if (groupInfo.mAvatarList.groupUsers.size() > 0) {
			getActionBarHelper().setTitle(groupInfo.mGroup.name + "(" + (groupInfo.mAvatarList.groupUsers.size() + 1) + ")");
		} else {
			getActionBarHelper().setTitle(groupInfo.mGroup.name);
		}
	}

	@Override
	public JSONGroupMessage.GroupMessageInfo onGroupStateChange(SendMessageInfo sendMessageInfo, int status, JSONGroupMessage.GroupMessageInfo messageInfo) {
		JSONGroupMessage.JSONGroupMsgItem tempMsgItem;
		ArrayList<JSONGroupMessage.JSONGroupMsgItem> dataList = groupInfo.mGroupMessage.dataList;
		JSONGroupMessage.GroupMessageInfo group = null;
		switch (status) {
		// Status 1 builds a local item from the current user's profile, maps the template type to
		// the item type and fills the content fields. It stores the content as Gson JSON, sets
		// sendingState "1" and appends the item.
		case 1:
			tempMsgItem = new JSONGroupMessage.JSONGroupMsgItem();
			tempMsgItem.user = new JSONGroupUser();
			String userId = Utils.getUserId(getActivity());
			tempMsgItem.user.avatar = ProfileTableUtils.getNameValue(getActivity(), userId);
			tempMsgItem.user.nickName = ProfileTableUtils.getUserRowOneValue(getActivity(), userId);
			tempMsgItem.user.id = userId;
			tempMsgItem.user.sex = ProfileTableUtils.getGenderByUser(getActivity(), userId);
			tempMsgItem.user.vipType = ProfileTableUtils.getVipType(getActivity());

			tempMsgItem.message = new JSONGroupMessage.GroupMessageInfo();

			tempMsgItem.message.fromUserId = userId;
			tempMsgItem.message.sessionId = mGroupId;

			JSONGroupMessage.JSONGroupMessageContent sendContent = new JSONGroupMessage.JSONGroupMessageContent();
			if (100 == sendMessageInfo.type) {
				sendContent.context = sendMessageInfo.text;
				tempMsgItem.message.type = "0";
			} else if (101 == sendMessageInfo.type) {
				tempMsgItem.message.type = "1";
				sendContent.path = sendMessageInfo.imagePath;
			} else if (102 == sendMessageInfo.type) {
				tempMsgItem.message.type = "2";
				sendContent.length = sendMessageInfo.voiceLength + "";
			} else if (103 == sendMessageInfo.type) {
				tempMsgItem.message.type = "3";
				sendContent.latitude = sendMessageInfo.latitude;
				sendContent.longitude = sendMessageInfo.longitude;
				sendContent.address = sendMessageInfo.address;
			} else if (105 == sendMessageInfo.type) {
				tempMsgItem.message.type = "5";
				sendContent.context = sendMessageInfo.text;
			} else {
				tempMsgItem.message.type = "0";
				sendContent.context = sendMessageInfo.text;
			}

			Gson gson = new Gson();
			String content = gson.toJson(sendContent);
			tempMsgItem.message.content = content;
			tempMsgItem.message.localId = String.valueOf(sendMessageInfo.localId);
			tempMsgItem.message.sendingState = String.valueOf(1);
			group = tempMsgItem.message;
			dataList.add(tempMsgItem);

			mListAdapter.notifyDataSetChanged();

			if (mScrollToBottom) {
				listViewJustPosition();
			}

			return group;
		case 2:
			// The search runs newest-first because pending sends sit near the end. The match gets
			// sendingState "2" and keeps its SendMessageInfo.
			for (int i = dataList.size() - 1; i >= 0; i--) {
				tempMsgItem = dataList.get(i);
				if (tempMsgItem.message.localId != null && tempMsgItem.message.localId.equals(String.valueOf(sendMessageInfo.localId))) {
					tempMsgItem.message.sendingState = String.valueOf(2);
					tempMsgItem.sendMessageInfo = sendMessageInfo;
					mListAdapter.notifyDataSetChanged();

					return tempMsgItem.message;
				}
			}

			break;
		case 3:
			for (int i = dataList.size() - 1; i >= 0; i--) {
				tempMsgItem = dataList.get(i);
				if (tempMsgItem.message.localId != null && tempMsgItem.message.localId.equals(String.valueOf(sendMessageInfo.localId))) {

					tempMsgItem.message.sendingState = String.valueOf(3);
					// Copies the server's messageId and times onto the local item; the break only
					// leaves the search.
					tempMsgItem.message.messageId = messageInfo.messageId;
					tempMsgItem.message.prettyTime = messageInfo.prettyTime;
					tempMsgItem.message.createdTime = messageInfo.createdTime;
					mListAdapter.notifyDataSetChanged();

					group = tempMsgItem.message;
					break;
				}
			}
			// Refreshes the list again after 200 ms.
			onSenderStateChanged(null);

			return group;
		case 6:
			for (int i = dataList.size() - 1; i >= 0; i--) {
				tempMsgItem = dataList.get(i);
				if (tempMsgItem.message.localId != null && tempMsgItem.message.localId.equals(String.valueOf(sendMessageInfo.localId))) {
					tempMsgItem.message.sendingState = String.valueOf(6);
					mListAdapter.notifyDataSetChanged();
					group = tempMsgItem.message;
					break;
				}
			}
			return group;
		}
		return null;
	}

	@Override
	public String getMsgId() {
		ArrayList<JSONGroupMessage.JSONGroupMsgItem> dataList = groupInfo.mGroupMessage.dataList;
		String topId = null;
		// Returns the localId of the last item that has one, e.g. [null, "7", null] gives "7";
		// with no localId at all it returns "0".
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (dataList.get(i).message.localId == null) {
				continue;
			} else {
				topId = dataList.get(i).message.localId;
				break;
			}
		}
		return topId == null ? "0" : topId;
	}

	@Override
	public void onSenderStateChanged(SenderState state) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one; the refresh runs 200 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListAdapter.notifyDataSetChanged();
			}
		}, 200);
	}

	@Override
	public void onOutSideClick() {
		new Handler().post(new OutsideClickRunnable(this));
	}

	View.OnClickListener getAlbumLisener() {
		return new AlbumClickListener(this);
	}

	View.OnClickListener getLocationListeren() {
		return new LocationClickListener(this);
	}

	View.OnClickListener getqaClickListener() {
		return new QaClickListener(this);
	}

	@Override
	public void notifyDataChange() {
		mListAdapter.notifyDataSetChanged();
		mAvatarAdapter.notifyDataSetChanged();
		listViewJustPosition();
		updateActionbarTitle();
	}

	@Override
	public void groupFinishActivity(boolean isDismiss) {
		// A dismissal while offline only shows a toast and keeps the screen open.
		if (isDismiss && !NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.show(getActivity(), R.string.no_network_toast);
		} else {
			if(isDismiss)
				AnchorUtil.report(getActivity(), "group_feature", "退出");
			// Clearing isNotOut before finishing makes onDestroy send the exit broadcast and leave
			// the group.
			isNotOut = false;
			getActivity().finish();
		}
	}

	@Override
	public void showToast(String toast){
		// The toast stays invisible until its animation starts and is hidden again when the
		// animation ends.
		mToastView.setVisibility(View.INVISIBLE);
		mToastView.setText(toast);
		mToastView.startAnimation(showToastAnimation());
	}
	
	public Animation showToastAnimation() {
        // Slides in over 1000 ms from one screen width to the right to its own position, with no
        // vertical movement.
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.ABSOLUTE, DpAndPxUtils.getScreenWidth(), Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mShowAction.setDuration(1000);
        mShowAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mToastView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mToastView.setVisibility(View.INVISIBLE);
			}
		});
        return mShowAction;
    }

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void inputShowStatus(boolean isShow) {
		// An open input hides the avatar strip and removes the top padding; otherwise the strip
		// returns with 54 dp of top padding.
		if(isShow){
			avatarLayout.setVisibility(View.GONE);
			mListView.setPadding(0, 0, 0, 0);
		}else{
			avatarLayout.setVisibility(View.VISIBLE);
			mListView.setPadding(0, Utils.dipToPx(getActivity(), 54.0F), 0, 0);
		}
	}
	
	@Override
	public void updateImgStatus() {
		// Moves the image progress update onto mTimeAndUpdateHandler's thread as HADNLE_UPDATE.
		mTimeAndUpdateHandler.obtainMessage(HADNLE_UPDATE).sendToTarget();
		L.debug(this, "xie image percent nitify");
	}

	/**
	 * Scheduled in initViews and cancelled in onDestroy.
	 */
	private Timer recordTimer = new Timer();

	private TimerTask recordTask = new TimerTask() {

		@Override
		public void run() {
		}
	};
}
