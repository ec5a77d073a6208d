/* Stand-in for Samsung's AdHub SDK (no ad network here): a plain grey banner view. */
package com.sec.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdHubView extends RelativeLayout {
    public AdHubView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    /**
     * Empty in this stub, while AdHub's own view stops showing ads here.
     */
    public void stopAd() {
    }
}
