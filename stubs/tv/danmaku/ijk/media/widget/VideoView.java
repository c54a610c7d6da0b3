// Stand-in for ijkplayer (tv.danmaku.ijk.media), whose native FFmpeg player is not on Maven
// Central: the same player API, played for real by Android's own android.media.MediaPlayer.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** A SurfaceView that plays one path through IjkMediaPlayer. */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private IjkMediaPlayer player;
    private String path;
    private boolean surfaceReady;
    private boolean startRequested;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnCompletionListener completionListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { preparedListener = l; if (player != null) player.setOnPreparedListener(l); }
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) { bufferingListener = l; if (player != null) player.setOnBufferingUpdateListener(l); }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { errorListener = l; if (player != null) player.setOnErrorListener(l); }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { completionListener = l; if (player != null) player.setOnCompletionListener(l); }

    private void open() {
        if (path == null) return;
        release();
        player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", startRequested ? 1 : 0);
        player.setOnPreparedListener(preparedListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            if (surfaceReady) player.setDisplay(getHolder());
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        startRequested = true;
        if (player != null) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
            try {
                player.start();
            } catch (IllegalStateException notPreparedYet) {
                // starts when prepared
            }
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stopPlayback() {
        startRequested = false;
        release();
    }

    private void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) player.setDisplay(null);
    }
}
