/*
 * Stand-in for the Google Play billing client (the app store). Billing is supported, and every
 * purchase answers unpaid (RESULT_USER_CANCELED, no state change) unless a test's own call to
 * setPaid(true) has switched it to paid: then the purchase answers RESULT_OK and PURCHASED for
 * that product. Answers reach the registered observer on its handler, after the call returns.
 */
package com.dalrerio.sanelane;

import android.content.Context;

public class BillingService {
    private static boolean sPaid = false;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
    }

    public boolean checkBillingSupported() {
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId, developerPayload);
        ResponseHandler.responseCodeReceived(request,
                sPaid ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_USER_CANCELED);
        if (sPaid) {
            ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId,
                    System.currentTimeMillis(), developerPayload);
        }
        return true;
    }
}
