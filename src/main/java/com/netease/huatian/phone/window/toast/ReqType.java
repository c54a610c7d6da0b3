/*
 * Declares REQ_TYPE, an empty annotation retained only at source level.
 */
package com.netease.huatian.phone.window.toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReqType {
    @Retention(RetentionPolicy.SOURCE)
    public @interface REQ_TYPE {}
}
