/*
 * Builds paths in app storage and copies streams into files or byte arrays. The two read methods
 * only build a File under the internal files folder or the external app folder and never open it,
 * so callers write through writeFile or read it themselves. writeFile and readBytes share one copy
 * loop that runs until the input ends and leaves the input stream open for the caller.
 */
package com.lanmevex.melstickers.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: sticker images and downloaded zips in internal storage, contents.json in the
 * external files folder.
 */
public class StorageHelper {

    public static File readInternalStorage(Context context, String fileName) throws IOException {
        return new File(context.getFilesDir(), fileName);
    }

    public static File readExternalStorage(Context context, String fileName) throws IOException {
        File folder = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not mounted, so this becomes an
        // IOException instead of a File built from the name alone as a relative path.
        if (folder == null) {
            throw new IOException("external storage is not available");
        }
        return new File(folder, fileName);
    }

    public static boolean deleteFile(File file) {
        // Returns false rather than throwing when the file is absent or cannot be removed.
        return file.delete();
    }

    public static void writeFile(InputStream inputStream, File file) throws IOException {
        // Try-with-resources closes only the output, so a caller such as a zip stream can go on
        // reading later entries from the same input.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            copy(inputStream, outputStream);
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 8 KB chunks; read returns -1 only at end of stream, and write uses the count
        // actually read because the last chunk is usually shorter than the buffer.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }
}
