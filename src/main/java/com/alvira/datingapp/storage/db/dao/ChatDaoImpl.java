/*
 * Stores and reads Chat rows with hand-written SQL on a Room database; the other user's fields are
 * written and read through EmbeddedUser. Insert, update and delete each run in their own
 * transaction. save wraps the interface's default body in one outer transaction, so whatever it
 * runs commits or rolls back together. Every read goes through query, which binds arguments by
 * type and builds one Chat per row by column name; the lists come back newest first by
 * lastMessageTime.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.filters.SaveResult;
import com.alvira.datingapp.model.Chat;
import com.alvira.datingapp.storage.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Chat table: one row per conversation, keyed by the other user's id, with that user's columns
 * embedded.
 */
public final class ChatDaoImpl implements ChatDao {
    /**
     * This order sets the bind indexes in bindChat: the 11 chat columns take 1 to 11 and the
     * embedded user's columns start at 12. The insert's placeholders must match the total.
     */
    private static final String COLUMNS = "`foreignUserId`,`chatId`,`isFree`,`isSupport`,`icebreaker`,`countNew`,`lastMessageTime`,`lastMessageText`,`lastMessageImage`,`active`,`allMessagesLoaded`," + EmbeddedUser.COLUMNS;

    private final RoomDatabase database;
    private final EntityInsertionAdapter<Chat> insertionAdapter;
    /**
     * Passed to EmbeddedUser when the user's columns are bound and read.
     */
    private final Converters converter = new Converters();

    public ChatDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Built once in the constructor, so Room's adapter compiles the insert SQL once and reuses
        // it on later inserts.
        this.insertionAdapter = new EntityInsertionAdapter<Chat>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert of an existing key replace the whole row instead of
                // failing on the duplicate.
                return "INSERT OR REPLACE INTO `Chat` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Chat entity) {
                bindChat(statement, entity);
            }
        };
    }

    /**
     * Lists no converter classes; the Converters instance is made in the field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Shared by insert and update, so both write the same columns at the same indexes. Booleans
     * are stored as 1 or 0, and the nullable texts go through bindNullable.
     */
    private void bindChat(final SupportSQLiteStatement statement, final Chat entity) {
        statement.bindString(1, entity.getForeignUserId());
        statement.bindLong(2, entity.getChatId());
        statement.bindLong(3, entity.getFree() ? 1 : 0);
        statement.bindLong(4, entity.getSupportChat() ? 1 : 0);
        statement.bindLong(5, entity.getIcebreaker() ? 1 : 0);
        statement.bindLong(6, entity.getNewMessageCount());
        statement.bindLong(7, entity.getLastMessageTime());
        EmbeddedUser.bindNullable(statement, 8, entity.getLastMessageText());
        EmbeddedUser.bindNullable(statement, 9, entity.getLastMessageImage());
        statement.bindLong(10, entity.isActive() ? 1 : 0);
        statement.bindLong(11, entity.getAllMessagesLoaded() ? 1 : 0);
        EmbeddedUser.bind(statement, 12, entity.getUser(), converter);
    }

    @Override
    public void insert(final Chat item) {
        // Room's check, which throws when this blocking call runs within a suspending transaction
        // on this thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(final Chat item) {
        database.assertNotSuspendingTransaction();
        // Sets every column again, the key included, from the same bindChat indexes, and matches
        // the row by its key.
        final SupportSQLiteStatement statement = database.compileStatement("UPDATE `Chat` SET `foreignUserId` = ?,`chatId` = ?,`isFree` = ?,`isSupport` = ?,`icebreaker` = ?,`countNew` = ?,`lastMessageTime` = ?,`lastMessageText` = ?,`lastMessageImage` = ?,`active` = ?,`allMessagesLoaded` = ?," + EmbeddedUser.ASSIGNMENTS + " WHERE `foreignUserId` = ?");
        bindChat(statement, item);
        // The WHERE value comes after all SET values, so with 11 chat columns and COUNT user
        // columns it is parameter 12 + COUNT. For example, with 12 user columns it is parameter
        // 24.
        statement.bindString(12 + EmbeddedUser.COUNT, item.getForeignUserId());
        database.beginTransaction();
        try {
            final int count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            // The number of rows changed, which is 0 when no chat has this key, so the caller can
            // tell an update from a miss.
            return count;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final Chat item) {
        database.assertNotSuspendingTransaction();
        // Only the key is used, so any Chat with the right foreignUserId removes the row. A
        // missing row is not an error, and the chat's messages stay in their own table.
        final SupportSQLiteStatement statement = database.compileStatement("DELETE FROM `Chat` WHERE `foreignUserId` = ?");
        statement.bindString(1, item.getForeignUserId());
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Chat findByKey(final String key) {
        // Returns null when no row matches.
        final List<Chat> result = query("SELECT * FROM Chat WHERE foreignUserId = ? LIMIT 1", key);
        return result.isEmpty() ? null : result.get(0);
    }

    /** By the embedded user's id. */
    @Override
    public Chat findByRef(final String ref) {
        // The key column is not used here, and null is returned when no chat has that user.
        final List<Chat> result = query("SELECT * FROM Chat WHERE id = ? LIMIT 1", ref);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public List<Chat> listAll() {
        return query("SELECT * FROM Chat ORDER BY lastMessageTime DESC");
    }

    @Override
    public List<Chat> get(final int limit) {
        // In SQLite a negative limit means no limit, so get(-1) returns the same rows as listAll.
        return query("SELECT * FROM Chat ORDER BY lastMessageTime DESC LIMIT ?", limit);
    }

    /** The chats older than since, newest first. */
    @Override
    public List<Chat> listSince(final long since, final int limit) {
        // The bound is strict. With since set to 1000, a chat whose last message is at 1000 is
        // left out, so paging by the last row's time also skips other chats with that same time.
        return query("SELECT * FROM Chat WHERE lastMessageTime < ? ORDER BY lastMessageTime DESC LIMIT ?", since, limit);
    }

    @Override
    public SaveResult save(final Chat item, final boolean replace) {
        database.beginTransaction();
        try {
            // The default body runs inside this transaction. If it throws, endTransaction runs
            // without setTransactionSuccessful and everything it wrote is rolled back.
            final SaveResult result = ChatDao.DefaultImpls.save(this, item, replace);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Binds each argument by type: a String with bindString, and any other value as a Number with
     * bindLong, so an Integer limit becomes a long. A null argument fails with a
     * NullPointerException, and a Boolean fails with a ClassCastException.
     */
    private List<Chat> query(final String sql, final Object... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                statement.bindString(i + 1, (String) args[i]);
            } else {
                statement.bindLong(i + 1, ((Number) args[i]).longValue());
            }
        }
        database.assertNotSuspendingTransaction();
        // false returns the cursor as SQLite gives it, without first copying it into memory.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Sized by the row count so the list does not grow while it is filled.
            final List<Chat> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Chat item = new Chat();
                // Columns are found by name, so every query must select all chat and user columns;
                // a missing one makes getColumnIndexOrThrow throw an IllegalArgumentException.
                item.setForeignUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "foreignUserId")));
                item.setChatId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "chatId")));
                // Any nonzero integer reads as true, the reverse of the 1 or 0 that bindChat
                // writes.
                item.setFree(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isFree")) != 0);
                item.setSupportChat(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isSupport")) != 0);
                item.setIcebreaker(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "icebreaker")) != 0);
                item.setNewMessageCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "countNew")));
                item.setLastMessageTime(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "lastMessageTime")));
                item.setLastMessageText(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lastMessageText")));
                item.setLastMessageImage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lastMessageImage")));
                item.setActive(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "active")) != 0);
                item.setAllMessagesLoaded(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "allMessagesLoaded")) != 0);
                item.setUser(EmbeddedUser.read(cursor, converter));
                result.add(item);
            }
            return result;
        } finally {
            // Both are freed even when mapping throws. release returns the query object to Room's
            // pool, so it must not be used afterwards.
            cursor.close();
            statement.release();
        }
    }
}
