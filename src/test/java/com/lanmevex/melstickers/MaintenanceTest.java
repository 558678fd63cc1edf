/*
 * Covers the launch from the version check up to 70, the stage in which the sticker zips are
 * downloaded and unzipped into the app's files folder and contents.json is written. Tests change
 * the cloud's pack list or delete zips from it, set the network type, and run launches until a
 * progress value or a prompt is reached. They then look at the extracted files, their modification
 * times, contents.json, the log and the hand-off intent. A later launch in the same test sees the
 * files left by the earlier one, which is how updates and dropped packs are checked.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.TextView;

import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;
import com.lanmevex.melstickers.manager.StickerPackManager;
import com.lanmevex.melstickers.model.StickerPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Sticker maintenance, from 30 % to 70 %: downloads, unzip, housekeeping and contents.json.
 */
public class MaintenanceTest extends AppTest {

    /**
     * The cloud served by useCloud lives here for the test, so zips can be deleted from it without
     * touching stubs/cloud.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Extracted sticker and tray files sit directly in the files folder.
     */
    private static File internal(String name) {
        return new File(TestSupport.context().getFilesDir(), name);
    }

    /**
     * Reads the text of contents.json from the place where StickerPackManager keeps it.
     */
    private static String contentsJson() throws Exception {
        return Files.readString(StickerPackManager.readContentJson(TestSupport.context()).toPath());
    }

    /**
     * 70 marks the end of maintenance.
     */
    private static EntryActivity launchPastMaintenance() throws Exception {
        return TestSupport.launch(activity -> LaunchTest.progress(activity) >= 70);
    }

    @Test
    public void firstLaunchInstallsThePacksAndALaterOneOnlyWhatChanged() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        launchPastMaintenance();

        for (String name : new String[]{"cats_tray.png", "cat1.webp", "food3.webp", "dots_tray.png", "dot4.webp"}) {
            // The images and trays of all three packs are extracted, and the downloaded zip is not
            // left behind.
            assertTrue(name, internal(name).exists());
        }
        assertFalse(internal("cute_cats.zip").exists());
        // contents.json is written exactly as the cloud gives it.
        assertEquals(MelFirestoreHelper.getContentJson(), contentsJson());

        // The next launch: cute_cats has new images, dancing_dots is dropped, happy_food is as it was.
        internal("cat1.webp").setLastModified(0);
        internal("food1.webp").setLastModified(0);
        // packs.get(0) is cute_cats and index 2 is dancing_dots; the new image_data_version is
        // what makes cute_cats download again.
        TestSupport.useCloud(folder.getRoot(), document -> TestSupport.packs(document, packs -> {
            packs.get(0).put("image_data_version", "2");
            packs.remove(2);
        }));
        launchPastMaintenance();

        assertNotEquals(0, internal("cat1.webp").lastModified());
        assertEquals(0, internal("food1.webp").lastModified());
        // The dropped pack's images and tray are deleted.
        assertFalse(internal("dot0.webp").exists());
        assertFalse(internal("dots_tray.png").exists());
        assertEquals(MelFirestoreHelper.getContentJson(), contentsJson());
    }

    @Test
    public void failedDownloadsGoOnOnceWithTheInstalledPacksButNotADroppedOne() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // A first full launch installs all three packs. Clearing the log afterwards limits the
        // counts below to the second launch.
        TestSupport.launchUntilHandOff();
        ShadowLog.clear();
        // The next launch: the new images of cute_cats and happy_food fail to download, dancing_dots is dropped.
        TestSupport.useCloud(folder.getRoot(), document -> TestSupport.packs(document, packs -> {
            packs.get(0).put("image_data_version", "2");
            packs.get(1).put("image_data_version", "2");
            packs.remove(2);
        }));
        for (String zip : new String[]{"cute_cats.zip", "happy_food.zip"}) {
            // The cloud folder is laid out like stubs/cloud, so this path is where each zip sits
            // in storage.
            Files.delete(new File(folder.getRoot(), "storage/sticker-storage.example/melStickers/" + zip).toPath());
        }
        Intent handOff = TestSupport.launchUntilHandOff();
        // Polls until the storage helper has logged eight errors before anything is counted.
        TestSupport.runUntil(() -> ShadowLog.getLogsForTag("MelFirestorageHelper").stream().filter(log -> log.type == Log.ERROR).count() == 8);

        // Exactly one load-list task runs, even though two zips failed.
        assertEquals(1, ShadowLog.getLogsForTag("EntryActivity").stream().filter(log -> log.msg.endsWith("executeLoadListAsyncTask()")).count());
        // The hand-off carries the packs installed by the first launch, in cloud order, without
        // the dropped dancing_dots, which contents.json no longer lists either.
        assertEquals(List.of("cute_cats", "happy_food"), handOff.<StickerPack>getParcelableArrayListExtra("sticker_pack_list").stream()
                .map(StickerPack::getIdentifier).collect(Collectors.toList()));
        assertFalse(contentsJson().contains("dancing_dots"));
    }

    @Test
    public void aContentsJsonCutShortShowsTheErrorPrompt() throws Exception {
        File contentsJson = StickerPackManager.readContentJson(TestSupport.context());
        // The folder may not exist before any launch, so it is created first.
        contentsJson.getParentFile().mkdirs();
        // JSON cut off inside the array, so parsing the file fails.
        Files.writeString(contentsJson.toPath(), "{\"sticker_packs\": [");
        TestSupport.launch(activity -> TestSupport.dialog(activity, "validationFailedDialog") != null);
        EntryActivity entryActivity = TestSupport.rotate();

        // One fragment after the turn means the prompt is not shown a second time.
        assertEquals(1, entryActivity.getSupportFragmentManager().getFragments().size());
        TestSupport.dialog(entryActivity, "validationFailedDialog").findViewById(R.id.validationFailedDialogOkButton).performClick();
        assertEquals("market://details?id=com.lanmevex.melstickers", shadowOf(entryActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mobileNetworkAsksBeforeDownloading() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "confirmDownloadDialog") != null);
        Dialog dialog = TestSupport.dialog(entryActivity, "confirmDownloadDialog");

        // The three zips of stubs/cloud: 907 + 927 + 2283 bytes.
        assertTrue(((TextView) dialog.findViewById(R.id.confirmDownloadDialogContent)).getText().toString().contains("4.0 KB"));
        // The download prompt holds the launch at 30 until it is answered.
        assertEquals(30, LaunchTest.progress(entryActivity));
        EntryActivity turned = TestSupport.rotate();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        dialog = TestSupport.dialog(turned, "confirmDownloadDialog");
        assertTrue(((TextView) dialog.findViewById(R.id.confirmDownloadDialogContent)).getText().toString().contains("4.0 KB"));
        // Confirming on the rotated screen resumes the downloads through to 70, and the prompt is
        // dismissed.
        dialog.findViewById(R.id.confirmDownloadDialogOkButton).performClick();
        TestSupport.runUntil(() -> LaunchTest.progress(turned) >= 70);
        assertTrue(internal("cat1.webp").exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterOnAMobileNetworkWithNothingInstalledClosesTheApp() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "confirmDownloadDialog") != null);

        // With no packs installed yet, Later closes the app instead of going on.
        TestSupport.dialog(entryActivity, "confirmDownloadDialog").findViewById(R.id.confirmDownloadDialogLaterButton).performClick();
        assertTrue(entryActivity.isFinishing());
    }

    @Test
    public void noNetworkAsksForTheInternet() throws Exception {
        TestSupport.network(-1);
        assertNotNull(TestSupport.launch(activity -> TestSupport.dialog(activity, "internetRequiredDialog") != null));
    }

    @Test
    public void aZipThatFailsFourTimesTakesTheFailurePath() throws Exception {
        // An unchanged document still puts the cloud into the temporary folder, so one zip can be
        // deleted from it.
        TestSupport.useCloud(folder.getRoot(), document -> document);
        Files.delete(new File(folder.getRoot(), "storage/sticker-storage.example/melStickers/happy_food.zip").toPath());
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "internetRequiredDialog") != null);

        // The storage helper logs one start line per try; four of them means three retries after
        // the first failure.
        long tries = ShadowLog.getLogsForTag("MelFirestorageHelper").stream()
                .filter(log -> log.msg.endsWith("start download zip happy_food.zip")).count();
        assertEquals(4, tries);
        // After the failure no zip is left in the files folder, contents.json is not written, and
        // the launch stays below 70.
        assertFalse(internal("cute_cats.zip").exists());
        assertFalse(StickerPackManager.readContentJson(entryActivity).exists());
        assertTrue(LaunchTest.progress(entryActivity) < 70);
    }
}
