package com.netease.huatian.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import com.netease.huatian.room.enties.PeachMessageEntity;

import java.util.List;

@Dao
public interface PeachMessageDao {
    /**
     * Room runs a list insert in one transaction. Rows with an already stored id are added beside
     * it, because id is not unique; a row with a stored _id replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PeachMessageEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(PeachMessageEntity peachMessageEntity);

    @RawQuery(observedEntities = PeachMessageEntity.class)
    LiveData<List<PeachMessageEntity>> observe(SupportSQLiteQuery supportSQLiteQuery);

    @RawQuery
    List<PeachMessageEntity> query(SupportSQLiteQuery supportSQLiteQuery);

    /**
     * Because id is not unique, this returns one of the matching rows, or null when none match.
     */
    @Query("SELECT * FROM peach_messages where id=:id")
    PeachMessageEntity findById(String id);

    /**
     * This writes the type column, and changes every row sharing this id.
     */
    @Query("Update peach_messages set type = :type where id=:id")
    void updateState(String id, int type);

    /**
     * This writes the voice_state column, and changes every row sharing this id.
     */
    @Query("UPDATE peach_messages SET voice_state = :state WHERE id = :id")
    void updateAudioState(String id, int state);

    @Query("Update peach_messages set voice_state = :state,voice_msg_id=:voiceMsgId where id=:id")
    void updateVoiceState(String id, String voiceMsgId, int state);

    /**
     * Sets mark_read on every row of the session and login user that does not hold it yet.
     */
    @Query("UPDATE peach_messages SET mark_read = :markRead WHERE sessionId = :sessionId AND my_id = :myId AND mark_read != :markRead")
    void updateMarkRead(String sessionId, String myId, int markRead);

    /**
     * Both id and sessionId must match. A null sessionId never matches, because = against NULL is
     * never true.
     */
    @Query("Update peach_messages set richContent = :richContent where id=:id and sessionId=:sessionId")
    void updateContent(String id, String sessionId, String richContent);

    /**
     * Deletes the rows of the session and login user whose confirmed state differs from status,
     * so a reload from the server keeps only those rows (the failed ones) beside the new page.
     * A null in any argument deletes nothing.
     */
    @Query("DELETE FROM peach_messages WHERE sessionId = :sessionId AND my_id = :myId AND confirmed != :status")
    void updateStatusBySession(String sessionId, String myId, String status);

    /**
     * This matches every row with this my_id across all sessions. Setting my_id to itself leaves
     * the key unchanged.
     */
    @Query("Update peach_messages set my_id = :myId,my_name=:myName,friend_id=:friendId,friend_name=:friendName,friend_avatar=:friendAvatar where my_id=:myId")
    void updateFriendInfo(String myId, String myName, String friendId, String friendName, String friendAvatar);

    /**
     * Deletes the friend's rows of the session whose confirmed state is one of the two given, so
     * an empty page from the server clears the received messages kept locally.
     */
    @Query("DELETE FROM peach_messages WHERE sessionId = :sessionId AND my_id = :myId AND friend_id = :friendId AND ( confirmed = :status1 OR confirmed = :status2 )")
    void replaceStatus(String sessionId, String myId, String friendId, String status1, String status2);

    /**
     * A null sessionId deletes nothing.
     */
    @Query("delete from peach_messages where sessionId = :sessionId")
    void deleteBySessionId(String sessionId);

    /**
     * Deletes every row of this login user, in all sessions. A null myId deletes nothing.
     */
    @Query("DELETE FROM peach_messages WHERE my_id = :myId")
    void deleteAll(String myId);
}
