/*
 * Part of the stand-ins under stubs/ (not the product's code): the folder that plays the cloud for the
 * Firestore, Storage and Play Billing stand-ins, set by the system property "melstickers.cloud"
 * (default stubs/cloud), and the worker threads their tasks complete on, off the main thread as on a phone.
 */
package stubs;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class StubCloud {

    public static final String FOLDER_PROPERTY = "melstickers.cloud";

    public static final Executor WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stub-cloud");
        thread.setDaemon(true);
        return thread;
    });

    private StubCloud() {
    }

    public static File folder(String... path) {
        File file = new File(System.getProperty(FOLDER_PROPERTY, "stubs/cloud"));
        for (String part : path) {
            file = new File(file, part);
        }
        return file;
    }
}
