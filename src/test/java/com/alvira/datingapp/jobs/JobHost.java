/*
 * Test helpers that drive activities the way a user would. They launch an activity, or open the
 * one another activity started, and read the visible texts of its window. They also type into
 * views and click them. Most steps are followed by AppHost.settle or AppHost.waitFor so pending
 * work runs before the next step.
 */
package com.alvira.datingapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.Screens;
import java.util.List;
import org.robolectric.Robolectric;

/** Moves through the app as a person would: opens what a screen started, reads what it shows. */
final class JobHost {
    private JobHost() {
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be read and clicked at once.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    /** Waits until the screen starts another one, then opens that one. */
    static Activity follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda can only capture effectively final locals, so the polled intent is kept in a
        // one-element array. Each poll takes the next started intent off the shadow.
        AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The intent must name an explicit component. Without one, getComponent() is null and this
        // line cannot resolve a class to launch.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return launch(screen, next[0]);
    }

    static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        // Matches by substring, so "31" also matches a longer text that contains it.
        return texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    static void waitShows(Activity activity, String text) throws Exception {
        AppHost.waitFor(() -> shows(activity, text));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        view.performClick();
        AppHost.settle();
    }
}
