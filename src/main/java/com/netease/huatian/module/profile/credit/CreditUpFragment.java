/*
 * Screen for raising credit through ID and credit certification. initViews makes two character
 * ranges of a resource string clickable. One range opens a certification web page with
 * startActivityForResult; the other starts a user refresh task. When a page returns RESULT_OK,
 * onActivityResult starts a user-info loader. Its result in onLoadFinished sets the activity
 * result, reports an event, shows a toast and stores per-user preference flags. CertificationSpan
 * reads those flags on later taps to decide which page to open.
 */
package com.netease.huatian.module.profile.credit;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.ForegroundTracker;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.UrlRouter;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;

public class CreditUpFragment extends BaseJsonLoaderFragment {

    private CertificationSpan mIdSpan = new CertificationSpan();
    private JSONUserPageInfo mInfo;
    private String mUserId;
    /**
     * Guards RefreshUserSpan against repeated taps. onResume resets it, so each return to the
     * screen allows one more refresh.
     */
    private boolean isClicked = false;
    private SpannableStringBuilder mBuilder;


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credit_up_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = Utils.getUserId(getActivity());
    }

    @Override
    public void initViews(View root) {
        mActionBarHelper.setTitle(ResUtil.getString(R.string.credit_up_bar));
        SpannableStringBuilder builder = new SpannableStringBuilder(
                getResources().getString(R.string.credit_up_content1));
        // Offsets are character indices into credit_up_content1. If that text changes, 28–32 and
        // 0–5 must change with it. An index past the string's length makes setSpan throw.
        builder.setSpan(new CertificationSpan(), 28, 32, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RefreshUserSpan(), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView content1 = (TextView) root.findViewById(R.id.credit_up_content1);
        content1.setText(builder);
        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick.
        content1.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 comes from the credit page and 14 from the ID page (see CertificationSpan).
        // Each maps to its own loader id, 12 or 15, so onLoadFinished knows which flags to check.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            startLoader(12, null);
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            startLoader(15, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isClicked = false;
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        // Both ids build the same UserInfoLoader; only the id differs, and it selects the branch
        // in onLoadFinished. Other ids return null.
        Loader<JSONBase> loader = null;
        switch (id) {
            case 12:
                loader = new NewProfileLoaders.UserInfoLoader(getActivity(),
                        mUserId, null);
                break;
            case 15:
                loader = new NewProfileLoaders.UserInfoLoader(getActivity(),
                        mUserId, null);
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
        if (loader == null || result == null) {
            return;
        }
        int id = loader.getId();
        // A missing or non-numeric code parses to the default 0.
        int errorCode = NumberUtils.parseInt(result.code, 0);
        switch (id) {
            // After the credit page, both isCheckId and isCheckZmcredit are checked. Each is
            // compared with the literal "true", so null or any other value counts as not
            // certified.
            case 12:
                if (result.isSuccess()) {
                    mInfo = (JSONUserPageInfo) result;

                    if (TextUtils.equals("true", mInfo.isCheckId)) {
                        getActivity().setResult(Activity.RESULT_OK);

                        AnchorUtil.report(getActivity(), "auth",
                                "信用页");

                        // The key is the user id plus a suffix, so each account on the device
                        // keeps its own flag.
                        PrefHelper.putBoolean3(
                                Utils.getUserId(getActivity()) + "is_id_certificate", true);
                        ToastUtils.show(getActivity(), R.string.id_certificate_success);
                    }
                    if (TextUtils.equals("true", mInfo.isCheckZmcredit)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        AnchorUtil.report(getActivity(), "auth",
                                "信用页");
                        ToastUtils.show(getActivity(), R.string.credit_certificate_success);
                        PrefHelper
                                .putBoolean3(
                                        Utils.getUserId(getActivity())
                                                + "is_credit_certificate",
                                        true);
                    }
                } else {
                    parseErrorCode(errorCode, result.apiErrorMessage);
                }
                break;
            // After the ID page, only isCheckId is examined.
            case 15:
                if (result.isSuccess()) {
                    mInfo = (JSONUserPageInfo) result;
                    if (TextUtils.equals("true", mInfo.isCheckId)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        AnchorUtil.report(getActivity(), "auth",
                                "信用页");
                        PrefHelper.putBoolean3(
                                Utils.getUserId(getActivity()) + "is_id_certificate", true);
                        ToastUtils.show(getActivity(), R.string.id_certificate_success);
                    }
                } else {
                    parseErrorCode(errorCode, result.apiErrorMessage);
                }
                break;
            default:
                break;
        }
    }

    private void parseErrorCode(int errorCode, String msg) {
        // Code 565 gets the same dialog as codes ForbidenUtil recognizes; anything else shows the
        // server message as a toast. The cast requires the host activity to be a
        // BaseFragmentActivity.
        if (errorCode == 565 || ForbidenUtil.isForbidenCode(errorCode)) {
            ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
            return;
        } else {
            ToastUtils.show(getActivity(), msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both loaders that onActivityResult may have started.
        destroyLoader(12);
        destroyLoader(15);
    }

    private class CertificationSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5096f0"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // An account already marked ID-certified only sees a repeat toast. Otherwise,
            // is_credit_certificate defaults to true when unset, so the ID page opens unless that
            // flag was stored as false. Example: with no flags stored, the ID page opens with
            // request 14, and RESULT_OK then runs loader 15.
            if (PrefHelper.getBoolean2(
                    Utils.getUserId(getActivity()) + "is_id_certificate", false)) {
                ToastUtils.show(getActivity(), R.string.id_certificated_repeat);
            } else {
                if (PrefHelper.getBoolean2(
                        Utils.getUserId(getActivity()) + "is_credit_certificate", true)) {
                    Intent intent = UrlRouter.buildIntent(getActivity(),
                            ApiUrls.ID_CERTIFICATE_URL, true, "from_profile", null);
                    startActivityForResult(intent, 14);
                } else {
                    Intent intent = UrlRouter.buildIntent(getActivity(),
                            ApiUrls.CREDIT_CERTIFICATE_URL, true, "from_profile", null);
                    startActivityForResult(intent, 10);

                }
            }
        }
    }

    private class RefreshUserSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5096f0"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (!isClicked) {
                isClicked = true;
                // RESULT_OK is set before the refresh task runs, so the caller sees it whatever
                // the task's outcome.
                getActivity().setResult(Activity.RESULT_OK);
                new NewProfileLoaders.RefreshUserTask(getActivity()).execute();
            }

        }
    }
}
