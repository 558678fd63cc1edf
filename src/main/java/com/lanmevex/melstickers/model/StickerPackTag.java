/*
 * Plain holder for one sticker pack tag: a code used for matching plus display strings in two
 * languages, filled through setters and read through getters.
 */
package com.lanmevex.melstickers.model;

public class StickerPackTag {

    /**
     * StickerPackTagManager matches this against a pack's tag string as "#code#".
     */
    private String tagCode;
    private String tagStringEn;
    private String tagStringTc;
    private boolean filterKeyword;

    // getter

    public String getTagCode() {
        return tagCode;
    }

    public String getTagStringEn() {
        return tagStringEn;
    }

    public String getTagStringTc() {
        return tagStringTc;
    }

    public boolean isFilterKeyword() {
        return filterKeyword;
    }

    // setter

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public void setTagStringEn(String tagStringEn) {
        this.tagStringEn = tagStringEn;
    }

    public void setTagStringTc(String tagStringTc) {
        this.tagStringTc = tagStringTc;
    }

    public void setFilterKeyword(boolean filterKeyword) {
        this.filterKeyword = filterKeyword;
    }
}
