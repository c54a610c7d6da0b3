package com.netease.huatian.room.dao;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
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
     * A row with an already stored session id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PeachSessionEntity> sessions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PeachSessionEntity session);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(PeachSessionEntity session);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(PeachSessionEntity session);

    /**
     * Deletes the session row with this id (the key). A null sessionId deletes nothing.
     */
    @Query("DELETE FROM peach_session WHERE id = :sessionId")
    void deleteBySessionId(String sessionId);

    /**
     * Deletes every session of this login user.
     */
    @Query("DELETE FROM peach_session WHERE myid = :myId")
    void deleteAll(String myId);

    @RawQuery
    List<PeachSessionEntity> query(SupportSQLiteQuery query);

    /**
     * Room matches the row to delete by primary key.
     */
    @Delete
    void delete(PeachSessionEntity session);

    /**
     * The session with this id stored for this login user, or null.
     */
    @Query("SELECT * FROM peach_session WHERE id = :id AND myid = :myId")
    PeachSessionEntity find(String id, String myId);

    /**
     * The login user's session with this friend, or null. When several match, the first row read.
     */
    @Query("SELECT * FROM peach_session WHERE myid = :myId AND withUserId = :friendId")
    PeachSessionEntity getBySessionAndFriend(String myId, String friendId);

    @Query("SELECT * FROM peach_session WHERE id = :id AND myid = :myId")
    PeachSessionEntity getSession(String id, String myId);
}
