/*
 * Two public fields: a default text and a list of photo strings.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONMyProfileTrend implements Serializable {
    public String defaultWord;
    public ArrayList<String> photoList;

}
