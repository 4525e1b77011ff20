/* Stand-in for the Huawei HMS In-App Purchases SDK, which no registry here serves: a device
 * without Huawei Mobile Services. Nothing can be bought; owned purchases are always empty. */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super("IAP not available: " + status.getStatusCode());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
