/* Stand-in for the PushAd poster SDK (no ad network here): it is started and shows nothing. */
package net.pushad.ad.poster;

import android.app.Activity;

public class AppPosterManager {
    public AppPosterManager(Activity activity) {
    }
}
