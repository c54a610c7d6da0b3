/*
 * Shows a pull-to-refresh, pageable list of the user's profile visitors and lets the user filter
 * it and switch visit notifications on or off from two toolbar items. onFragmentViewCreated sets
 * up the toolbar, the notifier, the progress dialog, the adapter with its count header and a
 * 20-row data handler, then starts the first refresh. onRefresh and onLoadMore both call
 * requestVisitors, and every success, server failure or error it gets is passed to
 * applyLoadResult. That method re-enables the filter item, updates the bottom filter hint and
 * hands rows and a task result to the base fragment. The filter popup and the load path share
 * filterType and filterChanged: the popup sets them, and the next load result reads and clears
 * them. Tapping an avatar opens a profile or the VIP purchase page depending on row and VIP level;
 * tapping elsewhere in a row marks the visitor read and opens a conversation.
 */
package com.netease.huatian.module.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.base.view.MessageFilterPopWindow;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.jsonbean.JSONVisitor.Visitor;
import com.netease.huatian.jsonbean.JSONVisitor.VisitorContainer;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.utils.CreditViewUtils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.List;

public class VisitorListVipFragment extends RecyclerRefreshFragment<VisitorContainer> {
    private static final String TAG = "VisitorListVipFragment";
    private VisitorVipListAdapter visitorAdapter;
    private CustomProgressDialog progressDialog;
	private MessageFilterPopWindow filterPopWindow;
    private TextView filterHintView;
	/**
	 * Sent as the filter query parameter; 0 is handled as the "all" filter, which hides the hint
	 * strip and triggers the reset toast after a filter change.
	 */
	private int filterType = 0;
	/**
	 * Set when a filter is picked and cleared by the next successful load in applyLoadResult;
	 * while true, handleTaskResult treats a refresh like a first load.
	 */
	private boolean filterChanged = false;
	private MenuItem filterMenuItem;
    private NotifierSwitchManager notifierManager;
    private MenuItem notifyMenuItem;
    private TextView headerText;
    /**
     * Read once in onFragmentViewCreated; levels 7 and 8 may open any visitor's profile from the
     * avatar.
     */
    private int vipLevel;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.visitors);
    }

    /**
     * 获取来访信息
     * @param isRefresh 是否下拉刷新
     * @param visitTime 访问的时间
     */
    private void requestVisitors(final boolean isRefresh, String visitTime) {
        // Must match the 20 given to DefaultDataHandler in onFragmentViewCreated.
        final int pageSize = 20;
        // The page number never changes; paging is driven by offsetId instead.
        final int pageNo = 1;
        // A refresh always sends "0"; load-more sends the last row's visitTime, so the server
        // returns the next 20 rows after that visit.
        final String offsetId = isRefresh ? "0" : visitTime;
        HTRetrofitApi.getService().getLatestVisitors(String.valueOf(pageSize), String.valueOf(pageNo), offsetId, String.valueOf(filterType))
                .compose(SchedulerProvider.ioToMainTransformer())
                .subscribe(new BaseSingleObserver<JSONVisitor>(this) {
                    @Override
                    public void onSuccess(JSONVisitor o) {
                        if (o.isSuccess()) {
                            // Each visitor's avatar, avatar box and sex is cached under its id,
                            // because bindView draws the avatar with HeadViewWrapper.showSmall
                            // given only the id.
                            if (o.visitors != null) {
                                for (int i = 0; i < o.visitors.size(); i++) {
                                    VisitorContainer container = o.visitors.get(i);
                                    if (container != null) {
                                        Visitor visitor = container.visitor;
                                        HeadViewBean headViewBean = new HeadViewBean(visitor.avatar, visitor.avatarBox, visitor.sex);
                                        HeadDataMonitorHelper.getInstance().putHeadViewBean(visitor.id, headViewBean);
                                    }
                                }
                            }
                            int totalSize = o.totalSize;
                            if (headerText != null) {
                                // The header shows only for a positive count, capped in text:
                                // 100001 visits shows "99999+", while exactly 100000 still shows
                                // "100000".
                                if (totalSize > 0) {
                                    headerText.setVisibility(View.VISIBLE);
                                    // 如果来访数量大于10万，展示99999+
                                    String size = totalSize > 100000 ? "99999+" : String.valueOf(totalSize);
                                    String headerTxt = getString(R.string.vip_visitor_header_string, size);
                                    headerText.setText(headerTxt);
                                } else {
                                    headerText.setVisibility(View.GONE);
                                }
                            }
                            // The list is passed even when visitors is null; applyLoadResult and
                            // loadData2 receive it as is.
                            applyLoadResult(isRefresh, o.visitors, null);
                        } else {
                            // A server-reported failure becomes an exception so applyLoadResult
                            // takes its error branch and the task state is classified from it.
                            applyLoadResult(isRefresh, null, new IllegalStateException("data fetch fail !"));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        applyLoadResult(isRefresh,
                                null, t instanceof Exception ? (Exception) t : null);
                    }
                });
    }

	/**
	 * 加载数据之后调用
	 */
	private void applyLoadResult(boolean refresh, List<VisitorContainer> data, Exception error){
		// Runs on both branches because onFilterSelected disables the filter item until the
		// request it started finishes.
		filterMenuItem.setEnabled(true);
		if(error != null){
			onTaskResult(refresh, TaskState.classifyError(error));
		}else{
			// The reset toast appears only once, on the first successful load after the user
			// picked the "all" filter.
			if(filterChanged){
				filterChanged = false;
				if(filterType == 0){
					CustomToast.showShortToast(R.string.friend_filter_update_tip_by_all);
				}
			}
			// The hint strip is refreshed only on refresh loads; load-more keeps the current
			// filter, so the hint stays as it is.
			if(refresh){
				updateMessageFilterUnread();
			}

			// Rows are handed to the list before the result is reported, so the task state is
			// judged against the updated list.
			loadData2(refresh, data);
			onTaskResult(refresh, 1);
		}
	}

    /**
     * 修改来访提醒的开关
     */
    private void toggleVisitNotify() {
        // Skipped when the fragment is detached, since the dialog and toasts need a context.
        if(getContext() != null){
            // Reads the stored state, flips it and asks the manager to save it; the dialog stays
            // up until either callback dismisses it.
            boolean isOpen = notifierManager.getSwitch("settings_visit_enabled", false);
            isOpen = !isOpen;
            progressDialog.show();
            notifierManager.setSwitch("settings_visit_enabled", isOpen, new NotifierSwitchManager.Callback() {
                @Override
                public void onSuccess(boolean currentState) {
                    // The callback can arrive after the fragment is detached, so it returns before
                    // touching the dialog, toast or menu.
                    if (getContext() == null) {
                        return;
                    }
                    progressDialog.dismiss();
                    CustomToast.showThrottledShortToast(getContext(), currentState ?
                            R.string.visitor_notify_enable_toast : R.string.visitor_notify_disable_toast);
                    // The icon follows the state the manager reports back, not the locally flipped
                    // value.
                    setActionBarVisitorNotifyState(currentState);

                }
                @Override
                public void onError(int errorCode, String error) {
                    if (getContext() == null) {
                        return;
                    }
                    progressDialog.dismiss();
                    ToastUtils.showErrorMessageToast(getContext(), error);
                }
            });
        }

    }

    /**
     * 初始化actionBar，设置右侧的icon打开筛选界面和开关
     */
	private void initActionBar() {
        // 初始化actionBar
        Toolbar toolbar = getToolbar();
        toolbar.inflateMenu(R.menu.menu_item_2);
        // menu_item_2 supplies two items: item_1 opens the filter popup and item_2 is the
        // notification switch.
        filterMenuItem = toolbar.getMenu().findItem(R.id.item_1);
        notifyMenuItem = toolbar.getMenu().findItem(R.id.item_2);
        // 添加过滤入口列表中的切换按钮
        boolean isFilterOpen = PrefHelper.getBoolean2("pref_key_relation_list_filter", false);
        // The filter entry is shown only when the stored preference enables it; otherwise it stays
        // hidden.
        if (isFilterOpen) {
            filterMenuItem.setVisible(true);
            filterMenuItem.setIcon(R.drawable.icon_filter_normal);
        } else {
            filterMenuItem.setVisible(false);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item other than item_1 toggles notifications, and every click is reported as
                // handled.
                if(item.getItemId() == R.id.item_1){
                    showMessageSettingPopWindow();
                } else {
                    toggleVisitNotify();
                }
                return true;
            }
        });
	}

    /**
     * 根据状态设置actionbar的右侧开关icon
     * @param isOpen 开关状态
     */
    private void setActionBarVisitorNotifyState(boolean isOpen) {
        notifyMenuItem.setIcon(isOpen ? R.drawable.visitor_notify_enable :R.drawable.visitor_notify_disable);
    }

    // 展示筛选条件
    private void showMessageSettingPopWindow() {
		// The popup is built once and reused, so its two listeners are attached only on first use.
		if(filterPopWindow == null){
			filterPopWindow = new MessageFilterPopWindow(getActivity());
			filterPopWindow.setOnMessageFilterClickListener(new MessageFilterPopWindow.OnMessageFilterClickListener() {
				@Override
				public void onFilterSelected(int type) {
					// The new type is stored and flagged, the hint is hidden and the filter item
					// disabled, so a second filter cannot be chosen until applyLoadResult runs.
					filterType = type;
					filterChanged = true;
					if(filterHintView != null){
						filterHintView.setVisibility(View.GONE);
					}
					filterMenuItem.setEnabled(false);
					getRefreshLayout().setRefreshing(true);
					onScrollToTopAndBottom(false);
				}
			});

			filterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// On dismiss the icon replaces the close icon: the normal icon for index 0,
					// the selected icon for any other filter.
					if(filterPopWindow.getSelectedIndex() == 0){
						filterMenuItem.setIcon(R.drawable.icon_filter_normal);
					}else{
						filterMenuItem.setIcon(R.drawable.icon_filter_select);
					}
				}
			});
		}

		// The menu item toggles the popup; opening swaps the icon to a close icon, and the dismiss
		// listener swaps it back.
		if(filterPopWindow.isShowing()){
			filterPopWindow.dismiss();
		} else {
			filterPopWindow.showWithAnimation(getToolbar(), 0, 0);
			// icon切换关闭
			filterMenuItem.setIcon(R.drawable.icon_close);
		}
	}

    // 更新消息未读
    private void updateMessageFilterUnread() {
        // 全部的情况不提示
        if(filterType == 0){
            if(filterHintView != null){
                filterHintView.setVisibility(View.GONE);
            }
            // Undoes the 50 dp bottom padding added below when a non-"all" filter is active.
            getRecyclerView().setPadding(0, 0, 0, 0);
            return ;
        }

        // Built once and added at the bottom of the root view with FrameLayout parameters, so the
        // root view is cast to ViewGroup.
        if (filterHintView == null) {
            filterHintView = new TextView(getContext());
            // #CC000000 is black at about 80% opacity, so rows stay faintly visible under the
            // strip.
            filterHintView.setBackgroundColor(Color.parseColor("#CC000000"));

            int padding = DpAndPxUtils.dpToPx(12);
            filterHintView.setPadding(padding, padding, padding, padding);

            filterHintView.setGravity(Gravity.CENTER);
            filterHintView.setTextColor(Color.WHITE);
            filterHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Tapping the hint strip opens the same filter popup as the toolbar item.
            filterHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessageSettingPopWindow();
                }
            });
            filterHintView.setText(R.string.friend_filter_hide_user);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            ((ViewGroup) getRootView()).addView(filterHintView, params);
        }

        filterHintView.setVisibility(View.VISIBLE);
        // With clipToPadding off, rows scroll behind the 50 dp bottom padding, and the last row
        // can still scroll clear of the hint strip.
        getRecyclerView().setClipToPadding(false);
        getRecyclerView().setPadding(0, 0, 0, DpAndPxUtils.dpToPx(50));
    }

	@Override
	public boolean shouldEnableLoad(List<VisitorContainer> data,
									int errorCode){
		// Load-more stays enabled for every error code except 5.
		return errorCode != 5;
	}
	@Override
	public int getEmptyLayoutRes(){
		// The empty layout carries an upload button, which onStateViewFound wires up for state -3.
		return R.layout.list_empty_view_with_bt;
	}
	@Override
	protected boolean needsActivityHelper(){
		return true;
	}


	@Override
	protected void handleTaskResult(boolean refresh, int result) {
		// The full state view is dispatched only for a refresh that finds an empty list or follows
		// a filter change; otherwise the current rows stay visible and only a toast reports the
		// result.
		if(refresh && (isListEmpty() || filterChanged)){
			dispatchTaskState(result);
		}else{
			showContent();
		}
		ToastUtils.showTaskStateToast(result);
	}
	@Override
	public void onStateViewFound(View root, int state){
		// State -3 gets the upload-photo screen: the button opens the publish page and the text is
		// replaced; every other state uses the base handling.
		if(state == -3){
			// 配置无照片的界面
			Button uploadBt = (Button) root.findViewById(R.id.upload_photo_btn);
			TextView remindTv = (TextView) root.findViewById(R.id.empty_tv);
			uploadBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PublishContentFragment.toPublishFragment(getContext());
				}
			});

			remindTv.setText(R.string.loved_upload_photo_remind);
		}else{
			super.onStateViewFound(root, state);
		}
	}
    
	@Override
	public void onFragmentViewCreated(View rootView, Bundle bundle) {
		// initActionBar must run before setActionBarVisitorNotifyState because it assigns
		// notifyMenuItem, and notifierManager must be set before its switch is read.
		super.onFragmentViewCreated(rootView, bundle);
        // 初始化actionBar
        initActionBar();
        notifierManager = NotifierSwitchManager.getInstance(getContext());
        // Opening the list clears the visitor red point; onBackPressed clears it again on exit.
        RedPointManager.getInstance().clear(RedPointActualType.VISITOR);
        // 根据开关状态设置图标
        setActionBarVisitorNotifyState(notifierManager.getSwitch("settings_visit_enabled", false));
        progressDialog = new CustomProgressDialog(getContext());
        // The wait dialog can be cancelled by back or an outside tap, without cancelling the
        // switch request.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

		visitorAdapter = new VisitorVipListAdapter(getContext());
		setAdapterWithListeners(visitorAdapter, true);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 添加header view
        View headerView = inflater.inflate(R.layout.vip_visit_text_layout, getRecyclerView(), false);
        headerText = (TextView) headerView.findViewById(R.id.vip_header_text);
        headerText.setVisibility(View.GONE);
        // The total-count text is added as a header view and stays hidden until a load reports
        // totalSize above 0.
        visitorAdapter.addHeaderView(headerView);
		setDataHandler(new DefaultDataHandler<>(visitorAdapter, 20));
        // Read before startRefresh, so the first taps on avatars use the level from this screen's
        // creation.
        vipLevel = VipUtils.getVipType();
        // 开始刷新数据
		startRefresh();
	}

    public static class VisitorVipListAdapter extends ListAdapter<JSONVisitor.VisitorContainer> {
        public VisitorVipListAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflateItemView(R.layout.visitors_list_item, parent);
            return new ViewHolder(itemView);
        }

        public static class ViewHolder extends ItemViewHolder<VisitorContainer> {
            LinearLayout creditLayout;
            HeadView avatarImage;
            TextView ageText;
            TextView heightText;
            TextView degreeText;
            TextView salaryText;
            View unreadView;
            TextView timeText;

            /**
             * Only the avatar is registered through bindClickListener; onItemClick tells avatar
             * taps apart by R.id.avatar_image.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.creditLayout = (LinearLayout) findView(R.id.user_credit_info);
                this.avatarImage = (HeadView) findView(R.id.avatar_image);
                this.ageText = (TextView) itemView.findViewById(R.id.age);
                this.heightText = (TextView) itemView.findViewById(R.id.height);
                this.degreeText = (TextView) itemView.findViewById(R.id.degree);
                this.salaryText = (TextView) itemView.findViewById(R.id.salary);
                this.unreadView = itemView.findViewById(R.id.unread_text_visitors);
                this.timeText = (TextView) itemView.findViewById(R.id.time);
                bindClickListener(this.avatarImage);
            }

            /**
             * Binds one row; item.visitor must be non-null, and userIsOnline must be numeric text
             * because it goes through Integer.parseInt, with values above 0 showing the online
             * mark.
             */
            @Override
            public void bindView(Context context, VisitorContainer item, int pos) {
                Visitor visitor = item.visitor;

                // The name, VIP type, credit check flag and credit rating are packed into one
                // CreditBean and drawn into creditLayout.
                CreditViewUtils.CreditBean.Builder bb = new CreditViewUtils.CreditBean.Builder();
                bb.setName(visitor.name);
                bb.setVipType(visitor.vipType);
                bb.setCheckZmcredit(visitor.isCheckZmcredit);
                bb.setCreditRating(visitor.creditRating);
                CreditViewUtils.CreditBean cb = bb.build();
                CreditViewUtils.bindCreditView(creditLayout, cb);
                HeadViewWrapper.showSmall(visitor.id, avatarImage, 5);

                L.log(TAG, "method->bindView imageView: " + avatarImage.hashCode()
                        + " uid: " + visitor.id + " vipName: " + visitor.name);

                // Age and height are shown as raw numbers with units appended, so 28 and 170 show
                // as "28岁" and "170cm".
                this.ageText.setText(visitor.age + "岁");
                // 身高
                this.heightText.setText(visitor.height + "cm");
                // 学历
                this.degreeText.setText(ProfileMapUtils.getDegreeText(getContext3(), visitor.education));
                // 收入
                this.salaryText.setText(ProfileMapUtils.getIncomeRangeText(getContext3(), visitor.salary));
                if (this.unreadView != null) {
                    // An unvisited visitor gets a badge reading "1"; once markVisited sets
                    // visited, the next redraw hides it.
                    if (!visitor.visited) {
                        ((TextView) this.unreadView).setText("1");
                        this.unreadView.setVisibility(View.VISIBLE);
                    } else {
                        this.unreadView.setVisibility(View.GONE);
                    }
                }
                // 在线状态
                this.avatarImage.showOnlineStatus(Integer.parseInt(visitor.userIsOnline) > 0, 0);
                // 时间
                this.timeText.setText(visitor.prettyTime);
            }
        }
    }
    
	/**
	 * No-op for null or already-visited entries. Otherwise it flips the flag on the Visitor object
	 * held by the adapter and redraws the whole list 200 ms later, but only if the fragment still
	 * has an activity.
	 */
	public void markVisited(JSONVisitor.Visitor visitor){
		if(visitor == null || visitor.visited){
			return;
		}
		visitor.visited = true;
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				visitorAdapter.notifyDataSetChanged();
			}
		}, 200);
	}

    @Override
    public void onItemClick(View view, int position) {
        VisitorContainer item = visitorAdapter.getItem(position);
        final Visitor visitor = item.visitor;
        if(view.getId() == R.id.avatar_image) {
            // The first row's avatar always opens the profile; other rows need VIP level 7 or 8,
            // else the VIP purchase page opens. Example: level 0 tapping row 3 reaches the
            // purchase page.
            if (position == 0 || vipLevel == 8 || vipLevel == 7) {
                // Fast repeat taps are dropped so two profile pages don't open.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("user_id", visitor.id);
                bundle.putString("user_name", visitor.name);
                bundle.putString("from_index", "laifangliebiao");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            } else {
                // 开通VIP页面
                Bundle args = new Bundle();
                // Reports guide event 3 and passes the event name at index 3, so the report and
                // the purchase page's source agree.
                AnchorUtil.reportVipGuide(getActivity(), 3);
                args.putString("vipfrom", AnchorUtil.vipGuideEvents[3]);
                args.putString("title",getActivity().getString(R.string.open_vip));
                args.putString("buyfrom","svip_lastest_visitor");
                Intent it = SingleFragmentHelper.createIntentByName(getActivity(),
                        VipMemberProductFragment.class.getName(), "VipMemberProductFragment", args, null, BaseFragmentActivity.class);
                getActivity().startActivity(it);
            }
        } else {
            // The row is marked visited before navigating, so its badge is gone on return.
            markVisited(visitor);
            MessageFragment.getPostCard(visitor.id, visitor.name).navigate(getContext());
        }
    }

    @Override
    public void onLoadMore() {
        // An empty list falls back to offset "0", like a refresh, but still as a load-more.
        requestVisitors(false,
                visitorAdapter.getDataCount() > 0 ? visitorAdapter.getLastItem().visitor.visitTime : "0");
    }

    @Override
    public void onRefresh() {
        requestVisitors(true, "0");
    }

    @Override
    public boolean onBackPressed() {
        // 清除红点
        RedPointManager.getInstance().clear(RedPointActualType.VISITOR);
        // Leaving the list clears both the red point and the stored "visitor" unread count, then
        // the shared back handler decides whether the press is consumed.
        MessageDataApi.clearUnreadForTypeAsync(getActivity(), "visitor");
        return BackHandler.handleBack(getActivity(), getArguments());
    }
}
