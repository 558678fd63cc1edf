/*
 * Serves the installed sticker packs through content URIs: pack metadata rows, each pack's sticker
 * rows, and the raw image files. The pack list and the URI patterns are filled only by
 * initialMatcher. It parses the local contents file, registers one path per tray image and per
 * sticker file, then calls back into the entry activity. Until then no URI matches, so queries and
 * getType throw and file opens return null. onCreate only hands this instance to the entry
 * activity's static setter. Inserts, updates and deletes are refused.
 */
package com.lanmevex.melstickers.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanmevex.melstickers.BuildConfig;
import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.helper.ContentFileParser;
import com.lanmevex.melstickers.helper.StorageHelper;
import com.lanmevex.melstickers.manager.StickerPackManager;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the installed sticker packs (the local contents.json and the unzipped files in internal
 * storage) to WhatsApp and to the app itself. Its paths are known once initialMatcher has read
 * contents.json.
 */
public class StickerContentProvider extends ContentProvider {

    private static final String TAG = "StickerContentProvider";

    /**
     * Starts empty, and each addURI in initialMatcher adds to it, so every match made before that
     * returns NO_MATCH.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Replaced as a whole by initialMatcher; every query and lookup afterwards reads it.
     */
    private List<StickerPack> stickerPackList = new ArrayList<>();

    @Override
    public boolean onCreate() {
        EntryActivity.setStickerContentProvider(this);
        return true;
    }

    /**
     * Reads contents.json, adds each pack's paths to the matcher, then hands on to the pack loading.
     */
    public void initialMatcher(EntryActivity entryActivity) {
        String authority = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
        // A missing or malformed file ends in the catch below, because the parser turns bad JSON
        // into an IOException. That leaves an empty list, so the provider still runs and serves no
        // packs.
        try (InputStream inputStream = new FileInputStream(StickerPackManager.readContentJson(getContext()))) {
            stickerPackList = ContentFileParser.parseStickerPacks(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "********** read contents.json failed!", e);
            stickerPackList = new ArrayList<>();
        }

        matcher.addURI(authority, WhatsappConstants.METADATA, WhatsappConstants.METADATA_CODE);
        matcher.addURI(authority, WhatsappConstants.METADATA + "/*", WhatsappConstants.METADATA_CODE_FOR_SINGLE_PACK);
        matcher.addURI(authority, WhatsappConstants.STICKERS + "/*", WhatsappConstants.STICKERS_CODE);
        for (StickerPack stickerPack : stickerPackList) {
            // Asset paths are registered file by file. Only a tray image or sticker named in the
            // contents file can be opened, and any other name under the same pack gets no match.
            String assetPath = WhatsappConstants.STICKERS_ASSET + "/" + stickerPack.getIdentifier() + "/";
            matcher.addURI(authority, assetPath + stickerPack.getTrayImageFile(), WhatsappConstants.STICKER_PACK_TRAY_ICON_CODE);
            for (Sticker sticker : stickerPack.getStickers()) {
                matcher.addURI(authority, assetPath + sticker.getImageFileName(), WhatsappConstants.STICKERS_ASSET_CODE);
            }
        }

        // Called only after every path is registered, so anything it starts can already resolve
        // pack and file URIs.
        entryActivity.executeLoadListAsyncTask();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case WhatsappConstants.METADATA_CODE:
                return getPackInfo(uri, stickerPackList);
            case WhatsappConstants.METADATA_CODE_FOR_SINGLE_PACK:
                // An unknown identifier gives an empty cursor with the same columns, not an error.
                StickerPack stickerPack = findStickerPack(uri.getLastPathSegment());
                return getPackInfo(uri, stickerPack != null ? Collections.singletonList(stickerPack) : new ArrayList<>());
            case WhatsappConstants.STICKERS_CODE:
                return getStickersForPack(uri);
            default:
                // Asset file URIs also end up here, since query only serves rows.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
        int code = matcher.match(uri);
        // Only registered tray and sticker paths open a file; everything else returns null.
        if (code != WhatsappConstants.STICKERS_ASSET_CODE && code != WhatsappConstants.STICKER_PACK_TRAY_ICON_CODE) {
            return null;
        }
        try {
            // The file is found in internal storage by the last path segment alone, the file name.
            // The pack identifier in the path plays no part in finding it.
            File file = StorageHelper.readInternalStorage(getContext(), uri.getLastPathSegment());
            // The descriptor is read-only and starts at offset 0 with unknown length, so the
            // reader takes the whole file.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            Log.e(TAG, "********** cannot open " + uri, e);
            return null;
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String authority = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
        switch (matcher.match(uri)) {
            case WhatsappConstants.METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + authority + "." + WhatsappConstants.METADATA;
            case WhatsappConstants.METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + authority + "." + WhatsappConstants.METADATA;
            case WhatsappConstants.STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + authority + "." + WhatsappConstants.STICKERS;
            case WhatsappConstants.STICKERS_ASSET_CODE:
                // The MIME type comes from the kind of path alone: WebP for stickers and PNG for
                // tray images. The file itself is never read.
                return "image/webp";
            case WhatsappConstants.STICKER_PACK_TRAY_ICON_CODE:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private StickerPack findStickerPack(String identifier) {
        for (StickerPack stickerPack : stickerPackList) {
            // Linear scan by exact identifier: the first match wins, and null means there is no
            // such pack.
            if (stickerPack.getIdentifier().equals(identifier)) {
                return stickerPack;
            }
        }
        return null;
    }

    private Cursor getPackInfo(Uri uri, List<StickerPack> stickerPacks) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                WhatsappConstants.STICKER_PACK_IDENTIFIER_IN_QUERY,
                WhatsappConstants.STICKER_PACK_NAME_IN_QUERY,
                WhatsappConstants.STICKER_PACK_PUBLISHER_IN_QUERY,
                WhatsappConstants.STICKER_PACK_ICON_IN_QUERY,
                WhatsappConstants.IMAGE_DATA_VERSION,
                WhatsappConstants.AVOID_CACHE,
                WhatsappConstants.ANIMATED_STICKER_PACK,
                StickerConstants.PACK_SKU,
                StickerConstants.PACK_TAGS,
                StickerConstants.PACK_ZIP_SIZE});
        // Booleans are written as 1 or 0. The loader reads these columns back with getShort and
        // treats anything above 0 as true.
        for (StickerPack stickerPack : stickerPacks) {
            cursor.addRow(new Object[]{
                    stickerPack.getIdentifier(),
                    stickerPack.getPackName(),
                    stickerPack.getPublisher(),
                    stickerPack.getTrayImageFile(),
                    stickerPack.getImageDataVersion(),
                    stickerPack.isAvoidCache() ? 1 : 0,
                    stickerPack.isAnimatedStickerPack() ? 1 : 0,
                    stickerPack.getPackSku(),
                    stickerPack.getPackTags(),
                    stickerPack.getPackZipSize()});
        }
        // Ties the cursor to change notifications on the URI that was queried.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private Cursor getStickersForPack(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                WhatsappConstants.STICKER_FILE_NAME_IN_QUERY,
                WhatsappConstants.STICKER_FILE_EMOJI_IN_QUERY});
        StickerPack stickerPack = findStickerPack(uri.getLastPathSegment());
        if (stickerPack != null) {
            for (Sticker sticker : stickerPack.getStickers()) {
                // Emojis are joined with commas, and the loader splits them on commas again. An
                // empty emoji list becomes an empty value, which the loader maps back to an empty
                // list.
                cursor.addRow(new Object[]{sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis())});
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
