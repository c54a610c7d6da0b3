/*
 * Parses an HTTP response body as JSON into a success flag and a map of code, message and content,
 * which the getters read with fallbacks when a key is missing.
 */
package com.netease.huatian.utils;

import com.netease.huatian.common.log.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultWrapper {
	/**
	 * boolean if the process is a success or not
	 */
	private boolean success;
	
	/**
	 * parsed result fields such as code, message and content
	 */
	private Map<String, Object> data;
	
	
	public HttpResultWrapper(String content){
		data = new HashMap<String, Object>();
		success = false;
		parse(content);
	}
    /**
     * A "code" field, read as a string and parsed as an int, decides the outcome: 1 means success
     * and stores the raw body, while any other value stores the messages. With no code but a
     * "requestUri" the code is -1; with neither, no code is stored. Bad JSON or a non-numeric code
     * also give -1.
     */
    private void parse(String content){
        if(content == null || "".equals(content)){
            data.put("code_message", "unknown error!");
            success = false;
            return;
        }
        try{
            JSONObject json = new JSONObject(content);
            if (!json.isNull("code")) {
            	int c = Integer.parseInt(json.getString("code"));
            	data.put("code", c);
            	if(c == 1){
            		data.put("code_message", "successful!");
            		data.put("content", content);
            		success = true;
            	}else{
            		data.put("code_message", JsonUtils.optUnescapedString(json, "message", ""));
            		data.put("apiErrorMessage", JsonUtils.optUnescapedString(json, "apiErrorMessage", ""));
            		success = false;
            	}
            }else if(!json.isNull("requestUri")){
            	data.put("code_message", "request Uri!");
            	data.put("code", -1);
            	success = false;
            }
        }catch(JSONException e){
        	L.log(e);
        	success = false;
        	data.put("code_message", "unknown error!");
        	data.put("code", -1);
        }catch(Exception e){
        	L.log(e);
            success = false;
            data.put("code_message", "unknown error!");
            data.put("code", -1);
        }
    }
	
	public String getApiErrorMessage() {
	    if(data.containsKey("apiErrorMessage")){
            return (String) data.get("apiErrorMessage");
        }
        return "";
    }
	
	/**
	 * Returns -1 when parsing stored no code, for example for an empty body.
	 */
	public int getCode(){
		L.debug(this , "HttpResultWrapper data: " + data);
		if(data.containsKey("code")){
			return (Integer) data.get("code");
		}
		return -1;
	}
	public String getContent(){
		if(data.containsKey("content")){
			return (String) data.get("content");
		}
		return "";
	}
	public boolean isSuccess(){
		return success;
	}
	
	@Override
	public String toString(){
		return "Available: " +
				success +
				"code:" + data.get("code") +
				" CODE_MESSAGE: " + data.get("code_message") +
				" CONTENT: " + data.get("content");
	}
}
