/*
 * Holds one row of the sticker pack list: the row view itself plus its title, file size, add
 * button, image row, new-pack label and price label. Each is looked up once by id here, so binding
 * a recycled row does not repeat findViewById. The getters hand these views to whatever code binds
 * the row.
 */
package com.lanmevex.melstickers.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.layout.NewPackLabelLayout;
import com.lanmevex.melstickers.layout.PriceLabelLayout;

public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {

    private final View container;
    private final TextView titleView;
    private final TextView filesizeView;
    private final ImageView addButton;
    private final LinearLayout imageRowView;
    private final NewPackLabelLayout newPackLabelLayout;
    private final PriceLabelLayout priceLabelLayout;

    public StickerPackListItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // The same object as itemView, exposed through getContainer for callers that act on the
        // whole row rather than on one child.
        container = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        filesizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.sticker_pack_add_button);
        imageRowView = itemView.findViewById(R.id.sticker_pack_image_row);
        // findViewById returns null if the inflated layout lacks this id, and the field then stays
        // null for the life of the holder.
        newPackLabelLayout = itemView.findViewById(R.id.sticker_pack_new_label);
        priceLabelLayout = itemView.findViewById(R.id.sticker_pack_price_label);
    }

    public View getContainer() {
        return container;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getFilesizeView() {
        return filesizeView;
    }

    public ImageView getAddButton() {
        return addButton;
    }

    public LinearLayout getImageRowView() {
        return imageRowView;
    }

    public NewPackLabelLayout getNewPackLabelLayout() {
        return newPackLabelLayout;
    }

    public PriceLabelLayout getPriceLabelLayout() {
        return priceLabelLayout;
    }
}
