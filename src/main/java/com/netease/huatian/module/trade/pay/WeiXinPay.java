/*
 * Starts a WeChat payment by building a PayReq from the server reply and sending it to the
 * installed WeChat client through the Tencent open SDK. handlePayResult first checks that WeChat
 * is installed. payWithWeiXin then checks the client's supported API level, registers the app id
 * and copies the reply's params into the request. Each rejection (not installed, version too low,
 * missing params) calls onPayFailed; a request that is sent makes no listener call here.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONWeiPay;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsPay;
import com.netease.huatian.utils.AssertUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPay extends AbsPay {

    public WeiXinPay(Activity activity, ConfirmOrderPresenter.OrderPayResultListener orderResultListener) {
        super(orderResultListener, activity);
    }

    /**
     * 微信支付帮助函数
     */
    private void payWithWeiXin(final Context context, JSONBase payInfo, IWXAPI msgAPI) {
        // The cast relies on this check. The charge id is then stored in the static
        // ConfirmOrderPresenter.chargeId before the version and params checks, so it is set even
        // when the payment is rejected.
        AssertUtils.checkWithMessage(payInfo instanceof JSONWeiPay,"weiPay is not instanceof JSONWeiPay");
        JSONWeiPay weiPay = (JSONWeiPay) payInfo;
        //设置订单id
        ConfirmOrderPresenter.chargeId = weiPay.chargeId;
        // A client whose getWXAppSupportAPI is below this value gets a toast and also a failure
        // carrying the same weixin_version_low text.
        if (msgAPI.getWXAppSupportAPI() >= 570425345) {
            String appId = "YOUR_WECHAT_APP_ID";
            msgAPI.registerApp(appId);
            if (weiPay.params != null) {
                // Every PayReq field is copied unchanged from the server's params. sendReq only
                // hands the request to WeChat, and nothing is reported to the listener from this
                // path.
                PayReq request = new PayReq();
                request.appId = weiPay.params.appid;
                request.partnerId = weiPay.params.partnerid;
                request.prepayId = weiPay.params.prepayid;
                request.packageValue = weiPay.params._package;
                request.nonceStr = weiPay.params.noncestr;
                request.timeStamp = weiPay.params.timestamp;
                request.sign = weiPay.params.sign;
                L.info("WeiXinPay", "method->weiPayHelp,weipay request params: " + request);
                msgAPI.sendReq(request);
            } else {
                L.error("WeiXinPay", "method->weiPayHelp,weipay.params is null");
                if(orderPayResultListener != null){
                    orderPayResultListener.onPayFailed("参数非法");
                }
            }
        } else {
            CustomToast.showShortToast(R.string.weixin_version_low);
            if(orderPayResultListener != null){
                orderPayResultListener.onPayFailed(activity.getResources().getString(R.string.weixin_version_low));
            }
        }

    }

    /**
     * 处理微信结果
     */
    @Override
    public void handlePayResult(@NonNull JSONBase payInfo) {
        // A null app id is passed here; the id is registered later in payWithWeiXin, after the
        // install check passes.
        IWXAPI msgAPI = WXAPIFactory.createWXAPI(activity, null);
        if (msgAPI.isWXAppInstalled()) {//判断手机是否安装微信
            payWithWeiXin(activity, payInfo, msgAPI);
        } else {
            if (orderPayResultListener != null) {
                orderPayResultListener.onPayFailed(ResUtil.getString(R.string.not_install_weixin));
            }
        }
    }
}
