/* Stand-in for the Adjust attribution SDK, which no registry here serves. It keeps what the app
 * hands it (the configuration, the session state and the tracked events) and sends nothing. */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** Kept only while the SDK was started; events before onCreate are dropped. */
    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            trackedEvents.add(event);
        }
    }

    /**
     * Unlike the real SDK, this sends no forget request; it only clears the kept state.
     */
    public static void gdprForgetMe(Context context) {
        config = null;
        trackedEvents.clear();
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
