/*
 * Binds the rows of a verification-info layout: one or two publish switches and a view-permission
 * row whose enabled state follows them. The constructor finds every view, sets the switch labels
 * from type and wires the rows. A type outside 1 to 4 therefore fails construction with
 * IllegalArgumentException. A row click toggles its check box and then calls the owner's listener,
 * and each check change runs CheckedListener, which enables the permission row while at least one
 * shown switch is on.
 */
package com.netease.huatian.module.profile.verify.ui.subview;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.huatian.R;

/**
 * 管理认证信息的公开开关及查看权限入口
 */
public class SwitchViewManager {

    /**
     * Bit 2 mirrors the first check box and bit 4 the second, as kept by CheckedListener.
     */
    private int checkedFlags = 0x0;

    public int type;//1房产 2车辆 3学历 4工作

    public final TextView firstSwitchText;

    public final TextView secondSwitchText;

    private View.OnClickListener firstClickListener;

    private View.OnClickListener secondClickListener;

    public final CheckBox firstSwitchCheckBox;

    public final CheckBox secondSwitchCheckBox;

    public final View secondSwitchRow;

    public final View firstSwitchRow;

    public final TextView visitPermissionText;

    public final TextView permissionTitleText;

    public final View permissionSettingRow;

    public SwitchViewManager(View view,int type) {
        this.type = type;

        firstSwitchText = (TextView) view.findViewById(R.id.first_switch_tv);

        secondSwitchText = (TextView) view.findViewById(R.id.second_switch_tv);

        firstSwitchCheckBox = (CheckBox) view.findViewById(R.id.first_switch_cb);

        secondSwitchCheckBox = (CheckBox) view.findViewById(R.id.second_switch_cb);

        secondSwitchRow = view.findViewById(R.id.second_switch_rl);

        firstSwitchRow = view.findViewById(R.id.first_switch_rl);

        visitPermissionText = (TextView) view.findViewById(R.id.visit_permission_tv);

        permissionTitleText = (TextView) view.findViewById(R.id.permission_title_tv);

        permissionSettingRow = view.findViewById(R.id.permission_setting_rl);

        // Runs before any listener is attached; for types 3 and 4 it also hides the second row.
        initTexts();

        firstSwitchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle goes through setChecked, so CheckedListener has already run and the
                // owner's listener sees the new state.
                firstSwitchCheckBox.toggle();
                if (firstClickListener != null) {
                    firstClickListener.onClick(v);
                }
            }
        });

        secondSwitchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondSwitchCheckBox.toggle();
                if (secondClickListener != null) {
                    secondClickListener.onClick(v);
                }
            }
        });

        // refreshPermissionState runs only from these listeners, so until a box changes the
        // permission row keeps its layout state.
        firstSwitchCheckBox.setOnCheckedChangeListener(new CheckedListener(2));

        secondSwitchCheckBox.setOnCheckedChangeListener(new CheckedListener(4));
    }

    public void setFirstClickListener(View.OnClickListener firstClickListener) {
        this.firstClickListener = firstClickListener;
    }

    public void setSecondClickListener(View.OnClickListener secondClickListener) {
        this.secondClickListener = secondClickListener;
    }

    private void initTexts() {
        if (type == 2) {
            firstSwitchText.setText(R.string.publish_car_info);

            secondSwitchText.setText(R.string.publish_car_model_info);

        } else if (type == 1) {
            firstSwitchText.setText(R.string.house_city);

            secondSwitchText.setText(R.string.publish_house_area);
        } else if (type == 3) {
            secondSwitchRow.setVisibility(View.GONE);

            // Type 3 still sets the second label even though its row is hidden.
            firstSwitchText.setText(R.string.publish_school_name);

            secondSwitchText.setText(R.string.publish_education_info);
        } else if (type == 4) {
            secondSwitchRow.setVisibility(View.GONE);

            firstSwitchText.setText(R.string.publish_company_name);
        } else {
            // Thrown inside the constructor, so no manager exists for other types.
            throw new IllegalArgumentException("mType is illegal");
        }
    }

    public void setVisitPermissionText(String text) {
        visitPermissionText.setText(text);
    }

    private void setPermissionEnabled(boolean enable) {
        if (enable) {
            visitPermissionText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the text's space, so the row does not shift when it is toggled.
            visitPermissionText.setVisibility(View.INVISIBLE);
        }

        permissionSettingRow.setEnabled(enable);

        permissionTitleText.setEnabled(enable);
    }

    private void refreshPermissionState() {
        if (isNothingChecked()) {
            setPermissionEnabled(false);
        } else {
            setPermissionEnabled(true);
        }
    }

    private boolean isNothingChecked() {
        // Only types 1 and 2 count the second switch; e.g. type 3 with the first box off is
        // nothing checked, whatever the hidden box holds.
        if (type == 2 || type == 1) {
            return !(firstSwitchCheckBox.isChecked() || secondSwitchCheckBox.isChecked());
        } else {
            return !firstSwitchCheckBox.isChecked();
        }
    }

    private class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        int flag = 0;

        public CheckedListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                checkedFlags |= flag;
            } else {
                checkedFlags &= ~flag;
            }

            // Runs on every change, whether it comes from a row click or a direct setChecked.
            refreshPermissionState();
        }
    }
}
