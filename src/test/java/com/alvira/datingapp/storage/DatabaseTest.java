/*
 * Exercises the app's Room database through the same AppDatabase instance that the app obtains. It
 * covers each DAO's round trip, upsert outcomes, cleanup queries and newest-first paging. Every
 * test body runs inside AppHost.onBackground, and each lambda returns null only to fit that
 * callback's shape. The static builders user, message and relation create rows whose values are
 * derived from their ids. That lets the assertions name expected text such as name-u1 or text c1
 * without keeping the objects.
 */
package com.alvira.datingapp.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.filters.ActivityType;
import com.alvira.datingapp.filters.ExtraOption;
import com.alvira.datingapp.filters.SaveResult;
import com.alvira.datingapp.model.Chat;
import com.alvira.datingapp.model.ChatMessage;
import com.alvira.datingapp.model.CoinPack;
import com.alvira.datingapp.model.EventLog;
import com.alvira.datingapp.model.MatchState;
import com.alvira.datingapp.model.Notification;
import com.alvira.datingapp.model.ShopItem;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.storage.db.AppDatabase;
import com.alvira.datingapp.views.screens.Screen;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Room database, reached as the app reaches it (AppDatabase.getDatabase). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private AppDatabase db;

    @Before
    public void open() throws Exception {
        AppHost.start();
        // getDatabase is given the application context, so the database under test is the one the
        // app code reaches.
        db = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
    }

    private static User user(String id) {
        User user = new User();
        user.setUserId(id);
        user.setName("name-" + id);
        user.setCity("Berlin");
        user.getImages().add("http://img/" + id);
        return user;
    }

    /**
     * Builds an outgoing message owned by "me" with no server message id set. Its text comes from
     * the client id, so message("u1", "c1", 10) carries the text "text c1".
     */
    private static ChatMessage message(String foreignUserId, String clientId, long timestamp) {
        ChatMessage message = new ChatMessage();
        message.setForeignUserId(foreignUserId);
        message.setClientMessageId(clientId);
        message.setMessage("text " + clientId);
        message.setTimestamp(timestamp);
        message.setUserId("me");
        return message;
    }

    /**
     * Wraps MatchState.Companion.create and sets an explicit timestamp, which the paging test
     * orders relations by.
     */
    private static MatchState relation(String userId, ActivityType state, long timestamp) {
        MatchState relation = MatchState.Companion.create(state, user(userId));
        relation.setTimestamp(timestamp);
        return relation;
    }

    @Test
    public void everyTableRoundTrips() throws Exception {
        AppHost.onBackground(() -> {
            ShopItem item = new ShopItem();
            item.setId(7);
            item.setType(ExtraOption.GHOST);
            item.setPrice(100);
            item.setImg("ghost.png");
            db.getShopItemDao().saveAll(Arrays.asList(item));
            // The id lookup, the price and the type-filtered list must all see the item stored by
            // saveAll.
            assertEquals(100, db.getShopItemDao().findById(7).getPrice());
            assertEquals(1, db.getShopItemDao().listFiltered(ExtraOption.GHOST).size());

            db.getUserDao().insert(user("u1"));
            assertEquals("name-u1", db.getUserDao().findByKey("u1").getName());
            // The image list must come back as a list, not only the scalar fields.
            assertEquals(Arrays.asList("http://img/u1"), db.getUserDao().findByKey("u1").getImages());

            Chat chat = new Chat();
            chat.setUser(user("u1"));
            chat.setForeignUserId("u1");
            chat.setLastMessageTime(5);
            chat.setLastMessageText("hi");
            db.getChatDao().insert(chat);
            assertEquals("hi", db.getChatDao().findByKey("u1").getLastMessageText());
            // findByRef must return the chat with its user filled in, here carrying the name
            // name-u1.
            assertEquals("name-u1", db.getChatDao().findByRef("u1").getUser().getName());

            db.getChatMessageDao().insert(message("u1", "c1", 10));
            // listByOwner takes the foreign user id and a row limit.
            assertEquals("text c1", db.getChatMessageDao().listByOwner("u1", 10).get(0).getMessage());

            db.getRelationItemDao().insert(relation("u1", ActivityType.GET_LIKE, 3));
            // Relations are looked up by foreign user and state together.
            assertEquals(ActivityType.GET_LIKE, db.getRelationItemDao().findByKey("u1", ActivityType.GET_LIKE).getState());

            EventLog event = new EventLog();
            event.setPayload("{\"eventId\":\"x\"}");
            db.getTrackDbDao().add(event);
            // count reflects the one event added to the tracking table.
            assertEquals(1, db.getTrackDbDao().count());

            Notification notification = new Notification();
            notification.setType(Screen.CHAT);
            notification.setText("new message");
            notification.setTimestamp(9);
            db.getNotificationDao().insert(notification);
            // The notification type is stored and read back as the Screen enum value.
            assertEquals(Screen.CHAT, db.getNotificationDao().get().get(0).getType());

            CoinPack pack = new CoinPack();
            pack.setSku("coins_100");
            pack.setNumCoins(100);
            db.getPurchasePackDao().insert(pack);
            assertEquals(100, db.getPurchasePackDao().findByKey("coins_100").getNumCoins());
            return null;
        });
    }

    @Test
    public void upsertsMatchTheStoredRow() throws Exception {
        AppHost.onBackground(() -> {
            // a message comes back from the server under the id the app gave it: one row
            ChatMessage sent = message("u1", "c1", 10);
            assertEquals(SaveResult.INSERTED, db.getChatMessageDao().upsert(sent));
            ChatMessage echo = message("u1", "c1", 11);
            echo.setMessageId(99);
            // The echo has the same foreign user and client id, plus a server id and a later
            // timestamp. upsert reports UPDATED for it, leaving one row that carries id 99.
            assertEquals(SaveResult.UPDATED, db.getChatMessageDao().upsert(echo));
            List<ChatMessage> rows = db.getChatMessageDao().listByOwner("u1", 10);
            assertEquals(1, rows.size());
            assertEquals(99, rows.get(0).getMessageId());

            CoinPack pack = new CoinPack();
            pack.setSku("coins_100");
            pack.setNumCoins(100);
            assertEquals(SaveResult.INSERTED, db.getPurchasePackDao().upsert(pack));
            CoinPack again = new CoinPack();
            again.setSku("coins_100");
            again.setNumCoins(120);
            // A pack with the same sku replaces the stored coin count, so 100 becomes 120.
            assertEquals(SaveResult.UPDATED, db.getPurchasePackDao().upsert(again));
            assertEquals(120, db.getPurchasePackDao().findByKey("coins_100").getNumCoins());

            // a chat keeps its newer last message unless the save replaces it
            Chat chat = new Chat();
            chat.setUser(user("u2"));
            chat.setForeignUserId("u2");
            chat.setLastMessageTime(20);
            chat.setLastMessageText("newer");
            // The user row is upserted before the chat is saved with false as the second argument.
            db.getUserDao().upsert(user("u2"));
            db.getChatDao().save(chat, false);
            Chat older = new Chat();
            older.setUser(user("u2"));
            older.setForeignUserId("u2");
            older.setLastMessageTime(10);
            older.setLastMessageText("older");
            // Saving an older message time (10 against the stored 20) still reports UPDATED, yet
            // the stored last-message text stays "newer".
            assertEquals(SaveResult.UPDATED, db.getChatDao().save(older, false));
            assertEquals("newer", db.getChatDao().findByKey("u2").getLastMessageText());
            return null;
        });
    }

    @Test
    public void cleanupsKeepWhatIsStillNeeded() throws Exception {
        AppHost.onBackground(() -> {
            // users: only those without a chat or a relation go
            for (String id : new String[]{"chat", "related", "alone"}) db.getUserDao().insert(user(id));
            Chat chat = new Chat();
            chat.setUser(user("chat"));
            chat.setForeignUserId("chat");
            db.getChatDao().insert(chat);
            db.getRelationItemDao().save(relation("related", ActivityType.GET_VISIT, 1));
            // Of three users, one is referenced by a chat, one by a relation and one by neither,
            // so deleteUnreferenced must remove only "alone".
            db.getUserDao().deleteUnreferenced();
            assertNotNull(db.getUserDao().findByKey("chat"));
            assertNotNull(db.getUserDao().findByKey("related"));
            assertNull(db.getUserDao().findByKey("alone"));

            // relations: the own pending ones are uploaded and cleared, the lists stay
            db.getRelationItemDao().save(relation("related", ActivityType.LIKE, 2));
            // The LIKE relation is the only pending one; the GET_VISIT relation saved earlier for
            // the same user is not counted.
            assertEquals(1, db.getRelationItemDao().listPending().size());
            db.getRelationItemDao().deletePending();
            assertTrue(db.getRelationItemDao().listPending().isEmpty());
            // deletePending must leave that GET_VISIT relation in place.
            assertNotNull(db.getRelationItemDao().findByKey("related", ActivityType.GET_VISIT));

            // messages: pending are those without a server id that are not waiting for coins
            ChatMessage pending = message("chat", "p1", 1);
            ChatMessage waiting = message("chat", "p2", 2);
            waiting.setNotEnoughCoins(true);
            ChatMessage delivered = message("chat", "p3", 3);
            delivered.setMessageId(5);
            ChatMessage orphan = message("gone", "p4", 4);
            for (ChatMessage m : new ChatMessage[]{pending, waiting, delivered, orphan}) db.getChatMessageDao().insert(m);
            // The four messages are pending, waiting for coins, already delivered (id 5), and
            // addressed to "gone", who has no chat. After deleteOrphans, listPending yields only
            // p1.
            db.getChatMessageDao().deleteOrphans();
            List<ChatMessage> toSend = db.getChatMessageDao().listPending();
            assertEquals(1, toSend.size());
            assertEquals("p1", toSend.get(0).getClientMessageId());
            return null;
        });
    }

    @Test
    public void pagesAreNewestFirstBeforeTheCursor() throws Exception {
        AppHost.onBackground(() -> {
            // Five messages sit at timestamps 10 to 50. The first page of two is 50 then 40, and
            // the page before cursor 40 is 30 then 20, so the cursor row itself is excluded.
            for (long t = 1; t <= 5; t++) db.getChatMessageDao().insert(message("u1", "m" + t, t * 10));
            List<ChatMessage> first = db.getChatMessageDao().listByOwner("u1", 2);
            assertEquals(50, first.get(0).getTimestamp());
            List<ChatMessage> next = db.getChatMessageDao().listPage("u1", 2, first.get(1).getTimestamp());
            assertEquals(30, next.get(0).getTimestamp());
            assertEquals(20, next.get(1).getTimestamp());

            for (long t = 1; t <= 3; t++) {
                // Each visitor's user row is upserted before its relation is saved.
                db.getUserDao().upsert(user("v" + t));
                db.getRelationItemDao().save(relation("v" + t, ActivityType.GET_VISIT, t));
            }
            // Visitors v1 to v3 have timestamps 1 to 3. The first page of two is v3 then v2, and
            // the page before v2's timestamp 2 begins with v1.
            List<MatchState> visitors = db.getRelationItemDao().listByFilter(ActivityType.GET_VISIT, 2);
            assertEquals("v3", visitors.get(0).getForeignUserId());
            assertEquals("v1", db.getRelationItemDao().listPaged(ActivityType.GET_VISIT, 2, visitors.get(1).getTimestamp()).get(0).getForeignUserId());
            return null;
        });
    }
}
