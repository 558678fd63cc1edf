/*
 * Turns the contents file's JSON into sticker pack models. The whole stream is read as UTF-8, each
 * entry of the top-level array becomes a pack, and each pack's stickers and their emojis are read
 * into lists. Any JSON error anywhere is rethrown as an IOException, so callers handle one
 * exception type.
 */
package com.lanmevex.melstickers.helper;

import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a contents JSON, {"sticker_packs": [ ... ]}, into sticker packs with their stickers.
 */
public class ContentFileParser {

    public static List<StickerPack> parseStickerPacks(InputStream contentsInputStream) throws IOException {
        try {
            JSONArray packArray = new JSONObject(new String(StorageHelper.readBytes(contentsInputStream), StandardCharsets.UTF_8))
                    .getJSONArray("sticker_packs");
            List<StickerPack> stickerPackList = new ArrayList<>();
            for (int i = 0; i < packArray.length(); i++) {
                stickerPackList.add(parseStickerPack(packArray.getJSONObject(i)));
            }
            return stickerPackList;
        } catch (JSONException e) {
            // Covers a missing sticker_packs array, an entry that is not an object, and a sticker
            // with no image file.
            throw new IOException("contents json is malformed", e);
        }
    }

    private static StickerPack parseStickerPack(JSONObject packObject) throws JSONException {
        // The opt getters fill missing pack fields with defaults: empty strings, false, and 0 for
        // the zip size. A pack with missing text therefore still parses here.
        StickerPack stickerPack = new StickerPack(
                packObject.optString("identifier"),
                packObject.optString("name"),
                packObject.optString("publisher"),
                packObject.optString("tray_image_file"),
                packObject.optString(WhatsappConstants.IMAGE_DATA_VERSION),
                packObject.optBoolean("avoid_cache"),
                packObject.optBoolean(WhatsappConstants.ANIMATED_STICKER_PACK),
                packObject.optString(StickerConstants.PACK_SKU),
                packObject.optString(StickerConstants.PACK_TAGS),
                packObject.optLong(StickerConstants.PACK_ZIP_SIZE));

        List<Sticker> stickerList = new ArrayList<>();
        JSONArray stickerArray = packObject.optJSONArray("stickers");
        // A missing stickers or emojis array gives an empty list, because the null check is part
        // of each loop condition.
        for (int i = 0; stickerArray != null && i < stickerArray.length(); i++) {
            JSONObject stickerObject = stickerArray.getJSONObject(i);
            List<String> emojis = new ArrayList<>();
            JSONArray emojiArray = stickerObject.optJSONArray("emojis");
            for (int j = 0; emojiArray != null && j < emojiArray.length(); j++) {
                emojis.add(emojiArray.getString(j));
            }
            // image_file is the only required key: getString throws when it is absent, and that
            // fails the whole parse.
            stickerList.add(new Sticker(stickerObject.getString("image_file"), emojis));
        }
        stickerPack.setStickers(stickerList);
        return stickerPack;
    }
}
