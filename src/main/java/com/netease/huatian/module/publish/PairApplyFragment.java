/*
 * Signup form for an offline party. The fragment's arguments supply the party id, up to two extra
 * field labels and a prefilled mobile number, and initViews shows zero, one or two extra input
 * rows to match. Text watchers and ConfirmClickListener, each built around this fragment, drive
 * the confirm button. The request runs in ApplyLoader, which calls PairApplyApi.requestApply off
 * the main thread. onLoadFinished dismisses the progress dialog and turns the server's code and
 * states into a toast and an activity result code, finishing the activity for each recognised
 * outcome.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.HashMap;

/**
 * 线下派对报名
 */

public class PairApplyFragment extends BaseLoaderFragment implements OnBackPressedListener {


    /**
     * Loader id that onLoadFinished reacts to; results from any other id are ignored.
     */
    public static final int APPLY_ACTIVITY_LOADER = 0x1f;

    String mPairId;
    EditText mPhone;
    EditText mExt1EditText;
    EditText mExt2EditText;
    private RelativeLayout mExt1Layout;
    private RelativeLayout mExt2Layout;
    Button mConfirm;
    private View mView;
    CustomProgressDialog mProgressDialog;
    /**
     * Number of extra fields shown, 0 to 2, derived from the signupItemA and signupItemB
     * arguments.
     */
    int mExtCount = 0;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.module_publish_pair_apply_layout, container, false);
        initActionBar();
        initViews(mView);
        return mView;
    }



    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        return new ApplyLoader(getActivity(), args);
    }

    /**
     * Static nested class, so it holds no reference to the fragment, only the Context it was
     * given. All four values are copied from the Bundle at construction, so args must be non-null
     * and use the keys phone, ext1, ext2 and partyId.
     */
    private static class ApplyLoader extends AsyncTaskLoader<HashMap<String, Object>> {

        private String partyId;
        private String phone;
        private String ext1;
        private String ext2;
        private Context context;

        public ApplyLoader(Context context, Bundle args) {
            super(context);
            this.context = context;
            phone = args.getString("phone");
            ext1 = args.getString("ext1");
            ext2 = args.getString("ext2");
            partyId = args.getString("partyId");
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            // Runs on the loader's background thread; the map is delivered to onLoadFinished
            // unchanged.
            return fetchApply();
        }

        public HashMap<String, Object> fetchApply() {
            return PairApplyApi.requestApply(context, partyId,
                    phone, ext1, ext2);
        }
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // Dismissed first so the dialog closes even when data is null or the code is unrecognised.
        mProgressDialog.dismiss();
        int id = loader.getId();

        if (data != null) {
            switch (id) {
                case APPLY_ACTIVITY_LOADER:
                    // A missing code reads as 0 and falls to the default branch, which toasts
                    // apiErrorMessage.
                    int code = HashMapUtils.getInt(data, "code", 0);

                    switch (code) {
                        case 1:
                            String userSignupState = HashMapUtils.getString(data, "userSignupState");
                            String activityState = HashMapUtils.getString(data, "activityState");
                            // Activity state is checked before the user's own state: activityState
                            // signUpEnd or end closes with 105 whatever userSignupState says. Both
                            // strings must be non-null. A combination matching none of the checks
                            // leaves the screen open with no toast.
                            if (activityState.equals("signUpEnd")) {
                                ToastUtils.show(getActivity(), R.string.pair_toast_signupend);
                                getActivity().setResult(105);
                                getActivity().finish();
                            } else if (activityState.equals("end")) {
                                ToastUtils.show(getActivity(), R.string.pair_toast_end);
                                getActivity().setResult(105);
                                getActivity().finish();
                            } else {
                                if (userSignupState.equals("hasSignUp")) {
                                    ToastUtils.show(getActivity(), R.string.pair_apply_toast_signup);
                                    getActivity().setResult(101);
                                    getActivity().finish();
                                } else if (userSignupState.equals("toPay")) {
                                    ToastUtils.show(getActivity(), R.string.pair_apply_toast_topay);
                                    getActivity().setResult(103);
                                    getActivity().finish();
                                } else if (userSignupState.equals("signUpSuccess")) {
                                    ToastUtils.show(getActivity(), R.string.pair_apply_toast_success);
                                    getActivity().setResult(102);
                                    getActivity().finish();
                                }
                            }
                            break;
                        // Code 432 closes with the same result, 105, as the signUpEnd and end
                        // states.
                        case 432:
                            ToastUtils.show(getActivity(), R.string.pair_apply_toast_fullquota);
                            getActivity().setResult(105);
                            getActivity().finish();
                            break;
                        default:
                            ToastUtils.show(getActivity(),
                                    HashMapUtils.getString(data, "apiErrorMessage"));
                            break;
                    }

                    break;
                default:

                    break;
            }
        }
    }

    private void setViews(HashMap<String, Object> data) {
        String signupItemA = HashMapUtils.getString(data, "signupItemA");
        String signupItemB = HashMapUtils.getString(data, "signupItemB");
    }

    /**
     * A new watcher is made for each field, and each refers back to this fragment.
     */
    private TextWatcher getTextWatcher() {
        return new InputWatcher(this);
    }

    @Override
    public void initViews(View contentView) {

        mProgressDialog = new CustomProgressDialog(getActivity());
        Bundle args = getArguments();
        // These defaults apply only when there are no arguments. With arguments, a missing
        // signupItemA or signupItemB key yields null and the equals checks below would throw; only
        // mobile is null-checked.
        String signupItemA = "";
        String signupItemB = "";
        String mobile = "";

        if (args != null) {
            mPairId = args.getString("partyId");
            signupItemA = args.getString("signupItemA");
            signupItemB = args.getString("signupItemB");
            mobile = args.getString("mobile");
        }
        // B counts only when A is set: A "Company" with B "" gives 1, both set gives 2, and A
        // empty gives 0 whatever B holds.
        if (signupItemA.equals("")) {
            mExtCount = 0;
        } else {
            if (signupItemB.equals("")) {
                mExtCount = 1;
            } else {
                mExtCount = 2;
            }
        }


        mPhone = (EditText) mView.findViewById(R.id.pair_apply_phone_edittext);
        // A mobile of "0" is treated like no number; any other non-empty value is prefilled with
        // the cursor placed after it.
        if(mobile!=null&&!mobile.equals("")&&!mobile.equals("0")){
            mPhone.setText(mobile);
            mPhone.setSelection(mobile.length());
        }
        mConfirm = (Button) mView.findViewById(R.id.pair_apply_confirm);
        mExt1Layout = (RelativeLayout) mView.findViewById(R.id.pair_apply_ext1_layout);
        TextView textViewExt1 = (TextView) mExt1Layout.findViewById(R.id.pair_apply_ext1_textview);
        mExt1EditText = (EditText) mExt1Layout.findViewById(R.id.pair_apply_ext1_edittext);
        mExt2Layout = (RelativeLayout) mView.findViewById(R.id.pair_apply_ext2_layout);
        TextView textViewExt2 = (TextView) mExt2Layout.findViewById(R.id.pair_apply_ext2_textview);
        mExt2EditText = (EditText) mExt2Layout.findViewById(R.id.pair_apply_ext2_edittext);

        mPhone.addTextChangedListener(getTextWatcher());
        mExt1EditText.addTextChangedListener(getTextWatcher());
        mExt2EditText.addTextChangedListener(getTextWatcher());

        // Only the no-extra-field case sets the button's initial state here, enabling it when the
        // phone is prefilled; with extra fields the initial state is left as the layout defines
        // it.
        if (mExtCount == 0) {
            mExt1Layout.setVisibility(View.GONE);
            mExt2Layout.setVisibility(View.GONE);
            if (!mPhone.getText().toString().equals("")) {
                mConfirm.setEnabled(true);
            } else {
                mConfirm.setEnabled(false);
            }
        } else if (mExtCount == 1) {
            mExt1Layout.setVisibility(View.VISIBLE);
            textViewExt1.setText(signupItemA + ":");
            mExt2Layout.setVisibility(View.GONE);
        } else if (mExtCount == 2) {
            mExt1Layout.setVisibility(View.VISIBLE);
            textViewExt1.setText(signupItemA + ":");
            mExt2Layout.setVisibility(View.VISIBLE);
            textViewExt2.setText(signupItemB + ":");
        }

        mConfirm.setOnClickListener(new ConfirmClickListener(this));

    }

    private void initActionBar() {
        // Without an action bar helper the title setup is skipped.
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.pair_apply_title));
            getActionBarHelper().setLeftIconVisible(true);
        }
    }

    @Override
    public boolean onBackPressed() {

        // Returns whatever handleBack decides for this press.
        return handleBack();
    }
}
