/*
 * A base for state models whose events are the constants of an enum. Each event is sent as a
 * data-binding property change whose id is the constant's ordinal, or STATE_INVALID_EVENT for a
 * constant named STATE_INVALID. Listeners are wrapped and kept in a map, so registering the same
 * listener again replaces its entry instead of duplicating it. The model holds its holder weakly
 * and resolves other models through it. It records every id it notifies so a StateHandler can
 * replay matching events to newly registered listeners. isFrozen returns false here, so the freeze
 * checks have no effect unless a subclass overrides it.
 */
package ly.img.android.sdk.models.state.manager;

import android.databinding.BaseObservable;
import android.os.Build;
import android.os.Parcel;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.ui.utilities.EnumMagic;

public abstract class StateObservable<EventEnum extends Enum> extends BaseObservable {

    /**
     * This id lies far above any enum ordinal, so it cannot collide with the ids toEventId
     * returns.
     */
    public final static int STATE_INVALID_EVENT = 0x7ffffffe;
    public final static String STATE_INVALID = "STATE_INVALID";
    final EventEnum[] enumValues;
    /**
     * Grows with each distinct id sent through notifyPropertyChanged(EventEnum) and is never
     * cleared here; StateHandler.getInitCallable reads it.
     */
    HashSet<Integer> notifiedEvents = new HashSet<>();
    private WeakReference<SettingsHolderInterface> settingsHolder;
    private Map<StateListenerInterface, StateListenerInterfaceWrapper> callbacks = new ConcurrentHashMap<>();
    Class<? extends Enum> enumClass;
    private boolean invalidatable = false;


    /**
     * The constants are obtained by calling values() reflectively, and any failure is rethrown
     * with only its message. invalidatable is set when EnumMagic.convertTo finds a value for the
     * name STATE_INVALID.
     */
    public StateObservable(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        Enum[] e = null;
        try {
            Method method = enumClass.getMethod("values");
            e = (Enum[]) method.invoke(null);
        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage());
        }
        enumValues = (EventEnum[]) e;
        this.invalidatable = EnumMagic.convertTo(enumClass, STATE_INVALID) != null;
    }

    /**
     * You can override this method to do something with the settingsHolder in creation
     *
     * @param settingsHolder parameter in creation
     */
    protected void onBind(StateHandler settingsHolder) {
        // Registers this model's own annotated methods, so a model can react to events of other
        // models bound to the same handler.
        this.settingsHolder = new WeakReference<SettingsHolderInterface>(settingsHolder);
        settingsHolder.registerSettingsEventListener(this);
    }

    protected void onBind(SettingsHolderInterface settingsHolder) {
        this.settingsHolder = new WeakReference<>(settingsHolder);
    }


    @Deprecated
    synchronized public void notifyChange() {
        Log.w("Settings", "Don't call this Method");
    }

    @Deprecated
    public void notifyPropertyChanged(int fieldId) {
        if (isFrozen()) {
            throw new IllegalStateException("You, try to modify a frozen object");
        }
        super.notifyPropertyChanged(fieldId);
    }

    synchronized public void addCallback(StateListenerInterface callback) {
        if (isFrozen()) {
            Log.w("Settings", this.getClass().getName() + " Object is freezed and can not have an callback");
        } else {
            StateListenerInterfaceWrapper wrapper = new StateListenerInterfaceWrapper(callback);
            // put returns the previous wrapper for this listener, or null. That wrapper is removed
            // before the new one is added, so a listener is never registered twice.
            StateListenerInterfaceWrapper oldListener = callbacks.put(callback, wrapper);
            super.removeOnPropertyChangedCallback(oldListener);
            super.addOnPropertyChangedCallback(wrapper);
        }
    }

    synchronized public void removeCallback(StateListenerInterface callback) {
        if (isFrozen()) {
            throw new RuntimeException(this.getClass().getName() + " is freezed and can not have an callback");
        } else {
            StateListenerInterfaceWrapper oldListener = callbacks.remove(callback);
            super.removeOnPropertyChangedCallback(oldListener);
        }
    }

    /**
     * Wil invalidate the State.
     * Which mean all things referencing the modle are refresh
     */
    public void invalidate() {
        if (isInvalidateble()) {
            // Uses the int overload, so this id is not added to notifiedEvents and is never
            // replayed as an init call.
            notifyPropertyChanged(STATE_INVALID_EVENT);
        }
    }

    public boolean isInvalidateble() {
        return !isFrozen() && invalidatable;
    }

    int toEventId(EventEnum event) {
        String id = event.name();
        // Example: a constant with ordinal 2 maps to 2, while a constant named STATE_INVALID maps
        // to STATE_INVALID_EVENT whatever its ordinal.
        return STATE_INVALID.equals(id) ? STATE_INVALID_EVENT : event.ordinal();
    }

    protected void notifyPropertyChanged(EventEnum event) {
        if (isFrozen()) {
            return;
        }
        int fieldInt = toEventId(event);
        notifiedEvents.add(fieldInt);
        super.notifyPropertyChanged(fieldInt);
    }

    protected <StateClass extends StateObservable> StateClass getStateModel(Class<StateClass> cls)
            throws StateUnbindedExeption {
        // Throws if the model was never bound or its holder has been collected. A StateHandler
        // creates missing models on demand; other holders answer through getSettingsModel.
        SettingsHolderInterface settingsHolderLocal = settingsHolder == null ? null : settingsHolder.get();
        if (settingsHolderLocal == null) {
            throw new StateUnbindedExeption("This stateClass model must be bind to a StateHandler " +
                    "before you can call this action");
        } else if (settingsHolderLocal instanceof StateHandler) {
            StateHandler stateHandler = (StateHandler) settingsHolderLocal;
            return stateHandler.getStateModel(cls);
        } else {
            return settingsHolderLocal.getSettingsModel(cls);
        }
    }

    public boolean isFrozen() {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: the enum class first,
        // then notifiedEvents.
        dest.writeSerializable(enumClass);
        dest.writeSerializable(notifiedEvents);
    }

    protected StateObservable(Parcel in) {
        // The holder and the callbacks are not restored, so a model read from a parcel must be
        // bound again before it calls getStateModel.
        this((Class<? extends Enum>) in.readSerializable());
        //noinspection unchecked
        notifiedEvents = (HashSet<Integer>) in.readSerializable();
    }


    public static class StateUnbindedExeption extends RuntimeException {
        public StateUnbindedExeption() {
        }

        public StateUnbindedExeption(String message) {
            super(message);
        }

        public StateUnbindedExeption(String message, Throwable cause) {
            super(message, cause);
        }

        public StateUnbindedExeption(Throwable cause) {
            super(cause);
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        public StateUnbindedExeption(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }
}
