/*
 * Shows two paged lists for a room, its managers and its audience, switched by a radio group. They
 * are filled from replies that the RoomActivity delivers to onMessage after this fragment
 * registers with it. requestLists asks for the first page of each list. Each "userList" or
 * "listManager" reply either starts that list or merges a further page into it, advances its page
 * counter, and turns load-more off once a page comes back short. Pulling up on the visible list
 * requests the next page, starting at pageSize times that counter. A timer clears both lists and
 * counters every two minutes and requests again, so the next replies rebuild the lists from
 * scratch.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.ListManagerAction;
import com.netease.vshow.android.sdk.action.UserListAction;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.AudienceAdapter;
import com.netease.vshow.android.sdk.blur.LiveBlurListView;
import com.netease.vshow.android.sdk.entity.Audience;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.XListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAudienceFragment extends Fragment implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, ChatListener, XListView.XListViewListener {

    /**
     * Replaced in onCreate with resource strings; index 0 is the manager title and index 1 the
     * audience title, matching totals.
     */
    private static String[] tabTitles = {
            "管理员", "观众"
    };

    private RoomActivity roomActivity;

    private LiveBlurListView userListView;

    private LiveBlurListView managerListView;

    private List<Audience> userList;
    private List<Audience> managerList;

    private AudienceAdapter managerAdapter;
    private AudienceAdapter userAdapter;

    private int pageSize = 30;
    /**
     * Server totals: index 0 for managers and index 1 for the audience, the reverse of the
     * currentTab numbering.
     */
    private int[] totals = new int[2];

    private FrameLayout pagerContainer;
    /**
     * Successful replies so far for each list; onLoadMore starts the next request at pageSize
     * times this value.
     */
    private int userPage;
    private int managerPage;

    private FrameLayout navContainer;
    private RadioGroup radioGroup;
    private RadioButton otherBtn, adminBtn;


    // 0 表示观众列表，1 表示管理员列表
    private int currentTab = 0;

    private Timer refreshTimer;
    private TimerTask refreshTask;

    private int tempTotal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.roomActivity = (RoomActivity) activity;
        // Registered so onMessage receives room replies; onDetach removes it again.
        this.roomActivity.addListener(this);
        if (this.roomActivity instanceof LiveActivity) {
            // Only a LiveActivity host gets its room status set, to 2.
            this.roomActivity.setRoomStatus(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both list views are built here, before onCreateView, which only adds them to its
        // container.
        initViews();

        // Reload both lists from scratch every two minutes
        refreshTimer = new Timer();
        // Runs on the Timer's own thread, not the main thread, and resets the state that onMessage
        // reads before sending fresh requests.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                userList = null;
                managerList = null;
                userPage = 0;
                managerPage = 0;
                requestLists();
            }
        };
        // First run after 120000 ms (two minutes), then every 120000 ms until onDestroy cancels
        // the timer.
        refreshTimer.scheduleAtFixedRate(refreshTask, 1000 * 60 * 2, 1000 * 60 * 2);
        tabTitles = new String[2] ;
        tabTitles[0] = getResources().getString(R.string.live_room_manager);
        tabTitles[1] = getResources().getString(R.string.live_room_audience);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void requestLists() {
        UserListAction userListAction = new UserListAction();
        userListAction.setLimit(pageSize);
        // Each request carries only a limit and no start, so it asks for the first page; replies
        // come back through onMessage.
        roomActivity.sendMessage(userListAction.toString());

        ListManagerAction listManagerAction = new ListManagerAction();
        listManagerAction.setLimit(pageSize);
        roomActivity.sendMessage(listManagerAction.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_audience_fragment, null);
        pagerContainer = (FrameLayout) view.findViewById(R.id.live_audience_pager);

        navContainer = (FrameLayout) view.findViewById(R.id.live_audience_nav_frameLayout);
        radioGroup = (RadioGroup) view.findViewById(R.id.live_audience_radio_group);

        otherBtn = (RadioButton) view.findViewById(R.id.live_audience_other_btn);
        adminBtn = (RadioButton) view.findViewById(R.id.live_audience_admin_btn);

        int api = Build.VERSION.SDK_INT;
        navContainer.setBackgroundResource(R.drawable.live_common_deep_bg);

        radioGroup.setOnCheckedChangeListener(this);

        // The audience tab is shown first, matching currentTab 0, so the manager list starts
        // hidden.
        managerListView.setVisibility(View.INVISIBLE);
        // Both lists share one FrameLayout; switching tabs only flips their visibility.
        pagerContainer.addView(userListView);
        pagerContainer.addView(managerListView);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        roomActivity.removeListener(this);
    }

    @Override
    public void onMessage(String message, int statusCode, int actionId, JSONObject response, JSONObject extraInfo)
            throws JSONException {
        if (message.equals("userList")) {
            if (statusCode == 200) {
                // The audience total goes into totals[1] and the audience tab label, e.g.
                // "title:57".
                totals[1] = response.getInt("total");
                tempTotal = response.getInt("tempTotal");
                otherBtn.setText(tabTitles[1] + ":" + totals[1]);
                List<Audience> partList = UserModelParser.parseAudiences(response.getJSONArray("userList"));
                // A null list means this is the first page since creation or the last timer reset,
                // so the page replaces the list instead of being merged into it.
                if (userList == null) {
                    userList = partList;
                    // 设置等级
                    for (Audience user : userList) {
                        // Only the first entry whose user id equals the anchor's gets the anchor
                        // level, and only on a first page; merged pages are not checked.
                        if (roomActivity.getAnchor() != null) {
                            if (roomActivity.getAnchor().getUserId() != null
                                    && roomActivity.getAnchor().getUserId().equals(user.getUserId())) {
                                user.setAnchorLevel(roomActivity.getAnchor().getAnchorLevel());
                                break;
                            }
                        }
                    }
                    userListView.setPullLoadEnable(true);
                } else {
                    // Later pages are appended, skipping entries already present by equals, so
                    // pages that overlap add no duplicates.
                    mergeAudiences(userList, partList);
                    userListView.stopLoadMore();
                }
                // A page shorter than pageSize marks the end: with pageSize 30, a reply with 12
                // entries turns load-more off, and so does an empty one.
                if (partList.size() < pageSize) {
                    userListView.setPullLoadEnable(false);
                }
                // Every successful reply counts, the first one included, so after one page the
                // next onLoadMore starts at 30.
                userPage++;
                userAdapter.setAudiences(userList);
            }
        } else if (message.equals("listManager")) {
            if (statusCode == 200) {
                // The manager total goes into totals[0] and the manager tab label; the rest of
                // this branch mirrors the audience branch.
                totals[0] = response.getInt("total");
                adminBtn.setText(tabTitles[0] + ":" + totals[0]);
                List<Audience> partList = UserModelParser.parseAudiences(response.getJSONArray("managerList"));
                if (managerList == null) {
                    managerList = partList;
                    // 设置等级
                    for (Audience manager : managerList) {
                        if (roomActivity.getAnchor() != null) {
                            if (roomActivity.getAnchor().getUserId() != null
                                    && roomActivity.getAnchor().getUserId().equals(manager.getUserId())) {
                                manager.setAnchorLevel(roomActivity.getAnchor().getAnchorLevel());
                                break;
                            }
                        }
                    }
                    managerListView.setPullLoadEnable(true);
                } else {
                    mergeAudiences(managerList, partList);
                    managerListView.stopLoadMore();
                }
                if (partList.size() < pageSize) {
                    managerListView.setPullLoadEnable(false);
                }
                managerPage++;
                managerAdapter.setAudiences(managerList);
            }
        }
    }

    /**
     * Resets both lists and counters, then builds each list view with its adapter and its click
     * and load listeners. Pull-to-refresh is off, and load-more stays off until a first page
     * arrives.
     */
    private void initViews() {
        managerPage = 0;
        userPage = 0;
        managerList = null;
        userList = null;

        // The spacer height is the radio group's top margin plus the nav bar height, so the first
        // rows start below the tabs laid over the list.
        float topHeight = roomActivity.getResources().getDimension(R.dimen.live_middle_radio_group_tab_margin_top)
                + roomActivity.getResources().getDimension(R.dimen.live_common_nav_height);

        managerListView = new LiveBlurListView(roomActivity);
        managerAdapter = new AudienceAdapter(roomActivity);
        managerListView.setAdapter(managerAdapter);
        managerListView.setOnItemClickListener(this);
        managerListView.setPullRefreshEnable(false);
        managerListView.setPullLoadEnable(false);
        managerListView.setXListViewListener(this);
        managerListView.setHeaderDividersEnabled(false);
        managerListView.setFooterDividersEnabled(false);
        managerListView.getFooterView().setTextColor(Color.WHITE);

        // A blank header of that height pads the top of the list, and the same value sets where
        // the blur begins.
        View managerHeaderView = new View(roomActivity);
        AbsListView.LayoutParams paramsManager = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) topHeight);
        managerHeaderView.setLayoutParams(paramsManager);
        managerListView.addHeaderView(managerHeaderView);
        managerListView.setBlurTopHeight((int) topHeight);

        userListView = new LiveBlurListView(roomActivity);
        userAdapter = new AudienceAdapter(roomActivity);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(this);
        userListView.setPullRefreshEnable(false);
        userListView.setXListViewListener(this);
        userListView.setPullLoadEnable(false);
        userListView.setHeaderDividersEnabled(false);
        userListView.setFooterDividersEnabled(false);
        userListView.getFooterView().setTextColor(Color.WHITE);

        View userHeaderView = new View(roomActivity);
        AbsListView.LayoutParams paramsUser = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) topHeight);
        userHeaderView.setLayoutParams(paramsUser);
        userListView.addHeaderView(userHeaderView);
        userListView.setBlurTopHeight((int) topHeight);

        managerListView.setBlurEnable(false);
        userListView.setBlurEnable(false);

        managerListView.setDividerHeight(0);
        userListView.setDividerHeight(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Read through the list's own adapter so the header offset is accounted for; positions
        // that map to no Audience are ignored.
        Audience audience = (Audience) adapterView.getAdapter().getItem(position);
        if (audience != null) {
            ProfileNavigator.openProfile(roomActivity, audience.getUserId());
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Requests the next page for the visible tab only; the merge and the page increment happen in
     * onMessage when the reply arrives.
     */
    @Override
    public void onLoadMore() {
        if (currentTab == 0) {
            UserListAction userListAction = new UserListAction();
            userListAction.setLimit(pageSize);
            userListAction.setStart(pageSize * userPage);
            roomActivity.sendMessage(userListAction.toString());
        } else if (currentTab == 1) {
            ListManagerAction listManagerAction = new ListManagerAction();
            listManagerAction.setLimit(pageSize);
            listManagerAction.setStart(pageSize * managerPage);
            roomActivity.sendMessage(listManagerAction.toString());
        }
    }

    /**
     * Existing entries keep their order, and new ones are appended in reply order.
     */
    private void mergeAudiences(List<Audience> chatMessages, List<Audience> partList) {
        for (Audience audience : partList) {
            if (!chatMessages.contains(audience)) {
                chatMessages.add(audience);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.live_audience_other_btn) {
            // Re-selecting the current tab does nothing; switching shows the other list and
            // scrolls it to the top if it has entries.
            if (currentTab != 0) {
                currentTab = 0;
                managerListView.setVisibility(View.INVISIBLE);
                userListView.setVisibility(View.VISIBLE);
                if (userList != null && userList.size() > 0) {
                    userListView.setSelection(0);
                }
            }
        } else if (checkedId == R.id.live_audience_admin_btn) {
            if (currentTab != 1) {
                currentTab = 1;
                managerListView.setVisibility(View.VISIBLE);
                userListView.setVisibility(View.INVISIBLE);
                if (managerList != null && managerList.size() > 0) {
                    managerListView.setSelection(0);
                }
            }
        }
    }

    /**
     * Overwrites the audience tab label with the caller's count; the next userList reply replaces
     * it with the server total.
     */
    public void setAudienceCount(int currentCount) {
        otherBtn.setText(tabTitles[1] + ":" + currentCount);
    }
}
