/*
 * Drives a chat input bar made of a text box, an expression panel with paged emoji and
 * sticker-pack tabs, a pop-up function menu and a press-to-speak recorder. Views come from a
 * layout or ViewStub handed to setLayoutView and are bound only on the next prepareInput or
 * enterEditMode. From then on, six Stateable objects switched through changeState decide which
 * panel, keyboard and button face is shown. Sends run through AsyncTasks that store the outgoing
 * message on the UI thread, call the send API in the background and report the outcome to a
 * listener. Sticker buy, presend and download results come back through the PaperTask listener
 * methods, which update per-pack maps and adapter beans and then reselect a tab to redraw.
 */
package com.netease.huatian.module.msgsender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.base.recorderlib.recorder.RecordHelper;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordDataListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ViewUtils;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONGroupMessage;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.ask.bean.JSONChatUpResponse;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.PaperItem;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.publish.PeachDataApi;
import com.netease.huatian.module.square.group.GroupHelper;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CoRViews.CoRHorizontalScrollView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the click listener for its own guider, smile, counter and edit views, and as the
 * back-press handler that closes open panels. It is also the PaperTask listener and paper-click
 * target that the sticker adapters call back into.
 */
public class MessageSender implements View.OnClickListener, OnBackPressedListener, PaperTask.PaperListener, PaperTask.PaperClickListener {

    private final String TAG = MessageSender.class.getName();

    /**
     * One input-bar mode. onEnter lays out the views when changeState makes the mode current, and
     * onSend handles a send in that mode. switchTo takes one of IDLE, GUIDER, EXPRESSION,
     * GUIDER_R, SHOW_INPUT or SPEAK and moves to the matching state.
     */
    public interface Stateable {
        public void onEnter();

        public void onSend();

        public void switchTo(int tab);
    }

    /**
     * Shared base for the six states. It supplies the typed-text send path and the switchTo
     * dispatch, which maps a tab constant to its state through changeState. A tab value outside
     * the six constants leaves the state unchanged.
     */
    abstract class StateL1 implements Stateable {
        @Override
        public void onEnter() {
            "".equals(editText.getText().toString());
        }

        @Override
        public void onSend() {
            // An empty or null box sends nothing and is left as it is.
            String message = getInputText();
            if (!isNotEmpty(message)) {
                return;
            }

            // Text that SenderHelper judges blank is not sent. A throttled toast is shown and the
            // box is cleared.
            if (SenderHelper.isBlank(message)) {
                CustomToast.showThrottledShortText(context, context.getString(R.string.conversation_illegal_message_toast));
                editText.setText("");
                return;
            }
            // The text returned by appendDeviceInfo replaces message, so the emoji check, the copy
            // below and the stored content all use the extended text.
            message = senderHelper.appendDeviceInfo(message, messageInfo);

            if (TextSpanEngine.getInstance(context).containsEmoji(message)) {
                AnchorUtil.report(context, "snd_emjoi", "snd_emjoi");
            }

            // isConversation comes from the create flag or from setFromChat. Here it only picks
            // which of the two send events is reported.
            if (isConversation) {
                AnchorUtil.report(context, "snd_conv", "snd_conv");
            } else {
                AnchorUtil.report(context, "snd_qk_conv", "snd_qk_conv");
            }

            // A fresh MessageInfo is sent rather than messageInfo itself, because
            // SendMessageTask.onPreExecute rewrites content, and for group messages localId, on
            // the object it is given. Copying keeps the sender's shared messageInfo unchanged.
            // Fields not copied here, such as senderId, keep their defaults in the sent copy.
            MessageInfo sendingMessageInfo = new MessageInfo();
            sendingMessageInfo.conversationId = messageInfo.conversationId;
            sendingMessageInfo.content = message;
            sendingMessageInfo.targetUserId = messageInfo.targetUserId;
            sendingMessageInfo.parentId = messageInfo.parentId;
            sendingMessageInfo.messageType = messageInfo.messageType;
            sendingMessageInfo.chatFrom = messageInfo.chatFrom;
            sendingMessageInfo.chatSource = messageInfo.chatSource;
            sendingMessageInfo.ownerId = messageInfo.ownerId;
            sendingMessageInfo.sourceTagOne = messageInfo.sourceTagOne;
            sendingMessageInfo.sourceTagTwo = messageInfo.sourceTagTwo;
            sendingMessageInfo.groupId = messageInfo.groupId;

            // AsyncTask.execute runs onPreExecute synchronously on this thread, so the local
            // insert happens before the box is cleared on the next line. The text was already
            // copied into the MessageInfo, so clearing afterwards loses nothing.
            new SendMessageTask(context, sendingMessageInfo).execute(new String[]{""});
            editText.setText("");
            markPrefShown();
        }

        /**
         * States that override switchTo first tidy their own views, for example by hiding the
         * expression panel or the guider, and then call this dispatch.
         */
        @Override
        public void switchTo(int tab) {
            L.info(this, "state idle to " + tab);
            if (tab == GUIDER) {
                changeState(stateGuider);
            } else if (tab == EXPRESSION) {
                changeState(stateExpression);
            } else if (tab == GUIDER_R) {
                changeState(stateGuiderR);
            } else if (tab == IDLE) {
                changeState(stateIdle);
            } else if (tab == SPEAK) {
                changeState(stateSpeak);
            } else if (tab == SHOW_INPUT) {
                changeState(stateShowInput);
            }
        }
    }

    /**
     * Resting mode: the expression panel and guider are closed and the guider shows its closed
     * icon. updateEditButton picks the send or voice face from the text and isConversation.
     */
    class StateIdle extends StateL1 {
        @Override
        public void onEnter() {
            L.info(this, "input StateIdle changeFace()");
            super.onEnter();
            setExpressionVisible(false);
            guiderLayout.setVisibility(View.GONE);
            // The voice listener set here is replaced straight away when updateEditButton chooses
            // send. The final listener therefore depends on isConversation and on whether the box
            // holds text.
            editButton.setOnClickListener(voiceSwitchListener);
            guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
            updateEditButton();
            // groupMsgIdListener is told false in idle, speak and guider-R modes, and true when
            // the input, expression or guider panel is up.
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(false);
            }
        }

        @Override
        public void switchTo(int tab) {
            super.switchTo(tab);
        }
    }

    /**
     * Voice mode: the edit button becomes the keyboard switch and the keyboard is hidden. The
     * press-to-speak strip itself is shown by voiceSwitchListener, not here.
     */
    public class StateSpeak extends StateL1 {
        @Override
        public void onEnter() {
            if (isExpressionVisible()) {
                setExpressionVisible(false);
            }
            editButton.setOnClickListener(keyboardSwitchListener);
            hideKeyboard();
            super.onEnter();
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(false);
            }
        }

        @Override
        public void onSend() {

            // StateL1.onSend would also return on empty text; this check just skips the call when
            // the box is empty.
            if (editText.getText().length() > 0) {
                super.onSend();
            }
        }

        @Override
        public void switchTo(int tab) {
            L.info(this, "speak to " + tab);
            super.switchTo(tab);
        }
    }

    /**
     * Keyboard mode: shows the text box and edit button, hides the voice strip and guider, and
     * raises the soft keyboard after a short delay.
     */
    class StateShowInput extends StateL1 {
        @Override
        public void onEnter() {
            L.info(this, "input StateShowInput changeFace()");
            super.onEnter();
            if (editText.getVisibility() == View.GONE) {
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
            }
            editButton.setVisibility(View.VISIBLE);
            voiceButtonContainer.setVisibility(View.GONE);
            if (guiderLayout.getVisibility() == View.VISIBLE) {
                guiderLayout.setVisibility(View.GONE);
            }
            if (isExpressionVisible()) {
                // Setting SWITCH_DIRECTION_INPUT and clearing mFromExpressionEnabled makes the
                // non-conversation layout listener skip the first downward layout change while the
                // expression panel closes, instead of collapsing the bar.
                mSwitchDirection = SWITCH_DIRECTION_INPUT;
                setExpressionVisible(false);
                mFromExpressionEnabled = false;
            }
            // The keyboard toggle is posted 100 ms later so it follows the view changes made
            // above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleSoftInput();
                }
            }, 100);
            // The click that starts a switch sets mSwitchAction, and the conversation layout
            // listener ignores layout changes while it is set. Clearing it 500 ms after entering
            // means the keyboard's own resize during the switch does not trigger a second state
            // change.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSwitchAction = false;
                }
            }, 500);
            guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(true);
            }
        }


        @Override
        public void switchTo(int tab) {
            L.info(this, "state input to " + tab);
            super.switchTo(tab);
        }
    }

    /**
     * Expression mode: hides the keyboard and the voice strip. After 100 ms it shows the
     * expression panel, building the tabs on first use, and after 200 ms it selects tab 0, the
     * emoji page.
     */
    public class StateExpression extends StateL1 {
        @Override
        public void onEnter() {
            L.info(this, "input StateExpression changeFace()");
            super.onEnter();
            editText.setVisibility(View.VISIBLE);
            setVoiceMode(false);
            if (guiderLayout.getVisibility() == View.VISIBLE) {
                guiderLayout.setVisibility(View.GONE);
            }
            // With mExpEnterEnabled false, the non-conversation layout listener skips the first
            // downward change seen while the panel is still hidden.
            mExpEnterEnabled = false;
            hideKeyboard();
            // When the panel is already showing, only tab 0 is reselected. The direction flag and
            // the mSwitchAction reset are left untouched.
            if (!isExpressionVisible()) {
                mSwitchDirection = SWITCH_DIRECTION_EXPRESSION;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setExpressionVisible(true);
                        guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
                        updateEditButton();
                    }
                }, 100);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mSwitchAction = false;
                    }
                }, 500);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At 200 ms this runs after the 100 ms show, so the tab views and paperItems
                    // built by initExpressionTabs exist when selectTab reads them.
                    selectTab(0);
                }
            }, 200);
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(true);
            }
        }

        @Override
        public void switchTo(int tab) {
            L.info(this, "state expression to " + tab);
            // Leaving expression mode hides the panel before the target state's onEnter runs.
            setExpressionVisible(false);
            super.switchTo(tab);
        }
    }

    /**
     * Entered from the edit_voice click after the voice strip has been shown. It hides the
     * keyboard, and if the expression panel was open it hides the whole bar.
     */
    public class StateGuiderR extends StateL1 {
        @Override
        public void onEnter() {
            if (isExpressionVisible()) {
                // contentView is the whole inflated input bar, not just the expression panel.
                contentView.setVisibility(View.GONE);
            }
            hideKeyboard();
            super.onEnter();
            guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(false);
            }
        }

        @Override
        public void onSend() {
            if (editText.getText().length() > 0) {
                super.onSend();
            }
        }

        @Override
        public void switchTo(int tab) {
            L.info(this, "guiderr to " + tab);
            super.switchTo(tab);
        }
    }

    /**
     * Function-menu mode: hides the keyboard, the voice strip and the expression panel, then after
     * 100 ms opens guiderLayout with the open icon.
     */
    public class StateGuider extends StateL1 {
        @Override
        public void onEnter() {
            L.info(this, "input StateGuider changeFace()" + guiderLayout.getVisibility());
            super.onEnter();
            hideKeyboard();
            setVoiceMode(false);
            if (isExpressionVisible()) {
                setExpressionVisible(false);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Visibility is tested again when the delayed step runs, so a guider that is
                    // already open keeps its icon and button.
                    if (guiderLayout.getVisibility() != View.VISIBLE) {
                        guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_open_selector);
                        guiderLayout.setVisibility(View.VISIBLE);
                        updateEditButton();
                    }
                }
            }, 100);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSwitchAction = false;
                }
            }, 500);
            if (groupMsgIdListener != null) {
                groupMsgIdListener.onStateChanged(true);
            }
        }

        @Override
        public void onSend() {
            if (editText.getText().length() > 0) {
                super.onSend();
            }
        }

        @Override
        public void switchTo(int tab) {
            L.info(this, "state guider to " + tab);
            // Leaving guider mode closes the menu before the target state's onEnter runs.
            guiderLayout.setVisibility(View.GONE);
            super.switchTo(tab);
        }
    }


    /**
     * Root folder for downloaded sticker packs. A pack with id P is read from PAPER_ROOT_PATH +
     * "P/P".
     */
    public static final String PAPER_ROOT_PATH = Constant.tempDirPath;
    /**
     * Character limit applied by textWatcher, which trims anything longer. SendMessageTask
     * separately cuts its prefixed text at a literal 500.
     */
    public static int MAX_TEXT_LENGTH = 500;
    /**
     * Values of mSwitchDirection. They tell the non-conversation layout listener which panel
     * switch is in progress.
     */
    private static int SWITCH_DIRECTION_NONE = 0;
    private static int SWITCH_DIRECTION_INPUT = 1;
    private static int SWITCH_DIRECTION_EXPRESSION = 2;
    // targets of Stateable.switchTo
    private static final int IDLE = 0;
    private static final int GUIDER = 1;
    private static final int EXPRESSION = 2;
    private static final int GUIDER_R = 3;
    private static final int SHOW_INPUT = 4;
    private static final int SPEAK = 5;
    // values of inputState
    private static final int UNKNOWN = -1;
    private static final int INPUT = 0;
    /**
     * prepareInput and enterEditMode set INPUT and hideKeyboardAndCollapse sets COLLAPSED. UNKNOWN
     * holds only until the first of these calls.
     */
    private static final int COLLAPSED = 1;
    /**
     * Bound by initViews. initFunctionPopup replaces its content with the function menu, and the
     * guider state toggles its visibility.
     */
    public FrameLayout guiderLayout;
    public View bottomView;
    /**
     * Set by initFunctionPopup. updateHeartFlowerVisibility does nothing until that has run.
     */
    public RelativeLayout heartFlowerLayout;
    // states
    private final Stateable stateIdle = new StateIdle();
    private final Stateable stateGuider = new StateGuider();
    private final Stateable stateExpression = new StateExpression();
    private final Stateable stateShowInput = new StateShowInput();
    private final Stateable stateGuiderR = new StateGuiderR();
    private final Stateable stateSpeak = new StateSpeak();
    /**
     * Stub given to setLayoutView. initViews inflates it once, and ensureInit then drops the
     * reference.
     */
    ViewStub vs;
    /**
     * Chat list given to setLayoutView. initViews copies it to chatListView and ensureInit then
     * clears this field.
     */
    ListView listView;
    View rootView;
    /**
     * Set by setLayoutView and cleared by ensureInit once initViews has run, so a later
     * setLayoutView call rebinds the views on the next input.
     */
    boolean pendingInit = false;// views are inflated lazily on first input
    /**
     * new Handler() binds to the looper of the constructing thread. Every delayed UI step, and the
     * empty messages posted by the send callbacks, run through it.
     */
    private Handler handler;
    private AvatarListener avatarListener;
    /**
     * When true, text sends go through MessageDataApi, with no local insert and no failure
     * marking. Set by setUseDataApi.
     */
    private boolean useDataApi = false;
    private String sourceTag;
    /**
     * While true, the conversation layout listener ignores layout changes.
     */
    private boolean isPaused = false;
    /**
     * When true, a non-zero failure code is not passed to onSendFailed. A code of 0 still is.
     */
    private boolean suppressFailureToast = false;
    /**
     * The constructor installs no-op listeners. Calls on this field and on
     * senderStateChangeListener have no null check, so their setters must be given non-null
     * listeners.
     */
    private MessageSendingStateListener messageStateListener;
    private OnSendClickIntercepter sendClickIntercepter;
    private SenderStateChangeListener senderStateChangeListener;
    // ui
    private ViewPager expressionPager;
    private LinearLayout tabContainer = null;
    private CoRHorizontalScrollView tabScrollView = null;
    private FriendlyEditText editText;
    private LinearLayout voiceButtonContainer;
    private ImageButton editButton;
    /**
     * Shows the remaining character count once the text wraps past three lines.
     */
    private TextView charCountView;
    private View charCountLayout;
    private View smileButton;
    private View contentView;
    private ImageView guiderImage;
    /**
     * Null until initViews calls changeState(stateIdle). The listeners that call currentState are
     * only bound just before that call.
     */
    private Stateable currentState;
    /**
     * Emoji pages, each holding up to 23 faces plus a delete entry, rebuilt by loadExpressions.
     */
    private ArrayList<List<Map<String, Object>>> expressionGroups;
    private View expressionView;
    private List<ImageButton> tabList;
    private ListView chatListView;
    /**
     * Scene passed to the three-argument create. Values 2 and 3 add a source prefix to plain
     * type-0 text in SendMessageTask; the default -1 adds none.
     */
    private int sourceScene = -1;
    private String chatSource;
    private OnIMMPopupListener immPopupListener;
    /**
     * Draft text keyed by the draft string passed to prepareInput. hideKeyboardAndCollapse stores
     * into it and initViews empties it.
     */
    private HashMap drafts;
    private int inputState = UNKNOWN;
    private SenderHelper senderHelper = new SenderHelper();
    private boolean isConversation = false;
    /**
     * Adapters by key: "peach" for the emoji pages, otherwise a paper id. Keeping them lets a
     * reselected tab reuse its adapter and bean.
     */
    private HashMap<String, PagerAdapter> pagerAdapters = new HashMap<String, PagerAdapter>();
    /**
     * Last known state per paper id, read by createPaperAdapter. DOWING survives there in place of
     * the state PaperManager would compute.
     */
    private HashMap<String, PaperExpressionPageAdapter.State> paperStates = new HashMap<String, PaperExpressionPageAdapter.State>();
    /**
     * Download percentage per paper id. createPaperAdapter uses 0 when an id is absent.
     */
    private HashMap<String, Integer> paperProgress = new HashMap<String, Integer>();
    /**
     * Index of the last selected tab. The PaperTask callbacks reselect it to redraw the page.
     */
    private int currentTab;
    /**
     * When false, only the emoji tab is built and tab clicks do nothing.
     */
    private boolean showExtraTabs = true;
    /**
     * Tab data in display order, copied from PaperManager in initExpressionTabs. Entry i matches
     * child i of tabContainer, and onDownloadFinish keeps the two in step when it moves a tab.
     */
    private List<PaperItem> paperItems;
    /**
     * Saved by onPresendFinish when a presend needs a coin top-up. buyPaper and presendPaper use
     * them and then reset them to empty strings.
     */
    private String pendingBuyPaperId, pendingPresendUserId;
    private boolean featureEnabled = false;

    /**
     * Host callback. voiceSwitchListener shows the voice strip only when it is set, and the
     * edit_voice click does nothing at all without it.
     */
    private View.OnClickListener voiceClickListener;
    private View.OnClickListener editClickListener;
    /**
     * Called after a function-menu icon has returned the bar to idle. It has no null check, so it
     * must be set before a menu icon can be tapped.
     */
    private View.OnClickListener functionClickListener;
    /**
     * 点击键盘按钮，回到文字输入
     */
    private View.OnClickListener keyboardSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state goes to idle first; 100 ms later the button faces are reset and the voice
            // strip is swapped back for the text box.
            currentState.switchTo(IDLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
                    editButton.setBackgroundResource(R.drawable.voice_selector);
                    setVoiceMode(false);
                }
            }, 100);
        }
    };

    /**
     * 点击语音按钮，切换到语音状态
     */
    private View.OnClickListener voiceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A send click reported by the interceptor stops the switch to voice.
            if (sendClickIntercepter != null && sendClickIntercepter.isSendClick()) {
                return;
            }
            currentState.switchTo(SPEAK);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
                    editButton.setBackgroundResource(R.drawable.keyboard_selector);
                    editButton.setOnClickListener(keyboardSwitchListener);
                    // The voice strip is shown and the host is told only when a voiceClickListener
                    // is set.
                    if (voiceClickListener != null) {
                        setVoiceMode(true);
                        voiceClickListener.onClick(editButton);
                    }
                }
            }, 100);
        }
    };
    /**
     * Send face of the edit button. After 100 ms it restores the text box in place of the voice
     * strip, then sends through the current state unless the box is empty.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sendClickIntercepter != null && sendClickIntercepter.isSendClick()) {
                return;
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    editButton.setBackgroundResource(R.drawable.voice_selector);
                    voiceButtonContainer.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
                    if (editText.getText() == null || editText.getText().length() == 0) {
                        return;
                    }
                    // When the conversation id equals the app key, the text is also passed to
                    // SenderHelper.sendFeedback before the normal send.
                    if (ConfigHelper.getAppKey().equals(getMessageInfo().conversationId)) {
                        senderHelper.sendFeedback(editText.getText().toString());
                    }
                    onSendClick();
                    // Outside the conversation page the bar collapses after each send.
                    if(!isConversation){
                        hideKeyboardAndCollapse();
                    }
                }
            }, 100);
        }
    };

    /**
     * Keeps the edit button's face in step with whether the box is empty, applies MAX_TEXT_LENGTH
     * and shows the remaining count for long text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private boolean beforeLeft = true; // whether the text was empty before this change

        @Override
        public void afterTextChanged(Editable s) {
            if (textChangeListener != null)
                textChangeListener.onEditableChanged(s);
            // The flag lets the length work run at most once per 50 ms. It also keeps the s.delete
            // below from re-entering this block, since editing s makes the EditText call
            // afterTextChanged again.
            if (mTextChangAllowed) {
                mTextChangAllowed = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTextChangAllowed = true;
                    }
                }, 50);
                // Example: with 510 characters, remainingCount is -10 and is clamped to 0, tooLong
                // is true, and characters 500 to 509 are deleted.
                int remainingCount = MAX_TEXT_LENGTH - s.length();
                boolean tooLong = s.length() > MAX_TEXT_LENGTH;
                if (remainingCount >= 0) {
                } else {
                    remainingCount = 0;
                }
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if (tooLong) {// 已经超过限定的字符数了
                    L.info(this,"up to limite "
                            + s.toString());
                    s.delete(MAX_TEXT_LENGTH, s.length());
                    CustomToast.showThrottledShortText(context, context
                            .getString(R.string.conversation_too_long_message_toast));
                }
                int editLineCount = 0;
                editLineCount = editText.getLineCount();
                L.debug(this,"line number : " + editLineCount);
                // Example: text wrapped to four lines with 420 characters shows the counter with
                // 80; at three lines or fewer the counter is hidden.
                if (editLineCount > 3) {
                    charCountLayout.setVisibility(View.VISIBLE);
                    charCountView.setText(String.valueOf(remainingCount));
                } else {
                    charCountLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records whether the box was empty just before this change, so onTextChanged reacts
            // only when the text crosses between empty and non-empty.
            if (s.length() == 0)
                beforeLeft = true;
            else
                beforeLeft = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first character typed switches to send. Removing the last character goes back to
            // voice in a conversation and stays on send elsewhere. Other edits leave the button
            // alone.
            if (s.length() != 0 && beforeLeft) {
                editButton.setBackgroundResource(R.drawable.send_selector);
                editButton.setOnClickListener(sendClickListener);
            } else if (s.length() == 0 && !beforeLeft) {
                if (isConversation) {
                    editButton.setBackgroundResource(R.drawable.voice_selector);
                    editButton.setOnClickListener(voiceSwitchListener);
                } else {
                    editButton.setBackgroundResource(R.drawable.send_selector);
                    editButton.setOnClickListener(sendClickListener);
                }
            }
        }
    };

    /**
     * Told of every edit before the 50 ms throttle check, so it sees changes that skip the length
     * work.
     */
    private TextChangeListener textChangeListener;
    /**
     * Send button used outside the conversation page, set by initViews and updateEditButton. After
     * 100 ms it sends if there is text, without the voice reset or the feedback copy.
     */
    private View.OnClickListener editSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_close_selector);
                    if (editText.getText() == null || editText.getText().length() == 0) {
                        return;
                    }
                    onSendClick();
                    if(!isConversation){
                        hideKeyboardAndCollapse();
                    }
                }
            }, 100);
        }
    };
    // message
    private MessageInfo messageInfo;
    /**
     * Shared recorder instance. startRecording registers this sender's three listeners on it each
     * time.
     */
    private RecordManager recorderManager = RecordManager.getInstance();
    // 录音计时器
    private RecordDataListener recordDataListener = new RecordDataListener() {

        @Override
        public void onData(final byte[] data, final int size) {
            // size is treated as milliseconds and capped at 60 seconds: 42500 gives 42. Anything
            // from 60000 up gives 60, which stops the recorder, releases audio focus and shows the
            // over-a-minute toast.
            final int seconds = Math.min(size / 1000, 60);
            if (seconds == 60) {
                recorderManager.stop();
                MediaManager.setAudioFocusState(context, false);
                CustomToast.showLongToast(context, R.string.record_more_than_1_minute);
            }

            // min is 0 or 1 because seconds is at most 60. Both parts are zero-padded before
            // formatting: 42 gives "00" and "42", and 60 gives "01" and "00".
            int min = seconds / 60;
            int sec = seconds % 60;
            String minStr = min > 9 ? String.valueOf(min) : "0" + String.valueOf(min);
            String secStr = sec > 9 ? String.valueOf(sec) : "0" + String.valueOf(sec);
            String timeStr = String.format(context.getResources().getString(R.string.audio_time),
                    minStr, secStr);
            if (recordStateListener != null)
                recordStateListener.updateTime(timeStr);
        }
    };
    private RecordSoundSizeListener recordSoundSizeListener = new RecordSoundSizeListener() {

        @Override
        public void onSoundSize(int size) {
            // Scales a 16-bit amplitude to a percentage with integer division: 32767 gives 100 and
            // 16384 gives 50.
            int volume = 100 * size / 32767;
            L.info(this, "update audio progress "
                    + volume);

            if (recordStateListener != null) {
                recordStateListener.updateVolume(volume);
            }
        }
    };
    private RecordResultListener recordResultListener = new RecordResultListener() {
        @Override
        public void onResult(File result, boolean stop) {
            if (recordStateListener != null) {
                recordStateListener.setRecordingVisibility(0);
                // Whole seconds from the recorder's duration. 2300 ms gives 2 and is passed on;
                // 1800 ms gives 1 and is dropped, as is any recording finished while
                // MessageActivity is not in the foreground.
                int intervalTime = recorderManager.getDuration() / 1000;
                if (intervalTime > 1 && MessageActivity.isForeground()) {
                    recordStateListener.onRecordFinished(
                            result.getAbsolutePath(), intervalTime);
                }
            }
        }
    };
    /**
     * Optional host UI for recording. Every recorder callback and touch step checks it for null.
     */
    private OnRecordStateListener recordStateListener;
    /**
     * Key under which hideKeyboardAndCollapse stores the current text. It is null unless
     * prepareInput was given a non-empty draft.
     */
    private String draftKey;


    /**
     * Pending microphone permission check. It is disposed when a new press starts, or when the
     * press ends or is cancelled before recording begins.
     */
    private Disposable disposable = null;

    /**
     * The inflate flag only sets isConversation. Views are bound later, through setLayoutView and
     * ensureInit.
     */
    public static synchronized MessageSender create(Context context, boolean inflate) {
        MessageSender sender = new MessageSender(context, inflate);
        return sender;
    }

    /**
     * sceneType becomes sourceScene, which is read when prefixing plain text in SendMessageTask.
     */
    public static synchronized MessageSender create(Context context, boolean inflate, int sceneType) {
        return new MessageSender(context, inflate, sceneType);
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * looper and throws without one.
     */
    private MessageSender(Context context, boolean inflate) {
        handler = new Handler();
        tabList = new ArrayList<ImageButton>();
        this.context = context;
        immPopupListener = new NullIMMPopupListener();
        messageStateListener = new NullMessageListener();
        senderStateChangeListener = new NullSenderStateChangeListener();
        drafts = new HashMap();
        isConversation = inflate;
        expressionGroups = new ArrayList<List<Map<String, Object>>>();
    }

    private MessageSender(Context context, boolean inflate, int sceneType) {
        this(context, inflate);
        sourceScene = sceneType;
    }


    private Context context;

    public void setReservedFlag(boolean useDataApi) {
    }

    public void setSenderStateChangeListener(SenderStateChangeListener listener) {
        senderStateChangeListener = listener;
    }

    /**
     * The listener is told first, and currentState is set before onEnter, so code running inside
     * onEnter already sees the new state. Passing the current state again re-runs its onEnter,
     * which the conversation layout listener relies on for the input state.
     */
    private void changeState(Stateable state) {
        senderStateChangeListener.onSenderStateChanged(state);
        currentState = state;
        state.onEnter();
    }

    /**
     * Outside a conversation the button is the send key. In a conversation it is voice when the
     * box is empty and send otherwise, matching textWatcher.
     */
    private void updateEditButton() {
        if (!isConversation) {
            editButton.setBackgroundResource(R.drawable.send_selector);
            editButton.setOnClickListener(editSendListener);
        } else {
            if (editText.getText().toString().length() == 0) {
                editButton.setBackgroundResource(R.drawable.voice_selector);
                editButton.setOnClickListener(voiceSwitchListener);
            } else {
                editButton.setBackgroundResource(R.drawable.send_selector);
                editButton.setOnClickListener(sendClickListener);
            }
        }
    }

    /**
     * 更新表情页指示点
     */
    private void updateExpressionIndicator(int position) {
        int child = ((LinearLayout) contentView.findViewById(R.id.expression_indicator))
                .getChildCount();
        for (int i = 0; i < child; i++) {
            if (i == position) {
                ((ImageView) ((LinearLayout) contentView.findViewById(R.id.expression_indicator))
                        .getChildAt(i))
                        .setImageResource(R.drawable.conversation_exp_indicator_select);
            } else {
                ((ImageView) ((LinearLayout) contentView.findViewById(R.id.expression_indicator))
                        .getChildAt(i))
                        .setImageResource(R.drawable.conversation_exp_indicator_normal);
            }
        }
    }

    /**
     * 载入表情，每页23个加一个删除键
     */
    private void loadExpressions(int array, int arrayName) {
        expressionGroups.clear();
        TypedArray arr = context.getResources().obtainTypedArray(array);

        String[] expressionName = context.getResources().getStringArray(arrayName);
        int total = arr.length();
        // Page count is total / 23 rounded up: 50 faces give 3 pages of 23, 23 and 4, each
        // followed by the delete entry. The name array must have at least as many entries as the
        // drawable array.
        int groupNum = total / 23 + ((total % 23 > 0) ? 1 : 0);
        for (int i = 0; i < groupNum; ++i) {
            List<Map<String, Object>> expressions = new ArrayList<Map<String, Object>>();
            int endindex = ((i + 1) * 23 < total) ? (i + 1) * 23 : total;
            for (int j = i * 23; j < endindex; ++j) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Each face map holds its drawable id and its name; the delete entry added after
                // the loop has only the image key.
                map.put("expressiong_image_key", arr.getResourceId(j, 0));
                map.put("array_expressions_string", expressionName[j]);
                expressions.add(map);
            }
            Map<String, Object> delMap = new HashMap<String, Object>();
            delMap.put("expressiong_image_key", R.drawable.ic_expression_delete_normal);
            expressions.add(delMap);
            expressionGroups.add(expressions);
        }
        // recycle returns the TypedArray to the framework, so arr must not be read after this.
        arr.recycle();
    }

    /**
     * Builds or refreshes the adapter for the paper tab at index. It reuses the cached adapter,
     * reloads image paths and labels each time, creates the bean only on first use, and recomputes
     * its state from PaperManager unless a download is running.
     */
    private PaperExpressionPageAdapter createPaperAdapter(int index) {
        String paperId = paperItems.get(index).getId();
        // Example: id P gives paperPath PAPER_ROOT_PATH + "P/P", and image paths are looked up
        // under that path plus a trailing slash.
        String paperPath = PAPER_ROOT_PATH + paperId + "/" + paperId;
        String paperProgressPath = paperPath + "/";
        String suffix = paperItems.get(index).getSuffix();
        PaperExpressionPageAdapter.State state;
        int progress;
        if (paperStates.containsKey(paperId)) {
            state = paperStates.get(paperId);
        } else {
            state = null;
        }

        if (paperProgress.containsKey(paperId) && paperProgress.get(paperId) != null) {
            progress = paperProgress.get(paperId);
        } else {
            progress = 0;
        }
        PaperExpressionPageAdapter pagerAdapter = (PaperExpressionPageAdapter) pagerAdapters.get(paperId);
        if (pagerAdapter == null) {
            pagerAdapter = new PaperExpressionPageAdapter(context, this, this);
            pagerAdapter.userId = messageInfo.conversationId;
            pagerAdapter.userName = messageInfo.senderId;
            // tabIndex is set only when the adapter is created. userId and userName are set again
            // on every show by showPaperPage.
            pagerAdapter.tabIndex = index;
        }
        List<String> imageUrls = PaperTask.getPaperPaths(paperProgressPath, suffix, paperItems.get(index).getPaperItemName(), context);

        paperItems.get(index).setItemList(imageUrls);
        pagerAdapter.imageUrls = imageUrls;

        String[] labels;
        labels = context.getResources().getStringArray(paperItems.get(index).getPaperItemName());
        paperItems.get(index).setArray(labels);
        pagerAdapter.labels = labels;

        pagerAdapters.put(paperId, pagerAdapter);

        PaperExpressionPageAdapter.PaperBean bean = pagerAdapter.getPaperBean();
        if (bean == null) {
            bean = new PaperExpressionPageAdapter.PaperBean();
            // unused is true when image paths were found on disk, that is, when the list is
            // non-empty.
            bean.unused = paperItems.get(index).getItemList() == null
                    || paperItems.get(index).getItemList().size() == 0 ? false : true;
            bean.vipLevel = PaperManager.getInstance().getPaperType(index);
            bean.productId = paperItems.get(index).getId();
            bean.productName = paperItems.get(index).getName();
            bean.price = PaperManager.getInstance().getTabTitle(bean.vipLevel);
            bean.detail = paperItems.get(index).getDetail();
            bean.imageResId = paperItems.get(index).getImageId();
            bean.previewResId = paperItems.get(index).getPreviewImageId();
            // unusedCount is the number of labels, which feeds the page count below.
            bean.unusedCount = paperItems.get(index).getArray().length;
            bean.progress = progress;
        }

        // presended is reset on every rebuild. downloaded follows whether the bean's vip level may
        // use the tab.
        bean.presended = false;
        bean.downloaded = PaperManager.getInstance().canUseTab(bean.vipLevel);
        // A running download keeps DOWING; any other state is recomputed from downloaded, unused
        // and the vip level.
        if (state != PaperExpressionPageAdapter.State.DOWING) {
            state = PaperManager.getInstance().getState(bean.downloaded, bean.unused, bean.vipLevel);
        }
        bean.state = state;
        bean.viewState = state;

        pagerAdapter.setPaperBean(bean);
        // count is the page total from PaperManager for the state, vip level and label count.
        // showPaperPage draws one indicator dot per page.
        pagerAdapter.count = PaperManager.getInstance().getPageCount(bean.state, bean.vipLevel, bean.unusedCount);
        return pagerAdapter;
    }

    /**
     * 展示普通表情页
     */
    private void showExpressionPage() {
        // The emoji pages are rebuilt every time tab 0 is selected, while the adapter stored under
        // "peach" is reused.
        loadExpressions(R.array.array_expressions_new_drawable,
                R.array.array_expressions_name);
        ExpressionPagerAdapter pagerAdapter = (ExpressionPagerAdapter) pagerAdapters.get("peach");
        if (pagerAdapter == null) {
            pagerAdapter = new ExpressionPagerAdapter(context, editText);
            pagerAdapters.put("peach", pagerAdapter);
        }
        pagerAdapter.setPages(expressionGroups);
        // An offscreen limit of 1 keeps one page built on each side of the visible one.
        expressionPager.setOffscreenPageLimit(1);
        expressionPager.setAdapter(pagerAdapter);

        ((LinearLayout) contentView.findViewById(R.id.expression_indicator)).removeAllViews();
        // One 6 dp dot per page with 5 dp side margins; the first dot starts selected.
        for (int i = 0; i < expressionGroups.size(); i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setImageResource(R.drawable.conversation_exp_indicator_select);
            } else {
                imageView.setImageResource(R.drawable.conversation_exp_indicator_normal);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DpAndPxUtils.dpToPx(5), 0, DpAndPxUtils.dpToPx(5), 0);
            // 改变大小
            layoutParams.height = DpAndPxUtils.dpToPx(6);
            layoutParams.width = DpAndPxUtils.dpToPx(6);
            imageView.setLayoutParams(layoutParams);
            ((LinearLayout) contentView.findViewById(R.id.expression_indicator)).addView(imageView, i);
        }
        expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                updateExpressionIndicator(index);
            }
        });
        // Leaves the pager on page 0 after the adapter change.
        refreshPager(expressionPager);
    }

    /**
     * 初始化输入区的view
     */
    private void initViews() {
        // A ViewStub is inflated only when no root view was given. With neither, the method
        // returns with nothing bound and currentState still null.
        if (rootView == null) {
            if (vs != null) {
                rootView = vs.inflate();
            }
        }
        if (rootView == null)
            return;
        rootView.getContext();
        contentView = rootView;
        charCountLayout = rootView.findViewById(R.id.char_count_layout);
        editText = (FriendlyEditText) rootView.findViewById(R.id.edit);
        editButton = (ImageButton) rootView.findViewById(R.id.edit_voice);
        ImageView recordAudioBgImg = (ImageView) rootView.findViewById(R.id.audio_bg);
        expressionPager = (ViewPager) rootView.findViewById(R.id.expression_pager);
        charCountView = (TextView) rootView.findViewById(R.id.char_count);
        expressionView = rootView.findViewById(R.id.expression);

        smileButton = rootView.findViewById(R.id.edit_smile);
        guiderImage = (ImageView) rootView.findViewById(R.id.guider);
        guiderLayout = (FrameLayout) rootView.findViewById(R.id.guider_layout);
        voiceButtonContainer = (LinearLayout) rootView.findViewById(R.id.press_to_speak);
        // The press-to-speak strip starts hidden and gets the touch handler that drives the
        // recorder.
        voiceButtonContainer.setVisibility(View.GONE);
        voiceButtonContainer.setOnTouchListener(new PressToSpeakListen());
        bottomView = rootView.findViewById(R.id.bottom);
        if (!isConversation) {// 非会话页面默认不显示语音功能
            guiderImage.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            editButton.setBackgroundResource(R.drawable.send);
            editButton.setOnClickListener(editSendListener);
        }
        // Outside a conversation, layout changes of the edit text detect the keyboard closing. The
        // mSwitchDirection flags let one expected change pass during a panel switch.
        if (!isConversation) {
            editText.setLayoutChangedListener(new FriendlyEditText.OnEditLayoutChangedListener() {
                @Override
                public void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    L.info(this, "bottom: "
                            + bottom + " oldBtm: " + oldBottom + " shouldHiden: "
                            + shouldHidenBottomArea(bottom));
                    // A bottom that grows and lands within 60 dp of the screen's bottom is read as
                    // the keyboard going away. An oldBottom of 0 means the first layout and is
                    // ignored.
                    if (oldBottom != 0 && bottom > oldBottom && shouldHidenBottomArea(bottom)) {
                        L.info(this, "mSwitchDirection: " + mSwitchDirection + " mFromExpEnable: "
                                + mFromExpressionEnabled + " " + mExpEnterEnabled);
                        if (mSwitchDirection == SWITCH_DIRECTION_NONE || mSwitchDirection == SWITCH_DIRECTION_INPUT) {
                            if (mSwitchDirection == SWITCH_DIRECTION_INPUT && !mFromExpressionEnabled) {
                                mFromExpressionEnabled = true;
                                return;
                            }
                            L.info(this, "onLayoutChanged: finish");
                            // isInputState is true only for COLLAPSED, so the bar collapses here
                            // when its state is INPUT or UNKNOWN.
                            if (!isInputState()) {
                                hideKeyboardAndCollapse();
                            }
                        }
                        // When entering expressions with the panel still hidden, the first such
                        // change is skipped; the second clears mExpEnterEnabled and resets the
                        // direction to NONE.
                        if (mSwitchDirection == SWITCH_DIRECTION_EXPRESSION) {
                            if (!isExpressionVisible()) {
                                if (!mExpEnterEnabled) {
                                    mExpEnterEnabled = true;
                                    return;
                                } else {
                                    isInputState();
                                    mExpEnterEnabled = false;
                                    mSwitchDirection = SWITCH_DIRECTION_NONE;
                                }
                            }
                        }
                    } else if (bottom < oldBottom) {
                        L.info(this, "input mSwitchDirection: up" + " mState_L1: " + currentState.getClass());
                    }
                }
            });
        } else {
            // In a conversation the same signal drives state changes instead of collapsing the
            // bar. The keyboard going down returns to idle, except in guider-R, and the keyboard
            // coming up moves idle to the input state.
            editText.setLayoutChangedListener(new FriendlyEditText.OnEditLayoutChangedListener() {
                @Override
                public void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    L.info(this, "input bottom: "
                            + bottom + " oldBtm: " + oldBottom + " shouldHiden: "
                            + shouldHidenBottomArea(bottom));
                    L.info(this, "input mState_L1: " + currentState.getClass());
                    // Ignores changes caused by the bar's own switching and any that arrive while
                    // the host is paused.
                    if (mSwitchAction || isPaused) {
                        L.info(this, "mswitchAction = " + mSwitchAction);
                        return;
                    }
                    if (oldBottom != 0 && bottom > oldBottom && shouldHidenBottomArea(bottom)) {
                        L.info(this, "input mSwitchDirection: down");
                        if (currentState != stateGuiderR) {
                            changeState(stateIdle);
                        }
                    } else if (bottom < oldBottom) {
                        L.info(this, "input mSwitchDirection: up" + " mState_L1: " + currentState.getClass());
                        if (currentState != stateExpression) {
                            // Input mode is re-entered only when the input method reports no
                            // active view, and guider-R hides the keyboard again. Expression and
                            // guider modes are left alone.
                            if (currentState == stateShowInput) {
                                if (!isImmActive()) {
                                    changeState(stateShowInput);
                                }
                            } else if (currentState != stateGuider) {
                                if (currentState == stateIdle) {
                                    changeState(stateShowInput);
                                } else if (currentState == stateGuiderR) {
                                    hideKeyboard();
                                }
                            }
                        }
                    }
                }
            });
        }
        // changeState runs last, after bindListeners, so the voice listener that bindListeners
        // sets is replaced by updateEditButton's choice.
        editText.getText().clear();
        chatListView = listView;
        bindListeners();
        drafts.clear();
        changeState(stateIdle);
    }

    /**
     * Runs initViews once per setLayoutView call, then drops the stub, root and list references;
     * the bound views remain in their own fields.
     */
    private void ensureInit() {
        if (pendingInit) {
            initViews();
            pendingInit = false;
            rootView = null;
            vs = null;
            listView = null;
        }
    }

    /**
     * Moves to page 1 and then to page 0 so the pager ends on page 0 after a new adapter. With a
     * single page ViewPager clamps 1 to 0, so both calls land on page 0.
     */
    private void refreshPager(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
    }

    // send message
    public void onSendClick() {
        // Delegates to the current state's onSend. currentState is null until initViews has run.
        currentState.onSend();
    }

    /**
     * Replaces any pending what-0 message on handler and reports state 1. Failure and success do
     * the same with what-codes 3 and 1 and states 2 and 3.
     */
    private void onSendStart() {
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        messageStateListener.onMessageStateChanged(null, 1);
    }

    private void onSendFailed(int result) {
        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
        messageStateListener.onMessageStateChanged(null, 2);
        // Network-type events are reported only for the "SiXin" chat source, and only for result 0
        // while a network is available: one event for Wi-Fi and another for any other connection.
        if (!"SiXin".equals(chatSource)) {
            return;
        }
        // 统计发送失败时的网络类型
        if (result == 0 && NetworkUtils.isNetworkAvailable(context)) {
            if (NetworkUtils.isWifi(context)) {
                AnchorUtil.report(context, "message_fail", "message_wifi");
            } else {
                AnchorUtil.report(context, "message_fail", "message_xg");
            }
        }
    }

    private void onSendSuccess() {
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        messageStateListener.onMessageStateChanged(null, 3);
    }

    public void setMessageStateListener(MessageSendingStateListener listener) {
        messageStateListener = listener;
    }

    public void setRecordStateListener(OnRecordStateListener listener) {
        recordStateListener = listener;
    }

    /**
     * Creates an empty MessageInfo on first call. The returned object is the sender's own, so
     * field writes by the caller change what later sends use.
     */
    public MessageInfo getMessageInfo() {
        if (messageInfo == null) {
            messageInfo = new MessageInfo();
        }
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo info) {
        messageInfo = info;
    }


    /**
     * Reads the row at the cursor's current position. type is stored as text and parsed, so a
     * non-numeric value throws NumberFormatException. Type 8 reads the voice fields, 7 the
     * location plus voice fields, 9 the image path, and any other type the text content.
     */
    public MessageInfo buildMessageInfo(String conversationId, Cursor data) {
        int localId = data.getInt(data.getColumnIndex("_id"));
        int type = Integer.parseInt(data.getString(data.getColumnIndex("type")));
        MessageInfo info = new MessageInfo();
        info.messageType = type;
        info.conversationId = conversationId;
        info.localId = localId;

        switch (type) {
            case 8:
                info.voiceMsgId = data.getString(data.getColumnIndex("voice_msg_id"));
                info.voiceTime = data.getInt(data.getColumnIndex("voice_time"));
                break;

            case 7:
                info.address = data.getString(data.getColumnIndex("address"));
                info.latitude = data.getString(data.getColumnIndex("latitude"));
                info.longitude = data.getString(data.getColumnIndex("longitude"));
                info.voiceMsgId = data.getString(data.getColumnIndex("voice_msg_id"));
                info.voiceTime = data.getInt(data.getColumnIndex("voice_time"));
                break;

            case 9:
                info.imagePath = data.getString(data.getColumnIndex("image_path"));
                break;

            default:
                info.content = data.getString(data.getColumnIndex("content"));
                break;
        }
        return info;
    }

    /**
     * A ViewStub still in a parent is kept to be inflated later. Anything else, including a stub
     * that has already left its parent, is used directly as the root. Binding waits for the next
     * prepareInput or enterEditMode.
     */
    public void setLayoutView(View inflate, ListView listview) {
        if (inflate instanceof ViewStub && inflate.getParent() != null) {
            vs = (ViewStub) inflate;
        } else {
            this.rootView = inflate;
        }
        this.listView = listview;
        pendingInit = true;
    }

    /**
     * Needs the views bound, because editText is null before initViews.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public void setSourceTag(String source) {
        sourceTag = source;
    }

    /**
     * Resends the stored message whose local row id is messageId. onPreExecute resets its stored
     * send state, doInBackground sends it by type, and onPostExecute reports the outcome and
     * clears the text box.
     */
    class ResendMessageTask extends AsyncTask<String, Void, HashMap<String, Object>> {
        private JSONGroupMessage.GroupMessageInfo groupMsgInfo;
        private Context context;
        private MessageInfo messageInfo;
        private long messageId;

        public ResendMessageTask(Context context, MessageInfo messageInfo, long messageId) {
            this.context = context;
            this.messageInfo = messageInfo;
            this.messageId = messageId;
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            int messageType = messageInfo.messageType;
            int response = 0;
            Uri temp;
            // Types 14 and 15 go through PeachDataApi with a peach-message URI, and group types
            // through GroupHelper. Every other type goes through MessageDataApi or MessageHelper
            // against its row in the message table.
            if (messageType != 15 && messageType != 14) {
                if (GroupHelper.isGroupMessageType(messageType)) {
                    temp = null;
                    JSONGroupMessage.JSONGroupSendRec rec = GroupHelper.sendGroupMessage(context, messageInfo, avatarListener,
                            groupMsgInfo, groupMsgIdListener);
                    // A null group reply returns 0 at once. A reply code other than "1" falls
                    // through to the shared failure handling with a response of 0.
                    if (rec == null) {
                        result.put("result", 0);
                        return result;
                    }
                    if (rec.code.equals(String.valueOf(1))) {
                        result.put("result", 1);
                        result.put("GroupMsg", rec.message);
                        return result;
                    }
                } else {
                    temp = ContentUris.withAppendedId(HuatianContentProvider.MessageTableColumns.messageListUri, messageId);
                    response = useDataApi ? MessageDataApi.sendTextMessage(context, messageInfo, avatarListener) : MessageHelper
                            .sendMessageWithApi(context, messageInfo, temp, avatarListener);
                }
            } else {
                temp = PeachMessageEntity.buildUri("insert", String.valueOf(messageId));
                response = PeachDataApi.sendAndStoreMessage(context, messageInfo, temp, avatarListener) ? 1 : 0;
            }

            // Only 1 counts as success. Any other code marks the stored message as failed, unless
            // useDataApi is set.
            if (response == 1) {
                result.put("result", response);
                return result;
            }

            if (!useDataApi) {
                if (messageType != 15 && messageType != 14) {
                    MessageHelper.markLocalMessageFailed(context, messageInfo, temp);
                } else {
                    PeachDataApi.markMessageFailed(messageInfo, temp);
                }
            }
            result.put("result", response);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Every return path in doInBackground puts "result", so the unboxing has a value to
            // read.
            int returnCode = (Integer) result.get("result");
            int messageType = messageInfo.messageType;
            if (returnCode == 1) {
                // Group messages report to groupMsgIdListener, with state 3 on success and 2 on
                // failure. Other messages go through onSendSuccess or onSendFailed.
                if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                    JSONGroupMessage.GroupMessageInfo msgInfo = (JSONGroupMessage.GroupMessageInfo) result.get("GroupMsg");
                    groupMsgIdListener.onGroupMessage(messageInfo, 3, msgInfo);
                } else {
                    onSendSuccess();
                }
            } else {
                if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                    //群消息failed
                    groupMsgIdListener.onGroupMessage(messageInfo, 2, null);
                } else if (returnCode != 0 && suppressFailureToast) {
                    ;
                } else {
                    //点对点消息failed
                    onSendFailed(returnCode);
                }
            }
            // The text box is cleared after each resend, whatever the outcome.
            editText.setText("");
        }

        @Override
        protected void onPreExecute() {
            int messageType = messageInfo.messageType;
            // Before the retry, peach types are marked as sent again through PeachDataApi, and
            // other types have their send state reset unless useDataApi is set.
            if ((messageType == 15 || messageType == 14)) {
                PeachDataApi.markMessageSentAsync(context, messageId);
            } else if (!useDataApi) {
                MessageHelper.resetMessageSendState(context, messageId);
            }
            // For a group message state 6 is reported, and the returned info is kept for
            // doInBackground to pass to GroupHelper.
            if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                groupMsgInfo = groupMsgIdListener.onGroupMessage(messageInfo, 6, null);
            } else {
                onSendStart();
            }
        }
    }

    /**
     * Sends a new message. onPreExecute prefixes, trims and stores it locally, doInBackground
     * sends it by type and marks it failed on error, and onPostExecute reports the result.
     */
    class SendMessageTask extends AsyncTask<String, Void, HashMap<String, Object>> {
        /**
         * Row URI created in onPreExecute. It stays null for group messages and for text sent with
         * useDataApi.
         */
        private Uri messageUri;
        private JSONGroupMessage.GroupMessageInfo groupMsgInfo;
        private Context context;
        private MessageInfo messageInfo;

        public SendMessageTask(Context context, MessageInfo messageInfo) {
            this.context = context;
            this.messageInfo = messageInfo;
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            int returnCode = 0;
            int messageType = messageInfo.messageType;
            if (messageType == 15 || messageType == 14) {
                returnCode = PeachDataApi.sendAndStoreMessage(context, messageInfo, messageUri, avatarListener) ? 1 : 0;
            } else if (GroupHelper.isGroupMessageType(messageType)) {
                JSONGroupMessage.JSONGroupSendRec rec = GroupHelper.sendGroupMessage(context, messageInfo, avatarListener,
                        groupMsgInfo, groupMsgIdListener);
                if (rec == null) {
                    result.put("result", 0);
                    return result;
                }
                // A group send returns here, with 1 only for reply code "1", so the failure
                // marking below never runs for group messages.
                result.put("result", rec.code.equals(String.valueOf(1)) ? 1 : 0);
                result.put("GroupMsg", rec.message);
                return result;
            } else if (useDataApi) {
                returnCode = MessageDataApi.sendTextMessage(context, messageInfo, avatarListener);
            } else {
                returnCode = MessageHelper.sendMessageWithApi(context, messageInfo, messageUri, avatarListener);
            }
            L.info(TAG, "SendMessageTask::method->doInBackground res: " + returnCode);
            if (returnCode == 1) {
                result.put("result", returnCode);
                return result;
            }

            // Peach types are marked failed through PeachDataApi, and other types through
            // MessageHelper unless useDataApi is set.
            if (messageType == 15 || messageType == 14) {
                PeachDataApi.markMessageFailed(messageInfo, messageUri);
            } else if (!useDataApi) {
                MessageHelper.markLocalMessageFailed(context, messageInfo, messageUri);
            }
            result.put("result", returnCode);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            int returnCode = (Integer) result.get("result");
            int messageType = messageInfo.messageType;
            if (returnCode == 1) {
                if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                    JSONGroupMessage.GroupMessageInfo msgInfo = (JSONGroupMessage.GroupMessageInfo) result.get("GroupMsg");
                    groupMsgIdListener.onGroupMessage(messageInfo, 3, msgInfo);
                } else {
                    onSendSuccess();
                }
            } else {
                if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                    groupMsgIdListener.onGroupMessage(messageInfo, 2, null);
                } else if (returnCode != 0 && suppressFailureToast) {
                    ;
                } else {
                    onSendFailed(returnCode);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            int messageType = messageInfo.messageType;
            if (messageType != 15 && messageType != 14) {
                if (!GroupHelper.isGroupMessageType(messageType)) {
                    // text messages get a prefix telling where the chat was started from
                    StringBuilder msgSources = new StringBuilder();
                    // Only plain type 0 gets a prefix: scene 2 prepends the radio string and scene
                    // 3 the search string. Other scenes add nothing.
                    if (messageType == 0) {
                        switch (sourceScene) {
                            case 2:
                                msgSources.append(context.getResources().getString(
                                        R.string.message_from_radio));
                                break;

                            case 3:
                                msgSources.append(context.getResources().getString(
                                        R.string.message_from_search));
                                break;

                            default:
                                break;
                        }
                    }
                    String text = msgSources.toString() + messageInfo.content;
                    // The cut is made after prefixing, so a 495-character message with a
                    // 10-character prefix loses its last 5 characters.
                    if (text.length() > 500) {
                        text = text.substring(0, 500);
                    }
                    messageInfo.content = text;
                    if (!useDataApi) {
                        // The row is inserted here on the UI thread, and its URI is kept for the
                        // background send and the failure marking.
                        messageUri = MessageHelper.insertMessage(context, text, messageInfo, null);
                    }
                }
            } else {
                messageUri = PeachDataApi.insertOutgoingMessage(messageInfo);
            }

            if (groupMsgIdListener != null && GroupHelper.isGroupMessageType(messageType)) {
                // A group message gets a localId one above the listener's last id, so "41" gives
                // 42, before state 1 is reported. getLastId must return a decimal integer string
                // or Integer.valueOf throws.
                Integer lastId = Integer.valueOf(groupMsgIdListener.getLastId());
                messageInfo.localId = lastId.intValue() + 1;
                groupMsgInfo = groupMsgIdListener.onGroupMessage(messageInfo, 1, null);
            } else {
                onSendStart();
            }
        }
    }

    /**
     * Stores the message carried by a chat-up reply. It succeeds only when the reply succeeded,
     * has a sender and its rich content was written; the callback then gets the result.
     */
    class sendChatUpMessageTask extends AsyncTask<String, Void, Boolean> {

        private Context context;

        private JSONChatUpResponse chatUpRes;
        private Action<Boolean> callback;


        public sendChatUpMessageTask(Context context, JSONChatUpResponse chatUpRes, Action<Boolean> callback) {
            this.context = context;
            this.chatUpRes = chatUpRes;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;
            if (chatUpRes.isSuccess()) {
                JSONUser fromUser = chatUpRes.fromUser;
                if (fromUser != null) {
                    success = sendRichContent(context, chatUpRes.message, fromUser, chatUpRes.toUser);
                }
            }
            return success;
        }

        /**
         * A missing message counts as success with nothing written, and empty rich content counts
         * as failure. The sending row is inserted first, and its result is passed to
         * insertReceivedMessage.
         */
        private boolean sendRichContent(Context context, JSONMessage richMessage, JSONUser fromUser, JSONUser toUser) {

            if (richMessage == null) {
                return true;
            }
            if (!TextUtils.isEmpty(richMessage.richContent)) {
                MessageHelper.insertReceivedMessage(context,
                        MessageHelper.insertSendingMessage(context, richMessage.richContent, fromUser.id, toUser.id),
                        richMessage, fromUser, toUser);
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                onSendSuccess();
            } else {
                // Failure is reported with code 0, which onSendFailed counts toward the
                // network-type events when the source is "SiXin".
                onSendFailed(0);
            }
            if (callback != null) {
                callback.execute(new Boolean[]{result});
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onSendStart();
        }


    }

    public void setSendClickIntercepter(OnSendClickIntercepter intercepter) {
        sendClickIntercepter = intercepter;
    }

    public void setImmPopupListener(OnIMMPopupListener listener) {
        immPopupListener = listener;
    }

    /**
     * Starts a buy for the paper saved in pendingBuyPaperId by a presend that needed a top-up,
     * then clears it. The result arrives at onBuyFinish.
     */
    public void buyPaper() {
        String[] productIds = new String[]{pendingBuyPaperId};
        PaperTask.BuyTask buyTask = new PaperTask.BuyTask(context, this, 0);
        buyTask.execute(productIds);
        pendingBuyPaperId = "";
    }

    /**
     * Retries the presend saved by onPresendFinish, using the pending paper and user ids, then
     * clears both.
     */
    public void presendPaper() {
        String[] productIds = new String[]{pendingBuyPaperId, pendingPresendUserId};
        PaperTask.PresendTask presendTask = new PaperTask.PresendTask(context, this, 0);
        presendTask.execute(productIds);
        pendingBuyPaperId = "";
        pendingPresendUserId = "";
    }

    public List<PaperItem> getPaperItems() {
        return paperItems;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    @Override
    public void onPresendStart(HashMap<String, Object> paramMap) {
        L.info(this, "onBeforePresend" + paramMap);
    }

    /**
     * Status 1 and 3 mark the paper's bean as presended, and 1 also reports the event and shows a
     * toast. Status 2 saves the ids and opens the coin top-up page, which needs the context to be
     * an Activity. Any code other than 1 shows the API error message, and the current tab is then
     * reselected to redraw.
     */
    @Override
    public void onPresendFinish(final HashMap<String, Object> paramMap) {
        int status = HashMapUtils.getInt(paramMap, "status", 0);
        int resultCode = HashMapUtils.getInt(paramMap, "code", -1);
        final String paperId = HashMapUtils.getString(paramMap, "paperId");
        final String toUserId = HashMapUtils.getString(paramMap, "toUserId");
        if (status == 1 || status == 3) {
            PaperExpressionPageAdapter pagerAdapter = (PaperExpressionPageAdapter) pagerAdapters.get(paperId);
            PaperExpressionPageAdapter.PaperBean bean = pagerAdapter.getPaperBean();
            bean.presended = true;
            pagerAdapter.setPaperBean(bean);
        }

        if (status == 1) {
            AnchorUtil.report(context, "presend_paper", "presend_paper");
            CustomToast.showThrottledShortToast(context, R.string.presend_success);
        } else if (status == 2) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String debt = HashMapUtils.getString(paramMap, "debt");
                    String productName = HashMapUtils.getString(paramMap, "productName");
                    String productPrice = HashMapUtils.getString(paramMap, "productPrice");
                    String balance = HashMapUtils.getString(paramMap, "balance");
                    String dealId = HashMapUtils.getString(paramMap, "dealId");
                    pendingBuyPaperId = paperId;
                    pendingPresendUserId = toUserId;
                    PayOrderHelper.openCoinListFromActivity((Activity) context, String.valueOf(debt), productName,
                            productPrice, balance, dealId, "charge_coin_normal");
                }
            });
        } else if (status == 3) {
            CustomToast.showThrottledShortToast(context, R.string.presend_success);
        }
        if (resultCode != 1)
            CustomToast.showThrottledShortText(context,
                    HashMapUtils.getString(paramMap, "apiErrorMessage"));
        switchTabLater(currentTab);
    }

    @Override
    public void onBuyStart(HashMap<String, Object> paramMap) {
        L.info(this, "onBeforeBuy" + paramMap);
    }

    /**
     * Status 1 or 3 sets the paper to UNDOWN, then marks its bean downloaded with state UNBUY when
     * the adapter exists. Status 1 also reports the event and shows a toast.
     */
    @Override
    public void onBuyFinish(final HashMap<String, Object> paramMap) {
        L.info(this, "onBuyResult" + paramMap);
        int status = HashMapUtils.getInt(paramMap, "status", 0);
        int resultCode = HashMapUtils.getInt(paramMap, "code", -1);
        final String productId = HashMapUtils.getString(paramMap, "paperId");
        if (status == 1 || status == 3) {
            setPaperState(HashMapUtils.getString(paramMap, "paperId"), PaperExpressionPageAdapter.State.UNDOWN);
            PaperExpressionPageAdapter pagerAdapter = (PaperExpressionPageAdapter) pagerAdapters.get(productId);
            if (pagerAdapter != null) {
                PaperExpressionPageAdapter.PaperBean bean = pagerAdapter.getPaperBean();
                bean.downloaded = true;
                bean.state = PaperExpressionPageAdapter.State.UNBUY;
                bean.viewState = bean.state;
                pagerAdapter.setPaperBean(bean);
            }
        }

        if (status == 1) {
            AnchorUtil.report(context, "buy_paper", "buy_paper");
            CustomToast.showThrottledShortToast(context, R.string.buy_success);
        }
        // Status 2 opens the coin top-up page. Unlike presend, no pending ids are kept for a
        // retry.
        if (status == 2) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String debt = HashMapUtils.getString(paramMap, "debt");
                    String productName = HashMapUtils.getString(paramMap, "productName");
                    String productPrice = HashMapUtils.getString(paramMap, "productPrice");
                    String balance = HashMapUtils.getString(paramMap, "balance");
                    String dealId = HashMapUtils.getString(paramMap, "dealId");
                    PayOrderHelper.openCoinListFromActivity((Activity) context, String.valueOf(debt), productName,
                            productPrice, balance, dealId, "charge_coin_normal");
                }
            });
        }
        if (resultCode != 1)
            CustomToast.showThrottledShortText(context,
                    HashMapUtils.getString(paramMap, "apiErrorMessage"));
        switchTabLater(currentTab);
    }


    /**
     * Puts the paper into DOWING at 0 percent and redraws the current tab. Its adapter must
     * already be cached.
     */
    @Override
    public void onDownloadStart(HashMap<String, Object> paramMap) {
        L.info(this, "onBeforDown" + paramMap);
        String paperId = HashMapUtils.getString(paramMap, "paperId");
        markPaperDownloading(paperId, 0);
    }


    /**
     * Records progress in the maps and the bean, then sets the adapter's progress bar on the
     * handler thread. An id with no cached adapter is ignored.
     */
    @Override
    public void onDownloadProgress(HashMap<String, Object> paramMap) {
        final String paperId = HashMapUtils.getString(paramMap, "paperId");
        final int progress = HashMapUtils.getInt(paramMap, "progress", 0);
        final PaperExpressionPageAdapter adapter = (PaperExpressionPageAdapter) pagerAdapters.get(paperId);
        if (adapter == null) {
            return;
        }
        PaperExpressionPageAdapter.PaperBean bean = adapter.getPaperBean();
        bean.progress = progress;
        bean.state = PaperExpressionPageAdapter.State.DOWING;
        bean.viewState = bean.state;
        bean.downloaded = true;
        paperStates.put(paperId, PaperExpressionPageAdapter.State.DOWING);
        paperProgress.put(paperId, progress);
        adapter.setPaperBean(bean);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = adapter.progressBar;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }


    @Override
    public void onDownloadFinish(HashMap<String, Object> paramMap) {
        String paperId = HashMapUtils.getString(paramMap, "paperId");
        // A download that failed, or whose archive was rejected or not unpacked, has no status 200
        // and gets the download-again page.
        if (HashMapUtils.getInt(paramMap, "status", 0) != 200) {
            setPaperState(paperId, PaperExpressionPageAdapter.State.DOWNFAIL);
            switchTabLater(currentTab);
            return;
        }
        // The pack is shown as usable only when its folder holds images of the expected kind: .gif
        // for packs PaperManager matches as VIP, .png otherwise. Without them the method stops
        // after setting SHOW.
        setPaperState(paperId, PaperExpressionPageAdapter.State.SHOW);
        String productId = HashMapUtils.getString(paramMap, "productId");
        String paperPath = PAPER_ROOT_PATH + productId + "/" + productId;
        if (PaperManager.getInstance().matchesVipPaper(productId)) {
            if (!PaperTask.hasPapers(paperPath, ".gif")) {
                return;
            }
        } else {
            if (!PaperTask.hasPapers(paperPath, ".png")) {
                return;
            }
        }
        AnchorUtil.report(context, "down_paper", "down_paper");
        // Records the pack as downloaded in a preference keyed by productId + "_stauts", with a
        // value built from the session token and productId.
        PrefHelper.putString3(productId + "_stauts", Utils.getSessionToken(context) + "alread_down"
                + productId);
        PaperExpressionPageAdapter pagerAdapter = (PaperExpressionPageAdapter) pagerAdapters.get(productId);
        if (pagerAdapter == null)
            return;
        PaperExpressionPageAdapter.PaperBean bean = pagerAdapter.getPaperBean();
        bean.unused = true;
        paperStates.put(productId, PaperExpressionPageAdapter.State.SHOW);
        bean.state = PaperExpressionPageAdapter.State.SHOW;
        bean.viewState = bean.state;
        pagerAdapter.setPaperBean(bean);
        // move the downloaded paper tab to the second place
        int index = 0;
        // The search starts at index 4 and keeps the last match. A match at 7, for example, moves
        // that tab to index 1 in both the tab views and paperItems and shifts tabs 1 to 6 one
        // place right; the new order is saved and tab 1 is selected.
        for (int i = 4; i < paperItems.size(); i++) {
            if (productId == null || !productId.equals(paperItems.get(i).getId()))
                continue;
            index = i;
        }
        if (index > 3) {
            View view = tabContainer.getChildAt(index);
            PaperItem oldItem = paperItems.get(index);
            ViewUtils.removeFromParent(view);
            paperItems.remove(index);
            tabContainer.addView(view, 1);
            paperItems.add(1, oldItem);
            tabScrollView.scrollTo(Utils.dipToPx(context, 20), 0);
            tabContainer.requestLayout();
            PaperManager.getInstance().savePaperItems(paperItems);
        }
        switchTabLater(1);
    }

    /**
     * 初始化表情tab
     */
    public void initExpressionTabs() {
        // Runs once; a non-null tabScrollView means the tabs are already built.
        if (tabScrollView != null) {
            return;
        }
        tabScrollView = (CoRHorizontalScrollView) contentView
                .findViewById(R.id.expression_tab_layout);
        tabContainer = (LinearLayout) contentView.findViewById(R.id.expression_tab);
        tabContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout peachView = (RelativeLayout) inflater.inflate(
                R.layout.base_paper_tab_image, null);
        tabContainer.addView(peachView);
        ImageButton imageBtn = (ImageButton) peachView.findViewById(R.id.imageButton);
        tabList.add(imageBtn);
        PaperManager.getInstance().restorePaperItems();
        // new ArrayList copies PaperManager's list, so the reordering in onDownloadFinish works on
        // this copy until it is saved back.
        paperItems = new ArrayList<>(PaperManager.getInstance().getPaperItems());
        tabList.get(0).setImageResource(paperItems.get(0).getNormaTabRes());
        if (showExtraTabs) {
            // With extra tabs, 12 paper tabs follow the emoji tab. The padding loop below reads
            // one button per paperItems entry, so the list must hold exactly 13 entries.
            for (int i = 1; i <= 12; i++) {
                RelativeLayout paperTabView = (RelativeLayout) inflater.inflate(
                        R.layout.base_paper_tab_image, null);
                ImageButton paperTabButton = (ImageButton) paperTabView
                        .findViewById(R.id.imageButton);
                tabContainer.addView(paperTabView);
                tabList.add(paperTabButton);
                tabList.get(i).setImageResource(paperItems.get(i).getNormaTabRes());
            }
        }
        for (int i = 0; i < paperItems.size(); i++) {
            tabList.get(i).setPadding(Utils.dipToPx(context, 14), Utils.dipToPx(context, 8), Utils.dipToPx(context, 14), Utils.dipToPx(context, 8));
            paperItems.get(i).setBackgroundTabRes(R.drawable.expression_tab_bg);
            tabList.get(i).setBackgroundResource(R.drawable.expression_tab_bg);
        }
        if (!showExtraTabs) {
            tabList.get(0).setBackgroundResource(R.drawable.module_msgsender_expression_tab_bg);
            tabList.get(0).setImageResource(R.drawable.module_msgsender_expression_tab_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tabList.get(0).setLayoutParams(params);
        }
        bindTabClicks();
    }

    /**
     * A tab click sets the pressed icon on the clicked button and normal icons on the others,
     * matching buttons by identity. selectTab then redraws every tab and the page.
     */
    private void bindTabClicks() {
        for (int i = 0; i < paperItems.size(); i++) {
            final ImageButton tabButton = (ImageButton) tabContainer.getChildAt(i).findViewById(R.id.imageButton);
            tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showExtraTabs) {
                        int selected = 0;
                        for (int j = 0; j < paperItems.size(); j++) {
                            ImageButton button = (ImageButton) tabContainer.getChildAt(j)
                                    .findViewById(R.id.imageButton);
                            if (button == tabButton) {
                                button.setImageResource(paperItems.get(j).getPressTabRes());
                                selected = j;
                            } else {
                                button.setImageResource(paperItems.get(j).getNormaTabRes());
                            }
                        }
                        selectTab(selected);
                    }
                }
            });
        }
    }

    /**
     * Puts a paper into DOWING with the given progress in both maps and its bean, then redraws.
     * The adapter must already be cached.
     */
    private void markPaperDownloading(String paperId, int progress) {
        PaperExpressionPageAdapter.State state = PaperExpressionPageAdapter.State.DOWING;
        paperStates.put(paperId, state);
        PaperExpressionPageAdapter adapter = (PaperExpressionPageAdapter) pagerAdapters.get(paperId);
        PaperExpressionPageAdapter.PaperBean bean = adapter.getPaperBean();
        bean.progress = progress;
        bean.state = state;
        bean.viewState = state;
        bean.downloaded = true;
        paperStates.put(paperId, state);
        paperProgress.put(paperId, progress);
        adapter.setPaperBean(bean);
        switchTabLater(currentTab);
    }

    /**
     * Sets both the logical and the view state on the cached adapter's bean and in paperStates.
     * The adapter must exist.
     */
    private void setPaperState(String paperId, PaperExpressionPageAdapter.State state) {
        PaperExpressionPageAdapter adapter = (PaperExpressionPageAdapter) pagerAdapters.get(paperId);
        PaperExpressionPageAdapter.PaperBean bean = adapter.getPaperBean();
        bean.state = state;
        bean.viewState = state;
        adapter.setPaperBean(bean);
        paperStates.put(paperId, state);
    }

    /**
     * 选中tab标签，并显示tab标签值对应的表情页
     */
    public void selectTab(final int tab) {
        LinearLayout tabContent = (LinearLayout) contentView.findViewById(R.id.expression_tab);
        int tabCount = tabContent.getChildCount();
        L.info(this,"onChangeTab tab = " + tab + "," + tabCount);
        // Each tab view gets its pressed or normal icon and background. Tab 0 then shows the emoji
        // pages, and any other tab the paper pages built by createPaperAdapter.
        for (int i = 0; i < tabCount; i++) {
            L.info(this,"onChangeTab tab = " + tab + "," + i);
            ImageButton imageBtn = (ImageButton) tabContent.getChildAt(i).findViewById(
                    R.id.imageButton);
            if (i == tab) {
                imageBtn.setImageResource(paperItems.get(i).getPressTabRes());
                imageBtn.setBackgroundResource(R.drawable.expression_tab_press);
            } else {
                imageBtn.setBackgroundResource(R.drawable.expression_tab_normal);
                imageBtn.setImageResource(paperItems.get(i).getNormaTabRes());
            }
        }
        currentTab = tab;
        if (tab == 0) {
            showExpressionPage();
        } else {
            try {
                showPaperPage(tab);
            } catch (JSONException e) {
                L.error(e);
            }
        }
    }

    /**
     * Posts selectTab to the handler so it runs on the handler's thread after the current work has
     * finished.
     */
    private void switchTabLater(final int tab) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectTab(tab);
            }
        });
    }

    // 显示除普通表情外的表情页
    private void showPaperPage(int index) throws JSONException {
        PaperExpressionPageAdapter pagerAdapter = createPaperAdapter(index);
        ((LinearLayout) contentView.findViewById(R.id.expression_indicator)).removeAllViews();
        int total = pagerAdapter.count;
        L.info(this,"conversation_exp_indicator pagenum =" + total);
        for (int i = 0; i < total; i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setImageResource(R.drawable.conversation_exp_indicator_select);
            } else {
                imageView.setImageResource(R.drawable.conversation_exp_indicator_normal);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Utils.dipToPx(context, 5), 0,
                    Utils.dipToPx(context, 5), 0);
            // 改变大小
            layoutParams.height = Utils.dipToPx(context, 6);
            layoutParams.width = Utils.dipToPx(context, 6);
            imageView.setLayoutParams(layoutParams);
            ((LinearLayout) contentView.findViewById(R.id.expression_indicator)).addView(imageView, i);
        }

        // A single page gets no indicator dots.
        if (total == 1) {
            ((LinearLayout) contentView.findViewById(R.id.expression_indicator)).removeAllViews();
        }

        // The click target and user fields are set on every show, so a changed messageInfo reaches
        // a cached adapter.
        pagerAdapter.clickListener = this;
        pagerAdapter.userId = messageInfo.conversationId;
        pagerAdapter.userName = messageInfo.senderId;
        expressionPager.setAdapter(pagerAdapter);
        expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                updateExpressionIndicator(index);
            }
        });
        refreshPager(expressionPager);
    }

    public void setIgnoreFailure(boolean boo) {
        suppressFailureToast = boo;
    }

    public void setUseDataApi(boolean use) {
        useDataApi = use;
    }

    /**
     * False before initViews, while expressionView is still null.
     */
    public boolean isExpressionVisible() {
        return expressionView != null && expressionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing the panel builds the tabs on first use. expressionView must be bound, because hiding
     * it has no null check.
     */
    public void setExpressionVisible(boolean visible) {
        if (visible && tabScrollView == null)
            initExpressionTabs();
        expressionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearInput() {
        if (editText != null)
            editText.setText("");
    }

    public boolean isEditingState() {
        return inputState == INPUT;
    }

    public boolean isDefaultState() {
        return inputState == UNKNOWN;
    }

    /**
     * True while the input or the expression panel is open.
     */
    public boolean isPanelShowing() {
        return isEditingState() || isExpressionVisible();
    }

    /**
     * True only when inputState is COLLAPSED.
     */
    public boolean isInputState() {
        return inputState == COLLAPSED;
    }

    public void updateHeartFlowerVisibility(int count) {
        if (heartFlowerLayout != null) {
            heartFlowerLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void onDraftRestored(boolean isdefault) {
    }

    private boolean isNotEmpty(String text) {
        return text != null && !"".equals(text);
    }

    /**
     * Opens the bar for typing and does nothing while already in INPUT. It binds the views on
     * first use, restores the draft stored under draft and toggles the keyboard. It tells the
     * popup listener to recalibrate when lineBottom is 0, and 500 ms later scrolls the chat list
     * so the touched row ends above the bar.
     */
    public void prepareInput(final int linePosition, int lineBottom,
                             String draft) {
        if (inputState == INPUT) {
            return;
        }
        ensureInit();
        messageStateListener.onMessageStateChanged(null, 4);
        contentView.setVisibility(View.VISIBLE);
        editText.requestFocus();
        draftKey = null;
        editText.setText("");
        if (draft != null && !"".equals(draft)) {
            Editable editable = (Editable) drafts.get(draft);
            L.debug(this,"prepare: " + editable);
            // An unknown key gives null, which empties the box and puts the cursor at 0.
            editText.setText(editable);
            editText.setSelection(editable == null ? 0 : editable.length());
            draftKey = draft;
            onDraftRestored(true);
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(
                    InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
        int headerViewCount = chatListView == null ? 0 : chatListView
                .getHeaderViewsCount();
        int position = chatListView == null ? 0 : chatListView
                .getFirstVisiblePosition();
        if (lineBottom == 0) {
            immPopupListener.onPopupChanged(true, true);
        } else {
            immPopupListener.onPopupChanged(true, false);
        }
        // scroll the touched line above the input area
        final View touchView;
        if (chatListView == null) {
            touchView = null;
        } else {
            touchView = chatListView.getChildAt(linePosition
                    + headerViewCount - position);
        }
        if (touchView != null) {
            final Rect rect = new Rect();
            touchView.getHitRect(rect);
            chatListView.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    Rect editTextRect = new Rect();
                    contentView.getHitRect(editTextRect);
                    L.info(this, " edit top: "
                            + editTextRect.top);
                    // Scrolls by the gap between the row's bottom and the bar's top over 300 ms; a
                    // positive gap moves the content up.
                    chatListView.smoothScrollBy(rect.bottom - editTextRect.top,
                            300);
                }
            }, 500);
        }
        inputState = INPUT;
    }

    /**
     * Same opening step as prepareInput, without draft handling, keyboard toggle or scrolling.
     */
    public void enterEditMode() {
        if (inputState == INPUT) {
            return;
        }
        ensureInit();
        messageStateListener.onMessageStateChanged(null, 4);
        contentView.setVisibility(View.VISIBLE);
        editText.requestFocus();
        inputState = INPUT;
    }

    /**
     * Rebuilds the function menu inside guiderLayout. Each icon returns the bar to idle and then
     * forwards the click to functionClickListener, and the gift entry is hidden when a group
     * listener is set. Needs the views bound.
     */
    public void initFunctionPopup() {
        guiderLayout.removeAllViews();
        View guiderMenuLayout = LayoutInflater.from(context).inflate(
                R.layout.base_edit_text_functions_popup_content_layout, guiderLayout, false);
        guiderLayout.addView(guiderMenuLayout);
        ImageView album = (ImageView) guiderMenuLayout.findViewById(R.id.album);
        ImageView location = (ImageView) guiderMenuLayout.findViewById(R.id.location);
        ImageView gift = (ImageView) guiderMenuLayout.findViewById(R.id.gift);
        if (groupMsgIdListener != null) {
            guiderMenuLayout.findViewById(R.id.giftLayout).setVisibility(View.GONE);
        }
        ImageView qaGame = (ImageView) guiderMenuLayout.findViewById(R.id.qa_game);
        ImageView heartFlower = (ImageView) guiderMenuLayout.findViewById(R.id.heart_flower);
        heartFlowerLayout = (RelativeLayout) guiderMenuLayout.findViewById(R.id.heart_flower_layout);
        View.OnClickListener clickListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(stateIdle);
                functionClickListener.onClick(v);
            }
        };
        album.setOnClickListener(clickListen);
        location.setOnClickListener(clickListen);
        qaGame.setOnClickListener(clickListen);
        gift.setOnClickListener(clickListen);
        heartFlower.setOnClickListener(clickListen);
    }

    public boolean isRecording() {
        return recorderManager.getState() == RecordHelper.RecordState.RECORDING;
    }

    /**
     * Stops the recorder, releases audio focus and restores the strip's idle background.
     */
    public void stopRecording() {
        recorderManager.stop();
        MediaManager.setAudioFocusState(context, false);
        voiceButtonContainer.setBackgroundResource(R.drawable.module_msgsender_voicebutton_bg);
    }

    public void hideKeyboard() {
        if (editText == null)
            return;
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),
                        0);
    }

    /**
     * Hides the keyboard at once. After 300 ms it closes the expression panel, marks the bar
     * COLLAPSED, saves the draft, returns to idle and reports state 5; outside a conversation the
     * whole bar is also hidden.
     */
    public void hideKeyboardAndCollapse() {
        if (editText == null)
            return;
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),
                        0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConversation) {
                    contentView.setVisibility(View.GONE);
                    editText.resetRect();
                }
                if (isExpressionVisible()) {
                    setExpressionVisible(false);
                }
                if (immPopupListener != null) {
                    immPopupListener.onPopupChanged(false, true);
                }
                inputState = COLLAPSED;
                if (draftKey != null) {
                    drafts.put(draftKey, editText.getText());
                }
                changeState(stateIdle);
                messageStateListener.onMessageStateChanged(null, 5);
            }
        }, 300);
    }

    /**
     * InputMethodManager.isActive() with no argument reports whether any view is currently active
     * in the input method.
     */
    private boolean isImmActive() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.isActive();
        }
        return false;
    }

    /**
     * Set by clicks that start a panel switch and cleared 500 ms into the new state. While it is
     * set the conversation layout listener ignores changes.
     */
    private boolean mSwitchAction = false;
    /**
     * SHOW_FORCED with hide flag 1, HIDE_IMPLICIT_ONLY. As a toggle, it hides the keyboard if it
     * is already showing.
     */
    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    /**
     * Binds each control. A second call would add a second text watcher, since
     * addTextChangedListener adds rather than replaces.
     */
    public void bindListeners() {
        editButton.setOnClickListener(voiceSwitchListener);
        guiderImage.setOnClickListener(MessageSender.this);
        charCountLayout.setOnClickListener(MessageSender.this);
        smileButton.setOnClickListener(MessageSender.this);
        editText.addTextChangedListener(textWatcher);
        editText.setOnClickListener(MessageSender.this);
    }

    /**
     * Guider and smile toggle their panels, and the counter clears the text. Tapping the text box
     * closes the panels and moves to input. edit_voice opens the voice strip after 100 ms when a
     * voice listener is set.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.guider:
                L.info(this,
                        "input guider mState_L1: " + currentState.getClass());
                if (currentState.equals(stateGuider)) {
                    currentState.switchTo(IDLE);
                } else {
                    // Set before switching, so the keyboard resize during the switch is ignored by
                    // the conversation layout listener until the new state clears the flag.
                    mSwitchAction = true;
                    currentState.switchTo(GUIDER);
                }
                break;

            case R.id.edit_smile:
                L.info(this,
                        "input edit_smile, mState_L1: " + currentState.getClass());
                if (currentState.equals(stateExpression)) {
                    currentState.switchTo(IDLE);
                } else {
                    mSwitchAction = true;
                    currentState.switchTo(EXPRESSION);
                }
                break;

            case R.id.char_count_layout:
                editText.setText("");
                break;

            case R.id.edit:
                if (editClickListener != null) {
                    editClickListener.onClick(view);
                }

                mSwitchAction = true;
                if (isExpressionVisible()) {
                    setExpressionVisible(false);
                }

                if (guiderLayout.getVisibility() == View.VISIBLE) {
                    guiderLayout.setVisibility(View.GONE);
                }
                currentState.switchTo(SHOW_INPUT);
                break;

            case R.id.edit_voice:
                if (sendClickIntercepter != null && sendClickIntercepter.isSendClick()) {
                    return;
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (voiceClickListener != null) {
                            voiceButtonContainer.setVisibility(View.VISIBLE);
                            guiderImage.setBackgroundResource(R.drawable.module_msgsender_guide_open_selector);
                            voiceClickListener.onClick(editButton);
                            currentState.switchTo(GUIDER_R);
                        }
                    }
                }, 100);
                break;

            default:
                break;
        }

    }

    /**
     * Consumes back only to close the expression panel or to leave guider mode. It returns false
     * otherwise, so the host handles the key.
     */
    @Override
    public boolean onBackPressed() {
        L.debug(this,"MessageSender, onBackPressed()");
        boolean gesture = false;
        if (isExpressionVisible()) {
            gesture = true;
            mSwitchDirection = SWITCH_DIRECTION_NONE;
            setExpressionVisible(false);
        } else if (currentState == stateGuider) {
            changeState(stateIdle);

            gesture = true;
        }
        return gesture;
    }

    /**
     * Sends the sticker named by the view's default_tag. With a group listener it goes as type 105
     * to the group, otherwise as type 13 to the conversation's target user.
     */
    @Override
    public void onPaperClick(View view) {
        MessageInfo sendingMessageInfo = new MessageInfo();
        if (groupMsgIdListener != null) {
            sendingMessageInfo.groupId = messageInfo.groupId;
            sendingMessageInfo.messageType = 105;
            sendingMessageInfo.content = (String) view.getTag(R.id.default_tag);
            sendingMessageInfo.sourceTagOne = chatSource;
            sendingMessageInfo.sourceTagTwo = sourceTag;
            sendMessage(sendingMessageInfo);
        } else {
            sendingMessageInfo.conversationId = messageInfo.conversationId;
            sendingMessageInfo.messageType = 13;
            sendingMessageInfo.content = (String) view.getTag(R.id.default_tag);
            sendingMessageInfo.targetUserId = messageInfo.targetUserId;
            sendingMessageInfo.sourceTagOne = chatSource;
            sendingMessageInfo.sourceTagTwo = sourceTag;
            sendMessage(sendingMessageInfo);
        }
    }

    /**
     * Retries the stored row whose id is the message's localId.
     */
    public void resendMessage(MessageInfo messageInfo) {
        ResendMessageTask resendMessageTask = new ResendMessageTask(context, messageInfo, messageInfo.localId);
        resendMessageTask.execute(new String[]{""});
    }

    /**
     * Sends the given MessageInfo as it is, through the same task as typed text, so
     * SendMessageTask may prefix and cut its content.
     */
    public void sendMessage(MessageInfo messageInfo) {
        if (isConversation) {
            AnchorUtil.report(context, "snd_conv", "snd_conv");
        } else {
            AnchorUtil.report(context, "snd_qk_conv", "snd_qk_conv");
        }
        SendMessageTask sendMessageTask = new SendMessageTask(context, messageInfo);
        sendMessageTask.execute(new String[]{""});
        markPrefShown();
    }

    public void sendChatUp(JSONChatUpResponse chatUpRes, Action<Boolean> callback) {
        sendChatUpMessageTask sendChatUpMessageTask = new sendChatUpMessageTask(context, chatUpRes, callback);
        sendChatUpMessageTask.execute(new String[]{""});
    }

    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setVoiceClickListener(View.OnClickListener voiceClickClistener) {
        this.voiceClickListener = voiceClickClistener;
    }

    public void setAvatarListener(AvatarListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    public void setFunctionClickListener(View.OnClickListener functionClickListener) {
        this.functionClickListener = functionClickListener;
    }

    public void setChatSource(String source) {
        chatSource = source;
    }

    /**
     * true表示在私聊会话页使用：空输入时显示语音按钮
     */
    public void setFromChat(boolean fromChat) {
        isConversation = fromChat;
    }

    private int mSwitchDirection = SWITCH_DIRECTION_NONE;
    private boolean mFromExpressionEnabled = false;
    private boolean mExpEnterEnabled = false;
    private boolean mTextChangAllowed = true;

    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    /**
     * 标记已经给该会话发过消息
     */
    public void markPrefShown() {
        String userId = messageInfo.conversationId;
        // Stored as a boolean preference keyed by the conversation id. An empty id stores nothing.
        if (!TextUtils.isEmpty(userId)) {
            PrefHelper.putBoolean3(userId, true);
        }
    }

    /**
     * Hold to record. Down checks microphone permission and starts recording when it is granted.
     * Move shows the cancel tip above the button, up stops and shows a cancel or too-short result,
     * and cancel stops. The four handled actions are consumed; other actions return false.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press drops any permission check still pending from an earlier press.
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    // A context that is not a FragmentActivity passes null to the permission
                    // check.
                    FragmentActivity fragmentActivity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
                    disposable = AudioPermissionUtils.checkMicrophonePermission(fragmentActivity, new AudioPermissionUtils.Callback() {
                        @Override
                        public void onResult(boolean hasPermission) {
                            // Clearing disposable on completion keeps a later release from
                            // disposing a check that has already finished.
                            disposable = null;
                            if(hasPermission){
                                startRecording();
                            }
                        }
                    });
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Move does nothing until recording has started, for example while permission
                    // is still pending.
                    if (recorderManager.getState() != RecordHelper.RecordState.RECORDING) {
                        return true;
                    }

                    // A negative y means the finger is above the button's top edge, which is the
                    // cancel zone.
                    if (event.getY() < 0) {
                        if (recordStateListener != null) {
                            recordStateListener.showTip(
                                    R.string.canceled_send,
                                    context.getResources().getColor(R.color.voice_cancle), true);
                        }
                    } else {
                        if (recordStateListener != null) {
                            recordStateListener.showTip(
                                    R.string.move_here_cancel,
                                    context.getResources().getColor(R.color.white), false);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Released before recording began, so only the pending permission check is
                    // dropped.
                    if (recorderManager.getState() != RecordHelper.RecordState.RECORDING) {
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        return true;
                    }
                    voiceButtonContainer.setBackgroundResource(R.drawable.module_msgsender_voicebutton_bg);
                    // Stopping delivers the file through recordResultListener, which applies its
                    // own duration and foreground checks.
                    recorderManager.stop();
                    MediaManager.setAudioFocusState(context, false);

                    if (recordStateListener != null) {
                        recordStateListener.showTip(
                                R.string.move_here_cancel,
                                R.drawable.module_msgsender_audio_pop_bg, true);
                        // A release above the button, or a recording too short to be passed on,
                        // shows the cancelled or too-short result.
                        if (event.getY() < 0) {
                            recordStateListener.setVolumeVisibility(View.INVISIBLE);
                            recordStateListener.showResult(
                                    R.string.canceled,
                                    R.drawable.module_msgsender_audio_cancel_icon);
                        } else if (recorderManager.getDuration() / 1000 <= 1) {
                            recordStateListener.setVolumeVisibility(View.INVISIBLE);
                            recordStateListener.showResult(
                                    R.string.audio_short,
                                    R.drawable.module_msgsender_audio_time_short_icon);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    if (recorderManager.getState() == RecordHelper.RecordState.RECORDING) {
                        stopRecording();
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Registers this sender's listeners on the shared recorder before starting, then takes audio
     * focus. stopRecording and the release handler give the focus back.
     */
    public void startRecording() {
        voiceButtonContainer.setBackgroundResource(R.drawable.module_msgsender_voicebutton_bg_press);
        if (recordStateListener != null) {
            recordStateListener.onRecordStart();
            recordStateListener.showTip(R.string.move_here_cancel,
                    context.getResources().getColor(R.color.white), false);
            recordStateListener.setRecordingVisibility(1);
        }
        recorderManager.init();
        recorderManager.setRecordDataListener(recordDataListener);
        recorderManager.setRecordSoundSizeListener(recordSoundSizeListener);
        recorderManager.setRecordResultListener(recordResultListener);
        recorderManager.start();
        MediaManager.setAudioFocusState(context, true);
    }

    public interface TextChangeListener {
        public void onEditableChanged(Editable s);
    }

    public void setTextChangeListener(TextChangeListener l) {
        textChangeListener = l;
    }

    /**
     * Host UI for recording. setRecordingVisibility gets 1 when recording starts and 0 when a
     * result arrives.
     */
    public interface OnRecordStateListener {
        public void showTip(int tipRes, int style, boolean withPop);

        public void setRecordingVisibility(int visibility);

        public void showResult(int tipRes, int iconRes);

        public void updateTime(String time);

        public void onRecordFinished(String path, int length);

        public void updateVolume(int progress);

        public void setVolumeVisibility(int visibility);

        public void onRecordStart();
    }

    /**
     * State codes sent here: 1 from onSendStart, 2 from onSendFailed, 3 from onSendSuccess, 4 when
     * the bar opens and 5 when it collapses. The text argument is passed as null each time.
     */
    public interface MessageSendingStateListener {
        public void onMessageStateChanged(String editable, int state);
    }

    public interface SenderStateChangeListener {
        public void onSenderStateChanged(Stateable state);
    }

    public interface AvatarListener {
        public void SetProfileAvatar();
    }

    public interface OnIMMPopupListener {
        public void onPopupChanged(boolean opend, boolean caliberate);
    }

    /**
     * No-op default installed by the constructor so calls need no null check.
     */
    class NullMessageListener implements MessageSendingStateListener {
        @Override
        public void onMessageStateChanged(String editable, int state) {
        }
    }

    class NullSenderStateChangeListener implements SenderStateChangeListener {
        @Override
        public void onSenderStateChanged(Stateable state) {
        }
    }

    class NullIMMPopupListener implements OnIMMPopupListener {
        @Override
        public void onPopupChanged(boolean opend, boolean caliberate) {
        }
    }

    /**
     * When isSendClick returns true, the voice switch, the send button and the edit_voice click do
     * nothing.
     */
    public interface OnSendClickIntercepter {
        public boolean isSendClick();
    }

    /**
     * Mutable message record handed to the send tasks. Which fields are read depends on
     * messageType, and SendMessageTask may rewrite content and localId.
     */
    public static class MessageInfo {
        public int messageType;
        public String conversationId;
        public String content;
        public String senderId;
        public String targetUserId;
        public long localId;
        public String parentId;
        public String voiceMsgId;
        public int voiceTime;
        public String imagePath;
        public String address;
        public String longitude;
        public String latitude;
        public String extra;
        public String chatSource;
        public String chatFrom;
        public String ownerId;
        public String sourceTagOne;
        public String sourceTagTwo;
        public String groupId;
        /**
         * The question a message written from a QA compare page is about, and the name of the
         * user it goes to.
         */
        public String qaId;
        public String userName;
        /**
         * The photo a message written from the gallery is about.
         */
        public String photoId;
    }

    /**
     * True when bottom lies within 60 dp of the screen height. On a 1920 px screen at 3x density,
     * for example, that means any bottom above 1740 px.
     */
    private boolean shouldHidenBottomArea(int bottom) {
        return context.getResources().getDisplayMetrics().heightPixels - bottom < DpAndPxUtils.dpToPx(60);
    }

    /**
     * Swaps the text box and the voice strip. Both must be bound.
     */
    public void setVoiceMode(boolean enabled) {
        if (enabled) {
            editText.setVisibility(View.GONE);
            voiceButtonContainer.setVisibility(View.VISIBLE);
        } else {
            voiceButtonContainer.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }
    }

    private GroupMsgIdListener groupMsgIdListener;

    /**
     * Group chat hooks. getLastId gives the base for new local ids, and onGroupMessage receives
     * state 1 for a new send, 6 for a resend, 3 when sent and 2 on failure. onStateChanged reports
     * whether a panel is open.
     */
    public interface GroupMsgIdListener {
        //群消息当前最大的id
        public String getLastId();

        //群消息id重置
        public void resetIds();

        //某条群消息的状态信息
        public JSONGroupMessage.GroupMessageInfo onGroupMessage(MessageInfo messageInfo, int state,
                                                                JSONGroupMessage.GroupMessageInfo msgInfo);

        public void onStateChanged(boolean enabled);

    }

}
