/*
 * Account settings screen with an account-removal entry and one push-notification switch.
 * startFragment launches it inside BaseFragmentActivity, and the base class takes the title and
 * layout from getTitle and getLayoutResId. onFragmentViewCreated wires the views. The switch row
 * reads its starting state from NotifierSwitchManager. On tap it asks that manager to flip the
 * switch and shows a shared progress dialog until the callback arrives.
 */
package com.netease.huatian.module.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

public class AccountSettingFragment extends BaseWidgetFragment {

    /**
     * Set in onFragmentViewCreated before updateSwitchItem runs, which both reads from it and
     * sends changes through it.
     */
    private NotifierSwitchManager mNotifierSwitchManager;
    /**
     * Cancelable, so the user can hide it while a switch request is pending; the callbacks still
     * dismiss it and update the row.
     */
    private CustomProgressDialog mProgressDialog;

    public static void startFragment(Context context) {
        Intent intent = SingleFragmentHelper.createIntentByName(context, AccountSettingFragment.class.getName(),
                "AccountSettingFragment", null, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }


    @Override
    public String getTitle() {
        return getString(R.string.account_setting);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.account_setting_fragment;
    }

    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(rootView, savedInstanceState);
        mNotifierSwitchManager = NotifierSwitchManager.getInstance(getContext());
        mProgressDialog = new CustomProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        View offAccount = rootView.findViewById(R.id.off_account_rl);
        // Tapping the account-removal row shows a confirm dialog with two buttons. Continuing
        // closes it and opens a second dialog that has only an acknowledge button; the other
        // button just closes the first dialog.
        offAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setMessage(ResUtil.getString(R.string.off_account_tips));
                dialog.setRightButtonText(ResUtil.getString(R.string.continue_unregister), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CustomDialog whethrDialog = new CustomDialog(getActivity());
                        whethrDialog.setMessage(ResUtil.getString(R.string.unregister_ht_desc));
                        whethrDialog.setRightButtonText(ResUtil.getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                whethrDialog.dismiss();
                            }
                        });
                        whethrDialog.show();
                    }
                });
                dialog.setLeftButtonText(ResUtil.getString(R.string.think_twice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Position 1 selects the bottom-row background, and the switch reads as off when the
        // manager has no stored value for the key.
        updateSwitchItem(rootView, R.id.custom_push, R.string.custom_push_notify, "settings_custom_push_switch",
                1, false);
    }

    /**
     * Maps position to a background: -1 gives the top style, 1 the bottom style, and any other
     * value, for example 0, the middle style. Returns the container so callers can bind its
     * children.
     */
    private View updateContainerBg(View rootView, int id, int position) {
        View container = rootView.findViewById(id);
        if (position == -1) {
            container.setBackgroundResource(R.drawable.top_item_bg);
        } else if (position == 1) {
            container.setBackgroundResource(R.drawable.bottom_item_bg);
        } else {
            container.setBackgroundResource(R.drawable.middle_item_bg);
        }
        return container;
    }

    private void updateSwitchItem(View rootView, int id, int nameId, final String key, int position, boolean defVal) {
        View container = updateContainerBg(rootView, id, position);
        TextView name = container.findViewById(R.id.list_item_title);
        name.setText(nameId);

        CheckBox value = container.findViewById(R.id.list_item_value);
        // The starting state is the manager's stored value for the key, with defVal as the
        // fallback.
        value.setChecked(mNotifierSwitchManager.getSwitch(key, defVal));

        final CheckBox finalScox = value;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of what the box shows. The box itself changes
                // only in onSuccess, to the isOpen value the manager reports, so a failed request
                // leaves it as it was.
                mProgressDialog.show();
                mNotifierSwitchManager.setSwitch(key, !finalScox.isChecked(), new NotifierSwitchManager.Callback() {
                    @Override
                    public void onError(int code, String msg) {
                        // getContext() returns null once the fragment is detached; the early
                        // return then skips the views and the toast, and the progress dialog is
                        // not dismissed.
                        if (getContext() == null) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onSuccess(boolean isOpen) {
                        if (getContext() == null) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        finalScox.setChecked(isOpen);
                    }
                });
            }
        });
    }
}
