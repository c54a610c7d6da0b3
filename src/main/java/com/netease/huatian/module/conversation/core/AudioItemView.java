/*
 * Binds a voice-message row to its holder and plays it on tap through the MediaPlayer supplied by
 * MsgGlobalData. Each clip's state (0 none, 1 preparing, 2 playing, 3 stopped) is written to the
 * database through MessageHelper and mirrored on the holder, where state 2 shows the loading view
 * instead of the play button. ItemGlobal records the row id and holder last shown as playing, so a
 * tap on another row can first restore that row and mark it stopped. A tap either stops the
 * current clip or goes through playOrDownload, which waits for or downloads the file and then
 * calls startPlay. The loading flag blocks taps until startPlay, completion or a download failure
 * clears it, and on completion a received, unplayed clip can chain to the next unread voice.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.AudioManager.AudioInfo;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.core.MsgViewHolder.AudioViewHolder;
import com.netease.huatian.module.conversation.core.MsgViewHolder.BaseViewHolder;
import com.netease.huatian.module.conversation.item.MsgGlobalData;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.io.File;

public class AudioItemView extends BaseItemViewWithUser implements LifeCycleListenerManager.LifeCycleListener {
    /**
     * Rebuilt on every bind from the current cursor row and read by the click listener, onPause
     * and the playback callbacks.
     */
    private AudioInfo audioInfo;
    private MediaPlayer mediaPlayer;
    private FileDownloader downloader;

    /**
     * Set true while a clip is being prepared or downloaded; the bubble's click handler returns
     * early while it is true.
     */
    boolean loading = false;
    /**
     * Checked by the wait loop in playOrDownload; when true the wait ends and playback is
     * abandoned.
     */
    boolean cancelled = false;

    /**
     * Registration makes onPause and onDestroy of this view reachable through
     * LifeCycleListenerManager.
     */
    public AudioItemView(Context context, MsgGlobalData msgGlobalData) {
        super(context);
        float mDensity = context.getResources().getDisplayMetrics().density;
        mediaPlayer = msgGlobalData.getMediaPlayer();
        LifeCycleListenerManager.getInstance().addListener(this);
    }

    /**
     * For state 2, besides swapping the views, records this row id and holder in ItemGlobal when a
     * different row was current, which is what resetPreAudioState later restores; other states
     * only show the play button again.
     */
    final void updateAudioState(final AudioViewHolder holder, final int audioState, int mAutoId) {
        if (audioState == 2) {
            holder.playButton.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);

            if (ItemGlobal.getAudioPosition() != mAutoId) {
                ItemGlobal.setAudioPosition(mAutoId);
                ItemGlobal.setAudioHolder(holder);
                L.info(tag, "updateAudioState pre audio view: " + ItemGlobal.getAudioHolder().toString() + " mAutoId: " + mAutoId);
            }
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    private void bindAudioCursor(final AudioViewHolder holder, Cursor cursor) {
        final int autoId = cursor.getInt(cursor.getColumnIndex("_id"));
        final String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        int voiceTime = cursor.getInt(cursor.getColumnIndex("voice_time"));
        final String fromme = cursor.getString(cursor.getColumnIndex("from_me"));
        // The computed width becomes the margin on the bubble's outer side: right for sent clips,
        // left for received ones.
        int voiceWidth = getVoiceWidth(voiceTime);

        ViewGroup.MarginLayoutParams rl = (ViewGroup.MarginLayoutParams) holder.durationView.getLayoutParams();
        // from_me must be non-null here, since equals is called on it directly.
        if (fromme.equals("true")) {
            holder.bubbleView.setBackgroundResource(R.drawable.module_conversation_chat_right_new_bg);
            rl.rightMargin = voiceWidth;
        } else {
            holder.bubbleView.setBackgroundResource(R.drawable.module_conversation_chat_left_new_bg);
            rl.leftMargin = voiceWidth;
        }
        holder.durationView.setLayoutParams(rl);

        // For a 5-second clip the label is 5" with a trailing double quote; the stored content is
        // shown instead when it contains that text.
        String time = "" + voiceTime + "\"";
        if (Utils.isNotBlank(content) && content.contains(time)) {
            holder.durationView.setText(content);
        } else {
            holder.durationView.setText(time);
        }

        // voice states: 0 none, 1 preparing, 2 playing, 3 stopped
        final int voiceState = cursor.getInt(cursor.getColumnIndex("voice_state"));
        // Same view switch as updateAudioState, without registering this row in ItemGlobal.
        if (voiceState == 2) {
            holder.playButton.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
        }

        audioInfo = new AudioInfo();
        audioInfo.autoId = autoId;
        audioInfo.messageId = messageId;
        audioInfo.state = voiceState;
        audioInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        // Only received clips that have never been played (state 0) chain to the next unread voice
        // on completion.
        audioInfo.continuePlay = "false".equals(fromme) && voiceState == 0;
        audioInfo.friendId = friendId;
        // The voice_msg_id column is used as the local file path checked and written by
        // playOrDownload.
        audioInfo.path = cursor.getString(cursor.getColumnIndex("voice_msg_id"));
        holder.bubbleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Any other row recorded as current is reset to stopped before this tap is acted
                // on.
                resetPreAudioState(audioInfo.autoId);
                // voiceState is the value read at bind time, not audioInfo.state, so a row bound
                // as playing stops the player only if it is still playing.
                if (voiceState == 2 && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    MediaManager.requestOrAbandonFocus(getContext(),false);
                    audioInfo.state = 3;
                    MessageHelper.updateAudioVoiceState(getContext(), audioInfo);
                    updateAudioState(holder, audioInfo.state, audioInfo.autoId);
                } else {
                    // Taps on a row bound as preparing (1) are ignored. Otherwise a clip still
                    // playing is stopped and the row id recorded in ItemGlobal is marked stopped,
                    // then the id is reset to this row before playback starts.
                    if (voiceState != 1) {
                        if (mediaPlayer.isPlaying()) {
                            audioInfo.autoId = ItemGlobal.getAudioPosition();
                            audioInfo.state = 3;
                            mediaPlayer.stop();
                            MediaManager.requestOrAbandonFocus(getContext(), false);
                            MessageHelper.updateAudioVoiceState(getContext(), audioInfo);
                            updateAudioState(holder, audioInfo.state, audioInfo.autoId);
                        }
                        audioInfo.autoId = autoId;
                        playOrDownload(getContext(), holder, audioInfo);
                    }
                }
            }
        });
    }

    /**
     * The width is 3 per second of audio. The raw product is compared, in dp, with the bounds of 200
     * and 10 dp, and the bounded value is converted as dp. For example, 20 s gives 60,
     * converted as 60 dp when within bounds.
     */
    private int getVoiceWidth(int voiceTime) {
        // With the bounds applied, 2 s gives 6, raised to 10 dp, and 80 s gives 240, capped at 200
        // dp.
        int voiceWidth = (voiceTime) * 3;
        if (voiceWidth > 200) {
            return Utils.dipToPx(getContext(), 200F);
        } else if (voiceWidth < 10) {
            return Utils.dipToPx(getContext(), 10F);
        } else {
            return Utils.dipToPx(getContext(), voiceWidth);
        }
    }

    /**
     * Does nothing when no holder is recorded or the recorded row is curId; otherwise restores
     * that holder's play button and writes state 3 for the recorded id. ItemGlobal's entries are
     * left as they are.
     */
    private void resetPreAudioState(int curId) {
        if (ItemGlobal.getAudioHolder() != null && ItemGlobal.getAudioPosition() != curId) {
            ItemGlobal.getAudioHolder().playButton.setVisibility(View.VISIBLE);
            ItemGlobal.getAudioHolder().loadingView.setVisibility(View.GONE);
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.autoId = ItemGlobal.getAudioPosition();
            audioInfo.state = 3;
            MessageHelper.updateAudioVoiceState(getContext(), audioInfo);
            L.info(tag, "resetPreAudioState pre audio view: " + ItemGlobal.getAudioHolder().toString() + " curId: " + curId + " preId:" + ItemGlobal.getAudioPosition());
        }
    }

    /**
     * The holder passed in must be an AudioViewHolder, or the cast fails.
     */
    @Override
    void bindContent(BaseViewHolder holder, Cursor cursor) {
        bindAudioCursor((AudioViewHolder) holder, cursor);
    }

    @Override
    public void onPause() {
        // Only writes for clips that are neither stopped nor unplayed, to avoid repeat updates and
        // keep unplayed clips eligible for chaining. The shared player itself is not stopped here.
        if (audioInfo.state != 3 && audioInfo.state != 0) {
            audioInfo.state = 3;
            MessageHelper.updateAudioVoiceState(getContext(), audioInfo);
            resetPreAudioState(audioInfo.autoId);
        }
    }

    /**
     * Nothing is released here; the player and downloader are left as they are.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Can be called from a background thread (the local-file branch of playOrDownload), so view
     * updates are posted to the UI thread. It requests audio focus, resets the player, writes
     * state 2, sets the file path as source and prepares asynchronously, starting playback in
     * onPrepared.
     */
    public void startPlay(final Context context, final AudioViewHolder holder, final AudioInfo info) {
        MediaManager.requestOrAbandonFocus(getContext(),true);
        mediaPlayer.reset();
        try {
            info.state = 2;
            MessageHelper.updateAudioVoiceState(getContext(), info);
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAudioState(holder, info.state, info.autoId);
                }
            });
            mediaPlayer.setDataSource(info.path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    L.debug(tag, "media play error what: " + what + " extra: " + extra);
                    return false;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    L.info(tag, "media play onInfo what: " + what + " extra: " + extra);
                    return false;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    L.debug(tag, "media play onBufferingUpdate percent: " + percent);
                }
            });
        } catch (Exception e) {
            L.warn(e);
            FileUtil.deleteFile(info.path);
            info.state = 3;
            MessageHelper.updateAudioVoiceState(getContext(), info);
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAudioState(holder, info.state, info.autoId);
                }
            });
            CustomToast.postShortToast(getContext(), R.string.audio_play_failed);
            return;
        } finally {
            loading = false;
        }
        //开始播放 ，发送播放通知 ,true 为播放开始
        SFBridgeManager.send(1064, true);
        // On completion the clip is marked stopped. If it may chain and MessageHelper finds a next
        // unread voice, playOrDownload is called again with the same holder and info; only when
        // nothing is chained is audio focus abandoned and false sent.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completion) {
                L.info(tag, "onCompletion");
                boolean continuePlay = false;
                info.state = 3;
                loading = false;
                MessageHelper.updateAudioVoiceState(getContext(), info);
                updateAudioState(holder, info.state, info.autoId);
                if (info.continuePlay && MessageHelper.getNextUnreadVoice(context, info) != null) {
                    //有下一个语音，继续播放
                    continuePlay = true;
                    playOrDownload(context, holder, info);
                }
                if (!continuePlay) {
                    //停止播放 ，发送通知, false 已经播放完成
                    MediaManager.requestOrAbandonFocus(getContext(),false);
                    SFBridgeManager.send(1064, false);
                }
            }
        });
    }

    /**
     * When the file at info.path exists, it is played from a background thread, after an optional
     * wait; otherwise it is downloaded to that path and played when the download finishes.
     */
    public void playOrDownload(final Context context, final AudioViewHolder holder, final AudioInfo info) {
        final String localPath = info.path;
        String downloadUrl = MessageHelper.buildAudioMsgUrl(info.messageId, info.friendId);

        File file = new File(localPath);
        if (file.exists()) {
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    // The state is read before state 1 is written. Only a prior value of -1 makes
                    // the thread poll every 100 ms while the stored state for this messageId is 1,
                    // stopping early if cancelled is set.
                    int state = MessageHelper.getVoiceState(context, info.messageId);
                    //这里再判断一次，是否等待下载
                    boolean waiting = state == -1;
                    info.state = 1;
                    loading = true;
                    MessageHelper.updateAudioVoiceState(getContext(), info);
                    ThreadHelp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAudioState(holder, info.state, info.autoId);
                        }
                    });
                    while (waiting && MessageHelper.getVoiceState(getContext(), info.messageId) == 1) {
                        if (cancelled) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            L.debug(tag, "startPlay exception: " + e);
                        }
                    }
                    if (cancelled) {
                        //取消成功
                        return;
                    }
                    MediaManager.checkAudioPath(localPath);
                    info.path = localPath;
                    startPlay(context, holder, info);
                }
            });
        } else {
            // Without a message id no download URL can be used, so a missing local file ends here
            // with a throttled toast and no state change.
            if (TextUtils.isEmpty(info.messageId)) {
                CustomToast.showThrottledShortToast(context, R.string.local_voice_deleted);
                return;
            }
            info.state = 1;
            loading = true;
            MessageHelper.updateAudioVoiceState(getContext(), info);
            updateAudioState(holder, info.state, info.autoId);
            // The downloader is kept in a field and writes to the same local path that playback
            // later reads.
            downloader = new FileDownloader(getContext(), localPath);
            downloader.download(downloadUrl, new DownloadProgressListener() {

                @Override
                public void onDownloadProgress(long total) {

                }

                @Override
                public void onDownloadFinish() {
                    MediaManager.checkAudioPath(localPath);
                    info.path = localPath;
                    startPlay(context, holder, info);
                }

                @Override
                public void onDownloadFailed(String e) {
                    // On failure, clips that could chain are returned to state 0 so they stay
                    // unplayed; others become stopped, and loading is cleared so the row can be
                    // tapped again.
                    if (info.continuePlay) {
                        info.state = 0;
                    } else {
                        info.state = 3;
                    }
                    loading = false;
                    MessageHelper.updateAudioVoiceState(getContext(), info);
                    updateAudioState(holder, info.state, info.autoId);
                    CustomToast.postShortToast(context, R.string.net_err);
                }
            });
        }
    }
}
