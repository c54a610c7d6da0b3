/*
 * Builds a dialog that inflates an avatar-upload layout, fills its title and body text and wires
 * click handlers onto two option views. Callers get a Builder from newBuilder, set any of its five
 * optional values, then call build with a Context. The private constructor reads the builder's
 * fields once, so builder changes made after build do not reach that dialog. A value left unset
 * keeps whatever the layout itself shows or does.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.string.StringUtils;

public class CustomSetAvatarDialog extends CustomDialog {

    public static final Builder newBuilder() {
        return new Builder();
    }

    private CustomSetAvatarDialog(Context context, Builder builder) {
        super(context);

        setContentView(R.layout.upload_avatar_dialog_layout);

        TextView avatarTitle = (TextView) findViewById(R.id.avatar_title);
        TextView avatarContent = (TextView) findViewById(R.id.avatar_content);
        TextView takeFromCamera = (TextView) findViewById(R.id.take_from_camera);
        TextView takeFromGallery = (TextView) findViewById(R.id.take_from_gallery);

        // Only a non-empty title replaces the layout's text, so an unset title leaves the layout's
        // default in place rather than blanking it; the content below follows the same rule.
        if (StringUtils.isNotEmpty(builder.title)) {
            avatarTitle.setText(builder.title);
        }

        if (StringUtils.isNotEmpty(builder.content)) {
            avatarContent.setText(builder.content);
        }

        // Stretches the window to its container's width, sizes its height to the content and
        // centers it; when getWindow returns null this step is skipped.
        Window wind = getWindow();
        if (wind != null) {
            WindowManager.LayoutParams windParams = wind.getAttributes();
            windParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windParams.gravity = Gravity.CENTER;
            wind.setAttributes(windParams);
        }
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }

        // findViewById gives null when the layout lacks the view, so both the view and the
        // listener are checked before wiring; an option without a listener gets no click handler
        // here.
        if (takeFromCamera != null && builder.cameraListener != null) {
            takeFromCamera.setOnClickListener(builder.cameraListener);
        }

        if (takeFromGallery != null && builder.galleryListener != null) {
            takeFromGallery.setOnClickListener(builder.galleryListener);
        }


    }

    /**
     * Holds the optional settings in package-visible fields that the dialog constructor reads
     * directly; each setter returns the builder so calls chain, and calling a setter again
     * overwrites its earlier value.
     */
    public static class Builder {

        String title;

        String content;

        android.content.DialogInterface.OnCancelListener cancelListener;

        View.OnClickListener cameraListener;

        View.OnClickListener galleryListener;

        private Builder() {

        }

        /**
         * Each call creates a new dialog from the current field values, so one builder can produce
         * several dialogs.
         */
        public CustomSetAvatarDialog build(Context context) {
            return new CustomSetAvatarDialog(context, this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelListener(android.content.DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setCameraListener(View.OnClickListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder setGalleryListener(View.OnClickListener galleryListener) {
            this.galleryListener = galleryListener;
            return this;
        }
    }
}
