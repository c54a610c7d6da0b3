/*
 * Page cursor: getPage returns getFirstPage or getNextPage depending on the flag, and updatePage
 * records a finished load.
 */
package com.netease.huatian.widget.base;

public abstract class Pager {

    public abstract int getPageSize();

    public abstract void updatePage(boolean isFirstPage);

    public Object getPage(boolean isFirstPage) {
        return isFirstPage ? getFirstPage() : getNextPage();
    }

    public abstract Object getFirstPage();

    public abstract Object getNextPage();

}
