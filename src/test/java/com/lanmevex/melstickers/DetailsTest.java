/*
 * Tests the pack details screen, reached either by tapping a list row or directly when the
 * catalogue holds one pack. The first test checks the name, publisher, size and up button. It also
 * checks that only the fifth sticker shows a play marker, which disappears once the sticker is
 * tapped. The second test trims the catalogue document to one pack and expects the app to open
 * straight on that pack's details, with no up button.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevex.melstickers.activity.implement.StickerPackDetailsActivity;
import com.lanmevex.melstickers.activity.implement.StickerPackListActivity;
import com.lanmevex.melstickers.viewholder.StickerPreviewViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sticker pack details screen.
 */
public class DetailsTest extends AppTest {

    /**
     * Gives each test a fresh folder, which the single-pack test uses as its cloud source.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tests only the DISPLAY_HOME_AS_UP bit of the action bar's option mask and ignores the other
     * display bits.
     */
    private static boolean upButton(StickerPackDetailsActivity details) {
        return (details.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void detailsShowThePackAndPlayLaterStickersOnTap() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        StickerPackListActivity list = (StickerPackListActivity) TestSupport.launchToScreen();
        ListTest.row(list, 2).performClick();
        StickerPackDetailsActivity details = (StickerPackDetailsActivity) TestSupport.open(shadowOf(list).getNextStartedActivity());

        assertEquals("Dancing Dots", ListTest.text(details.getWindow().getDecorView(), R.id.sticker_pack_name));
        assertEquals("Melson Tech", ListTest.text(details.getWindow().getDecorView(), R.id.sticker_pack_publisher));
        // The expected size text for the pack in row 2, Dancing Dots.
        assertEquals("8.5 kB", ListTest.text(details.getWindow().getDecorView(), R.id.sticker_pack_size));
        assertTrue(upButton(details));

        RecyclerView grid = details.findViewById(R.id.sticker_list);
        assertEquals(5, grid.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View play = ((StickerPreviewViewHolder) grid.findViewHolderForAdapterPosition(i)).getStickerPlayAnimateView();
            // Positions 0 to 3 keep the play marker gone and only position 4 shows it; each cast
            // assumes all five holders are laid out, or findViewHolderForAdapterPosition returns
            // null.
            assertEquals(i < 4 ? View.GONE : View.VISIBLE, play.getVisibility());
        }
        StickerPreviewViewHolder fifth = (StickerPreviewViewHolder) grid.findViewHolderForAdapterPosition(4);
        fifth.getStickerPreviewView().performClick();
        assertEquals(View.GONE, fifth.getStickerPlayAnimateView().getVisibility());
    }

    @Test
    public void aSinglePackLaunchOpensItsDetailsWithoutAnUpButton() throws Exception {
        // subList(1, 3).clear() removes the pack entries at indexes 1 and 2, so of the three packs
        // the list shows, only Cute Cats remains and launch skips the list.
        TestSupport.useCloud(folder.getRoot(), document -> TestSupport.packs(document, packs -> packs.subList(1, 3).clear()));
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        StickerPackDetailsActivity details = (StickerPackDetailsActivity) TestSupport.launchToScreen();

        assertEquals("Cute Cats", ListTest.text(details.getWindow().getDecorView(), R.id.sticker_pack_name));
        assertFalse(upButton(details));
        // The add button is still wired on a details screen that has no list behind it.
        assertTrue(details.findViewById(R.id.sticker_pack_add_button).hasOnClickListeners());
    }
}
