/*
 * Joins name/value pairs into one &-separated string, encoding each name and value with
 * URLEncoder.
 */
package com.netease.huatian.http.core.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the query part of a URL (or a form body) from name/value pairs.
 */
@Deprecated
public class URLEncodedUtils {

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * For example [a=1, b="x y"] gives "a=1&b=x+y". A null value gives "name=".
     */
    public static String format(final List<? extends NameValuePair> parameters, final String encoding) {
        final StringBuilder result = new StringBuilder();
        // A null list gives an empty string, and so does an empty one, since the loop never runs.
        if (parameters == null) {
            return "";
        }
        for (final NameValuePair parameter : parameters) {
            final String encodedName = encode(parameter.getName(), encoding);
            final String value = parameter.getValue();
            final String encodedValue = value != null ? encode(value, encoding) : "";
            // The separator goes before every pair after the first, which is detected by the
            // builder not yet being empty.
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }

    private static String encode(final String content, final String encoding) {
        try {
            // A null encoding falls back to UTF-8; an unknown charset name turns the checked
            // exception into an IllegalArgumentException, so callers need not declare it.
            return URLEncoder.encode(content, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }
}
