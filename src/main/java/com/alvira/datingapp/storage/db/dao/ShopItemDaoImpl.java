package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.b_2;
import androidx.room.x0.c_2;

import c.q.a.f_2;

import com.alvira.datingapp.model.ShopItem;
import com.alvira.datingapp.filters.ExtraOption;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the `ShopItem` table: bulk save, lookup by id or type, and clearing the whole
 * table.
 */
public final class ShopItemDaoImpl implements NoteRepository {
    private final o0 database;

    private final c0<ShopItem> insertionAdapter;

    private final u0 deleteAllStatement;

    private final Converters converter = new Converters();

    public ShopItemDaoImpl(final o0 database) {
        this.database = database;
        this.insertionAdapter = new c0<ShopItem>(database) {
            @Override
            public String d() {
                // There is no nullif here, so an `id` of 0 is written as the literal key 0. OR
                // IGNORE silently skips any item whose row conflicts.
                return "INSERT OR IGNORE INTO `ShopItem` (`id`,`type`,`price`,`image`,`free`,`activatedMins`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(final f_2 statement, final ShopItem entity) {
                statement.t0(1, entity.g());
                // `type` is stored as the converter's string form. A null string is bound as NULL
                // and then never matches in `listFiltered`.
                final String _tmp = converter.c(entity.k());
                if (_tmp == null) {
                    statement.P(2);
                } else {
                    statement.B(2, _tmp);
                }
                statement.t0(3, entity.j());
                if (entity.h() == null) {
                    statement.P(4);
                } else {
                    statement.B(4, entity.h());
                }
                statement.t0(5, entity.c());
                statement.t0(6, entity.b());
            }
        };
        // This statement has no WHERE clause and removes every row in `ShopItem`.
        this.deleteAllStatement = new u0(database) {
            @Override
            public String d() {
                final String _query = "DELETE FROM ShopItem";
                return _query;
            }
        };
    }

    /**
     * All items are inserted inside one `c()`/`h()` span. If an insert throws, `z()` is skipped
     * for the whole batch. Items skipped by OR IGNORE do not stop the rest.
     */
    @Override
    public void saveAll(final List<ShopItem> items) {
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.h(items);
            this.database.z();
        } finally {
            this.database.h();
        }
    }

    @Override
    public ShopItem findById(final int id) {
        final String _sql = "SELECT * FROM ShopItem WHERE id = ?";
        final r0 _statement = r0.c(_sql, 1);
        _statement.t0(1, id);
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b_2.e(_cursor, "id");
            final int _cursorIndexOfType = b_2.e(_cursor, "type");
            final int _cursorIndexOfPrice = b_2.e(_cursor, "price");
            final int _cursorIndexOfImage = b_2.e(_cursor, "image");
            final int _cursorIndexOfFree = b_2.e(_cursor, "free");
            final int _cursorIndexOfActivatedMins = b_2.e(_cursor, "activatedMins");
            final ShopItem _result;
            // No matching row returns null rather than an empty item.
            if (_cursor.moveToFirst()) {
                _result = new ShopItem();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.q(_tmpId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final ExtraOption _tmpExtraOption;
                // The stored string is turned back into an `ExtraOption` by the converter that
                // pairs with the one used on insert.
                _tmpExtraOption = this.converter.h(_tmpType);
                _result.t(_tmpExtraOption);
                final int _tmpPrice;
                _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                _result.s(_tmpPrice);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _result.r(_tmpImage);
                final int _tmpFree;
                // `free` and `activatedMins` are read as integers without a null check, so NULL
                // comes back as 0.
                _tmpFree = _cursor.getInt(_cursorIndexOfFree);
                _result.m(_tmpFree);
                final int _tmpActivatedMins;
                _tmpActivatedMins = _cursor.getInt(_cursorIndexOfActivatedMins);
                _result.l(_tmpActivatedMins);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.n();
        }
    }

    @Override
    public List<ShopItem> listFiltered(final ExtraOption filter) {
        final String _sql = "SELECT * FROM ShopItem WHERE type = ?";
        final r0 _statement = r0.c(_sql, 1);
        // The filter goes through the same converter used when writing. A filter whose string form
        // is null matches no rows, because `type = NULL` is never true.
        final String _tmp = converter.c(filter);
        if (_tmp == null) {
            _statement.P(1);
        } else {
            _statement.B(1, _tmp);
        }
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b_2.e(_cursor, "id");
            final int _cursorIndexOfType = b_2.e(_cursor, "type");
            final int _cursorIndexOfPrice = b_2.e(_cursor, "price");
            final int _cursorIndexOfImage = b_2.e(_cursor, "image");
            final int _cursorIndexOfFree = b_2.e(_cursor, "free");
            final int _cursorIndexOfActivatedMins = b_2.e(_cursor, "activatedMins");
            final List<ShopItem> _result = new ArrayList<ShopItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShopItem _item;
                _item = new ShopItem();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.q(_tmpId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final ExtraOption _tmpExtraOption;
                _tmpExtraOption = this.converter.h(_tmpType);
                _item.t(_tmpExtraOption);
                final int _tmpPrice;
                _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                _item.s(_tmpPrice);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _item.r(_tmpImage);
                final int _tmpFree;
                _tmpFree = _cursor.getInt(_cursorIndexOfFree);
                _item.m(_tmpFree);
                final int _tmpActivatedMins;
                _tmpActivatedMins = _cursor.getInt(_cursorIndexOfActivatedMins);
                _item.l(_tmpActivatedMins);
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
        // The statement is taken before the write span begins. It is handed back through `f` in
        // `finally`, even if the delete throws.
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

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
