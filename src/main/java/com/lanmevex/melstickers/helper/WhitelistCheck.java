/*
 * Answers whether the consumer or business WhatsApp app is installed and enabled, and whether
 * either one reports a given sticker pack as already added. isWhitelisted asks the consumer app
 * first and queries the business app only when the first says no. Each per-app check first
 * confirms the package is installed and enabled. It then builds a content URI against that app's
 * provider, passing this app's provider authority and the pack identifier as query parameters, and
 * reads one integer column from the first row of the result.
 */
package com.lanmevex.melstickers.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.lanmevex.melstickers.BuildConfig;
import com.lanmevex.melstickers.constants.WhatsappConstants;

/**
 * Asks WhatsApp (consumer and business) whether they are installed and already hold a sticker pack.
 */
public class WhitelistCheck {

    /**
     * True when the pack is added to either WhatsApp app.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        return isStickerPackWhitelistedInWhatsAppConsumer(context, identifier)
                || isStickerPackWhitelistedInWhatsAppSmb(context, identifier);
    }

    public static boolean isWhatsAppConsumerAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isWhatsAppSmbAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(WhatsappConstants.SMB_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, WhatsappConstants.CONSUMER_WHATSAPP_PACKAGE_NAME);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, WhatsappConstants.SMB_WHATSAPP_PACKAGE_NAME);
    }

    /**
     * An app that is not installed holds no pack.
     */
    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsappPackageName) {
        // Skipping the query for an absent or disabled app avoids resolving a provider that does
        // not exist.
        if (!isPackageInstalled(whatsappPackageName, context.getPackageManager())) {
            return false;
        }
        Uri queryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whatsappPackageName + WhatsappConstants.CONTENT_PROVIDER)
                .appendPath(WhatsappConstants.QUERY_PATH)
                .appendQueryParameter(WhatsappConstants.AUTHORITY_QUERY_PARAM, BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter(WhatsappConstants.IDENTIFIER_QUERY_PARAM, identifier)
                .build();
        // Try-with-resources closes the cursor. A null cursor or an empty result counts as not
        // added, and only the value 1 counts as added, so 0 or any other number means no.
        // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the column.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(WhatsappConstants.QUERY_RESULT_COLUMN_NAME)) == 1;
        }
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // An installed but disabled app counts as not installed because the enabled flag is
            // what gets returned; a package that is absent surfaces as NameNotFoundException.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
