/* Stand-in for the Amazon Appstore in-app purchasing SDK (no store here): the receipt of a purchase. */
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final Item.ItemType itemType;

    public Receipt(String sku, Item.ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    /** Subscriptions are not sold here, so no receipt has a period. */
    public String getSubscriptionPeriod() {
        return null;
    }
}
