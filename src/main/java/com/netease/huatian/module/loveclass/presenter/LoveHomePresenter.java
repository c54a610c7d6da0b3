/*
 * Requests the love home page on the IO scheduler, observes it on the main thread, and turns the
 * response into an ordered list of section wrappers for the view. Sections are added in the order
 * exam, excellent course, relief, each only when its data is present. Every failure path shown
 * here ends in showEmptyState: an error, an unsuccessful or null result, null data, or no sections
 * at all. So each path hands the view a non-empty list.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.loveclass.bean.LoveHomeBean;
import com.netease.huatian.module.loveclass.contract.LoveHomeContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.ArrayList;
import java.util.List;

public class LoveHomePresenter extends RxPresenter<LoveHomeContract.View> implements LoveHomeContract.Presenter {

    public LoveHomePresenter(LoveHomeContract.View view) {
        super(view);
    }

    /**
     * Builds a one-element list holding only the WrapForEmpty marker, so the view renders its
     * empty state through the same onLoveHomeDataSuccess callback it uses for real data.
     */
    final void showEmptyState() {
        List<LoveHomeBean.LoveHomeType> objectList = new ArrayList<>();
        objectList.add(new LoveHomeBean.WrapForEmpty());
        getView().onLoveHomeDataSuccess(objectList);
    }

    @Override
    public void loadHomeData() {

        HTRetrofitApi.getService().getLoveHomePage()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONResult<LoveHomeBean>>() {

                    @Override
                    public void handleError(LoveHomeContract.View view, Throwable e) {
                        showEmptyState();
                    }

                    @Override
                    public void handleSuccess(LoveHomeContract.View view, JSONResult<LoveHomeBean> result) {
                        if (result == null || !result.isSuccess()) {
                            showEmptyState();
                            return;
                        }
                        LoveHomeBean data = result.getData();
                        if (data != null) {

                            List<LoveHomeBean.LoveHomeType> objectList = new ArrayList<>();

                            List<LoveHomeBean.ExamBean> exam = data.exam;
                            // The exam section appears if either the exam list or the recent exam
                            // users are present, so it may be built with one of the two null.
                            if (exam != null || data.recentExamUser != null) {
                                objectList.add(new LoveHomeBean.WrapExamForProfessionalTetstBean(exam, data.recentExamUser));
                            }
                            List<LoveHomeBean.CourseBean> course = data.course;
                            if (course != null) {
                                objectList.add(new LoveHomeBean.WrapForExcellentCourse(course));
                            }

                            LoveHomeBean.ReliefBean relief = data.relief;
                            if (relief != null) {
                                objectList.add(new LoveHomeBean.WrapForRelif(relief));
                            }

                            // Reached when exam, recent exam users, course and relief are all
                            // null.
                            if (objectList.size() == 0) {
                                showEmptyState();
                                return;
                            }
                            getView().onLoveHomeDataSuccess(objectList);
                        } else {
                            showEmptyState();
                        }

                    }
                });

    }
}
