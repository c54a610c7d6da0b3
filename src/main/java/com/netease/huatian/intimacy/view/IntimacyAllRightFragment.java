/*
 * Screen that shows a fixed layout under a title from a string resource. It is opened through the
 * intent built by getStartFragmentIntent.
 */
package com.netease.huatian.intimacy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;

public class IntimacyAllRightFragment extends BaseFragment {

    /**
     * Builds an intent that starts BaseFragmentActivity hosting this fragment by class name, with
     * no extra arguments.
     */
    public static Intent getStartFragmentIntent(Context context) {
        Intent intent = SingleFragmentHelper.createIntentByName(context, IntimacyAllRightFragment.class.getName(),
                "IntimacyAllRightFragment", null, null, BaseFragmentActivity.class);
        return intent;
    }

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.intimacy_all_right_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        // Only the action bar title is set; the layout needs no binding.
        getActionBarHelper().setTitle(getString(R.string.intimacy_all_right));
    }
}
