/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): there is no store on this machine.
 * See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as {"skus": [...], "purchaseToken": ..., "purchaseState": PurchaseState, "acknowledged": ...}.
 * The stand-in store makes none: only a test builds one.
 */
public class Purchase {

    private final JSONObject purchase;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.purchase = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray skuArray = purchase.optJSONArray("skus");
        for (int i = 0; skuArray != null && i < skuArray.length(); i++) {
            skus.add(skuArray.optString(i));
        }
        return skus;
    }

    public int getPurchaseState() {
        return purchase.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return purchase.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return purchase.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + purchase;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
