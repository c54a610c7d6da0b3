/*
 * Loads the love-class course list page by page and feeds it to the view, along with banners and a
 * my-course update flag. attachView sets page to 1 and starts the first request, and the adapter's
 * load-more callback calls loadCourses again for the next page. Each successful response appends
 * to the shared courses list and advances page. A first-page response clears the list first, so
 * updateCourseList always receives the whole accumulated list.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.loveclass.contract.LoveClassContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.core.QNetApi;

import java.util.ArrayList;
import java.util.List;

public class LoveClassPresenter implements LoveClassContract.Presenter, BaseQuickAdapter.RequestLoadMoreListener {

    private LoveClassContract.View view;
    /**
     * Next page number to request. It only advances in onSuccess, so a failed request leaves it
     * unchanged and the next load retries the same page.
     */
    private int page;
    private List<ClassData.CourseData> courses;

    public LoveClassPresenter() {
        courses = new ArrayList<>();
    }


    private boolean isFirstPage() {
        return page == 1;
    }

    @Override
    public List<ClassData.CourseData> getCourses() {
        return courses;
    }

    @Override
    public void loadCourses() {
        NetApi<JSONResult<ClassData>> api = new QNetApi<ClassData>() {
            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.showErrorMessage(e.getApiErrorMessage());
                }
                L.logError("LoveClassPresenter", e.getApiErrorMessage());
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONResult<ClassData> result) {
                if (view == null) return;
                ClassData data = result.getData();
                if (data == null) {
                    return;
                }
                if (isFirstPage()) {
                    view.setMyCourseUpdate(data.isMyCourseUpdate());
                    courses.clear();
                }
                // Banners from any page replace the shown ones. A first page without banners
                // passes null to clear them, while later pages without banners leave them as they
                // are.
                if (data.getBanner() != null && !data.getBanner().isEmpty()) {
                    view.bindBanners(data.getBanner());
                } else if (isFirstPage()) {
                    view.bindBanners(null);
                }
                boolean loadMoreEnable = false;
                if (data.getCourse() != null && !data.getCourse().isEmpty()) {
                    courses.addAll(data.getCourse());
                    // A page of 15 items, the requested pageSize, suggests more may follow; a
                    // shorter or empty page turns load-more off. For example, 15 items enable it
                    // and 14 disable it.
                    if (data.getCourse().size() >= 15) {//pageSize
                        loadMoreEnable = true;
                    }
                }
                view.updateCourseList(courses, loadMoreEnable);
                page++;
            }
        };
        api.addParam("page", page);
        api.addParam("pageSize", 15);
        api.setUrl(ApiUrls.LOVE_CLASS_COURSE_LIST_URL);

        Net.executeAsync(api);
    }

    @Override
    public void detachView() {
        view = null;
        page = 1;
    }

    @Override
    public void attachView(LoveClassContract.View linkView) {
        view = linkView;
        page = 1;
        loadCourses();
    }

    @Override
    public BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener() {
        return this;
    }

    @Override
    public void onLoadMoreRequested() {
        loadCourses();
    }
}
