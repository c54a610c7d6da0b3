/*
 * Hosts a course web page and connects it to native audio playback and payment. filterUrl settles
 * the page address (either the given one or one built from the routed courseId), sets mCourseId
 * from the address path, and appends the title bar height as a query parameter. The presenter is
 * attached in onViewCreated and detached in onDestroyView. The page's playVoice and queryPlay
 * calls go to the presenter, and play and payment changes go back to the page through trigger as
 * JSON strings.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.webview.SimpleJsWebFragment;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.loveclass.contract.CourseSpecialWebContract;
import com.netease.huatian.module.loveclass.presenter.CourseSpecialPresenter;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RouteNode
public class CourseSpecialWebFragment extends SimpleJsWebFragment implements CourseSpecialWebContract.View {
    /**
     * Compared with the "buy" entry of the payment result arguments to recognise purchases made
     * from this page.
     */
    public static final String ORDER_FROM_LOVE_COURSE = "lovecourse";
    @Autowired
    String mCourseId;
    private CourseSpecialWebContract.Presenter mPresenter = new CourseSpecialPresenter();

    /**
     * For example, ("42", "from_float_music") gives
     * "/wap/special/lovecourse/course/42?courseTab=1"; any other from value, including null, adds
     * no query.
     */
    public static final String buildCourseUrl(String courseId, String from) {
        return "/wap/special/lovecourse/course/" + courseId
                + ("from_float_music".equals(from) ? "?courseTab=1" : "");
    }

    /**
     * 打开指定课程
     */
    public static void startLoveCourse(Context ctx, long courseId, String from) {
        // The route path carries the course id, and the caller's from value is also set on the
        // postcard.
        final Postcard postcard = Router.build(buildCourseUrl(String.valueOf(courseId), from));
        postcard.withString("bundle_type", "batch_type");
        postcard.setFrom(from);
        postcard.navigate(ctx);
    }

    @Override
    public String filterUrl(String urlStr) {
        // This runs only when no URL was given but a courseId argument exists; Router.inject fills
        // mCourseId first so the course URL can be built from it.
        if (StringUtils.isEmpty(urlStr) && getArguments() != null && getArguments().containsKey("courseId")) {
            // opened by its route (loveCourse/courseDetail?courseId=): the course's page
            Router.inject(this);
            urlStr = ApiUrls.BASE_URL + buildCourseUrl(mCourseId, "");
        }
        // mCourseId is always overwritten from the final URL: ".../course/42?x=1" gives "42", and
        // any path not ending in course/<id> gives "-1".
        mCourseId = getCourseIdByUrl(urlStr);
        if (StringUtils.isNotEmpty(urlStr)) {
            // Status bar height plus action bar height in pixels; being a float, it is appended as
            // text such as "titlebarHeight=210.0".
            float pxBarHeight = StatusBarCompat.getStatusBarHeight(getContext()) + getResources().getDimension(R.dimen.base_action_bar_height);
            // Uses '&' when the URL already has a query, '?' otherwise.
            urlStr = urlStr + (urlStr.contains("?") ? "&" : "?") + "titlebarHeight=" + pxBarHeight;
        }
        return urlStr;
    }

    public final String getCourseIdByUrl(String url) {
        List<String> pathSegments = Uri.parse(url).getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {
            int i = pathSegments.size();
            // The second-to-last path segment must be exactly "course" for the last segment to be
            // taken as the id.
            if (pathSegments.get(i - 2).equals("course")) {
                return pathSegments.get(i - 1);
            }
        }
        return "-1";
    }

    public boolean isCurrPlay(String chapterId) {
        return mCourseId.equals(chapterId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindStyle(true, false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view is torn down so it stops calling back into
        // this fragment.
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected Map onJsCall(String fun, String params) {
        Map ret = null;
        // Any other function name returns null.
        switch (fun) {
            case "playVoice":
                ret = new HashMap();
                // The page gets a map whose "success" entry holds the presenter's result for the
                // raw params string.
                ret.put("success", mPresenter.controlVoice(params));
                break;
            case "queryPlay":
                ret = mPresenter.getVoiceParams();
                break;
        }
        return ret;
    }

    public void onPayResult(Bundle args) {
        // Cookies are synced on every result, before the success check, so the page sees the
        // current session either way.
        syncCookies();
        // Only a successful purchase whose "buy" value is this page's marker is passed to the
        // page; failures produce no callback.
        if (args != null && !args.isEmpty() && ORDER_FROM_LOVE_COURSE.equals(args.getString("buy"))
                && args.getBoolean("isSuccess", false)) {
            onPayStatusChanged(1, args.getString("dealId"));
        }
    }

    /**
     * 购买状态回调, state:1-成功
     */
    public void onPayStatusChanged(int state, String dealId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("state", state);
        jsonObject.addProperty("dealId", dealId);
        // The page receives a string such as {"state":1,"dealId":"..."} under the event name
        // onPayStateChanged.
        this.trigger("onPayStateChanged", jsonObject.toString());
    }

    /**
     * 音频状态改变回调
     */
    @Override
    public void onPlayStatusChanged(int state, String chapterId, String courseId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("state", state);
        jsonObject.addProperty("chapterId", chapterId);
        jsonObject.addProperty("courseId", courseId);
        // Pushes the audio state with both chapter and course ids so the page can work out which
        // item changed.
        this.trigger("onPlayStateChanged", jsonObject.toString());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached only once the view exists, so presenter callbacks always find the web view
        // ready.
        mPresenter.attachView(this);
    }
}
