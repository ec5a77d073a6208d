/* Stand-in for the Google Play billing client (the app store): its answer codes. */
package com.dalrerio.sanelane;

public class Consts {
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }

    public enum PurchaseState {
        PURCHASED
    }
}
