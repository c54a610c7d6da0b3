/*
 * Turns the signed-in user's partner requirements into one line of text that fits a given pixel
 * width. getMatchValueText reads the stored page info and turns each requirement into text through
 * ProfileMapUtils. It then passes the texts, in a fixed order, to buildEllipsizedText. That method
 * drops empty and "不限" entries, joins the rest with "；" and stops with " ···" once the next entry
 * would not fit.
 */
package com.netease.huatian.module.profile;

import android.app.Application;
import android.graphics.Paint;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;

/**
 * 个人页匹配度的规则
 * 卡片规则：卡片优先显示方式为 年龄-到访时间-信用值-其他匹配项
 *
 */

public class ProfileMatchValueUtils {
    /**
     * 获取我的匹配度 显示内容
     *
     * @param maxWidth 最大显示宽度
     * @param paint    用于测量文字宽度的画笔
     * @return 拼接后的匹配度文字
     */
    public static String getMatchValueText(int maxWidth, Paint paint) {
        // Empty defaults mean a missing page info gives all-empty entries, which are all skipped,
        // so the result is "".
        String age = "";
        String time = "";
        String height = "";
        String education = "";
        String income = "";
        String credit = "";
        String place = "";
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        Application application = AppUtil.getApplication();

        if (null != pageInfo) {
            age = ProfileMapUtils.getAgeRangeText(application, NumberUtils.parseInt(pageInfo.reqAgeStart),
                    NumberUtils.parseInt(pageInfo.reqAgeEnd));
            height = ProfileMapUtils.getHeightRangeText(application, NumberUtils.parseInt(pageInfo.reqHeightStart),
                    NumberUtils.parseInt(pageInfo.reqHeightEnd));
            education = ProfileMapUtils.getDegreeRangeText(application, NumberUtils.parseInt(pageInfo.reqEducation));
            income = ProfileMapUtils.getSalaryRangeText(application, NumberUtils.parseInt(pageInfo.reqSalaryStart),
                    NumberUtils.parseInt(pageInfo.reqSalaryEnd));
            place = ProfileMapUtils.getPlaceRangeText(application, NumberUtils.parseInt(pageInfo.reqProvince),
                    NumberUtils.parseInt(pageInfo.reqCity));
            credit = ProfileMapUtils.getCreditLevelOrNoLimit(application, pageInfo.reqCreditLevelCond);
            time = ProfileMapUtils.getLoginTimeText(application, pageInfo.reqLoginTimeCond);
        }

        // Argument order is display order, so when space runs out it is the later entries that are
        // dropped.
        return buildEllipsizedText("；", "不限", " ···", paint, maxWidth, age, time, credit, height, education, income, place);
    }


    /**
     * 处理多余的文字长度，并在后面追加"…"展示
     *
     * @param suffix     后缀字段，用于连接Texts
     * @param limitText  限制字段，需要被过滤的文字，如：不限
     * @param moreText   略缩文字，如：…
     * @param paint      画笔
     * @param fullWidth  截取最大宽度
     * @param texts      文字数组
     */
    private static String buildEllipsizedText(String suffix, String limitText, String moreText,
                            Paint paint, int fullWidth, String... texts) {
        // An empty array, or one whose entries are all empty or "不限", gives "".
        if (null == texts || texts.length <= 0) {
            return "";
        }

        int textWidth = (int) paint.measureText(moreText);
        // The ellipsis width is reserved up front, so there is still room for the ellipsis when an
        // entry overflows. Widths are truncated to int, so the fit is approximate.
        int moreWidth = fullWidth - textWidth;

        textWidth = (int) paint.measureText(suffix);
        int suffixTextWidth = textWidth;

        StringBuilder displayText = new StringBuilder();
        boolean first = true;
        for (String textItem : texts) {
            if (StringUtils.isEmpty(textItem)) {
                continue;
            }

            if (limitText.equals(textItem.trim())) {
                continue;
            }

            textWidth = (int) paint.measureText(textItem);
            // Worked example: fullWidth 200 and ellipsis 20 leave 180. With entries of 60 each and
            // a separator of 10, the first leaves 120. The second leaves 60, then 50 after its
            // separator. The third would leave -10, so the result is "a；b ···".
            moreWidth = moreWidth - textWidth;
            if (moreWidth < 0) {
                displayText.append(moreText);
                break;
            }

            if (!first) {
                //第一个不提填充
                moreWidth = moreWidth - suffixTextWidth;
                if (moreWidth < 0) {
                    displayText.append(moreText);
                    break;
                }
                displayText.append(suffix);
            }

            first = false;
            displayText.append(textItem);
        }

        return displayText.toString();
    }
}
