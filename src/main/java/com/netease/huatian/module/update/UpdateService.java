/*
 * Downloads an app update package and hands the finished file to UpdateActivity for installation.
 * startDownload turns the URL into a fixed file path, opens UpdateActivity at once if that file
 * already exists, shows a toast if FileDownloader is already running a task for the same URL and
 * path, and otherwise starts a new UpdateTask. The force flag adds a blocking progress dialog with
 * a reload button, and a false background flag adds an ongoing progress notification. UpdateTask's
 * download listener drives both displays and sends statistic events. The dialog views, the
 * notification objects and the stored URL are created here and used by the inner task.
 */
package com.netease.huatian.module.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.phone.bean.UpdateDownloadErrorElkBean;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.music.ifloat.FloatLifecycle;

import java.io.File;

public class UpdateService {

    /**
     * Only ever deleted, in the UpdateTask constructor; no download is written here.
     */
    private final static String externalDirPath;
    /**
     * Every APK path from getApkPath sits under this directory, and the trailing separator lets
     * the file name be appended directly.
     */
    private final static String cacheDirPath;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView rateTextView;
    private TextView titleTextView;
    private TextView reloadTextView;
    private Context context;
    private String downloadUrl;
    private boolean force;
    private boolean background;
    /**
     * These flags belong to the service rather than to a task, so they stay set across reload
     * downloads started from the same instance.
     */
    private boolean reported50Percent = false;
    private boolean reported99Percent = false;
    /**
     * The manager and builder are created only when background is false; otherwise both stay null.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    static {
        // Both paths are built once, when the class loads, from the application context and
        // external storage root.
        cacheDirPath = AppUtil.getApplication().getExternalCacheDir() + File.separator + "upgrade_load" + File.separator;
        externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "huatian" + File.separator + "upgrade_load" + File.separator;
    }

    /**
     * A given URL always maps to the same path, so startDownload can look for an already
     * downloaded file or a running task keyed by that path.
     */
    public static String getApkPath(String downloadUrl) {
        return cacheDirPath + getApkFileName(downloadUrl);
    }

    /**
     * Builds the file name from the URL's last path segment: "…/app-1.2.apk" keeps its name, while
     * "…/app.v2" has every dot removed and ".apk" added, giving "appv2.apk".
     */
    private static String getApkFileName(final String url) {
        try {
            Uri uri = Uri.parse(url);
            String pathSegment = uri.getLastPathSegment();
            if (!StringUtils.isEmpty(pathSegment)) {
                if (pathSegment.endsWith(".apk")) {
                    return pathSegment;
                } else {
                    return pathSegment.replaceAll("\\.", "") + ".apk";
                }
            }
        } catch (Exception e) {
            L.error(e);
        }
        // Used when the last segment is empty or parsing throws.
        return "huatian_upgrade.apk";
    }

    /**
     * force decides whether the progress dialog is built, and background decides whether the
     * notification is built; each is set up independently of the other.
     */
    public UpdateService(Context context, final boolean force, boolean background) {
        this.context = context;
        this.force = force;
        this.background = background;
        if(!background ) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context, "2");

            String title = context.getString(R.string.update_notify_title);
            // The content intent wraps an empty Intent; showFinishNotification replaces it with
            // one that opens UpdateActivity.
            PendingIntent fakePendingIntent = PendingIntent.getActivity(UpdateService.this.context, 0, new Intent(), 0);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setTicker(title);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.drawable.update_notify_big);
            notificationBuilder.setContentIntent(fakePendingIntent);
            // Ongoing keeps the notification in place while downloading; the finish and failure
            // notifications switch to auto-cancel.
            notificationBuilder.setOngoing(true);
        }

        // The dialog views exist only in this branch, so resetProgress, showFailure, showFinished
        // and updateProgress must only run when force is true.
        if (force) {
            // 强制更新的情况下显示下载框
            View upgrade = LayoutInflater.from(context).inflate(R.layout.upgrade_layout, null);
            progressBar = upgrade.findViewById(R.id.sf_upgrade_pb);
            rateTextView = upgrade.findViewById(R.id.rate_tv);
            titleTextView = upgrade.findViewById(R.id.title_tv);
            reloadTextView = upgrade.findViewById(R.id.reload_tv);
            reloadTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retries with the URL saved by the last startDownload call, and hides the
                    // reload button only if a new attempt actually starts.
                    if (NetworkUtils.isNetworkAvailable()) {
                        UpdateService.this.startDownload(downloadUrl);
                        reloadTextView.setVisibility(View.GONE);
                    } else {
                        CustomToast.showToastImmediately(UpdateService.this.context,
                                R.string.network_err);
                    }

                }
            });

            dialog = new CustomDialog(this.context);
            dialog.setContentView(upgrade);
            // The dialog cannot be dismissed until showFinished makes it cancelable.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void resetProgress() {
        titleTextView.setText(R.string.upgrade_in_progress);
        progressBar.setProgress(0);
    progressBar.setMax(100);
        rateTextView.setText("0%");
    }

    public void startDownload(final String url) {
        L.log("UpdateService", "UpdateService.start,url: " + url + " force: " + force);
        // An empty or null URL is ignored without any feedback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String path = getApkPath(url);
        // An existing file goes straight to installation. This check has to come before
        // UpdateTask, whose constructor deletes the download directory.
        if (FileUtil.fileExists(path)) {
            context.startActivity(UpdateActivity.getStartIntent(context, path));
        } else {
            // The same URL and path always produce the same id, so this finds a task started by an
            // earlier call that has not finished yet.
            final int runningId = FileDownloadUtils.generateId(url, path);
            BaseDownloadTask.IRunningTask runningTask = FileDownloadList.getImpl().get(runningId);
            if (runningTask != null && !runningTask.isOver()) {
                L.log("UpdateService", "task is running already");
                CustomToast.showShortText("正在下载更新...");
            } else {
                // Saved so the reload button can retry the same URL.
                this.downloadUrl = url;
                if (dialog != null) {
                    dialog.show();
                }
                                  // The constructor first clears both upgrade directories, then
                                  // start() queues the download.
                                  new UpdateTask(url, path).start();
                // Resets the dialog title and bar to 0 of 100, so a reload does not show the
                // failed attempt's state.
                if (force) {
                    resetProgress();
                }
            }
        }
    }

      /**
       * Holds one download attempt. Its listener callbacks update the outer service's dialog and
       * notification, depending on force and background.
       */
      public class UpdateTask {

        private String url;
        private String filePath;

        UpdateTask(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
            // Removes any earlier partial or complete files before the new download writes to
            // filePath.
            FileUtil.deleteFile(UpdateService.cacheDirPath);
            FileUtil.deleteFile(externalDirPath);
        }

        /**
         * 上报elk
         */

        private void reportDownloadError(UpdateDownloadErrorElkBean elkBean) {
            // Error reports and progress events share the "android_app_update" category and differ
            // only by event name.
            SendStatistic.recordStatistic("download_error", "android_app_update", elkBean);
        }

        private void reportEvent(String event) {
            SendStatistic.recordStatistic(event, "android_app_update", null);
        }

        private void showFailure() {
            // Keeps the bar at its last value and shows the reload button so the user can retry.
            titleTextView.setText(R.string.fail_upgrade);
            reloadTextView.setVisibility(View.VISIBLE);
        }

        private void showFinished() {
            progressBar.setProgress(100);
            rateTextView.setText(R.string.oneHundredPercent);
            titleTextView.setText(R.string.upgrade_finished);
            // Opens the installer directly in forced mode. The dialog then becomes cancelable so
            // the user can leave it.
            context.startActivity(UpdateActivity.getStartIntent(context, UpdateService.getApkPath(url)));
            // 10000 is the single notification id used for progress, finish and failure, so each
            // notify replaces the previous one.
            notificationManager.cancel(10000);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }


        /**
         * Removes the progress bar and makes the notification dismissible. It is posted after a
         * 500 ms delay through ThreadHelp.
         */
        private void showFailureNotification() {
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(context.getString(R.string.download_fail));
            notificationBuilder.setTicker(context.getString(R.string.download_fail));
            ThreadHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(10000, notificationBuilder.build());
                }
            }, 500);
        }

        private void showFinishNotification() {
            // A tap on the finished notification opens UpdateActivity for the downloaded file.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, UpdateActivity.getStartIntent(context, filePath), 0);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(context.getString(R.string.download_finish_notification_content));
            notificationBuilder.setTicker(context.getString(R.string.download_finish_notification_content));
            ThreadHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = FloatLifecycle.getTopActivity();
                    // Without force, the installer is opened from the current top activity if it
                    // is still usable; in forced mode showFinished has already opened it.
                    if (!force && activity != null && !Utils.isActivityUnusable(activity)) {
                        activity.startActivity(UpdateActivity.getStartIntent(context, filePath));
                    }
                    notificationManager.notify(10000, notificationBuilder.build());
                }
            }, 500);
        }

        private void updateNotificationProgress(Long progress) {
            // Uses a maximum of 100 so the whole-percent value can be passed straight in.
            notificationBuilder.setProgress(100, progress.intValue(), false);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationManager.notify(10000, notificationBuilder.build());
        }

        private void updateProgress(Long progress) {
            progressBar.setProgress(progress.intValue());
            // For example, 42 is shown as "42%".
            rateTextView.setText(String.valueOf(progress).concat("%"));
        }

        public void start() {
            L.log("UpdateService", "method->run start");
            BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(url);
            baseDownloadTask.setPath(filePath);
            // FileDownloader retries a failing download up to 10 times before calling error.
            baseDownloadTask.setAutoRetryTimes(10);
            baseDownloadTask.setCallbackProgressTimes(500);
            baseDownloadTask.setListener(new FileDownloadListener() {

                @Override
                protected void warn(BaseDownloadTask task) {
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Whole percent, rounded down: 512 of 1024 bytes gives 50 and fires the
                    // 50-percent event.
                    long progress = (long) Math.floor(((soFarBytes * 1.0 / totalBytes) * 100));
                    if (progress == 50) {
                        reportEvent("download_progress_50_percent");
                    } else if (progress == 99) {
                        reportEvent("download_progress_99_percent");
                    }
                    if (force) {
                        updateProgress(progress);
                    }
                    if(!background) {
                        updateNotificationProgress(progress);
                    }
                }

                @Override
                protected void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // After 99 percent has been reported, later progress callbacks are ignored, so
                    // the bar and notification stay at 99 until completed runs.
                    if (reported99Percent) {
                        return;
                    }
                    // Rounding down means 1023 of 1024 bytes gives 99, not 100; 100 is shown only
                    // by showFinished.
                    long progress = (long) Math.floor(((soFarBytes * 1.0 / totalBytes) * 100));
                    // The flag limits the 50-percent event to one report, even when several
                    // callbacks fall within 50 percent.
                    if (progress == 50 && !reported50Percent) {
                        reportEvent("download_progress_50_percent");
                        reported50Percent = true;
                    } else if (progress == 99) {
                        reportEvent("download_progress_99_percent");
                        reported99Percent = true;
                    }
                    if (force) {
                        updateProgress(progress);
                    }
                    if(!background) {
                        updateNotificationProgress(progress);
                    }
                }

                @Override
                protected void started(final BaseDownloadTask task) {
                    super.started(task);
                    reportEvent("download_begin");
                }

                @Override
                protected void completed(final BaseDownloadTask task) {
                    reportEvent("download_completed");
                    if(force) {
                        showFinished();
                    }
                    if(!background) {
                        showFinishNotification();
                    }
                }

                @Override
                protected void error(final BaseDownloadTask task, Throwable e) {
                    UpdateDownloadErrorElkBean elkBean = new UpdateDownloadErrorElkBean();
                    // A null throwable is reported with an empty message.
                    elkBean.error_msg = e != null ? e.toString() : "";
                    reportDownloadError(elkBean);
                    if(force) {
                        showFailure();
                    }
                    if(!background) {
                        showFailureNotification();;
                    }
                }
            });
            baseDownloadTask.start();
        }
    }
}
