package com.netease.huatian.module.luckydraw.presenter;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.module.luckydraw.contract.LuckyDrawContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.List;

/**
 * Handles the result of a lucky draw request.
 */
class LuckyDrawPresenter$2 extends RxPresenter<LuckyDrawContract.View>.BaseSingleObserver<JSONLuckyDraw<JSONLuckyBag.LuckyBagContent>> {
    final LuckyDrawPresenter presenter;

    LuckyDrawPresenter$2(LuckyDrawPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void handleSuccess(LuckyDrawContract.View view,
                                                JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> jsonResult) {
        if (jsonResult == null || !jsonResult.isSuccess()) {
            if (jsonResult != null) {
                this.presenter.getView().showError(jsonResult.apiErrorMessage);
            } else {
                this.presenter.getView().showErrorRes(R.string.net_err);
            }
        } else {
            List<JSONLuckyBag.LuckyBagContent> data = jsonResult.getData();
            this.presenter.showLuckyBagContents(data);
            // A successful draw counts as today's sign-in, so the day count is advanced locally
            // from the last fetched value instead of refetching. For example, lastDays 6 gives day
            // 7, grade 50 with 7 remaining. lastDays itself is not updated.
            this.presenter.updateSignInState(true, this.presenter.lastDays + 1);
        }
    }

    @Override
    public void handleError(LuckyDrawContract.View view, Throwable e) {
        this.presenter.getView().showErrorRes(R.string.net_err);
    }
}
