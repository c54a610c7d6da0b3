/*
 * Shows four on/off reminder switches, each backed by a boolean preference whose key ends with the
 * current session token, so values are kept apart per session. initViews calls updateItem once per
 * row with the row's id, title, key, place in the group and a default of on. Tapping a row flips
 * its checkbox and saves the new state at once.
 */
package com.netease.huatian.module.setting;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.utils.Utils;

public class ReminderSettingFragment extends BaseFragment {

    public ReminderSettingFragment() {
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reminder_setting_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void updateItem(View root, int id, int titleResId, final String prefKey, int position, boolean defaultOn){
        View views = root.findViewById(id);

        // -1: top item, 1: bottom item, anything else: middle item
        switch (position) {
            case -1:
                views.setBackgroundResource(R.drawable.top_item_bg);
                break;
            // default is written before case 1, but Java matches cases by value, so 1 still gets
            // the bottom background and only 0 lands here.
            default:
                views.setBackgroundResource(R.drawable.middle_item_bg);
                break;
            case 1:
                views.setBackgroundResource(R.drawable.bottom_item_bg);
                break;
        }

        TextView textView = (TextView) views.findViewById(R.id.list_item_title);
        textView.setText(titleResId);
        final CheckBox checkBox = (CheckBox) views.findViewById(R.id.list_item_value);
        // defaultOn is used only while nothing has been saved under prefKey; after the first tap
        // the stored value wins.
        checkBox.setChecked(PrefHelper.getBoolean2(prefKey, defaultOn));
        views.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is the click target; toggling first and then saving the checkbox's
                // new state keeps the stored value and the screen in step.
                checkBox.toggle();
                PrefHelper.putBoolean3(prefKey, checkBox.isChecked());
            }
        });
    }

    @Override
    public void initViews(View root) {

        // Each key is a fixed prefix plus the token, for example pref_key_notify_pay_chat followed
        // by the token; all four rows default to on.
        updateItem(root, R.id.fluent_chat, R.string.fluent_reminder_on, "pref_key_notify_pay_chat" + Utils.getSessionToken(getActivity()), -1, true);
        updateItem(root, R.id.phone_speed_up, R.string.phone_speed_up_reminder, "pref_key_notify_speed_up" + Utils.getSessionToken(getActivity()),0, true);
        updateItem(root, R.id.phone_insert_coin, R.string.phone_coin_reminder, "pref_key_notify_comsume_reminder" + Utils.getSessionToken(getActivity()),0,true);
        updateItem(root,R.id.phone_special_line, R.string.phone_special_line_reminder, "pref_key_notify_special_line" + Utils.getSessionToken(getActivity()),1,true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.reminder_setting));

    }
}
