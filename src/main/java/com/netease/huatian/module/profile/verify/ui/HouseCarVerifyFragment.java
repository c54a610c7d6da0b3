/*
 * Collects the two photos for a house or car certification, along with the display switch, and
 * submits them through a HouseCarModule presenter. The static starters put the type in a bundle
 * under "type" and open this fragment inside BaseFragmentActivity, as a plain start, a ready
 * Intent or a start-for-result. initViews relabels the shared layout for cars when the type is not
 * TYPE_HOUSE. The submit button gathers the two card paths and the switch state into one presenter
 * call. The presenter reports back through onViewStart and onViewFinish, which show and hide the
 * progress dialog and close the activity on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.verify.present.HouseCarMVP.HouseCarPresent;
import com.netease.huatian.module.profile.verify.present.HouseCarMVP.HouseCarView;
import com.netease.huatian.module.profile.verify.present.HouseCarModule;
import com.netease.huatian.module.profile.verify.present.RequestBeanManager.SwitchContentBean;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

public class HouseCarVerifyFragment extends BaseVerifyFragment implements HouseCarView {


    /**
     * Builds the launch Intent without starting it, so the caller decides how to start it; the
     * bundle matches the one the startFragment overloads build.
     */
    public static Intent getStartFragmentIntent(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return SingleFragmentHelper.createIntentByName(context, HouseCarVerifyFragment.class.getName(), "HouseCarVerifyFragment", bundle, null,
                BaseFragmentActivity.class);
    }

    public static void startFragment(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        context.startActivity(SingleFragmentHelper.createIntentByName(context, HouseCarVerifyFragment.class.getName(), "HouseCarVerifyFragment", bundle, null,
                BaseFragmentActivity.class));
    }

    private EditText mHouseCityNameEt;

    private EditText mAreaEt;

    private ImageView mFirstIv;
    private ImageView mSecondIv;

    private TextView mAreaTv;

    private TextView mHouseCityTv;

    private TextView mSubmiteTv;

    /**
     * Type codes for this screen; the job and education screen uses 3 and 4, so the four
     * verification kinds carry distinct numbers.
     */
    public static final int TYPE_HOUSE = 1;
    public static final int TYPE_CAR = 2;

    /**
     * Created in initViews and released in onDestroyView, so it lives only as long as the view.
     */
    private HouseCarPresent mPresent;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // onDestroyView calls onDestroy on this presenter unconditionally, so initViews must have
        // run before the view is destroyed.
        mPresent = new HouseCarModule(getActivity(), this);

        mHouseCityNameEt = (EditText) view.findViewById(R.id.city_name_et);
        mAreaEt = (EditText) view.findViewById(R.id.area_et);

        mAreaTv = (TextView) view.findViewById(R.id.area_tv);
        mHouseCityTv = (TextView) view.findViewById(R.id.city_name_tv);

        mFirstIv = (ImageView) view.findViewById(R.id.first_sample_iv);
        mSecondIv = (ImageView) view.findViewById(R.id.second_sample_iv);

        // Only TYPE_HOUSE keeps the layout's default labels and sample pictures; any other value,
        // not just TYPE_CAR, takes the car branch and rewrites hints, titles, samples and the top
        // title.
        if (mType == TYPE_HOUSE) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.house_certification));
            mFirstCardView.setTip(getString(R.string.house_certification_one));
            mSecondCardView.setTip(getString(R.string.house_certification_two));

        } else {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.car_certification));
            mFirstCardView.setTip(getString(R.string.car_certification_one));
            mSecondCardView.setTip(getString(R.string.car_certification_two));

            mHouseCityNameEt.setHint(R.string.input_car_brand_tip);
            mAreaEt.setHint(R.string.input_car_tips);

            mAreaTv.setText(R.string.car_model_title);
            mHouseCityTv.setText(R.string.car_brand_title);

            mFirstIv.setImageResource(R.drawable.car_certification_first);
            mSecondIv.setImageResource(R.drawable.car_certification_second);

            TextView topTv = (TextView) view.findViewById(R.id.top_title_tv);
            topTv.setText(R.string.car_no_top_title);
        }


        mSubmiteTv = (TextView) view.findViewById(R.id.submit_tv);

        mSubmiteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first card's path goes to the presenter as the front picture and the second
                // card's path as the back picture.
                String frontPath = mFirstCardView.getIdCardPath();

                String backPath = mSecondCardView.getIdCardPath();

                SwitchContentBean bean1, bean2;


                // One switch drives both pictures: checked gives 1 and unchecked gives 0, and the
                // same flag goes into each bean.
                int cancelFlag = mViewManager.firstSwitchCheckBox.isChecked() ? 1 : 0;


                // house pictures use info types 1 and 2, car pictures 3 and 4
                int infoType1 = mType == TYPE_HOUSE ? 1 : 3;
                int infoType2 = mType == TYPE_HOUSE ? 2 : 4;

                bean1 = new SwitchContentBean(infoType1, cancelFlag);
                bean2 = new SwitchContentBean(infoType2, cancelFlag);

                // Inherited from the base fragment and passed on unchanged.
                int changePermissionFlag = mPermissionFlag;

                List<SwitchContentBean> listData = new ArrayList<>();
                listData.add(bean1);
                listData.add(bean2);

                // No input is checked here first; for a house with the switch on, this sends type
                // 1 with beans (1,1) and (2,1).
                mPresent.submitCertification(mType, listData, changePermissionFlag, frontPath, backPath);

            }
        });

    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_car, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresent.onDestroy();
    }

    /**
     * The presenter calls this when the request ends. The dialog is hidden either way, but the
     * toast, finish and bridge message happen only on success. A success with a type other than 1
     * or 2 still finishes, but shows no toast.
     */
    @Override
    public void onViewFinish(boolean isSuccess) {
        dismissProgressDialog();
        if(isSuccess) {
            if(mType == TYPE_HOUSE){
                showTips(getString(R.string.house_success_tips));
            }else if(mType == TYPE_CAR){
                showTips(getString(R.string.car_verify_success_tips));
            }
            // The activity finishes before message 1033 is sent, the reverse of the order the job
            // and education screen uses.
            getActivity().finish();
            SFBridgeManager.send(1033);
        }
    }

    @Override
    public void onViewStart() {
        showProgressDialog();
    }

    /**
     * Null or empty text is dropped, so no blank toast appears.
     */
    @Override
    public void showTips(String tips) {
        if(!TextUtils.isEmpty(tips))
            CustomToast.showTextImmediately(getActivity(), tips);
    }

    @Override
    public void showTips(int tips) {
        CustomToast.showToastImmediately(getActivity(), tips);
    }

    /**
     * Uses the same bundle as the other starters, but launches for a result, handing resultCode to
     * startActivityForResult as the request code.
     */
    public static void startFragment(Activity baseFragmentActivity, int type, int resultCode){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        baseFragmentActivity.startActivityForResult(SingleFragmentHelper.createIntentByName(baseFragmentActivity, HouseCarVerifyFragment.class.getName(), "HouseCarVerifyFragment", bundle, null,
                BaseFragmentActivity.class), resultCode);
    }
}
