/*
 * Screen-level tests of the signed-in user's own features: notifications, profile editing and
 * uploads, boosts and the shop, logout, web pages and tracking, rating, sharing, the new-user
 * ticker, analytics batching, and how navigation is laid out. A test that needs particular view
 * settings puts them on the backend before signing up, because they arrive with sign-up. The user
 * signs up through RepositoriesTest, and activities are driven through JobHost helpers. Balances
 * are read back with serverCoins, which refreshes the profile before reading AppState. Dialogs are
 * reached through ShadowDialog. The looper is driven by AppHost.settle, or by idling the main
 * looper for a set time where the UI is timed.
 */
package com.alvira.datingapp.jobs;

import static com.alvira.datingapp.jobs.JobHost.follow;
import static com.alvira.datingapp.jobs.JobHost.launch;
import static com.alvira.datingapp.jobs.JobHost.shows;
import static com.alvira.datingapp.jobs.JobHost.texts;
import static com.alvira.datingapp.jobs.JobHost.type;
import static com.alvira.datingapp.jobs.JobHost.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendStandIn;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.analytics.Analytics;
import com.alvira.datingapp.analytics.AnalyticsEvent;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.common.WebPage;
import com.alvira.datingapp.filters.ExtraOption;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.notification.push.FirebaseMessageService;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.util.DialogUtils;
import com.alvira.datingapp.util.ShareActions;
import com.alvira.datingapp.views.MainActivity;
import com.alvira.datingapp.views.ProfileActivity;
import com.alvira.datingapp.views.ProfileEditActivity;
import com.alvira.datingapp.views.PurchaseActivity;
import com.alvira.datingapp.views.SplashActivity;
import com.alvira.datingapp.views.WebViewActivity;
import com.alvira.datingapp.views.dialog.ActivateShopItemDialog;
import com.alvira.datingapp.views.screens.Screen;
import com.appspartner.flirtme.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Own account, shop, pages, prompts, sharing, ticker, analytics and navigation. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Context context;
    private BackendStandIn backend;
    /**
     * Set only by signUpTom.
     */
    private User tom;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    private void signUpTom() throws Exception {
        tom = RepositoriesTest.signUpForScreens(context, "Tom");
    }

    private MainActivity main() throws Exception {
        // Launches MainActivity through JobHost with a plain explicit intent.
        return launch(MainActivity.class, new Intent(context, MainActivity.class));
    }

    /**
     * Refreshes the profile from the backend on a background thread and sleeps 200 ms for the
     * answer. It then settles the looper so the result is stored, and returns AppState's coin
     * count.
     */
    private int serverCoins() throws Exception {
        AppHost.onBackground(() -> {
            // A null callback: only the stored user is updated.
            new com.alvira.datingapp.chat.repository.UserRepository(context).fetchProfile(null);
            return null;
        });
        Thread.sleep(200);
        AppHost.settle();
        return AppState.Companion.get(context).getUser().getCoinsCount();
    }

    @Test
    public void notificationsListAndOpeningOne() throws Exception {
        JsonArray tabs = new JsonArray();
        tabs.add("notifications");
        tabs.add("stream");
        // The tabs setting must include notifications for selectTab to reach that screen. It has
        // to be sent before sign-up, which is when it is delivered.
        backend.setViewSetting("tabs", tabs);
        signUpTom();
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
        // The service is created directly and fed a data message built the way a push arrives.
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("type", "profileVisitors").addData("userId", anna.userId)
            .addData("title", "New visitor").addData("text", "Anna visited you").addData("target", "foreignProfile").build());
        // The push is stored as exactly one notification row before any screen opens.
        AppHost.waitFor(() -> AppHost.onBackground(() -> com.alvira.datingapp.storage.db.AppDatabase.Companion.getDatabase(context).getNotificationDao().get().size() == 1));
        MainActivity main = main();
        main.selectTab(Screen.NOTIFICATIONS);
        AppHost.waitFor(() -> main.findViewById(R.id.recyclerView) != null);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measured and laid out by hand so that row 0 has a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        waitShows(main, "Anna");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row starts the visiting user's profile screen.
        Activity profile = follow(main);
        assertTrue(profile instanceof ProfileActivity);
    }

    @Test
    public void ownProfileEditAndImages() throws Exception {
        signUpTom();
        ProfileEditActivity edit = launch(ProfileEditActivity.class, new Intent(context, ProfileEditActivity.class));
        androidx.appcompat.widget.Toolbar toolbar = edit.findViewById(R.id.actProfEditToolbar);
        // a change in the about panel alone offers the save
        AppHost.waitFor(() -> {
            // The click is retried inside the poll until a dialog appears, because the panel may
            // not react on the first attempt.
            edit.findViewById(R.id.lyt_prof_abt_profile_smoking).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> toolbar.getMenu().findItem(R.id.save) != null);
        type(edit, R.id.actProfEditName, "Tommy");
        AppHost.settle();
        // Saving goes through the menu action. The poll then waits for the new name to reach
        // AppState.
        toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        AppHost.waitFor(() -> "Tommy".equals(AppState.Companion.get(context).getUser().getName()));

        java.io.File picture = new java.io.File(context.getCacheDir(), "me.jpg");
        // Three bytes are enough, since only the URL the upload returns is checked.
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Capture images = new Capture();
        new com.alvira.datingapp.chat.repository.UserRepository(context).uploadImages(new java.util.ArrayList<>(java.util.Arrays.asList(picture.getPath())), images);
        AppHost.waitFor(images::done);
        // Each uploaded path comes back as a URL under the local backend's files path.
        assertTrue(images.results.get(0).get(0).startsWith("http://localhost:8080/files/"));
    }

    /**
     * A named subclass for a List<String> result, so the test can write Capture without type
     * arguments. It hides the package's Capture inside this class.
     */
    static final class Capture extends com.alvira.datingapp.Capture<java.util.List<String>> {
    }

    @Test
    public void ghostRefusedWhenShortIcebreakerBought() throws Exception {
        signUpTom();
        MainActivity main = main();
        ActivateShopItemDialog.ActivateDialogCompanion.show(main, ExtraOption.GHOST);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivateShopItemDialog);
        // When the coins do not cover GHOST, the activate button sends the user to the shop
        // instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_actv_shp_btActivate).performClick();
        Activity shop = follow(main);
        assertTrue(shop instanceof PurchaseActivity);
        // The balance is still the starting 50, so nothing was charged for the refused boost.
        assertEquals(50, serverCoins());

        ActivateShopItemDialog.ActivateDialogCompanion.show(main, ExtraOption.ICEBREAKER);
        // Waits for the dialog whose text shows the icebreaker, so that the click below lands on
        // the new dialog and not the earlier one.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_activate_shop_item_text_title) != null
            && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Icebreaker"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_actv_shp_btActivate).performClick();
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser().getIcebreaker() > System.currentTimeMillis());
        // The icebreaker took all 50 coins.
        assertEquals(0, serverCoins());
    }

    private static boolean shows(View view, String text) {
        // True when any visible text under the view contains the given text. The view form is what
        // lets it search a dialog's window.
        return com.alvira.datingapp.Screens.visibleTexts(view).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void buyCoinsThroughTheWebPayment() throws Exception {
        signUpTom();
        // The controller is kept so the test can pause and resume the shop. In this test, resuming
        // is what refreshes the balance.
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class, PurchaseActivity.Companion.createIntent(context)).setup();
        PurchaseActivity shop = controller.get();
        waitShows(shop, "100 Coins");
        RecyclerView packs = shop.findViewById(R.id.act_prchs_listView);
        // Tapping the first pack, the 100-coin one awaited above, starts the web payment.
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle();
        Intent page = null;
        // Tries up to 100 times, settling between tries, to get the started activity. If none
        // starts, page stays null and the next line throws.
        for (int i = 0; i < 100 && page == null; i++) {
            page = shadowOf(shop).getNextStartedActivity();
            AppHost.settle();
        }
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // unpaid: the balance stays
        controller.pause().resume();
        AppHost.settle();
        assertEquals(50, serverCoins());
        // The payment id is the URL's last path segment. Once it is marked paid, the next resume
        // shows 50 + 100 = 150.
        backend.markPaid(url.substring(url.lastIndexOf('/') + 1));
        controller.pause().resume();
        waitShows(shop, "150");
    }

    @Test
    public void logoutReturnsToTheStart() throws Exception {
        signUpTom();
        MainActivity main = main();
        // Started with no user argument. The screen it opens offers the logout item used below.
        ProfileActivity.Companion.start(main, null, false);
        Activity profile = follow(main);
        androidx.appcompat.widget.Toolbar toolbar = profile.findViewById(R.id.act_prof_altnv_toolbar);
        AppHost.waitFor(() -> toolbar.getMenu().findItem(R.id.logout) != null);
        toolbar.getMenu().performIdentifierAction(R.id.logout, 0);
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser() == null);
        AppHost.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen is started with isLogout set to true.
        assertTrue(next.getBooleanExtra("isLogout", false));
    }

    @Test
    public void staticPagesAndTheTrackingSwitch() throws Exception {
        signUpTom();
        // The link extra carries a WebPage enum name. The second launch passes the name as a plain
        // string.
        WebViewActivity deletion = launch(WebViewActivity.class, new Intent(context, WebViewActivity.class).putExtra("link", WebPage.DELETE_USER.name()));
        assertTrue(JobHost.shows(deletion, "Delete account"));
        WebViewActivity privacy = launch(WebViewActivity.class, new Intent(context, WebViewActivity.class).putExtra("link", "PRIVACY_POLICY"));
        assertTrue(JobHost.shows(privacy, "Privacy policy"));
        // a phone link in the page is left to the page
        android.webkit.WebView page = privacy.findViewById(R.id.act_webv_webView);
        // false means the WebView client does not intercept the tel: link.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, "tel:+4930123456"));
        Button tracking = privacy.findViewById(R.id.act_webv_btAdjust);
        assertEquals("Stop tracking", tracking.getText().toString());
        // One click turns tracking off in AppState and flips the button's label.
        tracking.performClick();
        assertFalse(AppState.Companion.get(context).getAdjustEnabled());
        assertEquals("Allow tracking", tracking.getText().toString());
    }

    @Test
    public void ratingPromptSendsTheRating() throws Exception {
        signUpTom();
        MainActivity main = main();
        DialogUtils.Companion.showRatingDialog(main);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.dlg_rating_rateBar);
        bar.setRating(4);
        // The listener is invoked by hand with fromUser true, as a touch would invoke it, since
        // setRating alone is not relied on.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        dialog.findViewById(R.id.dlg_rating_btrate).performClick();
        AppHost.settle();
        // The 4 chosen stars are kept in AppState's rating data, and the dialog closes.
        assertEquals(4, AppState.Companion.get(context).getRatingData().getRating());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inviteAndSupportMail() throws Exception {
        signUpTom();
        MainActivity main = main();
        ShareActions.Companion.shareInvite(main);
        // Sharing starts a chooser, and the actual share intent sits in the chooser's
        // EXTRA_INTENT.
        Intent invite = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("DatingApp"));
        ShareActions.Companion.contactSupport(main);
        // The support mail starts asynchronously, hence the wait before reading it.
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@DatingApp.com", mail.getDataString());
    }

    @Test
    public void tickerShowsNewUsersAndMovesOnIntoItsHistory() throws Exception {
        signUpTom();
        RemoteUser.register("Paula", 1, "1994-05-01", "Cologne", "DE");
        RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
        MainActivity main = main();
        // A ticker entry reads as name, "from", city and "is new here".
        waitShows(main, " is new here");
        String first = texts(main).stream().filter(t -> t.contains(" is new here")).findFirst().get();
        // the item's duration, in seconds, runs out: the next one shows and the first is in the history
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once its time has run out, the first entry moves into this history list.
        RecyclerView history = main.findViewById(R.id.act_main_tickerHistory);
        AppHost.waitFor(() -> history.getAdapter().getItemCount() > 0
            && texts(main).stream().anyMatch(t -> t.contains(" is new here") && !t.equals(first)));
        // Both registered users have appeared by now, one in the ticker and one in its history.
        assertTrue(JobHost.shows(main, "Anna from Berlin is new here") && JobHost.shows(main, "Paula from Cologne is new here"));
    }

    @Test
    public void analyticsAreBatchedAndUploadedAtTen() throws Exception {
        signUpTom();
        // Ten events, exactly one batch, tracked with short pauses between them.
        for (int i = 0; i < 10; i++) {
            Analytics.Companion.trackEvent(context, AnalyticsEvent.CLICK_TICKER);
            Thread.sleep(50);
        }
        AppHost.waitFor(() -> backend.events().size() >= 10);
        // uploads come in batches of ten, the rest waits in the local buffer
        Thread.sleep(300);
        // A multiple of ten shows that no partial batch was sent.
        assertEquals(0, backend.events().size() % 10);
        int buffered = AppHost.onBackground(() -> com.alvira.datingapp.storage.db.AppDatabase.Companion.getDatabase(context).getTrackDbDao().count());
        // Events not yet uploaded stay in the local buffer, fewer than ten of them.
        assertTrue(buffered < 10);
        assertTrue(backend.events().stream().anyMatch(e -> e.contains("ticker")));
    }

    @Test
    public void navigationFollowsTheSettings() throws Exception {
        backend.setViewSetting("menu", new JsonPrimitive("bottom"));
        com.google.gson.JsonArray tabs = new com.google.gson.JsonArray();
        // Six tab keys are sent, while the bottom bar holds at most five.
        for (String key : new String[]{"stream", "chatList", "matchMe", "visitor", "favorites", "notifications"}) tabs.add(key);
        backend.setViewSetting("tabs", tabs);
        signUpTom();
        MainActivity main = main();
        BottomNavigationView bottom = main.findViewById(R.id.act_main_navigation);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // the bottom menu holds five of the six tabs
        assertEquals(5, bottom.getMenu().size());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_tabbar).getVisibility());
        // Bottom item 1 maps to pager page 1.
        bottom.setSelectedItemId(1);
        AppHost.settle();
        androidx.viewpager2.widget.ViewPager2 pager = main.findViewById(R.id.act_main_viewPager);
        assertEquals(1, pager.getCurrentItem());
        // the sixth is reached through the pager alone
        assertTrue(main.selectTab(com.alvira.datingapp.views.screens.Screen.NOTIFICATIONS));
        // Notifications, the sixth key, is pager page 5.
        assertEquals(5, pager.getCurrentItem());
        // a style that is not colored keeps the theme's status bar
        assertTrue(main.getWindow().getStatusBarColor() != 0);
    }

    @Test
    public void sideMenuWhenTheSettingsSayLeft() throws Exception {
        backend.setViewSetting("menu", new JsonPrimitive("left"));
        backend.setViewSetting("style", new JsonPrimitive("colored"));
        signUpTom();
        MainActivity main = main();
        // the colored style draws its background behind a clear status bar
        assertEquals(0, main.getWindow().getStatusBarColor());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_navigation).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_tabbar).getVisibility());
        RecyclerView entries = main.findViewById(R.id.incl_side_menu_listView);
        // At least four entries are needed so that position 2 exists to click.
        AppHost.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getItemCount() >= 4);
        entries.measure(0, 0);
        entries.layout(0, 0, 600, 2000);
        entries.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.settle();
        // The third entry moves the pager off its first page.
        assertTrue(((androidx.viewpager2.widget.ViewPager2) main.findViewById(R.id.act_main_viewPager)).getCurrentItem() > 0);
    }
}
