/*
 * Shows a limited form of the visitor list. One request fetches up to ten visitors. The first
 * visitor fills a header card, and the rest appear only as avatar thumbnails in a grid of at most
 * nine cells. Tapping a thumbnail, or either buy button, opens the VIP purchase page.
 * onViewCreated clears the visitor counter, draws the notification toggle from a stored
 * preference, builds the avatar loader, wires the views in initViews and then calls loadData. The
 * network callback then chooses between the full layout and the empty view. Leaving through
 * handleBack clears and marks read the "visitor" message channel before handing over to the base
 * class.
 */
package com.netease.huatian.module.message;

import com.netease.huatian.net.Net;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.NetException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewLoader;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.image.ImageLoader;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.module.fate.FateCountHelper;
import com.netease.huatian.module.notification.ModuleHelper;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.StaticGridView;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.credit.CreditInfoBinder;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.List;
import com.netease.huatian.utils.ImgUtils;

/**
 * The fragment is its own grid item click listener, and every grid tap goes to the purchase page
 * whatever the position.
 */
public class NVipVisitorListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PhotoAdapter mPhotoAdapter;
    private ModuleHelper mNotifier;
    /**
     * Action id used both when adding the toggle to the action bar and when matching clicks in
     * onActionClick.
     */
    private static final int ACTION_VISITOR_NOTIFY = 0;
    private View mHeadContainerView;
    private FrameLayout mEmptyFl;

    private ImageView mAdIv;
    private TextView mNumberTv;
    private StaticGridView mStaticGridView;

    private AvatarLoader mImageFetcher;
    /**
     * Counts at or above this value are shown as "99999+". For example, a total of "100001" gives
     * 100000 after removing the header visitor, so the label reads "99999+".
     */
    public static final int MAX_SHOW_VISITOR_NUM = 100000;
    private View mTopFl;
    private View mLovingBottomRl;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.visitor_nvip_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActionBarHelper().setTitle(ResUtil.getString(R.string.visitors));
        getActionBarHelper().setBackVisible(true);

        mNotifier = new ModuleHelper(getContext());
        // Opening the list resets the visitor counter to zero.
        FateCountHelper.setVisitorCount(0);

        // The toggle icon follows the stored "settings_visit_enabled" flag, which is false when it
        // has never been set.
        setActionBarVisitorNotifyState(mNotifier.getBoolean("settings_visit_enabled", false));
        int gender = ProfileTableUtils.getGenderByUser(getActivity(), Utils.getUserId(getActivity()));
        // A gender of 1 selects the women placeholder, and any other value selects the man
        // placeholder. The decoded bitmap becomes the default image of the AvatarLoader used by
        // the grid.
        int pic =  (gender == 1 ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man);
        Bitmap bitmap = ImgUtils.decodeResourceSafe(getActivity().getResources(), pic);
        mImageFetcher = new AvatarLoader(getActivity(), bitmap);
    	// initViews must run before loadData, because the response callback uses mPhotoAdapter,
    	// mEmptyFl, mAdIv and mNumberTv.
    	initViews(view);
        loadData();
    }
    

	/**
	 * Builds the empty-state view, whose button opens the publish page. initViews adds it to
	 * mEmptyFl once, and after that only mEmptyFl's visibility changes.
	 */
	private View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.list_empty_view_with_bt, null);
		Button uploadPhotoBt = (Button)view.findViewById(R.id.upload_photo_btn);
		TextView tv = (TextView)view.findViewById(R.id.empty_tv);
		uploadPhotoBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishContentFragment.toPublishFragment(NVipVisitorListFragment.this);
			}
		});
		tv.setText(R.string.visitor_upload_photo_remind);
		return view;
	}

	private void jumpToBuyVip() {
		VipMemberProductFragment.startFromSource(getActivity(), "Visitor");
	}


	/**
	 * true sets both the top section and the bottom buy section to GONE, and false shows them.
	 * mEmptyFl is left alone, so callers set its visibility themselves.
	 */
	private void hideContent(boolean flag) {
		if (flag){
			mTopFl.setVisibility(View.GONE);
			mLovingBottomRl.setVisibility(View.GONE);
		} else {
			mTopFl.setVisibility(View.VISIBLE);
			mLovingBottomRl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call adds the action again with the icon for the given state and then sets a 10dp right
	 * margin on its view. The cast requires the action view to have MarginLayoutParams.
	 */
	private void setActionBarVisitorNotifyState(boolean enable) {
        if (getActionBarHelper() != null) {
            getActionBarHelper().addAction(ACTION_VISITOR_NOTIFY, "", enable ? R.drawable.visitor_notify_enable : R.drawable.visitor_notify_disable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getActionBarHelper().getActionView(ACTION_VISITOR_NOTIFY).getLayoutParams();
            layoutParams.setMargins(0, 0, dp2px(10), 0);
        }
    }

    @Override
    public void initViews(View rootView) {

    	getActionBarHelper().setTitle(ResUtil.getString(R.string.visitors));
        getActionBarHelper().setBackVisible(true);

        // Both buy buttons lead to the same purchase page with the source "Visitor".
        rootView.findViewById(R.id.top_buy_vip_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToBuyVip();
			}
		});

        rootView.findViewById(R.id.buy_vip_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();
            }
        });

        mTopFl = rootView.findViewById(R.id.top_fl);
        mLovingBottomRl = rootView.findViewById(R.id.loving_bottom_rl);
        // The header card is made visible only by updateHeadView.
        mHeadContainerView = rootView.findViewById(R.id.loving_nvip_header);

        mEmptyFl = (FrameLayout)rootView.findViewById(R.id.empty_fl);
        View emptyView = createEmptyView(LayoutInflater.from(getActivity()));
        mEmptyFl.addView(emptyView);

        mAdIv = (ImageView) rootView.findViewById(R.id.ad_iv);
        mNumberTv = (TextView) rootView.findViewById(R.id.number_tv);
        mStaticGridView = (StaticGridView)rootView.findViewById(R.id.photo_gv);
        // The adapter starts empty and is filled only by loadData.
        mPhotoAdapter = new PhotoAdapter();
        mStaticGridView.setAdapter(mPhotoAdapter);
        mStaticGridView.setOnItemClickListener(this);
    }

    /**
     * Fills the header card for one visitor; a null visitor leaves the card as it was. The
     * HeadViewBean is stored under the visitor id before HeadViewLoader.loadHead is called, and
     * loadHead receives only that id.
     */
    private void updateHeadView(final JSONVisitor.Visitor visitor) {
        if (visitor != null) {
            HeadViewBean bean = new HeadViewBean(visitor.avatar, visitor.avatarBox, visitor.sex);
            HeadDataMonitorHelper.getInstance().putHeadViewBean(visitor.id, bean);

            mHeadContainerView.setVisibility(View.VISIBLE);
            CreditInfoBinder.bind((LinearLayout) mHeadContainerView.findViewById(R.id.user_credit_info),
                    new CreditInfoBinder.CreditInfo.Builder().setName(visitor.name).setVipType(visitor.vipType).setZmCreditChecked(visitor
                            .isCheckZmcredit).setCreditRating(visitor.creditRating).build());
            HeadView imageView = (HeadView)mHeadContainerView.findViewById(R.id.avatar_image);
            HeadViewLoader.loadHead(visitor.id, imageView, 5);

            L.info(TAG, "method->bindView imageView: " + imageView
                    .hashCode() + " uid: " + visitor.id + " vipName: " + visitor.name);

            // A tap on the avatar opens the visitor's profile with the user id, the name and the
            // source tag "laifangliebiao".
            imageView.setOnClickListener(new View.OnClickListener() {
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

            ((TextView) mHeadContainerView.findViewById(R.id.age)).setText(visitor.age + "岁");
            ((TextView) mHeadContainerView.findViewById(R.id.height)).setText(visitor.height + "cm");
            ((TextView) mHeadContainerView.findViewById(R.id.degree)).setText(ProfileMapUtils.getDegreeText
                    (getActivity(), visitor.education));
            ((TextView) mHeadContainerView.findViewById(R.id.salary)).setText(ProfileMapUtils.getIncomeRangeText
                    (getActivity(), visitor.salary));
            // The unread badge is optional. When it exists, it shows "1" for a visitor not yet
            // visited and is hidden otherwise.
            View unreadView = mHeadContainerView.findViewById(R.id.unread_text_visitors);
            if (unreadView != null) {
                if (!visitor.visited) {
                    TextView textView = (TextView) unreadView;
                    textView.setText("1");
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            }
            // Any value above zero counts as online. For example, "2" gives true and "0" gives
            // false.
            boolean is = Integer.parseInt(visitor.userIsOnline) > 0;
            imageView.setOnline(is, 0);
            ((TextView)mHeadContainerView.findViewById(R.id.time)).setText((visitor.prettyTime));
        }
    }

	/**
	 * Always requests the first page: pageSize 10, cursor "0", and markRead "1".
	 */
	private void loadData() {
		Net.executeAsync(new NetApi<JSONVisitor>() {

			@Override
			protected void onSuccess(JSONVisitor response) {
				// The response can arrive after the activity is no longer usable; in that case
				// nothing is touched.
				if (Utils.isActivityUnusable(getActivity())){
					return;
				}
				if (response != null && response.visitors != null) {
				    // With more than one visitor, index 0 fills the header and the rest fill the
				    // grid. For example, 10 visitors give subList(1, 10), which is 9 grid items,
				    // exactly the grid cap.
				    if (response.visitors.size() > 1) {
                        updateHeadView(response.visitors.get(0).visitor);
                        // subList is a view of the response list; addAll copies its elements into
                        // the adapter's own list.
                        List<JSONVisitor.VisitorContainer> containers = response.visitors.subList(1, response.visitors.size());
                        mPhotoAdapter.addVisitors(containers,true);
                        mPhotoAdapter.notifyDataSetChanged();
                        hideContent(false);

                        mPhotoAdapter.notifyDataSetChanged();
                        ImageLoader.getInstance().display(Utils.httpsToHttp(response.vipPrivilegeImageUrl), mAdIv);

                        // The header visitor is removed from the count, so a totalSize of "25"
                        // shows "24人". A value that cannot be parsed is logged and leaves the
                        // number at 0.
                        int number = 0;
                        try {
                            number = Integer.valueOf(response.totalSize) - 1;
                        } catch (NumberFormatException e) {
                            L.error(e);
                        }
                        String countText = String.valueOf(number);
                        if (number >= MAX_SHOW_VISITOR_NUM) {
                            countText = "99999+";
                        }
                        mNumberTv.setText(countText + "人");
                    } else if (response.visitors.size() > 0) {
				        updateHeadView(response.visitors.get(0).visitor);
                        hideContent(true);
                        mEmptyFl.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyFl.setVisibility(View.VISIBLE);
                        hideContent(true);
                    }
				} else {
                    mEmptyFl.setVisibility(View.VISIBLE);
                    hideContent(true);
                }
			}

			@Override
			protected boolean onError(NetException error) {
				if (Utils.isActivityUnusable(getActivity())){
					return true;
				}
				if (!TextUtils.isEmpty(error.getApiErrorMessage())) {
					ToastUtils.showLongToast(getActivity(), error.getApiErrorMessage());
				} else {
					ToastUtils.showLongToastRes(getActivity(), R.string.common_error);
				}
				return true;
			}
		}.addParam("pageSize", String.valueOf(10))
		.addParam("markRead", "1")
		.addParam("cursor", "0")
		.setUrl(ApiUrls.VISITOR_LIST));
	};
	
	/**
	 * Grid adapter that keeps its own list of visitor containers. Items have no data object and no
	 * id.
	 */
	class PhotoAdapter extends BaseAdapter{
		private List<JSONVisitor.VisitorContainer> visitors = new ArrayList<>();

		/**
		 * isRefresh true clears the list before appending; false only appends.
		 */
		public void addVisitors(List<JSONVisitor.VisitorContainer> circles, boolean isRefresh){
			if (isRefresh){
				visitors.clear();
			}
			visitors.addAll(circles);
		}

		@Override
		public int getCount() {
            int size = visitors.size();
            // The grid never shows more than 9 cells. For example, 12 visitors give 9 cells and 4
            // visitors give 4 cells.
            return size <= 9 ? size : 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell view is reused, and only its avatar image is set again.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_photo_item, null);
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.civ);

			JSONVisitor.VisitorContainer visitor = visitors.get(position);
			// A null container or null visitor skips the avatar load for that cell.
			if (visitor != null && visitor.visitor != null) {
				mImageFetcher
				.loadAvatar(visitor.visitor.avatar, imageView, true, true);
			}
			
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		jumpToBuyVip();
	}

	@Override
	public void onActionClick(int resId, int iconType) {
        // Only the notification toggle action is handled; other ids do nothing.
        switch (resId) {
        case ACTION_VISITOR_NOTIFY:
            if (getContext() != null) {
                // Inverts the stored flag, shows the matching toast, saves the new value and
                // redraws the icon. For example, a stored false gives enable = true, the "enabled"
                // toast and the enabled icon.
                boolean enable = !mNotifier.getBoolean("settings_visit_enabled", false);
                ToastUtils.showToast(getContext(), enable ? R.string.visitor_notify_enable_toast : R.string
                        .visitor_notify_disable_toast);
                mNotifier.putBoolean("settings_visit_enabled", enable);
                setActionBarVisitorNotifyState(enable);
            }
            break;
        }
	}

	@Override
    public void onBackClick() {
        // The base back action runs only when handleBack returns false.
        L.info("onBackClick", "onBackClick");
        boolean ret = handleBack();
        if (!ret) {
            super.onBackClick();
        }
    }

    @Override
    public boolean handleBack() {
		// Clears the unread count for the "visitor" channel, marks it read and passes -1 to
		// updateUnreadCount before returning the base result.
		String channel = "visitor";
        MessageCountUtil.clearUnreadCount(getActivity(), channel);
        MessageCountUtil.markRead(getActivity(), channel);
        MessageCountUtil.updateUnreadCount(getActivity(), -1);
        return super.handleBack();
    }

}
