package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.x0.b_2;
import androidx.room.x0.c_2;

import c.q.a.f_2;

import com.alvira.datingapp.model.Notification2;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the `Notification` table: single-row inserts and a read of the newest rows.
 */
public final class NotificationDaoImpl implements PackCollection {
    private final o0 database;

    private final c0<Notification2> insertionAdapter;

    private final Converters converter = new Converters();

    public NotificationDaoImpl(final o0 database) {
        this.database = database;
        this.insertionAdapter = new c0<Notification2>(database) {
            @Override
            public String d() {
                // A zero `ownId` is sent as SQL NULL through nullif, so an unsaved entity does not
                // write the literal key 0. OR IGNORE means a row that breaks a constraint is
                // dropped silently, with no exception.
                return "INSERT OR IGNORE INTO `Notification` (`ownId`,`view`,`viewParam`,`title`,`text`,`image`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void g(final f_2 statement,
                                        final Notification2 entity) {
                // The parameter indexes 1 to 7 must stay in the same order as the column list in
                // the INSERT text above. Moving a column means renumbering every bind below it.
                statement.t0(1, entity.b());
                // `view` is stored as the string the converter returns. A null result is bound as
                // SQL NULL, and `get` passes it back through the matching converter.
                final String _tmp = converter.e(entity.f());
                if (_tmp == null) {
                    statement.P(2);
                } else {
                    statement.B(2, _tmp);
                }
                if (entity.g() == null) {
                    statement.P(3);
                } else {
                    statement.B(3, entity.g());
                }
                if (entity.e() == null) {
                    statement.P(4);
                } else {
                    statement.B(4, entity.e());
                }
                if (entity.c() == null) {
                    statement.P(5);
                } else {
                    statement.B(5, entity.c());
                }
                if (entity.a() == null) {
                    statement.P(6);
                } else {
                    statement.B(6, entity.a());
                }
                statement.t0(7, entity.d());
            }
        };
        // The update adapter is created but never kept or used.
        new b0<Notification2>(database) {
            @Override
            public String d() {
                // The key is bound twice, as the new `ownId` and again in the WHERE clause. Both
                // come from the same getter, so the key itself never changes.
                return "UPDATE OR IGNORE `Notification` SET `ownId` = ?,`view` = ?,`viewParam` = ?,`title` = ?,`text` = ?,`image` = ?,`timestamp` = ? WHERE `ownId` = ?";
            }

            @Override
            public void g(final f_2 statement,
                                        final Notification2 entity) {
                statement.t0(1, entity.b());
                final String _tmp = converter.e(entity.f());
                if (_tmp == null) {
                    statement.P(2);
                } else {
                    statement.B(2, _tmp);
                }
                if (entity.g() == null) {
                    statement.P(3);
                } else {
                    statement.B(3, entity.g());
                }
                if (entity.e() == null) {
                    statement.P(4);
                } else {
                    statement.B(4, entity.e());
                }
                if (entity.c() == null) {
                    statement.P(5);
                } else {
                    statement.B(5, entity.c());
                }
                if (entity.a() == null) {
                    statement.P(6);
                } else {
                    statement.B(6, entity.a());
                }
                statement.t0(7, entity.d());
                // Index 8 fills the WHERE placeholder. It must match the row's current key, or no
                // row is updated.
                statement.t0(8, entity.b());
            }
        };
    }

    @Override
    public void add(final Notification2 notification) {
        // The insert sits between `c()` and `h()`. `z()` is reached only if the insert returns
        // without throwing, and `h()` runs in every case.
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.i(notification);
            this.database.z();
        } finally {
            this.database.h();
        }
    }

    @Override
    public List<Notification2> get() {
        // At most 100 rows come back, newest `timestamp` first. Older rows stay in the table but
        // are never returned here.
        final String _sql = "SELECT * FROM Notification ORDER BY timestamp DESC LIMIT 100";
        final r0 _statement = r0.c(_sql, 0);
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfOwnId = b_2.e(_cursor, "ownId");
            final int _cursorIndexOfView = b_2.e(_cursor, "view");
            final int _cursorIndexOfViewParam = b_2.e(_cursor, "viewParam");
            final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
            final int _cursorIndexOfText = b_2.e(_cursor, "text");
            final int _cursorIndexOfImage = b_2.e(_cursor, "image");
            final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
            // The capacity comes from the row count, which is already capped at 100 by the query.
            final List<Notification2> _result = new ArrayList<Notification2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Notification2 _item;
                _item = new Notification2();
                final long _tmpOwnId;
                // `ownId` and `timestamp` are read with `getLong` without a null check. A NULL in
                // those columns comes back as 0.
                _tmpOwnId = _cursor.getLong(_cursorIndexOfOwnId);
                _item.i(_tmpOwnId);
                final String _tmpView;
                if (_cursor.isNull(_cursorIndexOfView)) {
                    _tmpView = null;
                } else {
                    _tmpView = _cursor.getString(_cursorIndexOfView);
                }
                _item.m(this.converter.j(_tmpView));
                final String _tmpViewParam;
                if (_cursor.isNull(_cursorIndexOfViewParam)) {
                    _tmpViewParam = null;
                } else {
                    _tmpViewParam = _cursor.getString(_cursorIndexOfViewParam);
                }
                _item.n(_tmpViewParam);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.l(_tmpTitle);
                final String _tmpText;
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _tmpText = null;
                } else {
                    _tmpText = _cursor.getString(_cursorIndexOfText);
                }
                _item.j(_tmpText);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _item.h(_tmpImage);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.k(_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and statement are released in `finally`, so a failure while mapping a row
            // does not leave them open.
            _cursor.close();
            _statement.n();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
