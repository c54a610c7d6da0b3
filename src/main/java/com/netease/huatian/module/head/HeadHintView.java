/*
 * A dismissible banner that prompts the user to upload an avatar. It starts hidden, and
 * HeadStatusMonitor sets its visibility and its upload label. Tapping the banner opens
 * UploadAvatarActivity, and the close button asks the monitor to dismiss every banner. Each time
 * the banner becomes visible, it drops the upload label if layout gave that label less than its
 * natural width.
 */
package com.netease.huatian.module.head;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;

public class HeadHintView extends FrameLayout {
    private TextView hintText;
    private TextView uploadText;
    /**
     * Natural width of the upload label in pixels, recomputed by setUploadText whenever the
     * label's text changes.
     */
    private int uploadTextWidth;

    public HeadHintView(@NonNull Context context) {
        super(context);
        init();
    }

    public HeadHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headHintLayout = inflater.inflate(R.layout.head_hint_view_layout, this, false);
        addView(headHintLayout);

        hintText = (TextView) findViewById(R.id.head_hint_text);
        uploadText = (TextView) findViewById(R.id.head_hint_upload_text);
        // Measured unconstrained to record the upload text's natural width, which the check
        // on show compares against.
        uploadText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) ,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        uploadTextWidth = uploadText.getMeasuredWidth();
        View close = headHintLayout.findViewById(R.id.head_hint_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides every registered banner and keeps them hidden for two days for the current
                // session, not just this one.
                HeadStatusMonitor.getInstance().dismiss();
            }
        });
        // The close button handles its own clicks, so only taps elsewhere on the banner reach this
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UploadAvatarActivity.class);
                getContext().startActivity(intent);
            }
        });
        // Stays hidden until HeadStatusMonitor shows it through register or a status update.
        setVisibility(GONE);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility==VISIBLE){
            // Posted so the check runs after the layout pass and reads the width the label was
            // actually given. The monitor makes the view visible before it calls setUploadText, so
            // the posted check also sees the width measured for the new text. Example: a natural
            // width of 120px laid out at 80px hides the label.
            post(new Runnable() {
                @Override
                public void run() {
                    if(uploadText.getWidth()<uploadTextWidth){
                        // This is the only line in the class that changes the label's visibility,
                        // so once the label is gone it stays gone.
                        uploadText.setVisibility(GONE);
                    }
                }
            });
        }
    }

    public void setHintText(int text) {
        hintText.setText(text);
    }

    public void setUploadText(int text) {
        uploadText.setText(text);
        uploadText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) ,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        uploadTextWidth = uploadText.getMeasuredWidth();
    }
}
