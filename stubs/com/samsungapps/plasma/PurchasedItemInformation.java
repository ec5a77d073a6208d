/* Stand-in for the Samsung Apps in-app purchase SDK (no store here): a bought item. */
package com.samsungapps.plasma;

public class PurchasedItemInformation {
    private final String itemId;

    public PurchasedItemInformation(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
