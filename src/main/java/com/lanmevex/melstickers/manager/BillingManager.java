/*
 * Wraps a Play Billing client for one-time in-app products and fills the static maps of
 * ProductManager with the user's purchases and the store's product details. startConnection
 * connects, and on success reads owned purchases and then asynchronously loads details for every
 * known SKU. After the details arrive it can end the connection and ask the entry screen to show
 * the packs. New purchases reported to onPurchasesUpdated are recorded, handed to the add-pack
 * screen and acknowledged. The isConnectionEnd flag tells a deliberate end apart from a dropped
 * connection, which is reconnected.
 */
package com.lanmevex.melstickers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanmevex.melstickers.activity.core.AddStickerPackActivity;
import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.model.StickerPack;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * These are named values for the startConnection argument: false keeps the client connected
     * after the details query, and true ends the connection.
     */
    public static final boolean NOT_END_CONNECT_AFTER_QUERY_SKU = false;
    public static final boolean END_CONNECT_AFTER_QUERY_SKU = true;

    private static final String TAG = "BillingManager";

    private BillingClient billingClient;

    /**
     * Set by endConnection and cleared by every setup callback, whatever its result, so a
     * disconnect after endConnection is not retried.
     */
    private boolean isConnectionEnd = false;

    /**
     * Each constructor sets only one of these two, and the other stays null. The entry screen is
     * used after the details query, and the add-pack screen for completed purchases.
     */
    private AddStickerPackActivity addStickerPackActivity;
    private EntryActivity entryActivity;

    public BillingManager(final Context context, final AddStickerPackActivity activity) {
        // Pending purchases are enabled before build. Such purchases arrive in the PENDING state,
        // which ProductManager.isPurchased rejects until they complete.
        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        this.addStickerPackActivity = activity;
    }

    public BillingManager(final Context context, final EntryActivity activity) {
        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        this.entryActivity = activity;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Connecting is asynchronous, and nothing is queried until the setup callback reports OK. A
     * failed setup only logs, so the maps keep whatever they held before.
     */
    public void startConnection(final boolean endConnectionAfterSkuQuery) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "********** billing client - start up response code = " + billingResult.getResponseCode());
                isConnectionEnd = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "********** billing client - start up OK");
                    // queryPurchases returns its result directly, so purchaseMap is filled before
                    // the details query starts.
                    queryPurchases();
                    querySkuDetails(endConnectionAfterSkuQuery);
                } else {
                    Log.d(TAG, "********** billing client - start up debug message = " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (isConnectionEnd) {
                    Log.d(TAG, "********** billing client - disconnected");
                } else {
                    Log.d(TAG, "********** billing client - disconnected and restart");
                    // Reconnects with this same listener, so a successful reconnect runs both
                    // queries again with the original endConnectionAfterSkuQuery value.
                    billingClient.startConnection(this);
                }
            }
        });
    }

    /**
     * Rebuilds purchaseMap from the purchases the store reports as owned, keyed by the first SKU
     * of each, and acknowledges those in the PURCHASED state. On an error code or a null list the
     * map keeps its old entries.
     */
    public void queryPurchases() {
        Log.d(TAG, "********** query purchase - init");

        if (billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.d(TAG, "********** query purchase - response code  = " + purchasesResult.getBillingResult().getResponseCode());
            Log.d(TAG, "********** query purchase - result list is null? " + (purchasesResult.getPurchasesList() == null));
            if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchasesResult.getPurchasesList() != null) {
                Log.d(TAG, "********** query purchase - handle result list ( size:" + purchasesResult.getPurchasesList().size() + " )");
                // The map is cleared only after a good response, so a purchase no longer reported
                // drops out, while a failed query leaves the previous state in place.
                ProductManager.purchaseMap.clear();
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    // Only the first SKU is used as the key, and a later purchase with the same
                    // SKU overwrites an earlier one.
                    ProductManager.purchaseMap.put(purchase.getSkus().get(0), purchase);
                    if (ProductManager.isPurchased(purchase.getSkus().get(0))) {
                        // Pending purchases are stored but not acknowledged, and
                        // acknowledgePurchase itself skips purchases already acknowledged.
                        acknowledgePurchase(purchase);
                    }
                }
            } else {
                Log.d(TAG, "********** query purchase - debug message = " + purchasesResult.getBillingResult().getDebugMessage());
            }
        } else {
            Log.d(TAG, "********** query purchase - billing client is not ready");
        }
    }

    /**
     * The SKU list holds every pack SKU in ProductManager plus its test SKU, so it reflects only
     * packs registered through initialiseSkuMap before this call.
     */
    private void querySkuDetails(final boolean endConnectionAfterSkuQuery) {
        Log.d(TAG, "********** query sku details - init");

        if (billingClient.isReady()) {
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setType(BillingClient.SkuType.INAPP);
            skuDetailsParamsBuilder.setSkusList(ProductManager.getSkuList());

            Log.d(TAG, "********** query sku details - start");

            // The first callback ignores its own result and sends the same query again. Only the
            // second response fills skuDetailsMap and decides whether to end the connection.
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    final SkuDetailsParams.Builder newSkuDetailParams = SkuDetailsParams.newBuilder();
                    newSkuDetailParams.setSkusList(ProductManager.getSkuList())
                            .setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(newSkuDetailParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    Log.d(TAG, "********** query sku details - response code = " + billingResult.getResponseCode());
                                    Log.d(TAG, "********** query sku details - result list is null? " + (skuDetailsList == null));
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null) {
                                        Log.d(TAG, "********** query sku details - handle result list ( size:" + skuDetailsList.size() + " )");
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            // Details are merged by SKU without clearing the map,
                                            // so entries from an earlier query stay unless they
                                            // are replaced.
                                            ProductManager.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    } else {
                                        Log.d(TAG, "********** query sku details - debug message = " + billingResult.getDebugMessage());
                                    }

                                    // End the connection after data loaded
                                    if (endConnectionAfterSkuQuery) {
                                        // display stickers pack on UI thread
                                        if (entryActivity != null) {
                                            // Posted to the main looper so showStickerPack runs on
                                            // the UI thread, one second later. It runs whether or
                                            // not the query succeeded.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> entryActivity.showStickerPack(), 1000);
                                        }

                                        // endConnection sets isConnectionEnd, so a later
                                        // disconnect callback does not reconnect.
                                        endConnection();
                                    }
                                }
                            });
                }
            });
        } else {
            Log.d(TAG, "********** query sku details - billing client is not ready");
        }
    }

    public void endConnection() {
        Log.d(TAG, "********** end connection - init");

        // The flag is set before the ready check, so it holds even when the client was never
        // connected.
        isConnectionEnd = true;

        if (billingClient.isReady()) {
            Log.d(TAG, "********** end connection - end");

            billingClient.endConnection();
        }
    }

    /**
     * The client calls this for purchase updates. Purchases are handled only on an OK code with a
     * non-null list; already owned, cancelled and every other code only log.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "********** billing - response code = " + billingResult.getResponseCode());
        Log.d(TAG, "********** billing - result list is null? " + (purchases == null));

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d(TAG, "********** billing - handle result list( size:" + purchases.size() + " )");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "********** billing - item already owned");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "********** billing - user canceled");
        } else {
            Log.d(TAG, "********** billing - debug message = " + billingResult.getDebugMessage());
        }
    }

    /**
     * Records the purchase, and if it is PURCHASED, finds the pack by the same SKU, asks the
     * add-pack screen to add it to WhatsApp and then acknowledges it. This needs the manager built
     * with AddStickerPackActivity and a pack registered for that SKU in stickerPackMap.
     */
    private void handlePurchase(final Purchase purchase) {
        Log.d(TAG, "********** handle billing - purchase = " + purchase.toString());

        ProductManager.purchaseMap.put(purchase.getSkus().get(0), purchase);
        if (ProductManager.isPurchased(purchase.getSkus().get(0))) {
            StickerPack stickerPack = ProductManager.stickerPackMap.get(purchase.getSkus().get(0));
            addStickerPackActivity.addStickerPackToWhatsApp(stickerPack.getIdentifier(), stickerPack.getPackName());
            acknowledgePurchase(purchase);
        }
    }

    /**
     * An acknowledgement is sent only for a purchase not yet acknowledged. The result is only
     * logged, so a failed acknowledgement is sent again only when queryPurchases sees the purchase
     * later.
     */
    private void acknowledgePurchase(final Purchase purchase) {

        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                    Log.d(TAG, "********** handle billing - response code = " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "********** handle billing - OK result");
                    } else {
                        Log.d(TAG, "********** handle billing - debug message = " + billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     * Consuming uses the purchase token and, unlike acknowledging, makes the product purchasable
     * again. The outcome is only logged, and purchaseMap is not changed here.
     */
    public void handleConsume(Purchase purchase) {
        Log.d(TAG, "********** handle consume - purchase = " + purchase.toString());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.d(TAG, "********** handle consume - response code = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "********** handle consume - OK result");
                } else {
                    Log.d(TAG, "********** handle consume - debug message = " + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
}
