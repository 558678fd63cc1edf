/*
 * Stand-in for Firebase Storage's list result: the folders and files one level under a reference.
 */
package com.google.firebase.storage;

import java.util.List;

public class ListResult {

    private final List<StorageReference> prefixes;
    private final List<StorageReference> items;

    ListResult(List<StorageReference> prefixes, List<StorageReference> items) {
        this.prefixes = prefixes;
        this.items = items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
