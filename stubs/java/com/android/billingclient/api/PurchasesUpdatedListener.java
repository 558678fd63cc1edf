/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): there is no store on this machine.
 * See BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
