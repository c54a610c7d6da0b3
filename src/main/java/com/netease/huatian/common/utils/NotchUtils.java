/*
 * Reports whether the screen has a notch by running one check for each of four Rom constants. The
 * checks are reflective calls into vendor system classes or into android.os.SystemProperties, made
 * through SensitiveWrapper.invokeSensitive, or a PackageManager system-feature lookup. Each
 * reflective probe catches every Throwable and falls back to false or the given default, so a
 * class missing on other devices never reaches the caller. hasNotch is the only public entry
 * besides getSystemProperty.
 */
package com.netease.huatian.common.utils;

import android.content.Context;
import android.util.Log;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

import java.lang.reflect.Method;
import com.netease.huatian.common.rom.Rom;

@Deprecated
public class NotchUtils {

    /**
     * 获取系统属性值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The reflected get receives "unknown" as its fallback rather than defaultValue, so
            // defaultValue is returned only when the lookup throws; an unset property then
            // compares as "unknown".
            value = (String) SensitiveWrapper.invokeSensitive(get,c,new Object[]{key, "unknown"},"com/netease/huatian/common/utils/NotchUtils.class:getProperty:(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {

        }
        return value;
    }


    /**
     * 获取华为是否是刘海
     */
    private static boolean hasHuaweiNotch(Context context)  {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A null result fails the unboxing cast with an exception, which the catch below turns
            // into false.
            return (Boolean)SensitiveWrapper.invokeSensitive(get,HwNotchSizeUtil, new Object[]{},"com/netease/huatian/common/utils/NotchUtils.class:hasNotchInScreenAtHuaWei:(Landroid/content/Context;)Z");
        } catch (ClassNotFoundException e) {
            Log.e("NotchUtils", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchUtils", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchUtils", "hasNotchInScreen Exception");
        }catch (Throwable e){}
        return false;
    }

    /**
     * 获取Oppo刘海判断
     */
    private static boolean hasOppoNotch(Context context) {
        // No reflection here: a missing feature simply gives false, and no exception is caught.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 获取Vivo刘海判断
     */
    private static boolean hasVivoNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport",int.class);
            return (Boolean)SensitiveWrapper.invokeSensitive(get,ftFeature,new Object[]{0x00000020},"com/netease/huatian/common/utils/NotchUtils.class:hasNotchInScreenAtVivo:(Landroid/content/Context;)Z");
        } catch (ClassNotFoundException e) {
            Log.e("NotchUtils", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchUtils", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchUtils", "hasNotchInScreen Exception");
        }catch (Throwable e){}
        return false;
    }

    /**
     * 判断小米刘海屏适配
     */
    private static boolean hasXiaomiNotch(Context context) {
        // Only the exact text "1" counts; anything else, including the fallback, means no notch.
        return "1".equals(getSystemProperty("ro.miui.notch", "0"));
    }

    /**
     * 是否刘海屏判断
     */
    public static boolean hasNotch(Context context) {
        // Each probe runs only when Rom.isRom matches its constant, and || stops at the first
        // true, so a probe for another ROM is never reached on a device whose ROM does not match
        // it.
        if ((Rom.isRom(Rom.RomConst.HUAWEI) && hasHuaweiNotch(context))
                ||(Rom.isRom(Rom.RomConst.XIAOMI) && hasXiaomiNotch(context))
                ||(Rom.isRom(Rom.RomConst.OPPO) && hasOppoNotch(context))
                ||(Rom.isRom(Rom.RomConst.VIVO) && hasVivoNotch(context))) {
            return true;
        }
        return false;
    }


}
