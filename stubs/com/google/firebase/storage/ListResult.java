// Stand-in for Firebase Storage's ListResult: one page of the files that StorageReference.list found.
package com.google.firebase.storage;

import java.util.List;

/**
 * Has no getPrefixes, which Firebase's ListResult offers for subfolders.
 */
public class ListResult {

    private final List<StorageReference> items;
    private final String pageToken;

    ListResult(List<StorageReference> items, String pageToken) {
        this.items = items;
        this.pageToken = pageToken;
    }

    public List<StorageReference> getItems() {
        return items;
    }

    /** The token of the next page, or null when no more files remain. */
    public String getPageToken() {
        return pageToken;
    }
}
