/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): there is no store on this machine.
 * See BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
