/* Stand-in for the AdMob SDK (no ad network here): the size of a banner. */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
