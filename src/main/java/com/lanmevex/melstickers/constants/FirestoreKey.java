/*
 * Names the Firestore fields the app reads, pairing each field name with the Java class its value
 * is expected to have.
 */
package com.lanmevex.melstickers.constants;

public enum FirestoreKey {

    /**
     * ANDROID_VERSION_CODE is the only key expecting a Long; every other key expects a String.
     */
    ANDROID_VERSION_CODE("android_version_code", Long.class),
    CONTENT_JSON("content_json", String.class),
    TERMS_AND_CONDITIONS("message_terms_and_conditions", String.class),
    ABOUT_MELSON_TECH("message_about_melson_tech", String.class),
    PRIVACY_POLICY("message_privacy_policy", String.class),
    STICKER_PACK_TAG_LIST("sticker_pack_tag_list", String.class);

    private String keyName;

    private Class valueClass;

    FirestoreKey(String keyName, Class valueClass){
        this.keyName = keyName;
        this.valueClass = valueClass;
    }

    public String getKeyName() {
        return keyName;
    }

    public Class getValueClass() {
        return valueClass;
    }
}
