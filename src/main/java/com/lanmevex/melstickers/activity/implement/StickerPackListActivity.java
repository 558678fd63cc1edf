/*
 * Shows the sticker packs from the launching intent as rows of thumbnails, with a row of tag
 * buttons above them that narrows the list. The buttons are built from the tag manager's filter
 * keywords. The full pack list stays in a field, while the adapter holds whatever subset the last
 * tapped tag selected. The thumbnail row layout is worked out from the screen width once, after
 * the adapter exists. Add taps go to the inherited add handler, and coming back to the screen
 * redraws every row.
 */
package com.lanmevex.melstickers.activity.implement;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.activity.core.AddStickerPackActivity;
import com.lanmevex.melstickers.adapter.StickerPackListAdapter;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.layout.StickerPackTagLayout;
import com.lanmevex.melstickers.manager.StickerPackTagManager;
import com.lanmevex.melstickers.model.StickerPack;
import com.lanmevex.melstickers.model.StickerPackTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sticker packs, with the cloud's filter tags above them ("all" selected first).
 */
public class StickerPackListActivity extends AddStickerPackActivity {

    /**
     * The full, unfiltered list from the intent. Each filter starts from it, so switching tags
     * never narrows a list that is already narrowed.
     */
    private ArrayList<StickerPack> stickerPackList;

    private StickerPackListAdapter stickerPackListAdapter;

    /**
     * Every tag button that was built, kept so a tap can clear the selection on all of them.
     */
    private final List<StickerPackTagLayout> stickerPackTagLayoutList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_pack_list);

        stickerPackList = getIntent().getParcelableArrayListExtra(StickerConstants.EXTRA_STICKER_PACK_LIST_DATA);

        RecyclerView packRecyclerView = findViewById(R.id.sticker_pack_list);
        packRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        stickerPackListAdapter = new StickerPackListAdapter(stickerPackList, this::onAddButtonClicked);
        packRecyclerView.setAdapter(stickerPackListAdapter);
        // Must run after the adapter is created above, because it writes the row spec into that
        // adapter.
        setImageRowSpec();

        initialStickerPackTags();

        startBillingConnection();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Price labels and add buttons follow purchases and adds made while the screen was away.
        stickerPackListAdapter.notifyDataSetChanged();
    }

    /**
     * As many thumbnails as fit in a row's width, spread over it.
     */
    private void setImageRowSpec() {

        int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_image_size);
        int rowWidth = getResources().getDisplayMetrics().widthPixels
                - 2 * getResources().getDimensionPixelSize(R.dimen.screen_padding);
        // Example: a 1080 px screen with 16 px padding leaves 1048 px, and 100 px thumbnails give
        // 10 per row.
        int maxNumberOfStickersInARow = Math.max(1, rowWidth / imageSize);
        // Continuing the example, the margin is (1048 − 1000) / 9 = 5 px. With a single image per
        // row the margin is 0, which also keeps the divisor from being zero.
        int minMarginBetweenImages = maxNumberOfStickersInARow > 1
                ? (rowWidth - maxNumberOfStickersInARow * imageSize) / (maxNumberOfStickersInARow - 1) : 0;
        stickerPackListAdapter.setImageRowSpec(maxNumberOfStickersInARow, minMarginBetweenImages);
    }

    private void initialStickerPackTags() {

        LinearLayout tagListLayout = findViewById(R.id.sticker_pack_tag_list);
        for (StickerPackTag stickerPackTag : StickerPackTagManager.getStickerPackTagList()) {

            // Only tags marked as filter keywords become buttons; all other tags are skipped.
            if (stickerPackTag.isFilterKeyword()) {

                StickerPackTagLayout stickerPackTagLayout = new StickerPackTagLayout(this);
                stickerPackTagLayout.setStickerPackTag(stickerPackTag);
                stickerPackTagLayout.setTagText(StickerPackTagManager.getTagString(stickerPackTag),
                        StickerPackTagManager.isAll(stickerPackTag));
                stickerPackTagLayout.setOnClickListener(v -> filterStickerPacks(stickerPackTagLayout));
                stickerPackTagLayoutList.add(stickerPackTagLayout);
                tagListLayout.addView(stickerPackTagLayout);
            }
        }
    }

    /**
     * Selects the tapped tag alone and shows the packs that carry it, or every pack for "all".
     */
    private void filterStickerPacks(StickerPackTagLayout selectedTagLayout) {

        // Clearing every tag first leaves exactly the tapped one selected.
        for (StickerPackTagLayout stickerPackTagLayout : stickerPackTagLayoutList) {

            stickerPackTagLayout.tagUnSelected();
        }
        selectedTagLayout.tagSelected();

        StickerPackTag stickerPackTag = selectedTagLayout.getStickerPackTag();
        List<StickerPack> filteredStickerPackList = new ArrayList<>();
        for (StickerPack stickerPack : stickerPackList) {

            // The all tag matches every pack. Any other tag keeps only the packs the manager
            // reports as carrying it, in their original order.
            if (StickerPackTagManager.isAll(stickerPackTag) || StickerPackTagManager.containsTag(stickerPack, stickerPackTag)) {

                filteredStickerPackList.add(stickerPack);
            }
        }
        // The adapter gets a fresh list and is then told to redraw all rows.
        stickerPackListAdapter.setStickerPackList(filteredStickerPackList);
        stickerPackListAdapter.notifyDataSetChanged();
    }
}
