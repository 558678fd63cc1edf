/*
 * Caches the fields of one Firestore document in a static map and offers typed reads of them, such
 * as the published Android version code and a content JSON string. renewFirestoreData fetches the
 * document asynchronously. When the fetch ends in any way, it sets a flag that callers can poll.
 * Until a fetch succeeds, every read returns null. The map and flag are static, so all callers in
 * the process share them.
 */
package com.lanmevex.melstickers.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanmevex.melstickers.BuildConfig;
import com.lanmevex.melstickers.constants.FirestoreKey;

import java.util.Map;

public class MelFirestoreHelper {

    private static final String TAG = "MelFirestoreHelper";

    private static final String FIRESTORE_COLLECTION = "melstickers";
    private static final String FIRESTORE_DOCUMENT = "k6ZRszA8tWivfoPTq9uU";

    /**
     * Null until the first successful fetch. A failed fetch or a missing document leaves the
     * previous map in place.
     */
    private static Map<String, Object> firestoreDataMap;

    /**
     * Set to true when a fetch finishes, whether or not it succeeded, and never reset to false. It
     * only shows that at least one fetch has ended.
     */
    private static boolean renewComplete = false;

    public static Object getFirestoreData(FirestoreKey firestoreKey) {
        if (firestoreDataMap != null) {
            // A key that is absent from the document also yields null.
            return firestoreDataMap.get(firestoreKey.getKeyName());
        } else {
            return null;
        }
    }

    public static boolean isRenewComplete() {
        return renewComplete;
    }

    public static void renewFirestoreData() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection(FIRESTORE_COLLECTION).document(FIRESTORE_DOCUMENT).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {
                                firestoreDataMap = documentSnapshot.getData();
                            } else {
                                Log.d(TAG, "********** Retrieve Firestore data failed : No such document");
                            }
                        } else {
                            Log.e(TAG, "********** Retrieve Firestore data failed : Exception", task.getException());
                        }
                        // Reached alike on success, on a missing document and on an error.
                        renewComplete = true;
                    }
                });
    }

    public static Long getFirestoreVersionCode() {
        // The stored value must be a Long or absent for this cast. Firestore returns whole numbers
        // as Long.
        return (Long) MelFirestoreHelper.getFirestoreData(FirestoreKey.ANDROID_VERSION_CODE);
    }

    public static boolean haveUpdatedVersionCode() {
        Long firestoreVersionCode = MelFirestoreHelper.getFirestoreVersionCode();
        // For example, a remote code of 12 against a build code of 11 gives true, while a remote
        // code of 11 gives false.
        boolean haveUpdatedVersionCode = false;

        Log.d(TAG,
                String.format(
                        "********** firestoreVersionCode = %s",
                        firestoreVersionCode
                )
        );
        if (firestoreVersionCode != null) {
            Log.d(TAG,
                    String.format(
                            "********** versionCode = %d",
                            BuildConfig.VERSION_CODE
                    )
            );
            // Any remote code above this build's version code counts as newer; an equal code or a
            // null value does not.
            if (firestoreVersionCode > BuildConfig.VERSION_CODE) {
                haveUpdatedVersionCode = true;
            }
        }

        Log.d(TAG,
                String.format(
                        "********** haveUpdatedVersionCode = %s",
                        haveUpdatedVersionCode
                )
        );
        return haveUpdatedVersionCode;
    }

    public static String getContentJson() {
        return (String) MelFirestoreHelper.getFirestoreData(FirestoreKey.CONTENT_JSON);
    }

}
