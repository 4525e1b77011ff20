package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.b_2;
import androidx.room.x0.c_2;

import c.q.a.f_2;

import com.alvira.datingapp.model.EventLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the `TrackDBItem` table, where each row holds an id and a `json` string.
 */
public final class TrackDbDaoImpl implements ListRepository {
    private final o0 database;

    private final c0<EventLog> insertionAdapter;

    private final u0 deleteAllStatement;

    public TrackDbDaoImpl(final o0 database) {
        this.database = database;
        this.insertionAdapter = new c0<EventLog>(database) {
            @Override
            public String d() {
                // A zero `ownId` is sent as NULL through nullif, so a new event does not write key
                // 0. Conflicting rows are dropped silently by OR IGNORE.
                return "INSERT OR IGNORE INTO `TrackDBItem` (`ownId`,`json`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void g(final f_2 statement,
                                        final EventLog entity) {
                statement.t0(1, entity.b());
                if (entity.a() == null) {
                    statement.P(2);
                } else {
                    statement.B(2, entity.a());
                }
            }
        };
        this.deleteAllStatement = new u0(database) {
            @Override
            public String d() {
                final String _query = "DELETE FROM TrackDBItem";
                return _query;
            }
        };
    }

    /**
     * Despite the name, this method only inserts and never deletes existing rows. All inserts run
     * inside one `c()`/`h()` span.
     */
    @Override
    public void replaceAll(final List<EventLog> tracks) {
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.h(tracks);
            this.database.z();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void add(final EventLog track) {
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.i(track);
            this.database.z();
        } finally {
            this.database.h();
        }
    }

    @Override
    public List<EventLog> listAll() {
        // Returns every row with no ORDER BY, so the row order is not defined by this query.
        final String _sql = "SELECT * FROM TrackDBItem";
        final r0 _statement = r0.c(_sql, 0);
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfOwnId = b_2.e(_cursor, "ownId");
            final int _cursorIndexOfJson = b_2.e(_cursor, "json");
            final List<EventLog> _result = new ArrayList<EventLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventLog _item;
                _item = new EventLog();
                final long _tmpOwnId;
                // `ownId` is read without a null check, so NULL comes back as 0.
                _tmpOwnId = _cursor.getLong(_cursorIndexOfOwnId);
                _item.e(_tmpOwnId);
                final String _tmpJson;
                if (_cursor.isNull(_cursorIndexOfJson)) {
                    _tmpJson = null;
                } else {
                    _tmpJson = _cursor.getString(_cursorIndexOfJson);
                }
                _item.d(_tmpJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.n();
        }
    }

    @Override
    public void clear() {
        this.database.b();
        // The statement is released through `f` in `finally`, after `h()`, whether or not the
        // delete succeeds.
        final f_2 _stmt = this.deleteAllStatement.a();
        this.database.c();
        try {
            _stmt.I();
            this.database.z();
        } finally {
            this.database.h();
            this.deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM TrackDBItem";
        final r0 _statement = r0.c(_sql, 0);
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _result;
            // `COUNT(*)` always returns one row. The 0 fallback only covers a cursor that has no
            // first row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.n();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
