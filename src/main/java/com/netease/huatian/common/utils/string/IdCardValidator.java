package com.netease.huatian.common.utils.string;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Mainland China resident id numbers: 18 characters (17 digits and a check character, 0-9 or X)
 * with a valid birth date and check character, or the old 15-digit form with a valid birth date.
 */
public final class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardValidator() {
    }

    public static boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        String s = id.trim().toUpperCase(Locale.US);
        if (s.length() == 15) {
            return s.matches("\\d{15}") && isDate("19" + s.substring(6, 12));
        }
        if (s.length() != 18 || !s.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!isDate(s.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK[sum % 11] == s.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        try {
            Date d = f.parse(yyyyMMdd);
            return d != null && d.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
