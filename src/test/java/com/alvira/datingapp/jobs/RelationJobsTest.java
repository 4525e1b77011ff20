/*
 * Checks what happens to a foreign profile when it is opened, liked, favourited, reported or
 * blocked, and checks the likes and visitors lists with their tab badges. Each test drives the
 * real screens through JobHost. It then checks the result on the backend, either as the remote
 * user through RemoteUser.post or through call. call signs each request with the signed-up user's
 * client hash and user id, read from AppState. start registers anna before each test, and
 * annasProfile signs up tom before any screen is launched.
 */
package com.alvira.datingapp.jobs;

import static com.alvira.datingapp.jobs.JobHost.follow;
import static com.alvira.datingapp.jobs.JobHost.launch;
import static com.alvira.datingapp.jobs.JobHost.shows;
import static com.alvira.datingapp.jobs.JobHost.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import backend.BackendStandIn;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.views.MainActivity;
import com.alvira.datingapp.views.ProfileActivity;
import com.appspartner.flirtme.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Foreign profiles and what one does with them; the likes, visitors and favourites lists. */
@RunWith(RobolectricTestRunner.class)
public class RelationJobsTest {
    private Context context;
    private BackendStandIn backend;
    /**
     * Registered anew in start for every test, so her id exists before any screen asks for it.
     */
    private RemoteUser anna;
    /**
     * Set only by signUpForScreens. call reads its user id, so call can only run after a sign-up
     * in the same test.
     */
    private User tom;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
        anna = RemoteUser.register("Anna", 1, "1995-03-01", "Berlin", "DE");
    }

    /**
     * Returns the raw JSON text of the relations of the given type that `who` sees. Tests search
     * it with contains, so a name appearing anywhere in the answer counts.
     */
    private String list(RemoteUser who, String type) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        return who.post("GET", "/stream/getRelations", params).toString();
    }

    private Activity annasProfile() throws Exception {
        // The sign-up has to come before MainActivity is launched so the main screen starts with a
        // saved user.
        tom = RepositoriesTest.signUpForScreens(context, "Tom");
        MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class));
        User annaUser = new User();
        annaUser.setUserId(anna.userId);
        annaUser.setName("Anna");
        // This only asks main to start the profile screen with a User holding just an id and a
        // name. follow then opens the activity that was requested.
        ProfileActivity.Companion.start(main, annaUser, false);
        Activity profile = follow(main);
        // Waits for the loaded profile text so later clicks act on a filled screen and not an
        // empty one.
        waitShows(profile, "31");
        return profile;
    }

    private void menu(Activity profile, int item) throws Exception {
        Toolbar toolbar = profile.findViewById(R.id.act_prof_altnv_toolbar);
        // The toolbar menu may not hold the item when the screen first shows. The helper polls
        // until the item exists before performing it, then settles.
        AppHost.waitFor(() -> toolbar.getMenu().findItem(item) != null);
        toolbar.getMenu().performIdentifierAction(item, 0);
        AppHost.settle();
    }

    @Test
    public void foreignProfileRecordsTheVisit() throws Exception {
        annasProfile();
        // Only opening the profile is done here. The visit must appear in anna's "profile"
        // relations.
        AppHost.waitFor(() -> list(anna, "profile").contains("Tom"));
    }

    @Test
    public void likeFavouriteUnfavouriteBlockAndReport() throws Exception {
        Activity profile = annasProfile();
        profile.findViewById(R.id.act_prof_altnv_btLike).performClick();
        AppHost.waitFor(() -> list(anna, "like").contains("Tom"));
        // The like button stays selected once the like has been recorded.
        assertTrue(profile.findViewById(R.id.act_prof_altnv_btLike).isSelected());

        menu(profile, R.id.fav);
        AppHost.waitFor(() -> tomsFavourites().contains("Anna"));
        // menu polls for each id, so unfavouriting only proceeds once R.id.fav_active is in the
        // menu.
        menu(profile, R.id.fav_active);
        AppHost.waitFor(() -> !tomsFavourites().contains("Anna"));

        menu(profile, R.id.report_user);
        // Reporting starts a chooser. The mail intent itself is carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:violation@DatingApp.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Report user Anna"));

        menu(profile, R.id.block);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // once blocked, Anna is gone from Tom's stream
        Map<String, String> filter = new HashMap<>();
        // The filter uses anna's city, country and gender value, so she would be in the stream if
        // she were not blocked.
        filter.put("city", "Berlin");
        filter.put("country", "DE");
        filter.put("gender", "1");
        AppHost.waitFor(() -> !tomStream(filter).contains("Anna"));
    }

    private String tomsFavourites() throws Exception {
        // The request is run through AppHost.onBackground, and the answer text is returned to the
        // waiting check.
        return com.alvira.datingapp.AppHost.onBackground(() -> {
            Capture favourites = new Capture();
            return favourites.get("fav");
        });
    }

    /** Tom's lists as the backend keeps them, asked with Tom's own session. */
    private final class Capture {
        /**
         * Wraps call with a relation type. With type "fav" the query holds type, clientHash and
         * userHash.
         */
        String get(String type) throws Exception {
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            return call("/stream/getRelations", params);
        }
    }

    private String tomStream(Map<String, String> filter) throws Exception {
        return call("/stream/getStream", filter);
    }

    /**
     * The given params are copied, so the caller's map is not changed when the session keys are
     * added.
     */
    private String call(String path, Map<String, String> params) throws Exception {
        Map<String, String> all = new HashMap<>(params);
        all.put("clientHash", AppState.Companion.get(context).getClient().getClientHash());
        all.put("userHash", tom.getUserId());
        StringBuilder query = new StringBuilder();
        // Iteration follows HashMap order, so the parameter order varies. Every value is
        // URL-encoded as UTF-8, and a trailing '&' is left at the end.
        for (Map.Entry<String, String> e : all.entrySet()) query.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        // The whole body is read as UTF-8 text. try-with-resources closes the stream even when
        // reading fails.
        try (java.io.InputStream in = new java.net.URL("http://localhost:8080/api" + path + "?" + query).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void likesVisitorsAndFavouritesListsWithTheirBadges() throws Exception {
        JsonArray tabs = new JsonArray();
        tabs.add("stream");
        tabs.add("chatList");
        tabs.add("matchMe");
        tabs.add("visitor");
        // The tab list must be set before the sign-up and the launch so the main screen builds
        // these four tabs.
        backend.setViewSetting("tabs", tabs);
        RemoteUser lena = RemoteUser.register("Lena", 1, "1996-03-01", "Berlin", "DE");
        tom = RepositoriesTest.signUpForScreens(context, "Tom");
        // Gives one like from anna and visits from lena and anna. That is one like and two
        // visitors.
        anna.relate(tom.getUserId(), "like");
        lena.relate(tom.getUserId(), "profile");
        anna.relate(tom.getUserId(), "profile");
        MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class));
        TabLayout bar = main.findViewById(R.id.act_main_tabbar);

        // Tab index 2 is matchMe and carries the single like. Tab index 3 is visitor and must
        // count 2.
        AppHost.waitFor(() -> bar.getTabAt(2).getBadge() != null && bar.getTabAt(2).getBadge().getNumber() == 1);
        AppHost.waitFor(() -> bar.getTabAt(3).getBadge() != null && bar.getTabAt(3).getBadge().getNumber() == 2);

        // Selects the visitor tab in the bar and also tells main to show the visitors screen
        // directly.
        bar.getTabAt(3).select();
        main.selectTab(com.alvira.datingapp.views.screens.Screen.VISITORS);
        waitShows(main, "Lena");
        // cleared once the stand-in has taken the watched report, whose answer counts no new visitor
        AppHost.waitFor(() -> !AppState.Companion.get(context).getCountManager().getVisitsWatched()
            && AppState.Companion.get(context).getCountManager().getVisitCount() == 0);
    }
}
