/*
 * Gathers fixed values for sticker packs: target package names, pack and image limits, intent
 * extra names, query and column names, and the authority, URI and integer codes for this app's
 * sticker content provider.
 */
package com.lanmevex.melstickers.constants;

import android.content.ContentResolver;
import android.net.Uri;

public class WhatsappConstants {

    public static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";
    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    public static final int ADD_PACK_CODE = 200;

    public static final Integer LIMIT_OF_EMOJI = 3;

    /**
     * Limits are in kilobytes; multiplied by KB_IN_BYTES they give 102400 bytes for a static
     * sticker and 512000 for an animated one.
     */
    public static final Integer STATIC_STICKER_FILE_LIMIT_KB = 100;
    public static final Integer ANIMATED_STICKER_FILE_LIMIT_KB = 500;

    public static final Integer IMAGE_HEIGHT = 512;
    public static final Integer IMAGE_WIDTH = 512;

    /**
     * Tied to LIMIT_OF_EMOJI, so changing that limit moves this minimum too; as shown the range is
     * 3 to 30.
     */
    public static final Integer STICKER_SIZE_MIN = LIMIT_OF_EMOJI;
    public static final Integer STICKER_SIZE_MAX = 30;

    public static final Integer CHAR_COUNT_MAX = 128;

    // 2^10 bytes in a kilobyte
    public static final Long KB_IN_BYTES = 1024L;

    /**
     * Multiplied by KB_IN_BYTES this gives 51200 bytes.
     */
    public static final Integer TRAY_IMAGE_FILE_SIZE_MAX_KB = 50;
    public static final Integer TRAY_IMAGE_DIMENSION_MIN = 24;
    /**
     * Tray images may range from 24 up to IMAGE_WIDTH, giving 24 to 512.
     */
    public static final Integer TRAY_IMAGE_DIMENSION_MAX = IMAGE_WIDTH;

    public static final Integer ANIMATED_STICKER_FRAME_DURATION_MIN = 8;
    public static final Integer ANIMATED_STICKER_TOTAL_DURATION_MAX = 10000;

    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    public static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";

    public static final String AUTHORITY_QUERY_PARAM = "authority";
    public static final String IDENTIFIER_QUERY_PARAM = "identifier";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    public static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    public static final String QUERY_PATH = "is_whitelisted";
    public static final String QUERY_RESULT_COLUMN_NAME = "result";
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";

    public static final String STICKER_APP_AUTHORITY = "com.lanmevex.melstickers.stickercontentprovider";

    public static final String METADATA = "metadata";
    /**
     * Content-scheme URI with STICKER_APP_AUTHORITY as its authority and METADATA as its only path
     * segment.
     */
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(STICKER_APP_AUTHORITY).appendPath(METADATA).build();
    /**
     * The codes 1 to 5 are all distinct, so no two share a value.
     */
    public static final int METADATA_CODE = 1;
    public static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    public static final String STICKERS = "stickers";
    public static final int STICKERS_CODE = 3;
    public static final String STICKERS_ASSET = "stickers_asset";
    public static final int STICKERS_ASSET_CODE = 4;
    public static final int STICKER_PACK_TRAY_ICON_CODE = 5;

    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
}
