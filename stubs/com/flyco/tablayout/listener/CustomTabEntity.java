// Stand-in for FlycoTabLayout (com.flyco.tablayout), not on Maven Central: a row of text tabs with
// an indicator under the selected one.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
