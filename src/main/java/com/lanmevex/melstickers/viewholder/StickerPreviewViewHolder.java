/*
 * Holds one cell of the sticker grid: a Fresco drawee view for the sticker image and a separate
 * view that marks a sticker whose animation can be played. Both are looked up once by id.
 */
package com.lanmevex.melstickers.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanmevex.melstickers.R;

public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    private final SimpleDraweeView stickerPreviewView;
    private final View stickerPlayAnimateView;

    public StickerPreviewViewHolder(@NonNull View itemView) {
        super(itemView);
        stickerPreviewView = itemView.findViewById(R.id.sticker_preview);
        stickerPlayAnimateView = itemView.findViewById(R.id.sticker_play_animate);
    }

    public SimpleDraweeView getStickerPreviewView() {
        return stickerPreviewView;
    }

    public View getStickerPlayAnimateView() {
        return stickerPlayAnimateView;
    }
}
