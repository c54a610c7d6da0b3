package com.netease.componentlib.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.router.enums.Type;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UriUtils {
	/**
	 * Walks the encoded query one pair at a time: a pair ends at the next '&' or at the end of the
	 * string, and its key ends at the first '=' inside the pair, or at the pair's end if there is
	 * none. For example, "a=1&b&c=3" gives a, b, c. A repeated key keeps its first position
	 * because the set is a LinkedHashSet. A key that fails to URL-decode has its stack trace
	 * printed and is left out.
	 */
	public static Set<String> getQueryKeys(Uri uri) {
	    String query = uri.getEncodedQuery();
	    if (query == null) {
	      return Collections.emptySet();
	    }
	    Set<String> keys = new LinkedHashSet<String>();
	    int start = 0;
	    do {
	      int next = query.indexOf('&', start);
	      int end = (next == -1) ? query.length() : next;

	      int separator = query.indexOf('=', start);
	      // An '=' found after end belongs to a later pair, so the current pair is a bare key with
	      // no value.
	      if (separator > end || separator == -1) {
	        separator = end;
	      }
	      String key = query.substring(start, separator);
	      try {
	    	  keys.add(URLDecoder.decode(key, "UTF-8"));
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }

	      // Move start past the '&' to the next pair.
	      start = end + 1;
	    } while (start < query.length());
	    return Collections.unmodifiableSet(keys);
	}
  
	public static String getQueryValue(Uri data, String name) {
		return getParamOrLastSegment(data, name, 0);
	}
	public static String getParamOrLastSegment(Uri data, String name, int maxSegment) {
		String param = "";
		if (data != null) {
			param = data.getQueryParameter(name);
			if (TextUtils.isEmpty(param) && data.getPathSegments().size() > maxSegment) {
				param = data.getLastPathSegment();
			}
		}
		return param;
	}
	
	/**
	 * getQueryParameter returns only the first decoded value, so a repeated key maps to its first
	 * value. A null Uri gives an empty map.
	 */
	public static HashMap<String, String> getQueryMap(Uri uri) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (uri == null) {
			return params;
		}
		Set<String> keys = getQueryKeys(uri);
		for (String key : keys) {
			String value = uri.getQueryParameter(key);
			params.put(key, value);
		}
		return params;
	}
	
	
	/**
	 * An empty key or value stores nothing. A parse failure, such as "abc" under the INT code, is
	 * swallowed by the catch, and the key stays absent. Boolean.parseBoolean gives false for
	 * anything other than "true", ignoring case.
	 */
	public static void putTypedValue(Bundle bundle, Integer provideType, String key, 
			String value) {

		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}

		try {
			if (provideType != null) {
				if (provideType == Type.BOOLEAN.ordinal()) {
					bundle.putBoolean(key, Boolean.parseBoolean(value));
				} else if (provideType == Type.BYTE.ordinal()) {
					bundle.putByte(key, Byte.valueOf(value));
				} else if (provideType == Type.SHORT.ordinal()) {
					bundle.putShort(key, Short.valueOf(value));
				} else if (provideType == Type.INT.ordinal()) {
					bundle.putInt(key, Integer.valueOf(value));
				} else if (provideType == Type.LONG.ordinal()) {
					bundle.putLong(key, Long.valueOf(value));
				} else if (provideType == Type.FLOAT.ordinal()) {
					bundle.putFloat(key, Float.valueOf(value));
				} else if (provideType == Type.DOUBLE.ordinal()) {
					bundle.putDouble(key, Double.valueOf(value));
				} else if (provideType==Type.STRING.ordinal()) {
					bundle.putString(key, value);
				} else if (provideType==Type.PARCELABLE.ordinal()) {
					// Parcelable values are not put into the bundle.
				} else if (provideType==Type.OBJECT.ordinal()) {
					bundle.putString(key, value);
				} else {
					bundle.putString(key, value);
				}
			} else {
				bundle.putString(key, value);
			}
		} catch (Throwable e) {

		}
		
	}
	
	public static void putMissingParams(Bundle data, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.e("uri params", String.format("key: %s, value: %s", entry.getKey(), entry.getValue()));
			// Values already in the bundle win over uri values.
			if (!data.containsKey(entry.getKey())) {
				putTypedValue(data, Type.STRING.ordinal(), entry.getKey(), entry.getValue());
			}
		}
	}
	
	public static void putTypedParams(Bundle data, Map<String, String> params, Map<String, Integer> paramTypes) {
		if (params == null || params.isEmpty()) {
			return;
		}
		int type;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.e("uri params", String.format("key: %s", entry.getKey()));
			// Keys with no declared type are stored with the STRING code.
			if (paramTypes != null && paramTypes.containsKey(entry.getKey())) {
				type = paramTypes.get(entry.getKey());
			} else {
				type = Type.STRING.ordinal();
			}
			// With a null bundle, the loop only logs.
			if (data != null && !data.containsKey(entry.getKey())) {
				putTypedValue(data, type , entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * 对uri中容易泄漏隐私数据的部分，进行掩码处理。
	 * 
	 * @param uri
	 * @return 蒙掩后的string
	 */
	public static String maskUriForLog(Uri uri){

		if (uri == null) {
			return "null uri";
		}
		String scheme =uri.getScheme();
		String scheme_specific_str = uri.getSchemeSpecificPart();

		if (scheme != null) {
			if (scheme.equalsIgnoreCase("tel")
					|| scheme.equalsIgnoreCase("sip")
					|| scheme.equalsIgnoreCase("sms")
					|| scheme.equalsIgnoreCase("smsto")
					|| scheme.equalsIgnoreCase("mailto")) {
				StringBuilder builder = new StringBuilder(64);
				builder.append(scheme);
				builder.append(':');

				if (scheme_specific_str != null) {
					for (int i = 0; i < scheme_specific_str.length(); i++) {
						char c = scheme_specific_str.charAt(i);
						if (c == '-' || c == '@' || c == '.') {
							builder.append(c);
						} else {
							builder.append('x');
						}
					}
				}
				return builder.toString();
			} else if (scheme.equalsIgnoreCase("http")
					|| scheme.equalsIgnoreCase("https")
					|| scheme.equalsIgnoreCase("ftp")){
				scheme_specific_str = "//" + (uri.getHost()!=null?uri.getHost():"") 
						+ (uri.getPort()!=-1?(":"+uri.getPort()):"") + "/...";
			}
		}

		StringBuilder builder = new StringBuilder(64);
		if (scheme != null) {
			builder.append(scheme);
			builder.append(':');
		}

		if (scheme_specific_str != null) {
			builder.append(scheme_specific_str);
		}

		return builder.toString();
	}
	
	public static final String buildJiaoyouUri(String host) {
		return "jiaoyou://" + host;
	}
	
	public static final String buildJiaoyouUriWithPath(String host, String path) {
		return "jiaoyou://" + host + path;
	}
}
