/*
 * A dialog that shows an avatar, a title, content text and one action button, built and shown
 * through Builder. Builder hands the values to setResultData before the view exists. onCreateView
 * then sizes the window and fills the views from the stored fields. A button click reports to
 * OnDialogClickListener and closes the dialog, while lifecycle methods report to TraceMachine and
 * ApplicationStateMonitor.
 */
package com.netease.huatian.module.profile.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import de.hdodenhof.circleimageview.CircleImageView;

@Instrumented
public class SealResultDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView contentTextView;
    private TextView gotoButton;

    private String avatarUrl;
    private String title;
    private String content;
    private String buttonText;
    private OnDialogClickListener dialogClickListener;

    /**
     * Does nothing until avatarView exists and a URL is given. The placeholder follows the
     * viewer's gender, with 1 choosing the male drawable, and the image loads at 75 dp square.
     */
    private void setImage(String avatarUrl) {
        if (avatarView == null || TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        int defaultRes = GenderUtils.getGender() == 1
                ? R.drawable.round_avatar_man : R.drawable.round_avatar_woman;
        final int imageSize = Utils.dipToPx(getContext(), 75);
        NetworkImageFetcher.displayImageWithFlag(avatarUrl, avatarView, defaultRes, imageSize, imageSize, true);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findChildView(int resId) {
        return (T) rootView.findViewById(resId);
    }

    @Override
    public void onClick(View v) {
        // Reports whether the clicked view was the goto button, then dismisses even when no
        // listener is set.
        if (dialogClickListener != null) {
            dialogClickListener.onButtonClicked(v == gotoButton );
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // enterMethod and exitMethod bracket the method body, naming it by its JVM signature
        // string.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        getActivity();

        TraceMachine.exitMethod();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;" +
                "Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        // Window setup comes before the content is inflated: no title bar, a transparent
        // background, 300 dp width and wrapping height.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = Utils.dipToPx(getContext(), 300);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        rootView = inflater.inflate(R.layout.profile_test_result_layout, null, false);
        avatarView = (CircleImageView) findChildView(R.id.img_profile);
        // The avatar and texts come from fields stored earlier by setResultData.
        setImage(avatarUrl);
        titleView = (TextView) findChildView(R.id.tv_title);
        titleView.setText(title);
        contentTextView = (TextView) findChildView(R.id.tv_content);
        contentTextView.setText(content);
        gotoButton = (TextView) findChildView(R.id.tv_goto);
        gotoButton.setText(buttonText);
        gotoButton.setOnClickListener(this);
        View view = rootView;
        TraceMachine.exitMethod();
        return view;
    }

    /**
     * Stores the texts and picks one of four fixed button labels from isSelf and hasResult. Title
     * and content views already on screen update at once; the label and avatar are applied only
     * when the view is created.
     */
    public void setResultData(String avatarUrl, String title, String content, boolean hasResult, boolean isSelf){
        this.avatarUrl = avatarUrl;
        this.title = title;
        this.content = content;
        if(isSelf){
            buttonText = hasResult ? "点击查看你的恋爱风格" : "点击测测你的恋爱风格";
        }else{
            buttonText = hasResult ? "查看你们的恋爱风格匹配度" : "测测你们的恋爱风格匹配度";
        }
        if(titleView != null){
            titleView.setText(title);
        }
        if(contentTextView != null){
            contentTextView.setText(content);
        }
    }

    /**
     * Collects the dialog values; show creates a fragment, passes the values in, attaches the
     * listener and shows it under the class name as tag.
     */
    public static class Builder{
        private String avatarUrl;
        private String title;
        private String content;
        private boolean showResult;
        private boolean selfMode;
        private OnDialogClickListener clickListener;

        public static Builder create(){
            return new Builder();
        }

        public Builder setAvatarUrl(String avatarUrl){
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }


        public Builder setShowResult(boolean showResult) {
            this.showResult = showResult;
            return this;
        }

        public Builder setSelfMode(boolean selfMode) {
            this.selfMode = selfMode;
            return this;
        }

        public Builder setOnDialogClickListener(OnDialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public void show(FragmentManager manager){
            SealResultDialogFragment fragment = new SealResultDialogFragment();
            fragment.setResultData(avatarUrl, title, content, showResult, selfMode);
            fragment.dialogClickListener = clickListener;
            fragment.show(manager,SealResultDialogFragment.class.getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to ApplicationStateMonitor with the class name and method
        // signature.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }

    /**
     * isGotoClicked is true when the goto button was the clicked view.
     */
    public interface OnDialogClickListener {
        void onButtonClicked(boolean isGotoClicked);
    }
}
