/*
 * Calls the data repositories directly, with no screens, against the backend that AppHost.start
 * returns. Each test checks both the callback results and what the calls leave in AppState and the
 * app database. Each call is handed a Capture and the test blocks on await. Effects that land
 * later are polled with AppHost.waitFor, and database reads run through AppHost.onBackground.
 * signUp is the shared setup: it registers the device, creates the account, then fetches the
 * profile so the shop items get stored. The job tests reuse it through signUpForScreens.
 */
package com.alvira.datingapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.Capture;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.account.login.LoginType;
import com.alvira.datingapp.chat.repository.ChatRepository;
import com.alvira.datingapp.chat.repository.ChatSyncService;
import com.alvira.datingapp.chat.repository.MessageRepository;
import com.alvira.datingapp.chat.repository.RelationRepository;
import com.alvira.datingapp.chat.repository.SyncRepository;
import com.alvira.datingapp.chat.repository.UnlockRepository;
import com.alvira.datingapp.chat.repository.UserListRepository;
import com.alvira.datingapp.chat.repository.UserRepository;
import com.alvira.datingapp.filters.ActivityType;
import com.alvira.datingapp.filters.ExtraOption;
import com.alvira.datingapp.filters.Gender;
import com.alvira.datingapp.model.Chat;
import com.alvira.datingapp.model.ChatMessage;
import com.alvira.datingapp.model.DeviceInfo;
import com.alvira.datingapp.model.SearchSettings;
import com.alvira.datingapp.model.ShopItem;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.network.ApiErrorCode;
import com.alvira.datingapp.network.request.NewConnectRequest;
import com.alvira.datingapp.payments.methods.ActiveBoost;
import com.alvira.datingapp.payments.methods.PagedList;
import com.alvira.datingapp.payments.methods.SentMessageResult;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.storage.db.AppDatabase;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The repositories as the screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private Context context;
    /**
     * Kept so a test can stop the backend partway through, as the failing-sync case does.
     */
    private backend.BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    private AppState state() {
        // Looked up again on every call instead of being cached, so that after a test clears
        // AppState's singleton it sees the new instance.
        return AppState.Companion.get(context);
    }

    /** Device registration, then a new account, as sign-up does. */
    static User signUp(Context context, String name) throws Exception {
        Capture<DeviceInfo> device = new Capture<>();
        new SyncRepository(context).fetchDevice(device);
        // Awaited before the connect request is built, so the account request runs only after
        // device registration has answered.
        device.await();
        NewConnectRequest request = new NewConnectRequest(context, LoginType.REGISTER);
        request.setRegistrationData(name.toLowerCase() + "@example.org", "secret1", name, Gender.MALE, "1990-01-01");
        Capture<User> user = new Capture<>();
        new UserRepository(context).requestUser(request, user);
        // await returns when the callback fires, but storing the user in AppState happens
        // separately, hence the poll that follows.
        User result = user.await();
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser() != null);
        // the shop items come with the next answer's piggyback
        new UserRepository(context).fetchProfile(new Capture<>());
        // Waits until a MESSAGE shop item is stored. The tests use that item to price a text
        // message.
        AppHost.waitFor(() -> items(context, ExtraOption.MESSAGE) != null);
        return result;
    }

    /**
     * Public entry for the job tests in another package, since signUp itself is package-private.
     */
    public static User signUpForScreens(Context context, String name) throws Exception {
        return signUp(context, name);
    }

    /**
     * Returns the first stored shop item of the given type, or null when none is stored. signUp's
     * poll relies on that null.
     */
    static ShopItem items(Context context, ExtraOption type) throws Exception {
        // Runs the query off the main thread through onBackground.
        List<ShopItem> items = AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getShopItemDao().listFiltered(type));
        return items.isEmpty() ? null : items.get(0);
    }

    @Test
    public void registerLogOutAndLogIn() throws Exception {
        User tom = signUp(context, "Tom");
        // A freshly created account reports registration as true.
        assertTrue(tom.getRegistration());
        assertTrue(state().getClient().getClientHash().length() > 0);
        assertEquals(tom.getUserId(), state().getUser().getUserId());

        new UserRepository(context).requestLogout();
        // Logout completes asynchronously, so the test waits for AppState's user to become null.
        AppHost.waitFor(() -> state().getUser() == null);

        NewConnectRequest wrong = new NewConnectRequest(context, LoginType.LOGIN);
        wrong.setCredentials("tom@example.org", "nope");
        Capture<User> refused = new Capture<>();
        new UserRepository(context).requestUser(wrong, refused);
        refused.await();
        // A wrong password shows up in the capture's error codes as exactly one code,
        // PASSWORD_INVALID, rather than as a user.
        assertEquals(Arrays.asList(ApiErrorCode.PASSWORD_INVALID.getErrorNumber()), refused.codes);

        NewConnectRequest login = new NewConnectRequest(context, LoginType.LOGIN);
        login.setCredentials("tom@example.org", "secret1");
        Capture<User> back = new Capture<>();
        new UserRepository(context).requestUser(login, back);
        // Getting back the id from sign-up shows that the login reached the existing account.
        assertEquals(tom.getUserId(), back.await().getUserId());
        AppHost.waitFor(() -> state().getUser() != null);
    }

    @Test
    public void streamPageAndALikeThatBecomesAMatch() throws Exception {
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        RemoteUser.register("Lena", 1, "1996-03-01", "Munich", "DE");
        // Anna and Lena are registered with 1 and Paul with 2. The page below is expected to hold
        // exactly the two registered with 1.
        RemoteUser.register("Paul", 2, "1990-03-01", "Munich", "DE");
        signUp(context, "Tom");

        SearchSettings women = new SearchSettings();
        // The city is blanked so users in both Hamburg and Munich qualify.
        women.setCity("");
        Capture<List<User>> page = new Capture<>();
        new UserListRepository(context).getUsersByFilter(0, 20, page, women, false);
        assertEquals(2, page.await().size());

        // The page order is not assumed: of the first two entries, the one whose id equals the
        // remote account's id is taken.
        User annaUser = page.results.get(0).get(0).getUserId().equals(anna.userId) ? page.results.get(0).get(0) : page.results.get(0).get(1);
        new RelationRepository(context).createRelation(ActivityType.LIKE, annaUser);
        // The remote account likes back, which makes the relation mutual.
        anna.relate(state().getUser().getUserId(), "like");
        // the pending like is uploaded and cleared
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getRelationItemDao().listPending().isEmpty()));

        Capture<Boolean> sync = new Capture<>();
        new ChatSyncService(context).syncChats(sync);
        sync.await();
        // After the sync, the remote like is counted once and is stored locally as a GET_LIKE
        // relation.
        AppHost.waitFor(() -> state().getCountManager().getLikesCount() == 1);
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getRelationItemDao().findByKey(anna.userId, ActivityType.GET_LIKE) != null));

        Capture<User> profile = new Capture<>();
        new RelationRepository(context).loadUser(anna.userId, profile);
        // Loading the profile after likes in both directions yields the MATCH state.
        assertEquals(ActivityType.MATCH, profile.await().getState());
    }

    @Test
    public void messagesAreChargedAndRefusedWhenShort() throws Exception {
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        User tom = signUp(context, "Tom");
        User annaUser = new User();
        annaUser.setUserId(anna.userId);
        annaUser.setName("Anna");

        Capture<SentMessageResult> text = new Capture<>();
        new MessageRepository(context).sendShopItemMessage(tom, annaUser, items(context, ExtraOption.MESSAGE), "hi", text);
        // A starting balance of 50 coins minus the text's price of 2 leaves 48.
        assertEquals(48, text.await().getMyUser().getCoinsCount());
        // the server's balance comes back with the delivery
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatMessageDao().listByOwner(anna.userId, 5).get(0).getMessageId() > 0));

        // Shop item 4 is read by id. With only 48 coins left, sending it must be refused.
        ShopItem gift = AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getShopItemDao().findById(4));
        Capture<SentMessageResult> tooExpensive = new Capture<>();
        new MessageRepository(context).sendShopItemMessage(state().getUser(), annaUser, gift, "", tooExpensive);
        SentMessageResult refused = tooExpensive.await();
        // A shortfall comes back as a result whose sent message is flagged notEnoughCoins, not as
        // an error code, and the balance stays at 48.
        assertTrue(refused.getSentMessage().getNotEnoughCoins());
        assertEquals(48, refused.getMyUser().getCoinsCount());
    }

    @Test
    public void chatSyncBringsChatsMessagesAndCounters() throws Exception {
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        signUp(context, "Tom");
        anna.sendText(state().getUser().getUserId(), "hello Tom");
        anna.sendText(state().getUser().getUserId(), "are you there?");

        Capture<Boolean> sync = new Capture<>();
        new ChatSyncService(context).syncChats(sync);
        sync.await();
        // Two unread texts from one sender count as 2 messages.
        AppHost.waitFor(() -> state().getCountManager().getMessageCount() == 2);

        Capture<List<Chat>> chats = new Capture<>();
        new ChatRepository(context).loadAllChats(chats);
        // The chat row carries the later of the two texts as its last message.
        assertEquals("are you there?", chats.await().get(0).getLastMessageText());
        Capture<PagedList<ChatMessage>> messages = new Capture<>();
        new MessageRepository(context).loadMessages(anna.userId, 0, 20, messages);
        assertEquals(2, messages.await().getItems().size());
        // Messages are listed oldest first, so index 0 is the first text sent.
        assertEquals("hello Tom", messages.results.get(0).getItems().get(0).getMessage());

        // a sync that fails keeps the point the next one starts from
        long last = state().getLastDataUpdate();
        // With the backend stopped, the next sync's request fails, which the capture reports
        // through failed.
        backend.stop();
        Capture<Boolean> failed = new Capture<>();
        new ChatSyncService(context).syncChats(failed);
        failed.await();
        assertTrue(failed.failed);
        assertEquals(last, state().getLastDataUpdate());
    }

    @Test
    public void viewSettingsFromAnAnswerKeepTheOthersAfterARestart() throws Exception {
        // Dark is set directly on the stored client's settings object. Then settings from an
        // answer are saved with gift false and nothing said about dark.
        com.alvira.datingapp.model.AppFeatures settings = state().getClient().getViewSettings();
        settings.setDark(true);
        com.alvira.datingapp.model.AppFeatures sent = new com.alvira.datingapp.model.AppFeatures();
        sent.setGift(false);
        state().saveViewSettings(sent, false);
        // Clearing the private static instance field through reflection makes the next
        // AppState.get build a new instance, as after a process restart. The assertions then read
        // only what was persisted.
        java.lang.reflect.Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Dark survives even though the saved answer left it out, while gift takes the answer's
        // false.
        assertTrue(state().getClient().getViewSettings().isDark());
        assertTrue(!state().getClient().getViewSettings().isGift());
    }

    @Test
    public void boostBoughtWithCoinsThenRefused() throws Exception {
        signUp(context, "Tom");
        ShopItem icebreaker = items(context, ExtraOption.ICEBREAKER);
        Capture<ActiveBoost> bought = new Capture<>();
        new UnlockRepository(context).purchaseItem(icebreaker, bought);
        assertEquals(ExtraOption.ICEBREAKER, bought.await().getType());
        // The icebreaker costs the whole starting balance of 50, so the balance drops to 0.
        AppHost.waitFor(() -> state().getUser().getCoinsCount() == 0);
        // The icebreaker value is an expiry in epoch milliseconds, which lies in the future while
        // the boost is active.
        assertTrue(state().getUser().getIcebreaker() > System.currentTimeMillis());

        Capture<ActiveBoost> again = new Capture<>();
        new UnlockRepository(context).purchaseItem(icebreaker, again);
        again.await();
        // With 0 coins the second purchase fails with exactly one code, NOT_ENOUGH_COINS.
        assertEquals(Arrays.asList(ApiErrorCode.NOT_ENOUGH_COINS.getErrorNumber()), again.codes);
    }

    @Test
    public void logoutClearsLocalState() throws Exception {
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        signUp(context, "Tom");
        anna.sendText(state().getUser().getUserId(), "hi");
        Capture<Boolean> sync = new Capture<>();
        new ChatSyncService(context).syncChats(sync);
        sync.await();
        new UserRepository(context).requestLogout();
        AppHost.waitFor(() -> state().getUser() == null);
        // The chat stored by the sync before logout is removed from the database.
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatDao().listAll().isEmpty()));
        assertNull(new UserRepository(context).getCurrentUser());
        // The client hash is kept across logout, unlike the user and the chats.
        assertNotNull(state().getClient().getClientHash());
    }
}
