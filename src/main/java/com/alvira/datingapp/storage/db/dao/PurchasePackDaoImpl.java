package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.x0.b_2;
import androidx.room.x0.c_2;

import c.q.a.f_2;

import com.alvira.datingapp.model.CoinPack;
import com.alvira.datingapp.filters.SaveResult;

import java.util.Collections;
import java.util.List;

/**
 * Data access for the `PurchasePack` table, with rows looked up by `sku`.
 */
public final class PurchasePackDaoImpl implements PackRepository {
    private final o0 database;

    private final c0<CoinPack> insertionAdapter;

    private final b0<CoinPack> updateAdapter;

    public PurchasePackDaoImpl(final o0 database) {
        this.database = database;
        this.insertionAdapter = new c0<CoinPack>(database) {
            @Override
            public String d() {
                // A zero `id` is sent as NULL through nullif, so a pack that has not been saved
                // yet does not claim key 0. OR IGNORE drops conflicting rows silently, so `insert`
                // reports nothing when a row already exists.
                return "INSERT OR IGNORE INTO `PurchasePack` (`id`,`sku`,`price`,`viewInfo`,`currency`,`coins`,`defaultCoins`,`adjustToken`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final f_2 statement, final CoinPack entity) {
                // The bind order 1 to 8 must match the column list. `price` is bound as a
                // floating-point value at index 3, and the other numeric fields are bound as
                // integers.
                statement.t0(1, entity.f());
                if (entity.i() == null) {
                    statement.P(2);
                } else {
                    statement.B(2, entity.i());
                }
                statement.S(3, entity.g());
                if (entity.j() == null) {
                    statement.P(4);
                } else {
                    statement.B(4, entity.j());
                }
                if (entity.c() == null) {
                    statement.P(5);
                } else {
                    statement.B(5, entity.c());
                }
                statement.t0(6, entity.b());
                statement.t0(7, entity.d());
                if (entity.a() == null) {
                    statement.P(8);
                } else {
                    statement.B(8, entity.a());
                }
            }
        };
        this.updateAdapter = new b0<CoinPack>(database) {
            @Override
            public String d() {
                // OR IGNORE makes a conflicting update change nothing. The caller can only see
                // that from the returned count being 0.
                return "UPDATE OR IGNORE `PurchasePack` SET `id` = ?,`sku` = ?,`price` = ?,`viewInfo` = ?,`currency` = ?,`coins` = ?,`defaultCoins` = ?,`adjustToken` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final f_2 statement, final CoinPack entity) {
                statement.t0(1, entity.f());
                if (entity.i() == null) {
                    statement.P(2);
                } else {
                    statement.B(2, entity.i());
                }
                statement.S(3, entity.g());
                if (entity.j() == null) {
                    statement.P(4);
                } else {
                    statement.B(4, entity.j());
                }
                if (entity.c() == null) {
                    statement.P(5);
                } else {
                    statement.B(5, entity.c());
                }
                statement.t0(6, entity.b());
                statement.t0(7, entity.d());
                if (entity.a() == null) {
                    statement.P(8);
                } else {
                    statement.B(8, entity.a());
                }
                // Index 9 fills the WHERE clause with the same `id` that index 1 writes, so a pack
                // is matched by its stored key.
                statement.t0(9, entity.f());
            }
        };
    }

    @Override
    public SaveResult upsert(final CoinPack purchasePack) {
        // Unlike the other writes, this one does not call `b()` first. The whole combined upsert
        // runs between `c()` and `h()`, so its steps are committed together or not at all.
        this.database.c();
        try {
            // The upsert logic is delegated to `PackUpsert` in the interface and runs against this
            // object's own `insert` and `update`.
            final SaveResult _result = PackRepository.PackUpsert.upsert(this, purchasePack);
            this.database.z();
            return _result;
        } finally {
            this.database.h();
        }
    }

    @Override
    public void insert(final CoinPack purchasePack) {
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.i(purchasePack);
            this.database.z();
        } finally {
            this.database.h();
        }
    }

    @Override
    public int update(final CoinPack purchasePack) {
        this.database.b();
        this.database.c();
        try {
            // Returns the number of rows changed. It is 0 when no row has this `id` or when the
            // update was ignored.
            final int _total = this.updateAdapter.h(purchasePack);
            this.database.z();
            return _total;
        } finally {
            this.database.h();
        }
    }

    @Override
    public CoinPack findByKey(final String sku) {
        final String _sql = "SELECT * FROM PurchasePack WHERE sku = ?";
        final r0 _statement = r0.c(_sql, 1);
        // A null `sku` is bound as NULL. `sku = NULL` is never true in SQL, so a null key always
        // yields a null result.
        if (sku == null) {
            _statement.P(1);
        } else {
            _statement.B(1, sku);
        }
        this.database.b();
        final Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b_2.e(_cursor, "id");
            final int _cursorIndexOfSku = b_2.e(_cursor, "sku");
            final int _cursorIndexOfPrice = b_2.e(_cursor, "price");
            final int _cursorIndexOfViewInfo = b_2.e(_cursor, "viewInfo");
            final int _cursorIndexOfCurrency = b_2.e(_cursor, "currency");
            final int _cursorIndexOfCoins = b_2.e(_cursor, "coins");
            final int _cursorIndexOfDefaultCoins = b_2.e(_cursor, "defaultCoins");
            final int _cursorIndexOfAdjustToken = b_2.e(_cursor, "adjustToken");
            final CoinPack _result;
            // Only the first row is used. If several rows share a `sku`, the others are ignored,
            // and no match returns null.
            if (_cursor.moveToFirst()) {
                _result = new CoinPack();
                final int _tmpId;
                // The numeric columns are read without a null check, so NULL values come back as 0
                // or 0.0.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.p(_tmpId);
                final String _tmpSku;
                if (_cursor.isNull(_cursorIndexOfSku)) {
                    _tmpSku = null;
                } else {
                    _tmpSku = _cursor.getString(_cursorIndexOfSku);
                }
                _result.s(_tmpSku);
                final double _tmpPrice;
                _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                _result.q(_tmpPrice);
                final String _tmpViewInfo;
                if (_cursor.isNull(_cursorIndexOfViewInfo)) {
                    _tmpViewInfo = null;
                } else {
                    _tmpViewInfo = _cursor.getString(_cursorIndexOfViewInfo);
                }
                _result.u(_tmpViewInfo);
                final String _tmpCurrency;
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _tmpCurrency = null;
                } else {
                    _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                }
                _result.m(_tmpCurrency);
                final int _tmpCoins;
                _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
                _result.l(_tmpCoins);
                final int _tmpDefaultCoins;
                _tmpDefaultCoins = _cursor.getInt(_cursorIndexOfDefaultCoins);
                _result.n(_tmpDefaultCoins);
                final String _tmpAdjustToken;
                if (_cursor.isNull(_cursorIndexOfAdjustToken)) {
                    _tmpAdjustToken = null;
                } else {
                    _tmpAdjustToken = _cursor.getString(_cursorIndexOfAdjustToken);
                }
                _result.k(_tmpAdjustToken);
            } else {
                _result = null;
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
