package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.ShareBean;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.ShareGridAdapter;

/**
 * Shares one ShareBean to the open platforms, in the order of R.array.share_open_station_name:
 * as a dialog listing them (build / show), or straight from a grid that has this as its share
 * listener. Results are shown as toasts.
 */
public class ShareDialog implements ShareGridAdapter.OnShareListener {

    private static final XShareType[] TYPES = {XShareType.WEIXIN, XShareType.PENYOUQUAN, XShareType.QQ,
            XShareType.QZONE, XShareType.SINA, XShareType.YIXIN};

    private final Fragment mFragment;
    private final OnXShareListener mListener = new OnXShareListenerToastAdapter();
    private ShareBean mBean;

    public ShareDialog(Fragment fragment, ShareBean bean) {
        mFragment = fragment;
        mBean = bean;
    }

    public void show(ShareBean bean) {
        mBean = bean;
        if (mFragment.getActivity() != null) {
            build().show();
        }
    }

    /**
     * The platform list for the current bean; needs the fragment to be attached.
     */
    public CustomDialog build() {
        Context context = mFragment.getActivity();
        CustomDialog dialog = new CustomDialog(context);
        dialog.setDialogTitleRes(R.string.share_to);
        dialog.setItems(context.getResources().getStringArray(R.array.share_open_station_name),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(which);
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onShare(int position) {
        share(position);
    }

    /**
     * Does nothing before show has given a bean, or for a position past the known platforms.
     */
    private void share(int position) {
        Context context = mFragment.getActivity();
        if (context == null || mBean == null || position < 0 || position >= TYPES.length) {
            return;
        }
        String content = TextUtils.isEmpty(mBean.longcomment) ? mBean.comment : mBean.longcomment;
        ShareContent shareContent = new ShareContent.ShareContentBuilder()
                .setTitle(mBean.title)
                .setContent(content)
                .setUrl(mBean.url)
                .setImageUrl(mBean.imagePath)
                .setBitmap(mBean.bitmap)
                .build();
        ShareHelper.shareItem(context, TYPES[position], shareContent, mListener);
    }
}
