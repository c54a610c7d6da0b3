/*
 * Backs the email login screen by building address suggestions from a string-array resource and by
 * sending the login request. login marks the global login type as email and sets the caller's
 * NetApi to POST to the mail login endpoint. It then copies in the parameters from
 * buildLoginParams, which RSA-encrypts and Base64-encodes the user name and password, and enqueues
 * the request. The response reaches the caller's NetApi hooks, and recordLoginResult reports
 * success or failure as a user event afterwards.
 */
package com.netease.huatian.module.sso.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.huatian.R;
import com.netease.huatian.base.mvp.BaseModel;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.module.profile.info.GlobalLoginInfo;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.MailLoginContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MailLoginModel extends BaseModel implements MailLoginContract.Model {

    private Context context;
    /**
     * Suffixes are loaded once in the constructor. Once an @ has been typed, a suffix is offered
     * only if it starts with the typed text from the @ onward, including the @ itself.
     */
    private String[] autoFillEmails;

    public MailLoginModel(Context context) {
        this.context = context;
        autoFillEmails = context.getResources().getStringArray(R.array.auto_fill_email);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public List<String> getEmailSuggestions(String account) {
        // For example, "bob" gets every suffix appended. For "bob@a", only suffixes starting with
        // "@a" are kept, each joined to "bob". An account whose @ is at index 0 fails the atIndex
        // > 0 test, so it is treated as having no @ and gets every suffix appended.
        List<String> emails = new ArrayList<>();
        //包含@，进行了匹配
        String subAccount = null;
        int atIndex = account.indexOf("@");
        if(atIndex > 0){
            subAccount = account.substring(atIndex);
        }
        for(String s : autoFillEmails){
            if(subAccount == null){
                emails.add(account + s);
            }else{
                if(s.startsWith(subAccount)){
                    emails.add(account.substring(0, atIndex) + s);
                }
            }
        }
        return emails;
    }

    // RSA公钥加密后做Base64编码
    private static String encryptParam(String param) {
        // A null or empty input returns an empty string instead of ciphertext, and so does an
        // encryption that returns null. The caller sends that empty value as the parameter.
        if(TextUtils.isEmpty(param)){
            return "";
        }
        Log.i("MailLoginModel", "method->encodeParams");
        byte[] contentByte = RsaUtil.encrypt(param.getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnEKB4xIxVIIG6lj9i5Rk0gxp5mHvnG66Z4rXU0O6+ODyu7RXfJibtHBhusxquk4z43fAyPATK4Jwazu4eqAF9eno61pqGdDxU6aMOoazaGq+MO1p/jTAWilYB8NAdjPSBiqFk3ipy9j0YPdawCVpOkOx6xo/qu5PA010ToqrEHQIDAQAB");
        if (contentByte != null) {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output. The encoded
            // text is sent without trimming them.
            byte[] resultByte = Base64.encode(contentByte, 0);
            String result = new String(resultByte);
            return result;
        } else {
            Log.e("MailLoginModel", "method->encodeParams,contentByte is null");
            return "";
        }
    }

    private List<NameValuePair> buildLoginParams(String name, String password) {
        List<NameValuePair> params = new ArrayList<>();

        // Only the user name and password are encrypted. The other fields go in plain, and the
        // device id is appended by a separate call after HttpUtils.addParams returns.
        String finalName = encryptParam(name);
        String finalPassword = encryptParam(password);
        params = HttpUtils.addParams(params, new String[]{
                "clientId", "clientSecret", "userName", "password", "grantType", "origin", "oauth1Flag"
        }, new String[]{
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                finalName, finalPassword, "password", "android", "oauth1"
        });
        params.add(new BasicNameValuePair("htDeviceId", SystemUtils.getDeviceId(context)));
        return params;
    }

    @Override
    public void login(String name, String password, NetApi<SSOBean> callback) {
        // The global login type is set to email before the request is sent, whatever its outcome.
        GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.EMAIL);
        callback.setUrl(ApiUrls.MAIL_LOGIN);
        // Method and URL are set on the caller's NetApi before its parameters are copied in, and
        // the object is only enqueued once all three are in place.
        callback.post();
        List<NameValuePair> nameValuePairs = buildLoginParams(name, password);
        for(NameValuePair nameValuePair : nameValuePairs){
            callback.addParam(nameValuePair.getName(), nameValuePair.getValue());
        }
        Net.enqueue(callback);

        // This event is reported on every attempt, right after enqueueing and before any response.
        // recordLoginResult reports the outcome separately.
        SimpleStatics.reportUserEvent(context, "register", "passport");
    }

    @Override
    public void recordLoginResult(boolean success) {
        if(success){
            SimpleStatics.reportUserEvent(context, "register", "passport_success");
        }else{
            SimpleStatics.reportUserEvent(context, "register", "passport_fail");
        }
    }
}
