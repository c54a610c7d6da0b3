/*
 * Stores, changes and reads rows of the peach_messages table for the message DAO interface, using
 * Room's runtime classes directly. Writes go through one insertion adapter and ten shared
 * statements built in the constructor. Each statement-based write acquires its statement, binds it
 * by position inside a transaction on the shared database, then ends the transaction and releases
 * the statement in finally. Reads either run a caller-supplied query once, wrap it in LiveData
 * that reruns when peach_messages is invalidated, or look up one row by its id column. The insert
 * binding and the cursor mapping pair each getter and setter with the same column, so a stored
 * entity reads back into the same fields.
 */
package com.netease.huatian.room.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.netease.huatian.room.enties.PeachMessageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the peach_messages table. Every write runs between database.beginTransaction() and database.endTransaction(),
 * with database.setTransactionSuccessful() reached only when nothing threw. Parameters are bound by position, so the SQL
 * text decides which column each argument lands in, whatever the Java name says.
 */
public class PeachMessageDao_Impl implements PeachMessageDao {
  /**
   * Shared by every method: transactions, queries and the invalidation tracker used by observe all
   * come from this one instance.
   */
  private final RoomDatabase database;

  /**
   * Writes all 22 columns of a row with INSERT OR REPLACE; insertAll and insertOrReplace both go
   * through it.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Each SharedSQLiteStatement hands out one reusable compiled statement from acquire, so every
   * acquire in this class is paired with a release in a finally block to make it available again.
   */
  private final SharedSQLiteStatement updateReadStatusStatement;

  private final SharedSQLiteStatement updateVoiceStateStatement;

  private final SharedSQLiteStatement deleteByMyIdStatement;

  private final SharedSQLiteStatement deleteUnconfirmedStatement;

  private final SharedSQLiteStatement deleteFriendStatement;

  private final SharedSQLiteStatement updateTypeStatement;

  private final SharedSQLiteStatement updateVoiceStateAndIdStatement;

  private final SharedSQLiteStatement updateContentStatement;

  private final SharedSQLiteStatement updateFriendInfoStatement;

  private final SharedSQLiteStatement deleteBySessionIdStatement;

  /**
   * Only supplies the SQL text; Room compiles each statement the first time it is acquired, so
   * building the DAO does not touch the database.
   */
  public PeachMessageDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PeachMessageEntity>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique key and then
        // writes the new one. nullif(?, 0) sends a messageId of 0 as NULL for _id instead of 0:
        // messageId 0 binds NULL, messageId 7 binds 7.
        return "INSERT OR REPLACE INTO `peach_messages`(`_id`,`id`,`sessionId`,`createTime`,`prettyTime`,`isFromUserLoginUser`,`confirmed`,`type`,`mark_read`,`show_time`,`my_id`,`my_name`,`my_avatar`,`friend_id`,`friend_name`,`friend_avatar`,`friend_age`,`richContent`,`length`,`voice_state`,`voice_msg_id`,`sessionState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeachMessageEntity value) {
        // Positions 1 to 22 follow the column list above, not the getter names: getUserId goes to
        // id, getAvatar to sessionId, getUrl to confirmed, getImage to my_id and getPayload to
        // voice_msg_id, among others. cursorToEntity reads each column back through the matching
        // setter.
        stmt.bindLong(1, value.getMessageId());
        // A null string is bound as SQL NULL explicitly because bindString does not accept null.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar());
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getLastMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastMessage());
        }
        final int isReadValue;
        // Booleans are stored as 1 or 0, and the read side treats any nonzero value as true.
        isReadValue = value.isRead() ? 1 : 0;
        stmt.bindLong(6, isReadValue);
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        stmt.bindLong(8, value.getType());
        final int isPinnedValue;
        isPinnedValue = value.isPinned() ? 1 : 0;
        stmt.bindLong(9, isPinnedValue);
        final int isMutedValue;
        isMutedValue = value.isMuted() ? 1 : 0;
        stmt.bindLong(10, isMutedValue);
        if (value.getImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSubtitle());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLabel());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDesc());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDetail());
        }
        if (value.getTag() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTag());
        }
        stmt.bindLong(17, value.getCount());
        if (value.getSource() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSource());
        }
        stmt.bindLong(19, value.getStatus());
        stmt.bindLong(20, value.getRetryCount());
        if (value.getPayload() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPayload());
        }
        stmt.bindLong(22, value.getVersion());
      }
    };
    new EntityDeletionOrUpdateAdapter<PeachMessageEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `peach_messages` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeachMessageEntity value) {
        stmt.bindLong(1, value.getMessageId());
      }
    };
    this.updateReadStatusStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // mark_read != ? also skips rows whose mark_read is NULL, since NULL != x is never true in
        // SQL.
        final String query = "UPDATE peach_messages SET mark_read = ? WHERE sessionId = ? AND my_id = ? AND mark_read != ?";
        return query;
      }
    };
    this.updateVoiceStateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE peach_messages SET voice_state = ? WHERE id = ?";
        return query;
      }
    };
    this.deleteByMyIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM peach_messages WHERE my_id = ? ";
        return query;
      }
    };
    this.deleteUnconfirmedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM peach_messages WHERE sessionId = ? AND my_id = ? AND confirmed != ?";
        return query;
      }
    };
    this.deleteFriendStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A row matches if its confirmed equals either of the two values. When both values are the
        // same, only that one value counts.
        final String query = "DELETE FROM peach_messages WHERE sessionId = ? AND my_id = ? AND friend_id = ? AND ( confirmed = ? OR confirmed = ? )";
        return query;
      }
    };
    this.updateTypeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Keyed on the id column, not _id, so every row holding that id value gets the new type.
        final String query = "Update peach_messages set type = ? where id=?";
        return query;
      }
    };
    this.updateVoiceStateAndIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // voice_msg_id takes the second placeholder, so one call sets both columns on the same
        // rows.
        final String query = "Update peach_messages set voice_state = ?,voice_msg_id=? where id=?";
        return query;
      }
    };
    this.updateContentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "Update peach_messages set richContent = ? where id=? and sessionId=?";
        return query;
      }
    };
    this.updateFriendInfoStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // myId fills both the first ? (the new my_id) and the last one (the where clause).
        final String query = "Update peach_messages set my_id = ?,my_name=?,friend_id=?,friend_name=?,friend_avatar=? where my_id=?";
        return query;
      }
    };
    this.deleteBySessionIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "delete from peach_messages where sessionId = ?";
        return query;
      }
    };
  }

  @Override
  public void insertAll(List<PeachMessageEntity> messages) {
    // database.endTransaction() sits in finally so it runs on every path. database.setTransactionSuccessful() comes after the insert,
    // so an exception skips it.
    this.database.beginTransaction();
    try {
      // The whole list is written inside one transaction, so if any row throws, the earlier rows
      // of the list roll back too. An empty list commits nothing.
      insertionAdapter.insert(messages);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(PeachMessageEntity message) {
    this.database.beginTransaction();
    try {
      // Same transaction pattern as insertAll for a single row. A row that conflicts on a unique
      // key is replaced.
      insertionAdapter.insert(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateMarkRead(String sessionId, String myId, int markRead) {
    // markRead becomes both the new mark_read (1) and the != guard (4). A null sessionId or myId
    // matches no rows.
    final SupportSQLiteStatement stmt = updateReadStatusStatement.acquire();
    this.database.beginTransaction();
    try {
      // For markRead 1 with one row at 0 and one at 1, the first becomes 1 and the second is
      // untouched, because 1 != 1 is false.
      stmt.bindLong(1, markRead);
      if (sessionId == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, sessionId);
      }
      if (myId == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, myId);
      }
      stmt.bindLong(4, markRead);
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // The statement from a() goes back through f(stmt) only after database.endTransaction(), and in finally,
      // so it is returned even when the update throws.
      updateReadStatusStatement.release(stmt);
    }
  }

  @Override
  public LiveData<List<PeachMessageEntity>> observe(final SupportSQLiteQuery query) {
    // compute() runs when the LiveData becomes active and again after each invalidate(), and the
    // list it returns becomes the new value.
    return new ComputableLiveData<List<PeachMessageEntity>>() {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<PeachMessageEntity> compute() {
        // The observer is registered once, on the first compute, and kept in this field.
        // addWeakObserver holds it only weakly, so this field's reference keeps it alive as long
        // as the LiveData object.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("peach_messages") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change Room records on peach_messages marks the data stale and schedules
              // another compute. Changes to other tables the query may read do not trigger this.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        // The caller's SQL and bindings decide which rows and columns come back, and
        // cursorToEntity accepts a result that lacks some columns.
        final Cursor cursor = database.query(query);
        try {
          // getCount() sizes the list up front. An empty result gives an empty list, never null.
          final List<PeachMessageEntity> result = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            result.add(cursorToEntity(cursor));
          }
          return result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          cursor.close();
        }
      }
    }.getLiveData();
  }

  @Override
  public List<PeachMessageEntity> query(SupportSQLiteQuery query) {
    // Same row mapping as observe, but run once, with no observer.
    final Cursor cursor = this.database.query(query);
    try {
      final List<PeachMessageEntity> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(cursorToEntity(cursor));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void deleteAll(String myId) {
    // Every row with that my_id is removed, whatever its sessionId. Null deletes nothing.
    final SupportSQLiteStatement stmt = deleteByMyIdStatement.acquire();
    this.database.beginTransaction();
    try {
      if (myId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, myId);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteByMyIdStatement.release(stmt);
    }
  }

  @Override
  public void replaceStatus(String sessionId, String myId, String friendId, String confirmed1, String confirmed2) {
    // Binding order against the SQL: sessionId, my_id, friend_id, then confirmed1 and confirmed2.
    final SupportSQLiteStatement stmt = deleteFriendStatement.acquire();
    this.database.beginTransaction();
    try {
      if (sessionId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, sessionId);
      }
      if (myId == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, myId);
      }
      if (friendId == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, friendId);
      }
      if (confirmed1 == null) {
        stmt.bindNull(4);
      } else {
        stmt.bindString(4, confirmed1);
      }
      if (confirmed2 == null) {
        stmt.bindNull(5);
      } else {
        stmt.bindString(5, confirmed2);
      }
      // Removes rows of that session, login user and friend whose confirmed equals either value. A
      // null confirmed1 or confirmed2 only drops that alternative, since confirmed = NULL is never
      // true.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteFriendStatement.release(stmt);
    }
  }

  @Override
  public void updateAudioState(String msgId, int voiceStatus) {
    // Sets voice_state on rows whose id column equals msgId and leaves voice_msg_id unchanged. A
    // null msgId updates nothing.
    final SupportSQLiteStatement stmt = updateVoiceStateStatement.acquire();
    this.database.beginTransaction();
    try {
      stmt.bindLong(1, voiceStatus);
      if (msgId == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, msgId);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateVoiceStateStatement.release(stmt);
    }
  }

  /**
   * Maps the cursor's current row into a new entity, pairing columns and setters the same way the
   * insert binding does. getColumnIndex returns -1 for a column the query did not select, and that
   * setter is then skipped. So SELECT id, type fills only userId and type and leaves every other
   * field at the entity's default.
   */
  private PeachMessageEntity cursorToEntity(Cursor cursor) {
    // 获取列索引
    int idIndex = cursor.getColumnIndex("_id");
    // Each local holds the index of the column named in its own call; the local's name does not
    // describe that column.
    int messageIdIndex = cursor.getColumnIndex("id");
    int userIdIndex = cursor.getColumnIndex("sessionId");
    int titleIndex = cursor.getColumnIndex("createTime");
    int descriptionIndex = cursor.getColumnIndex("prettyTime");
    int avatarIndex = cursor.getColumnIndex("isFromUserLoginUser");
    int urlIndex = cursor.getColumnIndex("confirmed");
    int tagIndex = cursor.getColumnIndex("type");
    int timestampIndex = cursor.getColumnIndex("mark_read");
    int lastMessageIndex = cursor.getColumnIndex("show_time");
    int isReadIndex = cursor.getColumnIndex("my_id");
    int isPinnedIndex = cursor.getColumnIndex("my_name");
    int imageIndex = cursor.getColumnIndex("my_avatar");
    int labelIndex = cursor.getColumnIndex("friend_id");
    int subtitleIndex = cursor.getColumnIndex("friend_name");
    int detailIndex = cursor.getColumnIndex("friend_avatar");
    int countIndex = cursor.getColumnIndex("friend_age");
    int sourceIndex = cursor.getColumnIndex("richContent");
    int statusIndex = cursor.getColumnIndex("length");
    int retryCountIndex = cursor.getColumnIndex("voice_state");
    int configIndex = cursor.getColumnIndex("voice_msg_id");
    int versionIndex = cursor.getColumnIndex("sessionState");

    // 创建并填充实体对象
    PeachMessageEntity entity = new PeachMessageEntity();
    if (idIndex != -1) {
      entity.setMessageId(cursor.getInt(idIndex));
    }
    if (messageIdIndex != -1) {
      entity.setUserId(cursor.getString(messageIdIndex));
    }
    if (userIdIndex != -1) {
      entity.setAvatar(cursor.getString(userIdIndex));
    }
    if (titleIndex != -1) {
      entity.setTimestamp(cursor.getLong(titleIndex));
    }
    if (descriptionIndex != -1) {
      entity.setLastMessage(cursor.getString(descriptionIndex));
    }
    if (avatarIndex != -1) {
      entity.setRead(cursor.getInt(avatarIndex) != 0);
    }
    if (urlIndex != -1) {
      entity.setUrl(cursor.getString(urlIndex));
    }
    if (tagIndex != -1) {
      entity.setType(cursor.getInt(tagIndex));
    }
    if (timestampIndex != -1) {
      entity.setPinned(cursor.getInt(timestampIndex)!=0);
    }
    if (lastMessageIndex != -1) {
      entity.setMuted(cursor.getInt(lastMessageIndex)!=0);
    }
    if (isReadIndex != -1) {
      entity.setImage(cursor.getString(isReadIndex));
    }
    if (isPinnedIndex != -1) {
      entity.setSubtitle(cursor.getString(isPinnedIndex));
    }
    if (imageIndex != -1) {
      entity.setLabel(cursor.getString(imageIndex));
    }
    if (labelIndex != -1) {
      entity.setDesc(cursor.getString(labelIndex));
    }
    if (subtitleIndex != -1) {
      entity.setDetail(cursor.getString(subtitleIndex));
    }
    if (detailIndex != -1) {
      entity.setTag(cursor.getString(detailIndex));
    }
    if (countIndex != -1) {
      entity.setCount(cursor.getInt(countIndex));
    }
    if (sourceIndex != -1) {
      entity.setSource(cursor.getString(sourceIndex));
    }
    if (statusIndex != -1) {
      entity.setStatus(cursor.getInt(statusIndex));
    }
    if (retryCountIndex != -1) {
      entity.setRetryCount(cursor.getInt(retryCountIndex));
    }
    if (configIndex != -1) {
      entity.setPayload(cursor.getString(configIndex));
    }
    if (versionIndex != -1) {
      entity.setVersion(cursor.getInt(versionIndex));
    }

    return entity;
  }

  @Override
  public PeachMessageEntity findById(String id) {
    // SELECT * returns every column, which the OrThrow lookups below depend on.
    final String sql = "SELECT * FROM peach_messages WHERE id = ?";
    // Takes a pooled query object sized for one argument. It has to be released once the cursor is
    // finished, which the finally block does.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    if (id == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, id);
    }
    final Cursor cursor = database.query(statement);
    try {
      // Unlike cursorToEntity, this resolves every column with getColumnIndexOrThrow, so a result
      // missing any of the 22 columns throws IllegalArgumentException instead of leaving a field
      // unset.
      final int idIndex = cursor.getColumnIndexOrThrow("_id");
      final int messageIdIndex = cursor.getColumnIndexOrThrow("id");
      final int userIdIndex = cursor.getColumnIndexOrThrow("sessionId");
      final int titleIndex = cursor.getColumnIndexOrThrow("createTime");
      final int descriptionIndex = cursor.getColumnIndexOrThrow("prettyTime");
      final int avatarIndex = cursor.getColumnIndexOrThrow("isFromUserLoginUser");
      final int urlIndex = cursor.getColumnIndexOrThrow("confirmed");
      final int tagIndex = cursor.getColumnIndexOrThrow("type");
      final int timestampIndex = cursor.getColumnIndexOrThrow("mark_read");
      final int lastMessageIndex = cursor.getColumnIndexOrThrow("show_time");
      final int isReadIndex = cursor.getColumnIndexOrThrow("my_id");
      final int isPinnedIndex = cursor.getColumnIndexOrThrow("my_name");
      final int imageIndex = cursor.getColumnIndexOrThrow("my_avatar");
      final int labelIndex = cursor.getColumnIndexOrThrow("friend_id");
      final int subtitleIndex = cursor.getColumnIndexOrThrow("friend_name");
      final int detailIndex = cursor.getColumnIndexOrThrow("friend_avatar");
      final int countIndex = cursor.getColumnIndexOrThrow("friend_age");
      final int sourceIndex = cursor.getColumnIndexOrThrow("richContent");
      final int statusIndex = cursor.getColumnIndexOrThrow("length");
      final int retryCountIndex = cursor.getColumnIndexOrThrow("voice_state");
      final int configIndex = cursor.getColumnIndexOrThrow("voice_msg_id");
      final int versionIndex = cursor.getColumnIndexOrThrow("sessionState");
      PeachMessageEntity result = null;
      // Only the first row is read. With no match the method returns null, and if several rows
      // share the id, the rest are ignored.
      if (cursor.moveToFirst()) {
        result = new PeachMessageEntity();
        result.setMessageId(cursor.getInt(idIndex));
        result.setUserId(cursor.getString(messageIdIndex));
        result.setAvatar(cursor.getString(userIdIndex));
        result.setTimestamp(cursor.getLong(titleIndex));
        result.setLastMessage(cursor.getString(descriptionIndex));
        result.setRead(cursor.getInt(avatarIndex) != 0);
        result.setUrl(cursor.getString(urlIndex));
        result.setType(cursor.getInt(tagIndex));
        result.setPinned(cursor.getInt(timestampIndex) != 0);
        result.setMuted(cursor.getInt(lastMessageIndex) != 0);
        result.setImage(cursor.getString(isReadIndex));
        result.setSubtitle(cursor.getString(isPinnedIndex));
        result.setLabel(cursor.getString(imageIndex));
        result.setDesc(cursor.getString(labelIndex));
        result.setDetail(cursor.getString(subtitleIndex));
        result.setTag(cursor.getString(detailIndex));
        result.setCount(cursor.getInt(countIndex));
        result.setSource(cursor.getString(sourceIndex));
        result.setStatus(cursor.getInt(statusIndex));
        result.setRetryCount(cursor.getInt(retryCountIndex));
        result.setPayload(cursor.getString(configIndex));
        result.setVersion(cursor.getInt(versionIndex));
      }
      return result;
    } finally {
      cursor.close();
      // statement.release() runs after the cursor is closed, even when reading throws.
      statement.release();
    }
  }

  @Override
  public void updateStatusBySession(String sessionId, String myId, String desc) {
    // Deletes rows in the session and my_id whose confirmed differs from desc. desc is the
    // comparison value, not a new state. A null in any argument deletes nothing.
    final SupportSQLiteStatement stmt = deleteUnconfirmedStatement.acquire();
    this.database.beginTransaction();
    try {
      if (sessionId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, sessionId);
      }
      if (myId == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, myId);
      }
      if (desc == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, desc);
      }
      // Rows whose confirmed is NULL are kept, because NULL != desc is not true. With desc "1" and
      // rows whose confirmed is "1", "0" and NULL, only the "0" row is deleted.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteUnconfirmedStatement.release(stmt);
    }
  }

  @Override
  public void updateState(String id, int type) {
    // Sets type on rows whose id column equals id. A null id updates nothing.
    final SupportSQLiteStatement stmt = updateTypeStatement.acquire();
    this.database.beginTransaction();
    try {
      stmt.bindLong(1, type);
      if (id == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, id);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateTypeStatement.release(stmt);
    }
  }

  @Override
  public void updateVoiceState(String id, String voiceMsgId, int state) {
    // Sets voice_state and voice_msg_id on rows whose id column equals id. A null id updates
    // nothing.
    final SupportSQLiteStatement stmt = updateVoiceStateAndIdStatement.acquire();
    this.database.beginTransaction();
    try {
      // Binding follows SQL order (state, voiceMsgId, id at positions 1, 2 and 3), which differs
      // from the parameter order (id, voiceMsgId, state).
      stmt.bindLong(1, state);
      if (voiceMsgId == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, voiceMsgId);
      }
      if (id == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, id);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateVoiceStateAndIdStatement.release(stmt);
    }
  }

  @Override
  public void updateContent(String id, String sessionId, String richContent) {
    // Binding order against the SQL: richContent, then id and sessionId.
    final SupportSQLiteStatement stmt = updateContentStatement.acquire();
    this.database.beginTransaction();
    try {
      if (richContent == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, richContent);
      }
      // Both id and sessionId must match, so a row with the same id in another session keeps its
      // richContent. A null in either argument matches no rows.
      if (id == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, id);
      }
      if (sessionId == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, sessionId);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateContentStatement.release(stmt);
    }
  }

  @Override
  public void updateFriendInfo(String myId, String myName, String friendId, String friendName, String friendAvatar) {
    // Binding order against the SQL: myId, myName, friendId, friendName, friendAvatar, then myId
    // again for the where clause.
    final SupportSQLiteStatement stmt = updateFriendInfoStatement.acquire();
    this.database.beginTransaction();
    try {
      if (myId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, myId);
      }
      if (myName == null) {
        stmt.bindNull(2);
      } else {
        stmt.bindString(2, myName);
      }
      if (friendId == null) {
        stmt.bindNull(3);
      } else {
        stmt.bindString(3, friendId);
      }
      if (friendName == null) {
        stmt.bindNull(4);
      } else {
        stmt.bindString(4, friendName);
      }
      if (friendAvatar == null) {
        stmt.bindNull(5);
      } else {
        stmt.bindString(5, friendAvatar);
      }
      if (myId == null) {
        stmt.bindNull(6);
      } else {
        stmt.bindString(6, myId);
      }
      // my_id is set to the same value it is matched on, so it stays unchanged. Every row of that
      // login user, across all sessions, gets the same my_name and friend fields, while my_avatar
      // is left as it was.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updateFriendInfoStatement.release(stmt);
    }
  }

  @Override
  public void deleteBySessionId(String sessionId) {
    // Every row of the session is removed, whatever its my_id. Null deletes nothing.
    final SupportSQLiteStatement stmt = deleteBySessionIdStatement.acquire();
    this.database.beginTransaction();
    try {
      if (sessionId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, sessionId);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteBySessionIdStatement.release(stmt);
    }
  }
}
