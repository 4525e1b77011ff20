/*
 * Caches shop items in the `ShopItem` table. It saves a batch, finds one item by id, lists the
 * items of one `ExtraOption` type, and empties the table. The batch insert and the delete reuse
 * statements built once in the constructor, while each read acquires a pooled query and maps every
 * row back into a `ShopItem`. The `type` column holds the string produced by
 * `converter.notificationTypeToString`, and reads turn it back through `stringToNotificationType`.
 * For this reason `listFiltered` only finds rows whose type was written through the same
 * converter.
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

import com.alvira.datingapp.model.ShopItem;
import com.alvira.datingapp.filters.ExtraOption;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShopItemDaoImpl implements ShopItemDao {
    private final RoomDatabase database;

    /**
     * The insert statement is shared by every item that `saveAll` writes.
     */
    private final EntityInsertionAdapter<ShopItem> insertionAdapter;

    /**
     * A prepared DELETE that is reused across calls to `clear`. Each `acquire` must be paired with
     * a `release` for the statement to be handed out again.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * This converter binds the type on insert and in `listFiltered`, and turns the stored string
     * back into an `ExtraOption` on read.
     */
    private final Converters converter = new Converters();

    public ShopItemDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ShopItem>(database) {
            @Override
            public String createQuery() {
                // The id is bound exactly as given, with no `nullif`, so an item with id 0 is
                // stored under 0. If the id clashes with a unique key, `OR IGNORE` drops the new
                // row and keeps the old one.
                return "INSERT OR IGNORE INTO `ShopItem` (`id`,`type`,`price`,`image`,`free`,`activatedMins`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ShopItem entity) {
                statement.bindLong(1, entity.getId());
                // The type goes in as the converter's string, and a null string goes in as NULL.
                final String _tmp = converter.notificationTypeToString(entity.getType());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                // Price, free item count and active minutes are primitives bound as longs, so none
                // of them is ever NULL.
                statement.bindLong(3, entity.getPrice());
                if (entity.getImg() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getImg());
                }
                statement.bindLong(5, entity.getFreeItems());
                statement.bindLong(6, entity.getActivatedMins());
            }
        };
        // There is no WHERE clause, so this removes every row in the table.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ShopItem";
                return _query;
            }
        };
    }

    /**
     * All items are inserted inside one transaction. If an insert throws,
     * `setTransactionSuccessful()` is skipped for the whole batch. Items skipped by OR IGNORE do
     * not stop the rest.
     */
    @Override
    public void saveAll(final List<ShopItem> items) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The list overload runs the prepared insert once for each item in order. An empty
            // list writes nothing and still commits an empty transaction.
            this.insertionAdapter.insert(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public ShopItem findById(final int id) {
        final String _sql = "SELECT * FROM ShopItem WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The int id is widened to a long for binding.
        _statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "free");
            final int _cursorIndexOfActivatedMins = CursorUtil.getColumnIndexOrThrow(_cursor, "activatedMins");
            final ShopItem _result;
            // Only the first row is mapped. If no row has the id, the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new ShopItem();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final ExtraOption _tmpExtraOption;
                // A NULL `type` column passes null to the converter, and whatever the converter
                // returns is set on the item unchanged.
                _tmpExtraOption = this.converter.stringToNotificationType(_tmpType);
                _result.setType(_tmpExtraOption);
                final int _tmpPrice;
                // `price`, `free` and `activatedMins` are read with `getInt` and no NULL check.
                _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                _result.setPrice(_tmpPrice);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _result.setImg(_tmpImage);
                final int _tmpFree;
                _tmpFree = _cursor.getInt(_cursorIndexOfFree);
                _result.setFreeItems(_tmpFree);
                final int _tmpActivatedMins;
                _tmpActivatedMins = _cursor.getInt(_cursorIndexOfActivatedMins);
                _result.setActivatedMins(_tmpActivatedMins);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ShopItem> listFiltered(final ExtraOption filter) {
        final String _sql = "SELECT * FROM ShopItem WHERE type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The filter is turned into a string with the converter used when saving. If that gives
        // null, the placeholder is NULL, and since `type = NULL` is never true in SQL, the list
        // comes back empty.
        final String _tmp = converter.notificationTypeToString(filter);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "free");
            final int _cursorIndexOfActivatedMins = CursorUtil.getColumnIndexOrThrow(_cursor, "activatedMins");
            // The capacity comes from the row count. No matching rows gives an empty list, not
            // null.
            final List<ShopItem> _result = new ArrayList<ShopItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShopItem _item;
                _item = new ShopItem();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final ExtraOption _tmpExtraOption;
                _tmpExtraOption = this.converter.stringToNotificationType(_tmpType);
                // Each row's stored type is converted back, so the returned items carry an
                // `ExtraOption` rather than the raw string.
                _item.setType(_tmpExtraOption);
                final int _tmpPrice;
                _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                _item.setPrice(_tmpPrice);
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                _item.setImg(_tmpImage);
                final int _tmpFree;
                _tmpFree = _cursor.getInt(_cursorIndexOfFree);
                _item.setFreeItems(_tmpFree);
                final int _tmpActivatedMins;
                _tmpActivatedMins = _cursor.getInt(_cursorIndexOfActivatedMins);
                _item.setActivatedMins(_tmpActivatedMins);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed and the statement released even when mapping a row throws.
            _statement.release();
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before the write span begins. It is handed back through `release` in
        // `finally`, even if the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes all rows. The count that `executeUpdateDelete` returns is not used, so
            // clearing an empty table behaves the same as clearing a full one.
            _stmt.executeUpdateDelete();
            // If the delete throws, this line is skipped and `endTransaction` rolls the delete
            // back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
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
