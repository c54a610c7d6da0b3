/*
 * Submits a house or car certification. It first checks the network and the required image paths,
 * then builds a NetApi request whose callbacks upload the images, add the switch and content
 * parameters, and report back to the view. The view reference is shared with these asynchronous
 * callbacks and is set to null by onDestroy, so the callbacks check it before each use.
 * onViewStart is called before the request runs. certType and privacy are added before execution,
 * while the photo names and switch parameters are added inside the callbacks.
 */
package com.netease.huatian.module.profile.verify.present;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.profile.verify.present.RequestBeanManager.SwitchContentBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class HouseCarModule extends BaseMVPMoudle implements HouseCarMVP.HouseCarPresent {

    private HouseCarMVP.HouseCarView view;

    public HouseCarModule(Context context, HouseCarMVP.HouseCarView view) {
        super(context);
        this.view = view;
    }

    /**
     * Builds a parameter name from a switch type; for example, type 3 gives "switch3".
     */
    private String switchKey(int index) {
        return "switch" + index;
    }

    /**
     * Builds the matching content parameter name; for example, type 3 gives "content3".
     */
    private String contentKey(int index) {
        return "content" + index;
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void submitCertification(final int certType, final List<SwitchContentBean> switchContents, int uploadPic, final String imagePath1,
                                    final String imagePath2) {

        // Without a network connection, the method only shows a tip and starts no request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if(null != view){
                view.showTips(R.string.net_err);
            }
            return;
        }

        // The first image is required for every certType.
        if (TextUtils.isEmpty(imagePath1)) {
            view.showTips(R.string.certification_pic_tips);
            return;
        }
        // Types 1 and 2 also need a second image, which matches the types for which
        // BaseVerifyFragment creates the second card view.
        if ((certType == 2 || certType == 1) && TextUtils.isEmpty(imagePath2)) {
            view.showTips(R.string.certification_pic_tips);
            return;
        }

        if(view != null){
            view.onViewStart();
        }
        NetApi api = new NetApi<JSONBase>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                if(view != null){
                    view.onViewFinish(false);
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.onViewFinish(false);
                    if (e != null && !TextUtils.isEmpty(e.getApiErrorMessage())) {
                        view.showTips(e.getApiErrorMessage());
                    } else {
                        view.showTips(R.string.base_loading_failed);
                    }
                }
                // Returns true whether or not a view is attached.
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Each bean adds switch<type> = position, and adds content<type> only when its
                // content is non-empty. For example, type 2 with position 1 and empty content adds
                // only switch2=1.
                if (switchContents != null && !switchContents.isEmpty()) {

                    for (SwitchContentBean b : switchContents) {
                        addParam(switchKey(b.type), b.position);
                        if (!TextUtils.isEmpty(b.getContent())) {
                            addParam(contentKey(b.type), b.getContent());
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!TextUtils.isEmpty(imagePath1)) {
                    // The upload result map is read straight away, and its objectName becomes the
                    // certPhoto1 parameter.
                    HashMap<String, Object> temp = new ImageUploader(AppUtil.getApplication(), null).uploadImagesType2(imagePath1);
                    String objectName = Utils.getStringValue(temp, "objectName");

                    // A missing or empty objectName cancels the request and shows a tip. The
                    // return also skips the second upload.
                    if (objectName == null || objectName.length() == 0) {
                        cancel();
                        if (view != null) {
                            view.showTips(R.string.user_info_failed1);
                        }
                        return;
                    }
                    addParam("certPhoto1", objectName);
                }


                if (!TextUtils.isEmpty(imagePath2)) {
                    HashMap<String, Object> temp1 = new ImageUploader(AppUtil.getApplication(), null).uploadImagesType2(imagePath2);
                    String objectName1 = Utils.getStringValue(temp1, "objectName");

                    // The second image follows the same rule: with no objectName, the request is
                    // cancelled and certPhoto2 is never added.
                    if (objectName1 == null || objectName1.length() == 0) {
                        if (view != null) {
                            view.showTips(R.string.user_info_failed1);
                        }
                        cancel();
                        return;
                    }
                    addParam("certPhoto2", objectName1);
                }
            }

            @Override
            protected void onSuccess(JSONBase t) {

                if(view != null){
                    view.onViewFinish(t.isSuccess());
                    // The server message is shown whenever it is non-empty, whether or not
                    // isSuccess is true.
                    if (!TextUtils.isEmpty(t.apiErrorMessage)) {
                        view.showTips(t.apiErrorMessage);
                    }
                }
            }
        };
        // These parameters are added before execution, while certPhoto1, certPhoto2 and the switch
        // parameters are added from the callbacks.
        api.setUrl(ApiUrls.SUBMIT_CERTIFICATION);
        api.addParam("certType", certType);
        api.addParam("privacy", uploadPic);
        api.get();
        Net.executeAsync(api);
    }
}
