/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(null, null, null);
        this.database = database;
        this.path = path;
    }

    static List<String> append(List<String> path, String childPath) {
        List<String> newPath = new ArrayList<>(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) {
                newPath.add(key);
            }
        }
        return newPath;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, append(path, childPath));
    }

    /**
     * Each key (which may be a relative path) is set to its value; null removes it.
     */
    public void updateChildren(Map<String, Object> update) {
        database.write(path, update);
    }

    public void removeValue() {
        database.write(path, Collections.<String, Object>singletonMap("", null));
    }
}
