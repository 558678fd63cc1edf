/*
 * Sets up the app process by starting the Fresco image pipeline and then the Firestore data fetch.
 */
package com.lanmevex.melstickers.application;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanmevex.melstickers.firebase.MelFirestoreHelper;

public class StickerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any drawee view is inflated.
        Fresco.initialize(this);
        // Fetched once a process; EntryActivity waits for it.
        MelFirestoreHelper.renewFirestoreData();
    }
}
