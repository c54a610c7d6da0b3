/*
 * Binds a list of PeachMessageEntity items into chat bubbles for a ListView. Each entity's isRead
 * flag picks a right-side layout with VHolder or a left-side layout with LeftHolder. Each bind
 * walks through avatar, content, time and state, and later visibility changes override earlier
 * ones on the same views. Voice rows (type 15) share one MediaPlayer and an audioBusy flag. A tap
 * sets the flag, loadAndPlayAudio uses the local file or downloads it, and playAudio prepares and
 * starts playback. Playback status is written back through PeachDataApi as 1 loading, 2 playing
 * and 3 played.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.AudioManager;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeachMessageListAdapter extends BaseAdapter {
    /**
     * Backing list; setMessages replaces its contents but not the list itself, and the count, item
     * and view methods read only this list.
     */
    List<PeachMessageEntity> entities = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Type 0 means isRead is true (right layout) and 1 means otherwise, matching the holder
        // getView builds, so the list hands back recycled views only of the same side.
        return entities.get(position).isRead()? 0: 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Left-side holder: shows the avatar overlay, loads the avatar from getTag instead of
     * getLabel, makes the avatar tappable and swaps the sent/read marker for an unread dot.
     */
    public class LeftHolder extends VHolder {
        public LeftHolder(View view) {
            super(view);
        }

        @Override
        protected void bindAvatar(ImageView avatar, View foreground, final PeachMessageEntity entity) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeachUtil.showPeachTip(entity.getAvatar(), 0);
                }
            });
            foreground.setVisibility(View.VISIBLE);
            // Raised in z-order within its parent so the overlay draws over the loaded avatar
            // image.
            foreground.bringToFront();
            loadAvatar(avatar, entity.getTag());
        }

        @Override
        protected void bindSendState(View stateIndicator, PeachMessageEntity m, int messageIndex) {
            View unread = stateIndicator.findViewById(R.id.unread);
            // The dot shows only for type "1" with retry count 0 or -1; for example, type "1" with
            // count 2 hides it, as does any other type.
            if ((m.getRetryCount() == 0 || m.getRetryCount() == -1) && "1".equals(m.getType())) {
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for right-side rows and base for LeftHolder; it caches child views and stores itself
     * as the view's tag, which getView uses to recognise a recycled row.
     */
    public class VHolder {
        private ImageView avatar;
        private View avatarForeground;
        private View content;
        private TextView timeView;
        private View stateIndicator;
        private View progress;
        private View sendingError;


        VHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.profile_icon);
            avatarForeground = view.findViewById(R.id.profile_icon_forground);
            content = view.findViewById(R.id.content);
            stateIndicator = view.findViewById(R.id.state_indicator);
            timeView = (TextView) view.findViewById(R.id.time);

            // Progress and error views are children of the state indicator, so they are looked up
            // there rather than on the whole row.
            progress = stateIndicator.findViewById(R.id.progress);
            sendingError = stateIndicator.findViewById(R.id.sending_error);

            // These sub-layouts are unused by this adapter and are hidden once when the row is
            // created.
            hideExtraLayouts(view);

            view.setTag(this);
        }

        private void hideExtraLayouts(View itemView) {
            itemView.findViewById(R.id.trend_content_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.trend_qa).setVisibility(View.GONE);
            itemView.findViewById(R.id.location_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.image_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.tags_image_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.tags_gift_layout).setVisibility(View.GONE);
        }

        /**
         * Each part resets the visibility it controls, because the view may have been recycled
         * from another message.
         */
        void bind(PeachMessageEntity entity, int position) {
            bindAvatar(avatar, avatarForeground, entity);
            bindContent(content, entity, position);
            bindTime(timeView, entity);
            bindState(stateIndicator, entity, position);
        }

        protected void loadAvatar(ImageView avatar, String url) {
            // An avatar is requested whenever the url differs from the one stored on the
            // foreground view's tag, and that url is then recorded on the tag.
            if (avatarForeground.getTag() == null
                    || !StringUtils.isEqual(url, avatarForeground.getTag().toString())) {
                avatarForeground.setTag(url);
                // 50 dp is converted to pixels so the requested size matches the avatar on any
                // screen density.
                int iconSize = DpAndPxUtils.dpToPx(50.0F);

                Builder b = ImageLoaderApi.Default
                        .fromContext(context);
                // The fallback drawable uses the gender read once in the constructor: 1 gives the
                // woman default, any other value the generic one.
                b.setFallbackResId(gender == 1 ? R.drawable.base_avatar_default_woman_bg
                        : R.drawable.base_avatar_default_bg);
                b.setSize(iconSize, iconSize);

                b.setUrl(url);
                b.into(avatar);
                avatar.setVisibility(View.VISIBLE);
            } else {
                avatarForeground.setTag(url);
            }
        }

        /**
         * Hides every optional sub-layout first, since a recycled view may still show those of a
         * previous message, then shows either the voice layout (type 15) or the text layout.
         */
        protected void bindContent(View content, PeachMessageEntity m, final int messageIndex) {
            content.setLongClickable(true);
            // isRead picks the side here just as in getView, so the background always matches the
            // inflated layout.
            final boolean right = m.isRead();
            if (!right) {
                content.setBackgroundResource(R.drawable.module_conversation_chat_left_bg);
            } else {
                content.setBackgroundResource(R.drawable.module_conversation_chat_right_bg);
            }
            final String type = String.valueOf(m.getType());
            L.debug(this, "conversation content_text type: " + type);
            View msg_layout = content.findViewById(R.id.msg_layout);
            View audio_layout = content.findViewById(R.id.audio_layout);

            content.findViewById(R.id.tags_image_layout).setVisibility(View.GONE);
            content.findViewById(R.id.location_layout).setVisibility(View.GONE);
            content.findViewById(R.id.image_layout).setVisibility(View.GONE);
            content.findViewById(R.id.tags_gift_layout).setVisibility(View.GONE);
            RelativeLayout tagsDataLayout = (RelativeLayout) content
                    .findViewById(R.id.tags_date_layout);
            tagsDataLayout.setVisibility(View.GONE);
            msg_layout.setVisibility(View.GONE);
            audio_layout.setVisibility(View.GONE);

            // 15 is the voice message type
            if (String.valueOf(15).equals(type)) {
                final String uid = m.getUserId();
                final String fileName = m.getDesc();
                audio_layout.setVisibility(View.VISIBLE);
                final View audio_recording_stop = audio_layout
                        .findViewById(R.id.audio_stop);
                final View audio_recording_play = audio_layout
                        .findViewById(R.id.audio_play);
                final TextView  voiceTime = (TextView) audio_layout.findViewById(R.id.voice_time);
                // The clip length in seconds is carried in the status code field.
                final int lengthInSeconds = m.getStatusCode();

                // The width from calcVoiceWidth becomes left padding for right bubbles and right
                // padding for left bubbles, so longer clips give wider bubbles.
                int width = calcVoiceWidth(lengthInSeconds);

                if(right){
                    voiceTime.setPadding(width, 0, 0, 0);
                }else {
                    voiceTime.setPadding(0, 0, width, 0);
                }

                // Shown as, for example, 12" for a 12-second clip.
                voiceTime.setText(lengthInSeconds + "\"");

                // audio status: 0 unread, 1 loading, 2 playing, 3 played
                final int status = m.getRetryCount();
                // Only the playing state 2 shows the play view; every other state shows the stop
                // view.
                if (status == 2) {
                    audio_recording_stop.setVisibility(View.GONE);
                    audio_recording_play.setVisibility(View.VISIBLE);
                } else {
                    audio_recording_stop.setVisibility(View.VISIBLE);
                    audio_recording_play.setVisibility(View.GONE);
                }

                // Built on every bind and captured by the click listener, so a tap acts on this
                // message's index, sender, file name and local path; loadAndPlayAudio and
                // playAudio later change its state and path.
                final AudioManager.AudioInfo audioInfo = new AudioManager.AudioInfo();
                audioInfo.index = messageIndex;
                audioInfo.userId = uid;
                audioInfo.lastMessage = m.getLastMessage();
                // Unread only for left bubbles in state 0; a download failure uses this to put the
                // state back to 0 rather than 3.
                audioInfo.unread = !right && status == 0;
                audioInfo.fileName = fileName;
                audioInfo.path = m.getPayload();

                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While set, all audio taps are ignored. It is set before a clip loads and
                        // cleared at the end of playAudio or when loading fails.
                        if (audioBusy) {
                            return;
                        }
                        // A tap on the playing row stops it. Stopping does not fire the player's
                        // completion callback, so it is invoked by hand to write state 3 and clear
                        // the listener.
                        if (status == 2
                                && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            if (completionListener != null) {
                                completionListener.onCompletion(mediaPlayer);
                            }
                            MediaManager.requestOrAbandonFocus(context,
                                    false);
                            audioInfo.state = 3;
                            PeachDataApi.updateAudioInfoAsync(context, audioInfo);

                        } else if (status != 1) {
                            // Any row not in state 1 (loading) reaches here, including a row in
                            // state 2 whose player is idle. A clip still playing is stopped first
                            // and its completion listener run before the new clip loads.
                            if (mediaPlayer.isPlaying()) {
                                audioInfo.index = mediaPlayer.getAudioSessionId();
                                audioInfo.state = 3;
                                mediaPlayer.stop();
                                if (completionListener != null) {
                                    completionListener.onCompletion(mediaPlayer);
                                }
                                MediaManager.requestOrAbandonFocus(context, false);

                                PeachDataApi.updateAudioInfoAsync(context, audioInfo);
                            }

                            // Puts back this row's index, which the stop step above may have
                            // overwritten.
                            audioInfo.index = messageIndex;
                            L.info(this, "audio path " + audioInfo.path);
                            L.info(this, "audio path " + audioInfo.index);
                            // Set before loading so further taps are ignored until playAudio or a
                            // failure path clears it.
                            audioBusy = true;
                            loadAndPlayAudio(context, audioInfo);
                        }
                    }
                });

            } else {
                // Cleared because a recycled voice row would otherwise keep its audio tap handler.
                content.setOnClickListener(null);
                msg_layout.setVisibility(View.VISIBLE);
                View trendLayout = msg_layout.findViewById(R.id.trend_content_layout);
                trendLayout.setVisibility(View.GONE);
                View trendQuestionLayout = msg_layout.findViewById(R.id.trend_qa);
                trendQuestionLayout.setVisibility(View.GONE);

                TextView textView = (TextView) msg_layout.findViewById(R.id.content_text);

                if (right) {
                    textView.setTextColor(context.getResources().getColor(R.color.msg_right_big_content_text_color));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.msg_right_big_text_color));
                }
                // Undoes any line limit or ellipsis left on a recycled view so the whole body
                // shows.
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setEllipsize(null);
                // The source text is run through TextSpanEngine before display; the
                // LinkMovementMethod set below lets clickable spans in the result respond to taps.
                CharSequence formattedBody = TextSpanEngine.getInstance(textView.getContext()).emojiToText(m.getSource());
                textView.setText(formattedBody);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Right-side rows hide the overlay and load the avatar url from getLabel.
         */
        protected void bindAvatar(ImageView avatar, View forground, PeachMessageEntity m) {
            forground.setVisibility(View.GONE);
            loadAvatar(avatar, m.getLabel());
        }

        /**
         * Later steps win. Progress is cleared, bindSendState may show it for "send", then type
         * "1" with retry count 1 or -2 shows it, and types "7" and "9" always end with it hidden.
         * For example, type "9" with state "send" shows no progress.
         */
        void bindState(View stateIndicator, PeachMessageEntity m, int messageIndex) {
            String type = String.valueOf(m.getType());
            int stateRetryCount = m.getRetryCount();
            progress.setVisibility(View.GONE);
            bindSendState(stateIndicator, m, messageIndex);

            if ((stateRetryCount == 1 || stateRetryCount == -2) && "1".equals(type)) {
                progress.setVisibility(View.VISIBLE);
                if (sendingError != null) {
                    sendingError.setVisibility(View.GONE);
                }
            }
            if ("7".equals(type) || "9".equals(type)) {
                progress.setVisibility(View.GONE);
            }
        }

        /**
         * The time header shows only when isMuted is true; a zero or negative timestamp is shown
         * as the current time.
         */
        void bindTime(TextView timeView, PeachMessageEntity m) {
            if (m.isMuted()) {
                long timestamp = m.getTimestamp();
                if (timestamp <= 0) {
                    timestamp = System.currentTimeMillis();
                }

                String  time = MessageUtils.formatChatTime(timestamp);

                timeView.setVisibility(View.VISIBLE);
                timeView.setText(time);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }

        /**
         * The send state comes from getUrl. "fail" shows the fail icon with a resend dialog,
         * "send" shows progress, and "unread" shows the sent icon. Any other value, null included,
         * shows the read icon.
         */
        protected void bindSendState(View stateIndicator, final PeachMessageEntity m, final int messageIndex) {
            // Cleared first so that, after recycling, only a failed row keeps the resend handler.
            sendingError.setOnClickListener(null);
            String state = m.getUrl();
            if ("fail".equals(state)) {
                sendingError.setBackgroundResource(R.drawable.module_coversation_sending_fail);
                sendingError.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // The resend request is assembled at bind time from the entity; the local id is
                // parsed from getUserId and the voice fields come from payload and status code.
                final MessageSender.MessageInfo info = new MessageSender.MessageInfo();
                info.conversationId = m.getAvatar();
                info.messageType = m.getType();
                info.content = m.getSource();
                info.voiceMsgId = m.getPayload();
                info.voiceTime = m.getStatusCode();
                info.localId = NumberUtils.parseLong(m.getUserId());
                sendingError.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomDialog dialog = new CustomDialog(context);
                        dialog.setDialogTitleRes(R.string.resend);
                        dialog.setMessageRes(R.string.msg_send_failed);
                        dialog.setRightButton(R.string.resend, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Does nothing when no sender is set; setMessageSender can supply
                                // one later.
                                if (messageSender !=  null) {
                                    messageSender.resendMessage(info);
                                }
                            }
                        });
                        dialog.setLeftButton(R.string.negative_button, null);
                        dialog.show();
                    }
                });
            } else if ("send".equals(state)) {
                sendingError.setVisibility(View.GONE);// just sending, hide error
                progress.setVisibility(View.VISIBLE);
            } else if ("unread".equals(state)) {
                sendingError.setBackgroundResource(R.drawable.message_sended);
                sendingError.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                sendingError.setBackgroundResource(R.drawable.message_readed);
                sendingError.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for resources, image loading, status writes, dialogs and toasts.
     */
    private Context context;
    /**
     * One player shared by every voice row, so starting a clip stops the previous one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by playAudio for the current clip and cleared by itself on completion; tap handlers call
     * it when they stop playback by hand.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;

    /**
     * True from a voice tap until playAudio finishes setup or loading fails; while true, voice
     * taps are ignored.
     */
    private boolean audioBusy = false;
    /**
     * Replaced by each new download.
     */
    private FileDownloader downloader;
    /**
     * Read once at construction; picks the fallback avatar.
     */
    private int gender;
    private MessageSender messageSender;


    // constructor

    public PeachMessageListAdapter(Context context, MessageSender messageSender) {
        this.context = context;
        this.gender = GenderUtils.getGender();
        this.mediaPlayer = new MediaPlayer();
        this.messageSender = messageSender;
    }

    /**
     * Requests audio focus, resets the shared player, writes state 2, sets the source and prepares
     * asynchronously, starting playback once prepared. Setup or preparation errors go to
     * handlePlayError. audioBusy is cleared in finally, right after setup, not when playback ends.
     */
    private void playAudio(final AudioManager.AudioInfo info) {
        MediaManager.requestOrAbandonFocus(context, true);

        try {
            mediaPlayer.stop();
            // reset returns the player to the idle state that setDataSource requires.
            mediaPlayer.reset();

            info.state = 2;
            PeachDataApi.updateAudioInfoAsync(context, info);

            mediaPlayer.setDataSource(info.path);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    L.error("PeachMessageListAdapter", "media player prepare error what : " + what + " extra : " + extra);
                    handlePlayError(info);
                    // Returning true marks the error as handled, so the player does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    info.state = 3;
                    PeachDataApi.updateAudioInfoAsync(context, info);

                    // The player's listener and the field are cleared so that a later manual stop
                    // does not call this callback again for the finished clip.
                    mp.setOnCompletionListener(null);
                    completionListener = null;
                }
            };
            mediaPlayer.setOnCompletionListener(completionListener);

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.exception(e);

            handlePlayError(info);
        } finally {
            audioBusy = false;
        }
    }

    /**
     * Deletes the local file so the next tap takes the download path again, marks the clip as
     * played and posts a toast.
     */
    private void handlePlayError(AudioManager.AudioInfo info) {
        FileUtil.deleteFile(info.path);
        info.state = 3;
        PeachDataApi.updateAudioInfoAsync(context, info);

        CustomToast.postShortToast(context, R.string.audio_play_failed);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHolder holder;
        // A view already tagged with a holder is reused as is; the view type keeps left and right
        // rows from being mixed.
        if (convertView != null && convertView.getTag() instanceof VHolder) {
            holder = (VHolder) convertView.getTag();
        } else {
            boolean right = entities.get(position).isRead();
            int res;
            if (right) {
                res = R.layout.module_conversation_right_item;
            } else {
                res = R.layout.module_conversation_left_item;
            }
            convertView = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            if (right) {
                holder = new VHolder(convertView);
            } else {
                holder = new LeftHolder(convertView);
            }
        }
        holder.bind(entities.get(position), position);
        return convertView;
    }

    /**
     * Copies the given items into the backing list; null or empty input leaves it empty. Either
     * way the list view is refreshed.
     */
    public void setMessages(List<PeachMessageEntity> messages) {
        entities.clear();
        if (messages != null && messages.size() > 0) {
            entities.addAll(messages);
        }
        notifyDataSetChanged();
    }

    /**
     * Lengths up to 10 use the length itself; longer ones use length % 10 plus length / 5 (integer
     * division). The result is step * 2 + 14, used as pixel padding. For example, 5 gives 24, 10
     * gives 34, 23 gives 3 + 4 = 7 and so 28, and 20 gives 0 + 4 = 4 and so 22.
     */
    public int calcVoiceWidth(int length) {
        float step = 1f;
        if (length > 10) {
            step = length % 10 + (length / 5);
        } else {
            step = length;
        }
        float w = step * 1f;
        return ((int) w) * 2 + 14;
    }

    /**
     * Returns the one player shared by all voice rows, created in the constructor.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * If the file at audioInfo.path exists, state 1 is written and the path checked on a worker
     * thread, then playAudio runs on the UI thread. Otherwise the clip is downloaded to that path
     * from a session url built from user id and file name, and played when the download finishes.
     * The context argument is used only for toasts.
     */
    public void loadAndPlayAudio(Context context, final AudioManager.AudioInfo audioInfo) {
        final String path = audioInfo.path;
        final String url = PeachUtil.buildSessionUrl(this.context, audioInfo.userId, audioInfo.fileName);

        File file = new File(path);
        if (file.exists()) {
            //play now
            ThreadHelp.execute(new Runnable() {
                // The status update runs off the calling thread; playback is prepared on the main
                // thread, where taps also use the shared player.
                @Override
                public void run() {
                    audioInfo.state = 1;
                    PeachDataApi.updateAudioInfoAsync(PeachMessageListAdapter.this.context, audioInfo);

                    final String tempPath = path;


                    MediaManager.checkAudioPath(tempPath);

                    audioInfo.path = tempPath;
                    ThreadHelp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playAudio(audioInfo);
                        }
                    });
                }
            });
        } else {
            //download and play
            if (TextUtils.isEmpty(audioInfo.userId)) {
                // Without a user id no download is tried: the busy flag is cleared so taps work
                // again, and a throttled toast is shown.
                audioBusy = false;
                CustomToast.showThrottledShortToast(context, R.string.local_voice_deleted);
                return;
            }
            audioInfo.state = 1;
            PeachDataApi.updateAudioInfoAsync(PeachMessageListAdapter.this.context, audioInfo);

            // The local path doubles as the download target, so a finished download leaves the
            // file that later taps find.
            downloader = new FileDownloader(this.context, path);
            downloader.download(url, new DownloadProgressListener() {
                @Override
                public void onDownloadProgress(long position) {
                }

                @Override
                public void onDownloadFailed(String error) {
                    // A failed download puts an unread clip back to 0 so it still looks unread,
                    // and marks any other clip played; the busy flag is cleared so the row can be
                    // tapped again.
                    if (audioInfo.unread) {
                        audioInfo.state = 0;
                    } else {
                        audioInfo.state = 3;
                    }
                    audioBusy = false;
                    PeachDataApi.updateAudioInfoAsync(PeachMessageListAdapter.this.context, audioInfo);

                    CustomToast.postShortToast(context, R.string.net_err);
                }

                @Override
                public void onDownloadFinish() {
                    final String tempPath = path;
                    // The path is checked with MediaManager before playing, just as on the
                    // local-file path.
                    MediaManager.checkAudioPath(tempPath);
                    audioInfo.path = tempPath;
                    playAudio(audioInfo);
                }
            });
        }
    }
}
