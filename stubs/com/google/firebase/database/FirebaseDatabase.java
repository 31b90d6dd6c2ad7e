// Stand-in for Firebase Realtime Database, whose Android library is not served here and whose server
// can't be had: one in-memory tree for the whole process (see README).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values are kept as the Java objects they were given, so an Integer reads back as an Integer;
 * Firebase instead gives whole numbers back as Long.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The data: a node is a value or a TreeMap of its children; an absent node is null. */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> childListeners = new ArrayList<>(); // {path, ChildEventListener}
    private long lastPushId;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String name : split(path)) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(name);
        }
        return copy(node);
    }

    synchronized String newPushKey() {
        // Each key here is a dash and 19 decimal digits: the clock's milliseconds times 1000, or
        // one past the last key if that is larger. Firebase's push keys instead mix letters,
        // digits and random characters.
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-%019d", lastPushId);
    }

    /** Writes every value (null removes) at once, then tells each child listener once about what changed. */
    synchronized void write(String path, Map<String, Object> values) {
        List<Object> before = new ArrayList<>();
        for (Object[] listener : childListeners) before.add(get((String) listener[0]));
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            set(join(path, entry.getKey()), copy(entry.getValue()));
        }
        for (int i = 0; i < before.size(); i++) {
            String listened = (String) childListeners.get(i)[0];
            reportChanges(listened, asMap(before.get(i)), asMap(get(listened)), (ChildEventListener) childListeners.get(i)[1]);
        }
    }

    synchronized void addChildListener(String path, ChildEventListener listener) {
        childListeners.add(new Object[]{path, listener});
        reportChanges(path, new TreeMap<>(), asMap(get(path)), listener);
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        childListeners.removeIf(entry -> entry[1] == listener);
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void reportChanges(String path, TreeMap<String, Object> before, TreeMap<String, Object> after, ChildEventListener listener) {
        String previous = null;
        for (Map.Entry<String, Object> child : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(this, join(path, child.getKey()), child.getValue());
            String previousName = previous;
            if (!before.containsKey(child.getKey())) {
                post(() -> listener.onChildAdded(snapshot, previousName));
            } else if (!before.get(child.getKey()).equals(child.getValue())) {
                post(() -> listener.onChildChanged(snapshot, previousName));
            }
            previous = child.getKey();
        }
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(this, join(path, child.getKey()), child.getValue());
                post(() -> listener.onChildRemoved(snapshot));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        String[] names = split(path);
        if (names.length == 0) {
            root.clear();
            if (value instanceof TreeMap) root.putAll((TreeMap<String, Object>) value);
            return;
        }
        TreeMap<String, Object> parent = root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < names.length - 1; i++) {
            parents.add(parent);
            Object next = parent.get(names[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                parent.put(names[i], next);
            }
            parent = (TreeMap<String, Object>) next;
        }
        if (value == null) {
            parent.remove(names[names.length - 1]);
            // A node left with no children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(names[i]);
                parent = parents.get(i);
            }
        } else {
            parent.put(names[names.length - 1], value);
        }
    }

    static String join(String path, String name) {
        return path.isEmpty() ? name : path + "/" + name;
    }

    /**
     * Names are not checked here, unlike Firebase, which throws for a path holding '.', '#', '$',
     * '[' or ']'.
     */
    private static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asMap(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    /** A deep copy, with every map as a TreeMap; an empty map is no node at all. */
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            Object value = copy(child.getValue());
            if (value != null) copy.put(String.valueOf(child.getKey()), value);
        }
        return copy.isEmpty() ? null : copy;
    }
}
