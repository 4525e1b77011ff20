/*
 * Writes and reads ChatMessage rows with hand-written SQL on a Room database. Insert and update
 * share bindMessage, the other writes go through execute, and each write runs in its own
 * transaction; upsert wraps the interface's default body in one outer transaction. Reads go
 * through query, which maps every row by column name. A message is found again by its local id for
 * update and delete, by the other user's id for the lists, and by server or client id in
 * findMatch.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.filters.SaveResult;
import com.alvira.datingapp.model.ChatMessage;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ChatMessage table: ownId is the local id, id the server's (0 until sent), clientId the id
 * the app gave it, senderId the author, localTimestamp the last local change,
 * sendBackendAttemptCounter the send attempts, coinsToLow a message the coins did not cover and
 * price what it cost. A pending message is one without a server id that is not waiting for coins.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
    /**
     * This order sets the bind indexes 1 to 17 in bindMessage and must match the SET list in
     * update. ownId is left out, and insert takes the new row id back as the local id.
     */
    private static final String COLUMNS = "`id`,`clientId`,`message`,`timestamp`,`type`,`senderId`,`unread`,`shopItemId`,`image`,`foreignUserId`,`localTimestamp`,`sendBackendAttemptCounter`,`coinsToLow`,`price`,`giphyId`,`giphySearch`,`giphySlug`";

    private final RoomDatabase database;
    /**
     * Turns the message type to and from the string kept in the type column.
     */
    private final Converters converter = new Converters();

    public ChatMessageDaoImpl(final RoomDatabase database) {
        this.database = database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * The nullable strings go through bindNullable. The last three columns are always written as
     * empty strings, and query never reads them back.
     */
    private void bindMessage(final SupportSQLiteStatement statement, final ChatMessage item) {
        statement.bindLong(1, item.getMessageId());
        EmbeddedUser.bindNullable(statement, 2, item.getClientMessageId());
        EmbeddedUser.bindNullable(statement, 3, item.getMessage());
        statement.bindLong(4, item.getTimestamp());
        // Stored as a string through the converter and read back with stringToNotificationType in
        // query.
        statement.bindString(5, converter.notificationTypeToString(item.getType()));
        statement.bindString(6, item.getUserId());
        statement.bindLong(7, item.isUnread() ? 1 : 0);
        statement.bindLong(8, item.getShopItemId());
        EmbeddedUser.bindNullable(statement, 9, item.getImage());
        statement.bindString(10, item.getForeignUserId());
        statement.bindLong(11, item.getLastUpdate());
        statement.bindLong(12, item.getRetryCount());
        statement.bindLong(13, item.getNotEnoughCoins() ? 1 : 0);
        statement.bindLong(14, item.getPrice());
        statement.bindString(15, "");
        statement.bindString(16, "");
        statement.bindString(17, "");
    }

    /**
     * Runs one UPDATE or DELETE in its own transaction and returns the number of rows changed.
     * Arguments are bound as in query, so a null one throws a NullPointerException.
     */
    private int execute(final String sql, final Object... args) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                statement.bindString(i + 1, (String) args[i]);
            } else {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            }
        }
        database.beginTransaction();
        try {
            final int count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    /** Gives the message the local id of its new row. */
    @Override
    public void insert(final ChatMessage item) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = database.compileStatement("INSERT INTO `ChatMessage` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        bindMessage(statement, item);
        database.beginTransaction();
        try {
            // executeInsert returns the new row id. It must be set on the item before update or
            // delete, because both match rows by ownId.
            item.setLocalId(statement.executeInsert());
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final ChatMessage item) {
        database.assertNotSuspendingTransaction();
        // Rewrites all 17 columns and matches on ownId, so a message whose local id matches no row
        // changes nothing, and no error is raised.
        final SupportSQLiteStatement statement = database.compileStatement("UPDATE `ChatMessage` SET `id` = ?,`clientId` = ?,`message` = ?,`timestamp` = ?,`type` = ?,`senderId` = ?,`unread` = ?,`shopItemId` = ?,`image` = ?,`foreignUserId` = ?,`localTimestamp` = ?,`sendBackendAttemptCounter` = ?,`coinsToLow` = ?,`price` = ?,`giphyId` = ?,`giphySearch` = ?,`giphySlug` = ? WHERE `ownId` = ?");
        bindMessage(statement, item);
        // The key comes after the 17 SET values, so it is parameter 18.
        statement.bindLong(18, item.getLocalId());
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final ChatMessage item) {
        // Only the local id is used, so the message must have been read or inserted through this
        // class first.
        execute("DELETE FROM ChatMessage WHERE ownId = ?", item.getLocalId());
    }

    /** All messages of the chat with that user. */
    @Override
    public void deleteByKey(final String key) {
        // Leaves the Chat row itself in place.
        execute("DELETE FROM ChatMessage WHERE foreignUserId = ?", key);
    }

    /** The pending messages, oldest first. */
    @Override
    public List<ChatMessage> listPending() {
        // id = 0 means the message is not yet on the server, and coinsToLow = 0 leaves out those
        // waiting for coins. Oldest first keeps the order of writing: a message at 100 comes
        // before one at 200.
        return query("SELECT * FROM ChatMessage WHERE id = 0 AND coinsToLow = 0 ORDER BY timestamp ASC");
    }

    /** Drops the messages whose chat is gone, so that none of them is sent or shown. */
    @Override
    public void deleteOrphans() {
        // For example, after ChatDaoImpl.delete removes the chat row of one user, every message
        // with that foreignUserId is removed here.
        execute("DELETE FROM ChatMessage WHERE NOT EXISTS (SELECT * FROM Chat WHERE Chat.foreignUserId = ChatMessage.foreignUserId)");
    }

    /** The same message by its server id, or else by the id the app gave it. */
    @Override
    public ChatMessage findMatch(final String foreignUserId, final long messageId, final String clientMessageId) {
        // The id > 0 test keeps unsent messages, which all have id 0, from matching each other,
        // and clientId != '' does the same for empty client ids. A NULL clientId makes its test
        // unknown, so such a row matches only by server id. With messageId 0 and clientMessageId
        // c1, only the row with client id c1 matches. A null clientMessageId throws while binding.
        final List<ChatMessage> result = query("SELECT * FROM ChatMessage WHERE foreignUserId = ? AND ((id > 0 AND id = ?) OR (clientId != '' AND clientId = ?)) LIMIT 1", foreignUserId, messageId, clientMessageId);
        return result.isEmpty() ? null : result.get(0);
    }

    /** Marks the chat's messages read. */
    @Override
    public void markRead(final String key) {
        // Clears unread on every message with that user, whatever its sender.
        execute("UPDATE ChatMessage SET unread = 0 WHERE foreignUserId = ?", key);
    }

    /** The newest messages of the chat, newest first. */
    @Override
    public List<ChatMessage> listByOwner(final String userId, final int limit) {
        // Filters by foreignUserId, the other side of the chat, not by senderId, so messages from
        // both sides come back.
        return query("SELECT * FROM ChatMessage WHERE foreignUserId = ? ORDER BY timestamp DESC LIMIT ?", userId, limit);
    }

    /** The messages older than the timestamp offset, newest first. */
    @Override
    public List<ChatMessage> listPage(final String userId, final int limit, final long offset) {
        // Arguments go in SQL order, offset before limit, which differs from the parameter order.
        // The bound is strict: with offset 500, a message at 500 is left out.
        return query("SELECT * FROM ChatMessage WHERE foreignUserId = ? AND timestamp < ? ORDER BY timestamp DESC LIMIT ?", userId, offset, limit);
    }

    @Override
    public SaveResult upsert(final ChatMessage item) {
        database.beginTransaction();
        try {
            // The default body runs inside this transaction, so all the statements it runs commit
            // together, or none do when it throws.
            final SaveResult result = ChatMessageDao.DefaultImpls.upsert(this, item);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses the same binding rule as execute. Each row becomes a new ChatMessage with its local id
     * set, and the giphy columns are not read.
     */
    private List<ChatMessage> query(final String sql, final Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                statement.bindString(i + 1, (String) args[i]);
            } else {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            }
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final List<ChatMessage> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ChatMessage item = new ChatMessage();
                // Read first so that later update and delete calls on the returned message reach
                // this row.
                item.setLocalId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "ownId")));
                item.setMessageId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
                item.setClientMessageId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "clientId")));
                item.setMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "message")));
                item.setTimestamp(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")));
                item.setType(converter.stringToNotificationType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"))));
                item.setUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "senderId")));
                // A nonzero value means true, matching the 1 or 0 that bindMessage writes.
                item.setUnread(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "unread")) != 0);
                item.setShopItemId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "shopItemId")));
                item.setImage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "image")));
                item.setForeignUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "foreignUserId")));
                item.setLastUpdate(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "localTimestamp")));
                item.setRetryCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sendBackendAttemptCounter")));
                item.setNotEnoughCoins(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "coinsToLow")) != 0);
                item.setPrice(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "price")));
                result.add(item);
            }
            return result;
        } finally {
            // Both are freed even when mapping throws, and the released query goes back to Room's
            // pool.
            cursor.close();
            statement.release();
        }
    }
}
