/*
 * Shows the current song as a bar with cover, title, elapsed and total time, a play toggle and a
 * seek bar, and can be wrapped in a float window. setPlayer binds an IPlayer and syncs song and
 * state. After that, a one-second ticker on the view's handler moves the seek bar and elapsed time
 * while the player plays and the view is attached. updatePlayState, attachment and the end of a
 * drag start the ticker; a pause, detachment and the start of a drag stop it. A song with unknown
 * duration leaves the total time pending until a later update reports it.
 */
package com.netease.huatian.module.loveclass.music.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.lovetest.CheckedImageView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.seekbar.QSeekBar;
import com.netease.music.IPlayer;
import com.netease.music.bean.Song;
import com.netease.music.ifloat.FloatManager;
import com.netease.music.ifloat.IFloatWindow;
import com.netease.music.ifloat.filter.IFloatFilter;

/**
 * Bottom bar showing the current song with a play button and a seek bar.
 */
public class MusicBottomBar extends RelativeLayout {

    private ImageView coverView;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private CheckedImageView playButton;
    private QSeekBar seekBar;
    /**
     * Bound to the looper of the thread that builds the view; every progress tick runs there.
     */
    private Handler handler = new Handler();
    private IPlayer player;
    /**
     * Follows window attachment; the ticker returns without rescheduling once it is false.
     */
    private boolean attached;
    private int coverSize = Utils.dipToPxSystem(70);
    private ImageWrapperListener imageListener;
    private Song song;
    /**
     * Set when a song arrives with a non-positive duration; cleared once updateSong or
     * updatePlayState sees a positive one.
     */
    private boolean durationPending;

    /**
     * Maps the playback position onto the seek bar: with max 100, position 30000 and duration
     * 120000, progress is 25. It reposts itself every second only while playing and while progress
     * stays within 0..max; otherwise it stops until restarted. It also checks the play button if
     * playback started elsewhere.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (!attached) {
                return;
            }

            if (player != null && player.isPlaying()) {
                int progress = (int)(seekBar.getMax() * ((float) player.getPosition() / getCurrentSongDuration()));
                updateCurrentTime(player.getPosition());
                if (progress >= 0 && progress <= seekBar.getMax()) {
                    seekBar.setProgress(progress);
                    handler.postDelayed(this, 1000);
                }

                if (!playButton.isChecked()) {
                    playButton.setChecked(true);
                }
            }
        }
    };

    /**
     * Reads the player's current song, not the cached song field, and returns 0 when there is
     * none; player must be non-null.
     */
    private int getCurrentSongDuration() {
        Song song = player.getCurrentSong();
        return song != null ? song.duration : 0;
    }

    private void initListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }

                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new QSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onTouchMoved(QSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
            }

            // Stops ticking so updates do not pull the thumb away from the user's finger.
            @Override
            public void onStartTrackingTouch(QSeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
            }

            // Seeks, then restarts the ticker only while playing; a paused player leaves the thumb
            // where it was dropped.
            @Override
            public void onStopTrackingTouch(QSeekBar seekBar, int progress, float progressFloat) {
                player.seekTo(progressToPosition(progress));
                if (player.isPlaying()) {
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                }
            }

            @Override
            public void onProgressChanged(QSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Only user drags preview the time here; ticks set the label themselves.
                if (fromUser) {
                    updateCurrentTime(progressToPosition(progress));
                }
            }
        });
    }

    private int progressToPosition(int progress) {
        return (progress / seekBar.getMax()) * getCurrentSongDuration();
    }

    private void bindViews(View rootView) {
        coverView = (ImageView)rootView.findViewById(R.id.music_img);
        titleView = (TextView)rootView.findViewById(R.id.music_title);
        currentTimeView = (TextView)rootView.findViewById(R.id.music_curr_time);
        totalTimeView = (TextView)rootView.findViewById(R.id.music_total_time);
        seekBar = (QSeekBar)rootView.findViewById(R.id.seek_bar);
        playButton = (CheckedImageView)rootView.findViewById(R.id.music_play_btn);
        setClipChildren(false);
        // With child clipping off, the elevation shadow and children can draw past the bar's
        // bounds.
        ViewCompat.setElevation(this, dpToPx(10));
        initListeners();
    }

    private void updateCurrentTime(int progress) {
        currentTimeView.setText(formatTime(progress));
    }

    /**
     * Acts on a non-null song that is a different instance from the current one. It resets elapsed
     * time, sets title and total time, and loads the cover as a coverSize square with a fallback
     * image. Passing the same song again only fills in a pending total time.
     */
    public void updateSong(Song song) {
        if (song != null && this.song != song) {
            this.song = song;
            updateCurrentTime(0);
            titleView.setText(song.title);

            if (song.duration > 0) {
                totalTimeView.setText(formatTime(song.duration));
            } else {
                durationPending = true;
            }

            Builder builder = ImageLoaderApi.Default.fromUrl(song.coverUrl);
            builder.setSize(coverSize, coverSize);
            builder.setFallbackResId(R.drawable.default_topic_section);
            builder.setListener(imageListener);
            builder.into(coverView);

        } else if (durationPending) {
            if (song != null && song.duration > 0) {
                totalTimeView.setText(formatTime(song.duration));
                durationPending = false;
            }
        }
    }

    /**
     * Registers this view with FloatManager under a fixed tag and returns the window looked up by
     * that same tag; the filter is handed to the builder.
     */
    public IFloatWindow createFloatWindow(IFloatFilter filter) {
        String tag = "music_bottom_bar";
        FloatManager.Builder builder = FloatManager.newBuilder(getContext());
        builder.setView(this);
        builder.setTag(tag);
        builder.setPosition(0, 1.0F);
        builder.setGravity(Gravity.NO_GRAVITY);
        builder.setOffset(1, 1.0F);
        builder.setFilter(filter);
        builder.build();
        return FloatManager.getWindow(tag);
    }

    /**
     * Sets 16dp side padding and 10dp vertical padding on an opaque white background, and inflates
     * the layout straight into this view.
     */
    public MusicBottomBar(Context context) {
        super(context);
        int padding = dpToPx(16);
        int vPadding = dpToPx(10);
        setPadding(padding, vPadding, padding, vPadding);
        setBackgroundColor(0xFFFFFFFF);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.music_bottom_bar, this);
        bindViews(contentView);
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
     */
    int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    /**
     * Input is in milliseconds: 65000 gives "01:05", and 3725000 gives " 1:02:05", where %2d pads
     * the hour with a space.
     */
    String formatTime(int time) {
        time = time / 1000;
        int second = time % 60;
        time = time / 60;
        int minute = time % 60;
        int hour = time / 60;
        String formatted;
        if (hour != 0) {
            formatted = String.format("%2d:%02d:%02d", hour, minute, second);
        } else {
            formatted = String.format("%02d:%02d", minute, second);
        }
        return formatted;
    }

    /**
     * Resumes ticking if playback continued while detached; removing before posting keeps a single
     * tick pending.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (player != null && player.isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Resyncs the play button on becoming visible, since playback may have changed while hidden.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && player != null) {
            updatePlayState(player.isPlaying());
        }
    }

    /**
     * Checks the button and starts or stops the ticker; removing before posting keeps two ticks
     * from running at once.
     */
    public void updatePlayState(boolean playing) {
        playButton.setChecked(playing);
        if (playing) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            if (durationPending) {
                if (song != null && song.duration > 0) {
                    totalTimeView.setText(formatTime(song.duration));
                    durationPending = false;
                }
            }
        } else {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void setImageLoadingListener(ImageWrapperListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * The same instance is ignored. A new player must be non-null, since its song and state are
     * read at once.
     */
    public void setPlayer(IPlayer player) {
        if (this.player != player) {
            this.player = player;
            updateSong(player.getCurrentSong());
            updatePlayState(player.isPlaying());
        }
    }
}
