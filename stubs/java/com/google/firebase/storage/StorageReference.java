/*
 * Stand-in for Firebase Storage's reference: an object is a file under the bucket's folder. getFile copies
 * it to the given file on a worker thread; a missing object fails through the failure listener.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubs.StubCloud;

public class StorageReference {

    private final File bucketFolder;
    private final String path;

    StorageReference(File bucketFolder, String path) {
        this.bucketFolder = bucketFolder;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucketFolder, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Unlike Firebase, whose getFile returns a FileDownloadTask that resolves to a TaskSnapshot,
     * this stub returns a plain Task that resolves to the destination file copied from the bucket
     * folder.
     */
    public Task<File> getFile(File destinationFile) {
        return Tasks.call(StubCloud.WORKER, () -> {
            Files.copy(new File(bucketFolder, path).toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return destinationFile;
        });
    }

    public Task<ListResult> listAll() {
        return Tasks.call(StubCloud.WORKER, () -> {
            List<StorageReference> prefixes = new ArrayList<>();
            List<StorageReference> items = new ArrayList<>();
            File[] files = new File(bucketFolder, path).listFiles();
            for (File file : files != null ? files : new File[0]) {
                (file.isDirectory() ? prefixes : items).add(child(file.getName()));
            }
            return new ListResult(prefixes, items);
        });
    }
}
