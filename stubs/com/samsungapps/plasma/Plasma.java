/*
 * Stand-in for the Samsung Apps in-app purchase SDK (no store here). A purchase answers with
 * RESULT_FAILURE unless a test's own call to setPaid(true) has switched it to paid, when it
 * answers 0 with the bought item. The store has no item list to give. Answers reach the listener
 * on the main thread, after the call returns.
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Plasma {
    public static final int RESULT_FAILURE = 1;

    private static boolean sPaid = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlasmaListener listener;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Ignores the item group and activity, which the Samsung Apps SDK uses for its store requests.
     */
    public Plasma(String itemGroupId, Activity activity) {
    }

    public void setPlasmaListener(PlasmaListener listener) {
        this.listener = listener;
    }

    public void requestItemInformationList(final int transactionId, int startNum, int endNum) {
        handler.post(new Runnable() {
            public void run() {
                listener.onItemInformationListReceived(transactionId, RESULT_FAILURE,
                        new ArrayList<ItemInformation>());
            }
        });
    }

    public void requestPurchaseItem(final int transactionId, final String itemId) {
        final boolean paid = sPaid;
        handler.post(new Runnable() {
            public void run() {
                if (paid) {
                    listener.onPurchaseItemFinished(transactionId, 0, new PurchasedItemInformation(itemId));
                } else {
                    listener.onPurchaseItemFinished(transactionId, RESULT_FAILURE, null);
                }
            }
        });
    }
}
