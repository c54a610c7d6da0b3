/*
 * Builds a URL string from a base address plus a map of query parameters, and can seed both from
 * an existing URL. The constructor splits the URL at the first '?' into baseUrl, parses it into a
 * URI, then decodes that URI's query into params. The put methods add or overwrite entries, and
 * buildUrl re-encodes the map onto baseUrl in HashMap iteration order, not insertion order.
 */
package com.netease.huatian.http.core;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建URL及其参数。
 * 只有构造函数传入的URL所带的参数会被解析并保留，setUrl()只替换基础地址。
 */
public class UrlBuilder {
	/**
	 * Read only by parseQuery; null when the last url given was null or could not be parsed.
	 */
	private URI uri;
	private String baseUrl;
	// 将所有参数保存于此
	private Map<String,String> params = new HashMap<String, String>();
	
	public UrlBuilder(){
	}
	
	public UrlBuilder(String url){
		setUrl(url);
		parseQuery();
	}
	
	/**
	 * Each '&'-separated piece is split at its first '=', and only the value is UTF-8 decoded.
	 * Pieces with no value, such as "a" or "a=", store null. A piece starting with '=' keeps the
	 * whole piece as its key, and a repeated key keeps its last value. Example: "?a=1&b=x%20y"
	 * gives a="1" and b="x y".
	 */
	private void parseQuery(){
		if(uri == null){
			return;
		}
		uri.getHost();
		String query = uri.getRawQuery();
		if(query == null){
			return;
		}
		for (String param : query.split("&")) {
            int idx = param.indexOf('=');
            String key = idx > 0 ? param.substring(0, idx) : param;
            String value = null;
            if (idx > 0 && param.length() > idx + 1) {
                value = param.substring(idx + 1);
            }

            if (value != null) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                	// do nothing
                }
            }
            params.put(key,value);
        }
	}
	
	/**
	 * Returns the live map, so changes made through it show up in buildUrl.
	 */
	public Map<String,String> getParams(){
		return params;
	}
	
	/**
	 * 组合URL构建
	 */
	public String buildUrl(){
		StringBuilder returnMe = new StringBuilder();
		if(baseUrl != null){
			returnMe.append(baseUrl);
		}
		if(params.isEmpty()){
			return returnMe.toString();
		}
		boolean first = true;
		for(Map.Entry<String, String> entry : params.entrySet()){
			if(first){
				returnMe.append('?');
				first = false;
			}else{
				returnMe.append('&');
			}
			try {
				// Null values are written as empty, so a parsed "a" comes back as "a=". URLEncoder
				// turns spaces into '+', so b="x y" becomes "b=x+y".
				String value = entry.getValue() == null ? "" : entry.getValue();
				returnMe.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// do nothing
			}
		}
		return returnMe.toString();
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}

	public UrlBuilder setUrl(String url) {
		if(url != null) {
			// A null url leaves baseUrl unchanged, while URI.create(null) then throws and uri
			// becomes null.
			int index = url.indexOf("?");
			if(index != -1) {
				baseUrl = url.substring(0, index);
			} else {
				baseUrl = url;
			}
		}

		URI newUri = null;
		try{
			newUri = URI.create(url);
		} catch(Exception ex){
			newUri = null;
		}
		uri = newUri;
		return this;
	}

	public UrlBuilder putInt(String key, int value){
		params.put(key, String.valueOf(value));
		return this;
	}
	
	public UrlBuilder putLong(String key, long value){
		params.put(key, String.valueOf(value));
		return this;
	}
	
	public UrlBuilder putObject(String key, Object objectThatHasToString){
		params.put(key, objectThatHasToString.toString());
		return this;
	}
	
	public UrlBuilder putString(String key, String value){
		params.put(key, value == null ? "" : value);
		return this;
	}
	
	@Override
	public String toString(){
		return buildUrl();
	}
}
