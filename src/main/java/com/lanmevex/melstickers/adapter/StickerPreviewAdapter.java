/*
 * Shows the stickers of one pack in a grid of square cells, loading each image from the pack's
 * asset URI. For animated packs only the first few positions autoplay; later ones show a still
 * frame under a play indicator and start animating when tapped. Cell size and padding are set at
 * construction and applied once to each holder when it is created.
 */
package com.lanmevex.melstickers.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.helper.StickerPackLoader;
import com.lanmevex.melstickers.model.StickerPack;
import com.lanmevex.melstickers.viewholder.StickerPreviewViewHolder;

public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final StickerPack stickerPack;
    private final LayoutInflater layoutInflater;
    /**
     * Fixed at 0 by the constructor, so getItemCount returns the full sticker count.
     */
    private final int cellLimit;
    private final int errorResource;
    private final int cellSize;
    private final int cellPadding;

    public StickerPreviewAdapter(@NonNull LayoutInflater layoutInflater, @DrawableRes int errorResource, int cellSize, int cellPadding, StickerPack stickerPack) {
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.cellLimit = 0;
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.sticker_image_item, parent, false);
        final StickerPreviewViewHolder stickerPreviewViewHolder = new StickerPreviewViewHolder(itemView);
        // Sizing is done once per created holder rather than per bind, since every cell uses the
        // same size and padding.
        ViewGroup.LayoutParams layoutParams = stickerPreviewViewHolder.getStickerPreviewView().getLayoutParams();
        layoutParams.height = this.cellSize;
        layoutParams.width = this.cellSize;
        stickerPreviewViewHolder.getStickerPreviewView().setLayoutParams(layoutParams);
        stickerPreviewViewHolder.getStickerPreviewView().setPadding(
                this.cellPadding, this.cellPadding,
                this.cellPadding, this.cellPadding
        );

        return stickerPreviewViewHolder;
    }

    @Override
    public void onBindViewHolder(StickerPreviewViewHolder holder, int position) {
        // The error drawable first replaces whatever a recycled holder showed, and stays if the
        // URI load fails.
        holder.getStickerPreviewView().setImageResource(errorResource);
        final Uri stickerImageUri = StickerPackLoader.getStickerAssetUri(
                stickerPack.getIdentifier(),
                stickerPack.getStickers().get(position).getImageFileName()
        );
        if (stickerPack.isAnimatedStickerPack()) {
            // With a limit of 4, positions 0 to 3 animate at once and position 4 onward waits for
            // a tap.
            if (position < StickerConstants.STICKER_PREVIEW_DISPLAY_LIMIT) {
                this.bindAnimatedViewHolder(holder, stickerImageUri);
            } else {
                holder.getStickerPlayAnimateView().setVisibility(View.VISIBLE);
                holder.getStickerPreviewView().setImageURI(stickerImageUri);
                // The tap builds the same autoplay controller the early positions get straight
                // away.
                holder.getStickerPreviewView().setOnClickListener((v) -> {
                    this.bindAnimatedViewHolder(holder, stickerImageUri);
                });
            }
        } else {
            holder.getStickerPreviewView().setImageURI(stickerImageUri);
        }
    }

    private void bindAnimatedViewHolder(StickerPreviewViewHolder holder, Uri stickerImageUri) {
        holder.getStickerPlayAnimateView().setVisibility(View.GONE);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(stickerImageUri).setAutoPlayAnimations(true).build();
        holder.getStickerPreviewView().setController(draweeController);
        // Clearing the listener stops later taps from rebuilding the controller once the sticker
        // is animating.
        holder.getStickerPreviewView().setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        int adapterCount = stickerPack.getStickers().size();
        // Only a positive cellLimit caps the count, e.g. 30 stickers with a limit of 9 gives 9.
        return this.cellLimit > 0 ? Math.min(adapterCount, this.cellLimit) : adapterCount;
    }
}
