// Stand-in for Firebase Storage, which no registry serves: a local folder is the bucket, named by
// the system property firebase.storage.root (default: storage under the working directory).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    /**
     * Builds a new instance on each call; Firebase returns one shared instance per app.
     */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("firebase.storage.root", "storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
