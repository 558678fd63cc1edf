/*
 * Loads the sticker pack tag list from a Firestore value holding a JSON string, parses it with
 * Gson and caches it in static fields together with the tag whose code is "new". Each public
 * getter calls initialStaticFields first, so the first caller triggers the load, and while the
 * parsed list is null every call tries again. The other methods read a tag's code and language
 * strings to label packs or to match a pack through "#code#" markers in its tag string.
 */
package com.lanmevex.melstickers.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmevex.melstickers.constants.FirestoreKey;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;
import com.lanmevex.melstickers.helper.LanguageHelper;
import com.lanmevex.melstickers.model.StickerPack;
import com.lanmevex.melstickers.model.StickerPackTag;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StickerPackTagManager {

    private static final String TAG_NEW_TAG_CODE = "new";

    // sticker pack tag list
    private static List<StickerPackTag> stickerPackTagList;

    // new tag
    private static StickerPackTag TAG_NEW;


    /**
     * The null list is the only load guard; TAG_NEW is set only inside it, so it stays null when
     * no entry has the code "new".
     */
    private static void initialStaticFields() {
        if (stickerPackTagList == null) {
            // load sticker pack tag from firestore
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // StickerPackTag objects rather than maps.
            Type stickerPackTagListType = new TypeToken<List<StickerPackTag>>() {
            }.getType();
            String stickerPackTagListJson = (String) MelFirestoreHelper.getFirestoreData(FirestoreKey.STICKER_PACK_TAG_LIST);
            stickerPackTagList = gson.fromJson(stickerPackTagListJson, stickerPackTagListType);

            if (stickerPackTagList != null) {
                // find new tag from the list
                for (StickerPackTag stickerPackTag : stickerPackTagList) {
                    if (TAG_NEW_TAG_CODE.equals(stickerPackTag.getTagCode())) {
                        TAG_NEW = stickerPackTag;
                        break;
                    }
                }
            }
        }
    }

    /**
     * get tag list
     *
     * @return
     */
    public static List<StickerPackTag> getStickerPackTagList() {
        // initial tag list
        initialStaticFields();

        // The empty list is not cached, so the next call attempts the load again.
        if (stickerPackTagList == null) {
            return new ArrayList<>();
        }

        return stickerPackTagList;
    }

    /**
     * get new tag
     *
     * @return
     */
    public static StickerPackTag getTagNew() {
        // initial tag list
        initialStaticFields();

        StickerPackTag tagNew = TAG_NEW;
        // The fallback tag carries only the code "new"; its two display strings stay null.
        if (tagNew == null) {
            // default new tag
            tagNew = new StickerPackTag();
            tagNew.setTagCode(TAG_NEW_TAG_CODE);
        }

        return tagNew;
    }

    public static String getTagString(StickerPackTag stickerPackTag) {
        String tagString;

        if (LanguageHelper.isEN()) {
            tagString = stickerPackTag.getTagStringEn();
        } else {
            tagString = stickerPackTag.getTagStringTc();
        }

        return tagString;
    }

    public static boolean isAll(StickerPackTag stickerPackTag) {
        return "all".equals(stickerPackTag.getTagCode());
    }

    /**
     * check the sticker pack contains the tag code
     *
     * @param stickerPack
     * @param stickerPackTag
     * @return
     */
    public static boolean containsTag(StickerPack stickerPack, StickerPackTag stickerPackTag) {
        boolean flag = false;

        // The # on both sides stops a code from matching inside a longer one: "#new#" is found in
        // "#cute#new#" but not in "#news#".
        if (stickerPack != null && stickerPackTag != null && !StringUtils.isBlank(stickerPack.getPackTags())) {
            String hashTagCode = getHashTagCode(stickerPackTag);
            flag = stickerPack.getPackTags().contains(hashTagCode);
        }

        return flag;
    }

    private static String getHashTagCode(StickerPackTag stickerPackTag) {
        return String.format("#%s#", stickerPackTag.getTagCode());
    }
}
