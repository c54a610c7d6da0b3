// Stand-in for the QQ connect SDK (com.tencent.tauth), which signs in through the QQ app: QQ is not on this machine.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
