package com.netease.huatian.module.square.view;

import com.netease.huatian.jsonbean.JSONSquareHead;
import com.netease.huatian.widget.mvp.IView;

/**
 * The square's header: recommended heads, wedding list and activity pictures.
 */
public interface SquareHeaderView extends IView {

    void showHeader(JSONSquareHead data);

    void showError(int error);
}
