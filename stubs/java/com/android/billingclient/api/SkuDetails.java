/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): there is no store on this machine.
 * See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the store's catalogue, {"sku": ..., "price": ...}.
 */
public class SkuDetails {

    private final JSONObject skuDetails;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.skuDetails = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return skuDetails.optString("sku");
    }

    public String getPrice() {
        return skuDetails.optString("price");
    }
}
