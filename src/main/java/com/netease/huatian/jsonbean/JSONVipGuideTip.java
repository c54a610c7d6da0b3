/*
 * Bean for a VIP guide tip: one button label and several info text lines.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONVipGuideTip implements Serializable {
    public String btnTips;
    public ArrayList<String> infoCopy;
}
