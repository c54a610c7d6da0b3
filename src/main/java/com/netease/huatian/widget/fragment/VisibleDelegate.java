/*
 * Calls the loader's onLazyLoad once, when the host is first both resumed and visible, whichever
 * of onResume or setUserVisible(true) arrives last. needLoad is cleared before the callback, so it
 * never repeats; release clears it too and drops the loader.
 */
package com.netease.huatian.widget.fragment;

class VisibleDelegate {

    private ILazyLoader lazyLoader;
    private boolean visible;
    private boolean resumed;

    private boolean needLoad = true;


    VisibleDelegate(ILazyLoader lazyLoader) {
        this.lazyLoader = lazyLoader;
    }

    /**
     * Fragment 是否显示了
     * fragment view显示 + onResume 调用的时候
     */
    protected void tryLazyLoad() {
        if (resumed && visible && needLoad) {
            needLoad = false;
            if (null != lazyLoader)
                lazyLoader.onLazyLoad();
        }
    }

    void onResume() {
        resumed = true;
        tryLazyLoad();
    }

    void setUserVisible(boolean visible) {
        this.visible = visible;
        if (visible) tryLazyLoad();
    }

    void release() {
        resumed = false;
        needLoad = false;
        lazyLoader = null;
    }

    public interface ILazyLoader {
        void onLazyLoad();
    }
}
