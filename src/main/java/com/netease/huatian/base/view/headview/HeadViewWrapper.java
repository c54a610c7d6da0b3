/*
 * Static entry points that fill a HeadView with an avatar. URL methods take the head and crown
 * links directly; key methods look the links up by user key in the HeadDataMonitorHelper singleton
 * and fall back to empty links when it returns nothing. Every path ends in showWithCallback, which
 * wraps links and sex in a HeadViewBean and calls IDisplay.display with a new HeadViewConfig for
 * the chosen size type.
 */
package com.netease.huatian.base.view.headview;

import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;

public class HeadViewWrapper {
    private static HeadViewBean createBean(String headLink, String crowLink, int sex){
        return new HeadViewBean(headLink, crowLink, sex);
    }

    private static void show(String headLink, String crowLink, int sex,HeadViewConfig headViewConfig, IDisplay display){
        // A null display is ignored here and again in showWithCallback, so no bean is built.
        if(null == display) return;
        showWithCallback(headLink, crowLink, sex,headViewConfig, display,null);
    }

    private static void showWithCallback(String headLink, String crowLink, int sex,HeadViewConfig headViewConfig, IDisplay display,HeadView.HeadViewLoadCallback loadCallback){
        if(null == display) return;
        HeadViewBean headViewBean = createBean(headLink, crowLink, sex);
        // The callback may be null; HeadView checks it before each event.
        display.display(headViewBean, headViewConfig,loadCallback);
    }

    /**
     * These URL shortcuts differ only in size type and pass no callback.
     */
    public static void showTinyByUrl(String headLink, String crowLink, int sex,HeadView display){
        show(headLink, crowLink, sex,new HeadViewConfig(HeadViewConfig.HeadViewType.Tiny), display);
    }

    public static void showSmallByUrl(String headLink, String crowLink, int sex,HeadView display){
        show(headLink, crowLink, sex,new HeadViewConfig(HeadViewConfig.HeadViewType.Small), display);
    }

    public static void showNormalByUrl(String headLink, String crowLink, int sex,HeadView display){
        show(headLink, crowLink, sex,new HeadViewConfig(HeadViewConfig.HeadViewType.Normal), display);
    }

    public static void showLarge(String headLink, String crowLink, int sex,HeadView display){
        show(headLink, crowLink, sex,new HeadViewConfig(HeadViewConfig.HeadViewType.Large), display);
    }

    public static void showSuperLargeByUrl(final String headLink, String crowLink, int sex,HeadView display,HeadView.HeadViewLoadCallback loadCallback){
        showWithCallback(headLink, crowLink, sex,new HeadViewConfig(HeadViewConfig.HeadViewType.SuperLarge), display,loadCallback);
    }

    public static void updateHeadAndShow(String key, HeadView headView, HeadViewConfig.HeadViewType headViewType, int sex, HeadDataMonitorHelper.IHeadData headData) {
        // An entry is stored only when the helper reports the key's data missing, using headData's
        // URL and sex with an empty crown link; otherwise the existing entry is kept and headData
        // is not used.
        if (HeadDataMonitorHelper.getInstance().isHeadDataMissing(key)) {
            HeadDataMonitorHelper.getInstance().putHeadViewBean(key, new HeadViewBean(headData.getHeadUrl(), "", headData.getSex()));
        }
        // The sex argument only feeds the crown lookup in loadHeadViaStyle; when a bean is found,
        // the sex shown comes from it.
        showWithTypeDefault(key, headView, sex, headViewType);
    }

    /**
     * The key-based shortcuts go through loadHeadViaConfig with a fixed type; the forms without a
     * callback pass null.
     */
    public static void showSuperLargeWithCallback(String userId, HeadView headView, int sex, HeadView.HeadViewLoadCallback loadCallback) {
        loadHeadViaConfig(headView, sex, loadCallback, HeadViewConfig.HeadViewType.SuperLarge, userId);
    }

    public static void showTiny(final String key , HeadView headView,int sex){
        showTinyWithCallback(key,headView,sex,null);
    }

    public static void showTinyWithCallback(final String key , HeadView headView,int sex,HeadView.HeadViewLoadCallback loadCallback) {
        loadHeadViaConfig(headView, sex, loadCallback, HeadViewConfig.HeadViewType.Tiny, key);
    }

    public static void showSmall(final String key , HeadView headView,int sex) {
        showSmallWithCallback(key,headView,sex,null);
    }
    public static void showSmallWithCallback(final String key , HeadView headView,int sex,HeadView.HeadViewLoadCallback loadCallback) {
        loadHeadViaConfig(headView, sex, loadCallback, HeadViewConfig.HeadViewType.Small, key);
    }

    public static void showNormal(final String key , HeadView headView,int sex) {
        showNormalWithCallback(key,headView,sex,null);
    }

    public static void showNormalWithCallback(final String key , HeadView headView,int sex,HeadView.HeadViewLoadCallback loadCallback) {
        loadHeadViaConfig(headView, sex, loadCallback, HeadViewConfig.HeadViewType.Normal, key);
    }

    /**
     * Key-based entry for any type; same lookup and fallback as loadHeadViaConfig.
     */
    public static void showWithType(final String userId , HeadView headView,int sex,HeadView.HeadViewLoadCallback loadCallback,HeadViewConfig.HeadViewType headViewType){
        loadHeadViaStyle(headView,sex,loadCallback,headViewType,userId);
    }

    public static void showWithTypeDefault(final String userId , HeadView headView, int sex, HeadViewConfig.HeadViewType headViewType) {
        showWithType(userId, headView, sex, null, headViewType);
    }

    public static void showByUrlWithType(String headLink, String crowLink, int sex, HeadView display, HeadView.HeadViewLoadCallback loadCallback, HeadViewConfig.HeadViewType headViewType){
        showWithCallback(headLink, crowLink, sex, new HeadViewConfig(headViewType), display, loadCallback);
    }

    public static void showByUrlWithTypeDefault(String headLink, String crowLink, int sex,HeadView headView,  HeadViewConfig.HeadViewType headViewType) {
        showByUrlWithType(headLink, crowLink, sex,headView,null,headViewType);
    }

    public static void loadHeadViaStyle(HeadView headView, int sex, HeadView.HeadViewLoadCallback loadCallback, HeadViewConfig.HeadViewType headViewType, String userId) {
        // With a stored bean, the caller's sex only selects the crown URL and is then replaced by
        // the bean's sex; with none, both links stay empty and sex becomes 1. Example: bean sex 2,
        // caller sex 1 gives getCrownUrl(1) and a bean passed on with sex 2.
        HeadViewBean bean = HeadDataMonitorHelper.getInstance().getHeadViewBean(userId);
        String crown = "";
        String head = "";
        if (bean != null) {
            head = bean.getHeadUrl();
            crown = bean.getCrownUrl(sex);
            sex = bean.getSex();
        } else {
            sex = 1;
        }
        showByUrlWithType(head, crown, sex, headView, loadCallback, headViewType);
    }

    public static void loadHeadViaConfig(HeadView headView, int sex, HeadView.HeadViewLoadCallback loadCallback, HeadViewConfig.HeadViewType headViewType, String userId) {
        // Same lookup and fallback as loadHeadViaStyle, but it calls showWithCallback directly
        // instead of going through showByUrlWithType, which builds the same config.
        HeadViewBean bean = HeadDataMonitorHelper.getInstance().getHeadViewBean(userId);
        String crown = "";
        String head = "";
        if (bean != null) {
            head = bean.getHeadUrl();
            crown = bean.getCrownUrl(sex);
            sex = bean.getSex();
        } else {
            sex = 1;
        }
        showWithCallback(head, crown, sex, new HeadViewConfig(headViewType), headView, loadCallback);
    }
}
