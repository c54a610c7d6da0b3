/*
 * Bottom popup for choosing how to pay an order. onShow fills a three-column grid from payNames,
 * creates the ConfirmOrderPresenter and shows a coin discount line. Tapping a cell turns its
 * position into a PayType, builds a ConfirmOrderRequest from the PayOrderBean and submits it. The
 * presenter's callbacks dismiss the popup on an error or a confirmation.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.module.trade.decoration.GridSpacingItemDecoration;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderContract;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderRequest;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.popup.BaseLogicPopupBottomView;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.Arrays;

public class PayOrderBottomView extends BaseLogicPopupBottomView implements ConfirmOrderContract.ConfirmOrderView {

    private RecyclerView payRecyclerView;
    private PayAdapter payAdapter;

    private PayOrderBean orderBean;

    /**
     * payNames, payIcons and the first PayType constants are read at the same position, so their
     * order must match: cell 0 is ALIPAY, 1 is WEIPAY and 2 is BANK.
     */
    private final String[] payNames = {"支付宝", "微信支付", "网上银行"};
    private static final int[] payIcons = {R.drawable.ali_pay, R.drawable.wei_pay, R.drawable.bank_pay};
    private TextView payDesText;

    private ConfirmOrderPresenter presenter;

    /**
     * The grid has only three cells, so HUAWEIPAY is never picked by position here;
     * HWPayOrderBottomView uses it by name.
     */
    public enum PayType {
        ALIPAY,
        WEIPAY,
        BANK,
        HUAWEIPAY,
    }

    public PayOrderBottomView(@NonNull Context context, PayOrderBean orderBean) {
        super(context);

        AssertUtils.check(orderBean != null);
        L.info("PayOrderBottomView", "method->PayOrderBottomView orderBean: " + orderBean);

        this.orderBean = orderBean;
    }

    @Override
    public int getContentResId() {
        return R.layout.dialog_pay;
    }


    @Override
    protected void onShow() {
        super.onShow();

        payDesText = findViewById(R.id.pay_des_tv);

        payRecyclerView = findViewById(R.id.pay_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        payRecyclerView.setLayoutManager(gridLayoutManager);
        // Example: if 80dp is 240px on a 1080px-wide screen, each gap is (1080 - 720) / 4 = 90px.
        int space = (SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(80.0F) * 3) / 4;// screen width minus three 80dp items, split into four gaps
        payRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, space, true));
        payAdapter = new PayAdapter(getContext());
        payRecyclerView.setAdapter(payAdapter);
        payAdapter.setDataList(Arrays.asList(payNames));

        presenter = new ConfirmOrderPresenter(this, getContext());

        refreshPayDesc();

    }

    private void refreshPayDesc() {
        // As in the coin popup, the line shows only when coins are used and the balance is a
        // positive integer.
        if (!orderBean.useCoin || !hasPositiveCoins(orderBean.balance)) {
            payDesText.setVisibility(View.GONE);
            return;
        }

        String cnt = String.format("您有%s花田币，可", orderBean.balance);
        // The balance was already parsed above, so this parse succeeds. The offset is balance / 10
        // with one decimal: a balance of "55" gives 5.5.
        String value = String.format("抵扣%.1f元", (float) (Integer.parseInt(orderBean.balance) / 10.0));
        String price = String.format("支付%s元", orderBean.payAmount);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(cnt)
                .append(value)
                .append("，还需")
                .append(price)
                .append("。");

        int color = getContext().getResources().getColor(R.color.color_fd676a);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The first span stops one character short of the value part's end, which leaves its final
        // unit character uncolored.
        spannableStringBuilder.setSpan(colorSpan, cnt.length(), cnt.length() + value.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 3 is the length of the connecting text appended between the value and price parts. So
        // end is where the price part starts, and the whole price part gets colored.
        int end = cnt.length() + value.length() + 3;
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), end, end + price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        payDesText.setText(spannableStringBuilder);
    }

    private boolean hasPositiveCoins(String balance) {
        int value = 0;
        if (TextUtils.isEmpty(balance))
            return false;

        try {
            value = Integer.parseInt(balance);
        } catch (Exception e) {
        }
        // A balance that is not an integer keeps value at 0 and counts as no coins.
        return value > 0 ? true : false;
    }

    public static BasePopupView show(Context context, PayOrderBean orderBean) {
        XPopup.Builder builder = new XPopup.Builder(context);
        BasePopupView basePopupView = new PayOrderBottomView(context, orderBean);
        builder.asCustom(basePopupView);
        basePopupView.show();

        return basePopupView;
    }


    @Override
    public void onOrderCreated(String orderSn) {

    }

    @Override
    public boolean onRequestError(String alertMsg, String alertText, String status) {
        // As in the other pay popups, any error closes the popup and returns false.
        dismiss();
        return false;
    }

    @Override
    public void onOrderConfirmed() {
        dismiss();
    }


    public class PayAdapter extends ListAdapter<String> {
        public PayAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new PayHolder(inflateItemView(R.layout.item_pay, parent));
        }

        public class PayHolder extends ItemViewHolder<String> {

            TextView payText;

            public PayHolder(View itemView) {
                super(itemView);
                payText = itemView.findViewById(R.id.pay_tv);
            }

            @Override
            public void bindView(Context context, String data, final int position) {
                super.bindView(context, data, position);

                payText.setText(data);

                // position indexes payIcons directly, so the list must never hold more names than
                // there are icons.
                payText.setCompoundDrawablesWithIntrinsicBounds(0, payIcons[position], 0, 0);
                payText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped position picks the enum constant by ordinal. As in the coin
                        // popup, discount, dealId and code are copied onto the request.
                        PayType payType = PayType.values()[position];
                        ConfirmOrderRequest request = new ConfirmOrderRequest(orderBean.productId, String.valueOf(orderBean.amount),
                                payType, orderBean.dealId);
                        request.discount = orderBean.discount;
                        request.dealId = orderBean.dealId;
                        request.code = orderBean.code;
                        presenter.submitOrder(request);
                    }
                });

            }
        }
    }

}
