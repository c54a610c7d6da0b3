/*
 * Declares the owned-props screen: the view shows avatar and effect lists with their layout
 * states, VIP marks, equip state and a guide dialog, while the presenter loads, reloads, equips an
 * avatar decoration, previews effects and routes to the mall or to VIP purchase.
 */
package com.netease.huatian.module.prop.contract;

import android.app.Activity;
import android.content.Context;

import com.netease.huatian.jsonbean.JSONPropAvatar;
import com.netease.huatian.jsonbean.JSONPropEffect;

import java.util.List;

public interface PropContract {
    interface View {
        /**
         * Both the host Activity and a Context are fetched from the view on demand.
         */
        Activity activity();

        Context context();

        void updateAvatarData(List<JSONPropAvatar> data);

        void updateEffectData(List<JSONPropEffect> data);

        void loading(boolean isLoading);

        void reLoading(boolean isLoading);

        void showFailToast(String message);

        void avatarNoData();

        void avatarLayoutFull();

        void avatarLayoutLess();

        void effectNoData();

        void effectLayoutFull();

        void effectLayoutLess();

        void hideAvatarIndicator(boolean hide);

        void hideEffectIndicator(boolean hide);

        void usePropLoading(boolean isLoading);//使用道具加载中

        /**
         * Takes a boxed Long, so the id can be null, unlike a long.
         */
        void updateDecorEquipped(Long id);//更新头像装饰包选中样式

        void setUserInfo(String nickName, int level);//更新用户名和级别

        void showOpenVipDialog();//弹起myVip开通页面

        void setVipTips(boolean isVip);//更新会员标签显示

        void setAdapterVip(boolean isVIP);//更新头像框Vip状态

        void showWearAndMallGuideDialog();//引导框：1.穿戴头像和道具  2.去商城购买道具
    }

    interface Presenter {
        void start();
        void detach();
        void onVipOpened();
        void goToMall();
        void checkWearGuide();
        void previewEffect(JSONPropEffect effect);
        void openVip();
        void reload();
        void useAvatarDecor(JSONPropAvatar avatar);
    }
}
