/*
 * Holds one sticker's image file name, its emoji list and a mutable size, and carries them between
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: name, emoji list, size. Changing one side without the other misreads
 * every later field.
 */
package com.lanmevex.melstickers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a pack: its image file, its emojis and, once loaded, its file size.
 */
public class Sticker implements Parcelable {

    private final String imageFileName;
    private final List<String> emojis;
    /**
     * Stays 0 until setSize is called; StickerPack sums these values at the moment its stickers
     * are set.
     */
    private long size;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        // createStringArrayList pairs with writeStringList and yields null when a null list was
        // written.
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public String getImageFileName() {
        return imageFileName;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }
}
