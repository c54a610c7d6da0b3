package com.netease.huatian.module.publish.peach;

import android.content.Context;

import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.widget.mvp.QPresenter;

import java.util.List;

/**
 * View does not extend IView and declares its own getContext.
 */
public interface PeachSessionContract {

    interface View {
        void onSessionsLoaded(List<PeachSessionEntity> peachSessionEntities, boolean isFirstLoad);

        void showErrorView();

        void showEmptyView();

        void showLoading(boolean isShow);

        void onMoreSessionsLoaded(boolean isSuccess, List<PeachSessionEntity> peachSessionEntities);

        Context getContext();

        void showUnreadCount(int num);
    }

    /**
     * updateSession and removeSession address a list position, while setSessionTop and
     * setSessionMuted address a session id, so positions must stay in step with the shown list.
     */
    abstract class Presenter extends QPresenter<View> {
        public abstract void loadSessions();
        public abstract void updateSession(int position, PeachSessionEntity peachSessionEntity);
        public abstract void removeSession(int position);
        public abstract void setSessionTop(long sessionId, boolean top);
        public abstract void setSessionMuted(long sessionId, boolean muted);
    }
}
