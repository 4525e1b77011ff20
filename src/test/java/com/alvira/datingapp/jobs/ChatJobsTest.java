/*
 * Tests the chat features: the chat list with swipe-to-delete, the row bookkeeping of the
 * conversation and chat-list adapters, a full conversation with paid sends, pushes handled by the
 * messaging service, and a background sync that feeds tab badges. start brings up the backend and
 * registers one remote account for every test. The local user signs up inside each test, after any
 * tab settings have been put on the backend. What the backend holds is read through the remote
 * account's own message request. Local state is read from AppState and, off the main thread, from
 * the database.
 */
package com.alvira.datingapp.jobs;

import static com.alvira.datingapp.jobs.JobHost.click;
import static com.alvira.datingapp.jobs.JobHost.follow;
import static com.alvira.datingapp.jobs.JobHost.launch;
import static com.alvira.datingapp.jobs.JobHost.shows;
import static com.alvira.datingapp.jobs.JobHost.type;
import static com.alvira.datingapp.jobs.JobHost.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendStandIn;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.notification.push.FirebaseMessageService;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.storage.db.AppDatabase;
import com.alvira.datingapp.views.ChatActivity;
import com.alvira.datingapp.views.ChatListFragment;
import com.alvira.datingapp.views.MainActivity;
import com.alvira.datingapp.views.adapters.ChatAdapter;
import com.alvira.datingapp.views.adapters.ChatListAdapter;
import com.alvira.datingapp.views.dialog.MatchDialog;
import com.appspartner.flirtme.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat list, a conversation, pushes and the sync of chats and counters. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private Context context;
    private BackendStandIn backend;
    private RemoteUser anna;
    private User tom;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
        // Registered before every test, so each test has one remote account to exchange messages
        // with.
        anna = RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
    }

    /** Tom signs up on this phone; the backend's view settings (tabs) come with the device's registration. */
    private void signUpTom() throws Exception {
        tom = RepositoriesTest.signUpForScreens(context, "Tom");
    }

    /**
     * Replaces the backend's tabs setting with the given keys in this order. Tab indexes in the
     * tests follow that order, and the call has to come before signUpTom.
     */
    private void tabs(String... keys) {
        JsonArray tabs = new JsonArray();
        for (String key : keys) tabs.add(key);
        backend.setViewSetting("tabs", tabs);
    }

    /**
     * A minimal user with only an id and a name, enough for the adapters and the chat intent.
     */
    private User annaUser() {
        User user = new User();
        user.setUserId(anna.userId);
        user.setName("Anna");
        return user;
    }

    @Test
    public void chatListAndDeletingAChat() throws Exception {
        tabs("chatList", "stream");
        signUpTom();
        RemoteUser lena = RemoteUser.register("Lena", 1, "1996-03-01", "Berlin", "DE");
        anna.sendText(tom.getUserId(), "hi from Anna");
        lena.sendText(tom.getUserId(), "hi from Lena");
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        MainActivity main = screen.get();
        AppHost.settle();
        // selectTab needs chatList among the tabs set at the start of the test.
        main.selectTab(com.alvira.datingapp.views.screens.Screen.CHATLIST);
        waitShows(main, "hi from Lena");
        waitShows(main, "hi from Anna");

        ChatListFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) fragment = (ChatListFragment) f;
        RecyclerView list = main.findViewById(R.id.frgmt_chatlst_listView);
        // The swipe callback is built directly and given row 0, where the newest chat, Lena's, is
        // expected. The confirmation dialog it opens is accepted on the next line.
        new ChatListFragment.ChatSwipeCallback(fragment).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !shows(main, "hi from Lena"));
        assertTrue(shows(main, "hi from Anna"));

        // a stopped list no longer hears the bus
        screen.pause().stop();
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(fragment));
    }

    private static com.alvira.datingapp.model.ChatMessage message(long id, long timestamp) {
        // Every message built here has the same sender, "anna". Only the id and the timestamp
        // vary, and the timestamp decides the message's day group.
        com.alvira.datingapp.model.ChatMessage message = new com.alvira.datingapp.model.ChatMessage();
        message.setMessageId(id);
        message.setTimestamp(timestamp);
        message.setUserId("anna");
        return message;
    }

    @Test
    public void chatRowsFollowAddedChangedAndRemovedMessages() throws Exception {
        // A plain Activity is enough as the adapter's context.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChatAdapter adapter = new ChatAdapter(host, "tom", true, annaUser(), new ChatAdapter.MessageActionListener() {
            public void onMessageResend(com.alvira.datingapp.model.ChatMessage message) {
            }

            public void onMessageDelete(com.alvira.datingapp.model.ChatMessage message) {
            }
        });
        // what the list is told, row by row, must match what the adapter holds
        int[] rows = {adapter.getItemCount()};
        int[] changed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                rows[0] = adapter.getItemCount();
            }

            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }

            public void onItemRangeChanged(int start, int count) {
                changed[0] = start;
            }
        });
        long now = System.currentTimeMillis();
        // Two days back, so this message gets its own day header, apart from the two sent now.
        adapter.addMessage(message(1, now - 2 * 86400000L));
        adapter.addMessage(message(2, now));
        adapter.addMessage(message(3, now));
        // icebreaker, a day's header and its message, the next day's header and two messages
        assertEquals(6, adapter.getItemCount());
        assertEquals(6, rows[0]);
        adapter.updateMessage(message(3, now));
        // Rows are 0 icebreaker, 1 header, 2 first message, 3 header, 4 second message, 5 third
        // message, so the update of message 3 is reported at row 5.
        assertEquals(5, changed[0]);
        // the only message of its day takes its header along
        adapter.removeMessage(message(1, 0));
        assertEquals(4, adapter.getItemCount());
        assertEquals(4, rows[0]);

        // a chat not yet listed joins the list, even when it is the oldest
        ChatListAdapter chats = new ChatListAdapter(host, new ChatListAdapter.ChatActionListener() {
            public void onAvatarClick(com.alvira.datingapp.model.Chat chat) {
            }

            public void onChatClick(com.alvira.datingapp.model.Chat chat) {
            }
        });
        com.alvira.datingapp.model.Chat chat = new com.alvira.datingapp.model.Chat();
        chat.setForeignUserId(anna.userId);
        chats.updateChat(chat);
        assertEquals(1, chats.getItemCount());
    }

    @Test
    public void conversationLoadSendKissGiftResendAndRead() throws Exception {
        signUpTom();
        anna.sendText(tom.getUserId(), "hello Tom");
        // The sync runs without a callback, and the polls that follow wait for its effects.
        new com.alvira.datingapp.chat.repository.ChatSyncService(context).syncChats(null);
        AppHost.waitFor(() -> AppState.Companion.get(context).getCountManager().getMessageCount() == 1);
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatDao().findByKey(anna.userId) != null));

        ChatActivity chat = launch(ChatActivity.class, ChatActivity.Companion.createIntent(context, annaUser()));
        waitShows(chat, "hello Tom");
        // opening the chat marks it read
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatMessageDao().listByOwner(anna.userId, 10)).stream().noneMatch(m -> m.isUnread()));

        type(chat, R.id.act_chat_input, "hi Anna");
        click(chat, R.id.act_chat_btSend);
        waitShows(chat, "hi Anna");
        click(chat, R.id.act_chat_btKiss);
        click(chat, R.id.act_chat_btGift);
        RecyclerView gifts = chat.findViewById(R.id.act_chat_giftList);
        // Three gifts are offered. Below, the one whose price label starts with "50 " is clicked.
        AppHost.waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 3);
        gifts.measure(0, 0);
        gifts.layout(0, 0, 1000, 200);
        for (int i = 0; i < 3; i++) {
            android.view.View item = gifts.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) item.findViewById(R.id.itm_lst_gft_giftPrice)).getText().toString().startsWith("50 ")) item.performClick();
        }
        // the text costs 2, the kiss is free once, the 50-coin gift is more than is left
        AppHost.waitFor(() -> messages("Anna").contains("hi Anna"));
        // 50 minus 2 for the text leaves 48. The kiss is free, and the 50-coin gift is refused for
        // lack of coins.
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser().getCoinsCount() == 48);
        // a GIF for 10
        click(chat, R.id.act_chat_btGift);
        AppHost.waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 3);
        gifts.measure(0, 0);
        gifts.layout(0, 0, 1000, 200);
        for (int i = 0; i < 3; i++) {
            android.view.View item = gifts.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) item.findViewById(R.id.itm_lst_gft_giftPrice)).getText().toString().startsWith("10 ")) item.performClick();
        }
        // "gif" in the backend's raw answer shows that the GIF arrived.
        AppHost.waitFor(() -> messages("Anna").contains("\"gif\""));
        // 48 minus 10 leaves 38, while the 50-coin gift stays stored with notEnoughCoins set.
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser().getCoinsCount() == 38);
        AppHost.waitFor(() -> pendingForCoins() == 1);

        // with coins bought (a web payment the test marks paid) the waiting gift is sent again
        com.alvira.datingapp.Capture<com.alvira.datingapp.payments.methods.RedirectResult> pay = new com.alvira.datingapp.Capture<>();
        // verifyPurchase returns a payment URL. Its last segment is the id that markPaid takes.
        new com.alvira.datingapp.chat.repository.PurchaseRepository(context).verifyPurchase("paypal", "coins_100", pay);
        String url = pay.await().getUrl();
        backend.markPaid(url.substring(url.lastIndexOf('/') + 1));
        new com.alvira.datingapp.chat.repository.UserRepository(context).fetchProfile(null);
        // 38 plus the 100 bought gives 138.
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser().getCoinsCount() == 138);
        com.alvira.datingapp.model.ChatMessage waiting = AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatMessageDao().listByOwner(anna.userId, 10))
            .stream().filter(m -> m.getNotEnoughCoins()).findFirst().get();
        RecyclerView list = chat.findViewById(R.id.act_chat_listView);
        // The waiting gift is resent straight through the repository, without a callback.
        new com.alvira.datingapp.chat.repository.MessageRepository(context).sendMessage(waiting, null);
        AppHost.waitFor(() -> messages("Anna").contains("presents"));
        // After the resend, no stored message is waiting for coins any more.
        assertEquals(0, pendingForCoins());
        assertTrue(list.getAdapter() != null);
        assertTrue(shows(chat, "hello Tom"));
    }

    private int pendingForCoins() throws Exception {
        return (int) AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatMessageDao().listByOwner(anna.userId, 10))
            .stream().filter(m -> m.getNotEnoughCoins()).count();
    }

    private String messages(String from) throws Exception {
        // Fetches, as the remote account, its messages with the local user and returns the answer
        // as raw text for substring checks.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("foreignUserId", tom.getUserId());
        return anna.post("GET", "/chat/getMessages", params).toString();
    }

    @Test
    public void pushesStoreNotificationsSyncChatsAndShowTheMatch() throws Exception {
        signUpTom();
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        anna.sendText(tom.getUserId(), "pushed hello");
        // A newChatMessage push leads to the chat being stored locally.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("type", "newChatMessage").addData("userId", anna.userId).build());
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getChatDao().findByKey(anna.userId) != null));

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("type", "matchMe").addData("userId", anna.userId).addData("text", "Anna likes you").build());
        // A matchMe push is stored as a single notification.
        AppHost.waitFor(() -> AppHost.onBackground(() -> AppDatabase.Companion.getDatabase(context).getNotificationDao().get().size() == 1));

        MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class));
        // The match dialog is awaited only once the app reports itself resumed, so the match push
        // is sent after that.
        AppHost.waitFor(() -> com.alvira.datingapp.DatingApplication.Companion.isResumed());
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("type", "match").addData("userId", anna.userId).build());
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MatchDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundSyncUpdatesChatsAndTabBadges() throws Exception {
        tabs("stream", "chatList");
        signUpTom();
        MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class));
        anna.sendText(tom.getUserId(), "one");
        anna.sendText(tom.getUserId(), "two");
        new com.alvira.datingapp.chat.repository.ChatSyncService(context).syncChats(null);
        TabLayout bar = main.findViewById(R.id.act_main_tabbar);
        // Tab index 1 is chatList, given the order set above. Its badge counts the two unread
        // texts.
        AppHost.waitFor(() -> bar.getTabAt(1).getBadge() != null && bar.getTabAt(1).getBadge().getNumber() == 2);
        // the counters come first, the chat rows right after them
        AppHost.waitFor(() -> AppHost.onBackground(() -> {
            com.alvira.datingapp.model.Chat chat = AppDatabase.Companion.getDatabase(context).getChatDao().findByKey(anna.userId);
            return chat != null && "two".equals(chat.getLastMessageText());
        }));
    }
}
