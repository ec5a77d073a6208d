/* Stand-in for the Amazon Appstore in-app purchasing SDK (no store here): the answer to an item data request. */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    public enum ItemDataRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String requestId;
    private final ItemDataRequestStatus status;

    public ItemDataResponse(String requestId, ItemDataRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
