/*
 * Routes verification links before navigation. intercept parses the postcard's URI and copies an
 * entrance_from query parameter into the postcard's source. A "verify" host with path /realphoto
 * goes to the real-photo handler; /identity and the two /wap/user/verified name paths go to the
 * identity handler. Both handlers read the cached user page info. When a step is done, pending or
 * blocked they show a toast and return true; otherwise they may add extras, redirect the postcard
 * to the face settings page and return false.
 */
package com.netease.huatian.router;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.interceptor.IInterceptor;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.staistic.IStatisticService;

import java.util.Locale;

public class VerifyInterceptor implements IInterceptor {

    /**
     * Every accepted real-photo or identity request whose avatar type opens the overlay is
     * redirected here.
     */
    private final String faceSettingsUrl = ApiUrls.BASE_URL + "/settings/face";

    @Override
    public boolean intercept(Postcard postcard, ResultAction resultAction) {
        // A null or empty URI becomes "", which has no host or path, so no branch matches and
        // false is returned.
        String url = StringUtils.isEmpty(postcard.getUri()) ? "" : postcard.getUri();
        Uri uri = Uri.parse(url);
        // Runs before the branch checks so reportVerifyClick later sees the source.
        applyEntranceFrom(postcard, uri);

        if ("verify".equals(uri.getHost()) && "/realphoto".equals(uri.getPath())) {
            return handleRealPhotoVerify(postcard, resultAction);
        }
        if ("verify".equals(uri.getHost()) && "/identity".equals(uri.getPath())) {
            return handleIdentityVerify(postcard, resultAction);
        }
        // getPath can be null, hence the check before startsWith.
        if (uri.getPath() != null && (uri.getPath().startsWith("/wap/user/verified/name")
                || uri.getPath().startsWith("/wap/user/verified/new/name"))) {
            return handleIdentityVerify(postcard, resultAction);
        }

        return false;
    }

    /**
     * Only fills the source when the postcard has none, so a caller-supplied from is never
     * overwritten; "?entrance_from=welfare" with no from set gives from "welfare".
     */
    private void applyEntranceFrom(Postcard postcard, Uri uri) {
        // isHierarchical guards getQueryParameter, which throws on opaque URIs.
        if (StringUtils.isEmpty(postcard.getFrom()) && uri.isHierarchical()) {
            String entranceFrom = uri.getQueryParameter("entrance_from");
            if (StringUtils.isNotEmpty(entranceFrom)) {
                postcard.setFrom(entranceFrom);
            }
        }
    }

    /**
     * Missing user info is treated as unverified with avatar type "3".
     */
    private boolean handleRealPhotoVerify(Postcard postcard, ResultAction action) {
        JSONUserPageInfo upu = UserInfoManager.getManager().getUserPageInfo();
        String avatarType = "3";
        int verifyStatus = 0;
        if (upu != null) {
            verifyStatus = upu.realManVerifyStatus;
            if (!TextUtils.isEmpty(upu.avatarType)) {
                avatarType = upu.avatarType;
            }
        }

        // Checks run in order: done (2), in review (1), then an ID card in review; each shows its
        // toast and returns true without touching the postcard.
        if (verifyStatus == 2) {
            CustomToast.showShortToast(R.string.cert_realphoto_complete);
            return true;
        }
        if (verifyStatus == 1) {
            CustomToast.showShortToast(R.string.cert_realphoto_verifying);
            return true;
        }
        if (upu != null && upu.idCardVerifyStatus == 1) {
            CustomToast.showShortToast(R.string.certification_id_to_realphoto);
            return true;
        }

        // Only avatar types "2" and "3" open the overlay; type "1" sets avatar_status 1 and keeps
        // the original URI.
        boolean openRealPhoto = "3".equals(avatarType) || "2".equals(avatarType);
        postcard.withInt("avatar_status", avatarTypeToStatus(avatarType));
        if (openRealPhoto) {
            boolean faceCheckFail = false;
            // faceCheckFail must be read from the incoming URI before setUri below replaces it
            // with the settings URL.
            if (!StringUtils.isEmpty(postcard.getUri())) {
                Uri uri = Uri.parse(postcard.getUri());
                if (uri.isHierarchical()) {
                    faceCheckFail = "1".equals(uri.getQueryParameter("faceCheckFail"));
                }
            }
            postcard.withString("title", ResUtil.getString(R.string.certification_realphptp_title));
            postcard.withString("content", ResUtil.getString(faceCheckFail
                    ? R.string.certification_realphptp_content_face_check
                    : R.string.certification_realphptp_content));
            postcard.withString("key_from", "from_verify_realphoto");
            postcard.setUri(faceSettingsUrl);
            IStatisticService.Default.onEvent("notrealphoto_photopopup");
        }
        // The flag is the negation of openRealPhoto, so types other than "2" and "3" report the
        // realphoto_ events and "2" or "3" the notrealphoto_ ones.
        reportVerifyClick(postcard.getFrom(), !openRealPhoto);
        return false;
    }

    /**
     * Unlike the real-photo path, missing user info returns false after the toast, and no click
     * statistics are sent.
     */
    private boolean handleIdentityVerify(Postcard postcard, ResultAction action) {
        JSONUserPageInfo upu = UserInfoManager.getManager().getUserPageInfo();
        if (upu == null) {
            CustomToast.showShortToast(R.string.user_info_failed);
            return false;
        }

        int verifyStatus = upu.idCardVerifyStatus;
        boolean clientVerify = upu.useClientVerify;
        // With no ID verification yet, a real-photo review in progress blocks with a toast.
        // Client-side verification goes on to the overlay setup and returns false; otherwise a
        // toast says native verification is unavailable.
        if (verifyStatus == 0) {
            if (upu.realManVerifyStatus == 1) {
                CustomToast.showShortToast(R.string.certification_realphoto_verifying_to_id);
            } else if (clientVerify) {
                String avatarType = "3";
                if (!TextUtils.isEmpty(upu.avatarType)) {
                    avatarType = upu.avatarType;
                }
                // Same avatar-type rule and faceCheckFail read as the real-photo path, but with
                // the ID title, ID content and key_from "from_verify_id".
                boolean openIdOverlay = "3".equals(avatarType) || "2".equals(avatarType);
                postcard.withInt("avatar_status", avatarTypeToStatus(avatarType));
                if (openIdOverlay) {
                    boolean faceCheckFail = false;
                    if (!StringUtils.isEmpty(postcard.getUri())) {
                        Uri uri = Uri.parse(postcard.getUri());
                        if (uri.isHierarchical()) {
                            faceCheckFail = "1".equals(uri.getQueryParameter("faceCheckFail"));
                        }
                    }
                    postcard.withString("title", ResUtil.getString(R.string.id_auth_title));
                    postcard.withString("content", ResUtil.getString(faceCheckFail
                            ? R.string.certification_realphptp_content_face_check
                            : R.string.certification_id_content));
                    postcard.withString("key_from", "from_verify_id");
                    postcard.setUri(faceSettingsUrl);
                }
                return false;
            } else {
                CustomToast.showShortToast(R.string.native_auth_unavailable);
            }
        } else if (verifyStatus == 1) {
            CustomToast.showShortText(String.format(Locale.CHINA,
                    AppUtil.getApplication().getString(R.string.what_is_certificating), "身份"));
        } else if (verifyStatus == 2) {
            CustomToast.showShortToast(R.string.cert_id_pas);
        }
        // Reached for statuses 1 and 2, for the two toast-only cases under status 0, and silently
        // for any other status value.
        return true;
    }

    /**
     * Maps "0", "1" and "2" to the same number and anything else to 3; callers never pass null,
     * since switching on a null String throws NullPointerException.
     */
    private int avatarTypeToStatus(String avatarType) {
        switch (avatarType) {
            case "0":
                return 0;
            case "1":
                return 1;
            case "2":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * A null source counts as "" and falls to the default branch, which logs the banner event
     * whatever the flag; "admin" and "from_message" share one event pair.
     */
    void reportVerifyClick(String from, boolean openRealPhoto) {
        switch (from == null ? "" : from) {
            case "from_profile":
                IStatisticService.Default.onEvent(openRealPhoto
                        ? "realphoto_othersinformation_clickrealmancertification"
                        : "notrealphoto_othersinformation_clickrealmancertification");
                break;
            case "admin":
            case "from_message":
                IStatisticService.Default.onEvent(openRealPhoto
                        ? "realphoto_littlematchmaker_clickrealmancertification"
                        : "notrealphoto_littlematchmaker_clickrealmancertification");
                break;
            case "from_my_credit":
                IStatisticService.Default.onEvent(openRealPhoto
                        ? "realphoto_creditrank_clickrealmancertification"
                        : "notrealphoto_creditrank_clickrealmancertification");
                break;
            case "from_verify_center":
                IStatisticService.Default.onEvent(openRealPhoto
                        ? "realphoto_certificationcentre_clickrealmancertification"
                        : "notrealphoto_certificationcentre_clickrealmancertification");
                break;
            case "welfare":
                IStatisticService.Default.onEvent(openRealPhoto
                        ? "realphoto_welfarecentre_clickrealmancertification"
                        : "notrealphoto_welfarecentre_clickrealmancertification");
                break;
            default:
                IStatisticService.Default.onEvent("realphoto_banner_clickrealmancertification");
                break;
        }
    }
}
