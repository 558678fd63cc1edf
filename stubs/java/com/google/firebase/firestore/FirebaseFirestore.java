/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served): documents are JSON
 * files in the stand-in cloud folder, firestore/<collection>/<document>.json (see stubs.StubCloud).
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
