package com.netease.huatian.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import com.netease.huatian.room.enties.PeachMessageEntity;

import java.util.List;

@Dao
public interface PeachMessageDao {
    /**
     * Room runs a list insert in one transaction. Rows with an already stored id are added beside
     * it, because id is not unique.
     */
    @Insert
    void insertAll(List<PeachMessageEntity> list);

    @Insert
    void insert(PeachMessageEntity peachMessageEntity);

    @RawQuery
    LiveData<List<PeachMessageEntity>> queryLiveData(SupportSQLiteQuery supportSQLiteQuery);

    @RawQuery
    List<PeachMessageEntity> queryRaw(SupportSQLiteQuery supportSQLiteQuery);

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

    @Query("Update peach_messages set voice_state = :state,voice_msg_id=:voiceMsgId where id=:id")
    void updateVoiceState(String id, String voiceMsgId, int state);

    /**
     * Both id and sessionId must match. A null sessionId never matches, because = against NULL is
     * never true.
     */
    @Query("Update peach_messages set richContent = :richContent where id=:id and sessionId=:sessionId")
    void updateContent(String id, String sessionId, String richContent);

    /**
     * This matches every row with this my_id across all sessions. Setting my_id to itself leaves
     * the key unchanged.
     */
    @Query("Update peach_messages set my_id = :myId,my_name=:myName,friend_id=:friendId,friend_name=:friendName,friend_avatar=:friendAvatar where my_id=:myId")
    void updateFriendInfo(String myId, String myName, String friendId, String friendName, String friendAvatar);

    /**
     * A null sessionId deletes nothing.
     */
    @Query("delete from peach_messages where sessionId = :sessionId")
    void deleteBySessionId(String sessionId);
}
