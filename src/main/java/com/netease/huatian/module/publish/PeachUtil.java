/*
 * Static helpers for the peach screens: they build endpoint URLs that carry the user id as the
 * access_token query parameter, check a message flag off the main thread and show a matching tip
 * toast, and test whether input text is long enough.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.text.Editable;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.msgsender.SenderHelper;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;

import io.reactivex.functions.Consumer;

public class PeachUtil {
    /**
     * Produces PEACH_SESSION_BASE + "/" + sessionId + "?access_token=" + user id; e.g. session
     * "s1" and user "u9" give BASE/s1?access_token=u9.
     */
    public static String buildSessionUrl(Context context, String sessionId, String url) {
        String urlWithAccessToken = ApiUrls.PEACH_SESSION_BASE + "/" + sessionId;
        String newUrl = urlWithAccessToken + "?access_token=" + Utils
                .getUserId(context);
        return newUrl;
    }

    /**
     * Returns at once when from is 1 or more, so only 0 or negative values show a tip. The flag is
     * read on a background thread; true shows peach_tip2_text, false shows peach_tip_text filled
     * with her_string when the gender value is 1 and his_string otherwise.
     */
    public static void showPeachTip(final String messageId, int from){
        if (from >=1){
            return;
        }
        ThreadHelp.async(new ThreadHelp.Fun<Boolean>() {
            @Override
            public Boolean call() {
                return PeachDataApi.checkLastMessageFlag(messageId);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean status) throws Exception {
                if (status) {
                    CustomToast.showThrottledShortText(AppUtil.getApplication(),
                            ResUtil.getString(R.string.peach_tip2_text));
                } else {
                    String gender = ResUtil.getString(GenderUtils.getGender() == 1 ?
                            R.string.her_string : R.string.his_string);
                    CustomToast.showThrottledShortText(AppUtil.getApplication(),
                            ResUtil.getFormattedString(R.string.peach_tip_text,gender));
                }
            }
        });
    }

    /**
     * Same shape as buildSessionUrl, with PEACH_BASE and the given path segment.
     */
    public static String buildPeachUrl(Context context, String url) {
        String urlWithAccessToken = ApiUrls.PEACH_BASE + "/" +
                url;
        String newUrl = urlWithAccessToken + "?access_token=" + Utils
                .getUserId(context);
        return newUrl;
    }

    /**
     * A null Editable counts as invalid; otherwise its text goes through isValidText.
     */
    public static boolean isValidEditable(Editable editable, int limit) {
        if (editable == null) {
            return false;
        }
        return isValidText(editable.toString(), limit);
    }

    /**
     * Valid only when Utils and SenderHelper both find the text non-blank and its length is at
     * least limit. Length counts UTF-16 chars, e.g. "hi" with limit 3 fails.
     */
    public static boolean isValidText(String text, int limit) {
        if (Utils.isBlank(text)) {
            return false;
        }

        boolean isIllegal = SenderHelper.isBlank(text);

        int size = text.length();

        boolean valid = size >= limit;

        L.info(null, "illagal " + isIllegal + " ," + text + "," + size + "," + valid);

        return !isIllegal && valid;
    }
}
