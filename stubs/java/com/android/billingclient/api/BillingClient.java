/*
 * Stand-in for Google Play Billing's client (com.android.billingclient:billing): there is no store on this
 * machine, and the real client answers BILLING_UNAVAILABLE here. This one connects at once and answers
 * unpaid: no purchases, and every launched purchase ends as USER_CANCELED. Its products are the store's
 * catalogue, billing/catalogue.json of the stand-in cloud (see stubs.StubCloud): [{"sku": ..., "price": ...}].
 * Listeners run on the main thread, as the real client calls them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubCloud;

public class BillingClient {

    /**
     * What the stand-in store was asked for, for a test to read: each launched purchase, each
     * acknowledged purchase token.
     */
    public static final List<BillingFlowParams> launchedBillingFlows = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> acknowledgedPurchaseTokens = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        StubCloud.WORKER.execute(() -> {
            List<SkuDetails> skuDetailsList = new ArrayList<>();
            BillingResult billingResult = result(BillingResponseCode.OK);
            try {
                JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(
                        StubCloud.folder("billing", "catalogue.json").toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < catalogue.length(); i++) {
                    SkuDetails skuDetails = new SkuDetails(catalogue.getJSONObject(i).toString());
                    if (params.getSkusList().contains(skuDetails.getSku())) {
                        skuDetailsList.add(skuDetails);
                    }
                }
            } catch (Exception e) {
                billingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_UNAVAILABLE)
                        .setDebugMessage(e.toString()).build();
                skuDetailsList = null;
            }
            BillingResult response = billingResult;
            List<SkuDetails> responseList = skuDetailsList;
            mainHandler.post(() -> listener.onSkuDetailsResponse(response, responseList));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedBillingFlows.add(params);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledgedPurchaseTokens.add(params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
