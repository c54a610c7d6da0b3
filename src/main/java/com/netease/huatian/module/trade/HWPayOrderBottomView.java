/*
 * Popup with no shadow that submits a Huawei Pay order for the PayOrderBean through
 * ConfirmOrderPresenter as soon as it is shown, without waiting for a tap. The presenter's
 * callbacks close it on an error or once the order is confirmed. Without a network it only shows a
 * toast and closes.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderContract;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderRequest;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.popup.BaseLogicPopupBottomView;
import com.netease.huatian.utils.AssertUtils;

public class HWPayOrderBottomView extends BaseLogicPopupBottomView implements ConfirmOrderContract.ConfirmOrderView {

    private PayOrderBean orderBean;

    private ConfirmOrderPresenter presenter;


    public HWPayOrderBottomView(@NonNull Context context, PayOrderBean orderBean) {
        super(context);

        // orderBean must not be null, because onShow reads it to build the request.
        AssertUtils.check(orderBean != null);
        L.info("HWPayOrderBottomView", "method->PayOrderBottomView orderBean: " + orderBean);

        this.orderBean = orderBean;
    }

    @Override
    public int getContentResId() {
        return R.layout.dialog_ht_pay;
    }

    @Override
    protected void onCreate() {
        popupInfo.hasShadowBg = false;
        super.onCreate();

    }

    @Override
    protected void onShow() {
        super.onShow();

        presenter = new ConfirmOrderPresenter(this, getContext());

        // Without a network, only a toast is shown and no order is submitted. The popup is
        // dismissed.
        if (NetworkUtils.isNetworkAvailable()) {
            PayOrderBottomView.PayType payType = PayOrderBottomView.PayType.HUAWEIPAY;
            // Only product, amount, pay type and deal id go into this request; unlike the other
            // pay popups, discount and code are not set.
            ConfirmOrderRequest request = new ConfirmOrderRequest(orderBean.productId, String.valueOf(orderBean.amount),
                    payType, orderBean.dealId);
            presenter.submitOrder(request);
        } else {
            CustomToast.showShortToast(R.string.net_err);
            dismiss();
        }

        // This runs on both paths, after the submit or after the dismiss, and hides the view made
        // for the current state.
        createView(getCurrentState()).setVisibility(View.GONE);
    }

    public static BasePopupView show(Context context, PayOrderBean orderBean) {
        XPopup.Builder builder = new XPopup.Builder(context);
        BasePopupView basePopupView = new HWPayOrderBottomView(context, orderBean);
        builder.asCustom(basePopupView);
        basePopupView.show();

        return basePopupView;
    }

    @Override
    public boolean onRequestError(String alertMsg, String alertText, String status) {
        dismiss();
        return false;
    }

    @Override
    public void onOrderCreated(String orderSn) {

    }

    @Override
    public void onOrderConfirmed() {
        dismiss();
    }
}
