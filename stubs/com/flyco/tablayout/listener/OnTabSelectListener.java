// Stand-in for an unserved library (see the README's list of stand-ins).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
}
