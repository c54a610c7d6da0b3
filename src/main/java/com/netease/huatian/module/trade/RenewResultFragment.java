/*
 * Polls the server for the auto-renew signing result behind an uncancelable progress dialog, then
 * sends the outcome through SFBridgeManager and closes its activity. onCreate shows the dialog,
 * resets the counter and starts queryRenewStatus. On a false or failed reply, queryRenewStatus
 * hands off to scheduleNextQuery, which posts the next query on the handler, and finishWithResult
 * ends the loop. When the arguments carry a hierarchical uri whose payType is alipay, the whole
 * uri is also reported to the server, independently of the polling.
 */
package com.netease.huatian.module.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.netease.huatian.base.fragment.TransparentFragment;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.module.trade.bean.RenewStatusBean;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

public class RenewResultFragment extends TransparentFragment {
    private int retryCount;
    private Dialog progressDialog = null;

    /**
     * Bridge event 1021 is sent with the result either way. Dismissing the dialog also fires its
     * dismiss listener, which finishes the activity as well.
     */
    private void finishWithResult(boolean autoRenew) {
        if (!autoRenew) {
            CustomToast.showShortText("查询签约结果失败");
        }
        
        SFBridgeManager.send(1021, autoRenew);

        progressDialog.dismiss();
        finishActivity();
    }

    private void queryRenewStatus() {
        // At most five requests are made. With retryCount starting at 0 they go out at about 0s,
        // 0.5s, 2.5s, 4.5s and 6.5s plus network time, and the sixth call, 2s after the fifth
        // failure, reports false.
        if (retryCount >= 5) {
            finishWithResult(false);
            return;
        }

        ++retryCount;

        HTRetrofitApi.getService().getVipRenewStatus()
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<JSONBaseData<RenewStatusBean>>(this) {
                @Override
                public void onSuccess(JSONBaseData<RenewStatusBean> baseData) {
                    super.onSuccess(baseData);
                    // Only a successful reply whose data has status true counts; null data or
                    // status false is retried just like an error.
                    if (baseData.isSuccess() && baseData.getData() != null && baseData.getData().status) {
                        finishWithResult(true);
                    } else {
                        scheduleNextQuery();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    scheduleNextQuery();
                }
            });
    }

    private void scheduleNextQuery() {
        long delay = retryCount < 2 ? 500 : 2 * 1000;

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryRenewStatus();
            }
        }, delay);
    }

    private void reportAlipayResult(String result) {
        HTRetrofitApi.getService().alipayAppCallback(result)
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<JSONBCode>(this) {});
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        finishActivity();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog must exist before queryRenewStatus starts, because finishWithResult dismisses
        // it without a null check.
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });

        progressDialog.show();

        retryCount = 0;

        queryRenewStatus();

        if (getArguments() != null) {
            Uri uri = getArguments().getParcelable("uri");
            // isHierarchical is checked first because getQueryParameter throws on opaque URIs.
            if (uri != null && uri.isHierarchical() && "alipay".equalsIgnoreCase(uri.getQueryParameter("payType"))) {
                reportAlipayResult(uri.toString());
            }
        }
    }
}
