/*
 * Stand-in for Cloud Firestore's document reference: get() reads <collection>/<document>.json of the
 * stand-in cloud on a worker thread and completes a real Task, whose listeners run on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

import stubs.StubCloud;

public class DocumentReference {

    private final File documentFile;

    DocumentReference(String collectionPath, String documentPath) {
        this.documentFile = StubCloud.folder("firestore", collectionPath, documentPath + ".json");
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(StubCloud.WORKER, () -> new DocumentSnapshot(documentFile));
    }
}
