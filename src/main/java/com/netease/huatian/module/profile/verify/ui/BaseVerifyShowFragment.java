/*
 * Shows one category of a user's verified certificate as a key/value list, chosen by the integer
 * `mType` (the code names 1 as house, 2 as vehicle, 4 as occupation), with different controls for
 * the user's own page and for someone else's page. `initViews` reads the arguments, creates the
 * presenter and asks it for the certificate list. The presenter reports back through
 * `onViewStart`, `notifyInfoListResult` (which calls `doTransform`) and `onViewFinish`.
 * `doTransform` rebuilds the adapter rows, the switch checkboxes and the permission summary. The
 * shared fields `mPermissionFlag` and `isInvalidate` carry state between loading, switch edits,
 * `onActivityResult` and `onViewFinish`.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONCertList;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.CertificationUtils;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.verify.adapter.KeyValueAdapter;
import com.netease.huatian.module.profile.verify.present.RequestBeanManager.SwitchContentBean;
import com.netease.huatian.module.profile.verify.present.VerifyInfoMVP.ModifyCertInfoView;
import com.netease.huatian.module.profile.verify.present.VerifyInfoMVP.VerifyInfoPresent;
import com.netease.huatian.module.profile.verify.present.VerifyInfoMVP.VerifyInfoView;
import com.netease.huatian.module.profile.verify.present.VerifyInfoModule;
import com.netease.huatian.module.profile.verify.ui.subview.SwitchViewManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.FixedListView;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the layout in `onCreateViewNR`, and they may extend `initViews` after calling
 * super. The layout must contain every id looked up here, including `switch_ll`,
 * `open_permission_view`, `tips_tv` and `permission_setting_rl`.
 */
public abstract class BaseVerifyShowFragment extends BaseFragment implements VerifyInfoView, ModifyCertInfoView {
    protected VerifyInfoPresent mPresent;
    protected SwitchViewManager viewManager;
    protected FixedListView mFixedLv;
    protected KeyValueAdapter mAdapter;
    /**
     * Category code read from the "type" argument; it stays 0 when no arguments are given.
     */
    protected int mType = 0;

    private View mContentView;
    private TextView mEmptyView;
    private TextView mHighCreditTipsTv;
    private TextView mMemberTipsTv;
    private TextView mFriendConditionTipsTv;
    private int mState = 0;
    /**
     * Set by `doTransform` when the audit status is not 2; `onViewFinish` then keeps both the
     * content view and the empty view hidden.
     */
    private boolean isInvalidate = false;
    public static final String IS_MINE_KEY = "mine_key";
    private String mUid;
    protected boolean mIsMine = false;
    protected TextView mConfirmTv; // 点击补充信息按钮
    /**
     * Bit flags: 1 is the friend condition, 2 is member, 4 is high credit. It is sent with every
     * switch change and passed to the permission screen.
     */
    protected int mPermissionFlag = 0; // 设置的权限

    // 类型：1 房产，2 车辆，4 工作，其他为学历
    private int getSwitchKey(boolean isFirstSwitch) {
        int switchKey = 0;
        if (1 == mType) {
            switchKey = isFirstSwitch ? 1 : 2;
        } else if (2 == mType) {
            switchKey = isFirstSwitch ? 3 : 4;
        } else if (4 == mType) {
            switchKey = 5;
        } else {
            switchKey = isFirstSwitch ? 6 : 7;
        }
        return switchKey;
    }

    /**
     * Only the owner sees this tip. Its last four characters become a colored link that opens the
     * default friends post card. The string must have at least four characters, or `setSpan` gets
     * a negative start and throws.
     */
    private void initTips(TextView tv) {
        if(!mIsMine) {
            tv.setVisibility(View.GONE);
            return;
        }
        String tips = getString(R.string.contack_admin_tips);
        SpannableString style = new SpannableString(tips);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MessageFragment.getDefaultFriendsPostCard().navigate(getContext());
            }
        }, tips.length() - 4, tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f04b35")), tips.length() - 4,
                tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // `ClickableSpan` only receives taps when the `TextView` uses a movement method such as
        // `LinkMovementMethod`.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(style);
    }

    /**
     * A null or empty list counts as closed. One switch is closed when its value is 0. Two
     * switches are closed only when both values are 0, so [0, 1] gives false.
     */
    private boolean isAllSwitchClosed(List<JSONCertList.CertSwitch> switchList) {
        boolean isAllSwitchClosedold = true;

        if (null != switchList && switchList.size() != 0) {
            if (switchList.size() <= 1) {
                JSONCertList.CertSwitch switchOne = switchList.get(0);
                isAllSwitchClosedold = switchOne.getValue() == 0;
            } else if (switchList.size() <= 2) {
                JSONCertList.CertSwitch switchOne = switchList.get(0);
                JSONCertList.CertSwitch switchTwo = switchList.get(1);
                if (switchOne.getValue() != 0 || switchTwo.getValue() != 0) {
                    isAllSwitchClosedold = false;
                }
            }

        }

        return isAllSwitchClosedold;
    }

    /**
     * 提示认证
     */
    private void showNotifyCertificateWindow(View view, boolean isFriendPage) {
        final View certificateLayout = view.findViewById(R.id.certificate_notify_layout);
        if (certificateLayout == null) {
            return;
        }
        if (mIsMine || !isFriendPage) {
            certificateLayout.setVisibility(View.GONE);
            return;
        }
        final JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        String type = "";
        String certificate = "";
        boolean isChecked = true;
        switch (mType) {
            case 1:
                certificate = "房产";
                type = "house";
                isChecked = userInfo.isCheckHouse;
                break;
            case 2:
                certificate = "车辆";
                type = "vehicle";
                isChecked = userInfo.isCheckVehicle;
                break;
            case 3:
                certificate = "学历";
                type = "education";
                isChecked = userInfo.isCheckEducation;
                break;
            case 4:
                certificate = "工作";
                type = "occupation";
                isChecked = userInfo.isCheckOccupation;
                break;
            default:
                certificate = "XX";
                isChecked = true; // 如果类型异常，则不展示
                break;
        }
        // The activity check comes before the `getString` and `String.format` calls, which need an
        // attached fragment.
        if (isChecked || getActivity() == null) {
            return;
        }
        certificateLayout.setVisibility(View.VISIBLE);
        TextView text = (TextView) view.findViewById(R.id.certificate_text);
        text.setText(String.format(Locale.CHINA, getString(R.string.popup_certificate_message), certificate));
        final String finalType = type;
        Button btn = (Button) view.findViewById(R.id.certificate_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `finalType` is empty only in the default case, which never reaches this point.
                // The bar hides itself 2000 ms after the certification flow starts.
                if (!TextUtils.isEmpty(finalType)) {
                    CertificationUtils.startCertification(null, getActivity(), userInfo, finalType);
                    ThreadHelp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            certificateLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Turns the last three characters of the high-credit tip into a colored link to the credit
     * page.
     */
    private void toHighCreditFragment(TextView view) {
        String tips = getString(R.string.high_credit_setting_tips);
        SpannableString style = new SpannableString(tips);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CreditFragment.startCreditFragment(getActivity());
            }
        }, tips.length() - 3, tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f04b35")), tips.length() - 3,
                tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(style);
    }

    /**
     * The source tag "VerifyFrament" must match the check in `onBuyingSvipSuccess`, so that a
     * purchase started here reloads the list.
     */
    private void toMemberFragment(TextView view) {
        String tips = getString(R.string.member_setting_tips);
        SpannableString style = new SpannableString(tips);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VipMemberProductFragment.startFromSource(getActivity(), "VerifyFrament");
            }
        }, tips.length() - 3, tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f04b35")), tips.length() - 3,
                tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(style);
    }

    /**
     * `initViews` must run first, because it creates `mPresent`, which the observer uses. Each
     * successful change to the user page info triggers another `loadCertList`, in addition to the
     * load `initViews` already started.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        showNotifyCertificateWindow(view, true);
        UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable JSONUserPageInfo userPageInfo) {
                if (userPageInfo != null && userPageInfo.isSuccess()) {
                    mPresent.loadCertList(mUid, mType);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getInt("type");
            mIsMine = args.getBoolean(IS_MINE_KEY);
            mUid = args.getString("uid_key");
            mState = args.getInt("verify_state");
        }
        mPresent = new VerifyInfoModule(getActivity(), this);
        viewManager = new SwitchViewManager(view, mType);
        mContentView = view.findViewById(R.id.content_sv);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyView.setText(R.string.base_loading_failed);
        mConfirmTv = (TextView) view.findViewById(R.id.confirm_tv);
        // On another user's page the switch row and the confirm button are hidden, and the three
        // permission tip views are looked up. Only in this branch are these fields assigned, which
        // is why `updateSettingView` returns early for the owner.
        if(!mIsMine){
            view.findViewById(R.id.switch_ll).setVisibility(View.GONE);
            mHighCreditTipsTv = (TextView) view.findViewById(R.id.high_tips_tv);
            mMemberTipsTv = (TextView)view.findViewById(R.id.member_tips_tv);
            mFriendConditionTipsTv = (TextView)view.findViewById(R.id.friend_tips_tv);
            mConfirmTv.setVisibility(View.GONE);
            toHighCreditFragment(mHighCreditTipsTv);
            toMemberFragment(mMemberTipsTv);
        }else{
            view.findViewById(R.id.open_permission_view).setVisibility(View.GONE);
        }
        TextView tips = (TextView) view.findViewById(R.id.tips_tv);
        initTips(tips);
        // Request code 1001 is the one `onActivityResult` checks to read the new permission flag.
        view.findViewById(R.id.permission_setting_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitPermissionFragment.startFragment(BaseVerifyShowFragment.this,
                        mType, mPermissionFlag, true, 1001);
            }
        });
        mPresent.loadCertList(mUid, mType);
        mFixedLv = (FixedListView)view.findViewById(R.id.fix_lv);

        mAdapter = new KeyValueAdapter(getActivity(), mIsMine);
        mFixedLv.setAdapter(mAdapter);
        // The checkbox has already toggled when the click arrives, so its current state is the new
        // value. It is sent as 1 or 0.
        viewManager.setFirstClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int switchKey = getSwitchKey(true);
                int isChecked = viewManager.firstSwitchCheckBox.isChecked() ? 1:0;
                updateSwitchState(switchKey, isChecked);
            }
        });
        viewManager.setSecondClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int switchKey = getSwitchKey(false);
                int isChecked = viewManager.secondSwitchCheckBox.isChecked() ? 1:0;
                updateSwitchState(switchKey, isChecked);
            }
        });
    }

    /**
     * Each tip is visible exactly when its bit is set. For example, flag 6 shows the member and
     * high-credit tips and hides the friend condition tip. `nearExposureChecked` holds bit 2,
     * which drives the member tip.
     */
    protected void updateSettingView() {
        if (mIsMine) {
            return;
        }
        // 权限位：2 会员，4 高信用，1 交友条件
        boolean nearExposureChecked = (mPermissionFlag & 2) != 0;
        boolean highCreditChecked = (mPermissionFlag & 4) != 0;
        boolean friendChecked = (mPermissionFlag & 1) != 0;
        if (!highCreditChecked) {
            mHighCreditTipsTv.setVisibility(View.GONE);
        } else {
            mHighCreditTipsTv.setVisibility(View.VISIBLE);
        }
        if (!nearExposureChecked) {
            mMemberTipsTv.setVisibility(View.GONE);
        } else {
            mMemberTipsTv.setVisibility(View.VISIBLE);
        }
        if (!friendChecked) {
            mFriendConditionTipsTv.setVisibility(View.GONE);
        } else {
            mFriendConditionTipsTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyInfoListResult(JSONCertList jsonCertList) {
        doTransform(jsonCertList);
    }

    /**
     * 网络加载完成的在这一处理
     */
    public void doTransform(JSONCertList cerList) {
        if (null == cerList || null == cerList.getCertInfoList()) {
            return;
        }
        isInvalidate = false;
        int status = cerList.getAuditStatus();
        // When the fragment is detached, the status check is skipped and rendering continues. The
        // dialog can only be closed by its button, which finishes the host activity and then sends
        // bridge message 1033.
        if (status != 2 && getActivity() != null) {
            isInvalidate = true;
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessage(getString(R.string.verify_remove_hint));
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setCenterButtonText(getString(R.string.i_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                    SFBridgeManager.send(1033);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            return;
        }
        // Cleared first so that repeated loads (observer, purchase reload) do not duplicate rows.
        mAdapter.clear();
        //设置权限flag
        int permissionFlag = cerList.getPrivacy();
        List<JSONCertList.CertSwitch> switchList = cerList.getSwitchList();
        // The checkboxes mirror the first two server switches; a nonzero value means checked.
        if (switchList.size() >= 1) {
            JSONCertList.CertSwitch switchOne = switchList.get(0);
            viewManager.firstSwitchCheckBox.setChecked(switchOne.getValue() != 0);
        }
        if (switchList.size() >= 2) {
            JSONCertList.CertSwitch switchTwo = switchList.get(1);
            viewManager.secondSwitchCheckBox.setChecked(switchTwo.getValue() != 0);
        }
        // Fixed rows come first: a header with an empty value, then the certification time. A
        // count row follows for types 1 and 2 only.
        mAdapter.addItem(new KeyValueAdapter.KeyValueBean(getString(R.string.cert_pas), ""));
        KeyValueAdapter.KeyValueBean verifyTime = new KeyValueAdapter.KeyValueBean(
                getResources().getString(R.string.verify_time), cerList.getCertTime());
        //添加认证时间
        mAdapter.addItem(verifyTime);

        //认证信息
        int certCount = cerList.getCertInfoList().size();
        if (mType == 1) {
            KeyValueAdapter.KeyValueBean bean = new KeyValueAdapter.KeyValueBean(getString(R.string.house_number), String.valueOf(certCount));
            mAdapter.addItem(bean);
        } else if (mType == 2) {
            KeyValueAdapter.KeyValueBean bean = new KeyValueAdapter.KeyValueBean(getString(R.string.car_number), String.valueOf(certCount));
            mAdapter.addItem(bean);
        }
        // On another user's page with every switch off, only these summary rows are shown. The
        // permission text and tips are left as they were.
        if (isAllSwitchClosed(switchList) && !mIsMine) {
            //开关全关闭 且是别人页
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Section titles come from a string array and wrap by modulo. For example, three
        // certificates with two names give names[0], names[1], names[0].
        String[] attachName = getResources().getStringArray(R.array.hous_arrange);
        if (mType == 2) {
            attachName = getResources().getStringArray(R.array.cars_arrange);
        }

        for (int i = 0; i < certCount; i++) {
            JSONCertList.CertInfo certInfo = cerList.getCertInfoList().get(i);
            //多条时加序号标题
            if (certCount > 1) {
                KeyValueAdapter.KeyValueBean bean = new KeyValueAdapter.KeyValueBean(attachName[i % attachName.length], "");
                bean.setHighlight(true);
                mAdapter.addItem(bean);
            }
            // A null key list ends the whole loop with `break`, so later certificates are not
            // rendered either.
            if (certInfo.getKeyList() == null) {
                break;
            }
            int keyCount = certInfo.getKeyList().size();
            for (int j = 0; j < keyCount; j++) {
                JSONCertList.CertKey certKey = certInfo.getKeyList().get(j);
                // Key j is paired with switch j by position. Another user's page shows the key
                // only when that switch value is exactly 1. Rows are editable only for the owner
                // or when the privacy flag is 0.
                if (switchList.get(j).getValue() == 1 || mIsMine) {
                    KeyValueAdapter.KeyValueBean bean = new KeyValueAdapter.KeyValueBean(certKey.getKeyCn(), certKey.getValue());
                    boolean isEditable = (permissionFlag == 0 || mIsMine);
                    bean.setEditable(isEditable);
                    mAdapter.addItem(bean);
                }
            }
        }
        // Stores the flag, then updates the summary text and the tip visibility before refreshing
        // the list.
        mPermissionFlag = permissionFlag;
        String permissonContent = PermissionHelper.getPermissionSummary(getActivity(), permissionFlag);
        viewManager.setVisitPermissionText(permissonContent);
        updateSettingView();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void notifyModifyResult(boolean isSuccess) {
        if (isSuccess) {
            CustomToast.showToastImmediately(getActivity(), R.string.already_clear_all_unread);
        } else {
            CustomToast.showToastImmediately(getActivity(), R.string.no_interested_failed);
        }
    }

    /**
     * Wraps one switch change in a single-element list and sends it with the current permission
     * flag, which is 0 until a load or the permission screen sets it.
     */
    private void updateSwitchState(int switchKey, int value) {
        SwitchContentBean bean = new SwitchContentBean(switchKey, value);
        List<SwitchContentBean> list = new ArrayList<>();
        list.add(bean);
        mPresent.modifyCertInfo(mUid, list, mType, mPermissionFlag);
    }

    public void showTips(String text) {
        CustomToast.showTextImmediately(getActivity(), text);
    }

    @Override
    public void showTips(int resourceId) {
        CustomToast.showToastImmediately(getActivity(), resourceId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == 1001) {

            if (data != null) {
                mPermissionFlag = data.getIntExtra("permission_flag_key", 0);
                L.log(TAG, "onActivityResult permissionFlag: " + mPermissionFlag);
                String permissonContent = PermissionHelper.getPermissionSummary(getActivity(), mPermissionFlag);
                viewManager.setVisitPermissionText(permissonContent);
            }
            return;
        }
    }

    /**
     * Reloads only for purchases started from this screen's member tip link.
     */
    public void onBuyingSvipSuccess(boolean isSuccess, String from) {
        if (isSuccess && "VerifyFrament".equals(from)) {
            mPresent.loadCertList(mUid, mType);
        }
    }

    @Override
    public void onViewStart() {
        showLoading(true);
    }

    @Override
    public void onViewFinish(boolean isSuccess) {
        showLoading(false);
        if (isInvalidate) {
            mContentView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            return;
        }

        if (isSuccess) {
            mContentView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else if (mAdapter != null && mAdapter.getCount() == 0) {
            mContentView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
