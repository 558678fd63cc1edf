package com.lanmevex.melstickers.activity.implement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.constants.LaunchStatus;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.contentprovider.StickerContentProvider;
import com.lanmevex.melstickers.dialog.impl.AppUpdateRequiredDialog;
import com.lanmevex.melstickers.dialog.impl.InternetRequiredDialog;
import com.lanmevex.melstickers.dialog.impl.ValidationFailedDialog;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;
import com.lanmevex.melstickers.helper.ScrollingTextHelper;
import com.lanmevex.melstickers.helper.SeekBarHelper;
import com.lanmevex.melstickers.manager.BillingManager;
import com.lanmevex.melstickers.manager.ProductManager;
import com.lanmevex.melstickers.manager.StickerPackManager;
import com.lanmevex.melstickers.model.StickerPack;
import com.lanmevex.melstickers.task.LoadListAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Splash screen that drives the launch sequence: wait for remote data, check the version, maintain
 * stickers, build the provider matcher, validate packs, load billing details, then hand off to the
 * list or details screen. Each stage reports the previous stage's FINISH and the next stage's
 * BEGIN to the progress bar.
 */
public class EntryActivity extends AppCompatActivity {

    private static final String TAG = "EntryActivity";

    private ImageView   logoImageView;

    private LoadListAsyncTask loadListAsyncTask;

    private Handler checkRenewProgressHandler;

    private ArrayList<StickerPack> stickerPackList;
    /**
     * Static so it outlives activity instances; setStickerContentProvider sets it at most once.
     */
    private static StickerContentProvider stickerContentProvider;

    private ScrollingTextHelper scrollingTextHelper;
    private SeekBarHelper seekBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The launch starts over on each create and shows its prompts again, so the ones Android has
        // made again from the last screen go.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {

            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }

        setContentView(R.layout.activity_entry);

        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();
        }

        logoImageView = findViewById(R.id.entry_activity_logo);

        initialScrollingTextHelper();
        initialSeekBarHelper();

        // Created on the main thread, so the polling callbacks below run on the UI thread.
        checkRenewProgressHandler = new Handler();
        checkMelFirestoreHelperRenewProgress();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (scrollingTextHelper != null) {

            scrollingTextHelper.stopScrollMessage();
        }

        // Stops waiting for the remote data, so no check reaches a destroyed activity.
        if (checkRenewProgressHandler != null) {

            checkRenewProgressHandler.removeCallbacksAndMessages(null);
        }

        // Cancelling with interrupt lets a running task stop and keeps onPostExecute from reaching
        // a destroyed activity.
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {

            loadListAsyncTask.cancel(true);
        }
    }

    private void initialScrollingTextHelper() {

        // Scrolling messages (status information)
        scrollingTextHelper = new ScrollingTextHelper(findViewById(R.id.entry_activity_message),
                getResources().getStringArray(R.array.entry_scrolling_messages),
                getResources().getString(R.string.entry_loading_message));
        scrollingTextHelper.startScrollMessage();
    }

    private void initialSeekBarHelper() {

        // Progress seek bar
        seekBarHelper = new SeekBarHelper(findViewById(R.id.entry_activity_seek_bar));
        updateLaunchStatus(LaunchStatus.GET_FIRESTORE_DATA_BEGIN);
    }

    private void updateLaunchStatus(LaunchStatus launchStatus) {

        // %d requires getProgress to return an integral type; any other type makes format throw at
        // runtime.
        Log.d(TAG, String.format("********** LaunchStatus = %d percent [%s]",
                launchStatus.getProgress(), launchStatus.name()));
        seekBarHelper.setProgress(launchStatus.getProgress());
    }

    public void updateLaunchStatus(int progress) {

        Log.d(TAG, String.format("********** LaunchStatus = %d percent", progress));
        seekBarHelper.setProgress(progress);
    }

    public void changeScrollingTextMessage(String message) {

        if (scrollingTextHelper != null) {

            scrollingTextHelper.setSubScrollingMessage(message);
        }
    }

    private void checkMelFirestoreHelperRenewProgress() {

        Log.d(TAG, "********** checkMelFirestoreHelperRenewProgress()");
        // Re-checks every 500 ms until renewal completes, with no limit on how long it waits.
        if (MelFirestoreHelper.isRenewComplete()) {

            checkRenewProgressHandler = null;
            checkUpdateRequired();

        } else {

            checkRenewProgressHandler.postDelayed(this::checkMelFirestoreHelperRenewProgress,
                    500);
        }
    }

    private void checkUpdateRequired() {

        Log.d(TAG, "********** checkUpdateRequired()");
        updateLaunchStatus(LaunchStatus.GET_FIRESTORE_DATA_FINISH);
        // Order matters: a newer required version takes precedence. Only after that is a null
        // version code read as a failed fetch and the internet dialog shown.
        if (MelFirestoreHelper.haveUpdatedVersionCode()) {

            AppUpdateRequiredDialog appUpdateRequiredDialog = new AppUpdateRequiredDialog(this);
            appUpdateRequiredDialog.show(getSupportFragmentManager(), "updateRequiredDialog");

        } else if (MelFirestoreHelper.getFirestoreVersionCode() == null) {

            InternetRequiredDialog internetRequiredDialog = new InternetRequiredDialog(this);
            internetRequiredDialog.show(getSupportFragmentManager(), "internetRequiredDialog");

        } else {

            try {

                updateLaunchStatus(LaunchStatus.MAINTAIN_STICKERS_BEGIN);
                StickerPackManager.maintainStickers(this);

            } catch (IOException e) {

                // No further stage is started from here; the error prompt tells the user.
                Log.e(TAG, String.format("********** %s", e.toString()), e);
                showErrorMessage(e.toString());
            }
        }
    }

    public static void setStickerContentProvider(StickerContentProvider contentProvider) {

        // The first non-null provider wins and later calls are ignored. A null argument leaves the
        // slot open for the next call.
        if (stickerContentProvider == null) {

            stickerContentProvider = contentProvider;
        }
    }

    public void initialStickerContentProviderMatcher() {

        changeScrollingTextMessage(getResources().getString(R.string.entry_launching_message));
        updateLaunchStatus(LaunchStatus.MAINTAIN_STICKERS_FINISH);

        // Without a registered provider, no further stage starts from here and progress stays at
        // MAINTAIN_STICKERS_FINISH.
        if (stickerContentProvider != null) {

            updateLaunchStatus(LaunchStatus.INITIAL_MATCHER_BEGIN);
            stickerContentProvider.initialMatcher(this);
        }
    }

    public void executeLoadListAsyncTask() {

        Log.d(TAG, "********** executeLoadListAsyncTask()");
        updateLaunchStatus(LaunchStatus.INITIAL_MATCHER_FINISH);
        updateLaunchStatus(LaunchStatus.STICKERS_VALIDATION_BEGIN);

        loadListAsyncTask = new LoadListAsyncTask(this);
        loadListAsyncTask.execute();
    }

    public void updateSkuDetailsMap(ArrayList<StickerPack> stickerPackList) {

        updateLaunchStatus(LaunchStatus.STICKERS_VALIDATION_FINISH);
        updateLaunchStatus(LaunchStatus.GET_SKU_DATA_BEGIN);

        this.stickerPackList = stickerPackList;
        ProductManager.initialiseSkuMap(stickerPackList);
        BillingManager billingManager = new BillingManager(this, this);
        billingManager.startConnection(BillingManager.END_CONNECT_AFTER_QUERY_SKU);
    }

    public void showStickerPack() {

        updateLaunchStatus(LaunchStatus.GET_SKU_DATA_FINISH);
        scrollingTextHelper.stopScrollMessage();

        // Multiple Sticker Packs will be available to user or only one?
        if (stickerPackList.size() > 1) {

            showStickerPackList();

        } else {

            showStickerPackDetails();
        }
    }

    private void showStickerPackList() {

        Intent intent = new Intent(EntryActivity.this,
                StickerPackListActivity.class);
        intent.putParcelableArrayListExtra(StickerConstants.EXTRA_STICKER_PACK_LIST_DATA, stickerPackList);
        startActivity(intent);
        finish();
        // Zero-duration transition, called right after finish so the hand-off from the splash is
        // not animated.
        overridePendingTransition(0,0);
    }

    private void showStickerPackDetails() {

        Intent intent = new Intent(EntryActivity.this,
                StickerPackDetailsActivity.class);
        // This screen finishes below, so the details screen is told not to show an up button.
        intent.putExtra(StickerConstants.EXTRA_SHOW_UP_BUTTON, false);
        intent.putExtra(StickerConstants.EXTRA_STICKER_PACK_DATA, stickerPackList.get(0));
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    public void showErrorMessage(String error) {

        Log.e(TAG, "error fetching sticker packs, " + error);
        ValidationFailedDialog validationFailedDialog = new ValidationFailedDialog(this);
        validationFailedDialog.show(getSupportFragmentManager(), "validationFailedDialog");
    }
}
