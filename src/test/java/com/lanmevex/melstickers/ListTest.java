/*
 * Checks the pack list screen reached by a full launch on Wi-Fi, with consumer WhatsApp installed
 * and already holding cute_cats. One test walks the three rows, comparing title, price label, new
 * label, thumbnail count and add button, then taps a row and inspects the details intent. The
 * other test taps tags and counts the adapter's items. The row and text helpers are reused by the
 * other tests.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmevex.melstickers.activity.implement.StickerPackDetailsActivity;
import com.lanmevex.melstickers.activity.implement.StickerPackListActivity;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.layout.StickerPackTagLayout;
import com.lanmevex.melstickers.model.StickerPack;

import org.junit.Before;
import org.junit.Test;

/**
 * The sticker pack list screen, its rows and its tag filter.
 */
public class ListTest extends AppTest {

    /**
     * Set anew before each test by launchToTheList.
     */
    private StickerPackListActivity list;

    @Before
    public void launchToTheList() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // Registering cute_cats as added gives the list one pack in the added state and two that
        // can still be added.
        TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME)
                .addStickerPack(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "cute_cats");
        list = (StickerPackListActivity) TestSupport.launchToScreen();
    }

    static View row(StickerPackListActivity list, int position) {
        // Idling the main looper lets the RecyclerView bind and lay out its rows. Without that
        // step, findViewHolderForAdapterPosition returns null and reading itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = list.findViewById(R.id.sticker_pack_list);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with the id must be a TextView; any other kind throws ClassCastException, and a
     * missing one throws NullPointerException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsItsPackWithLabelsAndThumbnails() {
        String[] names = {"Cute Cats", "Happy Food", "Dancing Dots"};
        String[] prices = {"FREE", "HK$8.00", "FREE"};
        int[] thumbnails = {3, 3, 5};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.sticker_pack_title));
            assertEquals(prices[i], text(row.findViewById(R.id.sticker_pack_price_label), R.id.labelTextView));
            // Only the first row, cute_cats, carries the new label.
            assertEquals(i == 0, row.findViewById(R.id.sticker_pack_new_label).getVisibility() == View.VISIBLE);
            assertEquals(thumbnails[i], ((ViewGroup) row.findViewById(R.id.sticker_pack_image_row)).getChildCount());
            // cute_cats is already in WhatsApp: its button shows as added and takes no taps.
            assertEquals(i != 0, row.findViewById(R.id.sticker_pack_add_button).hasOnClickListeners());
        }
        assertEquals("1.6 kB", text(row(list, 0), R.id.sticker_pack_filesize));

        row(list, 1).performClick();
        // The tap starts the details screen with an up button and the tapped pack passed as a
        // Parcelable; row 1 is happy_food.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra(StickerConstants.EXTRA_SHOW_UP_BUTTON, false));
        assertEquals("happy_food", details.<StickerPack>getParcelableExtra(StickerConstants.EXTRA_STICKER_PACK_DATA).getIdentifier());
    }

    @Test
    public void tappingATagShowsOnlyThePacksThatCarryIt() {
        ViewGroup tags = list.findViewById(R.id.sticker_pack_tag_list);
        // Four tags: All comes first and is selected at start, and index 3 is the food tag.
        assertEquals(4, tags.getChildCount());
        StickerPackTagLayout all = (StickerPackTagLayout) tags.getChildAt(0);
        StickerPackTagLayout food = (StickerPackTagLayout) tags.getChildAt(3);
        assertEquals("All", text(all, R.id.stickTagTextView));
        assertTrue(all.isAlreadySelected());

        // Selecting a tag deselects All and narrows the adapter to the one matching pack; tapping
        // All brings back all three.
        food.performClick();
        RecyclerView recyclerView = list.findViewById(R.id.sticker_pack_list);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Happy Food", text(row(list, 0), R.id.sticker_pack_title));
        assertTrue(food.isAlreadySelected());
        assertFalse(all.isAlreadySelected());

        all.performClick();
        assertEquals(3, recyclerView.getAdapter().getItemCount());
    }
}
