package com.netease.huatian.module.publish.peach;

import android.content.Context;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.publish.PeachDataApi;
import com.netease.huatian.room.HTRoomDataBase;
import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the peach session list. It tracks unreadCount so that deletions and clear-all can
 * adjust the unread total.
 */
public class PeachSessionPresenter extends PeachSessionContract.Presenter {
    private Disposable requestDisposable;
    private Disposable queryDisposable;
    /**
     * Seeded by setUnreadCount and reduced by each deleted session's count. clearAllSessions
     * passes the remaining value to updateUnreadPeachMessage.
     */
    private int unreadCount = 0;

    public PeachSessionPresenter() {
    }

    Context getContext() {
        return view.getContext();
    }

    @Override
    public void deleteSession(final int position, final PeachSessionEntity entity) {
        ThreadHelp.async(new ThreadHelp.Fun<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> call() {
                return PeachDataApi.fetchSessionStatus(getContext(), entity.getSessionId());
            }
        }).then(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(final HashMap<String, Object> map) throws Exception {
                final String sessionId = HashMapUtils.getString(map, "sessionId");
                String errorMessage = HashMapUtils.getString(map, "apiErrorMessage");
                // A missing code reads as 0, so it is handled as a failure.
                if (HashMapUtils.getInt(map, "code", 0) != 1) {
                    if (!Utils.isBlank(errorMessage)) {
                        CustomToast.showShortText(errorMessage);
                    }
                    if (view != null) {
                        view.onOperationFailed();
                    }
                } else {
                    // The view drops the row before the id check, so it is removed even when the
                    // ids differ.
                    if (view != null) {
                        view.onItemRemoved(position);
                    }
                    AssertUtils.checkWithMessage(Utils.isStringEqualSafe(sessionId, entity.getSessionId()),
                            String.format("sidl: %s is different from entity sessionId:%s", sessionId, entity.getSessionId()));
                    // A mismatched sessionId is only reported through the assertion. The local
                    // save and the unread update run only on a match.
                    if (Utils.isStringEqualSafe(sessionId, entity.getSessionId())) {
                        // The count is captured here so the background task uses the value from
                        // the time of deletion.
                        final int count = entity.getUnreadCount();
                        ThreadHelp.execute(new Runnable() {
                            @Override
                            public void run() {
                                PeachDataApi.saveSession(entity);
                                // Example: with a tracked total of 12 and a deleted session
                                // holding 3 unread, 9 remain for a later clear-all.
                                unreadCount -= count;
                                MessageDataApi.updateUnreadPeachMessage(getContext(), count);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void loadLocalSessions(final long localTime, final boolean isLoadMore) {
        queryDisposable = Observable.create(new ObservableOnSubscribe<List<PeachSessionEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PeachSessionEntity>> e) throws Exception {
                // A localTime of 0 means the first page. Long.MAX_VALUE as the cutoff makes the
                // query return every stored session.
                e.onNext(PeachDataApi.querySessionsBefore("lastTime DESC ", localTime == 0 ? Long.MAX_VALUE : localTime));
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new Consumer<List<PeachSessionEntity>>() {
            @Override
            public void accept(List<PeachSessionEntity> s) throws Exception {
                if (view == null) return;
                view.onSessionsFetched(s, isLoadMore);
            }
        });

    }

    @Override
    public void requestSessionList(final long localTime, final boolean isLoadMore) {
        L.log("PeachSessionPresenter",
                "PeachSessionPresenter->requestPeachSessionList with: localTime = [" + localTime + "], isLoadMore = [" + isLoadMore + "]");
        // Pages of 10 sessions, with localTime as the cursor.
        requestDisposable = HTRetrofitApi.getService().getDriftBottleSessions(localTime, 10).map(new Function<JsonPeach, List<PeachSessionEntity>>() {
            @Override
            public List<PeachSessionEntity> apply(JsonPeach peach) throws Exception {
                // Stores the page, then re-reads from the database. The view therefore gets every
                // stored row before the cutoff, not only the 10 just fetched.
                saveSessionsToDb(peach, localTime);
                return PeachDataApi.querySessionsBefore("lastTime DESC ", localTime == 0 ? Long.MAX_VALUE : localTime);
            }

        }).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new Consumer<List<PeachSessionEntity>>() {
            @Override
            public void accept(List<PeachSessionEntity> peachSessionEntities) throws Exception {
                view.onSessionsLoaded(isLoadMore, peachSessionEntities);
            }
        });
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        // Both subscriptions are disposed so their results stop reaching the view after destroy.
        if(queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
            queryDisposable = null;
        }
    }


    /**
     * A null or unsuccessful reply writes nothing, so existing rows stay.
     */
    void saveSessionsToDb(JsonPeach peach, long localTime) {
        if (peach != null && peach.isSuccess()) {
            // Only the first page clears old rows. Later pages add to them.
            if (localTime == 0) {//首次加载数据先清空数据
                clearSessionRecords();
            }
            int sessionCount = 0;
            if (peach.getSessions() != null) {
                sessionCount = peach.getSessions().size();
            }
            // The token is read once and applied to every entity in this batch.
            String token = Utils.getSessionToken();
            if (sessionCount > 0) {
                List<PeachSessionEntity> entities = new ArrayList<>(sessionCount);
                for (int i = 0; i < sessionCount; i++) {
                    PeachSessionEntity sessionEntity = PeachDataApi.parseSessionFromJson(peach.getSessions().get(i));
                    // Entries that fail to parse are skipped. insertAll can still receive an empty
                    // list.
                    if (sessionEntity != null) {
                        sessionEntity.setAvatarUrl(token);
                        entities.add(sessionEntity);
                    }
                }
                HTRoomDataBase.getInstance().getPeachSessionDao().insertAll(entities);
            }
        }
    }

    void clearSessionRecords() {
        // Only rows stored under the current session token are deleted.
        HTRoomDataBase.getInstance().getPeachSessionDao().deleteAll(Utils.getSessionToken());
    }

    void clearPeachRecords() {
        HTRoomDataBase.getInstance().getPeachMessageDao().deleteAll(Utils.getSessionToken());
    }

    @Override
    public void attachView(PeachSessionContract.View view) {
        super.attachView(view);
    }

    @Override
    public void clearAllSessions() {
        // Shown before the request and hidden in the callback on both success and failure.
        view.showLoadingDialog(true);
        ThreadHelp.async(new ThreadHelp.Fun<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> call() {
                return PeachDataApi.fetchPeachStatus(getContext());
            }
        }).then(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(HashMap<String, Object> map) throws Exception {
                String errorMessage = HashMapUtils.getString(map, "apiErrorMessage");
                if (HashMapUtils.getInt(map, "code", 0) != 1) {
                    if (!Utils.isBlank(errorMessage)) {
                        CustomToast.showShortText(errorMessage);
                    }
                    if (view != null) {
                        view.onOperationFailed();
                    }
                } else {
                    if (view != null) {
                        view.clearList();
                    }
                    // Without a context the local rows and unread count stay unchanged, even
                    // though the view was already told everything was cleared.
                    if(getContext() == null || getContext().getContentResolver() == null) {
                        return;
                    }
                    ThreadHelp.execute(new Runnable() {
                        @Override
                        public void run() {
                            clearSessionRecords();
                            clearPeachRecords();
                            // Subtracts the whole tracked total, which deleteSession may have
                            // lowered.
                            MessageDataApi.updateUnreadPeachMessage(getContext(), unreadCount);
                        }
                    });
                }
                view.showLoadingDialog(false);
            }
        });
    }
}
