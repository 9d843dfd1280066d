/*
 * Records by reflection the values of fields marked RevertibleField, so hasChanges can tell
 * whether any has moved since, and hands out frozen copies through clone. Until saveInitState has
 * run, the recorded map is empty and hasChanges returns false.
 */
package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A state model that is parcelled and can be frozen. Fields marked @RevertibleField are compared
 * against their values at saveInitState by hasChanges.
 */
public abstract class Settings<EventEnum extends Enum> extends StateObservable<EventEnum> implements Parcelable, Cloneable {

    /**
     * Needs RUNTIME retention, since saveInitState finds it by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface RevertibleField {
    }

    private boolean frozen = false;
    private HashMap<Field, Object> initState = new HashMap<>();

    public Settings(Class<? extends Enum> enumClass) {
        super(enumClass);
    }

    protected Settings(Parcel in) {
        super(in);
    }

    public void saveInitState() {
        HashMap<Field, Object> state = new HashMap<>();
        // Climbs from the concrete class up to, but not into, Settings. Annotated fields of
        // subclasses at any depth count, and those of Settings and above never do.
        for (Class<?> cls = getClass(); cls != Settings.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(RevertibleField.class)) {
                    field.setAccessible(true);
                    state.put(field, readField(field));
                }
            }
        }
        // Replaces the map whole, so values from an earlier call are dropped.
        initState = state;
    }

    public boolean hasChanges() {
        for (Map.Entry<Field, Object> entry : initState.entrySet()) {
            // Objects.equals copes with null on either side, and boxed primitives compare by
            // value, so an int recorded as 3 and still 3 is no change.
            if (!Objects.equals(entry.getValue(), readField(entry.getKey()))) {
                return true;
            }
        }
        return false;
    }

    private Object readField(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A copy of the current state that notifies nothing and takes no callbacks.
     */
    public Settings<EventEnum> getFrozenSettings() {
        try {
            Settings<EventEnum> copy = (Settings<EventEnum>) clone();
            // Only the copy is marked frozen; the source keeps its own flag.
            copy.frozen = true;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isFrozen() {
        return frozen;
    }
}
