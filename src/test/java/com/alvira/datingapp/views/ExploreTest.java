package com.alvira.datingapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.Screens;
import com.alvira.datingapp.chat.RepositoriesTest;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.state.AppState;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void openAll() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        anna.sendText("x", "y");
        RepositoriesTest.signUpForScreens(context, "Tom");
        User annaUser = new User();
        annaUser.setUserId(anna.userId);
        annaUser.setName("Anna");
        Object[][] screens = {
            {SplashActivity.class, null}, {LoginActivity.class, null}, {RegisterActivity.class, null}, {MainActivity.class, null},
            {ProfileActivityAlternative.class, null}, {ProfileActivityDefault.class, annaUser}, {ProfileEditActivity.class, null}, {PurchaseActivity.class, null},
            {CityOrRadiusActivity.class, null}, {WebViewActivity.class, null}, {ChatActivity.class, annaUser}, {FilterActivity.class, null}, {SingleFragmentActivity.class, null},
        };
        for (Object[] s : screens) {
            try {
                Intent intent = new Intent(context, (Class<?>) s[0]);
                if (s[1] != null) intent.putExtra("user", new Gson().toJson(s[1]));
                if (s[0] == WebViewActivity.class) intent.putExtra("link", "ABOUT");
                if (s[0] == RegisterActivity.class) intent.putExtra("user", new Gson().toJson(AppState.Companion.get(context).getUser()));
                Activity a = (Activity) Robolectric.buildActivity((Class) s[0], intent).setup().get();
                AppHost.settle();
                System.out.println("OPEN " + ((Class<?>) s[0]).getSimpleName() + ": " + Screens.visibleTexts(a.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("FAIL " + ((Class<?>) s[0]).getSimpleName() + ": " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("    " + st[i]);
                Throwable c = t.getCause();
                if (c != null) { System.out.println("  cause " + c); for (int i = 0; i < Math.min(6, c.getStackTrace().length); i++) System.out.println("    " + c.getStackTrace()[i]); }
            }
        }
    }
}
