/* Stand-in for the AdMob SDK (no ad network here): an ad that a listener hears about. */
package com.google.ads;

public interface Ad {
}
