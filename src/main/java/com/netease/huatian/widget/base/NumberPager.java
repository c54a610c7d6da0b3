/*
 * Integer page counter. getPage returns firstPage for a refresh and currentPage + 1 otherwise, and
 * updatePage commits the move. The caller must call updatePage with the same flag after each
 * successful load, or the same next page is requested again.
 */
package com.netease.huatian.widget.base;

public class NumberPager extends Pager {

    private int firstPage;
    private int currentPage;
    private int pageSize;

    /**
     * Defaults are first page 1 and 20 items per page.
     */
    public NumberPager() {
        this(1);
    }

    public NumberPager(int firstPage) {
        this(firstPage, 20);
    }

    public NumberPager(int firstPage, int pageSize) {
        this.firstPage = firstPage;
        this.currentPage = firstPage;
        this.pageSize = pageSize;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void updatePage(boolean isFirstPage) {
        if (isFirstPage) {
            currentPage = firstPage;
        } else {
            currentPage++;
        }
    }

    @Override
    public Integer getFirstPage() {
        return firstPage;
    }

    @Override
    public Integer getNextPage() {
        // Reads without advancing. With firstPage 1, after updatePage(true) this returns 2; after
        // updatePage(false) currentPage is 2 and this returns 3.
        return currentPage + 1;
    }

    @Override
    public Integer getPage(boolean isFirstPage) {
        return (Integer) super.getPage(isFirstPage);
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
