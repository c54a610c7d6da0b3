package com.netease.huatian.module.trade.mvp.base;

import com.netease.huatian.widget.mvp.IView;

public abstract interface IBaseView extends IView
{
  public abstract void showLoading(String message);

  public abstract boolean onError(String code, String message, String detail);
}
