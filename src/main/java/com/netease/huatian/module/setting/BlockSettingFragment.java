/*
 * Block settings screen whose controls are built and managed by MessageFilterWithPeach.
 * onCreateViewNR inflates the layout and calls initViews, which creates the helper and binds it to
 * the root view. onViewCreated then sets the title and observes the user's page info. Each update
 * is passed to the helper through changeFriendsCondition.
 */
package com.netease.huatian.module.setting;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.view.MessageFilterWithPeach;
import com.netease.huatian.module.profile.info.UserInfoManager;

public class BlockSettingFragment extends BaseJsonLoaderFragment {
    private MessageFilterWithPeach messageSettingFilterHelper;
    @Override
    public View onCreateViewNR(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.block_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.block_setting));
        UserInfoManager.getManager().observeUserPageInfo(this, (info)-> {
            // Updates that arrive while the helper is still null are skipped.
            if (messageSettingFilterHelper != null) {
                messageSettingFilterHelper.changeFriendsCondition(info);
            }
        });
    }

    @Override
    public void initViews(final View rootView) {
        messageSettingFilterHelper = new MessageFilterWithPeach(getActivity(), this);
        messageSettingFilterHelper.initViews(rootView);
    }


    /**
     * Applies a background by position, with -1 for top, 1 for bottom and any other value for
     * middle, and returns the container.
     */
    private View updateItem(View rootView, int id, int nameId, int position, boolean checked) {
        View viewContainer = rootView.findViewById(id);

        if (position == -1) {
            viewContainer.setBackgroundResource(R.drawable.top_item_bg);
        } else if (position == 1) {
            viewContainer.setBackgroundResource(R.drawable.bottom_item_bg);
        } else {
            viewContainer.setBackgroundResource(R.drawable.middle_item_bg);
        }
        return viewContainer;
    }
}
