/*
 * A screen where the user adds up to 80 characters of their own text before sharing a ShareContent
 * to QQ or Sina Weibo. startFragment passes the content through the fragment arguments, but the
 * preview bitmap, result listener and target type go through static fields. As a result, only one
 * share can be in flight, and those fields must be set before the fragment is created. initViews
 * prefixes the content with a two-backslash marker; on publish, beforeShare either puts the user's
 * text in front of it or strips the marker, then the request goes to QQShare or OldSinaShareUtils.
 * Every outcome reaches localShareListener, which forwards it to the caller's listener with the
 * stored type and closes the page.
 */
package com.netease.huatian.module.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareplatform.QQShare;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

/**
 * 分享页面
 * 
 */

public class ShareSNSFragment extends BaseLoaderFragment {

    // 可编辑的最大字数
    private static final int MAX = 80;

    /**
     * Argument key under which startFragment stores the ShareContent and onCreate reads it back.
     */
    public static final String SERIALIZABLE_NAME = "share_bean";

    private ShareContent shareContent;

    /**
     * These are static because a Bitmap and a listener are not put into the Bundle: startFragment
     * sets them and the new instance reads them later. sShareType is never reset, so its last
     * value stays until the next startFragment.
     */
    private static Bitmap sBitmap;
    private static OnXShareListener sShareListener;
    private static XShareType sShareType;
    private ActionBarHelper actionBarHelper;
    /**
     * The preview text including the marker; beforeShare rewrites it into the text actually sent.
     */
    private String content;
    private CustomProgressDialog progressDialog;

    private ImageView photo;
    private TextView count;
    private EditText edit;

    private QQShare qqShare;

    /**
     * Clears the caller's listener before finishing, so the cancel reported from onDestroy cannot
     * reach it after a success or failure was already delivered.
     */
    private void  afterShare() {
        clearShareListener();

        if (getActivity() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            getActivity().finish();
        }
    }

    private void beforeShare() {
        if (edit != null && content != null) {
            // With user text, that text is put in front and the two backslashes stay between it
            // and the original content.
            if (edit.getText() != null && edit.getText().length() != 0) {
                L.info(this, edit.getText().toString());
                content = edit.getText().toString() + content;
            } else {

                /**
                 * 用户不编辑内容，减去加在开头的\\\\
                 */
                if (!shareContent.content.contains("\\\\")) {
                    // Drops the two backslash characters initViews added. When the original
                    // content already held them, nothing was added and nothing is removed.
                    content = content.substring(2);
                }
            }

        }

        // For QQ, the content field is left as is and only a leading marker is removed from the
        // title. Other targets get the link appended to the text, so "Hello" with url U becomes
        // "Hello U".
        if (sShareType == XShareType.QQ) {
            String title = shareContent.title;
            if (!TextUtils.isEmpty(title) && title.startsWith("\\\\")) {
                shareContent.title = title.substring(2);

            }
        } else {
            shareContent.content = content + " " + shareContent.url;
        }

        // Falls back to the app drawable so that a share always carries an image.
        if (shareContent.bitmap == null) {
            shareContent.bitmap = BitmapFactory
                    .decodeResource(AppUtil.getApplication().getResources(), R.drawable.huatian);
        }
    }

    /**
     * 清空分享监听；
     */
    private static void clearShareListener() {
        sShareListener = null;
    }



    /**
     * 收起软键盘
     */
    private void collapseSoftInputMethod() {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        // HIDE_IMPLICIT_ONLY leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void setUpActionBar() {
        // The back text names the target; any type other than QQ or SINA gets a generic label.
        if (sShareType == XShareType.QQ) {
            actionBarHelper.setBackText(getString(R.string.share_to) + getString(R.string.qq));
        } else if (sShareType == XShareType.SINA) {
            actionBarHelper.setBackText(getString(R.string.share_to) + getString(R.string.sina));
        } else {
            actionBarHelper.setBackText(getString(R.string.unknown_share));
        }
        actionBarHelper.setLeftIconVisible(true);
        actionBarHelper.setRightTextVisible(true);
    }

    

    /**
     * Forwards each result with sShareType rather than the type passed in, then closes the page.
     * QQShare and OldSinaShareUtils both report through this one listener.
     */
    private OnXShareListener localShareListener = new OnXShareListener() {

        @Override
        public void onShareFailure(XShareType type, int errorCode, String message) {
            ShareListenerCallbackUtils.notifyError(sShareListener, sShareType, errorCode, message);
            afterShare();
        }

        @Override
        public void onShareSuccess(XShareType type) {
            ShareListenerCallbackUtils.notifySuccess(sShareListener, sShareType);
            afterShare();
        }

        @Override
        public void onShareCancel(XShareType type) {
            ShareListenerCallbackUtils.notifyCancel(sShareListener, sShareType);
            afterShare();
        }
    };

    /**
     * Does nothing without a context. The content travels in the arguments, and the other values
     * go into static fields that replace those of any earlier call.
     */
    public static void startFragment(Context context, ShareContent shareContent, Bitmap bitmap,
            OnXShareListener listener, XShareType shareType) {
        if (context == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putSerializable(SERIALIZABLE_NAME, shareContent);
        sBitmap = bitmap;
        sShareListener = listener;
        sShareType = shareType;
        Intent intent = SingleFragmentHelper.createIntentByName(context, ShareSNSFragment.class
                .getName(), "ShareSNSFragment", bundle, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViews(View v) {
        progressDialog = new CustomProgressDialog(getActivity());

        photo = (ImageView) v.findViewById(R.id.image);
        // Adds the two-character marker unless the content already contains it. With null or empty
        // content, content stays null and the preview title is set to null.
        if(null != shareContent && !TextUtils.isEmpty(shareContent.content)) {
            StringBuilder builder = new StringBuilder();
            if(!shareContent.content.contains("\\\\")) {
                builder.append("\\\\");
            }
            content = builder.append(shareContent.content).toString();
        }
        TextView title = ((TextView) v.findViewById(R.id.title));
        title.setText(content);

        count = (TextView) v.findViewById(R.id.count);
        count.setText(String.valueOf(MAX));

        edit = (EditText) v.findViewById(R.id.edit);
        edit.setBackground(null);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nowString = s.toString();
                // Cuts the text to MAX and puts the cursor at the end. setText runs this watcher
                // again, but the length is then MAX, so no second cut happens. Example: pasting 95
                // characters leaves 80 and the counter shows 0.
                if (s.toString().length() > MAX) {
                    nowString = s.toString().substring(0, MAX);
                    edit.setText(nowString);
                    edit.setSelection(nowString.length());
                }

                // The counter shows the characters remaining; for example, 30 typed gives 50.
                count.setText(String.valueOf(MAX - nowString.length()));
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBarHelper = getActionBarHelper();
        setUpActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.info(this, "onActivityResult " + resultCode + " " + requestCode + " ");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1 is the one OldSinaShareUtils uses to start authorization. After the
        // result is handed to SnsManager, the share is retried on a worker thread with the same
        // listener.
        if (requestCode == 1 && sShareType == XShareType.SINA) {
            SnsManager.handleShareWeiboResult(data, 2, this);
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    OldSinaShareUtils.shareToWeibo(ShareSNSFragment.this, shareContent, localShareListener);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing argument, or one of another type, leaves shareContent null.
            if (getArguments().getSerializable(SERIALIZABLE_NAME) instanceof ShareContent)
                shareContent = (ShareContent) getArguments().getSerializable(SERIALIZABLE_NAME);
        }
        // Without content, the caller gets error code -1005 and the page closes at once;
        // onViewCreated then skips its setup.
        if (shareContent == null) {
            ShareListenerCallbackUtils.notifyError(sShareListener, sShareType, -1005, "");
            clearShareListener();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_share_public_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // Runs on every close; see afterShare for why a delivered result is not followed by a
        // cancel.
        ShareListenerCallbackUtils.notifyCancel(sShareListener, sShareType);
        clearShareListener();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Releases the static preview bitmap so it is not held after the page is gone.
        sBitmap = null;
    }

    @Override
    public void onPublishClick() {
        collapseSoftInputMethod();
        // The dialog is also created here in case initViews has not run.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getActivity());
        }
        progressDialog.show();

        // beforeShare must run before dispatch, because it writes the final content, title and
        // bitmap into shareContent.
        beforeShare();
        if (sShareType == XShareType.QQ) {
            qqShare = new QQShare(shareContent, getContext(),
                localShareListener);
            qqShare.setShareType(XShareType.QQ);
            qqShare.share();
        } else if (sShareType == XShareType.SINA) {
            OldSinaShareUtils.share(this, shareContent, localShareListener);
        } else {
            // Any other target reports error code -1003 and closes the page.
            ShareListenerCallbackUtils.notifyError(sShareListener, sShareType, -1003, "");
            afterShare();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // 无分享内容时页面已在 onCreate 中关闭
        if (shareContent == null) {
            return;
        }
        
        // extra is parsed as an integer, or -1 when absent or not a number. For QQ, the values 2,
        // 3 and 4 replace the preview and image_url with the app drawable, saved to a new temp
        // png. Otherwise, the static bitmap is shown if there is one.
        int shareType = NumberUtils.parseInt(shareContent.extra, -1);
        boolean isQQCheckPrivacy = false;
        if (sShareType == XShareType.QQ) {
            isQQCheckPrivacy = (shareType == 2 || shareType == 3 || shareType == 4);
        }
        if (isQQCheckPrivacy) {
            photo.setImageResource(R.drawable.huatian);
            shareContent.image_url = ImgUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.huatian), Constant.tempDirPath + System.currentTimeMillis() + ".png");
        } else {
            if (sBitmap != null) {
                photo.setImageBitmap(sBitmap);
            }
        }
    }

}
