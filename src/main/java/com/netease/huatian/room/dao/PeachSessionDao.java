package com.netease.huatian.room.dao;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import com.netease.huatian.room.enties.PeachSessionEntity;

import java.util.List;

/**
 * Session DAO. Parameters map to SQL by position, so argument order matters.
 */
@Dao
public interface PeachSessionDao {
    /**
     * Room's default conflict strategy aborts on a duplicate key.
     */
    @Insert
    void insertAll(List<PeachSessionEntity> sessions);

    @Insert
    void insert(PeachSessionEntity session);

    @Query
    void deleteBySessionId(String sessionId);

    @RawQuery
    List<PeachSessionEntity> queryRaw(SupportSQLiteQuery query);

    /**
     * Room matches the row to delete by primary key.
     */
    @Delete
    void delete(PeachSessionEntity session);

    @Query
    PeachSessionEntity getBySessionAndFriend(String myId, String friendId);
}
