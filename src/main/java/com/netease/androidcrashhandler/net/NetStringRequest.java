/*
 * Builds a crash-reporting request whose parameters are a fixed set of project fields plus device
 * details, sends it through NetProxy, and passes the response body as text to the registered
 * callback. The constructor fills the parameters from NTCrashHunterKit's ParamsInfo, InitProxy and
 * DiProxy. call() hands the request to NetProxy, and onResponse turns the resulting NetResponse
 * into a code and string for NetCallbackImpl. onInterrupt only logs.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiProxy;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

public class NetStringRequest extends  NetRequest {
    public NetStringRequest() {
        super();

        // Any exception while gathering parameters is caught and logged, so construction never
        // fails; the request then carries whatever was put before the failure.
        try{
            ParamsInfo mCurrentParamsInfo = NTCrashHunterKit.getInstance().getParamsInfo();
            // With no ParamsInfo, none of the parameters are set here, including client_v, device
            // fields and branch.
            if(null != mCurrentParamsInfo){
                JSONObject mParamsJSONObject = mCurrentParamsInfo.getParams();
                if(null !=mParamsJSONObject && mParamsJSONObject.length() > 0){
                    Iterator<String> mIterator = mParamsJSONObject.keys();
                    while (mIterator.hasNext()){
                        String mKey = mIterator.next();
                        String mValue = mParamsJSONObject.optString(mKey) ;
                        // Only these six keys are copied from the shared params, and every value
                        // is read as a string through optString.
                        if(mKey.equals("project") || mKey.equals("appkey")
                        || mKey.equals("os_type") || mKey.equals("client_v") || mKey.equals("transid") || mKey.equals("channel")){
                            getParams().put(mKey,mValue);
                        }
                    }
                }
                // Overwrites any client_v copied above with versionName(versionCode), e.g. name
                // "1.2.0" and code 120 give "1.2.0(120)".
                getParams().put("client_v",InitProxy.getInstance().getVersionName() + "(" + InitProxy.getInstance().getVersionCode() + ")");

                // This inner try keeps a device-info failure from skipping the branch parameter
                // added after it.
                try {
                    JSONObject mDeviceInfo = DiProxy.getInstance().getDeviceInfo();

                    // Each device field is copied only if present. A channel here replaces the one
                    // taken from the shared params.
                    if (mDeviceInfo != null){
                        if (mDeviceInfo.has("model")){
                            getParams().put("model", mDeviceInfo.optString("model"));
                        }
                        if (mDeviceInfo.has("cpu")){
                            getParams().put("cpu", mDeviceInfo.optString("cpu"));
                        }
                        if (mDeviceInfo.has("gpu")){
                            getParams().put("gpu", mDeviceInfo.optString("gpu"));
                        }
                        if (mDeviceInfo.has("bundle_version")) {
                            getParams().put("bundle_version", mDeviceInfo.optString("bundle_version"));
                        }
                        if (mDeviceInfo.has("version_code")) {
                            getParams().put("version_code", mDeviceInfo.optString("version_code"));
                        }
                        if (mDeviceInfo.has("channel")) {
                            getParams().put("channel", mDeviceInfo.optString("channel"));
                        }
                        if (mDeviceInfo.has("crashhunter_version")) {
                            getParams().put("crashhunter_version", mDeviceInfo.optString("crashhunter_version"));
                        }
                        if (mDeviceInfo.has("system_version")) {
                            getParams().put("system_version", mDeviceInfo.optString("system_version"));
                        }
                        if (mDeviceInfo.has("base_version")) {
                            getParams().put("base_version", mDeviceInfo.optString("base_version"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("trace", "NetStringRequest [NetStringRequest] [mCurrentParamsInfo] Exception =" + e.toString());
                    e.toString();
                }
                getParams().put("branch", InitProxy.getInstance().getBranch());
            }
            LogUtils.d("trace", "NetStringRequest [NetStringRequest] [mCurrentParamsInfo] mParamsMap = " + getParams().toString());

        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("trace", "NetStringRequest [NetStringRequest] Exception = " + e.toString());
        }
    }

    @Override
    public void onResponse(NetResponse response) {
        LogUtils.d("trace", "NetStringRequest [onResponseHandle]");
        // Stays empty unless the body is read fully. A null stream, bad encoding or IO error still
        // reports the response code, with "" as the result.
        String result = "";

        NetCallbackImpl callback = getCallback();
        if (response != null) {
            int code = response.getCode();
            LogUtils.d("trace", "NetStringRequest [onResponseHandle] code=" + code);
            InputStream inputs = response.getInputStream();
            if (inputs != null) {
                try {
                    InputStreamReader in = new InputStreamReader(inputs, "utf-8");

                    BufferedReader bufferReader = new BufferedReader(in);
                    StringBuilder resultBuffer = new StringBuilder();
                    String tempString = null;
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // line, e.g. "a\nb" becomes "ab".
                    while ((tempString = bufferReader.readLine()) != null) {
                        resultBuffer.append(tempString);
                    }
                    result = resultBuffer.toString();
                    LogUtils.d("trace", "NetStringRequest [onResponseHandle] 请求结果=" + result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.d("trace", "NetStringRequest [onResponseHandle] param error");
            }
            if (callback != null) {
                callback.onResult(code, result);
            }
        } else {
            // A missing response is reported as code -2 with the text "EXCEPTION_ERROR" rather
            // than a server code.
            if (callback != null) {
                callback.onResult(-2, "EXCEPTION_ERROR");
            }
        }
    }

    @Override
    public void onInterrupt(String message, Object users) {
        LogUtils.d("trace", "NetStringRequest [onInterruptHandle]");
    }

    @Override
    public Integer call() throws Exception {
        LogUtils.d("trace", "NetStringRequest [call]");
        NetProxy.getInstance().sendRequest(this);
        return 1;
    }
}
