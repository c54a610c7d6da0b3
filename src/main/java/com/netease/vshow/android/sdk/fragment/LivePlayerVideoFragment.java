/*
 * Plays the room's live stream in an ijk VideoView and overlays frame animations for the loading,
 * anchor-resting and failed states. The host must be a RoomActivity and gives the stream address
 * through getDomain; initVideo registers the surface callback and then either starts playback or
 * shows the rest animation. Video starts at its real size only after both onPrepared and a nonzero
 * onVideoSizeChanged arrive, in either order, as tracked by the prepared and sizeReady flags. A
 * phone-state listener registered in onCreate stops playback during calls and restarts it when the
 * line goes idle. release sends command 6 to PlayerService, drops the view, clears the flags and
 * removes that listener.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.service.PlayerService;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.view.LoadingAnimator;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class LivePlayerVideoFragment extends Fragment implements SurfaceHolder.Callback,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {

    private View rootView;
    private SurfaceHolder surfaceHolder;
    private VideoView videoView;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set in onAttach and needed by every method that reaches the host; onPrepared also checks
     * whether it is a LiveActivity.
     */
    private RoomActivity roomActivity;

    private RelativeLayout animationLayout;
    private ImageView animationImage;
    private LoadingAnimator loadingAnimator;
    /**
     * Both must be true before startWithSize runs; resetState clears them together with the stored
     * size.
     */
    private boolean sizeReady = false;
    private boolean prepared = false;

    /**
     * Five frames at 200 ms each, so one pass takes 1 s.
     */
    private int[] loadingFrames = new int[] { R.drawable.live_video_loading_01, R.drawable.live_video_loading_03,
            R.drawable.live_video_loading_05, R.drawable.live_video_loading_07, R.drawable.live_video_loading_09 };
    private int loadingInterval = 200;

    /**
     * Five frames at 250 ms each, so one pass takes 1.25 s.
     */
    private int[] restFrames = new int[] { R.drawable.live_video_anchor_rest_01, R.drawable.live_video_anchor_rest_02,
            R.drawable.live_video_anchor_rest_03, R.drawable.live_video_anchor_rest_04,
            R.drawable.live_video_anchor_rest_05 };
    private int restInterval = 250;

    /**
     * Nine frames switching between two drawables at 200 ms each, so one pass takes 1.8 s.
     */
    private int[] failFrames = new int[] { R.drawable.live_video_loading_fail_01, R.drawable.live_video_loading_fail_05,
            R.drawable.live_video_loading_fail_01, R.drawable.live_video_loading_fail_05,
            R.drawable.live_video_loading_fail_01, R.drawable.live_video_loading_fail_05,
            R.drawable.live_video_loading_fail_01, R.drawable.live_video_loading_fail_05,
            R.drawable.live_video_loading_fail_01 };

    private int failInterval = 200;

    // for phone listening
    private boolean firstCallState = true;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (!firstCallState && videoView != null) {
                    startPlayback();
                }
                firstCallState = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // stopPlayback does not clear videoView here, so the later IDLE report can call
                // startPlayback on the same view.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        roomActivity = (RoomActivity) getActivity();

        // Throws ClassCastException if the host is not a RoomActivity.
        roomActivity.setRoomStatus(20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses roomActivity, which onAttach sets before onCreate runs.
        startPhoneListening();
        loadingAnimator = new LoadingAnimator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_player_video_fragment, null, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.live_video_animation_relativeLayout);
        animationImage = (ImageView) rootView.findViewById(R.id.live_video_animation_imageview);
        videoView = (VideoView) rootView.findViewById(R.id.live_player_video_view);
    }

    /**
     * Needs rootView from onCreateView, and looks the view up again if stopPlayer cleared it.
     * Adding this class as the surface callback lets surfaceCreated restart playback whenever the
     * view is not playing.
     */
    public void initVideo(long notifyCode) {
        if (videoView == null) {
            videoView = (VideoView) rootView.findViewById(R.id.live_player_video_view);
        }
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        // notifyCode -1 means the anchor is resting now
        if (notifyCode != -1) {
            startPlayback();
        } else {
            showRest();
        }
    }

    /**
     * An empty address shows the failure animation. Otherwise all five player callbacks go to this
     * class, the path is set and started, volume keys are routed to STREAM_MUSIC and the loading
     * animation runs until onPrepared hides it. If one of the caught exceptions is thrown,
     * showLoading is skipped and whatever animation was showing stays.
     */
    public void startPlayback() {
        if (TextUtils.isEmpty(roomActivity.getDomain())) {
            showLoadFailed();
        } else {
            try {
                LogUtils.log("videodebug", "VideoUrl: " + roomActivity.getDomain());
                videoView.setOnPreparedListener(this);
                videoView.setOnVideoSizeChangedListener(this);
                videoView.setOnBufferingUpdateListener(this);

                videoView.setOnErrorListener(this);
                videoView.setOnCompletionListener(this);

                videoView.setVideoPath(roomActivity.getDomain());

                videoView.requestFocus();
                videoView.start();
                roomActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                showLoading();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in this order: service command, view teardown, flag reset, then listener removal.
     */
    public void release() {
        stopLiveService();
        releaseVideoView();
        resetState();
        stopPhoneListening();
    }

    /**
     * Identical to stopVideo. Because stopPlayer clears videoView, playback resumes only through
     * initVideo, which looks the view up again.
     */
    public void pauseVideo() {
        stopPlayer();
        showRest();
    }

    public void stopVideo() {
        stopPlayer();
        showRest();
    }

    public void stopPlayer() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    public void hideLoading() {
        animationLayout.setVisibility(View.GONE);
        loadingAnimator.stop();
        getActivity();
    }

    public void showLoading() {
        animationLayout.setVisibility(View.VISIBLE);
        loadingAnimator.start(animationImage, loadingFrames, loadingInterval);
    }

    public void showRest() {
        animationLayout.setVisibility(View.VISIBLE);
        loadingAnimator.start(animationImage, restFrames, restInterval);
    }

    public void showLoadFailed() {
        animationLayout.setVisibility(View.VISIBLE);
        loadingAnimator.start(animationImage, failFrames, failInterval);
    }

    private void stopPhoneListening() {
        TelephonyManager telephonyManager = (TelephonyManager) roomActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE removes this listener's call-state registration.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void startPhoneListening() {
        TelephonyManager telephonyManager = (TelephonyManager) roomActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public View getVideoView() {
        return videoView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The surface may be created after initVideo; starting here covers a view that is not
        // playing yet.
        if (videoView != null && !videoView.isPlaying()) {
            startPlayback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.log("videodebug", "surfaceDestroyed");
    }

    private void resetState() {
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        sizeReady = false;
    }

    private void startWithSize() {
        // Example: a reported size of 1280x720 fixes the surface at 1280x720 before starting.
        // Needs surfaceHolder from initVideo or surfaceCreated.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        videoView.start();
    }

    public void releaseVideoView() {
        if (videoView != null) {
            LogUtils.log("videodebug", "1");
            try {
                // If stopPlayback throws, the assignment below is skipped and videoView stays set.
                videoView.stopPlayback();
                videoView = null;
            } catch (Exception e) {
                LogUtils.log("videodebug", "2");
            }
            LogUtils.log("videodebug", "3");
        }
    }

    public void startLiveService(String anchorNick, String anchorImage, int roomType) {
        Intent intent = new Intent();
        intent.setClass(roomActivity, PlayerService.class);
        // Command 5 asks PlayerService to start, passing the anchor's nick, avatar and room type
        // as extras.
        intent.putExtra("cmd_key", 5);
        intent.putExtra("key_liveanchor_nick", anchorNick);
        intent.putExtra("key_liveanchor_avatar", anchorImage);
        intent.putExtra("key_room_type", roomType);
        roomActivity.startService(intent);
    }

    public void stopLiveService() {
        Intent intent = new Intent();
        intent.setClass(roomActivity, PlayerService.class);
        // Command 6 goes to the same service through startService, carrying no other extras.
        intent.putExtra("cmd_key", 6);
        roomActivity.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The service starts only for a LiveActivity host with user info, using that user's nick
        // and avatar and room type 0.
        if (roomActivity.getUserInfo() != null && roomActivity instanceof LiveActivity) {
            startLiveService(roomActivity.getUserInfo().getNick(), roomActivity.getUserInfo().getAvatar(), 0);
        }

        prepared = true;
        hideLoading();
        // If the size came first, playback starts here; otherwise onVideoSizeChanged starts it
        // later.
        if (sizeReady) {
            startWithSize();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Only this one error code pair switches to the rest animation and drops the player. Any
        // other error shows the load-failed animation. Returning true marks every error as handled.
        if (what == 1 && extra == -5) {
            showRest();
            stopPlayer();
        } else {
            showLoadFailed();
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Zero sizes are ignored. Example: with prepared already true, a report of 640x360 stores
        // the size and starts playback right away.
        if (width != 0 && height != 0) {
            sizeReady = true;
            videoWidth = width;
            videoHeight = height;
            if (prepared && sizeReady) {
                startWithSize();
            }
        }
    }
}
