/*
 * Checks the main stream's paging, the swipe cards, the discovery tab, streams by city or nearby,
 * and the stream filter. Before main is built, tabs writes the main screen's tab list into the
 * backend's view settings. main signs up a user and launches MainActivity. The card tests send raw
 * touch events to the DragLayout. They idle the main looper so animations end, then read the
 * backend's "like" lists through likes.
 */
package com.alvira.datingapp.jobs;

import static com.alvira.datingapp.jobs.JobHost.follow;
import static com.alvira.datingapp.jobs.JobHost.launch;
import static com.alvira.datingapp.jobs.JobHost.shows;
import static com.alvira.datingapp.jobs.JobHost.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendStandIn;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.filters.ActivityType;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.storage.db.AppDatabase;
import com.alvira.datingapp.views.ChatActivity;
import com.alvira.datingapp.views.CityOrRadiusActivity;
import com.alvira.datingapp.views.MainActivity;
import com.alvira.datingapp.views.dialog.FilterDialog;
import com.alvira.datingapp.widgets.DragLayout;
import com.alvira.datingapp.widgets.IntegerRangeSeekBar;
import com.appspartner.flirtme.R;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stream, the swipe cards, discovery, city streams and the filter. */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {
    private Context context;
    /**
     * Used only by tabs to change view settings. It has to be set before main() so the new tabs
     * take effect.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Tab keys are stored in the given order, and the main screen's tab list is taken from them.
     */
    private void tabs(String... keys) {
        JsonArray tabs = new JsonArray();
        for (String key : keys) tabs.add(key);
        backend.setViewSetting("tabs", tabs);
    }

    private MainActivity main() throws Exception {
        RepositoriesTest.signUpForScreens(context, "Tom");
        MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class));
        AppHost.settle();
        return main;
    }

    /**
     * Waits until a fragment of the type is attached, then returns the first match. It yields null
     * only if none is found on the second scan.
     */
    private <T> T fragment(MainActivity main, Class<T> type) throws Exception {
        AppHost.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void streamOfUsersIsPaged() throws Exception {
        // Twenty-five users: the first page shows 20. Scrolling past the last row loads the other
        // 5, for 25 in all.
        for (int i = 0; i < 25; i++) RemoteUser.register("Woman" + i, 1, "1995-03-01", "Berlin", "DE");
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.frgmt_strm_listView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // Scrolls far beyond the end so the list reaches its bottom and asks for the next page.
        list.scrollBy(0, 10000);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void hotOrNotLikesDislikesAndOpensAChat() throws Exception {
        tabs("swipe", "chatList");
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
        RemoteUser lena = RemoteUser.register("Lena", 1, "1996-03-01", "Berlin", "DE");
        RemoteUser mia = RemoteUser.register("Mia", 1, "1997-03-01", "Berlin", "DE");
        MainActivity main = main();
        DragLayout cards = main.findViewById(R.id.hotOrNotDragLayout);
        // At least two cards must be laid out before the first swipe, because two swipes follow.
        AppHost.waitFor(() -> cards.getChildCount() >= 2);
        // A release at twice the width to the right likes the card. The next swipe goes twice the
        // width to the left and dislikes.
        swipe(cards, cards.getWidth() * 2f, cards.getHeight() / 2f);
        swipe(cards, -cards.getWidth() * 2f, cards.getHeight() / 2f);
        // the newest user comes first: Mia liked, Lena disliked, both stored as they were sent
        AppHost.waitFor(() -> likes(mia).contains("Tom"));
        assertTrue(!likes(lena).contains("Tom"));
        // An upward release on the card left opens a chat instead of rating it. The chat must show
        // anna.
        swipe(cards, cards.getWidth() / 2f, -cards.getHeight() * 2f);
        Activity chat = follow(main);
        assertTrue(chat instanceof ChatActivity);
        assertTrue(shows(chat, "Anna"));
    }

    @Test
    public void hotOrNotWithOneCardAfterADragTakenOver() throws Exception {
        tabs("swipe", "chatList");
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
        MainActivity main = main();
        DragLayout cards = main.findViewById(R.id.hotOrNotDragLayout);
        // Waits for the single card to be laid out before any touch is sent.
        AppHost.waitFor(() -> cards.getChildCount() >= 1);
        // one user, one card
        assertEquals(1, cards.getChildCount());
        // a parent takes the gesture over: the card goes back and the next drag starts
        long t = SystemClock.uptimeMillis();
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() / 2f;
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 50, y, 0));
        // The CANCEL event is what a parent sends when it takes over the gesture, after a drag of
        // 50 pixels to the right.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_CANCEL, x + 50, y, 0));
        AppHost.settle();
        // Runs two seconds of main-looper time so the card can animate back before the real swipe.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        swipe(cards, cards.getWidth() * 2f, cards.getHeight() / 2f);
        AppHost.waitFor(() -> likes(anna).contains("Tom"));
        // Liking the only card leaves no card in the layout.
        assertEquals(0, cards.getChildCount());
    }

    /** Who liked the remote user, as the backend lists it. */
    private String likes(RemoteUser user) throws Exception {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("type", "like");
        return user.post("GET", "/stream/getRelations", params).toString();
    }

    /**
     * Sends DOWN at the centre, MOVE halfway to the target and UP at the target, over 300 ms. With
     * a width of 1000, x starts at 500, and a toX of 2000 gives the MOVE at 1250.
     */
    private void swipe(DragLayout cards, float toX, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() / 2f;
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, toY, 0));
        AppHost.settle();
        // The first settle runs posted work. Idling two seconds lets the fling animation end, and
        // the second settle runs what it posted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppHost.settle();
    }

    @Test
    public void discoveryShowsHotCitiesAndNewUsers() throws Exception {
        tabs("discovery", "chatList");
        RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        RemoteUser.register("Lena", 1, "1996-03-01", "Hamburg", "DE");
        RemoteUser.register("Mia", 1, "1997-03-01", "Munich", "DE");
        MainActivity main = main();
        // The two cities with registered users must both appear, along with the newest user.
        waitShows(main, "Hamburg");
        waitShows(main, "Munich");
        waitShows(main, "Mia");
    }

    @Test
    public void usersByCityOrNearby() throws Exception {
        RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        RemoteUser.register("Mia", 1, "1997-03-01", "Munich", "DE");
        MainActivity main = main();
        // The city stream for Munich must list only the user in that city.
        CityOrRadiusActivity.Launcher.start(main, "Munich", "DE", false);
        Activity city = follow(main);
        waitShows(city, "Mia");
        assertTrue(!shows(city, "Anna"));
        // The nearby stream is not bound to a city, so users from both cities appear.
        CityOrRadiusActivity.Launcher.startOnline(main, false);
        Activity nearby = follow(main);
        waitShows(nearby, "Anna");
        waitShows(nearby, "Mia");
    }

    @Test
    public void filterIsSavedAndApplied() throws Exception {
        RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
        RemoteUser.register("Paul", 2, "1980-03-01", "Berlin", "DE");
        MainActivity main = main();
        waitShows(main, "Anna");
        main.findViewById(R.id.frgmt_strm_btFilter).performClick();
        AppHost.settle();
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        // Chooses the male option and an age range of 40 to 50. Paul's registration is the one
        // meant to fall inside both.
        dialog.findViewById(R.id.dlg_flt_btMale).performClick();
        IntegerRangeSeekBar ages = dialog.findViewById(R.id.dlg_flt_seekbar);
        ages.setSelectedMinValue(40);
        ages.setSelectedMaxValue(50);
        // Applying the dialog must change the stream and save the filter in the app state's user.
        dialog.findViewById(R.id.id_dialog_filter_button).performClick();
        waitShows(main, "Paul");
        AppHost.waitFor(() -> !shows(main, "Anna"));
        assertEquals(40, AppState.Companion.get(context).getUser().getFilter().getMinAge());
    }
}
