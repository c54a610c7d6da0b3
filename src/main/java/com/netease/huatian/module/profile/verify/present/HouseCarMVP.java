/*
 * Groups the view and presenter interfaces for submitting a certification with a list of switch
 * entries, an upload flag and two image paths.
 */
package com.netease.huatian.module.profile.verify.present;

import java.util.List;

public class HouseCarMVP {
    public interface HouseCarView extends BaseMVPView {
        void showTips(String errorMsg);
        /**
         * Redeclares the inherited resource-id overload next to the string one.
         */
        @Override
        void showTips(int msgId);
    }
    public interface HouseCarPresent extends BaseMVPPresent {
        void submitCertification(int certificationType, List<RequestBeanManager.SwitchContentBean> switchContentBeanList
                , int uploadPic, String imagePath1, String imagePath2);
    }

}
