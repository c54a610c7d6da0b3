/*
 * Runs the chat input bar of a live room: a message box with an emoji pager, a send button that
 * doubles as a gift button, a speech-to-text flow, and an inline nickname editor opened from the
 * avatar. The host activity is cast to RoomActivity, which supplies the playback mode, speak user
 * or target, current user and room, and receives outgoing messages. Whether video is playing
 * decides two things: whether the send button falls back to the gift panel, and whether text goes
 * out as a group chat or a whisper. Keyboard events reach an outside Handler given through
 * setHandler (what 0 when hidden, 1 when the box is touched), so it must be set before the user
 * can interact. Speech flows from the recorder to a countdown dialog, then an upload, then
 * appended text. The nickname comes from a user-card request and is changed through a second
 * request.
 */
package com.netease.vshow.android.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GroupChatAction;
import com.netease.vshow.android.sdk.action.WhisperAction;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.EmojiGridAdapter;
import com.netease.vshow.android.sdk.adapter.EmojiViewPagerAdapter;
import com.netease.vshow.android.sdk.entity.ChatEmoji;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.Room;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.entity.UserModel;
import com.netease.vshow.android.sdk.fragment.CommonDialogFragment.DialogButtonListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.speech.RecordingState;
import com.netease.vshow.android.sdk.speech.SpeechRecognitionClient;
import com.netease.vshow.android.sdk.speech.SpeechRecorder;
import com.netease.vshow.android.sdk.utils.AppSettings;
import com.netease.vshow.android.sdk.utils.ByteUtils;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.EmojiManager;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.MessageTextUtils;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;
import com.netease.vshow.android.sdk.utils.ResultCallback;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.CircleImageView;
import com.netease.vshow.android.sdk.view.MessageDialog;
import com.netease.vshow.android.sdk.view.SoftEditText;
import com.netease.vshow.android.sdk.view.SoftEditText.HideKeyboardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the click listener for the bar's buttons and as the item listener shared by every
 * emoji grid page.
 */
public class LiveSpeakFragment extends Fragment implements OnClickListener, OnItemClickListener {

	private Context context;
	private RoomActivity roomActivity;

	private ViewPager emojiViewPager;
	private ArrayList<View> emojiGridViews;
	// 底部小圆点
	private LinearLayout emojiBottomPoints;
	/**
	 * Filled only when there are at least two emoji pages; with one page it stays empty and
	 * selectEmojiPoint changes nothing.
	 */
	private ArrayList<ImageView> pointImages = new ArrayList<ImageView>();
	/**
	 * Index into emojiAdapters that onItemClick uses to resolve a tapped emoji; the page-change
	 * listener keeps it in step with the pager.
	 */
	private int currentEmojiPage = 0;
	// 表情集合
	private List<List<ChatEmoji>> emojiPages;
	// 表情列表
	private List<EmojiGridAdapter> emojiAdapters;

	// 输入框
	private SoftEditText messageEditText;
	/**
	 * Helper field that focusGiftButton focuses so that the message box gives up focus.
	 */
	private EditText focusEditText;
	// 删除按钮
	private ImageView hintDeleteImage;
	// 语音识别按钮
	private ImageView speechRecognitionImage;
	// 消息发送按钮
	private ImageView sendImage;
	// 切换表情按钮
	private ImageView emojiSwitchImage;
	// 表情视图
	private RelativeLayout emojiWindow;
	// 根视图
	private LinearLayout rootView;
	private LinearLayout speakNav;

	// edittext是否获得焦点
	private boolean editTextFocused;

	// 录音器
	private SpeechRecorder speechRecorder;
	// 语音识别标志
	private boolean recognizing = false;

	// 是否有文本输入
	private boolean hasTypedText = false;

	/**
	 * Receives what=0 on keyboard hide and what=1 on each touch of the message box; also runs the
	 * emoji-window delay and the speech countdown, so it must be set before either can happen.
	 */
	private Handler handler;

	private CircleImageView avatarImage;

	/**
	 * Visibility state of the nick editor; the avatar click flips it.
	 */
	private boolean nickEditing = false;
	private RelativeLayout nickEditLayout;
	private EditText nickEditText;
	private ImageButton nickClearButton;
	private Button nickCancelButton;
	private Button nickOkButton;
	/**
	 * Null until a user card loads or a nick change succeeds; setNickEditing treats null as "not
	 * loaded yet" and starts a load.
	 */
	private String currentNick;
	/**
	 * Avatar URL from the last loaded user card, shown in avatarImage.
	 */
	private String currentAvatarUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Both fields hold the same activity; this cast throws ClassCastException if the fragment
		// is hosted anywhere but a RoomActivity.
		roomActivity = (RoomActivity) getActivity();
		// Shared page list from the EmojiManager singleton; each entry becomes one grid page.
		emojiPages = EmojiManager.getInstance().emojiLists;
		// One recorder per fragment; startSpeechRecognition starts it, and the result and cancel
		// paths stop and release it.
		speechRecorder = new SpeechRecorder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.live_speak_fragment, container, false);
		// Order matters: initViews finds the pager and dot container, initEmojiGrids builds the
		// grid list that the next two steps read, and initEmojiPager also starts loadUserCard,
		// which writes into views found here.
		initViews();
		initEmojiGrids();
		initEmojiPoints();
		initEmojiPager();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews() {
		emojiViewPager = (ViewPager) rootView.findViewById(R.id.live_emoji_viewpager);
		messageEditText = (SoftEditText) rootView.findViewById(R.id.live_edit_message);
		focusEditText = (EditText) rootView.findViewById(R.id.live_speak_edit_text_for_focus);
		sendImage = (ImageView) rootView.findViewById(R.id.live_sendmessage_image);
		speechRecognitionImage = (ImageView) rootView.findViewById(R.id.speech_recognition_image);
		emojiBottomPoints = (LinearLayout) rootView.findViewById(R.id.live_emoji_bottom_point);
		emojiSwitchImage = (ImageView) rootView.findViewById(R.id.live_emoji_image);
		emojiWindow = (RelativeLayout) rootView.findViewById(R.id.live_emoji_window);
		hintDeleteImage = (ImageView) rootView.findViewById(R.id.live_edittext_hint_del_image);
		speakNav = (LinearLayout) rootView.findViewById(R.id.live_speak_nav);

		// Clearing the target differs by mode: while video plays it clears the speak user and
		// restores the gift icon; otherwise it clears through showSpeakUser(null) and restores the
		// private-chat hint. Both paths reset the broadcast level to 0.
		hintDeleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(roomActivity.isVideoPlaying()){
					roomActivity.setSpeakUser(null);
					messageEditText.setHint(roomActivity.getString(R.string.live_edittext_hint)); // 还原初始的提示文本
					sendImage.setImageResource(R.drawable.live_send_gift_selector);//显示礼物按钮
				}else{
					roomActivity.showSpeakUser(null);
					messageEditText.setHint(roomActivity.getString(R.string.live_edittext_private_hint)); // 还原初始的提示文本
					sendImage.setImageResource(R.drawable.live_sendmessage_selector);
				}
				hintDeleteImage.setVisibility(View.GONE);//隐藏删除按钮
				roomActivity.setBroadcastLevel(0);
			}
		});

		// Initial state: default hint with no target, so the delete image starts hidden.
		messageEditText.setHint(roomActivity.getString(R.string.live_edittext_hint));
		hintDeleteImage.setVisibility(View.GONE);
		messageEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Recorded so that onTextChanged only toggles the delete image while the user is
				// editing.
				editTextFocused = hasFocus;
				if (hasFocus) { // 编辑文字的时候隐藏表情窗口
					emojiWindow.setVisibility(View.GONE);
					// Gaining focus also closes the nick editor, so the keyboard, emoji window and
					// nick editor do not show together.
					setNickEditing(false);
				}
				// 显示或隐藏表情按钮
				if (hasFocus) {
					emojiSwitchImage.setVisibility(View.VISIBLE);
				} else {
					emojiSwitchImage.setVisibility(View.GONE);
				}
			}
		});
		messageEditText.addTextChangedListener(new TextWatcher() {
			
			// Limit counted in Editable characters; afterTextChanged trims anything past it.
			private final int maxLength=200;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete image shows only when the box is empty and a target exists: typing
				// the first character hides it and deleting the last character brings it back.
				if (editTextFocused) {
					if(roomActivity.isVideoPlaying()){
						if (TextUtils.isEmpty(s) && roomActivity.getSpeakUser() != null) {
							hintDeleteImage.setVisibility(View.VISIBLE);
						} else {
							hintDeleteImage.setVisibility(View.GONE);
						}
					}else{
						if (TextUtils.isEmpty(s) && roomActivity.getSpeakTarget() != null) {
							hintDeleteImage.setVisibility(View.VISIBLE);
						} else {
							hintDeleteImage.setVisibility(View.GONE);
						}
					}
				}
				// Only in playing mode does hasTypedText follow emptiness and the icon swap
				// between gift and send; in the other mode the icon is always send and
				// hasTypedText is left as it was.
				if(roomActivity.isVideoPlaying()){
					if (TextUtils.isEmpty(s)) {
						hasTypedText = false;
						sendImage.setImageResource(R.drawable.live_send_gift_selector);
					} else {
						hasTypedText = true;
						sendImage.setImageResource(R.drawable.live_sendmessage_selector);
					}
				}else{
					sendImage.setImageResource(R.drawable.live_sendmessage_selector);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Example: pasting to 250 characters runs delete(200, 250), leaving 200; that
				// delete fires this callback again with length 200, which stops the loop.
				int textLength = edit.length();
				if(textLength > maxLength){
					edit.delete(maxLength, textLength);
					Toast.makeText(getActivity(), R.string.live_edittext_limit, Toast.LENGTH_SHORT).show();
				}
			}
		});
		messageEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action with id IME_ACTION_UNSPECIFIED sends the message. Returning
				// false leaves the default handling in place.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					sendMessage();
					// Clears the box 10 ms later even when sendMessage returned early on a rule
					// check, so blocked text is discarded as well.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							messageEditText.setText("");
						}

					}, 10);
				}
				return false;
			}
		});
		messageEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Posts what=1 for every touch event, not just the first; returning false lets the
				// edit text still handle the touch.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
				return false;
			}
		});
		messageEditText.setHideKeyBoardListener(new HideKeyboardListener() {
			@Override
			public void onHideKeyboard() {
				// Forwards the SoftEditText hide callback as what=0, the same signal
				// hideKeyboardAndRefresh sends.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}
		});

		messageEditText.setOnClickListener(this);
		sendImage.setOnClickListener(this);
		speechRecognitionImage.setOnClickListener(this);
		emojiSwitchImage.setOnClickListener(this);
		// The starting icon matches the mode: gift while video plays, send otherwise.
		if(roomActivity.isVideoPlaying()){
			sendImage.setImageResource(R.drawable.live_send_gift_selector);
		}else{
			sendImage.setImageResource(R.drawable.live_sendmessage_selector);
		}
		
		avatarImage=(CircleImageView)rootView.findViewById(R.id.live_speak_avatar);
		nickEditLayout=(RelativeLayout)rootView.findViewById(R.id.live_speak_nick_edit_layout);
		nickEditText=(EditText)rootView.findViewById(R.id.live_speak_nick_edit_edittext);
		nickClearButton=(ImageButton)rootView.findViewById(R.id.live_speak_nick_edit_clear);
		nickCancelButton=(Button)rootView.findViewById(R.id.live_speak_nick_edit_cancel);
		nickOkButton=(Button)rootView.findViewById(R.id.live_speak_nick_edit_ok);
		
		avatarImage.setOnClickListener(this);
		nickClearButton.setOnClickListener(this);
		nickCancelButton.setOnClickListener(this);
		nickOkButton.setOnClickListener(this);
	}

	/**
	 * Same rule as the text watcher but without the focus check, for callers that change the speak
	 * user or target from outside.
	 */
	public void updateHintDeleteVisibility() {
		if (roomActivity.isVideoPlaying()) {
			if (roomActivity.getSpeakUser() != null && TextUtils.isEmpty(messageEditText.getText())) {
				hintDeleteImage.setVisibility(View.VISIBLE);
			} else {
				hintDeleteImage.setVisibility(View.GONE);
			}
		}else{
			if (roomActivity.getSpeakTarget() != null && TextUtils.isEmpty(messageEditText.getText())) {
				hintDeleteImage.setVisibility(View.VISIBLE);
			} else {
				hintDeleteImage.setVisibility(View.GONE);
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Builds one GridView per emoji page, with adapters kept in a parallel list whose indexes
	 * match emojiPages and the pager, so currentEmojiPage selects the right adapter.
	 */
	private void initEmojiGrids() {
		emojiGridViews = new ArrayList<View>();
		emojiAdapters = new ArrayList<EmojiGridAdapter>();
		for (int i = 0; i < emojiPages.size(); i++) {
			GridView grid = new GridView(context);
			EmojiGridAdapter adapter = new EmojiGridAdapter(context, emojiPages.get(i));
			grid.setAdapter(adapter);
			emojiAdapters.add(adapter);
			grid.setOnItemClickListener(this);
			// Seven emojis per row; with STRETCH_COLUMN_WIDTH the columns share the grid's full
			// width.
			grid.setNumColumns(7);
			grid.setBackgroundColor(0x00000000);
			grid.setHorizontalSpacing(1);
			grid.setVerticalSpacing(1);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setCacheColorHint(0);
			grid.setPadding(5, 0, 5, 0);
			// The transparent selector removes the press highlight on emoji cells.
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			grid.setGravity(Gravity.CENTER);
			emojiGridViews.add(grid);
		}
	}

	private void initEmojiPoints() {
		// Page dots appear only when there are two or more pages; a single page shows no
		// indicator.
		if (emojiGridViews.size() >= 2) {
			for (int i = 0; i < emojiGridViews.size(); i++) {
				ImageView pointImage = new ImageView(context);
				pointImage.setBackgroundResource(R.drawable.d1);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				// Sets a fixed size of 8 by 8 pixels, replacing the wrap_content values given to
				// the constructor.
				layoutParams.width = 8;
				layoutParams.height = 8;
				emojiBottomPoints.addView(pointImage, layoutParams);
				// The first dot starts selected to match setCurrentItem(0) in initEmojiPager.
				if (i == 0) {
					pointImage.setBackgroundResource(R.drawable.d2);
				}
				pointImages.add(pointImage);
			}
		}
	}

	/**
	 * Marks the dot at curPage as selected and every other dot as unselected; an index with no dot
	 * leaves every dot unselected.
	 */
	public void selectEmojiPoint(int curPage) {
		for (int i = 0; i < pointImages.size(); i++) {
			if (curPage == i) {
				pointImages.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointImages.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	private void initEmojiPager() {
		emojiViewPager.setAdapter(new EmojiViewPagerAdapter(emojiGridViews));
		emojiViewPager.setCurrentItem(0);
		currentEmojiPage = 0;
		emojiViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentEmojiPage = position;
				selectEmojiPoint(currentEmojiPage);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Because this runs on each onCreateView, the user card is fetched again whenever the view
		// is rebuilt.
		loadUserCard();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses currentEmojiPage, not the clicked parent, to find the adapter, so it relies on the
		// pager index matching the grid that was tapped.
		ChatEmoji emoji = (ChatEmoji) emojiAdapters.get(currentEmojiPage).getItem(position);
		int selectedPosition = messageEditText.getSelectionStart();

		// 判断是否是删除键
		if (emoji.getId() == (R.drawable.live_emoji_del_selector)) {
			String message = messageEditText.getText().toString();
			// With the cursor at 0 there is nothing before it to delete.
			if (selectedPosition > 0) {
				String tem = message.substring(selectedPosition - 1, selectedPosition);
				if ("]".equals(tem)) {
					// Example: text "hi[ab]" with the cursor at 6 gives "]", and start = 2, so the
					// key is "[ab]". If emojiMap has that key, 2..6 is deleted, leaving "hi"; if
					// not, only index 5 is deleted, leaving "hi[ab".
					int start = message.substring(0, selectedPosition - 1).lastIndexOf("[");
					String value = null;
					// 没有匹配的"["时只删除一个字符
					if (start >= 0) {
						String deleteMessage = messageEditText.getText().toString().substring(start, selectedPosition);
						value = EmojiManager.getInstance().emojiMap.get(deleteMessage);
					}
					if (value != null) {
						messageEditText.getText().delete(start, selectedPosition);
						// Returns so the delete key never falls through to the insert step.
						return;
					} else {
						messageEditText.getText().delete(selectedPosition - 1, selectedPosition);
						return;
					}
				} else {
					// A plain character is removed, then control falls through to the insert step,
					// which inserts only if this emoji's character is non-empty.
					messageEditText.getText().delete(selectedPosition - 1, selectedPosition);
				}
			}
		}

		// 输入表情
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			// Inserts at the cursor position read before any deletion, as a span built from the
			// emoji's drawable id and text.
			SpannableString spannable = EmojiManager.getInstance().getEmojiSpannable(context, emoji.getId(), emoji.getCharacter());
			messageEditText.getText().insert(selectedPosition, spannable);
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.live_emoji_image) { // 表情
			// Shows or hides the emoji window only from VISIBLE or GONE. On opening, the keyboard
			// is hidden first and the window appears 300 ms later via the handler.
			if (emojiWindow.getVisibility() == View.VISIBLE) {
				emojiWindow.setVisibility(View.GONE);
			} else if (emojiWindow.getVisibility() == View.GONE) {
				hideKeyboardAndRefresh();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						emojiWindow.setVisibility(View.VISIBLE);
					}
				}, 300);
			}
			setNickEditing(false);
		} else if (id == R.id.live_sendmessage_image) { // 底部发送按钮（显示消息或礼物）
			// In playing mode the button sends when the watcher saw text and opens the gift panel
			// otherwise; in the other mode it always tries to send.
			if(roomActivity.isVideoPlaying()){
				if (hasTypedText) { // 有文字内容就发送
					sendMessage();
				} else {
					showGiftPanel();
				}
			}else{
				sendMessage();
			}
		} else if (id == R.id.speech_recognition_image) { // 语音识别
			PreferenceHelper prefs = AppSettings.getInstance(context).getPreferences();
			// The preference defaults to true when absent. It is cleared before the guide shows,
			// so the guide appears once, and recognition starts only from its OK button.
			if (prefs.getBoolean("never_use_speech_recognition", true)) { // 第一次使用语音识别
																			// 提示一下
				prefs.putBoolean("never_use_speech_recognition", false); // 修改使用标识
				final MessageDialog dialog = new MessageDialog(getActivity());
				dialog.setMessage(getString(R.string.live_speech_recognition_guide));
				dialog.setCanceledOnTouchOutside(false);
				dialog.setPositiveButtonText(R.string.ok);
				dialog.setPositiveButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						startSpeechRecognition();
					}
				});

				dialog.show();
			} else {
				startSpeechRecognition();
			}
		} else if (id == R.id.live_edit_message) {
			emojiWindow.setVisibility(View.GONE);
			setNickEditing(false);
		} else if (id == R.id.live_speak_avatar) { // 头像才是显示修改昵称的入口
			// Logged-out users get the login dialog instead of the nick editor.
			if (!LoginInfo.isLogin()) {
				// 登陆窗口
				LoginWindowDialogFragment dialogFragment = new LoginWindowDialogFragment();
				dialogFragment.show(roomActivity.getSupportFragmentManager(), "loginWindowDialogFragment");
				return;
			}
			setNickEditing(nickEditing?false:true);
			hideEmojiWindow();
		} else if (id == R.id.live_speak_nick_edit_clear) {
			nickEditText.setText("");
		} else if (id == R.id.live_speak_nick_edit_cancel) {
			setNickEditing(false);
		} else if (id == R.id.live_speak_nick_edit_ok) {
			// Appending "" turns the Editable into a String; the nick is sent without trimming or
			// an emptiness check.
			modifyNick(nickEditText.getText()+"");
		}
	}

	/**
	 * 开始语音识别
	 */
	private void startSpeechRecognition() {
		// Recording starts only if none is running; the countdown dialog is built either way.
		if (!recognizing) {
			recognizing = true;

			RecordingState.getInstance(context).setRecording(true);

			// 开始录音
			speechRecorder.start(4, ".amr", getActivity().getApplicationContext());
		}
		// Counts down 15 seconds in 1000 ms ticks and calls showRecognitionResult when it reaches
		// 0. The buttons set the counter to 0, so the next tick drops to -1, matches neither
		// branch and stops. Example: OK pressed with 10 left sets 0, then the tick gives -1 and
		// nothing repeats.
		final AtomicInteger countdown = new AtomicInteger(15);
		final MessageDialog dialog = new MessageDialog(getActivity());

		// 对话框内容及旋转动画
		View dialogContentView = getLayoutInflater(null).inflate(R.layout.layout_dialog_speech_recognition, null);
		final View imagePart2 = dialogContentView.findViewById(R.id.imagePart2);
		Animation anim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.rotation_smooth);
		imagePart2.startAnimation(anim);
		
		TextView tv = (TextView) dialogContentView.findViewById(R.id.messageText);
		tv.setText(R.string.live_sound_recording);
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int restSeconds = countdown.decrementAndGet();
				if (restSeconds > 0) {
					handler.postDelayed(this, 1000);
				} else if (restSeconds == 0) {
					showRecognitionResult();
					dialog.cancel();
				}
			}
		}, 1000);

		dialog.setContentView(dialogContentView);
		dialog.setPositiveButtonText(R.string.ok);
		// OK submits at once; zeroing the countdown keeps the timer from submitting a second time.
		dialog.setPositiveButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecognitionResult();
				countdown.set(0);
				dialog.cancel();
			}
		});
		dialog.setNegativeButtonText(R.string.cancel);
		dialog.setNegativeButtonListener(new OnClickListener() {
			// Cancel stops and releases the recorder and clears the shared recording flag without
			// uploading anything.
			@Override
			public void onClick(View v) {
				// 停止语音识别
				if (recognizing) {
					speechRecorder.stop();
					speechRecorder.release();
					recognizing = false;
					RecordingState.getInstance(context).setRecording(false);
				}
				countdown.set(0);
				dialog.cancel();
			}

		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Stops the spinner whichever way the dialog closes.
				imagePart2.clearAnimation();
			}

		});
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key is consumed, so the dialog closes only through its buttons or
					// the countdown.
					return true;//表示结束了按键事件，用于防止后退键关闭对话框！
				} else {
					return false;
				}  
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows a loading dialog, then, if a recording is running, finishes it and uploads it; the
	 * callback closes the loading dialog with either the appended text or an error dialog.
	 */
	private void showRecognitionResult() {
		final MessageDialog dialog = new MessageDialog(getActivity());
		View dialogContentView = getLayoutInflater(null).inflate(R.layout.layout_dialog_speech_recognition, null);
		dialogContentView.findViewById(R.id.imagePart1).setVisibility(View.GONE);
		final ImageView imagePart2 = (ImageView) dialogContentView.findViewById(R.id.imagePart2);
		imagePart2.setImageResource(R.drawable.loading);
		Animation anim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.rotation_smooth);
		imagePart2.startAnimation(anim);
		TextView tv = (TextView) dialogContentView.findViewById(R.id.messageText);
		tv.setText(R.string.live_speech_recognition);
		dialog.setContentView(dialogContentView);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				imagePart2.clearAnimation();
			}
		});
		dialog.show();

		// 语音提交
		if (recognizing) {
			// recognizing is cleared before anything else so a second call cannot submit the same
			// recording again.
			recognizing = false;

			// The recorder is stopped before its output is read into bytes, and released only
			// after that read.
			speechRecorder.stop();
			RecordingState.getInstance(context).setRecording(false);

			byte[] bytes = ByteUtils.toByteArray(speechRecorder.getOutput());

			speechRecorder.release();

			SpeechRecognitionClient.recognize(getActivity().getApplicationContext(), bytes, new ResultCallback() {
				@Override
				public void onResult(Object s) {
					appendResult((String) s);
				}

				@Override
				public void onError(Object ret) {
					showErrorCode((Integer) ret);
				}

				// Appends the recognised text at the end, switches to the send state if the box
				// now has text, and moves the cursor to the end.
				public void appendResult(String s) {
					dialog.cancel();
					messageEditText.append(s);
					// 如果有输入的文字，就不显示提示删除按钮
					if(!TextUtils.isEmpty(messageEditText.getText().toString())){
						hintDeleteImage.setVisibility(View.GONE);
						hasTypedText  = true;
						sendImage.setImageResource(R.drawable.live_sendmessage_selector);//显示发送文字按钮
					}
					messageEditText.setSelection(messageEditText.getText().length());
				}

				public void showErrorCode(Integer retCode) {
					dialog.cancel();
					showRecognitionError(retCode);
				}
			});
		}
	}

	/**
	 * Return codes 1 to 3 choose a message; any other code keeps the layout's default text. Retry
	 * starts a new recording.
	 */
	private void showRecognitionError(int retCode) {
		final MessageDialog dialog = new MessageDialog(getActivity());
		View dialogContentView = getLayoutInflater(null).inflate(R.layout.layout_dialog_speech_recognition, null);
		dialogContentView.findViewById(R.id.imagePart1).setVisibility(View.GONE);
		final ImageView imagePart2 = (ImageView) dialogContentView.findViewById(R.id.imagePart2);
		imagePart2.setImageResource(R.drawable.sad_face);
		TextView messageText = (TextView) dialogContentView.findViewById(R.id.messageText);
		switch (retCode) {
		case 1:
			messageText.setText(R.string.live_speech_recognition_fail1);
			break;
		case 2:
			messageText.setText(R.string.live_speech_recognition_fail2);
			break;
		case 3:
			messageText.setText(R.string.live_speech_recognition_fail3);
			break;
		default:
			break;
		}

		dialog.setContentView(dialogContentView);
		dialog.setPositiveButtonText(R.string.retry);
		dialog.setPositiveButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				startSpeechRecognition();
			}
		});
		dialog.setNegativeButtonText(R.string.cancel);
		dialog.setNegativeButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Hides the keyboard and emoji window, requires login, then applies checks in this order: room
	 * chat level, length limit by user standing, and whitespace-only text. It then encodes the
	 * text and sends a group chat or a whisper depending on playback.
	 */
	private void sendMessage() {
		hideKeyboardAndRefresh();
		emojiWindow.setVisibility(View.GONE);
		if (LoginInfo.isLogin()) { // 已登录
			String message = messageEditText.getText().toString();
			if (!TextUtils.isEmpty(message)) {
				// Newlines are stripped before length checks, so they never count toward the
				// limit.
				message = message.replace("\n", "");
				int realLength = MessageTextUtils.getRealLength(message);
				final User user = roomActivity.getCurrentUser();
				if (user != null) {
					int wealthLevel = user.getWealthLevel();
					int userType = user.getType();
					// isFantasy is true if any comma-separated feature code equals "4".
					String[] speciaStrings = user.getFeatureCodes().split(",");//得到登录用户的标记
					boolean isFantasy = false;
					for(int i=0;i<speciaStrings.length;i++){
						if (speciaStrings[i].equals("4")) {
							isFantasy = true;
						}
					}
					int chatLevel = roomActivity.getRoom().getChatLevel();
					// Chat-level rules apply only when the room's duration is 0 or below; levels
					// without a case pass.
					if(roomActivity.getRoom().getDuration() <= 0){
						switch(chatLevel){
						case -4://房主和游侠才能说话
							// Passes if the user's room-item feature map has a key equal to the
							// room type as a string, or if the user type is 4.
							if(!user.getRoomItemFeatureMap().has(String.valueOf(roomActivity.getRoomType())) && user.getType() != 4){
								String toast = getResources().getString(R.string.live_toast_room_admin_and_knight_can_talk);
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case -3://只有房主能说话
							if(user.getType() != 4){
								String toast = getResources().getString(R.string.live_toast_room_admin_can_talk);
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case -2://只有游侠能说话
							if(!user.getRoomItemFeatureMap().has(String.valueOf(roomActivity.getRoomType()))){
								String toast = getResources().getString(R.string.live_toast_knight_can_talk);
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case -1://所有人不能说话
							String toast = getResources().getString(R.string.live_toast_all_not_allow_talk);
							Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
							return;
						case 1://财富1级以上才能说话
							if(user.getWealthLevel() <= 1){
								// Reuses the toast variable declared under case -1, since all
								// cases of a switch share one scope.
								toast = getResources().getString(R.string.live_toast_1_fu_not_allow_talk);
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case 3://财富等级高于3级才能说话
							// Instead of a toast, this level shows a dialog whose positive button
							// opens RechargeActivity.
							if(user.getWealthLevel() <= 3){
								CommonDialogFragment dialogFragment = new CommonDialogFragment();
								dialogFragment.setLayoutRes(R.layout.common_dialog_white_theme2line_layout);
								dialogFragment.setContent(roomActivity.getResources().getString(R.string.live_toast_3_fu_not_allow_talk_private),
										null,
										roomActivity.getResources().getString(R.string.live_toast_3_fu_need),
										null,
										null,
										null,
										roomActivity.getResources().getString(R.string.live_toast_3_fu_cancel),
										roomActivity.getResources().getString(R.string.live_toast_3_fu_go));
								dialogFragment.setListener(new DialogButtonListener() {
									
									@Override
									public void onPositiveClick() {
										Intent intent = new Intent();
										intent.setClass(roomActivity, RechargeActivity.class);
										roomActivity.startActivity(intent);
									}
									
									@Override
									public void onNegativeClick() {
										
									}
								});
								dialogFragment.show(roomActivity.getSupportFragmentManager(), "CommonDialogFragment");
								return;
							}
							break;
						}
					}
					// Length limits skip the current anchor, types 4 and 6, and fantasy users
					// above wealth 3. Examples: wealth 2 and not fantasy allows 20 real length, so
					// 25 is blocked; wealth 2 and fantasy allows 48; wealth 3 to 10 allows 48;
					// wealth above 10 and not fantasy passes both branches with no limit.
					if(!user.isCurrentAnchor() && 
							userType != 4 && userType !=6 && (!isFantasy || wealthLevel <= 3)){//如果当前不是主播，类型不是4或6，且不是魔法师或财富等级不高于3，则限制输入字数
						if(wealthLevel<3){
							if(isFantasy){
								if(realLength>48){
									String toast = getResources().getString(R.string.live_toast_3_10_fu_limit_24_words);
									Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
									return;
								}
							}else{
								if(realLength>20){
									String toast = getResources().getString(R.string.live_toast_3_fu_limit_10_words);
									Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
									return;
								}
							}
							
						}else if(wealthLevel>=3&&wealthLevel<=10){
							if(realLength>48){
								String toast = getResources().getString(R.string.live_toast_3_10_fu_limit_24_words);
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
					// Whitespace-only text is neither sent nor cleared here.
					if (!TextUtils.isEmpty(message.trim())) { // 全是空格就不发送
						String encodeMsg = MessageTextUtils.encode(message);
						// The box is cleared before the send and even on the whisper path that
						// ends in the recharge dialog, so that text is lost.
						messageEditText.setText("");
						boolean isVideoPlaying = roomActivity.isVideoPlaying();
						Room room = roomActivity.getRoom();
						if (room != null) {
							if (isVideoPlaying) {
								// 发送群聊消息
								GroupChatAction groupMessage = new GroupChatAction();
								groupMessage.setAction("groupChat");
								if (roomActivity.getSpeakUser() != null) {
									groupMessage.setAtUserId(roomActivity.getSpeakUser().getUserId());
								} else {
									// An empty at-user id marks a group message with no addressee.
									groupMessage.setAtUserId("");
								}
								groupMessage.setContent(encodeMsg);
								groupMessage.setFly(0);
								groupMessage.setLiveId(room.getLiveId());
								groupMessage.setMessage(message);
								roomActivity.sendMessage(groupMessage.toString());
							} else {
								// 发送私聊消息
								if(!user.isCurrentAnchor() && userType != 6 && wealthLevel<3){
									CommonDialogFragment dialogFragment = new CommonDialogFragment();
									dialogFragment.setLayoutRes(R.layout.common_dialog_white_theme2line_layout);
									dialogFragment.setContent(roomActivity.getResources().getString(R.string.live_toast_3_fu_not_allow_talk_private),
											null,
											roomActivity.getResources().getString(R.string.live_toast_3_fu_need),
											null,
											null,
											null,
											roomActivity.getResources().getString(R.string.live_toast_3_fu_cancel),
											roomActivity.getResources().getString(R.string.live_toast_3_fu_go));
									dialogFragment.setListener(new DialogButtonListener() {
										
										@Override
										public void onPositiveClick() {
											Intent intent = new Intent();
											intent.setClass(roomActivity, RechargeActivity.class);
											roomActivity.startActivity(intent);
										}
										
										@Override
										public void onNegativeClick() {
											
										}
									});
									dialogFragment.show(roomActivity.getSupportFragmentManager(), "CommonDialogFragment");
								}else{
									WhisperAction whisperMessage = new WhisperAction();
									whisperMessage.setContent(encodeMsg);
									whisperMessage.setLiveId(room.getLiveId());
									whisperMessage.setMessage(message);
									// The whisper target falls back in order: chosen speak target,
									// then the anchor if it has a user id, then getUserInfo's user
									// id.
									if (roomActivity.getSpeakTarget() != null) {
										whisperMessage.setTargetUserId(roomActivity.getSpeakTarget().getUserId()); // 指定某个人
									} else if(roomActivity.getAnchor() != null && roomActivity.getAnchor().getUserId() != null){ // 指定房间主持人
										whisperMessage.setTargetUserId(roomActivity.getAnchor().getUserId());
									} else {
										whisperMessage.setTargetUserId(roomActivity.getUserInfo().getUserId());
									}
									roomActivity.sendMessage(whisperMessage.toString());
								}
							}
						}
					}
				}
			}
		} else {
			// 登陆窗口
			LoginWindowDialogFragment dialogFragment = new LoginWindowDialogFragment();
			dialogFragment.show(roomActivity.getSupportFragmentManager(), "loginWindowDialogFragment");
			return;
		}
	}

	/**
	 * 隐藏键盘并向Handler发送消息0。
	 */
	public void hideKeyboardAndRefresh() {
		// 隐藏键盘
		KeyboardUtils.hideKeyboard(context, messageEditText);

		// Always sends what=0, even when the keyboard was already hidden.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
	}

	public void requestInputFocus() {
		messageEditText.requestFocus();
	}

	public void hideEmojiWindow() {
		// The null check allows calls before onCreateView has built the views.
		if (emojiWindow != null && emojiWindow.getVisibility() == View.VISIBLE) {
			emojiWindow.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the hint to the joined string with the speak user's nick and shows the delete image;
	 * unlike the watcher it sets the icon from emptiness alone without checking playback mode.
	 */
	public void updateHintText() {
		if (roomActivity.getSpeakUser() != null) {
			String duiString = getResources().getString(R.string.dui);
			String talkString = getResources().getString(R.string.talk);
			messageEditText.setHint(duiString + StringUtils.formatNick(roomActivity.getSpeakUser().getNick()) + talkString + "：");
			hintDeleteImage.setVisibility(View.VISIBLE);//显示提示删除按钮
		} else {
			messageEditText.setHint(roomActivity.getString(R.string.live_edittext_hint));
		}
		if(TextUtils.isEmpty(messageEditText.getText())){
			hasTypedText = false;
			sendImage.setImageResource(R.drawable.live_send_gift_selector);
		}else{
			hasTypedText = true;
			sendImage.setImageResource(R.drawable.live_sendmessage_selector);
		}
	}
	
	public void showGiftPanel(){
		hideEmojiWindow();
		hideKeyboardAndRefresh();
		roomActivity.showRoomInfo();
	}

	/**
	 * Moves focus to the helper edit text so the message box loses it, which also hides the emoji
	 * switch through the focus listener.
	 */
	public void focusGiftButton() {
		LogUtils.log("speakdebug", "focusOnGiftButton");
		if (messageEditText != null) {
			messageEditText.clearFocus();
		}
		if (focusEditText != null) {
			focusEditText.requestFocus();
		}
	}
	
	public void setNickEditing(boolean editing) {
		nickEditing=editing;
		if(nickEditing) {
			nickEditLayout.setVisibility(View.VISIBLE);
			// If the card has not loaded yet, a load is started, and the box stays empty until the
			// card fills it.
			if(currentNick==null) {
				loadUserCard();
			}
			nickEditText.requestFocus();

			// Fills the box with the cached nick, or "" while it is unknown, and puts the cursor
			// at the end.
			nickEditText.setText(currentNick==null ? "" : currentNick);
            CharSequence text = nickEditText.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
		} else {
			nickEditLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Runs only when logged in and sends the login identity fields. On a parsed card with a
	 * non-blank nick it caches nick and avatar, overwrites the nick box and loads the avatar;
	 * parse errors and request failures are ignored, so the old values stay.
	 */
	private void loadUserCard() {
		if(LoginInfo.isLogin()) {
			RequestParams params = new RequestParams();
			params.put("userId", LoginInfo.getUserId());
			params.put("token", LoginInfo.getNewToken());
			params.put("timeStamp", LoginInfo.getTimestamp());
			params.put("random", LoginInfo.getRandom());

			String url = AppConfig.chatHost+"/chat/member/userCard.htm";
			HttpClient.request(url, params, new JsonResponseHandler() {
				@Override
				public void onSuccess(String responseString, final int statusCode, final Header[] headers, final JSONObject jsonObject) {
					try {
						UserModel userModel=UserModelParser.parse(roomActivity,jsonObject);
						if(userModel!=null && !StringUtils.isBlank(userModel.getUser().getNick())) {
							currentNick=userModel.getUser().getNick();
							currentAvatarUrl=userModel.getUser().getAvatar();
							
							nickEditText.setText(""+currentNick);
				            CharSequence text = nickEditText.getText();
				            if (text instanceof Spannable) {
				                Spannable spanText = (Spannable) text;
				                Selection.setSelection(spanText, text.length());
				            }
							
							ImageLoader.getInstance().displayImage(currentAvatarUrl, avatarImage);
						}
					} catch(Exception er) { }
				}
				@Override
				public void onFailure(final String responseString, final int statusCode, final Header[] headers, final Throwable throwable, final String requestUrl) {
				}
			});
		}
	}

	/**
	 * On status 1 it toasts success, caches the new nick and closes the editor; any other status
	 * shows the server's msg. Exceptions and request failures produce no message.
	 */
	private void modifyNick(final String nick) {
		RequestParams params = new RequestParams();
		params.put("userId", LoginInfo.getUserId());
		params.put("token", LoginInfo.getNewToken());
		params.put("timeStamp", LoginInfo.getTimestamp());
		params.put("random", LoginInfo.getRandom());
		params.put("nick", nick);

		String url = AppConfig.apiHost+"/spe-data/api/user/modify_nick.htm";
		HttpClient.request(url, params, new JsonResponseHandler() {
			@Override
			public void onSuccess(String responseString, final int statusCode, final Header[] headers, final JSONObject jsonObject) {
				try {
					if(jsonObject.getInt("status")==1) { // 修改成功
						String toastString = getResources().getString(R.string.toast_modify_nick_success);
						Toast.makeText(roomActivity, toastString,Toast.LENGTH_LONG).show();
						currentNick=nick;
						nickEditText.setText(""+currentNick);
						setNickEditing(false);
					} else { // 修改失败
						String msg=jsonObject.getString("msg");
						Toast.makeText(roomActivity, msg, Toast.LENGTH_LONG).show();
					}
				} catch(Exception e) { }
			}
			@Override
			public void onFailure(String responseString, int statusCode, Header[] headers, Throwable throwable, String requestUrl) {
			}
		});
	}

	/**
	 * Public entry for refetching the card, for example after login changes.
	 */
	public void refreshUserCard() {
		loadUserCard();
	}
}
