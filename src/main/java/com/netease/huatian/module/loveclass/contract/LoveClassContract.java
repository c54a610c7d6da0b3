package com.netease.huatian.module.loveclass.contract;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.module.ask.contract.QPresenter;

import java.util.List;

public interface LoveClassContract {
    interface Presenter extends QPresenter<View> {

        List<ClassData.CourseData> getCourseList();

        /**
         * Handed to BaseQuickAdapter, so reaching the end of the list asks the presenter for the
         * next page.
         */
        BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener();
    }

    interface View {
        void updateCourseList(List<ClassData.CourseData> list, boolean isFinish);

        void setMyCourseUpdate(boolean isUpdate);

        void bindBanners(List<ClassData.BannerData> data);

        void showErrorMessage(String msg);
    }
}
