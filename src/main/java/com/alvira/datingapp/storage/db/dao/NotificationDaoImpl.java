/*
 * Stores notifications in the `Notification` table of a Room database and reads the most recent
 * ones back. The constructor builds one prepared insert that is bound to the given database.
 * `insert` runs that insert inside a transaction, and `get` maps the rows it reads back into
 * `Notification` objects. Both paths pass the notification type through the same `converter`
 * instance: `targetToString` on the way in and `stringToTarget` on the way out. The database given
 * to the constructor is used by every call, and no method here opens or closes it.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.model.Notification;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NotificationDaoImpl implements NotificationDao {
    /**
     * All statements, queries and transactions in this DAO run on this database.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Notification> insertionAdapter;

    /**
     * There is one converter per DAO instance, shared by the insert binding and by `get`. This
     * keeps the string written for a type paired with the reading that turns it back.
     */
    private final Converters converter = new Converters();

    public NotificationDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Notification>(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` binds an id of 0 as NULL, so an entity that has no key yet is
                // written without one, while an id of 42 is stored as 42. `OR IGNORE` makes SQLite
                // skip a row that would break a table constraint, such as a duplicate key, without
                // throwing.
                return "INSERT OR IGNORE INTO `Notification` (`ownId`,`view`,`viewParam`,`title`,`text`,`image`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                                        final Notification entity) {
                // The placeholder numbers follow the column list in `createQuery`, from 1 for
                // `ownId` to 7 for `timestamp`. Changing the order on one side means changing it
                // on the other.
                statement.bindLong(1, entity.getId());
                // The type is stored as the converter's string. A null string sets the column to
                // NULL, since Android's `bindString` rejects null.
                final String _tmp = converter.targetToString(entity.getType());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                if (entity.getParams() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getParams());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getTitle());
                }
                if (entity.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getText());
                }
                if (entity.getImageUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getImageUrl());
                }
                // The timestamp is a primitive long, so it is always bound and never NULL.
                statement.bindLong(7, entity.getTimestamp());
            }
        };
        // The update adapter is created but never kept or used.
        new EntityDeletionOrUpdateAdapter<Notification>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 7 set every column, and 8 repeats the id for the WHERE clause,
                // so a matched row keeps its key.
                return "UPDATE OR IGNORE `Notification` SET `ownId` = ?,`view` = ?,`viewParam` = ?,`title` = ?,`text` = ?,`image` = ?,`timestamp` = ? WHERE `ownId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                                        final Notification entity) {
                statement.bindLong(1, entity.getId());
                final String _tmp = converter.targetToString(entity.getType());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                if (entity.getParams() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getParams());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getTitle());
                }
                if (entity.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getText());
                }
                if (entity.getImageUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getImageUrl());
                }
                statement.bindLong(7, entity.getTimestamp());
                // This is the WHERE key, and it is the same id that is bound at position 1.
                statement.bindLong(8, entity.getId());
            }
        };
    }

    @Override
    public void insert(final Notification notification) {
        // The insert sits between `beginTransaction()` and `endTransaction()`.
        // `setTransactionSuccessful()` is reached only if the insert returns without throwing, and
        // `endTransaction()` runs in every case.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(notification);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Notification> get() {
        // Rows are ordered newest first by timestamp and capped at 100. Older rows stay in the
        // table but are not returned.
        final String _sql = "SELECT * FROM Notification ORDER BY timestamp DESC LIMIT 100";
        // The query is acquired with 0 arguments because it has no placeholders. The pooled
        // statement is handed back in `finally`.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop. A missing column throws
            // here rather than partway through the rows.
            final int _cursorIndexOfOwnId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownId");
            final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
            final int _cursorIndexOfViewParam = CursorUtil.getColumnIndexOrThrow(_cursor, "viewParam");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // The capacity is the row count, which the LIMIT keeps at 100 or fewer. An empty table
            // gives an empty list, never null.
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Notification _item;
                _item = new Notification();
                final long _tmpOwnId;
                // `ownId` and `timestamp` are read as primitives with no NULL check, unlike the
                // string columns.
                _tmpOwnId = _cursor.getLong(_cursorIndexOfOwnId);
                _item.setId(_tmpOwnId);
                final String _tmpView;
                if (_cursor.isNull(_cursorIndexOfView)) {
                    _tmpView = null;
                } else {
                    _tmpView = _cursor.getString(_cursorIndexOfView);
                }
                // The stored string, or null, is turned back into a type by the same converter
                // that wrote it.
                _item.setType(this.converter.stringToTarget(_tmpView));
                final String _tmpViewParam;
                if (_cursor.isNull(_cursorIndexOfViewParam)) {
                    _tmpViewParam = null;
                } else {
                    _tmpViewParam = _cursor.getString(_cursorIndexOfViewParam);
                }
                _item.setParams(_tmpViewParam);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpText;
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _tmpText = null;
                } else {
                    _tmpText = _cursor.getString(_cursorIndexOfText);
                }
                _item.setText(_tmpText);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _item.setImageUrl(_tmpImage);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when a column lookup or a
            // setter throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports no converter classes to be supplied from outside. The `Converters` used here is
     * created by this DAO itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
