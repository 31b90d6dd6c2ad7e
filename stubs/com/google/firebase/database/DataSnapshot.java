// Stand-in for Firebase Realtime Database, whose Android library is not served here and whose server
// can't be had: one in-memory tree for the whole process (see README).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at one place, as it was when the snapshot was taken. */
public class DataSnapshot {
    private final FirebaseDatabase database;
    private final String path;
    private final Object value;

    DataSnapshot(FirebaseDatabase database, String path, Object value) {
        this.database = database;
        this.path = path;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A leaf's value, a Map of the children, or null where nothing is. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String name) {
        Object childValue = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        return new DataSnapshot(database, FirebaseDatabase.join(path, name), childValue);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        // Keys sort as plain strings, so "10" comes before "9"; Firebase puts integer keys first,
        // in numeric order.
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object name : ((Map<?, ?>) value).keySet()) children.add(child((String) name));
        }
        return children;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
