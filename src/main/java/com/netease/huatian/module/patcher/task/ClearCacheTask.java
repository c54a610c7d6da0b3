/*
 * Deletes the internal and external cache directories and three WebView database files on a
 * background thread. Afterwards, if showToast is set, it shows a throttled confirmation toast on
 * the main thread.
 */
package com.netease.huatian.module.patcher.task;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;

public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Public and non-final, so it can be changed after construction; it is read only in
     * onPostExecute, after the deletion finishes.
     */
    public boolean showToast = true;
    public ClearCacheTask(boolean showToast, Context context) {
        this.showToast = showToast;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FileUtil.deleteRecursively(context.getCacheDir());
        FileUtil.deleteRecursively(context.getExternalCacheDir());

        // 清理掉网页执行进程中产生的一些无用缓存数据
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webviewCookiesChromium.db");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (showToast) {
            CustomToast.showThrottledShortToast(context, R.string.complete_clear_cache);
        }
    }
}
