/*
 * Supplies fragment_real_verify as the content layout of a StateFragment and adds no behaviour of
 * its own.
 */
package com.netease.huatian.module.profile.realphoto;

import com.netease.huatian.R;
import com.netease.huatian.widget.fragment.StateFragment;

public class RealVerifyFragment extends StateFragment {
    @Override
    public int getContentLayout() {
        return R.layout.fragment_real_verify;
    }
}
