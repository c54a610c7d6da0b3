package com.netease.huatian.module.luckydraw.presenter;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.luckydraw.contract.LuckyDrawContract;
import com.netease.huatian.widget.mvp.RxPresenter;

/**
 * Handles the lucky-bag info response: rolling users, sign-in state, prizes and bag contents.
 */
class LuckyDrawPresenter$1 extends RxPresenter<LuckyDrawContract.View>.BaseSingleObserver<JSONResult<JSONLuckyBag>> {
    final LuckyDrawPresenter presenter;

    LuckyDrawPresenter$1(LuckyDrawPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void handleSuccess(LuckyDrawContract.View view, JSONResult<JSONLuckyBag> jsonResult) {
        if (jsonResult != null && jsonResult.isSuccess()) {
            JSONLuckyBag data = jsonResult.getData();
            // Stored before anything else because a later draw adds one to this value.
            this.presenter.lastDays = data.lastDays;
            this.presenter.startRolling(data.recentLuckyUsers);
            this.presenter.updateSignInState(data.hasSignInToday, data.lastDays);
            this.presenter.showPrizes(data.prizeList);
            this.presenter.showLuckyBagContents(data.luckyBagContentList);
        } else if (jsonResult != null) {
            this.presenter.getView().showError(jsonResult.apiErrorMessage);
        } else {
            this.presenter.getView().showErrorRes(R.string.net_err);
        }
    }

    @Override
    public void handleError(LuckyDrawContract.View view, Throwable e) {
        this.presenter.getView().showErrorRes(R.string.net_err);
    }
}
