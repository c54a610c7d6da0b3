/*
 * Shows one list of followings, loaded page by page through LovingPresentImpl, which calls back
 * onLoadingFinish, onFollowTaskFinish and onFlushStateFinish. The type_key argument sets type.
 * With type 1 the list also keeps a stored last-seen follow time to badge newer rows, flushes
 * state on creation, and gates chat and the favorite button behind VIP. FateViewPagerFragment
 * pushes a filter index in through applyFilter, and every load passes both type and filterType.
 * While a non-zero filter is active, a bottom banner is shown. Rows are drawn by the inner
 * LovingAdapter, which reads type, isVip and preFollowingTime from the enclosing fragment.
 */
package com.netease.huatian.module.fate.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFollowing;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.fate.presenter.LovingMVP;
import com.netease.huatian.module.fate.presenter.LovingPresentImpl;
import com.netease.huatian.module.index.HomeFragment;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.utils.CreditViewUtils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

import java.lang.ref.WeakReference;

public class LovingFragment extends RecyclerRefreshFragment<JSONFollowing.Followings> implements LovingMVP
        .LovingView, HeadDataObserver {
    /**
     * Computed once in initPresenter as vip type 8. It controls the VIP footer, and for type 1 it
     * also controls the favorite button and chat access.
     */
    private boolean isVip = false;
    /**
     * Read from type_key and 0 when absent. Only value 1 turns on follow-time badges, state
     * flushing, red point clearing and the VIP footer.
     */
    private int type = 0;
    /**
     * Only inflated for VIP users on type 1. onLoadingFinish hides it for an empty list and
     * otherwise fills in the total count.
     */
    private View vipHeadView;
    private LovingMVP.LovingPresenter presenter;
    /**
     * Index chosen in the parent's popup and sent with every load. Value 0 means unfiltered, which
     * hides the banner and triggers the reset toast.
     */
    private int filterType = 0;
    /**
     * Null until the first applyFilter call; it is then used to re-enable the parent's menu item
     * and to reopen its popup from the banner.
     */
    private WeakReference<FateViewPagerFragment> fateFragmentRef;
    /**
     * Set by applyFilter and cleared when the next refresh finishes. handleTaskResult also checks
     * it when choosing between a state view and the content.
     */
    private boolean isFilterPending = false;
    private LovingAdapter adapter;
    /**
     * Last-seen follow time loaded from preferences. Rows with a later follow time get the new
     * badge, and 0 turns the badge off.
     */
    private long preFollowingTime;
    /**
     * Bottom banner created lazily by updateMessageFilterUnread and then only shown or hidden.
     */
    private TextView messageFilterView;

    /**
     * The analytics report is sent only for follow requests, where request.following is false. It
     * uses 4 for type 1 lists and 3 otherwise.
     */
    private void handleFollowRequest(FollowRequestBean request) {
        presenter.updateFollowing(request);
        if (null != request && !request.following) {
            if (type == 1) {
                AnchorUtil.reportFollow(getActivity(), 4);
            } else {
                AnchorUtil.reportFollow(getActivity(), 3);
            }
        }
    }

    @Override
    public void onStartLoading() {
    }

    /**
     * Runs before the base class setup in onFragmentViewCreated, so presenter, type and isVip are
     * ready before anything else uses them.
     */
    private void initPresenter() {
        presenter = new LovingPresentImpl(getActivity(), this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type_key");
        }
        isVip = 8 == VipUtils.getVipType();
    }

    /**
     * Ignores rapid repeat taps, then opens the profile screen with the user's id and name and the
     * source tags.
     */
    private void openProfile(JSONFollowing.Followings followings) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("user_id", followings.getId());
        bundle.putString("user_name", followings.getName());

        // 个人详情页打开来源
        bundle.putString("from_index", "yuanfenliebiao");

        bundle.putString("source", "meeting");

        startActivity(SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(),
                "NewProfileFragment",
                bundle, null, BaseFragmentActivity.class));
    }

    /**
     * request.following describes the current state, so true means this is an unfollow. An
     * unfollow asks for confirmation first, a follow goes straight through, and a null request is
     * ignored.
     */
    private void confirmFollow(final FollowRequestBean request) {
        if (request != null) {
            if (request.following) {
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setMessageRes(R.string.unfollow_dialog_title);
                dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleFollowRequest(request);
                    }
                });
                dialog.setLeftButton(R.string.negative_button, null);
                dialog.show();
            } else {
                handleFollowRequest(request);
            }
        }
    }

    //刷新我动心关注时间
    private void refreshFollowingTime( ) {

        updateFollowingTime(getActivity());
        adapter.notifyDataSetChanged();
    }

    /**
     * With filter 0 the banner is hidden and the list padding is removed. Otherwise the banner is
     * created once and added at the bottom of the root view. The list gets 50dp of bottom padding
     * with clipToPadding off, so the last rows can scroll clear of the banner while still drawing
     * under it.
     */
    private void updateMessageFilterUnread() {
        if (filterType == 0) {
            if (messageFilterView != null) {
                messageFilterView.setVisibility(View.GONE);
            }
            getRecyclerView().setPadding(0, 0, 0, 0);
        } else {
            if (messageFilterView == null) {
                messageFilterView = new TextView(getContext());
                messageFilterView.setBackgroundColor(Color.parseColor("#CC000000"));
                int padding = DpAndPxUtils.dpToPx(12);
                messageFilterView.setPadding(padding, padding, padding, padding);
                messageFilterView.setGravity(Gravity.CENTER);
                messageFilterView.setTextColor(0xFFFFFFFF);
                messageFilterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                messageFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner only works after applyFilter has stored the parent, and it
                        // does nothing if the parent is gone or detached.
                        if (fateFragmentRef == null || fateFragmentRef.get() == null) {
                            return;
                        }
                        FateViewPagerFragment f = fateFragmentRef.get();
                        if (!f.isDetached()) {
                            f.showMessageSettingPopWindow();
                        }
                    }
                });
                messageFilterView.setText(R.string.friend_filter_hide_user);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                        .WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                ViewGroup rootView = (ViewGroup) getRootView();
                rootView.addView(messageFilterView, params);
            }
            messageFilterView.setVisibility(View.VISIBLE);
            getRecyclerView().setClipToPadding(false);
            getRecyclerView().setPadding(0, 0, 0, DpAndPxUtils.dpToPx(50));
        }
    }

    @Override
    public void onLazyLoad() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // false asks for a fresh first page. onLoadMore passes true to append the next page with
        // the same type and filter.
        presenter.loadFollowings(false, type, filterType);
    }

    @Override
    public void onLoadMore() {
        presenter.loadFollowings(true, type, filterType);
    }

    /**
     * refresh tells whether this result came from onRefresh or from onLoadMore. Each branch
     * reports to onTaskResult with its own code, 1 for refresh and 2 for load-more.
     */
    @Override
    public void onLoadingFinish(boolean success, boolean refresh) {
        if (success) {
            // Re-enables the filter item that was disabled when a filter was picked. It is skipped
            // until applyFilter has stored the parent.
            if (fateFragmentRef != null && fateFragmentRef.get() != null) {
                FateViewPagerFragment f = fateFragmentRef.get();
                if (!f.isDetached()) {
                    f.filterMenuItem.setEnabled(true);
                }
            }
        }
        if (refresh) {
            if (isFilterPending) {
                isFilterPending = false;
                // Only a filter reset back to all users shows this toast; a non-zero filter relies
                // on the banner.
                if (filterType == 0) {
                    //刷新全部用户
                    CustomToast.showShortToast(R.string.friend_filter_update_tip_by_all);
                }
            }
            if (success) {
                // The banner is only updated after a successful load, so a failed filter load
                // leaves it hidden, as applyFilter left it.
                updateMessageFilterUnread();
            }
            // Replaces the adapter data with the presenter's full list. Load-more stays enabled
            // only while the presenter reports more pages.
            adapter.setData(presenter.getData());
            setLoadEnable2(presenter.hasMore());

            //更新负载状态
            onTaskResult(success, 1);


            //存在黑名单用户被自动删除，且当前已经没有更多数据，提示"已帮您删除黑名单用户"
            if (presenter.isHasBlockedUser() && !presenter.hasMore()) {
                // Shown only when nothing more can load, so the notice sits at the real end of the
                // list.
                getRefreshLayout().setFooterAttached(true);
                getRefreshLayout().getFooterLoadStateView().showText(ResUtil.getString(R.string.remove_cheater));
            }

            if (vipHeadView != null) {
                if (adapter.isDataEmpty()) {
                    vipHeadView.setVisibility(View.GONE);
                } else {
                    if (vipHeadView.getVisibility() != View.VISIBLE) {
                        vipHeadView.setVisibility(View.VISIBLE);
                    }

                    int totalSize = presenter.getTotalSize();
                    // Counts from 100000 upward are capped in the text, so 123456 shows as
                    // "99999+" while 5000 shows as "5000".
                    String totalSizeStr = totalSize >= 100000 ? "99999+" : String.valueOf(totalSize);
                    String vipTipsStr = getString(R.string.vip_loving_header_string, totalSizeStr);
                    TextView vipTipsTv = (TextView) vipHeadView.findViewById(R.id.vip_tips_tv);
                    vipTipsTv.setText(vipTipsStr);
                }
            }
        } else {
            if (success) {
                // Load-more appends to the list the adapter already holds, so a redraw is enough
                // here.
                adapter.notifyDataSetChanged();
            }
            // A non-empty error message from the presenter is shown immediately after a load-more.
            if (!TextUtils.isEmpty(presenter.getErrorMessage())) {
                CustomToast.showTextImmediately(getActivity(), presenter.getErrorMessage());
            }
            //更新负载状态
            onTaskResult(success, 2);
        }
    }

    @Override
    protected void handleTaskResult(boolean isSucceed, int type) {
        // A successful load that leaves the list empty, or that finishes while a filter is still
        // pending, shows the state view for the task type. Every other case shows the content. The
        // task toast is shown in all cases.
        if (isSucceed && (isListEmpty() || isFilterPending)) {
            dispatchTaskState(type);
        } else {
            showContent();
        }
        ToastUtils.showTaskStateToast(type);
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.layout.list_empty_view_with_bt;
    }

    @Override
    public void onStateViewFound(View view, int state) {
        // For state -3 the empty layout's button opens the publish screen and its text is
        // replaced. Every other state uses the base handling.
        if (state == -3) {
            Button start = (Button) view.findViewById(R.id.upload_photo_btn);
            TextView tv = (TextView) view.findViewById(R.id.empty_tv);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishContentFragment.toPublishFragment(getContext());
                }
            });

            tv.setText(R.string.loved_upload_photo_remind);
        } else {
            super.onStateViewFound(view, state);
        }
    }

    @Override
    public void onFragmentViewCreated(View root, @Nullable Bundle savedInstanceState) {
        initPresenter();
        super.onFragmentViewCreated(root, savedInstanceState);
        // The presenter is released right after the base setup, before any data handler or adapter
        // is attached.
        presenter.release();

        if (type == 1) {
            // A missing key yields "0", which keeps the badge off. Long.parseLong throws if the
            // stored value is not numeric.
            preFollowingTime = Long.parseLong(PrefHelper.getString2("user_follow_time" + Utils.getUserId(getActivity()),
                    "0"));
            L.log("LovingFragment", "FateListAdapter.init mPreFollowingTime: " + preFollowingTime);

            //flush我的关注状态
            presenter.flushState();
        }

        // Registered under the key LovingFragment; onDestroyView unregisters that same key, and
        // onChanged redraws rows when head data changes.
        HeadDataMonitorHelper.getInstance().addDefaultObserver("LovingFragment",this);

        adapter = new LovingAdapter(getContext());
        setAdapterWithListeners(adapter, true);
        // Must run after the adapter is created, because the handler wraps it.
        setDataHandler(new DefaultDataHandler<>(adapter, 20));

        if (isVip && (type == 1)) {
            vipHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.follow_praise_vip_head_item, null);
            // Only VIP users on type 1 get this view; onLoadingFinish later sets its visibility
            // and text.
            adapter.addFooterView(vipHeadView);
        }

        // The loading state remains until onLoadingFinish reports back through onTaskResult.
        showLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            // Detaching stops later presenter callbacks from reaching this view.
            presenter.detachView();
        }
        if (type == 1) {
            // For type 1, the latest follow time is saved on leaving, so the next visit only
            // badges follows that arrive afterwards.
            updateFollowingTime(getActivity());
        }

        HeadDataMonitorHelper.getInstance().unregisterObserver(null, "LovingFragment");

    }

    @Override
    public void onFlushStateFinish(JSONBase notifyChange) {
        if (null != notifyChange && notifyChange.isSuccess()) {
            // The LIKE red point is cleared only for type 1 and only when the flush succeeded.
            if (this.type == 1) {
                //清理小红点
                RedPointManager.getInstance().clear(RedPointActualType.LIKE);
            }
        }
    }

    @Override
    public void onFollowTaskFinish(JSONBase result, FollowRequestBean request) {
        // Parsed before branching so the failure cases can test it; the upgrade dialog's listener
        // also captures it.
        int code = NumberUtils.parseInt(result.code);
        if (result.isSuccess()) {
            if (!request.following) {
                // request.following false means this was a follow, so bridge message 1015 is sent
                // with the followed user's id.
                SFBridgeManager.send(1015, request.userId);
            }
            // 如果已经关注了 就是 取消关注了之后toast
            CustomToast.showThrottledShortToast(getActivity(), request.following ? R.string
                    .unfavorite_succeded :
                    R.string.follow_succeded);
            // After a follow, it checks whether avatar upload is allowed, using the no_avatar_like
            // text.
            if (!request.following) {
                ResultParser.isAvatarUploadAllowed(getActivity(), R.string.no_avatar_like);
            }
            adapter.notifyDataSetChanged();
        } else {
            String message;
            // Code 547 opens the avatar dialog. Codes 421, 422 and 602 go to the upgrade dialog.
            // Every other code shows the API message, or the fallback failure text when that
            // message is blank.
            if (code == 547) {
                ResultParser.showAvatarSettingDialog(getActivity());
            } else if ((code == 421 || code == 422 || code == 602)) {
                HomeFragment.followUpgrade(getActivity(), code, result.apiErrorMessage, new
                        DialogInterface
                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                // 421 opens the VIP page titled open_vip and 422 opens it titled
                                // upgrade_vip. For 602 the click opens nothing.
                                if (code == 421) {
                                    bundle.putString("title", getActivity().getString(R.string.open_vip));
                                    bundle.putString("buyfrom", "svip_like_count");

                                    final Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                            VipMemberProductFragment.class
                                                    .getName(), "VipMemberProductFragment", bundle,
                                            null, BaseFragmentActivity.class);
                                    startActivityForResult(intent, 0);
                                } else if (code == 422) {
                                    bundle.putString("title", getActivity().getString(R.string
                                            .upgrade_vip));
                                    bundle.putString("buyfrom", "svip_like_count");

                                    final Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                            VipMemberProductFragment.class
                                                    .getName(), "VipMemberProductFragment", bundle,
                                            null, BaseFragmentActivity.class);
                                    startActivityForResult(intent, 0);
                                }

                            }
                        });

            } else {
                String errorMessage = result.apiErrorMessage;
                if (Utils.isNotBlank(errorMessage)) {
                    message = errorMessage;
                } else {
                    message = getActivity().getString(R.string.update_favorite_fail);
                }
                CustomToast.showThrottledShortText(getActivity(), message);
            }
        }

    }

    /**
     * 保存最新一次关注成功之后的时间
     */
    public void saveLatestFollowingTime(Context context) {
        // Copies the latest_time value into user_follow_time, both keyed by user id and defaulting
        // to "0". The context argument is not read.
        PrefHelper.putString3("user_follow_time" + Utils.getUserId(getActivity()),
                PrefHelper.getString2("latest_time" + Utils.getUserId(getActivity()), "0"));
        L.log("LovingFragment", "saveLatestFollowingTime");
    }

    /**
     * 过滤条件
     */
    public void applyFilter(int filterType, FateViewPagerFragment fragmentRef) {
        // Stores the filter and marks it pending. The banner is hidden until the next successful
        // refresh decides whether to show it. The parent is held weakly, so this fragment does not
        // keep it alive.
        this.filterType = filterType;
        this.isFilterPending = true;
        if (messageFilterView != null) {
            messageFilterView.setVisibility(View.GONE);
        }
        fateFragmentRef = new WeakReference<>(fragmentRef);
        // Shows the refresh indicator right away, before the filtered data arrives.
        getRefreshLayout().setRefreshing(true);
        onScrollToTopAndBottom(false);
    }

    /**
     * 保存新的关注成功时间
     */
    public void updateFollowingTime(Context context) {
        saveLatestFollowingTime(context);
        // Reloads what was just saved. If latest_time held "500", preFollowingTime becomes 500 and
        // only rows that followed later than that keep a badge.
        preFollowingTime = Long.parseLong(PrefHelper.getString2("user_follow_time" + Utils
                .getUserId(getActivity()), "0"));
        L.log("LovingFragment", "updateFollowingTime mPreFollowingTime: " + preFollowingTime);
    }

    @Override
    public void onItemClick(View v, int position) {
        int viewId = v.getId();
        JSONFollowing.Followings followings = adapter.getItem(position);
        // The avatar opens the profile, and on type 1 it also clears the badges. The favorite
        // button sends a follow or unfollow request. Any other click opens chat, except on type 1
        // for non-VIP users, who are sent to the VIP page instead.
        if (viewId == R.id.avatar_image) {
            openProfile(followings);
            if (this.type == 1) {
                refreshFollowingTime();
            }
        } else if (viewId == R.id.favorite_image) {
            // Built from the row's id, its current following flag and the flipped flag, together
            // with the row position.
            FollowRequestBean request = new FollowRequestBean(followings.getId(), followings.isFollowing(), !followings
                    .isFollowing());
            request.setPosition(position);
            confirmFollow(request);
        } else {
            //判断是否开通vip，没有开通不可私聊
            if (this.type == 1 && !isVip) {
                Bundle bundle = new Bundle();
                AnchorUtil.reportVipGuide(getActivity(), 3);
                bundle.putString("title", getActivity().getString(R.string.open_vip));
                bundle.putString("vipfrom", "FateListFragment");
                bundle.putString("buyfrom", "svip_followed");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle,
                        null, BaseFragmentActivity.class);
                startActivity(intent);
            } else {
                // Opening chat on type 1 also clears the new-follower badges.
                if (this.type == 1) {
                    refreshFollowingTime();
                }

                MessageFragment.getPostCard(followings.getId(), followings.getName()).navigate(getContext());
            }
        }

    }

    @Override
    public void onChanged(HeadViewBean wrapper, String extra) {
        // Any head data change redraws all rows so avatars pick up the new values.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }


    /**
     * Inner class, so each row reads the fragment's type, isVip and preFollowingTime when it is
     * bound.
     */
    public class LovingAdapter extends ListAdapter<JSONFollowing.Followings> {

        /**
         * Gender 2 maps to 1 and every other gender maps to 2; the result is passed to the avatar
         * loader.
         */
        int genderType = GenderUtils.getGender() == 2 ? 1 : 2;

        public LovingAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = inflateItemView(R.layout.fate_list_item, parent);
            return new ViewHolder(view);
        }

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public class ViewHolder extends ItemViewHolder<JSONFollowing.Followings> {

            HeadView avatarView = (HeadView) findView(R.id.avatar_image);
            View newFollowerBadge = findView(R.id.follower_new_iv);
            ImageView favoriteView = (ImageView) findView(R.id.favorite_image);
            LinearLayout creditInfoLayout = (LinearLayout) findView(R.id.user_credit_info);
            TextView ageView = (TextView) findView(R.id.age);
            TextView heightView = (TextView) findView(R.id.height);
            TextView degreeView = (TextView) findView(R.id.degree);
            TextView salaryView = (TextView) findView(R.id.salary);

            public ViewHolder(View itemView) {
                super(itemView);

                RelativeLayout relativeLayout = (RelativeLayout) findView(R.id.loving_item_container_rl);

                bindClickListener(avatarView);
                bindClickListener(favoriteView);
                // Decided once when the holder is created: the favorite button is hidden only on
                // type 1 for non-VIP users.
                if (type == 1 && !isVip) {
                    favoriteView.setVisibility(View.GONE);
                } else {
                    favoriteView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void bindView(Context context, JSONFollowing.Followings data, int position) {
                String headUrl = HeadHelper.getAvatarUrl(data.getAvatarBox(), 3);
                HeadViewWrapper.showSmallByUrl(data.getAvatar(), headUrl, genderType, avatarView);
                if (type == 1) {
                    // Long.parseLong throws if the follow time is missing or not numeric.
                    long followingTime = Long.parseLong(data.getFollowTime());
                    L.log("LovingFragment", "bindView mPreFollowingTime: " + preFollowingTime +
                            " followingTime: " + followingTime);
                    // With preFollowingTime 500, a row followed at 700 shows the badge and a row
                    // at 400 does not. A value of 0 hides every badge. Rows on other types never
                    // change this view.
                    if (preFollowingTime < followingTime && preFollowingTime != 0) {
                        newFollowerBadge.setVisibility(View.VISIBLE);
                    } else {
                        newFollowerBadge.setVisibility(View.GONE);
                    }
                }
                if (data.isFollowing()) {
                    favoriteView.setImageResource(R.drawable.favorite);
                } else {
                    favoriteView.setImageResource(R.drawable.un_favorite);
                }

                // A value above 0 counts as online; Integer.valueOf throws on non-numeric text.
                int isOnline = Integer.valueOf(data.getUserIsOnline());
                avatarView.showOnlineStatus(isOnline > 0, 0);

                CreditViewUtils.CreditBean.Builder creditBeanBuilder = new CreditViewUtils.CreditBean.Builder();
                creditBeanBuilder.setName(data.getName());
                creditBeanBuilder.setVipType(data.getVipType());
                creditBeanBuilder.setCheckZmcredit(data.isCheckZmcredit());
                creditBeanBuilder.setCreditRating(data.getCreditRating());
                CreditViewUtils.CreditBean creditBean = creditBeanBuilder.build();

                // 判断是否显示信誉
                CreditViewUtils.bindCreditView(creditInfoLayout, creditBean);

                ageView.setText(ResUtil.getFormattedString(R.string.age, data.getAge()));
                heightView.setText(ResUtil.getFormattedString(R.string.height, data.getHeight()));
                degreeView.setText(ProfileMapUtils.getDegreeText(getContext3(), data.getEducation()));
                salaryView.setText(ProfileMapUtils.getIncomeRangeText(getContext3(), data.getSalary()));

            }
        }
    }
}
