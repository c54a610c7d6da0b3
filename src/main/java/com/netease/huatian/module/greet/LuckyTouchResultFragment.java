/*
 * Shows the outcome of a greeting send as a full-screen fragment opened by start(), which packs
 * desc and isSuccess into the arguments and hosts the fragment in a BaseFragmentActivity.
 * initViews reads those arguments. Success shows the description and may offer a credit button,
 * while failure shows a fixed come-back-tomorrow text and a back button. Every button finishes the
 * host activity, and the credit button first opens the verify center.
 */
package com.netease.huatian.module.greet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.VipUtils;

public class LuckyTouchResultFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout mLlSuccess;
    private TextView mTvResult;
    private TextView mTvDesc;
    private Button mBtnAddCredit;
    private Button mBtnFinish;
    private Button mBtnBack;

    /**
     * Defaults to false, so missing arguments show the failure layout.
     */
    private boolean mIsSuccess;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lucky_touch_result, container, false);
        initViews(view);
        return view;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        // No separate action bar is made; the layout's own bar is padded below the status bar in
        // initViews.
        return null;
    }

    @Override
    public void initViews(View getView) {
        mLlSuccess = (LinearLayout) getView.findViewById(R.id.ll_success);
        mTvResult = (TextView) getView.findViewById(R.id.tv_result);
        mTvDesc = (TextView) getView.findViewById(R.id.tv_desc);
        mBtnAddCredit = (Button) getView.findViewById(R.id.btn_add_credit);
        mBtnFinish = (Button) getView.findViewById(R.id.btn_finish);
        mBtnBack = (Button) getView.findViewById(R.id.btn_back);

        mBtnAddCredit.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        getView.findViewById(R.id.back_layout).setOnClickListener(this);

        StatusBarCompat.setStatusBarPadding(getActivity(), getView.findViewById(R.id.ask_action_bar));

        Bundle bundle = getArguments();

        if (bundle != null) {
            mIsSuccess = bundle.getBoolean("isSuccess", false);
        }

        if (mIsSuccess) {
            mBtnBack.setVisibility(View.GONE);
            mLlSuccess.setVisibility(View.VISIBLE);
            mTvResult.setText("发送成功");
            // A missing or null desc falls back to an empty string.
            if (bundle != null) {
                String desc = bundle.getString("desc", "");
                mTvDesc.setText(desc);
            }
            setAddCreditBtnVisivility();
        } else {
            mBtnBack.setVisibility(View.VISIBLE);
            mLlSuccess.setVisibility(View.GONE);
            mTvResult.setText("今天已经碰过一次缘分了\n" + "明天再来吧");
        }
    }

    /**
     * 非VIP且信用等级未达到 HIGH 的用户显示加分BTN
     */
    private void setAddCreditBtnVisivility() {
        // With no user info loaded, the button keeps its layout visibility; this method only ever
        // makes it visible, never hides it.
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userInfo != null) {
            if (!VipUtils.isVipType7Or8(userInfo) &&
                    CreditUtil.toCreditType(userInfo.credit) != CreditType.HIGH) {
                mBtnAddCredit.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The credit button starts the verify center in a new activity and then finishes this one,
        // so going back from verification does not return here. The other three ids just finish
        // the host.
        switch (v.getId()) {
            case R.id.btn_add_credit:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), FragmentVerifyCenter.class.getName(), "FragmentVerifyCenter", null, null, BaseFragmentActivity.class));
                getActivity().finish();
                break;
            case R.id.back_layout:
            case R.id.btn_back:
            case R.id.btn_finish:
                getActivity().finish();
                break;
        }
    }

    /**
     * desc and isSuccess travel as fragment arguments under the same keys that initViews reads.
     */
    public static void start(Context context, String desc, boolean isSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("desc", desc);
        bundle.putBoolean("isSuccess", isSuccess);

        Intent intent = SingleFragmentHelper.createIntentByName(context, LuckyTouchResultFragment.class.getName(), "LuckyTouchResultFragment", bundle, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }
}
