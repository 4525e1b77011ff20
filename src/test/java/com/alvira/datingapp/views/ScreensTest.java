/*
 * Opens the app's activities through the same launch helpers the app uses and checks the screens
 * that result. It also covers the signup validator, deep-link parsing, permission callbacks and
 * dialogs. The open helper builds a plain host activity, runs a launcher on it, and reads the
 * intent the host tried to start. It then builds that activity class from the intent and calls
 * AppHost.settle before returning it. Setup starts the backend, registers Anna remotely and signs
 * Tom up, so the own-profile screens show Tom's data. annaUser is a local User carrying Anna's id
 * for the screens about another person.
 */
package com.alvira.datingapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.Screens;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.common.WebPage;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.network.ApiErrorCode;
import com.alvira.datingapp.views.dialog.FilterDialog;
import com.alvira.datingapp.views.editor.SignupValidator;
import com.alvira.datingapp.views.screens.Screen;
import com.alvira.datingapp.widgets.IntegerRangeSeekBar;
import com.appspartner.flirtme.R;
import com.google.android.material.textfield.TextInputLayout;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each screen opens from the launcher that opens it in the app, its layout under its theme. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private RemoteUser anna;
    private User annaUser;

    @Before
    public void start() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        // Tom must be signed up before any screen opens, because the own-profile and edit screens
        // assert his email and name.
        RepositoriesTest.signUpForScreens(app, "Tom");
        annaUser = new User();
        annaUser.setUserId(anna.userId);
        annaUser.setName("Anna");
        annaUser.setCity("Hamburg");
    }

    /** Runs the app's launcher from a screen and opens the activity it started. */
    private Activity open(java.util.function.Consumer<Activity> launcher) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // A launcher that started nothing fails here, not with a null pointer on the next line.
        assertNotNull(intent);
        // The target class is read from the intent's component, so the test follows whichever
        // activity the launcher chose.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    private List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private boolean shows(Activity activity, String text) {
        // shows matches on substrings, while texts(...).contains needs a whole text item to be
        // equal.
        return texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void accountScreensOpen() throws Exception {
        Activity main = open(from -> MainActivity.Launcher.start(from));
        assertNotNull(main.findViewById(R.id.act_main_viewPager));
        Activity own = open(from -> ProfileActivity.Companion.start(from, null, false));
        assertTrue(texts(own).contains("tom@example.org"));
        Activity edit = open(from -> from.startActivity(new Intent(from, ProfileEditActivity.class)));
        assertTrue(texts(edit).contains("Tom"));
        Activity coins = open(from -> from.startActivity(PurchaseActivity.Companion.createIntent(from)));
        // The coin screen must list a pack labelled 100 Coins.
        assertTrue(texts(coins).contains("100 Coins"));
        Activity favorites = open(from -> SingleFragmentActivity.Companion.start(from, Screen.FAVORITES));
        assertEquals("Favorites", ((TextView) favorites.findViewById(R.id.act_sing_frg_title)).getText().toString());
        Activity register = open(from -> RegisterActivity.Companion.start(from, new User()));
        assertNotNull(register.findViewById(R.id.actRegistSubmit));
        Activity login = open(from -> from.startActivity(new Intent(from, LoginActivity.class)));
        assertNotNull(login.findViewById(R.id.act_lgn_login));
    }

    @Test
    public void otherPeoplesScreensOpen() throws Exception {
        Activity profile = open(from -> ProfileActivity.Companion.start(from, annaUser, false));
        assertTrue(shows(profile, "Hamburg"));
        Activity chat = open(from -> ChatActivity.Companion.start(from, annaUser));
        assertTrue(texts(chat).contains("Anna"));
        Activity city = open(from -> CityOrRadiusActivity.Launcher.start(from, "Hamburg", "DE", false));
        assertTrue(shows(city, "Hamburg"));
        Activity web = open(from -> WebViewActivity.Launcher.start(from, WebPage.FAQ));
        assertTrue(texts(web).contains("FAQ"));
        Activity filter = open(from -> from.startActivity(new Intent(from, FilterActivity.class)));
        // Starting FilterActivity shows a FilterDialog, and the activity is still not finishing
        // afterwards.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilterDialog);
        assertTrue(filter.isFinishing() == false);
    }

    @Test
    public void signupChecksShowTheirErrors() throws Exception {
        // The invalid email, the 2015 birthday and the three-character password each add their own
        // code; the second call, with valid input, returns no codes.
        List<Integer> codes = SignupValidator.Companion.validateSignup("not-an-email", "2015-01-01", "", "abc", true);
        assertTrue(codes.contains(ApiErrorCode.EMAIL_INVALID.getErrorNumber()));
        assertTrue(codes.contains(ApiErrorCode.BIRTHDAY_TOO_YOUNG.getErrorNumber()));
        assertTrue(codes.contains(ApiErrorCode.PASSWORD_TO_SHORT.getErrorNumber()));
        assertTrue(SignupValidator.Companion.validateSignup("tom@example.org", "1990-01-01", "Tommy", "", false).isEmpty());

        Activity register = open(from -> RegisterActivity.Companion.start(from, new User()));
        TextInputLayout name = register.findViewById(R.id.actRegistNameLayout);
        TextInputLayout email = register.findViewById(R.id.actRegistEmailLayout);
        // only the first failing field, in the order username, email, birthday, password, shows its error
        assertTrue(SignupValidator.Companion.showFieldErrors(register, name, email, register.findViewById(R.id.actRegistBirthdayLayout), register.findViewById(R.id.actRegistPasswordNewLayout), codes));
        // The name layout shows the username error, while the email layout has no error even
        // though an email code is in the list.
        assertEquals("This name is not allowed", name.getError().toString());
        assertEquals(null, email.getError());

        // a refused form, by its fields or by the terms, takes the spinner away again
        register.findViewById(R.id.actRegistSubmit).performClick();
        assertEquals(android.view.View.GONE, register.findViewById(R.id.actRegistLoading).getVisibility());
        ((TextView) register.findViewById(R.id.actRegistName)).setText("Tommy");
        ((TextView) register.findViewById(R.id.actRegistEmail)).setText("tommy@example.org");
        ((TextView) register.findViewById(R.id.actRegistBirthday)).setText("1/2/90");
        ((TextView) register.findViewById(R.id.actRegistPasswordNew)).setText("secret1");
        register.findViewById(R.id.actRegistSubmit).performClick();
        // With every field filled but the terms box unticked, the checkbox gets a single-space
        // error and the loading view is gone again.
        assertEquals(" ", ((TextView) register.findViewById(R.id.actRegistTermsCheckbox)).getError().toString());
        assertEquals(android.view.View.GONE, register.findViewById(R.id.actRegistLoading).getVisibility());

        // codes that come back after the embedded form's view is gone are shown as a dialog
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        new LoginRegisterFragment.LoginRegisterCallback(register, new LoginRegisterFragment()).onErrorCodes(java.util.Arrays.asList(ApiErrorCode.EMAIL_IN_USE.getErrorNumber()));
        // A dialog other than the one captured before must now exist and be showing.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenKeysDeepLinksAndPermissions() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (Screen screen : new Screen[]{Screen.COINS, Screen.ICEBREAKER, Screen.GHOST}) {
            // Each of these three Screen values must survive a Gson round trip unchanged.
            assertEquals(screen, gson.fromJson(gson.toJson(screen), Screen.class));
        }
        // The empty age_from is left out of the bundle, while age_to=30 is stored as an int.
        android.os.Bundle params = com.alvira.datingapp.views.editor.PushNotifications.Companion.parseDeepLinkParams(android.net.Uri.parse("app://stream?city=Hamburg&age_from=&age_to=30"));
        assertEquals("Hamburg", params.getString("city"));
        assertTrue(!params.containsKey("age_from"));
        assertEquals(30, params.getInt("age_to"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.alvira.datingapp.permission.PermissionHelper helper = new com.alvira.datingapp.permission.PermissionHelper(host);
        java.util.List<String> heard = new java.util.ArrayList<>();
        com.alvira.datingapp.permission.PermissionHelper.PermissionListener listener = new com.alvira.datingapp.permission.PermissionHelper.PermissionListener() {
            public void onPermissionGranted(com.alvira.datingapp.permission.PermissionGroup group) {
                heard.add("granted");
            }

            public void onPermissionDenied(com.alvira.datingapp.permission.PermissionGroup group) {
                heard.add("denied");
            }
        };
        // Location is granted up front, so the first request reports granted with no result
        // callback.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        helper.requestPermission(com.alvira.datingapp.permission.PermissionGroup.LOCATION, listener);
        com.alvira.datingapp.permission.PermissionGroup camera = com.alvira.datingapp.permission.PermissionGroup.CAMERA;
        helper.requestPermission(camera, listener);
        // The result arrays use Android's PackageManager values: -1 for denied and 0 for granted.
        // The denied result yields "denied"; after the camera permissions are granted, the granted
        // result yields "granted", which gives the order asserted below.
        helper.onRequestPermissionsResult(103, camera.getPermissionNames(), new int[]{-1, -1, -1});
        shadowOf(app).grantPermissions(camera.getPermissionNames());
        helper.onRequestPermissionsResult(103, camera.getPermissionNames(), new int[]{0, 0, 0});
        assertEquals(java.util.Arrays.asList("granted", "denied", "granted"), heard);
    }

    @Test
    public void hostedDialogSurvivesARecreatedScreenAndAButtonNeedsNoImage() throws Exception {
        org.robolectric.android.controller.ActivityController<androidx.fragment.app.FragmentActivity> screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        // A RoundActionButton built with no attributes has no drawable.
        assertEquals(null, new com.alvira.datingapp.widgets.RoundActionButton(screen.get(), null).getDrawable());
        new com.alvira.datingapp.views.dialog.ChildFragmentDialog(new androidx.fragment.app.Fragment()).show(screen.get().getSupportFragmentManager(), "dialog");
        AppHost.settle();
        // Recreating the activity must restore the ChildFragmentDialog under the tag "dialog";
        // AppHost.settle is called both before and after the recreate.
        screen.recreate();
        AppHost.settle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof com.alvira.datingapp.views.dialog.ChildFragmentDialog);
    }

    @Test
    public void filterDialogKeepsTheAgeRange() throws Exception {
        Activity main = open(from -> MainActivity.Launcher.start(from));
        com.alvira.datingapp.model.SearchSettings filter = new com.alvira.datingapp.model.SearchSettings();
        filter.setMinAge(25);
        filter.setMaxAge(35);
        FilterDialog dialog = new FilterDialog(main, filter);
        dialog.show();
        IntegerRangeSeekBar bar = dialog.findViewById(R.id.dlg_flt_seekbar);
        assertEquals(25, (int) bar.getSelectedMinValue());
        assertEquals(35, (int) bar.getSelectedMaxValue());
        // The filter's range of 25 to 35 appears on both seek bar thumbs and in the dialog's
        // label.
        assertEquals("Age 25 to 35", ((TextView) dialog.findViewById(R.id.id_dialog_filter_range)).getText().toString());
        // the minimum cannot pass the maximum
        bar.setSelectedMinValue(60);
        // Asking for a minimum of 60 leaves it at the current maximum, 35.
        assertEquals(35, (int) bar.getSelectedMinValue());
    }
}
