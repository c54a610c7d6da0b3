/*
 * Router interceptor that rewrites known jiaoyou links to their current targets before routing
 * goes on. rewriteUrl checks the love letter, openurl, avatar frame and love institute cases in
 * that order and returns the first match. Other URLs pass through unchanged. intercept never stops
 * routing, since shouldStop returns false.
 */
package com.netease.huatian.router;

import android.net.Uri;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.interceptor.IInterceptor;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.common.utils.string.StringUtils;

public class DefaultInterceptor implements IInterceptor {

  private final String loveLetterUrl;
  private final String loveInstituteUrl;
  private final String emotionUrl;
  private final String openUrl;
  private final String webviewUrl;

  private static final String avatarFrameUrl;
  private static final String decorationUrl;
  static {
    avatarFrameUrl = UriUtils.buildJiaoyouUriWithPath("store_buy", "/avatar_frame");
    decorationUrl = UriUtils.buildJiaoyouUriWithPath("store_buy", "/decoration");
  }

  public DefaultInterceptor() {
    loveLetterUrl = UriUtils.buildJiaoyouUri("loveletter");
    loveInstituteUrl = UriUtils.buildJiaoyouUri("loveInstitute");
    emotionUrl = UriUtils.buildJiaoyouUri("loveInstitute/emotion");
    openUrl = UriUtils.buildJiaoyouUri("openurl");
    webviewUrl = UriUtils.buildJiaoyouUri("webview");
  }

  private String rewriteUrl(String  currentUrl) {
    // Only this check ignores case; the prefix checks below are case-sensitive.
    if (loveLetterUrl.equalsIgnoreCase(currentUrl)) {
      return "jiaoyou://main/encounter?tab=peach";
    }
    if (currentUrl.startsWith(openUrl)) {
      // String.replace swaps every occurrence of the openurl text, not only the leading one.
      return currentUrl.replace(openUrl, webviewUrl);
    }

    // avatar frame store links go to the decoration store page
    if (currentUrl.startsWith(avatarFrameUrl)) {
      return currentUrl.replace(avatarFrameUrl, decorationUrl);
    }

    if (currentUrl.startsWith(loveInstituteUrl)) {
      if (currentUrl.startsWith(emotionUrl)) {
        // Spaces are removed first so the Uri parser can read the default query value.
        String defaultUrl = Uri.parse(currentUrl.replaceAll(" +","")).getQueryParameter("default");
        if (StringUtils.isNotEmpty(defaultUrl) && !defaultUrl.contains("/wap/special/emotion")) {
          // Example: default=abc gives the emotion URL followed by
          // ?default=/wap/special/emotion?style=abc. A default that already names that page falls
          // through to the university tab.
          return new StringBuilder(emotionUrl)
                  .append("?default=").append("/wap/special/emotion")
                  .append("?style=").append(defaultUrl)
                  .toString();
        }
      }
      // Every other love institute link, and an emotion link with an empty default, goes to the
      // university tab of the discovery page.
      currentUrl = "jiaoyou://main/discovery?tab=university";
    }
    return currentUrl;
  }

  @Override public boolean intercept(Postcard badge, ResultAction resultAction) {
    if (StringUtils.isEmpty(badge.getUri())) return false;

    badge.setUri(rewriteUrl(badge.getUri()));
    prepare(badge);
    return shouldStop(badge, resultAction);
  }

  private void prepare(Postcard badge) {
  }

  private boolean shouldStop(Postcard badge, ResultAction resultAction) {
    return false;
  }
}
