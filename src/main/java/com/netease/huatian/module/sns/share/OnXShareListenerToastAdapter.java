/*
 * Turns share results into short toasts. Success and cancel each show one fixed message, and
 * failures pick a message from the error code and, for some codes, from the target platform.
 * Callers can subclass it and call super to keep the toast while adding their own handling.
 */
package com.netease.huatian.module.sns.share;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public class OnXShareListenerToastAdapter implements OnXShareListener {
    private void showToast(int stringId) {
        CustomToast.showShortToast(stringId);
    }

    @Override
    public void onShareFailure(XShareType xShareType, int errorCode, String errorStr) {
        switch (errorCode) {
            // target app not installed
            case -1001:
                // Only the listed platforms get a message, so any other type, such as SINA, shows
                // nothing for this code.
                switch (xShareType) {
                    case WEIXIN:
                    case PENYOUQUAN:
                        showToast(R.string.wx_unstall);
                        break;
                    case YIXIN:
                        showToast(R.string.yx_unstall);
                        break;
                    case YIXINCIRCLE:
                        showToast(R.string.yx_circle_unstall);
                        break;
                    case QQ:
                    case QZONE:
                        showToast(R.string.unstalled_qq);
                        break;
                    default:
                        break;
                }
                break;
            // target app does not support this share
            case -1004:
                // Only WEIXIN and PENYOUQUAN have a message for this code, and every other type
                // stays silent.
                switch (xShareType) {
                    case WEIXIN:
                    case PENYOUQUAN:
                        showToast(R.string.wx_unspoort);
                        break;
                    default:
                        break;
                }
                break;
            // invalid share data
            case -1005:
                showToast(R.string.share_sns_data_error);
                break;
            default:
                // Any other code falls back to text. With no error string a generic failure
                // message shows. Otherwise the code and string are formatted in, so code 500 with
                // "timeout" gives the failure format filled with 500 and "timeout".
                if (TextUtils.isEmpty(errorStr)) {
                    showToast(R.string.share_failed);
                } else {
                    CustomToast.showShortText(ResUtil.getFormattedString(
                            R.string.share_failed_format, errorCode, errorStr));
                }
                break;
        }
    }

    @Override
    public void onShareSuccess(XShareType xShareType) {
        showToast(R.string.share_succees);

    }

    @Override
    public void onShareCancel(XShareType xShareType) {
        showToast(R.string.share_cancel);

    }
}
