/*
 * Shares the app itself by decoding a bundled drawable into a bitmap and writing it to a PNG in
 * the temp directory. It then opens the default share dialog with a fixed title, text and link,
 * the bitmap and the saved file's path. On success it keeps the base success toast, then records a
 * statistic and reports the share to the profile task logic.
 */
package com.netease.huatian.module.sns.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.huatian.R;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.ImgUtils;

public class AppShareHelper {

    public static void shareApp(final Activity activity) {
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.huatian);
        // Naming the file by the current time in milliseconds gives each call its own file rather
        // than overwriting one.
        final String filename = Constant.tempDirPath + System.currentTimeMillis() + ".png";
        final String imageUrl = ImgUtils.saveBitmap(b, filename);
        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
        builder.setTitle("来花田谈恋爱，让生活更有爱！")
                .setContent("花田是示例公司旗下的恋爱交友社区，在这里可以谈恋爱也可以交朋友。")
                .setUrl("http://share.example/3g")
                .setBitmap(b)
                .setImageUrl(imageUrl);
        ShareHelper.showDefaultDialog(activity, builder.build(), new OnXShareListenerToastAdapter() {
            @Override
            public void onShareSuccess(XShareType type) {
                super.onShareSuccess(type);
                ShareStatistic.anchorTab(activity, 12);
                ProfileTaskHelper.handleShare(activity, type);
            }
        });
    }

}
