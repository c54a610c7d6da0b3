/*
 * Relies on the base class to build the content once, on first show. The check box fields stay
 * null until then. Each tap on a row is mapped to that row's box, and the box is flipped only if
 * the intercepter returns true or none was given. Both show methods just call showWithAnimation.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;

/**
 * Filter popup of the trend lists: high credit only, same city only, opposite sex only. Each row
 * toggles its check box, but only after the intercepter agrees to the change.
 */
public class CreditSelectPopWindow extends BaseCornerPopWindow implements View.OnClickListener {

    /**
     * Asked before a row changes. willChange is the state the row would take; returning false
     * keeps the row as it is.
     */
    public interface ICreditWillChangeIntercepter {
        /**
         * viewId is the id of the tapped row container, such as R.id.high_credit_container, not
         * the id of the check box.
         */
        boolean onCreditWillChange(int viewId, boolean willChange);
    }

    private final Activity mActivity;
    private final BaseFragment mFragment;
    private final ICreditWillChangeIntercepter mIntercepter;
    private CheckBox mHighCreditCb;
    private CheckBox mSameCityCb;
    private CheckBox mOppositeSexCb;

    public CreditSelectPopWindow(Activity activity, BaseFragment fragment,
                                 ICreditWillChangeIntercepter intercepter) {
        super(activity);
        mActivity = activity;
        mFragment = fragment;
        mIntercepter = intercepter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent because the popup window holds the view. The boxes are looked
        // up here, so they exist only after the first show.
        View root = inflater.inflate(R.layout.credit_select_pop_window, null);
        mHighCreditCb = (CheckBox) root.findViewById(R.id.high_credit_cb);
        mSameCityCb = (CheckBox) root.findViewById(R.id.same_city_cb);
        mOppositeSexCb = (CheckBox) root.findViewById(R.id.opposite_sex_cb);
        // Listeners go on the whole row containers, so a tap anywhere on a row reaches onClick.
        root.findViewById(R.id.high_credit_container).setOnClickListener(this);
        root.findViewById(R.id.same_city_container).setOnClickListener(this);
        root.findViewById(R.id.opposite_sex_container).setOnClickListener(this);
        return root;
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        showWithAnimation(anchor, xOffset, yOffset);
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showWithAnimation(anchor, xOffset, yOffset);
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox;
        int id = v.getId();
        if (id == R.id.high_credit_container) {
            checkBox = mHighCreditCb;
        } else if (id == R.id.same_city_container) {
            checkBox = mSameCityCb;
        } else if (id == R.id.opposite_sex_container) {
            checkBox = mOppositeSexCb;
        } else {
            return;
        }
        // The state the row would take: a checked box gives false, which is what the intercepter
        // receives.
        boolean willChange = !checkBox.isChecked();
        // A null intercepter lets every toggle through. A false answer leaves the box untouched.
        if (mIntercepter == null || mIntercepter.onCreditWillChange(id, willChange)) {
            checkBox.setChecked(willChange);
        }
    }
}
