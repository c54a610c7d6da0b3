/*
 * Shows a grid of group chat rooms loaded through loaders, and keeps an action-bar button and a
 * popup shortcut in line with the group the user has joined or owns. initViews starts the
 * REFRESH_GROUP_LIST loader, a GroupStatusTask that reports to mHandler, and a broadcast receiver.
 * onLoadFinished then fills the grid, runs the create-group dialog flow, or restores a group the
 * user created. The current group is shared through PaySettings (KEY_GROUP_ID, KEY_GROUP_JSON) and
 * the GroupInfoManager singleton, and both setActionBar and getPopWindows read them to choose
 * between the join and create labels. The popup's views are assigned only inside getPopWindows, so
 * setActionBar touches them only once mPopupWindow is non-null.
 */
package com.netease.huatian.module.square.group;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.content.BroadcastReceiver;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.jsonbean.JSONChatGroupListItem;
import com.netease.huatian.jsonbean.JSONGroup;
import com.netease.huatian.jsonbean.JSONRequestBean;
import com.netease.huatian.structbean.StructGroupInfo;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ProgressWheel;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.util.pref.PaySettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;

/**
 * 群聊列表页
 */
public class GroupListFragment extends BaseLoaderFragment implements View.OnClickListener{
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any single
     * one.
     */
    public static int progressPer= 0;//进度条的进度
    private GridView mGridView = null;
    private TextView mChangeChattingRooms;
    GroupGridAdapter mAdapter = null;
    CustomProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    /**
     * Loader ids handed to startMapLoader and switched on in onCreateLoader and onLoadFinished;
     * ids without a case there get a null loader and no result handling.
     */
    public final static int ACTION_GROUP_TITLE = 1;
    public final static int ACTION_GROUP_CREATE = 2;
    public final static int ACTION_GROUP_MY = 3;
    public final static int ACTION_GROUP_GETCREATED = 4;
    public final static int REFRESH_GROUP_LIST = 100;
    /**
     * Set to false whenever an ACTION_GROUP_CREATE result arrives, whatever its outcome.
     */
    boolean isClicked=false;
    private View myChatRoomView;
    private TextView myChat;
    private TextView tv_empty;//列表空提示文本
    private ScrollView sv_group_list;

    private GroupInfoManager mMsgManager;
    /**
     * Handed to GroupStatusTask in initViews, so status results from that task come back through
     * this handler.
     */
    private Handler mHandler = new GroupListHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this screen's window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_room_list, null);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        mProgressBar=(ProgressBar)view.findViewById(R.id.pb);
        mGridView = (GridView)view.findViewById(R.id.room_listview);
        mChangeChattingRooms = (TextView)view.findViewById(R.id.change_chatting_rooms);
        sv_group_list = (ScrollView)view.findViewById(R.id.sv_group_list);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        // The first list load starts here, with the progress bar visible until onLoadFinished
        // handles REFRESH_GROUP_LIST.
        startMapLoader(REFRESH_GROUP_LIST, null);
        mProgressBar.setVisibility(View.VISIBLE);
        mChangeChattingRooms.setOnClickListener(this);

        // Runs alongside the list loader and reports through mHandler rather than through a loader
        // callback.
        GroupStatusTask.create(getActivity(), mHandler).start();

        mProgressDialog = new CustomProgressDialog(getActivity());

        // Paired with unregisterReceiver in onDestroy; the receiver listens for the five group
        // exit, dismiss and new-message actions added below.
        registerGroupListReceive();
        myChatRoomView = View.inflate(getActivity(), R.layout.square_fromme_title_right, null);
        // The title-right view is inflated once here and reused by setActionBar, which only
        // changes its text and click listener.
        myChat = (TextView)myChatRoomView.findViewById(R.id.fromme_title_right_tv);
    }

    private void registerGroupListReceive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("group_push_exit_action");
        filter.addAction("group_new_msg_action");
        filter.addAction("group_new_msg_finish_action");
        filter.addAction("group_push_group_dismiss_action");
        filter.addAction("group_exit_group_action");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * isCreated chooses between the owner mode (create a new room) and the member mode (join a
     * room). The popup title is filled only when a popup exists and a group id is stored. The
     * group name is parsed from the stored JSON, so an empty or missing JSON leaves group null and
     * clears the title. An empty title in turn keeps getPopWindows from showing the popup.
     */
    public void setActionBar( boolean isCreated) {
        getActionBarHelper().setHomeEnabled(true);
        getActionBarHelper().setTitleEnabled(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.chatroom_title));

        // Places myChatRoomView in custom slot 2 of the action bar on every call, so the button
        // follows the latest mode.
        mActionBarHelper.setCustomView(2, myChatRoomView);
        
        if(!isCreated){
            myChat.setText(R.string.join_chat_room);
            myChat.setOnClickListener(new JoinChatRoomListener(this));
            // tv_chatroom_list_pop_title and tv_chatroom_list_pop_time are set only in
            // getPopWindows after mPopupWindow is created, so this null check also guards those
            // views.
            if(mPopupWindow != null){
                String group_id = PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_ID,"");

                if(!Utils.isBlank(group_id)){
                    String group_json = PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_JSON, "");
                    JSONChatGroupListItem.Group group = new Gson().fromJson(group_json, JSONChatGroupListItem.Group.class);
                    if(group != null){
                        String group_name = group.name;
                        tv_chatroom_list_pop_title.setText("已加入：" + group_name);

                        tv_chatroom_list_pop_time.setVisibility(View.VISIBLE);
                        // Members see the remaining time, formatted from leftTime into the
                        // bottle_timeleft_tip string.
                        tv_chatroom_list_pop_time.setText(String.format(getString(R.string.bottle_timeleft_tip), leftTime));
                    }else {
                        tv_chatroom_list_pop_title.setText("");
                    }
                }
            }
        }else{
            myChat.setText(R.string.create_new_chat_room);
            myChat.setOnClickListener(new CreateChatRoomListener(this));
            if(mPopupWindow != null){
                String group_id = PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_ID,"");

                if(!Utils.isBlank(group_id)){
                    String group_json = PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_JSON, "");
                    JSONChatGroupListItem.Group group = new Gson().fromJson(group_json, JSONChatGroupListItem.Group.class);
                    if(group != null){
                        String group_name = group.name;
                        tv_chatroom_list_pop_title.setText("已创建：" + group_name);

                        // Owners get no countdown: the time text is still formatted but kept
                        // hidden.
                        tv_chatroom_list_pop_time.setVisibility(View.GONE);
                        tv_chatroom_list_pop_time.setText(String.format(getString(R.string.bottle_timeleft_tip), leftTime));
                    }else {
                        tv_chatroom_list_pop_title.setText("");
                    }
                }
            }

        }
    }

    /**
     * The first call builds the adapter and binds it to the grid; later calls pass the new data to
     * the same adapter, so the grid is never re-bound.
     */
    public  void setGridviewAdapter(JSONChatGroupListItem msg) {
        if(mAdapter == null){
            mAdapter = new GroupGridAdapter(this, getActivity(), msg);
            mAdapter.bindGridView(mGridView);
            mGridView.setAdapter(mAdapter);
        }else{
            mAdapter.setData(msg);
        }

    }

    /**
     * popupwindow元素
     */
    private LinearLayout ll_pop_info;
    private TextView tv_chatroom_list_pop_title;
    TextView tv_chatroom_list_pop_time;
    ImageView iv_chatroom_list_pop_notice;
    private TextView tv_chatroom_list_pop_exit;
    PopupWindow mPopupWindow;
    /**
     * Remaining time shown in the popup in member mode; it is read by setActionBar and never
     * written in this class.
     */
    int leftTime;

    /**
     * First removes a popup that is showing with an empty title. Then it builds a fresh popup only
     * when the host activity is attached and focused, this fragment is added, and no popup is
     * showing. A popup is displayed only if setActionBar gave it a title. Otherwise mPopupWindow
     * stays non-null but hidden, and the next call rebuilds it.
     */
    final void getPopWindows(){
      if(mPopupWindow != null && mPopupWindow.isShowing() && TextUtils.equals("",
              tv_chatroom_list_pop_title.getText().toString())){
          finishPopup();
      }
        if(GroupActivity.mAttached  && isAdded() && (mPopupWindow == null || !mPopupWindow.isShowing()) && GroupActivity.hasWindowFocus){
            LinearLayout ll_popup = new LinearLayout(getActivity());
            ll_popup.setBackgroundColor(Color.TRANSPARENT);
            View view = View.inflate(getActivity(), R.layout.chat_room_popup_window, null);
            ll_popup.addView(view);
            // Not focusable, with outside touches enabled, so the grid underneath stays usable
            // while the popup is up.
            mPopupWindow = new PopupWindow(ll_popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopupWindow.setOutsideTouchable(true);

            tv_chatroom_list_pop_time = (TextView) ll_popup.findViewById(R.id.tv_chatroom_list_pop_time);
            tv_chatroom_list_pop_title = (TextView) ll_popup.findViewById(R.id.tv_chatroom_list_pop_title);
            iv_chatroom_list_pop_notice = (ImageView) ll_popup.findViewById(R.id.iv_chatroom_list_pop_notice);
            ll_pop_info = (LinearLayout) ll_popup.findViewById(R.id.ll_pop_info);

            // Ownership is decided by comparing the creator id in GroupInfoManager with the
            // logged-in user id. A null creator id compares unequal, which gives member mode.
            String msg_json = GroupInfoManager.getInstance().getGroupInfo().mCreator.id;
            String myuid = Utils.getUserId(getActivity());
            if(myuid.equals(msg_json)){
                // Must run after the popup views are found above, since setActionBar writes the
                // popup title and time into them.
                setActionBar( true);
            }else{
                setActionBar( false);
            }


            ll_pop_info.setOnClickListener(this);

            tv_chatroom_list_pop_exit = (TextView) ll_popup.findViewById(R.id.tv_chatroom_list_pop_exit);
            tv_chatroom_list_pop_exit.setOnClickListener(this);

            // Only the grid's x position is used. The y position is fixed at 80 dp above the
            // bottom of the screen; for example, with a 1920 px screen and a density of 3, the
            // popup's top sits at 1920 - 240 = 1680 px.
            int[] location = new int[2];
            mGridView.getLocationOnScreen(location);

            // An empty title means no stored group, or no parsable group JSON, so the popup is
            // left unshown.
            if(!TextUtils.equals("",
                    tv_chatroom_list_pop_title.getText().toString())){
                mPopupWindow.showAtLocation(mGridView,
                        Gravity.NO_GRAVITY, location[0],  SystemUtils.getScreenHeight() - Utils.dipToPx(getActivity(), 80.0F));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_chatting_rooms:
            // The progress dialog is dismissed when the REFRESH_GROUP_LIST result arrives in
            // onLoadFinished.
            mProgressDialog.show();
            startMapLoader(REFRESH_GROUP_LIST, null);
            //统计--群聊换一换
            AnchorUtil.report(getActivity(), "click_grouplist", "换一换操作");
            break;
        case R.id.ll_pop_info:
            // Enters the group whose id is stored under KEY_GROUP_ID, the same id that caused the
            // popup to be shown.
            GroupApi.enterGroup(PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_ID,""), getActivity());
            //统计--快捷入口
            AnchorUtil.report(getActivity(), "click_grouplist", "快捷进入");
            break;
        case R.id.tv_chatroom_list_pop_exit:
            // Owners must confirm through a dialog before ExitConfirmListener continues; members
            // exit right away through ExitGroupCallback.
            String msg_json = GroupInfoManager.getInstance().getGroupInfo().mCreator.id;
            String myuid = Utils.getUserId(getActivity());
            if(myuid.equals(msg_json)){
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setPositiveButton(R.string.confirm, new ExitConfirmListener(this));
                dialog.setLeftButton(R.string.cancel, null);
                dialog.setMessage(R.string.you_are_group_owner);
                dialog.show();
            }else {
                GroupInfoManager.getInstance().exitGroup(new ExitGroupCallback(this));
            }
            break;

        default:
            break;
        }
    }

    /**
     * Dismisses and drops the popup so that the next getPopWindows call builds a new one.
     */
    final void finishPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored group id together with a known creator means the current group is still valid,
        // so only the action-bar mode is refreshed. Otherwise the server is asked whether the user
        // owns a created group.
        String group_id =  PaySettings.getString(getActivity(), GroupInfoManager.KEY_GROUP_ID,"");
        String chatId = GroupInfoManager.getInstance().getGroupInfo().mCreator.id;

        // An empty stored id or a null creator id removes the popup, because the popup would have
        // no group to point to.
        if(group_id.equals("") || chatId == null){
            finishPopup();

            startMapLoader(ACTION_GROUP_GETCREATED, null);

        }else{
            String myuid = Utils.getUserId(getActivity());

            if(myuid.equals(chatId)){
                setActionBar( true);
            }else{
                setActionBar( false);
            }
        }

        // Set again on resume and on destroy, so leaving and returning to this screen leaves the
        // flag true.
        GroupApi.canEnter = true;



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupApi.canEnter = true;
        // Sends message 1 to the adapter's handler before teardown, but only if the adapter was
        // ever created.
        if(mAdapter != null && mAdapter.handler != null){
            mAdapter.handler.sendEmptyMessage(1);
        }
        finishPopup();

        // Matches the registerReceiver call made from initViews through registerGroupListReceive.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // ACTION_GROUP_TITLE and ACTION_GROUP_MY fall to default, so they return a null loader.
        Loader<HashMap<String, Object>>loader = null;
        switch (id) {
        case ACTION_GROUP_CREATE:
            loader = new GroupCreateLoader(getActivity());
            break;
        case ACTION_GROUP_GETCREATED:
            loader = new GroupCreatedLoader(getActivity());
            break;
        case REFRESH_GROUP_LIST:
            loader = new GroupHelper.refreshGroupList(getActivity());
            break;
        default:
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> result) {
        switch (loader.getId()) {
        case ACTION_GROUP_CREATE:
            // The bean is null when the request produced no result; isClicked is reset on both
            // paths so the create action can be triggered again.
            JSONRequestBean group = (JSONRequestBean)result.get("bean");
            mProgressDialog.dismiss();
            if(group == null){
                isClicked=false;
                return;
            }else{
                isClicked=false;
                // The response code must be a decimal integer string, because Integer.parseInt
                // throws on anything else.
                int code = Integer.parseInt(group.code);
                final CustomDialog dialog = new CustomDialog(getActivity());

                View contentView = View.inflate(getActivity(), R.layout.chat_room_dialog1_listview, null);
                ListView listView = (ListView)contentView.findViewById(R.id.announce_lv);
                GroupDialogAdapter adapter = new GroupDialogAdapter(getActivity(), group);

                View headView = View.inflate(getActivity(), R.layout.chat_room_dialog1_head_view, null);
                TextView tip = (TextView)headView.findViewById(R.id.tv_dialog_chat_room_tip);

                View footView = View.inflate(getActivity(), R.layout.chat_room_dialog1_foot_view, null);
                TextView saveBtn = (TextView)footView.findViewById(R.id.save_btn);

                listView.addHeaderView(headView);
                listView.addFooterView(footView);
                listView.setAdapter(adapter);
                dialog.setContentView(contentView);
                // The dialog is shown before the code is examined. Branches that do not use it (a
                // repeat code 1, code 0, forbidden codes and all others) dismiss it right away.
                dialog.show();

                if(code == 1){
                    // The tip is shown only once: the first code 1 response sets the flag to
                    // false. After that, code 1 skips the dialog and opens CreateGroupFragment
                    // directly.
                    boolean isFirst = PaySettings.getBoolean(getActivity(), "group_first_show_create_tip", true);
                    if(isFirst){
                        tip.setText(R.string.group_create_tip);
                        saveBtn.setText(R.string.create_now);
                        saveBtn.setOnClickListener(new FirstCreateTipListener(this, dialog));
                        adapter.notifyDataSetChanged();
                        PaySettings.putBoolean(getActivity(), "group_first_show_create_tip", false);
                    }else{
                        // Any code 1 response after the first goes straight to the create screen
                        // without showing the tip.
                        dialog.dismiss();
                        Intent createTopicIntent = SingleFragmentHelper.createIntentByName(getActivity(), CreateGroupFragment.class.getName(),"CreateGroupFragment", null, null,
                                BaseFragmentActivity.class);
                        startActivity(createTopicIntent);
                        isClicked=false;
                        return;
                    }

                }else if(code == 3101){
                    // For code 3101, an empty adapter shows the server's error message; otherwise
                    // it shows the fixed group_no_created text above the listed groups.
                    if(adapter.getCount() == 0){
                        tip.setText(group.getErrorMessage());
                    }else{
                        tip.setText(R.string.group_no_created);
                    }
                    saveBtn.setText(R.string.create_later);
                    saveBtn.setOnClickListener(new EmptyGroupListener(this, dialog));
                    adapter.notifyDataSetChanged();
                }else if(code==3116) {
                    // Code 3116 keeps the dialog open with a retry button; ErrorRetryListener
                    // receives the same bean and dialog.
                    tip.setText(group.getErrorMessage());
                    saveBtn.setText(R.string.retry_now);
                    saveBtn.setOnClickListener(new ErrorRetryListener(this, group, dialog));
                    adapter.notifyDataSetChanged();
                }else if(code==0){
                    // Code 0 is treated as a network failure.
                    dialog.dismiss();
                    ToastUtils.showToast(getActivity(), R.string.network_error);
                    return;
                }else if(ForbidenUtil.isForbidenCode(code)){
                    // Forbidden codes, as judged by ForbidenUtil, close the dialog and show
                    // nothing more here.
                    dialog.dismiss();
                    return;
                }else {
                    // Every other code closes the dialog and toasts the server message; 3117 is
                    // also reported for analytics first.
                    if(code==3117){
                        AnchorUtil.report(getActivity(), "setgroup", "上限警示");  
                    }
                    dialog.dismiss();
                    ToastUtils.showText(getActivity(), group.getErrorMessage());
                }
            }

            break;
        case ACTION_GROUP_GETCREATED:

            // A null result, a code other than 1, an empty created-group list, a null group id or
            // a creator other than the current user all leave the action bar in member mode.
            JSONGroup createdGroup = (JSONGroup)result.get("group");

            if(createdGroup == null) {
                setActionBar( false);
                return;
            }

            int code = Integer.parseInt(createdGroup.code);

            if(code == 1){

                // Only the first created group is considered; any further entries are ignored.
                if(createdGroup.getCreatedGroups() == null || createdGroup.getCreatedGroups().size() == 0){
                    setActionBar( false);
                    return;
                }else if(createdGroup.getCreatedGroups().get(0).group.id == null){
                    setActionBar( false);
                    return;
                }

                // The time is recorded as soon as a created group with an id is found, even if the
                // creator check below then fails.
                PaySettings.putLong(getActivity(), "leave_group_time", System.currentTimeMillis());

                String cg_id = createdGroup.getCreatedGroups().get(0).group.id;
                String creator_id = createdGroup.getCreatedGroups().get(0).creator.id;
                // Utils.getUserId is the receiver of equals, so a null creator_id gives false and
                // falls back to member mode.
                if(cg_id == null || !Utils.getUserId(getActivity()).equals(creator_id)){
                    setActionBar( false);
                    return;
                }

                //这里弹窗中的数据应该保存到本地
                PaySettings.putString(getActivity(), GroupInfoManager.KEY_GROUP_ID, cg_id);
                //保存群管理器数据
                StructGroupInfo msg = GroupInfoManager.getInstance().getGroupInfo();
                // Updates the shared GroupInfoManager state in place, so later ownership checks in
                // onResume, getPopWindows and onClick see this group's creator.
                msg.mCreator = createdGroup.getCreatedGroups().get(0).creator;
                msg.mAvatarList.groupUsers = createdGroup.getCreatedGroups().get(0).members;
                msg.mGroup = createdGroup.getCreatedGroups().get(0).group;
                // Stores the group as JSON so that setActionBar can later read back its name for
                // the popup title.
                PaySettings.putString(getActivity(), GroupInfoManager.KEY_GROUP_JSON, new Gson().toJson(createdGroup.getCreatedGroups().get(0).group));

                setActionBar( true);
            }else{
                setActionBar( false);
                // A code other than 1 toasts the apiErrorMessage from the result map.
                String error = Utils.getStringValue(result, "apiErrorMessage");

                ToastUtils.showText(getActivity(), error);

            }


            break;
        case REFRESH_GROUP_LIST:
            mProgressDialog.dismiss();

            // Every REFRESH_GROUP_LIST result, including the one requested by the change-rooms
            // button, dismisses the progress dialog first.
            JSONChatGroupListItem msg = (JSONChatGroupListItem)result.get("bean");

            if(msg != null) {
                Integer.parseInt(msg.code);

                // Both lists must be present. If either is null, the empty state is shown when the
                // list is not on screen; otherwise a failure toast is shown and the current grid
                // is kept.
                if(msg.newGroups != null && msg.recommendGroups != null) {

                    // Emptiness is checked before filtering, so lists that only become empty after
                    // deduplication and hiding still show the list view.
                    if(msg.newGroups.isEmpty() && msg.recommendGroups.isEmpty()){
                        tv_empty.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        sv_group_list.setVisibility(View.GONE);
                    }else {

                        tv_empty.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        // New groups that also appear among the recommendations are hidden, and
                        // then every item marked hidden is removed from both lists. For example,
                        // new [A, B] and recommended [B, C] become new [A] and recommended [B, C].
                        sv_group_list.setVisibility(View.VISIBLE);
                        //隐去与推荐群重复的新群
                        clearRepeatGroup(msg);
                        //过滤被隐藏的群
                        clearHiddenGroup(msg.newGroups);
                        clearHiddenGroup(msg.recommendGroups);
                        // The progress wheel is reset, and any pending message 2 on the adapter's
                        // handler is replaced with a single one due in 6.5 seconds, so repeated
                        // refreshes never queue duplicates.
                        ProgressWheel.progress = 0;
                        if (mAdapter != null && mAdapter.handler != null) {
                            Message message = Message.obtain();
                            message.what = 2;
                            mAdapter.handler.removeMessages(message.what);
                            mAdapter.handler.sendMessageDelayed(message, 6500L);
                        }
                        // Builds or updates the adapter first, which is why mAdapter is non-null
                        // when index is reset below.
                        setGridviewAdapter(msg);

                        sv_group_list.scrollTo(0, 0);
                        // Resets the adapter position along with the scroll position, so each
                        // refresh starts at the top of the grid.
                        mAdapter.index = 0;
                    }

                }else if (!sv_group_list.isShown()) {
                    // Without a usable result, the empty text replaces the list only if the list
                    // is not already showing; a list that is on screen is kept.
                    tv_empty.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    sv_group_list.setVisibility(View.GONE);
                }else {
                    // A result with a missing list and an existing grid on screen only shows a
                    // toast; the old data stays.
                    ToastUtils.showToast(getActivity(), R.string.obtain_data_failed);
                }
            }else if (!sv_group_list.isShown()) {
                // A null bean with the list on screen leaves everything unchanged and shows no
                // message.
                tv_empty.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                sv_group_list.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Compares every new group with every recommended group, giving n×m comparisons, and stops at
     * the first match for each new group. Matches are only marked by setting hidden to "true";
     * clearHiddenGroup does the removal.
     */
    private void clearRepeatGroup(JSONChatGroupListItem msg) {
        for(int i = 0; i < msg.newGroups.size(); i++){
            for(int j = 0; j < msg.recommendGroups.size(); j++){
                // TextUtils.equals treats two null ids as equal, so a new group and a recommended
                // group that both lack an id also count as repeats.
                if(TextUtils.equals(msg.newGroups.get(i).group.id, msg.recommendGroups.get(j).group.id)){
                    msg.newGroups.get(i).group.hidden = "true";
                    break;
                }
            }
        }
    }

    /**
     * Removes through the iterator so the list can be changed while it is walked; a plain for-each
     * loop that removed items would throw ConcurrentModificationException. The list must therefore
     * support remove.
     */
    private void clearHiddenGroup(List<JSONChatGroupListItem.Groups> list){
        Iterator<JSONChatGroupListItem.Groups> it = list.iterator();
        while(it.hasNext()){
            JSONChatGroupListItem.Groups s = it.next();
            // Only the exact string "true" counts as hidden; any other value, or null, keeps the
            // item.
            if(TextUtils.equals(s.group.hidden, "true")){
                it.remove();
            }
        }
    }
    /**
     * Handles the five actions registered in registerGroupListReceive; it is registered from
     * initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new GroupListReceiver(this);

    /**
     * Static, so its value is shared across instances and is never changed inside this class.
     */
    public static boolean isActivityFinish = false;
}
