/*
 * Lets the user type a redemption code, posts it to the exchange API and acts on the reply.
 * initViews picks texts from the "type" argument, wires the button, the clear icon and a text
 * watcher, and opens the keyboard. The button starts an ExchangeTask, which posts the code off the
 * main thread and parses the JSON into an ExchangeResult. On success the reply swaps the form for
 * a success panel, or hands a coupon deduction back to the calling activity, or starts a VIP
 * order, depending on which detail the reply carries and on the fragment's type.
 */
package com.netease.huatian.module.trade;

import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.ExchangeResult;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragment extends BaseFragment {
    /**
     * Values for the "type" argument; this class only compares against EXCHANGE_TYPE_COUPON, so
     * every other value behaves the same way.
     */
    public static final int EXCHANGE_TYPE_ANY = 0;
    public static final int EXCHANGE_TYPE_COUPON = 1;
    public static final int EXCHANGE_TYPE_COIN = 2;
    public static final int EXCHANGE_TYPE_VIP = 3;
    private View mExcModelLayout;
    private View mExcSuccessLayout;
    private EditText mExcCodeEt;
    private Button mExchange;
    private View mClearExc;
    /**
     * Set from the arguments in initViews and falls back to EXCHANGE_TYPE_ANY when the key is
     * absent.
     */
    private int mExcType = 0;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.huatian_fragment_exchange,
                container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        mExcModelLayout = view.findViewById(R.id.exc_model_layout);
        mExcSuccessLayout = view.findViewById(R.id.exc_success_layout);
        mExcCodeEt = (EditText) view.findViewById(R.id.exc_code_et);
        mExchange = (Button) view.findViewById(R.id.exc_click_bt);
        mClearExc = view.findViewById(R.id.clear_exc);
        // getArguments() must not be null here; a fragment created without arguments fails with a
        // NullPointerException.
        mExcType = getArguments().getInt("type", ExchangeFragment.EXCHANGE_TYPE_ANY);
        
        int titleRes = 0;
        int btTxtRes = 0;
        int excCodeHintRes = 0;
        // Coupon mode gets its own title, button label and hint; every other type shares the
        // generic exchange texts.
        if (mExcType == ExchangeFragment.EXCHANGE_TYPE_COUPON) {// 优惠券兑换
            titleRes = R.string.title_activity_exchange_coupon;
            btTxtRes = R.string.exchange_coupon_now;
            excCodeHintRes = R.string.pls_enter_coupon_code;
        } else {
            titleRes = R.string.title_activity_exchange;
            btTxtRes = R.string.exchange_now;
            excCodeHintRes = R.string.pls_enter_exchange_code;
        }
        getActionBarHelper().setTitle(ResUtil.getString(titleRes));
        mExcCodeEt.setHint(excCodeHintRes);
        mExchange.setText(btTxtRes);
        
        // The hint string doubles as the toast for an empty code, so the coupon screen asks for a
        // coupon code. It is copied into a final local so the anonymous listener can read it.
        final int emptyMessageRes = excCodeHintRes;
        mExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorUtil.report(getActivity(), "exchangecode", "兑换");
                String excCodeStr = mExcCodeEt.getText().toString();
                // Only an empty field is rejected; a code made only of spaces is still sent as
                // typed.
                if (TextUtils.isEmpty(excCodeStr)) {
                    CustomToast.showThrottledShortToast(getActivity(), emptyMessageRes);
                    return;
                }
                doExchange(excCodeStr);
            }
        });

        mExcCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Shows the clear icon exactly when the field holds text. Tapping the icon empties
                // the field, which runs this again and hides it.
                if (s.length() == 0) {
                    mClearExc.setVisibility(View.GONE);
                } else {
                    mClearExc.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearExc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExcCodeEt.setText("");
            }
        });

        KeyBoardUtil.toggleKeyBoard(getActivity());
    }

    @Override
    public void onBackClick() {
        // Hides the keyboard before the normal back handling runs, so the keyboard is closed
        // before the fragment leaves.
        KeyBoardUtil.hideKeyBoard(getActivity());
        super.onBackClick();
    }

    private void doExchange(String excChaodeStr) {
        // The code goes in twice: once as the task parameter used for the request, and once into a
        // field that the result handling later needs for the coupon intent or the VIP order.
        new ExchangeTask(excChaodeStr).execute(excChaodeStr);
    }

    class ExchangeTask extends AsyncTask<String, Void, ExchangeResult> {

        private String exchangeCode;

        public ExchangeTask(String exchangeCode) {
            super();
            this.exchangeCode = exchangeCode;
        }

        @Override
        protected ExchangeResult doInBackground(String... params) {
            return requestExchange(params);
        }

        protected ExchangeResult requestExchange(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("code", params[0]));
            // The user id is sent under the access_token key.
            nameValuePairs.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
            String result = HttpUtils.postFormLegacy(getActivity(),
                    getExchangeUrl(params), nameValuePairs);
            // The raw response reaches the shared error handler before parsing, even when it is
            // empty.
            ResultParser.handleErrorResponse(getActivity(),result);
            // An empty response or a parse exception yields null. The result handler then only
            // hides the keyboard and shows nothing.
            if (!TextUtils.isEmpty(result)) {
                try {
                    ExchangeResult jsonData = GsonUtil.fromJson(result, ExchangeResult.class);
                    return jsonData;
                } catch (Exception e) {
                    L.error(e);
                }
            }
            return null;
        }

        private String getExchangeUrl(String... params) {
            // The parameters are ignored, so every request goes to the fixed exchange URL.
            return new StringBuffer(ApiUrls.EXCHANGE_URL).toString();
        }

        @Override
        protected void onPostExecute(ExchangeResult result) {
            handleExchangeResult(result);
        }

        protected void handleExchangeResult(ExchangeResult result) {
            super.onPostExecute(result);
            // Runs before any result check, so the keyboard is hidden for every outcome, including
            // null.
            KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            if (result == null) {
                return;
            }
            
            if (!result.isSuccess()) {
                // A failure with an empty API message ends silently, with no toast.
                if (!TextUtils.isEmpty(result.apiErrorMessage)) {
                    CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                }
                return;
            }

            // exchangeActivity is checked before payCouponDetail. A reply carrying both shows the
            // success panel and never returns a coupon or creates an order.
            if (result.exchangeActivity != null) {
                mExcModelLayout.setVisibility(View.GONE);
                mExcSuccessLayout.setVisibility(View.VISIBLE);
                
                int successLeftTextId = R.string.get_coupon_success_tip_left_part;
                int successRightTextId = R.string.get_coupon_success_tip_right_part;
                String type = result.exchangeActivity.type;
                // The VIP texts are used only when type is exactly "2". "1", null or any other
                // value keeps the coupon texts.
                if (!"1".equals(type) && "2".equals(type)) {
                    successLeftTextId = R.string.activate_vip_success_tip_left_part;
                    successRightTextId = R.string.activate_vip_success_tip_right_part;
                }
                
                // If the view is already gone, the layouts have been toggled but the tip texts are
                // left unset.
                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                TextView successLeftTv = (TextView) rootView.findViewById(R.id.get_coupon_success_tip_left_part_tv);
                TextView successRightTv = (TextView) rootView.findViewById(R.id.get_coupon_success_tip_right_part_tv);
                
                successLeftTv.setText(successLeftTextId);
                successRightTv.setText(successRightTextId);
            } else if (result.payCouponDetail != null) {
                ExchangeResult.PayCouponDetail detail = result.payCouponDetail;
                // In coupon mode the code and the deduction go back to the caller as an OK result,
                // then onBackPressed closes this screen.
                if (mExcType == ExchangeFragment.EXCHANGE_TYPE_COUPON) {// 优惠券兑换，直接返回交易界面
                    Intent intent = new Intent();
                    intent.putExtra("code", exchangeCode);
                    // Float division by 10: a deduction of 50 becomes 5.0f, and 7 becomes 0.7f.
                    intent.putExtra("deduction", detail.deduction / 10f);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.onBackPressed();
                } else {// vip交兑换，直接生成订单，然后请求支付
                    // Every non-coupon type creates a VIP order instead, carrying the same code
                    // and scaled deduction, with serviceId as the task parameter.
                    new VipMemberLoaders.CreateVipOrderTask(getActivity(), detail.serviceName, "", "", 
                            exchangeCode, detail.deduction / 10f).execute(detail.serviceId);
                }
            }
        }
    }
}
