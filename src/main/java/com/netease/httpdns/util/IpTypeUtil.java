/*
 * Checks a host string against two regular expressions; both methods return false on null instead
 * of throwing.
 */
package com.netease.httpdns.util;

import java.util.regex.Pattern;

/**
 * Tells literal IP addresses from host names.
 */
public class IpTypeUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$");

    public static boolean isIpv4(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    public static boolean isIpv6(String host) {
        String h = host;
        // Strips the square brackets of a URL host such as [::1] before the check.
        if (h != null && h.startsWith("[") && h.endsWith("]")) {
            h = h.substring(1, h.length() - 1);
        }
        // Requiring a colon keeps plain hex words such as cafe from passing; the pattern allows a
        // zone suffix such as %eth0.
        return h != null && h.indexOf(':') >= 0 && IPV6.matcher(h).matches();
    }
}
