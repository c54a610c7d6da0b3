/*
 * Stores profile rows in profile_main_extra and offers a LiveData view of one user's row that
 * refreshes when the table changes. insertProfile writes with INSERT OR REPLACE inside a
 * transaction. findProfileLive binds the userId once into a pooled query and wraps it in a
 * ComputableLiveData whose compute runs that query. On its first run, compute registers an
 * InvalidationTracker observer whose onInvalidated calls invalidate(), which leads to a fresh
 * compute. A write to the table, including one made through insertProfile, can therefore refresh
 * the observed value.
 */
package com.netease.huatian.room.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.netease.huatian.room.enties.ProfileEntity;

import java.util.Set;

public class ProfileDao_Impl implements ProfileDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ProfileEntity> insertionAdapter;

    public ProfileDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ProfileEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
                // Positions 1 to 3 follow the column order in createQuery; null strings bind NULL.
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                if (value.getMainInfo() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMainInfo());
                }
                if (value.getExtraInfo() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtraInfo());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `profile_main_extra`(`userId`,`mainInfo`,`extraInfo`) VALUES (?,?,?)";
            }
        };
    }

    @Override
    public void insertProfile(final ProfileEntity user) {
        // Runs in its own transaction. A row whose unique or primary key clashes is replaced
        // instead of making the insert fail.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<ProfileEntity> findProfileLive(final String id) {
        final String _sql = "SELECT * FROM profile_main_extra WHERE userId = ?";
        // Bound once here with the id; every later compute reuses these bindings, so the LiveData
        // always follows this one userId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return new ComputableLiveData<ProfileEntity>() {
            // Kept in a field because addWeakObserver holds the observer only weakly; this
            // reference keeps it reachable as long as the LiveData object is.
            private InvalidationTracker.Observer observer;
            @Override
            protected ProfileEntity compute() {
                // Created and registered only on the first compute, so repeated computes add no
                // duplicate observers.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("profile_main_extra") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the current value stale so that compute runs again and the
                            // LiveData publishes the fresh row.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The same bound _statement runs on every recompute, so it must stay unreleased
                // while this LiveData can still compute.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfMainInfo = _cursor.getColumnIndexOrThrow("mainInfo");
                    final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extraInfo");
                    final ProfileEntity _result;
                    // No row for the id gives the LiveData a null value rather than an error.
                    if(_cursor.moveToFirst()) {
                        _result = new ProfileEntity();
                        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                        _result.setMainInfo(_cursor.getString(_cursorIndexOfMainInfo));
                        _result.setExtraInfo(_cursor.getString(_cursorIndexOfExtraInfo));
                    }  else  {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // _statement.release() is left to finalize, so it happens only when the garbage
                // collector reclaims this object, at no set time.
                _statement.release();
            }
        }.getLiveData();
    }
}
