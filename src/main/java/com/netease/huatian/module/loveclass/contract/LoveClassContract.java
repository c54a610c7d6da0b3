/*
 * The presenter owns the list behind getCourses, adds to it one page at a time and offers a
 * load-more listener for a BaseQuickAdapter list. The view receives that list with a finished
 * flag, the banners, a my-course update flag and error text.
 */
package com.netease.huatian.module.loveclass.contract;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.widget.mvp.IPresenter;

import java.util.List;

public interface LoveClassContract {
    interface Presenter extends IPresenter<View> {

        List<ClassData.CourseData> getCourses();

        /**
         * Loads the next page of courses into getCourses().
         */
        void loadCourses();

        BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener();
    }

    interface View {
        void updateCourseList(List<ClassData.CourseData> list, boolean isFinish);

        void setMyCourseUpdate(boolean isUpdate);

        void bindBanners(List<ClassData.BannerData> data);

        void showErrorMessage(String msg);
    }
}
