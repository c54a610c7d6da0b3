/*
 * Declares the profile-detail screen's view callbacks for a loaded page and for an edited item;
 * its presenter adds nothing beyond the shared IPresenter.
 */
package com.netease.huatian.module.profile.contract;

import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.welcome.ProfileItemListAdapter;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface ProfileDetailContract {
    interface View extends IView {

        /**
         * The page info and the adapter rows arrive together in one call.
         */
        void onProfileLoaded(boolean isRefresh ,JSONUserPageInfo jsonUserPageInfo ,List<ProfileItemListAdapter.DataBean> dataBeans);

        void onItemUpdated(boolean result ,ProfileItem profileItem, String uid, boolean isMe, int type);

    }

    interface Presenter extends IPresenter<View>{
    }

}
