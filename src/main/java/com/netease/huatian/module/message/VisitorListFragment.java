/*
 * Shows the visitor list as a paged list on top of BaseHTListFragment. Each refresh or load-more
 * requests ten visitors with a cursor, passes them to addData and finishes loading with whether
 * the page had data. A refresh always sends cursor "0", and a load-more sends the visitTime of the
 * last loaded item. bindView fills each row and decides where an avatar tap leads, based on the
 * row position and a value from the local profile table. Tapping a row opens a chat with that
 * visitor, and a header text above the list shows the total visitor count. Back from either the
 * action bar or the system button clears the "visitor" unread state through handleBack.
 */
package com.netease.huatian.module.message;

import com.netease.huatian.net.Net;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.NetException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseHTListFragment;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewLoader;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.fate.FateCountHelper;
import com.netease.huatian.module.notification.ModuleHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.sfmsg.DelayedTaskRunner;
import com.netease.huatian.view.HTListView;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.credit.CreditInfoBinder;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.base.NumberUtils;

/**
 * 访客列表
 */

public class VisitorListFragment extends BaseHTListFragment<JSONVisitor.VisitorContainer>
		implements AdapterView.OnItemClickListener, OnBackPressedListener {
    /**
     * Reads and writes the same "settings_visit_enabled" flag for the notification toggle.
     */
    private ModuleHelper mNotifier;
    private static final int ACTION_VISITOR_NOTIFY = 0;
	/**
	 * Created in addHeadViewHook and hidden until a response reports a total above zero.
	 */
	private TextView mVipHeadTv;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.visitors));
		getActionBarHelper().setBackVisible(true);
		// Load-more mode. Row clicks come to onItemClick, where positions include the header view.
		setHTListViewMode(HTListView.Mode.LOAD_MORE);
		getHTListView().setOnItemClickListener(this);

        mNotifier = new ModuleHelper(getContext());
        // Opening the list resets the visitor counter to zero.
        FateCountHelper.setVisitorCount(0);

        setActionBarVisitorNotifyState(mNotifier.getBoolean("settings_visit_enabled", false));
    }

	@Override
	protected void addHeadViewHook(ListView listView) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The header added here shifts every list position by one, which onItemClick corrects for
		// using getHeaderViewsCount.
		View headView = inflater.inflate(R.layout.vip_visit_text_layout, null);
		mVipHeadTv = (TextView) headView.findViewById(R.id.vip_header_text);
		mVipHeadTv.setVisibility(View.GONE);
		listView.addHeaderView(headView);
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.list_empty_view_with_bt, null);
		Button uploadPhotoBt = (Button)view.findViewById(R.id.upload_photo_btn);
		TextView tv = (TextView)view.findViewById(R.id.empty_tv);
		uploadPhotoBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishContentFragment.toPublishFragment(VisitorListFragment.this);
			}
		});
		tv.setText(R.string.loved_upload_photo_remind);
		return view;
	}

	@Override
	protected void onDoRefresh() {
		// A refresh always starts from cursor "0".
		loadData(true, "0");
	}

	@Override
	protected void onDoLoadMore() {
		int size = getDataSize();
		// The next page starts after the last loaded item's visitTime. An empty list falls back to
		// "0".
		String cursor = size > 0 ? ((JSONVisitor.VisitorContainer)getItemData(size - 1)).visitor.visitTime : "0";
		loadData(false, cursor);
	}

	@Override
	protected int[] getLayoutIds() {
		return new int[] { R.layout.visitors_list_item };
	}

	@Override
	protected void bindView(View view, int position, JSONVisitor.VisitorContainer data) {
		final JSONVisitor.Visitor visitor = data.visitor;
		// The profile value under key 44 is parsed as an int, and 0 is used when it cannot be
		// parsed. It is read again every time a row is bound.
		int vipName = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(getActivity(), 44), 0);
		CreditInfoBinder.bind((LinearLayout) view.findViewById(R.id.user_credit_info),
				new CreditInfoBinder.CreditInfo.Builder()
						.setName(visitor.name)
						.setVipType(visitor.vipType)
						.setZmCreditChecked(visitor.isCheckZmcredit)
						.setCreditRating(visitor.creditRating)
						.build());
		HeadView icon = (HeadView)view.findViewById(R.id.avatar_image);
		HeadViewLoader.loadHead(visitor.id, icon, 5);
		L.info(TAG, "method->bindView imageView: " + icon
                .hashCode() + " uid: " + visitor.id + " vipName: " + visitor.name);

		// Position 0, or a vipName of 7 or 8, opens the visitor's profile; every other case opens
		// the purchase page. For example, position 3 with vipName 0 goes to purchase, and position
		// 0 always goes to the profile.
		if (position != 0 && vipName != 8 && vipName != 7) {
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Reports vip guide event 3 and passes the event name at the same index, along
					// with the page title.
					AnchorUtil.reportVipGuide(getActivity(), 3);
					bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[3]);
					bundle.putString("title", getActivity().getString(R.string.open_vip));
					Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment
							.class.getName(), "VipMemberProductFragment", bundle, null,
							BaseFragmentActivity.class);
					getActivity().startActivity(intent);
				}
			});
		} else {
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", visitor.id);
					bundle.putString("user_name", visitor.name);
					bundle.putString("from_index", "laifangliebiao");
					Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment
							.class.getName(), "NewProfileFragment", bundle, null,
							BaseFragmentActivity.class);
					getActivity().startActivity(intent);
				}
			});
		}
		((TextView)view.findViewById(R.id.age)).setText(visitor.age + "岁");
        ((TextView)view.findViewById(R.id.height)).setText(visitor.height + "cm");
		((TextView)view.findViewById(R.id.degree)).setText(ProfileMapUtils.getDegreeText(getActivity(), visitor.education));
		((TextView)view.findViewById(R.id.salary)).setText(ProfileMapUtils.getIncomeRangeText(getActivity(),visitor.salary));
        // Optional unread badge: shows "1" for a visitor not yet visited and is hidden otherwise.
        View unreadView = view.findViewById(R.id.unread_text_visitors);
        if (unreadView != null) {
            if (!visitor.visited) {
                TextView textView = (TextView) unreadView;
                textView.setText("1");
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
        // Any userIsOnline value above zero marks the avatar as online.
        boolean is = Integer.parseInt(visitor.userIsOnline) > 0;
        icon.setOnline(is, 0);
        ((TextView)view.findViewById(R.id.time)).setText((visitor.prettyTime));

    }

	@Override
	public void onActionClick(int resId, int iconType) {
		switch (resId) {
        case ACTION_VISITOR_NOTIFY:
            if (getContext() != null) {
                boolean enable = !mNotifier.getBoolean("settings_visit_enabled", false);
                ToastUtils.showToast(getContext(), enable ? R.string.visitor_notify_enable_toast : R.string
                        .visitor_notify_disable_toast);
                mNotifier.putBoolean("settings_visit_enabled", enable);
                setActionBarVisitorNotifyState(enable);
            }
            break;
		}
	}

	/**
	 * When isRefresh is true, the cursor argument is ignored and "0" is sent.
	 */
	private void loadData(final boolean isRefresh, String cursor) {
		Net.executeAsync(new NetApi<JSONVisitor>() {

			@Override
			protected void onSuccess(JSONVisitor response) {
				// hasData is true only for a non-null, non-empty visitors list, and it is what
				// finishLoading receives.
				boolean hasData = false;
				if (response != null) {
					hasData = response.visitors != null && !response.visitors.isEmpty();
					// addData receives the list together with isRefresh, even when the list is
					// null.
					addData(response.visitors, isRefresh);
					if (null != response.visitors) {
						for (int i = 0; i < response.visitors.size(); i++) {
							JSONVisitor.VisitorContainer visitor = response.visitors.get(i);
							// Null containers are skipped. Each other visitor's avatar data is
							// stored under its id, which is the only key bindView later gives
							// HeadViewLoader.loadHead.
							if (null != visitor) {
								JSONVisitor.Visitor match = visitor.visitor;
								HeadViewBean bean = new HeadViewBean(match.avatar, match.avatarBox, match.sex);
								HeadDataMonitorHelper.getInstance().putHeadViewBean(match.id, bean);
							}
						}
					}
				}
				// A null response or a non-numeric total is caught here and leaves totalSize at 0,
				// which hides the header text.
				int totalSize = 0;
				try {
					totalSize = Integer
							.parseInt(response.totalSize);
				} catch (Exception e) {
					L.error(e);
				}
				if (null != mVipHeadTv){
					if (totalSize > 0) {
						mVipHeadTv.setVisibility(View.VISIBLE);
						String countText = String.valueOf(totalSize);
						// The threshold here is strictly greater than: 100000 shows as "100000",
						// and 100001 shows as "99999+".
						if (totalSize > 100000) {
							countText = "99999+";
						}
						String headerText = getString(R.string.vip_visitor_header_string,
								countText);
						mVipHeadTv.setText(headerText);
					} else {
						mVipHeadTv.setVisibility(View.GONE);
					}
				}

				finishLoading(hasData);
			}

			@Override
			protected boolean onError(NetException error) {
				// Loading is finished with true before the base error handling, whose result is
				// returned.
				finishLoading(true);
				return super.onError(error);
			}
		}.addParam("pageSize", String.valueOf(10))
		.addParam("markRead", "1")
		.addParam("cursor", isRefresh ? "0" : cursor)
		.setUrl(ApiUrls.VISITOR_LIST));
	};

    private void setActionBarVisitorNotifyState(boolean enable) {
        if (getActionBarHelper() != null) {
            getActionBarHelper().addAction(ACTION_VISITOR_NOTIFY, "", enable ? R.drawable.visitor_notify_enable : R.drawable.visitor_notify_disable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getActionBarHelper().getActionView(ACTION_VISITOR_NOTIFY).getLayoutParams();
            layoutParams.setMargins(0, 0, dp2px(10), 0);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerSize = getHTListView().getHeaderViewsCount();
		// Header taps give a negative pos and are ignored, as are positions past the data.
		int pos = position - headerSize;
		if (pos >= 0 && pos < getDataSize()) {
			JSONVisitor.Visitor visitor = ((JSONVisitor.VisitorContainer)getItemData(pos)).visitor;
			// The item is marked visited before the chat opens, which receives friend_id and
			// friend_name.
			updateVisiteStateLater(pos);

			Bundle bundler = new Bundle();
			bundler.putString("friend_id", visitor.id);
			bundler.putString("friend_name", visitor.name);
			startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
					MessageFragment.class.getName(), "MessageFragment", bundler, null,
					MessageActivity.class));
		}
	}

	/**
	 * Sets the visited flag only on the in-memory item, and only if it was unvisited. The list is
	 * redrawn 200 ms later if the fragment is still attached to an activity.
	 */
	public void updateVisiteStateLater(int position) {
		JSONVisitor.Visitor visitor = ((JSONVisitor.VisitorContainer) getItemData(position)).visitor;
		if (visitor != null && !visitor.visited) {
			visitor.visited = true;
			DelayedTaskRunner.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						notifyDataSetChange();
					}
				}
			}, 200);
		}
	}

	@Override
	public void onBackClick() {
		L.info("onBackClick", "onBackClick");
		boolean ret = handleBack();
		if (!ret) {
			super.onBackClick();
		}
	}

	@Override
	public boolean onBackPressed() {
		L.info("onBackPressed", "onBackPressed");
		return handleBack();
	}

	@Override
	public boolean handleBack() {
		// Clears and marks read the "visitor" channel and passes -1 to updateUnreadCount before
		// returning the base result.
		String channel = "visitor";
		MessageCountUtil.clearUnreadCount(getActivity(), channel);
		MessageCountUtil.markRead(getActivity(), channel);
		MessageCountUtil.updateUnreadCount(getActivity(), -1);
		return super.handleBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
