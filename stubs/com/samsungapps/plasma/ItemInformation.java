/* Stand-in for the Samsung Apps in-app purchase SDK (no store here): an item on sale. */
package com.samsungapps.plasma;

public class ItemInformation {
}
