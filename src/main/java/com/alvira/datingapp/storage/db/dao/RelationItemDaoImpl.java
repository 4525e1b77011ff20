/*
 * Reads and writes RelationItem rows, each holding a timestamp, the foreign user's id, a relation
 * state and the embedded user columns. Writes go through compiled statements that run inside their
 * own transaction, and reads go through query, which binds its arguments by type and turns each
 * cursor row into a MatchState with EmbeddedUser.read. Pending rows are picked out by the states
 * in PENDING, listed for upload and deleted together afterwards.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.filters.ActivityType;
import com.alvira.datingapp.filters.SaveResult;
import com.alvira.datingapp.model.MatchState;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The RelationItem table: ownId is MatchState.localId (0 makes a new row), and the user's columns
 * are embedded. The relations the own user made (visit, like, dislike, block, favourite) are
 * pending until uploaded; the others are the lists shown (likes, visitors, favourites).
 */
public final class RelationItemDaoImpl implements RelationItemDao {
    /**
     * The order fixes the parameter indices: timestamp 1, foreignUserId 2, state 3 and the user
     * from 4 to 15; ownId is absent, so the database assigns it on insert.
     */
    private static final String COLUMNS = "`timestamp`,`foreignUserId`,`state`," + EmbeddedUser.COLUMNS;
    /**
     * The states whose rows count as pending; listPending and deletePending share this one clause
     * so they select the same rows.
     */
    private static final String PENDING = "state IN ('VISIT','LIKE','DISLIKE','BLOCK','SEND_FAVORITE')";

    private final RoomDatabase database;
    private final Converters converter = new Converters();

    public RelationItemDaoImpl(final RoomDatabase database) {
        this.database = database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Must stay in step with COLUMNS, since the indices here are the positions of its
     * placeholders.
     */
    private void bindItem(final SupportSQLiteStatement statement, final MatchState item) {
        statement.bindLong(1, item.getTimestamp());
        statement.bindString(2, item.getForeignUserId());
        statement.bindString(3, converter.relationStateToString(item.getState()));
        EmbeddedUser.bind(statement, 4, item.getUser(), converter);
    }

    /**
     * Runs one update or delete in its own transaction, which is committed only when the statement
     * returns without throwing.
     */
    private void execute(final SupportSQLiteStatement statement) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(final MatchState item) {
        database.assertNotSuspendingTransaction();
        // Fifteen placeholders: the three own columns plus EmbeddedUser.COUNT.
        final SupportSQLiteStatement statement = database.compileStatement("INSERT INTO `RelationItem` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        bindItem(statement, item);
        database.beginTransaction();
        try {
            // executeInsert returns the new row id, which is written back as localId so the
            // caller's item now refers to the stored row.
            item.setLocalId(statement.executeInsert());
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The row of the same user in the same state. */
    @Override
    public void update(final MatchState item) {
        final SupportSQLiteStatement statement = database.compileStatement("UPDATE `RelationItem` SET `timestamp` = ?,`foreignUserId` = ?,`state` = ?," + EmbeddedUser.ASSIGNMENTS + " WHERE `foreignUserId` = ? AND `state` = ?");
        bindItem(statement, item);
        // The WHERE parameters follow the fifteen bound by bindItem, at 16 and 17; every row with
        // that user id and state is overwritten.
        statement.bindString(4 + EmbeddedUser.COUNT, item.getForeignUserId());
        statement.bindString(5 + EmbeddedUser.COUNT, converter.relationStateToString(item.getState()));
        execute(statement);
    }

    @Override
    public void deleteByKey(final String key) {
        // Removes the user's rows in every state.
        final SupportSQLiteStatement statement = database.compileStatement("DELETE FROM RelationItem WHERE foreignUserId = ?");
        statement.bindString(1, key);
        execute(statement);
    }

    /** The user's relation in that state, or in any state for null. */
    @Override
    public MatchState findByKey(final String key, final ActivityType state) {
        // LIMIT 1 keeps only the first match, and an empty result yields null.
        final List<MatchState> result = state == null
                ? query("SELECT * FROM RelationItem WHERE foreignUserId = ? LIMIT 1", key)
                : query("SELECT * FROM RelationItem WHERE foreignUserId = ? AND state = ? LIMIT 1", key, converter.relationStateToString(state));
        return result.isEmpty() ? null : result.get(0);
    }

    /** The relations of a type older than the timestamp offset, newest first. */
    @Override
    public List<MatchState> listPaged(final ActivityType type, final int limit, final long offset) {
        // offset bounds timestamps, not row counts: passing the timestamp of the oldest item
        // already shown returns the next older rows.
        return query("SELECT * FROM RelationItem WHERE state = ? AND timestamp < ? ORDER BY timestamp DESC LIMIT ?", typeName(type), offset, limit);
    }

    @Override
    public List<MatchState> listByFilter(final ActivityType type, final int limit) {
        return query("SELECT * FROM RelationItem WHERE state = ? ORDER BY timestamp DESC LIMIT ?", typeName(type), limit);
    }

    /** The pending relations, oldest first. */
    @Override
    public List<MatchState> listPending() {
        return query("SELECT * FROM RelationItem WHERE " + PENDING + " ORDER BY ownId ASC");
    }

    /** Takes the relation of that type off the user. */
    @Override
    public void deleteByKeyAndState(final String key, final ActivityType type) {
        final SupportSQLiteStatement statement = database.compileStatement("DELETE FROM RelationItem WHERE foreignUserId = ? AND state = ?");
        statement.bindString(1, key);
        statement.bindString(2, typeName(type));
        execute(statement);
    }

    /** Drops the pending relations once they are uploaded. */
    @Override
    public void deletePending() {
        execute(database.compileStatement("DELETE FROM RelationItem WHERE " + PENDING));
    }

    @Override
    public SaveResult save(final MatchState item) {
        database.beginTransaction();
        try {
            // Runs the interface's default save inside one outer transaction; write statements it
            // issues through this DAO nest within it, so they commit or roll back together.
            final SaveResult result = RelationItemDao.DefaultImpls.save(this, item);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    private String typeName(final ActivityType type) {
        // A null type binds as an empty string, since bindString does not accept null.
        return type == null ? "" : converter.relationStateToString(type);
    }

    private List<MatchState> query(final String sql, final Object... args) {
        // The statement comes from Room's shared pool and goes back to it through release in the
        // finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                // Parameters are 1-based; strings bind as text and every other argument is taken
                // as a Number and bound as a long, so an Int limit and a Long timestamp both work.
                statement.bindString(i + 1, (String) args[i]);
            } else {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            }
        }
        database.assertNotSuspendingTransaction();
        // Neither a cancellation signal nor a copied cursor is used; the cursor is closed in the
        // finally block even when reading a row throws.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final List<MatchState> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MatchState item = new MatchState();
                item.setLocalId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ownId")));
                item.setTimestamp(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")));
                item.setForeignUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "foreignUserId")));
                item.setState(converter.stringToRelationState(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "state"))));
                item.setUser(EmbeddedUser.read(cursor, converter));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
