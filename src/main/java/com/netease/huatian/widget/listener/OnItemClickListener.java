/*
 * Callback interface receiving the clicked view and its item position.
 */
package com.netease.huatian.widget.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
