/*
 * Shows a daily ranking list with two tabs and lets the user open a ranked user's profile or chat.
 * The selected tab lives in headItem.headStyle, which reuses the view-type constants 1 and 2 as
 * tab ids. That one value drives three things: the request parameter, the selected state of both
 * header copies, and whether the my-rank button shows. onDoRefresh sends a socket request (4103,
 * 4). Its callback rebuilds the rows as a header item, one item holding up to three top users,
 * then one row per remaining user, and bindView draws each row by its type. A separate request
 * (4103, 5) fills the my-rank dialog, and a broadcast (4103, 6), registered from onCreate to
 * onDestroy, opens the elected dialog.
 */
package com.netease.huatian.charm.view;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseStickListFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.charm.bean.CharmDailyElectedBroadcastBean;
import com.netease.huatian.charm.bean.CharmDailyItems;
import com.netease.huatian.charm.bean.CharmDailyListBean;
import com.netease.huatian.charm.bean.CharmDailyListParam;
import com.netease.huatian.charm.bean.CharmDailyMyRankBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.HTListView;
import com.netease.huatian.view.StickHeadListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CharmDailyFragment extends BaseStickListFragment<Object> implements View.OnClickListener, HeadDataObserver {

    private static final String TAG = "CharmDailyFragment";
    private static final String JUMP_FROM_INDEX = "CharmDailyFragment";

    /**
     * View-type ids. They must match the order of getLayoutIds, because the base list picks a
     * layout by this index.
     */
    private static final int STICK_HEAD_TYPE = 0;
    private static final int FIRST_TOP_THREE_USER_TYPE = 1;
    private static final int NORMAL_USER_TYPE = 2;
    private static final int LOADING_TYPE = 3;
    /**
     * Number of users packed into the single top item; users after this get their own rows.
     */
    private static final int FIRST_TOP_USER_NUMBER = 3;
    /**
     * Adapter position of the first row after the header (0) and the top-three item (1). It is
     * also the offset that turns a position into a rank: position 2 shows rank 4.
     */
    private static final int FIRST_SPECIAL_ITEM = 2;
    private static final String HEAD_BUSINESS_KEY = "charmDaily";
    /**
     * Height in dp of the blank list header added in addHeadViewHook.
     */
    private static final int DUMMY_HEAD_VIEW_HEIGHT = 145;

    private ImageView myRankIv;
    private PopupWindow infoWindow;
    private HTCustomDialog vipDialog;
    private HTCustomDialog electedDialog;
    private HTCustomDialog myRankDialog;
    /**
     * listHeadView is the header row inside the list and outHeadView is the floating copy from the
     * layout. Both are kept so that a tab switch can update both.
     */
    private View listHeadView, outHeadView;
    private View moreView;
    private SocketManager.SocketReceiveCallback<CharmDailyElectedBroadcastBean> electedSocketReceiver = null;
    /**
     * -1 means the more view's fill height has not been worked out yet. createMoreView resets it,
     * and handleMoreViewHeight computes it at most once.
     */
    private int targetMoreViewHeight = -1;
    /**
     * Set by any call to switchSelectTab. After that, later user-info updates no longer force the
     * default tab.
     */
    private boolean alreadySwitchTab = false;
    /**
     * The tab chosen from the gender setting: NORMAL_USER_TYPE when getGender() returns 1,
     * otherwise FIRST_TOP_THREE_USER_TYPE. The my-rank button is only offered while a different
     * tab is selected.
     */
    private int defaultSexTab;
    /**
     * Created in initOutHeadView and reused as the first element of every rebuilt list. Until then
     * onDoRefresh does nothing.
     */
    private CharmDailyItems.HeadItem headItem;
    /**
     * Callback for the list request. A failure only stops the pull-to-refresh spinner and shows
     * the reason, so the old rows stay on screen.
     */
    SocketMessageCallback<CharmDailyListBean> CharmDailyListBeanCallback = new SocketMessageCallback<CharmDailyListBean>() {
        @Override
        public void onFailure(int requestType, int errorCode, String reason) {
            getPullToRefreshLayout().setRefreshing(false);
            ToastUtils.showErrorMessageToast(getContext(), reason);
        }

        @Override
        public void onSuccess(CharmDailyListBean jsonObject, int requestType, String resp) {
            handleRefreshListBean(jsonObject);
        }
    };

    /**
     * Callback for the my-rank request. Both paths hide the loading dialog that
     * requestSocketMyRankBean opened.
     */
    SocketMessageCallback<CharmDailyMyRankBean> charmDailyMyRankBeanSocketMessageCallback = new SocketMessageCallback<CharmDailyMyRankBean>() {
        @Override
        public void onFailure(int requestType, int errorCode, String reason) {
            showLoadingDialog(false);
            ToastUtils.showErrorMessageToast(getContext(), reason);
        }

        @Override
        public void onSuccess(CharmDailyMyRankBean myRankBean, int requestType, String resp) {
            showLoadingDialog(false);
            showMyRankDialog(myRankBean);
        }
    };

    public CharmDailyFragment() {
    }

    public static CharmDailyFragment getFragment() {
        return new CharmDailyFragment();
    }

    @Override
    public String getFragmentTitle() {
        return AppUtil.getApplication().getString(R.string.charm_daily_fragment_title);
    }

    @Override
    public View onCreateViewNR(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: initOutHeadView creates headItem, and the user-info observer below
        // reads headItem.headStyle without a null check.
        View view = inflater.inflate(R.layout.fragment_charm_daily, container, false);

        myRankIv = view.findViewById(R.id.charm_daily_my_rank);
        myRankIv.setOnClickListener(this);
        // The my-rank button starts hidden and unclickable; handleRefreshListBean or the user-info
        // observer reveals it.
        myRankIv.setVisibility(View.INVISIBLE);
        myRankIv.setClickable(false);

        initOutHeadView(view);
        initViews(view);
        // Same order: the list view has to exist (initViews) before the floating header is
        // attached to it.
        setHTListViewMode(HTListView.HTMode.BOTH);
        getStickListView().setOutStickyView(outHeadView);
        getStickListView().setFocusable(false);

        ImageView bgIv = view.findViewById(R.id.charm_daily_bg);
        Builder imageLoader = ImageLoaderApi.Default.fromContext(getContext());
        imageLoader.setPlaceholderId(R.drawable.charm_daily_fragment_bg);
        imageLoader.into(bgIv);

        // Runs each time the user's page info changes. It recomputes the default tab from the
        // gender setting and updates the my-rank button. It moves to the default tab only while
        // the user has never switched tabs.
        UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable JSONUserPageInfo jsonUserPageInfo) {
                defaultSexTab = GenderUtils.getGender() == 1 ? NORMAL_USER_TYPE : FIRST_TOP_THREE_USER_TYPE;
                myRankIv.setVisibility(headItem.headStyle != defaultSexTab ? View.VISIBLE : View.INVISIBLE);
                myRankIv.setClickable(headItem.headStyle != defaultSexTab);

                if (!alreadySwitchTab) {
                    // switchSelectTab also sets alreadySwitchTab, so this automatic switch happens
                    // at most once.
                    switchSelectTab(defaultSexTab);
                }

            }
        });

        return view;
    }

    @Override
    protected int[] getLayoutIds() {
        // Index order is STICK_HEAD_TYPE, FIRST_TOP_THREE_USER_TYPE, NORMAL_USER_TYPE,
        // LOADING_TYPE.
        return new int[]{R.layout.charm_daily_list_sticky_item, R.layout.charm_daily_list_first_top_three_user_item,
                R.layout.charm_daily_list_item, R.layout.charm_daily_list_loading_item};
    }

    @Override
    protected void bindView(View view, int position, Object item) {
        // Dispatches on the item's class, mirroring customGetItemViewType.
        if (item instanceof CharmDailyItems.HeadItem) {
            bindHeadView(view);
        } else if (item instanceof CharmDailyItems.FirstTopThreeUserItem) {
            bindFirstTopUserView(view, (CharmDailyItems.FirstTopThreeUserItem) item);
        } else if (item instanceof CharmDailyListBean.User) {
            // Position 2 is the first plain user row. It gets the darker background, and its rank
            // text reads position + 2.
            bindUserItem(view, (CharmDailyListBean.User) item, position == FIRST_SPECIAL_ITEM, position);
            // A data size of 3 or less at position 2 means exactly one row sits below the
            // top-three item (for example, four users in rankList). The height fix is posted so
            // that it runs after layout, when the child heights are measured.
            if (position == FIRST_SPECIAL_ITEM && getDataSize() <= FIRST_TOP_USER_NUMBER) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMoreViewHeight();
                    }
                });
            }
        }
    }

    @Override
    protected void onDoRefresh() {
        // headItem is only created in onCreateViewNR, so a refresh before the view exists is
        // logged and skipped.
        if (headItem == null) {
            L.log(TAG, "onDoRefresh when headItem be null");
            return;
        }

        CharmDailyListParam param = new CharmDailyListParam();
        // Maps the tab to the request's sex value: FIRST_TOP_THREE_USER_TYPE sends 1, and any
        // other tab sends 2.
        param.sex = headItem.headStyle == FIRST_TOP_THREE_USER_TYPE ? 1 : 2;
        // release() is called on the shared SocketManager before each request here, the same as in
        // requestSocketMyRankBean.
        SocketManager.getInstance().release();
        SocketManager.getInstance().sendRequest((short) 4103, (short) 4, param, new SocketManager.SocketMessageCallbackWrapper<CharmDailyListBean>(CharmDailyListBeanCallback));
    }

    @Override
    protected void onDoLoadMore() {

    }

    @Override
    protected boolean isHeadShow() {
        return false;
    }

    @Override
    protected boolean isThisStickView(int position) {
        // Checks the position against the data size first, so positions past the data (such as
        // footer rows) are never looked up.
        return getDataSize() > position && customGetItemViewType(position) == STICK_HEAD_TYPE;
    }

    @Override
    protected int customGetItemViewType(final int position) {
        // Any item that is neither the header nor the top-three item is drawn as a normal user
        // row.
        final Object item = getItemData(position);
        if (item instanceof CharmDailyItems.HeadItem) {
            return STICK_HEAD_TYPE;
        } else if (item instanceof CharmDailyItems.FirstTopThreeUserItem) {
            return FIRST_TOP_THREE_USER_TYPE;
        }
        return NORMAL_USER_TYPE;
    }

    @Override
    protected void initOnViewCreated(View view) {

    }

    @Override
    protected void addHeadViewHook(StickHeadListView listView) {
        // A blank spacer header of DUMMY_HEAD_VIEW_HEIGHT dp, so the first real row starts below
        // that space.
        View dummyHeadView = new View(getContext());
        dummyHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(DUMMY_HEAD_VIEW_HEIGHT)));
        listView.addHeaderView(dummyHeadView);
    }

    @Override
    protected View createMoreView(LayoutInflater inflater) {
        // A new more view means any earlier fill height no longer applies, so it is reset to be
        // measured again.
        targetMoreViewHeight = -1;
        moreView = inflater.inflate(R.layout.charm_daily_more_item_view, null);
        return moreView;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.charm_daily_empty_view, null);
    }

    private void initOutHeadView(View view) {
        headItem = new CharmDailyItems.HeadItem();
        // Same mapping as the observer in onCreateViewNR, applied once before user info arrives so
        // that the first tab is already set.
        defaultSexTab = GenderUtils.getGender() == 1 ? NORMAL_USER_TYPE : FIRST_TOP_THREE_USER_TYPE;
        headItem.headStyle = defaultSexTab;
        outHeadView = view.findViewById(R.id.stick_head_view);
        outHeadView.findViewById(R.id.charm_daily_info).setOnClickListener(this);
        outHeadView.findViewById(R.id.charm_daily_female).setOnClickListener(this);
        outHeadView.findViewById(R.id.charm_daily_male).setOnClickListener(this);
        // The container itself listens for clicks too. onClick has no case for its id, so those
        // clicks are consumed and do nothing.
        outHeadView.setOnClickListener(this);
        setHeadViewTab(outHeadView, headItem.headStyle);
    }

    /**
     * The in-list header is restyled to stand apart from the floating copy: transparent
     * background, white info icon, its own tab backgrounds and a hidden bottom line. It is saved
     * so that switchSelectTab can also mark its tab.
     */
    private void bindHeadView(View headView) {
        listHeadView = headView;
        listHeadView.findViewById(R.id.charm_daily_sticky_layout).setBackgroundResource(R.color.transparent);
        ImageView infoIv = headView.findViewById(R.id.charm_daily_info);
        infoIv.setImageResource(R.drawable.charm_daily_sticky_item_info_white);
        infoIv.setOnClickListener(this);

        TextView femaleTv = headView.findViewById(R.id.charm_daily_female);
        femaleTv.setOnClickListener(this);
        femaleTv.setBackgroundResource(R.drawable.charm_daily_head_left_bg);
        femaleTv.setTextColor(getResources().getColorStateList(R.color.charm_daily_head_text_color));

        TextView maleTv = headView.findViewById(R.id.charm_daily_male);
        maleTv.setOnClickListener(this);
        maleTv.setBackgroundResource(R.drawable.charm_daily_head_right_bg);
        maleTv.setTextColor(getResources().getColorStateList(R.color.charm_daily_head_text_color));

        headView.findViewById(R.id.charm_daily_bottom_line).setVisibility(View.INVISIBLE);
        setHeadViewTab(headView, headItem.headStyle);
    }

    /**
     * A null view is skipped, which covers listHeadView before the header row has ever been bound.
     */
    private void setHeadViewTab(View headView, int tab) {
        if (headView == null) {
            return;
        }
        View left = headView.findViewById(R.id.charm_daily_female);
        View right = headView.findViewById(R.id.charm_daily_male);
        // The charm_daily_female view is selected only for NORMAL_USER_TYPE; charm_daily_male is
        // selected for any other value.
        left.setSelected(tab == NORMAL_USER_TYPE);
        right.setSelected(tab != NORMAL_USER_TYPE);
    }

    private void bindFirstTopUserView(View firstTopUserView, CharmDailyItems.FirstTopThreeUserItem item) {
        // With no users, the row is left as it was.
        if (firstTopUserView == null || item == null || item.users.isEmpty()) {
            return;
        }
        // first user
        bindSingleTopUserView(firstTopUserView.findViewById(R.id.charm_daily_first_user), item.users.get(0));

        // other users
        if (item.users.size() > 1) {
            // Slots that have no user are set INVISIBLE rather than GONE, so the layout keeps its
            // space.
            firstTopUserView.findViewById(R.id.charm_daily_second_user).setVisibility(View.VISIBLE);
            bindSingleTopUserView(firstTopUserView.findViewById(R.id.charm_daily_second_user), item.users.get(1));

            if (item.users.size() > 2) {
                // The third slot gets its own border colour and crown before it is shown and
                // bound.
                View thirdUserView = firstTopUserView.findViewById(R.id.charm_daily_third_user);
                ((CircleImageView) thirdUserView.findViewById(R.id.charm_daily_head)).setBorderColor(Color.parseColor("#f8a86e"));
                ((ImageView) thirdUserView.findViewById(R.id.charm_daily_crown)).setImageResource(R.drawable.charm_daily_third_crown);
                thirdUserView.setVisibility(View.VISIBLE);
                bindSingleTopUserView(thirdUserView, item.users.get(2));
            } else {
                firstTopUserView.findViewById(R.id.charm_daily_third_user).setVisibility(View.INVISIBLE);
            }
        } else {
            firstTopUserView.findViewById(R.id.charm_daily_second_user).setVisibility(View.INVISIBLE);
            firstTopUserView.findViewById(R.id.charm_daily_third_user).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tapping anywhere on the slot goes to chat, while tapping the avatar goes to the profile; the
     * last argument of handleItemJumpClick picks between them. Both routes still pass the VIP
     * check there.
     */
    private void bindSingleTopUserView(View singleUserView, final CharmDailyListBean.User user) {
        if (singleUserView == null || user == null) {
            return;
        }
        singleUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemJumpClick(String.valueOf(user.userId), user.nickName, false);
            }
        });

        ImageView headIv = singleUserView.findViewById(R.id.charm_daily_head);
        ViewGroup.LayoutParams headLp = headIv.getLayoutParams();
        Builder imageLoader = ImageLoaderApi.Default.fromUrl(user.avatar);
        imageLoader.setFallbackResId(R.drawable.default_profile_photo);
        // The image is requested at the avatar view's layout size, so that size must be fixed in
        // the layout.
        imageLoader.setSize(headLp.width, headLp.height);
        imageLoader.setCenterCrop(true);
        imageLoader.into(headIv);
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemJumpClick(String.valueOf(user.userId), user.nickName, true);
            }
        });

        ImageView creditIv = singleUserView.findViewById(R.id.charm_daily_credit_icon);
        // creditLevel 3 shows the high badge and 2 the mid badge. Any other value hides the badge
        // but keeps its space.
        if (user.creditLevel == 3) {
            creditIv.setImageResource(R.drawable.home_highcredit);
            creditIv.setVisibility(View.VISIBLE);
        } else if (user.creditLevel == 2) {
            creditIv.setImageResource(R.drawable.home_midcredit);
            creditIv.setVisibility(View.VISIBLE);
        } else {
            creditIv.setVisibility(View.INVISIBLE);
        }
        singleUserView.findViewById(R.id.charm_daily_svip_icon).setVisibility(user.isSvip == 1 ? View.VISIBLE : View.INVISIBLE);

        TextView nameTv = singleUserView.findViewById(R.id.charm_daily_name);
        nameTv.setText(user.nickName);
        nameTv.setTextColor(user.isSvip == 1 ? Color.parseColor("#ff675b") : Color.WHITE);

        TextView charmTv = singleUserView.findViewById(R.id.charm_daily_charm);
        charmTv.setText(user.score);

        TextView ageAndAreaTv = singleUserView.findViewById(R.id.charm_daily_age_and_distance);
        ageAndAreaTv.setText(getString(R.string.charm_daily_age_distance_format, String.valueOf(user.age), user.area));
    }

    /**
     * darkItem marks the first plain row. position + 2 gives the rank: position 3 shows rank 5.
     */
    private void bindUserItem(View userItem, final CharmDailyListBean.User user, boolean darkItem, int position) {
        if (userItem == null || user == null) {
            return;
        }
        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemJumpClick(String.valueOf(user.userId), user.nickName, false);
            }
        });
        userItem.setBackgroundResource(darkItem ? R.drawable.charm_daily_item_top_bg : R.drawable.item_click_selector);

        TextView rankTv = userItem.findViewById(R.id.charm_daily_rank);
        rankTv.setText(String.valueOf(position + FIRST_SPECIAL_ITEM));

        HeadView headView = userItem.findViewById(R.id.charm_daily_head_view);

        // The third argument uses the same tab-to-1-or-2 mapping as the request parameter in
        // onDoRefresh.
        HeadViewWrapper.showSmallByUrl(user.avatar, HeadHelper.getAvatarUrl(user.avatarBox, 18),
                headItem.headStyle == FIRST_TOP_THREE_USER_TYPE ? 1 : 2,
                headView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemJumpClick(String.valueOf(user.userId), user.nickName, true);
            }
        });

        TextView charmTv = userItem.findViewById(R.id.charm_daily_charm);
        charmTv.setText(user.score);

        TextView nameTv = userItem.findViewById(R.id.charm_daily_name);
        nameTv.setText(user.nickName);
        nameTv.setTextColor(user.isSvip == 1 ? Color.parseColor("#ff675b") : Color.parseColor("#333333"));

        // Unlike the top-three slots, plain rows use GONE, so missing badges free their space.
        userItem.findViewById(R.id.charm_daily_svip_icon).setVisibility(user.isSvip == 1 ? View.VISIBLE : View.GONE);
        ImageView creditIcon = userItem.findViewById(R.id.charm_daily_credit_icon);
        if (user.creditLevel == 3) {
            creditIcon.setImageResource(R.drawable.home_highcredit);
            creditIcon.setVisibility(View.VISIBLE);
        } else if (user.creditLevel == 2) {
            creditIcon.setImageResource(R.drawable.home_midcredit);
            creditIcon.setVisibility(View.VISIBLE);
        } else {
            creditIcon.setVisibility(View.GONE);
        }

        TextView ageAndAreaTv = userItem.findViewById(R.id.charm_daily_age_and_distance);
        ageAndAreaTv.setText(getString(R.string.charm_daily_age_distance_format, String.valueOf(user.age), user.area));
    }

    /**
     * Needs the current user's page info; without it the tap is ignored. Tapping yourself always
     * opens your profile. Any other target needs VIP type 8 per VipUtils, otherwise the VIP dialog
     * opens. With VIP, toProfile chooses between profile and chat.
     */
    private void handleItemJumpClick(final String targetId, final String nickname, final boolean toProfile) {
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (getContext() == null || pageInfo == null) {
            return;
        }
        if (TextUtils.equals(pageInfo.userId, targetId)) {
            jump2NewProfileFragment(targetId, nickname);
        } else if (!VipUtils.isVipType8(pageInfo)) {
            showVipOpenDialog();
        } else {
            if (toProfile) {
                jump2NewProfileFragment(targetId, nickname);
            } else {
                jump2MessageFragment(targetId, nickname);
            }
        }
    }

    private void jump2NewProfileFragment(String uid, String nickname) {
        // A quick repeat tap is dropped before the event is logged, so a double tap counts once.
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The event is logged before the activity check, so it is still recorded when the fragment
        // is detached.
        AnchorUtil.onEvent("app_index_clickinformationformrank");
        if (getActivity() == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("user_id", uid);
        bundle.putString("user_name", nickname);
        bundle.putString("from_index", JUMP_FROM_INDEX);
        android.content.Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(),
                "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
        startActivity(intent);
    }

    private void jump2MessageFragment(String targetId, String nickname) {
        if (getActivity() == null) {
            return;
        }

        MessageFragment.getPostCard(targetId, nickname).navigate(getContext());
    }

    /**
     * Head-data observer callback registered in onViewCreated. It redraws the list, and only while
     * the fragment is attached.
     */
    @Override
    public void onChanged(HeadViewBean bean, String s) {
        if (getContext() != null && isAdded()) {
            notifyDataSetChange();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charm_daily_info:
                showInfoPopupWindow(v);
                break;
            case R.id.charm_daily_female:
                // Tab ids come from the view, not from the user's gender: charm_daily_female
                // selects NORMAL_USER_TYPE and charm_daily_male selects FIRST_TOP_THREE_USER_TYPE.
                switchSelectTab(NORMAL_USER_TYPE);
                break;
            case R.id.charm_daily_male:
                switchSelectTab(FIRST_TOP_THREE_USER_TYPE);
                break;
            case R.id.charm_daily_my_rank:
                requestSocketMyRankBean();
                break;
        }
    }

    /**
     * Builds the full row list from a response. Example with 5 users: the header, one top item
     * holding users 0 to 2, then rows for users 3 and 4, so 4 entries in all.
     */
    private void handleRefreshListBean(CharmDailyListBean bean) {
        if (bean != null && bean.rankList != null && !bean.rankList.isEmpty()) {
            // The my-rank button appears only while the shown tab differs from defaultSexTab.
            myRankIv.setVisibility(headItem.headStyle != defaultSexTab ? View.VISIBLE : View.INVISIBLE);
            myRankIv.setClickable(headItem.headStyle != defaultSexTab);

            List<Object> list = new ArrayList<>();
            list.add(headItem);

            // the first three users share one item
            CharmDailyItems.FirstTopThreeUserItem topThreeItem = new CharmDailyItems.FirstTopThreeUserItem();
            // The loop bound also handles lists shorter than three. A single user gives a top item
            // holding just that one user.
            topThreeItem.users = new ArrayList<>();
            for (int i = 0; i < bean.rankList.size() && i < FIRST_TOP_USER_NUMBER; i++) {
                topThreeItem.users.add(bean.rankList.get(i));
            }
            list.add(topThreeItem);

            if (bean.rankList.size() > FIRST_TOP_USER_NUMBER) {
                list.addAll(bean.rankList.subList(FIRST_TOP_USER_NUMBER, bean.rankList.size()));
            }

            // The rows are handed to the base list with true as the second argument, and loading
            // is finished with false.
            addData(list, true);
            finishLoading(false);
            updateMoreText(R.string.charm_daily_list_no_more_data);
            // A data size of 2 or less means only the header and top item exist, so the "no more
            // data" footer is hidden.
            if (getDataSize() <= FIRST_SPECIAL_ITEM) {
                showMoreView(false);
            } else {
                showMoreView(true);
            }
            return;
        }

        // A null, missing or empty rankList reaches here: the list is handed null and the my-rank
        // button is hidden.
        addData(null, true);
        finishLoading(false);
        myRankIv.setVisibility(View.INVISIBLE);
        myRankIv.setClickable(false);
    }

    private void handleMoreViewHeight() {
        // Runs at most once per more view; a non-negative targetMoreViewHeight means it already
        // ran.
        if (moreView == null || getStickListView() == null || targetMoreViewHeight != -1) {
            return;
        }

        ListView listView = getStickListView();
        int listViewHeight = listView.getHeight();

        int otherItemHeight = 0;
        // Sums the heights of up to the first 4 child views of the list, whatever rows are
        // attached.
        for (int i = 0; i < 4 && i < listView.getChildCount(); i++) {
            otherItemHeight += listView.getChildAt(i).getHeight();
        }

        // stretch the more view to fill the rest of the list
        targetMoreViewHeight = listViewHeight - otherItemHeight;
        // Only ever grows the footer. For example, a list 1000 px high whose first children total
        // 700 px gives 300; a 120 px footer is stretched to 300, but a 350 px footer is left
        // unchanged.
        if (targetMoreViewHeight > moreView.getHeight()) {
            moreView.getLayoutParams().height = targetMoreViewHeight;
            moreView.requestLayout();
        }
    }

    private void switchSelectTab(int status) {
        // Set before the checks, so even a request for the tab already shown stops the observer's
        // automatic switch.
        alreadySwitchTab = true;
        // Only the two tab values are accepted, and re-selecting the current tab does not refresh.
        if (headItem != null && headItem.headStyle != status && (status == NORMAL_USER_TYPE || status == FIRST_TOP_THREE_USER_TYPE)) {
            headItem.headStyle = status;
            setHeadViewTab(outHeadView, status);
            // Both header copies are updated and then the list is reloaded for the new tab.
            setHeadViewTab(listHeadView, status);
            onDoRefresh();
        }
    }

    private void showInfoPopupWindow(View infoIv) {
        // At most one popup at a time; the field is cleared on dismiss, so the popup can be opened
        // again.
        if (infoWindow != null && infoWindow.isShowing()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        infoWindow = new PopupWindow(getContext());
        infoWindow.setContentView(View.inflate(getContext(), R.layout.charm_daily_info_popup_window, null));
        infoWindow.setWidth(dp2px(160));
        infoWindow.setHeight(dp2px(61));
        // A background drawable is set so that, together with setOutsideTouchable, a tap outside
        // closes the popup.
        infoWindow.setBackgroundDrawable(new BitmapDrawable());
        infoWindow.setOutsideTouchable(true);
        // Placed below the info icon, moved 75 dp to the left and 9 dp down.
        infoWindow.showAsDropDown(infoIv, -dp2px(75), dp2px(9));
        infoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                infoWindow = null;
            }
        });
    }

    private void registerSocketBroadcastReceiver() {
        // Guarded so that repeated calls register only one receiver.
        if (electedSocketReceiver != null) {
            return;
        }

        // Every broadcast on (4103, 6) is passed to showElectedDialog, which ignores it while a
        // dialog is already open.
        electedSocketReceiver = new SocketManager.SocketReceiveCallback<CharmDailyElectedBroadcastBean>() {
            @Override
            public void onSocketEvent(short cmd, short type, CharmDailyElectedBroadcastBean electedBean, int requestType, String resp) {
                showElectedDialog(electedBean);
            }
        };
        // try register broadcast receiver
        SocketManager.getInstance().registerReceiveCallback((short) 4103, (short) 6, CharmDailyElectedBroadcastBean.class, electedSocketReceiver);
    }

    private void unregisterSocketBroadcastReceiver() {
        // Clearing the field afterwards lets a later register call create a new receiver.
        if (electedSocketReceiver == null) {
            return;
        }
        SocketManager.getInstance().unregisterReceiveCallback(electedSocketReceiver);
        electedSocketReceiver = null;
    }

    private void showElectedDialog(CharmDailyElectedBroadcastBean electedBean) {
        // Drops the broadcast when the fragment is detached, the bean is null, or an elected
        // dialog is already open.
        if (getContext() == null || !isAdded() || electedBean == null || electedDialog != null) {
            return;
        }
        electedDialog = new HTCustomDialog(getContext());
        View dialogView = View.inflate(getContext(), R.layout.charm_daily_elected_dialog, null);
        electedDialog.setContentView(dialogView);

        ImageView headIv = dialogView.findViewById(R.id.charm_daily_elected_dialog_head);
        Builder imageLoader = ImageLoaderApi.Default.fromUrl(electedBean.avatar);
        imageLoader.setSize(headIv.getLayoutParams().width, headIv.getLayoutParams().height);
        imageLoader.into(headIv);

        TextView areaTv = dialogView.findViewById(R.id.charm_daily_elected_dialog_area);
        areaTv.setText(getString(R.string.charm_daily_elected_dialog_area_format, electedBean.area));

        TextView rankTv = dialogView.findViewById(R.id.charm_daily_elected_dialog_rank);
        rankTv.setText(getString(R.string.charm_daily_elected_dialog_rank_format, electedBean.rank));

        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (electedDialog != null) {
                    electedDialog.dismiss();
                }
            }
        });

        // Clearing the field on dismiss lets the next broadcast open a new dialog.
        electedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                electedDialog = null;
            }
        });

        electedDialog.show();
    }

    private void requestSocketMyRankBean() {
        if (getContext() == null) {
            return;
        }
        // The loading dialog stays up until the my-rank callback hides it, on success or on
        // failure.
        showLoadingDialog(true);
        SocketManager.getInstance().release();
        // The my-rank request is sent with null as its parameter.
        SocketManager.getInstance().sendRequest((short) 4103, (short) 5, null, new SocketManager.SocketMessageCallbackWrapper<CharmDailyMyRankBean>(charmDailyMyRankBeanSocketMessageCallback));
    }

    private void showMyRankDialog(CharmDailyMyRankBean myRankBean) {
        // Only one my-rank dialog at a time; the field is cleared on dismiss.
        if (getContext() == null || myRankBean == null || myRankDialog != null) {
            return;
        }

        myRankDialog = new HTCustomDialog(getContext());
        View dialogView = View.inflate(getContext(), R.layout.charm_daily_my_rank_dialog, null);
        myRankDialog.setContentView(dialogView);

        ImageView headIv = dialogView.findViewById(R.id.charm_daily_my_rank_dialog_head);
        Builder imageLoader = ImageLoaderApi.Default.fromUrl(myRankBean.avatar);
        imageLoader.setFallbackResId(R.drawable.default_profile_photo);
        imageLoader.setSize(headIv.getLayoutParams().width, headIv.getLayoutParams().height);
        imageLoader.setCenterCrop(true);
        imageLoader.into(headIv);

        TextView areaRankTv = dialogView.findViewById(R.id.charm_daily_my_rank_dialog_area_rank);
        // rank and score are set as text directly, with no formatting.
        areaRankTv.setText(myRankBean.rank);

        TextView todayScoreTv = dialogView.findViewById(R.id.charm_daily_my_rank_dialog_today_score);
        todayScoreTv.setText(myRankBean.score);

        dialogView.findViewById(R.id.charm_daily_my_rank_dialog_today_score_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    // Opens the charm detail screen with the session token, two empty strings and
                    // null, then closes the dialog.
                    CharmDetailFragment.startActivity(Utils.getSessionToken(getContext()), "", "", null, getContext());
                    if (myRankDialog != null) {
                        myRankDialog.dismiss();
                    }
                }
            }
        });

        dialogView.findViewById(R.id.charm_daily_my_rank_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    CharmTaskFragment.launch(getContext());
                    if (myRankDialog != null) {
                        myRankDialog.dismiss();
                    }
                }
            }
        });

        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myRankDialog != null) {
                    myRankDialog.dismiss();
                }
            }
        });

        myRankDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myRankDialog = null;
            }
        });

        myRankDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast receiver is tied to onCreate and onDestroy, so it stays registered while
        // the fragment's view is torn down and rebuilt.
        registerSocketBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterSocketBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The head-data observer follows the view's lifecycle instead: added here and removed in
        // onDestroyView.
        HeadDataMonitorHelper.getInstance().addDefaultObserver(HEAD_BUSINESS_KEY, this);
    }

    @Override
    public void onDestroyView() {
        HeadDataMonitorHelper.getInstance().unregisterObserver("", HEAD_BUSINESS_KEY);
        super.onDestroyView();
    }

    private void showVipOpenDialog() {
        // Only one VIP dialog at a time; its field is cleared on dismiss.
        if (getContext() == null || vipDialog != null) {
            return;
        }

        View dialogView = View.inflate(getContext(), R.layout.charm_daily_vip_dialog, null);
        vipDialog = new HTCustomDialog(getContext());
        vipDialog.setContentView(dialogView);

        // Gender comes from the page info when it is loaded and falls back to GenderUtils (1
        // counts as male). It decides which of the two benefit views is shown.
        boolean userMale = false;
        if (UserInfoManager.getManager().getUserPageInfo() != null) {
            userMale = UserInfoManager.getManager().getUserPageInfo().isMale();
        } else {
            userMale = GenderUtils.getGender() == 1;
        }
        if (userMale) {
            dialogView.findViewById(R.id.charm_daily_vip_dialog_vip_right_man).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.charm_daily_vip_dialog_vip_right_woman).setVisibility(View.VISIBLE);
        }

        dialogView.findViewById(R.id.charm_daily_vip_dialog_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    // Opens the VIP product screen with fixed source tags, then closes the dialog.
                    VipMemberProductFragment.startWithBuyFrom(getContext(),
                            "recommend_radar", null,
                            "svip_charm_ranking");
                    if (vipDialog != null) {
                        vipDialog.dismiss();
                    }
                }
            }
        });

        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipDialog != null) {
                    vipDialog.dismiss();
                }
            }
        });

        vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vipDialog = null;
            }
        });

        vipDialog.show();
    }

    /**
     * Public trigger for a reload; does nothing while the fragment is detached, then goes through
     * onDoRefresh and its headItem check.
     */
    public void refreshData() {
        if (getActivity() == null) {
            return;
        }
        onDoRefresh();
    }

    public void setActionBarHelper(ActionBarHelper helper){
        // A null helper is ignored, so an already set mActionBarHelper is kept.
        if(helper!=null){
            mActionBarHelper = helper;
        }
    }

}
