/*
 * Turns a JSON response body into a small map and reads typed values back from that map.
 */
package com.netease.huatian.service.http;

import android.text.TextUtils;

import com.netease.huatian.common.utils.base.HashMapUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class HTHttpUtils {

    /**
     * Null, empty or unparsable input gives an empty map. Otherwise code defaults to 0,
     * apiErrorMessage to "", and status comes from "status", else "bcode", else -1:
     * {"code":200,"bcode":5} gives code 200 and status 5.
     */
    public static HashMap<String,Object> parseResponse(String response){
        HashMap<String,Object> map = new HashMap<>();
        if(TextUtils.isEmpty(response)){
            return map;
        }

        try{
            JSONObject jSONObject = new JSONObject(response);
            map.put("code",jSONObject.optInt("code",0));
            map.put("apiErrorMessage",jSONObject.optString("apiErrorMessage",""));
            if(jSONObject.has("status")){
                map.put("status",jSONObject.optInt("status",-1));
            }else{
                map.put("status",jSONObject.optInt("bcode",-1));
            }
        }catch (Exception e){

        }
        return map;


    }

    public static String getApiErrorMessage(HashMap<String,Object> response){
        Object object = HashMapUtils.getObject(response,"apiErrorMessage");
        if(object instanceof String){
            return (String) object;
        }
        return "";
    }

    /**
     * Returns 0 unless the stored value is an Integer.
     */
    public static int getCode(HashMap<String,Object> response){
        Object object = HashMapUtils.getObject(response,"code");
        if(object!=null && object instanceof Integer){
            return (int)object;
        }
        return 0;
    }
}
