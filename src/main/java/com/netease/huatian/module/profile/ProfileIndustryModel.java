/*
 * Keeps a fixed table that pairs industry keys with display names, and converts between list
 * positions, keys and names for two kinds of list. With source 1 the list includes the first
 * entry, key "0", and a position equals the array index. With source 0 that entry is dropped, so
 * each position is one less than its array index. The older keys "13" and "5" are rewritten to "3"
 * and "4" by transformOldIndexKey before lookups by key. One shared instance exists, and its name
 * cache is only written in the constructor.
 */
package com.netease.huatian.module.profile;

import android.util.ArrayMap;

import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.AssertUtils;

public class ProfileIndustryModel {

    /**
     * Holder class: the JVM creates the instance when getInstance first touches this class, and
     * class initialization runs once even across threads.
     */
    private static class ProfileIndustryBuilder {
        private static ProfileIndustryModel instance = new ProfileIndustryModel();
    }

    public static ProfileIndustryModel getInstance() {
        return ProfileIndustryBuilder.instance;
    }

    /**
     * Field initializers run before this body, so both arrays are already set even though they are
     * declared below. Keys and names are paired by index, so the two arrays must keep equal length
     * and matching order.
     */
    private ProfileIndustryModel() {
        for (int i = 0; i < industryKeys.length; i++) {
            valueCache.put(industryKeys[i], industryNames[i]);
        }
    }


    /**
     * The keys skip "5" and "13"; transformOldIndexKey rewrites those two to "4" and "3".
     */
    private String[] industryKeys = {"0", "1", "2", "3", "4", "6", "7", "8",
            "9", "10", "11", "12", "14", "15", "16", "17", "18", "19",
            "20", "21", "22", "23", "24",};

    private String[] industryNames = {"不限", "互联网/IT", "政府机构", "教育/科研",
            "医疗健康", "航空航天", "工业制造", "服务行业", "金融", "文化传媒", "艺术/娱乐",
            "法律", "建筑/房产", "零售/贸易", "酒店旅游", "现代农业", "在校学生", "交通运输",
            "餐饮", "体育", "咨询", "公益", "自由职业"};

    private ArrayMap<String, String> valueCache = new ArrayMap<>();

    /**
     * Turns a list position into a key. With source 1, index 5 gives industryKeys[5], which is
     * "6". With source 0, index 5 gives industryKeys[6], which is "7". Out-of-range positions are
     * checked through AssertUtils and then replaced by 0. Any other source yields an empty string.
     */
    public String transformIndexToKeyIndex(int index, int source) {
        L.log("ProfileIndustryModel", "ProfileIndustryModel->transformIndexToKeyIndex with: index = [" + index + "], source = [" + source + "]");
        if (source == 1) {
            AssertUtils.check(index >= 0 && index < industryKeys.length);
            if (index < 0 || index >= industryKeys.length) {
                index = 0;
            }
            return industryKeys[index];
        } else if (source == 0) {
            AssertUtils.check(index >= 0 && index + 1 < industryKeys.length);
            // For source 0 the highest valid index is length - 2, because one is added when
            // reading.
            if (index < 0 || index >= industryKeys.length - 1) {
                index = 0;
            }
            return industryKeys[index + 1];
        } else {
            AssertUtils.checkWithMessage(false, " source is illegal source: " + source);
            return "";
        }
    }

    /**
     * Reverse of transformIndexToKeyIndex, using a linear search. Key "13" becomes "3", which is
     * found at index 3, so source 1 gives 3 and source 0 gives 2. Key "0" with source 0 gives -1.
     * An unknown key or another source leaves -1. Both -1 cases end up as 0.
     */
    public int transformKeyIndexToIndex(String keyIndex, int source) {
        String newKeyIndex = transformOldIndexKey(keyIndex);
        L.log("ProfileIndustryModel", "ProfileIndustryModel->transformKeyIndexToIndex with: keyIndex = [" + keyIndex + "], newKeyIndex= [" + newKeyIndex + "]," + "source = [" + source + "]");
        int position = -1;
        for (int i = 0; i < industryKeys.length; i++) {
            if (industryKeys[i].equals(newKeyIndex)) {
                if (source == 1) {
                    position = i;
                    break;
                } else if (source == 0) {
                    position = i - 1;
                    break;
                }
            }
        }
        if (position < 0) {       // 非法判断
            position = 0;
        }
        if (source == 1 && position >= industryKeys.length || source == 0 && position >= industryKeys.length - 1) { // 越界判断
            position = 0;
        }
        AssertUtils.checkWithMessage(position >= 0 && position < industryKeys.length, "this keyIndex or source is illegal,keyIndex: " + keyIndex + " newKeyIndex: " + newKeyIndex + " source: " + source);
        return position;
    }

    /**
     * Source 1 returns the field array itself, so a caller writing into it changes the names for
     * every later call. Source 0 returns a new 22-entry copy without the first name.
     */
    public String[] getIndustryValues(int source) {
        L.log("ProfileIndustryModel", "ProfileIndustryModel->getIndustriesValue with: source = [" + source + "]");
        if (source == 1) {
            return industryNames;
        } else if (source == 0) {
            String[] ss = new String[industryNames.length - 1];
            System.arraycopy(industryNames, 1, ss, 0, ss.length);
            return ss;
        } else {
            AssertUtils.checkWithMessage(false, "source is illegal: " + source);
        }
        return new String[0];
    }

    /**
     * With source 0, key "0" has no name and yields an empty string; with source 1 it yields the
     * first name. Keys missing from the cache, such as "-1" from an unparsable value, also give an
     * empty string.
     */
    public String getValueFrom(String key, int source) {
        L.log("ProfileIndustryModel", "ProfileIndustryModel->getValueFrom with: key = [" + key + "]");
        String newKey = transformOldIndexKey(key);
        if (source == 0 && "0".equals(key)) {
            return "";
        }
        if (valueCache.containsKey(newKey)) {
            return valueCache.get(newKey);
        } else {
            L.log("ProfileIndustryModel", "ProfileIndustryModel->getValueFrom: no value");
        }

        return "";
    }

    /**
     * Accepts either the key "18" or its name; the two sit at the same index in the two arrays.
     */
    public boolean isStudentKey(String key) {
        return "18".equals(key) || "在校学生".equals(key);
    }

    public boolean isTransformKey(String oldKey) {
        L.log("ProfileIndustryModel", "ProfileIndustryModel->isTransformKey with: oldKey = [" + oldKey + "]");
        return "13".equals(oldKey) || "5".equals(oldKey);
    }

    public String transformOldIndexKey(String oldKey) {
        L.log("ProfileIndustryModel", "ProfileIndustryModel->transformOldIndexKey with: oldKey = [" + oldKey + "]");
        if ("13".equals(oldKey)) {
            return "3";
        } else if ("5".equals(oldKey)) {
            return "4";
        } else {
            return oldKey;
        }
    }
}
