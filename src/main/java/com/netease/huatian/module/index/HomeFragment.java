package com.netease.huatian.module.index;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.CustomViewPager;
import com.netease.huatian.view.FragmentTabHost;

/**
 * The home tab: the recommend list and the nearby people list as two pages under the action
 * bar's page indicator. The pages report back through setListListener.
 */
public class HomeFragment extends BaseFragment implements OnBackPressedListener, FragmentTabHost.ITabPager {

    private static final int RECOMMEND_PAGE = 0;
    private static final int NEARBY_PAGE = 1;

    private FragAdapter mPagerAdapter;
    private CustomViewPager mViewPager;
    private RecommendFragment mRecommendFragment;
    private NearByPeopleFragment mNearByPeopleFragment;

    /**
     * Tells the user that following needs a VIP level; the button opens the VIP products.
     */
    public static void followUpgrade(final Context context, int code, String message) {
        followUpgrade(context, code, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VipMemberProductFragment.startWithBuyFrom(context, "follow_upgrade", null, "svip_like_count");
            }
        });
    }

    /**
     * Shows the server's message for a follow refused with code (421 open VIP, 422 upgrade VIP,
     * 423 and 602 limits); listener runs on the confirm button.
     */
    public static void followUpgrade(Context context, int code, String message,
                                     DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(code == 422 ? R.string.upgrade_vip : R.string.open_vip, listener);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerAdapter = new FragAdapter(getChildFragmentManager());
        mRecommendFragment = new RecommendFragment();
        mRecommendFragment.setListListener(this);
        mPagerAdapter.addFragment(mRecommendFragment);
        mNearByPeopleFragment = new NearByPeopleFragment();
        mNearByPeopleFragment.setListListener(this);
        mPagerAdapter.addFragment(mNearByPeopleFragment);
    }

    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout root, Bundle savedInstanceState) {
        View view = onCreateViewNR(inflater, root, savedInstanceState);
        if (null != view) {
            root.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_action_bar_layout, root, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_fragment, root, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View v) {
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);
        getActionBarHelper().setTitleVisible(false);
        getActionBarHelper().setViewPager(mViewPager);
    }

    private int getCurrentPage() {
        return mViewPager == null ? RECOMMEND_PAGE : mViewPager.getCurrentItem();
    }

    public boolean isRecommendPage() {
        return getCurrentPage() == RECOMMEND_PAGE;
    }

    public boolean isNearByPage() {
        return getCurrentPage() == NEARBY_PAGE;
    }

    /**
     * Refreshes the page that is showing.
     */
    @Override
    public void onRefresh(int which) {
        if (isNearByPage()) {
            mNearByPeopleFragment.onRefresh(which);
        } else {
            mRecommendFragment.onRefresh(which);
        }
    }

    /**
     * A page scrolled back to its top (up) shows the action bar again.
     */
    public void onScrollDirection(boolean up) {
        if (mActionBarView != null) {
            mActionBarView.setVisibility(up ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offers the photo upload on the recommend page; false when another page is showing.
     */
    public boolean showUploadPhotoDialog() {
        if (!isRecommendPage() || !mRecommendFragment.isAdded()) {
            return false;
        }
        mRecommendFragment.showUploadPhotoDialog();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        Fragment page = mPagerAdapter.getItem(getCurrentPage());
        return page instanceof OnBackPressedListener && ((OnBackPressedListener) page).onBackPressed();
    }

    @Override
    public void setCurrentPage(int page) {
        if (mViewPager != null && mViewPager.getAdapter().getCount() > page) {
            mViewPager.setCurrentItem(page);
        }
    }
}
