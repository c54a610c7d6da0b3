/*
 * Bottom popup that pays for an order with coins. onShow binds the description and the pay button
 * and creates the ConfirmOrderPresenter. A tap builds a ConfirmOrderRequest from the PayOrderBean
 * and hands it to the presenter, which answers through the ConfirmOrderView callbacks. An error or
 * a confirmed order dismisses the popup, and show() builds and displays it in one call.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.netease.huatian.R;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderContract;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderRequest;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.popup.BaseLogicPopupBottomView;

public class CoinPayBottomView extends BaseLogicPopupBottomView implements ConfirmOrderContract.ConfirmOrderView {
    private Button payButton;
    private PayOrderBean orderBean;
    private TextView payDesText;

    private ConfirmOrderPresenter presenter;


    public CoinPayBottomView(@NonNull Context context, PayOrderBean orderBean) {
        super(context);

        this.orderBean = orderBean;
    }

    @Override
    public int getContentResId() {
        return R.layout.coin_pay_dialog;
    }


    @Override
    protected void onShow() {
        super.onShow();

        payDesText = findViewById(R.id.pay_des_tv);

        payButton = findViewById(R.id.coin_pay_bt);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        // The presenter is created on the same path that sets the button listener, so a tap always
        // finds it set.
        presenter = new ConfirmOrderPresenter(this, getContext());

        refreshPayDesc();

    }

    private void refreshPayDesc() {
        // The description stays hidden unless the order uses coins and the balance parses to an
        // integer above zero.
        if (!orderBean.useCoin || !hasPositiveCoins(orderBean.balance)) {
            payDesText.setVisibility(View.GONE);
            return;
        }

        String cnt = String.format("您有%s花田币，确认", orderBean.balance);
        // The coin cost is payAmount times ten, cut to an int: "6.5" gives 65.
        String value = String.format("消耗%d花田币", (int) (Float.parseFloat(orderBean.payAmount) * 10));
        String suffix = "进行购买吗";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(cnt)
                .append(value)
                .append(suffix)
                .append("?");

        // Only the cost part is colored: the span starts right after the balance part and ends
        // where the suffix begins.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_fd676a)), cnt.length(), cnt.length() + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        payDesText.setText(spannableStringBuilder);
    }

    private boolean hasPositiveCoins(String balance) {
        int value = 0;
        if (TextUtils.isEmpty(balance))
            return false;

        // A balance that is not an integer leaves value at 0, so "abc" or "1.5" count as no coins.
        try {
            value = Integer.parseInt(balance);
        } catch (Exception e) {
        }
        return value > 0 ? true : false;
    }

    private void submitOrder() {
        // The first PayType constant, ALIPAY, is sent as the pay type. Discount, dealId and code
        // are copied from the order bean onto the request.
        PayOrderBottomView.PayType payType = PayOrderBottomView.PayType.values()[0];
        ConfirmOrderRequest request = new ConfirmOrderRequest(orderBean.productId, String.valueOf(orderBean.amount),
                payType, orderBean.dealId);
        request.discount = orderBean.discount;
        request.dealId = orderBean.dealId;
        request.code = orderBean.code;
        presenter.submitOrder(request);
    }


    public static BasePopupView show(Context context, PayOrderBean orderBean) {
        XPopup.Builder builder = new XPopup.Builder(context);
        BasePopupView basePopupView = new CoinPayBottomView(context, orderBean);
        builder.asCustom(basePopupView);
        basePopupView.show();

        return basePopupView;
    }

    @Override
    public boolean onRequestError(String alertMsg, String alertText, String status) {
        // Any request error closes the popup and returns false.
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
