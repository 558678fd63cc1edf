/*
 * Downloads a sticker pack's zip from a fixed Firebase Storage bucket into a file in internal
 * storage. It reports the outcome through two abstract callbacks that subclasses implement.
 * downloadStickerPackIdentifier maps an identifier to a zip under the melStickers folder. The
 * download routine then retries a failed transfer up to three times before giving up. The
 * constructor's context is used to locate the local target file.
 */
package com.lanmevex.melstickers.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lanmevex.melstickers.helper.StorageHelper;

import java.io.File;
import java.io.IOException;

public abstract class MelFirebaseStorageHelper {

    private static final String TAG = "MelFirestorageHelper";

    private static final String rootPath = "gs://sticker-storage.example";
    private static final String melStickersFolder = "melStickers";

    private Context context;

    protected MelFirebaseStorageHelper(Context context) {
        this.context = context;
    }

    public void downloadStickerPackIdentifier(String stickerPackIdentifier) {
        // The object path is the folder plus "<identifier>.zip". For example, identifier abc
        // becomes melStickers/abc.zip, and the local file is named abc.zip.
        StorageReference stickerPackReference = getMelStickersStorageReference(
                String.format("%s.zip", stickerPackIdentifier)
        );
        downloadStorageReference(stickerPackReference);
    }

    private StorageReference getRootStorageReference() {
        // Each call asks FirebaseStorage for the instance bound to rootPath's bucket rather than
        // the app's default bucket.
        return FirebaseStorage.getInstance(rootPath).getReference();
    }

    private StorageReference getMelStickersRootStorageReference() {
        return getRootStorageReference().child(melStickersFolder);
    }

    private StorageReference getMelStickersStorageReference(String storageReferenceChild) {
        return getMelStickersRootStorageReference().child(storageReferenceChild);
    }

    private void listStorageReference(StorageReference storageReference) {
        storageReference.listAll()
                .addOnSuccessListener((listResult) -> {
                    for (StorageReference prefix : listResult.getPrefixes()) {
                        Log.d(TAG,
                                String.format(
                                        "********** Folder [%s] = %s",
                                        prefix.getName(),
                                        prefix.getPath()
                                )
                        );
                    }

                    for (StorageReference item : listResult.getItems()) {
                        Log.d(TAG,
                                String.format(
                                        "********** File [%s] = %s",
                                        item.getName(),
                                        item.getPath()
                                )
                        );
                    }
                })

                .addOnFailureListener((exception) -> {
                    Log.e(TAG, String.format("********** %s", exception.toString()), exception);
                });
    }

    private void downloadStorageReference(StorageReference storageReference) {
        downloadStorageReference(storageReference, 0);
    }

    /**
     * retryCount counts the retries already made. Failures at 0, 1 and 2 each start another
     * attempt, while a failure at 3 calls downloadFailureCallback, so one pack gets at most four
     * transfers. Each retry resolves the local file again.
     */
    private void downloadStorageReference(StorageReference storageReference, int retryCount) {
        try {
            // The local file is named after the reference's last path segment. If preparing it
            // throws IOException, the failure callback runs at once with no retry.
            File tempFile = StorageHelper.readInternalStorage(context, storageReference.getName());
            Log.d(TAG, String.format("********** start download zip %s", storageReference.getName()));
            storageReference.getFile(tempFile)
                    .addOnSuccessListener((taskSnapshot) -> {
                        Log.d(TAG, String.format("********** end downloaded zip %s", storageReference.getName()));
                        // The success callback receives the same file the transfer wrote into.
                        downloadSuccessCallback(tempFile);
                    })

                    .addOnFailureListener(exception -> {
                        Log.e(TAG, String.format("********** %s", exception.toString()), exception);
                        if (retryCount < 3) {
                            Log.d(TAG, String.format("********** retry(%d) download %s", retryCount + 1, storageReference.getName()));
                            downloadStorageReference(storageReference, retryCount + 1);
                        } else {
                            downloadFailureCallback();
                        }
                    });
        } catch (IOException e) {
            Log.e(TAG, "download failed!", e);
            downloadFailureCallback();
        }
    }

    /**
     * Runs once the download finally succeeds, with the downloaded zip.
     */
    public abstract void downloadSuccessCallback(File file);

    /**
     * Runs when the local file cannot be prepared or after the fourth failed transfer.
     */
    public abstract void downloadFailureCallback();
}
