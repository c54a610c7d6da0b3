package com.netease.huatian.module.sso;

/**
 * Phone numbers as the login screens hold them: a domestic number, or "zone-number" for a number
 * abroad (e.g. "852-61234567").
 */
public class PhoneVCUtils {

    /**
     * [zone, number]: "852-61234567" gives ["852", "61234567"], "13800000000" gives
     * ["", "13800000000"].
     */
    public static String[] splitPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return new String[]{"", ""};
        }
        int index = phoneNumber.indexOf('-');
        if (index <= 0 || index == phoneNumber.length() - 1) {
            return new String[]{"", phoneNumber};
        }
        return new String[]{phoneNumber.substring(0, index), phoneNumber.substring(index + 1)};
    }
}
