/*
 * Base ELK record shared by the phone statistics beans, holding uuid, status, audio_uid and extra.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

public class UnityBasePhoneStaticBean extends BaseElkStaticBean{

    public String uuid;
    public String status;
    public String audio_uid;
    public String extra;
}
