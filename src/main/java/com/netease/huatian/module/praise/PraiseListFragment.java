/*
 * Shows a list of praise records, either those the user received or those they gave depending on
 * the argument type, fetched from the server 20 at a time. Refresh and load-more both go through
 * loadData, whose success callback stores each user's avatar data in the shared head-data cache,
 * passes the items to the base list class and decides whether another page exists. The parent tab
 * fragment sets a filter through applyFilter and disables its filter menu; a refresh response or
 * error turns that menu back on. A non-zero filter adds a tip bar at the bottom of the root view
 * that reopens the parent's filter popup. Because the fragment observes head-data changes, it
 * redraws every row when any avatar entry changes.
 */
package com.netease.huatian.module.praise;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONPraisePage;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.utils.CreditViewUtils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.NumberPager;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class PraiseListFragment extends RecyclerRefreshFragment<JSONPraisePage.Praise> implements HeadDataObserver {
    /**
     * Stores the list type under "mType"; handleArguments reads it back with 0 as the default, so
     * a missing argument gives the received list.
     */
    public static PraiseListFragment newInstance(int type) {
        PraiseListFragment pageFragment = new PraiseListFragment();
        Bundle args = new Bundle();
        args.putInt("mType", type);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    private PraiseListAdapter adapter;
    private NumberPager pager;
    private View vipHeadView;
    private int type = 0; // 0: 赞我列表 1: 我赞列表
    /**
     * Sent as the filterType request parameter; 0 counts as unfiltered, which hides the tip bar
     * and allows the VIP header.
     */
    private int filterType = 0;
    /**
     * Last page number reported by the server, used only by the given list (type 1) to request
     * page pageNo + 1 on load-more.
     */
    private int pageNo = 0;
    /**
     * Set by applyFilter and cleared by the next successful response; while set, handleTaskResult
     * shows the task state even over a non-empty list.
     */
    private boolean filterUpdated = false;
    private TextView filterTipView;
    /**
     * Held weakly so this child does not keep the parent reachable; every use checks both the
     * reference and isDetached first.
     */
    private WeakReference<PraiseViewPageFragment> parentFragmentRef;

    @Override
    protected void handleArguments(@NonNull Bundle args) {
        type = args.getInt("mType", 0);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public void applyFilter(int type, PraiseViewPageFragment parentFragment) {
        // The new filter is read by the next loadData call; the tip bar is hidden until
        // updateMessageFilterUnread runs on a refresh response and decides again.
        this.filterType = type;
        this.filterUpdated = true;
        if (filterTipView != null) {
            filterTipView.setVisibility(View.GONE);
        }
        this.parentFragmentRef = new WeakReference<>(parentFragment);
        getRefreshLayout().setRefreshing(true);
        onScrollToTopAndBottom(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Drops rapid repeated taps so one tap does not open the profile or chat twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        JSONPraisePage.Praise praise = adapter.getItem(position);
        if (praise == null || praise.user == null || TextUtils.isEmpty(praise.user.id)) {
            CustomToast.showShortText("数据错误，请稍后再试");
            return;
        }

        // A tap on the avatar view (bound separately in ViewHolder) opens the profile; a tap
        // anywhere else opens a chat. Both paths mark the item visited.
        if (view.getId() == R.id.avatar) {
            Bundle args = new Bundle();
            args.putString("user_id", praise.user.id);
            args.putString("user_name", praise.user.name);
            args.putString("from_index", "zanliebiao");
            startActivity(SingleFragmentHelper.createIntentByName(getContext(),
                    NewProfileFragment.class.getName(), "NewProfileFragment", args,
                    null, BaseFragmentActivity.class));
            markVisited(praise);
        } else {
            launchChat(praise.user.id, praise.user.name);
            markVisited(praise);
        }
    }

    /**
     * Changes only the model; the adapter is not notified here, so the unread badge updates when
     * the row is next bound.
     */
    private void markVisited(JSONPraisePage.Praise praise) {
        if (praise != null) {
            if (TextUtils.equals(praise.visited, "false")) {
                praise.visited = "true";
            }
        }
    }

    private void launchChat(String id, String name) {
        MessageFragment.getPostCard(id, name).navigate(getContext());
    }

    /**
     * 加载数据 @param refresh
     */
    private void loadData(final boolean refresh) {
        // Callbacks may arrive after the screen is gone, so both check the activity before
        // touching views.
        NetApi netApi = new NetApi<JSONPraisePage>() {

            @Override
            protected void onSuccess(JSONPraisePage result) {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                enableFilterMenu(refresh);
                // A non-VIP response has its items cleared, so the list ends up empty after the
                // toast.
                if (!result.isVip()) {
                    CustomToast.showShortText("当前非VIP用户，请重试");
                    result.praises.clear();
                }
                // The filter-change toast appears once per applyFilter call, and only when
                // switching back to the unfiltered view.
                if (filterUpdated) {
                    filterUpdated = false;
                    if (filterType == 0) {
                        CustomToast.showShortToast(R.string.friend_filter_update_tip_by_all);
                    }
                }
                // The tip bar and list padding are only recalculated on refresh, because a filter
                // change always starts from the first page.
                if (refresh) {
                    updateMessageFilterUnread();
                }
                // Avatars are cached before loadData2 so rows bound by id in bindView can already
                // find their head data.
                cacheAvatars(result.praises);
                loadData2(refresh, result.praises);
                onTaskResult(refresh, 1);
                if (result.pageinfo != null) {
                    // Has-more check: with page 2 loaded and totalSize "45", 2 * 20 = 40 < 45 so
                    // load-more stays on; on page 3, 60 < 45 is false. A missing or unparsable
                    // totalSize parses as 0 and turns load-more off.
                    setLoadEnable2(pager.getCurrentPage() * 20 < StringUtils.parseInt(result.pageinfo.totalSize, 0));
                    pageNo = Integer.valueOf(result.pageinfo.pageNo);
                } else {
                    setLoadEnable2(false);
                }
                // The VIP header exists only for the received list; it shows when data is present
                // and no filter is active, and otherwise hides.
                if (vipHeadView != null && type == 0) {
                    if (!adapter.isDataEmpty() && filterType == 0) {
                        if (vipHeadView.getVisibility() != View.VISIBLE) {
                            vipHeadView.setVisibility(View.VISIBLE);
                        }
                        // Without totalPeople the header keeps its earlier text.
                        if (!TextUtils.isEmpty(result.totalPeople)) {
                            String text = getString(R.string.vip_be_praised_header_string, result.totalPeople);
                            TextView tv = vipHeadView.findViewById(R.id.vip_tips_tv);
                            tv.setText(text);
                        }
                    } else {
                        vipHeadView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            protected boolean onError(NetException error) {
                if (!Utils.isActivityUnusable(getActivity())) {
                    enableFilterMenu(refresh);
                    onTaskResult(refresh, TaskState.classifyError(error));
                }
                return true;
            }
        };
        // The two list types use different endpoints and different paging: received praises
        // continue from the praiseTime of the last loaded item, given praises by page number. A
        // refresh sends neither, so the first page is returned.
        netApi.setUrl(type == 0 ? ApiUrls.PRAISE_RECEIVED_LIST : ApiUrls.PRAISE_GIVEN_LIST);
        netApi.get();
        netApi.addParam("pageSize", 20);
        netApi.addParam("filterType", filterType);
        if (!refresh) {
            if (type == 0) {
                netApi.addParam("cursor", adapter.getLastItem().praiseTime);
            } else {
                netApi.addParam("pageNo", pageNo + 1);
            }
        }
        Net.executeAsync(netApi);
    }

    private void enableFilterMenu(boolean refresh) {
        // Only refresh responses re-enable the parent's filter menu, matching the refresh that
        // applyFilter starts.
        if (refresh && parentFragmentRef != null && parentFragmentRef.get() != null) {
            PraiseViewPageFragment parent = parentFragmentRef.get();
            if (!parent.isDetached()) {
                parent.filterMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * Entries without a user id are skipped; bindView draws those avatars straight from their URLs
     * instead.
     */
    private void cacheAvatars(List<JSONPraisePage.Praise> praises) {
        if (praises != null && !praises.isEmpty()) {
            for (JSONPraisePage.Praise praise : praises) {
                if (praise != null && praise.user != null && !TextUtils.isEmpty(praise.user.id)) {
                    final HeadViewBean bean = new HeadViewBean(praise.user.avatar, praise.user.avatarBox, praise.user.sex);
                    HeadDataMonitorHelper.getInstance().putHeadViewBean(praise.user.id, bean);
                }
            }
        }
    }

    @Override
    public void onLazyLoad() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    protected void handleTaskResult(boolean refresh, int state) {
        // A full state view (such as an empty or error page) is shown only on refresh when the
        // list is empty or the filter just changed; otherwise the existing content stays and the
        // state is only toasted.
        if (refresh && (isListEmpty() || filterUpdated)) {
            dispatchTaskState(state);
        } else {
            showContent();
        }
        ToastUtils.showTaskStateToast(state);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // Registers this fragment for head-data changes so onChanged can redraw rows when an
        // avatar entry is updated.
        HeadDataMonitorHelper.getInstance().addDefaultObserver("PraiseListFragment", this);
        adapter = new PraiseListAdapter(getContext(), type);
        setAdapterWithListeners(adapter, true);
        // Page size 20 matches the pageSize parameter and the 20 used in the has-more check.
        pager = new NumberPager(1, 20);
        setPager(pager);
        setDataHandler(new DefaultDataHandler<>(adapter, 20));
        if (type == 0) {
            // Inflated against the RecyclerView for layout params but not attached; it becomes an
            // adapter header and stays hidden until a response shows it.
            vipHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.follow_praise_vip_head_item, getRecyclerView(), false);
            adapter.addHeaderView(vipHeadView);
            vipHeadView.setVisibility(View.GONE);
        }
        showLoading();
    }

    private void updateMessageFilterUnread() {
        // Unfiltered: hide the tip and remove the bottom padding reserved for it.
        if (filterType == 0) {
            if (filterTipView != null) {
                filterTipView.setVisibility(View.GONE);
            }
            getRecyclerView().setPadding(0, 0, 0, 0);
        } else {
            // The tip bar is created and added to the root view once, then only shown or hidden on
            // later refreshes.
            if (filterTipView == null) {
                filterTipView = new TextView(getContext());
                filterTipView.setBackgroundColor(Color.parseColor("#CC000000"));
                int dp12 = DpAndPxUtils.dpToPx(12);
                filterTipView.setPadding(dp12, dp12, dp12, dp12);
                filterTipView.setGravity(Gravity.CENTER);
                filterTipView.setTextColor(Color.WHITE);
                filterTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                filterTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (parentFragmentRef != null && parentFragmentRef.get() != null) {
                            PraiseViewPageFragment parent = parentFragmentRef.get();
                            if (!parent.isDetached()) {
                                parent.showMessageSettingPopWindow();
                            }
                        }
                    }
                });
                filterTipView.setText(R.string.friend_filter_hide_user);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                ((ViewGroup) getRootView()).addView(filterTipView, lp);
            }
            filterTipView.setVisibility(View.VISIBLE);
            // The 50dp bottom padding with clipToPadding off lets the last rows scroll above the
            // tip bar while rows still draw under it.
            getRecyclerView().setClipToPadding(false);
            getRecyclerView().setPadding(0, 0, 0, DpAndPxUtils.dpToPx(50));
        }
    }

    @Override
    public void onChanged(HeadViewBean bean, String id) {
        // Any change to any cached avatar redraws the whole list, since rows are not looked up by
        // user id.
        adapter.notifyDataSetChanged();
    }

    /**
     * The list type is passed to every ViewHolder, where it selects the wording of the message
     * line.
     */
    public static class PraiseListAdapter extends ListAdapter<JSONPraisePage.Praise> {
        public int type;

        public PraiseListAdapter(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(R.layout.message_list_newitem, parent), type);
        }

        public static class ViewHolder extends ItemViewHolder<JSONPraisePage.Praise> {
            View unreadView;
            HeadView avatarView;
            TextView nameView, messageView, timeView;
            LinearLayout creditInfoView;
            public int type;

            public ViewHolder(View itemView, int type) {
                super(itemView);
                this.type = type;
                // The avatar gets its own click binding so onItemClick can tell it apart by view
                // id.
                findView(R.id.message_icon_fl).setVisibility(View.GONE);
                avatarView = (HeadView) findView(R.id.avatar);
                unreadView = findView(R.id.unread_text);
                messageView = (TextView) findView(R.id.message);
                nameView = (TextView) findView(R.id.name);
                creditInfoView = (LinearLayout) findView(R.id.user_credit_info);
                timeView = (TextView) findView(R.id.time);

                bindClickListener(avatarView);
            }

            @Override
            public void bindView(Context context, JSONPraisePage.Praise item, int position) {
                if (item == null) {
                    return;
                }
                if (item.user == null) {
                    return;
                }
                // Users without an id are drawn from their avatar and frame URLs; users with an id
                // are drawn from the head-data cache filled by cacheAvatars.
                if (TextUtils.isEmpty(item.user.id)) {
                    HeadViewWrapper.showSmallByUrl(item.user.avatar, HeadHelper.getAvatarUrl(item.user.avatarBox, 4), item.user.sex, avatarView);
                } else {
                    HeadViewWrapper.showSmall(item.user.id, avatarView, 4);
                }
                // Boolean.valueOf treats null and any text other than "true" (ignoring case) as
                // unvisited, so such rows show the "1" badge.
                if (!Boolean.valueOf(item.visited)) {
                    ((TextView) unreadView).setText("1");
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
                int itemType = StringUtils.parseInt(item.type, 0); // 1:图片; 2:打招呼
                String TrendContent = item.trend == null ? "" : item.trend.content;
                TextSpanEngine textSpanEngine = TextSpanEngine.getInstance(getContext3());
                String text = textSpanEngine.emojiToText(TrendContent);

                String messageText;
                // Received list: type 0 is formatted into the praise message with the trend text,
                // type 1 uses the photo string, and any other type, including 2, shows the trend
                // text alone.
                if (type == 0) {
                    switch (itemType) {

                        case 0:
                            String callTip = getContext3().getString(R.string.praise_message,
                                    TrendContent);
                            messageText = textSpanEngine.emojiToText(callTip);
                            messageView.setText(messageText);
                            break;

                        case 1:
                            messageView.setText(R.string.praise_photo);
                            break;

                        default:
                            messageView.setText(text);
                            break;
                    }
                } else {
                    // Given list: types 0 and 1 name the user and the trend text; type 2 names the
                    // user with a her/his word picked by sex.
                    switch (itemType) {
                        case 0:
                        case 1:
                            messageText = textSpanEngine.emojiToText(getContext3().getString(R.string.my_praise_danamic, item.user.name, TrendContent));
                            messageView.setText(messageText);
                            break;

                        case 2:
                            // Only sex 2 selects the her string; every other value, including
                            // unknown ones, selects his.
                            String hisHer = (item.user.sex == 2) ? getContext3().getString(R.string.her_string) : getContext3().getString(R.string.his_string);
                            messageText = textSpanEngine.emojiToText(getContext3().getString(R.string.my_praise_say_hi, item.user.name, hisHer));
                            messageView.setText(messageText);
                            break;

                        default:
                            messageView.setText(text);
                            break;
                    }
                }

                // Unparsable or missing online values parse as 0 and show the user as offline.
                int userIsOnline = StringUtils.parseInt(item.user.userIsOnline, 0);
                if (userIsOnline > 0) {
                    avatarView.showOnlineStatus(true, 0);
                } else {
                    avatarView.showOnlineStatus(false, 0);
                }

                // The plain name view stays hidden; the name is shown through the credit view
                // built below.
                nameView.setVisibility(View.GONE);

                int vipType = StringUtils.parseInt(item.user.vipType, 0);
                String name = item.user.name;
                int creditLevelEn = CreditViewUtils.getCreditLevel(item.user.creditLevelEn);
                boolean isZmCredit = item.user.isCheckZmcredit;
                CreditViewUtils.CreditBean.Builder builder = new CreditViewUtils.CreditBean.Builder();
                builder.setName(name);
                builder.setVipType(String.valueOf(vipType));
                builder.setCheckZmcredit(isZmCredit);
                builder.setCreditRating(creditLevelEn);
                CreditViewUtils.CreditBean bean = builder.build();
                CreditViewUtils.bindCreditView(creditInfoView, bean);

                timeView.setText(item.prettyTime);
            }

        }
    }

}
