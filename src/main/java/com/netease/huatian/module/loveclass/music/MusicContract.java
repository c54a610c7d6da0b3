/*
 * Links an audio player to its on-screen controls. The presenter starts an album at an index,
 * pauses and resumes it, and reports whether it is playing and which song is current. It also
 * fetches voice parameters for a course chapter and its neighbours through callbacks. The view is
 * handed the player, the album and song updates. It switches between a float window, a float view
 * and a bottom bar, or hides them all.
 */
package com.netease.huatian.module.loveclass.music;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.jsonbean.VoiceParam;
import com.netease.huatian.module.ask.contract.QPresenter;
import com.netease.music.IPlayer;
import com.netease.music.bean.Album;
import com.netease.music.bean.Song;

public interface MusicContract {

    interface View {
        void setPlayer(IPlayer player);

        void play(Album album, int currentIndex);
        void updateSong(Song song);

        void showFloatWindow(boolean bottom);
        void showBottomBar();
        void showFloatView();
        void showFloat();
        void hideFloat();
        void hideAll();
        void setFloatEnabled(boolean enabled);

        /**
         * The player is gone (service disconnected or presenter detached).
         */
        void reset();
        void destroy();
    }

    interface Presenter extends QPresenter<View> {

        void setView(View view);

        void play(Album album, int index);
        void pause();
        void resume();
        void destroy();

        /**
         * The requests answer through the Action callback rather than a return value, so the
         * result can arrive later.
         */
        void requestVoice(String courseId, String chapterId, Action<VoiceParam> callback);

        void requestVoiceFallback(String courseId, String chapterId, Action<VoiceParam> callback);

        /**
         * loadPrevious and loadNext take the current course and chapter ids. They answer through
         * the same Action callback shape as requestVoice.
         */
        void loadPrevious(String courseId, String chapterId, Action<VoiceParam> callback);

        void loadNext(String courseId, String chapterId, Action<VoiceParam> callback);

        boolean isPlaying();

        Song getCurrentSong();
    }

}
