/*
 * Presenter for identity verification and for fetching the ID-card example image. verifyIdAuth
 * checks that the name, ID number and both photo paths are non-empty, then calls uploadIdAuth.
 * That sends the name, ID number, privacy flag and credit flag through a NetApi request. The
 * request's onPreExecute first uploads the front and back photos and adds the returned object
 * names as parameters. The view comes from setView and is used without a null check, so setView
 * has to be called before any other method.
 */
package com.netease.huatian.module.profile.presenter;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.contract.IdAuthContract;
import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class IdAuthPresenterImpl implements IdAuthContract.Presenter {
	private IdAuthContract.View view;

    private void uploadIdAuth(String realName, String idCardNumber,String frontIdCardPhoto,String backIdCardPhoto,final boolean verifyZmCredit) {
		// Without a network the request is never built and the loading view is never shown.
		if (!NetworkUtils.isNetworkAvailable()) {
			view.showMessage(R.string.network_err);
			return;
		}
		view.showLoadingView(true);
		// Error handling hides the loading view and prefers the server's error message, falling
		// back to a generic string when it is empty.
		NetApi<IdAuthResult> netApi = new NetApi<IdAuthResult>() {
			@Override
			protected boolean onError(NetException e) {
				view.showLoadingView(false);
				if (TextUtils.isEmpty(e.getApiErrorMessage())) {
					view.showMessage(R.string.user_info_failed1);
				} else {
					view.showMessage(e.getApiErrorMessage());
				}
				return true;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The photos are uploaded in onPreExecute, so their object names are added just
				// before the request runs. A missing or empty objectName for the front photo
				// cancels the request before the back photo is uploaded.
				ImageUploader imageUploader = new ImageUploader(AppUtil.getApplication(), null);
				HashMap<String, Object> rt = imageUploader.uploadImagesType2(frontIdCardPhoto);
				String objectName = Utils.getStringValue(rt, "objectName");

				if (objectName != null && objectName.length() != 0) {
					addParam("frontIdCardPhoto", objectName);
				} else {
					cancel();
					view.showMessage(R.string.user_info_failed1);
					return;
				}

				// A fresh uploader is used for the back photo; a failure here also cancels the
				// whole request.
				imageUploader = new ImageUploader(AppUtil.getApplication(), null);
				rt = imageUploader.uploadImagesType2(backIdCardPhoto);
				objectName = Utils.getStringValue(rt, "objectName");

				if (objectName != null && objectName.length() != 0) {
					addParam("backIdCardPhoto", objectName);
				} else {
					view.showMessage(R.string.user_info_failed1);
					cancel();
					return;
				}
			}

			@Override
			protected void onSuccess(IdAuthResult t) {
				view.showLoadingView(false);
				view.showUploadSuccess(verifyZmCredit,t);
			}
		};
		// Text fields are set now, while the two photo parameters are appended later in
		// onPreExecute.
		netApi.setUrl(ApiUrls.ID_AUTH_URL);
		netApi.addParam("realName", realName);
		netApi.addParam("idCard", idCardNumber);
        netApi.addParam("privacyConfirm",1);
		// The credit flag is sent as the string "1" or "0" and is handed back unchanged to
		// showUploadSuccess.
		netApi.addParam("verifyZmCredit", verifyZmCredit?"1":"0");
		netApi.get();
		Net.executeAsync(netApi);
	}

	@Override
	public void setView(IdAuthContract.View view) {
		this.view = view;
	}
	
	@Override
	public void destroy() {
		
	}

    @Override
    public void loadIdExample() {
        // On an unsuccessful response or an error, the view still gets onGetExample, with null,
        // after a toast.
        HTRetrofitApi.getService().getIdCardTemplate()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<IDExampleBean>(){

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(IDExampleBean bean) {
                        if(bean.isSuccess()){
                            view.onGetExample(bean);
                        }else{
                            ToastUtils.showApiErrorToast(AppUtil.getApplication(),bean);
                            view.onGetExample(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.showShortToast(R.string.common_error);
                        view.onGetExample(null);
                    }
                });
    }

    @Override
	public void verifyIdAuth(String name, String idCardNumber, String frontIdCard,String backIdCard) {
		// Every input is checked with AssertUtils before any network work starts.
		AssertUtils.checkWithMessage(!TextUtils.isEmpty(name),"name is empty");
		AssertUtils.checkWithMessage(!TextUtils.isEmpty(idCardNumber),"idCardNumber is empty");
		AssertUtils.checkWithMessage(!TextUtils.isEmpty(frontIdCard),"frontIdCard is empty");
		AssertUtils.checkWithMessage(!TextUtils.isEmpty(backIdCard),"backIdCard is empty");
        // Whether credit info is also verified is decided by the view at call time.
        uploadIdAuth(name, idCardNumber,frontIdCard,backIdCard,view.needAuthCreditInfo());
	}

}
