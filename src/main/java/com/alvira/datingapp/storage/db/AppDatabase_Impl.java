/*
 * Backs the app's Room database with eight tables and hands the rest of the app one lazily built
 * DAO object per table family, each bound to this database instance. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens, migrates and validates the schema at version
 * 7. createInvalidationTracker registers the same eight table names so observers are told about
 * writes, and getRequiredTypeConverters reports which converters each DAO implementation needs.
 * clearAllTables empties everything in one transaction and then compacts the file. Table names and
 * column layouts recur in createAllTables, dropAllTables, clearAllTables, onValidateSchema and the
 * tracker, so any schema change has to be made in all of them together.
 */
package com.alvira.datingapp.storage.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alvira.datingapp.storage.db.dao.ChatDao;
import com.alvira.datingapp.storage.db.dao.ChatDaoImpl;
import com.alvira.datingapp.storage.db.dao.ChatMessageDao;
import com.alvira.datingapp.storage.db.dao.ChatMessageDaoImpl;
import com.alvira.datingapp.storage.db.dao.NotificationDao;
import com.alvira.datingapp.storage.db.dao.NotificationDaoImpl;
import com.alvira.datingapp.storage.db.dao.PurchasePackDao;
import com.alvira.datingapp.storage.db.dao.PurchasePackDaoImpl;
import com.alvira.datingapp.storage.db.dao.RelationItemDao;
import com.alvira.datingapp.storage.db.dao.RelationItemDaoImpl;
import com.alvira.datingapp.storage.db.dao.ShopItemDao;
import com.alvira.datingapp.storage.db.dao.ShopItemDaoImpl;
import com.alvira.datingapp.storage.db.dao.TrackDbDao;
import com.alvira.datingapp.storage.db.dao.TrackDbDaoImpl;
import com.alvira.datingapp.storage.db.dao.UserDao;
import com.alvira.datingapp.storage.db.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of AppDatabase that backs every abstract DAO getter with an implementation
 * built around this object. Its own state is the eight cached DAOs below; the connection and
 * callbacks live in the Room base class.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO cache starts null and is filled at most once by its getter. volatile lets the
   * unsynchronized first read in a getter see a fully constructed object that another thread
   * published inside the lock.
   */
  private volatile ShopItemDao _shopItemDao;

  private volatile ChatDao _chatDao;

  private volatile ChatMessageDao _chatMessageDao;

  private volatile UserDao _userDao;

  private volatile RelationItemDao _relationItemDao;

  private volatile TrackDbDao _trackDbDao;

  private volatile NotificationDao _notificationDao;

  private volatile PurchasePackDao _purchasePackDao;

  /**
   * Double-checked locking: the usual call returns the cached DAO without taking a lock. Only
   * while the field is still null does it lock on this database, re-check, and build a ChatDaoImpl
   * around this instance. All eight getters share that one monitor, so first calls to different
   * getters can briefly wait on each other.
   */
  @Override
  public ChatDao getChatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have built the DAO between the
        // outer null test and getting the monitor. Without this check two instances could be
        // created and the cached one replaced.
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  /**
   * Returns the same ChatMessageDaoImpl on every call for the life of this database object, so
   * callers may keep the reference.
   */
  @Override
  public ChatMessageDao getChatMessageDao() {
    if (_chatMessageDao != null) {
      return _chatMessageDao;
    } else {
      synchronized(this) {
        if(_chatMessageDao == null) {
          _chatMessageDao = new ChatMessageDaoImpl(this);
        }
        return _chatMessageDao;
      }
    }
  }

  /**
   * Same lazy, once-only construction as the other getters; the NotificationDaoImpl is built with
   * this database and then reused.
   */
  @Override
  public NotificationDao getNotificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  public PurchasePackDao getPurchasePackDao() {
    if (_purchasePackDao != null) {
      return _purchasePackDao;
    } else {
      synchronized(this) {
        if(_purchasePackDao == null) {
          _purchasePackDao = new PurchasePackDaoImpl(this);
        }
        return _purchasePackDao;
      }
    }
  }

  /**
   * The RelationItemDaoImpl created here is shared by every caller and thread once the field is
   * set.
   */
  @Override
  public RelationItemDao getRelationItemDao() {
    if (_relationItemDao != null) {
      return _relationItemDao;
    } else {
      synchronized(this) {
        if(_relationItemDao == null) {
          _relationItemDao = new RelationItemDaoImpl(this);
        }
        return _relationItemDao;
      }
    }
  }

  @Override
  public ShopItemDao getShopItemDao() {
    if (_shopItemDao != null) {
      return _shopItemDao;
    } else {
      synchronized(this) {
        if(_shopItemDao == null) {
          _shopItemDao = new ShopItemDaoImpl(this);
        }
        return _shopItemDao;
      }
    }
  }

  @Override
  public TrackDbDao getTrackDbDao() {
    if (_trackDbDao != null) {
      return _trackDbDao;
    } else {
      synchronized(this) {
        if(_trackDbDao == null) {
          _trackDbDao = new TrackDbDaoImpl(this);
        }
        return _trackDbDao;
      }
    }
  }

  /**
   * Lazily builds and caches the UserDaoImpl the same way. The first caller pays the construction
   * cost and later callers read the volatile field only.
   */
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Deletes every row from all eight tables in one transaction, then checkpoints and vacuums the
   * file. assertNotMainThread throws when called on the main thread, so this must run on a
   * background thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Foreign keys can be deferred from API 21 on; older versions switch them off instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // SQLite ignores a change to foreign_keys while a transaction is open. On older APIs,
      // enforcement is therefore switched off before beginTransaction rather than inside it.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys is reset when each transaction ends, so it has to be set after
      // beginTransaction. Constraint checks then happen only at commit, when every table is
      // already empty.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Chat and RelationItem reference User.id and are emptied before User. With checks deferred
      // or turned off, the only requirement is that no row points at a missing user when the
      // transaction commits.
      _db.execSQL("DELETE FROM `ShopItem`");
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `ChatMessage`");
      _db.execSQL("DELETE FROM `RelationItem`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `TrackDBItem`");
      _db.execSQL("DELETE FROM `Notification`");
      _db.execSQL("DELETE FROM `PurchasePack`");
      // Marks the work for commit. If any DELETE throws, this step is skipped and endTransaction
      // in the finally block rolls all deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on failure too, so on older APIs foreign keys are always switched back on and this
      // method never leaves its own transaction open.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead-log checkpoint so the deletions reach the main file before
      // VACUUM. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // endTransaction closed only the nested one, so the rebuild is skipped instead of failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Names the eight tables whose changes notify observers. Both maps are empty because this schema
   * has no FTS shadow tables and no views. A new table must be listed here as well, or observers
   * of it will never be notified.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ShopItem","Chat","ChatMessage","User","RelationItem","TrackDBItem","Notification","PurchasePack");
  }

  /**
   * Wraps the caller's DatabaseConfiguration in a RoomOpenHelper whose delegate below defines
   * schema version 7. On open, the helper chooses whether to create, migrate or validate and calls
   * back into the delegate.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The number given to the delegate is the schema version. The two strings after the delegate
    // are the identity hashes the helper compares with the value stored in room_master_table, so a
    // file written for a different schema is not taken as this one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      // Builds every table and index on a fresh database. IF NOT EXISTS makes it harmless to run
      // over objects that already exist.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShopItem` (`id` INTEGER NOT NULL, `type` TEXT, `price` INTEGER NOT NULL, `image` TEXT NOT NULL, `free` INTEGER NOT NULL, `activatedMins` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ShopItem_type` ON `ShopItem` (`type`)");
        // Chat stores eleven chat columns followed by copies of the twelve User columns, id
        // through support, so each row carries the profile with it. foreignUserId is both the
        // primary key and a foreign key into User.id, which allows at most one chat row per user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`foreignUserId` TEXT NOT NULL, `chatId` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `isSupport` INTEGER NOT NULL, `icebreaker` INTEGER NOT NULL, `countNew` INTEGER NOT NULL, `lastMessageTime` INTEGER NOT NULL, `lastMessageText` TEXT, `lastMessageImage` TEXT, `active` INTEGER NOT NULL DEFAULT 0, `allMessagesLoaded` INTEGER NOT NULL, `id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, PRIMARY KEY(`foreignUserId`), FOREIGN KEY(`foreignUserId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Chat_foreignUserId_lastMessageTime` ON `Chat` (`foreignUserId`, `lastMessageTime`)");
        // ChatMessage keys rows on the local autoincrement ownId, separate from the id column, and
        // declares no foreign key. Messages can therefore be stored whether or not a matching User
        // row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessage` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `clientId` TEXT, `message` TEXT, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `senderId` TEXT NOT NULL, `unread` INTEGER NOT NULL, `shopItemId` INTEGER NOT NULL, `image` TEXT, `foreignUserId` TEXT NOT NULL, `localTimestamp` INTEGER NOT NULL, `sendBackendAttemptCounter` INTEGER NOT NULL, `coinsToLow` INTEGER NOT NULL, `price` INTEGER NOT NULL, `giphyId` TEXT NOT NULL, `giphySearch` TEXT NOT NULL, `giphySlug` TEXT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ChatMessage_id_foreignUserId_clientId_timestamp` ON `ChatMessage` (`id`, `foreignUserId`, `clientId`, `timestamp`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // RelationItem repeats the same twelve User columns after its own four and references
        // User.id through foreignUserId. Unlike Chat, its key is ownId, so several rows may share
        // one foreignUserId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RelationItem` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `foreignUserId` TEXT NOT NULL, `state` TEXT NOT NULL, `id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, FOREIGN KEY(`foreignUserId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_RelationItem_state_timestamp` ON `RelationItem` (`state`, `timestamp`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackDBItem` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notification` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `view` TEXT NOT NULL, `viewParam` TEXT, `title` TEXT, `text` TEXT NOT NULL, `image` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Notification_timestamp` ON `Notification` (`timestamp`)");
        // PurchasePack keys on an autoincrement id, and its price is REAL, while ShopItem.price is
        // INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchasePack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT NOT NULL, `price` REAL NOT NULL, `viewInfo` TEXT NOT NULL, `currency` TEXT NOT NULL, `coins` INTEGER NOT NULL, `defaultCoins` INTEGER NOT NULL, `adjustToken` TEXT NOT NULL)");
        // room_master_table keeps a single row whose identity_hash equals the first string handed
        // to RoomOpenHelper. INSERT OR REPLACE overwrites that row if it is already there, so
        // re-running creation is harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '263e87e2ce5461dd1995f4afd4e07508')");
      }

      // Drops the eight entity tables and leaves room_master_table in place, since createAllTables
      // overwrites its row. Each registered callback is then told that a destructive migration
      // happened.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ShopItem`");
        _db.execSQL("DROP TABLE IF EXISTS `Chat`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `RelationItem`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackDBItem`");
        _db.execSQL("DROP TABLE IF EXISTS `Notification`");
        _db.execSQL("DROP TABLE IF EXISTS `PurchasePack`");
        // The null check covers a database configured without callbacks; every callback loop in
        // this delegate repeats it.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are first created on a new file and only forwards the event to
      // registered callbacks; no schema work happens here.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration, before the database is handed to
      // callers.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the live connection in the base class first, so later steps and callbacks that go
        // through this database object see it.
        mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off, so it is turned on at
        // every open. Without this, the references from Chat and RelationItem to User would not be
        // checked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection before any callback can write, so
        // those writes are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Before migration steps run, drops any FTS content-sync triggers on the database so that
      // altering tables does not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks an existing database against the layout the entity classes expect, table by table
      // in a fixed order. The first mismatch returns a failed result whose message shows the
      // expected and the found TableInfo. Success is returned only after all eight tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsShopItem = new HashMap<String, TableInfo.Column>(6);
        // In each Column, the boolean is the NOT NULL flag and the next number is the column's
        // position in the primary key. Here id is NOT NULL with position 1, and every other column
        // uses 0.
        _columnsShopItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsShopItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsShopItem.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, 1));
        _columnsShopItem.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsShopItem.put("free", new TableInfo.Column("free", "INTEGER", true, 0, null, 1));
        _columnsShopItem.put("activatedMins", new TableInfo.Column("activatedMins", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopItem = new HashSet<TableInfo.Index>(1);
        // Each Index entry gives the index name, a false unique flag and the ordered column list.
        // The live index must agree on all of these for the tables to compare equal.
        _indicesShopItem.add(new TableInfo.Index("index_ShopItem_type", false, Arrays.asList("type")));
        final TableInfo _infoShopItem = new TableInfo("ShopItem", _columnsShopItem, _foreignKeysShopItem, _indicesShopItem);
        // Reads the table's real columns, foreign keys and indices from the open database and
        // compares them with the expected description built above.
        final TableInfo _existingShopItem = TableInfo.read(_db, "ShopItem");
        if (! _infoShopItem.equals(_existingShopItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ShopItem(com.alvira.datingapp.storage.model.ShopItem).\n"
                  + " Expected:\n" + _infoShopItem + "\n"
                  + " Found:\n" + _existingShopItem);
        }
        // Capacity 23 matches the eleven chat columns plus the twelve copied User columns.
        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(23);
        _columnsChat.put("foreignUserId", new TableInfo.Column("foreignUserId", "TEXT", true, 1, null, 1));
        _columnsChat.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 0, null, 1));
        _columnsChat.put("isFree", new TableInfo.Column("isFree", "INTEGER", true, 0, null, 1));
        _columnsChat.put("isSupport", new TableInfo.Column("isSupport", "INTEGER", true, 0, null, 1));
        _columnsChat.put("icebreaker", new TableInfo.Column("icebreaker", "INTEGER", true, 0, null, 1));
        _columnsChat.put("countNew", new TableInfo.Column("countNew", "INTEGER", true, 0, null, 1));
        _columnsChat.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "INTEGER", true, 0, null, 1));
        _columnsChat.put("lastMessageText", new TableInfo.Column("lastMessageText", "TEXT", false, 0, null, 1));
        _columnsChat.put("lastMessageImage", new TableInfo.Column("lastMessageImage", "TEXT", false, 0, null, 1));
        // The fifth argument is the declared default: "0" mirrors DEFAULT 0 on active, and
        // distance below uses "''" for DEFAULT ''. A live column with any other default fails this
        // check.
        _columnsChat.put("active", new TableInfo.Column("active", "INTEGER", true, 0, "0", 1));
        _columnsChat.put("allMessagesLoaded", new TableInfo.Column("allMessagesLoaded", "INTEGER", true, 0, null, 1));
        _columnsChat.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsChat.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsChat.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsChat.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, 1));
        _columnsChat.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsChat.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
        _columnsChat.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, "''", 1));
        _columnsChat.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsChat.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
        _columnsChat.put("relation", new TableInfo.Column("relation", "TEXT", true, 0, null, 1));
        _columnsChat.put("favorite", new TableInfo.Column("favorite", "TEXT", true, 0, null, 1));
        _columnsChat.put("support", new TableInfo.Column("support", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the on-delete and on-update actions, then the
        // local and referenced column lists. This gives foreignUserId to User.id with NO ACTION
        // both ways, as in the CREATE statement.
        _foreignKeysChat.add(new TableInfo.ForeignKey("User", "NO ACTION", "NO ACTION", Arrays.asList("foreignUserId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(1);
        _indicesChat.add(new TableInfo.Index("index_Chat_foreignUserId_lastMessageTime", false, Arrays.asList("foreignUserId","lastMessageTime")));
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(_db, "Chat");
        if (! _infoChat.equals(_existingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "Chat(com.alvira.datingapp.storage.model.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }
        // ownId is the key column here (position 1). The id column is an ordinary NOT NULL
        // integer.
        final HashMap<String, TableInfo.Column> _columnsChatMessage = new HashMap<String, TableInfo.Column>(18);
        _columnsChatMessage.put("ownId", new TableInfo.Column("ownId", "INTEGER", true, 1, null, 1));
        _columnsChatMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("clientId", new TableInfo.Column("clientId", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("senderId", new TableInfo.Column("senderId", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("shopItemId", new TableInfo.Column("shopItemId", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("foreignUserId", new TableInfo.Column("foreignUserId", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("localTimestamp", new TableInfo.Column("localTimestamp", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("sendBackendAttemptCounter", new TableInfo.Column("sendBackendAttemptCounter", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("coinsToLow", new TableInfo.Column("coinsToLow", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("giphyId", new TableInfo.Column("giphyId", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("giphySearch", new TableInfo.Column("giphySearch", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("giphySlug", new TableInfo.Column("giphySlug", "TEXT", true, 0, null, 1));
        // The expected foreign key set is empty, so a live ChatMessage table that declared one
        // would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessage = new HashSet<TableInfo.Index>(1);
        // The column order in this composite index has to match the live index exactly, as id,
        // foreignUserId, clientId, timestamp.
        _indicesChatMessage.add(new TableInfo.Index("index_ChatMessage_id_foreignUserId_clientId_timestamp", false, Arrays.asList("id","foreignUserId","clientId","timestamp")));
        final TableInfo _infoChatMessage = new TableInfo("ChatMessage", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
        final TableInfo _existingChatMessage = TableInfo.read(_db, "ChatMessage");
        if (! _infoChatMessage.equals(_existingChatMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMessage(com.alvira.datingapp.storage.model.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessage + "\n"
                  + " Found:\n" + _existingChatMessage);
        }
        // User has no foreign keys or extra indices, so both of its expected sets are empty.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(12);
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, 1));
        _columnsUser.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
        // Same '' default on distance as in Chat and RelationItem; all three copies must stay in
        // step with the DDL.
        _columnsUser.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, "''", 1));
        _columnsUser.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsUser.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
        _columnsUser.put("relation", new TableInfo.Column("relation", "TEXT", true, 0, null, 1));
        _columnsUser.put("favorite", new TableInfo.Column("favorite", "TEXT", true, 0, null, 1));
        _columnsUser.put("support", new TableInfo.Column("support", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.alvira.datingapp.storage.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Capacity 16: four relation columns plus the twelve User columns.
        final HashMap<String, TableInfo.Column> _columnsRelationItem = new HashMap<String, TableInfo.Column>(16);
        _columnsRelationItem.put("ownId", new TableInfo.Column("ownId", "INTEGER", true, 1, null, 1));
        _columnsRelationItem.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsRelationItem.put("foreignUserId", new TableInfo.Column("foreignUserId", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, 1));
        _columnsRelationItem.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsRelationItem.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, "''", 1));
        _columnsRelationItem.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
        _columnsRelationItem.put("relation", new TableInfo.Column("relation", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("favorite", new TableInfo.Column("favorite", "TEXT", true, 0, null, 1));
        _columnsRelationItem.put("support", new TableInfo.Column("support", "INTEGER", true, 0, null, 1));
        // Same reference from foreignUserId to User.id as Chat, so both tables fail validation if
        // that constraint is missing on disk.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelationItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRelationItem.add(new TableInfo.ForeignKey("User", "NO ACTION", "NO ACTION", Arrays.asList("foreignUserId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRelationItem = new HashSet<TableInfo.Index>(1);
        _indicesRelationItem.add(new TableInfo.Index("index_RelationItem_state_timestamp", false, Arrays.asList("state","timestamp")));
        final TableInfo _infoRelationItem = new TableInfo("RelationItem", _columnsRelationItem, _foreignKeysRelationItem, _indicesRelationItem);
        final TableInfo _existingRelationItem = TableInfo.read(_db, "RelationItem");
        if (! _infoRelationItem.equals(_existingRelationItem)) {
          return new RoomOpenHelper.ValidationResult(false, "RelationItem(com.alvira.datingapp.storage.model.RelationItem).\n"
                  + " Expected:\n" + _infoRelationItem + "\n"
                  + " Found:\n" + _existingRelationItem);
        }
        // Only two columns are expected: the autoincrement key and a non-null json text.
        final HashMap<String, TableInfo.Column> _columnsTrackDBItem = new HashMap<String, TableInfo.Column>(2);
        _columnsTrackDBItem.put("ownId", new TableInfo.Column("ownId", "INTEGER", true, 1, null, 1));
        _columnsTrackDBItem.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackDBItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackDBItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackDBItem = new TableInfo("TrackDBItem", _columnsTrackDBItem, _foreignKeysTrackDBItem, _indicesTrackDBItem);
        final TableInfo _existingTrackDBItem = TableInfo.read(_db, "TrackDBItem");
        if (! _infoTrackDBItem.equals(_existingTrackDBItem)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackDBItem(com.alvira.datingapp.storage.model.TrackDBItem).\n"
                  + " Expected:\n" + _infoTrackDBItem + "\n"
                  + " Found:\n" + _existingTrackDBItem);
        }
        // Notification allows null only in viewParam and title; view, text and image must be
        // present.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(7);
        _columnsNotification.put("ownId", new TableInfo.Column("ownId", "INTEGER", true, 1, null, 1));
        _columnsNotification.put("view", new TableInfo.Column("view", "TEXT", true, 0, null, 1));
        _columnsNotification.put("viewParam", new TableInfo.Column("viewParam", "TEXT", false, 0, null, 1));
        _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsNotification.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsNotification.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsNotification.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(1);
        _indicesNotification.add(new TableInfo.Index("index_Notification_timestamp", false, Arrays.asList("timestamp")));
        final TableInfo _infoNotification = new TableInfo("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "Notification");
        if (! _infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "Notification(com.alvira.datingapp.storage.model.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Here the key column is named id rather than ownId, and price must be REAL, unlike the
        // INTEGER price in ShopItem.
        final HashMap<String, TableInfo.Column> _columnsPurchasePack = new HashMap<String, TableInfo.Column>(8);
        _columnsPurchasePack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPurchasePack.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, 1));
        _columnsPurchasePack.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
        _columnsPurchasePack.put("viewInfo", new TableInfo.Column("viewInfo", "TEXT", true, 0, null, 1));
        _columnsPurchasePack.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, 1));
        _columnsPurchasePack.put("coins", new TableInfo.Column("coins", "INTEGER", true, 0, null, 1));
        _columnsPurchasePack.put("defaultCoins", new TableInfo.Column("defaultCoins", "INTEGER", true, 0, null, 1));
        _columnsPurchasePack.put("adjustToken", new TableInfo.Column("adjustToken", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchasePack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchasePack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchasePack = new TableInfo("PurchasePack", _columnsPurchasePack, _foreignKeysPurchasePack, _indicesPurchasePack);
        final TableInfo _existingPurchasePack = TableInfo.read(_db, "PurchasePack");
        if (! _infoPurchasePack.equals(_existingPurchasePack)) {
          return new RoomOpenHelper.ValidationResult(false, "PurchasePack(com.alvira.datingapp.storage.model.PurchasePack).\n"
                  + " Expected:\n" + _infoPurchasePack + "\n"
                  + " Found:\n" + _existingPurchasePack);
        }
        // Reached only when all eight tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "263e87e2ce5461dd1995f4afd4e07508", "6c6ee4173cc7e4fc8abf0e2f8c2fe0ec");
    // Builds the SQLite configuration from the caller's context and database name, with lifecycle
    // events routed to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite implementation backs the helper. This
    // method only assembles the configuration and returns what the factory creates.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check them against the converters supplied when the database is built. A new DAO needs an
   * entry here as well as its getter.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ShopItemDao.class, ShopItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RelationItemDao.class, RelationItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TrackDbDao.class, TrackDbDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PurchasePackDao.class, PurchasePackDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
