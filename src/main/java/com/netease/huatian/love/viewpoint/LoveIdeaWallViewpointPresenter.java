/*
 * Sends viewpoint-wall requests (toggle a praise, delete a viewpoint, load a page of viewpoints)
 * and reports each outcome back to the contract view. The praise toggle goes through the Retrofit
 * service, running the request on the IO scheduler and delivering the result on the main
 * scheduler. Delete and load use NetApi with Net.executeAsync, and their callbacks reach the view
 * only while it is still attached. The hotList and userId fields are set beforehand through
 * setters and are read only when loadViewpoints builds its request.
 */
package com.netease.huatian.love.viewpoint;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.HTRetrofitService;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONViewpoint;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.widget.mvp.RxPresenter;

public class LoveIdeaWallViewpointPresenter extends RxPresenter<LoveIdeaWallViewpointContract.View> implements LoveIdeaWallViewpointContract.Presenter {

    public LoveIdeaWallViewpointPresenter(LoveIdeaWallViewpointContract.View view){
        super(view);
    }

    /**
     * Chooses which list endpoint loadViewpoints calls; stays false until setHotList is called.
     */
    private boolean hotList;
    private String userId;

    @Override
    public void togglePraise(final JSONViewpoint target) {
        // The desired state is the inverse of the current one, so the same call both praises and
        // un-praises.
        final boolean praise = !target.praised;
        HTRetrofitService service = HTRetrofitApi.getService();
        UrlBuilder builder = new UrlBuilder();
        builder.putString("viewId",target.viewId);
        // Type 1 asks for a praise and 2 for a cancel, e.g. an unpraised target sends 1.
        builder.putString("type",String.valueOf(praise ? 1 : 2));
        service.postDynamicUrl(ApiUrls.VIEWPOINT_PRAISE, builder.getParams())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBCode>() {
                    @Override
                    public void handleSuccess(LoveIdeaWallViewpointContract.View view, JSONBCode code) {
                        // 12 / 13 表示已点赞 / 已取消点赞，按成功处理
                        if(code.isBCodeSuccess() || (praise && code.bcode == 12) || (!praise && code.bcode == 13)) {
                            // Assigns the new state to the target and tests it in one step, so the
                            // local count moves up on a praise and down on a cancel, only after
                            // the server accepted it.
                            if(target.praised = praise){
                                target.praiseCount++;
                            }else{
                                target.praiseCount--;
                            }
                            // A null error tells the view the change was applied to target; the
                            // failure branch below passes the unchanged target with an exception.
                            view.onPraiseResult(code.bcode, target,null);
                        }else{
                            view.onPraiseResult(code.bcode, target,new Exception("fail"));
                        }
                    }

                    @Override
                    public void handleError(LoveIdeaWallViewpointContract.View view, Throwable e) {
                        // Transport or parse failures have no server code, so 0 is reported and
                        // target is left untouched.
                        view.onPraiseResult(0, target,e);
                    }
                });
    }

    @Override
    public void deleteViewpoint(final JSONViewpoint viewpoint) {
        NetApi api = new NetApi<JSONBase>() {
            @Override
            protected boolean onError(NetException exception) {
                if(isViewAttached()){
                    getView().onViewpointDeleted(viewpoint, exception);
                }
                // The view is notified first; the return value is whatever the base NetApi error
                // handling decides.
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONBase jsonBase) {
                if(isViewAttached()){
                    getView().onViewpointDeleted(viewpoint, null);
                }
            }
        };
        api.addParam("viewId",String.valueOf(viewpoint.viewId));
        api.setUrl(ApiUrls.VIEWPOINT_DELETE);
        Net.executeAsync(api);
    }

    /**
     * The hot argument is only echoed back to the view so it can tell which list the page belongs
     * to. The endpoint itself follows the hotList field set earlier.
     */
    public void loadViewpoints(final boolean hot, long cursor, int pageSize) {
        NetApi api = new NetApi<JSONBaseList<JSONViewpoint>>() {
            @Override
            protected boolean onError(NetException exception) {
                if(isViewAttached()){
                    getView().onViewpointsLoaded(hot,null,exception);
                }
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONBaseList<JSONViewpoint> jsonViewpointJSONBaseList) {
                if(isViewAttached()){
                    getView().onViewpointsLoaded(hot,jsonViewpointJSONBaseList,null);
                }
            }
        };
        api.addParam("cursor",cursor);
        api.addParam("pageSize",pageSize);
        api.addParam("userId", userId);
        // The endpoint is picked from the field, not from the hot argument, so callers must call
        // setHotList before loading.
        api.setUrl(hotList ? ApiUrls.VIEWPOINT_HOT_LIST : ApiUrls.VIEWPOINT_LIST);
        Net.executeAsync(api);
    }

    public void setHotList(boolean hotList) {
        this.hotList = hotList;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
