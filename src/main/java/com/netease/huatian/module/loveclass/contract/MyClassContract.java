/*
 * The presenter keeps the user's own course list, adds to it one page at a time and gives a
 * load-more listener to the adapter. The view binds the list along with a flag that tells whether
 * paging has finished.
 */
package com.netease.huatian.module.loveclass.contract;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.widget.mvp.IPresenter;

import java.util.List;

public interface MyClassContract {

    interface View {
        void bindMyClasses(List<ClassData.CourseData> list, boolean isFinish);
    }

    interface Presenter  extends IPresenter<View> {

        List<ClassData.CourseData> getMyClasses();

        /**
         * Loads the next page of courses into getMyClasses().
         */
        void loadMyClasses();

        BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener();
    }
}
