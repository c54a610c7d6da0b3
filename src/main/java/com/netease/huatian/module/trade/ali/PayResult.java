/*
 * Parses the string Alipay's PayTask.pay returns into a status and a result by splitting on ";"
 * and taking each known key's braced value. Null or empty input leaves both fields null, and the
 * memo part is ignored.
 */
package com.netease.huatian.module.trade.ali;

import android.text.TextUtils;

/**
 * The string Alipay's PayTask.pay returns, "resultStatus={..};result={..};memo={..}", split into
 * the status and the result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested first because it also starts with "result"; in the other
            // order, it would be stored as the result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // The last closing brace bounds the value, so braces inside it are kept:
        // "resultStatus={9000}" gives "9000".
        int end = content.lastIndexOf("}");
        // Returns null when the key's "={" is missing or no "}" follows it.
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }

}
