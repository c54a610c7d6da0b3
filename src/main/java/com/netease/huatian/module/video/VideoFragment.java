/*
 * Full-screen player for a single video given by cover and video URLs in the fragment arguments.
 * It closes the activity right away when no video URL is given, otherwise loads the cover into the
 * player's artwork view, starts playback with controls hidden, and closes on any tap on the
 * player.
 */
package com.netease.huatian.module.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.netease.huatian.R;
import com.netease.huatian.module.video.view.MediaPlayerItemView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

public class VideoFragment extends BaseWidgetFragment {

    private String coverUrl;
    private String videoUrl;
    private MediaPlayerItemView playerView;

    /**
     * The "cover" and "videoUrl" keys must match those read in handleArguments.
     */
    public static Bundle createArguments(String coverUrl, String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("cover", coverUrl);
        bundle.putString("videoUrl", videoUrl);
        return bundle;
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        super.handleArguments(arguments);
        coverUrl = arguments.getString("cover");
        videoUrl = arguments.getString("videoUrl");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // Without a video URL there is nothing to play, so the host activity is closed before any
        // view is set up.
        if (TextUtils.isEmpty(videoUrl)) {
            finishActivity();
            return;
        }
        if (getActivity() != null) {
            // Skipped if the fragment is no longer attached to an activity.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        view.setBackgroundColor(getResources().getColor(R.color.black));
        playerView = (MediaPlayerItemView) findView(R.id.media_player_view);

        // The cover is loaded into the artwork view before playback, so it appears while the video
        // is still starting.
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(coverUrl);
        builder.into(playerView.getArtworkView());

        // The cover URL is passed to the player together with the video URL.
        playerView.setVideoSource(coverUrl, videoUrl);
        playerView.play();
        // 仅支持手势点击，播放控件都不出现
        playerView.setUseController(false);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

}
