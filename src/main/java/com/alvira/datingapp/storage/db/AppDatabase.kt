/*
 * Holds the app's single Room database, its DAO accessors and the schema migrations from version 1
 * through 7. getDatabase builds the instance once under a lock and returns that same object on
 * every later call. Room runs the registered migrations in sequence from the stored version up to
 * the current one. Each step must therefore leave exactly the schema that the next step and the
 * entities expect. The 4→5 step is destructive: it clears the stored user in AppState and rebuilds
 * the chat, message, user and relation tables empty.
 */
package com.alvira.datingapp.storage.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.storage.db.dao.ChatDao
import com.alvira.datingapp.storage.db.dao.ChatMessageDao
import com.alvira.datingapp.storage.db.dao.NotificationDao
import com.alvira.datingapp.storage.db.dao.PurchasePackDao
import com.alvira.datingapp.storage.db.dao.RelationItemDao
import com.alvira.datingapp.storage.db.dao.ShopItemDao
import com.alvira.datingapp.storage.db.dao.TrackDbDao
import com.alvira.datingapp.storage.db.dao.UserDao

abstract class AppDatabase : RoomDatabase() {

    abstract fun getShopItemDao(): ShopItemDao

    abstract fun getPurchasePackDao(): PurchasePackDao

    abstract fun getRelationItemDao(): RelationItemDao

    abstract fun getTrackDbDao(): TrackDbDao

    abstract fun getNotificationDao(): NotificationDao

    abstract fun getUserDao(): UserDao

    abstract fun getChatDao(): ChatDao

    abstract fun getChatMessageDao(): ChatMessageDao

    companion object {

        /**
         * Read and written only inside the synchronized block in getDatabase.
         */
        private var INSTANCE: AppDatabase? = null

        /**
         * The first call's context is the one handed to Room and kept by Migration4To5. Later
         * calls ignore their context and return the cached instance.
         */
        fun getDatabase(context: Context): AppDatabase {
            synchronized(this) {
                if (INSTANCE == null) {
                    val builder = Room.databaseBuilder(context, AppDatabase::class.java, "db-dating-new16")
                    // Registration order does not matter, because Room picks migrations by their
                    // start and end versions. For example, a version-2 database runs 2→3, 3→4,
                    // 4→5, 5→6 and 6→7 in turn. If any step were missing, Room would find no path
                    // and fail to open the database.
                    builder.addMigrations(MIGRATION_1_2)
                    builder.addMigrations(MIGRATION_2_3)
                    builder.addMigrations(MIGRATION_3_4)
                    builder.addMigrations(Migration4To5(context))
                    builder.addMigrations(MIGRATION_5_6)
                    builder.addMigrations(MIGRATION_6_7)

                    INSTANCE = builder.build()
                }

                return INSTANCE!!
            }
        }

        /**
         * Adds the distance and giphy columns, and creates the Notification table with its
         * timestamp index. SQLite needs a DEFAULT when adding a NOT NULL column to a table with
         * existing rows, which is why each such column has one.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE User ADD COLUMN distance TEXT DEFAULT '' NOT NULL")
                database.execSQL("ALTER TABLE chat ADD COLUMN active INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE chat ADD COLUMN distance TEXT DEFAULT ''")
                database.execSQL("ALTER TABLE RelationItem ADD COLUMN distance TEXT DEFAULT '' NOT NULL")
                database.execSQL("ALTER TABLE ChatMessage ADD COLUMN giphyId TEXT DEFAULT '' NOT NULL")
                database.execSQL("ALTER TABLE ChatMessage ADD COLUMN giphySearch TEXT DEFAULT '' NOT NULL")
                database.execSQL("ALTER TABLE ChatMessage ADD COLUMN giphySlug TEXT DEFAULT '' NOT NULL")
                database.execSQL("CREATE TABLE IF NOT EXISTS Notification (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `view` TEXT NOT NULL, `viewParam` TEXT, `title` TEXT, `text` TEXT NOT NULL, `image` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_Notification_timestamp` ON Notification (`timestamp`)")

            }
        }

        /**
         * Existing rows get 'NONE' as their favorite. On chat the column stays nullable, unlike on
         * User and RelationItem.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE User ADD COLUMN favorite TEXT NOT NULL DEFAULT 'NONE'")
                database.execSQL("ALTER TABLE chat ADD COLUMN favorite TEXT DEFAULT 'NONE'")
                database.execSQL("ALTER TABLE RelationItem ADD COLUMN favorite TEXT NOT NULL DEFAULT 'NONE'")
            }
        }

        /**
         * Makes no changes, but it must stay registered so Room has a path through version 4.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema changes
            }
        }

        /**
         * Unlike the other steps, it needs a Context, because it clears the stored user through
         * AppState before rebuilding the tables.
         */
        private class Migration4To5(private val context: Context) : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                AppState[context].clearUser()

                // The four tables are dropped and recreated rather than altered, so every chat,
                // message, user and relation item stored before this step is lost.
                database.execSQL("DROP TABLE Chat")
                database.execSQL("DROP TABLE ChatMessage")
                database.execSQL("DROP TABLE User")
                database.execSQL("DROP TABLE RelationItem")
                // These statements must match the version-5 entities exactly, including defaults,
                // keys and indices, or Room's schema check after the migration fails.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`foreignUserId` TEXT NOT NULL, `chatId` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `isSupport` INTEGER NOT NULL, `countNew` INTEGER NOT NULL, `lastMessageTime` INTEGER NOT NULL, `lastMessageText` TEXT, `lastMessageImage` TEXT, `active` INTEGER NOT NULL DEFAULT 0, `allMessagesLoaded` INTEGER NOT NULL, `id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, PRIMARY KEY(`foreignUserId`), FOREIGN KEY(`foreignUserId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_Chat_foreignUserId_lastMessageTime` ON `Chat` (`foreignUserId`, `lastMessageTime`)")
                database.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessage` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `clientId` TEXT, `message` TEXT, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `senderId` TEXT NOT NULL, `unread` INTEGER NOT NULL, `shopItemId` INTEGER NOT NULL, `image` TEXT, `foreignUserId` TEXT NOT NULL, `localTimestamp` INTEGER NOT NULL, `sendBackendAttemptCounter` INTEGER NOT NULL, `coinsToLow` INTEGER NOT NULL, `price` INTEGER NOT NULL, `giphyId` TEXT NOT NULL, `giphySearch` TEXT NOT NULL, `giphySlug` TEXT NOT NULL)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ChatMessage_id_foreignUserId_clientId_timestamp` ON `ChatMessage` (`id`, `foreignUserId`, `clientId`, `timestamp`)")
                database.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `RelationItem` (`ownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `foreignUserId` TEXT NOT NULL, `state` TEXT NOT NULL, `id` TEXT NOT NULL, `username` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` TEXT, `country` TEXT, `city` TEXT NOT NULL, `distance` TEXT NOT NULL DEFAULT '', `images` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `relation` TEXT NOT NULL, `favorite` TEXT NOT NULL, `support` INTEGER NOT NULL, FOREIGN KEY(`foreignUserId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_RelationItem_state_timestamp` ON `RelationItem` (`state`, `timestamp`)")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing shop items get activatedMins 0, and existing chats get icebreaker 0.
                database.execSQL("ALTER TABLE ShopItem ADD COLUMN activatedMins INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Chat ADD COLUMN icebreaker INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates PurchasePack and drops the old Purchase table if present. Rows in
                // Purchase are discarded, not copied.
                database.execSQL("CREATE TABLE IF NOT EXISTS PurchasePack (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT NOT NULL, `price` REAL NOT NULL, `viewInfo` TEXT NOT NULL, `currency` TEXT NOT NULL, `coins` INTEGER NOT NULL, `defaultCoins` INTEGER NOT NULL, `adjustToken` TEXT NOT NULL)")
                database.execSQL("DROP TABLE IF EXISTS Purchase")
            }
        }
    }
}
