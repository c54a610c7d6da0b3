/*
 * Fetches data for the love lab screen with two independent Rx requests, each run on the IO
 * scheduler and delivered on the main thread. queryBoughtTestCount reports how many exams the user
 * owns, and loadLabData fetches one page of the exam list. Results go to the view passed into each
 * callback rather than to a stored field.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.HTRetrofitService;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.loveclass.bean.BoughtCountBean;
import com.netease.huatian.module.loveclass.contract.LoveLabContract;
import com.netease.huatian.widget.mvp.RxPresenter;

public class LoveLabPresenter extends RxPresenter<LoveLabContract.View> implements LoveLabContract.Presenter {
    public LoveLabPresenter(LoveLabContract.View view) {
        super(view);
    }

    @Override
    public void queryBoughtTestCount() {
        HTRetrofitApi.getService().getExamExtraInfo()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONResult<BoughtCountBean>>() {

                    @Override
                    public void handleError(LoveLabContract.View view, Throwable e) {
                        // Errors are reported as a count of 0, the same value used for an
                        // unsuccessful or empty response, so the view cannot tell a failure from
                        // owning no exams.
                        view.onQueryBoughtTestComplete(0);
                    }

                    @Override
                    public void handleSuccess(LoveLabContract.View view, JSONResult<BoughtCountBean> result) {
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            view.onQueryBoughtTestComplete(result.getData().ownedExamCount);
                        } else {
                            view.onQueryBoughtTestComplete(0);
                        }
                    }
                });
    }

    @Override
    public void loadLabData(final boolean refresh, int page, int pageSize) {
        HTRetrofitService service = HTRetrofitApi.getService();
        String url = ApiUrls.LOVE_LAB_EXAM_LIST_URL;
        UrlBuilder builder = new UrlBuilder();
        builder.putInt("page", page);
        builder.putInt("pageSize", pageSize);
        service.getExamListByUrl(url, builder.getParams())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBaseList<JSONClassMain.ExamBean>>() {

                    @Override
                    public void handleError(LoveLabContract.View view, Throwable e) {
                        view.onLabDataComplete(refresh, null, e);
                    }

                    @Override
                    public void handleSuccess(LoveLabContract.View view, JSONBaseList<JSONClassMain.ExamBean> result) {
                        // The list is forwarded without checking a success flag. Success passes a
                        // null error and failure passes null data, so the view decides what to
                        // show.
                        view.onLabDataComplete(refresh, result, null);
                    }
                });

    }
}
