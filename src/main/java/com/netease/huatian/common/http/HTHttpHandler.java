/*
 * Handles HTTP outcomes reported through IHttpHandler. It decides whether an expired login gets
 * refreshed, shows a toast when the account expires, records failed requests and some server error
 * codes as ELK statistics, and routes other error codes to dialogs or toasts. It keeps no state of
 * its own. Each callback reads only the request and code it is given and passes them to the
 * utility classes.
 */
package com.netease.huatian.common.http;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.interceptorhandle.CloseUtil;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.http.interceptorhandle.TokenExpireUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.CommonHttpElkBean;
import com.netease.huatian.module.welcome.WelcomeDataApi;
import com.netease.huatian.service.http.IHttpHandler;

import okhttp3.Request;

public class HTHttpHandler implements IHttpHandler {

  @Override
  public boolean shouldHandleExpired() {
    return WelcomeDataApi.refreshLoginState(AppUtil.getApplication());
  }

  @Override
  public void onRequestFailed(Request request, Exception e) {
    // A null request gives an empty id. A request without the header gives the null that OkHttp
    // returns for a missing header.
    String requestId = request != null ? request.header("X-Request-Id") : "";

    // http异常信息需要记录elk统计日志
    CommonHttpElkBean bean = new CommonHttpElkBean();
    bean.setErrmsg(L.getErrorMessage(e));
    if (request != null && request.url() != null) {
      bean.setHttpUrl(request.url().encodedPath());
    }
    bean.setRequestId(requestId);
    // An exception path has no HTTP status to record, so every bean from this method carries this
    // same fixed code.
    bean.setResponseCode("-101");
    SendStatistic.recordStatistic("http_post_exception", "http", bean);
  }

  @Override
  public void onAccountExpired() {
    CustomToast.postShortToast(AppUtil.getApplication(), R.string.account_expired_msg);
  }

  @Override
  public void onResponseError(Request request, int code, int rejectType, String rejectContent) {
    // The checks run in this order and only the first match acts, so a code that several helpers
    // accept is handled by the earliest one.
    if (ForbidenUtil.isForbidenCode(code)) {
      ForbidenUtil.setRejectType(rejectType, rejectContent);
      ForbidenUtil.showForbidenDialogForFloatActivity();
    } else if (CloseUtil.isCloseCode(code)) {
      CloseUtil.showCloseDialogForFloatActivity();
    } else if (TokenExpireUtils.isTokenExpireCode(code)) {
      TokenExpireUtils.showTokenExpireDialogForFloatActivity(rejectContent);
    } else if (isCustomErrorCode(code) || isGatewayErrorCode(code)){
      // An empty or null rejectContent shows nothing to the user.
      if (!TextUtils.isEmpty(rejectContent)) {
        CustomToast.postShortText(AppUtil.getApplication(), rejectContent);
      }
    } else if (isServerErrorCode(code)) {
      CommonHttpElkBean elkBean = new CommonHttpElkBean();
      elkBean.setErrmsg(rejectContent);

      if (request != null && request.url() != null) {
        elkBean.setHttpUrl(request.url().encodedPath());
      }

      if (request != null) {
        elkBean.setRequestId(request.header("X-Request-Id"));
      }
      elkBean.setResponseCode(String.valueOf(code));

      SendStatistic.recordStatistic("response_error", "common", elkBean);
    }
  }

  /**
   * 【后台的服务端问题错误码列表(暂时列表这些)】
   */
  private boolean isServerErrorCode(int code) {
    return code == 520 ||
        code == 522 ||
        code == 526 ||
        code == 528 ||
        code == 540 ||
        code == 541 ||
        code == 1102 ||
        code == 1302 ||
        code == 575 ||
        code == 2007;
  }

  /**
   * 是否是自定义的错误码
   */
  private boolean isCustomErrorCode(int code) {
    return 9999 == code;
  }

  /**
   * 网关错误码
   */
  public boolean isGatewayErrorCode(int code) {
    return 599 == code
      || 708 == code;
  }
}
