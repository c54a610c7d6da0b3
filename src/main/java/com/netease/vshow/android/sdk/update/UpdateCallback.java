package com.netease.vshow.android.sdk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 有新版本时的处理：提示用户，确定后用浏览器打开下载地址
 */
public class UpdateCallback {

	public void onNewVersion(final Context context, String versionName, final String downloadUrl) {
		new AlertDialog.Builder(context).setMessage("发现新版本 " + versionName)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
