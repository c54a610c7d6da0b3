package com.netease.huatian.module.profile.verify.present;

import com.netease.huatian.jsonbean.JSONCertList;

import java.util.List;

public interface VerifyInfoMVP {
    interface VerifyInfoView extends BaseMVPView {
        void notifyInfoListResult(JSONCertList jsonCertList);
    }

    interface VerifyInfoPresent extends BaseMVPPresent {
        void loadCertInfo(String profileItemCode, int index);
        /**
         * Each bean holds a type, a position and optional content, so the list may contain entries
         * with null content.
         */
        void submitCertInfo(String key, List<RequestBeanManager.SwitchContentBean> switchContentBeanList, int certificationType, int cityCode);
    }

    interface ModifyCertInfoView extends BaseMVPView {
        void notifyModifyResult(boolean result);
    }

}
