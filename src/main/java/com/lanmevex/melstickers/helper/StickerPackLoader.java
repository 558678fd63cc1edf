/*
 * Reads sticker packs back through the app's content provider, using the same column names the
 * provider writes. fetchStickerPacks reads every pack row, closes that cursor, then queries each
 * pack's sticker rows. For each sticker it reads the whole file through the asset URI just to
 * record its size. A null pack cursor or an unreadable sticker file ends the load with an
 * IllegalStateException.
 */
package com.lanmevex.melstickers.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanmevex.melstickers.BuildConfig;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the sticker packs through the app's own content provider, as WhatsApp reads them.
 */
public class StickerPackLoader {

    /**
     * Every pack with its stickers and each sticker file's size; fails when the provider answers nothing.
     */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IllegalStateException {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<StickerPack> stickerPackList = new ArrayList<>();
        // A null cursor means the provider could not be reached, and the whole fetch fails instead
        // of returning an empty list.
        try (Cursor cursor = contentResolver.query(WhatsappConstants.AUTHORITY_URI, null, null, null, null)) {
            if (cursor == null) {
                throw new IllegalStateException("could not fetch from content provider, " + BuildConfig.CONTENT_PROVIDER_AUTHORITY);
            }
            while (cursor.moveToNext()) {
                stickerPackList.add(new StickerPack(
                        getString(cursor, WhatsappConstants.STICKER_PACK_IDENTIFIER_IN_QUERY),
                        getString(cursor, WhatsappConstants.STICKER_PACK_NAME_IN_QUERY),
                        getString(cursor, WhatsappConstants.STICKER_PACK_PUBLISHER_IN_QUERY),
                        getString(cursor, WhatsappConstants.STICKER_PACK_ICON_IN_QUERY),
                        getString(cursor, WhatsappConstants.IMAGE_DATA_VERSION),
                        cursor.getShort(cursor.getColumnIndexOrThrow(WhatsappConstants.AVOID_CACHE)) > 0,
                        cursor.getShort(cursor.getColumnIndexOrThrow(WhatsappConstants.ANIMATED_STICKER_PACK)) > 0,
                        getString(cursor, StickerConstants.PACK_SKU),
                        getString(cursor, StickerConstants.PACK_TAGS),
                        cursor.getLong(cursor.getColumnIndexOrThrow(StickerConstants.PACK_ZIP_SIZE))));
            }
        }
        // Sticker queries run only after the pack cursor is closed, one query per pack.
        for (StickerPack stickerPack : stickerPackList) {
            stickerPack.setStickers(fetchStickers(contentResolver, stickerPack.getIdentifier()));
        }
        return stickerPackList;
    }

    private static List<Sticker> fetchStickers(ContentResolver contentResolver, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath(WhatsappConstants.STICKERS)
                .appendPath(identifier)
                .build();
        List<Sticker> stickerList = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            // A null sticker cursor is treated as a pack with no stickers.
            while (cursor != null && cursor.moveToNext()) {
                String emojis = getString(cursor, WhatsappConstants.STICKER_FILE_EMOJI_IN_QUERY);
                Sticker sticker = new Sticker(getString(cursor, WhatsappConstants.STICKER_FILE_NAME_IN_QUERY),
                        TextUtils.isEmpty(emojis) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(emojis.split(","))));
                try {
                    // The file is read whole only to take its length in bytes, and one missing
                    // file aborts the entire load.
                    sticker.setSize(fetchStickerAsset(identifier, sticker.getImageFileName(), contentResolver).length);
                } catch (IOException e) {
                    throw new IllegalStateException("Asset file doesn't exist. pack: " + identifier + ", sticker: " + sticker.getImageFileName(), e);
                }
                stickerList.add(sticker);
            }
        }
        return stickerList;
    }

    public static byte[] fetchStickerAsset(String identifier, String fileName, ContentResolver contentResolver) throws IOException {
        try (InputStream inputStream = contentResolver.openInputStream(getStickerAssetUri(identifier, fileName))) {
            // openInputStream may return null, and that is turned into an IOException like any
            // other read failure.
            if (inputStream == null) {
                throw new IOException("cannot read sticker asset: " + identifier + "/" + fileName);
            }
            return StorageHelper.readBytes(inputStream);
        }
    }

    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        // The URI is the authority, then the asset segment, the pack identifier and the file name.
        // That is the same shape the provider registers for each tray and sticker file.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath(WhatsappConstants.STICKERS_ASSET)
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }

    private static String getString(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException rather
        // than reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }
}
