/*
 * Covers the entry screen up to its version check, which happens at 30 on its seek bar. Each test
 * shapes the cloud settings or the network through TestSupport and launches the entry activity
 * until a chosen condition holds. It then checks which prompt appears, how the prompt survives a
 * rotation and where its buttons lead. The rotation checks count fragments so that a prompt
 * restored after the turn is not shown twice.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launch up to 30 %: the settings arrive, then the version check decides.
 */
public class LaunchTest extends AppTest {

    /**
     * Gives useCloud a fresh folder per test to serve the cloud from, so a changed settings
     * document does not carry over into other tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Launch stages are checked by this value: 30 at the version check and 70 after maintenance.
     * MaintenanceTest and ProviderValidationTest reuse it.
     */
    static int progress(EntryActivity entryActivity) {
        return ((SeekBar) entryActivity.findViewById(R.id.entry_activity_seek_bar)).getProgress();
    }

    @Test
    public void newerVersionAsksForAnUpdate() throws Exception {
        // Raises the version code in the settings document above the installed app's, so the check
        // finds a newer version.
        TestSupport.useCloud(folder.getRoot(), document -> {
            document.put("android_version_code", 1010003L);
            return document;
        });
        // launch returns once the update prompt can be found by its tag.
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "updateRequiredDialog") != null);
        Dialog dialog = TestSupport.dialog(entryActivity, "updateRequiredDialog");

        // While the prompt waits, the launch stays at 30 and the message still reads Loading.
        assertEquals(30, progress(entryActivity));
        assertTrue(((TextView) entryActivity.findViewById(R.id.entry_activity_message)).getText().toString().startsWith("Loading"));
        assertTrue(((TextView) dialog.findViewById(R.id.updateRequiredDialogContent)).getText().toString().contains("MelStickers"));
        // Turning the phone brings the prompt back, once, on the new screen.
        entryActivity = TestSupport.rotate();
        assertEquals(1, entryActivity.getSupportFragmentManager().getFragments().size());
        dialog = TestSupport.dialog(entryActivity, "updateRequiredDialog");
        // OK opens the store page yet keeps the prompt up and the screen running; only Later
        // finishes the screen.
        dialog.findViewById(R.id.updateRequiredDialogOkButton).performClick();
        assertEquals("market://details?id=com.lanmevex.melstickers",
                shadowOf(entryActivity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        assertFalse(entryActivity.isFinishing());
        dialog.findViewById(R.id.updateRequiredDialogLaterButton).performClick();
        assertTrue(entryActivity.isFinishing());
    }

    @Test
    public void settingsThatDoNotArriveAskForTheInternet() throws Exception {
        // A null document means no settings arrive at all.
        TestSupport.useCloud(folder.getRoot(), document -> null);
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "internetRequiredDialog") != null);
        Dialog dialog = TestSupport.dialog(entryActivity, "internetRequiredDialog");

        assertEquals(30, progress(entryActivity));
        // Without settings the update prompt does not appear; only the internet prompt does.
        assertNull(TestSupport.dialog(entryActivity, "updateRequiredDialog"));
        entryActivity = TestSupport.rotate();
        dialog = TestSupport.dialog(entryActivity, "internetRequiredDialog");
        // The settings button opens the system's wireless settings, and Later then closes the
        // screen.
        dialog.findViewById(R.id.internetRequiredDialogSettingButton).performClick();
        Intent settings = shadowOf(entryActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        dialog.findViewById(R.id.internetRequiredDialogLaterButton).performClick();
        assertTrue(entryActivity.isFinishing());
    }

    @Test
    public void leavingWhileTheSettingsAreFetchedStopsWaitingForThem() throws Exception {
        // Network type -1 is the same setting that makes noNetworkAsksForTheInternet find no
        // connection.
        TestSupport.network(-1);
        // Waits for the fetch already under way to finish, then marks it unfinished again so the
        // new entry screen keeps waiting for it.
        TestSupport.runUntil(MelFirestoreHelper::isRenewComplete);
        TestSupport.setStatic(MelFirestoreHelper.class, "renewComplete", false);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        // The screen is destroyed while it waits. Setting renewComplete afterwards and running a
        // second of the main looper lets any pending check fire, and that check must not show the
        // internet prompt on the destroyed screen.
        controller.pause().stop().destroy();
        TestSupport.setStatic(MelFirestoreHelper.class, "renewComplete", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(TestSupport.dialog(controller.get(), "internetRequiredDialog"));
    }

    @Test
    public void currentVersionGoesOnToTheStickers() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // Progress past 30 means the version check let the launch go on.
        EntryActivity entryActivity = TestSupport.launch(activity -> progress(activity) > 30);

        assertNull(TestSupport.dialog(entryActivity, "updateRequiredDialog"));
        assertNull(TestSupport.dialog(entryActivity, "internetRequiredDialog"));
    }
}
