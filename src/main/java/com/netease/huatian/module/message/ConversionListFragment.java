/*
 * Shows the signed-in user's conversation list and keeps it in step with the server and the local
 * conversation table. onCreate registers with MessageWatcher and ConversationManager and counts
 * logins in preferences. About 200 ms later it asks RequestMessageService for the newest page,
 * starts the high-credit settings loader, and starts a cursor loader over the conversation
 * provider. Each cursor result builds the adapter on first use, then updates the empty view, the
 * load-more footer, the "clear unread" header and the main activity's badge. Scrolling pages
 * through loadMoreData, and long-click actions run AsyncTasks that change server or local state
 * before the list reloads.
 */
package com.netease.huatian.module.message;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.APP;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.provider.HuatianContentProvider;
import com.netease.huatian.base.view.MessageSettingPopWindow;
import com.netease.huatian.base.view.headview.cache.HeadViewCache;
import com.netease.huatian.base.view.headview.cache.HeadViewItem;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHighCreditSetting;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.ConversationHelper;
import com.netease.huatian.module.conversation.ConversationManager;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.MessageManager;
import com.netease.huatian.module.conversation.RequestMessageService;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.nobother.NoBotherHelper;
import com.netease.huatian.module.praise.PraiseViewPageFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.setting.NotifySettingFragment;
import com.netease.huatian.module.setting.SettingApi;
import com.netease.huatian.module.welcome.LoginFragment;
import com.netease.huatian.sfmsg.DelayedTaskRunner;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.FragmentTabHost;
import com.netease.huatian.view.GuideDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.util.fragment.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.app.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;

/**
 * Receives callbacks from the scroll helper, the message watcher, the conversation manager, the
 * tab host and the activity's key dispatch. Row clicks and long clicks are handled by the
 * adapter's MessageActionListener set in initListAdapter, so the two AdapterView listener methods
 * here do nothing but consume the event.
 */
public class ConversionListFragment extends BaseLoaderFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ConversationManager.ConversationListener, ScrollHelper.ScrollListener,
		MessageWatcher.WatcherListener, FragmentTabHost.TabChangeListener,
		FragmentActivity.KeyInterceptor {
	/**
	 * Loader IDs used by this fragment's LoaderManager are 0 for the conversation cursor, 1 for
	 * the clear-unread map loader and 5 for the credit settings loader. They must stay distinct
	 * because the same manager holds all three.
	 */
	private static final int LOADER_ID_GET_HIGHER_CREDIT_CONFIG = 5;
	private static final int LOADER_CURSOR_ID = 0;
	/**
	 * These are activity request codes checked in onActivityResult. ACTION_BAR_SETING below is an
	 * action-bar id in a separate namespace, so sharing a value with a loader id is harmless.
	 */
	public static final int REQ_SET = 3;
	public static final int REQ_PEACH = 4;
	private static final int LOADER_UNREAD_ID = 1;
	public static final int ACTION_BAR_SETING = 1;
	public static final int PEACH_TYPE = 2;
	/**
	 * Checked in onResume. forceLoadNetData resets it only when the network is available, so it
	 * stays set while the device is offline.
	 */
	public static boolean sChanged = false;
	/**
	 * Created in initViews. onResume, onCursorLoadFinished and notifyHasmore use it, so they must
	 * not run before the view exists.
	 */
	private ScrollHelper mOnScrollHelper;
	/**
	 * Filled from a per-user preference on each cursor result, or set by notifyHasmore. Its
	 * negation drives the footer text.
	 */
	public boolean mHasMore;
	private View mProgressView;
	private ListView mListView;
	private ConversionListAdapter mListAdapter;
	private View mEmptyView;

	public static boolean mFalg = false;
	/**
	 * Built by ShowNoAvatarWindow. onPause dismisses it, and so does a cancelled REQ_SET result.
	 */
	private PopupWindow mNoAvatarView;
	public static final String SHOW_NO_BOTHER = "no_bother";
	public static final int NO_AVATAR_FLAG = 0;
	public static final int NO_BOTHER_FLAG = 1;
	private TextView mMarkUnreadTv;
	private View mHeaderView;
	public static final String NOTICE_UNREAD_COUNT = "notice_unread_count";
	public static final String ACTION_SHOW_NOBOTHER = "com.netease.huatian.action.action_show_nobother";

	private View mMoreView;
	private MessageWatcher mWatcher;
	/**
	 * Stays true until the first cursor result has built the adapter. It also stops onResume from
	 * forcing a network reload before that first result arrives.
	 */
	private boolean mFirstCreate = true;
	private MessageSettingPopWindow messageSettingPopWindow;
	/**
	 * Holds "0" while nothing older is known, and loadMoreData skips the request in that case.
	 */
	public String lastTime = "0";
	private SettingConfigCallbacks mSettingConfigLoader = new SettingConfigCallbacks();
	/**
	 * Makes the first "message" tab change skip its refresh, because onCreate already schedules
	 * one.
	 */
	private boolean mIsFirstTime = true;
	/**
	 * Makes the first refreshConversations call send refresh_for_tab_change=false. Every later
	 * call sends true.
	 */
	private boolean mCreated = true;
	/**
	 * Posted 2 s after an empty result. It re-reads the adapter count when it runs, so rows that
	 * arrive in the meantime keep the empty panel hidden.
	 */
	private Runnable mUpdateEmptyRunnable = new Runnable() {

		@Override
		public void run() {
			mEmptyView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE
					: View.VISIBLE);
		}
	};

	/**
	 * Runs from onCreate's delayed task and from later tab changes. It asks MainActivity to
	 * recount notices, then starts RequestMessageService for the newest page: task_type 1,
	 * last_time "0", 20 rows per page.
	 */
	private void refreshConversations() {
		if (getActivity() != null
				&& getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).initNoticeCount();
		}
		Intent intent = new Intent(getActivity(), RequestMessageService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("task_type", 1);
		// On the first call after creation the flag is sent as false and mCreated is cleared.
		// Every later call sends true.
		if (mCreated) {
			bundle.putBoolean("refresh_for_tab_change",
					false);
			mCreated = false;
		} else {
			bundle.putBoolean("refresh_for_tab_change",
					true);
		}
		bundle.putString("last_time", "0");
		bundle.putInt("page_size", 20);
		intent.putExtras(bundle);
		getActivity().startService(intent);
	}

	/**
	 * Returns true only when userInfo and its userId are non-null and the id equals the argument,
	 * so a null userId argument always gives false.
	 */
	private boolean isCurUserInfo(String userId, JSONUserPageInfo userInfo) {
		return userInfo != null && userInfo.userId != null
				&& userInfo.userId.equals(userId);
	}

	/**
	 * Dispatched on the main thread for integer message 1003. Only the "message" tab counts. The
	 * first such change only clears mIsFirstTime, and each later one re-requests the first page
	 * and the credit settings.
	 */
	@SFIntegerMessage(threadId = ThreadId.MainThread, value = 1003)
	public void onTabChange(TabChangeInfo tabInfo) {
		if ("message".equals(tabInfo.getTabId())) {
			if (!mIsFirstTime) {
				refreshConversations();
				startLoader(LOADER_ID_GET_HIGHER_CREDIT_CONFIG, null);
			}
			mIsFirstTime = false;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden while this list's window is shown.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Both registrations are undone in onDestroy, so the two calls must stay paired.
		mWatcher = MessageWatcher.getInstance();
		mWatcher.register(this);
		ConversationManager.getInstance().addListener(this);
		// The login counter drives two one-time actions. At count 0 (fresh install) both
		// guide-notification timestamps are set to now, which delays the 10-day check in
		// onCursorLoadFinished. On the next creation the count goes from 1 to 2, and GuideDialog
		// appears if notifications are off.
		int loginTimes = PrefHelper.getInt2(
				"pref_key_login_times", 0);
		if (loginTimes == 0) {
			PrefHelper
					.putLong2(
							"pref_key_last_show_guide_notification_type2_time",
							System.currentTimeMillis());
			PrefHelper
					.putLong2(
							"pref_key_last_show_guide_notification_type3_time",
							System.currentTimeMillis());
		}
		loginTimes++;
		PrefHelper.putInt2("pref_key_login_times", loginTimes);
		if (loginTimes == 2
				&& !SystemUtils.isNotificationEnabled(getActivity())) {
			new GuideDialog(getActivity()).show();
		}

		// The three loads run 200 ms after onCreate returns. onCursorLoadFinished touches views
		// that initViews creates, so the cursor load must not finish before the view exists.
		DelayedTaskRunner.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshConversations();
				startLoader(LOADER_ID_GET_HIGHER_CREDIT_CONFIG, null);
				startCursorLoader(LOADER_CURSOR_ID, null);
			}
		}, 200);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. The container's layout params are therefore not
		// applied to the root.
		return inflater.inflate(R.layout.message_list_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActionBarHelper.setTitle(ResUtil.getString(R.string.navi_message));
		mActionBarHelper.setLogoVisible(true);
		mActionBarHelper.setLogo(R.drawable.actionbar_logo2);
		// Adds a text action with id ACTION_BAR_SETING, which onActionClick handles by toggling
		// the settings popup.
		addActionBarMore();

		initViews(view);
	}

	private void addActionBarMore() {
		getActionBarHelper().addTextAction(ACTION_BAR_SETING,
				getString(R.string.conversation_setting));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for key events. onDestroyView clears the registration, and onKeyDown and
		// onKeyUp return false so every key still reaches normal handling.
		requestKeyIntercepter(this);
	}

	/**
	 * Called once, with the first cursor result. Its columns avatar, name, vipType, richContent
	 * and unread fill the matching item views in order.
	 */
	private void initListAdapter(Cursor cursor) {
		String[] from = new String[] { "avatar",
				"name", "vipType",
				"richContent", "unread" };
		int[] to = new int[] { R.id.headview_head, R.id.name, R.id.vip_icon,
				R.id.message, R.id.unread_text };
		PrefHelper.getBoolean2("pref_key_app_flag", false);
		mListAdapter = new ConversionListAdapter(getActivity(),
				R.layout.message_list_newitem, cursor, from, to,
				0, mListView);
		// The adapter joins HeadViewCache under the key "conversation" only if it implements
		// HeadViewItem. onDestroyView unbinds the same key.
		if (mListAdapter instanceof HeadViewItem) {
			HeadViewCache.getInstance().bind("conversation", mListAdapter);
		}
		mListAdapter
				.setListener(new ConversionListAdapter.MessageActionListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Positions outside the cursor's range fail moveToPosition and are
						// ignored.
						Cursor cursor = mListAdapter.getCursor();
						if (cursor != null && cursor.moveToPosition(position)) {
							jumpTo(cursor);
						}
					}

					@Override
					public boolean onItemLongClick(View view,
							final int position) {
						boolean ret = false;
						Cursor cursor = mListAdapter.getCursor();
						final int p = position > 0 ? position : 0;
						if(cursor.moveToPosition(p)){
							String type = cursor.getString(cursor.getColumnIndex("type"));
							CustomDialog d = new CustomDialog(getActivity());
							DialogInterface.OnClickListener l = null;
							String[] items = null;
							if ("admin".equals(type) || "message".equals(type)) {
								final String ss = cursor.getString(cursor.getColumnIndex("id"));
								// When isTop is 1 the second menu item reads "cancel top" and the
								// click passes false, which unpins. Any other value shows "top"
								// and passes true.
								final int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
								items = new String[]{getString(R.string.mark_read),
										getString(isTop == 1 ? R.string.cancel_top_message : R.string.top_message),
										getString(R.string.delete_conversation)};
								l = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										boolean b = true;
										switch (which) {
										case 0:
											// This "mark read" item runs DeleteConversationTask,
											// which posts this peer's id to the mark-read
											// endpoint.
											new DeleteConversationTask(getActivity(), ss).execute();
											break;
										case 1:
											ConversationHelper.setConversationTop(getActivity(), ss, isTop == 1 ? false : b);
											break;
										case 2:
											// p is the cursor position captured when the long
											// press happened, not at dialog-click time.
											deleteOneItem(p);
											break;
										default:
											break;
										}
									}
								};
							}else if ("driftBottleInNotice".equals(type)) {
								ret = true;
								return ret;
							}else{
								items = new String[]{getString(R.string.delete_conversation)};
								l = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											deleteOneItem(p);
											break;
										default:
											break;
										}
									}
								};
							}
							d.setItems(items, l);
							d.show();
							ret = true;
						}
						return ret;
					}
				});
		mListView.setAdapter(mListAdapter);
	}
	
	/**
	 * Picks the screen to open from the row type. "admin"/"message" opens MessageFragment in
	 * MessageActivity with the peer id, name, unread count, message_from=1 and the two intimacy
	 * values. "dating" opens the dating list with the unread count and the row _id. "digg" opens
	 * the praise pager and "visitor" opens VisitorActivity. Any other type builds no intent, so
	 * nothing starts.
	 */
	private void jumpTo(Cursor cursor) {
		Intent intent = null;
		String type = cursor
				.getString(cursor
						.getColumnIndex("type"));
		Bundle bundle = new Bundle();
		// set unread message count
		int unreadCount = cursor.getInt(cursor
				.getColumnIndex("unread"));
		if ("admin".equals(type)
				|| "message".equals(type)) {
			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor
					.getColumnIndex("name");
			int friendIntimacyIndex = cursor
					.getColumnIndex("intimacy");
			int intimacySwitchIndex = cursor
					.getColumnIndex("intimacy_switch");

			bundle.putString("friend_id",
					cursor.getString(idIndex));
			bundle.putString("friend_name",
					cursor.getString(nameIndex));
			bundle.putInt(
					"unread",
					cursor.getInt(cursor
							.getColumnIndex("unread")));
			bundle.putInt("message_from",
					1);
			bundle.putInt("intimacy",
					cursor.getInt(friendIntimacyIndex));
			bundle.putInt("intimacy_switch",
					cursor.getInt(intimacySwitchIndex));

			intent = SingleFragmentHelper.createIntentByName(getActivity(),
					MessageFragment.class.getName(),
					"MessageFragment", bundle, null,
					MessageActivity.class);

		} else if ("dating".equals(type)) {
			bundle.putInt("unread", unreadCount);
			bundle.putInt(
					"_id",
					cursor.getInt(cursor
							.getColumnIndex("_id")));
			intent = SingleFragmentHelper.createIntentByName(getActivity(),
					DateMessageListFrament.class.getName(),
					"DateMessageListFrament", bundle, null,
					BaseFragmentActivity.class);
		} else if ("digg".equals(type)) {
			intent = PraiseViewPageFragment.getStartIntent(getActivity());
		} else if (TextUtils.equals(type, "visitor")) {
			intent = new Intent(getActivity(),
					VisitorActivity.class);
		}
		// If the main tab still shows a notice count, the application is flagged to refresh after
		// the user returns.
		if (getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity.getTabNoticeCount() > 0) {
				((APP) activity.getApplication()).setNeedRefresh(true);
			}
		}
		
		// The activity starts only when a branch above built an intent.
		if (!TextUtils.equals(type, "driftBottleInNotice") && intent != null) {
			startActivity(intent);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		restartPush(getContext());
		mOnScrollHelper.setHasMore(mHasMore);
		if (PrefHelper.getBoolean2(SHOW_NO_BOTHER, false)
				&& NoBotherHelper.needsNoBotherPrompt(getActivity())) {
			ShowNoAvatarWindow(NO_BOTHER_FLAG);
		}
		if (sChanged && !mFirstCreate) {
			forceLoadNetData();
		}
	}

	/**
	 * The context argument is not used. The call goes straight to MessageManager.restartPush.
	 */
	private void restartPush(Context ctx) {
		MessageManager.restartPush();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		HeadViewCache.getInstance().unbind("", "conversation");
		getLoaderManager().destroyLoader(LOADER_UNREAD_ID);
		android.support.v4.app.FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof com.netease.util.fragment.FragmentActivity){
			((com.netease.util.fragment.FragmentActivity) activity).clearKeyIntercepter(this);
		}
	}

	@Override
	public void initViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		initEmptyView(view);
		mProgressView = view.findViewById(R.id.progressContainer);
		mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout_new, null);
		// The footer returns true for every touch, so taps on it never reach the list as clicks.
		mMoreView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消耗底部视图上的触摸事件
				return true;
			}
		});
		
		mHeaderView = View.inflate(getActivity(), R.layout.conversion_list_header, null);
      mHeaderView.findViewById(R.id.head_container_ll)
              .setOnClickListener(new View.OnClickListener()
              {
                  
                  @Override
                  public void onClick(View v)
                  {
                	  // Tapping the header asks for confirmation before clearing all unread marks.
                	  cleanUnreadMsgMarks();
                  }
              });
      mMarkUnreadTv = (TextView) mHeaderView.findViewById(R.id.mark_read_tv);
		mListView.removeAllViewsInLayout();
		mListView.addFooterView(mMoreView);
		mListView.addHeaderView(mHeaderView);
	
		// mHasMore is still false at this point, so the footer starts in its "no more" state until
		// the first cursor result or notifyHasmore changes it.
		setLoadStatus(!mHasMore);
		// The scroll helper calls back into this fragment, for example loadMoreData when the list
		// nears its end.
		mOnScrollHelper = new ScrollHelper(getActivity(), this);
		mListView.setOnScrollListener(mOnScrollHelper);
		registerBackPressListener();
	}

	/**
	 * On confirm it logs an analytics event, starts the LOADER_UNREAD_ID map loader, and disables
	 * the header so it cannot be pressed twice. onLoadFinished re-enables it only on failure.
	 */
	private void cleanUnreadMsgMarks() {
		new CustomDialog(getActivity()).setDialogTitleRes(R.string.clear_unread_msg)
				.setStyle(1)
				.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnchorUtil.report(getActivity(), "ignoreunreadmsg", "ignoreunreadmsg");
						startMapLoader(LOADER_UNREAD_ID, null);
						mHeaderView.setEnabled(false);
						mMarkUnreadTv.setEnabled(false);
					}
				}).setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Only a BaseFragmentActivity host gets this listener. Back closes the settings popup and
	 * consumes the press when the popup is showing; otherwise it returns false and the activity
	 * handles back as usual.
	 */
	private void registerBackPressListener() {
		android.support.v4.app.FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity)
					.setOnBackPressedListener(new OnBackPressedListener() {

						@Override
						public boolean onBackPressed() {
							boolean handled = false;
							if (messageSettingPopWindow != null
									&& messageSettingPopWindow.isWindowShowing()) {
								messageSettingPopWindow.hideWindow();
								handled = true;
							}
							return handled;
						}
					});
		}
	}

	/**
	 * Dispatched on the main thread for message 1000. It forwards the new profile only if the
	 * settings popup has been created.
	 */
	@SFIntegerMessage(threadId = ThreadId.MainThread, value = 1000)
	public void onUserInfoChange(JSONUserPageInfo userInfo){
		if(messageSettingPopWindow != null){
			messageSettingPopWindow.updateUserInfo(userInfo);
		}
	}

	/**
	 * The panel starts hidden. The span enlarges the characters at indices 13 and 14 (end index
	 * exclusive) to 1.25 times the text size, for example 32 px to 40 px. The tip string must be
	 * at least 15 characters long, or setSpan throws.
	 */
	private void initEmptyView(View parent) {
		mEmptyView = parent.findViewById(R.id.load_empty_panel);
		mEmptyView.setVisibility(View.GONE);
		TextView emptyText = (TextView) mEmptyView
				.findViewById(R.id.load_empty_text);
		SpannableString ss = new SpannableString(getString(R.string.message_empty_tips));
		int size = (int) (emptyText.getTextSize() * 1.25f);
		ss.setSpan(new AbsoluteSizeSpan(size), 13, 15, 0);
		emptyText.setText(ss);
		ImageView emptyImage = (ImageView) mEmptyView
				.findViewById(R.id.load_empty_image);
		emptyImage.setImageResource(R.drawable.message_empty_image);
	}

	@Override
	public void startCursorLoader(int loaderId, Bundle bundle) {
		// initLoader reuses a live loader with the same id and only re-delivers its result, so
		// repeated calls do not requery.
		getLoaderManager().initLoader(loaderId, bundle, mCallBacks);
	}

	@Override
	public Loader<Cursor> onCreateCursorLoader(int cursorLoaderId, Bundle args) {
		MessageCursorLoader loader = null;
		String type2 = "781619545515298640";
		String type3 = "driftBottleInNotice";
		String type4 = "heed";
		String selection = "myId=? and id is not ? and type<>? and type!=? ";
		String[] selectionArgs = { Utils.getUserId(getActivity()), type2, type3, type4};
		loader = new MessageCursorLoader(getActivity(),
				HuatianContentProvider.ConversationDao.CONTENT_URI, null, selection, selectionArgs,
				"isTop desc, payType desc, lastTime desc", 20);
		return loader;
	}

	@Override
	public void onCursorLoadFinished(Loader<Cursor> loader,
			Cursor cursor) {
		// The unread count is read before the cursor swap. Both the main-tab badge and the
		// header's enabled state use it.
		int unreadCount = MessageCountUtil.getUnreadCount(getActivity(),
				0);
		mProgressView.setVisibility(View.GONE);
		// The first result builds the adapter. Every later result only swaps the cursor into it.
		if (mFirstCreate) {
			mFirstCreate = false;
			initListAdapter(cursor);
		}
		mListAdapter.swapCursor(cursor);
		// A non-empty result hides the empty panel at once. An empty one re-arms the 2 s check,
		// dropping any earlier pending check first.
		if (mListAdapter.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mProgressView.removeCallbacks(mUpdateEmptyRunnable);
            mProgressView.postDelayed(mUpdateEmptyRunnable, 2000);
        }
		// The key is the prefix (which includes the escaped character) plus the user id. Any
		// writer of this flag must build exactly the same string.
		String keyHasmore = "pref\uff3fconversation_hasmore"
				+ Utils.getUserId(getActivity());
		mHasMore = PrefHelper.getBoolean2(keyHasmore, false);
		mOnScrollHelper.setHasMore(mHasMore);
		final Handler handler = new Handler();
		// The footer text changes 200 ms later on the main thread, reading mHasMore at that moment
		// rather than now.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setLoadStatus(!mHasMore);
			}
		}, 200);
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).updateNewCount(
					3, unreadCount);
		}
		// The footer's content stays hidden while the list is empty.
		View view = mMoreView.findViewById(R.id.more_wrap_lay);
		view.setVisibility(mListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		if (unreadCount <= 0) {
			mHeaderView.setEnabled(false);
			mMarkUnreadTv.setEnabled(false);
		} else {
			mHeaderView.setEnabled(true);
			mMarkUnreadTv.setEnabled(true);
		}

		// The notification guide shows when some users have sent new messages, notifications are
		// off, and more than 10 whole days have passed since the type2 timestamp. The day count is
		// truncated: 10.9 days gives 10 and no dialog, 11.2 gives 11 and the dialog. A missing
		// timestamp (0) always passes the day test.
		int msgCount = PrefHelper.getInt2("pref_key_new_message_user_count", 0);
		long lastTime = PrefHelper.getLong2("pref_key_last_show_guide_notification_type2_time", 0);
		int days = (int) ((System.currentTimeMillis() - lastTime) / 1000.0 / 60 / 60 / 24);
		if (msgCount > 0 && !SystemUtils.isNotificationEnabled(getActivity()) && days > 10) {
			boolean isVip = ProfileTableUtils.getVipType(getActivity()) > 0;
			new GuideDialog(getActivity(), msgCount, isVip).show();
		}
	}

	/**
	 * Restores the scroll position saved by getTabInfo from the "tab_info" argument. It returns
	 * false when there are no arguments or no saved position, and mListView must already exist.
	 */
	public boolean tackleTabInfo() {
		Bundle args = getArguments();
		if (args == null) {
			return false;
		}
		TabPosition tabPosition = (TabPosition) args
				.getSerializable("tab_info");
		if (tabPosition == null) {
			return false;
		}
		mListView.setSelectionFromTop(tabPosition.offsets[0],
				tabPosition.offsets[1]);
		return true;
	}

	/**
	 * offsets[0] is the first visible adapter position and offsets[1] is that row's top in pixels,
	 * which is negative when the row is partly scrolled off.
	 */
	private static class TabPosition implements Serializable {
		private static final long serialVersionUID = 2506630201291850448L;
		int[] offsets = new int[2];

		TabPosition(int pos, int y) {
			offsets[0] = pos;
			offsets[1] = y;
		}
	}

	@Override
	public Serializable getTabInfo() {
		return (mListView != null && mListView.getChildCount() != 0) ? new TabPosition(
				mListView.getFirstVisiblePosition(), mListView.getChildAt(0)
						.getTop()) : null;
	}

	/**
	 * Clears the application's refresh flag and sChanged only when the network is available; no
	 * request starts here. Offline, it shows a toast and sChanged stays true, so the next onResume
	 * tries again.
	 */
	private void forceLoadNetData() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			((APP) getActivity().getApplication())
					.setNeedRefresh(false);
			sChanged = false;
		} else {
			ToastUtils.showToast(getActivity(), R.string.net_err);
		}
	}

	/**
	 * Does nothing without an attached activity. The loader is created on first use and restarted
	 * afterwards. forceLoad makes every call fetch again, even when a result is already cached.
	 */
	public void startLoader(int loaderId, Bundle bundle) {
		if (getActivity() != null) {
			Loader<JSONBase> loader;
			
			if ((Loader<JSONBase>) getLoaderManager().getLoader(loaderId) == null){
				loader = getLoaderManager().initLoader(loaderId,	bundle, mSettingConfigLoader);
			}else{
				loader = getLoaderManager().restartLoader(loaderId, bundle, mSettingConfigLoader);
			}
			
			if (loader != null) {
				loader.forceLoad();
			}
		}
	}

	private void updateCreditSettingStore(int onlyHigh, int highAndMiddle) {
		ProfileDataApi.saveHighCreditSetting(getActivity(), onlyHigh, highAndMiddle);
	}

	/**
	 * Only LOADER_UNREAD_ID produces a loader. Any other id returns null.
	 */
	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id,
			Bundle args) {
		L.debug(this, "ConversationListFragment onCreateLoader(),page .... "+id);
		MessageMapLoader loader = null;
		switch (id) {
		case LOADER_UNREAD_ID:
			loader = new MessageMapLoader(getActivity());
			break;
		default:
			break;
		}
		return loader;
	}

	@Override
	public synchronized void startMapLoader(int loaderId, Bundle bundle) {
		Loader<HashMap<String, Object>> loader;
		if ((Loader<HashMap<String, Object>>) getLoaderManager().getLoader(loaderId) == null){
			loader = getLoaderManager().initLoader(loaderId, bundle, this);
		}else{
			loader = getLoaderManager().restartLoader(loaderId, bundle, this);
		}
		if(loader != null){
			loader.forceLoad();
		}
	}
	
	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		L.debug(this, "ConversationListFragment onLoadFinished(),page .... loaderId "+loader.getId());
		switch (loader.getId()) {
		// /设为已读/
		case LOADER_UNREAD_ID:
			L.info("tag", String.valueOf(HashMapUtils.getInt(data, "code", 0)));
			if (HashMapUtils.getInt(data, "code", 0) == 1) {
				ToastUtils.showToast(getActivity(),
						R.string.already_clear_all_unread);
				MessageCountUtil.clearUnreadCount(getActivity(), 0);
				mHeaderView.setEnabled(false);
				mMarkUnreadTv.setEnabled(false);
			} else {
				String msg = HashMapUtils.getString(data, "apiErrorMessage");
				if (Utils.isNotBlank(msg)) {
					ToastUtils.showToast(getActivity(), msg);
				}
				mHeaderView.setEnabled(true);
				mMarkUnreadTv.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	// 设置菊花加载样式
	private void setLoadStatus(boolean isLoadAll1) {
		TextView loadmoreText = (TextView) mMoreView.findViewById(R.id.more_text);
		View loadmore = mMoreView.findViewById(R.id.more_loading);
		if (isLoadAll1) {
			loadmoreText.setText(R.string.base_no_more);
			 loadmore.setVisibility(View.GONE);
		} else {
			loadmoreText.setText(R.string.base_loading_more);
			loadmore.setVisibility(View.VISIBLE);
			 
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, final View v,
			final int position, long arg3) {
		return true;
	}

	/**
	 * 是否可加载更多
	 */
	@Override
	public void notifyHasmore(boolean hasmore) {
		// Keeps the field, the scroll helper and the footer in agreement.
		mHasMore = hasmore;
		mOnScrollHelper.setHasMore(mHasMore);
		setLoadStatus(!hasmore);
	}

	/**
	 * Row types digg, heed, dating and visitor stand for whole groups, so their deletion removes
	 * every row of that type and passes a null userId. Any other type deletes only the
	 * conversation with the row's id. For example, a "dating" row gives DeleteItemsTask(null,
	 * false, false, true, false, false).
	 */
	public void deleteOneItem(final int position) {
		Cursor cursor = mListAdapter.getCursor();
		if (cursor.moveToPosition(position)) {
			boolean addHeed = false;
			boolean addDigg = false;
			boolean addMeet = false;
			boolean addVisitor = false;
			boolean addDelete = false;
			int typeIndex = cursor.getColumnIndex("type");
			int docIdIndex = cursor.getColumnIndex("id");
			String type = cursor.getString(typeIndex);

			if ("digg".equals(type)) {
				addDigg = true;
				docIdIndex = -1;
			} else if ("heed".equals(type)) {
				addHeed = true;
				docIdIndex = -1;
			} else if ("dating".equals(type)) {
				addMeet = true;
				docIdIndex = -1;
			} else if ("visitor".equals(type)) {
				addVisitor = true;
				docIdIndex = -1;
			} else {
				addDelete = true;
			}

			// docIdIndex is set to -1 only in branches where addDelete stays false, so it is never
			// read at -1.
			String userId = addDelete ? cursor.getString(docIdIndex) : null;

			new DeleteItemsTask(userId, addDigg, addHeed, addMeet, addVisitor,
					false).execute();
		}
	}

	/**
	 * Posts the peer id (withUserId) and an access_token taken from Utils.getUserId to the
	 * mark-read endpoint. On success it also marks the conversation read locally. The progress
	 * dialog is shown before the request and dismissed after it or on cancel.
	 */
	private class DeleteConversationTask extends AsyncTask<Object, Void, JSONBase>
			implements DialogInterface.OnCancelListener {
		private CustomProgressDialog progressDialog;
		private Context context;
		private String friendId;

		public DeleteConversationTask(Context context, String friendId) {
			this.context = context;
			this.friendId = friendId;
		}

		@Override
		protected JSONBase doInBackground(Object... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("withUserId", friendId));
			list.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
			String json = HttpUtils.postFormLegacy(context, ApiUrls.MARK_CONVERSATION_READ, list);
			try {
				// A Gson parse failure is caught and logged, and a missing or unparseable reply
				// returns null. onPostExecute then shows no toast.
				JSONBase result = new Gson().fromJson(json, JSONBase.class);
				if (result != null) {
					if (result.isSuccess()) {
						MessageCountUtil.markConversationRead(context, friendId, true, false, null);
					}
					return result;
				}
			} catch (Exception e) {
				L.error(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new CustomProgressDialog(getActivity());
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONBase result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An error toast appears only when the reply parsed and reports failure.
			if (result != null && !result.isSuccess()) {
				ToastUtils.showToast(context, result.apiErrorMessage);
			}
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	}

	/**
	 * Deletes the local conversation for conversationId, then every row of each flagged type. The
	 * final flag ANDs all step results, so any single failure produces the failure toast.
	 */
	public class DeleteItemsTask extends AsyncTask<Void, Void, Boolean>
			implements DialogInterface.OnCancelListener {
		private CustomProgressDialog progressDialog;
		private String conversationId;
		private boolean deleteDigg;
		private boolean deleteHeed;
		private boolean deleteDating;
		private boolean deleteVisitor;

		public DeleteItemsTask(String userId, boolean addDigg,
				boolean addHeed, boolean addDating, boolean addVisitor,
				boolean addDrift) {
			conversationId = userId;
			this.deleteDigg = addDigg;
			this.deleteHeed = addHeed;
			this.deleteDating = addDating;
			this.deleteVisitor = addVisitor;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = MessageCountUtil.deleteConversation(
					getActivity(), conversationId);
			// The conversation is also removed through ConversationHelper, whatever the local
			// delete returned.
			ConversationHelper.removeConversation(getActivity(),
					conversationId);
			if (deleteDigg) {
				// The &= operator does not short-circuit, so each flagged delete still runs after
				// an earlier step has failed.
				result &= MessageCountUtil.deleteByType(getActivity(),
						"digg");
			}
			if (deleteHeed) {
				result &= MessageCountUtil.deleteByType(getActivity(),
						"heed");
			}
			if (deleteDating) {
				result &= MessageCountUtil.deleteDatingByType(getActivity(),
						"dating");
			}
			if (deleteVisitor) {
				result &= MessageCountUtil.deleteVisitorByType(getActivity(),
						"visitor");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On success the service's has-more flag for this id is cleared and the conversations
			// reload. On failure the adapter only redraws its current cursor.
			if (result) {
				ToastUtils.showToast(getActivity(),
						R.string.delete_success_notify);
				RequestMessageService.setHasMore(getActivity(), conversationId, false);
				if (L.isDebug) {
					L.info(TAG, "method->onPostExecute hasMore false");
				}
				RequestMessageService.reloadConversations(getActivity(), conversationId,
						true);
			} else {
				ToastUtils.showToast(getActivity(),
						R.string.delete_fail_notify);
				mListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new CustomProgressDialog(getActivity());
			progressDialog.setMessage(R.string.message_delete_progress);
			progressDialog.show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	}

	/**
	 * A static class, so it keeps no reference to the fragment. The map it returns is read in
	 * onLoadFinished for the keys "code" and "apiErrorMessage".
	 */
	private static class MessageMapLoader extends AsyncTaskLoader<HashMap<String, Object>>{
        public MessageMapLoader(Context context) {
            super(context);
        }

        /* Runs on a worker thread */
        @Override
        public HashMap<String, Object> loadInBackground() {
            return loadData();
        }

        public HashMap<String, Object> loadData() {
            HashMap<String, Object> map = MessageCountUtil.loadUnread(getContext());
            return map;
        }
    }
	
	/**
	 * A separate callbacks object is needed because this loader yields JSONBase, while the
	 * fragment's own callbacks handle HashMap results.
	 */
	private class SettingConfigCallbacks implements
			LoaderManager.LoaderCallbacks<JSONBase> {
		@Override
		public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
			BaseAsyncTaskLoader<JSONBase> loader = null;
			switch (id) {
			case LOADER_ID_GET_HIGHER_CREDIT_CONFIG:
				// Fetches the high-credit message setting from SettingApi on the loader's worker
				// thread.
				loader = new BaseAsyncTaskLoader<JSONBase>(getActivity()) {

					@Override
					public JSONBase loadInBackground() {
						return loadSetting();
					}

					public JSONBase loadSetting() {
						return SettingApi.getHighCreditSetting(getContext());
					}
				};
				break;
			default:
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<JSONBase> loader,
				JSONBase data) {
			switch (loader.getId()) {
			case LOADER_ID_GET_HIGHER_CREDIT_CONFIG:
				onSettingLoaded(loader, data);
				break;
			default:
				break;
			}
		}

		/**
		 * No result is held here, so nothing needs releasing on reset.
		 */
		@Override
		public void onLoaderReset(
				Loader<JSONBase> arg0) {
		}

		/**
		 * Stores the two flags only when the result is a JSONHighCreditSetting. Null or any other
		 * type is ignored.
		 */
		public void onSettingLoaded(Loader<JSONBase> loader,
				JSONBase data) {
			if (data != null && data instanceof JSONHighCreditSetting) {
				JSONHighCreditSetting setting = (JSONHighCreditSetting) data;
				int ignore = setting.getOnlyReceiveHighCreditMsg();
				int middle = setting.getReceiveHighAndMiddleCreditMsg();
				updateCreditSettingStore(ignore, middle);
			}
		}
	}

	/**
	 * Shows a full-width popup under the action bar; NO_BOTHER_FLAG swaps in the no-bother text.
	 * The one-shot preference for that kind is cleared before showing so the popup does not
	 * reappear. Tapping it opens the notification settings for result REQ_SET.
	 */
	private void ShowNoAvatarWindow(int windowType) {
		mNoAvatarView = new PopupWindow(getActivity());
		// 加载需要显示的布局
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View contentView = inflater.inflate(R.layout.no_avatar_popwindow, null);
		if (windowType == NO_BOTHER_FLAG) {
			TextView textView = (TextView) contentView
					.findViewById(R.id.no_avatar_text);
			textView.setText(R.string.no_bother_show);
		}
		mNoAvatarView.setContentView(contentView);
		mNoAvatarView.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mNoAvatarView.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mNoAvatarView.setOutsideTouchable(true);
		mNoAvatarView.update();
		// A transparent background lets the popup close on outside touches on Android versions
		// that need a background for that.
		mNoAvatarView.setBackgroundDrawable(new ColorDrawable(0));
		if (windowType == NO_AVATAR_FLAG) {
			PrefHelper.putBoolean3("showInvalidAvatar", false);
		} else if (windowType == NO_BOTHER_FLAG) {
			PrefHelper.putBoolean3(SHOW_NO_BOTHER, false);
		}

		mNoAvatarView.showAsDropDown(mActionBarView, 0, 0);

		mNoAvatarView.getContentView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = SingleFragmentHelper
								.createIntentByName(getActivity(),
										NotifySettingFragment.class.getName(),
										"NotifySettingFragment", null, null,
										BaseFragmentActivity.class);
						startActivityForResult(intent, REQ_SET);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_SET:
		case REQ_PEACH:
			if (resultCode != Activity.RESULT_CANCELED) {
				getActivity().finish();
				Intent intent = SingleFragmentHelper.createIntentByName(
						getActivity(), LoginFragment.class.getName(),
						"LoginFragment", null, null,
						BaseFragmentActivity.class);
				startActivity(intent);
			} else {
				if (mNoAvatarView != null && mNoAvatarView.isShowing()
						&& requestCode == REQ_SET) {
					L.info(this, "xie resultcode" + resultCode);
					mNoAvatarView.dismiss();
				}
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The popup is dismissed so it does not stay attached to the window while the fragment is
		// paused.
		if (mNoAvatarView != null && mNoAvatarView.isShowing()) {
			L.info(this, "xie avatar1" + mNoAvatarView);
			mNoAvatarView.dismiss();
		}
	}

	@Override
	public void notifyRemarkUpdate(String userId, String newName) {
		ContentResolver contentResolver = (getActivity())
				.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("name", newName);
		String where = "id=? and myId=?";
		String[] selectionArgs = { userId,
				Utils.getUserId(getActivity()) };
		contentResolver.update(HuatianContentProvider.ConversationDao.CONTENT_URI, value, where,
				selectionArgs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The watcher reference is nulled after unregistering, so nothing may use mWatcher after
		// onDestroy.
		mWatcher.unregister(this);
		mWatcher = null;
		ConversationManager.getInstance().removeListener();
	}
	/**
	 * Dispatched on the main thread for message 1020. It acts only on success with the label
	 * "unlock_msg", and needs a network connection; otherwise it shows an error toast.
	 */
	@SFIntegerMessage(threadId = ThreadId.MainThread, value = 1020)
	public void onUnlockConversationResult(boolean isSuccess,
			String conversationLable) {
		if (isSuccess && "unlock_msg".equals(conversationLable)) {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				ConversationHelper.unlockConversation(getActivity());
			} else {
				ToastUtils.showErrorToast(getActivity(), R.string.net_err);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void loadMoreData() {
		lastTime = ConversationHelper.getLastTime(getActivity());
		if (!"0".equals(lastTime)) {
			Intent intent = new Intent(getActivity(),
					RequestMessageService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("task_type", 1);
			bundle.putString("last_time", lastTime);
			bundle.putInt("page_size", 20);
			intent.putExtras(bundle);
			getActivity().startService(intent);
		}
	}
	@Override
	public void onBackClick() {
	}
	@Override
	public void onActionClick(int actionId, int styleId) {
		// Only the settings text action is handled; other ids are ignored.
		switch (actionId) {
		case ACTION_BAR_SETING:
			showMessageSettingPopWindow();
			break;
		}
	}
	
	private void showMessageSettingPopWindow() {
		// The popup is created once and reused. Its dismiss listener restores the button text
		// after any dismissal, including outside touches.
		if (messageSettingPopWindow == null) {
			messageSettingPopWindow = new MessageSettingPopWindow(getActivity(), this);
			messageSettingPopWindow
					.setDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							updateSettingText(R.string.conversation_setting);
						}
					});
		}
		View view = getActionBarHelper().getActionBarView();
		// Toggles the popup: when showing, it hides and resets the label; otherwise it refreshes
		// the settings, opens below the action bar, and switches the label to its "rollback" text.
		if (messageSettingPopWindow.isWindowShowing()) {
			messageSettingPopWindow.hideWindow();
			updateSettingText(R.string.conversation_setting);
		} else {
			messageSettingPopWindow.refreshSettings();
			messageSettingPopWindow.showWithAnimation(view, 0, 0);
			updateSettingText(R.string.conversation_setting_rollback);
		}
	}
	private void updateSettingText(int resId) {
		View v = getActionBarHelper().findActionView(ACTION_BAR_SETING);
		// The label changes only when the action view is a Button.
		if (v != null && v instanceof Button) {
			((Button) v).setText(resId);
		}
	}
}
