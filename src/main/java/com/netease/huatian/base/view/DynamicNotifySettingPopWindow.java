/*
 * Reads the stored switch into the box when the content is first built. A tap sends the inverted
 * value through NotifierSwitchManager and leaves the box alone until the callback answers. On
 * success the box takes the value that came back, and on error the error text is shown as a toast.
 * Both callbacks return early once the fragment no longer has an activity.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.push.NotifierSwitchManager;

/**
 * Popup of the followed users' trend list: one switch, whether a trend of a followed user is
 * pushed. The box shows the stored switch; a tap sends the new value and the box follows only
 * once the server took it.
 */
public class DynamicNotifySettingPopWindow extends BaseCornerPopWindow implements View.OnClickListener {

    /**
     * The key the switch is read and written under. When nothing is stored, reading it gives true.
     */
    private static final String TREND_SWITCH_KEY = "settings_trend_enabled";

    private final Activity mActivity;
    private final BaseFragment mFragment;
    private CheckBox mTrendCheckBox;

    public DynamicNotifySettingPopWindow(Activity activity, BaseFragment fragment) {
        super(activity);
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dynamic_notify_setting_pop_window, null);
        mTrendCheckBox = (CheckBox) root.findViewById(R.id.trend_notify_cb);
        // Read only when the content is built, and the popup keeps that content, so later changes
        // made elsewhere do not reach this box.
        mTrendCheckBox.setChecked(NotifierSwitchManager.getInstance(mActivity).getSwitch(TREND_SWITCH_KEY, true));
        root.findViewById(R.id.trend_notify_container).setOnClickListener(this);
        return root;
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showWithAnimation(anchor, xOffset, yOffset);
    }

    @Override
    public void onClick(View v) {
        // Worked out from the box, not from storage. A checked box sends false.
        final boolean enabled = !mTrendCheckBox.isChecked();
        NotifierSwitchManager.getInstance(mActivity).setSwitch(TREND_SWITCH_KEY, enabled,
                new NotifierSwitchManager.Callback() {
                    @Override
                    public void onSuccess(boolean aBoolean) {
                        // Returns early if the fragment has no activity, so a late answer does not
                        // touch the view.
                        if (mFragment.getActivity() == null) {
                            return;
                        }
                        // Uses the value the callback passed in, which may differ from the one
                        // sent.
                        mTrendCheckBox.setChecked(aBoolean);
                    }

                    @Override
                    public void onError(int i, String string) {
                        if (mFragment.getActivity() == null) {
                            return;
                        }
                        // Shows the error string from the callback, throttled so that repeated
                        // taps do not stack toasts.
                        CustomToast.showThrottledShortText(mActivity, string);
                    }
                });
    }
}
