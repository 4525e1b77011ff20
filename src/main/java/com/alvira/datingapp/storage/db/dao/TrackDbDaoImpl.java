/*
 * Buffers event log entries in the `TrackDBItem` table, each stored as an id and a JSON payload
 * string. Entries are written one at a time through `add` or as a batch through `replaceAll`, and
 * both use the same prepared insert. `listAll` reads every entry back, `count` reports how many
 * are stored, and `clear` deletes them all. Each write method opens its own transaction on the
 * shared database.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.model.EventLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackDbDaoImpl implements TrackDbDao {
    private final RoomDatabase database;

    /**
     * This prepared insert is reused by both `add` and `replaceAll`.
     */
    private final EntityInsertionAdapter<EventLog> insertionAdapter;

    /**
     * A prepared DELETE used by `clear`; it is acquired and released around each call.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public TrackDbDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventLog>(database) {
            @Override
            public String createQuery() {
                // The payload goes into the `json` column. `nullif` turns an `ownId` of 0 into
                // NULL, so a new entry is written without a chosen id, and `OR IGNORE` quietly
                // skips an entry that breaks a constraint.
                return "INSERT OR IGNORE INTO `TrackDBItem` (`ownId`,`json`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                                        final EventLog entity) {
                // `ownId` is a primitive and is always bound. A null payload is stored as NULL.
                statement.bindLong(1, entity.getOwnId());
                if (entity.getPayload() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPayload());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TrackDBItem";
                return _query;
            }
        };
    }

    /**
     * Despite the name, this method only inserts and never deletes existing rows. All inserts run
     * inside one transaction.
     */
    @Override
    public void replaceAll(final List<EventLog> tracks) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Every entry goes through the same statement inside one transaction. An exception
            // partway through leaves none of the batch committed.
            this.insertionAdapter.insert(tracks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void add(final EventLog track) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A single entry is written in its own transaction.
            this.insertionAdapter.insert(track);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<EventLog> listAll() {
        // With no ORDER BY, the query does not fix the order in which entries are returned.
        final String _sql = "SELECT * FROM TrackDBItem";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfOwnId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownId");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final List<EventLog> _result = new ArrayList<EventLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventLog _item;
                _item = new EventLog();
                final long _tmpOwnId;
                // The id is read as a long with no NULL check, while the payload may come back
                // null.
                _tmpOwnId = _cursor.getLong(_cursorIndexOfOwnId);
                _item.setOwnId(_tmpOwnId);
                final String _tmpJson;
                if (_cursor.isNull(_cursorIndexOfJson)) {
                    _tmpJson = null;
                } else {
                    _tmpJson = _cursor.getString(_cursorIndexOfJson);
                }
                _item.setPayload(_tmpJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and statement are freed even if a column lookup throws.
            _statement.release();
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        // The statement is released in `finally`, after `endTransaction()`, whether or not the
        // delete succeeds.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // A failed delete skips this line, so `endTransaction` leaves the table as it was.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public int count() {
        // `COUNT(*)` returns exactly one row, holding 0 for an empty table.
        final String _sql = "SELECT COUNT(*) FROM TrackDBItem";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // This branch covers only a cursor with no row. In either case an empty table
                // gives 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports no converter classes; the two columns are mapped with plain cursor getters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
