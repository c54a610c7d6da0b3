/*
 * Shows a non-cancellable dialog containing one image loaded from a URL. Tapping the image is the
 * only dismissal set up here, and dismissing reports "shown" to the command queue.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.view.CustomDialog;

public class NewChannelDialogCommand implements IMainActivityCommand {
    private String imageUrl;

    public NewChannelDialogCommand(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContentView(R.layout.new_chanel_dialog);
        // The back key cannot close the dialog, so without the image's click listener the queue
        // would wait on this dialog.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onFinished(activity,true);
            }
        });

        ImageView iv = (ImageView) dialog.findViewById(R.id.new_chanel_pic);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown before the image request starts, so it appears first and the picture
        // fills in once loaded, sized at 240×212 dp converted to pixels and without
        // center-cropping.
        dialog.show();
        Builder builder = ImageLoaderApi.Default.fromUrl(imageUrl);
        builder.setSize(DpAndPxUtils.dpToPx(240), DpAndPxUtils.dpToPx(212));
        builder.setCenterCrop(false);
        builder.into(iv);
    }
}
