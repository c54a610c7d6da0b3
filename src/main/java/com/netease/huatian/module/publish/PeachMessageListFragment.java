/*
 * Shows one peach-letter session as a scrolling message list with an input panel for text and
 * voice messages. Messages reach the screen through a lifecycle-bound PeachDataApi observer that
 * calls onListDataChanged. The first delivery triggers a remote fetch of the newest page, and
 * scrolling to the top requests older pages keyed by the oldest item's timestamp. A MessageSender
 * created in initEditLay owns the input panel, voice recording and sending, and its callbacks keep
 * the list pinned to the bottom. A proximity sensor listener pauses playback and switches the
 * audio mode, and a newest message with version 2 hands the session over to the regular chat
 * screen and finishes this one.
 */
package com.netease.huatian.module.publish;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseListLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.BlackReportActivity;
import com.netease.huatian.module.conversation.ConversationHelper;
import com.netease.huatian.module.conversation.ConversationModel;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.RequestMessageManager;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.peach.MessageResult;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PeachMessageListFragment extends BaseListLoaderFragment implements MessageSender.SenderStateChangeListener, MessageSender.MessageSendingStateListener, MessageSender.AvatarListener {

    /**
     * Serves two purposes: it is the log tag for list updates, and it is the prefix of a
     * preference key that gets the session id appended when the session is handed over to the chat
     * screen.
     */
    public static final String PEACH_OPEN_CONVERSATION = "peach_open_conversation";

    /**
     * Both the loader id used in onCreateLoader and onLoadFinished and the action-button id added
     * in setActionBar, so a tap on that button arrives in onActionClick with this value.
     */
    private final int REPORT = 0x00;
    private View mEditLayout;

    private MessageSender mSender;
    private String mSessionId;
    /**
     * Static, so it is shared by every instance of this fragment. Each instance overwrites it from
     * its own "friend_id" argument, in initEditLay and again in onViewCreated, so the value always
     * belongs to the instance that read its arguments last.
     */
    public static String mFriendId;
    /**
     * Stays true until the first list delivery. It makes the remote fetch of the newest page
     * happen once per instance.
     */
    private boolean mFirstTime = true;
    /**
     * Set when a first-page fetch starts and cleared when its result arrives. Paging requests
     * leave it untouched.
     */
    private boolean mIsLoading = false;
    /**
     * Cleared when a first-page fetch returns. While it is false, an empty list delivery leaves
     * the progress, list and empty views exactly as they are.
     */
    private boolean mIsRefresh = false;
    /**
     * Tells the next non-empty list delivery to jump to the bottom. Send and recording events set
     * it, and a request for older messages clears it so the reader's position is kept while
     * paging.
     */
    private boolean mScrollToBottom = true;
    /**
     * Makes the version-2 hand-off to the chat screen run at most once per instance, even though
     * every later database emission runs the same check again.
     */
    private boolean mHasJump = false;

    /**
     * Copied from the success field of each non-null remote fetch result. While it is true, voice
     * recording and sending are blocked with a toast, and both the one-time tip and the chat
     * hand-off are skipped.
     */
    private boolean isForbid = false;

    /**
     * Static flag that is true between onResume and onPause. The recording popup is only shown,
     * and only auto-dismissed after a result tip, while it is set.
     */
    public static boolean mIsForground = false;

    private SensorEventListener mSensorLisenter;

    /**
     * Holds the most recently scheduled resume of proximity-paused playback, so onPause can cancel
     * it before it fires.
     */
    private Runnable mResumePlayRunnable;

    /**
     * Main-looper handler shared by all instances. It carries the delayed playback resume, the 100
     * ms recording start and the 1000 ms result-tip reset.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Avatar callback from MessageSender. On the UI thread it shows a dialog whose right button
     * routes to the face-settings page; if that page returns request code 2139 with a non-empty
     * "msg" path, the task-complete dialog is shown for that path. If the window token is no
     * longer valid when the dialog is shown, the exception is logged and a throttled toast is
     * shown instead.
     */
    @Override
    public void SetProfileAvatar() {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CustomDialog customDialog = new CustomDialog(getContext());
                    customDialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
                    customDialog.setMessageRes(R.string.upload_avatar_dialog_msg);
                    customDialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Router.build("/settings/face").navigateForResult(getActivity(), new ResultAction() {
                                @Override
                                public void onResult(int requestCode, Intent result) {
                                    // A result with any other request code, a null intent or an
                                    // empty path is ignored without any message.
                                    if (requestCode == 2139 && result != null) {
                                        String path = result.getStringExtra("msg");
                                        if (!TextUtils.isEmpty(path)) {
                                            ProfileTaskHelper.showTaskCompleteDialog(getActivity(), path, true);
                                        }
                                    }
                                }
                            });
                        }
                    });
                    customDialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
                    customDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    L.warn(e);
                    CustomToast.showThrottledLongToast(getContext(), R.string.avatar_invalid_msg);
                }
            }
        });
    }

    /**
     * Static weak reference, so the static stopRecord can reach the current instance's sender
     * without keeping it from being collected.
     */
    private static WeakReference<MessageSender> mSenderWeak;

    /**
     * Only the REPORT id gets the report-letter loader, built with the same args bundle. Every
     * other id is passed to the base list fragment unchanged.
     */
    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case REPORT:
                return new PeachMainFragment.PeachReportLetterLoader(getActivity(), args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // A report result with code 1 shows the fixed success tip. Any other code shows the
        // server's apiErrorMessage, but only when it is not blank; otherwise nothing is shown.
        // Missing keys fall back to code 0 and an empty message.
        if (loader.getId() == REPORT) {
            int code = HashMapUtils.getInt(data, "code", 0);
            String message = HashMapUtils.getString(data, "apiErrorMessage", "");
            if (code == 1) {
                CustomToast.showThrottledShortText(getActivity(), getString(R.string.report_peach_tip));
            } else if (!Utils.isBlank(message)) {
                CustomToast.showThrottledShortText(getActivity(), message);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onActionClick(int id, int itemid) {
        // Opens the report screen for this session, tagging the report with the peach session
        // channel. Any other action id is ignored.
        if (id == REPORT) {
            Intent intent = new Intent(getActivity(), BlackReportActivity.class);
            intent.putExtra("report_id", mSessionId);
            intent.putExtra("report_channel", "peach_session_channel");
            getActivity().startActivity(intent);
        }
    }

    /**
     * No-op hooks. requestPeachMessages calls the loading one when a fetch starts, and list
     * deliveries and setActionBar call the fresh one.
     */
    private void setActionBarLoadingMode() {
    }

    private void setActionBarFreshMode() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pause playback briefly and switch the audio mode when the proximity reading changes
        mSensorLisenter = new SensorEventListener() {
            // Becomes true once a near reading has paused playback, so repeated near readings do
            // not pause again or schedule another resume. Any other reading resets it.
            boolean paused = false;

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Every reading is recorded with MediaManager, whether or not audio is playing.
                MediaManager.recordReading(event.values[0]);
                final MediaPlayer player = ((PeachMessageListAdapter) mAdapter).getMediaPlayer();
                if (player != null) {
                    try {
                        // Only a player that is actually playing is handled. If isPlaying throws
                        // IllegalStateException because the player is in an invalid state, the
                        // exception is logged and the reading is otherwise ignored.
                        if (!player.isPlaying()) {
                            return;
                        }
                    } catch (IllegalStateException e) {
                        L.warn(e);
                        return;
                    }
                    // A reading equal to MediaManager's minimum counts as near. The first near
                    // reading pauses playback and resumes it 2000 ms later, and every near reading
                    // sets audio mode 2. Any other reading restores mode 0.
                    if (event.values[0] == MediaManager.getMinReading()) {
                        if (!paused) {
                            paused = true;
                            player.pause();
                            mHandler.postDelayed(mResumePlayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    player.start();
                                }
                            }, 2000);
                        }
                        MediaManager.setAudioMode(getActivity(), 2);
                    } else {
                        paused = false;
                        MediaManager.setAudioMode(getActivity(), 0);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Registered for the host activity here and unregistered in onDestroy with the same
        // listener instance.
        MediaManager.registerProximitySensor(getActivity(), mSensorLisenter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The resize mode is applied before the edit panel is inflated. It is then re-applied
        // together with always-hidden, so the soft keyboard stays closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initEditLay(view);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle bundle = getArguments();
        mFriendId = BundleUtils.getStringOrDefault(bundle, "friend_id", "");

        mSessionId = BundleUtils.getStringOrDefault(bundle, "sessionId", "");
        // The session is marked read remotely only when a session id is present and the
        // "new_window" argument is true.
        if (!StringUtils.isEmpty(mSessionId)){
            if (BundleUtils.getBooleanOrDefault(bundle, "new_window", false)) {
                PeachDataApi.markSessionReadRemote(getActivity(), mSessionId);
            }
        }

        // The observer is registered with this fragment as lifecycle owner, so deliveries stop
        // when the fragment is destroyed.
        observePeachDao();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs for each database emission of the session's messages. It hands the list to the adapter,
     * starts the one-time remote fetch on the first call, and then updates visibility, scrolling,
     * the tip and the possible chat hand-off.
     */
    void onListDataChanged(List<PeachMessageEntity> list) {
        L.debug(PEACH_OPEN_CONVERSATION, "handleCursorLoadResult " + mAdapter.getCount() + mFirstTime);
        ((PeachMessageListAdapter) mAdapter).setMessages(list);
        if (mFirstTime) {
            L.debug(null, "onscroll frist");
            mFirstTime = false;
            requestPeachMessages(mSessionId, 0);
        }

        setActionBarFreshMode();

        // An empty list only switches to the empty view while mIsRefresh is set. Otherwise, for
        // example during the first fetch, the progress view stays as it is.
        if (mAdapter.getCount() <= 0) {
            if (!mIsRefresh)
                return;
            mProgressView.setVisibility(View.GONE);
            mListView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
            L.debug(TAG, "onscroll has data");
            mEmptyView.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);

            // canScrollVertically with a positive value checks whether the list can still move
            // down. The selection is posted so it runs after the new data is laid out, and
            // selecting position getCount() lands on the last message because the header row
            // shifts every position by one.
            if (mScrollToBottom && mListView.canScrollVertically(10)) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        L.debug(TAG, "onscroll bottom");
                        mListView.setSelection(mAdapter.getCount());
                        mScrollToBottom = false;
                    }
                });
            }

            // The newest message is taken as the last element of the delivered list.
            final PeachMessageEntity lastPeachMessage = list.get(list.size() - 1);
            if (null == lastPeachMessage) {
                return;
            }
            // needPeachMessageTip counts every call, so the tip is shown at most once per session
            // id. Which text appears depends on whether the newest message is read.
            if (needPeachMessageTip()) {
                if (lastPeachMessage.isRead()) {
                    CustomToast.showThrottledLongText(AppUtil.getApplication(), getString(R.string.peach_tip2_text));
                } else {
                    // Gender value 1 selects the "her" wording, and any other value selects "his".
                    int sex = GenderUtils.getGender();
                    CustomToast.showThrottledLongText(AppUtil.getApplication(), getString(R.string.peach_tip_text, sex == 1 ? getString(R.string.her_string) : getString(R.string.his_string)));
                }
            }
            // A newest message with version 2 starts the hand-off to the regular chat screen,
            // unless it has already happened or sending is forbidden.
            if (lastPeachMessage.getVersion() == 2
                    && !mHasJump && !isForbid) {
                mHasJump = true;

                // 跳转到通道聊天具体实现
                final CustomProgressDialog customProgressDialog = new CustomProgressDialog(getActivity());
                customProgressDialog.setMessage(R.string.peach_opening_identification);
                customProgressDialog.show();
                // If the mark message for this friend has been loaded, the flag is cleared and a
                // message task is started again for the friend.
                if (ConversationHelper.isMarkMessageLoaded(mFriendId)) {
                    ConversationHelper.setMarkMessageLoaded(mFriendId, false);
                    requestMsgService();
                }
                if (!ConversationHelper.isConversationExist(mFriendId, getActivity())) {
                    ConversationModel.getInstance().refreshConversations(getActivity());
                }
                // Records in preferences, under the prefix plus the session id, that this session
                // was opened as a conversation.
                PrefHelper.putBoolean3(PEACH_OPEN_CONVERSATION + mSessionId, true);

                // After 1000 ms, unless the activity is no longer usable, the progress dialog is
                // dismissed and the chat screen opens with the newest message's detail. toMessage
                // then finishes this activity.
                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        customProgressDialog.dismiss();
                        toMessage(lastPeachMessage.getDetail());
                    }
                }, 1000);

            }
        }
    }

    /**
     * Starts a message task for the current friend, passing "0" as the third argument.
     */
    private void requestMsgService() {
        RequestMessageManager.startMessageTask(getActivity(), mFriendId, "0");
    }


    private void observePeachDao() {
        PeachDataApi.observeSessionMessages(mSessionId).observe(this, new Observer<List<PeachMessageEntity>>() {
            @Override
            public void onChanged(@Nullable List<PeachMessageEntity> messageEntities) {
                onListDataChanged(messageEntities);
            }
        });
    }



    /**
     * A change in a message's send state forces the list to the bottom. The large negative top
     * offset scrolls the last row fully into view, and the flag makes the next delivery jump to
     * the bottom as well.
     */
    @Override
    public void onMessageStateChanged(String filePath, int what) {
        mScrollToBottom = true;
        if (mAdapter != null) {
            mListView.setSelectionFromTop(mAdapter.getCount(), -2000);
        }
    }

    /**
     * The same jump to the bottom as onMessageStateChanged, applied when the sender's own state
     * changes. Unlike that method, it does not first check that the adapter exists.
     */
    @Override
    public void onSenderStateChanged(MessageSender.Stateable item) {
        mListView.setSelectionFromTop(mAdapter.getCount(), -2000);
    }

    /**
     * Inflates the edit-panel stub and hides its guide, smiley and expression controls. It then
     * creates the sender, gives it default message info for this friend and session, registers
     * this fragment as its state, avatar and sender listener, installs the voice and send
     * handlers, and passes the sender to the adapter.
     */
    private void initEditLay(View v) {
        mEditLayout = ((ViewStub) v.findViewById(R.id.edit_panel)).inflate();
        mEditLayout.findViewById(R.id.guider).setVisibility(View.GONE);
        mEditLayout.findViewById(R.id.edit_smile).setVisibility(View.GONE);
        mEditLayout.findViewById(R.id.expression).setVisibility(View.GONE);

        mSender = MessageSender.create(getActivity(), true);
        // The weak copy lets stopRecord reach this sender without an instance of the fragment.
        mSenderWeak = new WeakReference<>(mSender);

        Bundle bundle = getArguments();
        mFriendId = BundleUtils.getStringOrDefault(bundle, "friend_id", "");
        mSessionId = BundleUtils.getStringOrDefault(bundle, "sessionId", "");

        // Default info for messages composed in the panel, using type 14. Voice messages are built
        // separately in onRecordFinished with type 15.
        MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
        messageInfo.messageType = 14;
        messageInfo.targetUserId = mFriendId;
        messageInfo.conversationId = mSessionId;
        messageInfo.chatSource = "TaoHuaXin";
        // 数据通过peach数据库
        mSender.setUseDataApi(false);
        mSender.setReservedFlag(true);
        mSender.setMessageStateListener(this);
        mSender.setAvatarListener(this);
        mSender.setMessageStateListener(this);
        mSender.setLayoutView(mEditLayout, mListView);
        mSender.setSenderStateChangeListener(this);
        mSender.setVoiceClickListener(getAudioListener());
        mSender.setSendClickIntercepter(getOnSendClickIntercepter());
        mSender.enterEditMode();
        mSender.setMessageInfo(messageInfo);
        mSender.setChatSource("TaoHuaXin");
        ((PeachMessageListAdapter) mAdapter).setMessageSender(mSender);
    }


    /**
     * Built on the first voice click and reused after that. Each run creates a new popup and a new
     * record listener, and replaces the listener on the sender.
     */
    private Runnable audio_runnable;

    /**
     * A voice click is dropped when the avatar-check tip is shown, and shows the forbid toast when
     * sending is forbidden. Otherwise the popup setup runs on the shared handler after 100 ms.
     */
    View.OnClickListener getAudioListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DialogUtil.isAvatarCheckingTipShown(getActivity(), getString(R.string.txt_need_upload_avatar))) {
                    return;
                }
                if(isForbid){
                    CustomToast.showTextImmediately(AppUtil.getApplication(),getResources().getString(R.string.forbid_tips));
                    return;
                }

                if (audio_runnable == null) {
                    audio_runnable = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Full-screen popup with no background drawable, holding the
                                // recording layout. The recording callbacks below update its
                                // views.
                                final PopupWindow popupWindow = new PopupWindow(getActivity());
                                final View recordView = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.module_msgsender_audio_recording, null);
                                popupWindow.setContentView(recordView);
                                popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                                popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setBackgroundDrawable(null);
                                MessageSender.OnRecordStateListener listener = new MessageSender.OnRecordStateListener() {

                                    @Override
                                    public void showTip(int textRes, int color, boolean cancel) {
                                        TextView cancelView = (TextView) recordView.findViewById(R.id.cancel_region);
                                        cancelView.setText(textRes);
                                        cancelView.setTextColor(color);
                                        ImageView audioBg = (ImageView) recordView.findViewById(R.id.audio_bg);
                                        ProgressBar recordProgress = (ProgressBar) recordView.findViewById(R.id.photo);
                                        if (cancel) {
                                            recordProgress.setVisibility(View.GONE);
                                            audioBg.setBackgroundResource(R.drawable.module_msgsender_audio_cancel_icon);
                                        } else {
                                            recordProgress.setVisibility(View.VISIBLE);
                                            audioBg.setBackgroundResource(R.drawable.module_msgsender_audio_record_icon);
                                        }
                                    }

                                    @Override
                                    public void onRecordStart() {

                                    }

                                    @Override
                                    public void setRecordingVisibility(int index) {
                                        L.debug(this, "update flag =" + index);
                                        if (index == 1) {
                                            setVolumeVisibility(View.VISIBLE);

                                            final ImageView audioBg = (ImageView) recordView.findViewById(R.id.audio_bg);
                                            final ProgressBar recordProgress = (ProgressBar) recordView.findViewById(R.id.photo);
                                            final TextView timeView = (TextView) recordView.findViewById(R.id.time);
                                            final ImageView tipImageView = (ImageView) recordView.findViewById(R.id.tip_image);
                                            final TextView tipView = (TextView) recordView.findViewById(R.id.tip);

                                            L.debug(this, "remove timeshort or cancel record tip");
                                            audioBg.setVisibility(View.VISIBLE);
                                            recordProgress.setVisibility(View.VISIBLE);
                                            timeView.setVisibility(View.VISIBLE);
                                            timeView.setText("00:00");
                                            tipImageView.setVisibility(View.INVISIBLE);
                                            tipView.setVisibility(View.INVISIBLE);

                                            if (mIsForground) {
                                                // The bottom offset is the measured height of the
                                                // input row, so the popup is anchored above it.
                                                popupWindow.showAtLocation(mActionBarView, Gravity.BOTTOM, 0,
                                                        mEditLayout.findViewById(R.id.expression_edit_layout).getMeasuredHeight());
                                            }

                                        } else {
                                            try {
                                                if (index == 0
                                                        && popupWindow.isShowing()) {
                                                    // If the chat activity is not in the foreground when
                                                    // the popup is dismissed, recordFail is set, and the
                                                    // next onResume of this fragment shows the
                                                    // send-failure toast.
                                                    if (!MessageActivity.isForeground()) {
                                                        recordFail = true;
                                                    }
                                                    popupWindow.dismiss();
                                                }
                                            } catch (Exception e) {
                                                L.warn(e);
                                            }

                                        }
                                    }

                                    @Override
                                    public void setVolumeVisibility(int state) {
                                        TextView view = (TextView) recordView.findViewById(R.id.cancel_region);
                                        view.setVisibility(state);
                                    }

                                    @Override
                                    public void updateVolume(int level) {
                                        // The level is written straight into the same progress bar
                                        // that shows the recording state.
                                        ProgressBar audioLevelProgress = (ProgressBar) recordView.findViewById(R.id.photo);
                                        audioLevelProgress.setProgress(level);
                                    }

                                    @Override
                                    public void updateTime(String time) {
                                        TextView timeView = (TextView) recordView.findViewById(R.id.time);
                                        timeView.setText(time);
                                    }

                                    @Override
                                    public void showResult(int tip, int imageRes) {
                                        final ProgressBar recordProgress = (ProgressBar) recordView.findViewById(R.id.photo);
                                        final TextView timeView = (TextView) recordView.findViewById(R.id.time);
                                        final TextView tipView = (TextView) recordView.findViewById(R.id.tip);
                                        final ImageView audioBg = (ImageView) recordView.findViewById(R.id.audio_bg);
                                        final ImageView tipImageView = (ImageView) recordView.findViewById(R.id.tip_image);

                                        audioBg.setVisibility(View.INVISIBLE);
                                        recordProgress.setVisibility(View.INVISIBLE);
                                        timeView.setVisibility(View.INVISIBLE);
                                        tipImageView.setVisibility(View.VISIBLE);
                                        tipImageView.setImageResource(imageRes);
                                        tipView.setVisibility(View.VISIBLE);
                                        tipView.setText(tip);

                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mIsForground) {
                                                    setRecordingVisibility(0);
                                                }

                                                audioBg.setVisibility(View.VISIBLE);
                                                recordProgress.setVisibility(View.VISIBLE);
                                                timeView.setVisibility(View.VISIBLE);

                                                tipImageView.setVisibility(View.INVISIBLE);
                                                tipView.setVisibility(View.INVISIBLE);

                                                timeView.setText("00:00");
                                                recordView.findViewById(R.id.cancel_region).setVisibility(View.VISIBLE);
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onRecordFinished(final String filePath,
                                                                 final int time) {
                                        if (Utils.isActivityUnusable(getActivity())) return;

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mScrollToBottom = true;
                                                MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
                                                messageInfo.targetUserId = mFriendId;
                                                messageInfo.conversationId = mSessionId;
                                                messageInfo.voiceMsgId = filePath;
                                                messageInfo.voiceTime = time;
                                                messageInfo.messageType = 15;
                                                mSender.sendMessage(messageInfo);
                                            }
                                        });
                                    }
                                };

                                // Each voice click replaces the sender's record listener, so only
                                // callbacks from the newest popup arrive.
                                mSender.setRecordStateListener(listener);

                            } catch (Exception e) {
                                L.error(e);
                            }
                        }
                    };
                }


                mHandler.postDelayed(audio_runnable, 100);
            }

        };
    }

    /**
     * Returning true blocks the send. If the avatar-check tip is shown, the result is true without
     * the forbid toast. If not, and sending is forbidden, the forbid toast appears and the result
     * is true. In every other case the result is false.
     */
    MessageSender.OnSendClickIntercepter getOnSendClickIntercepter() {
        return new MessageSender.OnSendClickIntercepter() {
            @Override
            public boolean isSendClick() {
                boolean isIntercept = DialogUtil.isAvatarCheckingTipShown(
                        getActivity(), getString(R.string.txt_need_upload_avatar));
                if(!isIntercept){
                    if (isForbid){
                        CustomToast.showTextImmediately(AppUtil.getApplication(),getResources().getString(R.string.forbid_tips));
                        return isForbid;
                    }
                }

                    return isIntercept;
            }
        };
    }


    /**
     * lastTime 0 fetches the newest page and shows the progress view. Any other value asks for
     * messages before that timestamp and stops the next delivery from jumping to the bottom. The
     * result is only used for the forbid flag and the loading flags; the list itself changes
     * through onListDataChanged.
     */
    void requestPeachMessages(final String sessionId, final long lastTime) {

        final boolean isCursorLoad = (lastTime == 0);
        if (isCursorLoad) {
            mIsLoading = true;
            {
                mEmptyView.setVisibility(View.INVISIBLE);
                mProgressView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
                setActionBarLoadingMode();
            }

        } else {
            mScrollToBottom = false;
            setActionBarLoadingMode();
        }

        ThreadHelp.async(new ThreadHelp.Fun<MessageResult>() {
            @Override
            public MessageResult call() {
                // Requests at most 15 messages per call and runs off the UI thread through
                // ThreadHelp.async.
                return PeachDataApi.fetchMessageFlowFromRemote(getContext(), sessionId, lastTime, 15);
            }
        }).subscribe(new Consumer<MessageResult>() {
            @Override
            public void accept(MessageResult result) throws Exception {
                // A null result leaves isForbid as it was. A non-null result overwrites it, and a
                // true value shows the forbid toast on every fetch.
                if (result!=null) {
                    isForbid = result.success;
                }
                if(isForbid){
                    CustomToast.showTextImmediately(AppUtil.getApplication(),getResources().getString(R.string.forbid_tips));
                }
                if (isCursorLoad) {
                    L.debug(this, "handleNetLoadResult ");
                    if (mIsLoading) {
                        mIsLoading = false;
                    }
                    if (mIsRefresh) {
                        mIsRefresh = false;
                    }
                } else {
                    L.debug(this, "handleMoreLoadResult ");
                }
            }
        });
    }

    /**
     * Static, so it can be called without an instance. It runs on the UI thread and does nothing
     * if no sender was ever created or if the sender has been collected.
     */
    public static void stopRecord() {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSenderWeak != null && mSenderWeak.get() != null) {
                    mSenderWeak.get().stopRecording();
                }
            }
        });
    }

    /**
     * The header row is the "loading older messages" indicator that setLoadStatus toggles, and it
     * starts hidden. Because of this header, every adapter position is offset by one in the list.
     */
    @Override
    public void initList() {
        mMoreView = View.inflate(getActivity(), R.layout.module_conversation_progress, null);
        mListView.removeAllViewsInLayout();
        mListView.addHeaderView(mMoreView);
        mListView.setOnItemLongClickListener(new ItemLongClickListener());
        mListView.setOnScrollListener(new ScrollListener());
        mMoreView.setVisibility(View.GONE);
    }

    @Override
    public void initAdapter() {
        mAdapter = new PeachMessageListAdapter(getActivity(), mSender);
    }

    @Override
    public void setActionBar() {
        initActinBarTitle();
        setActionBarFreshMode();
        // The button id 0x00 matches REPORT, so a tap on it reaches onActionClick with that id.
        mActionBarHelper.addActionButton(0x00, R.string.report_peach);
    }

    private void initActinBarTitle() {
        try {
            mActionBarHelper.setTitle(ResUtil.getString(R.string.peach_message_list));
        } catch (Exception e) {
            L.error(e);
        }
    }

    /**
     * Clears the foreground flag and cancels any pending playback resume. Stopping the player is
     * wrapped so that an exception, such as no player, is only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsForground = false;
        if (mResumePlayRunnable != null) {
            mHandler.removeCallbacks(mResumePlayRunnable);
        }
        try {
            ((PeachMessageListAdapter) mAdapter).getMediaPlayer().stop();
        } catch (Exception e) {
            L.error(e);
        }
    }

    /**
     * Static flag set when the recording popup is dismissed while the chat activity is not in the
     * foreground. It is shown and cleared by the next onResume of any instance.
     */
    private static boolean recordFail;

    @Override
    public void onResume() {
        super.onResume();

        // Reports the session as read on every resume, not only the first one.
        PeachDataApi.reportSessionReadAsync(getActivity(), mSessionId, mFriendId);
        mIsForground = true;
        if (recordFail) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.send_voice_fail);
            recordFail = false;
        }

    }

    /**
     * Opens the chat screen for the current friend with the given message and finishes the host
     * activity. It does nothing when the fragment is detached.
     */
    private void toMessage(String msg) {
        Activity activity = getActivity();
        if (null != activity) {
            MessageFragment.getPostCard(mFriendId, msg).navigate(activity);
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug(this, "peach message on destory");
        // Sets the chat activity's foreground flag, unregisters the proximity listener registered
        // in onCreate, and asks PeachDataApi to update this session.
        MessageActivity.setIsForeground(true);
        MediaManager.unregisterProximitySensor(getActivity(), mSensorLisenter);

        PeachDataApi.updateSessionAsync(mSessionId);
    }

    /**
     * The base fragment's cursor, network and more-page loader hooks return null or do nothing
     * here. List data comes from observePeachDao, and fetches go through requestPeachMessages.
     */
    @Override
    protected Loader<Cursor> getCursorLoader(Bundle args) {
        return null;
    }

    @Override
    protected void handleCursorLoadResult(Cursor cursor) {
        // do nothing
    }

    @Override
    protected Loader<HashMap<String, Object>> getNetLoader(Bundle args) {
        return null;
    }

    @Override
    protected void handleNetLoadResult(HashMap<String, Object> data) {
    }

    @Override
    protected Loader<HashMap<String, Object>> getMoreLoader(Bundle args) {
        return null;
    }

    @Override
    protected void handleMoreLoadResult(HashMap<String, Object> data) {
        L.debug(this, "handleMoreLoadResult");
    }

    /**
     * Reads a per-session counter and stores it plus one, then returns true only when the old
     * value was 0 and sending is not forbidden. Example: the first call reads 0, writes 1 and
     * returns true; the second reads 1 and returns false. The counter also grows while sending is
     * forbidden.
     */
    boolean needPeachMessageTip() {
        int time = PrefHelper.getInt2(mSessionId + "peachmessage", 0);
        PrefHelper.putInt2(mSessionId + "peachmessage", time + 1);
        return time < 1 && !isForbid;
    }


    /**
     * false shows the loading header and true hides it.
     */
    @Override
    protected void setLoadStatus(boolean isFinish) {
        if (isFinish) {
            mMoreView.setVisibility(View.GONE);
        } else {
            mMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages in older messages when the list is scrolled to its top. loadingMore prevents repeated
     * requests until the item count grows beyond the count recorded when the request was made.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        boolean loadingMore = false;
        int lastTotalCount = 0;


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * The more-pages flag is read from preferences under the session id, the session token and
         * a fixed suffix. It defaults to false, so no paging happens until a true value has been
         * stored.
         */
        boolean hasMoreMessages() {
            boolean hasMore = PrefHelper.getBoolean2(mSessionId + Utils.getSessionToken(getActivity()) + "peach_message_hasmore", false);
            return hasMore;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean hasMore = hasMoreMessages();
            boolean goTop = firstVisibleItem == 0;
            // The total includes the header row. For example, 11 rows give 11 - 10 = 1 > 0, which
            // allows paging, while 10 rows do not.
            boolean enoughItem = totalItemCount - 10 > 0;
            L.debug(this, "onScroll session " + hasMore + "," + goTop + "," + enoughItem + "," + loadingMore);
            L.debug(this, "onScroll session " + totalItemCount + "," + firstVisibleItem + "," + visibleItemCount);
            if (!loadingMore && goTop && hasMore && enoughItem) {
                loadingMore = true;
                lastTotalCount = totalItemCount;
                setLoadStatus(false);
                // The adapter's first (oldest) item supplies the timestamp sent as lastTime, so a
                // non-zero value marks a paging request in requestPeachMessages.
                PeachMessageEntity last = (PeachMessageEntity)mAdapter.getItem(0);
                long timeStamp = last.getTimestamp();
                requestPeachMessages(mSessionId, timeStamp);
            } else {
                // The guard is released once the total grows past the count recorded at request
                // time, for example from 16 to 31 rows after a 15-message page.
                if (loadingMore && lastTotalCount < totalItemCount) {
                    loadingMore = false;
                }
                // Whenever the top is visible but no request is started, the loading header is
                // hidden.
                if (goTop) setLoadStatus(true);
            }
        }
    }

    private class ItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A long press on the header row returns false, so the list's default handling applies
            // to it.
            if (position < mListView.getHeaderViewsCount()) {
                return false;
            }
            // The header count is subtracted to turn the list position into an adapter index.
            PeachMessageEntity messageItem = (PeachMessageEntity) mAdapter.getItem(position - mListView.getHeaderViewsCount());
            String cons = messageItem.getUrl();
            // A resend dialog is offered only for messages that are read and whose url field
            // equals "fail". The entity's source, payload, status code and user id fill the resend
            // info's content, voice id, voice time and local id.
            if (messageItem.isRead() && StringUtils.isEqual(cons, "fail")) {
                CustomDialog dialog = new CustomDialog(getActivity());
                String[] items = {getString(R.string.conversation_resend_message)};
                final MessageSender.MessageInfo info = new MessageSender.MessageInfo();
                info.conversationId = mSessionId;
                info.messageType = messageItem.getType();
                info.content = messageItem.getSource();
                info.voiceMsgId = messageItem.getPayload();
                info.voiceTime = messageItem.getStatusCode();
                info.localId = NumberUtils.parseLong(messageItem.getUserId());
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first and only item, resend, does anything.
                        switch (which) {
                            case 0:
                                mSender.resendMessage(info);
                                break;
                            default:
                                break;
                        }
                    }
                };
                dialog.setItems(items, listener);
                dialog.show();
            }
            // The long press is consumed even when no dialog is shown.
            return true;
        }
    }
}
