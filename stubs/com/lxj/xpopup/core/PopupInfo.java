// Stand-in for XPopup (com.lxj.xpopup), not on Maven Central: the options a popup reads when it
// is shown.
package com.lxj.xpopup.core;

public class PopupInfo {
    /** Whether the popup dims the screen behind it. */
    public Boolean hasShadowBg = true;
    /** Whether the popup moves up above the soft keyboard. */
    public Boolean isMoveUpToKeyboard = true;
}
