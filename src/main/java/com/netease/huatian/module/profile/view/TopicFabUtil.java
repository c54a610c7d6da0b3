/*
 * Shows a full-screen chooser for starting a new post, with a blurred snapshot of the calling
 * activity as the dialog background. showPublishDialog builds the dialog, inflates its layout and
 * wires three buttons. The vote and topic buttons run the same avatar and credit checks, report an
 * analytics event, open their publishing fragment inside BaseFragmentActivity and then dismiss the
 * dialog. Cancel only dismisses. The listeners share only the captured activity, page, log tag and
 * dialog.
 */
package com.netease.huatian.module.profile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.topic.PublishTopicFragment;
import com.netease.huatian.module.publish.topic.PublishVoteFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.CreditLimitedUtil;
import com.netease.huatian.utils.Utils;

public class TopicFabUtil {

    public void showPublishDialog(final Activity activity, final String mLogTag, final String page) {
        // A null activity returns silently, so no dialog appears.
        if (activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.SquareEntranceDialogStyle);
        Window w = dialog.getWindow();
        // When the dialog has no window, the blur is skipped and the dialog still shows with the
        // background from its style.
        if (w != null) {
            long start = System.currentTimeMillis();
            Bitmap bmp;
            // Blurred snapshot of the current screen as dialog background
            View decorview = activity.getWindow().getDecorView();
            decorview.setDrawingCacheEnabled(true);
            // Destroying the cache before building it forces a fresh capture of what is on screen
            // now, instead of reusing a bitmap cached by an earlier call.
            decorview.destroyDrawingCache();
            decorview.buildDrawingCache();
            Bitmap cacheBmp = decorview.getDrawingCache();
            float scaleRatio = 2.0f;
            // The second argument is 2 dp converted to pixels, so it scales with screen density;
            // for example, it is 6 px on a 3x display.
            bmp = ImgUtil.fastBlur(cacheBmp, Utils.dipToPx(activity, scaleRatio), -1.0f, 30);
            w.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bmp));
        }

        View root_view = View
                .inflate(activity, R.layout.square_posting_entrance_dialog, null);
        dialog.setContentView(root_view);

        root_view.findViewById(R.id.vote_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the avatar tip is shown, the click stops here and the dialog stays
                        // open, so the user can still cancel.
                        if (DialogUtil.isAvatarCheckingTipShown(activity, activity.getString(R.string.txt_need_upload_avatar))) {
                            return;
                        }
                        // A false result from the credit check blocks publishing; page and mLogTag
                        // are passed through only for that check.
                        if (!CreditLimitedUtil.checkCreditLimited(activity, page, mLogTag)) {
                            return;
                        }
                        AnchorUtil.report(activity, "vote", "add_main");
                        Intent intent = SingleFragmentHelper.createIntentByName(activity,
                                PublishVoteFragment.class.getName(), "PublishVoteFragment", null,
                                null, BaseFragmentActivity.class);
                        activity.startActivity(intent);
                        // Dismissal happens only after the publish screen has been started; the
                        // early returns leave the dialog open.
                        dialog.dismiss();
                    }
                });

        root_view.findViewById(R.id.topic_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DialogUtil.isAvatarCheckingTipShown(activity, activity.getString(R.string.txt_need_upload_avatar))) {
                            return;
                        }
                        if (!CreditLimitedUtil.checkCreditLimited(activity, page, mLogTag)) {
                            return;
                        }

                        // This follows the same flow as the vote button, but reports a different
                        // event and opens PublishTopicFragment.
                        AnchorUtil.report(activity, "topic", "topic_post_bar");
                        Intent intent = SingleFragmentHelper.createIntentByName(activity,
                                PublishTopicFragment.class.getName(),
                                "PublishTopicFragment", null, null,
                                BaseFragmentActivity.class);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        root_view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

}
