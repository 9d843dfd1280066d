/*
 * Stand-in for the Firebase Realtime Database client's Query (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    private final DatabaseReference reference;
    private final String orderByKey;
    private final Object equalToValue;

    Query(DatabaseReference reference, String orderByKey, Object equalToValue) {
        this.reference = reference;
        this.orderByKey = orderByKey;
        this.equalToValue = equalToValue;
    }

    /**
     * The reference this query reads; a DatabaseReference is its own.
     */
    DatabaseReference ref() {
        return reference == null ? (DatabaseReference) this : reference;
    }

    public Query orderByChild(String key) {
        return new Query(ref(), key, equalToValue);
    }

    /**
     * Only the children whose value at the ordering key equals the given one.
     */
    public Query equalTo(String value) {
        return new Query(ref(), orderByKey, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        ref().database.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        ref().database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        ref().database.listen(this, listener, true);
    }

    DataSnapshot snapshot() {
        Object value = ref().database.read(ref().path);
        // Without orderByChild, equalTo is ignored here and every child is returned, unlike the
        // real client, which then compares against priority; the ordering key is also looked up as
        // a single child name, not as a nested path.
        if (orderByKey != null && equalToValue != null && value instanceof Map) {
            TreeMap<String, Object> matching = new TreeMap<>();
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                Object childValue = child.getValue();
                if (childValue instanceof Map && Objects.equals(equalToValue, ((Map<?, ?>) childValue).get(orderByKey))) {
                    matching.put(child.getKey(), childValue);
                }
            }
            value = matching;
        }
        return new DataSnapshot(ref(), value);
    }
}
