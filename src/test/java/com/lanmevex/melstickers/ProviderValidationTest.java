/*
 * Checks two sides of the pack data: what the app's content provider returns to WhatsApp after a
 * full launch, and the limits StickerPackValidator enforces on a pack. The limit tests build small
 * WebP files in memory with webp and serve them from a temporary folder through AssetProvider,
 * registered under the app's authority. They run the validator on a pack made of copies of that
 * one file. valid turns the validator's IllegalStateException into false, so each assertion reads
 * as one limit.
 */
package com.lanmevex.melstickers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.exception.ParsingWebpImageRuntimeException;
import com.lanmevex.melstickers.helper.StickerPackLoader;
import com.lanmevex.melstickers.helper.StickerPackValidator;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The content provider that serves the packs, their loading, and the validation of WhatsApp's limits.
 */
public class ProviderValidationTest extends AppTest {

    /**
     * Holds the tray and sticker files that AssetProvider serves to the validator.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launchValidatesThePacksAndTheProviderServesThemToWhatsApp() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // The provider is queried only after the launch hands off, when the packs are installed
        // and validated.
        TestSupport.launchUntilHandOff();
        ContentResolver contentResolver = TestSupport.context().getContentResolver();

        try (Cursor cursor = contentResolver.query(WhatsappConstants.AUTHORITY_URI, null, null, null, null)) {
            // The root URI lists one row per pack, three with stubs/cloud.
            assertEquals(3, cursor.getCount());
        }
        try (Cursor cursor = contentResolver.query(Uri.withAppendedPath(WhatsappConstants.AUTHORITY_URI, "dancing_dots"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Dancing Dots", cursor.getString(cursor.getColumnIndexOrThrow(WhatsappConstants.STICKER_PACK_NAME_IN_QUERY)));
            assertEquals("dots_tray.png", cursor.getString(cursor.getColumnIndexOrThrow(WhatsappConstants.STICKER_PACK_ICON_IN_QUERY)));
            // dancing_dots is the animated pack, reported as 1.
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow(WhatsappConstants.ANIMATED_STICKER_PACK)));
        }
        // The stickers of a pack are listed under stickers followed by the pack's identifier.
        Uri stickers = Uri.parse("content://" + BuildConfig.CONTENT_PROVIDER_AUTHORITY + "/stickers/cute_cats");
        try (Cursor cursor = contentResolver.query(stickers, null, null, null, null)) {
            assertEquals(3, cursor.getCount());
            cursor.moveToPosition(1);
            // Column 0 holds the file name and column 1 the emojis joined by a comma; both are
            // read here from the second sticker.
            assertEquals("cat2.webp", cursor.getString(0));
            assertEquals("😸,😻", cursor.getString(1));
        }
        Uri sticker = StickerPackLoader.getStickerAssetUri("cute_cats", "cat2.webp");
        // Asset URIs are served with the WebP MIME type and with the bytes of the extracted file
        // in the files folder; the tray PNG is checked by length only.
        assertEquals("image/webp", contentResolver.getType(sticker));
        try (InputStream inputStream = contentResolver.openInputStream(sticker)) {
            assertArrayEquals(Files.readAllBytes(new File(TestSupport.context().getFilesDir(), "cat2.webp").toPath()), inputStream.readAllBytes());
        }
        try (InputStream inputStream = contentResolver.openInputStream(StickerPackLoader.getStickerAssetUri("cute_cats", "cats_tray.png"))) {
            assertEquals(new File(TestSupport.context().getFilesDir(), "cats_tray.png").length(), inputStream.readAllBytes().length);
        }
    }

    @Test
    public void aPackThatBreaksALimitOpensValidationFailedDialog() throws Exception {
        TestSupport.useCloud(folder.getRoot(), document -> TestSupport.packs(document,
                packs -> ((List<?>) packs.get(0).get("stickers")).remove(2)));
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        EntryActivity entryActivity = TestSupport.launch(activity -> TestSupport.dialog(activity, "validationFailedDialog") != null);

        // Validation fails at 80, after maintenance has finished.
        assertEquals(80, LaunchTest.progress(entryActivity));
        TestSupport.dialog(entryActivity, "validationFailedDialog").findViewById(R.id.validationFailedDialogOkButton).performClick();
        assertEquals("market://details?id=com.lanmevex.melstickers", shadowOf(entryActivity).getNextStartedActivity().getDataString());
    }

    /**
     * Serves the files of a folder under the app's authority, for the validator to read.
     */
    public static class AssetProvider extends ContentProvider {

        /**
         * Set by verify before the provider is created; openFile resolves each URI's last path
         * segment inside this folder.
         */
        static File assets;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // ParcelFileDescriptor.open throws FileNotFoundException for a name that is not in the
            // folder.
            return ParcelFileDescriptor.open(new File(assets, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * A WebP file of the given canvas and size in bytes, with an animation frame for each duration.
     */
    private static byte[] webp(int width, int height, int size, int... frameDurations) {
        // The buffer starts zeroed, so every byte left unwritten stays 0, and little-endian order
        // matches the byte order WebP uses for its fields.
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // A RIFF/WEBP header followed by a VP8X chunk of 10 bytes. Its flags word sets the
        // animation bit, 2, only when frame durations are given.
        buffer.put("RIFFxxxxWEBPVP8X".getBytes(StandardCharsets.US_ASCII)).putInt(10).putInt(frameDurations.length > 0 ? 2 : 0);
        // VP8X stores canvas width and height minus one in three bytes each. Each putInt writes
        // four bytes, and stepping back one lets the next write overwrite the top byte; for 512
        // that leaves 511 in three bytes.
        buffer.putInt(width - 1).position(buffer.position() - 1).putInt(height - 1).position(buffer.position() - 1);
        for (int frameDuration : frameDurations) {
            // Each ANMF chunk has a 16-byte payload: 12 zero bytes for the frame's offsets and
            // size, then one putInt whose low three bytes hold the duration and whose top byte is
            // a zero flags byte.
            buffer.put("ANMF".getBytes(StandardCharsets.US_ASCII)).putInt(16).put(new byte[12]).putInt(frameDuration);
        }
        // A PADS chunk pads the file to exactly size bytes, and its length field counts what
        // follows it. For webp(512, 512, 1000) the canvas ends at 30 and the PADS tag at 34, so
        // the length is 1000 - 34 - 4 = 962. A size smaller than the chunks already written
        // overflows the buffer.
        buffer.put("PADS".getBytes(StandardCharsets.US_ASCII)).putInt(size - buffer.position() - 4);
        return buffer.array();
    }

    private void verify(boolean animated, int stickerCount, int emojiCount, byte[] stickerFile) throws Exception {
        // Registering AssetProvider under the app's authority makes the validator read tray.png
        // and sticker.webp from the temporary folder.
        AssetProvider.assets = folder.getRoot();
        Robolectric.buildContentProvider(AssetProvider.class).create(BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        try (ZipFile zip = new ZipFile("stubs/cloud/storage/sticker-storage.example/melStickers/cute_cats.zip")) {
            // A real tray image is taken from the cute_cats zip in stubs/cloud, so only the
            // sticker file varies between cases.
            Files.write(new File(folder.getRoot(), "tray.png").toPath(), zip.getInputStream(zip.getEntry("cats_tray.png")).readAllBytes());
        }
        Files.write(new File(folder.getRoot(), "sticker.webp").toPath(), stickerFile);
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < stickerCount; i++) {
            // Every sticker points at the same file and carries emojiCount copies of one emoji.
            stickers.add(new Sticker("sticker.webp", new ArrayList<>(Collections.nCopies(emojiCount, "🙂"))));
        }
        StickerPack stickerPack = new StickerPack("pack", "Pack", "Melson Tech", "tray.png", "1", false, animated, "", "", 0);
        stickerPack.setStickers(stickers);
        StickerPackValidator.verifyStickerPackValidity(TestSupport.context(), stickerPack);
    }

    private boolean valid(boolean animated, int stickerCount, int emojiCount, byte[] stickerFile) throws Exception {
        try {
            verify(animated, stickerCount, emojiCount, stickerFile);
            // Any exception other than IllegalStateException propagates and fails the test instead
            // of counting as invalid.
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Test
    public void stickerAndEmojiCounts() throws Exception {
        byte[] sticker = webp(512, 512, 1000);
        // Together these pin the counts: 3 and 30 stickers pass while 2 and 31 fail, and 3 emojis
        // pass while 4 fail.
        assertTrue(valid(false, 3, 3, sticker));
        assertFalse(valid(false, 2, 1, sticker));
        assertTrue(valid(false, 30, 1, sticker));
        assertFalse(valid(false, 31, 1, sticker));
        assertFalse(valid(false, 3, 4, sticker));
    }

    @Test
    public void stickerImageAndFileSizes() throws Exception {
        // Both sides must be 512. A static file of 100 KB passes and one 2 bytes larger fails; an
        // animated file behaves the same way at 500 KB.
        assertFalse(valid(false, 3, 1, webp(512, 511, 1000)));
        assertFalse(valid(false, 3, 1, webp(511, 512, 1000)));
        assertTrue(valid(false, 3, 1, webp(512, 512, 100 * 1024)));
        assertFalse(valid(false, 3, 1, webp(512, 512, 100 * 1024 + 2)));
        assertTrue(valid(true, 3, 1, webp(512, 512, 500 * 1024, 100)));
        assertFalse(valid(true, 3, 1, webp(512, 512, 500 * 1024 + 2, 100)));
    }

    @Test
    public void animatedFrameTiming() throws Exception {
        // Two 8 ms frames pass and a 7 ms frame fails; two 5000 ms frames pass, while a pair with
        // a 5001 ms frame fails.
        assertTrue(valid(true, 3, 1, webp(512, 512, 1000, 8, 8)));
        assertFalse(valid(true, 3, 1, webp(512, 512, 1000, 7, 100)));
        assertTrue(valid(true, 3, 1, webp(512, 512, 1000, 5000, 5000)));
        assertFalse(valid(true, 3, 1, webp(512, 512, 1000, 5000, 5001)));
    }

    @Test
    public void anUnreadableWebpFailsWithItsParsingError() throws Exception {
        try {
            // Only the 16 header bytes, with no VP8X payload, so parsing fails. The validator must
            // pass its parsing error on as the cause of an IllegalStateException.
            verify(false, 3, 1, "RIFF0000WEBPVP8X".getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof ParsingWebpImageRuntimeException);
            return;
        }
        // Reached only if verify returned without throwing.
        throw new AssertionError("an unreadable webp passed");
    }
}
