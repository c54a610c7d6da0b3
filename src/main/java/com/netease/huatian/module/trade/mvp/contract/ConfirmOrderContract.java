package com.netease.huatian.module.trade.mvp.contract;

import com.netease.huatian.module.trade.mvp.base.IBaseView;
import com.netease.huatian.widget.mvp.IPresenter;

/**
 * The confirm-order view adds the order created and confirmed steps to what IBaseView declares.
 */
public interface ConfirmOrderContract {
    interface ConfirmOderPresenter extends IPresenter {

    }

    interface ConfirmOrderView extends IBaseView {
        void onOrderCreated(String orderSn);

        void onOrderConfirmed();
    }

}
