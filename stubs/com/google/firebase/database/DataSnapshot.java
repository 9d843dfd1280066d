/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference reference;
    private final Object value;

    DataSnapshot(DatabaseReference reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(reference.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public DatabaseReference getRef() {
        return reference;
    }

    /**
     * Fills the class's public fields from the stored values of the same names; other stored
     * values and fields marked @Exclude are skipped.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return (T) value;
        }
        try {
            T result = valueType.newInstance();
            Map<?, ?> properties = (Map<?, ?>) value;
            for (Field field : valueType.getFields()) {
                Object property = properties.get(field.getName());
                if (property == null || Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                // Only int, long, double and String are converted; other field types get the
                // stored value as is. The real client also maps nested objects and uses setters.
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    property = ((Number) property).intValue();
                } else if (type == long.class || type == Long.class) {
                    property = ((Number) property).longValue();
                } else if (type == double.class || type == Double.class) {
                    property = ((Number) property).doubleValue();
                } else if (type == String.class) {
                    property = String.valueOf(property);
                }
                field.set(result, property);
            }
            return result;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // The real client throws DatabaseException on a failed conversion.
            throw new RuntimeException("Failed to convert value to " + valueType.getName(), e);
        }
    }
}
