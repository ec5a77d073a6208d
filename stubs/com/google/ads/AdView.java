/*
 * Stand-in for the AdMob SDK (no ad network here): a plain grey banner view. loadAd keeps the
 * request; no ad ever arrives, so the listener hears nothing unless a test plays the network.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;
    private AdRequest request;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
