/*
 * Loads the user's own courses page by page and binds the accumulated list to the view. attachView
 * clears the list, sets page to 1 and loads, and load-more requests call loadMyClasses again.
 * Errors and unsuccessful responses are shown as short toasts rather than through the view.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.module.loveclass.contract.MyClassContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

import java.util.ArrayList;
import java.util.List;

public class MyClassPresenter implements MyClassContract.Presenter, BaseQuickAdapter.RequestLoadMoreListener {
    private MyClassContract.View view;
    private int page;
    private List<ClassData.CourseData> myClasses;

    public MyClassPresenter() {
        myClasses = new ArrayList<>();
    }

    @Override
    public List<ClassData.CourseData> getMyClasses() {
        return myClasses;
    }

    @Override
    public void loadMyClasses() {
        NetApi<JSONResult<List<ClassData.CourseData>>> api = new NetApi<JSONResult<List<ClassData.CourseData>>>() {
            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    showToast(e.getApiErrorMessage());
                }
                L.logError("LoveClassPresenter", e.getApiErrorMessage());
                return super.onError(e);
            }

            private void showToast(String message) {
                CustomToast.showShortText(message);
            }

            @Override
            protected void onSuccess(JSONResult<List<ClassData.CourseData>> result) {
                if (view == null) return;
                // An unsuccessful result only shows a toast and execution continues. Any data it
                // carries is still appended, the view is still rebound and page still advances.
                if (!result.isSuccess()) {
                    showToast(result.getErrorMessage());
                }
                boolean loadMoreEnable = false;

                if (result.getData() != null && !result.getData().isEmpty()) {
                    myClasses.addAll(result.getData());
                    // 15 matches the pageSize sent with the request. A full page keeps load-more
                    // on, and a shorter or empty one turns it off.
                    if (result.getData().size() >= 15) {//pageSize
                        loadMoreEnable = true;
                    }
                }
                view.bindMyClasses(myClasses, loadMoreEnable);

                page++;
            }
        };
        api.addParam("page", page);
        api.addParam("pageSize", 15);
        api.setUrl(ApiUrls.MY_COURSE_LIST_URL);
        Net.executeAsync(api);
    }

    @Override
    public void detachView() {
        view = null;
        // page is reset to 0 here, but attachView sets it back to 1 before its first request.
        // myClasses is kept until that next attach clears it.
        page = 0;
    }

    @Override
    public void attachView(MyClassContract.View linkView) {
        view = linkView;
        page = 1;
        myClasses.clear();
        loadMyClasses();
    }

    @Override
    public BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener() {
        return this;
    }

    @Override
    public void onLoadMoreRequested() {
        loadMyClasses();
    }
}
