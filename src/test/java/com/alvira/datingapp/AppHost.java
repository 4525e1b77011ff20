package com.alvira.datingapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import backend.BackendStandIn;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: the backend stand-in on the port the app's api_url names, a
 * device id as a phone has one, a fresh app state per test, and a wait that runs the main looper
 * until the app's background work has answered.
 */
public final class AppHost {
    /**
     * Kept across tests so the next start can stop the previous backend and free its port.
     */
    private static BackendStandIn backend;

    private AppHost() {
    }

    /** A new, empty backend and a fresh device for each test. */
    public static BackendStandIn start() throws Exception {
        // background work of the previous test ends first
        Thread.sleep(300);
        if (backend != null) backend.stop();
        // 8080 is also the port RemoteUser.call sends to.
        backend = BackendStandIn.start(8080);
        Context context = RuntimeEnvironment.getApplication();
        // A new device id for every test, so the backend never sees one test's device in another.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // The app keeps its state and database in process-wide singletons; each test is a new install.
        reset("com.alvira.datingapp.state.AppState", "instance");
        reset("com.alvira.datingapp.storage.db.AppDatabase", "INSTANCE");
        // screens of earlier tests must not hear this test's events
        reset("org.greenrobot.eventbus.EventBus", "defaultInstance");
        // the app creates its state at start, before any background work (DatingApplication.onCreate)
        com.alvira.datingapp.state.AppState.Companion.get(context);
        installProviders(context);
        return backend;
    }

    /** Creates the content providers the manifest declares, as Android does when the process starts. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Context context) throws Exception {
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        // Android leaves this null, not empty, when the manifest declares no providers.
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo provider : info.providers) {
            org.robolectric.Robolectric.setupContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // Only works on static fields: with a null receiver, the field is set on the class itself.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper delivers what background threads have posted, so the
            // condition is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Fails the test after ten seconds instead of letting it hang.
        throw new AssertionError("timed out");
    }

    /** Runs the work on a thread of its own, as the app runs its database work, and waits for it. */
    public static <T> T onBackground(Callable<T> work) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        try {
            return task.get(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unwraps the task's failure so the test sees the exception or error the work threw.
            if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
            throw (Error) e.getCause();
        }
    }

    /** Lets background work run for a while. */
    public static void settle() throws Exception {
        // At least 300 ms of looper passes with no condition, so slow work may still be unfinished
        // afterwards.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
