/*
 * Holds app-wide static maps keyed by product SKU, for sticker packs, the user's purchases and the
 * store's product details, and answers free and purchased checks from them. Packs must be
 * registered through initialiseSkuMap before getSkuList is used to query the store.
 */
package com.lanmevex.melstickers.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanmevex.melstickers.model.StickerPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProductManager {

    public static final String UNAVAILABLE_SKU = "android.test.item_unavailable";

    public static final Map<String, StickerPack> stickerPackMap = new HashMap<>();
    public static final Map<String, Purchase> purchaseMap = new HashMap<>();
    public static final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public static void initialiseSkuMap(ArrayList<StickerPack> stickerPacks) {
        // Packs with a blank SKU are skipped, so only packs with a SKU become keys. A later pack
        // with the same SKU replaces an earlier one.
        for (StickerPack stickerPack : stickerPacks) {
            if (StringUtils.isNotBlank(stickerPack.getPackSku())) {
                stickerPackMap.put(stickerPack.getPackSku(), stickerPack);
            }
        }
    }

    public static List<String> getSkuList() {
        // A new list is built on each call, so adding the test SKU never touches the map. With no
        // packs registered, the list holds only the test SKU.
        List<String> skuList = new ArrayList(stickerPackMap.keySet());
        skuList.add(UNAVAILABLE_SKU);
        return skuList;
    }

    public static boolean isFree(final String packSku) {
        // A pack counts as free when it has no SKU at all, so null, empty and whitespace-only
        // values such as "  " are all free.
        return StringUtils.isBlank(packSku);
    }

    public static boolean inPurchaseList(final String packSku) {
        return purchaseMap.get(packSku) != null;
    }

    public static boolean isPurchased(final String packSku) {
        // True only when a purchase is stored and its state is PURCHASED; a PENDING purchase
        // returns false.
        return inPurchaseList(packSku)
                && purchaseMap.get(packSku).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }
}
