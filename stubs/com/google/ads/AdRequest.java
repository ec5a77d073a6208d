/* Stand-in for the AdMob SDK (no ad network here): a request for one ad. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR
    }
}
