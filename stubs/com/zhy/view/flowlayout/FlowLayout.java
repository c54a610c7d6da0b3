// Stand-in for an unserved library (see the README's list of stand-ins).
package com.zhy.view.flowlayout;

public class FlowLayout extends android.view.ViewGroup {
}
