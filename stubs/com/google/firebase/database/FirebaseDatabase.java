/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
 * served here): an in-memory tree for this process, with value listeners called on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final TreeMap<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private boolean readsAllowed = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * As the server's security rules would: while reads are denied, queries are cancelled.
     */
    public void setReadsAllowed(boolean readsAllowed) {
        this.readsAllowed = readsAllowed;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /**
     * Sets each value at its path below the base (null removes it, and parents left empty), then
     * tells the listeners whose path lies on the base.
     */
    synchronized void write(List<String> base, Map<String, Object> changes) {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            List<String> path = DatabaseReference.append(base, change.getKey());
            if (path.isEmpty()) {
                root.clear();
                if (change.getValue() instanceof Map) {
                    root.putAll(tree((Map<?, ?>) change.getValue()));
                }
            } else {
                writeAt(root, path, 0, change.getValue());
            }
        }
        // Every listener whose path lies above or below the base is handed a fresh value even when
        // its data did not change, unlike the real client, which fires only on an actual change;
        // for example, an update at base a with key y still notifies a listener on a/x.
        for (Map.Entry<ValueEventListener, Query> listener : new ArrayList<>(listeners.entrySet())) {
            List<String> listened = listener.getValue().ref().path;
            int common = Math.min(listened.size(), base.size());
            if (listened.subList(0, common).equals(base.subList(0, common))) {
                deliver(listener.getValue(), listener.getKey(), false);
            }
        }
    }

    private static void writeAt(TreeMap<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value instanceof Map ? tree((Map<?, ?>) value) : value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof TreeMap)) {
            if (value == null) {
                return;
            }
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        writeAt((TreeMap<String, Object>) child, path, index + 1, value);
        if (((TreeMap<?, ?>) child).isEmpty()) {
            node.remove(key);
        }
    }

    private static TreeMap<String, Object> tree(Map<?, ?> map) {
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                Object value = entry.getValue();
                result.put(String.valueOf(entry.getKey()), value instanceof Map ? tree((Map<?, ?>) value) : value);
            }
        }
        return result;
    }

    synchronized void listen(final Query query, final ValueEventListener listener, boolean once) {
        if (!once) {
            // Listeners are keyed by the listener alone, so adding one listener to a second query
            // replaces its first registration, whereas the real client keeps both.
            listeners.put(listener, query);
        }
        deliver(query, listener, once);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final Query query, final ValueEventListener listener, final boolean once) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!readsAllowed) {
                    synchronized (FirebaseDatabase.this) {
                        listeners.remove(listener);
                    }
                    listener.onCancelled(new DatabaseError("Permission denied"));
                } else if (once || isListening(listener)) {
                    listener.onDataChange(query.snapshot());
                }
            }
        });
    }

    private synchronized boolean isListening(ValueEventListener listener) {
        return listeners.containsKey(listener);
    }
}
