package com.alvira.datingapp.storage.db.dao;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.b_2;

import com.alvira.datingapp.model.User;
import com.alvira.datingapp.storage.db.Converters;

import java.util.Collections;
import java.util.List;

public final class UserDaoImpl implements UserRepository {
  private final o0 __db;

  private final c0<User> __insertionAdapterOfUser;

  private final b0<User> __updateAdapterOfUser;

  private final u0 __preparedStmtOfClear;

  private final Converters __converters = new Converters();

  public UserDaoImpl(final o0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new c0<User>(__db) {
      @Override
      public String d() {
        // INSERT OR IGNORE leaves an existing row with the same key untouched, so inserting a
        // known user never refreshes its stored fields.
        return "INSERT OR IGNORE INTO `User` (`id`,`username`,`gender`,`birthday`,`country`,`city`,`distance`,`images`,`isOnline`,`relation`,`favorite`,`support`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(final c.q.a.f_2 statement, final User entity) {
        // Binding positions follow the column order in the INSERT text; adding or reordering a
        // column means shifting every index here and in the update adapter.
        if (entity.getId() == null) {
          statement.P(1);
        } else {
          statement.B(1, entity.getId());
        }
        if (entity.getUsername() == null) {
          statement.P(2);
        } else {
          statement.B(2, entity.getUsername());
        }
        final String _tmp = __converters.genderToString(entity.getGender());
        if (_tmp == null) {
          statement.P(3);
        } else {
          statement.B(3, _tmp);
        }
        if (entity.getBirthday() == null) {
          statement.P(4);
        } else {
          statement.B(4, entity.getBirthday());
        }
        if (entity.getCountry() == null) {
          statement.P(5);
        } else {
          statement.B(5, entity.getCountry());
        }
        if (entity.getCity() == null) {
          statement.P(6);
        } else {
          statement.B(6, entity.getCity());
        }
        if (entity.getDistance() == null) {
          statement.P(7);
        } else {
          statement.B(7, entity.getDistance());
        }
        // The images list is stored as one string column, so its format is whatever the list
        // converter produces and must stay readable by stringToList.
        final String _tmp_1 = __converters.listToString(entity.getImages());
        if (_tmp_1 == null) {
          statement.P(8);
        } else {
          statement.B(8, _tmp_1);
        }
        // Booleans are stored as 1 or 0, and the read side maps any nonzero value back to true.
        final int _tmp_2 = entity.isOnline() ? 1 : 0;
        statement.t0(9, _tmp_2);
        final String _tmp_3 = __converters.relationStateToString(entity.getRelation());
        if (_tmp_3 == null) {
          statement.P(10);
        } else {
          statement.B(10, _tmp_3);
        }
        // relation and favorite share the same converter, so both columns hold the same kind of
        // state text.
        final String _tmp_4 = __converters.relationStateToString(entity.getFavorite());
        if (_tmp_4 == null) {
          statement.P(11);
        } else {
          statement.B(11, _tmp_4);
        }
        final int _tmp_5 = entity.isSupport() ? 1 : 0;
        statement.t0(12, _tmp_5);
      }
    };
    this.__updateAdapterOfUser = new b0<User>(__db) {
      @Override
      public String d() {
        // The id is both set and matched, so an entity whose id differs from every row changes
        // nothing, and OR IGNORE skips a row whose change would break a constraint instead of
        // failing.
        return "UPDATE OR IGNORE `User` SET `id` = ?,`username` = ?,`gender` = ?,`birthday` = ?,`country` = ?,`city` = ?,`distance` = ?,`images` = ?,`isOnline` = ?,`relation` = ?,`favorite` = ?,`support` = ? WHERE `id` = ?";
      }

      @Override
      public void g(final c.q.a.f_2 statement, final User entity) {
        if (entity.getId() == null) {
          statement.P(1);
        } else {
          statement.B(1, entity.getId());
        }
        if (entity.getUsername() == null) {
          statement.P(2);
        } else {
          statement.B(2, entity.getUsername());
        }
        final String _tmp = __converters.genderToString(entity.getGender());
        if (_tmp == null) {
          statement.P(3);
        } else {
          statement.B(3, _tmp);
        }
        if (entity.getBirthday() == null) {
          statement.P(4);
        } else {
          statement.B(4, entity.getBirthday());
        }
        if (entity.getCountry() == null) {
          statement.P(5);
        } else {
          statement.B(5, entity.getCountry());
        }
        if (entity.getCity() == null) {
          statement.P(6);
        } else {
          statement.B(6, entity.getCity());
        }
        if (entity.getDistance() == null) {
          statement.P(7);
        } else {
          statement.B(7, entity.getDistance());
        }
        final String _tmp_1 = __converters.listToString(entity.getImages());
        if (_tmp_1 == null) {
          statement.P(8);
        } else {
          statement.B(8, _tmp_1);
        }
        final int _tmp_2 = entity.isOnline() ? 1 : 0;
        statement.t0(9, _tmp_2);
        final String _tmp_3 = __converters.relationStateToString(entity.getRelation());
        if (_tmp_3 == null) {
          statement.P(10);
        } else {
          statement.B(10, _tmp_3);
        }
        final String _tmp_4 = __converters.relationStateToString(entity.getFavorite());
        if (_tmp_4 == null) {
          statement.P(11);
        } else {
          statement.B(11, _tmp_4);
        }
        final int _tmp_5 = entity.isSupport() ? 1 : 0;
        statement.t0(12, _tmp_5);
        // Parameter 13 binds the WHERE id, which must equal the value at parameter 1 for the row
        // to be found; a null id matches no row because id = NULL is never true in SQL.
        if (entity.getId() == null) {
          statement.P(13);
        } else {
          statement.B(13, entity.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new u0(__db) {
      @Override
      public String d() {
        // Only users referenced by neither a Chat row nor a RelationItem row through foreignUserId
        // are deleted, so anyone with a conversation or a relation entry survives a clear.
        final String _query = "DELETE FROM User WHERE NOT EXISTS (SELECT * FROM Chat WHERE foreignUserId = User.id) AND NOT EXISTS (SELECT * FROM RelationItem WHERE foreignUserId = User.id)";
        return _query;
      }
    };
  }

  /**
   * This DAO declares no converters that must be supplied from outside; it creates its own
   * Converters instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public User findByKey(final String userId) {
    final String _sql = "SELECT * FROM User WHERE id = ?";
    final r0 _statement = r0.c(_sql, 1);
    int _argIndex = 1;
    // A null userId is bound as NULL, and since id = NULL matches nothing, the lookup then returns
    // null.
    if (userId == null) {
      _statement.P(_argIndex);
    } else {
      _statement.B(_argIndex, userId);
    }
    __db.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the mapping does
      // not depend on the column order of SELECT *.
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUsername = b_2.e(_cursor, "username");
      final int _cursorIndexOfGender = b_2.e(_cursor, "gender");
      final int _cursorIndexOfBirthday = b_2.e(_cursor, "birthday");
      final int _cursorIndexOfCountry = b_2.e(_cursor, "country");
      final int _cursorIndexOfCity = b_2.e(_cursor, "city");
      final int _cursorIndexOfDistance = b_2.e(_cursor, "distance");
      final int _cursorIndexOfImages = b_2.e(_cursor, "images");
      final int _cursorIndexOfIsOnline = b_2.e(_cursor, "isOnline");
      final int _cursorIndexOfRelation = b_2.e(_cursor, "relation");
      final int _cursorIndexOfFavorite = b_2.e(_cursor, "favorite");
      final int _cursorIndexOfSupport = b_2.e(_cursor, "support");
      final User _result;
      // Only the first row is used; with no row the method returns null rather than an empty User.
      if (_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setUsername(_tmpUsername);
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
        // isOnline is read without a null check, so a NULL stored there reads back as false.
        _tmpIsOnline = _cursor.getInt(_cursorIndexOfIsOnline) != 0;
        _result.setOnline(_tmpIsOnline);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRelation)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRelation);
        }
        _result.setRelation(__converters.stringToRelationState(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFavorite)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFavorite);
        }
        _result.setFavorite(__converters.stringToRelationState(_tmp_3));
        final boolean _tmpSupport;
        // support likewise reads a NULL as false.
        _tmpSupport = _cursor.getInt(_cursorIndexOfSupport) != 0;
        _result.setSupport(_tmpSupport);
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
  public void insert(final User user) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfUser.i(user);
      // This call sits after the write and inside the try, so a throwing insert skips it and the
      // finally block still runs.
      __db.z();
    } finally {
      __db.h();
    }
  }

  @Override
  public void update(final User user) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfUser.h(user);
      __db.z();
    } finally {
      __db.h();
    }
  }

  @Override
  public void clear() {
    __db.b();
    // The prepared delete statement is taken before the surrounding calls and handed back in the
    // finally block, so it is returned whether or not execution succeeds.
    final c.q.a.f_2 _stmt = __preparedStmtOfClear.a();
    __db.c();
    try {
      _stmt.I();
      __db.z();
    } finally {
      __db.h();
      // Returning the statement comes after the closing call so the statement is not reused while
      // the work is still open.
      __preparedStmtOfClear.f(_stmt);
    }
  }

  @Override
  public void delete(final User user) {
    // Runs the interface's default implementation inside one transaction.
    __db.c();
    try {
      UserRepository.UserUpsert.upsert(this, user);
      __db.z();
    } finally {
      __db.h();
    }
  }
}
