/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): the bucket
 * gs://<bucket> is the folder storage/<bucket> of the stand-in cloud (see stubs.StubCloud).
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

import stubs.StubCloud;

public class FirebaseStorage {

    private final File bucketFolder;

    private FirebaseStorage(File bucketFolder) {
        this.bucketFolder = bucketFolder;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(StubCloud.folder("storage", Uri.parse(url).getAuthority()));
    }

    public StorageReference getReference() {
        return new StorageReference(bucketFolder, "");
    }
}
