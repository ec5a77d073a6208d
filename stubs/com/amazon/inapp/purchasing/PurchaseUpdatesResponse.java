/* Stand-in for the Amazon Appstore in-app purchasing SDK (no store here): the answer to a purchase
 * updates request: the user's receipts and the SKUs taken back. */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;

    public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status,
            Set<Receipt> receipts, Set<String> revokedSkus) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }
}
