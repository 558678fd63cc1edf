/*
 * Stand-in for Cloud Firestore's document snapshot: the fields of a JSON document, whole numbers as Long
 * as Firestore gives them; a missing file is a document that does not exist.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class DocumentSnapshot {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Map<String, Object> data;

    DocumentSnapshot(File documentFile) throws IOException {
        if (documentFile.exists()) {
            try (Reader reader = Files.newBufferedReader(documentFile.toPath(), StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {
                }.getType());
            }
        }
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
