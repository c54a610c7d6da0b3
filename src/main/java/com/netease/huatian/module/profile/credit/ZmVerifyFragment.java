/*
 * Starts a credit verification and handles the return from it. When the view is created, it sets a
 * tip text with one phrase highlighted, wires the verify button, and injects the routed isFrom
 * value. If isFrom is "alipay" in any case, the fragment's arguments are sent as parameters to a
 * callback endpoint; on success it opens the score screen and finishes. The verify button first
 * checks that a required app is installed, then fetches an authorization url and routes to it.
 * Both requests add their subscriptions to one CompositeDisposable, which is cleared when the view
 * is destroyed.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RouteNode
public class ZmVerifyFragment extends BaseWidgetFragment {
    /**
     * Clearing this in onDestroyView disposes pending requests, so their callbacks do not run
     * against a destroyed view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    @Override
    public String getTitle() {
        return getString(R.string.credit_certificate);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zm_layout;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        TextView tips = (TextView) view.findViewById(R.id.zhi_ma_verify_tv);
        tips.setText(buildTipsText());

        view.findViewById(R.id.btn_zm_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startZmVerify();
            }
        });
        // Injection must come before the isFrom check; until then isFrom is null and the
        // comparison is false.
        Router.inject(this);
        if ("alipay".equalsIgnoreCase(isFrom)) {
            requestZmScore(getArguments());
        }
    }


    private SpannableString buildTipsText() {
        String msg = ResUtil.getString(R.string.zm_verify_tips);
        String only = ResUtil.getString(R.string.only_back);
        // zm_verify_tips must contain only_back, since the coloured span starts at its first
        // occurrence and runs for its length.
        int index = msg.indexOf(only);
        SpannableString spannableString = new SpannableString(String.valueOf(msg));
        ForegroundColorSpan span = new ForegroundColorSpan(
                ResUtil.getColor(R.color.color_primary_red));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either end
        // of the phrase.
        spannableString.setSpan(span, index, index + only.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 开始芝麻认证，未安装支付宝时先提示安装
     */
    private void startZmVerify() {
        // Verification continues only if the app with this package name is installed; otherwise
        // the user is told to install it first.
        boolean alipayInstalled= AppUtil.isAppInstalled("com.eg.android.AlipayGphone");
        if(!alipayInstalled){
            String msg = ResUtil.getString(R.string.zm_verify_install_alipay_first);
            // Showing a dialog throws BadTokenException when the window token is no longer valid;
            // the message then falls back to a throttled toast and the exception is logged.
            try {
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setMessage(msg);
                dialog.setRightButton(R.string.positive_button, null);
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                CustomToast.showThrottledLongText(getActivity(), msg);
                L.logException(e);
            }
            return;
        }
        // The loading dialog is hidden again in both onSuccess and onError.
        showLoadingDialog(true);
        // The request runs on the IO scheduler and delivers on the main thread, where views,
        // toasts and routing are handled.
        HTRetrofitApi.getService()
                .getZmCreditAuthUrl()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONVerifyBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(JSONVerifyBean json) {
                        showLoadingDialog(false);
                        if (json!=null && json.isSuccess()) {
                            // The server-supplied url is routed as is, with prepare called on the
                            // postcard before navigating.
                            Postcard postcard = Router.build(json.url);
                            postcard.prepare();
                            postcard.navigate(getActivity());
                        } else {
                            // Falls back to the generic error text unless the response carries a
                            // non-empty API error message.
                            String errorMsg = ResUtil.getString(R.string.zm_verify_error);
                            if(json!=null && !StringUtils.isEmpty(json.apiErrorMessage)){
                                errorMsg = json.apiErrorMessage;
                            }
                            CustomToast.showShortText(errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoadingDialog(false);
                        CustomToast.showShortToast(R.string.zm_verify_error);
                    }
                });
    }

    /**
     * Filled by Router.inject from the isFrom argument, and empty when that key is absent.
     */
    @Autowired
    String isFrom;

    private void requestZmScore(final Bundle arguments) {
        Map<String, String> params = bundleToParams(arguments);
        // Nothing is sent when the arguments are missing or hold no non-empty string values.
        if (params == null || params.size() <= 0) {
            return;
        }
        HTRetrofitApi.getService().zmLevelCallback(params)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONZmBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(JSONZmBean json) {
                        showLoadingDialog(false);
                        // A null body is ignored silently, while an unsuccessful one shows its API
                        // error message.
                        if (json == null) {
                            return;
                        }
                        if (!json.isSuccess()) {
                            CustomToast.showShortText(json.apiErrorMessage);
                            return;
                        }
                        // The score screen receives the returned level, nickname and user ID, plus
                        // the gender from GenderUtils. Message 1033 is then sent through
                        // SFBridgeManager and this activity is finished.
                        Postcard postcard = Router.build("verify", "/myzm");
                        postcard.withString(MyZmFragment.ZM_SCORE, json.zmCreditLevel);
                        postcard.withString(MyZmFragment.ZM_NAME, json.nickname);
                        postcard.withString(MyZmFragment.ZM_ID, json.userId);
                        postcard.withInt(MyZmFragment.ZM_GENDER, GenderUtils.getGender());
                        postcard.navigate(getActivity());
                        SFBridgeManager.send(1033);
                        finishActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoadingDialog(false);
                        CustomToast.showShortToast(R.string.zm_verify_error);
                    }
                });
    }

    private Map<String, String> bundleToParams(Bundle bundle) {
        // Every key is read with getString, so non-string values come back null and are skipped,
        // as are values StringUtils.isNotEmpty rejects. For example, {isFrom=alipay, code=""}
        // gives {isFrom=alipay}, so isFrom itself is sent as a parameter.
        Set<String> keySet = bundle == null ? null : bundle.keySet();
        if (keySet != null && !keySet.isEmpty()) {
            Map<String, String> map = new HashMap<>();
            for (String key : keySet) {
                String value = bundle.getString(key);
                if (StringUtils.isNotEmpty(value)) {
                    map.put(key, value);
                }
            }
            return map;
        }
        // A null or key-less bundle yields null rather than an empty map; requestZmScore treats
        // both the same way.
        return null;
    }
}
