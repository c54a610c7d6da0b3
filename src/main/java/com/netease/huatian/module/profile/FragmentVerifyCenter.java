/*
 * Shows the signed-in user's verification status for identity card, real-person photo, mobile,
 * Zhima credit, education, occupation, vehicle and house, and lets each row start its verification
 * flow. A loader fetches the center info. onLoadFinished checks that the response belongs to the
 * current session, indexes its certificate list by certId into mMap, and then updateAllView
 * redraws every row from that map. Flows started from a row report back through ResultAction
 * callbacks, which trigger a fresh load. When the response carries a supported welfare type, a
 * cover banner, an optional reward dialog that claims the reward through a second loader, and a
 * rotating avatar ticker are also shown. The ticker is driven by a Handler that pauses with the
 * fragment's visibility.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONVerifyCenterInfo;
import com.netease.huatian.jsonbean.JSONVerifyCenterInfo.Cert;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.welfare.MyWelfareLoaders;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentVerifyCenter extends BaseJsonLoaderFragment implements View.OnClickListener {
    /**
     * Loader id for fetching the verification-center info; onCreateLoader maps it to
     * VerifyCenterLoader and hides the main layout while it runs.
     */
    private static final int VERIFY_CENTER_INFO = 112;
    /**
     * Loader id for claiming the welfare reward; the claim uses the type currently held in
     * mWelfareType.
     */
    private static final int GET_MULTIPLY_MEDAL_WELFARE = 113;

    private View mMainLayout; // 总布局
    private View mCertificateView; // 身份认证
    private ImageView mCertificateIv; // 身份认证
    private TextView mCertificateTv; // "认证中"或者"已认证"
    private ImageView mCertificateArrowIv; // 箭头图标
    private View mRealPhotoView; // 真人头像认证
    private ImageView mRealPhotoIv; // 真人头像认证
    private TextView mRealPhotoTv; // "认证中"或者"已认证"
    private TextView mRealPhotoTitle; // "真人头像",
    private ImageView mRealArrowIv; // 箭头图标
    private View mPhoneView; // 手机认证
    private ImageView mPhoneIv; // 手机认证
    private TextView mPhoneTv; // "认证中"或者"已认证"
    private ImageView mPhoneArrowIv; // 箭头图标
    private View mZhimaView; // 芝麻信用认证
    private ImageView mZhimaIv; // 芝麻信用认证
    private TextView mZhimaTv; // "认证中"或者"已认证"
    private ImageView mZhimaArrowIv; // 箭头图标
    private View mEducationView; // 学历认证
    private ImageView mEducationIv; // 学历认证
    private TextView mEducationTv; // "认证中"或者"已认证"
    private ImageView mEducationArrowIv; // 箭头图标
    private TextView mEducationRewardTv; // 高额返现
    private TextView mCompanyRewardTv; // 高额返现
    private TextView mCarRewardTv; // 高额返现
    private TextView mHouseRewardTv; // 高额返现
    private View mCompanyView; // 工作认证
    private ImageView mCompanyIv; // 工作认证
    private TextView mCompanyTv; // "认证中"或者"已认证"
    private ImageView mCompanyArrowIv; // 箭头图标
    private View mCarView; // 车辆认证
    private ImageView mCarIv; // 车辆认证
    private TextView mCarTv; // "认证中"或者"已认证"
    private ImageView mCarArrowIv; // 箭头图标
    private View mHouseView; // 房屋认证
    private ImageView mHouseIv; // 房屋认证
    private TextView mHouseTv; // "认证中"或者"已认证"
    private ImageView mHouseArrowIv; // 箭头图标

    private View mCoverLayout;
    private ImageView mCover;
    /**
     * Alternates the avatar items built by initAvatarSwitcher; bindAvatarSwitcher fills the hidden
     * child and then flips to it.
     */
    ViewSwitcher mAvatarSwitcher;
    View mAvatarSwitcherLayout;
    /**
     * Guards initAvatarSwitcher, because ViewSwitcher.setFactory adds its child views and must run
     * only once per switcher.
     */
    boolean mAvatarSwitcherInit = false;

    /**
     * Last response accepted by onLoadFinished. Until it is set, updateAllView draws nothing, and
     * the CertificationUtils calls in onClick receive null.
     */
    private JSONVerifyCenterInfo mInfo; // 认证信息
    /**
     * Built by parseToMap and read by every update method. After a successful parse it holds at
     * least the seven required certIds; "real_man" is optional.
     */
    private Map<String, Cert> mMap; // 认证列表按 certId 转为map

    /**
     * Reward type sent with GET_MULTIPLY_MEDAL_WELFARE. It is set by updateMultiplyMedal, and -1
     * means no claimable welfare; getMultiplyMedalReward only loads when the value is greater than
     * zero.
     */
    private int mWelfareType = -1;

    /**
     * Non-cancelable spinner shown while a reward claim is in flight, and dismissed in
     * onLoadFinished for any loader.
     */
    private CustomProgressDialog mCustomProgressDialog;

    /**
     * Shared by the ID-card, Zhima, education, occupation, vehicle and house flows. It ignores the
     * result code and data and simply reloads the whole center, so any server-side status change
     * is picked up.
     */
    private ResultAction mIDCertificateAction = new ResultAction() {
        @Override
        public void onResult(int requestCode, Intent data) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                startLoader(VERIFY_CENTER_INFO, null);
                showLoading(true);
            } else {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            }
        }
    };

    /**
     * Used only by the mobile flow. Unlike the shared action, it updates the phone row locally
     * before reloading.
     */
    private ResultAction mPhoneResultAction = new ResultAction() {

        @Override
        public void onResult(int requestCode, Intent data) {

            // Nothing happens unless the requestCode argument equals Activity.RESULT_OK; the
            // intent's "msg" extra is optional, and a null or empty message skips the task dialog.
            if (requestCode == Activity.RESULT_OK) {
                String msg = null;
                if (data != null) {
                    msg = data.getStringExtra("msg");
                }
                if (!TextUtils.isEmpty(msg)) {
                    ProfileTaskHelper.showTaskDialog(getActivity(), msg);
                }
                // 更新信息
                updatePhone(true);
                // Marks the phone row as done first so the change shows at once, then refetches so
                // all the other rows and the welfare state come from the server.
                onFinishCertificate();
            }
        }
    };


    /**
     * Opens this fragment inside a BaseFragmentActivity with the given action-bar title via
     * SingleFragmentHelper; the assertion fires when context is null.
     */
    public static void startActivity(final Context context,final String title) {
        AssertUtils.checkWithMessage(context != null, "activity is null");
        final Intent intent = SingleFragmentHelper.createIntentByName(context,FragmentVerifyCenter.class.getName(), title, null,null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }


    /**
     * Looks up every row's container, icon, arrow and status text, and registers this fragment as
     * the click listener for the eight row containers.
     */
    @Override
    public void initViews(View rootView) {
        mActionBarHelper.setTitle(ResUtil.getString(R.string.verify_center));
        mMainLayout = rootView.findViewById(R.id.main_layout);
        // Kept hidden until a valid response arrives, so rows never show their unbound layout
        // defaults.
        mMainLayout.setVisibility(View.GONE);
        mCertificateView = rootView.findViewById(R.id.certificate_id_rl);
        mCertificateView.setOnClickListener(this);
        mRealPhotoView = rootView.findViewById(R.id.certificate_realphoto_rl);
        mRealPhotoView.setOnClickListener(this);
        mPhoneView = rootView.findViewById(R.id.phone_rl);
        mPhoneView.setOnClickListener(this);
        mZhimaView = rootView.findViewById(R.id.zhi_ma_rl);
        mZhimaView.setOnClickListener(this);
        mEducationView = rootView.findViewById(R.id.education_rl);
        mEducationView.setOnClickListener(this);
        mCompanyView = rootView.findViewById(R.id.company_rl);
        mCompanyView.setOnClickListener(this);
        mCarView = rootView.findViewById(R.id.car_rl);
        mCarView.setOnClickListener(this);
        mHouseView = rootView.findViewById(R.id.house_rl);
        mHouseView.setOnClickListener(this);

        mCertificateIv = (ImageView) rootView.findViewById(R.id.certificate_iv);
        mRealPhotoIv = (ImageView) rootView.findViewById(R.id.certificate_real_iv);
        mPhoneIv = (ImageView) rootView.findViewById(R.id.phone_iv);
        mZhimaIv = (ImageView) rootView.findViewById(R.id.zhi_ma_iv);
        mEducationIv = (ImageView) rootView.findViewById(R.id.education_iv);
        mCompanyIv = (ImageView) rootView.findViewById(R.id.company_iv);
        mCarIv = (ImageView) rootView.findViewById(R.id.car_iv);
        mHouseIv = (ImageView) rootView.findViewById(R.id.house_iv);

        mCertificateArrowIv = (ImageView) rootView.findViewById(R.id.certificate_arrow_iv);
        mRealArrowIv = (ImageView) rootView.findViewById(R.id.certificate_real_arrow_iv);
        mPhoneArrowIv = (ImageView) rootView.findViewById(R.id.phone_arrow_iv);
        mZhimaArrowIv = (ImageView) rootView.findViewById(R.id.zhi_ma_arrow_iv);
        mEducationArrowIv = (ImageView) rootView.findViewById(R.id.education_arrow_iv);
        mCompanyArrowIv = (ImageView) rootView.findViewById(R.id.company_arrow_iv);
        mCarArrowIv = (ImageView) rootView.findViewById(R.id.car_arrow_iv);
        mHouseArrowIv = (ImageView) rootView.findViewById(R.id.house_arrow_iv);

        mEducationRewardTv = (TextView) rootView.findViewById(R.id.education_reward_tv);
        mCompanyRewardTv = (TextView) rootView.findViewById(R.id.company_reward_tv);
        mCarRewardTv = (TextView) rootView.findViewById(R.id.car_reward_tv);
        mHouseRewardTv = (TextView) rootView.findViewById(R.id.house_reward_tv);

        mCertificateTv = (TextView) rootView.findViewById(R.id.certificate_verify_tv);
        mRealPhotoTitle = (TextView) rootView.findViewById(R.id.certificate_real_tv);
        mRealPhotoTv = (TextView) rootView.findViewById(R.id.certificate_real_verify_tv);
        mPhoneTv = (TextView) rootView.findViewById(R.id.phone_verify_tv);
        mZhimaTv = (TextView) rootView.findViewById(R.id.zhi_ma_verify_tv);
        mEducationTv = (TextView) rootView.findViewById(R.id.education_verify_tv);
        mCompanyTv = (TextView) rootView.findViewById(R.id.company_verify_tv);
        mCarTv = (TextView) rootView.findViewById(R.id.car_verify_tv);
        mHouseTv = (TextView) rootView.findViewById(R.id.house_verify_tv);

        mCoverLayout = rootView.findViewById(R.id.layout_cover);
        mCover = (ImageView) rootView.findViewById(R.id.iv_cover);
        mAvatarSwitcher = (ViewSwitcher) rootView.findViewById(R.id.avatar_switcher);
        mAvatarSwitcherLayout = rootView.findViewById(R.id.layout_avatar_switcher);
        // The cover area appears only after updateMultiplyMedal finds a supported welfare type.
        mCoverLayout.setVisibility(View.GONE);

        // Created once per view; both cancel flags are off so the user cannot dismiss it while the
        // claim loader is running.
        mCustomProgressDialog = new CustomProgressDialog(getActivity());
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);

        // On this first call mInfo is still null, so updateAllView returns without touching any
        // row.
        mMap = new HashMap<>();
        updateAllView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Without a network the first load is skipped and only a throttled toast is shown, so the
        // main layout stays hidden until another path calls startLoader.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            startLoader(VERIFY_CENTER_INFO, null);
            showLoading(true);
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root element of the layout file are
        // not applied.
        return inflater.inflate(R.layout.fragment_verify_center, null);
    }

    /**
     * Dispatches on the clicked row id. The real-photo row navigates through the router; every
     * other row goes through CertificationUtils with the current mInfo and the callback that
     * should run when that flow finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.certificate_id_rl:
                CertificationUtils.verifyIdCardFromCenter(this, null, mInfo, mIDCertificateAction);
                break;
            case R.id.certificate_realphoto_rl:
                // Returns through no ResultAction; the real-photo flow reaches this screen again
                // through onRealPhotoVerifySubmit.
                Postcard postcard = Router.build("verify", "/realphoto");
                postcard.setFrom("from_verify_center");
                postcard.navigate(getActivity());
                break;
            case R.id.phone_rl:
                // The only row that gets mPhoneResultAction; the other CertificationUtils flows
                // share mIDCertificateAction.
                CertificationUtils.verifyMobileFromCenter(this, null, mInfo, mPhoneResultAction);
                break;
            case R.id.zhi_ma_rl:
                CertificationUtils.verifyZhimaFromCenter(this, null, mInfo, mIDCertificateAction);
                break;
            case R.id.education_rl:
                CertificationUtils.certifyFromCenter(this, null, mInfo, "education", mIDCertificateAction);
                break;
            case R.id.company_rl:
                CertificationUtils.certifyFromCenter(this, null, mInfo, "occupation", mIDCertificateAction);
                break;
            case R.id.car_rl:
                CertificationUtils.certifyFromCenter(this, null, mInfo, "vehicle", mIDCertificateAction);
                break;
            case R.id.house_rl:
                CertificationUtils.certifyFromCenter(this, null, mInfo, "house", mIDCertificateAction);
                break;
        }

    }
    /**
     * 更新车辆信息
     */
    private void updateCar(Cert car) {
        // Status 0 shows the greyed icon with an arrow and an invitation text, 1 hides the arrow
        // and shows "under review", and 2 shows the certified icon. Any other value leaves the row
        // as it was. The reward label appears for statuses 0 and 1 only when welfareAvailable is
        // true and welfareString is non-empty; for example, status 1 with an empty welfareString
        // hides it.
        int status = car.verifyStatus;
        switch (status) {
            case 0:// 未认证
                mCarArrowIv.setVisibility(View.VISIBLE);
                mCarIv.setImageResource(R.drawable.uncertificate_car);
                mCarTv.setText(R.string.certificating);
                mCarTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
                mCarView.setClickable(true);
                // Both checks are needed: a true flag with a blank string would otherwise show an
                // empty label.
                if (car.welfareAvailable && !TextUtils.isEmpty(car.welfareString)) {
                    mCarRewardTv.setText(car.welfareString);
                    mCarRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mCarRewardTv.setVisibility(View.GONE);
                }
                break;
            case 1:// 审核中
                mCarArrowIv.setVisibility(View.GONE);
                mCarIv.setImageResource(R.drawable.uncertificate_car);
                mCarTv.setText(R.string.under_review);
                mCarTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mCarView.setClickable(true);
                if (car.welfareAvailable && !TextUtils.isEmpty(car.welfareString)) {
                    mCarRewardTv.setText(car.welfareString);
                    mCarRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mCarRewardTv.setVisibility(View.GONE);
                }

                break;
            case 2:// 已通过
                mCarArrowIv.setVisibility(View.VISIBLE);
                mCarIv.setImageResource(R.drawable.certificate_car);
                mCarTv.setText(R.string.certification_ok);
                mCarTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mCarView.setClickable(true);
                mCarRewardTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 已认证完状态后
     *
     */
    public void onFinishCertificate() {
        // Called after a successful phone verification. It reloads the center the same way the
        // initial load does, including the offline toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            startLoader(VERIFY_CENTER_INFO, null);
            showLoading(true);
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }
    }

    /**
     * 更新身份认证信息
     */
    private void updateCertificate(int verifyStatus) {
        // Status 2 shows the certified state and 1 shows the review state. Every other value,
        // including 0 and any failure code, falls into the "go certify" branch. The row stays
        // clickable in all three cases.
        if (verifyStatus == 2) {// 成功
            mCertificateArrowIv.setVisibility(View.VISIBLE);
            mCertificateIv.setImageResource(R.drawable.id_certificate);
            mCertificateTv.setText(R.string.certification_ok);
            mCertificateTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
            mCertificateView.setClickable(true);
        } else if (verifyStatus == 1) {// 审核中
            mCertificateArrowIv.setVisibility(View.GONE);
            mCertificateIv.setImageResource(R.drawable.id_uncertificate);
            String str = getResources().getString(R.string.under_review);
            // While under review, the label depends on the "id_card" cert's estimateTime. If it is
            // still in the future, the formatted estimate is shown; if it has passed, the wait
            // message is shown; and if the cert is missing, the plain "under review" text stays.
            if (mMap.containsKey("id_card")) {
                Cert cert = mMap.get("id_card");
                if (cert != null) {
                    if (isTimeOk(cert.estimateTime)) {
                        String date = MessageUtils.formatScheduleTime(cert.estimateTime);
                        str = String.format(getResources().getString(R.string.verify_time_tips),
                                date);
                    } else {
                        str = getResources().getString(
                                R.string.please_waiting);
                    }
                }
            }
            mCertificateTv.setText(str);
            mCertificateTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
            mCertificateView.setClickable(true);
        } else {// 未认证和认证失败
            mCertificateArrowIv.setVisibility(View.VISIBLE);
            mCertificateIv.setImageResource(R.drawable.id_uncertificate);
            mCertificateTv.setText(R.string.certificating);
            mCertificateTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
            mCertificateView.setClickable(true);
        }
    }

    /**
     * 更新公司信息
     */
    private void updateCompany(Cert company) {
        // Same status mapping as the vehicle row: 0 invites certification, 1 is under review with
        // the arrow hidden, 2 is certified with the reward label hidden, and other values change
        // nothing.
        int status = company.verifyStatus;
        switch (status) {
            case 0:// 未认证
                mCompanyArrowIv.setVisibility(View.VISIBLE);
                mCompanyIv.setImageResource(R.drawable.uncertificate_company);
                mCompanyTv.setText(R.string.certificating);
                mCompanyTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
                mCompanyView.setClickable(true);
                if (company.welfareAvailable && !TextUtils.isEmpty(company.welfareString)) {
                    mCompanyRewardTv.setText(company.welfareString);
                    mCompanyRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mCompanyRewardTv.setVisibility(View.GONE);
                }
                break;
            case 1:// 审核中
                mCompanyArrowIv.setVisibility(View.GONE);
                mCompanyIv.setImageResource(R.drawable.uncertificate_company);
                mCompanyTv.setText(R.string.under_review);
                mCompanyTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mCompanyView.setClickable(true);
                if (company.welfareAvailable && !TextUtils.isEmpty(company.welfareString)) {
                    mCompanyRewardTv.setText(company.welfareString);
                    mCompanyRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mCompanyRewardTv.setVisibility(View.GONE);
                }
                break;
            case 2:// 已认证
                mCompanyArrowIv.setVisibility(View.VISIBLE);
                mCompanyIv.setImageResource(R.drawable.certificate_company);
                mCompanyTv.setText(R.string.certification_ok);
                mCompanyTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mCompanyView.setClickable(true);
                mCompanyRewardTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 更新学历信息
     */
    private void updateEducation(Cert education) {
        // Same three-state mapping as the vehicle and occupation rows, using the education icons
        // and reward label; unknown statuses leave the row unchanged.
        int status = education.verifyStatus;
        switch (status) {
            case 0:// 未认证
                mEducationArrowIv.setVisibility(View.VISIBLE);
                mEducationIv.setImageResource(R.drawable.uncertificate_education);
                mEducationTv.setText(R.string.certificating);
                mEducationTv.setTextColor(getResources().getColor(
                        R.color.go_to_certificate_color));
                mEducationView.setClickable(true);
                if (education.welfareAvailable && !TextUtils.isEmpty(education.welfareString)) {
                    mEducationRewardTv.setText(education.welfareString);
                    mEducationRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mEducationRewardTv.setVisibility(View.GONE);
                }
                break;
            case 1:// 审核中
                mEducationArrowIv.setVisibility(View.GONE);
                mEducationIv.setImageResource(R.drawable.uncertificate_education);
                mEducationTv.setText(R.string.under_review);
                mEducationTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mEducationView.setClickable(true);
                if (education.welfareAvailable && !TextUtils.isEmpty(education.welfareString)) {
                    mEducationRewardTv.setText(education.welfareString);
                    mEducationRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mEducationRewardTv.setVisibility(View.GONE);
                }
                break;
            case 2:// 已认证
                mEducationArrowIv.setVisibility(View.VISIBLE);
                mEducationIv.setImageResource(R.drawable.certificate_education);
                mEducationTv.setText(R.string.certification_ok);
                mEducationTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mEducationView.setClickable(true);
                mEducationRewardTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * 更新房屋信息
     */
    private void updateHouse(Cert house) {
        // Same three-state mapping as the other certificate rows, using the house icons and reward
        // label.
        int status = house.verifyStatus;
        switch (status) {
            case 0:// 未认证
                mHouseArrowIv.setVisibility(View.VISIBLE);
                mHouseIv.setImageResource(R.drawable.uncertificate_house);
                mHouseTv.setText(R.string.certificating);
                mHouseTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
                mHouseView.setClickable(true);
                if (house.welfareAvailable && !TextUtils.isEmpty(house.welfareString)) {
                    mHouseRewardTv.setText(house.welfareString);
                    mHouseRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mHouseRewardTv.setVisibility(View.GONE);
                }
                break;
            case 1:// 审核中
                mHouseArrowIv.setVisibility(View.GONE);
                mHouseIv.setImageResource(R.drawable.uncertificate_house);
                mHouseTv.setText(R.string.under_review);
                mHouseTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mHouseView.setClickable(true);
                if (house.welfareAvailable && !TextUtils.isEmpty(house.welfareString)) {
                    mHouseRewardTv.setText(house.welfareString);
                    mHouseRewardTv.setVisibility(View.VISIBLE);
                } else {
                    mHouseRewardTv.setVisibility(View.GONE);
                }
                break;
            case 2:// 已认证
                mHouseArrowIv.setVisibility(View.VISIBLE);
                mHouseIv.setImageResource(R.drawable.certificate_house);
                mHouseTv.setText(R.string.certification_ok);
                mHouseTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
                mHouseView.setClickable(true);
                mHouseRewardTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * 更新手机信息
     */
    private void updatePhone(boolean isFinish) {
        // Receives a boolean, derived in updateAllView as mobile status == 2, so a review status
        // of 1 is drawn as not certified. The finished branch does not change the arrow's
        // visibility.
        if (isFinish) {// 已认证
            mPhoneIv.setImageResource(R.drawable.phone_certificate);
            mPhoneTv.setText(R.string.certification_ok);
            mPhoneTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
        } else {// 未认证
            mPhoneArrowIv.setVisibility(View.VISIBLE);
            mPhoneIv.setImageResource(R.drawable.phone_uncertificate);
            mPhoneTv.setText(R.string.certificating);
            mPhoneTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
        }
        // A verified phone row stops being clickable, so onClick no longer starts the mobile flow
        // for it. Every other row stays clickable in all states.
        mPhoneView.setClickable(!isFinish);
    }

    /**
     * 点击过"我要提交"
     */
    public void onRealPhotoVerifySubmit() {
        // The cached user page info is set to status 1 locally before any network check, so other
        // screens that read UserInfoManager see the submission even when offline.
        if (UserInfoManager.getManager().getUserPageInfo() != null) {
            UserInfoManager.getManager().getUserPageInfo().realManVerifyStatus = 1;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            startLoader(VERIFY_CENTER_INFO, null);
            // Reloads the shared user page info alongside this screen's loader, so the server's
            // real-photo status replaces the local value set above.
            UserInfoManager.getManager().loadUserPageInfo();
            showLoading(true);
        } else {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }
    }

    /**
     * 更新真人头像信息
     */
    private void updateRealPhoto(int verifyStatus) {
        // Status 2 removes the color filter and shows the certified text. Status 1 tints the icon
        // and shows the review or estimate text. Any other value tints the icon and shows the
        // invitation. The right padding is 6dp in the review state, where the arrow is hidden, and
        // 15dp otherwise.
        if(verifyStatus == 2){// 成功
            mRealArrowIv.setVisibility(View.VISIBLE);
            mRealPhotoIv.setColorFilter(null);
            mRealPhotoTv.setText(R.string.certification_ok);
            mRealPhotoTv.setPadding(0, 0, DpAndPxUtils.dpToPx(15.0F), 0);
            mRealPhotoTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
            mRealPhotoView.setClickable(true);
        }else if(verifyStatus == 1){// 审核中
            mRealArrowIv.setVisibility(View.GONE);
            mRealPhotoIv.setColorFilter(0xffdddddd);
            String str = getResources().getString(R.string.under_review);
            // Same estimate lookup as the ID-card row, but keyed by "real_man"; when that cert is
            // absent, the plain review text stays.
            if (mMap.containsKey("real_man")) {
                Cert cert = mMap.get("real_man");
                if (cert != null) {
                    if (isTimeOk(cert.estimateTime)) {
                        String date = MessageUtils.formatScheduleTime(cert.estimateTime);
                        str = String.format(getResources().getString(R.string.verify_time_tips),
                                date);
                    } else {
                        str = getResources().getString(
                                R.string.please_waiting);
                    }
                }
            }
            mRealPhotoTv.setText(str);
            mRealPhotoTv.setPadding(0, 0, DpAndPxUtils.dpToPx(6.0F),0);
            mRealPhotoTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
            mRealPhotoView.setClickable(true);
        }else{// 未认证和认证失败
            mRealArrowIv.setVisibility(View.VISIBLE);
            mRealPhotoIv.setColorFilter(0xffdddddd);
            mRealPhotoTv.setText(R.string.certificating);
            mRealPhotoTv.setPadding(0, 0, DpAndPxUtils.dpToPx(15.0F), 0);
            mRealPhotoTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
            mRealPhotoView.setClickable(true);
        }
    }

    /**
     * 更新芝麻信用信息
     */
    private void updateZhiMa(boolean isFinish) {
        // Receives zm_credit status == 2 from updateAllView, so a review status is drawn as not
        // certified. Unlike the phone row, the arrow is visible in both states and clickability is
        // never changed.
        if (isFinish) {// 已认证
            mZhimaArrowIv.setVisibility(View.VISIBLE);
            mZhimaIv.setImageResource(R.drawable.credit_certificate);
            mZhimaTv.setText(R.string.certification_ok);
            mZhimaTv.setTextColor(getResources().getColor(R.color.finish_certificate_color));
        } else {// 未认证
            mZhimaArrowIv.setVisibility(View.VISIBLE);
            mZhimaIv.setImageResource(R.drawable.credit_uncertificate);
            mZhimaTv.setText(R.string.certificating);
            mZhimaTv.setTextColor(getResources().getColor(R.color.go_to_certificate_color));
        }
    }

    /**
     * VERIFY_CENTER_INFO hides the main layout before each fetch, so stale rows are not shown
     * during a reload. An unknown id returns null.
     */
    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case VERIFY_CENTER_INFO: {
                mMainLayout.setVisibility(View.GONE);
                return new VerifyCenterLoader(getActivity());
            }
            case GET_MULTIPLY_MEDAL_WELFARE: {
                // Captures mWelfareType at creation time, so the value must be set before
                // getMultiplyMedalReward calls startLoader.
                return new MyWelfareLoaders.GetWelfareAwardLoader(getActivity(),
                        mWelfareType);
            }
        }

        return null;
    }

    /**
     * Handles both loaders. The progress dialog and loading state are cleared for either one,
     * before any outcome is checked.
     */
    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        super.onLoadFinished(loader, data);
        showLoading(false);
        if (null != mCustomProgressDialog) {
            mCustomProgressDialog.dismiss();
        }
        // A null result is treated as a generic failure, and the previous rows stay as they were.
        if (data == null) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.other_error);
            return;
        }
        // A failed result with a non-empty API message only shows that message. A failed result
        // with an empty message falls through to the type checks below.
        if (!data.isSuccess() && !TextUtils.isEmpty(data.apiErrorMessage)) {
            CustomToast.showThrottledShortText(getActivity(), data.apiErrorMessage);
        } else {
            if (data instanceof JSONVerifyCenterInfo) {
                JSONVerifyCenterInfo info = (JSONVerifyCenterInfo) data;
                // A response is accepted only when the session token equals info.userId and
                // parseToMap finds every required certId. Otherwise mInfo keeps its previous
                // value, but mMap may already hold the new list if parseToMap got past its empty
                // check.
                if (Utils.getSessionToken(getActivity()).equals(info.userId) && parseToMap(info.certs)) {
                    mInfo = info;
                    mMainLayout.setVisibility(View.VISIBLE);
                    updateAllView();
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.other_error);
                }
            } else if (data instanceof WelfareAwardResult) {
                WelfareAwardResult welfareAwardResult = (WelfareAwardResult) data;
                if (welfareAwardResult.attachInfo != null
                        && welfareAwardResult.attachInfo.avatarBox != null) {
                    DialogUtil.showNewComerAwardDialog(getActivity(),
                            welfareAwardResult.attachInfo);
                } else {
                    DialogUtil.showTaskCompleteDialogNoFinish(getActivity(),
                            welfareAwardResult.prompts);
                }
                // Reloads the center after a claim so the welfare and row states reflect the
                // award; that reload hides the main layout again until it finishes.
                startLoader(VERIFY_CENTER_INFO, null);
            } else {
                CustomToast.showThrottledShortToast(getActivity(), R.string.other_error);
            }
        }
    }

    /**
     * 更新电话、芝麻信用、身份证、房屋、车辆认证
     */
    private void updateAllView() {
        // Only runs once a response has been accepted. The seven required certs are looked up
        // directly because parseToMap guarantees their keys, while "real_man" falls back to status
        // 0 when absent. The welfare cover is refreshed last.
        if (mInfo != null) {
            updateCertificate(mMap.get("id_card").verifyStatus);
            int realPhotoStatus = 0;
            if(mMap.containsKey("real_man")){
                realPhotoStatus = mMap.get("real_man").verifyStatus;
            }
            updateRealPhoto(realPhotoStatus);
            // The phone and Zhima rows take a boolean, so only status 2 counts as certified for
            // them.
            updatePhone(mMap.get("mobile").verifyStatus == 2);
            updateZhiMa(mMap.get("zm_credit").verifyStatus == 2);
            updateEducation(mMap.get("education"));
            updateCompany(mMap.get("occupation"));
            updateCar(mMap.get("vehicle"));
            updateHouse(mMap.get("house"));
            updateMultiplyMedal();
        }
    }


    /**
     * Returns false for a null or empty list without touching mMap. Otherwise it clears the map
     * and re-indexes it, so a later cert with the same certId replaces an earlier one. The result
     * is true only if all seven required ids are present; "real_man" is not required. For example,
     * a list missing "house" returns false even though the map was rebuilt.
     */
    private boolean parseToMap(List<Cert> src) {
        if (src == null || src.isEmpty()) {
            return false;
        }
        mMap.clear();
        for (Cert cert : src) { 
            mMap.put(cert.certId, cert);
        }
        return mMap.containsKey("id_card")
                && mMap.containsKey("mobile")
                && mMap.containsKey("zm_credit")
                && mMap.containsKey("education")
                && mMap.containsKey("occupation")
                && mMap.containsKey("vehicle")
                && mMap.containsKey("house");

    }

    /**
     * True when the estimate is now or still in the future. For example, an estimate one hour
     * ahead gives true and the row shows the formatted time, while one a minute in the past gives
     * false and the row shows the wait text.
     */
    private boolean isTimeOk(long appointTime) {
        Calendar appointment = Calendar.getInstance();
        appointment.setTimeInMillis(appointTime);
        // 获取当前时间
        Calendar now = Calendar.getInstance();
        return !now.after(appointment);
    }
    /**
     * Bound to the thread that creates the fragment, which is the main thread, so the ticker
     * runnable touches views safely on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Index of the rotation item shown last. bindAvatarSwitcher increments it before reading, so
     * the first bind after a new list shows the item after the current index.
     */
    private int rotationInfoIndex;
    /**
     * Rotation entries from the last response that had a visible cover. The ticker does not start
     * while this is null.
     */
    private List<JSONVerifyCenterInfo.RotationInfo> mRotationInfoList;
    /**
     * Ticker step that reposts itself every 2500 ms and then shows the next rotation entry. It
     * stops rescheduling as soon as the fragment is hidden, detached or has no list, so it must be
     * restarted through toggleSwitchRunnable.
     */
    private Runnable loveBroadcastSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if(isHidden() || mHandler == null || getActivity() == null  || mRotationInfoList == null) return;
            // The next run is scheduled before the bind, so the 2500 ms spacing is measured from
            // the start of this step.
            mHandler.postDelayed(this,2500);
            bindAvatarSwitcher();
        }
    };
    /**
     * Advances rotationInfoIndex and wraps it to 0 at the end of the list. With three entries and
     * the index at 2, the increment gives 3, which wraps to 0. With a single entry, the index
     * always wraps back to 0. An empty list is excluded by updateMultiplyMedal and never reaches
     * this code.
     */
    private void bindAvatarSwitcher() {
		if (++rotationInfoIndex >= mRotationInfoList.size()) {
			rotationInfoIndex = 0;
		}
        // Fills the child that is currently hidden, so showNext reveals fresh content instead of
        // redrawing the visible one.
        View currentView = mAvatarSwitcher.getNextView();
        ImageView avatarIv = (ImageView) currentView.findViewById(R.id.iv_avatar);
        TextView titleTv = (TextView) currentView.findViewById(R.id.tv_title);
        JSONVerifyCenterInfo.RotationInfo rotationInfo = mRotationInfoList.get(rotationInfoIndex);
        // Loads the avatar with a 20dp corner radius, falling back to the default round avatar
        // when the image cannot be loaded.
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setRoundRadius(DpAndPxUtils.dpToPx(20.0F));
        builder.setFallbackResId(R.drawable.round_avatar_man);
        builder.setUrl(rotationInfo.avatar);
        builder.into(avatarIv);
        // The title is built as the description, then certTypeStr in the highlight color, a line
        // break, and then awardStr.
        SpanUtil.Builder builder1 = new SpanUtil.Builder();
        builder1.append(rotationInfo.description).appendWithSpans(rotationInfo.certTypeStr, new CustomColorSpan(ResUtil.getColor(R.color.verify_rotation_highlight_text)))
        .append("\n").append(rotationInfo.awardStr);
        titleTv.setText(builder1.getText());
        mAvatarSwitcher.showNext();
    }


    /**
     * Passing false cancels any pending step. Passing true does nothing without a list; otherwise
     * it cancels and reposts the step, so repeated calls from onResume, onHiddenChanged and
     * updateMultiplyMedal never queue more than one runnable.
     */
    private void toggleSwitchRunnable(boolean isSwitchRunnable){
        if(!isSwitchRunnable){
            mHandler.removeCallbacks(loveBroadcastSwitchRunnable);
        }else{
            if(mRotationInfoList == null) return;
            mHandler.removeCallbacks(loveBroadcastSwitchRunnable);
            mHandler.postDelayed(loveBroadcastSwitchRunnable,2500);
        }
    }


    private void getMultiplyMedalReward() {
        // Only a positive type is claimed, so the -1 set for unsupported welfare types, or a
        // non-positive type sent for "vAll", starts no loader.
        if (mWelfareType > 0) {
            if (null != mCustomProgressDialog) {
                mCustomProgressDialog.show();
            }
            startLoader(GET_MULTIPLY_MEDAL_WELFARE, null);
        }
    }

    /**
     * Gives the switcher layout a translucent rounded background with a 50dp radius, and installs
     * a factory that inflates the avatar item layout for each child.
     */
    private void initAvatarSwitcher(){
        if(mAvatarSwitcherInit) return;
        mAvatarSwitcherInit = true;
        Drawable drawable = ShapeUtil.createRounded(Color.parseColor("#86000000"), DpAndPxUtils.dpToPx(50.0F));
        mAvatarSwitcherLayout.setBackground(drawable);
       final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The items are inflated without being attached, because ViewSwitcher adds the views
        // returned by the factory itself.
        mAvatarSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return layoutInflater.inflate(R.layout.fragment_verify_center_avatar_item, mAvatarSwitcher,false);
            }
        });
    }


    /**
     * Requires mInfo to be non-null, which updateAllView ensures. The reward dialog is shown
     * whenever canAward is true and the description is non-empty, and the welfare type is mapped
     * to a claim type. "v5" gives 20 and the first default cover, "v7" gives 21 and the second
     * default cover, and "vAll" takes the server's type with the second cover. Any other value
     * sets -1 and returns before the cover is shown.
     */
    private void updateMultiplyMedal() {
        if (mInfo.welfare != null) {
            if (mInfo.welfare.canAward
                    && !TextUtils.isEmpty(mInfo.welfare.toGetDescription)) {
                showVerifyRewardDialog(mInfo.welfare.toGetDescription);
            }
            // Picks the default cover image when no banner URL is supplied: 1 selects the first
            // default cover, and 0 selects the second.
            int ralm_type = 0;
            if ("v5".equals(mInfo.welfare.welfareType)) {
                mWelfareType = 20;
                ralm_type = 1;
            } else if ("v7".equals(mInfo.welfare.welfareType)) {
                mWelfareType = 21;
            } else if ("vAll".equals(mInfo.welfare.welfareType)) {
                mWelfareType = mInfo.welfare.type;
            } else {
                mWelfareType = -1;
                return;
            }
            // A server banner URL takes priority over both built-in covers.
            if(!TextUtils.isEmpty(mInfo.bannerUrl)){
                mCoverLayout.setVisibility(View.VISIBLE);
                Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                builder.setUrl(mInfo.bannerUrl);
                builder.into(mCover);
            }else {
                if (ralm_type==0){
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mCover.setImageResource(R.drawable.cover_verify_center_2);
                }else {
                    mCoverLayout.setVisibility(View.VISIBLE);
                    mCover.setImageResource(R.drawable.cover_verify_center_1);
                }
            }

            // The ticker starts only when the cover is visible and rotation entries exist. Binding
            // once here shows the first entry at once, without waiting for the first 2500 ms step.
            if(mCoverLayout.getVisibility() == View.VISIBLE && mInfo.rotationInfo != null && !mInfo.rotationInfo.isEmpty()){
                initAvatarSwitcher();
                mRotationInfoList = mInfo.rotationInfo;
                mAvatarSwitcherLayout.setVisibility(View.VISIBLE);
                bindAvatarSwitcher();
                toggleSwitchRunnable(true);
            }

        }
    }

    /**
     * Renders the HTML tip in the reward dialog. Tapping OK starts the claim with the current
     * mWelfareType and then dismisses the dialog; no listener is set for other ways of closing it.
     */
    private void showVerifyRewardDialog(String tip) {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setCustomViewRes(R.layout.dialog_verify_reward);
        TextView tv = (TextView) customDialog.findViewById(R.id.key_detail);
        tv.setText(Html.fromHtml(tip));
        customDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMultiplyMedalReward();
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Stops the ticker when the fragment is hidden and restarts it when the fragment is shown,
     * because the runnable stops rescheduling itself once isHidden is true.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        toggleSwitchRunnable(!hidden);
    }

    /**
     * Restarts the ticker only if a rotation list was already loaded; otherwise
     * toggleSwitchRunnable returns at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleSwitchRunnable(true);
    }

    /**
     * Removes the pending ticker step, so no view updates run while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        toggleSwitchRunnable(false);
    }

}
