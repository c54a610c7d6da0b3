/*
 * Shows the dress-up mall landing page: two swipeable grids, one of avatar frames and one of
 * effects, each with a page indicator kept in step with its pager. MallPresenter fills both
 * sections and shapes them through view hooks that set pager height (full or half), hide the
 * indicators, mark a section as empty and toggle the loading state. MallAvatarCommonPresenter
 * handles the avatar detail dialog and purchase, and MallEffectCommonPresenter handles effect
 * previews. The section titles open the full list screens, and the action-bar button opens
 * PropFragment. Payment results and resumes feed the same debt-retry path used by the avatar list
 * screen.
 */
package com.netease.huatian.module.prop.view;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.prop.adapter.BaseGridViewPagerAdapter;
import com.netease.huatian.module.prop.adapter.MallAvatarPagerAdapter;
import com.netease.huatian.module.prop.adapter.MallEffectPagerAdapter;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.prop.contract.MallContract;
import com.netease.huatian.module.prop.contract.MallEffectCommonContract;
import com.netease.huatian.module.prop.presenter.MallAvatarCommonPresenter;
import com.netease.huatian.module.prop.presenter.MallEffectCommonPresenter;
import com.netease.huatian.module.prop.presenter.MallPresenter;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.view.PagerGridRv.PageIndicatorView;
import com.netease.router.annotation.RouteNode;

import java.util.List;

/**
 * <p>desc: 装扮商城</p>
 */
@RouteNode
public class MallFragment extends BaseFragment implements MallContract.View{
    private static final String TAG = "MallFragment";

    private ViewPager avatarViewPager;
    private PageIndicatorView avatarIndicator;
    private MallAvatarPagerAdapter avatarAdapter;
    private ViewPager effectViewPager;
    private PageIndicatorView effectIndicator;
    /**
     * The whole content container. loading hides it while data is being fetched.
     */
    private LinearLayout mallLayout;
    /**
     * The latest avatar detail dialog. Buy callbacks reach its btn_buy through this field, and
     * onDestroyView closes it. It is not cleared on dismissal.
     */
    private Dialog avatarDetailDialog;
    private TextView avatarMallTv;
    private TextView effectMallTv;
    private MallEffectPagerAdapter effectAdapter;

    private MallContract.Presenter presenter;
    private MallAvatarCommonContract.Presenter avatarCommonPresenter;
    private MallEffectCommonContract.Presenter effectCommonPresenter;


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        mallLayout = (LinearLayout) view.findViewById(R.id.mall_layout);
        avatarViewPager = view.findViewById(R.id.avatar_viewpager);
        avatarIndicator = view.findViewById(R.id.avatar_indicator);
        effectViewPager = view.findViewById(R.id.effect_viewpager);
        effectIndicator = view.findViewById(R.id.effect_indicator);
        avatarMallTv = view.findViewById(R.id.avatar_mall_tv);
        effectMallTv = view.findViewById(R.id.effect_mall_tv);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both pager adapters must exist before bindAction attaches listeners to them, and before
        // any presenter starts calling update and setUserInfo.
        initAvatarLayout();
        initEffectLayout();
        bindAction();
        presenter = new MallPresenter(this);
        presenter.start();
        avatarCommonPresenter = new MallAvatarCommonPresenter(this);
        avatarCommonPresenter.start();
        effectCommonPresenter = new MallEffectCommonPresenter(this);
        effectCommonPresenter.start();
    }

    private void initAvatarLayout() {
        // The indicator starts with zero pages until updateAvatarData supplies a real count.
        avatarIndicator.setPageCount(0);
        avatarAdapter = new MallAvatarPagerAdapter(getContext());
        avatarViewPager.setAdapter(avatarAdapter);
        // Keeps the indicator dot in step with the swiped page.
        avatarViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                avatarIndicator.setSelectedPage(position);
            }
        });
    }

    private void initEffectLayout() {
        effectIndicator.setPageCount(0);
        effectAdapter = new MallEffectPagerAdapter(getContext());
        effectViewPager.setAdapter(effectAdapter);
        effectViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                effectIndicator.setSelectedPage(position);
            }
        });
    }

    private void bindAction() {
        avatarMallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section titles only delegate to the presenter, which handles navigation to
                // the full list screens.
                presenter.goToAvatarList();
            }
        });
        effectMallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goToEffectList();
            }
        });
        avatarAdapter.setOnItemClickListener(new BaseGridViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v,int position) {
                // The item is read from the adapter passed into the callback, not from
                // avatarAdapter, and is cast to JSONMallProp.
                JSONMallProp jsonMallProp = (JSONMallProp) adapter.getItem(position);
                avatarCommonPresenter.showAvatarDetail(jsonMallProp);
            }
        });
        effectAdapter.setOnItemClickListener(new BaseGridViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v,int position) {
                JSONMallProp jsonMallProp = (JSONMallProp) adapter.getItem(position);
                effectCommonPresenter.previewEffect(jsonMallProp);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.mall_name));
        // Adds the single action-bar button at index 0. onActionClick responds to it.
        getActionBarHelper().addActionButtonText(0, "设定");
        getActionBarHelper().setLeftIconVisible(true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
        avatarCommonPresenter.detach();
        effectCommonPresenter.detach();
        if (avatarDetailDialog != null) {
            avatarDetailDialog.dismiss();
        }
    }

    @Override
    public void hideEffectIndicator(boolean hide) {
        // GONE removes the indicator from the layout entirely instead of leaving blank space.
        int visibility = hide ? View.GONE : View.VISIBLE;
        effectIndicator.setVisibility(visibility);

    }

    @Override
    public void hideAvatarIndicator(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        avatarIndicator.setVisibility(visibility);
    }

    @Override
    public void avatarLayoutLess() {
        ViewGroup.LayoutParams layoutParams = avatarViewPager.getLayoutParams();
        // Half of the full-grid height. For example, a 401 px dimension gives 200 px, because
        // integer division drops the odd pixel.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mall_grid_view_full_height)/2;
        avatarViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void avatarLayoutFull() {
        ViewGroup.LayoutParams layoutParams = avatarViewPager.getLayoutParams();
        // Restores the full dimension, which undoes avatarLayoutLess.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mall_grid_view_full_height);
        avatarViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void avatarNoData() {
        // Hides the pager for an empty section but sets the indicator to one page rather than
        // zero. hideAvatarIndicator controls whether that indicator is visible at all.
        avatarViewPager.setVisibility(View.GONE);
        avatarIndicator.setPageCount(1);
    }

    @Override
    public void effectLayoutLess() {
        ViewGroup.LayoutParams layoutParams = effectViewPager.getLayoutParams();
        // Same halving as the avatar section, using the shared full-height dimension.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mall_grid_view_full_height)/2;
        effectViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void effectLayoutFull() {
        ViewGroup.LayoutParams layoutParams = effectViewPager.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mall_grid_view_full_height);
        effectViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void effectNoData() {
        // Mirrors avatarNoData for the effects section.
        effectViewPager.setVisibility(View.GONE);
        effectIndicator.setPageCount(1);
    }

    @Override
    public void updateAvatarData(List<JSONMallProp> avatarList) {
        // The page count comes from the adapter after the new items are set. The selected dot is
        // then reset to the pager's current page so the indicator matches what is on screen.
        avatarAdapter.setItems(avatarList);
        avatarIndicator.setPageCount(avatarAdapter.getCount());
        avatarIndicator.setSelectedPage(avatarViewPager.getCurrentItem());
    }

    @Override
    public void updateEffectData(List<JSONMallProp> effectList) {
        effectAdapter.setItems(effectList);
        effectIndicator.setPageCount(effectAdapter.getCount());
        effectIndicator.setSelectedPage(effectViewPager.getCurrentItem());
    }

    @Override
    public void showAvatarDialog(JSONMallProp mallProp, JSONMallDetail mallDetail, String avatarNul,int sex) {
        // The spinner is cleared first, so a request that is dropped because a dialog is already
        // showing still ends the loading state.
        showLoading(false);
        if (avatarDetailDialog != null && avatarDetailDialog.isShowing()) {
            return;
        }
        // VIP mode on the avatar pager stays on only while the dialog is open. The dismiss
        // listener turns it off for every kind of dismissal.
        avatarAdapter.setVipMode(true);
        avatarDetailDialog = DialogUtil.createMallDetailDialog(getContext(), mallProp, mallDetail, avatarNul, sex, avatarCommonPresenter);
        avatarDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                avatarAdapter.setVipMode(false);
            }
        });
        avatarDetailDialog.show();
    }

    @Override
    public void buyingLoading() {
        showLoading(true);
        if (avatarDetailDialog != null) {
            // Shows the in-progress label on the buy button; buyFail puts the normal label back.
            Button buyButton = avatarDetailDialog.findViewById(R.id.btn_buy);
            buyButton.setText(R.string.prop_buying);
        }
    }

    @Override
    public void buySuccess() {
        showLoading(false);
        if (avatarDetailDialog != null) {
            avatarDetailDialog.dismiss();
        }
        // Shown even if no dialog exists.
        CustomToast.showToastImmediately(getContext(),R.string.prop_avatar_buy_success);
    }

    @Override
    public void buyFail() {
        showLoading(false);
        if (avatarDetailDialog != null) {
            Button buyButton = avatarDetailDialog.findViewById(R.id.btn_buy);
            buyButton.setText(R.string.prop_buy);
        }
    }

    @Override
    public void showFailToast(String msg) {
        showLoading(false);
        CustomToast.showThrottledShortText(getContext(),msg);
    }

    @Override
    public void reLoading(boolean show) {
        showLoading(show);
    }

    @Override
    public void loading(boolean show) {
        // The spinner and the content are toggled together, so the two sections are never visible
        // while loading.
        showLoading(show);
        if (show) {
            mallLayout.setVisibility(View.GONE);
        } else {
            mallLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume lets the presenter replay a purchase that onPayResult marked for retry.
        avatarCommonPresenter.retryBuy();
    }

    @Override
    public void setUserInfo(String myAvatar, int sex) {
        avatarAdapter.setImageParams(myAvatar, sex);
    }

    @Override
    public void onActionClick(int mode, int position) {
        super.onActionClick(mode, position);
        // Ignores mode and position, because the only action button added opens the prop screen.
        PropFragment.startPropFragment(getActivity());
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Failed payments and any source other than "MALL_PROP_DEBT" are ignored. When the fragment is
     * resumed the retry runs now; otherwise it waits for onResume.
     */
    public void onPayResult(boolean result, String payFrom) {
        L.log(TAG, "method->onPayResult result: " + result + " payFrom: " + payFrom);
        if (!result) {
            return;
        }
        if ("MALL_PROP_DEBT".equals(payFrom)) {
            avatarCommonPresenter.markRetryBuy();
            if(isResumed()){
                avatarCommonPresenter.retryBuy();
            }

        }
    }

    public static void startMallFragment(@NonNull Activity activity) {
        // Opens the mall in BaseFragmentActivity with no argument bundle.
        Intent intent = SingleFragmentHelper.createIntentByName(activity, MallFragment.class.getName(),"MallFragment",null, null, BaseFragmentActivity.class);
        activity.startActivity(intent);
    }
}
