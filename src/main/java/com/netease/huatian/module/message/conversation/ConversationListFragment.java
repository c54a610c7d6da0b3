package com.netease.huatian.module.message.conversation;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.view.MessageFilterPopWindow;
import com.netease.huatian.base.view.MessageSettingPopWindow;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.NotificationPageHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.NotifyElkBean;
import com.netease.huatian.module.conversation.ConversationLoadWatcher;
import com.netease.huatian.module.conversation.ConversationModel;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointGroupType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageCursorLoader;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.message.RemarkWatched;
import com.netease.huatian.module.message.conversation.mvp.ConversationContract;
import com.netease.huatian.module.message.conversation.mvp.ConversationPresenter;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.FragmentTabHost;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends BaseLoaderFragment
        implements OnScrollHelper.LoadMoreListener, ConversationListAdapter.OnContentClick,
        FragmentTabHost.ITabFragment, RemarkWatched.RemarkObserver, ConversationLoadWatcher.ConversationLoadObserver,
        ConversationLoadWatcher.MessageFilterCountObserver, OnBackPressedListener, ConversationContract.View {
    private static final int LOADER_CURSOR_ID = 0;
    private static final int ACTION_BAR_SETTING = 1;
    private static final int ACTION_BAR_MESSAGE_FILTER = 2;

    private PullToRefreshLayout mPullToRefreshLayout;
    private CustomProgressDialog mProgressDialog;

    private ListView mListView;
    private View mMoreView;
    private View mProgressView;
    private TextView mEmptyText;
    private ImageView mFilterMessageAction;
    private ImageView mSettingMessageAction;

    private View mNotifyRl;

    private OnScrollHelper mOnScrollHelper;
    private ConversationListAdapter mListAdapter;

    Runnable checkEmptyRunnable;
    private View mEmptyView;

    private boolean mFilterMode = false;

    private MessageSettingPopWindow messageSettingPopWindow;
    private MessageFilterPopWindow messageFilterPopWindow;
    private ViewStub mConversationBanMessageStub;

    private View mHeaderView;
    private TextView mMarkUnreadTv;
    private int mFilterType;
    private boolean mIsFirtLoadConversation = true;
    private boolean mIsFirstLoadCursor = true;
    private boolean mRequestUpdateFilterType = false;
    private boolean mRefreshForFistTime = true;
    public boolean mReadStateChanged = false;
    public int mLoadMoreState = 101;
    private TextView mMessageFilterTv;
    private PopupWindow mNoBotherWindow;
    private Runnable mUpdateRemarkRunnable;
    // 通知提醒布局
    private View mNotifySwitchContainer;
    private View mNotifySwitchFl;

    private View mHeadRootView;

    private int mHeaderHeight;

    private ConversationPresenter mConversationPresenter = new ConversationPresenter();
    private int mCurrentState = 0;

    /**
     * Only the latest cursor's check runs. Any pending runnable from an earlier cursor is removed
     * before a new one is posted 500 ms later. A cursor that has been closed by then is skipped.
     */
    private void checkEmptyView(final Cursor cursor) {
        if (this.checkEmptyRunnable != null) {
            mListView.removeCallbacks(checkEmptyRunnable);
        }

        checkEmptyRunnable = new Runnable() {
            @Override
            public void run() {
                if (cursor != null && cursor.isClosed()) {
                    return;
                }
                // A cursor counts as empty when it holds no more rows than the adapter's header
                // count. The empty panel (-3) appears only when the conversation state is 2, and
                // never replaces an error panel (-5) that is already showing.
                boolean isEmpty = cursor == null || cursor.getCount() <= mListAdapter.getHeaderCount();

                if (isEmpty) {
                    if (mCurrentState != -5 &&
                            ConversationModel.getInstance().getConversationState() == 2) {
                        setStateView(-3);
                    }
                } else if (mIsFirstLoadCursor) {
                    setStateView(-1);
                }
            }
        };
        // Checked after a delay; a newer cursor cancels the pending check.
        mListView.postDelayed(checkEmptyRunnable, 500);
    }

    private void cleanUnreadMsgMarks() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setMessageRes(R.string.clear_unread_msg);
        dialog.setMessageGravity(1);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnchorUtil.report(getActivity(), "ignoreunreadmsg", "ignoreunreadmsg");

                // Both controls are disabled right away instead of waiting for updateUnreadCount
                // on the next cursor.
                mConversationPresenter.clearAllUnread();
                mHeaderView.setEnabled(false);
                mMarkUnreadTv.setEnabled(false);
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    private void deleteOneItem(int position) {
        Cursor cursor = mListAdapter.getCursor();
        if (!cursor.moveToPosition(position)) {
            return;
        }
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        mConversationPresenter.deleteConversation(id, type);
    }

    private void ensureEmptyView(View contentView) {
        if(contentView != null && mEmptyView == null) {
            mEmptyView = contentView.findViewById(R.id.load_empty_panel);
            mEmptyText = (TextView) mEmptyView.findViewById(R.id.load_empty_text);
            ((ImageView) mEmptyView.findViewById(R.id.load_empty_image)).setImageResource(R.drawable.message_empty_image);
        }
    }

    private void hideHeadView() {
        mPullToRefreshLayout.setEnabled(false);

        // This collapses the header from padding 0 to -mHeaderHeight over 300 ms. Pull-to-refresh
        // is disabled first and stays off until a downward drag reveals the header again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -mHeaderHeight).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                mHeadRootView.setPadding(0, curValue, 0, 0);
            }
        });
        valueAnimator.start();
    }

    private void initNotifySwitch() {
        NotifyElkBean notifyElkBean = new NotifyElkBean();
        if (Env.isNotificationEnabled(getActivity())) {
            mNotifyRl.setVisibility(View.GONE);
            notifyElkBean.setCode("1");
        } else {
            mNotifyRl.setVisibility(View.VISIBLE);
            notifyElkBean.setCode("0");
        }
        SendStatistic.recordStatistic("conversation_notify_state", "notify", notifyElkBean);

        mNotifySwitchFl = mNotifySwitchContainer.findViewById(R.id.open_notify_fl);
        mNotifySwitchFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationPageHelper.openNotificationSettings(getActivity());

                NotifyElkBean notifyElkBean = new NotifyElkBean();
                notifyElkBean.setCode("2");
                SendStatistic.recordStatistic("conversation_notify_state", "notify", notifyElkBean);
            }
        });
    }

    private void jumpTo(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        if ("admin".equals(type) || "message".equals(type)) {
            int idIndex = cursor.getColumnIndex("id");
            int nameIndex = cursor.getColumnIndex("name");
            int intimacyIndex = cursor.getColumnIndex("intimacy");
            int intimacySwitchIndex = cursor.getColumnIndex("intimacy_switch");
            int superLikeIndex = cursor.getColumnIndex("super_like");

            String id = cursor.getString(idIndex);
            String name = cursor.getString(nameIndex);

            Postcard postcard = MessageFragment.getPostCard(id, name);
            postcard.withInt("unread", cursor.getInt(cursor.getColumnIndex("unread")));
            postcard.withInt("message_from", 1);
            postcard.withInt("intimacy", cursor.getInt(intimacyIndex));
            postcard.withInt("intimacy_switch", cursor.getInt(intimacySwitchIndex));
            postcard.withInt("super_like", cursor.getInt(superLikeIndex));
            postcard.withString("source", "message");
            postcard.navigate(getActivity());
        }
    }

    private void onEnterConversation() {
        MessageNotifyHandler.handleLogin(getActivity());
        // Entering the list resets the model's filter type, starts a non-forced refresh and
        // starts the cursor loader once.
        ConversationModel.getInstance().setFilterType(0);
        refreshConversations(false);
        mConversationPresenter.syncHighCreditSetting();
        startCursorLoader(LOADER_CURSOR_ID, null);
    }

    public void OnRefrenshMessage(String str) {
        if (!mRefreshForFistTime) {
            refreshConversations(true);
        }
    }

    private void refreshConversations(boolean isForce) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A negative code ends the refresh at once: the spinner stops and, except on the first
        // load, the header collapses, as in onConversationRefreshFinish. Once this method has run,
        // OnRefrenshMessage and onTabChange are allowed to trigger refreshes.
        int code = ConversationModel.getInstance().loadConversationsInternal(getActivity(), false, isForce);
        if (code < 0) {
            mPullToRefreshLayout.setRefreshing(false);
            if(!mIsFirtLoadConversation) {
                hideHeadView();
            }
            mIsFirtLoadConversation = false;
        }
        mRefreshForFistTime = false;
    }

    @Override
    public void dismissProcessing() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Serializable getTabInfo() {
        // No position is saved when no rows are laid out. Otherwise the first visible position and
        // the top offset of its view are saved.
        if (mListView == null || mListView.getChildCount() == 0) {
            return null;
        }
        return new ConversationTabInfo(mListView.getFirstVisiblePosition(), mListView.getChildAt(0).getTop());
    }

    @Override
    public void initViews(View contentView) {
        mNotifySwitchContainer = View.inflate(getActivity(), R.layout.notify_switch_layout, null);
        mNotifyRl = mNotifySwitchContainer.findViewById(R.id.notify_switch_rl);

        mListView = (ListView) contentView.findViewById(android.R.id.list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh is forced only while a filter change is pending.
                refreshConversations(mRequestUpdateFilterType);
            }
        });

        mProgressView = contentView.findViewById(R.id.progressContainer);

        mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout_new, null);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer reacts to taps only in the failed state (103). It switches back to
                // 101 before retrying.
                if (mLoadMoreState == 103) {
                    notifyHasMore(101);
                    loadMoreData();
                }
            }
        });

        mHeadRootView = View.inflate(getActivity(), R.layout.conversion_list_header, null);
        mHeaderView = mHeadRootView.findViewById(R.id.head_container_ll);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanUnreadMsgMarks();
            }
        });
        // The header is measured with UNSPECIFIED specs before it is attached, to get its natural
        // height. A negative top padding of that height then hides it. The hide and reveal
        // animations both travel between -mHeaderHeight and 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mHeadRootView.measure(widthSpec, heightSpec);
        mHeaderHeight = mHeadRootView.getMeasuredHeight();
        mHeadRootView.setPadding(0, -mHeaderHeight, 0, 0);

        setRefreshViewTouchListener();

        mMarkUnreadTv = (TextView) mHeaderView.findViewById(R.id.mark_read_tv);
        // Footer and headers are added here, before updateListAdapter sets any adapter. The
        // notify-switch row comes first, then the unread header. The empty check compares the
        // cursor count against the adapter's header count.
        mListView.removeAllViewsInLayout();
        mListView.addFooterView(mMoreView);
        mListView.addHeaderView(mNotifySwitchContainer);
        mListView.addHeaderView(mHeadRootView);
        updateLoadMoreState();
        initNotifySwitch();
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        mListView.setOnScrollListener(mOnScrollHelper);

        mMessageFilterTv = (TextView) contentView.findViewById(R.id.message_filter_text);
        mMessageFilterTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessageFilterPopWindow();
            }
        });
        mConversationBanMessageStub = (ViewStub) contentView.findViewById(R.id.conversation_ban_message_stub);
    }

    @Override
    public void loadMoreData() {
        // Code 0 re-arms scroll loading, and a negative code switches the footer to retry. A
        // positive code changes nothing.
        final int code = ConversationModel.getInstance().loadConversations(getActivity(), true);
        if (code == 0) {
            mOnScrollHelper.setCanLoadMore(Boolean.TRUE);

        } else if (code < 0) {
            notifyHasMore(103);
        }
    }

    @Override
    public void markMessageRead() {
        if (mListAdapter != null) {
            mListAdapter.hideHeaderUnread();
        }
    }

    @Override
    public void notifyDataChanged() {
        if (mListAdapter == null || mListAdapter.getCursor() == null || mListAdapter.getCursor().isClosed()) {
            return;
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyHasMore(int hasMoreState) {
        mLoadMoreState = hasMoreState;
        mOnScrollHelper.setCanLoadMore(hasMoreState == 101);
        updateLoadMoreState();
    }

    @Override
    public void notifyMessageFilterCountChange() {
        updateMessageFilterUnread();
    }

    @Override
    public void notifyReadStateChanged() {
        mReadStateChanged = true;
    }

    @Override
    public boolean notifyRemarkUpdate(final String userId, final String remark) {
        // The name update runs off the main thread with the application context, so it does not
        // depend on this fragment staying attached.
        mUpdateRemarkRunnable = new Runnable() {
            @Override
            public void run() {
                Context application= AppUtil.getApplication();
                MessageHelper.updateConversationName(application, userId, remark);
            }
        };
        ThreadHelp.execute(mUpdateRemarkRunnable);
        return true;
    }

    void observerUserInfoChangeEvent(){
        UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable JSONUserPageInfo jsonUserPageInfo) {
                if (messageSettingPopWindow != null){
                    messageSettingPopWindow.setFriendsCondition(jsonUserPageInfo);
                }
            }
        });
    }

    @Override
    public void onActionClick(int actionId, int styleId) {
        switch (actionId) {
            case ACTION_BAR_SETTING:
                showMessageSettingPopWindow();
                break;
            case ACTION_BAR_MESSAGE_FILTER:
                showMessageFilterPopWindow();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the settings popup is open. The filter popup is left to other
        // handling.
        if (messageSettingPopWindow != null && messageSettingPopWindow.isShowing()) {
            messageSettingPopWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onContentClick(View content, int position) {
        Cursor cursor = mListAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            jumpTo(cursor);
        }
    }

    @Override
    public boolean onContentLongClick(View content, int position) {
        Cursor cursor = mListAdapter.getCursor();
        // Negative positions are clamped to 0 before the cursor lookup.
        if(position <= 0) {
            position = 0;
        }
        final int clickPosition  = position;

        if (!cursor.moveToPosition(position)) {
            return false;
        }
        String type = cursor.getString(cursor.getColumnIndex("type"));
        CustomDialog dialog = new CustomDialog(getActivity());
        if("admin".equals(type) || "message".equals(type)) {
            final String id = cursor.getString(cursor.getColumnIndex("id"));
            final int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
            // actions runs parallel to items, so the chosen index maps to the right action even
            // when the pin entry is left out.
            final List<String> items = new ArrayList<>();
            final List<Integer> actions = new ArrayList<>();
            items.add(getString(R.string.mark_read));
            actions.add(1);
            if(!mFilterMode || mFilterType == 0) {
                items.add(getString(isTop == 1 ? R.string.cancel_top_message : R.string.top_message));
                actions.add(2);
            }
            items.add(getString(R.string.delete_conversation));
            actions.add(3);
            dialog.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int action = actions.get(which);
                    switch (action) {
                        case 1:
                            // 标为已阅
                            mConversationPresenter.clearChatWithUser(id);
                            break;
                        case 2:
                            // 置顶|取消置顶
                            MessageHelper.setConversationTop(getActivity(), id, isTop == 1 ? false : true);
                            break;
                        case 3:
                            // 删除会话
                            deleteOneItem(clickPosition);
                            break;
                    }
                }
            });
            dialog.show();
        } else {
            if("driftBottleInNotice".equals(type)) {
                // 漂流瓶
            }
            // Long clicks on other conversation types are not consumed and open no dialog.
            return false;
        }

        return true;
    }

    /**
     * The header is not hidden after the very first load, only after later ones. The same rule is
     * applied when refreshConversations fails to start.
     */
    public void onConversationRefreshFinish() {
        mPullToRefreshLayout.setRefreshing(false);
        if(!mIsFirtLoadConversation) {
            hideHeadView();
        }
        mIsFirtLoadConversation = false;

        int status = ConversationModel.getInstance().getConversationState();
        if (status == 2) {
            ConversationModel.getInstance().clearUnreadCount(mFilterType);

            // A pending filter change needs restartLoader, not initLoader. initLoader would reuse
            // the existing loader with the query built for the old mFilterType. The flag is
            // cleared here, so the state check below then depends only on whether the adapter is
            // empty.
            if (mRequestUpdateFilterType) {
                restartCursorLoader(LOADER_CURSOR_ID, null);
                mRequestUpdateFilterType = false;
                if (mFilterType == 0)
                    CustomToast.showShortToast(R.string.friend_filter_update_tip_by_all);
                updateMessageFilterUnread();
            }
        }
        // After a refresh the list is shown when it has rows and no filter change is pending, or
        // whenever the state is non-zero. Otherwise the error panel with tap-to-retry (-5) is
        // shown.
        if ((!mRequestUpdateFilterType && !mListAdapter.isEmpty())
                || status != 0) {
            setStateView(-1);
        } else {
            setStateView(-5);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        RemarkWatched.getInstance().addObserver(this);
        ConversationLoadWatcher.getInstance().setConversationLoadObserver(this);
        ConversationLoadWatcher.getInstance().setMessageFilterCountObserver(this);
        observerUserInfoChangeEvent();
    }

    @Override
    public Loader<Cursor> onCreateCursorLoader(int id, Bundle args) {
        // Example of the built order: CASE type WHEN 'visitor' THEN 1 WHEN 'digg' THEN 2 WHEN
        // 'admin' THEN 3 WHEN 'addTrendRemind' THEN 4 WHEN 'heed' THEN 5 ELSE 6 END, isTop desc,
        // payType desc, lastTime desc. Listing a new type in the array shifts every later rank by
        // one.
        StringBuilder sortOrder = new StringBuilder();

        /* priority, asc */
        String[] types = {"visitor", "digg", "admin", "addTrendRemind", "heed"};
        int lowest = 1;

        sortOrder.append("CASE ");
        sortOrder.append("type");

        for(String type : types) {
            sortOrder.append(" WHEN ").append("'" + type + "'").append(" THEN ").append(lowest);
            ++lowest;
        }

        sortOrder.append(" ELSE ").append(lowest).append(" END").append(",");

        // Pinning only affects the order when no filter, or filter type 0, is active. This is the
        // same condition under which the long-click menu offers pin and unpin.
        if (!mFilterMode || mFilterType == 0) {
            sortOrder.append("isTop desc, ");
        }
        sortOrder.append("payType desc, ");
        sortOrder.append("lastTime desc");

        // Rows are limited to the current session token. One fixed id is excluded, and
        // drift-bottle entries are excluded by type. In filter mode a fourth argument binds
        // filter_type to mFilterType.
        String selection = "myId=? and id is not ? and type<>?";
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(Utils.getSessionToken());
        selectionArgs.add("781619545515298640");
        selectionArgs.add("driftBottleInNotice");

        if (mFilterMode) {
            selection += " and filter_type=? ";
            selectionArgs.add(String.valueOf(mFilterType));
        }

        return new MessageCursorLoader(
                getActivity(),
                HuatianContentProvider.ConversationTableColumns.conversationListUri,
                null,
                selection,
                selectionArgs.toArray(new String[selectionArgs.size()]),
                sortOrder.toString(),
                20);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_list_layout, container, false);
    }

    /**
     * Header state is reset before the new cursor is swapped in. The empty check runs after the
     * swap so it sees the adapter's header count.
     */
    @Override
    public void onCursorLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mListAdapter != null) {
            mListAdapter.resetHeaderState();
        }
        updateListAdapter(cursor);
        checkEmptyView(cursor);
        updateUnreadCount();
        MessageNotifyHandler.showGuideIfNeeded(getActivity());
        mIsFirstLoadCursor = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Observers are registered in onCreate and removed here, and the model's filter type is
        // reset when the fragment goes away.
        ConversationModel.getInstance().setFilterType(0);
        RemarkWatched.getInstance().removeObserver(this);
        ConversationLoadWatcher.getInstance().clearConversationLoadObserver();
        ConversationLoadWatcher.getInstance().clearMessageFilterCountObserver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (checkEmptyRunnable != null) {
            mListView.removeCallbacks(checkEmptyRunnable);
        }
        HeadDataMonitorHelper.getInstance().unregisterObserver("", "conversation");
        mListAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mNoBotherWindow != null && mNoBotherWindow.isShowing()) {
            mNoBotherWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statistic codes: "0" for disabled and "1" for enabled at setup, "2" for tapping through
        // to settings, "3" when notifications come back on while the prompt was visible.
        if (Env.isNotificationEnabled(getActivity())) {
            if(mNotifyRl.getVisibility() == View.VISIBLE) {
                NotifyElkBean notifyElkBean = new NotifyElkBean();
                notifyElkBean.setCode("3");
                SendStatistic.recordStatistic("conversation_notify_state", "notify", notifyElkBean);
            }
            mNotifyRl.setVisibility(View.GONE);
        } else {
            mNotifyRl.setVisibility(View.VISIBLE);
        }
        mOnScrollHelper.setCanLoadMore(mLoadMoreState == 101);
        mNoBotherWindow = ConversationNoBotherWindow.showIfNeeded(getActivity(), mActionBarView);
        if (mReadStateChanged && mListAdapter != null) {
            // A pending read-state refresh is kept while offline. It is also kept when the cursor
            // is missing or closed and a loader has to be started. The flag is cleared only after
            // a redraw against a live cursor.
            if (!NetworkUtils.isNetworkAvailable()) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            } else {
                if (mListAdapter.getCursor() == null || mListAdapter.getCursor().isClosed()) {
                    startCursorLoader(LOADER_CURSOR_ID, null);
                } else {
                    mListAdapter.notifyDataSetChanged();
                    mReadStateChanged = false;
                }
            }
        }
    }

    public void onShowConversationBanMessage() {
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }
        if (mConversationBanMessageStub == null) {
            return;
        }
        if (PrefHelper.getBoolean2("pref_key_show_conversation_ban_message", false)) {
            return;
        }
        // The pref is written before inflating, so the notice appears at most once. The stub is
        // set to null because a ViewStub can be inflated only once; later calls return at the null
        // check.
        PrefHelper.putBoolean3("pref_key_show_conversation_ban_message", true);
        final View banMessageView = mConversationBanMessageStub.inflate();
        mConversationBanMessageStub = null;
        banMessageView.findViewById(R.id.conversation_ban_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banMessageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void onTabChange(TabChangeInfo tabChangeInfo) {
        if ("message".equals(tabChangeInfo.getTabId()) && !mRefreshForFistTime) {
            mConversationPresenter.syncHighCreditSetting();
            updateMessageFilterConversation();
        }
    }

    public void onUnlockConversationResult(boolean success, String type) {
        if (success && "unlock_msg".equals(type)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                CustomToast.showToastImmediately(getActivity(), R.string.net_err);
                return;
            }
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    MessageHelper.resetConversationFlags(getActivity());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mConversationPresenter.attachView(this);
        mFilterMode = PrefHelper.getBoolean2("pref_key_relation_list_filter", false);
        setActionBar();
        initViews(view);
        onEnterConversation();
    }

    @Override
    public void restartCursorLoader(int id, Bundle args) {
        // Loader calls are skipped when the fragment is not added, because getLoaderManager needs
        // an attached host.
        if (!isAdded()) {
            return;
        }
        getLoaderManager().restartLoader(id, args, mCallBacks);
    }

    /**
     * Repeated calls with the current state do nothing. The retry listener therefore moves through
     * -2 before refreshing. States used: -2 progress, -3 empty, -5 error, and any other value (-1)
     * shows the list.
     */
    public void setStateView(int state) {
        if (mCurrentState == state) return;
        mCurrentState = state;
        switch (mCurrentState) {
            default:
                mProgressView.setVisibility(View.GONE);
                mMoreView.findViewById(R.id.more_wrap_lay).setVisibility(View.VISIBLE);
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                break;

            case -2:
                mProgressView.setVisibility(View.VISIBLE);
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                mPullToRefreshLayout.setVisibility(View.GONE);
                break;

            case -3:
                mProgressView.setVisibility(View.GONE);
                mMoreView.findViewById(R.id.more_wrap_lay).setVisibility(View.GONE);
                ensureEmptyView(getView());

                SpannableString text = new SpannableString(getString(R.string.message_empty_tips));
                int spanSize = (int) (mEmptyText.getTextSize() * 1.25f);
                // Characters 13 to 15 of message_empty_tips are enlarged by 1.25, for example 16
                // px text becomes 20 px. The string must be at least 15 characters long, or
                // setSpan throws.
                text.setSpan(new AbsoluteSizeSpan(spanSize), 13, 15, 0);
                mEmptyText.setText(text);

                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setOnClickListener(null);
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                break;

            case -5:
                mProgressView.setVisibility(View.GONE);
                mMoreView.findViewById(R.id.more_wrap_lay).setVisibility(View.GONE);
                ensureEmptyView(getView());
                // The error text depends on whether the network is reachable at the moment this
                // state is entered.
                mEmptyText.setText(NetworkUtils.isNetworkAvailable() ? getString(R.string.common_error) : getString(R.string.toast_net_disconnect));

                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStateView(-2);
                        refreshConversations(true);
                    }
                });
                mPullToRefreshLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showProcessingMessage(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
        }
        mProgressDialog.setMessageText(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void startCursorLoader(int id, Bundle args) {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().initLoader(id, args, mCallBacks);
    }

    public boolean tackleTabInfo() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        ConversationTabInfo listInfo = (ConversationTabInfo) bundle.getSerializable("tab_info");
        if (listInfo == null) {
            return false;
        }
        // Index 0 is the list position and index 1 the pixel offset, as stored by getTabInfo.
        mListView.setSelectionFromTop(listInfo.listPosition[0], listInfo.listPosition[1]);
        return true;
    }

    @Override
    public void updateUnreadCount() {
        // When the conversation group count is zero the dynamic count is used. The header and the
        // mark-read text stay enabled only while the count is above zero.
        int unreadCount = RedPointManager.getInstance().getCount(RedPointGroupType.CONVERSATION);
        if (unreadCount <= 0) {
            unreadCount = RedPointManager.getInstance().getCount(RedPointActualType.DYNAMIC);
        }
        if (unreadCount > 0) {
            mHeaderView.setEnabled(true);
            mMarkUnreadTv.setEnabled(true);
        } else {
            mHeaderView.setEnabled(false);
            mMarkUnreadTv.setEnabled(false);
        }
    }

    /**
     * 滚动的问题
     */
    private void setRefreshViewTouchListener() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            private boolean isFirstMove = true;
            private float startY;
            private boolean isAnimating = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches made while the first list row is visible can reveal the header. Any
                // other position leaves the event to the list.
                if (mListView.getFirstVisiblePosition() != 0) {
                    return false;
                }
                // Any non-move action (down, up, cancel) resets the tracking, so every new gesture
                // records its own starting Y.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    isFirstMove = true;
                    startY = 0;
                    return false;
                }
                // The first move of a gesture only records the start Y. The direction is judged
                // from the second move onward.
                if (isFirstMove) {
                    isFirstMove = false;
                    startY = event.getY();
                    return false;
                }

                // This tap reveals the header only while it is still hidden (top padding not 0)
                // and no reveal is already running. A downward move (Y above the start point)
                // slides it in from -mHeaderHeight to 0 over 300 ms and turns pull-to-refresh back
                // on. Returning true consumes that move.
                if (mHeadRootView.getPaddingTop() == 0 || isAnimating) {
                    return false;
                }
                if ((event.getY() - startY) > 0) {
                    // down
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(-mHeaderHeight, 0).setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curValue = (Integer) animation.getAnimatedValue();
                            mHeadRootView.setPadding(0, curValue, 0, 0);
                            // The reveal counts as finished only when the animated value reaches
                            // exactly 0. Until then further moves are ignored.
                            if(curValue == 0) {
                                isAnimating = false;
                            }
                        }
                    });
                    valueAnimator.start();
                    isAnimating = true;
                    mPullToRefreshLayout.setEnabled(true); // 恢复刷新
                    return true;
                }

                return false;
            }
        };

        mListView.setOnTouchListener(onTouchListener); // 为头部列表添加一个测试上滑和下滑
        // Pull-to-refresh starts disabled because the header starts collapsed. The touch listener
        // above enables it once the header has been pulled into view.
        mPullToRefreshLayout.setEnabled(false);
    }

    private static class ConversationTabInfo implements Serializable {

        private static final long serialVersionUID = 2506630201291850448L;

        int[] listPosition;

        ConversationTabInfo(int position, int offset) {
            listPosition = new int[2];
            listPosition[0] = position;
            listPosition[1] = offset;
        }
    }

    private void setActionBar() {
        mActionBarHelper.setTitle(ResUtil.getString(R.string.navi_message));
        mActionBarHelper.setLogo(R.drawable.actionbar_logo2);
        mActionBarHelper.setLeftIconVisible(false);
        mActionBarHelper.setLogoVisible(true);
        if(mFilterMode) {
            getActionBarHelper().addActionIcon(ACTION_BAR_MESSAGE_FILTER, null, R.drawable.icon_filter_normal);
            mFilterMessageAction = (ImageView) getActionBarHelper().getActionView(ACTION_BAR_MESSAGE_FILTER);
        }
        getActionBarHelper().addActionIcon(ACTION_BAR_SETTING, null, R.drawable.icon_setting);
        mSettingMessageAction = (ImageView) getActionBarHelper().getActionView(ACTION_BAR_SETTING);
    }

    private void showMessageFilterPopWindow() {
        // Each popup closes the other one if it is open and returns, so tapping the second action
        // only dismisses the first popup.
        if (messageSettingPopWindow != null && messageSettingPopWindow.isShowing()) {
            messageSettingPopWindow.dismiss();
            return;
        }

        // Filtering is refused while the model is refreshing or loading more, because a filter
        // change would start another load.
        if (ConversationModel.getInstance().isRefreshing() || ConversationModel.getInstance().isLoadingMore()) {
            CustomToast.showShortText("正在加载消息请稍后...");
            return;
        }

        if (messageFilterPopWindow == null) {
            messageFilterPopWindow = new MessageFilterPopWindow(getActivity());
            messageFilterPopWindow.setOnMessageFilterClickListener(new MessageFilterPopWindow.OnMessageFilterClickListener() {
                @Override
                public void onFilterSelected(int filter) {
                    mFilterType = filter;
                    mRequestUpdateFilterType = true;
                    mMessageFilterTv.setVisibility(View.GONE);
                    ConversationModel.getInstance().setFilterType(mFilterType);
                    // 重新加载会话列表
                    mListView.setSelection(0);
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
            messageFilterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After dismissal the filter icon shows the normal image for index 0 and the
                    // selected image for any other choice. While the popup is open it shows the
                    // close icon.
                    if (messageFilterPopWindow.getSelectedIndex() == 0) {
                        mFilterMessageAction.setImageResource(R.drawable.icon_filter_normal);
                    } else {
                        mFilterMessageAction.setImageResource(R.drawable.icon_filter_select);
                    }
                }
            });
        }

        if (messageFilterPopWindow.isShowing()) {
            messageFilterPopWindow.dismiss();
        } else {
            messageFilterPopWindow.showWithAnimation(getActionBarHelper().getRootView(), 0, 0);
            mFilterMessageAction.setImageResource(R.drawable.icon_close);
        }
    }

    private void showMessageSettingPopWindow() {
        if (messageFilterPopWindow != null && messageFilterPopWindow.isShowing()){
            messageFilterPopWindow.dismiss();
            return;
        }
        if (messageSettingPopWindow == null){
            messageSettingPopWindow = new MessageSettingPopWindow(getActivity(),this);
            messageSettingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSettingMessageAction.setImageResource(R.drawable.icon_setting);
                }
            });
        }
        View anchor = getActionBarHelper().getRootView();
        if (messageSettingPopWindow.isShowing()){
            messageSettingPopWindow.dismiss();
        }else{
            messageSettingPopWindow.refreshFilterValue();
            messageSettingPopWindow.showWithAnimation(anchor, 0, 0);
            mSettingMessageAction.setImageResource(R.drawable.icon_close);
        }
    }

    /**
     * The adapter is built on the first cursor and registered under "conversation". onDestroyView
     * unregisters that same key. Later cursors are only swapped in.
     */
    private void updateListAdapter(Cursor cursor) {
        if (mListAdapter != null) {
            mListAdapter.swapCursor(cursor);
        } else {
            String[] from = {"avatar", "name", "vipType", "richContent", "unread"};
            int[] to = {R.id.headview_head, R.id.name, R.id.vip_icon, R.id.message,R.id.unread_text};
            mListAdapter = new ConversationListAdapter(getActivity(), this, R.layout.message_list_newitem,
                    cursor, from, to, 0, mListView);
            HeadDataMonitorHelper.getInstance().addDefaultObserver(
                    "conversation",
                    mListAdapter);
            mListAdapter.setOnContentClick(this);
        }
    }

    private void updateLoadMoreState() {
        TextView loadMoreText = (TextView) mMoreView.findViewById(R.id.more_text);
        View loadMoreIcon = mMoreView.findViewById(R.id.more_loading);

        // A "loading more" footer shown while offline becomes the tap-to-retry state (103) instead
        // of an endless spinner.
        if (mLoadMoreState == 101 && !NetworkUtils.isNetworkAvailable()) {
            mLoadMoreState = 103;
        }

        // 101 shows loading with the spinner, 102 shows that nothing more exists, 103 shows
        // failure with tap to retry. Any other value leaves the footer as it was.
        switch (mLoadMoreState) {
            case 101:
                loadMoreText.setText(R.string.base_loading_more);
                loadMoreIcon.setVisibility(View.VISIBLE);
                break;

            case 102:
                loadMoreText.setText(R.string.base_no_more);
                loadMoreIcon.setVisibility(View.GONE);
                break;

            case 103:
                loadMoreText.setText(R.string.base_loading_failed_click);
                loadMoreIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Nothing is reloaded with no filter (type 0), before the model is initialized, or while a
     * refresh is running.
     */
    private void updateMessageFilterConversation() {
        if (mFilterType == 0) {
            return;
        }
        if(!ConversationModel.getInstance().isInitialized()){//本地未初始化
            return;
        }
        if(ConversationModel.getInstance().isRefreshing()){
            return;
        }
        refreshConversations(true);
    }

    private void updateMessageFilterUnread() {
        if (mFilterType == 0) {
            mMessageFilterTv.setVisibility(View.GONE);
        } else {
            mMessageFilterTv.setVisibility(View.VISIBLE);
            // The count shown is the model's unread count excluding the active filter type. At
            // zero the plain text is shown.
            int unreadCount = ConversationModel.getInstance().getUnreadCountExcluding(mFilterType);
            if (unreadCount > 0) {
                SpanUtil.Builder builder = new SpanUtil.Builder();
                builder.append(ResUtil.getString(R.string.friend_filter_unread_start));
                builder.appendWithSpans(String.valueOf(unreadCount), new CustomColorSpan(Color.parseColor("#FC795B")));
                builder.append(ResUtil.getString(R.string.friend_filter_unread_end));
                mMessageFilterTv.setText(builder.getText());
            } else {
                mMessageFilterTv.setText(R.string.friend_filter_unread_normal);
            }
        }
    }
}
