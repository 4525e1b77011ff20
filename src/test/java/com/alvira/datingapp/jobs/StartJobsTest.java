/*
 * Covers the launch screen: the device being registered on start, sign-up by e-mail, e-mail login
 * and the forgotten-password page, and a cancelled answer from the Facebook login. Every test
 * first starts the app host. Most tests then open SplashActivity through splash, which waits until
 * the app state holds a client hash before the test goes on. Where a screen moves on to another,
 * follow opens the started activity so its type and texts can be checked.
 */
package com.alvira.datingapp.jobs;

import static com.alvira.datingapp.jobs.JobHost.click;
import static com.alvira.datingapp.jobs.JobHost.follow;
import static com.alvira.datingapp.jobs.JobHost.launch;
import static com.alvira.datingapp.jobs.JobHost.shows;
import static com.alvira.datingapp.jobs.JobHost.type;
import static com.alvira.datingapp.jobs.JobHost.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.state.AppState;
import com.alvira.datingapp.views.MainActivity;
import com.alvira.datingapp.views.SplashActivity;
import com.alvira.datingapp.views.WebViewActivity;
import com.appspartner.flirtme.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start, sign-up, login and the login providers, from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Context context;

    @Before
    public void start() throws Exception {
        AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    private SplashActivity splash() throws Exception {
        // Each call launches a fresh SplashActivity, so one test can open the launch screen twice
        // with different saved state.
        SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class));
        // A non-empty client hash shows the device registration has finished, and the flows after
        // it depend on it.
        AppHost.waitFor(() -> AppState.Companion.get(context).getClient().getClientHash().length() > 0);
        AppHost.settle();
        return splash;
    }

    @Test
    public void appStartRegistersTheDeviceAndRoutesASavedUserToTheMainScreen() throws Exception {
        SplashActivity first = splash();
        // With no saved user, the launch screen offers sign-up and does not finish.
        assertTrue(shows(first, "Sign up"));
        assertFalse(first.isFinishing());

        // After a user is saved, a second launch screen must forward to MainActivity and finish
        // itself.
        RepositoriesTest.signUpForScreens(context, "Tom");
        SplashActivity again = splash();
        Activity main = follow(again);
        assertTrue(main instanceof MainActivity);
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerWithEmail() throws Exception {
        SplashActivity splash = splash();
        click(splash, R.id.act_splash_altnv_alternative_register);
        // Submitting the form with nothing filled in must show the error text, not move on.
        click(splash, R.id.frgmt_lgn_reg_btFinish);
        // the empty form is refused with its field errors
        assertTrue(splash.findViewById(R.id.frgmt_lgn_reg_errText).getVisibility() == View.VISIBLE);

        type(splash, R.id.frgmt_lgn_reg_username, "Tommy");
        type(splash, R.id.frgmt_lgn_reg_email, "tommy@example.org");
        type(splash, R.id.frgmt_lgn_reg_password, "secret1");
        // The short birthday typed here is checked below in the year-month-day form the app
        // stores.
        type(splash, R.id.frgmt_lgn_reg_birthday, "1/2/90");
        ((android.widget.CheckBox) splash.findViewById(R.id.frgmt_lgn_reg_termsCheckbox)).setChecked(true);
        click(splash, R.id.frgmt_lgn_reg_btFinish);
        assertTrue(follow(splash) instanceof MainActivity);
        assertEquals("Tommy", AppState.Companion.get(context).getUser().getName());
        assertEquals("1990-01-02", AppState.Companion.get(context).getUser().getBirthday());
    }

    @Test
    public void logInWithEmailAndPasswordAndTheForgottenPasswordPage() throws Exception {
        RepositoriesTest.signUpForScreens(context, "Tom");
        // Logging out clears the saved user and starts the next screen from the application
        // context. That intent is taken and used to launch the login screen.
        new com.alvira.datingapp.chat.repository.UserRepository(context).requestLogout();
        AppHost.waitFor(() -> AppState.Companion.get(context).getUser() == null);
        Intent afterLogout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SplashActivity splash = launch(SplashActivity.class, afterLogout);

        click(splash, R.id.act_splash_altnv_alternative_login);
        type(splash, R.id.frgmt_lgn_reg_email, "tom@example.org");
        // A wrong password keeps the form and shows the error text from the login answer.
        type(splash, R.id.frgmt_lgn_reg_password, "wrong");
        click(splash, R.id.frgmt_lgn_reg_btFinish);
        waitShows(splash, "E-mail or password is wrong");

        // The password expected to match the account created by signUpForScreens.
        type(splash, R.id.frgmt_lgn_reg_password, "secret1");
        click(splash, R.id.frgmt_lgn_reg_btFinish);
        assertTrue(follow(splash) instanceof MainActivity);

        // LoginActivity is launched on its own to reach the forgotten-password link, which opens a
        // WebViewActivity.
        com.alvira.datingapp.views.LoginActivity login = launch(com.alvira.datingapp.views.LoginActivity.class, new Intent(context, com.alvira.datingapp.views.LoginActivity.class));
        click(login, R.id.act_lgn_forgetPassword);
        Activity page = follow(login);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(shows(page, "Forgot your password?"));
    }

    @Test
    public void facebookLoginRunsToTheProviderAndBackFromItsAnswer() throws Exception {
        SplashActivity splash = splash();
        click(splash, R.id.act_splash_altnv_alternative_facebook);
        // The login button starts the provider for a result, so the answer is fed back with
        // receiveResult below.
        Intent provider = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", provider.getComponent().getClassName());
        // the provider answers that the person cancelled: the choices are offered again
        shadowOf(splash).receiveResult(provider, Activity.RESULT_CANCELED, new Intent());
        AppHost.settle();
        assertTrue(shows(splash, "Continue with Facebook"));
        assertFalse(splash.isFinishing());
    }
}
