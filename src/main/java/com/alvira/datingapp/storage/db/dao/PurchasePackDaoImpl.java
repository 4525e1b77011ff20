/*
 * Keeps coin packs in the `PurchasePack` table and looks them up by `sku`. The constructor builds
 * two prepared adapters once: an insert that lets an id of 0 go in as NULL, and an update matched
 * on `id`. `insert` and `update` each wrap a single adapter call in their own transaction, and
 * `upsert` runs the interface's combined logic inside one outer transaction. `findByKey` maps at
 * most one row back into a `CoinPack`, or returns null when nothing matches.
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

import com.alvira.datingapp.model.CoinPack;
import com.alvira.datingapp.filters.SaveResult;

import java.util.Collections;
import java.util.List;

public final class PurchasePackDaoImpl implements PurchasePackDao {
    private final RoomDatabase database;

    /**
     * The insert statement is built once and reused by every call to `insert`.
     */
    private final EntityInsertionAdapter<CoinPack> insertionAdapter;

    /**
     * The update statement is matched on the pack's own id and is used only by `update`.
     */
    private final EntityDeletionOrUpdateAdapter<CoinPack> updateAdapter;

    public PurchasePackDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CoinPack>(database) {
            @Override
            public String createQuery() {
                // An id of 0 is bound as NULL through `nullif`, while an id of 5 is written as 5.
                // `OR IGNORE` skips a pack that would break a constraint instead of throwing, so
                // `insert` gives no signal when nothing was written.
                return "INSERT OR IGNORE INTO `PurchasePack` (`id`,`sku`,`price`,`viewInfo`,`currency`,`coins`,`defaultCoins`,`adjustToken`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CoinPack entity) {
                // Placeholder numbers match the column order in the query: 1 id, 2 sku, 3 price, 4
                // viewInfo, 5 currency, 6 coins, 7 defaultCoins, 8 adjustToken.
                statement.bindLong(1, entity.getId());
                if (entity.getSku() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSku());
                }
                // The price is bound as a double and read back with `getDouble` in `findByKey`.
                statement.bindDouble(3, entity.getPrice());
                if (entity.getViewInfo() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getViewInfo());
                }
                if (entity.getCurrency() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCurrency());
                }
                // Both coin counts are bound with `bindLong` and read back in `findByKey` with
                // `getInt`.
                statement.bindLong(6, entity.getNumCoins());
                statement.bindLong(7, entity.getDefaultCoins());
                if (entity.getAdjustToken() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAdjustToken());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CoinPack>(database) {
            @Override
            public String createQuery() {
                // The SET list rewrites every column, including `id` with its own value. Which row
                // changes is decided only by the id at position 9.
                return "UPDATE OR IGNORE `PurchasePack` SET `id` = ?,`sku` = ?,`price` = ?,`viewInfo` = ?,`currency` = ?,`coins` = ?,`defaultCoins` = ?,`adjustToken` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CoinPack entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getSku() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSku());
                }
                statement.bindDouble(3, entity.getPrice());
                if (entity.getViewInfo() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getViewInfo());
                }
                if (entity.getCurrency() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCurrency());
                }
                statement.bindLong(6, entity.getNumCoins());
                statement.bindLong(7, entity.getDefaultCoins());
                if (entity.getAdjustToken() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAdjustToken());
                }
                // This feeds the WHERE clause. With id 3 the statement changes only the row whose
                // id is 3, and changes nothing if no such row exists.
                statement.bindLong(9, entity.getId());
            }
        };
    }

    @Override
    public SaveResult upsert(final CoinPack purchasePack) {
        // Unlike the other writes, this one does not call `assertNotSuspendingTransaction()` first.
        // The whole combined upsert runs in one transaction, so its steps are committed together or
        // not at all.
        this.database.beginTransaction();
        try {
            // The upsert logic is delegated to the interface's default method and runs against this
            // object's own `insert` and `update`.
            final SaveResult _result = PurchasePackDao.DefaultImpls.upsert(this, purchasePack);
            this.database.setTransactionSuccessful();
            // The result is returned after the commit is marked, and the transaction then actually
            // ends in `finally`.
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(final CoinPack purchasePack) {
        this.database.assertNotSuspendingTransaction();
        // Each call opens its own transaction. When it is reached from inside `upsert`, that
        // transaction nests in the outer one, and its write lands only when the outer one commits.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(purchasePack);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(final CoinPack purchasePack) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // `handle` returns how many rows the update changed. The count is 0 when no row has
            // the pack's id or when `OR IGNORE` skipped the change.
            final int _total = this.updateAdapter.handle(purchasePack);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public CoinPack findByKey(final String sku) {
        // Only the first matching row is used below. If several rows share a sku, the query does
        // not fix which of them comes first.
        final String _sql = "SELECT * FROM PurchasePack WHERE sku = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null sku is bound as NULL. In SQL `sku = NULL` is never true, so a null key always
        // produces a null result.
        if (sku == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sku);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfViewInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "viewInfo");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
            final int _cursorIndexOfDefaultCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultCoins");
            final int _cursorIndexOfAdjustToken = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustToken");
            final CoinPack _result;
            // When `moveToFirst` is false there is no match, and the method returns null rather
            // than an empty `CoinPack`.
            if (_cursor.moveToFirst()) {
                _result = new CoinPack();
                final int _tmpId;
                // The id is read as an int here, although the adapters bind it with `bindLong`.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpSku;
                if (_cursor.isNull(_cursorIndexOfSku)) {
                    _tmpSku = null;
                } else {
                    _tmpSku = _cursor.getString(_cursorIndexOfSku);
                }
                _result.setSku(_tmpSku);
                final double _tmpPrice;
                _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                _result.setPrice(_tmpPrice);
                final String _tmpViewInfo;
                if (_cursor.isNull(_cursorIndexOfViewInfo)) {
                    _tmpViewInfo = null;
                } else {
                    _tmpViewInfo = _cursor.getString(_cursorIndexOfViewInfo);
                }
                _result.setViewInfo(_tmpViewInfo);
                final String _tmpCurrency;
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _tmpCurrency = null;
                } else {
                    _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                }
                _result.setCurrency(_tmpCurrency);
                final int _tmpCoins;
                _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
                _result.setNumCoins(_tmpCoins);
                final int _tmpDefaultCoins;
                _tmpDefaultCoins = _cursor.getInt(_cursorIndexOfDefaultCoins);
                _result.setDefaultCoins(_tmpDefaultCoins);
                final String _tmpAdjustToken;
                if (_cursor.isNull(_cursorIndexOfAdjustToken)) {
                    _tmpAdjustToken = null;
                } else {
                    _tmpAdjustToken = _cursor.getString(_cursorIndexOfAdjustToken);
                }
                _result.setAdjustToken(_tmpAdjustToken);
            } else {
                // Null is the only signal of "not found"; callers must check for it.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are freed even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports no converter classes; every column here is mapped with plain cursor getters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
