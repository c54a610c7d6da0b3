// Stand-in for an unserved library (see the README's list of stand-ins).
package com.lxj.xpopup.core;

public class BottomPopupView extends BasePopupView {
}
