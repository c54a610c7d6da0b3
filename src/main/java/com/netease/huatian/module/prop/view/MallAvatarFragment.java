/*
 * Shows purchasable avatar frames in a three-column grid and serves as the view for two
 * presenters. MallAvatarPresenter fills the grid through updateAvatarData.
 * MallAvatarCommonPresenter turns a tapped cell into showAvatarDialog and then drives the purchase
 * through buyingLoading, buySuccess, buyFail and showFailToast, which update the dialog's buy
 * button and the loading indicator. Both presenters are created in onActivityCreated after the
 * adapter exists and are detached in onDestroyView. A successful debt payment reported to
 * onPayResult marks a purchase retry, which is replayed at once if the fragment is resumed or else
 * on the next onResume.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.prop.adapter.MallAvatarAdapter;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.prop.contract.MallAvatarContract;
import com.netease.huatian.module.prop.presenter.MallAvatarCommonPresenter;
import com.netease.huatian.module.prop.presenter.MallAvatarPresenter;
import com.netease.huatian.module.prop.utils.DialogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * <p>desc: 装饰框商城</p>
 */
public class MallAvatarFragment extends BaseFragment implements MallAvatarContract.View{
    private static final String TAG = "MallAvatarFragment";

    /**
     * Argument keys written by startMallAvatarFragment. The stored key for the list is
     * "AVATAR_LIST", not the constant's name, so readers must use the constant rather than a
     * literal.
     */
    public static final String AVATAR_BOX_LIST     = "AVATAR_LIST";
    public static final String AVATAR_URL          = "AVATAR_URL";
    public static final String SEX                 = "SEX";

    private RecyclerView recyclerView;
    private MallAvatarAdapter avatarAdapter;
    private MallAvatarContract.Presenter presenter;
    private MallAvatarCommonContract.Presenter avatarCommonPresenter;
    /**
     * The most recently created detail dialog. It is kept so the buy callbacks can relabel its
     * btn_buy button and so onDestroyView can close it. It is not cleared after dismissal, so a
     * non-null value does not mean it is showing.
     */
    private Dialog avatarDetailDialog;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prop_grid_rv, container, false);
        // recyclerView must be bound here, because initAvatarLayout in onActivityCreated sets its
        // layout manager and adapter.
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.gridView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and its click listener are set up before any presenter starts, because
        // presenter callbacks such as updateAvatarData and setUserInfo write straight into
        // avatarAdapter.
        initAvatarLayout();
        bindAction();
        avatarCommonPresenter = new MallAvatarCommonPresenter(this);
        presenter = new MallAvatarPresenter(this);
        avatarCommonPresenter.start();
        presenter.start();
    }

    private void initAvatarLayout() {
        avatarAdapter = new MallAvatarAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(avatarAdapter);
    }

    private void bindAction() {
        avatarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast assumes every item the adapter holds is a JSONMallProp. The common
                // presenter answers the request by calling showAvatarDialog.
                JSONMallProp jsonMallProp = (JSONMallProp) adapter.getItem(position);
                avatarCommonPresenter.showAvatarDetail(jsonMallProp);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.mall_name));
        getActionBarHelper().setLeftIconVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here pairs with the creation in onActivityCreated. Dismissing an open dialog
        // keeps it from outliving the fragment's views.
        presenter.detach();
        avatarCommonPresenter.detach();
        if (avatarDetailDialog != null) {
            avatarDetailDialog.dismiss();
        }
    }

    @Override
    public void updateAvatarData(List<JSONMallProp> avatarList) {
        avatarAdapter.setNewData(avatarList);
    }

    @Override
    public void showAvatarDialog(JSONMallProp mallProp, JSONMallDetail mallDetail, String avatarNul,int sex) {
        // Loading is cleared before the early return, so a repeat request while the dialog is
        // already open still hides the spinner.
        showLoading(false);
        // Only one detail dialog is shown at a time, and later requests are dropped while it is
        // visible.
        if (avatarDetailDialog != null && avatarDetailDialog.isShowing()) {
            return;
        }
        // VIP mode stays on only while a dialog is open. The dismiss listener switches it off on
        // any dismissal, including the one from buySuccess and the one from onDestroyView.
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
            // Shows the in-progress label on the dialog's buy button while a purchase runs;
            // buyFail restores the normal label.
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
        // The success toast is shown even when no dialog exists.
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
    public void onResume() {
        super.onResume();
        // Every resume asks the presenter to retry. Whether a purchase actually runs depends on
        // the mark set in onPayResult.
        avatarCommonPresenter.retryBuy();
    }

    /**
     * Failed payments are ignored, and only the "MALL_PROP_DEBT" source triggers a retry. For
     * example, with result true, that source and a paused fragment, only markRetryBuy runs now and
     * retryBuy follows in onResume; if the fragment is resumed, retryBuy runs immediately.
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


    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setUserInfo(String myAvatar, int sex) {
        avatarAdapter.setImageParams(myAvatar, sex);
    }

    /**
     * Packs the list, the avatar URL and the sex into the arguments and opens this fragment hosted
     * in BaseFragmentActivity. The Serializable cast throws ClassCastException if the given list
     * implementation is not Serializable.
     */
    public static void startMallAvatarFragment(@NonNull Activity activity, List<JSONMallProp> avatarList, String url, int sex) {
        Bundle extra = new Bundle();
        extra.putSerializable(AVATAR_BOX_LIST,(Serializable)avatarList);
        extra.putString(AVATAR_URL,url);
        extra.putInt(SEX,sex);

        Intent intent = SingleFragmentHelper.createIntentByName(activity, MallAvatarFragment.class.getName(),"MallAvatarFragment",extra, null, BaseFragmentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public Bundle getBundle() {
        // Hands the launch arguments to the presenters. This is null when the fragment was started
        // without an argument bundle.
        return getArguments();
    }
}
