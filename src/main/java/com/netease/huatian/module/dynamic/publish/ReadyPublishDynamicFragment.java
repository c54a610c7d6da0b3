/*
 * Acts as a screen with no content of its own that launches the photo picker and then the
 * publish-content screen, and turns their outcome into this activity's result. On first creation
 * it starts the picker, capped at nine images. When the picker returns code 102 with a chosen
 * media list, the picker's whole result bundle is handed on to the publish screen. When the
 * publish screen returns, the activity finishes with RESULT_OK only if that screen answered 3001.
 * Callers enter through startForResult.
 */
package com.netease.huatian.module.dynamic.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;

/**
 * Description: 发布动态页面
 *
 */
public class ReadyPublishDynamicFragment extends BaseFragment {
    /**
     * Request codes that tell the picker's result apart from the publish screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_PICK_PHOTOS = 1;
    public static final int REQUEST_DYNAMIC_LIST_REFRESH = 2;

    /**
     * Hosts this fragment in a BaseFragmentActivity with no arguments. The final RESULT_OK or
     * RESULT_CANCELED is delivered to the caller's onActivityResult under requestCode.
     */
    public static void startForResult(BaseFragment that, int requestCode) {
        Intent intent = SingleFragmentHelper.createIntentByName(
                that.getActivity(),
                ReadyPublishDynamicFragment.class.getName(),
                ReadyPublishDynamicFragment.class.getSimpleName(), null,
                null, BaseFragmentActivity.class);
        that.startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View contentView) {

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_PHOTOS:
                // 102 is the picker's success code; any other code, or missing data, cancels and
                // closes the whole flow.
                if (resultCode == 102 && data != null) {
                    Bundle bundle = data.getExtras();
                    Object localMedias = bundle.getSerializable("choose_data_list");
                    if (localMedias != null) {
                        // The picker's bundle is passed on as is, so the publish screen receives
                        // the same "choose_data_list" extra.
                        Intent intent = SingleFragmentHelper.createIntentByName(
                                getActivity(),
                                PublishContentFragment.class.getName(),
                                PublishContentFragment.class.getSimpleName(), bundle,
                                null, BaseFragmentActivity.class);
                        startActivityForResult(intent, REQUEST_DYNAMIC_LIST_REFRESH);
                    }
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                break;
            case REQUEST_DYNAMIC_LIST_REFRESH:
                // Example: the publish screen returns 3001, so the caller receives RESULT_OK; any
                // other code, including a back press, gives RESULT_CANCELED.
                getActivity().setResult(
                        resultCode==3001 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
        }


    }

    /**
     * This fragment has no view of its own, so the photo picker is launched as soon as it is
     * first created. The picker is capped at nine images.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the fragment is being recreated and the picker was already
        // started, so launching it again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = new Bundle();
        //最多包含9张图片
        bundle.putInt("max_image_num", 9);
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                PickPhotosFragment.class.getName(), PickPhotosFragment.class.getSimpleName(), bundle, null, BaseFragmentActivity.class);
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }
}
