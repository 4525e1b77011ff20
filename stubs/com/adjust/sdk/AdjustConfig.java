/* Stand-in for the Adjust attribution SDK, which no registry here serves. It keeps what the app
 * hands it (the configuration, the session state and the tracked events) and sends nothing. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Ignored here; the real SDK signs its requests with this secret.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }
}
