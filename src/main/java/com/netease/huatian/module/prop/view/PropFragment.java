/*
 * Shows the user's avatar decorations and effect props in two paged grids, and hands all loading
 * and actions to a PropPresenter. It then draws whatever that presenter sends back through the
 * PropContract.View callbacks. Views are looked up when the layout is inflated. Adapters, page
 * listeners and click handlers are wired in onActivityCreated before the presenter is built and
 * started, so its callbacks find the adapters ready. Taps on grid items, mall links and buttons
 * turn into presenter calls, and results come back as layout heights, indicator pages, VIP tips,
 * equipped markers, toasts and dialogs. Launching through start can force a two-step guide dialog
 * with the "isShowGuide" argument.
 */
package com.netease.huatian.module.prop.view;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONPropAvatar;
import com.netease.huatian.jsonbean.JSONPropEffect;
import com.netease.huatian.module.prop.adapter.AvatarViewPagerAdapter;
import com.netease.huatian.module.prop.adapter.BaseGridViewPagerAdapter;
import com.netease.huatian.module.prop.adapter.EffectViewPagerAdapter;
import com.netease.huatian.module.prop.contract.PropContract;
import com.netease.huatian.module.prop.presenter.PropPresenter;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.PagerGridRv.PageIndicatorView;
import com.netease.router.annotation.RouteNode;

import java.util.List;

/**
 * 道具设置fragment
 */
@RouteNode
public class PropFragment extends BaseFragment implements PropContract.View, View.OnClickListener {

    /**
     * Wraps both grids; loading(true) hides it and loading(false) shows it again.
     */
    private LinearLayout propLayout;
    private ViewPager avatarViewPager;
    private PageIndicatorView avatarIndicator;
    private LinearLayout noAvatarLayout;
    private ViewPager effectViewPager;
    private PageIndicatorView effectIndicator;
    private LinearLayout noEffectLayout;

    private TextView vipTips;
    private Button openVipBtn;
    private TextView avatarMallTv;
    private TextView effectMallTv;
    private Button avatarGetMoreBtn;
    private Button effectGetMoreBtn;

    /**
     * Built in onActivityCreated, so bindAction and every view callback that touches them depend
     * on that having run first.
     */
    private AvatarViewPagerAdapter avatarAdapter;
    private EffectViewPagerAdapter effectAdapter;

    /**
     * Created and started in onActivityCreated and detached in onDestroyView.
     */
    private PropContract.Presenter presenter;

    /**
     * Only caches view references; onCreateViewNR calls it on the freshly inflated root, before
     * onActivityCreated reads these fields.
     */
    @Override
    public void initViews(View root) {
        propLayout = (LinearLayout) root.findViewById(R.id.prop_layout);
        avatarViewPager = (ViewPager) root.findViewById(R.id.avatar_viewpager);
        avatarIndicator = (PageIndicatorView) root.findViewById(R.id.avatar_indicator);
        noAvatarLayout = (LinearLayout) root.findViewById(R.id.no_avatar_layout);
        effectViewPager = (ViewPager) root.findViewById(R.id.effect_viewpager);
        effectIndicator = (PageIndicatorView) root.findViewById(R.id.effect_indicator);
        noEffectLayout = (LinearLayout) root.findViewById(R.id.no_effect_layout);

        vipTips = (TextView) root.findViewById(R.id.vip_tips);
        openVipBtn = (Button) root.findViewById(R.id.open_vip_btn);
        avatarMallTv = (TextView) root.findViewById(R.id.avatar_mall_tv);
        effectMallTv = (TextView) root.findViewById(R.id.effect_mall_tv);
        avatarGetMoreBtn = (Button) root.findViewById(R.id.avatar_get_more_btn);
        effectGetMoreBtn = (Button) root.findViewById(R.id.effect_get_more_btn);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.prop_fragment_layout, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.my_decor_setting));
        getActionBarHelper().setLeftIconVisible(true);
    }

    private void initAvatarLayout() {
        // The indicator starts at zero pages until updateAvatarData sets it from the adapter's
        // page count.
        avatarIndicator.setPageCount(0);
        avatarAdapter = new AvatarViewPagerAdapter(getContext());
        avatarViewPager.setAdapter(avatarAdapter);
        // Keeps the dot indicator in step with each page the user swipes to.
        avatarViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                avatarIndicator.setSelectedPage(position);
            }
        });
    }

    private void initEffectLayout() {
        // Same setup as the avatar grid: zero pages until updateEffectData fills in the real
        // count.
        effectIndicator.setPageCount(0);
        effectAdapter = new EffectViewPagerAdapter(getContext());
        effectViewPager.setAdapter(effectAdapter);
        effectViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                effectIndicator.setSelectedPage(position);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindAction calls methods on both adapters, so they must exist first, and
        // the presenter is created last so its start can call back into ready adapters.
        initAvatarLayout();
        initEffectLayout();
        bindAction();

        presenter = new PropPresenter(this);
        presenter.start();
    }

    private void bindAction() {
        avatarAdapter.setOnItemClickListener(new BaseGridViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The view type decides what a tap means: type 0 is a prop whose item is cast to
                // JSONPropAvatar and equipped, type 1 opens the mall, and any other type is
                // ignored.
                int itemType = adapter.getItemViewType(position);
                // 0: prop item, 1: mall entry
                switch (itemType) {
                    case 0:
                        JSONPropAvatar info = (JSONPropAvatar) adapter.getItem(position);
                        presenter.useAvatarDecor(info);
                        break;
                    case 1:
                        presenter.goToMall();
                        break;
                    default:
                }
            }
        });

        effectAdapter.setOnItemClickListener(new BaseGridViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int itemType = adapter.getItemViewType(position);
                // 0: prop item, 1: mall entry
                switch (itemType) {
                    case 0:
                        // Tapping an effect only calls previewEffect; onEffectChange updates the
                        // equipped marker for effects.
                        JSONPropEffect info = (JSONPropEffect) adapter.getItem(position);
                        presenter.previewEffect(info);
                        break;
                    case 1:
                        presenter.goToMall();
                        break;
                    default:
                }
            }
        });

        // All five controls share onClick, which tells them apart by object identity.
        openVipBtn.setOnClickListener(this);
        avatarMallTv.setOnClickListener(this);
        effectMallTv.setOnClickListener(this);
        avatarGetMoreBtn.setOnClickListener(this);
        effectGetMoreBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the start call in onActivityCreated, which is the only place the presenter is
        // created.
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        // Compares view references, not ids; the two mall links and both "get more" buttons all
        // lead to the mall.
        if (v == openVipBtn) {
            presenter.openVip();
        } else if (v == avatarMallTv
                || v == effectMallTv
                || v == avatarGetMoreBtn
                || v == effectGetMoreBtn) {
            presenter.goToMall();
        }
    }

    public Fragment getFragment() {
        return this;
    }

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void loading(boolean loading) {
        // Unlike reLoading and usePropLoading, which only toggle the loading indicator, this also
        // hides the whole prop area while loading.
        showLoading(loading);
        if (loading) {
            propLayout.setVisibility(View.GONE);
        } else {
            propLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reLoading(boolean loading) {
        showLoading(loading);
    }

    @Override
    public void setUserInfo(String url, int sex) {
        avatarAdapter.setImageParams(url, sex);
    }

    @Override
    public void setVipTips(boolean isMyVip) {
        // VIP users see the confirmation text and lose the open button; others see the invitation
        // text and the button.
        if (isMyVip) {
            vipTips.setText(R.string.prop_is_vip_tips);
            openVipBtn.setVisibility(View.GONE);
        } else {
            vipTips.setText(R.string.prop_open_vip_tips);
            openVipBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void avatarNoData() {
        // Empty state: the grid is swapped for the placeholder and the indicator is set to a
        // single page.
        avatarViewPager.setVisibility(View.GONE);
        noAvatarLayout.setVisibility(View.VISIBLE);
        avatarIndicator.setPageCount(1);
    }

    @Override
    public void avatarLayoutFull() {
        // Full height comes from the dimen resource; avatarLayoutLess uses half of it, so a 400px
        // dimen gives 400px here and 200px there.
        ViewGroup.LayoutParams params = avatarViewPager.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.prop_grid_view_full_height);
        avatarViewPager.setLayoutParams(params);
        Bundle args = getArguments();
        // When the fragment was launched through start with isShowGuide true, the guide opens at
        // once; otherwise checkWearGuide is called. Only the avatar layout callbacks reach this
        // check, and the effect ones never do.
        if (args != null && args.getBoolean("isShowGuide", false)) {
            showGuideDialog();
        } else {
            presenter.checkWearGuide();
        }
    }

    @Override
    public void avatarLayoutLess() {
        ViewGroup.LayoutParams params = avatarViewPager.getLayoutParams();
        // Integer division truncates, so an odd dimen such as 401px gives 200px.
        params.height = getResources().getDimensionPixelSize(R.dimen.prop_grid_view_full_height) / 2;
        avatarViewPager.setLayoutParams(params);
        Bundle args = getArguments();
        if (args != null && args.getBoolean("isShowGuide", false)) {
            showGuideDialog();
        } else {
            presenter.checkWearGuide();
        }
    }

    @Override
    public void hideAvatarIndicator(boolean hide) {
        // Maps the flag to GONE or VISIBLE; GONE also frees the indicator's space in the layout.
        int va = hide ? View.GONE : View.VISIBLE;
        avatarIndicator.setVisibility(va);
    }

    @Override
    public void effectNoData() {
        effectViewPager.setVisibility(View.GONE);
        noEffectLayout.setVisibility(View.VISIBLE);
        // Mirrors avatarNoData for the effect grid: placeholder shown and indicator set to one
        // page.
        effectIndicator.setPageCount(1);
    }

    @Override
    public void effectLayoutFull() {
        ViewGroup.LayoutParams params = effectViewPager.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.prop_grid_view_full_height);
        effectViewPager.setLayoutParams(params);
    }

    @Override
    public void effectLayoutLess() {
        ViewGroup.LayoutParams params = effectViewPager.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.prop_grid_view_full_height) / 2;
        effectViewPager.setLayoutParams(params);
    }

    @Override
    public void hideEffectIndicator(boolean hide) {
        int va = hide ? View.GONE : View.VISIBLE;
        effectIndicator.setVisibility(va);
    }

    @Override
    public void updateAvatarData(List<JSONPropAvatar> data) {
        // getCount reports the adapter's page count, and the indicator takes that as its number of
        // dots. The current page is re-selected so the highlighted dot stays right after the count
        // changes.
        avatarAdapter.setItems(data);
        avatarIndicator.setPageCount(avatarAdapter.getCount());
        avatarIndicator.setSelectedPage(avatarViewPager.getCurrentItem());
    }

    @Override
    public void updateEffectData(List<JSONPropEffect> data) {
        effectAdapter.setItems(data);
        effectIndicator.setPageCount(effectAdapter.getCount());
        effectIndicator.setSelectedPage(effectViewPager.getCurrentItem());
    }

    @Override
    public void setAdapterVip(boolean isVip) {
        // Both grids get the same VIP flag, so they always switch mode together.
        avatarAdapter.setVipMode(isVip);
        effectAdapter.setVipMode(isVip);
    }

    @Override
    public void usePropLoading(boolean loading) {
        showLoading(loading);
    }

    @Override
    public void updateDecorEquipped(Long id) {
        // A null id clears the equipped avatar decoration, and the toast wording depends on
        // whether one was equipped or removed.
        avatarAdapter.setEquippedId(id);
        if (id != null) {
            CustomToast.showThrottledShortToast(getContext(), R.string.prop_use_avatar_decor);
        } else {
            CustomToast.showThrottledShortToast(getContext(), R.string.prop_un_use_avatar_decor);
        }
    }

    /**
     * Not part of the contract; called from outside the fragment. Disabling maps to null and
     * clears the marker: (5, true) marks effect 5, and (5, false) marks none.
     */
    public void onEffectChange(long id, boolean enable) {
        Long effectId = enable ? Long.valueOf(id) : null;
        effectAdapter.setEquippedId(effectId);
    }

    /**
     * Also called from outside; asks the presenter to load the prop lists again.
     */
    public void onUpdateMyProp() {
        presenter.reload();
    }

    @Override
    public void showFailToast(String errMsg) {
        // Hides any loading indicator first, since the failure may arrive while a load or prop use
        // is still showing it.
        showLoading(false);
        CustomToast.showThrottledShortText(getContext(), errMsg);
    }

    @Override
    public void showOpenVipDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageRes(R.string.prop_open_vip_tips);
        // Confirming the dialog goes down the same openVip path as the open VIP button.
        dialog.setRightButton(R.string.open_vip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.openVip();
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    public void onOrderPayResult(boolean success, String tag) {
        // Reacts only to a successful payment tagged "prop_fragment". TextUtils.equals treats a
        // null tag as no match instead of throwing.
        if (TextUtils.equals(tag, "prop_fragment") && success) {
            presenter.onVipOpened();
        }
    }

    @Override
    public void showWearAndMallGuideDialog() {
        showGuideDialog();
    }

    private void showGuideDialog() {
        // Two-step guide: tapping the first panel hides it and shows the second, and tapping the
        // second closes the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomKeyDialog_Transparent) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                View content = View.inflate(getContext(), R.layout.view_prop_guide_dialog, null);
                setContentView(content);
                final View clFirst = content.findViewById(R.id.cl_first);
                final View clSecond = content.findViewById(R.id.cl_second);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.cl_first:
                                clFirst.setVisibility(View.GONE);
                                clSecond.setVisibility(View.VISIBLE);
                                break;
                            case R.id.cl_second:
                                dismiss();
                                break;
                            default:
                        }
                    }
                };
                clFirst.setOnClickListener(clickListener);
                clSecond.setOnClickListener(clickListener);
            }
        };
        // Because it cannot be cancelled, back or an outside tap will not close it, so the user
        // must tap through both panels.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Launches the same intent that getPropIntent builds.
     */
    public static void startPropFragment(@NonNull Activity activity) {
        activity.startActivity(getPropIntent(activity));
    }

    /**
     * Hosts this fragment in a BaseFragmentActivity with no arguments, so isShowGuide is absent
     * and the avatar layout callbacks fall back to checkWearGuide.
     */
    public static Intent getPropIntent(@NonNull Activity activity) {
        Intent intent = SingleFragmentHelper.createIntentByName(activity,
                PropFragment.class.getName(),
                "PropFragment",
                null,
                null,
                BaseFragmentActivity.class
        );
        return intent;
    }

    public static void start(@NonNull Activity activity, @NonNull boolean isShowed) {
        Bundle args = new Bundle();
        // Read back by avatarLayoutFull and avatarLayoutLess to decide whether the guide opens
        // without asking the presenter.
        args.putBoolean("isShowGuide", isShowed);
        activity.startActivity(SingleFragmentHelper.createIntentByName(activity,
                PropFragment.class.getName(), "PropFragment", args, null, BaseFragmentActivity.class));
    }
}
