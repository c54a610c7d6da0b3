/*
 * Builds the notification settings screen from rows that share one layout of a title plus a
 * checkbox. Sound and vibrate are local booleans read and written through Notifier, and they flip
 * at once on tap. The message, praise, follow, trend, peach letter and visit switches go through
 * NotifierSwitchManager, which answers through a Callback, and the checkbox takes the value that
 * callback returns. A quiet hours switch and a quiet time row share one stored start and end hour
 * pair, where -1, -1 means off. One progress dialog covers each remote request, and each callback
 * returns early once the fragment has no context.
 */
package com.netease.huatian.module.setting;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.view.HourRangeDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class NotifySettingFragment extends BaseFragment {

    /**
     * Shared by every remote request on this screen. It is cancelable, so the user can close it
     * before a callback arrives.
     */
    CustomProgressDialog dialog;

    private Notifier mNotifier;

    NotifierSwitchManager notifierSwitchManager;

    /**
     * 上报通知设置选项
     *
     * @param key
     */
    private void anchorNotifiySetting(Context context, String key) {
        if (context == null) {
            return;
        }
        // Only five keys map to a report field. Any other key, such as
        // "settings_driftbottle_enabled" or "SETTINGS_SOUND_ENABLED", leaves field null, and
        // nothing is reported.
        String field = null;
        if ("settings_message_enabled".equals(key)) {
            field = "message";
        } else if ("settings_praised_enabled".equals(key)) {
            field = "praised";
        } else if ("settings_followded_enabled".equals(key)) {
            field = "followed";
        } else if ("settings_trend_enabled".equals(key)) {
            field = "我的动态";
        } else if ("settings_visit_enabled".equals(key)) {
            field = "visit";
        }
        if (!TextUtils.isEmpty(field)) {
            AnchorUtil.report(context, "notify_setting", field);
        }
    }

    private String getQuietHourText() {
        // Reads the pair as start and end hours. -1, -1 means off, equal hours mean the whole day,
        // and otherwise a start later than the end wraps past midnight. For example, 22 and 8 give
        // the every-day text, then "22:00 - ", then the next-day text, then "8:00". Hours are not
        // zero padded.
        int[] quietHour = notifierSwitchManager.getQuietHours();
        if (quietHour[0] == -1 && quietHour[1] == -1) {
            return getString(R.string.not_open);
        } else if (quietHour[0] == quietHour[1]) {
            return getString(R.string.all_day);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.every_day));
            builder.append(quietHour[0]).append(":00").append(" - ");
            if (quietHour[0] > quietHour[1]) {
                builder.append(getString(R.string.next_day));
            }
            builder.append(quietHour[1]).append(":00");
            return builder.toString();
        }
    }

    private void showHourRangeDialog(final View view) {
        new HourRangeDialog(view.getContext(), R.string.quiet_time_dialog_title) {

            @Override
            public void onHoursSelected(int start, int end) {
                // Shows progress before the request, and both callbacks dismiss it unless the
                // fragment has lost its context.
                NotifySettingFragment.this.dialog.show();
                notifierSwitchManager.setQuietHours(new int[]{start, end}, new NotifierSwitchManager.Callback() {
                    @Override
                    public void onSuccess(boolean value) {
                        if (NotifySettingFragment.this.getContext() == null) {
                            return;
                        }
                        NotifySettingFragment.this.dialog.dismiss();
                        // Refreshes only the time row passed in, rereading the hours from
                        // notifierSwitchManager.
                        updateQuietTime(view);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (NotifySettingFragment.this.getContext() == null) {
                            return;
                        }
                        NotifySettingFragment.this.dialog.dismiss();
                        ToastUtils.showErrorMessageToast(NotifySettingFragment.this.getContext(), errMsg);
                    }
                });
            }
        }.show();
    }

    private View updateContainerBg(View view, int containerId, int style) {
        View container = view.findViewById(containerId);
        // -1 marks the first row of a group, 1 the last, and any other value a middle row.
        switch (style) {
            case -1:
                container.setBackgroundResource(R.drawable.top_item_bg);
                break;
            case 1:
                container.setBackgroundResource(R.drawable.bottom_item_bg);
                break;

            default:
                container.setBackgroundResource(R.drawable.middle_item_bg);
                break;
        }
        return container;
    }

    private void updateItem(View view, int containerId, int titleResId,
                            final String key, int style, boolean defaultValue) {
        View container = updateContainerBg(view, containerId, style);
        TextView title = (TextView) container.findViewById(R.id.list_item_title);
        title.setText(titleResId);
        final CheckBox checkBox = (CheckBox) container.findViewById(R.id.list_item_value);
        // A local setting with no request, read with defaultValue when nothing is stored yet.
        checkBox.setChecked(mNotifier.getBooleanSetting(key, defaultValue));
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the negation of the current state before toggling, so the stored value
                // matches the checkbox after toggle(). Swapping the two lines would store the old
                // state.
                mNotifier.saveBooleanSetting(key, !checkBox.isChecked());
                checkBox.toggle();
                // The keys bound through updateItem have no report field, so this call reports
                // nothing for them.
                anchorNotifiySetting(v.getContext(), key);
            }
        });
    }

    private void updateQuietSwitchItem(final View view, int containerId, int titleResId, int style, boolean defaultValue) {
        View container = updateContainerBg(view, containerId, style);
        TextView title = (TextView) container.findViewById(R.id.list_item_title);
        title.setText(titleResId);
        final CheckBox box = (CheckBox) container.findViewById(R.id.list_item_value);
        // The checked state comes from whether the stored quiet hours pass isQuietHoursValid, not
        // from a saved boolean.
        box.setChecked(notifierSwitchManager.isQuietHoursValid(notifierSwitchManager.getQuietHours()));
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                // The checkbox is not toggled here; it takes the value the callback reports.
                boolean state = !box.isChecked();
                // turning on uses 22:00 - 8:00, turning off clears the range
                int[] period = new int[2];
                if (state) {
                    period[0] = 22;
                    period[1] = 8;
                } else {
                    period[0] = -1;
                    period[1] = -1;
                }
                notifierSwitchManager.setQuietHours(period, new NotifierSwitchManager.Callback() {
                    @Override
                    public void onSuccess(boolean value) {
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        box.setChecked(value);
                        // The time row is rebound after the switch changes, so its text and
                        // enabled state follow the new hours.
                        updateQuietTimeItem(view, R.id.quiet_time);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        ToastUtils.showErrorMessageToast(getContext(), errMsg);
                    }
                });
            }
        });
    }

    final void updateQuietTime(View view) {
        final View container = view;
        TextView title = (TextView) container.findViewById(R.id.list_item_title);
        final View checkBox = container.findViewById(R.id.list_item_value);
        // The time row shows no checkbox, and its centered title carries the quiet hour text
        // instead.
        checkBox.setVisibility(View.GONE);
        title.setText(getQuietHourText());
        // Assumes the title sits in a RelativeLayout, since the cast throws ClassCastException
        // otherwise.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHourRangeDialog(container);
            }
        });
        // Disabled while quiet hours are off, so a tap does not open the hour dialog. It is
        // enabled again once updateQuietTime runs with a valid pair.
        container.setEnabled(notifierSwitchManager.isQuietHoursValid(notifierSwitchManager.getQuietHours()));
    }

    final void updateQuietTimeItem(View view, int containerId) {
        // Always styled as the last row of its group before binding.
        View container = updateContainerBg(view, containerId, 1);
        updateQuietTime(container);
    }

    private void updateSwitchItem(View view, int containerId, int titleResId,
                                  final String key, int style, boolean defaultValue) {
        View container = updateContainerBg(view, containerId, style);
        TextView title = (TextView) container.findViewById(R.id.list_item_title);
        title.setText(titleResId);
        final CheckBox checkBox = (CheckBox) container.findViewById(R.id.list_item_value);
        // The initial state comes from NotifierSwitchManager, with defaultValue as the fallback. A
        // tap asks for the opposite state and waits for the callback to set the checkbox.
        checkBox.setChecked(notifierSwitchManager.getSwitch(key, defaultValue));
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                notifierSwitchManager.setSwitch(key, !checkBox.isChecked(), new NotifierSwitchManager.Callback() {
                    @Override
                    public void onSuccess(boolean value) {
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        checkBox.setChecked(value);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        ToastUtils.showErrorMessageToast(getContext(), errMsg);
                    }
                });
                // Reported at tap time, before the request's outcome is known and regardless of
                // it.
                anchorNotifiySetting(v.getContext(), key);
            }
        });
    }

    @Override
    public void initViews(View view) {
        // The media notify text is made visible only on Android O and later, and keeps its layout
        // visibility below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.findViewById(R.id.tv_media_notify).setVisibility(View.VISIBLE);
        }
        // The style values arrange three groups: sound to vibrate, message to visit, and quiet to
        // quiet time, each starting with -1 and ending with 1. Visit is the only switch that
        // defaults to off.
        updateItem(view, R.id.sound, R.string.sound_notify,
            "SETTINGS_SOUND_ENABLED", -1, true);
        updateItem(view, R.id.vibrate, R.string.vibrate_notify,
            "SETTINGS_VIBRATE_ENABLED", 1, true);
        updateSwitchItem(view, R.id.message, R.string.message_notify,
            "settings_message_enabled", -1, true);
        updateSwitchItem(view, R.id.praised, R.string.praised_notify,
            "settings_praised_enabled", 0, true);
        updateSwitchItem(view, R.id.followed, R.string.followed_notify,
            "settings_followded_enabled", 0, true);
        updateSwitchItem(view, R.id.trend, R.string.trend_notify,
            "settings_trend_enabled", 0, true);
        updateSwitchItem(view, R.id.peach_letter, R.string.peach_letter_notify,
            "settings_driftbottle_enabled", 0, true);
        updateSwitchItem(view, R.id.visit, R.string.visit_notify,
            "settings_visit_enabled", 1, false);
        updateQuietSwitchItem(view, R.id.quiet, R.string.quiet_notify, -1, false);
        updateQuietTimeItem(view, R.id.quiet_time);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Notifier, the switch manager and the dialog must exist before initViews, since every row
        // binder reads or uses them.
        mNotifier = new Notifier(getActivity());
        notifierSwitchManager = NotifierSwitchManager.getInstance(getContext());
        dialog = new CustomProgressDialog(getContext());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Inflated against the container without attaching, so the root keeps its layout params.
        View view = inflater.inflate(R.layout.notification_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.notification_setting));
    }

}
