/*
 * Shared base for trend entries that pairs a user with trend info; type is 2 unless something
 * assigns another value.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONTrendIndexBase implements Serializable {
    public int type = 2;
    public JSONUser user;
    public JSONIndexBean.JSONTrendInfo trend;
}
