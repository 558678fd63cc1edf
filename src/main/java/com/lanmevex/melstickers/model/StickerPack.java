/*
 * Describes one sticker pack. Its metadata and shop fields are fixed in the constructor, while the
 * sticker list, the list's summed size and the added-to-WhatsApp flag are filled in later.
 * setStickers computes totalSize from the stickers' sizes at that moment, so each Sticker's size
 * must be set before the list is handed over. The pack travels as a Parcelable: the parcel
 * constructor reads the thirteen fields in the same order writeToParcel writes them, with each
 * boolean sent as a single byte.
 */
package com.lanmevex.melstickers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker pack of contents.json, with its shop fields (sku, "#"-wrapped tags, zip size) and, once
 * loaded, its stickers' total size and whether WhatsApp already has it.
 */
public class StickerPack implements Parcelable {

    private final String identifier;
    private final String name;
    private final String publisher;
    private final String trayImageFile;
    private final String imageDataVersion;
    private final boolean avoidCache;
    private final boolean animatedStickerPack;
    private final String packSku;
    private final String packTags;
    private final long packZipSize;
    /**
     * Null until setStickers is called; a pack parcelled before then writes a null list, which the
     * parcel constructor reads back as null.
     */
    private List<Sticker> stickers;
    /**
     * Derived from the stickers: for stickers of 1200, 3000 and 4300 bytes, setStickers leaves
     * 8500.
     */
    private long totalSize;
    private boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String imageDataVersion, boolean avoidCache, boolean animatedStickerPack,
                       String packSku, String packTags, long packZipSize) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.animatedStickerPack = animatedStickerPack;
        this.packSku = packSku;
        this.packTags = packTags;
        this.packZipSize = packZipSize;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        imageDataVersion = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        avoidCache = in.readByte() != 0;
        animatedStickerPack = in.readByte() != 0;
        packSku = in.readString();
        packTags = in.readString();
        packZipSize = in.readLong();
        // Sticker.CREATOR rebuilds each element, so Sticker's own parcel order must also stay in
        // step.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        // Carried over as written rather than recomputed from the stickers that were just read.
        totalSize = in.readLong();
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public String getIdentifier() {
        return identifier;
    }

    public String getPackName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public String getImageDataVersion() {
        return imageDataVersion;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public boolean isAnimatedStickerPack() {
        return animatedStickerPack;
    }

    public String getPackSku() {
        return packSku;
    }

    public String getPackTags() {
        return packTags;
    }

    public long getPackZipSize() {
        return packZipSize;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Also sums the stickers' file sizes into the pack's total size.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        // Reset before summing so that a second call replaces the total instead of adding to it.
        // An empty list gives 0, and a null list throws NullPointerException in the loop.
        totalSize = 0;
        for (Sticker sticker : stickers) {
            totalSize += sticker.getSize();
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isWhitelisted() {
        return isWhitelisted;
    }

    /**
     * The list loader sets this after querying WhatsApp; nothing in this class recomputes it.
     */
    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(imageDataVersion);
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
        dest.writeString(packSku);
        dest.writeString(packTags);
        dest.writeLong(packZipSize);
        // writeTypedList sends each sticker through Sticker.writeToParcel, size included.
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
