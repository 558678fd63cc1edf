/*
 * Runs one full launch against stubs/cloud on Wi-Fi with consumer WhatsApp installed, then prints
 * whichever screen the launch ends on. For the pack list it prints the tag texts and one formatted
 * line for each row the RecyclerView has laid out. Otherwise it reads the pack name and sticker
 * list of a details screen and prints the name and sticker count.
 */
package com.lanmevex.melstickers;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmevex.melstickers.constants.WhatsappConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (README): runs the app on Robolectric as a phone would, against stubs/cloud, and prints
 * the screen the launch hands off to. Not one of the tests: its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class MelStickersStart {

    @Test
    public void start() throws Exception {
        // Reads the cloud straight from stubs/cloud, relative to the working directory.
        TestSupport.useCloud(new File("stubs/cloud"));
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        TestSupport.installWhatsApp(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);

        Activity screen = TestSupport.launchToScreen();

        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        RecyclerView list = screen.findViewById(R.id.sticker_pack_list);
        if (list != null) {
            System.out.println("Tags: " + texts(screen.findViewById(R.id.sticker_pack_tag_list)));
            // getChildCount counts only the rows that are laid out, so a long list prints just its
            // visible part.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(String.format("  %-14s %-9s new label: %-4s price label: %-8s add button: %s, %d thumbnails",
                        text(row, R.id.sticker_pack_title), text(row, R.id.sticker_pack_filesize),
                        row.findViewById(R.id.sticker_pack_new_label).getVisibility() == View.VISIBLE ? "yes" : "no",
                        texts(row.findViewById(R.id.sticker_pack_price_label)),
                        row.findViewById(R.id.sticker_pack_add_button).hasOnClickListeners() ? "add" : "added",
                        ((ViewGroup) row.findViewById(R.id.sticker_pack_image_row)).getChildCount()));
            }
        } else {
            // Without a pack list the screen is read as a pack's details screen; if either view is
            // missing, this line throws.
            System.out.println("  " + text(screen.getWindow().getDecorView(), R.id.sticker_pack_name) + ", "
                    + ((RecyclerView) screen.findViewById(R.id.sticker_list)).getAdapter().getItemCount() + " stickers");
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts of a view tree depth first with " | " between non-empty parts, so a group
     * holding "FREE" and an empty text gives "FREE". A view that is neither a TextView nor a
     * ViewGroup gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return texts.toString();
    }
}
