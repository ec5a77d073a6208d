/* Stand-in for the Amazon Appstore in-app purchasing SDK (no store here): an item's kind. */
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType {
        CONSUMABLE, ENTITLED
    }
}
