// Stand-in for FlycoTabLayout (com.flyco.tablayout), not on Maven Central: a row of text tabs with
// an indicator under the selected one.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
