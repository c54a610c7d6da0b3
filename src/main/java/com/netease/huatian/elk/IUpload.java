/*
 * Contract for uploading a file, given an Android Context.
 */
package com.netease.huatian.elk;

import android.content.Context;

import java.io.File;

public interface IUpload {

    void upload(Context context, File file);

}
