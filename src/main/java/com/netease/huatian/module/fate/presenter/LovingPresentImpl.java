/*
 * Presenter for the following and follower lists. It loads pages with AsyncTasks, keeps the
 * accumulated list and page metadata in fields, and reports to the attached view through
 * callbacks. loadFollowings starts a FollowingLoader, which clears or extends followings and
 * registers avatars with HeadDataMonitorHelper. updateFollowing sends a follow toggle and flips
 * the matching row on success, and flushState posts a state flush. Every callback checks view
 * first, so after detachView the fields still change but the view is no longer called.
 */
package com.netease.huatian.module.fate.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFollowers;
import com.netease.huatian.jsonbean.JSONFollowing;
import com.netease.huatian.module.fate.FateDataApi;
import com.netease.huatian.module.fate.base.BaseLoader;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.utils.BaseAsyncTask;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LovingPresentImpl extends BaseLoader implements LovingMVP.LovingPresenter<JSONFollowing.Followings> {
    /**
     * True only after the latest page returned at least one item.
     */
    private boolean hasMore=false;
    private boolean hasBlockedUser=false;
    private LovingMVP.LovingView view;
    private boolean vip=false;
    /**
     * Accumulated rows across pages. It is changed only in onPostExecute, which runs on the main
     * thread, and getData hands out this same list.
     */
    private List<JSONFollowing.Followings> followings=new ArrayList<>();
    private String errorMessage;
    private int totalSize;
    private String detailText;
    private String vipPrivilegeImageUrl;

    private class UpdateFollowingTask extends AsyncTask<Void, Void, JSONBase> {
        private FollowRequestBean request;
        public UpdateFollowingTask(FollowRequestBean request){
            this.request=request;
        }
        @Override
        protected JSONBase doInBackground(Void... params) {
            return FateDataApi.sendFollowRequest(context,request);
        }
        @Override
        protected void onPostExecute(JSONBase jsonBase) {
            if(view!=null) {
                // The bounds check skips the flip if the list has since been reloaded shorter. The
                // row takes the opposite of the state that was sent.
                if(jsonBase.isSuccess()&&followings!=null&&request.getPosition()<followings.size()){
                    followings.get(request.getPosition()).setFollowing(!request.following);
                }
                view.onFollowTaskFinish(jsonBase,request);
            }
        }
    }

    public LovingPresentImpl(Context context, LovingMVP.LovingView view) {
        super(context);
        this.view=view;
    }

    @Override
    public void loadFollowings(boolean isLoadMore, int type,int filterType) {
        // Cursor "0" asks for the first page. For a later page, the last row's followTime is the
        // cursor, so paging is driven by time.
        String followTime = "0";
        if (isLoadMore && followings.size() != 0) {
            followTime = followings.get(followings.size() - 1).getFollowTime();
        }
        // isLoadMore becomes the loader's refresh flag, so refresh=true means append.
        new FollowingLoader(type, filterType, followTime, isLoadMore).executeOnExecutor(BaseAsyncTask.EXECUTOR);
    }

    @Override
    public void detachView() {
        this.view=null;
    }

    @Override
    public int getTotalSize() {
        return totalSize;
    }

    public class FollowingLoader extends AsyncTask<Void, Void, JSONBase> {

        /**
         * Type 0 requests the following list; any other type requests the follower list.
         */
        private int type=0;
        private String cursor = "0";
        private boolean refresh = false;
        private int filterType;
        public FollowingLoader(int type, int filterType, String cursor, boolean refresh) {
            this.type = type;
            this.filterType = filterType;
            this.cursor = cursor;
            this.refresh = refresh;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            String url = ApiUrls.FOLLOWING_LIST;
            if (type != 0) {
                url = ApiUrls.FOLLOWER_LIST;
            }
            final List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("filterType", String
                    .valueOf(filterType)));
            list.add(new BasicNameValuePair("cursor", cursor));
            // Page size is 20.
            list.add(new BasicNameValuePair("size", String.valueOf(20)));
            list.add(new BasicNameValuePair("access_token", Utils
                    .getUserId(context)));
            String datas = HttpUtils.postFormLegacy(context, url, list);
            if(type==0){
                return GsonUtil.fromJson(datas, JSONFollowing.class);
            }else {
                return GsonUtil.fromJson(datas, JSONFollowers.class);
            }

        }

        @Override
        protected void onPostExecute(JSONBase result) {
            // hasMore is reset first, so a failed or empty page stops further paging.
            hasMore=false;
            if(result!=null) {
                errorMessage = result.getErrorMessage();
            }
            // A first-page load (refresh false) replaces the list instead of appending to it.
            if(view!=null&&!refresh) {
                followings.clear();
            }
            if(type==0&&result!=null&&result instanceof JSONFollowing) {
                JSONFollowing resultBean = (JSONFollowing) result;
                List<JSONFollowing.Followings> list = resultBean.getFollowings();
                if (list != null && !list.isEmpty()) {
                    followings.addAll(resultBean.getFollowings());
                    hasMore=list.size()>=1;
                }
                hasBlockedUser = resultBean.isHasBlockedUser();
            }else if(type==1&&result!=null&&result instanceof JSONFollowers){
                JSONFollowers resultBean = (JSONFollowers) result;
                List<JSONFollowing.Followings> list = resultBean.getFollowers();
                if (list != null && !list.isEmpty()) {
                    followings.addAll(list);
                    hasMore=list.size()>=1;
                    // Only on the first page, the newest follower's followTime is saved under a
                    // key that includes the session token.
                    if ("0".equals(cursor)) {
                        PrefHelper.putString3("latest_time" + Utils.getSessionToken(context),list.get(0).getFollowTime());
                    }
                }
                // VIP status, total count, detail text and privilege image come only from the
                // follower response.
                vip=resultBean.isVip();
                totalSize=resultBean.getTotalSize();
                detailText=resultBean.getDetailText();
                vipPrivilegeImageUrl=resultBean.getVipPrivilegeImageUrl();
                hasBlockedUser = resultBean.isHasBlockedUser();
            }
            // Avatars are registered for every row in the list, not only for the newly loaded
            // page.
            if (followings != null) {
                for (JSONFollowing.Followings item : followings) {
                    //添加头像信息
                    HeadViewBean headViewBean = new HeadViewBean(item.getAvatar(), item.getAvatarBox(), 0);
                    HeadDataMonitorHelper.getInstance().putHeadViewBean(item.getId(), headViewBean);
                }
            }
            if(view!=null){
                if(result!=null&&result.isSuccess()){
                    // The first argument is true only for a non-null successful result. The second
                    // is true for first-page loads.
                    view.onLoadingFinish(true,!refresh);
                }else{
                    view.onLoadingFinish(false,!refresh);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view is told before the request starts, on the main thread.
            if(view!=null) {
                view.onStartLoading();
            }
        }
    }

    @Override
    public void flushState() {
        // Uses AsyncTask's default executor, unlike loadFollowings, which uses
        // BaseAsyncTask.EXECUTOR.
        new FlushStateAsyncTaskLoader().execute();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getDetailText() {
        return detailText;
    }

    @Override
    public List<JSONFollowing.Followings> getData() {
        // Returns the live list, so callers see rows that later loads and follow toggles change.
        return followings;
    }

    @Override
    public boolean isVip() {
        return vip;
    }

    @Override
    public boolean isHasBlockedUser() {
        return hasBlockedUser;
    }

    public class FlushStateAsyncTaskLoader extends AsyncTask<Void, Void, JSONBase> {

        @Override
        protected JSONBase doInBackground(Void... params) {
            String url = ApiUrls.FLUSH_FOLLOW_STATE;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("access_token", Utils
                    .getUserId(context)));
            String result = HttpUtils.postFormLegacy(context, url,
                    list);
            if (!TextUtils.isEmpty(result)) {
                return GsonUtil.fromJson(result, JSONBase.class);
            }
            // An empty response gives null, and the view receives null in onFlushStateFinish.
            return null;
        }

        @Override
        protected void onPostExecute(JSONBase resultBean) {
            super.onPostExecute(resultBean);
            if(view!=null){
                view.onFlushStateFinish(resultBean);
            }
        }
    }


    @Override
    public void updateFollowing(FollowRequestBean request) {
        new UpdateFollowingTask(request).execute();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void release() {

    }
}
