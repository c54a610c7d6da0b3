/*
 * Checks the last message of a pushed batch. When that message's content JSON has type
 * "pushTrack", it sends the message's trackId, bno and isDirect values to the push-track endpoint.
 * Any failure in this step is logged. Either way, the chain then proceeds with the same object.
 */
package com.netease.huatian.push;

import com.netease.common.socketcore.socket.interceptor.Interceptor;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.PushVerifyBean;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class PushVerifyInterceptor implements Interceptor {
    @Override
    public void intercept(Object object, Chain chain) {
        L.debug("PushVerifyInterceptor", "PushVerifyInterceptor ");
        try {
            List list = (List) object;
            // Only the last element is examined. An empty list asks for index -1, and the
            // exception from that is caught and logged below.
            JSONObject contentObject = ((BaseMessage) list.get(list.size() - 1)).getMessage().getContentObject();
            if (JsonUtils.optUnescapedString(contentObject, "type", "").equals("pushTrack")) {
                PushVerifyBean verifyBean = GsonUtil.fromJson(contentObject.toString(), PushVerifyBean.class);
                L.debug("PushVerifyInterceptor", "PushVerifyInterceptor  VERIFY_KEY");
                Net.request(new NetApi<JSONBase>() {

                    @Override
                    protected void onSuccess(JSONBase jsonBase) {
                        // the response is not used
                    }
                }.setUrl(ApiUrls.PUSH_TRACK).addParam("trackId", verifyBean.getTrackId()).addParam("bno", verifyBean.getBno()).addParam("isDirect", Integer.valueOf(verifyBean.getIsDirect())));
            }
        } catch (Exception e) {
            L.error(e);
        }
        // This call sits outside the try, so later interceptors run even when parsing or the
        // tracking request fails.
        chain.proceed(object);
    }
}
