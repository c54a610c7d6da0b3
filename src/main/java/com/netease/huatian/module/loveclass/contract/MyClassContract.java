package com.netease.huatian.module.loveclass.contract;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.jsonbean.MyCourseBean;
import com.netease.huatian.widget.mvp.IPresenter;

import java.util.List;

public interface MyClassContract {

    interface View {
        void bindMyClasses(List<MyCourseBean> list, boolean isFinish);
    }

    interface Presenter  extends IPresenter<View> {

        List<MyCourseBean> getMyClasses();

        /**
         * Loads the next page of courses into getMyClasses().
         */
        void loadMyClasses();

        /**
         * Hooked into BaseQuickAdapter so reaching the end of the list loads the next page of
         * courses.
         */
        BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener();
    }
}
