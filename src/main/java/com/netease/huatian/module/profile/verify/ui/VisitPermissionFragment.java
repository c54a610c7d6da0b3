/*
 * Shows four checkable rows that choose who may view a piece of verification info, and turns the
 * choice into a bit flag. A caller starts it through startFragment, which packs the current flag,
 * a request switch and, in one overload, a type into the arguments. initViews reads those
 * arguments and wires the rows, and initPermissionState then ticks the rows that match the flag.
 * Pressing the action button folds the ticks back into mPermissionFlag with computeFlag. The flag
 * then either goes straight back to the caller as an activity result, or is sent through
 * VerifyInfoModule and returned once onViewFinish reports that the screen may close.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.verify.present.VerifyInfoMVP;
import com.netease.huatian.module.profile.verify.present.VerifyInfoModule;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CheckableImageView;

/**
 * 标注：查看权限列表
 */

public class VisitPermissionFragment extends BaseFragment implements VerifyInfoMVP.ModifyCertInfoView {

    /**
     * Used both as the launch argument key and as the result extra key, so the caller reads the
     * chosen flag back under the key it sent.
     */
    public static final String PERMISSION_FLAG_KEY = "permission_flag_key";

    /**
     * Argument key for whether OK saves the flag through VerifyInfoModule before returning.
     */
    public static final String DO_REQUEST_KEY = "do_request_key";

    /**
     * Bit mask of the chosen rows: 0 means open, otherwise an OR of the bits below, e.g. member
     * plus friend gives 0x2 | 0x1 = 3.
     */
    private int mPermissionFlag = VisitPermissionFragment.OPEN_PERMISSION_FLAG;

    public static final int OPEN_PERMISSION_FLAG = 0x0;

    public static final int FRIEND_CONDITION_PERMISSION_FLAG = 0x1;

    public static final int MEMBER_PERMISSION_FLAG = 0x2;

    public static final int HIGH_CREDIT_PERMISSION_FLAG = 0x4;

    /**
     * When false, OK returns the flag without calling modifyCertInfo.
     */
    private boolean mShouldDoRequest = false;

    /**
     * Passed as the type argument of modifyCertInfo; stays 1 only when the fragment has no
     * arguments at all.
     */
    private int mType = 1;

    private CheckableImageView mOpenPermission;

    private CheckableImageView memberPermission;

    private CheckableImageView highCredit;

    private CheckableImageView mFriendCondition;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because it reads the arguments and finds the check views that
        // initPermissionState then sets.
        initViews(view);
        initPermissionState();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_permission_fragment, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt and getBoolean return 0 and false for a missing key, so a bundle
            // without a flag shows the open row ticked.
            mPermissionFlag = bundle.getInt(PERMISSION_FLAG_KEY);
            mShouldDoRequest = bundle.getBoolean(DO_REQUEST_KEY);
            // The four-argument startFragment puts no "type", so after that launch mType reads 0
            // here instead of keeping 1.
            mType = bundle.getInt("type");
        }

        getActionBarHelper().setTitle(ResUtil.getString(R.string.read_permission));
        // Button id 0 is the id onActionClick checks for.
        getActionBarHelper().addActionButton(0, R.string.ok);

        //朋友认证
        mFriendCondition = (CheckableImageView) view.findViewById(R.id.friend_condition_permission_civ);
        // mOpenPermission is found later in this method; the handlers read it only on click, after
        // it has been set.
        view.findViewById(R.id.friend_condition_permission_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three restricting rows may be ticked together; ticking any one of them
                // unticks the open row.
                mFriendCondition.toggle();
                if (mFriendCondition.isChecked()) {
                    mOpenPermission.setChecked(false);
                }
            }
        });

        //高信用会员
        highCredit = (CheckableImageView) view.findViewById(R.id.high_credit_user_permission_civ);
        view.findViewById(R.id.high_credit_user_permission_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highCredit.toggle();
                if (highCredit.isChecked()) {
                    mOpenPermission.setChecked(false);
                }
            }
        });

        //会员权限
        memberPermission = (CheckableImageView) view.findViewById(R.id.member_permission_civ);
        view.findViewById(R.id.member_permission_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberPermission.toggle();
                if (memberPermission.isChecked()) {
                    mOpenPermission.setChecked(false);
                }
            }
        });

        //公开权限
        mOpenPermission = (CheckableImageView) view.findViewById(R.id.open_permission_civ);
        view.findViewById(R.id.open_permission_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking open unticks all three restricting rows; unticking it leaves every row
                // empty.
                mOpenPermission.toggle();
                if (mOpenPermission.isChecked()) {
                    memberPermission.setChecked(false);
                    mFriendCondition.setChecked(false);
                    highCredit.setChecked(false);
                }
            }
        });
    }

    /**
     * 初始状态
     */
    private void initPermissionState() {
        // Flag 0 ticks only the open row; any other value ticks each row whose bit is set, e.g. 6
        // ticks member and high credit.
        if (mPermissionFlag == OPEN_PERMISSION_FLAG) {
            mOpenPermission.setChecked(true);
        } else {
            if ((mPermissionFlag & MEMBER_PERMISSION_FLAG) != 0) {
                memberPermission.setChecked(true);
            }

            if ((mPermissionFlag & HIGH_CREDIT_PERMISSION_FLAG) != 0) {
                highCredit.setChecked(true);
            }

            if ((mPermissionFlag & FRIEND_CONDITION_PERMISSION_FLAG) != 0) {
                mFriendCondition.setChecked(true);
            }
        }
    }

    @Override
    public void onViewStart() {

    }

    @Override
    public void onActionClick(int id, int parentId) {
        super.onActionClick(id, parentId);

        if (id == 0) {
            // The mask must be rebuilt from the rows before either branch sends it.
            computeFlag();
            if (mShouldDoRequest) {
                String token = Utils.getSessionToken(getActivity());
                // The screen closes here only when the module later calls onViewFinish(true).
                new VerifyInfoModule(getActivity(), this).modifyCertInfo(token, null, mType, mPermissionFlag);

            } else {
                Intent intent = new Intent();
                intent.putExtra(PERMISSION_FLAG_KEY, mPermissionFlag);
                L.debug(TAG, "permissionFlag: " + mPermissionFlag);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    private void computeFlag() {
        // Open ticked resets the mask to 0, and the three rows are then unticked, so it stays 0.
        // Otherwise each of the three bits is set or cleared from its row, and any other bits keep
        // the value the caller passed in. Nothing ticked at all also gives 0.
        if (mOpenPermission.isChecked()) {
            mPermissionFlag = OPEN_PERMISSION_FLAG;
        }

        if (memberPermission.isChecked()) {
            mPermissionFlag |= MEMBER_PERMISSION_FLAG;
        } else {
            mPermissionFlag &= ~MEMBER_PERMISSION_FLAG;
        }

        if (highCredit.isChecked()) {
            mPermissionFlag |= HIGH_CREDIT_PERMISSION_FLAG;
        } else {
            mPermissionFlag &= ~HIGH_CREDIT_PERMISSION_FLAG;
        }

        if (mFriendCondition.isChecked()) {
            mPermissionFlag |= FRIEND_CONDITION_PERMISSION_FLAG;
        } else {
            mPermissionFlag &= ~FRIEND_CONDITION_PERMISSION_FLAG;
        }
    }

    /**
     * Opens this fragment in a BaseFragmentActivity; the result reaches the given fragment under
     * requestCode. No type is passed.
     */
    public static void startFragment(Fragment fragment, int permissionFlag, boolean shouldDoRequest, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(PERMISSION_FLAG_KEY, permissionFlag);
        bundle.putBoolean(DO_REQUEST_KEY, shouldDoRequest);

        fragment.startActivityForResult(SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                VisitPermissionFragment.class.getName(), "VisitPermissionFragment", bundle, null, BaseFragmentActivity.class), requestCode);
    }

    /**
     * Same as the overload above, but also passes the type that is later given to modifyCertInfo.
     */
    public static void startFragment(Fragment fragment, int type, int permissionFlag, boolean shouldDoRequest, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(PERMISSION_FLAG_KEY, permissionFlag);
        bundle.putBoolean(DO_REQUEST_KEY, shouldDoRequest);
        bundle.putInt("type",type);

        fragment.startActivityForResult(SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                VisitPermissionFragment.class.getName(), "VisitPermissionFragment", bundle, null, BaseFragmentActivity.class), requestCode);
    }

    public void showTips(String msg) {
        CustomToast.showTextImmediately(getActivity(), msg);
    }

    @Override
    public void showTips(int res) {
        CustomToast.showToastImmediately(getActivity(), res);
    }

    @Override
    public void notifyModifyResult(boolean isSuccess) {

    }

    @Override
    public void onViewFinish(boolean shouldFinish) {
        // On true, returns the same result intent as the no-request branch of onActionClick.
        if (shouldFinish) {
            Intent intent = new Intent();
            intent.putExtra(PERMISSION_FLAG_KEY, mPermissionFlag);
            L.debug(TAG, "permissionFlag: " + mPermissionFlag);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
