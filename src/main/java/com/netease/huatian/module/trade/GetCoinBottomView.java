/*
 * Bottom popup listing coin recharge packages. onCreate wires a vertical RecyclerView to
 * HTCoinAdapter. When a network is present, it shows a loading state and asks GetCoinPresenter to
 * load, and the presenter answers through onRechargeListLoaded or onRequestError. The loaded list
 * is sorted by coin count, and the title line shows the balance plus, when showHTCoin is set, the
 * deal's price. Tapping a package starts the coin purchase for it and closes the popup.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.module.trade.bean.HTCoinBean;
import com.netease.huatian.module.trade.mvp.contract.GetCoinContract;
import com.netease.huatian.module.trade.mvp.presenter.GetCoinPresenter;
import com.netease.huatian.popup.BaseLogicPopupBottomView;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.Arrays;
import java.util.Comparator;

public class GetCoinBottomView extends BaseLogicPopupBottomView implements GetCoinContract.GetCoinContractView {

    private TextView coinCountText;
    private TextView titleText;
    private RecyclerView recyclerView;

    private HTCoinBean coinBean;

    private GetCoinContract.GetCoinContractPresenter presenter;

    private HTCoinAdapter adapter;


    public GetCoinBottomView(@NonNull Context context, HTCoinBean coinBean) {
        super(context);

        this.coinBean = coinBean;
        // coinBean is checked before the log line below, which calls toString on it.
        AssertUtils.checkWithMessage(coinBean != null, "coinBean should be not null");

        L.debug("GetCoinBottomView", "method->GetCoinBottomView coinBean: " + this.coinBean.toString());
    }

    public static BasePopupView show(Context context, HTCoinBean coinBean) {
        XPopup.Builder builder = new XPopup.Builder(context);
        BasePopupView htCoinBottomView = new GetCoinBottomView(context, coinBean);
        builder.asCustom(htCoinBottomView);
        htCoinBottomView.show();

        return htCoinBottomView;
    }

    @Override
    public int getContentResId() {
        return R.layout.ht_charge_list;
    }

    @Override
    public boolean onRequestError(String errMsg, String alertText, String status) {
        // An error switches to the service error state only when nothing has been loaded yet; rows
        // already shown stay in place.
        if (adapter.isDataEmpty()) {
            showServiceErrorState();
        } else {
            showContent();
        }
        return true;
    }

    @Override
    protected void onCreate() {
        popupInfo.isMoveUpToKeyboard = false;
        super.onCreate();

        titleText = findViewById(R.id.ht_title);
        recyclerView = findViewById(R.id.ht_charge_rv);
        coinCountText = findViewById(R.id.coin_count_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HTCoinAdapter(getContext());
        recyclerView.setAdapter(adapter);

        presenter = new GetCoinPresenter(this);

        // Without a network no request is made, so neither callback runs and the popup stays in
        // the no-network state.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoadingState();
            presenter.loadCoin();
        } else {
            showNoNetworkState();
        }

    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onRechargeListLoaded(JSONTaskAndRechargeList response) {
        // Content is shown and the title updated for any non-null response, so the balance appears
        // even when the list is empty and the empty state follows.
        showContent();
        if (response != null) {
            updateTitle(response.balance);
        }

        if (response == null || response.rechargeList == null || response.rechargeList.size() <= 0) {
            showEmptyState();
            return;
        }

        // Sorting a copied array leaves response.rechargeList in its own order.
        JSONTaskAndRechargeList.JSONRechargeItem[] items = response.rechargeList.toArray(new JSONTaskAndRechargeList.JSONRechargeItem[0]);

        Arrays.sort(items, new Comparator<JSONTaskAndRechargeList.JSONRechargeItem>() {
            @Override
            public int compare(JSONTaskAndRechargeList.JSONRechargeItem o1, JSONTaskAndRechargeList.JSONRechargeItem o2) {
                // Counts compare as numbers, not text: "600", "6" and "60" sort to 6, 60, 600.
                int coin1 = Integer.parseInt(o1.huatianCoinCnt);
                int coin2 = Integer.parseInt(o2.huatianCoinCnt);

                return coin1 - coin2;
            }
        });

        adapter.setDataList(Arrays.asList(items));
        adapter.notifyDataSetChanged();
    }

    private void updateTitle(String coinCount) {
        // With showHTCoin set, the line pairs the balance with the deal's product price and the
        // title is left as is; without a deal nothing changes. Otherwise the title is set and the
        // line shows only the balance.
        if (coinBean.showHTCoin) {
            HTCoinBean.DealBean dealBean = coinBean.deal;
            if (dealBean != null) {
                String title = String.format("%s（需支付%s花田币）", coinCount, dealBean.productPrice);
                coinCountText.setText(title);
            }
        } else {
            titleText.setText("花田币充值");
            String title = String.format("%s", coinCount);
            coinCountText.setText(title);
        }
    }

    public class HTCoinAdapter extends ListAdapter<JSONTaskAndRechargeList.JSONRechargeItem> {
        public HTCoinAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new HTCoinHolder(inflateItemView(R.layout.item_ht_coin, parent));
        }
    }

    public class HTCoinHolder extends ItemViewHolder<JSONTaskAndRechargeList.JSONRechargeItem> {
        TextView coinNumberText;
        TextView moneyText;
        TextView originMoneyText;
        TextView discountText;

        public HTCoinHolder(View itemView) {
            super(itemView);

            coinNumberText = itemView.findViewById(R.id.coin_number_tv);
            moneyText = itemView.findViewById(R.id.money_num_tv);
            originMoneyText = itemView.findViewById(R.id.origin_money_num_tv);
            discountText = itemView.findViewById(R.id.tv_discount);
            // The strike-through marks this field as the former price.
            originMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void bindView(Context context, final JSONTaskAndRechargeList.JSONRechargeItem data, int position) {
            super.bindView(context, data, position);
            coinNumberText.setText(data.huatianCoinCnt);
            moneyText.setText("¥ " + data.price);

            // The struck price comes from the coin count, not from data.price: 65 coins gives "6",
            // by integer division.
            String price = calcDiscountPrice(data.huatianCoinCnt);
            // The former price shows only when both the derived price and desc are present.
            // INVISIBLE keeps the row layout the same either way.
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(data.desc)) {
                originMoneyText.setVisibility(View.INVISIBLE);
            } else {
                originMoneyText.setVisibility(View.VISIBLE);
                originMoneyText.setText("¥ " + price);
            }

            if (TextUtils.isEmpty(data.desc)) {
                discountText.setVisibility(View.INVISIBLE);
            } else {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(data.desc);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase uses the deal's debt and balance, the bean's buyFrom and this
                    // row's productId, and then the popup closes.
                    PayOrderHelper.openBuyCoin(getContext3(), coinBean.deal.debt, coinBean.deal.balance,
                            data.productId, coinBean.buyFrom);

                    dismiss();
                }
            });
        }

        private String calcDiscountPrice(String price) {
            int discountPrice = 0;
            if (TextUtils.isEmpty(price)) {
                return "";
            }

            try {
                discountPrice = Integer.parseInt(price);
            } catch (Exception e) {
                // A count that is not an integer gives "", which hides the former price.
                return "";
            }

            return String.valueOf(discountPrice / 10);
        }
    }
}
