/*
 * Tests the add-to-WhatsApp and purchase flows from the pack list. Each test starts on the list
 * screen with Wi-Fi reported, then drives taps or direct calls. It idles the main looper so posted
 * work runs before it checks started intents, toasts, dialogs and price labels. The purchase test
 * reaches into the activity's billing manager by reflection to feed it purchase updates as the
 * store would.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanmevex.melstickers.activity.core.AddStickerPackActivity;
import com.lanmevex.melstickers.activity.implement.StickerPackListActivity;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.manager.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import stubs.whatsapp.WhatsAppWhitelistProvider;

/**
 * Adding a pack to WhatsApp, and buying a paid pack first.
 */
public class AddBuyTest extends AppTest {

    /**
     * The toast the list screen should show when no installed WhatsApp can take the pack.
     */
    private static final String UPDATE_WHATSAPP = "Sticker pack not added. If you'd like to add it, make sure you update to the latest version of WhatsApp.";

    private StickerPackListActivity list;

    @Before
    public void launchToTheList() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        list = (StickerPackListActivity) TestSupport.launchToScreen();
    }

    private void tapAddButton(int position) {
        ListTest.row(list, position).findViewById(R.id.sticker_pack_add_button).performClick();
        // The click posts work to the main looper; idling runs it so the started intent can be
        // read straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text view inside the price label of the row at that position.
     */
    private static String price(StickerPackListActivity list, int position) {
        return ListTest.text(ListTest.row(list, position).findViewById(R.id.sticker_pack_price_label), R.id.labelTextView);
    }

    @Test
    public void aFreePackGoesToWhatsAppsChooser() {
        TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);
        tapAddButton(0);

        ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // 200 is the request code the list screen is expected to use for the add intent.
        assertEquals(200, chooser.requestCode);
        // The chooser wraps the ENABLE_STICKER_PACK intent in EXTRA_INTENT; its extras carry the
        // pack id, this app's provider authority and the display name.
        Intent enable = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals("cute_cats", enable.getStringExtra("sticker_pack_id"));
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Cute Cats", enable.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void whichWhatsAppGetsThePack() {
        // With neither app installed, no intent is started and the update toast appears.
        list.addStickerPackToWhatsApp("cute_cats", "Cute Cats");
        assertEquals(UPDATE_WHATSAPP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        WhatsAppWhitelistProvider consumer = TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);
        WhatsAppWhitelistProvider business = TestSupport.installWhatsApp(WhatsappConstants.SMB_WHATSAPP_PACKAGE_NAME);
        // Once the consumer app holds cute_cats, the intent goes straight to the business app.
        // Below, the reverse case targets the consumer app, and once both apps hold dancing_dots
        // the toast comes back.
        consumer.addStickerPack(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "cute_cats");
        list.addStickerPackToWhatsApp("cute_cats", "Cute Cats");
        assertEquals(WhatsappConstants.SMB_WHATSAPP_PACKAGE_NAME, shadowOf(list).getNextStartedActivity().getPackage());

        business.addStickerPack(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "dancing_dots");
        list.addStickerPackToWhatsApp("dancing_dots", "Dancing Dots");
        assertEquals(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME, shadowOf(list).getNextStartedActivity().getPackage());

        consumer.addStickerPack(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "dancing_dots");
        // Clears the earlier toast so the assertion below can pass only on a new one.
        ShadowToast.reset();
        list.addStickerPackToWhatsApp("dancing_dots", "Dancing Dots");
        assertEquals(UPDATE_WHATSAPP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aCancelledAddShowsNotAddedOnlyWithoutData() {
        TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);
        tapAddButton(0);
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;

        // A cancelled result that carries a validation_error extra must not show the not-added
        // dialog; only a cancel with no data does.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "too big"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestSupport.dialog(list, "sticker_pack_not_added"));

        shadowOf(list).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialog(list, "sticker_pack_not_added").isShowing());
    }

    @Test
    public void aPaidPackIsBoughtBeforeItIsAdded() throws Exception {
        TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);
        tapAddButton(1);

        // The store is launched with the pack's product, and the stand-in store leaves it unpaid.
        assertEquals("melstickers.pack.happy_food", BillingClient.launchedBillingFlows.get(0).getSkuDetails().getSku());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // With no purchase recorded, the row still shows the store price.
        assertEquals("HK$8.00", price(list, 1));

        // The field is looked up on AddStickerPackActivity because that class declares it, not the
        // list subclass; setAccessible lifts the access check so the test can read it.
        Field field = AddStickerPackActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        BillingManager billingManager = (BillingManager) field.get(list);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // The update with purchaseState 2 must leave the pack pending. After a resume the label
        // reads PENDING, and a further tap neither launches a second billing flow nor starts the
        // add intent.
        billingManager.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"skus\": [\"melstickers.pack.happy_food\"], \"purchaseToken\": \"token-1\", \"purchaseState\": 2}", "")));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertEquals("PENDING", price(list, 1));
        tapAddButton(1);
        assertEquals(1, BillingClient.launchedBillingFlows.size());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        // State 1 completes the purchase: the add intent for happy_food starts, token-1 is
        // acknowledged exactly once, and after a resume the label reads PAID.
        billingManager.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"skus\": [\"melstickers.pack.happy_food\"], \"purchaseToken\": \"token-1\", \"purchaseState\": 1}", "")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent enable = shadowOf(list).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("happy_food", enable.getStringExtra("sticker_pack_id"));
        assertEquals(Collections.singletonList("token-1"), BillingClient.acknowledgedPurchaseTokens);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertEquals("PAID", price(list, 1));
    }
}
