package com.alvira.datingapp;

import static org.junit.Assert.assertTrue;

import com.alvira.datingapp.views.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashStarts() throws Exception {
        AppHost.start();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.settle();
        AppHost.settle();
        System.out.println("SCREEN: " + Screens.visibleTexts(controller.get().getWindow().getDecorView()));
        System.out.println("HASH: " + com.alvira.datingapp.state.AppState.Companion.get(controller.get()).getClient().getClientHash());
        System.out.println("NEXT: " + org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get() != null);
    }
}
