/*
 * Lists the info screens, each pairing a title string resource with the FirestoreKey whose remote
 * text fills that screen.
 */
package com.lanmevex.melstickers.constants;

import com.lanmevex.melstickers.R;

public enum AppInfoType {

    SERVICE_POLICY(R.string.info_screen_terms_and_conditions, FirestoreKey.TERMS_AND_CONDITIONS),
    COPYRIGHT_NOTICES(R.string.info_screen_privacy_policy, FirestoreKey.PRIVACY_POLICY),
    ABOUT_MELSON_TECH(R.string.info_screen_about_melson_tech, FirestoreKey.ABOUT_MELSON_TECH);

    /**
     * String resource id used as the screen's title.
     */
    private int infoTitleId;

    private FirestoreKey infoContentId;

    AppInfoType(int infoTitleId, FirestoreKey infoContentId) {
        this.infoTitleId = infoTitleId;
        this.infoContentId = infoContentId;
    }

    public int getInfoTitleId() {
        return infoTitleId;
    }

    public FirestoreKey getInfoContentId() {
        return infoContentId;
    }

    /**
     * Each isX helper compares with equals on the constant, so a null argument returns false
     * instead of throwing.
     */
    public static boolean isSERVICE_POLICY(AppInfoType appInfoType){
        return SERVICE_POLICY.equals(appInfoType);
    }

    public static boolean isCOPYRIGHT_NOTICES(AppInfoType appInfoType){
        return COPYRIGHT_NOTICES.equals(appInfoType);
    }

    public static boolean isABOUT_MELSON_TECH(AppInfoType appInfoType){
        return ABOUT_MELSON_TECH.equals(appInfoType);
    }
}
