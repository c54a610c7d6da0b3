/*
 * Response bean with four example strings. @Keep stops code shrinking from renaming these fields,
 * so JSON mapping still finds them.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import android.support.annotation.Keep;

import com.netease.huatian.jsonbean.JSONBase;

@Keep
public class RealPhotoExampleBean extends JSONBase {
    public String rightExample;
    public String vagueExample;
    public String wrongExample;
    public String rightExampleBig;
}
