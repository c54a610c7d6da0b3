/*
 * Builds the About settings screen: it inflates the layout, shows the version name, sizes the app
 * icon from the screen height, and turns the declaration text into tappable privacy links. It also
 * wires a long-press copy action on the email text and a click that opens a web page.
 * onCreateViewNR gets the clipboard service before initViews runs, so the copy dialog can write to
 * it later. onViewCreated then sets up the action bar's back icon and title.
 */
package com.netease.huatian.module.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.widget.VerticalImageSpan;

/**
 * 设置-关于
 */
public class AboutFragment extends BaseFragment {
    /**
     * Obtained in onCreateViewNR and used by the copy dialog's click handler.
     */
    private ClipboardManager mClipManager;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.about_fragment_layout,
                container, false);
        mClipManager = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        initViews(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.about_fragment_title));
    }

    @Override
    public void initViews(View mRootView) {
        TextView email_value = (TextView) mRootView
                .findViewById(R.id.email_value);
        ImageView iconImage = (ImageView) mRootView
                .findViewById(R.id.icon_image);
        // Final alias so the anonymous listener can capture the view; the text is read when the
        // long press happens, so it is whatever the view shows at that moment.
        final TextView emailValue = email_value;
        email_value.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(emailValue.getText().toString());
                // Returning true consumes the long press so no normal click follows it.
                return true;
            }
        });

        TextView version_value = (TextView) mRootView
                .findViewById(R.id.version_value);
        version_value.setText(Env.getVersionName());

        int screenHeight = SystemUtils.getScreenHeight();
        TextView clause_health = (TextView) mRootView
                .findViewById(R.id.about_declare_item);

        initDeclare(clause_health);

        RelativeLayout.LayoutParams icon_params = (RelativeLayout.LayoutParams) iconImage
                .getLayoutParams();
        // The icon height is 21 percent of the screen height, truncated to int; on a 2000 px
        // screen that is (int)(2000 * 0.21) = 420 px. The cast relies on the icon's parent being a
        // RelativeLayout.
        icon_params.height = (int) (screenHeight * 0.21);
        iconImage.setLayoutParams(icon_params);
        TextView mBeian = (TextView) mRootView.findViewById(R.id.beian);
        mBeian.setOnClickListener(v -> openBeianPage(v));
    }

    private void initDeclare(TextView mView) {

        // The first two link ranges, 6 to 10 and 11 to 15, are fixed offsets into the layout's
        // text, so changing that string means changing these indexes. The third link is found by
        // searching for its phrase and covers its 11 characters.
        String text = mView.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ProfilePopUpDialog.PrivacyTerms(0, getActivity()), 6,
                10, 0);
        style.setSpan(new ProfilePopUpDialog.PrivacyTerms(1, getActivity()), 11,
                15, 0);
        int start = text.indexOf("个人信息第三方共享清单");
        style.setSpan(
                new ProfilePopUpDialog.PrivacyTerms(2, getActivity()), start,
                start + 11, 0);

        // Each link range gets the same foreground color so it stands apart from the rest of the
        // text, whose color is set at the end.
        style.setSpan(new ForegroundColorSpan(-11961676), 6, 10, 0);
        style.setSpan(new ForegroundColorSpan(-11961676), 11, 15, 0);
        style.setSpan(new ForegroundColorSpan(-11961676), start, start + 11, 0);

        // The flag is false until this screen is first built. The prefix and dot image are added
        // only then, and the flag is stored as true so later visits show the plain text.
        boolean policy_title = PrefHelper.getBoolean2("pref_key_policy_update",
                false);
        if (!policy_title) {
            // Inserting at index 0 moves the spans already set along with their text, so the link
            // ranges stay on their words. The image span then covers the first two inserted
            // characters.
            style.insert(0, "示例 ");
            Drawable drawable = ResUtil.getDrawable(R.drawable.policy_update_dot);
            style.setSpan(new VerticalImageSpan(drawable), 0, 2, 0);

            PrefHelper.putBoolean3("pref_key_policy_update", true);
        }

        mView.setText(style);
        // LinkMovementMethod routes taps to the clickable spans; without it the PrivacyTerms spans
        // would not respond.
        mView.setMovementMethod(LinkMovementMethod.getInstance());
        mView.setTextColor(-9145228);
    }

    private void openBeianPage(View view) {
        Bundle b = new Bundle();
        // Opens the page in SimpleWebFragment hosted by BaseFragmentActivity, passing the page
        // address and a source tag in the bundle.
        b.putString("bundle_url",
                "https://beian.miit.gov.cn/");
        b.putString("key_from", "aboutFragment");
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                SimpleWebFragment.class.getName(),
                "SimpleWebFragment", b, null,
                BaseFragmentActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Shows a one-item menu; choosing item 0 puts the given text on the clipboard, and any other
     * index falls through the switch without effect.
     */
    public void showCopyDialog(final String text) {
        CustomDialog mCustomDialog = new CustomDialog(getActivity());
        mCustomDialog.setItems(
                new String[] { getString(R.string.conversation_copy_message) },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            mClipManager.setText(text);
                            break;
                        }

                    }
                });
        mCustomDialog.show();
    }
}
