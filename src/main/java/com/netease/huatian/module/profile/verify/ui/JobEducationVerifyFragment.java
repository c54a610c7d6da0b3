/*
 * Collects one certificate photo for an education or job verification, plus a company name for
 * jobs. It submits them through the same HouseCarModule presenter the house and car screen uses.
 * The static starters put the type in the bundle under "type" and open the fragment in
 * BaseFragmentActivity. initViews adapts titles, hints and the sample picture to the type, and
 * wires a company picker that round-trips through CompanyInputFragment. It also wires submit,
 * which validates the input, builds the info beans and calls the presenter. Results come back
 * through onViewStart and onViewFinish.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.CompanyInputFragment;
import com.netease.huatian.module.profile.verify.present.HouseCarMVP.HouseCarPresent;
import com.netease.huatian.module.profile.verify.present.HouseCarMVP.HouseCarView;
import com.netease.huatian.module.profile.verify.present.HouseCarModule;
import com.netease.huatian.module.profile.verify.present.RequestBeanManager.SwitchContentBean;
import com.netease.huatian.view.IdCardUploadView;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

public class JobEducationVerifyFragment extends BaseVerifyFragment implements HouseCarView {


    /**
     * Builds but does not start the launch Intent, using the same bundle as the startFragment
     * overloads.
     */
    public static Intent getStartFragmentIntent(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return SingleFragmentHelper.createIntentByName(context, JobEducationVerifyFragment.class.getName(), "JobEducationVerifyFragment", bundle, null,
                BaseFragmentActivity.class);
    }

    public static void startFragment(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        context.startActivity(SingleFragmentHelper.createIntentByName(context, JobEducationVerifyFragment.class.getName(), "JobEducationVerifyFragment", bundle, null,
                BaseFragmentActivity.class));
    }

    /**
     * EDUCATION_TYPE 3 and JOB_TYPE 4 sit beside the house and car codes 1 and 2; initViews treats
     * any value other than 3 as a job.
     */
    public static final int EDUCATION_TYPE = 3;

    private IdCardUploadView mUploadView;

    private View mCompanyView;

    private TextView mCopanyNameEt;


    private ImageView mSampleIv;
    private TextView mTopTips;

    public static final int JOB_TYPE = 4;

    private TextView mSubmitTv;

    /**
     * Created in initViews with this fragment as its HouseCarView, so its progress and result
     * callbacks arrive here.
     */
    private HouseCarPresent mPresent;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mPresent = new HouseCarModule(getActivity(), this);

        mUploadView = (IdCardUploadView) view.findViewById(R.id.mIdCardView1);

        mTopTips = (TextView) view.findViewById(R.id.top_tips);
        mCompanyView = view.findViewById(R.id.input_company_name_rl);

        mSampleIv = (ImageView) view.findViewById(R.id.sample_iv);

        mSubmitTv = (TextView) view.findViewById(R.id.submit_tv);

        // Education hides the company row and the job branch shows it explicitly, so the row's
        // visibility does not rest on the layout default.
        if (mType == EDUCATION_TYPE) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.education_certification));
            mUploadView.setTip(R.string.education_pic_hint);
            mTopTips.setText(R.string.education_certification_tips);
            mCompanyView.setVisibility(View.GONE);

            mSampleIv.setImageResource(R.drawable.education_cerification);

        } else {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.job_certification));
            mUploadView.setTip(R.string.job_pic_hint);
            mTopTips.setText(R.string.job_certification_tips);
            mCompanyView.setVisibility(View.VISIBLE);

            mSampleIv.setImageResource(R.drawable.job_certification);
        }

        mCopanyNameEt = (TextView) view.findViewById(R.id.company_name_et);

        // Opens the company picker filled with the current text. It writes back the returned
        // "name" extra only on RESULT_OK, so cancelling keeps the old name.
        mCopanyNameEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ResultAction callback needs FragmentActivity's startActivityForResult
                // overload; in any other host activity the click does nothing.
                if (!(getActivity() instanceof FragmentActivity)) return;
                Intent intent = SingleFragmentHelper.createIntentWithoutExtra(getActivity(), CompanyInputFragment.class,
                        CompanyInputFragment.getStartBundle(mCopanyNameEt.getText().toString()), FragmentActivity.class);
                ((FragmentActivity) getActivity()).startActivityForResult(intent, new ResultAction() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String companyName = data.getStringExtra("name");
                            mCopanyNameEt.setText(companyName);
                        }
                    }
                });
            }
        });

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only jobs need a company name; an empty field shows a toast and returns before
                // any request is made.
                if (mType == JOB_TYPE && TextUtils.isEmpty(mCopanyNameEt.getText())) {
                    CustomToast.showToastImmediately(getActivity(), R.string.input_company_name_str);
                    return;
                }

                List<SwitchContentBean> list = new ArrayList<SwitchContentBean>();

                int cancelFlag = mViewManager.firstSwitchCheckBox.isChecked() ? 1 : 0;
                SwitchContentBean bean1, bean2;

                // Stays empty for education, so beans 6 and 7 carry an empty value and only bean 5
                // carries text.
                String value = "";

                // info type 5 is the company name, 6 and 7 belong to the education verification
                if (mType == JOB_TYPE) {
                    value = mCopanyNameEt.getText().toString();
                    bean1 = new SwitchContentBean(5, value, cancelFlag);
                    list.add(bean1);
                } else {

                    // Education reads a second switch for its second bean: with the first switch
                    // on and the second off, this gives (6,"",1) and (7,"",0). A job sends only
                    // bean 5, with the first switch's flag.
                    int secondCancelFlag = mViewManager.secondSwitchCheckBox.isChecked() ? 1 : 0;
                    bean1 = new SwitchContentBean(6, value, cancelFlag);
                    bean2 = new SwitchContentBean(7, value, secondCancelFlag);
                    list.add(bean1);
                    list.add(bean2);
                }

                // Only one picture is sent: the first card's path as the front and an empty back
                // path.
                mPresent.submitCertification(mType, list, mPermissionFlag, mFirstCardView.getIdCardPath(), "");

            }
        });

    }


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.job_education_fragment, null);
        return view;
    }

    /**
     * Hides the dialog on every result. On success it shows a toast for the type, sends bridge
     * message 1033 and then finishes the activity; a failure leaves the screen open.
     */
    @Override
    public void onViewFinish(boolean isSuccess) {
        dismissProgressDialog();
        if(isSuccess) {
            if (mType == EDUCATION_TYPE) {
                showTips(getString(R.string.education_success_tips));
            } else if (mType == JOB_TYPE) {
                showTips(getString(R.string.job_success_tips));
            }
            SFBridgeManager.send(1033);
            getActivity().finish();
        }
    }

    @Override
    public void onViewStart() {
        showProgressDialog();
    }

    /**
     * Null or empty messages are skipped instead of shown as an empty toast.
     */
    @Override
    public void showTips(String tips) {
        if(TextUtils.isEmpty(tips)) return;
        CustomToast.showTextImmediately(getActivity(), tips);
    }

    @Override
    public void showTips(int tips) {
        CustomToast.showToastImmediately(getActivity(), tips);
    }

    /**
     * Launches for a result, handing resultCode to startActivityForResult as the request code.
     */
    public static void startFragment(Activity baseFragmentActivity, int type, int resultCode){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        baseFragmentActivity.startActivityForResult(SingleFragmentHelper.createIntentByName(baseFragmentActivity, JobEducationVerifyFragment.class.getName(), "JobEducationVerifyFragment", bundle, null,
                BaseFragmentActivity.class), resultCode);
    }
}
