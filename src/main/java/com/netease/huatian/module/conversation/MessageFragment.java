package com.netease.huatian.module.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.adapter.ImageViewPagerAdapter;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.MyPopupWindow;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.intimacy.bean.CheckIntimacyParam;
import com.netease.huatian.intimacy.bean.SwitchIntimacyParam;
import com.netease.huatian.intimacy.manager.IntimacyManager;
import com.netease.huatian.intimacy.view.IntimacyLevelUpDialog;
import com.netease.huatian.intimacy.view.IntimacyOurFragment;
import com.netease.huatian.intimacy.view.IntimacyView;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMessageInfoModule;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONPurchaseServiceResult;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JsonUnlockBean;
import com.netease.huatian.module.animationDrawable.AnimationDrawableModule;
import com.netease.huatian.module.ask.contract.QuestionContract;
import com.netease.huatian.module.ask.presenter.QuestionsPresenter;
import com.netease.huatian.module.ask.view.QuestionLayer;
import com.netease.huatian.module.conversation.contract.MessageContract;
import com.netease.huatian.module.conversation.core.LifeCycleListenerManager;
import com.netease.huatian.module.conversation.item.NewMessageCursorAdapter;
import com.netease.huatian.module.conversation.presenter.MessagePresenter;
import com.netease.huatian.module.conversation.view.MessageEditPanelLayout;
import com.netease.huatian.module.conversation.view.MessageInfoModuleView;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.message.RemarkWatched;
import com.netease.huatian.module.message.conversation.GuideOpenNotificationDialog;
import com.netease.huatian.module.msgsender.BaiduMapActivity;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.msgsender.PaperExpressionPageAdapter;
import com.netease.huatian.module.msgsender.PaperManager;
import com.netease.huatian.module.msgsender.PaperTask;
import com.netease.huatian.module.profile.HeartbeatDialog;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileDynamicFragment;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.ProfileTopicFragment;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.gift.view.NewGiftShopFragment;
import com.netease.huatian.module.profile.gift.view.SendGiftActivity;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.PeachDataApi;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.trade.GetCoinBottomView;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.trade.bean.HTCoinBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.phone.gift.GiftAnimationHelper;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.GiftPlayManager;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.SocketMsgFailedHelper;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CommonDialogFactory;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.CustomLoadingDelayDialog;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import im.yixin.sdk.api.YXAPIFactory;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天对话页面
 */
@RouteNode
public class MessageFragment extends BaseJsonLoaderFragment implements MessageSender.MessageSendingStateListener,
        AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
        MessageSender.SenderStateChangeListener, MessageSender.AvatarListener, OnBackPressedListener,
        RemarkWatched.RemarkObserver, ConversationLoadWatcher.MessageLoadObserver,
        ConversationLoadWatcher.PayUnlockObserver, ConversationLoadWatcher.MsgListObserver, MessageContract.View {

    /**
     * Argument keys read by loadIntimacyValue. When INTIMACY is absent or 0, all three values are
     * read from the conversation table instead. A key that is missing reads as 0 through
     * Bundle.getInt.
     */
    public static final String INTIMACY = "intimacy";
    public static final String INTIMACY_SWITCH = "intimacy_switch";
    public static final String SUPER_LIKE = "super_like";
    public static final String FRIEND_ID = "friend_id";
    public static final String FRIEND_NAME = "friend_name";

    /**
     * Argument key for where the chat was opened from. init() reads it with CHAT_FROM_UNKNOW as
     * the default, and isSpecial() compares it with CHAT_FROM_H5.
     */
    public static final String CHAT_FROM = "chat_from";
    //默认
    public static final int CHAT_FROM_UNKNOW = 0x00000100;
    public static final int CHAT_FROM_H5 = 0x00000101;

    /**
     * Argument key for the entry point. onViewCreated passes its value to MessageSender.create: 0
     * when the key is missing, -1 when there are no arguments at all. buildBundle writes it only
     * when it is positive.
     */
    public static final String FROM_KEY = "message_from";
    /**
     * 静态变量来自:  消息列表
     */
    public static final int MESSAGE_FROM_MAIN_MESSAGE = 0x00000001;
    /**
     * 静态变量来自:  电台
     */
    public static final int MESSAGE_FROM_RADIO = 0x00000002;
    /**
     * 静态变量来自: Tracing 动态
     */
    public static final int MESSAGE_FROM_TRACING = 0x00000003;
    /**
     * 静态变量来自: 好友详情
     */
    public static final int MESSAGE_FROM_RECOMMEND = 0x00000004;
    /**
     * 静态变量来自: 意见反馈
     */
    public static final int MESSAGE_FROM_FEEDBACK = 0x00000005;


    /**
     * When this argument holds a non-empty link, onCreate navigates the router to it at once, and
     * the chat itself still opens underneath.
     */
    public static final String PAGE_LINK = "page_link";
    /**
     * Paper previews are suggested only while the typed text is at most this many characters long;
     * longer text gets no suggestions.
     */
    private static final int POP_WATCH_MAX_LEN = 10;
    /**
     * Static weak handle that lets the static stopRecord() reach the current sender without
     * keeping it alive. Each onViewCreated replaces it, so it always points at the most recently
     * created sender.
     */
    private static WeakReference<MessageSender> mSenderWeak;
    /**
     * Id of the friend whose chat init() set up most recently, readable from static code through
     * getCurrentUserId.
     */
    private static String sCurrentUserId;

    /**
     * Public static flag: true from onResume to onPause of any instance, false otherwise.
     */
    public static boolean mIsForground;
    /**
     * Broadcast actions handled by NewMessageReceiver. A new message scrolls the list to the
     * bottom, and an input status shows in the title for a few seconds.
     */
    public final static String ACTION_NEW_MSG = "com.netease.huatian.action.new_msg";
    public final static String ACTION_INPUT_STATUS = "com.netease.huatian.action.input_status";
    /**
     * Request codes for startActivityForResult, each with its own branch in onActivityResult. The
     * album and map pickers use the literals 1002 and 3 instead, and those literals must match the
     * cases there.
     */
    public static final int REQUEST_UPLOAD_AVATAR = 4372;
    public static final int REQUEST_BLACK_REPORT = 4373;
    public static final int REQUEST_SET_PROFILE_AVATAR = 4374;
    public static final int REQUEST_SEND_GIFT = 4375;
    public static final int REQ_BUY_PAPER = 4369;
    public static final int REQ_PRESENT_PAPER = 4370;
    public static final int REQ_PRESENT_PAPER_LIST = 4371;
    /**
     * Values for buyFrom in the pay-unlock flow. They only select which analytics events are
     * tracked; the purchase itself is the same either way.
     */
    public static final int BUY_FROM_UNLOCK_MESSAGE = 0;
    public static final int BUY_FROM_TOP_BANNER_CLICK = 1;
    /**
     * Created on the first cursor load that finds an animation image URL, then reused for later
     * loads.
     */
    private NetworkImageFetcher mFetcher;
    /**
     * 聊天输入编辑框
     */
    View mEditLayout;
    private ImageView mCustomIntimacyIv;
    HeartbeatDialog heartbeatDialog;
    /**
     * 空布局
     */
    private View mEmpty;

    private MessageInfoModuleView emptyInfoView;

    private ListView mListView;
    private View mMoreView;
    private EditText edit;
    private View sendFuncvView;
    private ImageView chatGiftView;
    private View mEditExpression;
    private View mGuideLayout;
    private View mForground;
    private CursorAdapter mCursorAdapter;
    private Context mApplicationContext;
    /**
     * True when the friend's page info reports vipType "8". updateAvatarStatus treats this like
     * the user's own VIP type 8 and then never shows the pay suggestion banner.
     */
    private boolean mFriendIsSvip;
    /**
     * Click handler for the function grid in the edit panel. Each branch reports the tap, then
     * opens a picker or starts a request. The album and location pickers return through
     * onActivityResult, where their results are turned into messages.
     */
    View.OnClickListener gridToolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.album) {
                AnchorUtil.report(getContext(), "send_other", "album");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                    PickPhotosFragment.class.getName(), "PickPhotosFragment", null, null,
                    BaseFragmentActivity.class);
                // Request code 1002 matches the photo branch of onActivityResult, which sends each
                // chosen image as its own message.
                startActivityForResult(intent, 1002);
            } else if (id == R.id.location) {
                AnchorUtil.report(getContext(), "send_other", "location");
                // Location and the Q&A game need the network, so they stop with a toast when
                // offline; the album and gift branches do not check.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                    return;
                }
                Intent intent = new Intent(getActivity(), BaiduMapActivity.class);
                startActivityForResult(intent, 3);
            } else if (id == R.id.gift) {
                AnchorUtil.report(getContext(), "send_other", "gift");
                Intent intent = NewGiftShopFragment.getNewGiftShopFragmentIntent(getActivity(),
                    mFriendId, mFriendName, "gift_message", getFriendGender());
                getActivity().startActivity(intent);
            } else if (id == R.id.qa_game) {
                AnchorUtil.report(getContext(), "send_other", "qa");
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                    return;
                }
                // QaGameTask reads the message detail in the background and, on success, may offer
                // to turn on notifications.
                new QaGameTask(getActivity(), mFriendId).execute();
            } else if (id == R.id.heart_flower) {
                // The loading dialog is closed in onLoadRedFlowerInfoComplete, which opens the
                // send-gift screen once the flower data arrives.
                showLoadingDialog(true, false);
                messagePresenter.loadRedFlowerInfo();
            }
        }
    };
    /**
     * Info header view. showMoreView passes false to its showInGroup call while older messages
     * remain and true when none remain, with infoFrameLayout as the group.
     */
    private MessageInfoModuleView infoModuleView;
    private FrameLayout infoFrameLayout;
    /**
     * Row of paper previews built from short input text. It is cleared and hidden on each edit,
     * and hidden four seconds after the latest preview was added.
     */
    private LinearLayout mPopPaperLayout;
    /**
     * 用户是否关注（心动相关弹出提示需要）
     */
    private boolean isExistSuperLike;

    // 设置水滴下落功能
    private FlakeView flakeView;
    /**
     * Hidden image added next to the flake view. The cursor loader loads the conversation's
     * animation image URL into it whenever one exists.
     */
    private ImageView animImage;

    /**
     * 删除消息的后台任务
     */
    public static class MessageDeleteTask extends AsyncTask<String, Void, Boolean> {
        private Context context;

        public MessageDeleteTask(Context context) {
            super();
            this.context = context;
        }

        /**
         * params[0] is the message id and params[1] the friend id; every caller in this class
         * passes exactly these two. The boolean is whatever MessageDataApi.recallMessage returns.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String msgId = params[0];
            final String friendId = params[1];
            return MessageDataApi.recallMessage(context, msgId, friendId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            result.booleanValue();
        }

    }

    /**
     * Fetches the friend's message status in the background and parses it into JSONBase.
     * onBackPressed starts it on every back press, and this class does not read the parsed result.
     */
    private class FlushMessageTask extends AsyncTask<Object, Integer, JSONBase> {
        private String friendId;
        private Context context;

        public FlushMessageTask(Context context, String friendId) {
            super();
            this.friendId = friendId;
            this.context = context;
        }

        @Override
        protected JSONBase doInBackground(Object... params) {
            String result = MessageDataApi.fetchMessageStatus(context, friendId);
            return GsonUtil.fromJson(result, JSONBase.class);
        }
    }

    /**
     * Source tag from the arguments, empty by default. init() passes it to the sender both as
     * source tag and as sourceTagTwo.
     */
    private String source;

    /**
     * Loader ids. The cursor loader and the server loader must differ so that each keeps its own
     * callbacks and arguments.
     */
    private static final int MORE_LOADER_ID = 102;
    private static final int CURSOR_LOADER_ID = 101;
    private RelativeLayout noAvatarLayout;
    private boolean isSystemUser;

    /**
     * Page size for local paging. Each local load-more adds 20 rows to the cursor LIMIT, and a
     * refresh forces the LIMIT back to 20.
     */
    private final int PAGE_SIZE = 20;
    private MoreLoaderCallback mMoreLoaderCallback;

    /**
     * Local copy of the blacklist state. It is set from user info, flipped by the blacklist tasks
     * and by the report screen's result, picks the blacklist menu title, and makes a send in state
     * 3 offer to unblock.
     */
    private boolean isInBlackList;
    String mFriendId;

    private String mFriendName;
    private String mFriendRemarkName;
    private String mOriginalName;
    private JSONUserPageInfo withUserInfo;
    private JSONUser withUser;
    /**
     * Last status passed to notifyInputStatus; the throttled runnable reports whichever value is
     * current when it runs.
     */
    private int inputType = 1;
    private NewMessageReceiver mReceiver;
    /**
     * Incremented for every broadcast received, whatever its action.
     */
    private int pushUnreadCount;
    private boolean mFriendIsCredit;
    /**
     * True after notifyMessageLoaded reports zero messages for this friend, false after a non-zero
     * count.
     */
    private boolean isFirstTalkFlag;
    private boolean isFriendCreditFlag;
    private int mflag = 0;


    /**
     * Remark watcher callback. It ignores other users, switches the title to the new name, and
     * stores that name as the remark unless it equals the original nickname. It returns false in
     * every case.
     */
    @Override
    public boolean notifyRemarkUpdate(String userId, String remarkName) {
        if (!TextUtils.equals(userId, mFriendId)) {
            return false;
        }
        mFriendName = remarkName;
        // When the new name equals the original nickname the stored remark is left unchanged, so
        // the remark dialog keeps its earlier prefill.
        if (!TextUtils.equals(mOriginalName, remarkName)) {
            mFriendRemarkName = remarkName;
        }
        String title = String.format(getString(R.string.navi_message_format), mFriendName);
        getActionBarHelper().setTitle(title);
        return false;
    }

    /**
     * Popup shown one second into a recording when neither speakerphone nor a wired headset is on;
     * it is dismissed two seconds later if still showing.
     */
    private PopupWindow mVoiceModeView;
    /**
     * Owns the edit panel, sending and recording. It is created in onViewCreated before init()
     * runs, and init() reads it.
     */
    MessageSender mSender;


    /**
     * 消息加载 Callback
     */
    class MoreLoaderCallback implements LoaderManager.LoaderCallbacks<Integer> {

        /**
         * Builds the server loader from args. Without a bundle the size is 20 and refresh is
         * false; loadMessageHelper always supplies both keys.
         */
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            int size = 20;
            boolean refresh = false;
            if (args != null) {
                size = args.getInt("size");
                refresh = args.getBoolean("refresh");
            }
            return new GetMessagesLoader(getActivity(), mFriendId, size, refresh);
        }

        /**
         * Runs after a server page has been fetched. It clears the server-loading flag so onScroll
         * may ask again, ends a refresh by sending bridge event 1018 with false (true was sent
         * when the refresh began), and shows the more header only if the helper reports that the
         * server has more. The integer result is only logged.
         */
        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            boolean msgHasMore = ConversationHelper.hasMoreMessages(mFriendId);
            mIsServerLoadingMore = false;
            if (mIsRefreshingData) {
                mIsRefreshingData = false;
                SFBridgeManager.send(1018, false);
            }
            showMoreView(msgHasMore);
            L.info(TAG, "MoreLoaderCallback->onLoadFinished  msgHasMore: " + msgHasMore + " result: " + data
                + " mIsRefreshingData: " + mIsRefreshingData);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    }

    private boolean mRestartLoader;

    /**
     * Refreshes the newest page from the server when uid is this friend or the logged-in user; any
     * other id is ignored. uid must not be null, since equals is called on it. Offline, only a
     * toast is shown.
     */
    public void OnRefrenshMessage(String uid) {

        if (!uid.equals(mFriendId) && !uid.equals(Utils.getSessionToken())) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //通知加载中
            SFBridgeManager.send(1018, true);
            // refreshServerMessages sets the refresh and scroll-to-bottom flags before restarting
            // the server loader with refresh true, so the fetch starts from cursor "0".
            refreshServerMessages(20);
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }
    }

    /**
     * 本地消息加载 CursorCallback
     */
    class CursorLoaderCallback implements
            LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Queries this friend's messages for the logged-in user, newest first. The LIMIT rides in
         * the sort order string, so at most totalSize rows come back; with no args totalSize is
         * 20.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final int totalSize = getSize(args);
            String sortString = "create_time desc LIMIT " + totalSize;
            String selection = "friend_id=? and my_id=?";
            String[] selectionArgs = new String[]{mFriendId, "" + Utils.getSessionToken()};
            return new CursorLoader(getActivity(),
                HuatianContentProvider.MessageTableColumns.messageListUri, null,
                selection, selectionArgs, sortString) {
                // Recomputes the LIMIT on every forced load. During a server refresh it drops to
                // PAGE_SIZE so only the newest 20 rows show; otherwise it keeps the size given at
                // creation. Example: after two local load-mores totalSize is 60, yet a reload
                // while refreshing queries LIMIT 20.
                @Override
                protected void onForceLoad() {
                    int size = totalSize;
                    if (mIsRefreshingData) {
                        size = PAGE_SIZE;
                    }
                    L.info(TAG, "onForceLoad totalSize: " + size + " isRefresh: " + mIsRefreshingData);
                    setSortOrder("create_time desc LIMIT " + size);
                    super.onForceLoad();
                }
            };
        }

        /**
         * Applies a new local cursor. Order matters: the timeout and dialog are cleared, the
         * local-more flag is computed against the old adapter count before swapping, the list is
         * positioned against the previous size, and only then are the size and flags stored for
         * the next load.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A finished local load ends the wait, so both the pending timeout toast and the
            // loading dialog are dropped.
            removeTimeOutHandler();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (cursor == null) {
                return;
            }
            int cursorCount = cursor.getCount();

            L.info(TAG, "cursor count: " + cursorCount + " adapter count: " + mCursorAdapter.getCount());
            // diffCount is how many rows this load added. A full page suggests more local rows may
            // remain. Example: adapter 20 and cursor 40 give 20, which sets hasMoreDataLocal;
            // cursor 33 gives 13, which clears it.
            int diffCount = cursorCount - mCursorAdapter.getCount();
            if (diffCount >= PAGE_SIZE) {
                hasMoreDataLocal = true;
            } else {
                hasMoreDataLocal = false;
            }
            mRestartLoader = false;
            // swapCursor returns the old cursor without closing it; the loader manages and closes
            // the cursors it delivers.
            mCursorAdapter.swapCursor(cursor);
            // While an unlock is running the list position is left alone, and this one load
            // consumes the flag.
            if (!mIsUnlocking) {
                // After opening, sending or refreshing, the list jumps to the newest message.
                if (mScrollToBottom) {
                    listViewJustPosition();
                } else {
                    int itemCount = cursor.getCount();
                    int firstPosition = mListView.getFirstVisiblePosition() + 1;
                    View firstListItemView = mListView.getChildAt(firstPosition);
                    int firstListItemTop = -1;
                    if (firstListItemView != null) {
                        firstListItemTop = firstListItemView.getTop();
                    }
                    // Otherwise older rows were added at the top, so the view stays on the same
                    // message by shifting the position by the number of new rows. Example: 40 rows
                    // now, 20 before, first visible position 0 gives firstPosition 1 and target
                    // 21, restored at the old top offset. getChildAt takes an index among visible
                    // children, so when there is no such child the offset stays -1.
                    int seletPosition = itemCount - mLastCursorSize + firstPosition;
                    // A negative target means the cursor shrank by more than firstPosition; no
                    // jump is made then.
                    if (seletPosition >= 0) {
                        mListView.setSelectionFromTop(seletPosition, firstListItemTop);
                    }
                    L.info(TAG, ">>>>>>>>>>>firstPosition: " + firstPosition + " secondTop: "
                        + firstListItemTop + " toPosition: " + seletPosition);
                }
            } else {
                mIsUnlocking = false;
            }

            mScrollToBottom = false;
            mIsLocalLoadingMore = false;
            // Stored for the next load's offset calculation and read by
            // checkNeedToGuideOpenNotification, which needs at least 6 rows.
            mLastCursorSize = cursor.getCount();
            L.info(TAG, "cursor count: " + cursor.getCount());

            // An empty cursor shows the empty layout instead of the list.
            if (cursor.getCount() < 1) {
                setCursorStateEmpty();
            } else {
                setStateShow();
            }

            // When the conversation has an animation image URL it is loaded into the hidden
            // animImage on every cursor load.
            String url = MessageHelper.getAnimImageUrl(getActivity(), mFriendId);

            if (Utils.isNotBlank(url)) {
                if (mFetcher == null) {
                    mFetcher = new NetworkImageFetcher(getActivity(), null);
                }

                ImageViewPagerAdapter.DownloadListener dl = new ImageViewPagerAdapter.DownloadListener() {
                };
                mFetcher.setDownloadListener(dl);
                mFetcher.display(url, animImage);
            }

            // The more header stays visible while either the server or the local table can still
            // supply older messages.
            final boolean messageHasMore = ConversationHelper.hasMoreMessages(mFriendId);
            boolean more = messageHasMore || hasMoreDataLocal;
            showMoreView(more);
            L.info(TAG, "CursorLoaderCallback->onLoadFinish "
                + "messageHasMore:" + messageHasMore + " local data has more: " + hasMoreDataLocal);

            // When exactly 30 rows are loaded, the last row, which is the oldest because of the
            // descending sort, is checked; if it was received rather than sent, its create_time is
            // reported as the read time.
            if (mLastCursorSize == 30) {
                cursor.moveToLast();
                String cursorTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
                if ("false".equals(fromMe)) {
                    MessageHelper.reportReadTime(getActivity(), mFriendId, cursorTime);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public CursorLoaderCallback() {
            super();
        }

    }

    /**
     * mIsServerLoadingMore and mIsLocalLoadingMore stop onScroll from queuing duplicate loads
     * until the matching onLoadFinished clears them. mIsRefreshingData shrinks the cursor LIMIT
     * and is cleared after the server fetch. mHasSendMessage lets the pay suggestion banner appear
     * once this user has sent something.
     */
    private boolean mIsServerLoadingMore;
    private boolean mIsLocalLoadingMore;
    private boolean mIsRefreshingData;
    private boolean mHasSendMessage;

    /**
     * Loader that asks the server for one page of this friend's messages. Its integer result comes
     * from MessageHelper.getMessageFlowFromNet and is only logged by MoreLoaderCallback.
     */
    static class GetMessagesLoader extends
        AsyncTaskLoader<Integer> {

        private int size;
        private boolean refresh;
        private String friendId = null;

        public GetMessagesLoader(Context context, String friendId, int size, boolean refresh) {
            super(context);
            this.friendId = friendId;
            this.size = size;
            this.refresh = refresh;
        }

        /** This is where the bulk of our work is done. */
        @Override
        public Integer loadInBackground() {
            // A refresh starts from cursor "0"; a load-more asks MessageHelper for a cursor time
            // derived from the current size. The page size sent to the server is always 20,
            // whatever size was given.
            String cursor = "0";
            if (!refresh) {
                cursor = MessageHelper.getLastCursorTime(getContext(), friendId, size);
            }
            return MessageHelper.getMessageFlowFromNet(getContext(), friendId, cursor, 20);
        }

        /**
         * Reset cancels any running load through onStopLoading.
         */
        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
        }

        /**
         * No result is cached here, so every start forces a new network load.
         */
        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Set when chatting with the app-key account. The first send afterwards queues the daily auto
     * reply and clears the flag.
     */
    private boolean mAdminReplyMessage;
    private boolean hasMoreDataLocal = false;
    /**
     * Entry point from the arguments, passed to MessageSender.create; -1 until onViewCreated reads
     * it.
     */
    private int mMsgFrom = -1;
    private View mFrameLayout = null;

    /**
     * Written by init() with the opened friend's id; static, so it is shared by every instance.
     */
    public static void setCurrentUserId(String currentUserId) {
        sCurrentUserId = currentUserId;
    }

    public static String getCurrentUserId() {
        return sCurrentUserId;
    }

    /**
     * Toggles the load-more header. With more data it shows the progress row and passes false to
     * showInGroup; with none it hides the row and passes true.
     */
    private void showMoreView(boolean hasMore) {
        if (L.isDebug) {
            L.info(TAG, "method->showMoreView hasMore: " + hasMore);
        }
        if (hasMore) {
            mMoreView.setVisibility(View.VISIBLE);
            infoModuleView.showInGroup(infoFrameLayout, false);
        } else {
            mMoreView.setVisibility(View.GONE);
            infoModuleView.showInGroup(infoFrameLayout, true);
        }
    }

    /**
     * 私聊配置开关
     *
     * @param friendUserId    对方userId
     * @param configIntimacy 0,1
     */
    private void configIntimacySwitch(String friendUserId, final int configIntimacy) {
        // The request carries the requested value plus both user ids, and is sent over the socket;
        // nothing local changes before the reply.
        CheckIntimacyParam param = new SwitchIntimacyParam(configIntimacy);
        param.userId = Utils.getSessionToken();
        param.relationUserId = friendUserId;

        L.info(TAG, "method->configIntimacySwitch param: " + param + " open: " + configIntimacy);
        SocketManager.getInstance().sendRequest(
            (short) 4104,
            (short) 6,
            param, new SocketMessageCallback() {

                @Override
                public void onSuccess(Object data, int code, String msg) {
                    // Local state changes only after the server accepts: background, field,
                    // conversation row and menu title all follow configIntimacy. On failure
                    // nothing changes apart from a toast.
                    updateMsgBg(configIntimacy == 1);
                    intimacySwitchValue = configIntimacy;
                    updateConversationIntimacySwitch(getActivity(), intimacySwitchValue, mFriendId);
                    resetActionBarMore();
                    L.info(TAG, "method->configIntimacySwitch suc intimacySwitch: "
                        + intimacySwitchValue + " mFriendId: " + mFriendId);
                }

                @Override
                public void onFailure(int code, int subCode, String msg) {
                    SocketMsgFailedHelper.showFailedToast(msg);
                }
            });
    }


    /**
     * Starts the server loader the first time and restarts it afterwards. restartLoader is needed
     * on later calls because initLoader reuses an existing loader and would ignore the new args.
     */
    private void loadMessageHelper(int size, boolean refresh) {
        Bundle args = new Bundle();
        if (mMoreLoaderCallback == null) {
            mMoreLoaderCallback = new MoreLoaderCallback();
        }
        args.putInt("size", size);
        args.putBoolean("refresh", refresh);
        if (getLoaderManager().getLoader(MORE_LOADER_ID) == null) {
            getLoaderManager().initLoader(MORE_LOADER_ID, args, mMoreLoaderCallback);
        } else {
            getLoaderManager().restartLoader(MORE_LOADER_ID, args, mMoreLoaderCallback);
        }
    }

    /**
     * Grows the local query by one page: currentSize 40 gives LIMIT 60. Later calls use
     * restartLoader so the new size reaches onCreateLoader.
     */
    private void loadMoreLocal(int currentSize) {
        Bundle args = new Bundle();
        args.putInt("size", PAGE_SIZE + currentSize);
        if (getLoaderManager().getLoader(CURSOR_LOADER_ID) == null) {
            getLoaderManager().initLoader(CURSOR_LOADER_ID, args, new CursorLoaderCallback());
        } else {
            getLoaderManager().restartLoader(CURSOR_LOADER_ID, args, new CursorLoaderCallback());
        }
    }

    /**
     * Non-refresh fetch. GetMessagesLoader derives the server cursor from currentSize, so this
     * must be the row count already shown.
     */
    private void loadMoreServerMessages(int currentSize) {
        loadMessageHelper(currentSize, false);
    }

    /**
     * Both flags are set before the loader restarts, so the next cursor reload uses LIMIT
     * PAGE_SIZE and scrolls to the bottom.
     */
    private void refreshServerMessages(int totalSize) {
        mIsRefreshingData = true;
        mScrollToBottom = true;
        loadMessageHelper(totalSize, true);
    }


    private CustomLoadingDelayDialog mProgressDialog;
    /**
     * Row count of the previous cursor, 0 before the first load; onLoadFinished uses it to keep
     * the view in place after paging.
     */
    private int mLastCursorSize = 0;
    /**
     * Starts at PAGE_SIZE and is raised only when the arguments report more unread messages than
     * that.
     */
    private int mUnreadCount = PAGE_SIZE;

    /**
     * 20 when there are no args; otherwise the "size" value, which is 0 if the bundle lacks the
     * key.
     */
    private int getSize(Bundle args) {
        if (args == null) {
            return 20;
        }
        return args.getInt("size");
    }

    /**
     * Starts the cursor loader, or restarts it, with null args, which means LIMIT 20. A restart
     * therefore drops any grown page size back to 20.
     */
    private void initCursorLoader() {
        Loader<Cursor> loader = getLoaderManager().getLoader(
            CURSOR_LOADER_ID);
        if (loader == null) {
            getLoaderManager().initLoader(CURSOR_LOADER_ID, null,
                new CursorLoaderCallback());
        } else {
            getLoaderManager().restartLoader(CURSOR_LOADER_ID, null,
                new CursorLoaderCallback());
        }
    }

    /**
     * Static so code outside the fragment can stop a recording. It posts to the UI thread, reaches
     * the sender through the weak handle, and does nothing once that sender is gone. The posted
     * runnable is kept in audio_stop so onDestroy can remove it.
     */
    public static void stopRecord() {
        ThreadHelp.runOnUiThread(audio_stop = new Runnable() {
            public void run() {
                if (mSenderWeak != null && mSenderWeak.get() != null) {
                    mSenderWeak.get().stopRecording();
                }
            }
        });
    }

    private static Runnable audio_stop;

    /**
     * Second main-thread handler, used for the level-up dialog delay; onDestroy clears it as well.
     */
    private Handler mTimeOutHandler = new Handler();

    /**
     * 加载超时后关闭加载框
     */
    private Runnable mTimeOutDismissDialog = new Runnable() {
        @Override
        public void run() {
            // Acts only if the dialog is still showing after the 10 s wait and the fragment is
            // attached, so a load that finished in time leaves no toast.
            if (mProgressDialog != null && mProgressDialog.isShowing() && getActivity() != null) {
                mProgressDialog.dismiss();
                CustomToast.showThrottledShortToast(getActivity(), R.string.network_err);
            }
        }
    };

    /**
     * The timeout runnable is kept, so it can be posted again for later loads. It is
     * posted on mHandler, so it is removed from there.
     */
    private void removeTimeOutHandler() {
        if (mTimeOutDismissDialog != null) {
            mHandler.removeCallbacks(mTimeOutDismissDialog);
        }
    }

    /* 是否展示亲密度皮肤开关 */
    private boolean isIntimacyMoreThanSix(Bundle arg) {
        // The bundle argument is not read. The skin switch is offered when the friend super-liked
        // (flag 1) or the intimacy level is 6 or more; for example, level 5 without a super like
        // hides it.
        return superLikeFlag == 1 || curIntimacy >= 6;
    }

    /**
     * Kept so onDestroy can cancel the pending headset check of a recording.
     */
    Runnable audio_runnable;

    /**
     * 录音按钮：未在录音时开始录音，录音中则停止
     */
    View.OnClickListener getAudioListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The sender's recording state picks the branch, so one button both starts and
                // stops a recording.
                if (!mSender.isRecording()) {
                    // The button hides while recording and is shown again after the stop.
                    v.setVisibility(View.GONE);
                    mSender.startRecording();
                    // One second into recording, if there is no speakerphone and no wired headset,
                    // the hint popup is anchored at the bottom left of the list and dismissed two
                    // seconds later if still shown. Nothing happens if recording already stopped.
                    mHandler.postDelayed(audio_runnable = new Runnable() {
                            public void run() {
                                if (mSender.isRecording()) {
                                    AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                                    if (!audioMgr.isSpeakerphoneOn() && !audioMgr.isWiredHeadsetOn()) {
                                        mVoiceModeView.showAtLocation(mListView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (mVoiceModeView != null && mVoiceModeView.isShowing()) {
                                                    mVoiceModeView.dismiss();
                                                }
                                            }
                                        }, 2000);
                                    }
                                }
                            }
                        },
                        1000);
                    return;
                }
                if (audio_stop != null) {
                    mHandler.removeCallbacks(audio_stop);
                }
                stopRecord();
                // Visibility is restored on a later frame through post, after the stop has been
                // queued.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                    }
                });

            }

        };
    }

    /**
     * Main-looper handler for the throttled input status, recording hints, the load timeout and
     * other delays. onDestroy removes everything posted on it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps the pressed row to an adapter index and offers actions by send state. Header rows are
     * removed first, then the index is mirrored because the adapter shows the newest-first cursor
     * in reverse. Example: 2 headers and 30 rows, press on list position 2 gives index 29. The
     * footer maps to -1 and returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> av, View view, int position,
                                   long id) {
        int headSize = mListView.getHeaderViewsCount();
        position -= headSize;
        position = mCursorAdapter.getCount() - (position + 1);
        if (position < 0 || position >= mCursorAdapter.getCount()) {
            return false;
        }
        Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
        if (cursor == null) {
            return false;
        }
        // Rows without a message_id column get no menu.
        if (cursor.getColumnIndex("message_id") == -1) {
            return false;
        }
        final String messageID = cursor.getString(cursor
            .getColumnIndex("message_id"));
        final String friendId = cursor.getString(cursor
            .getColumnIndex("friend_id"));
        final String comfirm = cursor.getString(cursor
            .getColumnIndex("comfirmed"));
        final int rowId = cursor.getInt(cursor
            .getColumnIndex("_id"));
        // A failed send can be resent from a MessageInfo rebuilt from the row, or deleted locally
        // by _id without any server call.
        if ("fail".equals(comfirm)) {
            CustomDialog dialog = new CustomDialog(getActivity());
            final String[] items = new String[]{
                getString(R.string.conversation_resend_message),
                getString(R.string.conversation_delete_message),};
            // Built now, while the cursor still points at this row; the click comes later, when
            // the cursor may have moved.
            final MessageSender.MessageInfo mMessage = mSender.buildMessageInfo(friendId, cursor);

            dialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            mSender.resendMessage(mMessage);
                            break;
                        case 1:
                            MessageHelper.deleteMessageById(mApplicationContext, rowId);
                        default:
                            break;
                    }
                }

            });
            dialog.show();
        } else if ("unread".equals(comfirm) || "read".equals(comfirm)) {
            // 已发送成功的消息：可删除，文本可复制，收到的礼物可回赠
            String type = cursor.getString(cursor.getColumnIndex("type"));
            final String content = cursor.getString(cursor
                    .getColumnIndex("content"));
            CustomDialog dialog = new CustomDialog(getActivity());
            String[] items;
            // parseInt throws if the type column is not a number.
            final int type_num = Integer.parseInt(type);
            // Types 7–9 and 12–13 get delete only; type 14 gets delete, plus return gift when it
            // was received; every other type gets delete and copy. The order matters because the
            // click handler switches on the index.
            if (type_num >= 7 && type_num <= 9 || type_num >= 12 && type_num <= 13) {
                items = new String[]{
                    getString(R.string.conversation_delete_message),};
            } else if (type_num == 14) {
                if (cursor.getString(cursor.getColumnIndex("from_me")).equals("true")) {
                    items = new String[]{
                        getString(R.string.conversation_delete_message)
                    };
                } else {
                    items = new String[]{
                        getString(R.string.conversation_delete_message),
                        getString(R.string.send_back_gift)
                    };
                }
            } else {
                items = new String[]{getString(R.string.conversation_delete_message), getString(R.string.conversation_copy_message),};
            }
            dialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Index 0 is delete in every list; it recalls the message on the
                            // server through MessageDeleteTask.
                            new MessageDeleteTask(mApplicationContext).execute(new String[]{messageID,
                                friendId});
                            break;
                        case 1:
                            // Index 1 is return gift for type 14 and copy for the rest. One-item
                            // lists never reach it.
                            if (type_num == 14) {
                                if (getActivity() != null) {
                                    Intent intent = NewGiftShopFragment.getNewGiftShopFragmentIntent(getActivity(), mFriendId, mFriendName,
                                        "gift_return", getFriendGender());
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                mClipboardManager.setText(content);
                            }
                            break;
                        default:
                            break;
                    }
                }

            });
            dialog.show();
        }
        // Returns false even when a dialog is shown, so the list still treats the long press as
        // unhandled.
        return false;
    }

    private ClipboardManager mClipboardManager;

    /**
     * Wires the adapter, presenters and argument-driven state. It needs mListView, mEditLayout and
     * mSender, which onViewCreated creates before calling it.
     */
    public void init() {
        // The keyboard stays hidden on entry and the window resizes when it opens; the height
        // check in onViewCreated relies on that resize.
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The adapter starts without a cursor; the cursor loader swaps one in when the first query
        // finishes.
        mCursorAdapter = new NewMessageCursorAdapter(getActivity(), null, 2);
        if (mCursorAdapter instanceof HeadDataObserver) {
            // Registered under the key "message"; onDestroyView unregisters by the same key.
            HeadDataMonitorHelper.getInstance().addDefaultObserver("message", (HeadDataObserver) mCursorAdapter);
        }
        ((NewMessageCursorAdapter) mCursorAdapter)
            .setItemViewClickListener(this);
        ((NewMessageCursorAdapter) mCursorAdapter).setMessageSender(mSender);
        // The chat-up presenter is built with the sender here; onViewCreated attaches its question
        // layer later.
        mChatUpPresenter = new QuestionsPresenter(mSender);
        mListView.setAdapter(mCursorAdapter);
        mClipboardManager = (ClipboardManager) getActivity()
            .getSystemService(Activity.CLIPBOARD_SERVICE);
        mApplicationContext = getActivity().getApplicationContext();
        mListView.setOnItemLongClickListener(this);
        // 单击点隐藏软失盘
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideInputMethod();
            }
        });
        // Detached again in onDestroyView.
        messagePresenter = new MessagePresenter(this);
        messagePresenter.attach();
        Bundle args = getArguments();
        source = BundleUtils.getStringOrDefault(args, "source", "");
        if (args != null) {
            mFriendId = args.getString(FRIEND_ID);
            // The has-more flag for this friend is reset, so the more header depends on what the
            // fresh server fetch reports.
            ConversationHelper.setHasMore(mFriendId, false);
            setCurrentUserId(mFriendId);
            mFriendName = args.getString(FRIEND_NAME);
            MessageDataApi.reportMessageRead(getActivity(), mFriendId);
            mChatFrom = args.getInt(CHAT_FROM, CHAT_FROM_UNKNOW);
            if (isSpecial()) {
                MessageDataApi.sendFriendAction(mFriendId);
            }

            String sessionId = BundleUtils.getStringOrDefault(args, "sessionId", "");
            // 上报会话已读
            if (Utils.isNotBlank(sessionId)) {
                PeachDataApi.reportSessionReadAsync(getActivity(), sessionId, mFriendId);
            }

            // An unread count above PAGE_SIZE overrides mUnreadCount; a missing key reads as 0 and
            // changes nothing.
            int unreadNum = args.getInt("unread");
            if (unreadNum > PAGE_SIZE) {
                mUnreadCount = args.getInt("unread");
            }
            L.info("test", "currentUid=" + mFriendId);
            PrefHelper.putString3("flush_uid", mFriendId);
            // Marking the conversation read touches storage, so it runs on a worker thread.
            ThreadHelp.execute(new Runnable() {

                @Override
                public void run() {
                    MessageDataApi.updateConversationToRead(AppUtil.getApplication(),
                        mFriendId, true, false, null);
                }
            });
            // The sender's message info is tagged with this conversation before the user can type.
            mSender.getMessageInfo().conversationId = mFriendId;
            mSender.getMessageInfo().senderId = mFriendName;
            mSender.getMessageInfo().chatSource = "SiXin";
            mSender.setSourceTag(source);
            mSender.getMessageInfo().sourceTagTwo = source;
            edit = (EditText) mEditLayout.findViewById(R.id.edit);
            // The hint depends on the friend id: the app-key account and the app-secret id each
            // get their own hint, and every other friend gets none.
            if (ConfigHelper.getAppKey().equals(mFriendId)) {
                edit.setHint(R.string.conversation_feedback_hint);
            } else if (TextUtils.equals(ConfigHelper.getAppSecret(), mFriendId)) {
                edit.setHint(R.string.message_recommend_yourself);
            } else {
                edit.setHint("");
            }
            String draftText = DraftHelper.getDraft(mFriendId);

            // compactEmoji is switched on only around the draft conversion and off again straight
            // after, because the engine is shared.
            if (!TextUtils.isEmpty(draftText)) {
                TextSpanEngine.compactEmoji = true;
                CharSequence text = TextSpanEngine.getInstance(getActivity()).toSpannableForView(draftText, null);
                edit.setText(text);// 恢复草稿
                edit.setSelection(edit.getText().length());
                TextSpanEngine.compactEmoji = false;
            }
            // The watcher is added after the draft is restored, so restoring neither saves the
            // draft again nor reports an input status.
            edit.addTextChangedListener(mTextWatcher);

            // The cursor loader starts first and mScrollToBottom makes its first result land on
            // the newest message; user info, the action bar, a server fetch and the info module
            // load follow.
            initCursorLoader();
            mScrollToBottom = true;
            requestUserInfo();
            setupActionBar(true);
            requestMessages();
            emptyInfoView.setFriendInfo(mFriendId, mFriendName);
            infoModuleView.setFriendInfo(mFriendId, mFriendName);
            messagePresenter.loadMessageInfo(mFriendId);
        } else {
            // Without arguments there is no friend: the empty layout is shown and nothing loads.
            setStateEmpty();
        }

    }

    /**
     * Fetches the friend's page info and derives VIP, system-user, blacklist, remark, nickname and
     * credit flags from it, then refreshes the strip above the list and the menu. A null info
     * leaves every field as it was.
     */
    private void requestUserInfo() {
        if (getActivity() == null) {
            return;
        }
        UserInfoManager.requestUserInfo(mFriendId).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo info) throws Exception {
                if (info == null) {
                    return;
                }
                withUserInfo = info;
                mFriendIsSvip = "8".equals(info.vipType);
                isSystemUser = info.isSystemUser;
                // A null userBlacking counts as not blacklisted.
                isInBlackList = info.userBlacking == null ? false : info.userBlacking;
                mFriendRemarkName = info.noteName;
                mOriginalName = info.nickName;
                // Only the LOW credit level counts as not credited; every other level sets
                // mFriendIsCredit.
                if (CreditType.LOW == CreditUtil.toCreditType(info.credit)) {
                    mFriendIsCredit = false;
                } else {
                    mFriendIsCredit = true;
                }
                isFriendCreditFlag = true;
                updateAvatarStatus();
                resetActionBarMore();
                // When no name came in the arguments, the nickname becomes the display name and is
                // pushed to the title, the sender and both info views.
                if (TextUtils.isEmpty(mFriendName)) {
                    mFriendName = mOriginalName;
                    setupActionBar(false);
                    mSender.getMessageInfo().senderId = mFriendName;
                    emptyInfoView.setFriendInfo(mFriendId, mFriendName);
                    infoModuleView.setFriendInfo(mFriendId, mFriendName);
                }
            }
        });
    }

    /**
     * mScrollToBottom is set before super so any load started during creation lands at the bottom.
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mScrollToBottom = true;
        super.onCreate(savedInstanceState);
        String pageLink = BundleUtils.getStringOrDefault(getArguments(), PAGE_LINK, "");
        if (!TextUtils.isEmpty(pageLink)) {
            L.info(TAG, "method->onCreate pageLink: " + pageLink);
            Router.build(pageLink).navigate(getActivity());
        }
        mReceiver = new NewMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_MSG);
        filter.addAction(ACTION_INPUT_STATUS);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.module_message_layout, container, false);

        return view;
    }

    /**
     * Builds the views, the list headers and footer, the voice popup and the sender, then runs
     * init() and initViews(). init() must come after the sender exists, and initViews() after
     * init() has set mFriendId.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.yx_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YXAPIFactory.a(getActivity(), "YIXIN_APP_ID").b();
            }
        });
        // Not cancelable, so it closes only when a load finishes, after the 10 s timeout, or when
        // the delete task ends.
        mProgressDialog = new CustomLoadingDelayDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mEmpty = view.findViewById(android.R.id.empty);
        emptyInfoView = (MessageInfoModuleView) mEmpty.findViewById(R.id.empty_message_info_view);
        mForground = view.findViewById(R.id.forground);
        mEditLayout = view.findViewById(R.id.edit_panel);
        mEditExpression = mEditLayout.findViewById(R.id.expression);
        mGuideLayout = mEditLayout.findViewById(R.id.guider_layout);
        mPopPaperLayout = (LinearLayout) view.findViewById(R.id.popPaper_linearlayout);
        noAvatarLayout = (RelativeLayout) view.findViewById(R.id.no_avatar_lay);
        mFrameLayout = view.findViewById(R.id.frame_no_avatar);
        View.inflate(getActivity(), R.layout.msg_top_padding_view, null);
        // The progress row starts INVISIBLE and is the first header; showMoreView later switches
        // it between VISIBLE and GONE.
        mMoreView = View.inflate(getActivity(), R.layout.module_conversation_progress, null);
        mMoreView.setPadding(0, 0, 0, 0);
        mMoreView.setVisibility(View.INVISIBLE);
        mListView.addHeaderView(mMoreView);
        // This frame is the second header, and infoModuleView starts GONE. onItemLongClick
        // subtracts both headers when mapping positions.
        infoFrameLayout = new FrameLayout(getContext());
        infoModuleView = new MessageInfoModuleView(getContext());
        infoModuleView.setVisibility(View.GONE);
        mListView.addHeaderView(infoFrameLayout);
        mListView.setOnScrollListener(this);
        // An 8dp footer pads the bottom of the list; long presses on it map outside the adapter
        // and are ignored.
        TextView footerView = new TextView(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            Utils.dipToPx(getActivity(), 8)));
        mListView.addFooterView(footerView);
        mVoiceModeView = new PopupWindow(getActivity());
        mVoiceModeView.setContentView(LayoutInflater.from(getActivity())
            .inflate(R.layout.voice_mode_switch_layout, null));
        mVoiceModeView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mVoiceModeView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mVoiceModeView.setOutsideTouchable(true);
        mVoiceModeView.update();
        mVoiceModeView.setBackgroundDrawable(new ColorDrawable(0));
        // 0 when arguments exist but lack FROM_KEY, -1 when there are no arguments.
        mMsgFrom = getArguments() != null ? getArguments().getInt(FROM_KEY) : -1;
        mSender = MessageSender.create(getActivity(), true, mMsgFrom);
        // The static weak handle now points at this sender for stopRecord.
        mSenderWeak = new WeakReference<>(mSender);
        mSender.setChatSource("SiXin");
        mSender.setReservedFlag(false);
        mSender.setFromChat(true);
        mSender.setMessageStateListener(this);
        mSender.setFeatureEnabled(true);
        // On each edit the suggestions are hidden first, then rebuilt only for text of at most 10
        // characters. The scan starts at paper item 1; at an item whose index is 1 it previews
        // three items from there, then the items before it.
        mSender.setTextChangeListener(new MessageSender.TextChangeListener() {
            @Override
            public void onEditableChanged(Editable editable) {
                if (mPopPaperLayout.getVisibility() == View.VISIBLE) {
                    mPopPaperLayout.setVisibility(View.GONE);
                }
                // 短文本时联想匹配的信纸
                if (mSender.isFeatureEnabled() && editable.length() <= POP_WATCH_MAX_LEN) {
                    for (int i = 1; i < mSender.getPaperItems().size(); i++) {
                        if (mSender.getPaperItems().get(i).getIndex() == 1) {
                            mPopPaperLayout.removeAllViews();
                            int headCount = 0;
                            int count = 0;
                            // count carries how many previews were added. getPaperPreviewImage
                            // returns it unchanged when a paper has no image, adds one when it
                            // adds a preview, and returns -1 when the text does not map to that
                            // paper or count is already above 4.
                            for (int j = i; j < i + 3; j++) {
                                count = getPaperPreviewImage(editable.toString(), j, count);
                            }
                            // When the match is at item 1 there are no earlier items to preview,
                            // so the listener returns.
                            if (i <= 1) {
                                return;
                            }
                            for (int j = 1; j < i; j++) {
                                headCount = getPaperPreviewImage(editable.toString(), j, headCount);
                            }
                        }
                    }
                }
            }
        });
        // The sender takes over the edit panel and the list before the rest of its setup.
        mSender.setLayoutView(mEditLayout, mListView);
        mSender.setSenderStateChangeListener(this);
        mSender.setFunctionClickListener(gridToolClickListener);
        mSender.setVoiceClickListener(new AudioButtonClickListener(this));
        mSender.setAvatarListener(this);
        mSender.enterEditMode();
        mSender.initExpressionTabs();
        mSender.initFunctionPopup();
        final View rootView = getView();
        // A content root shorter than the window root by more than 200dp counts as keyboard open.
        // Example: at density 3 the threshold is 600px, so a 2000px window with a 1300px root
        // gives 700px and reports the keyboard as shown.
        final int keyboardThreshold = Utils.dipToPxSystem(200.0F);
        if (rootView != null) {
            // 根布局高度差超过阈值视为软键盘弹出
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    onKeyboardVisibilityChange(heightDiff > keyboardThreshold);
                }
            });
        }
        // When the expression panel or the guide layout turns GONE, a waiting level-up dialog may
        // now be shown.
        mEditExpression.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ObserveViewVisibilityChangeHelper(mEditExpression));
        mGuideLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ObserveViewVisibilityChangeHelper(mGuideLayout));
        // init() runs only now, after mSender and the views exist; initViews follows and reads the
        // mFriendId that init() set.
        init();
        initViews(view);
        sendFuncvView = view.findViewById(R.id.guider);
        chatGiftView = (ImageView) view.findViewById(R.id.chat_gift_iv);
        chatGiftView.setVisibility(View.VISIBLE);
        chatGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeartbeatDialog();
            }
        });
        // The cached red flower count drives the heart-flower button until the message list
        // reports a fresh value.
        mRedFlowerRemainCount = PrefHelper.getInt2("red_flower_count", 0);
        updateGiftBtn();
        // For every friend id except this fixed one, an image popup is posted above the guider
        // button after the current layout pass.
        if (!"1398972104992685069".equals(mFriendId)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyPopupWindow.showImagePopup(getActivity(), "pop_qa_game", 243, 85,
                        sendFuncvView, 15, 0, R.drawable.qa_game_pop);
                }
            });
        }
        // For the app-key account a help message is inserted at most once a day and the auto reply
        // is armed.
        if (ConfigHelper.getAppKey().equals(mFriendId)) {
            showServiceHelpMessageIfNeed();
            mAdminReplyMessage = true;
        }
        // Answers from the question layer are forwarded to the chat-up presenter.
        if (mChatUpPresenter != null) {
            QuestionLayer layer = new QuestionLayer(getContext(), mFriendId, mFriendName);
            layer.setOnQuestionAnsweredListener(new QuestionLayer.OnQuestionAnsweredListener() {
                @Override
                public void onQuestionAnswered(String questionId, String answer) {
                    mChatUpPresenter.answerQuestion(questionId, answer);
                }
            });
            mChatUpPresenter.attach(layer);
        }
        // While the edit panel is disabled, which onShowUploadAvatatDialog does, a tap on it shows
        // the avatar dialog.
        if (mEditLayout instanceof MessageEditPanelLayout) {
            ((MessageEditPanelLayout) mEditLayout).setDisAllowEditListener(new Action() {
                @Override
                public void execute(Object[] args) {
                    showAvatarDialog(getFriendGender());
                }
            });
        }
    }

    /**
     * Static dialog asking whether to pay for this chat once or always. Tapping the background or
     * cancel only closes it; each confirm button reports its choice to the listener and then
     * closes. coins fills the title.
     */
    public static void showBuyPersonalChatForeverDialog(Context context, int coins, final IBuyPeronalChatConfirmListener listener) {

        final HTCustomDialog dialog = new HTCustomDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.buy_personal_chat, null);
        ((TextView) view.findViewById(R.id.buy_chat_title)).setText(context.getString(
            R.string.buy_chat_personal_title, String.valueOf(coins)));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.buy_chat_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.buy_chat_confirm_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForeverChoice(false);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForeverChoice(true);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

    }


    public interface IBuyPeronalChatConfirmListener {
        void onForeverChoice(boolean forever);
    }

    /**
     * Watcher callback. The update is posted to the banner view and applied only if it concerns
     * this friend; nothing happens before mFrameLayout has been found.
     */
    @Override
    public void notifyPayUnlockInfoLoaded(final JSONMsgList.PayUnlock payUnlockInfo,
                                          final int currentBalance, final String friendId) {
        if (mFrameLayout != null) {
            mFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFriendId.equals(friendId)) {
                        mPayUnlockInfo = payUnlockInfo;
                        mCurrentBalance = currentBalance;
                        ((NewMessageCursorAdapter) mCursorAdapter).setPayUnlock(mPayUnlockInfo);
                        mCursorAdapter.notifyDataSetChanged();
                        updateAvatarStatus();
                    }
                }
            });
        }
    }

    /**
     * Uptime of the last input status report; 0 means none yet, so the first report goes out at
     * once.
     */
    private long lastNotifyTime = 0;

    /**
     * edit的监听，保存草稿
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every text change reports typing status 1 through the throttle.
            notifyInputStatus(1);
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The draft is cut to MessageSender.MAX_TEXT_LENGTH characters before saving; shorter
            // text is saved whole.
            String chars = s.toString();
            chars = chars.substring(0, Math.min(MessageSender.MAX_TEXT_LENGTH, s.length()));
            DraftHelper.saveDraft(mFriendId, chars);
        }
    };

    /**
     * Throttles status reports to one per 3 s. It runs the report now if 3 s have passed since the
     * last one, else at the end of that window, always replacing a pending run. Example: last
     * report at 10,000 ms and a call at 11,200 ms give delta 1,800, so it posts with that delay;
     * only the latest type is sent.
     */
    final void notifyInputStatus(final int type) {
        this.inputType = type;
        final long delta = lastNotifyTime + 3000 - SystemClock.uptimeMillis();
        mHandler.removeCallbacks(updateInputStatusRunnable);
        if (delta <= 0) {
            mHandler.post(updateInputStatusRunnable);
        } else {
            mHandler.postDelayed(updateInputStatusRunnable, delta);
        }
    }

    /**
     * lastNotifyTime is stamped only when a report is actually sent, so a run while detached does
     * not start a new window.
     */
    private Runnable updateInputStatusRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            lastNotifyTime = SystemClock.uptimeMillis();
            MessageDataApi.reportChatType(activity, mFriendId, inputType);
        }
    };

    /**
     * 加载亲密度数据
     */
    private void loadIntimacyValue(Context context, String friendId) {
        // Argument values win, and missing keys read as 0. When intimacy is 0 or there are no
        // arguments, the last matching conversation row is read instead; with no row the defaults
        // are intimacy 0, switch 1 and no super like. The result then picks the background.
        Bundle bundle = getArguments();
        if (bundle != null) {
            intimacySwitchValue = bundle.getInt(INTIMACY_SWITCH);
            curIntimacy = bundle.getInt(INTIMACY);
            superLikeFlag = bundle.getInt(SUPER_LIKE);
        }

        if (curIntimacy == 0 || bundle == null) {

            if (context == null) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            String selection = "id=? and myId=?";
            String[] selectionArgs = new String[]{friendId, Utils.getSessionToken()};
            final Cursor cursor = SensitiveWrapper
                .query(resolver, HuatianContentProvider.ConversationTableColumns.conversationListUri,
                    new String[]{"intimacy", "intimacy_switch", "super_like"}, selection,
                    selectionArgs, null,
                    "com/netease/huatian/module/conversation/MessageFragment.class:loadIntimacyValue:(Landroid/content/Context;Ljava/lang/String;)V");

            if (cursor != null && cursor.moveToLast()) {
                curIntimacy = cursor.getInt(cursor.getColumnIndex("intimacy"));
                intimacySwitchValue = cursor.getInt(cursor.getColumnIndex("intimacy_switch"));
                superLikeFlag = cursor.getInt(cursor.getColumnIndex("super_like"));
            } else {
                curIntimacy = 0;
                intimacySwitchValue = 1;
                superLikeFlag = 0;
            }
            IOUtils.closeQuietly(cursor);
        }

        // isIntimacyWork combines the three values; true selects the intimacy skin, false the day
        // or night background.
        if (IntimacyCharmValueBean.isIntimacyWork(superLikeFlag, curIntimacy, intimacySwitchValue)) {
            updateMsgBg(true);
            return;
        }
        updateMsgBg(false);
    }

    /**
     * Builds the animation layers, registers this fragment with the remark and conversation
     * watchers (undone in onDestroy), shows the admin bar when needed, loads intimacy values and
     * creates the intimacy manager once. It relies on mFriendId from init().
     */
    @Override
    public void initViews(View view) {
        LinearLayout mAnimationContainer = (LinearLayout) view.findViewById(R.id.animation_container);
        mPlayGiftAnimationTv = (ImageView) view.findViewById(R.id.gift_animation_iv);
        // 设置水滴下落功能
        flakeView = new FlakeView(getActivity());
        animImage = new ImageView(getActivity());
        animImage.setVisibility(View.GONE);
        mAnimationContainer.addView(flakeView);
        mAnimationContainer.addView(animImage);
        mCustomIntimacyIv = (ImageView) view.findViewById(R.id.list_background);
        RemarkWatched.getInstance().addObserver(this);
        ConversationLoadWatcher conversationLoadWatcher = ConversationLoadWatcher.getInstance();
        conversationLoadWatcher.setMessageLoadObserver(this);
        conversationLoadWatcher.setPayUnlockObserver(this);
        conversationLoadWatcher.setMsgListObserver(this);
        showAdminViewIfNeeded(view);
        loadIntimacyValue(getActivity(), mFriendId);

        mIntimacyView = (IntimacyView) view.findViewById(R.id.intimacy_view);
        mIntimacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intimacy screen needs the user's own id, so without cached page info only a
                // toast is shown.
                JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
                if (info != null) {
                    Intent intentIntimacy = IntimacyOurFragment.getStartFragmentIntent(getContext(),
                        UserInfoManager.getManager().getUserPageInfo().userId,
                        mFriendId, getFriendAvatar(), GenderUtils.isMaleCode(getFriendGender()), false);
                    startActivity(intentIntimacy);
                } else {
                    CustomToast.showThrottledShortToast(getContext(), R.string.unread_userinfo);
                }
            }
        });

        // Created once per fragment; onDestroy releases it and sets it back to null.
        if (mIntimacyManager == null) {
            mIntimacyManager = new IntimacyManager(mIntimacyView, Utils.getSessionToken(),
                mFriendId, mFriendName, mLevelUpListener);
        }
    }

    /**
     * Ignores other friends. Zero messages marks a first conversation and refreshes the strip
     * above the list. A change in the super-like flag is saved to the conversation row and picks
     * the background again; an unchanged flag does nothing.
     */
    @Override
    public void notifyMessageLoaded(String friendId, int messageCount, boolean superLike) {
        if (!TextUtils.equals(friendId, mFriendId)) {
            return;
        }
        if (messageCount <= 0) {
            isFirstTalkFlag = true;
            updateAvatarStatus();
        } else {
            isFirstTalkFlag = false;
        }
        if (((superLike) ? 1 : 0) != superLikeFlag) {
            superLikeFlag = ((superLike) ? 1 : 0);
            if (IntimacyCharmValueBean.isIntimacyWork(((superLike) ? 1 : 0), curIntimacy, intimacySwitchValue)) {
                updateMsgBg(true);
            } else {
                updateMsgBg(false);
            }
            updateConversationSuperLike(getActivity(), superLikeFlag, mFriendId);
        }
    }

    /**
     * Adds one preview for the paper at position if the text maps to it. Returns -1 when the text
     * has no value in the paper's raw resource or num is above 4; num unchanged when the paper has
     * no items or no preview path; num + 1 after adding a 67dp preview with 9dp padding.
     */
    public int getPaperPreviewImage(String text, int position, int num) {
        PaperItem paperItem = mSender.getPaperItems().get(position);
        String ss = TextSpanEngine.getInstance(getActivity()).getRawJsonValue(text,
            PaperManager.getInstance().getPaperRawRes(paperItem.getIndex()));
        if (ss == null || num > 4) {
            return -1;
        }
        String id = paperItem.getId();
        // Paper files are looked up under PAPER_ROOT_PATH, then the id twice as nested folders.
        String paperPath = MessageSender.PAPER_ROOT_PATH + id + "/" + id;
        String imgPath = PaperTask.getPreviewPath(paperPath + "/", paperItem.getSuffix(), ss, getActivity());
        if (paperItem.getItemList() == null || paperItem.getItemList().size() == 0) {
            return num;
        }
        if (imgPath == null) {
            return num;
        }
        mPopPaperLayout.setVisibility(View.VISIBLE);
        GifImageView iv = new GifImageView(getActivity());
        iv.setLayoutParams(new ViewGroup.LayoutParams(
            Utils.dipToPx(getActivity(), 67), Utils.dipToPx(getActivity(), 67)));
        iv.setPadding(
            Utils.dipToPx(getActivity(), 9), Utils.dipToPx(getActivity(), 9),
            Utils.dipToPx(getActivity(), 9),
            Utils.dipToPx(getActivity(), 9));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPopPaperLayout.addView(iv);
        num++;
        AnchorUtil.report(getActivity(), "card_associate", "card_popover");
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(imgPath);
        builder.into(iv);

        // The preview is tagged with a label built from its image path.
        iv.setTag(R.id.default_tag, PaperExpressionPageAdapter.formatImageLabel(imgPath));

        // Each new preview restarts the 4 s timer. A delayed check hides the row only if at least
        // 3.9 s have passed since the latest preview, so older checks that fire earlier leave it
        // visible.
        mCurrentTimeMillions = Calendar.getInstance().getTimeInMillis();

        // 展示一段时间后自动隐藏
        mPopPaperLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Calendar.getInstance().getTimeInMillis() - mCurrentTimeMillions >= 3900) {
                    mPopPaperLayout.setVisibility(View.GONE);
                }
            }
        }, 4000);


        // Tapping sends the paper, hides this preview and clears the input.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSender.onPaperClick(v);
                AnchorUtil.report(getActivity(), "card_associate", "card_send");
                v.setVisibility(View.GONE);
                mSender.clearInput();
            }
        });

        return num;
    }


    /**
     * Shows the empty layout instead of the list. If mEmpty is itself a TextView, the info view is
     * hidden; otherwise its text child is used and the info view is shown. The text is made
     * INVISIBLE either way.
     */
    private void setStateEmpty() {
        resetActionBarNormal();
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setVisibility(View.VISIBLE);
            TextView text = null;
            if (mEmpty instanceof TextView) {
                text = (TextView) mEmpty;
                emptyInfoView.setVisibility(View.GONE);
            } else {
                text = (TextView) mEmpty
                    .findViewById(R.id.load_empty_text);
                emptyInfoView.setVisibility(View.VISIBLE);
            }
            text.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows the list and hides the empty layout, after rebuilding the menu.
     */
    private void setStateShow() {
        resetActionBarNormal();
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as setStateEmpty; used when a cursor load returns no rows.
     */
    private void setCursorStateEmpty() {
        resetActionBarNormal();
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setVisibility(View.VISIBLE);
            TextView text = null;
            if (mEmpty instanceof TextView) {
                text = (TextView) mEmpty;
                emptyInfoView.setVisibility(View.GONE);
            } else {
                text = (TextView) mEmpty
                    .findViewById(R.id.load_empty_text);
                emptyInfoView.setVisibility(View.VISIBLE);
            }
            text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the title from mFriendName. With needDelay the overflow menu is built 200 ms later; the
     * user info path passes false because it has just rebuilt the menu itself.
     */
    private void setupActionBar(boolean needDelay) {
        String title = String.format(getString(R.string.navi_message_format), mFriendName);
        getActionBarHelper().setTitle(title);
        getActionBarHelper().setLeftIconVisible(true);
        if (!needDelay) {
            return;
        }
        ThreadHelp.postDelayed(new Runnable() {

            @Override
            public void run() {
                resetActionBarMore();
            }
        }, 200);
    }

    /**
     * Overflow indices match the menu as finally shown: 0 profile, 1 remark, 2 top toggle, 3 clear
     * history, 4 report, 5 blacklist, 6 intimacy skin. This holds because resetActionBarMore
     * inserts the top item at index 2 after the other items are listed.
     */
    @Override
    public void onActionClick(int modeId, int idx) {
        super.onActionClick(modeId, idx);
        L.debug(this, "onActionClick() id: " + modeId + " position: " + idx);
        if (modeId == ACTION_BAR_MORE) {
            switch (idx) {
                case 0:
                    // Fast repeated taps are dropped so the profile opens once.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 4);
                    bundle.putString("user_id", mFriendId);
                    bundle.putString("user_name", mFriendName);
                    bundle.putString("from_index", "sixinbar");
                    bundle.putBoolean("is_from_messagefragment", true);
                    startActivity(SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class));
                    break;
                case 1:
                    KeyBoardUtil.hideKeyBoard(getActivity());
                    showUpdateRemarkDialog();
                    break;
                case 2:
                    // Toggles using the isTop value from the last menu build, then rebuilds the
                    // menu.
                    MessageHelper.setConversationTop(getActivity(), mFriendId, !isTop);
                    resetActionBarMore();
                    break;
                case 3:
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setDialogTitleRes(R.string.delete_message);
                    dialog.setMessageRes(R.string.delete_message_tips);
                    dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.report(getActivity(), "chat_set", "reset_chat_history");
                            // The progress dialog stays up until DeleteConversionTask finishes.
                            mProgressDialog.show();
                            new DeleteConversionTask().execute(mFriendId);
                        }
                    });
                    dialog.setLeftButton(R.string.negative_button, null);
                    dialog.show();
                    break;
                case 4:
                    Intent blackIntent = new Intent(getActivity(), BlackReportActivity.class);
                    blackIntent.putExtra("report_id", mFriendId);
                    blackIntent.putExtra("report_channel", "message_channel");
                    // REQUEST_BLACK_REPORT with RESULT_OK marks the friend blacklisted in
                    // onActivityResult.
                    startActivityForResult(blackIntent, REQUEST_BLACK_REPORT);
                    AnchorUtil.report(this.getActivity(), "reportblack_click", "reportblack_click");
                    break;
                case 5:
                    // The menu title follows isInBlackList, so the same index removes or adds.
                    if (isInBlackList) {
                        blackListRemove();
                    } else {
                        blackListAdd();
                        AnchorUtil.report(this.getActivity(), "black_click", "black_click");
                    }
                    break;
                case 6:
                    // Sends the opposite of the current switch; local state changes only after the
                    // socket call succeeds.
                    configIntimacySwitch(mFriendId, intimacySwitchValue == 1 ? 0 : 1);
                    break;
                default:
                    break;
            }
        } else if (modeId == ACTION_BAR_GIFT && getActivity() != null) {
            Intent intent = NewGiftShopFragment.getNewGiftShopFragmentIntent(getActivity(), mFriendId, mFriendName, "gift_message", getFriendGender());
            getActivity().startActivity(intent);
        }
    }

    private static final int ACTION_BAR_MORE = 2;
    private static final int ACTION_BAR_GIFT = 3;

    /**
     * Rebuilds the overflow menu from current state on each call and returns early when detached.
     * The top item is added afterwards from a background query and inserted at index 2, or at 0 if
     * fewer than three items exist, which the five fixed items rule out; the adapter is then told
     * to refresh.
     */
    private void resetActionBarMore() {
        final Context activity = getActivity();
        if (activity == null) {
            return;
        }
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> item5 = new HashMap<String, Object>();
        // The profile title uses his or her according to the friend's gender.
        item5.put("title", activity.getString(R.string.the_others_profile, GenderUtils.isMaleCode(getFriendGender()) ? getString(R.string.his_string) : getString(R.string.her_string)));
        items.add(item5);

        HashMap<String, Object> item2 = new HashMap<String, Object>();
        item2.put("title", R.string.add_remarks);
        items.add(item2);

        HashMap<String, Object> item3 = new HashMap<String, Object>();
        item3.put("title", R.string.delete_message);
        items.add(item3);

        HashMap<String, Object> item4 = new HashMap<String, Object>();
        item4.put("title", R.string.report_blacking);
        items.add(item4);

        HashMap<String, Object> item6 = new HashMap<String, Object>();
        item6.put("title", isInBlackList ? R.string.cancel_user_blacking : R.string.user_blacking);
        items.add(item6);

        Bundle bundle = getArguments();
        // The skin item is listed only when isIntimacyMoreThanSix allows it; its title names the
        // action a tap will perform.
        if (isIntimacyMoreThanSix(bundle)) {
            HashMap<String, Object> item7 = new HashMap<String, Object>();
            item7.put("title", intimacySwitchValue == 1 ? R.string.close_intimacy_skin : R.string.use_intimacy_skin);
            items.add(item7);
        }

        if (getActionBarHelper() != null) {
            final ListAdapter adapter = getActionBarHelper().createOverflowMenu(
                ACTION_BAR_MORE,
                "",
                R.drawable.module_message_actionbar_more_red,
                items);
            // 异步查询是否置顶，再插入置顶菜单项
            ThreadHelp.async(new ThreadHelp.Fun<Boolean>() {
                @Override
                public Boolean call() {
                    // The result is kept in isTop for the top toggle in onActionClick.
                    isTop = MessageHelper.isTopConversation(getActivity(), mFriendId);
                    return isTop;
                }
            }).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (adapter instanceof BaseAdapter) {
                        Map<String, Object> topItem = new HashMap<String, Object>();
                        topItem.put("title", isTop ? R.string.cancel_top_message : R.string.top_message);
                        items.add(items.size() > 2 ? 2 : 0, topItem);
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
            });
        }

    }

    private boolean isTop;

    /**
     * Delegates to resetActionBarMore.
     */
    private void resetActionBarNormal() {

        resetActionBarMore();
    }

    private void resetActionBarLoading() {
        L.info(this, ">>>>>>>>>>>resetActionBarLoading()");
        resetActionBarMore();
    }


    /**
     * Pauses gift playback, clears both foreground flags so a level-up dialog waits, notifies
     * lifecycle listeners, stops audio playback and stops the flake animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        giftPlayManager.pause();
        mIsFragmentInForeground = false;
        mIsForground = false;
        LifeCycleListenerManager.getInstance().notifyPause();
        if (mCursorAdapter instanceof NewMessageCursorAdapter) {
            ((NewMessageCursorAdapter) mCursorAdapter).getMediaPlayer().stop();
        }
        MessageHelper.isInConversation = false;

        // 停止动画效果功能
        flakeView.stop();
    }

    /**
     * Resets the scroll and server-loading flags so a fresh scroll can page again, shows a waiting
     * level-up dialog when nothing blocks it, stops any recording left running, and reports a
     * recording failure flagged while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        giftPlayManager.resume();
        mIsServerLoadingMore = false;
        mScrolled = false;
        mIsFragmentInForeground = true;
        // mIsFragmentInForeground must already be true here, because isNoBarrierAndInForeground
        // checks it.
        executeTaskWhenNoBarrier();
        mIsForground = true;
        if (mSender != null) {
            mSender.stopRecording();
        }
        // recordFail is static; it is shown once and cleared.
        if (recordFail) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.send_voice_fail);
            recordFail = false;
        }
        if (mRestartLoader) {
            initCursorLoader();
        }
        MessageHelper.isInConversation = true;

        // Clearing this friend's notification runs on a worker thread.
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    MessageHelper.cancelNotification(getActivity(), mFriendId);
                }
            }
        });
    }

    static boolean recordFail = false;

    /**
     * Handles clicks from message items by type string. 31 and 39 are blocked with the avatar
     * dialog while the edit panel is disabled, and 39 otherwise goes to the chat-up presenter with
     * the first arg parsed as an int. 43 and 44 check content first. Any other type returns false.
     */
    @Override
    public boolean onMessageItemViewClick(View view, String type, Object... args) {
        boolean isDynamic;
        switch (type) {
            case "31": {
                boolean disallowed = !mEditLayout.isEnabled();
                if (disallowed) {
                    showAvatarDialog(getFriendGender());
                }
                return disallowed;
            }
            case "39":
                if (!mEditLayout.isEnabled()) {
                    showAvatarDialog(getFriendGender());
                    return true;
                }
                if (mChatUpPresenter instanceof QuestionContract.OnChatUpQuestionMessageClickListener) {
                    ((QuestionContract.OnChatUpQuestionMessageClickListener) mChatUpPresenter)
                        .onQuestionMessageClick(getContext(), view, NumberUtils.parseInt(args[0].toString()));
                }
                return true;
            case "43":
                isDynamic = true;
                break;
            case "44":
                isDynamic = false;
                break;
            default:
                return false;
        }
        // Needs at least a message id and a content id; otherwise the click is consumed with no
        // action.
        if (messagePresenter != null && args != null && args.length >= 2) {
            final String messageId = args[0].toString();
            String contentId = args[1].toString();
            final boolean dynamic = isDynamic;
            messagePresenter.checkContentAvailable(isDynamic, contentId, new Action() {
                @Override
                public void execute(Object[] result) {
                    // A Boolean true opens the friend's dynamic or topic page. Anything else means
                    // the content is gone, so a toast is shown and the message is recalled with
                    // MessageDeleteTask.
                    if (result[0] instanceof Boolean && ((Boolean) result[0]).booleanValue()) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        if (dynamic) {
                            startActivity(ProfileDynamicFragment.buildProfileDynamicIntent(getActivity(),
                                mFriendId, mFriendName, getFriendGender(), false));
                        } else {
                            startActivity(ProfileTopicFragment.createIntent(getActivity(),
                                mFriendId, mFriendName, getFriendGender()));
                        }
                    } else {
                        // 内容已不可用，提示并删除该条消息
                        CustomToast.showThrottledShortText(mApplicationContext,
                            ResUtil.getString(dynamic ? R.string.message_dynamic_unvailable
                                : R.string.message_topic_unvailable));
                        new MessageDeleteTask(mApplicationContext).execute(new String[]{messageId, mFriendId});
                    }
                }
            });
        }
        return true;
    }

    /**
     * 上滑滑动到listview顶部时插入MoreView
     */
    private boolean mScrolled = false;

    /**
     * Paging trigger that runs only when row 0 (the more header) is visible after a user scroll.
     * Offline it can page only locally. Online with server data left, it grows the local query and
     * fetches from the server together; with none left, it pages locally while local rows remain,
     * else hides the header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // mScrolled stays false until the first scroll state change, so the first layout at
        // position 0 does not start paging.
        if (firstVisibleItem == 0 && mScrolled && isAdded()) {
            int cursorSize = mCursorAdapter.getCount();
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                if (!mIsLocalLoadingMore) {
                    L.info(TAG, "local request load loading more cur size: " + cursorSize + " hasMoreLocal: " + hasMoreDataLocal);
                    if (hasMoreDataLocal) {
                        mIsLocalLoadingMore = true;
                        loadMoreLocal(cursorSize);
                    } else {
                        showMoreView(false);
                        L.info(TAG, "hide more view when no network no more local data");
                    }
                }
                return;
            }
            if (ConversationHelper.hasMoreMessages(mFriendId)) {
                if (!mIsServerLoadingMore) {
                    mIsServerLoadingMore = true;
                    L.info(TAG, "server and local request load loading more cur size: " + cursorSize);
                    // Both loads use the same cursorSize: the local query grows by a page while
                    // the server fetch starts from the cursor time for that size.
                    loadMoreLocal(cursorSize);
                    loadMoreServerMessages(cursorSize);
                } else {
                    L.warn(TAG, "method->onScroll server is loading more");
                }

            } else {
                if (hasMoreDataLocal) {
                    if (!mIsLocalLoadingMore) {
                        mIsLocalLoadingMore = true;
                        loadMoreLocal(cursorSize);
                        L.info(TAG, "local request load loading more cur size: " + cursorSize);
                    } else {
                        L.warn(TAG, "method->onScroll local is loading more");
                    }
                } else {
                    L.info(TAG, "method->onScroll server no more local no more");
                    showMoreView(false);
                }
            }

        }
    }

    /**
     * Any state change arms paging; a touch drag also hides the keyboard and panels.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrolled = true;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideInputMethod();
        }
    }

    private boolean mScrollToBottom = true;

    /**
     * Waits 200 ms for the list to take in new rows, then scrolls to the bottom. New-message
     * broadcasts and send state 3 use it too.
     */
    @Override
    public void onSenderStateChanged(MessageSender.Stateable stateable) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewJustPosition();
            }
        }, 200);
    }

    /**
     * Asks for the position one past the last row with a -2000px offset; ListView clamps the
     * position, and the offset leaves the list resting at its end.
     */
    private void listViewJustPosition() {
        if (mListView != null) {
            int bottom = mListView.getAdapter().getCount();
            mListView.setSelectionFromTop(bottom, -2000);
        }
    }

    /**
     * Every listed state redraws the list. State 3 also offers to unblock when the friend is
     * blacklisted and scrolls to the bottom; other values are ignored.
     */
    @Override
    public void onMessageStateChanged(String messageId, int state) {
        if (mCursorAdapter == null) {
            return;
        }
        switch (state) {
            case 1:
                mCursorAdapter.notifyDataSetChanged();
                break;
            case 2:
                mCursorAdapter.notifyDataSetChanged();
                break;
            case 3:
                mCursorAdapter.notifyDataSetChanged();
                if (isInBlackList && !Utils.isActivityUnusable(getActivity())) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setDialogTitleRes(R.string.user_blacking);
                    dialog.setMessageRes(R.string.blacklist_hint);
                    dialog.setLeftButton(R.string.ignore, null);
                    dialog.setRightButton(R.string.blacklist_remove, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blackListRemove();
                        }
                    });
                    dialog.show();
                }
                onSenderStateChanged(null);
                break;
            default:
                break;
        }
    }

    public void onNotifyChange() {
        if (mCursorAdapter != null) {
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the input on the calling thread, then on a worker saves it as the draft and writes it
     * to the conversation row. Does nothing before the edit box is bound.
     */
    public void updateConversationListData() {
        if (edit == null) {
            return;
        }
        final String chars = edit.getText().toString();
        ThreadHelp.execute(new Runnable() {

            @Override
            public void run() {
                DraftHelper.saveDraft(mFriendId, chars);
                MessageDataApi.updateConversationToRead(AppUtil.getApplication(),
                    mFriendId, false, true, chars);
                L.info(TAG, "method->updateConversationListData");
            }
        });
    }

    /**
     * Order: hide input while mSender still exists, release the intimacy manager, save the draft,
     * drop every pending callback on both handlers, then unregister the receiver and watchers
     * registered in onCreate and initViews.
     */
    @Override
    public void onDestroy() {
        L.info(this, "onDestroy()");
        hideInputMethod();
        if (mIntimacyManager != null) {
            mIntimacyManager.release();
            mIntimacyManager = null;
        }
        updateConversationListData();
        mHandler.removeCallbacks(audio_runnable);
        if (audio_stop != null) {
            mHandler.removeCallbacks(audio_stop);
            audio_stop = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mTimeOutHandler.removeCallbacksAndMessages(null);
        // Pairs with registerReceiver in onCreate.
        getActivity().unregisterReceiver(mReceiver);
        RemarkWatched.getInstance().removeObserver(this);
        ConversationLoadWatcher conversationLoadWatcher = ConversationLoadWatcher.getInstance();
        conversationLoadWatcher.clearMessageLoadObserver();
        conversationLoadWatcher.clearPayUnlockObserver();
        conversationLoadWatcher.setMsgListObserver(null);
        super.onDestroy();
    }

    /**
     * The sender gets the first chance to handle a back press; only when it declines are the
     * keyboard and panels collapsed.
     */
    public void hideInputMethod() {
        if (!mSender.onBackPressed()) {
            mSender.hideKeyboardAndCollapse();
        }
    }

    /**
     * Detaches both presenters, clears the sender's avatar listener, unregisters the adapter's
     * observer by key, stops the gift animation callback, notifies and clears lifecycle listeners,
     * and removes the load timeout.
     */
    @Override
    public void onDestroyView() {
        if (mChatUpPresenter != null) {
            mChatUpPresenter.detach();
        }

        if (messagePresenter != null) {
            messagePresenter.detach();
        }

        if (mSender != null) {
            mSender.setAvatarListener(null);
        }

        HeadDataMonitorHelper.getInstance().unregisterObserver(null, "message");

        ThreadHelp.removeCallbacks(animationRunnable);
        LifeCycleListenerManager.getInstance().notifyDestroy();
        removeTimeOutHandler();
        LifeCycleListenerManager.getInstance().clearListeners();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        L.warn(TAG, "onLowMemory");
    }

    /**
     * pushUnreadCount rises for every broadcast, input status ones included. A new message scrolls
     * to the bottom; an input status goes to the title.
     */
    class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushUnreadCount++;
            String action = intent.getAction();

            if (ACTION_NEW_MSG.equals(action)) {
                onSenderStateChanged(null);
            } else if (ACTION_INPUT_STATUS.equals(action)) {
                String status = intent.getStringExtra("msg");
                updateTitleStatus(status);
            }
        }
    }

    /**
     * Shows the peer's status for 3.5 s after the last status and then restores the name title. An
     * empty status shows the default input text.
     */
    private Runnable updateTitleRunnable = new Runnable() {
        @Override
        public void run() {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            String title = String.format(getString(R.string.navi_message_format), mFriendName);
            if (SystemClock.uptimeMillis() - lastStatusTime > 3500) {
                getActionBarHelper().setTitle(title);
            } else {
                if (TextUtils.isEmpty(lastStatusMsg)) {
                    getActionBarHelper().setTitle(getString(R.string.input_status));
                } else {
                    getActionBarHelper().setTitle(lastStatusMsg);
                }
            }
        }
    };

    private String lastStatusMsg;
    private long lastStatusTime = 0;

    /**
     * Shows the status at once and schedules a second run at 3.7 s; by then more than 3.5 s have
     * passed, so that run restores the title. Example: status at 0 ms, second run at 3,700 ms sees
     * 3,700 > 3,500 and resets. A newer status cancels the pending run and starts over.
     */
    private void updateTitleStatus(String status) {
        lastStatusMsg = status;
        lastStatusTime = SystemClock.uptimeMillis();
        ThreadHelp.removeCallbacks(updateTitleRunnable);
        ThreadHelp.runOnUiThread(updateTitleRunnable);
        ThreadHelp.postDelayed(updateTitleRunnable, 3700);
    }

    /**
     * Blacklists the friend through ProfileDataApi and toasts the result; code 1 counts as
     * success. Only rejectFriend starts it.
     */
    class RejectTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (Utils.getCodeFromMap(ProfileDataApi.blackFriend(mApplicationContext, mFriendId)) == 1) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                resetActionBarMore();
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.has_been_no_interested);
            } else {
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.no_interested_failed);
            }
        }
    }

    /**
     * Asks for confirmation first; only confirm starts RejectTask.
     */
    private void rejectFriend() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.no_interested);
        dialog.setMessageRes(R.string.no_interested_message);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RejectTask().execute();
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Remark editor, prefilled with the current remark and with the original nickname as hint.
     * Validation runs on each change and again on confirm; only valid text starts UpdateRemarkTask
     * and closes the dialog. The sender is paused while it is open and resumed 100 ms after
     * dismiss.
     */
    private void showUpdateRemarkDialog() {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.remarks);
        dialog.setCustomViewRes(R.layout.set_remark_layout);
        // Confirm must not close the dialog by itself, so invalid input keeps it open with the
        // error visible.
        dialog.setRightNoAutoDismiss();
        final EditText nameText = (EditText) dialog.findViewById(R.id.name_text);
        nameText.setHint(mOriginalName);
        nameText.setText(mFriendRemarkName);
        if (!TextUtils.isEmpty(mFriendRemarkName)) {
            nameText.setSelection(mFriendRemarkName.length());
        }
        nameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                View errorView = dialog.findViewById(R.id.error_text);
                String remarkName = s.toString();
                if (isNickNameValide(remarkName)) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView delete = (ImageView) dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameText.setText("");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyBoardUtil.hideKeyBoard(getActivity());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSender.setIsPaused(false);
                    }
                }, 100);
            }
        });
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AnchorUtil.report(getActivity(), "chat_set", "reset_name");
                String remarkName = nameText.getText().toString();
                if (isNickNameValide(remarkName)) {
                    new UpdateRemarkTask(getActivity(), remarkName).execute();
                    dialog.dismiss();
                } else {
                    View errorView = dialog.findViewById(R.id.error_text);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        mSender.setIsPaused(true);
        dialog.show();

    }

    /**
     * Valid means at most 24 bytes in GBK, where a CJK character takes two (12 CJK characters or
     * 24 ASCII fit), and only letters, digits, underscore and CJK unified characters. Empty text
     * passes. If GBK is unsupported the length check is skipped.
     */
    private boolean isNickNameValide(String nickName) {
        try {
            int length = nickName.getBytes("GBK").length;
            if (length > 24) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            L.printException(e);
        }
        return Pattern.compile("[a-zA-Z_0-9\u4e00-\u9fa5]*").matcher(nickName).matches();
    }

    /**
     * Posts the new note name; an empty response gives null and nothing changes. On success an
     * empty remark falls back to the original nickname. The title and remark watchers are updated,
     * and when the dispatch returns false the conversation row's name is written directly.
     */
    class UpdateRemarkTask extends AsyncTask<String, Void, JSONBase> {
        private Context context;
        private String remarkName;

        public UpdateRemarkTask(Context context, String remarkName) {
            super();
            this.context = context;
            this.remarkName = remarkName;
        }

        @Override
        protected JSONBase doInBackground(String... params) {
            List<NameValuePair> request = new ArrayList<NameValuePair>();
            request.add(new BasicNameValuePair("userId", mFriendId));
            request.add(new BasicNameValuePair("noteName", remarkName));
            request.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            String result = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_NOTE_NAME, request);
            if (!TextUtils.isEmpty(result)) {
                return GsonUtil.fromJson(result, JSONBase.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                CustomToast.showThrottledShortText(context, result.apiErrorMessage);
                return;
            }
            CustomToast.showThrottledShortToast(context, R.string.update_remark_success);
            if (!TextUtils.isEmpty(remarkName)) {
                mFriendName = remarkName;
                mFriendRemarkName = remarkName;
            } else if (!TextUtils.isEmpty(mOriginalName)) {
                mFriendName = mOriginalName;
                mFriendRemarkName = "";
            } else {
                mFriendRemarkName = "";
            }
            if (isAdded()) {
                String title = String.format(getString(R.string.navi_message_format), mFriendName);
                getActionBarHelper().setTitle(title);
            }
            if (!RemarkWatched.getInstance().dispatchRemarkUpdate(mFriendId, mFriendName)) {
                updateSessionListRemark(context, mFriendName, mFriendId);
            }
        }
    }

    /**
     * Writes the display name into the logged-in user's conversation row for this friend; skipped
     * without a context.
     */
    private void updateSessionListRemark(final Context context, String remark, String friendId) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", remark);
        String where = "id=? and myId=?";
        String[] selectionArgs = new String[]{friendId, Utils.getSessionToken()};
        resolver.update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where, selectionArgs);
    }

    /**
     * Asks for confirmation, then blocks without a report ("report" is "0").
     */
    private void blackListAdd() {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.user_blacking);
        dialog.setMessageRes(R.string.user_blacking_message);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle arg = new Bundle();
                arg.putString("report", "0");
                arg.putString("userId", mFriendId);
                new BlackListAddTask(arg).execute();
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    private void blackListRemove() {
        new BlackListRemoveTask().execute();
    }

    /**
     * Removes the friend from the blacklist; on code 1 the local flag is cleared and the menu
     * rebuilt.
     */
    class BlackListRemoveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Utils.getCodeFromMap(ProfileDataApi.cancelBlackingFriends(mApplicationContext, mFriendId)) == 1) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                isInBlackList = false;
                resetActionBarMore();
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.cancel_blacking_succeed);
            } else {
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.cancel_blacking_failed);
            }
        }
    }

    /**
     * Back first closes any open sender panel, and a status flush starts either way. If the sender
     * consumed it, back stops here; otherwise BackHandler decides from the arguments.
     */
    @Override
    public boolean onBackPressed() {
        L.info("onBackPressed", "onBackPressed");
        boolean senderHandled = mSender.onBackPressed();
        if (!senderHandled) {
            mSender.hideKeyboardAndCollapse();
        }
        new FlushMessageTask(getActivity(), mFriendId).execute();
        if (senderHandled) {
            return true;
        }
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    /**
     * Falls through to the default back click only when onBackPressed did not handle it.
     */
    @Override
    public void onBackClick() {
        if (!onBackPressed()) {
            super.onBackClick();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The report type sent is the chosen index plus one, so the first entry sends "1".
     */
    private void blackListAddReport() {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitle(getActivity().getString(R.string.report_blacking_title));
        dialog.setItems(getActivity().getResources().getStringArray(R.array.report_type), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle arg = new Bundle();
                arg.putString("report", "1");
                arg.putString("reportType", String.valueOf(which + 1));
                arg.putString("userId", mFriendId);
                new BlackListAddTask(arg).execute();
            }
        });
        dialog.show();
    }

    /**
     * On code 1 marks the friend blacklisted and rebuilds the menu. The toast depends on the
     * result map's report field: "0" picks the block messages, anything else the report messages.
     */
    class BlackListAddTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Bundle bundle;

        public BlackListAddTask(Bundle arg) {
            bundle = arg;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return ProfileDataApi.reportBlackingFriends(mApplicationContext, bundle);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (Utils.getCodeFromMap((HashMap<String, Object>) result) == 1) {
                isInBlackList = true;
                resetActionBarMore();
                if ("0".equals(result.get("report"))) {
                    CustomToast.showThrottledShortToast(mApplicationContext, R.string.user_blacking_succeed);
                } else {
                    CustomToast.showThrottledShortToast(mApplicationContext, R.string.report_blacking_succeed);
                }
            } else {
                if ("0".equals(result.get("report"))) {
                    CustomToast.showThrottledShortToast(mApplicationContext, R.string.user_blacking_failed);
                } else {
                    CustomToast.showThrottledShortToast(mApplicationContext, R.string.report_blacking_failed);
                }
            }
        }
    }

    /**
     * Removes the conversation on the server; local messages for the friend are deleted only when
     * that succeeds. The progress dialog shown before starting closes either way.
     */
    class DeleteConversionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return MessageDataApi.removeFriend(mApplicationContext, params[0]);
        }

        @Override
        public void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            if (result) {
                MessageHelper.deleteMessagesByFriend(mApplicationContext, mFriendId);
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.delete_message_success);
            } else {
                CustomToast.showThrottledShortToast(mApplicationContext, R.string.delete_message_failed);
            }
        }
    }

    /**
     * Route to this screen with friend id and display name; other arguments keep their defaults.
     */
    public static Postcard getPostCard(String friendId, String showName) {
        Postcard postcard = Router.build("messages");
        postcard.withString(FRIEND_ID, friendId);
        postcard.withString(FRIEND_NAME, showName);
        return postcard;
    }

    /**
     * 获取系统反馈消息的Postcard
     */
    public static Postcard getDefaultFriendsPostCard() {
        // Same route for the feedback account, marked as coming from feedback.
        Postcard postcard = Router.build("messages");
        postcard.withString(FRIEND_ID, ConfigHelper.getAppKey());
        postcard.withString(FRIEND_NAME, ResUtil.getString(R.string.default_friends_name));
        postcard.withInt(FROM_KEY, MESSAGE_FROM_FEEDBACK);
        return postcard;
    }

    /**
     * Fills arg in place, or a new bundle when arg is null. The friend id is always set; the name
     * only when non-empty, chat source and entry point only when positive, so 0 or -1 leaves
     * existing values alone.
     */
    public static Bundle buildBundle(Bundle arg, String friendId, String friendName, int chatFrom, int messageFrom) {
        Bundle bundle = arg;
        if (arg == null) {
            bundle = new Bundle();
        }

        bundle.putString(MessageFragment.FRIEND_ID, friendId);
        if (!TextUtils.isEmpty(friendName)) {
            bundle.putString(MessageFragment.FRIEND_NAME, friendName);
        }
        if (chatFrom > 0) {
            bundle.putInt(MessageFragment.CHAT_FROM, chatFrom);
        }

        if (messageFrom > 0) {
            bundle.putInt(MessageFragment.FROM_KEY, messageFrom);
        }
        return bundle;
    }

    /**
     * 是否来自H5，（互动类游戏中）
     */
    private boolean isSpecial() {
        // True only for the H5 source together with one fixed friend id; init() then sends a
        // friend action.
        return mChatFrom == CHAT_FROM_H5 && "-1698686634573139607".equals(mFriendId);
    }

    /**
     * Loads message detail for the friend in the background for the Q&A game entry.
     */
    private class QaGameTask extends AsyncTask<Object, Integer, JSONBase> {

        private Context context;
        private String friendId;

        public QaGameTask(Context context, String friendId) {
            super();
            this.context = context;
            this.friendId = friendId;
        }

        @Override
        protected JSONBase doInBackground(Object... params) {
            return MessageDataApi.fetchMessageDetail(context, friendId);
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            super.onPostExecute(result);
            // A null result does nothing; a failure shows the server message; success may show the
            // notification guide.
            if (result != null && !result.isSuccess()) {
                CustomToast.showThrottledShortText(context, result.apiErrorMessage);
            } else if (result != null && result.isSuccess()) {
                checkNeedToGuideOpenNotification(friendId);
            }
        }
    }

    private long mCurrentTimeMillions;

    /**
     * Feedback opens this chat screen for the feedback account; help center opens a web page with
     * the help URL.
     */
    private void initAdminView(final View v) {
        View userFeedbackTv = v.findViewById(R.id.user_feedback_tv);
        userFeedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment.getDefaultFriendsPostCard().navigate(getContext());
            }
        });

        View helpCenterFl = v.findViewById(R.id.user_help_center_fl);
        helpCenterFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                arg.putString("bundle_url", ApiUrls.HELP_CENTER);
                arg.putString("key_from", "zhanghu");
                arg.putString("bundle_title", getString(R.string.text_common_problem));
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), SimpleWebFragment.class.getName(), "SimpleWebFragment", arg, null,
                    BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * For one fixed friend id the admin bar replaces the edit panel, which becomes INVISIBLE and
     * so keeps its space. The admin buttons are wired for every friend.
     */
    private void showAdminViewIfNeeded(final View v) {
        if ("1398972104992685069".equals(mFriendId)) {
            v.findViewById(R.id.admin_bottom_bar_ll).setVisibility(View.VISIBLE);
            v.findViewById(R.id.edit_panel).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.admin_bottom_divider).setVisibility(View.VISIBLE);
        }
        initAdminView(v);
    }

    /**
     * Inserts a local help message at most once a day per user: today's date in yyyy-MM-dd is
     * compared with the date stored under a scoped key and stored before inserting. Each link is
     * the help center URL with a section query.
     */
    private void showServiceHelpMessageIfNeed() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final String date = formatter.format(new Date());
        final String oldDate = PrefHelper.getScopedString(Utils.getSessionToken(), "pref_key_admin_reply", "");
        if (TextUtils.equals(date, oldDate)) {
            return;
        }
        PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_admin_reply", date);
        MessageSender.MessageInfo info = new MessageSender.MessageInfo();
        info.conversationId = mFriendId;
        String baseUrl = ApiUrls.HELP_CENTER;
        String msg = String.format(
            "您好，您可能想问：\n\n" +
                "[身份证提示已被绑定无法认证](%1$s)\n\n" +
                "[如何更换手机号认证](%2$s)\n\n" +
                "[怎样编辑个人资料](%3$s)\n\n" +
                "[如何查看上锁的留言](%4$s)\n\n" +
                "[已经付款，但服务没生效](%5$s)\n\n" +
                "[拉黑对方后会有什么效果](%6$s)\n\n" +
                "没有找到答案？可以点击查看 [常见问题](%7$s)\n" +
                "或者留下您的问题或反馈，将由人工客服进行解答。",
            baseUrl + "?pageNav=data&item=p25",
            baseUrl + "?pageNav=data&item=p27",
            baseUrl + "?pageNav=data&item=p22",
            baseUrl + "?pageNav=interact&item=p31",
            baseUrl + "?pageNav=charge&item=p53",
            baseUrl + "?pageNav=interact&item=p37",
            baseUrl, baseUrl
        );
        MessageHelper.insertMessageToDatabase(getContext(), msg, info, null, false);
    }

    /**
     * Same daily check with a second key, but the date is stored only when the delayed insert runs
     * one second later.
     */
    private void showServiceHelpMessageReplyIfNeed() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final String date = formatter.format(new Date());
        final String oldDate = PrefHelper.getScopedString(Utils.getSessionToken(), "pref_key_admin_reply_2", "");
        if (TextUtils.equals(date, oldDate)) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_admin_reply_2", date);
                MessageSender.MessageInfo info = new MessageSender.MessageInfo();
                info.conversationId = mFriendId;
                String msg = "您好，这里是客服留言处理中心，已收到您的留言，补充详细的问题说明" +
                    "和截图将帮助我们更好地为您解决问题，我们最晚将会在三个工作日内回复您，请耐心等待哦~";
                MessageHelper.insertMessageToDatabase(getContext(), msg, info, null, false);
            }
        }, 1000);
    }

    /**
     * Decides the strip above the list. The title icon shows when pay info exists and is unlocked.
     * The pay banner wins when the pay pref is on, neither side has VIP type 8 or just bought VIP,
     * the chat is locked, the server asked to notify or the user has sent, and the pay info's
     * account flag is false.
     */
    private void updateAvatarStatus() {
        String avatar = UserPageInfoUtils.getAvatar();
        String avatarFlag = UserPageInfoUtils.getAvatarFlag();
        int myVipType = VipUtils.getVipType();
        boolean isSvipOrVip = mFriendIsSvip || myVipType == 8 || mIsBuyVipNow;
        boolean hasPayUnlockInfo = mPayUnlockInfo != null;
        // Without pay info the chat counts as unlocked.
        boolean hasPayUnlock = hasPayUnlockInfo ? mPayUnlockInfo.hasPayUnlock : true;

        // 已付费解锁时在标题栏展示免费聊天图标
        Drawable drawable = null;
        if (hasPayUnlockInfo && hasPayUnlock) {
            drawable = ResUtil.getDrawable(R.drawable.msg_chat_free);
        }
        getActionBarHelper().setTitleDrawables(null, null, drawable, null);

        boolean isSTipsSuggestionBanner = false;
        if (PrefHelper.getBoolean2("pref_pay_unlock_flag", false) && !isSvipOrVip && hasPayUnlockInfo && !hasPayUnlock) {
            isSTipsSuggestionBanner = (mPayUnlockInfo.notifyPayUnlock || mHasSendMessage)
                && !mPayUnlockInfo.isTalkToHuatianAccount;
        }

        if (isSTipsSuggestionBanner) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.findViewById(R.id.open_chat_personal_banner).setVisibility(View.VISIBLE);
            noAvatarLayout.setVisibility(View.GONE);
            mFrameLayout.findViewById(R.id.confirm_open).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (Utils.isActivityUnusable(getActivity())) {
                        return;
                    }
                    AnchorUtil.trackEventWithSex(getActivity(), "click_pay_suggestion", GenderUtils.getGender());
                    showBuyPersonDialogWithVip(getActivity(), mCurrentBalance, mPayUnlockInfo, mFriendId,
                        mFriendName, GenderUtils.getGender(), BUY_FROM_TOP_BANNER_CLICK, "svip_suggestion_locked_message");
                }
            });
            return;
        }

        // With no avatar or avatar flag "2" or "3", a no-avatar prompt opens the upload screen
        // unless the friend is a system user; otherwise the strip is hidden.
        if ("2".equals(avatarFlag) || "3".equals(avatarFlag) || TextUtils.isEmpty(avatar)) {
            mFrameLayout.findViewById(R.id.open_chat_personal_banner).setVisibility(View.GONE);
            if (isSystemUser) {
                mFrameLayout.setVisibility(View.GONE);
                noAvatarLayout.setVisibility(View.GONE);
            } else {

                mFrameLayout.setVisibility(View.VISIBLE);
                noAvatarLayout.setVisibility(View.VISIBLE);
                noAvatarLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
                        startActivityForResult(intent, REQUEST_UPLOAD_AVATAR);
                    }
                });
            }

        } else {
            mFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelled results are ignored for every request. Images (1002) and locations (3) become
     * messages of type 9 and 7; paper buy and present run on result code 2; avatar upload reacts
     * to result codes 2139 and 2140; a report with RESULT_OK blacklists; the gift screen refreshes
     * the flower count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent date) {
        super.onActivityResult(requestCode, resultCode, date);

        L.debug(this, "MessageFragment onActivityResult");

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 1002: // 选择照片
                if (date == null) {
                    return;
                }
                Bundle bundle = date.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<ImageBean> imageBeanList = (ArrayList<ImageBean>) bundle.getSerializable("choose_data_list");
                if (imageBeanList == null) {
                    return;
                }
                // Each picked image is sent as its own message.
                for (ImageBean imageBean : imageBeanList) {
                    String path = imageBean.getPath();
                    MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
                    messageInfo.conversationId = mFriendId;
                    messageInfo.imagePath = path;
                    messageInfo.messageType = 9;
                    messageInfo.content = getString(R.string.picture);
                    mSender.sendMessage(messageInfo);
                }
                break;
            case MessageFragment.REQUEST_UPLOAD_AVATAR:
                if (resultCode == 2139) {
                    updateAvatarStatus();
                    MessageHelper.clearAvatarSecurityInfo(getActivity());
                    // The banner is hidden only if its tip still shows the new-avatar text, so
                    // other banners stay.
                    if (mFrameLayout != null && getString(R.string.upload_true_avatar_new)
                        .equals(((TextView) mFrameLayout.findViewById(R.id.no_avatar_tips)).getText())) {
                        mFrameLayout.setVisibility(View.GONE);
                    }
                    mAvatarDialogShow = false;
                } else if (resultCode == 2140) {
                    mAvatarDialogShow = false;
                }
                break;
            case 2139:
                if (resultCode == 2139) {
                    updateAvatarStatus();
                } else if (resultCode == 2140) {
                    getActivity().finish();
                }
                break;
            case 3: // 选择位置
                if (date == null) {
                    return;
                }
                // Missing coordinates fall back to fixed defaults.
                double lat = date.getDoubleExtra("lat", 39.945);
                double lon = date.getDoubleExtra("lon", 116.404);
                String address = date.getStringExtra("address");

                MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
                messageInfo.conversationId = mFriendId;
                messageInfo.address = address;
                messageInfo.latitude = String.valueOf(lat);
                messageInfo.longitude = String.valueOf(lon);
                messageInfo.messageType = 7;
                messageInfo.content = getString(R.string.address_info);
                mSender.sendMessage(messageInfo);
                L.info(this, "location " + lat + " " + lon);
                break;
            case REQ_BUY_PAPER:
                if (2 == resultCode) {
                    mSender.buyPaper();
                }
                break;
            case REQ_PRESENT_PAPER:
                if (2 == resultCode) {
                    mSender.presendPaper();
                }
                break;
            case REQUEST_BLACK_REPORT:
                if (resultCode == Activity.RESULT_OK) {
                    isInBlackList = true;
                    resetActionBarMore();
                }
                break;
            case REQUEST_SET_PROFILE_AVATAR: // 个人主页上传头像
                // Expects the result intent to carry extras; a task dialog shows only when the msg
                // value is non-empty.
                String msgTips = date.getExtras().getString("msg");
                if (msgTips != null && !msgTips.isEmpty()) {
                    ProfileTaskHelper.showTaskCompleteDialog(this.getActivity(), msgTips, true);
                }
                break;
            case REQUEST_SEND_GIFT:
                mRedFlowerRemainCount = PrefHelper.getInt2("red_flower_count", 0);
                updateGiftBtn();
                break;
            default:
                break;
        }
    }

    /**
     * Needs either page info or the basic user; otherwise asks to retry. The presenter's answer
     * arrives in onCheckSuperLikeStateComplete.
     */
    private void showHeartbeatDialog() {
        if (withUserInfo == null && withUser == null) {
            CustomToast.showShortText("正在获取用户信息，请稍后再试");
            return;
        }

        showLoadingDialog(true);
        messagePresenter.checkSuperLikeState(mFriendId, "");
    }

    /**
     * Gender 1 picks the male texts and any other value the female ones. Both buttons add nothing
     * to the dialog's own handling; the return value records whether it was shown.
     */
    private void showAvatarDialog(int gender) {
        String title;
        String message;
        if (gender == 1) {
            title = getString(R.string.txt_upload_avatar_male);
            message = getString(R.string.txt_avatar_checking_male);
        } else {
            title = getString(R.string.txt_upload_avatar_female);
            message = getString(R.string.txt_avatar_checking_female);
        }
        mAvatarDialogShow = DialogUtil.isAvatarDialogShown(getActivity(), title, message, true,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
    }

    /**
     * Code 1 builds the heartbeat dialog, first assembling page info from withUser when only that
     * is known; showHeartbeatDialog ensured one of them exists. Other codes open avatar upload,
     * the avatar dialog, the credit upgrade dialog, or a toast. Integer.valueOf throws if the code
     * is not numeric.
     */
    @Override
    public void onCheckSuperLikeStateComplete(JSONBase response) {
        showLoadingDialog(false);
        if (response != null) {
            int code = Integer.valueOf(response.code);
            if (code == 1) {
                if (withUserInfo == null) {
                    withUserInfo = new JSONUserPageInfo();
                    withUserInfo.userId = this.withUser.id;
                    withUserInfo.nickName = this.withUser.name;
                    withUserInfo.sex = String.valueOf(this.withUser.sex);
                    withUserInfo.avatar = this.withUser.avatar;
                    withUserInfo.avatarBox = this.withUser.avatarBox;
                    withUserInfo.avatarFlag = "";
                }
                heartbeatDialog = new HeartbeatDialog(getActivity(),
                    withUserInfo, true);
            } else if (code == 547) {
                startActivity(new Intent(getActivity(), UploadAvatarActivity.class));
            } else if (code == 2011 || code == 2010) {
                showAvatarDialog(getFriendGender());
            } else if (code == 1204 || code == 1201 || code == 1202) {
                CommonDialogFactory.showUpgradeCreditDialog(getActivity(), response.apiErrorMessage);
            } else if (!TextUtils.isEmpty(response.apiErrorMessage)) {
                CustomToast.showThrottledShortText(getActivity(), response.apiErrorMessage);
            } else {
                ResultParser.showToastForCode(getContext(), code);
            }
        } else {
            CustomToast.showThrottledShortText(getActivity(), "数据错误，请稍后再试");
        }
    }

    /**
     * An error, a null or failed response, or missing data shows one toast and stops: the
     * response's error when there is a response, else the throwable's. On success the cached
     * flower count is copied into the data before the gift screen opens with REQUEST_SEND_GIFT.
     */
    @Override
    public void onLoadRedFlowerInfoComplete(JSONBaseData<JSONGiftShopList.JSONGiftShopItem> response, Throwable error) {
        showLoadingDialog(false);
        if (error != null || response == null || !response.isSuccess() || response.getData() == null) {
            if (response != null) {
                ToastUtils.showBaseErrorToast(response);
            } else {
                ToastUtils.showThrowableToast(error);
            }
            return;
        }

        int vipType = VipUtils.getVipType();
        response.getData().redFlowerRemainCount = mRedFlowerRemainCount;
        SendGiftActivity.startFromView(MessageFragment.this, REQUEST_SEND_GIFT, response.getData(),
            mFriendId, mFriendName, null, vipType);
    }

    /**
     * Stores the basic user for gender and the heartbeat dialog, then rebuilds the menu so the his
     * or her title follows.
     */
    public void onUserReady(JSONUser user) {
        this.withUser = user;
        resetActionBarMore();
    }

    /**
     * Only levels of 6 or more are stored: field, conversation row and menu are updated and the
     * background follows the current switch. Lower levels are ignored.
     */
    public void onIntimacyCharValueUpgrade(IntimacyCharmValueBean param) {
        if (param == null) {
            return;
        }

        L.info(TAG, "method->onIntimacyCharValueUpgrade param: " + param.toString()
            + " intimacySwitchValue: " + intimacySwitchValue);

        if (param.getIntimacyLevel() >= 6) {
            curIntimacy = param.getIntimacyLevel();
            resetActionBarMore();
            updateConversationIntimacyValue(getActivity(), param.getIntimacyLevel(), mFriendId);
            updateMsgBg(intimacySwitchValue == 1);
        }
    }

    /**
     * Writes one column of the logged-in user's conversation row for the friend; skipped without a
     * context. The two methods below do the same for intimacy and super like.
     */
    private void updateConversationIntimacySwitch(Context context, int intimacySwitch, String friendId) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("intimacy_switch", intimacySwitch);

        String where = "id=? and myId=?";
        String[] selectionArgs = new String[]{friendId, Utils.getSessionToken()};
        resolver.update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where, selectionArgs);
    }

    private void updateConversationIntimacyValue(Context context, int intimacy, String friendId) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("intimacy", intimacy);

        String where = "id=? and myId=?";
        String[] selectionArgs = new String[]{friendId, Utils.getSessionToken()};
        resolver.update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where, selectionArgs);
    }

    private void updateConversationSuperLike(Context context, int superLike, String friendId) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("super_like", superLike);
        String where = "id=? and myId=?";
        String[] selectionArgs = new String[]{friendId, Utils.getSessionToken()};
        resolver.update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where, selectionArgs);
    }

    /**
     * Reads friend_avatar from the last matching message row. Returns "" when detached, without an
     * id or without a cursor, and null when the cursor has no rows.
     */
    private String getFriendAvatar() {
        String selection = "friend_id=?";
        if (!TextUtils.isEmpty(mFriendId) && getContext() != null) {
            Cursor cursor = SensitiveWrapper
                .query(getContext().getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri,
                    new String[]{"friend_avatar"},
                    selection, new String[]{mFriendId}, null,
                    "com/netease/huatian/module/conversation/MessageFragment.class:getFriendAvatar:()Ljava/lang/String;");
            if (cursor == null) {
                return "";
            } else {
                String acatar = null;
                if (cursor.moveToLast()) {
                    acatar = cursor.getString(cursor.getColumnIndex("friend_avatar"));
                }
                IOUtils.closeQuietly(cursor);
                return acatar;
            }
        }
        return "";
    }

    /**
     * Uses the friend's sex once known; before that it returns 2 when the user is male and 1
     * otherwise.
     */
    private int getFriendGender() {
        if (withUser != null) {
            return withUser.sex;
        }
        return GenderUtils.isMale() ? 2 : 1;
    }

    /** ========================   礼物动画 展示    ========================    start**/
    private ImageView mPlayGiftAnimationTv;
    /**
     * Creates the level-up dialog and tries to show it. If something blocks it, the dialog waits
     * in mIntimacyLevelUpDialog until the keyboard, a panel or resume clears the way.
     */
    private IntimacyManager.LevelUpListener mLevelUpListener = new IntimacyManager.LevelUpListener() {
        @Override
        public void onLevelUp(int currentLevel, String levelName, int lastShowLevel) {
            L.error("intimacy_lmr", "show level up : " + currentLevel + " lastShowLevel : " + lastShowLevel
                + " in message isFinishing ? " + (getActivity() != null && getActivity().isFinishing()));
            if (getActivity() != null && !getActivity().isFinishing()) {
                mIntimacyLevelUpDialog = new IntimacyLevelUpDialog(
                    MessageFragment.this.getActivity(), currentLevel, levelName, lastShowLevel);
                showLevelUpAnimatorIfNeed();
            }
        }
    };

    /**
     * Queues gift effects so they play one after another; animationRunnable asks for the next one
     * when the current one ends.
     */
    private GiftPlayManager<JSONMessage.GiftEffect> giftPlayManager = new GiftPlayManager<>();

    /**
     * Effects without a URL are dropped before they reach the queue.
     */
    public void onPlayGiftAnimation(JSONMessage.GiftEffect data) {
        L.info(TAG, "method->onPlayGiftAnimation params: " + data);

        if (data == null || TextUtils.isEmpty(data.url)) {
            return;
        }
        giftPlayManager.enqueue(data, new GiftPlayManager.ShowAnimationListener<JSONMessage.GiftEffect>() {
            @Override
            public void show(final JSONMessage.GiftEffect data) {
                showAnimation(data);
            }
        });
    }

    /**
     * Intimacy state shared by the menu, background and skin switch. loadIntimacyValue fills it,
     * and socket, upgrade and message-load callbacks change it.
     */
    private int intimacySwitchValue = 0;
    private int curIntimacy = 0;
    private int superLikeFlag = 0;

    private int mChatFrom;

    /**
     * Runs after an animation's computed duration: hides the view, stops the old drawable and
     * starts the next queued effect.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            mPlayGiftAnimationTv.setVisibility(View.GONE);
            removeOldAnimation();
            giftPlayManager.playNext();
        }
    };

    /**
     * Cancels the pending end callback and the old animation before starting, so a new effect
     * replaces the current one; the end is scheduled from GiftAnimationHelper's computed duration.
     */
    public void doShowAnimationDrawable(final ImageView imageView, final boolean isPlayOnce,
                                        final AnimationDrawable animationDrawable) {
        if (imageView == null) {
            L.error(TAG, "view is null!");
            return;
        }
        ThreadHelp.removeCallbacks(animationRunnable);
        removeOldAnimation();
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        animationDrawable.setOneShot(isPlayOnce);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
        ThreadHelp.postDelayed(animationRunnable, GiftAnimationHelper.computeDuration(animationDrawable));
    }

    /**
     * 停止当前动画，如果有
     **/
    private void removeOldAnimation() {
        // Stops a running frame animation and clears the view to a transparent drawable.
        Drawable drawable = mPlayGiftAnimationTv.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable currentAnimation = (android.graphics.drawable.AnimationDrawable) drawable;
            if (currentAnimation.isRunning()) {
                currentAnimation.stop();
            }
        }
        mPlayGiftAnimationTv.setImageResource(R.drawable.base_transparent);
    }

    /**
     * The load is tracked with addDisposable, and the animation starts only if the activity is
     * still alive when the drawable arrives.
     */
    public void showAnimation(JSONMessage.GiftEffect data) {
        addDisposable(AnimationDrawableModule.getInstance().showDrawable(data.url, new AnimationDrawableModule.OnLoadDrawableListener() {
            @Override
            public void onDrawableLoaded(AnimationDrawable animationDrawable) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    doShowAnimationDrawable(mPlayGiftAnimationTv, true, animationDrawable);
                }
            }
        }));
    }

    /** ========================   礼物动画 展示    ========================    end**/

    public void onRequestMessageResult(JSONBase base) {
        // Null does nothing. Code 1204 shows a dialog that cannot be dismissed by an outside tap
        // and whose buttons both close the screen, one via the credit page. Other failures toast
        // the server message when there is one.
        if (base == null) {

        } else if ("1204".equals(base.code)) { //信用等级不够
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessage(base.apiErrorMessage);
            dialog.setLeftButton(R.string.only_back, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setRightButton(R.string.upgrade_credit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity().getApplicationContext(),
                        CreditFragment.class.getName(), "CreditFragment", null, null, BaseFragmentActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
            dialog.show();
        } else if (!base.isSuccess()) {
            if (!TextUtils.isEmpty(base.apiErrorMessage)) {
                CustomToast.showThrottledLongText(getActivity(), base.apiErrorMessage);
            }
        }
    }

    /**
     * A null list resets the flower count and the super-like flag; the count is cached in prefs
     * for the next opening.
     */
    @Override
    public void notifyMsgListLoaded(JSONMsgList msgList) {
        this.mMsgList = msgList;
        this.mRedFlowerRemainCount = msgList == null ? 0 : msgList.redFlowerRemainCount;
        this.isExistSuperLike = msgList != null && msgList.isExistSuperLike;
        PrefHelper.putInt2("red_flower_count", this.mRedFlowerRemainCount);
        updateGiftBtn();
        setupHeartBeatTips();
    }

    /* 私聊bg设置 */
    private void updateMsgBg(boolean isThreeAnimator) {
        // true loads the intimacy skin, placeholder only, behind a transparent list with grey
        // tips; false falls back to the day or night background.
        if (isThreeAnimator) {
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setPlaceholderId(R.drawable.custom_intimacy_bg);
            builder.into(mCustomIntimacyIv);
            mCustomIntimacyIv.setVisibility(View.VISIBLE);
            mListView.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (infoModuleView != null) {
                infoModuleView.setTipsColorResource(R.color.color666666);
            }
            if (emptyInfoView != null) {
                emptyInfoView.setTipsColorResource(R.color.color666666);
            }
        } else {
            changeBackground();
        }
    }

    /**
     * A level-up dialog can show only if one is waiting and nothing blocks it.
     */
    private boolean canIntimacyLevelUpDialog() {
        return mIntimacyLevelUpDialog != null && isNoBarrierAndInForeground();
    }

    /**
     * True only when a level-up dialog waits, the fragment is in front, the expression and guide
     * panels are GONE, the keyboard is not known to be open, and the activity is alive. A null
     * keyboard state counts as closed.
     */
    private boolean isNoBarrierAndInForeground() {
        return !(mIntimacyLevelUpDialog == null || !mIsFragmentInForeground || mEditExpression.getVisibility() != View.GONE || mGuideLayout.getVisibility() != View.GONE || (mKeyboardVisible != null && mKeyboardVisible.booleanValue()))
            && getActivity() != null && !getActivity().isFinishing();
    }

    private Boolean mKeyboardVisible;

    /**
     * Acts only on changes, so the first report always counts. Closing the keyboard retries the
     * waiting level-up dialog.
     */
    private void onKeyboardVisibilityChange(Boolean isKeyboardVisible) {
        if (mKeyboardVisible != null && mKeyboardVisible.equals(isKeyboardVisible)) {
            return;
        }
        mKeyboardVisible = isKeyboardVisible;
        if (!isKeyboardVisible) {
            executeTaskWhenNoBarrier();
        }
        if (isKeyboardVisible) {
            Log.d("tag", "显示软键盘");
        } else {
            Log.d("tag", "隐藏软键盘");
        }
    }

    /**
     * Entry point for every trigger that may unblock the level-up dialog.
     */
    private void executeTaskWhenNoBarrier() {
        if (!isNoBarrierAndInForeground()) {
            return;
        }
        showLevelUpAnimatorIfNeed();
    }

    /**
     * Checks again after 500 ms, since a barrier may appear meanwhile. The dialog is shown once,
     * the field is cleared, and the manager is told.
     */
    private void showLevelUpAnimatorIfNeed() {
        mTimeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canIntimacyLevelUpDialog()) {
                    mIntimacyLevelUpDialog.show();
                    mIntimacyLevelUpDialog = null;//只show一次

                    if (mIntimacyManager != null) {
                        mIntimacyManager.reportShowAnimator();
                    }
                }
            }
        }, 500);
    }

    private IntimacyManager mIntimacyManager;
    private IntimacyView mIntimacyView;
    private IntimacyLevelUpDialog mIntimacyLevelUpDialog;
    private boolean mIsFragmentInForeground;


    /**
     * Starts a fetch of the first page through RequestMessageManager.
     */
    private void requestMessages() {
        RequestMessageManager.startMessageTask(getActivity(), mFriendId, "0");
    }

    /**
     * Sets the super-like flag whatever exist says, then reloads user info and messages.
     */
    public void heartbeatSendSuccess(boolean exist) {
        this.isExistSuperLike = true;
        requestUserInfo();
        requestMessages();
    }


    /**
     * Set by the unlock callback; the next cursor load keeps the list position and clears it.
     */
    private boolean mIsUnlocking;
    /**
     * 提示头像Dialog是否显示
     */
    private boolean mAvatarDialogShow;
    private int mRedFlowerRemainCount;
    private JSONMsgList mMsgList;

    private MessageContract.Presenter messagePresenter;

    /**
     * Balance from the last pay-unlock callback, -1 before one arrives.
     */
    private int mCurrentBalance = -1;
    /**
     * Set after a VIP bought from the unlock flow; counts as VIP in updateAvatarStatus.
     */
    private boolean mIsBuyVipNow = false;
    private JSONMsgList.PayUnlock mPayUnlockInfo;

    /**
     * Pay-unlock dialog with a VIP offer. Theme pref 0 or 1 (default 1) shows layout A, any other
     * value layout B, and the theme is reported with each event. The buy button calls
     * buyPersonalChat; a short balance opens the coin top-up. mPaySuccessListner keeps these
     * arguments so a later payment can finish the unlock.
     */
    public void showBuyPersonDialogWithVip(@NonNull final Context context, final int balance, @NonNull final JSONMsgList.PayUnlock payUnlock,
                                           final String friendUid, final String friendName, final int gender, final int buyFrom, final String buyFromTag) {

        int payUnlockDialogTheme = PrefHelper.getInt2("pref_key_pay_unlock_popup_theme", 1);

        final HTCustomDialog dialog = new HTCustomDialog(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.buy_personal_chat_with_open_vip, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) (view.findViewById(R.id.buy_personal_chat_title))).setText(Html.fromHtml(context.getString(R.string.open_personal_chat_title, friendName)));
        ((TextView) (view.findViewById(R.id.buy_personal_chat_money))).setText(context.getString(
            R.string.buy_chat_personal_money, payUnlock.payUnlockCoins));

        if (payUnlockDialogTheme == 1 || payUnlockDialogTheme == 0) {
            SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "explosure", 1);

            view.findViewById(R.id.layout_open_vip_a).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_open_vip_b).setVisibility(View.GONE);

            SpannableString span = new SpannableString(getString(R.string.txt_pay_unlock_sub_title_a));
            ((TextView) (view.findViewById(R.id.open_vip_title_tv_a))).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            // The image span covers characters 2 to 5 of the subtitle, so that string must be at
            // least 5 characters long.
            span.setSpan(new VerticalImageSpan(getActivity(), R.drawable.vip_720), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) (view.findViewById(R.id.open_vip_title_tv_a))).setText(span);

            view.findViewById(R.id.open_vip_title_tv_a).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyFrom == BUY_FROM_UNLOCK_MESSAGE) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "view_vip_page_from_locked_message", gender);
                    } else if (buyFrom == BUY_FROM_TOP_BANNER_CLICK) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "view_vip_page_from_pay_suggestion", gender);
                    }
                    VipMemberProductFragment.startWithBuyFrom(context, "unlock_msg", "", buyFromTag);
                }
            });
        } else {
            SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "explosure", 2);

            view.findViewById(R.id.layout_open_vip_a).setVisibility(View.GONE);
            view.findViewById(R.id.layout_open_vip_b).setVisibility(View.VISIBLE);
            TextView titleTv = (TextView) view.findViewById(R.id.open_vip_title_tv_b);

            Drawable drawable = ResUtil.getDrawable(R.drawable.icon_vip_mini);
            // The icon's height equals the text size and its width keeps the aspect ratio.
            // Example: 42px text and a 60x30 icon give 84x42; with 3dp padding at density 3 the
            // bounds become 102 wide.
            int singleImageHeight = (int) (titleTv.getTextSize() * 1.0f);
            int singleImageWidth = (int) (((float) singleImageHeight / (float) drawable.getIntrinsicHeight()) * (float) drawable.getIntrinsicWidth());
            int padding = DpAndPxUtils.dpToPx(3);
            drawable = new InsetDrawable(drawable, padding, 0, padding, 0);
            drawable.setBounds(0, 0, singleImageWidth + 2 * padding, singleImageHeight);

            SpanUtil.Builder builder = new SpanUtil.Builder();
            builder.appendWithSpans("[icon]", new VerticalImageSpan(drawable));
            builder.append(getString(R.string.txt_pay_unlock_sub_title_b));

            titleTv.setText(builder.getText());

            view.findViewById(R.id.members_rights).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buy_vip_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyFrom == BUY_FROM_UNLOCK_MESSAGE) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "view_vip_page_from_locked_message", gender);
                    } else if (buyFrom == BUY_FROM_TOP_BANNER_CLICK) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "view_vip_page_from_pay_suggestion", gender);
                    }
                    VipMemberProductFragment.startWithBuyFrom(context, "unlock_msg", null, buyFromTag);
                }
            });
        }

        // onPurchaseDealReady opens the coin sheet with debt equal to price minus balance: price
        // 50 and balance 20 give 30.
        final IPurchaseSuccessListner listner = new IPurchaseSuccessListner() {
            @Override
            public void onPurchaseDealReady(String dealId) {
                dialog.dismiss();

                Bundle bundle = new Bundle();
                bundle.putString("debt", (payUnlock.payUnlockCoins - balance) + context.getString(R.string.text_huatian_coin));
                bundle.putString("productName", context.getString(R.string.open_personal_chat, friendName));
                bundle.putString("productPrice", (payUnlock.payUnlockCoins) + context.getString(R.string.text_huatian_coin));
                bundle.putString("balance", String.valueOf(balance) + context.getString(R.string.text_huatian_coin));
                bundle.putString("dealId", dealId);
                bundle.putString("buyfrom", "charge_coin_freechat");

                HTCoinBean coinBean = new HTCoinBean();
                coinBean.buyFrom = "charge_coin_freechat";
                coinBean.showHTCoin = true;
                coinBean.deal = new HTCoinBean.DealBean();
                coinBean.deal.debt = String.valueOf(payUnlock.payUnlockCoins - balance);
                coinBean.deal.balance = String.valueOf(balance);
                coinBean.deal.dealId = dealId;
                coinBean.deal.productName = context.getString(R.string.open_personal_chat, friendName);
                coinBean.deal.productPrice = String.valueOf(payUnlock.payUnlockCoins);

                GetCoinBottomView.show(context, coinBean);
            }

            @Override
            public void onPurchaseSuccess() {
                int payUnlockDialogTheme = PrefHelper.getInt2("pref_key_pay_unlock_popup_theme", 1);
                if (payUnlockDialogTheme == 0 || payUnlockDialogTheme == 1) {
                    SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "payUnlock", 1);
                } else {
                    SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "payUnlock", 2);
                }
                dialog.dismiss();
            }
        };
        // Dismissing detaches the buy button's listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.findViewById(R.id.buy_unlock_bt).setOnClickListener(null);
            }
        });

        view.findViewById(R.id.buy_unlock_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPersonalChat(friendUid, gender, payUnlock, buyFrom, listner);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

        // Holds only the latest dialog's arguments. A coin top-up retries the purchase; after a
        // VIP purchase, a type other than "unlock_msg" still buys the chat, while "unlock_msg"
        // only tracks events. A failed VIP purchase leaves the dialog open.
        mPaySuccessListner = new IPaySuccessListner() {

            @Override
            public void onPaySuccess() {
                buyPersonalChat(friendUid, gender, payUnlock, buyFrom, listner);
                dialog.dismiss();
            }

            @Override
            public void onVipPaySuccess(boolean success, String type) {
                if (success) {
                    if (!"unlock_msg".equals(type)) {
                        buyPersonalChat(friendUid, gender, payUnlock, buyFrom, listner);
                    } else {
                        if (buyFrom == BUY_FROM_UNLOCK_MESSAGE) {
                            AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                                "buy_vip_from_locked_message", gender);
                        } else if (buyFrom == BUY_FROM_TOP_BANNER_CLICK) {
                            AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                                "buy_vip_from_pay_suggestion", gender);
                        }
                        int payUnlockDialogTheme = PrefHelper.getInt2("pref_key_pay_unlock_popup_theme", 1);
                        if (payUnlockDialogTheme == 0 || payUnlockDialogTheme == 1) {
                            SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "payVip", 1);
                        } else {
                            SimpleStatics.reportTypeEvent(AppUtil.getApplication(), "payUnlockPopupTheme", "payVip", 2);
                        }
                    }

                    dialog.dismiss();
                }
            }
        };
    }

    public interface IPaySuccessListner {
        void onPaySuccess();

        void onVipPaySuccess(boolean success, String from);
    }

    public interface IPurchaseSuccessListner {
        void onPurchaseSuccess();

        void onPurchaseDealReady(String dealId);
    }


    private IPaySuccessListner mPaySuccessListner;

    /**
     * Posts a service purchase for the friend. Code 1 tracks, toasts, sends bridge event 1031 with
     * the friend id and calls onPurchaseSuccess. On code 588 with a listener, the deal id goes to
     * onPurchaseDealReady and no retry follows.
     */
    public void buyPersonalChat(final String friendUid, final int gender, final JSONMsgList.PayUnlock payUnlock,
                                final int buyFrom, @Nullable final IPurchaseSuccessListner listener) {

        if (buyFrom == BUY_FROM_UNLOCK_MESSAGE) {
            AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                "buy_chat_from_locked_message_click", gender);
        } else if (buyFrom == BUY_FROM_TOP_BANNER_CLICK) {
            AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                "buy_chat_from_pay_suggestion_click", gender);
        }
        NetApi api = new NetApi<JSONPurchaseServiceResult>() {

            @Override
            protected boolean onError(NetException e) {
                if (TextUtils.isEmpty(e.getApiErrorMessage())) {
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_buy_personal_chat_fail));
                } else {
                    CustomToast.showShortText(e.getApiErrorMessage());
                }
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONPurchaseServiceResult result) {
                if ("1".equals(result.code)) {
                    if (buyFrom == BUY_FROM_UNLOCK_MESSAGE) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "buy_chat_from_locked_message", gender);
                    } else if (buyFrom == BUY_FROM_TOP_BANNER_CLICK) {
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(),
                            "buy_chat_from_pay_suggestion", gender);
                    }
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_buy_service_success, result.productPrice));
                    SFBridgeManager.send(1031, friendUid);
                    if (listener != null) {
                        listener.onPurchaseSuccess();
                    }
                }
            }

            @Override
            protected boolean shouldRetry(JSONPurchaseServiceResult result) {
                // 588：余额不足，转入充值流程
                if (result != null && "588".equals(result.code)) {
                    if (listener != null) {
                        listener.onPurchaseDealReady(result.dealId);
                        return true;
                    }
                }
                return super.shouldRetry(result);
            }
        };
        api.setUrl(ApiUrls.PURCHASE_SERVICE);
        // The POST method is chosen before params are added; nothing is sent until executeAsync.
        api.post();
        api.addParam("userId", friendUid);
        api.addParam("serviceType", 14);
        // autoPayUnlock sends 1, otherwise 2.
        api.addParam("payUnlockConfirm", payUnlock.autoPayUnlock ? 1 : 2);
        Net.executeAsync(api);
    }

    /**
     * Shows the notification guide when at least 6 rows are loaded, notifications are off, more
     * than 7 whole days have passed since the stored time, and the pay info's account flag is
     * false. Missing pay info counts as that flag set, so no guide. Example: 8.5 days floor to 8,
     * which passes.
     */
    public void checkNeedToGuideOpenNotification(String friendId) {
        if (getActivity() != null && !isDetached() && friendId.equals(mFriendId)) {
            int days = (int) ((System.currentTimeMillis()
                - PrefHelper.getLong2("pref_key_last_show_guide_notification_type3_time", 0L)) / 1000.0 / 60.0 / 60.0
                / 24.0);
            boolean isTalkToHuatian = mPayUnlockInfo == null || mPayUnlockInfo.isTalkToHuatianAccount;
            if (mLastCursorSize >= 6 && !Env.isNotificationEnabled(getActivity()) && days > 7 && !isTalkToHuatian) {
                hideInputMethod();
                new GuideOpenNotificationDialog(getActivity(), GenderUtils.isMaleCode(getFriendGender())).show();
            }
        }
    }

    /**
     * A VIP bought for unlocking refreshes messages (or toasts offline); a heartbeat-channel
     * purchase shows and sends the heartbeat. The dialog listener is told in every case.
     */
    public void onBuyingSvipSuccess(boolean success, String from) {
        if (success && "unlock_msg".equals(from)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                mIsBuyVipNow = true;
                SFBridgeManager.send(1018, Boolean.TRUE);
                refreshServerMessages(20);
            } else {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            }
        }
        if (success && "CHANNEL_FROM_HEART_BEAT".equals(from)) {
            if (heartbeatDialog != null) {
                if (!heartbeatDialog.isShowing()) {
                    heartbeatDialog.show();
                }
                heartbeatDialog.sendHeartbeat();
            }
        }
        if (mPaySuccessListner != null) {
            mPaySuccessListner.onVipPaySuccess(success, from);
        }
    }

    /**
     * Enough coins resumes the purchase kept by the last pay dialog, if one exists.
     */
    public void onCoinEnough(String from) {
        if (mPaySuccessListner != null) {
            mPaySuccessListner.onPaySuccess();
        }
    }

    /**
     * The first locked message ever shows the VIP dialog. Later, if prompts are on and balance
     * exceeds the price, the user chooses once or forever; with prompts off and enough balance it
     * buys directly; otherwise the VIP dialog. The balance must exceed the price: 50 coins for a
     * 50-coin unlock opens the dialog.
     */
    public void onShowPersonalBuyDialog(final JsonUnlockBean unlockBean) {
        int balance = unlockBean.balance;
        int payUnlockCoins = unlockBean.payUnlock.payUnlockCoins;
        boolean notifyPayChat = PrefHelper.getBoolean2("pref_key_notify_pay_chat" + Utils.getUserId(getActivity()), true);
        final int gender = GenderUtils.getGender();
        if (PrefHelper.getBoolean2("pref_key_is_first_time_pay_chat", true)) {
            PrefHelper.putBoolean3("pref_key_is_first_time_pay_chat", false);
            showBuyPersonDialogWithVip(getActivity(), balance, unlockBean.payUnlock, mFriendId, mFriendName, gender,
                BUY_FROM_UNLOCK_MESSAGE, "svip_locked_message");
        } else if (notifyPayChat && balance > payUnlockCoins) {
            showBuyPersonalChatForeverDialog(getActivity(), payUnlockCoins, new IBuyPeronalChatConfirmListener() {
                @Override
                public void onForeverChoice(boolean forever) {
                    if (forever) {
                        unlockBean.payUnlock.autoPayUnlock = true;
                    }
                    // Choosing forever turns the prompt off for this user and sets auto pay.
                    PrefHelper.putBoolean3("pref_key_notify_pay_chat" + Utils.getUserId(getActivity()), !forever);
                    buyPersonalChat(mFriendId, gender, unlockBean.payUnlock, BUY_FROM_UNLOCK_MESSAGE, null);
                }
            });
        } else if (balance > payUnlockCoins) {
            buyPersonalChat(mFriendId, gender, unlockBean.payUnlock, BUY_FROM_UNLOCK_MESSAGE, null);
        } else {
            showBuyPersonDialogWithVip(getActivity(), balance, unlockBean.payUnlock, mFriendId, mFriendName, gender,
                BUY_FROM_UNLOCK_MESSAGE, "svip_locked_message");
        }
    }

    /**
     * Disables the edit panel and shows the avatar dialog for the list's friend gender; a null
     * list does nothing.
     */
    public void onShowUploadAvatatDialog(JSONMsgList msgList) {
        if (msgList != null) {
            mEditLayout.setEnabled(false);
            showAvatarDialog(msgList.withUser.sex);
        }
    }

    /**
     * Showing arms the 10 s timeout on mHandler; hiding removes it.
     */
    public void onShowingMessageLoading(boolean loading) {
        if (mProgressDialog != null) {
            if (loading) {
                mProgressDialog.show();
                mHandler.postDelayed(mTimeOutDismissDialog, 10000);
            } else if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                removeTimeOutHandler();
            }
        }
    }

    public void onUnlockLoading(boolean isUnlocking) {
        this.mIsUnlocking = isUnlocking;
    }

    /**
     * Marks that this user has sent, queues the daily auto reply once for the app-key account, and
     * re-evaluates the pay banner.
     */
    public void onUpdatePersonalChatStatus(String friendId) {
        if (friendId.equals(mFriendId)) {
            mHasSendMessage = true;
            if (mAdminReplyMessage) {
                showServiceHelpMessageReplyIfNeed();
                mAdminReplyMessage = false;
            }
            updateAvatarStatus();
        }
    }

    /**
     * Counts chat openings per user. The first counts only; the second shows tip 1; after that up
     * to three tips per friend, worded by whether the latest unanswered sent message is unread.
     * Skipped when the user's avatar flag is not "1" or a super like exists; a per-friend cap of 3
     * also skips the count.
     */
    private void setupHeartBeatTips() {
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }

        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userInfo == null) {
            return;
        }
        if (!"1".equals(userInfo.avatarFlag)) {
            return;
        }

        if (isExistSuperLike) {
            return;
        }
        int times = Integer.valueOf(PrefHelper.getScopedString(Utils.getSessionToken(),
            "pref_key_enter_message_times", "0"));

        if (times == 0) {
            PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_enter_message_times", String.valueOf(times + 1));
            return;
        }

        if (times == 1) {
            showHeartbeatTips(ResUtil.getString(R.string.message_heartbeat_tips1));
        } else {
            String key = "pref_key_message_heartbeat_tips_times_" + mFriendId;
            int tipsTimes = Integer.valueOf(PrefHelper.getScopedString(Utils.getSessionToken(), key, "0"));
            if (tipsTimes >= 3) {
                return;
            }
            if (mMsgList != null && mMsgList.messages != null && mMsgList.messages.size() > 0) {

                JSONMessage msg = lastMsgFromMeAndExist();
                if (msg != null) {
                    String gender = getFriendGender() == 1 ? "他" : "她";
                    if (Boolean.valueOf(msg.unread)) {
                        showHeartbeatTips(String.format(ResUtil.getString(R.string.message_heartbeat_tips2), gender));
                    } else {
                        showHeartbeatTips(String.format(ResUtil.getString(R.string.message_heartbeat_tips3), gender));
                    }
                    PrefHelper.putScopedString(Utils.getSessionToken(), key, String.valueOf(tipsTimes + 1));
                }

            }

        }

        PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_enter_message_times", String.valueOf(times + 1));
    }

    /**
     * 屏蔽弹出提示框的消息类型
     */
    private boolean isHeartbeatTipIgnoreMsgType(String type) {
        // Message types skipped when looking for the last sent message.
        return "37".equals(type) || "40".equals(type) || "41".equals(type) ||
            "43".equals(type) || "44".equals(type) || "45".equals(type);
    }

    /**
     * 找出在对方最后一条消息之后、由自己发出的最新一条消息
     */
    private JSONMessage lastMsgFromMeAndExist() {
        // Walks the list in order, skipping ignored types: a received message clears the answer,
        // and a sent one newer than the last received becomes it. Example: sent A, received B,
        // sent C gives C; sent A, received B gives null.
        JSONMessage res = null;
        JSONMessage lastReceived = null;
        if (mMsgList != null && mMsgList.messages != null && mMsgList.messages.size() != 0) {
            for (JSONMsgList.JSONMsgItem item : mMsgList.messages) {
                JSONMessage msg = item.message;
                if (isHeartbeatTipIgnoreMsgType(msg.type)) {
                    continue;
                }

                if (msg.isFromUserLoginUser) {
                    long preTime = lastReceived == null ? 0 : Long.valueOf(lastReceived.createdTime);
                    if (Long.valueOf(msg.createdTime) > preTime) {
                        res = msg;
                    }
                } else {
                    res = null;
                    lastReceived = msg;
                }
            }
        }

        return res;
    }

    /**
     * Anchors the tip above the gift button after layout, dismisses it after 5 s, and shakes the
     * button 5px sideways over 4 cycles in 2 s.
     */
    private void showHeartbeatTips(String tips) {
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }
        final ImageView anchroView = (ImageView) mEditLayout.findViewById(R.id.chat_gift_iv);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_heartbeat_tips_layout, null);
        ((TextView) view.findViewById(R.id.tips_tv)).setText(tips);

        final PopupWindow popWindow = new PopupWindow(getActivity());
        popWindow.setContentView(view);

        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);

        anchroView.post(new Runnable() {
            @Override
            public void run() {
                popWindow.showAsDropDown(anchroView, DpAndPxUtils.dpToPx(-14), -(mEditLayout.getHeight() * 2 - DpAndPxUtils.dpToPx(2)));
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                try {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                } catch (Exception e) {
                    L.error(e);
                }
            }
        }, 5000);
        TranslateAnimation animation = new TranslateAnimation(0, 5, 0, 0);
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(2000);
        anchroView.startAnimation(animation);
    }

    /**
     * From 5:00 to 19:59 it uses day images and grey tips, otherwise night images and white tips,
     * chosen by the user's own gender. Without cached page info nothing changes.
     */
    private void changeBackground() {
        Date date = new Date();
        int hours = date.getHours();
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo == null) {
            return;
        }
        String genderStr = userPageInfo.sex;
        if (mCustomIntimacyIv != null) {
            if (hours < 20 && hours >= 5) {
                if (!GenderUtils.isMaleCode(GenderUtils.parseGender(genderStr))) {
                    mCustomIntimacyIv.setImageResource(R.drawable.message_back_daytime_female_bottom);
                } else {
                    mCustomIntimacyIv.setImageResource(R.drawable.message_back_daytime_male_bottom);
                }
                if (infoModuleView != null) {
                    infoModuleView.setTipsColorResource(R.color.color666666);
                }

                if (emptyInfoView != null) {
                    emptyInfoView.setTipsColorResource(R.color.color666666);
                }
            } else {
                if (!GenderUtils.isMaleCode(GenderUtils.parseGender(genderStr))) {
                    mCustomIntimacyIv.setImageResource(R.drawable.message_back_night_female_s);
                } else {
                    mCustomIntimacyIv.setImageResource(R.drawable.message_back_night_male_s);
                }
                if (infoModuleView != null) {
                    infoModuleView.setTipsColorResource(R.color.white);
                }
                if (emptyInfoView != null) {
                    emptyInfoView.setTipsColorResource(R.color.white);
                }
            }
        }

    }

    /**
     * Binds the same info module to the list header and the empty layout.
     */
    @Override
    public void updateInfoModule(JSONMessageInfoModule info) {
        infoModuleView.bindModule(info);
        emptyInfoView.bindModule(info);
    }


    /**
     * The sender shows or hides the heart-flower button from the remaining count.
     */
    private void updateGiftBtn() {
        if (mSender != null) {
            mSender.updateHeartFlowerVisibility(mRedFlowerRemainCount);
        }
    }

    /**
     * Tracks one view's visibility across layouts; a change to GONE retries the waiting level-up
     * dialog.
     */
    private class ObserveViewVisibilityChangeHelper implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;
        private int lastVisibility;

        public ObserveViewVisibilityChangeHelper(View view) {
            this.view = view;
            this.lastVisibility = view.getVisibility();
        }

        @Override
        public void onGlobalLayout() {
            int visibility = view.getVisibility();
            Log.d("tag", "visibility:" + visibility);
            if (lastVisibility != visibility) {
                lastVisibility = visibility;
                if (visibility == View.GONE) {
                    executeTaskWhenNoBarrier();
                }
            }
        }
    }

    /**
     * Opens avatar upload on the UI thread with REQUEST_SET_PROFILE_AVATAR; both arguments passed
     * down are unused by setProfileAvatar.
     */
    @Override
    public void SetProfileAvatar() {
        UploadAvatarDialog(getActivity(), this);
    }

    private void UploadAvatarDialog(final Context context, final Fragment fragment) {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProfileAvatar(context, fragment);
            }
        });
    }

    final void setProfileAvatar(Context context, Fragment fragment) {
        startActivityForResult(new Intent(getActivity(), UploadAvatarActivity.class), REQUEST_SET_PROFILE_AVATAR);
    }

    private QuestionContract.Presenter mChatUpPresenter;

    /**
     * Refreshes the chat-up count only when the presenter has a view attached.
     */
    public void onChatUpCountChange() {
        if (mChatUpPresenter == null || mChatUpPresenter.getView() == null) {
            return;
        }

        mChatUpPresenter.getView().refreshChatUpCount();
    }

    /**
     * The chat-up presenter may consume back first; otherwise BackHandler decides from the
     * arguments.
     */
    public boolean handleBack() {
        if (mChatUpPresenter != null && mChatUpPresenter.handleBackPressed()) {
            return true;
        }
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    public Fragment getFragment() {
        return this;
    }
}
