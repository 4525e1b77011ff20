/*
 * Stores and loads User objects in a SQLite table through Room. The constructor builds an
 * insertion adapter, an update adapter and a shared delete statement once, and the write methods
 * reuse them. findByKey runs a one-argument query and maps the first row back into a User. Gender,
 * images and the two relation states pass through one Converters instance in both directions, and
 * the two booleans are stored as integers. Every write runs inside beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception before the success mark rolls the
 * change back.
 */
package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvira.datingapp.model.User;
import com.alvira.datingapp.storage.db.Converters;

import java.util.Collections;
import java.util.List;

/**
 * Parameter positions in each bind method and column names in findByKey must match the SQL text
 * exactly, so adding a column means changing the query strings, both bind methods and the cursor
 * reads together.
 */
public final class UserDaoImpl implements UserDao {
  /**
   * The one database handle used for transactions, compiled statements and queries.
   */
  private final RoomDatabase __db;

  /**
   * Built on INSERT OR IGNORE, so a row that breaks a constraint is skipped without an exception
   * instead of replacing the stored row.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Built on UPDATE OR IGNORE keyed by id, so the update only touches a row that already exists
   * and silently skips constraint conflicts.
   */
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  /**
   * Held for the lifetime of the DAO so that deleteUnreferenced can reuse one compiled DELETE
   * through acquire and release instead of compiling it on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * One instance serves both adapters and findByKey, so values are encoded and decoded by the same
   * converter methods.
   */
  private final Converters __converters = new Converters();

  public UserDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `User` (`id`,`username`,`gender`,`birthday`,`country`,`city`,`distance`,`images`,`isOnline`,`relation`,`favorite`,`support`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final User entity) {
        // Indexes 1 to 12 follow the column list in createQuery; a null field binds SQL NULL
        // instead of a string.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // Gender is turned into text first, and a null result from the converter becomes NULL in
        // column 3.
        final String _tmp = __converters.genderToString(entity.getGender());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getBirthday());
        }
        if (entity.getCountry() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCountry());
        }
        if (entity.getCity() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCity());
        }
        if (entity.getDistance() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDistance());
        }
        // The whole images list is kept in one text column; findByKey turns it back into a list
        // with stringToList.
        final String _tmp_1 = __converters.listToString(entity.getImages());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        // The online flag has no null branch: true is stored as 1 and false as 0.
        final int _tmp_2 = entity.getOnline() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final String _tmp_3 = __converters.relationStateToString(entity.getState());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        // The favorite column reuses the same relation-state converter as the relation column, so
        // both columns hold values of one kind.
        final String _tmp_4 = __converters.relationStateToString(entity.getStateFavorited());
        if (_tmp_4 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_4);
        }
        final int _tmp_5 = entity.getSupport() ? 1 : 0;
        statement.bindLong(12, _tmp_5);
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `User` SET `id` = ?,`username` = ?,`gender` = ?,`birthday` = ?,`country` = ?,`city` = ?,`distance` = ?,`images` = ?,`isOnline` = ?,`relation` = ?,`favorite` = ?,`support` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final User entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final String _tmp = __converters.genderToString(entity.getGender());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getBirthday());
        }
        if (entity.getCountry() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCountry());
        }
        if (entity.getCity() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCity());
        }
        if (entity.getDistance() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDistance());
        }
        final String _tmp_1 = __converters.listToString(entity.getImages());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final int _tmp_2 = entity.getOnline() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final String _tmp_3 = __converters.relationStateToString(entity.getState());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        final String _tmp_4 = __converters.relationStateToString(entity.getStateFavorited());
        if (_tmp_4 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_4);
        }
        final int _tmp_5 = entity.getSupport() ? 1 : 0;
        statement.bindLong(12, _tmp_5);
        // Parameter 13 is the WHERE key, bound to the same id as the SET id. For a user with id
        // "u1", the row matched by id "u1" gets id "u1" again plus the new values of the other
        // columns.
        if (entity.getUserId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUserId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only users referenced by neither a Chat row nor a RelationItem row through foreignUserId
        // are deleted, so anyone with a conversation or a relation entry survives the cleanup.
        final String _query = "DELETE FROM User WHERE NOT EXISTS (SELECT * FROM Chat WHERE foreignUserId = User.id) AND NOT EXISTS (SELECT * FROM RelationItem WHERE foreignUserId = User.id)";
        return _query;
      }
    };
  }

  /**
   * The list is empty, so Room is asked for no converter instances; this class creates its
   * Converters itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public User findByKey(final String userId) {
    final String _sql = "SELECT * FROM User WHERE id = ?";
    // The query object comes from Room's pool with one argument slot, and the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and "id = NULL" matches no row in SQL, so the method then returns
    // null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cancellation signal and without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name once before any row is read, and a missing column
      // throws instead of giving -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "support");
      final User _result;
      // Only the first row is mapped. An empty result returns null instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setUserId(_tmpId);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setName(_tmpUsername);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfGender);
        }
        _result.setGender(__converters.stringToGender(_tmp));
        final String _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        }
        _result.setBirthday(_tmpBirthday);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _result.setCountry(_tmpCountry);
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        _result.setCity(_tmpCity);
        final String _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getString(_cursorIndexOfDistance);
        }
        _result.setDistance(_tmpDistance);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImages)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImages);
        }
        _result.setImages(__converters.stringToList(_tmp_1));
        final boolean _tmpIsOnline;
        // Any nonzero value reads as true, matching the 1 or 0 written by the adapters.
        _tmpIsOnline = _cursor.getInt(_cursorIndexOfIsOnline) != 0;
        _result.setOnline(_tmpIsOnline);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRelation)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRelation);
        }
        _result.setState(__converters.stringToRelationState(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFavorite)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFavorite);
        }
        _result.setStateFavorited(__converters.stringToRelationState(_tmp_3));
        final boolean _tmpSupport;
        _tmpSupport = _cursor.getInt(_cursorIndexOfSupport) != 0;
        _result.setSupport(_tmpSupport);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when the mapping throws, so the cursor is closed and the pooled query is
      // released on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity. A user that is not yet stored matches no row
      // and is not created.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUnreferenced() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally after
    // endTransaction, so it goes back to the shared holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void delete(final User user) {
    __db.assertNotSuspendingTransaction();
    // Compiled on every call rather than shared. Only the id of the passed User is used, and its
    // other fields play no part in which row is removed.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM User WHERE id = ?");
    _stmt.bindString(1, user.getUserId());
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final User user) {
    // Runs the interface's default implementation inside one transaction.
    __db.beginTransaction();
    try {
      // Any methods of this DAO that the default implementation calls open their own transactions
      // nested inside this one, so the whole upsert commits or rolls back as a unit.
      UserDao.DefaultImpls.upsert(this, user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
