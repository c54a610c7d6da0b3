/*
 * Reads and writes profile values by reflection on named fields, and drives the editor dialogs
 * that change them. All field access goes through findField, which searches the bean's class and
 * its superclasses, and readField turns any value into text, so the maps and arrays here hold
 * strings. showEditor takes the item's current values from a name-to-text map and opens one dialog
 * chosen by the item. Each dialog reports to a ProfileValueListener with its values in the order
 * of the item's names, so a caller can pass them straight to putValuesToMap or setFieldValues. The
 * dialogs themselves write nothing back.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.view.AgeRangeDialog;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.HeightRangeDialog;
import com.netease.huatian.view.IncomeRangeDialog;
import com.netease.huatian.view.PlacePickerDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Moves profile values between the places that hold them, by the field names of each ProfileItem
 * (one name, or two for a pair such as province and city): the fields of a bean such as
 * JSONUserPageInfo, a name-to-text map, and the editor dialog that lets the user pick a value.
 */
public class ProfileUtils {

    private static final String TAG = "ProfileUtils";

    /**
     * Called with the picked item, the text to show and the values for its field names.
     */
    public interface ProfileValueListener {
        /**
         * values follow the order of the item's field names. List, number and gender editors send
         * one Integer, text and date editors one String, and range and place editors two Integers.
         */
        void onValueChanged(ProfileItem item, String text, Object[] values);
    }

    /**
     * Name to text for every field of the items that the bean has set.
     */
    public static Map<String, String> buildValueMap(Object bean, List<ProfileItem> items) {
        Map<String, String> map = new HashMap<>();
        // A null bean or list gives an empty map rather than null, so callers can look names up
        // without a check.
        if (bean == null || items == null) {
            return map;
        }
        for (ProfileItem item : items) {
            for (String name : item.getIndexName()) {
                String value = readField(bean, name);
                // Null fields are left out, so a missing key means unset. A primitive field reads
                // as text such as "0", so it is always present.
                if (value != null) {
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    /**
     * The map's texts for the item's names, in order; a name the map lacks gives null.
     */
    public static String[] getValuesFromMap(ProfileItem item, Map<String, String> map) {
        String[] names = item.getIndexName();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // A null map yields an array of nulls of the same length, so callers can still index
            // by name position.
            values[i] = map == null ? null : map.get(names[i]);
        }
        return values;
    }

    public static void putValuesToMap(ProfileItem item, Map<String, String> map, Object... values) {
        if (map == null || values == null) {
            return;
        }
        String[] names = item.getIndexName();
        // Pairs stop at the shorter of names and values. Two names with one value write only the
        // first, and extra values are ignored.
        for (int i = 0; i < names.length && i < values.length; i++) {
            // A null value still puts its key, mapped to null, so get returns null while
            // containsKey returns true.
            map.put(names[i], values[i] == null ? null : String.valueOf(values[i]));
        }
    }

    /**
     * The bean's fields for the item's names as text; an unset field gives null.
     */
    public static String[] getFieldValues(ProfileItem item, Object bean) {
        String[] names = item.getIndexName();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = bean == null ? null : readField(bean, names[i]);
        }
        return values;
    }

    /**
     * Writes the values into the bean's fields for the item's names, converted to each field's
     * type. A value that does not convert leaves its field unchanged.
     */
    public static void setFieldValues(ProfileItem item, JSONUserPageInfo info, Object... values) {
        if (info == null || values == null) {
            return;
        }
        String[] names = item.getIndexName();
        for (int i = 0; i < names.length && i < values.length; i++) {
            // Each pair is written on its own, so a failed conversion for one name does not stop
            // the others.
            writeField(info, names[i], values[i]);
        }
    }

    /**
     * Whether the bean has every field of the item set.
     */
    public static boolean containsItem(ProfileItem item, Object bean) {
        // An item without names counts as absent rather than vacuously present.
        if (bean == null || item.getIndexName().length == 0) {
            return false;
        }
        for (String name : item.getIndexName()) {
            // readField gives text for any non-null value, so a primitive field always passes this
            // check.
            if (readField(bean, name) == null) {
                return false;
            }
        }
        return true;
    }

    public static String[] parseItemValues(ProfileItem item, Object bean) {
        // Same result as getFieldValues: the bean's fields for the item's names, as text.
        return getFieldValues(item, bean);
    }

    private static Field findField(Class<?> type, String name) {
        // Walks from the bean's own class up through its superclasses and stops before Object. The
        // first declaration found wins, so a subclass field hides a same-named one higher up. If
        // nothing matches, the result is null.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Opens private and protected fields to get and set.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static String readField(Object bean, String name) {
        Field field = findField(bean.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            Object value = field.get(bean);
            // String.valueOf turns any boxed number or boolean into its text, for example Integer
            // 170 into "170".
            return value == null ? null : String.valueOf(value);
        } catch (IllegalAccessException e) {
            L.error(e);
            return null;
        }
    }

    private static void writeField(Object bean, String name, Object value) {
        Field field = findField(bean.getClass(), name);
        if (field == null) {
            // A name the bean lacks is skipped silently.
            return;
        }
        Class<?> type = field.getType();
        String text = value == null ? null : String.valueOf(value);
        try {
            // A String field takes the text as it is, null included, with no trimming or parsing.
            if (type == String.class) {
                field.set(bean, text);
            } else if (text == null) {
                // Null cannot go into a primitive, so such a field keeps its value, while a boxed
                // field is cleared.
                if (!type.isPrimitive()) {
                    field.set(bean, null);
                }
            } else if (type == int.class || type == Integer.class) {
                // Numbers are trimmed first, so " 170 " stores 170. Text such as "abc" throws
                // NumberFormatException, which is caught below, and the field is left as it was.
                field.set(bean, Integer.parseInt(text.trim()));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, Long.parseLong(text.trim()));
            } else if (type == float.class || type == Float.class) {
                field.set(bean, Float.parseFloat(text.trim()));
            } else if (type == boolean.class || type == Boolean.class) {
                // Only "true" in any case or "1" gives true; "yes" or "2" gives false rather than
                // failing. A field of a type not listed here, such as double, is left unchanged
                // without a log.
                field.set(bean, "true".equalsIgnoreCase(text) || "1".equals(text));
            }
        } catch (NumberFormatException | IllegalAccessException e) {
            // Conversion failures are logged and swallowed, so callers never get an exception from
            // a bad value.
            L.warn(TAG, "writeField " + name + ": " + e);
        }
    }

    /**
     * Lets the user pick a value for the item. Text items get an input box, items with a value
     * list get that list (codes are 1-based, or 0-based behind a leading "please choose" entry
     * when addPleaseOption is set), height and weight get a list of numbers, the birthday a
     * date picker, places a province and city picker and the age, height and income requirements
     * a range picker. The current values come from params.
     */
    public static void showEditor(final Activity activity, final ProfileItem item, boolean isOwnProfile,
                                  final ProfileValueListener listener, Map<String, String> params,
                                  boolean addPleaseOption) {
        // Without an activity or a listener there is nothing to show or report to, so no dialog
        // opens.
        if (activity == null || listener == null) {
            return;
        }
        // current is indexed by name position: current[0] is the single value or the first of a
        // pair, and current[1] is the second.
        final String[] current = getValuesFromMap(item, params);
        switch (item) {
            case NAME:
            case SCHOOL:
            case COMPANY:
            case MICRO_BLOG:
            case URL:
            case DOU_BAN:
            case MONO_LOG:
                showTextEditor(activity, item, current[0], listener);
                return;
            case HEIGHT:
                // HEIGHT offers 140 to 220 cm, which is 81 entries. The reported value is the
                // number itself, not its position.
                showNumberEditor(activity, item, 140, 220, "cm", listener);
                return;
            case WEIGHT:
                showNumberEditor(activity, item, 35, 150, "kg", listener);
                return;
            case BIRTHDAY:
                showDateEditor(activity, item, current[0], listener);
                return;
            case GENDER:
                showGenderEditor(activity, item, current[0], listener);
                return;
            case PLACE:
            case REQ_PLACE:
                showPlaceEditor(activity, item, current, listener);
                return;
            case REQ_AGE:
                // The range dialogs start from the stored bounds, with a missing or non-numeric
                // bound parsed as 0. They report the picked pair as two Integers.
                new AgeRangeDialog(activity, ProfileItem.PROFILE_TITLES[item.ordinal()]) {
                    @Override
                    public void onConfirm(String ageRange, int minAge, int maxAge) {
                        listener.onValueChanged(item, ageRange, new Object[]{minAge, maxAge});
                    }

                    @Override
                    public int[] getSelectedRange() {
                        return new int[]{NumberUtils.parseInt(current[0], 0), NumberUtils.parseInt(current[1], 0)};
                    }
                }.show();
                return;
            case REQ_HEIGHT:
                new HeightRangeDialog(activity, ProfileItem.PROFILE_TITLES[item.ordinal()]) {
                    @Override
                    public int[] getCurrentRange() {
                        return new int[]{NumberUtils.parseInt(current[0], 0), NumberUtils.parseInt(current[1], 0)};
                    }

                    @Override
                    public void onSelected(String text, int from, int to) {
                        listener.onValueChanged(item, text, new Object[]{from, to});
                    }
                }.show();
                return;
            case REQ_SALARY:
                new IncomeRangeDialog(activity, ProfileItem.PROFILE_TITLES[item.ordinal()]) {
                    @Override
                    public int[] getInitialIndexes() {
                        // Income bounds are stored as values and are mapped to the dialog's
                        // spinner positions by ProfileMapUtils.toSpinnerIndex before display.
                        return new int[]{ProfileMapUtils.toSpinnerIndex(NumberUtils.parseInt(current[0], 0)),
                                ProfileMapUtils.toSpinnerIndex(NumberUtils.parseInt(current[1], 0))};
                    }

                    @Override
                    public void onRangeSelected(String text, int start, int end) {
                        listener.onValueChanged(item, text, new Object[]{start, end});
                    }
                }.show();
                return;
            default:
                break;
        }
        // The remaining items are list items. One with no array resource (-1) opens nothing and
        // reports nothing.
        if (item.getArrayResId() == -1) {
            return;
        }
        String[] options = activity.getResources().getStringArray(item.getArrayResId());
        if (item == ProfileItem.SALARY) {
            // income_ranges is read 0-based (salary n shows entry n, entry 0 stands for none), so
            // the ranges to pick from start at its second entry
            options = Arrays.copyOfRange(options, 1, options.length);
        }
        final String[] shown = addPleaseOption ? ProfileMapUtils.prependPleaseChoice(activity, options) : options;
        // With addPleaseOption, the leading entry sits at position 0 and reports 0, so real
        // entries keep codes from 1. Without it, offset 1 makes position 0 report 1. For SALARY
        // without the option, position 0 is income_ranges entry 1 and reports 1.
        showListEditor(activity, item, shown, addPleaseOption ? 0 : 1, listener);
    }

    /**
     * The value of the picked entry is its position plus offset.
     */
    private static void showListEditor(Activity activity, final ProfileItem item, final String[] shown,
                                       final int offset, final ProfileValueListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(ProfileItem.PROFILE_TITLES[item.ordinal()]);
        dialog.setItems(shown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The displayed text and the code are reported together. The code is the position
                // plus offset, not a value looked up in the array.
                listener.onValueChanged(item, shown[which], new Object[]{which + offset});
            }
        });
        dialog.show();
    }

    /**
     * Two check boxes kept opposite; male is 1 and female 2. With neither checked, confirming
     * picks nothing.
     */
    private static void showGenderEditor(Activity activity, final ProfileItem item, String current,
                                         final ProfileValueListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(ProfileItem.PROFILE_TITLES[item.ordinal()]);
        dialog.setCustomViewRes(R.layout.dialog_gender);
        final CheckBox male = (CheckBox) dialog.findViewById(R.id.male);
        final CheckBox female = (CheckBox) dialog.findViewById(R.id.female);
        // A current value other than "1" or "2" leaves both boxes unchecked.
        male.setChecked("1".equals(current));
        female.setChecked("2".equals(current));
        male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the other box to the opposite state keeps exactly one box checked after
                // any click. Setting a box to the state it already has does not fire its listener,
                // so the two listeners do not loop.
                female.setChecked(!isChecked);
            }
        });
        female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                male.setChecked(!isChecked);
            }
        });
        final String[] genders = activity.getResources().getStringArray(R.array.genders);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (male.isChecked() || female.isChecked()) {
                    int sex = male.isChecked() ? 1 : 2;
                    // genders is read by sex - 1, so its first entry is the male text and its
                    // second the female text.
                    listener.onValueChanged(item, genders[sex - 1], new Object[]{sex});
                }
            }
        });
        dialog.show();
    }

    /**
     * Province and city keys, picked on two wheels.
     */
    private static void showPlaceEditor(Activity activity, final ProfileItem item, final String[] current,
                                        final ProfileValueListener listener) {
        new PlacePickerDialog(activity, ProfileItem.PROFILE_TITLES[item.ordinal()]) {
            @Override
            public int[] getInitialIndexes() {
                // The stored province and city keys are passed as the picker's initial indexes,
                // with a missing key given as 0.
                return new int[]{NumberUtils.parseInt(current[0], 0), NumberUtils.parseInt(current[1], 0)};
            }

            @Override
            public void onPlaceSelected(String placeString, int provinceKey, int cityKey) {
                listener.onValueChanged(item, placeString, new Object[]{provinceKey, cityKey});
            }
        }.show();
    }

    private static void showTextEditor(Activity activity, final ProfileItem item, String current,
                                       final ProfileValueListener listener) {
        final EditText editText = new EditText(activity);
        // The box starts with the current text so the user edits it rather than retyping it. Null
        // shows an empty box.
        editText.setText(current);
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(ProfileItem.PROFILE_TITLES[item.ordinal()]);
        dialog.setCustomView(editText);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString().trim();
                // The input is trimmed, and empty or blank input reports nothing, so confirming an
                // empty box keeps the old value.
                if (!TextUtils.isEmpty(text)) {
                    listener.onValueChanged(item, text, new Object[]{text});
                }
            }
        });
        dialog.show();
    }

    private static void showNumberEditor(Activity activity, final ProfileItem item, final int from, int to,
                                         String unit, final ProfileValueListener listener) {
        // The range is inclusive, with to - from + 1 entries; for example, 35 to 150 kg gives 116.
        final String[] shown = new String[to - from + 1];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (from + i) + unit;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(ProfileItem.PROFILE_TITLES[item.ordinal()]);
        dialog.setItems(shown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is the number shown, from + position. Picking 170cm in the height list
                // (position 30) reports 170.
                listener.onValueChanged(item, shown[which], new Object[]{from + which});
            }
        });
        dialog.show();
    }

    /**
     * The birthday is kept as yyyy-MM-dd.
     */
    private static void showDateEditor(Activity activity, final ProfileItem item, String current,
                                       final ProfileValueListener listener) {
        Calendar calendar = Calendar.getInstance();
        // Without a usable stored date, the picker opens 25 years before today.
        calendar.add(Calendar.YEAR, -25);
        // Only yyyy-M-d with a one- or two-digit month and day is parsed; anything else falls back
        // to the default.
        if (current != null && current.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] parts = current.split("-");
            // Calendar months count from 0, so the stored month is lowered by one: "1990-3-7"
            // opens at 7 March 1990.
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months also count from 0, hence month + 1. Zero padding and Locale.US
                // keep the digits ASCII, so 7 March 1990 is reported as "1990-03-07".
                String text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                listener.onValueChanged(item, text, new Object[]{text});
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
