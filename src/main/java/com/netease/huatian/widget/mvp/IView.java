package com.netease.huatian.widget.mvp;

/**
 * MVP模式的基类View接口
 */
public interface IView {
    /** 设置Presenter */
    void setPresenter(IPresenter presenter);
}
