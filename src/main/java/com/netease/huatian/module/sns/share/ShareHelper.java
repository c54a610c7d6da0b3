/*
 * Opens share dialogs and runs single shares. Each dialog method builds a cancelable CustomDialog
 * titled with the share-to string and inflates a layout holding one share view. It gives that view
 * either a list of items or the content, the default cell adapter, an item-click hook that
 * dismisses the dialog, and the caller's listener, then shows the dialog. The two item methods
 * skip the dialog: they map a share type to a concrete item and start its action at once, passing
 * the listener along.
 */
package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.ImgPengYouQuanShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQZoneShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgSinaShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgWeiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgYiXinCircleShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgYiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.OldQQShareItem;
import com.netease.huatian.module.sns.share.shareitem.PengYouQuanBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.QQZoneBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.SinaBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.WeiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.YiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.YiXinCircleBaseShareItem;
import com.netease.huatian.module.sns.share.view.XSocialCopyShareView;
import com.netease.huatian.module.sns.share.view.XSocialDefaultShareView;
import com.netease.huatian.module.sns.share.view.XSocialImgShareView;
import com.netease.huatian.module.sns.share.view.XSocialMultiShareView;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;

public class ShareHelper {

	/**
	 * Shows a grid of the items the given type yields for this content. It returns without showing
	 * anything when context, content or type is null, or when the type yields no items, and in
	 * those cases the listener is never called.
	 */
	public static void showShareDialog(Context context, ShareContent shareContent, final OnXShareListener listener,
			XShareType xShareType) {
		if (context == null || shareContent == null || xShareType == null) {
			return;
		}
		final ArrayList<XBaseShareItem> xBaseShareItemsByXShareType = xShareType
				.getXBaseShareItemsByXShareType(context, shareContent);
		// An empty list counts as nothing to share, so no dialog appears rather than an empty one.
		if (xBaseShareItemsByXShareType == null || xBaseShareItemsByXShareType.isEmpty()) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.multi_share_view, null);
		XSocialMultiShareView socialSv = (XSocialMultiShareView) layout.findViewById(R.id.social_sv);

		socialSv.setShareItems(xBaseShareItemsByXShareType);
		socialSv.setShareAdapter(new DefaultShareAdapter());
		// The click hook only closes the dialog, since results reach the caller through the
		// listener set below. The dialog is final so this anonymous class can capture it.
		socialSv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
			}
		});

		socialSv.setOnXShareListener(listener);

		// The view is fully wired before the dialog receives it, and show comes last. Cancelling
		// by back key or outside touch only closes the dialog, because nothing in this method
		// calls the listener on cancel.
		dialog.setCustomView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitleRes(R.string.share_to);
		dialog.show();
	}

	/**
	 * Same flow and same null and empty rules as showShareDialog, but the items come from
	 * getImgShareItemsByXShareType instead.
	 */
	public static void showImgShareDialog(Context context, ShareContent shareContent, final OnXShareListener listener,
										  XShareType xShareType) {
		if (context == null || shareContent == null || xShareType == null) {
			return;
		}
		final ArrayList<XBaseShareItem> xBaseShareItemsByXShareType = xShareType
				.getImgShareItemsByXShareType(context, shareContent);
		if (xBaseShareItemsByXShareType == null || xBaseShareItemsByXShareType.isEmpty()) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.multi_share_view, null);
		XSocialMultiShareView socialSv = (XSocialMultiShareView) layout.findViewById(R.id.social_sv);

		socialSv.setShareItems(xBaseShareItemsByXShareType);
		socialSv.setShareAdapter(new DefaultShareAdapter());
		socialSv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
			}
		});

		socialSv.setOnXShareListener(listener);

		dialog.setCustomView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitleRes(R.string.share_to);
		dialog.show();
	}

	/**
	 * Shows the copy layout, whose view gets the whole content plus its url as the text to copy.
	 * Only context and content are checked, so a null url is passed on as is.
	 */
	public static void showCopyDialog(Context context, ShareContent shareContent, final OnXShareListener listener) {
		if (context == null || shareContent == null) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.share_copy_view, null);
		final XSocialCopyShareView socialSv = (XSocialCopyShareView) layout.findViewById(R.id.social_copy_sv);

		socialSv.setShareContent(shareContent);
		socialSv.setCopyContent(shareContent.url);
		socialSv.setShareAdapter(new DefaultShareAdapter());
		socialSv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
			}
		});

		socialSv.setOnXShareListener(listener);

		dialog.setCustomView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitleRes(R.string.share_to);
		dialog.show();
	}

	/**
	 * Shows the default share layout, whose view receives the content directly with no type-based
	 * item list. It returns silently on a null context or content.
	 */
	public static void showDefaultDialog(Context context, ShareContent shareContent, final OnXShareListener listener) {
		if (context == null || shareContent == null) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.share_view, null);
		final XSocialDefaultShareView socialSv = (XSocialDefaultShareView) layout.findViewById(R.id.social_sv);

		socialSv.setShareContent(shareContent);
		socialSv.setShareAdapter(new DefaultShareAdapter());
		socialSv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
			}
		});

		socialSv.setOnXShareListener(listener);

		dialog.setCustomView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitleRes(R.string.share_to);
		dialog.show();
	}

	/**
	 * Same as showDefaultDialog but with the image share layout and its view.
	 */
	public static void showImgDialog(Context context, ShareContent shareContent, final OnXShareListener listener) {
		if (context == null || shareContent == null) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.share_img_view, null);
		final XSocialImgShareView socialSv = (XSocialImgShareView) layout.findViewById(R.id.social_img_sv);

		socialSv.setShareContent(shareContent);
		socialSv.setShareAdapter(new DefaultShareAdapter());
		socialSv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
			}
		});

		socialSv.setOnXShareListener(listener);

		dialog.setCustomView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitleRes(R.string.share_to);
		dialog.show();
	}

	/**
	 * Shares immediately with no dialog: the type picks an item and the item's own action performs
	 * the share. QQ uses OldQQShareItem here. A type with no case leaves shareItem null, so
	 * nothing happens and the listener hears nothing. A null type throws NullPointerException at
	 * the switch.
	 */
	public static void shareItem(Context context, XShareType xShareType, ShareContent shareContent,
			OnXShareListener listener) {

		XBaseShareItem shareItem = null;

		switch (xShareType) {

		case WEIXIN:
			shareItem = new WeiXinBaseShareItem(context, shareContent);
			break;
		case PENYOUQUAN:
			shareItem = new PengYouQuanBaseShareItem(context, shareContent);
			break;

		case QZONE:
			shareItem = new QQZoneBaseShareItem(context, shareContent);
			break;
		case SINA:
			shareItem = new SinaBaseShareItem(context, shareContent);
			break;
		case YIXIN:
			shareItem = new YiXinBaseShareItem(context, shareContent);
			break;
		case YIXINCIRCLE:
			shareItem = new YiXinCircleBaseShareItem(context, shareContent);
			break;
		case QQ:
			shareItem = new OldQQShareItem(context, shareContent);
			break;
		default:
			break;

		}
		// The action the item creates is handed that same item along with the listener.
		if (shareItem != null) {
			shareItem.createAction().share(shareItem, listener);
		}
	}

	/**
	 * Image counterpart of shareItem, with the same type-to-item mapping and the same rules for
	 * unknown or null types. Each case builds the Img variant, and QQ maps to ImgQQShareItem
	 * rather than the old QQ item.
	 */
	public static void shareImgItem(Context context, XShareType xShareType, ShareContent shareContent,
									OnXShareListener listener) {

		XBaseShareItem shareItem = null;
		switch (xShareType) {
			case WEIXIN:
				shareItem = new ImgWeiXinShareItem(context, shareContent);
				break;
			case PENYOUQUAN:
				shareItem = new ImgPengYouQuanShareItem(context, shareContent);
				break;
			case QZONE:
				shareItem = new ImgQQZoneShareItem(context, shareContent);
				break;
			case SINA:
				shareItem = new ImgSinaShareItem(context, shareContent);
				break;
			case YIXIN:
				shareItem = new ImgYiXinShareItem(context, shareContent);
				break;
			case YIXINCIRCLE:
				shareItem = new ImgYiXinCircleShareItem(context, shareContent);
				break;
			case QQ:
				shareItem = new ImgQQShareItem(context, shareContent);
				break;
			default:
				break;

		}
		if (shareItem != null) {
			shareItem.createAction().share(shareItem, listener);
		}
	}
}
