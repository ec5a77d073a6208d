/* Stand-in for the Amazon Appstore in-app purchasing SDK (no store here): the manager that
 * sends requests to the store. No store runs here and no observer is registered, so a request
 * gets its id and no answer. */
package com.amazon.inapp.purchasing;

public final class PurchasingManager {
    private static int sNextRequestId = 1;

    private PurchasingManager() {
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(sNextRequestId++);
    }

    public static String initiateGetUserIdRequest() {
        return nextRequestId();
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        return nextRequestId();
    }
}
