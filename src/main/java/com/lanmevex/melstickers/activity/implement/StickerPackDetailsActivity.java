/*
 * Shows one sticker pack that arrives in the launching intent. Its tray image is loaded from the
 * app's own content provider by URI, and its name, publisher and total size are set as text. Its
 * stickers fill a grid whose column count follows the screen width. Its add button either shows
 * the pack as already added or passes the pack to the inherited add handler. The billing
 * connection is started last, after every view is bound.
 */
package com.lanmevex.melstickers.activity.implement;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.activity.core.AddStickerPackActivity;
import com.lanmevex.melstickers.adapter.StickerPreviewAdapter;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.helper.StickerPackLoader;
import com.lanmevex.melstickers.model.StickerPack;

/**
 * One pack: its tray image, name, publisher and size, its stickers in a grid and the add button.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_pack_details);

        // The pack must be in the intent under this key, because every view below reads from it.
        StickerPack stickerPack = getIntent().getParcelableExtra(StickerConstants.EXTRA_STICKER_PACK_DATA);
        // The up arrow shows only when the caller asks for it; without that extra it stays hidden.
        boolean showUpButton = getIntent().getBooleanExtra(StickerConstants.EXTRA_SHOW_UP_BUTTON, false);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
        }

        SimpleDraweeView trayImageView = findViewById(R.id.sticker_pack_tray_image);
        // The URI is the provider's per-file asset path, the same one WhatsApp reads, so the image
        // view gets the tray file through the provider.
        trayImageView.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.getIdentifier(), stickerPack.getTrayImageFile()));
        ((TextView) findViewById(R.id.sticker_pack_name)).setText(stickerPack.getPackName());
        ((TextView) findViewById(R.id.sticker_pack_publisher)).setText(stickerPack.getPublisher());
        ((TextView) findViewById(R.id.sticker_pack_size)).setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        int cellSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        int cellPadding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);
        RecyclerView stickerRecyclerView = findViewById(R.id.sticker_list);
        // Columns are the screen width divided by the cell size, never fewer than one. A 1080 px
        // screen with 200 px cells gives 5 columns, and a cell wider than the screen still gives
        // 1.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this,
                Math.max(1, getResources().getDisplayMetrics().widthPixels / cellSize)));
        stickerRecyclerView.setAdapter(new StickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_error,
                cellSize, cellPadding, stickerPack));

        // As in the list: a pack that WhatsApp already has shows as added and takes no taps.
        ImageView addButton = findViewById(R.id.sticker_pack_add_button);
        if (stickerPack.isWhitelisted()) {

            addButton.setImageResource(R.drawable.sticker_added);

        } else {

            addButton.setImageResource(R.drawable.sticker_add);
            // Only a pack not yet added gets a listener, and the lambda hands this same pack
            // object to the inherited add handler.
            addButton.setOnClickListener(v -> onAddButtonClicked(stickerPack));
        }

        startBillingConnection();
    }
}
