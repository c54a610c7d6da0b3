/*
 * Declares views and a presenter for certification info: one view receives the loaded list,
 * another only a success flag after an edit.
 */
package com.netease.huatian.module.profile.verify.present;

import com.netease.huatian.jsonbean.JSONCertList;

import java.util.List;

public interface VerifyInfoMVP {
    interface VerifyInfoView extends BaseMVPView {
        void notifyInfoListResult(JSONCertList jsonCertList);
    }

    interface VerifyInfoPresent extends BaseMVPPresent {
        void loadCertList(String uid, int certType);
        /**
         * Carries the same switch-entry beans as the house and car submission.
         */
        void modifyCertInfo(String uid, List<RequestBeanManager.SwitchContentBean> switchContentBeanList, int certificationType, int openPrivacy);
    }

    interface ModifyCertInfoView extends BaseMVPView {
        void notifyModifyResult(boolean result);
    }

}
