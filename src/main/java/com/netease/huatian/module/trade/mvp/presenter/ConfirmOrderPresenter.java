/*
 * Drives checkout for a confirmed order: submitOrder stores the request, shows loading, builds a
 * channel-specific order object and submits it, keeping its Disposable in a composite. Results
 * come back two ways: order objects call the OrderPayResultListener built in the constructor, and
 * PayNotifyManager delivers result codes to the listener registered in attachView. On hosts
 * matching the two prefixes both paths report at once; on other hosts an Alipay success or a
 * WeChat response first posts a notify request. Each reported outcome goes through
 * recordPayResult, which reads the stored request, so results must arrive between submitOrder and
 * detachView.
 */
package com.netease.huatian.module.trade.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.PayElkBean;
import com.netease.huatian.jsonbean.PurchaseVipElkBean;
import com.netease.huatian.module.trade.PayNotifyManager;
import com.netease.huatian.module.trade.PayOrderBottomView;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderContract;
import com.netease.huatian.module.trade.mvp.contract.ConfirmOrderRequest;
import com.netease.huatian.module.trade.pay.AliOrder;
import com.netease.huatian.module.trade.pay.BankOrder;
import com.netease.huatian.module.trade.pay.OrderRequest;
import com.netease.huatian.module.trade.pay.WeiXinOrder;
import com.netease.huatian.module.trade.pay.abs.IOrder;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.widget.mvp.BasePresenter;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderPresenter extends BasePresenter<ConfirmOrderContract.ConfirmOrderView> implements IPresenter<ConfirmOrderContract.ConfirmOrderView>
{
  /**
   * Public and static, so one value is shared by every instance; attachView and detachView reset
   * it to empty, and both notify requests send its current value.
   */
  public static String chargeId;
  private Activity mActivity;
  private CompositeDisposable mDisposable;
  private PayNotifyManager.PayResponseListener mListerner;
  private ConfirmOrderPresenter.OrderPayResultListener mOrderPayResultListener;
  private ConfirmOrderRequest mOrderRequest;

  public ConfirmOrderPresenter(ConfirmOrderContract.ConfirmOrderView view, Context context)
  {
    super(view);
    // Handed to each order object that createOrder builds, so outcomes of Alipay, WeChat and bank
    // orders arrive here.
    this.mOrderPayResultListener = new ConfirmOrderPresenter.OrderPayResultListener()
    {
      @Override
      public void onPayFailed(String message)
      {
        // An empty or null message falls back to the generic failure text, while the original
        // message, even if empty, is what gets recorded.
        if (TextUtils.isEmpty(message))
          CustomToast.showShortText("支付失败");
        else
          CustomToast.showShortText(message);
        ConfirmOrderPresenter.this.recordPayResult(false, message);
        // The view is null once detached, so the error callback is skipped then.
        if (ConfirmOrderPresenter.this.getView() != null)
          ConfirmOrderPresenter.this.getView().onRequestError(message, "", "-1");
      }

      @Override
      public void onPaySuccess(String message)
      {
        // On these two hosts success is reported at once without a notify request.
        if ((ConfigHelper.getHostUrl().startsWith("https://app.example")) || (ConfigHelper.getHostUrl().startsWith("https://staging.app.example")))
        {
          ConfirmOrderPresenter.this.onPaySuccess(message);
          return;
        }
        // on other hosts the client notifies the server of the payment itself
        if (ConfirmOrderPresenter.this.mOrderRequest.getPayType() == PayOrderBottomView.PayType.ALIPAY)
        {
          ConfirmOrderPresenter.this.notifyAlipayOrder(message);
          return;
        }
      }
    };
    this.mDisposable = new CompositeDisposable();
    AssertUtils.checkWithMessage(context instanceof Activity, "context is not a instanceof Activity");
    this.mActivity = ((Activity)context);
  }

  /**
   * Maps the channel to the label sent in pay statistics; any channel not listed, including null,
   * yields "other".
   */
  private String getPayTypeName(PayOrderBottomView.PayType payType)
  {
    if (payType == PayOrderBottomView.PayType.WEIPAY)
      return "weixin";
    if (payType == PayOrderBottomView.PayType.ALIPAY)
      return "alipay";
    if (payType == PayOrderBottomView.PayType.HUAWEIPAY)
      return "huawei";
    if (payType == PayOrderBottomView.PayType.BANK)
      return "wangyibao";
    return "other";
  }

  /**
   * Treats code 0 as success, -2 as cancel and any other code as failure; for -1 the failure toast
   * shows, a failed result is recorded and the view gets onRequestError with status "-1".
   */
  private void handlePayResult(int resultCode)
  {
    if ((resultCode != 0) && (resultCode != 0))
    {
      if ((resultCode == -2) || (resultCode == -2))
      {
        recordPayResult(false, "支付取消");
        CustomToast.showShortText("支付取消");
      }
      else
      {
        recordPayResult(false, "支付失败");
        CustomToast.showShortText("支付失败");
      }
    }
    else
    {
      CustomToast.showShortText("支付成功");
      recordPayResult(true, "success");
    }
    // Cancel and failure both reach onRequestError; only code 0 confirms the order.
    if (getView() != null)
    {
      if ((resultCode != 0) && (resultCode != 0))
        getView().onRequestError("", "", "-1");
      else
        getView().onOrderConfirmed();
    }
  }

  @Deprecated
  private void notifyAlipayOrder(final String message)
  {
    // Of these parameters only chargeId and the deal id come from current state; the rest are
    // fixed strings.
    Map<String, String> params = new HashMap<>();
    params.put("chargeId", chargeId);
    params.put("platformTradeId", this.mOrderRequest.getDealId());
    params.put("payAccountId", "payer@mail.example");
    params.put("ewTradeId", "768280046");
    params.put("notifyType", "back");
    params.put("payMethod", "AlipayAll.AlipaySdk");
    params.put("platformId", "YOUR_PLATFORM_ID");
    params.put("bankOrderSn", "1234567890987654321");
    params.put("bankReturnAttach", "123456789");
    params.put("payTime", "20171123225131");
    params.put("tradeStatus", "30");
    params.put("tradeAmount", "0.01");
    params.put("platformTradeTime", "20171123225104");
    params.put("ewTradeTime", "20171123225105");
    // Success is reported once a response arrives; the response body is only logged.
    HTRetrofitApi.getService().notifyAlipayOrder(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>()
    {
      @Override
      public void accept(String result)
        throws Exception
      {
        L.log("ConfirmOrderPresenter", "notifyAliPayOrder result: " + result);
        ConfirmOrderPresenter.this.onPaySuccess(message);
      }
    });
  }

  @Deprecated
  private void notifyWeixinOrder(final int resultCode)
  {
    // The notify request goes out whatever the code, and handlePayResult runs with the original
    // code only after the response.
    HTRetrofitApi.getService().notifyWeixinOrderTest(chargeId, this.mOrderRequest.getDealId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>()
    {
      @Override
      public void accept(String result)
        throws Exception
      {
        L.log("ConfirmOrderPresenter", "notifyAliPayOrder result: " + result);
        ConfirmOrderPresenter.this.handlePayResult(resultCode);
      }
    });
  }

  /**
   * Shared success path: shows the message or default text, records success and tells a
   * still-attached view the order is confirmed.
   */
  private void onPaySuccess(String message)
  {
    if (TextUtils.isEmpty(message))
      CustomToast.showShortText("支付成功");
    else
      CustomToast.showShortText(message);
    recordPayResult(true, "success");
    if (getView() != null)
      getView().onOrderConfirmed();
  }

  /**
   * Needs mOrderRequest as set by submitOrder; detachView sets it to null.
   */
  private void recordPayResult(boolean success, String message)
  {
    AssertUtils.checkWithMessage(this.mOrderRequest != null, "mOrderRequest is null");
    // On success the recorded text is the success label, not the passed message.
    sendPayElk(success, getPayTypeName(this.mOrderRequest.getPayType()), this.mOrderRequest.buyFrom, success ? "支付成功" : message);
    SFBridgeManager.send(1020, success, this.mOrderRequest.buyFrom);
    // Bridge message 1066 goes out only when a purchase purpose is set.
    if (!StringUtils.isEmpty(this.mOrderRequest.buyForWhat))
    {
      Bundle bundle = new Bundle();
      bundle.putString("buy", this.mOrderRequest.buyForWhat);
      bundle.putString("dealId", this.mOrderRequest.getDealId());
      bundle.putBoolean("isSuccess", success);
      bundle.putString("buyfrom", this.mOrderRequest.buyFrom);
      SFBridgeManager.send(1066, bundle);
    }
    String month = this.mOrderRequest.month;
    // For month "6" the VIP6 anchor event and a purchase_svip_success event with month "6" are
    // sent; a non-empty month outside 1, 3, 6 and 12 still sends the latter, and failures send
    // neither.
    if (success && !TextUtils.isEmpty(month))
    {
      if (month.equals("1"))
        AnchorUtil.onEvent("VIP1_success_buy");
      else if (month.equals("3"))
        AnchorUtil.onEvent("VIP3_success_buy");
      else if (month.equals("6"))
        AnchorUtil.onEvent("VIP6_success_buy");
      else if (month.equals("12"))
        AnchorUtil.onEvent("VIP12_success_buy");
      PurchaseVipElkBean vipElkBean = new PurchaseVipElkBean(this.mOrderRequest.buyFrom);
      vipElkBean.month = month;
      SendStatistic.reportEvent("purchase_svip_success", "pay", vipElkBean);
    }
  }

  private void sendPayElk(boolean success, String payType, String buyFrom, String errorMessage)
  {
    PayElkBean payElkBean = new PayElkBean(payType).setFrom(buyFrom).setErrmsg(errorMessage);
    if (!success)
    {
      SendStatistic.reportEvent("pay_order_fail", "pay", payElkBean);
      return;
    }
    SendStatistic.reportEvent("pay_order_success", "pay", payElkBean);
  }

  @Override
  public void attachView(ConfirmOrderContract.ConfirmOrderView view)
  {
    super.attachView(view);
    // Reset on each attach so a value from an earlier order is not sent.
    chargeId = "";
    this.mListerner = new PayNotifyManager.PayResponseListener()
    {
      @Override
      public void onResponse(int resultCode, String message)
      {
        if ((ConfigHelper.getHostUrl().startsWith("https://app.example")) || (ConfigHelper.getHostUrl().startsWith("https://staging.app.example")))
        {
          ConfirmOrderPresenter.this.handlePayResult(resultCode);
          return;
        }
        if (ConfirmOrderPresenter.this.mOrderRequest.getPayType() == PayOrderBottomView.PayType.WEIPAY)
        {
          ConfirmOrderPresenter.this.notifyWeixinOrder(resultCode);
          return;
        }
      }
    };
    // The same instance is kept in mListerner so detachView can remove it.
    PayNotifyManager.getInstance().addListener(this.mListerner);
  }

  @Override
  public void detachView()
  {
    // Cleared first; recordPayResult asserts this field is set.
    this.mOrderRequest = null;
    chargeId = "";
    // clear disposes pending submissions but keeps the composite usable for a later attach.
    this.mDisposable.clear();
    PayNotifyManager.getInstance().removeListener(this.mListerner);
    super.detachView();
  }

  /**
   * Returns the order object for the channel; HUAWEIPAY or any other type hits the failing
   * assertion and returns null, which submitOrder skips.
   */
  protected IOrder createOrder(PayOrderBottomView.PayType payType)
  {
    if (payType == PayOrderBottomView.PayType.ALIPAY)
      return new AliOrder(this.mActivity, this.mOrderPayResultListener);
    if (payType == PayOrderBottomView.PayType.WEIPAY)
      return new WeiXinOrder(this.mActivity, this.mOrderPayResultListener);
    if (payType == PayOrderBottomView.PayType.BANK)
      return new BankOrder(this.mActivity, this.mOrderPayResultListener);
    AssertUtils.checkWithMessage(false, "wrong payType");
    return null;
  }

  public void submitOrder(ConfirmOrderRequest orderRequest)
  {
    // Without a network the call returns silently, keeping the previous request and showing no
    // loading state.
    if (!NetworkUtils.isNetworkAvailable())
      return;
    // Stored before submission so result listeners and recordPayResult can read the pay type and
    // purchase context.
    this.mOrderRequest = orderRequest;
    getView().showLoadingState();
    IOrder order = createOrder(orderRequest.getPayType());
    if (order != null)
    {
      Disposable disposable = order.submitOrder(new OrderRequest(orderRequest.getDealId(), orderRequest.getProductName(), orderRequest.getProductPrice()));
      // Tracked so detachView can dispose an in-flight submission.
      this.mDisposable.add(disposable);
    }
  }

  /**
   * Callback contract through which order objects report a payment outcome with an optional
   * message.
   */
  public static abstract interface OrderPayResultListener
  {
    public abstract void onPayFailed(String message);

    public abstract void onPaySuccess(String message);
  }
}
