package com.netease.huatian.module.loveclass.music;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.jsonbean.VoiceParam;
import com.netease.huatian.module.ask.contract.QPresenter;
import com.netease.music.IPlayer;
import com.netease.music.bean.Album;
import com.netease.music.bean.Song;

public interface MusicContract {

    interface View {
        void showAlbum(Album album, int status);
        void showSong(Song song);
        void showPlayState(boolean isPlay);
        void showLoading();
        void hideLoading();
        void showError();

        /**
         * Hands the player to the view once it can be used directly.
         */
        void onPlayerReady(IPlayer player);

        void onPlayStart();
    }

    interface Presenter extends QPresenter<View> {

        void playAlbum(Album album, int status);

        void playCurrent();
        void playNext();

        /**
         * Both requests answer through the Action callback rather than a return value, so the
         * result can arrive later.
         */
        void requestVoiceUrl(String albumId, String songId, Action<VoiceParam> action);

        void requestVoiceParam(String albumId, String songId, Action<VoiceParam> action);

        boolean isPlaying();

        Song getCurrentSong();
    }

}
