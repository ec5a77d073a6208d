/*
 * Stand-in for the Google Play billing client (the app store): the observer that hears billing
 * answers, each posted to the handler it was made with.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                // This stub always passes a quantity of 1; the billing sample it imitates passes
                // the purchase count returned by its database.
                onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, developerPayload);
            }
        });
    }
}
