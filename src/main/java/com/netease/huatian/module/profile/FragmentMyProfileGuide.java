/*
 * Shows a one-time guide for the "my profile" page. The static factory reads a preference flag
 * that defaults to true and returns an instance only while it is set. onCreateView clears the flag
 * as soon as the view is built, so later calls to the factory return null. A tap anywhere on the
 * root view pops the back stack to dismiss the guide.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.sp.PrefHelper;

/**
 * 我 页面用户引导页面
 */
public class FragmentMyProfileGuide extends Fragment {

    /**
     * Returns null once the guide has been shown, so callers must check the result before adding
     * it.
     */
    public static FragmentMyProfileGuide newInstanceIfFirstVisit(Context context) {
        // 判断是否第一次进
        boolean isFirst = PrefHelper.getBoolean2("pref_key_is_first_my_profile", true);

        if(isFirst) {
            FragmentMyProfileGuide instance = new FragmentMyProfileGuide();
            return instance;
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_my_profile_guide, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal relies on the guide having been added with a back-stack entry.
                getFragmentManager().popBackStack();
            }
        });

        // 以后每次进入，都检测一次是否显示引导页面
        PrefHelper.putBoolean3("pref_key_is_first_my_profile", false);

        return view;
    }
}
