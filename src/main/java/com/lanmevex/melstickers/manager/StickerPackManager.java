package com.lanmevex.melstickers.manager;

import android.content.Context;
import android.util.Log;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.activity.implement.EntryActivity;
import com.lanmevex.melstickers.constants.LaunchStatus;
import com.lanmevex.melstickers.constants.NetworkStatus;
import com.lanmevex.melstickers.constants.StickerConstants;
import com.lanmevex.melstickers.dialog.impl.ConfirmDownloadDialog;
import com.lanmevex.melstickers.dialog.impl.InternetRequiredDialog;
import com.lanmevex.melstickers.firebase.MelFirebaseStorageHelper;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;
import com.lanmevex.melstickers.helper.ContentFileParser;
import com.lanmevex.melstickers.helper.StorageHelper;
import com.lanmevex.melstickers.helper.ZipHelper;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares the pack list in the cloud content JSON with the locally saved "contents.json". It
 * deletes local files of packs the cloud no longer lists and downloads packs that are new or whose
 * image data version changed. Only then does it replace the local file with the cloud's; when a
 * download fails or the user puts them off, the local file only loses the packs it deleted. All
 * state is static and shared by one maintenance run.
 */
public class StickerPackManager {

    private static final String TAG = "StickerPackManager";

    // sticker updated list
    private static List<StickerPack> updatedStickerPackList = new ArrayList<>();
    // downloaded sticker amount
    private static int downloadedAmount = 0;

    // download stickers
    private static MelFirebaseStorageHelper melFirebaseStorageHelper;

    /**
     * import the sticker pack content from cloud and local
     * compare both for checking the sticker update
     *
     * @param entryActivity
     */
    public static void maintainStickers(EntryActivity entryActivity) throws IOException {
        Log.d(TAG, "********** maintainStickers()");
        // cloud sticker pack
        List<StickerPack> cloudStickerPackList = importCloudStickerPackList(entryActivity);

        // local sticker pack
        List<StickerPack> localStickerPackList = importLocalStickerPackList(entryActivity);

        // local sticker pack house keep
        housekeepDeletedStickers(entryActivity, cloudStickerPackList, localStickerPackList);

        // build the update sticker pack list
        initialMelFirebaseStorageHelper(entryActivity);
        // Clears the previous run's count and list before rebuilding, so downloadedAmount and the
        // list size agree for the completion check in downloadSuccessCallback.
        addUpdatedStickerPackList(cloudStickerPackList, localStickerPackList);

        Log.d(TAG, String.format("********** updatedStickerPackList.size() = %d", updatedStickerPackList.size()));

        // When nothing changed, contents.json is still rewritten from the cloud copy. Edits that
        // touch neither the identifier nor the image data version still reach local storage this
        // way.
        if (updatedStickerPackList.size() > 0) {
            NetworkStatus networkStatus = NetworkStatus.checkNetworkStatus(entryActivity);
            // On Wi-Fi, downloads start without asking. With no network, a dialog is shown and
            // maintenance does not complete here. Any other connection asks the user first and
            // passes along the same static list.
            if (NetworkStatus.isWIFI(networkStatus)) {
                // download sticker updated
                downloadUpdatedStickers(entryActivity, updatedStickerPackList);
            } else if (NetworkStatus.isNONE(networkStatus)) {
                InternetRequiredDialog internetRequiredDialog = new InternetRequiredDialog(entryActivity);
                internetRequiredDialog.show(entryActivity.getSupportFragmentManager(), "internetRequiredDialog");
            } else {
                ConfirmDownloadDialog confirmDownloadDialog = new ConfirmDownloadDialog(entryActivity, updatedStickerPackList);
                confirmDownloadDialog.show(entryActivity.getSupportFragmentManager(), "confirmDownloadDialog");
            }
        } else {
            // no needs to download any sticker
            maintainCompleted(entryActivity, true);
        }
    }

    private static List<StickerPack> importCloudStickerPackList(Context context) throws IOException {
        InputStream contentInputStream = getNewContentJsonInputStream(context);
        List<StickerPack> cloudStickerPackList = ContentFileParser.parseStickerPacks(contentInputStream);

        contentInputStream.close();

        return cloudStickerPackList;
    }

    /**
     * Returns null, not an empty list, when contents.json does not exist yet. Callers treat null
     * as nothing installed, so every cloud pack is then downloaded.
     */
    private static List<StickerPack> importLocalStickerPackList(Context context) throws IOException {
        List<StickerPack> localStickerPackList = null;

        File contentFile = readContentJson(context);

        if (contentFile.exists()) {
            InputStream inputStream = new FileInputStream(contentFile);
            try {
                localStickerPackList = ContentFileParser.parseStickerPacks(inputStream);
            } finally {
                inputStream.close();
            }
        }

        return localStickerPackList;
    }

    /**
     * A local pack whose identifier is absent from the cloud list has its tray and sticker images
     * deleted. contents.json is not touched here; maintainCompleted overwrites it later.
     */
    private static void housekeepDeletedStickers(Context context, List<StickerPack> cloudStickerPackList, List<StickerPack> localStickerPackList) {
        if (localStickerPackList == null) {
            return;
        }

        for (StickerPack localStickerPack : localStickerPackList) {
            boolean deleteFlag = true;

            // check the sticker pack is deleted or not
            for (StickerPack cloudStickerPack : cloudStickerPackList) {
                if (isSameStickerPack(localStickerPack, cloudStickerPack)) {
                    // same pack, not delete
                    deleteFlag = false;
                    break;
                }
            }

            if (deleteFlag) {
                // delete sticker pack from local storage
                Log.d(TAG, String.format("********** Delete local sticker pack : %s", localStickerPack.getPackName()));

                // An IOException stops deleting the rest of this pack's images only. The outer
                // loop still handles the remaining packs.
                try {
                    // delete sticker pack tray
                    File trayImageFile = StorageHelper.readInternalStorage(context, localStickerPack.getTrayImageFile());
                    boolean deleted = StorageHelper.deleteFile(trayImageFile);
                    Log.d(TAG, String.format("********** Delete sticker tray : %s - %s", localStickerPack.getTrayImageFile(), deleted));

                    // delete sticker pack image
                    List<Sticker> stickerList = localStickerPack.getStickers();
                    for (Sticker sticker : stickerList) {
                        File stickerImageFile = StorageHelper.readInternalStorage(context, sticker.getImageFileName());
                        deleted = StorageHelper.deleteFile(stickerImageFile);
                        Log.d(TAG, String.format("********** Delete sticker image : %s - %s", sticker.getImageFileName(), deleted));
                    }
                } catch (IOException e) {
                    Log.e(TAG, String.format("********** Delete local sticker pack : %s failed!", localStickerPack.getPackName()), e);
                }
            }
        }
    }

    /**
     * Must run before a new list is built and after all downloads finish. Otherwise a stale count
     * could never equal the new list size.
     */
    private static void resetStickerPackagesDownloader() {
        downloadedAmount = 0;
        updatedStickerPackList.clear();
    }

    private static void initialMelFirebaseStorageHelper(EntryActivity entryActivity) {
        // A new helper with an empty zip list is created for each run, so zips from an earlier run
        // are never unzipped again.
        melFirebaseStorageHelper = new MelFirebaseStorageHelper(entryActivity) {
            // download success zip file list
            List<File> zipFileList = new ArrayList<>();
            // set by the first failed download of the run
            boolean downloadFailed = false;

            @Override
            public void downloadSuccessCallback(File zipFile) {
                zipFileList.add(zipFile);

                // add downloaded amount
                downloadedAmount++;
                changeEntryActivityScrollingTextMessage(entryActivity);

                Log.d(TAG, String.format("********** downloadedAmount = %d", downloadedAmount));

                // Completion is detected by count only. With 3 packs, the third success triggers
                // unzipping, so nothing is extracted until every zip is present. After any failure
                // this block is not reached in that run.
                if (downloadedAmount == updatedStickerPackList.size()) {
                    // all download success
                    this.unzipStickerPackages();

                    // Zips are deleted only after all of them have been extracted.
                    this.housekeepStickerPackages();

                    resetStickerPackagesDownloader();

                    maintainCompleted(entryActivity, true);
                }
            }

            @Override
            public void downloadFailureCallback() {
                // Only the first failure of a run goes on, so the prompt or the next stages come once.
                if (downloadFailed) {
                    return;
                }
                downloadFailed = true;

                // download fail
                this.housekeepStickerPackages();

                File contentJsonFile = null;
                try {
                    contentJsonFile = readContentJson(entryActivity);
                } catch (IOException e) {
                    Log.e(TAG, "********** read contentJson file failed!", e);
                }

                // If contents.json exists, startup continues with the installed packs and the file
                // is not replaced by the cloud copy (false). The next launch then sees the same
                // version mismatch and downloads again.
                if (contentJsonFile == null || !contentJsonFile.exists()) {
                    // show internet required dialog
                    InternetRequiredDialog internetRequiredDialog = new InternetRequiredDialog(entryActivity);
                    internetRequiredDialog.show(entryActivity.getSupportFragmentManager(), "internetRequiredDialog");
                } else {
                    maintainCompleted(entryActivity, false);
                }

            }

            private void unzipStickerPackages() {
                // unzip
                for (File zipFile : zipFileList) {
                    Log.d(TAG, String.format("********** unzip zipFile = %s", zipFile.getName()));
                    ZipHelper.unzipStickerPackage(entryActivity, zipFile);
                }
            }

            private void housekeepStickerPackages() {
                // house keep
                for (File zipFile : zipFileList) {
                    Log.d(TAG, String.format("********** housekeep zipFile = %s", zipFile.getName()));
                    StorageHelper.deleteFile(zipFile);
                }
            }
        };
    }

    private static void addUpdatedStickerPackList(List<StickerPack> cloudStickerPackList, List<StickerPack> localStickerPackList) {
        resetStickerPackagesDownloader();

        for (StickerPack cloudStickerPack : cloudStickerPackList) {
            boolean addFlag = true;

            // check the sticker is updated or not
            if (localStickerPackList != null) {
                for (StickerPack localStickerPack : localStickerPackList) {
                    // A cloud pack is skipped only when a local pack has the same identifier and
                    // the same image data version. Example: local "a" at v1 and cloud "a" at v2
                    // means "a" is downloaded.
                    if (isSameStickerPack(localStickerPack, cloudStickerPack) && isSameDataVersion(localStickerPack, cloudStickerPack)) {
                        addFlag = false;
                        break;
                    }
                }
            }

            if (addFlag) {
                updatedStickerPackList.add(cloudStickerPack);
            }
        }
    }

    /**
     * Only starts the requests; completion arrives through the helper's callbacks.
     * maintainStickers must have created the helper first. The message shows "( 0 / n )" until the
     * first success.
     */
    public static void downloadUpdatedStickers(EntryActivity entryActivity, List<StickerPack> list) {
        for (StickerPack stickerPack : list) {
            melFirebaseStorageHelper.downloadStickerPackIdentifier(stickerPack.getIdentifier());
            changeEntryActivityScrollingTextMessage(entryActivity);
        }
    }

    private static void changeEntryActivityScrollingTextMessage(EntryActivity entryActivity) {
        // Progress is the current count over the list size, so 2 of 5 done shows "( 2 / 5 )".
        entryActivity.updateLaunchStatus(LaunchStatus.calculateMaintainStickersSubProgress(downloadedAmount, updatedStickerPackList.size()));
        entryActivity.changeScrollingTextMessage(String.format("%s\n( %d / %d )",
                entryActivity.getResources().getString(R.string.entry_downloading_message),
                downloadedAmount,
                updatedStickerPackList.size()));
    }

    /**
     * Passing true stores the cloud JSON as the new local baseline. This must only happen once all
     * updated packs are on disk, or later comparisons would treat missing packs as current. With
     * false the local file stays, less the packs whose images housekeepDeletedStickers deleted.
     */
    public static void maintainCompleted(EntryActivity entryActivity, boolean writeContentJson) {
        if (writeContentJson) {
            writeContentJson(entryActivity);
        } else {
            removeDeletedStickerPacks(entryActivity);
        }
        entryActivity.initialStickerContentProviderMatcher();
    }

    public static File readContentJson(Context context) throws IOException {
        return StorageHelper.readExternalStorage(context, StickerConstants.CONTENT_FILE_NAME);
    }

    /**
     * An IOException is only logged, and startup goes on with the old file.
     */
    private static void writeContentJson(Context context) {
        try {
            File stickerPacksFile = readContentJson(context);

            InputStream inputStream = getNewContentJsonInputStream(context);
            StorageHelper.writeFile(inputStream, stickerPacksFile);

            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, String.format("********** %s", e.toString()), e);
        }
    }

    /**
     * Takes out of contents.json the packs that the cloud list no longer has.
     */
    private static void removeDeletedStickerPacks(Context context) {
        try (InputStream inputStream = new FileInputStream(readContentJson(context))) {
            List<StickerPack> cloudStickerPackList = importCloudStickerPackList(context);
            JSONObject contentJson = new JSONObject(new String(StorageHelper.readBytes(inputStream), StandardCharsets.UTF_8));
            JSONArray stickerPacks = contentJson.getJSONArray("sticker_packs");
            for (int i = stickerPacks.length() - 1; i >= 0; i--) {
                boolean deleteFlag = true;
                for (StickerPack cloudStickerPack : cloudStickerPackList) {
                    if (cloudStickerPack.getIdentifier().equals(stickerPacks.getJSONObject(i).optString("identifier"))) {
                        deleteFlag = false;
                        break;
                    }
                }
                if (deleteFlag) {
                    stickerPacks.remove(i);
                }
            }
            StorageHelper.writeFile(new ByteArrayInputStream(contentJson.toString().getBytes(StandardCharsets.UTF_8)), readContentJson(context));
        } catch (IOException | JSONException e) {
            Log.e(TAG, String.format("********** %s", e.toString()), e);
        }
    }

    private static InputStream getNewContentJsonInputStream(Context context) throws IOException {
        String contentJson = MelFirestoreHelper.getContentJson();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return new ByteArrayInputStream(contentJson.getBytes());
    }

    /**
     * A pack's identity is its identifier alone; other fields may change without making it a
     * different pack.
     */
    private static boolean isSameStickerPack(StickerPack stickerPack1, StickerPack stickerPack2) {
        return stickerPack1.getIdentifier().equals(stickerPack2.getIdentifier());
    }

    private static boolean isSameDataVersion(StickerPack stickerPack1, StickerPack stickerPack2) {
        return stickerPack1.getImageDataVersion().equals(stickerPack2.getImageDataVersion());
    }
}
