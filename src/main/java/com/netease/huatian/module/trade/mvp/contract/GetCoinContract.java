/*
 * Pairs a presenter bound to GetCoinContractView, whose loadCoin is answered through the view's
 * onRechargeListLoaded with a JSONTaskAndRechargeList.
 */
package com.netease.huatian.module.trade.mvp.contract;

import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.module.trade.mvp.base.IBaseView;
import com.netease.huatian.widget.mvp.IPresenter;

public interface GetCoinContract {
    interface GetCoinContractPresenter extends IPresenter<GetCoinContract.GetCoinContractView> {
        void loadCoin();
    }

    interface GetCoinContractView extends IBaseView {
        void onRechargeListLoaded(JSONTaskAndRechargeList list);
    }

}
