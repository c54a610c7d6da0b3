/*
 * VIP price response: a list of JSONVipInfo entries and a remaining-time string, with JSONBase
 * status fields.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

//{"code":1,"level":0,"vips":[{"vipTypeId":6,"vipRmb":93,"oldRmb":120,"vipName":"VIP销冠","vipDesc":"自动红娘贴心服务"},{"vipTypeId":2,"vipRmb":98,"oldRmb":128,"vipName":"VIP金牌","vipDesc":"自动红娘贴心服务"},{"vipTypeId":3,"vipRmb":58,"oldRmb":68,"vipName":"VIP银牌","vipDesc":"自动红娘贴心服务"},{"vipTypeId":4,"vipRmb":25,"oldRmb":32,"vipName":"VIP助恋","vipDesc":"自动红娘"}]}
public class JSNOVipPrice extends JSONBase implements Serializable {
    public ArrayList<JSONVipInfo> vips;

    public String vipTimeLeftStr;
}
