/*
 * Shows an existing job or education verification and, for jobs only, offers a button to verify
 * again. startFragment packs the type, the verify state, the uid and the "mine_key" flag into the
 * bundle, then opens the fragment in BaseFragmentActivity. initViews sets the title from the type
 * and wires the confirm button.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;

public class JobEducationShowFragment extends BaseVerifyShowFragment {

    public static void startFragment(Context context, int verifyState, int type, String uid, boolean isMineKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("verify_state", verifyState);
        bundle.putBoolean("mine_key", isMineKey);
        bundle.putString("uid_key", uid);
        context.startActivity(SingleFragmentHelper.createIntentByName(context, JobEducationShowFragment.class.getName(), "JobEducationShowFragment", bundle, null,
                BaseFragmentActivity.class));
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Education hides the confirm button with GONE, so the click handler below can only be
        // reached in job mode. That is why the handler always opens the verify screen with
        // JOB_TYPE.
        if (mType == JobEducationVerifyFragment.EDUCATION_TYPE) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.education_certification));
            mConfirmTv.setVisibility(View.GONE);
        } else {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.job_certification));
            mConfirmTv.setText(R.string.verify_job_again);
        }

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobEducationVerifyFragment.startFragment(getActivity(), JobEducationVerifyFragment.JOB_TYPE);
            }
        });
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.job_education_show_fragment, null);
        return view;
    }
}
