/* Stand-in for the Adjust attribution SDK, which no registry here serves. It keeps what the app
 * hands it (the configuration, the session state and the tracked events) and sends nothing. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
