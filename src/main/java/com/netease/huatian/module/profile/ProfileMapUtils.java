/*
 * Turns stored profile values into display text for profile screens. Most single-choice fields are
 * stored as a 1-based code into a string-array resource: code n shows entry n-1, and code 0 or an
 * out-of-range code gives an empty string. The OrNoLimit wrappers swap a blank result for the "no
 * limit" string. The WithPlease variants show the "please choose" hint for code 0 when asked.
 * Ranges are built from two numbers, where 0 marks an open end. getProfileItemText is the entry
 * point: it parses the raw values of a ProfileItem and dispatches to the matching helper.
 */
package com.netease.huatian.module.profile;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.Utils;

import java.util.regex.Pattern;

public class ProfileMapUtils {
    public static String getCreditLevelOrNoLimit(Context context, int code) {
        String result = getCreditText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        } else {
            return result;
        }
    }

    /**
     * Unlike the other lookups, this index is 0-based, and anything outside the array falls back
     * to the first entry.
     */
    public static String getDegreeRangeText(Context context, int index) {
        String[] items = context.getResources().getStringArray(R.array.degree_ranges);

        if (index >= 0 && index < items.length) {
            return items[index];
        } else {
            return items[0];
        }

    }

    /**
     * A bound of 0 means open. 160 and 0 give "160cm以上", 0 and 180 give "180cm以下", and 160 and 180
     * give "160cm-180cm". A negative bound falls through to the no-limit text.
     */
    public static String getHeightRangeText(Context context, int fromHeight,
                                            int toHeight) {
        String noLimit = context.getResources().getString(R.string.no_limit);
        if (fromHeight > 0 && toHeight > 0) {
            return fromHeight + "cm-" + toHeight + "cm";
        } else if (fromHeight == 0 && toHeight == 0) {
            return noLimit;
        } else if (fromHeight == 0) {
            return toHeight + "cm以下";
        } else if (toHeight == 0) {
            return fromHeight + "cm以上";
        }
        return noLimit;
    }

    /**
     * Requirement codes share the houses array with the profile's own house field, so code n reads
     * entry n-1 of that list.
     */
    public static String getReqHouseText(Context context, int code) {
        String result = getHouseText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    /**
     * Raw values are shifted through toSpinnerIndex and then clamped into the incomes array. For
     * example, from 3 and to 5 become 4 and 6 and show salary[4]-salary[6]. A raw -1 becomes 1, so
     * it reads entry 1 rather than counting as the open end.
     */
    public static String getSalaryRangeText(Context context, int from, int to) {
        from = toSpinnerIndex(from);
        to = toSpinnerIndex(to);
        String[] salary = context.getResources().getStringArray(R.array.incomes);
        from = Math.max(0, Math.min(from, salary.length - 1));
        to = Math.max(0, Math.min(to, salary.length - 1));

        // Entry 0 is shown only when both ends are open.
        if (from == 0 && to == 0) {
            return salary[0];
        } else if (from > 0 && to > 0) {
            return salary[from] + "-" + salary[to];
        } else if (from == 0) {
            return salary[to] + "以下";
        } else if (to == 0) {
            return salary[from] + "以上";
        }
        return salary[0];
    }

    public static String getLoginTimeTextOrNoLimit(Context context, int code) {
        String result = getLoginTimeText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    public static String getMarriageStatusTextOrNoLimit(Context context,
                                                        int code) {
        String result = getMarriageStatusText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    public static String getNationalityTextOrNoLimit(Context context, int code) {
        String result = getNationalityText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    /**
     * from is a province id and to is a city within it. A city without a province, or a negative
     * id, shows the no-limit string.
     */
    public static String getPlaceRangeText(Context context, int from, int to) {
        if (from > 0 && to == 0) {
            return CityTableUtils.getProvinceName(context, from);
        }

        if (from > 0 && to > 0) {
            String fromStr = CityTableUtils.getProvinceName(context, from);
            String toStr = CityTableUtils.getCityName(context, from, to);
            return fromStr + toStr;
        }
        return context.getString(R.string.no_limit);
    }

    public static String getConstellationTextOrNoLimit(Context context,
                                                       int code) {
        String result = getConstellationText(context, code);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    /**
     * @param context     context
     * @param index       item index
     * @param itemsResId  array res id
     * @param pleaseOnly1 whether index 0 shows the "please choose" hint
     */
    private static String getArrayItemText(Context context, int index, int itemsResId, boolean pleaseOnly1) {
        if (index < 0) {
            index = 0;
        }

        if (index == 0 && pleaseOnly1) {
            return context.getString(R.string.please_choice);
        } else if (index == 0) {
            return "";
        }

        index = index - 1;
        String[] items = context.getResources().getStringArray(itemsResId);

        String text = items[index];

        return TextUtils.isEmpty(text) ? context.getString(R.string.no_limit) : text;
    }

    public static String getConstellationText(Context context, int code) {
        String text = "";
        String[] house = context.getResources().getStringArray(
                R.array.constellations);
        if (code > 0 && code <= house.length) {
            text = house[code - 1];
        }
        return text;
    }

    /**
     * The hint check comes before the range check, so with addPleaseOption false a code of 0 still
     * gives an empty string.
     */
    public static String getConstellationTextWithPlease(Context context,
                                                        int code, boolean addPleaseOption) {
        String text = "";
        String[] h = context.getResources().getStringArray(
                R.array.constellations);
        if (addPleaseOption && code == 0) {
            return context.getString(R.string.please_choice);
        }
        if (code > 0 && code <= h.length) {
            text = h[code - 1];
        }
        return text;
    }

    /**
     * Only plain digits count, so "-1", "+3" and " 7" are rejected. The empty check is needed
     * because "[0-9]*" also matches an empty string.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Returns a new array one entry longer with the hint at position 0: {"A","B"} becomes {hint,
     * "A", "B"}, so source index n sits at n+1. A null source gives an empty array with no hint.
     */
    public static String[] prependPleaseChoice(Context context, String[] src) {
        if (src == null) {
            return new String[0];
        }

        String[] values = new String[src.length + 1];
        values[0] = context.getString(R.string.please_choice);

        for (int i = 0; i < src.length; i++) {
            values[i + 1] = src[i];
        }

        return values;
    }

    /**
     * fillHint: 当传入的是空或空格时, 是否将其转换为填写提示
     */
    public static String getTextOrFillHint(String text, boolean fillHint) {
        // Only null, the empty string or a single space counts as unfilled; other whitespace, such
        // as two spaces, is returned unchanged.
        if (fillHint && (TextUtils.isEmpty(text) || " ".equals(text))) {
            return ResUtil.getString(R.string.please_fill_in);
        }

        return text;
    }

    public static String getBloodText(Context context, int code, boolean addPleaseOption) {
        String text = "";
        String[] blood = context.getResources().getStringArray(R.array.bloods);
        if (addPleaseOption && code == 0) {
            return context.getString(R.string.please_choice);
        }
        if (code > 0 && code <= blood.length) {
            text = blood[code - 1];
        }
        return text;
    }

    /**
     * Has no hint case; getCarTextWithPlease below adds one for code 0.
     */
    public static String getCarText(Context context, int code) {
        String text = "";
        String[] cars = context.getResources().getStringArray(R.array.cars);
        if (code > 0 && code <= cars.length) {
            text = cars[code - 1];
        }
        return text;
    }

    public static String getCarTextWithPlease(Context context, int code,
                                              boolean addPleaseOption) {
        String text = "";
        String[] car = context.getResources().getStringArray(R.array.cars);
        if (addPleaseOption && code == 0) {
            return context.getString(R.string.please_choice);
        }
        if (code > 0 && code <= car.length) {
            text = car[code - 1];
        }
        return text;
    }

    public static String getCreditText(Context context, int code) {
        String text = "";
        String[] posts = context.getResources().getStringArray(R.array.credit);
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        }
        return text;
    }

    public static String getDegreeText(Context context, int code) {
        String text = "";
        String[] h = context.getResources().getStringArray(R.array.degrees);
        if (code > 0 && code <= h.length) {
            text = h[code - 1];
        }
        return text;
    }

    public static String getGenderText(Context context, int code) {
        String result = "";
        // No upper bound check here: a code past the end of the genders array throws.
        if (code > 0) {
            String[] gender = context.getResources().getStringArray(
                    R.array.genders);
            result = gender[code - 1];
        }
        return result;
    }

    /**
     * Height is stored as centimeters, not as a code: 170 gives "170cm", and 0 or below gives an
     * empty string.
     */
    public static String getHeightText(int code) {
        if (code > 0) {
            return code + "cm";
        } else {
            return "";
        }
    }

    public static String getHouseText(Context context, int code) {
        String text = "";
        String[] house = context.getResources().getStringArray(R.array.houses);
        if (code > 0 && code <= house.length) {
            text = house[code - 1];
        }
        return text;
    }

    public static String getHouseTextWithPlease(Context context, int code,
                                                boolean addPleaseOption) {
        String text = "";
        String[] house = context.getResources().getStringArray(R.array.houses);
        if (addPleaseOption && code == 0) {
            return context.getString(R.string.please_choice);
        }
        if (code > 0 && code <= house.length) {
            text = house[code - 1];
        }
        return text;
    }

    /**
     * Shifts the code before the 1-based lookup. Both -1 and 0 read posts[0], and code n reads
     * posts[n], so 2 reads posts[2]. This differs from toSpinnerIndex, which keeps 0 as 0.
     */
    public static String getIncomeRangeText(Context context, int code) {
        String text = "";
        String[] posts = context.getResources().getStringArray(
                R.array.income_ranges);
        if (code == -1) {
            code = 1;
        } else {
            code += 1;
        }
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        }
        return text;
    }

    public static String getLoginTimeText(Context context, int code) {
        String text = "";
        String[] login_time_arr = context.getResources().getStringArray(
                R.array.login_time);
        if (code > 0 && code <= login_time_arr.length) {
            text = login_time_arr[code - 1];
        }
        return text;
    }

    public static String getLookingForText(Context context, int code) {
        String text = "";
        String[] looking_for = context.getResources().getStringArray(R.array.looking_for);
        if (code > 0 && code <= looking_for.length) {
            text = looking_for[code - 1];
        }
        return text;
    }

    public static String getMarriageStatusText(Context context, int code) {
        String text = "";
        String[] posts = context.getResources().getStringArray(
                R.array.marriage_statuses);
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        }
        return text;
    }

    public static String getCreditMatchText(Context context, int code) {
        String text = "";
        String[] h = context.getResources().getStringArray(R.array.credit_match);
        if (code > 0 && code <= h.length) {
            text = h[code - 1];
        }
        return text;
    }

    public static String getNationalityText(Context context, int code) {
        String text = "";
        String[] posts = context.getResources().getStringArray(
                R.array.nationalities);
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        }
        return text;
    }

    public static String getNationalityTextWithPlease(Context context,
                                                      int code, boolean addPleaseOption) {
        String text = "";
        String[] posts = context.getResources().getStringArray(
                R.array.nationalities);
        if (addPleaseOption && code == 0) {
            return context.getString(R.string.please_choice);
        }
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        }
        return text;
    }

    /**
     * sel1 is a province id and sel2 a city inside it. A city without a province gives an empty
     * string.
     */
    public static String getPlaceText(Context context, int sel1, int sel2) {

        String text = "";
        if (sel1 > 0 && sel2 > 0) {
            text = CityTableUtils.getProvinceName(context, sel1)
                    + CityTableUtils.getCityName(context, sel1, sel2);

        } else if (sel1 > 0 && sel2 == 0) {
            text = CityTableUtils.getProvinceName(context, sel1);
        }
        return text;
    }

    public static String getPlaceTextWithPlease(Context context, int sel1,
                                                int sel2, boolean addPleaseOption) {
        // The hint needs both ids to be 0; a province alone still shows its name.
        if (addPleaseOption && sel1 == 0 && sel2 == 0) {
            return context.getString(R.string.please_choice);
        }

        String text = "";
        if (sel1 > 0 && sel2 > 0) {
            text = CityTableUtils.getProvinceName(context, sel1)
                    + CityTableUtils.getCityName(context, sel1, sel2);

        } else if (sel1 > 0 && sel2 == 0) {
            text = CityTableUtils.getProvinceName(context, sel1);
        }
        return text;
    }

    /**
     * The code one past the end of the posts array is a separate student code with its own string.
     */
    public static String getPostText(Context context, int code) {
        String text = "";
        String[] posts = context.getResources().getStringArray(R.array.posts);
        if (code > 0 && code <= posts.length) {
            text = posts[code - 1];
        } else if (code == posts.length + 1) {
            text = context.getString(R.string.posts_student);
        }
        return text;
    }

    /**
     * Entry point for one field, where values are the raw strings stored under the item's index
     * names. Each all-digit value is parsed and any other becomes -1. A second slot with no value
     * keeps -1, so the helpers treat it as unset.
     */
    public static String getProfileItemText(ProfileItem item, String[] values,
                                            boolean addPleaseOption) {
        Application context = AppUtil.getApplication();
        int[] ids = {-1, -1};

        for (int i = 0; i < values.length; i++) {
            if (isNumeric(values[i])) {
                ids[i] = NumberUtils.parseInt(values[i], -1);
            } else {
                ids[i] = -1;
            }
        }

        switch (item) {
            case GENDER:
                return getGenderText(context, ids[0]);

            case NAME:
            case BIRTHDAY:
            case SCHOOL:
            case COMPANY:
            case WEIGHT:
            case URL:
            case AVATAR:
            case BOTH_MATCH:
            case VIP_TYPE:
            case MONO_LOG:
                // Free-text and flag fields are returned exactly as stored, with no parsing.
                return values[0];

            case PLACE:
                return getPlaceText(context, ids[0], ids[1]);

            case HEIGHT:
                return getHeightText(ids[0]);

            case SALARY:
                return getIncomeRangeText(context, ids[0]);

            case EDUCATION:
                return getDegreeText(context, ids[0]);

            case INDUSTRY:
                // The key is passed as text. Source 0 drops the "不限" entry, so a stored 0 shows
                // nothing here, while REQ_INDUSTRY below uses source 1 and shows it.
                return ProfileIndustryModel.getInstance().getValueFrom(String.valueOf(ids[0]), 0);

            case POSITION:
                return getPostText(context, ids[0]);

            case MARRIAGE_STATUS:
                return getMarriageStatusText(context, ids[0]);

            case HOUSE:
                return getHouseTextWithPlease(context, ids[0], addPleaseOption);

            case CAR:
                return getCarTextWithPlease(context, ids[0], addPleaseOption);

            case NATIONALITY:
                return getNationalityTextWithPlease(context, ids[0], addPleaseOption);

            case BIRTH_PLACE:
            case HOUSE_HOLD:
                return getPlaceTextWithPlease(context, ids[0], ids[1], addPleaseOption);

            case CONSTELLATION:
                return getConstellationTextWithPlease(context, ids[0], addPleaseOption);

            case BLOOD:
                return getBloodText(context, ids[0], addPleaseOption);

            case REQ_AGE:
                return getAgeRangeText(context, ids[0], ids[1]);

            case REQ_PLACE:
                return getPlaceRangeText(context, ids[0], ids[1]);

            case REQ_HEIGHT:
                return getHeightRangeText(context, ids[0], ids[1]);

            case REQ_EDUCATION:
                return getDegreeRangeText(context, ids[0]);

            case REQ_SALARY:
                return getSalaryRangeText(context, ids[0], ids[1]);

            case REQ_INDUSTRY:
                return ProfileIndustryModel.getInstance().getValueFrom(String.valueOf(ids[0]), 1);

            case REQ_BIRTH_PLACE:
                return getPlaceRangeText(context, ids[0], ids[1]);

            case REQ_HOUSE:
                return getReqHouseText(context, ids[0]);

            case REQ_CAR:
                return getCarTextOrNoLimit(context, ids[0]);

            case REQ_CONSTELLATION:
                return getConstellationTextOrNoLimit(context, ids[0]);

            case REQ_NATIONALITY:
                return getNationalityTextOrNoLimit(context, ids[0]);

            case REQ_MARRIAGE_STATUS:
                return getMarriageStatusTextOrNoLimit(context, ids[0]);

            case BIRTH_ORDER:
            case HAS_CHILDREN:
            case ZODIAC:
            case RELIGION:
                // These four read their choice list from the enum constant, so the array id set in
                // ProfileItem decides the text.
                return getArrayItemText(context, ids[0], item.getArrayResId(), addPleaseOption);

            case LOOKING_FOR:
                return getLookingForText(context, ids[0]);

            case REQ_LOGIN_TIME:
                return getLoginTimeTextOrNoLimit(context, ids[0]);

            case REQ_CREDIT_LEVEL:
                return getCreditLevelOrNoLimit(context, ids[0]);
        }

        // Items without a case, such as AVATAR_FLAG, SMOKING and the DUMMY constants, give an
        // empty string.
        return "";
    }

    /**
     * An open upper end reads like "20岁以上". An open lower end shows the no-limit text even when an
     * upper bound is set, as with 0 and 30.
     */
    public static String getAgeRangeText(Context context, int fromAge,
                                         int toAge) {
        String noLimit = context.getResources().getString(
                R.string.no_limit);
        if (fromAge > 0 && toAge > 0) {
            return fromAge + "-" + toAge + "岁";
        } else if (fromAge > 0 && toAge == 0) {
            return fromAge + "岁以上";
        }
        return noLimit;
    }

    public static String getCarTextOrNoLimit(Context context, int app) {
        String result = getCarText(context, app);
        if (Utils.isBlank(result)) {
            return context.getString(R.string.no_limit);
        }
        return result;
    }

    /**
     * The number a chosen value starts with, e.g. "25岁" gives 25; -1 when it starts with none.
     */
    public static int getIndexOfValue(String value) {
        // Digits are counted from the start, but at most 9 are parsed, which keeps the value below
        // Integer.MAX_VALUE: "1234567890" gives 123456789. A null value gives -1.
        int end = 0;
        while (value != null && end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(value.substring(0, Math.min(end, 9)));
    }

    /**
     * @param rawIndex Int
     * @return -1 -> 1
     * 0 -> 0
     * 1 -> 2
     * <p/>
     * 2 -> 3
     * ...
     * n -> n+1
     */
    public static int toSpinnerIndex(int rawIndex) {
        if (rawIndex == -1) {
            return  1;
        } else if (rawIndex == 0) {
            return rawIndex;
        }
        return rawIndex + 1;
    }

    /**
     * Inverse of toSpinnerIndex for every raw value from -1 up: spinner 0 gives 0, 1 gives -1, and
     * 3 gives 2.
     */
    public static int toRawIndex(int spinnerIndex) {
        if (spinnerIndex == 1) {
            return -1;
        } else if (spinnerIndex == 0) {
            return spinnerIndex;
        }
        return spinnerIndex - 1;
    }
}
