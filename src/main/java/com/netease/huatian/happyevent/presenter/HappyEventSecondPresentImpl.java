/*
 * Drives the second step of the event form by editing title, subtitle, description and photos in
 * the shared draft. Photos whose path starts with "http" are treated as remote, and all others as
 * local. The picker receives only the local ones, with a limit of 8 minus the remote count. Its
 * result replaces the local photos and keeps the remote ones. Saving runs loader 3, and the id it
 * returns is stored in the draft.
 */
package com.netease.huatian.happyevent.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.contract.HappyEventMvp;
import com.netease.huatian.happyevent.loader.HappyEventLoaderFactory;
import com.netease.huatian.happyevent.module.HappyEventInputModule;
import com.netease.huatian.jsonbean.HappyEventSaveBean;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.publish.pickphotos.PickPhotosPreviewFragment;

import java.util.ArrayList;
import java.util.List;

public class HappyEventSecondPresentImpl extends BaseLoaderPresent<JSONBase> implements HappyEventMvp.HappyEventSecondPresenter {
    private HappyEventMvp.HappyEventSecondView view;
    private HappyEventInputModule inputModule;
    private final String TAG = getClass().getName();

    public HappyEventSecondPresentImpl(Context context, LoaderManager loaderManager, HappyEventMvp.HappyEventSecondView view) {
        super(context, loaderManager);
        this.view = view;
        this.inputModule = HappyEventInputModule.getInstance();
    }

    /**
     * 获取远程图片或者本地图片
     * @param isRemote true 本地，false远程
     */
    private ArrayList<ImageBean> filterPhotos(boolean isRemote) {
        List<ImageBean> photoList = inputModule.getPhotoList();
        ArrayList<ImageBean> localPhoto = new ArrayList<>();
        if (photoList != null && !photoList.isEmpty()) {
            for (ImageBean imageBean : photoList) {
                String path = imageBean.getPath();
                if (path != null) {
                    if (isRemote && !path.startsWith("http")) {
                        localPhoto.add(imageBean);
                    } else if (!isRemote && (path.startsWith("http") || path.startsWith("https"))) {
                        localPhoto.add(imageBean);
                    }
                }
            }
        }
        return localPhoto;
    }

    /**
     * Counts only the photos with an "http" path; pickPhotos uses this to cap the picker.
     */
    private int countRemotePhotos() {
        return filterPhotos(false).size();
    }

    @Override
    public boolean isCanReplace() {
        return inputModule.isCanReplace();
    }

    @Override
    protected void onTaskStarted(int loaderId) {
        if (view != null) {
            view.onTaskStarted(loaderId);
        }
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        // Any save bean updates the draft id. Other results only reach the view.
        if (data instanceof HappyEventSaveBean) {
            inputModule.setEventId(((HappyEventSaveBean) data).getId());
        }
        if (view != null) {
            view.onTaskFinished(data);
        }
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        return HappyEventLoaderFactory.createLoader(context, id, args);
    }

    @Override
    public void setSubtitle(String title) {
        inputModule.setSubtitle(title);
    }

    @Override
    public void setTitle(String title) {
        inputModule.setTitle(title);
    }

    @Override
    public void setDescription(String description) {
        inputModule.setDescription(description);
    }

    @Override
    public void onPhotosPicked(Fragment fragment, Bundle data) {
        if (data == null) return;
        // The picker's selection replaces all local photos and is appended after the remote ones,
        // so order can change. For example, [local A, remote B] with picked [A, C] becomes [B, A,
        // C].
        ArrayList<ImageBean> imageBeans = (ArrayList<ImageBean>) data.getSerializable("choose_data_list");
        List<ImageBean> localPhoto = filterPhotos(false);
        if (imageBeans != null && imageBeans.size() > 0) {
            localPhoto.addAll(imageBeans);
        }
        inputModule.setPhotoList(localPhoto);
        view.updatePhotoPick(localPhoto);
    }

    @Override
    public void pickPhotos(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            Bundle bundle = new Bundle();
            // Only local photos are passed back so they appear as selected. With 3 remote photos,
            // up to 5 can be picked. 1002 is the request code the fragment receives with the
            // result.
            bundle.putSerializable("choose_data_list", filterPhotos(true));
            bundle.putInt("max_image_num", 8 - countRemotePhotos());
            Intent intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                    PickPhotosFragment.class.getName(), "FragmentHappyEventInputNext",
                    bundle, null, BaseFragmentActivity.class);
            fragment.startActivityForResult(intent, 1002);
        }
    }

    @Override
    public void removePhoto(int idx) {
        // The view is refreshed only when the index was valid and a photo was removed.
        if (inputModule.removePhoto(idx)) {
            view.updatePhotoPick(inputModule.getPhotoList());
        }
    }

    @Override
    public String getEventIntro() {
        return inputModule.getEventIntro();
    }

    @Override
    public ImageBean getPhoto(int position) {
        return inputModule.getPhoto(position);
    }

    @Override
    public List<ImageBean> getPhotoList() {
        return inputModule.getPhotoList();
    }

    @Override
    public String getTitle() {
        return inputModule.getTitle();
    }

    @Override
    public String getDescription() {
        return inputModule.getDescription();
    }

    @Override
    public void submitSave() {
        boolean hasNet = NetworkUtils.isNetworkAvailable(context);
        if (hasNet) {
            // Uses loader id 3, so its result reaches this presenter's onLoadFinished and not the
            // first step's ids.
            startLoader(null, 3);
        } else {
            CustomToast.showThrottledShortToast(context, R.string.network_err);
        }
    }

    @Override
    public void previewPhoto(Activity activity, int pos) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index", pos);
        // The preview shows every photo, remote and local, with choosing turned off. The same list
        // is also handed to PickPhotosPreviewFragment through its static setter.
        bundle.putInt("max_image_num", 8);
        bundle.putSerializable("choose_data_list", inputModule.getPhotoList());
        PickPhotosPreviewFragment.setImageListData(inputModule.getPhotoList());
        bundle.putBoolean("can_choose_data", false);
        Intent intent = SingleFragmentHelper.createIntentByName(activity, PickPhotosPreviewFragment.class.getName(),
                "PickPhotosPreviewFragment", bundle, null, BaseFragmentActivity.class);
        activity.startActivity(intent);
    }
}
