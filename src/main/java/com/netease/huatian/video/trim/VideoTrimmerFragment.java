/*
 * Hosts the trim screen. Once the view exists, it injects the routed arguments, checks ffmpeg
 * support and hands the video path to VideoTrimmerView, then reacts to that view's trim callbacks.
 * onStartTrim shows a blocking progress dialog. onFinishTrim sends the clip as a PublishVideoEvent
 * under code 1103 and closes the screen shortly after, while onTrimError hides the dialog and
 * shows a toast. When opened from the video_pic channel, leaving by back or by navigation sends
 * code 1105 first.
 */
package com.netease.huatian.video.trim;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.video.interfaces.VideoTrimListener;
import com.netease.huatian.video.widget.VideoTrimmerView;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Trimmer fragment
 */

@RouteNode
public class VideoTrimmerFragment extends BaseWidgetFragment implements VideoTrimListener, OnBackPressedListener {

    /**
     * Filled by Router.inject from the videoPath argument and parsed as a Uri for the trimmer
     * view.
     */
    @Autowired
    String videoPath;
    /**
     * Filled from key_channel_from and compared with channel_from_video_pic when leaving.
     */
    @Autowired
    String channelFrom;

    private ProgressDialog progressDialog;

    private VideoTrimmerView trimmerView;

    /**
     * Creates the dialog once and reuses it, so later calls only change its message. It cannot be
     * cancelled by touch or by back, so only hideLoading closes it.
     */
    private ProgressDialog showLoading(String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", message);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Expects showLoading to have run first, since progressDialog starts out null.
     */
    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTrimError(Exception e) {
        L.error(e);
        hideLoading();
        CustomToast.showTextImmediately(getActivity(), "裁剪视频失败");
        // The statistic's error message is the full stack trace.
        SendStatistic.recordStatistic("trim_fail", "ffmpeg", new ResponseElkBean().setErrmsg(L.getStackTraceString(e)));
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constant is on the left, so a null channelFrom simply fails the comparison.
                if ("channel_from_video_pic".equals(channelFrom)) {
                    SFBridgeManager.send(1105);
                }
                finishActivity();
            }
        });
    }

    @Override
    public void onFinishTrim(String in, long startMs, long endMs) {
        L.log("VideoTrimmerFragment", "VideoTrimmerFragment->onFinishTrim with: in = [" + in + "], startTime = [" + startMs + "], endTime = [" + endMs + "]");
        ImageBean imageBean = new ImageBean();
        imageBean.setIsVideo(true);
        imageBean.setPath(in);
        // Both times are floored to whole seconds before subtracting: a start of 1500 and an end
        // of 4200 give 4000 - 1000 = 3000. Anything under one second, such as 0, is raised to
        // 1000.
        long duration = (endMs / 1000 * 1000)- (startMs / 1000 * 1000);
        imageBean.setDuration(duration >= 1000 ? duration : 1000);
        PublishVideoEvent event = new PublishVideoEvent(imageBean);
        SFBridgeManager.send(1103, event);
        // Closing waits 200 ms, then acts only if the fragment still has an activity and it is not
        // already finishing.
        ThreadHelp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        hideLoading();
                        finishActivity();
                    }
                }
            }
        }, 200);
        SendStatistic.recordStatistic("trim_success", "ffmpeg", new ResponseElkBean().setErrmsg("success"));
    }

    @Override
    public boolean onBackPressed() {
        if ("channel_from_video_pic".equals(channelFrom)) {
            SFBridgeManager.send(1105);
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the trimmer view free what it holds once the fragment's view is destroyed.
        trimmerView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.pauseVideo();
        // Flags the trimmer view for restoring after this pause; onResume then calls resumeVideo.
        trimmerView.setRestoreState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        trimmerView.resumeVideo();
    }

    @Override
    public void onStartTrim() {
        L.log("VideoTrimmerFragment", "VideoTrimmerFragment->onStartTrim");
        // showLoading returns the dialog so it can be shown; on a repeat trim, the same dialog is
        // shown again with the new message.
        showLoading(getResources().getString(R.string.trimming)).show();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // Must run before videoPath is used below, because it fills the routed fields from the
        // arguments.
        Router.inject(this);
        FFmpeg fFmpeg = FFmpeg.getInstance(AppUtil.getApplication());
        // On an unsupported device, this records a statistic, shows a toast and finishes the
        // activity.
        if (!fFmpeg.isSupported()) {
            SendStatistic.recordStatistic("not_support_ffmpeg", "ffmpeg", new ResponseElkBean());
            CustomToast.showTextImmediately(getActivity(), "该设备不支持使用FFmpeg视频裁剪和压缩");
            finishActivity();
            L.error("VideoTrimmerFragment", "ffmpeg Android cup arch not supported!");
        }
        trimmerView = view.findViewById(R.id.trimmer_view);
        // Registers this fragment for the trim callbacks before the video is loaded.
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.initVideoByUri(Uri.parse(videoPath));
    }

    @Override
    public String getTitle() {
        return "视频编辑";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_trim;
    }
}
