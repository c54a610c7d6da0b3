/*
 * Loads the recharge and task list for the current user and hands it to the view, or reports the
 * error.
 */
package com.netease.huatian.module.trade.mvp.presenter;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.module.trade.mvp.contract.GetCoinContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GetCoinPresenter extends RxPresenter<GetCoinContract.GetCoinContractView>
  implements GetCoinContract.GetCoinContractPresenter
{
  public GetCoinPresenter(GetCoinContract.GetCoinContractView view)
  {
    super(view);
  }

  @Override
  public void loadCoin()
  {
    // The request uses the current user's access token, runs on the IO scheduler and delivers to
    // the main thread, where both handlers check the view before calling it.
    HTRetrofitApi.getService().getRechargeList(CurUserInfo.getInstance().getAccessToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSingleObserver<JSONTaskAndRechargeList>()
    {
      @Override
      public void handleError(GetCoinContract.GetCoinContractView view, Throwable error)
      {
        // The throwable's message becomes the alert message, with empty text and status "-1";
        // nothing happens once the view is detached.
        if (GetCoinPresenter.this.getView() != null)
          GetCoinPresenter.this.getView().onRequestError(error.getMessage(), "", "-1");
      }

      @Override
      public void handleSuccess(GetCoinContract.GetCoinContractView view, JSONTaskAndRechargeList taskAndRechargeList)
      {
        if (GetCoinPresenter.this.getView() != null)
          GetCoinPresenter.this.getView().onRechargeListLoaded(taskAndRechargeList);
      }
    });
  }
}
