/*
 * Concrete certificate screen for houses (type 1) and vehicles (any other type). `startFragment`
 * packs the arguments that the base `initViews` reads and opens the fragment in its own activity.
 * `initViews` then sets the title and points the confirm button at the verification screen for the
 * same type.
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

public class HouseCarShowFragment  extends BaseVerifyShowFragment {

    /**
     * The bundle keys must match those read in `BaseVerifyShowFragment.initViews`. `state` is
     * stored under "verify_state".
     */
    public static void startFragment(Context context, int state, int type, String uid , boolean isMine){
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("verify_state",state);
        bundle.putBoolean(IS_MINE_KEY, isMine);
        bundle.putString("uid_key", uid);
        context.startActivity(SingleFragmentHelper.createIntentByName(context,
                HouseCarShowFragment.class.getName(),"HouseCarShowFragment",bundle, null, BaseFragmentActivity.class));
    }

    @Override
    public void initViews(View view) {
        // Super runs first because it assigns `mType` and `mConfirmTv`, which are used below.
        super.initViews(view);
        // 1 为房产，其余为车辆
        if (mType == 1) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.house_certification));
            mConfirmTv.setText(R.string.verify_multi_hourse);
        } else {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.car_certification));
            mConfirmTv.setText(R.string.verify_multi_car);
        }
        // On another user's page the base class has already hidden this button, so the listener
        // only matters for the owner.
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HouseCarVerifyFragment.startFragment(getActivity(),mType);
            }
        });
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return inflater.inflate(R.layout.job_education_show_fragment,null);
    }
}
