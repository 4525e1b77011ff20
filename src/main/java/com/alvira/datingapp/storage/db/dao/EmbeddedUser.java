/*
 * Maps a User to and from the twelve embedded columns shared by the Chat and RelationItem tables.
 * COLUMNS and ASSIGNMENTS give the names for INSERT and UPDATE text, bind fills COUNT consecutive
 * parameters from a chosen start index, and read rebuilds a User from a cursor row by column name.
 * Enum, list and relation fields pass through the given Converters in both directions, and
 * booleans are stored as 1 or 0.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.model.User;
import com.alvira.datingapp.storage.db.Converters;

/**
 * The twelve User columns that the Chat and RelationItem rows embed, in table order:
 * id, username, gender, birthday, country, city, distance, images, isOnline, relation, favorite,
 * support.
 */
final class EmbeddedUser {
    static final String COLUMNS = "`id`,`username`,`gender`,`birthday`,`country`,`city`,`distance`,`images`,`isOnline`,`relation`,`favorite`,`support`";
    static final String ASSIGNMENTS = "`id` = ?,`username` = ?,`gender` = ?,`birthday` = ?,`country` = ?,`city` = ?,`distance` = ?,`images` = ?,`isOnline` = ?,`relation` = ?,`favorite` = ?,`support` = ?";
    /**
     * Must equal the number of names in COLUMNS and the offsets 0 to 11 used in bind; callers add
     * it to find the parameters that follow the user, as the RelationItem update does.
     */
    static final int COUNT = 12;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private EmbeddedUser() {
    }

    /** Binds the user from parameter index first on. */
    static void bind(final SupportSQLiteStatement statement, final int first, final User user, final Converters converter) {
        // Occupies indices first to first + 11; with first = 4 the user fills parameters 4 to 15.
        // Only birthday and country may be null, since the other strings go through bindString,
        // which rejects null.
        statement.bindString(first, user.getUserId());
        statement.bindString(first + 1, user.getName());
        statement.bindString(first + 2, converter.genderToString(user.getGender()));
        bindNullable(statement, first + 3, user.getBirthday());
        bindNullable(statement, first + 4, user.getCountry());
        statement.bindString(first + 5, user.getCity());
        statement.bindString(first + 6, user.getDistance());
        statement.bindString(first + 7, converter.listToString(user.getImages()));
        statement.bindLong(first + 8, user.getOnline() ? 1 : 0);
        statement.bindString(first + 9, converter.relationStateToString(user.getState()));
        statement.bindString(first + 10, converter.relationStateToString(user.getStateFavorited()));
        statement.bindLong(first + 11, user.getSupport() ? 1 : 0);
    }

    /**
     * Binds SQL NULL for a null value, as bindString does not accept null.
     */
    static void bindNullable(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Looks each column up by name, so column order in the query does not matter, but
     * getColumnIndexOrThrow throws when a column is missing.
     */
    static User read(final Cursor cursor, final Converters converter) {
        final User user = new User();
        user.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        user.setName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        user.setGender(converter.stringToGender(cursor.getString(cursor.getColumnIndexOrThrow("gender"))));
        user.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow("birthday")));
        user.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
        user.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
        user.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("distance")));
        user.setImages(converter.stringToList(cursor.getString(cursor.getColumnIndexOrThrow("images"))));
        // Any nonzero integer reads as true, matching the 1 or 0 that bind writes.
        user.setOnline(cursor.getInt(cursor.getColumnIndexOrThrow("isOnline")) != 0);
        user.setState(converter.stringToRelationState(cursor.getString(cursor.getColumnIndexOrThrow("relation"))));
        user.setStateFavorited(converter.stringToRelationState(cursor.getString(cursor.getColumnIndexOrThrow("favorite"))));
        user.setSupport(cursor.getInt(cursor.getColumnIndexOrThrow("support")) != 0);
        return user;
    }
}
