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
        Context getContext();

        /**
         * Sessions read from the local database; more is true when they extend the shown list.
         */
        void onSessionsFetched(List<PeachSessionEntity> fetched, boolean more);

        /**
         * Sessions fetched from the server; more is true when they extend the shown list.
         */
        void onSessionsLoaded(boolean more, List<PeachSessionEntity> result);

        void onItemRemoved(int position);

        void clearList();

        void onOperationFailed();

        void showLoadingDialog(boolean isShow);
    }

    /**
     * deleteSession addresses a list position, so positions must stay in step with the shown list.
     */
    abstract class Presenter extends QPresenter<View> {
        public abstract void loadLocalSessions(long localTime, boolean isLoadMore);
        public abstract void requestSessionList(long localTime, boolean isLoadMore);
        public abstract void deleteSession(int position, PeachSessionEntity entity);
        public abstract void clearAllSessions();
        public abstract void setUnreadCount(int unreadCount);

        public void onDestroy() {
            detachView();
        }
    }
}
