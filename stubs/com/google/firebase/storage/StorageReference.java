// Stand-in for Firebase Storage's StorageReference: a path in the local folder that serves as the
// bucket. Its answers are real play-services Tasks, so listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final File bucket;
    /** Path from the bucket's root without leading or trailing slashes; "" for the root. */
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(bucket, joined);
    }

    public String getPath() {
        return "/" + path;
    }

    public Task<ListResult> list(int maxResults) {
        return list(maxResults, null);
    }

    /** The files directly under this path, sorted by name, after the page token if there is one. */
    public Task<ListResult> list(int maxResults, String pageToken) {
        // Does not check that maxResults is from 1 to 1000, which Firebase enforces; subfolders
        // are dropped here rather than returned as prefixes.
        String[] names = new File(bucket, path).list((dir, name) -> new File(dir, name).isFile());
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        int i = 0;
        while (i < names.length && pageToken != null && names[i].compareTo(pageToken) <= 0) {
            i++;
        }
        List<StorageReference> items = new ArrayList<>();
        for (; i < names.length && items.size() < maxResults; i++) {
            items.add(child(names[i]));
        }
        String nextPageToken = i < names.length ? names[i - 1] : null;
        return Tasks.forResult(new ListResult(items, nextPageToken));
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(bucket, path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        // Gives a file Uri, where Firebase gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }
}
