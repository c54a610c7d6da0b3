/*
 * Previews a local video through the shared PlayerManager and shows action buttons chosen by the
 * editState argument. With editState 2 there is a delete button with a confirm dialog, 3 hides the
 * options, 1 leaves the layout as is, and any other value shows edit and select buttons. Edit
 * opens the video editor route, and select returns the media bean with result code 1. The player
 * is created in onResume when none is bound, paused in onPause, and unbound in onDestroy or when
 * onPickVideo swaps the video.
 */
package com.netease.huatian.module.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.media.player.BasePlayer;
import com.netease.huatian.media.player.DefaultPlayerEventListener;
import com.netease.huatian.media.player.PlayerManager;
import com.netease.huatian.media.player.PlayerRequest;
import com.netease.huatian.media.player.ui.MediaPlayerView;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.video.compress.VideoCompressor;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import nl.bravobit.ffmpeg.FFmpeg;

public class VideoPreviewFragment extends BaseWidgetFragment {

    /**
     * The path that is previewed and returned on select; onPickVideo can replace it.
     */
    private String videoPath;
    /**
     * The path from the arguments, kept unchanged, which both editor routes receive.
     */
    private String originalVideoPath;
    private ImageBean mediaBean;
    private MediaPlayerView playerView;

    private TextView leftTextView;
    private TextView rightTextView;

    private BasePlayer player;
    /**
     * Read from the arguments and defaults to 0 when missing, which picks the edit and select
     * layout.
     */
    private int editState = 0;

    /**
     * Listens on whichever player bindPlayer last attached; it is removed before that player is
     * dropped, so an old player cannot call back here.
     */
    private DefaultPlayerEventListener playerListener = new DefaultPlayerEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == 6) {
                // 状态为 6 时，通过 post 在视图上开始播放
                playerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            player.start();
                        }
                    }
                });
            }
        }
    };

    /**
     * The compressor receives the host activity and the path.
     */
    private void compressVideo(String videoPath) {
        L.log("VideoPreviewFragment", "VideoTrimmerFragment->onFinishTrim with compress  in path: " + videoPath);
        VideoCompressor.getInstance().compress(getActivity(), videoPath);
    }

    /**
     * The keys must match those read in handleArguments, and mediaBean must be Serializable to go
     * into the bundle.
     */
    public static Bundle createArguments(int editType, String url, ImageBean mediaBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("editState", editType);
        bundle.putString("videoUrl", url);
        bundle.putSerializable("mediaBean", mediaBean);
        return bundle;
    }

    /**
     * Creates a new player in the manager before play, so bindPlayer, which runs after play, picks
     * up that new player; the view is attached last.
     */
    private void playVideo(String path) {
        PlayerRequest request = new PlayerRequest();
        request.setId(path);
        request.setUrl(String.valueOf(System.currentTimeMillis()));
        PlayerManager.getInstance().createPlayer();
        PlayerManager.getInstance().play(request);
        bindPlayer();
        PlayerManager.getInstance().attachView(playerView);
    }

    private void bindPlayer() {
        // Takes the listener off the previous player before switching, so a dropped player stops
        // triggering start().
        if (player != null) {
            player.removeEventListener(playerListener);
        }
        player = PlayerManager.getInstance().getPlayer();
        player.addEventListener(playerListener);
    }

    private void configureActions(int editState) {
        switch (editState) {
            // Mode 1 keeps the layout's default buttons with no click handlers.
            case 1:
                break;
            // Mode 2 shows only a red delete button, and tapping the video closes the preview
            // without a result.
            case 2:
                leftTextView.setTextColor(Color.WHITE);
                rightTextView.setTextColor(Color.WHITE);
                rightTextView.setText(R.string.delete);

                leftTextView.setVisibility(View.GONE);
                rightTextView.setVisibility(View.VISIBLE);

                rightTextView.setBackground(ShapeUtil.createRounded(Color.parseColor("#FFFC645A"), DpAndPxUtils.dpToPx(30)));
                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog dialog = new CustomDialog(getContext());
                        dialog.setMessage(ResUtil.getString(R.string.label_video_delete_confirm));
                        dialog.setLeftButtonText(ResUtil.getString(R.string.cancel), null);
                        dialog.setRightButtonText(ResUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonId) {
                                // Result code 2 tells the caller to delete the video; it is sent
                                // only after the user confirms.
                                setResultCode(2);
                                finishActivity();
                            }
                        });
                        dialog.show();
                    }
                });
                playerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
                break;
            // Mode 3 hides all option buttons, leaving playback only.
            case 3:
                findView(R.id.layout_options).setVisibility(View.GONE);
                break;
            // Covers 0 and any value not handled above.
            default:
                leftTextView.setTextColor(Color.WHITE);
                rightTextView.setTextColor(Color.WHITE);
                leftTextView.setText(R.string.edit);
                rightTextView.setText(R.string.label_video_select);

                leftTextView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setBackground(ShapeUtil.createRounded(Color.parseColor("#FFFC645A"), DpAndPxUtils.dpToPx(30)));
                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 暂停播放
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }

                        // Both branches return mediaBean with videoPath and result code 1. Only
                        // the supported branch passes the path to VideoCompressor; the other
                        // records a statistic and warns that the upload will be slow.
                        if (!FFmpeg.getInstance(AppUtil.getApplication()).isSupported()) {
                            SendStatistic.recordStatistic("not_support_ffmpeg","ffmpeg",new ResponseElkBean());
                            CustomToast.showTextImmediately(getActivity(), "不支持使用ffmpeg对视频进行压缩，上传视频会比较耗时");

                            mediaBean.setPath(videoPath);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("mediaBean", mediaBean);
                            setResultWithIntent(1, resultIntent);
                            finishActivity();
                        } else {
                            // 点击选择
                            compressVideo(videoPath);
                            mediaBean.setPath(videoPath);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("mediaBean", mediaBean);
                            setResultWithIntent(1, resultIntent);
                            finishActivity();
                        }
                    }
                });

                // Opens the editor with the original path and pauses playback first, so audio does
                // not keep playing behind the editor.
                leftTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 暂停播放
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                        // 跳转编辑页
                        Postcard postcard = Router.build("video/edit");
                        postcard.withString("videoPath", originalVideoPath);
                        postcard.withString("key_channel_from", "channel_from_video_preview");
                        postcard.navigate(getActivity());
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_video_preview;
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.title_video_preview);
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        super.handleArguments(arguments);
        // A missing key gives 0, which leads to the default button layout.
        editState = arguments.getInt("editState");
        videoPath = arguments.getString("videoUrl");
        // Copied once here, so later changes to videoPath through onPickVideo do not change the
        // editor's input.
        originalVideoPath = videoPath;
        mediaBean = (ImageBean) arguments.getSerializable("mediaBean");
    }

    public void close() {
        finishActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the media duration is over 20 * 1000, the editor opens as soon as the fragment is
        // created, tagged with a different source channel than the edit button.
        if (mediaBean != null && mediaBean.getDuration() > 20 * 1000) {
            Postcard postcard = Router.build("video/edit");
            postcard.withString("videoPath", originalVideoPath);
            postcard.withString("key_channel_from", "channel_from_video_pic");
            postcard.navigate(getActivity());
        }
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the listener before dropping the player, then detaches the view from the shared
        // manager.
        if (player != null) {
            player.removeEventListener(playerListener);
            player = null;
        }
        PlayerManager.getInstance().detachView(playerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips players that the manager has already released.
        if (player != null && !player.isReleased()) {
            player.pause();
        }
    }

    /**
     * Swaps in the picked video's path and duration and drops the current player binding. onResume
     * then finds no player and plays the new path.
     */
    public void onPickVideo(PublishVideoEvent event) {
        videoPath = event.video.getPath();
        mediaBean.setDuration(event.video.getDuration());
        if (player != null) {
            player.removeEventListener(playerListener);
            player = null;
        }
        PlayerManager.getInstance().detachView(playerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also replays when the bound player has been released while the fragment was in the
        // background.
        if (player == null || player.isReleased()) {
            playVideo(videoPath);
        }
    }


    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // Without a path the activity closes before the views are looked up, so configureActions
        // never runs.
        if (TextUtils.isEmpty(videoPath)) {
            finishActivity();
            return;
        }
        leftTextView = (TextView) findView(R.id.tv_left);
        rightTextView = (TextView) findView(R.id.tv_right);
        playerView = (MediaPlayerView) findView(R.id.player_view);
        // The views must be found before configureActions, which changes them and sets their click
        // handlers.
        configureActions(editState);
    }

}
