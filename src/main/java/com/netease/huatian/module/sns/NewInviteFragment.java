/*
 * Shows the invite page: it loads the user's invite count and share URL from the server, lets the
 * user share that URL through a share dialog, and after a share result comes back through a
 * message callback, asks the server whether the share earned a reward. Loading runs through two
 * loader ids. GET_INVITE_INFO fills the count and, through saveShareBean, builds mShareContent,
 * which showShareDialog needs before it can open. A preference entry under SHARE_MESSAGE_TAG marks
 * shares started here, so onShareResult reacts only to those. All server errors go through one
 * path that shows either a forbidden dialog or a toast.
 */
package com.netease.huatian.module.sns;

import android.content.Context;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInviteBean;
import com.netease.huatian.jsonbean.JSONInviteStatus;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.share.DefaultShareAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.XSocailCopyShareView;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.ForegroundTracker;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.view.ActivityRuleDialog;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.wxapi.WXEntryActivity;
import com.netease.huatian.yxapi.YXEntryActivity;
import com.netease.huatian.common.utils.sp.PrefHelper;

import java.util.List;
import com.netease.huatian.base.Env;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.UrlRouter;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;

public class NewInviteFragment extends BaseJsonLoaderFragment {
    /**
     * One color span instance, applied to both headline texts below.
     */
    private ForegroundColorSpan mDesFcs;
    private TextView mInviteOne;
    private TextView mInviteTen;
    public final static String SHARE_MESSAGE_TAG = "share_message_tag";
    public final static String INVITE_SHARE_MESSAGE_TAG = "invite_share_message_tag";
    private TextView mInviteDes;
    /**
     * Holds the URL from the last invite-info response. It stays empty until that response
     * arrives, and showActivityRule does nothing while it is empty.
     */
    private String mInviteCode = "";
    /**
     * Loader ids; onCreateLoader and onLoadFinished both branch on them.
     */
    private final int GET_INVITE_INFO = 0;
    private TextView mInviteNumberTv;
    private Button mSendBt;
    private CustomProgressDialog mProgressDialog;
    private final int GET_INVITE_CHECK_STATUS = 1;
    private CustomDialog mShareDialog;
    private ActivityRuleDialog mActivityRuleDialog;
    private ShareContent mShareContent;
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_share_new_invite, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
    }

    @Override
    public void initViews(final View view) {
        // Hides the shared action bar, since this layout has its own back and share buttons.
        getActionBarHelper().getRootView().setVisibility(View.GONE);
        mDesFcs = new ForegroundColorSpan(getResources().getColor(R.color.invite_mark));
        mInviteOne = (TextView) view.findViewById(R.id.mInviteOne);
        String inviteOne = mInviteOne.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(inviteOne);
        // Colors the last four characters of the layout text, so that text must be at least four
        // characters long or setSpan throws.
        style.setSpan(mDesFcs,inviteOne.length()-4,inviteOne.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mInviteOne.setText(style);

        mInviteTen = (TextView) view.findViewById(R.id.mInviteTen);
        String inviteTen = mInviteTen.getText().toString();
        SpannableStringBuilder style2 = new SpannableStringBuilder(inviteTen);
        // The same is done for the last ten characters of the second headline, which must
        // therefore be at least ten characters long.
        style2.setSpan(mDesFcs,inviteTen.length()-10,inviteTen.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mInviteTen.setText(style2);

        TextView cooperationTv  = (TextView) view.findViewById(R.id.cooperation_tv);
        TextView inviteRuleTv = (TextView) view.findViewById(R.id.invite_rule_tv);
        View inviteShareBt = view.findViewById(R.id.invite_share_iv);
        View inviteBackBt = view.findViewById(R.id.invite_back_iv);
        mInviteNumberTv = (TextView) view.findViewById(R.id.invite_number_tv);
        mSendBt = (Button) view.findViewById(R.id.invite_code_send_bt);
        mSendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button reports an analytics anchor; the top share icon opens the same
                // dialog without one.
                AnchorUtil.report(getActivity(), "invite", "share_invite");
                showShareDialog();
            }
        });


        inviteBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        inviteShareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        inviteRuleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mInviteCode at click time, so the rule dialog appears only after invite
                // info has loaded.
                showActivityRule(mInviteCode);
            }
        });


        SpannableStringBuilder cooperationStyle = new SpannableStringBuilder(cooperationTv.getText().toString());
        // Colors the fixed character range 15 to 20, so the text must be at least 21 characters
        // long.
        cooperationStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cooperation_invite_mark)), 15,21,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        cooperationTv.setText(cooperationStyle);
        cooperationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The will_finish flag is passed as an argument to the routed page. If the router
                // returns a null intent, nothing opens.
                args.putBoolean("will_finish", true);
                Intent intent = UrlRouter.buildIntent(getActivity(),
                        ApiUrls.INVITE_PAGE, true,
                        "InviteFragment", args);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        YXEntryActivity.register(this);
        WXEntryActivity.register(this);
        getInviteInfor();
    }

    private void getInviteInfor() {
        // Without a network, only a toast shows: no loader starts, and mShareContent keeps
        // whatever value it had.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            startLoader(GET_INVITE_INFO, null);
            // The progress dialog cannot be cancelled, so it stays on screen until onLoadFinished
            // dismisses it.
            showProgressDialog();
        }else {
            ToastUtils.showToast(getActivity(), R.string.network_err);
        }

    }

    /**
     * Delivered on the main thread for message id 1009, carrying the share platform and an integer
     * result code.
     */
    @SFIntegerMessage(messageId = 1009, thread = ThreadId.MainThread)
    public void onShareResult(XShareType type, int success) {
        // Acts only when the stored tag equals the invite tag that the share dialog's item click
        // wrote. It then clears the tag, so a later share started elsewhere is not handled here.
        if(INVITE_SHARE_MESSAGE_TAG.equals(PrefHelper.getString2(SHARE_MESSAGE_TAG, ""))){
            PrefHelper.putString3(SHARE_MESSAGE_TAG,"");
            com.nostra13.universalimageloader.utils.L.d(TAG, "onShareResult shareType: " + type.name() + " success: " + success);
            // A code of 0 starts the status check, -2 shows a cancel toast, and any other code
            // shows a failure toast. The status check runs without a progress dialog.
            if (success == 0) {
                startLoader(GET_INVITE_CHECK_STATUS, null);
            } else if (success == -2) {
                ToastUtils.showToast(getActivity(), R.string.toast_share_cancel);
            } else {
                ToastUtils.showToast(getActivity(), R.string.toast_share_fail);
            }
        }
    }


    private void showProgressDialog() {
        // Built once and not cancellable by back press or outside touch; later calls only show it
        // again.
        if(mProgressDialog == null){
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog(){
        // Does nothing if the dialog was never created or is already hidden, so every branch of
        // onLoadFinished can call it.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown id, so such an id gets no loader.
        BaseAsyncTaskLoader<JSONBase> loader = null;
        switch (id) {
            case GET_INVITE_INFO:
                loader = new GetInviteInfo(getActivity());
                break;
            case GET_INVITE_CHECK_STATUS:
                loader = new GetInviteCheckShareStatus(getActivity());
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        // A null result dismisses the progress dialog without showing any message.
        if(data == null){
            dismissProgressDialog();
            return;
        }
        //处理返回码和返回信息
        int code = NumberUtils.parseInt(data.code, 0);
        // On failure, the code is parsed from data.code with 0 as the fallback, and parseErrorCode
        // chooses between a dialog and a toast.
        if (!data.isSuccess()) {
            dismissProgressDialog();
            parseErrorCode(code, data.apiErrorMessage);
            return;
        }

        switch (loader.getId()){
            case GET_INVITE_INFO :
                // A response of another type is ignored, but the progress dialog is still
                // dismissed.
                if (data instanceof JSONInviteBean ){
                    JSONInviteBean json = (JSONInviteBean)data;
                    handleInviteInfoResult(json);
                }
                dismissProgressDialog();

                break;
            case GET_INVITE_CHECK_STATUS :
                if(data instanceof JSONInviteStatus){
                    JSONInviteStatus jsonInviStatus = (JSONInviteStatus)data;
                    handleInviteStatusResult(jsonInviStatus);
                }else{
                    // A status response of an unexpected type is treated as a failed share.
                    ToastUtils.showMessage(getActivity(), R.string.share_failed);
                }
                break;
            default:
                break;
        }

    }

    private void parseErrorCode(int errCode,String errMsg) {
        // Code 565 and any code ForbidenUtil recognizes open the forbidden dialog, which requires
        // the host activity to be a BaseFragmentActivity. All other codes toast the server's
        // message.
        if (errCode == 565
                || ForbidenUtil.isForbidenCode(errCode)) {
            ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
        }else{
            ToastUtils.showToast(getActivity(), errMsg);
        }

    }

    private void handleInviteStatusResult(JSONInviteStatus json) {
        if(json != null){
            // Share code 1 plays a sound at volume 0.3. When at least two messages came back, it
            // also shows the first two joined by a newline in a task-complete dialog; for example,
            // ["a","b"] becomes "a\nb". With fewer messages, only the sound plays.
            if(json.getShareCode() == 1){
                Utils.playSound(getActivity(),R.raw.get_icon_sound, 0.3f);
                List<String> messages = json.getMessage();
                if (messages != null && messages.size() >= 2) {
                    String message = messages.get(0) + "\n" + messages.get(1);
                    ProfileTaskHelper.showTaskCompleteDialog(getActivity(),message, true);
                }

            }else if(json.getShareCode() == 2){
                // Share code 2 toasts the first message if there is one. Every other code toasts
                // the generic success string.
                List<String> messages = json.getMessage();
                if (messages != null && messages.size() > 0) {
                    ToastUtils.showMessage(getActivity(), messages.get(0));
                }
            }else{
                ToastUtils.showMessage(getActivity(),R.string.share_succees);
            }
        }
    }

    /**
     * Loader for the post-share status check. It keeps the context so loadInBackground can call
     * ProfileDataApi.
     */
    public static class GetInviteCheckShareStatus extends BaseAsyncTaskLoader {

        Context context;

        public GetInviteCheckShareStatus(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Object loadInBackground() {
            return getShareStatus();
        }

        public JSONBase getShareStatus() {
            return ProfileDataApi.getInviteStatus(context);
        }
    }


    private void handleInviteInfoResult(JSONInviteBean json) {
        // The count is shown as a plain number and the response's URL becomes mInviteCode. The
        // share content is then rebuilt from that URL.
        int inviteNumber = json.getInvitedCount();
        mInviteNumberTv.setText(inviteNumber +"");
        mInviteCode = json.getUrl();
        saveShareBean();
    }

    /**
     * Loader for the invite count and URL, created for GET_INVITE_INFO.
     */
    public static class GetInviteInfo extends BaseAsyncTaskLoader {

        Context context;

        public GetInviteInfo(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Object loadInBackground() {
            return getInviteInfo();
        }

        public JSONBase getInviteInfo() {
            return ProfileDataApi.getInviteInfo(context);
        }
    }


    private void showActivityRule(String inviteCode) {
        if(!TextUtils.isEmpty(inviteCode)){
            // The dialog is built only once; its content is rebuilt on every call.
            if(mActivityRuleDialog == null ){
                mActivityRuleDialog = new ActivityRuleDialog(getActivity());
                mActivityRuleDialog.setDialogTitle(R.string.invite_rule_title);


                mActivityRuleDialog.setContentColor(getResources().getColor(R.color.standard_black));
                mActivityRuleDialog.setGravity(Gravity.CENTER);
                mActivityRuleDialog.setCancelable(true);
                mActivityRuleDialog.setCanceledOnTouchOutside(true);
                mActivityRuleDialog.setButton(R.string.invite_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivityRuleDialog.dismiss();
                    }
                });
            }
            String inviteCodeMsg = String.format(getResources().getString(R.string.invite_rule_content),inviteCode);
            // Colors the first occurrence of the code in the formatted text. For example, in
            // "Code: ab12" the start is 6 and the end is 6 + 4 = 10.
            int startIndex = inviteCodeMsg.indexOf(inviteCode);
            int endIndex = startIndex + inviteCode.length();

            SpannableStringBuilder inviteCodeStyle = new SpannableStringBuilder(inviteCodeMsg);
            inviteCodeStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.invite_mark)), startIndex,endIndex,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mActivityRuleDialog.setContent(inviteCodeStyle);
            mActivityRuleDialog.show();
        }
    }

    private void showShareDialog(){
        // Without share content, the tap re-requests invite info and asks the user to wait; the
        // dialog can only open on a later tap.
        if(mShareContent == null){
            ToastUtils.showMessage(getActivity(),R.string.get_invite_share_content);
            getInviteInfor();
            return;
        }
        // The dialog and its share view are built only once, so they keep the mShareContent that
        // existed at the first open.
        if(mShareDialog == null){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.share_view,null);
            final XSocailCopyShareView shareView = (XSocailCopyShareView) v.findViewById(R.id.social_copy_sv);
            shareView.setShareContent(mShareContent);
            shareView.setCopyContent(mShareContent.url);
            shareView.setShareAdapter(new DefaultShareAdapter());
            shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping position 7 also shows a toast saying the content was copied to the
                    // clipboard.
                    if (position == 7) {
                        ToastUtils.showMessage(getActivity(), "内容已成功复制到剪切板");
                    }
                    // Every item marks the share as an invite share so that onShareResult handles
                    // its result, then closes the dialog.
                    PrefHelper.putString3(SHARE_MESSAGE_TAG,INVITE_SHARE_MESSAGE_TAG);
                    mShareDialog.dismiss();
                }
            });
            mShareDialog = new CustomDialog(getActivity());
            mShareDialog.setCustomView(v);
            mShareDialog.setCancelable(true);
            mShareDialog.setCanceledOnTouchOutside(true);
            mShareDialog.setDialogTitleRes(R.string.share_to);

        }
        mShareDialog.show();

    }

    /**
     * Builds mShareContent from fixed title and text resources, the current invite URL and the app
     * logo.
     */
    @NonNull
    private void saveShareBean() {
        String title = getString(R.string.invite_share_title);
        String longcomment = getString(R.string.invite_share_comment);
        // The share URL is the invite URL loaded from the server.
        String url = mInviteCode;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_logo_share);
        // Each call decodes the logo again and writes it to a new PNG in the temp directory, named
        // by the current time in milliseconds.
        String imagePath = ImgUtils.saveBitmap(bitmap,
                Constant.tempDirPath + System.currentTimeMillis() + ".png");
        // The extra field carries the invite tag along with the share content.
        mShareContent = new ShareContent.ShareContentBuilder()
                .setTitle(title)
                .setContent(longcomment)
                .setBitmap(bitmap)
                .setUrl(url)
                .setImageUrl(imagePath)
                .setExtra(INVITE_SHARE_MESSAGE_TAG)
                .build();

    }


}
