// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: the answer of an acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
