/*
 * Stand-in for WhatsApp's sticker whitelist provider (WhatsApp is another app, not on this machine):
 * content://<WhatsApp package>.provider.sticker_whitelist_check/is_whitelisted?authority=..&identifier=..
 * answers one row with the column "result": 1 for a pack added to this app, as a user adding it in
 * WhatsApp would (addStickerPack), else 0. The start and the tests register it with Robolectric.
 */
package stubs.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class WhatsAppWhitelistProvider extends ContentProvider {

    private final Set<String> addedStickerPacks = new HashSet<>();

    public void addStickerPack(String authority, String identifier) {
        addedStickerPacks.add(authority + "/" + identifier);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{addedStickerPacks.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
