/*
 * Builds the pack list on a background thread and hands either an error message or the list to
 * EntryActivity on the main thread. The result Pair carries the error in its first element and the
 * list in its second. Both steps hold the activity only weakly, so a screen destroyed in the
 * meantime is not kept alive and receives nothing.
 */
package com.lanmevex.melstickers.task;

import android.os.AsyncTask;
import android.util.Pair;

import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.helper.StickerPackLoader;
import com.lanmevex.melstickers.helper.StickerPackValidator;
import com.lanmevex.melstickers.helper.WhitelistCheck;
import com.lanmevex.melstickers.model.StickerPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Off the main thread: loads the packs through the content provider, validates each one and notes
 * whether WhatsApp already has it. Back on the main thread it hands the list, or the error, to the
 * entry screen.
 */
public class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

    private final WeakReference<EntryActivity> entryActivityReference;

    public LoadListAsyncTask(EntryActivity entryActivity) {
        this.entryActivityReference = new WeakReference<>(entryActivity);
    }

    @Override
    protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
        EntryActivity entryActivity = entryActivityReference.get();
        if (entryActivity == null) {
            return new Pair<>("the entry screen is gone", null);
        }
        try {
            ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(entryActivity);
            // An empty list is reported as an error instead of being delivered.
            if (stickerPackList.isEmpty()) {
                return new Pair<>("could not find any packs", null);
            }
            for (StickerPack stickerPack : stickerPackList) {
                // Validation runs before the WhatsApp query for each pack. If it throws for any
                // pack, the catch below reports that message and no list is delivered, not even
                // the packs that passed. The query then asks one app, or both, for each pack.
                StickerPackValidator.verifyStickerPackValidity(entryActivity, stickerPack);
                stickerPack.setIsWhitelisted(WhitelistCheck.isWhitelisted(entryActivity, stickerPack.getIdentifier()));
            }
            return new Pair<>(null, stickerPackList);
        } catch (Exception e) {
            return new Pair<>(e.getMessage(), null);
        }
    }

    @Override
    protected void onPostExecute(Pair<String, ArrayList<StickerPack>> result) {
        EntryActivity entryActivity = entryActivityReference.get();
        // The activity may have been destroyed while the background work ran.
        if (entryActivity == null) {
            return;
        }
        if (result.first != null) {
            entryActivity.showErrorMessage(result.first);
        } else {
            entryActivity.updateSkuDetailsMap(result.second);
        }
    }
}
