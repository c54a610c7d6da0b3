/*
 * Reads and writes rows of the peach_session table, mapping each of its twelve columns to a
 * PeachSessionEntity property. Writes go through two entity adapters and two reusable delete
 * statements, all built in the constructor around one shared RoomDatabase. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, or take a caller-built SupportSQLiteQuery, and turn
 * cursor rows into entities. find resolves every column with getColumnIndexOrThrow. readEntity,
 * used by getBySessionAndFriend and query, looks columns up by name and tolerates missing ones.
 * insertOrReplace and save simply call insert, and getSession simply calls find.
 */
package com.netease.huatian.room.dao;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.netease.huatian.room.enties.PeachSessionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the peach_session table. Each write runs database.beginTransaction() first, reaches
 * database.setTransactionSuccessful() only if the write returned without throwing, and always runs database.endTransaction() in a
 * finally block.
 */
public class PeachSessionDao_Impl implements PeachSessionDao {
    /**
     * Shared by every adapter and statement below; each transaction and query in this class runs
     * on it.
     */
    private final RoomDatabase database;

    /**
     * Uses INSERT OR REPLACE, so a row whose unique or primary key clashes with an existing row
     * replaces that row instead of failing. This is why insert, insertOrReplace and save behave
     * alike.
     */
    private final EntityInsertionAdapter<PeachSessionEntity> insertionAdapter;

    /**
     * Deletes by the id column only; no other field of the passed entity affects which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<PeachSessionEntity> deletionAdapter;

    /**
     * Compiled once and reused. Each caller acquires it, binds myid, and must release it
     * afterwards so the next caller can rebind it.
     */
    private final SharedSQLiteStatement deleteByMyIdStatement;

    /**
     * Same acquire, bind and release cycle as above, keyed on the id column.
     */
    private final SharedSQLiteStatement deleteBySessionIdStatement;

    public PeachSessionDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PeachSessionEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `peach_session`(`id`,`withUserId`,`myid`,`withUserName`,`withUserAvatar`,`lastMessageContent`,`lastTime`,`prettyTime`,`unreadCount`,`state`,`type`,`bottleOwnerId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PeachSessionEntity value) {
                // Bind positions 1 to 12 follow the column list in createQuery; reordering one
                // without the other stores values in the wrong columns. Nullable strings bind NULL
                // instead of failing.
                if (value.getSessionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSessionId());
                }
                if (value.getFriendId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFriendId());
                }
                if (value.getMyId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMyId());
                }
                if (value.getFriendName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFriendName());
                }
                if (value.getFriendAvatar() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFriendAvatar());
                }
                if (value.getLastMessageContent() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLastMessageContent());
                }
                // lastTime, unreadCount and state are bound with bindLong and no null check.
                stmt.bindLong(7, value.getLastTime());
                if (value.getPrettyTime() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPrettyTime());
                }
                stmt.bindLong(9, value.getUnreadCount());
                stmt.bindLong(10, value.getState());
                // The entity's lastMessageType is stored in the column named type, and both read
                // paths map that column back to it.
                stmt.bindLong(11, value.getLastMessageType());
                if (value.getBottleOwnerId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getBottleOwnerId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PeachSessionEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `peach_session` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PeachSessionEntity value) {
                if (value.getSessionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSessionId());
                }
            }
        };
        this.deleteByMyIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _sql = "DELETE FROM peach_session WHERE myid = ?";
                return _sql;
            }
        };
        this.deleteBySessionIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _sql = "DELETE FROM peach_session WHERE id = ?";
                return _sql;
            }
        };
    }

    @Override
    public void insertAll(List<PeachSessionEntity> users) {
        // The whole list is written in one transaction. If any element throws,
        // setTransactionSuccessful is skipped, so the rows already written from the batch are
        // rolled back too. An empty list commits with no rows written.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(users);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PeachSessionEntity find(String id,String myid) {
        // Both id and myid must match. A null argument binds NULL, and NULL = NULL is not true in
        // SQL, so the method then finds no row and returns null.
        final String _sql = "SELECT * FROM peach_session WHERE id = ? AND myid = ?";
        // Borrowed from Room's shared query pool with two argument slots and handed back by
        // release() in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        _argIndex = 2;
        if (myid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, myid);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
            // this path needs the full table schema in the result, unlike readEntity.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfWithUserId = _cursor.getColumnIndexOrThrow("withUserId");
            int _cursorIndexOfMyid = _cursor.getColumnIndexOrThrow("myid");
            int _cursorIndexOfWithUserName = _cursor.getColumnIndexOrThrow("withUserName");
            int _cursorIndexOfWithUserAvatar = _cursor.getColumnIndexOrThrow("withUserAvatar");
            int _cursorIndexOfLastMessageContent = _cursor.getColumnIndexOrThrow("lastMessageContent");
            int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
            int _cursorIndexOfPrettyTime = _cursor.getColumnIndexOrThrow("prettyTime");
            int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfBottleOwnerId = _cursor.getColumnIndexOrThrow("bottleOwnerId");
            PeachSessionEntity _result;
            // Only the first matching row is read; later rows are ignored, and an empty result
            // yields null.
            if (_cursor.moveToFirst()) {
                _result = new PeachSessionEntity();
                _result.setSessionId(_cursor.getString(_cursorIndexOfId));
                _result.setFriendId(_cursor.getString(_cursorIndexOfWithUserId));
                _result.setMyId(_cursor.getString(_cursorIndexOfMyid));
                _result.setFriendName(_cursor.getString(_cursorIndexOfWithUserName));
                _result.setFriendAvatar(_cursor.getString(_cursorIndexOfWithUserAvatar));
                _result.setLastMessageContent(_cursor.getString(_cursorIndexOfLastMessageContent));
                _result.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
                _result.setPrettyTime(_cursor.getString(_cursorIndexOfPrettyTime));
                _result.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
                _result.setState(_cursor.getInt(_cursorIndexOfState));
                _result.setLastMessageType(_cursor.getInt(_cursorIndexOfType));
                _result.setBottleOwnerId(_cursor.getString(_cursorIndexOfBottleOwnerId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps sit in finally, so they run whether the method returns or throws. The
            // cursor is closed before _statement.release().
            _cursor.close();
            _statement.release();
        }
    }


    @Override
    public void insert(PeachSessionEntity session) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(session);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Same effect as insert, since the adapter already replaces clashing rows.
     */
    @Override
    public void insertOrReplace(PeachSessionEntity session) {
        insert(session);
    }

    /**
     * Another alias of insert.
     */
    @Override
    public void save(PeachSessionEntity session) {
        insert(session);
    }

    /**
     * Alias of find with the same argument order: session id first, then myid.
     */
    @Override
    public PeachSessionEntity getSession(String id, String myid) {
        return find(id, myid);
    }

    @Override
    public void delete(PeachSessionEntity session) {
        // The adapter binds only getSessionId(); a null id binds NULL and deletes nothing.
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(session);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(String myid) {
        // The statement is acquired before beginTransaction and released after endTransaction, so
        // it stays held for the whole transaction. It is still returned when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteByMyIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes every row owned by this myid, across all sessions; a null myid matches no
            // row.
            if (myid == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, myid);
            }
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByMyIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteBySessionId(String sessionId) {
        // Removes the row or rows with this id regardless of myid; a null id deletes nothing.
        SupportSQLiteStatement _stmt = this.deleteBySessionIdStatement.acquire();
        this.database.beginTransaction();
        try {
            if (sessionId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, sessionId);
            }
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteBySessionIdStatement.release(_stmt);
        }
    }

    @Override
    public PeachSessionEntity getBySessionAndFriend(String myId, String friendId) {
        // Both myid and withUserId must match. A null argument binds NULL, which matches nothing.
        final String _sql = "SELECT * FROM peach_session WHERE myid = ? AND withUserId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (myId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, myId);
        }
        if (friendId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, friendId);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            // Only the first row is read; no row gives null.
            return _cursor.moveToFirst() ? readEntity(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PeachSessionEntity> query(SupportSQLiteQuery query){
        // Runs whatever SQL the caller built, outside any transaction. The caller keeps ownership
        // of query, so only the cursor is closed here.
        Cursor _cursor = this.database.query(query);
        try {
            // getCount() presizes the list; an empty result returns an empty list, never null.
            List<PeachSessionEntity> result = new ArrayList<PeachSessionEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the first call lands on row 0, and the
            // loop stops after the last row.
            while (_cursor.moveToNext()) {
                PeachSessionEntity item = readEntity(_cursor);
                result.add(item);
            }
            return result;
        } finally {
            _cursor.close();
        }
    }

    // Columns missing from a raw query's result are left unset.
    private PeachSessionEntity readEntity(Cursor cursor) {
        // getColumnIndex returns -1 instead of throwing when a name is absent. For example, with
        // SELECT id, unreadCount FROM peach_session only the id and unreadCount indices are
        // non-negative. The entity then gets sessionId and unreadCount, and every other property
        // keeps whatever the PeachSessionEntity constructor set.
        final int _cursorIndexOfId = cursor.getColumnIndex("id");
        final int _cursorIndexOfWithUserId = cursor.getColumnIndex("withUserId");
        final int _cursorIndexOfMyid = cursor.getColumnIndex("myid");
        final int _cursorIndexOfWithUserName = cursor.getColumnIndex("withUserName");
        final int _cursorIndexOfWithUserAvatar = cursor.getColumnIndex("withUserAvatar");
        final int _cursorIndexOfLastMessageContent = cursor.getColumnIndex("lastMessageContent");
        final int _cursorIndexOfLastTime = cursor.getColumnIndex("lastTime");
        final int _cursorIndexOfPrettyTime = cursor.getColumnIndex("prettyTime");
        final int _cursorIndexOfUnreadCount = cursor.getColumnIndex("unreadCount");
        final int _cursorIndexOfState = cursor.getColumnIndex("state");
        final int _cursorIndexOfType = cursor.getColumnIndex("type");
        final int _cursorIndexOfBottleOwnerId = cursor.getColumnIndex("bottleOwnerId");
        PeachSessionEntity _item;
        _item = new PeachSessionEntity();
        if (_cursorIndexOfId != -1) {
            _item.setSessionId(cursor.getString(_cursorIndexOfId));
        }
        if (_cursorIndexOfWithUserId != -1) {
            _item.setFriendId(cursor.getString(_cursorIndexOfWithUserId));
        }
        if (_cursorIndexOfMyid != -1) {
            _item.setMyId(cursor.getString(_cursorIndexOfMyid));
        }
        if (_cursorIndexOfWithUserName != -1) {
            _item.setFriendName(cursor.getString(_cursorIndexOfWithUserName));
        }
        if (_cursorIndexOfWithUserAvatar != -1) {
            _item.setFriendAvatar(cursor.getString(_cursorIndexOfWithUserAvatar));
        }
        if (_cursorIndexOfLastMessageContent != -1) {
            _item.setLastMessageContent(cursor.getString(_cursorIndexOfLastMessageContent));
        }
        if (_cursorIndexOfLastTime != -1) {
            _item.setLastTime(cursor.getLong(_cursorIndexOfLastTime));
        }
        if (_cursorIndexOfPrettyTime != -1) {
            _item.setPrettyTime(cursor.getString(_cursorIndexOfPrettyTime));
        }
        if (_cursorIndexOfUnreadCount != -1) {
            _item.setUnreadCount(cursor.getInt(_cursorIndexOfUnreadCount));
        }
        if (_cursorIndexOfState != -1) {
            _item.setState(cursor.getInt(_cursorIndexOfState));
        }
        if (_cursorIndexOfType != -1) {
            _item.setLastMessageType(cursor.getInt(_cursorIndexOfType));
        }
        if (_cursorIndexOfBottleOwnerId != -1) {
            _item.setBottleOwnerId(cursor.getString(_cursorIndexOfBottleOwnerId));
        }
        return _item;
    }


}
