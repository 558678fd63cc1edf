/*
 * Binds a list of sticker packs into RecyclerView rows, each showing file size, name, an optional
 * new-pack label, a price state, a row of preview images and an add button. Rows read from
 * stickerPackList, while the number of previews per row and the spacing between them come from
 * setImageRowSpec, which must supply a positive count before any preview appears. Tapping a row
 * opens the pack details screen with the pack attached as an extra. Tapping the add button hands
 * the pack to the listener given at construction.
 */
package com.lanmevex.melstickers.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.activity.implement.StickerPackDetailsActivity;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.helper.StickerPackLoader;
import com.lanmevex.melstickers.manager.ProductManager;
import com.lanmevex.melstickers.manager.StickerPackTagManager;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;
import com.lanmevex.melstickers.viewholder.StickerPackListItemViewHolder;

import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Stays 0 until setImageRowSpec runs, and a 0 here makes the preview loop in onBindViewHolder
     * draw nothing.
     */
    private int maxNumberOfStickersInARow;
    /**
     * Minimum combined margin wanted between two adjacent preview images, in the same pixel units
     * as layout margins.
     */
    private int minMarginBetweenImages;
    private List<StickerPack> stickerPackList;

    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPackList, OnAddButtonClickedListener onAddButtonClickedListener) {
        this.stickerPackList = stickerPackList;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    /**
     * Swaps the list without calling any notify method, so rows already on screen keep the old
     * data until a notify call happens.
     */
    public void setStickerPackList(@NonNull List<StickerPack> stickerPackList) {
        this.stickerPackList = stickerPackList;
    }

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new StickerPackListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final @NonNull StickerPackListItemViewHolder holder, int position) {
        final StickerPack pack = stickerPackList.get(position);
        // Any view of the holder would do; the context is needed for formatting the size and
        // inflating the preview images.
        final Context context = holder.getFilesizeView().getContext();
        holder.getFilesizeView().setText(Formatter.formatShortFileSize(context, pack.getTotalSize()));
        holder.getTitleView().setText(pack.getPackName());

        // The lambda captures this binding's pack, so a recycled holder opens the pack it was most
        // recently bound to.
        holder.getContainer().setOnClickListener((view) -> {
            final Intent intent = new Intent(view.getContext(), StickerPackDetailsActivity.class);
            intent.putExtra(StickerConstants.EXTRA_SHOW_UP_BUTTON, true);
            intent.putExtra(StickerConstants.EXTRA_STICKER_PACK_DATA, pack);
            view.getContext().startActivity(intent);
        });
        // Holders are recycled, so without clearing, the previews from an earlier binding would
        // stay and new ones would be appended after them.
        holder.getImageRowView().removeAllViews();

        // Reset first so a recycled holder that showed the label for a tagged pack does not keep
        // it for an untagged one.
        holder.getNewPackLabelLayout().setVisibility(View.GONE);
        if (StickerPackTagManager.containsTag(pack, StickerPackTagManager.getTagNew())) {
            holder.getNewPackLabelLayout().setVisibility(View.VISIBLE);
            holder.getNewPackLabelLayout().setPackName(pack.getPackName());
        }
        // Checks run in order, so a free SKU shows the free label even if it is also purchased or
        // pending; only a SKU matching none gets a price from skuDetailsMap.
        if (ProductManager.isFree(pack.getPackSku())) {
            holder.getPriceLabelLayout().showFreeLabel();
        } else if (ProductManager.isPurchased(pack.getPackSku())) {
            holder.getPriceLabelLayout().showPaidLabel();
        } else if (ProductManager.inPurchaseList(pack.getPackSku())) {
            holder.getPriceLabelLayout().showPendingLabel();
        } else {
            holder.getPriceLabelLayout().showPriceLabel(ProductManager.skuDetailsMap.get(pack.getPackSku()));
        }


        // With 5 allowed per row and a pack of 3 stickers this gives 3; with 12 stickers it gives
        // 5.
        int totalSize = Math.min(maxNumberOfStickersInARow, pack.getStickers().size());
        for (int i = 0; i < totalSize; i++) {
            LinearLayout linearLayout = holder.getImageRowView();
            SimpleDraweeView stickerImageView = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_packs_list_image_item, linearLayout, false);
            Sticker sticker = pack.getStickers().get(i);
            final Uri uri = StickerPackLoader.getStickerAssetUri(pack.getIdentifier(), sticker.getImageFileName());

            if (pack.isAnimatedStickerPack()) {
                DraweeController draweeController =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();
                stickerImageView.setController(draweeController);
            } else {
                stickerImageView.setImageURI(uri);
            }
            // These params belong to the freshly inflated view, so changing them affects only this
            // image.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stickerImageView.getLayoutParams();
            // With a minimum of 16 and inflated margins of 4 and 4, fix is 8, the right margin
            // grows to 12, and 12 plus the next image's left 4 gives a 16 gap.
            final int fix = minMarginBetweenImages - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last image gets no extra margin so the row has no trailing gap, and a
            // non-positive fix leaves the inflated margins as they are.
            if (i != totalSize - 1 && fix > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + fix, layoutParams.bottomMargin);
                stickerImageView.setLayoutParams(layoutParams);
            }
            linearLayout.addView(stickerImageView);
        }

        setAddButtonAppearance(holder.getAddButton(), pack);
    }

    @Override
    public int getItemCount() {
        return stickerPackList.size();
    }

    private void setAddButtonAppearance(ImageView addButton, StickerPack pack) {
        // Both branches set icon, listener and background, so a recycled button carries no state
        // from its previous pack.
        if (pack.isWhitelisted()) {
            addButton.setImageResource(R.drawable.sticker_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.sticker_add);
            // Setting a click listener makes the view clickable again, undoing setClickable(false)
            // from an earlier whitelisted binding.
            addButton.setOnClickListener((v) -> onAddButtonClickedListener.onAddButtonClicked(pack));
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectable background so the button shows touch feedback; the
            // whitelisted branch removes it.
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            addButton.setBackgroundResource(outValue.resourceId);
        }
    }

    private void setBackground(View view, Drawable d) {
        view.setBackground(d);
    }

    public void setImageRowSpec(int maxNumberOfStickersInARow, int minMarginBetweenImages) {
        this.minMarginBetweenImages = minMarginBetweenImages;
        // Only a changed count rebinds every row; a new margin alone is stored but shows only when
        // rows are next bound.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }
}
