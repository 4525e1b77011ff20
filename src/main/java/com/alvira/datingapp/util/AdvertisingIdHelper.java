package com.alvira.datingapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Best-effort Google Advertising ID fetcher. Fetching runs on a background thread; the callback
 * receives no value if Play Services are missing or no ID is available.
 */
public class AdvertisingIdHelper {

    public interface AdvertisingIdCallback {
        void onAdvertisingIdLoaded(String adId, boolean limitAdTrackingEnabled);
        void onNoAdvertisingId();
    }

    public static void fetchAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        // The ID lookup blocks and must not run on the main thread. Both callbacks therefore fire
        // on this background thread, so callers must switch threads themselves before touching UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {
                    // Treat as no ID
                }

                // With a null callback the lookup still runs, but its result is dropped.
                if (callback != null) {
                    // An empty ID counts the same as a failed lookup, so onAdvertisingIdLoaded
                    // only ever receives a non-empty ID.
                    if (info != null && !TextUtils.isEmpty(info.getId())) {
                        callback.onAdvertisingIdLoaded(info.getId(), info.isLimitAdTrackingEnabled());
                    } else {
                        callback.onNoAdvertisingId();
                    }
                }
            }
        }).start();
    }

    /**
     * Check if Google Play Services are available for advertising ID retrieval.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts as available; every other code returns false.
        return result == ConnectionResult.SUCCESS;
    }
}
