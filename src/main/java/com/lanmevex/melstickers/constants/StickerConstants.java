/*
 * Holds app-wide keys and limits: intent extra names, argument keys, custom pack metadata keys and
 * the number of animated previews that autoplay.
 */
package com.lanmevex.melstickers.constants;

public class StickerConstants {

    public static final boolean IS_TESTING_VERSION = false;
    /**
     * StickerPreviewAdapter autoplays positions below this value and makes later ones wait for a
     * tap.
     */
    public static final Integer STICKER_PREVIEW_DISPLAY_LIMIT = 4;
    public static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    public static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
    public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";

    public static final String CONTENT_FILE_NAME = "contents.json";

    public static final String ARG_TITLE_ID = "title_id";
    public static final String ARG_MESSAGE = "message";

    public static final String PACK_SKU = "mt_pack_sku";
    public static final String PACK_TAGS = "mt_pack_tags";
    public static final String PACK_ZIP_SIZE = "mt_pack_zip_size";
}
