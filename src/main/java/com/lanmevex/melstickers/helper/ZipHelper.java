package com.lanmevex.melstickers.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts the files of a sticker pack zip into internal storage under their own names, where the content
 * provider serves them.
 */
public class ZipHelper {

    private static final String TAG = "ZipHelper";

    public static void unzipStickerPackage(Context context, File zipFile) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    File file = StorageHelper.readInternalStorage(context, new File(zipEntry.getName()).getName());
                    StorageHelper.writeFile(zipInputStream, file);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.format("********** unzip %s failed!", zipFile.getName()), e);
        }
    }
}
