/*
 * Shows the user's VIP monthly auto-renew status and lets them switch it off. start puts a
 * RenewStatusBean into the arguments under data, and onFragmentViewCreated reads it back, binds
 * the views and calls refreshStatus. Tapping close either shows manual steps for platformType 1 or
 * calls requestRenewChange with mode 0. A successful mode 0 reply opens a confirmation, which
 * calls requestRenewChange again with mode 1. renewStatus is shared state: the mode 1 success path
 * flips its status and redraws from it.
 */
package com.netease.huatian.module.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.module.trade.bean.RenewStatusBean;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.sfmsg.SFBridgeManager;

public class SvipRenewManagerFragment extends BaseWidgetFragment {
    /**
     * It is set only from the arguments; if it is left null the fragment finishes its activity
     * before any view is bound.
     */
    RenewStatusBean renewStatus;
    TextView statusText;
    TextView closeTextView;
    private CustomProgressDialog progressDialog;

    /**
     * Mode 0 and mode 1 share one endpoint but branch differently on the reply. The progress
     * dialog is shown before the call and dismissed in both callbacks.
     */
    private void requestRenewChange(final int mode, int platformType) {
        showProgress(true);

        HTRetrofitApi.getService().unsignVipRenew(mode, platformType)
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<JSONBCode>(SvipRenewManagerFragment.this) {
                @Override
                public void onSuccess(JSONBCode baseData) {
                    super.onSuccess(baseData);

                    showProgress(false);
                    if (mode == 0) {
                        // On failure the server's error message becomes the tip text, or the
                        // built-in instructions are used when that message is empty.
                        if(baseData.isSuccess()) {
                            showCloseConfirm();
                        } else {
                            showAutoRenewTip(baseData.getErrorMessage());
                        }
                    } else {
                        if (baseData.isSuccess()) {
                            // Local status is flipped rather than fetched again, which hides the
                            // close button, and event 1021 carries false to bridge listeners.
                            renewStatus.status = false;
                            refreshStatus();

                            CustomToast.showShortText("解约成功");
                            SFBridgeManager.send(1021, Boolean.FALSE);
                        } else {
                            ToastUtils.showBaseErrorToast(baseData);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    showProgress(false);
                    ToastUtils.showThrowableToast(e);
                }
            });
    }

    private void showAutoRenewTip(String msg) {
        CustomDialog dialog = new CustomDialog(getContext());
        // A null or empty message falls back to the fixed instruction text, with a name filled
        // into its %s.
        dialog.setMessage(TextUtils.isEmpty(msg) ? String.format("关闭自动续费方法：支付宝点击[我的]→进入[设置]→点击[支付设置]→点击[免密支付/自动扣款]，选择（%s）关闭服务即可", "示例自动续费") : msg);
        dialog.setRightButtonText("我知道了", null);
        dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);

        dialog.show();
    }

    private void showCloseConfirm() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageGravity(Gravity.CENTER);
        // A positive freeTriedDay picks the trial warning with the day count, so 3 is formatted
        // into its %s; 0 or less picks the plain confirmation.
        int freeTriedDay = renewStatus.freeTriedDay;
        dialog.setMessage(freeTriedDay > 0 ? String.format("你的VIP试用还有%s天时间，提前关闭的话特权会马上终止哦，确认要关闭吗？", freeTriedDay) : "关闭后，服务到期将不再自动续费，确认要关闭吗？");
        dialog.setLeftButtonText("取消", null);
        dialog.setRightButtonText("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mode 1 is sent only here, so unsigning always follows an explicit confirmation.
                requestRenewChange(1, renewStatus.platformType);
            }
        });

        dialog.show();
    }

    /**
     * The data key must match the one read in onFragmentViewCreated; the fragment is hosted in a
     * BaseFragmentActivity created by class name.
     */
    public static void start(Context context, RenewStatusBean renewStatusBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", renewStatusBean);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
            SvipRenewManagerFragment.class.getName(),
            "SvipRenewManagerFragment",
            bundle,
            null,
            BaseFragmentActivity.class
        );

        context.startActivity(intent);
    }

    private void showProgress(boolean toShow) {
        if (toShow) {
            // The dialog is built once and reused by later calls; hiding it before it was ever
            // created does nothing.
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(getContext());
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.show();
        } else {
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void refreshStatus() {
        // statusText and closeTextView must already be bound, so this can run only after
        // onFragmentViewCreated has found them.
        statusText.setText(String.format("花田VIP连续包月：%s", renewStatus.status ? "已开启" : "已关闭"));
        closeTextView.setVisibility(renewStatus.status ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.svip_renew_manager_string);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            renewStatus = (RenewStatusBean) getArguments().getSerializable("data");
        }

        if (renewStatus == null) {
            finishActivity();
            return;
        }

        closeTextView = (TextView) view.findViewById(R.id.svip_renew_close_tv);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // platformType 1 gets a dialog with manual cancellation steps and no request;
                // other platforms start the mode 0 request.
                if (renewStatus.platformType == 1) {
                    CustomDialog dialog = new CustomDialog(getContext());
                    dialog.setMessage(String.format("系统判断你是在苹果手机开通自动续费，关闭方法：进入苹果手机【设置】-进入【iTunes Store与App Store】-点击您的Apple ID-选择【查看Apple ID】-进入【账号设置】页面-点击【订阅】-选择（%s）进行取消", "示例自动续费"));
                    dialog.setRightButtonText("我知道了", null);
                    dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);

                    dialog.show();
                } else {
                    requestRenewChange(0, renewStatus.platformType);
                }
            }
        });

        TextView explainView = (TextView) view.findViewById(R.id.svip_renew_explain_tv);

        // The search runs on the plain string, and 24 is the length of the searched sentence, so
        // the accent colour covers exactly that sentence. If the sentence is not found, the text
        // is set back unchanged.
        String text = explainView.getText().toString();
        int index = text.indexOf("·免费试用期间关闭自动续费，VIP特权将立刻失效");
        SpannableString spannable = new SpannableString(explainView.getText());
        if (index > 0) {
            spannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.accent_color)), index, index + 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        explainView.setText(spannable);

        ((TextView) view.findViewById(R.id.tv_platform)).setText(String.format("开通平台：%s", renewStatus.platform));
        statusText = (TextView) view.findViewById(R.id.tv_open_status);

        refreshStatus();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.svip_renew_manange_fragment_layout;
    }
}
