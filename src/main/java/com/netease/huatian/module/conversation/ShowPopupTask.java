/*
 * Shows the record popup at the bottom of the window, anchored on the action bar view and lifted
 * by the measured height of the expression edit layout.
 */
package com.netease.huatian.module.conversation;

import android.view.Gravity;

import com.netease.huatian.R;

class ShowPopupTask implements Runnable {
    final RecordStateCallback callback;
    ShowPopupTask(RecordStateCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.popupWindow.showAtLocation(callback.popupTask.listener.fragment.mActionBarView, Gravity.BOTTOM, 0, callback.popupTask.listener.fragment.mEditLayout
                .findViewById(R.id.expression_edit_layout)
                .getMeasuredHeight());
    }
}
