/*
 * View contract adding a loading hook and a boolean-returning error callback with message, text
 * and status.
 */
package com.netease.huatian.module.trade.mvp.base;

import com.netease.huatian.widget.mvp.IView;

public abstract interface IBaseView extends IView
{
  public abstract void showLoadingState();

  public abstract boolean onRequestError(String alertMsg, String alertText, String status);
}
