// Stand-in for Firebase Realtime Database, whose Android library is not served here and whose server
// can't be had: one in-memory tree for the whole process (see README).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key that sorts after every key given before it. */
    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Returns nothing where the SDK returns a Task; the write is done and listeners queued before
     * this returns.
     */
    public void updateChildren(Map<String, Object> update) {
        database.write(path, update);
    }

    public void removeValue() {
        int slash = path.lastIndexOf('/');
        database.write(slash < 0 ? "" : path.substring(0, slash), Collections.singletonMap(path.substring(slash + 1), null));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database, path, database.get(path));
        database.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }
}
