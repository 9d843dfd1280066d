/*
 * Holds one instance per state model class, creating models on demand through their no-argument
 * constructor and binding them so their property-change notifications come back to
 * onStateChangeEvent. Each change goes first to registered Callback objects and then, by
 * reflection, to methods annotated with OnStateEvent or OnMultipleStateEvents. The owners of those
 * methods are held only weakly and are dropped once collected. An annotated method gets its
 * arguments by type lookup in the same model map. Registering a listener can trigger an immediate
 * init call for events its model has already notified. Freezing records the getFrozenSettings
 * result of every Settings model so that later reads can return that snapshot.
 */
package ly.img.android.sdk.models.state.manager;

import android.content.Context;
import android.databinding.BaseObservable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.utils.CallSet;
import ly.img.android.ui.activities.ImgLyContext;

@SuppressWarnings("unused")
public class StateHandler extends BaseObservable implements SettingsHolderInterface, StateListenerInterface {

    /**
     * Filled only by freezeStates and emptied by unfreezeStates; getFrozenStateModel reads it only
     * while frozen is true.
     */
    private HashMap<Class<? extends StateObservable>, Settings> frozenStates = new HashMap<>();
    /**
     * Keyed by the runtime class of each bound model, so there is at most one model per concrete
     * class.
     */
    private HashMap<Class<? extends StateObservable>, StateObservable> stateModels = new HashMap<>();

    private CallbackHandler callbackHandler = new CallbackHandler();
    /**
     * Keyed by the model class named in each annotation's model(); the values are synchronized
     * sets so registration and dispatch can touch them from different threads.
     */
    private ConcurrentHashMap<Class<? extends StateObservable>, Set<OnStateEventModel>> stateEventModels = new ConcurrentHashMap<>();
    private boolean frozen = false;

    public StateHandler() {
    }

    /**
     * Each model is stored under its own runtime class, not under the key it has in settingsList.
     */
    public StateHandler(SettingsList settingsList) {
        for (Settings s : settingsList.settingsList.values()) {
            bindModel(s);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public synchronized boolean hasChanges() {
        // Collecting into a HashSet merges equal snapshots before each is asked; the result is
        // false when no Settings model is bound.
        HashSet<Settings> allSettings = new HashSet<>();
        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateModels.entrySet()) {
            StateObservable stateModel = entry.getValue();
            if (stateModel instanceof Settings) {
                allSettings.add(((Settings) stateModel).getFrozenSettings());
            }
        }
        for (Settings settings : allSettings) {
            if (settings.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The context must implement ImgLyContext; any other context, such as an application context,
     * throws a RuntimeException.
     */
    public static StateHandler findInViewContext(Context context) {
        if (context instanceof ImgLyContext) {
            return ((ImgLyContext) context).getStateHandler();
        } else {
            throw new RuntimeException("Context is no ImgLyActivity");
        }
    }

    /**
     * Thread save freeze of all states models
     */
    public synchronized void freezeStates() {
        // Only the first call after an unfreeze takes the snapshot, and repeated calls keep it.
        // Models that are not Settings are never snapshotted, so getFrozenStateModel returns their
        // live instance.
        if (!this.frozen) {
            this.frozen = true;
            for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateModels.entrySet()) {
                StateObservable stateModel = entry.getValue();
                if (stateModel instanceof Settings) {
                    Settings settings = (Settings) stateModel;
                    frozenStates.put(entry.getKey(), settings.getFrozenSettings());
                }
            }
        }
    }

    /**
     * Thread save unfreeze of all states models
     */
    public synchronized void unfreezeStates() {
        this.frozen = false;
        frozenStates.clear();
    }

    /**
     * Add a state event callback
     *
     * @param callback to add
     */
    public void addCallback(Callback callback) {
        callbackHandler.add(callback);
    }

    /**
     * Removes a state event callback
     *
     * @param callback to remove
     */
    public void removeCallback(Callback callback) {
        callbackHandler.remove(callback);
    }

    /**
     * Callbacks run before annotated methods. Routing uses the exact runtime class, so a listener
     * whose annotation names a superclass model does not receive events from a subclass.
     */
    @Override
    public void onStateChangeEvent(StateObservable stateModel, int id) {

        // Distribute the event to all callbacks
        callbackHandler.dispatchStateChanged(stateModel, id);

        // Deliver the event to all models
        Class<? extends StateObservable> modelClass = stateModel.getClass();
        Set<OnStateEventModel> eventModels = getEventModels(modelClass);
        for (OnStateEventModel onSettingsEventMethod : eventModels) {
            Method method = onSettingsEventMethod.method;
            Object targetObject = onSettingsEventMethod.getObject();
            // A listener collected after getEventModels made its copy yields null here and is
            // skipped.
            boolean deliverMethod = targetObject != null;
            deliverMethod = deliverMethod && onSettingsEventMethod.eventMatch(id);
            if (deliverMethod) {
                deliverEvent(targetObject, method);
            }
        }
    }

    /**
     * Each parameter is filled by getStateModel for its declared type, so naming a class that is
     * not yet bound creates and binds it. For example, onX(Foo a, Bar b) is called with
     * getStateModel(Foo.class) and getStateModel(Bar.class); a method with no parameters is called
     * with an empty array.
     */
    private void deliverEvent(Object targetObject, Method method) {
        if (targetObject == null) {
            return;
        }

        Class<?>[] paramTypes = method.getParameterTypes();
        StateObservable[] param = new StateObservable[paramTypes.length];
        int i = 0;
        for (Class<?> cls : paramTypes) {
            // A single parameter that is not a StateObservable aborts the whole delivery before
            // anything is invoked.
            if (!StateObservable.class.isAssignableFrom(cls)) {
                throw new RuntimeException("\n" +
                        "Illegal event delegation, Type \"" + cls.getName() + "\"\n" +
                        "of param number " + i + "\n" +
                        "of method \"" + method.getName() + "\"\n" +
                        "in \"" + getClass().getName() + "\"\n" +
                        "is not a subclass of AbstractSettings!");
            }
            param[i] = getStateModel((Class<? extends StateObservable>) cls);
            i += 1;
        }

        try {
            method.invoke(targetObject, (Object[]) param);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(
                    "IllegalAccessException on execute OnSettingsEvent delegation. " +
                            "Method: \"" + method.getName() + "\", " +
                            "Class: \"" + targetObject.getClass().getName() + "\""
                    , e);
        } catch (InvocationTargetException e) {
            Log.e("StateEvent",
                    "TargetException while execute OnSettingsEvent delegation. " +
                            "Method: \"" + method.getName() + "\", " +
                            "Class: \"" + targetObject.getClass().getName() + "\""
                    , e);
            // A runtime exception thrown by the listener is logged and then rethrown unwrapped. A
            // checked exception is wrapped, with the InvocationTargetException class name as the
            // message.
            if (e.getCause() instanceof RuntimeException) {
                // Forward silent
                throw (RuntimeException) e.getCause();
            } else {
                throw new RuntimeException(e.getClass().getName(), e);
            }
        }
    }

    /**
     * Calling putIfAbsent and then get leaves racing callers holding the same set. Entries whose
     * listener was collected are pruned, and a copy is returned so callers iterate without the
     * lock and are unaffected by registrations made during delivery.
     */
    private Set<OnStateEventModel> getEventModels(Class<? extends StateObservable> modelClass) {
        Set<OnStateEventModel> eventModels = stateEventModels.get(modelClass);
        if (eventModels == null) {
            stateEventModels.putIfAbsent(modelClass, Collections.synchronizedSet(new HashSet<OnStateEventModel>()));
            eventModels = stateEventModels.get(modelClass);
        }

        HashSet<OnStateEventModel> remove = new HashSet<>();
        // A synchronized set must be locked while it is iterated.
        synchronized (eventModels) {
            for (OnStateEventModel model : eventModels) {
                if (model.getObject() == null) {
                    remove.add(model);
                }
            }
            eventModels.removeAll(remove);
            return Collections.synchronizedSet(new HashSet<>(eventModels));
        }
    }

    /**
     * Thread save getter for new or freezed models
     * Thread save
     *
     * @param stateClass the class of the model you want
     * @return new model or freezed modle if freezed and not null
     */
    public synchronized <StateClass extends StateObservable> StateClass getFrozenStateModel(Class<StateClass> stateClass) {

        // Validate input
        if (stateClass == null) {
            return null;
        }

        // Get freezed if freezed
        if (this.frozen) {
            // The snapshot is used only if one exists for this exact class; otherwise the code
            // falls through to the live model.
            StateObservable frozenState = frozenStates.get(stateClass);
            if (frozenState != null) {
                return (StateClass) frozenState;
            }
        }

        // Other wise return given model
        return getStateModel(stateClass);
    }

    /**
     * Thread save getter for state model. If theres no instantiated model one will created
     *
     * @param stateClass the class of the model you want
     * @return instantiated state model
     */
    public synchronized <StateClass extends StateObservable> StateClass getStateModel(Class<StateClass> stateClass) {

        // Validate input
        if (stateClass == null) {
            return null;
        }

        // Try to get model from container
        StateObservable stateModel = stateModels.get(stateClass);

        // if not instantiated jet create and register it
        if (stateModel == null) {
            try {
                // Needs an accessible no-argument constructor. Any exception, including one thrown
                // by the constructor or by bindModel, is reported as a missing default
                // constructor.
                stateModel = stateClass.newInstance();
                bindModel(stateModel);
            } catch (Exception e) { // No default constructor
                e.printStackTrace();
                throw new RuntimeException("StateClass: \"" + stateClass + "\" has no default constructor");
            }
        }

        return (StateClass) stateModel;
    }

    private void bindModel(StateObservable stateModel) {
        // An equal instance already stored is not rebound. Because this is typed as StateHandler,
        // onBind(StateHandler) is chosen, which registers the model's own annotated methods
        // (possibly running init calls) before addCallback routes its later notifications here.
        // saveInitState runs last, for Settings only.
        StateObservable cachedSm = stateModels.get(stateModel.getClass());
        if (!stateModel.equals(cachedSm)) {
            stateModels.put(stateModel.getClass(), stateModel);
            stateModel.onBind(this);
            stateModel.addCallback(this);
            if (stateModel instanceof Settings) {
                Settings settings = (Settings) stateModel;
                settings.saveInitState();
            }
        }
    }

    public void registerSettingsEventListener(Object eventListener) {
        Class<?> listenerClass = eventListener.getClass();
        // Only methods declared on the runtime class are scanned, so annotated methods inherited
        // from a superclass are not registered.
        Method[] methods = listenerClass.getDeclaredMethods();
        // Keyed by Method, so a method with several matching annotations gets one init call.
        HashMap<Method, OnStateEventModel> doInitCall = new HashMap<>();

        for (Method method : methods) {
            boolean checkForEvent = false;

            Annotation[] annotations = method.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                Class<? extends Annotation> type = annotation.annotationType();

                if (type == OnMultipleStateEvents.class) {
                    for (OnStateEvent eventType : ((OnMultipleStateEvents) annotation).value()) {
                        registerEventModel(new OnStateEventModel(eventType, method, eventListener), doInitCall);
                    }
                    checkForEvent = true;
                } else if (type == OnStateEvent.class) {
                    OnStateEvent eventType = (OnStateEvent) annotation;
                    registerEventModel(new OnStateEventModel(eventType, method, eventListener), doInitCall);
                    checkForEvent = true;
                }
            }

            // check for method parameter
            if (checkForEvent) {
                // Allows private annotated methods to be invoked reflectively.
                method.setAccessible(true);
            }
        }

        // Execute method as init call
        for (OnStateEventModel model : doInitCall.values()) {
            // Init calls run only after every method of the listener has been registered.
            deliverEvent(model.getObject(), model.method);
        }
    }

    /**
     * Get all notified events
     *
     * @param stateClazz get the notified events of the model
     * @return Set of notified events
     */
    public HashSet<Integer> getInitCallable(Class<? extends StateObservable> stateClazz) {
        // Returns the model's own notifiedEvents set. A model class not yet bound yields an empty
        // set, so its listeners get no init call.
        StateObservable stateModel = stateModels.get(stateClazz);
        if (stateModel != null) {
            return stateModel.notifiedEvents;
        } else {
            return new HashSet<>(0);
        }
    }

    private void registerEventModel(OnStateEventModel eventModel, HashMap<Method, OnStateEventModel> doInitCall) {
        Class<? extends StateObservable> model = eventModel.annotation.model();
        Set<OnStateEventModel> eventModels = stateEventModels.get(model);
        if (eventModels == null) {
            stateEventModels.putIfAbsent(model, Collections.synchronizedSet(new HashSet<OnStateEventModel>()));
            eventModels = stateEventModels.get(model);
        }

        eventModels.add(eventModel);

        // Example: with doInitCall set, event() {2} and previously notified ids {0, 2},
        // eventMatch(2) succeeds and the method is queued once.
        if (eventModel.annotation.doInitCall()) {
            HashSet<Integer> initCallables = getInitCallable(eventModel.annotation.model());
            for (Integer initCall : initCallables) {
                if (initCall != null && eventModel.eventMatch(initCall)) {
                    doInitCall.put(eventModel.method, eventModel);
                    break;
                }
            }
        }
    }

    /**
     * Collects the same snapshots as freezeStates, but into a fresh list and regardless of the
     * frozen flag.
     */
    public synchronized SettingsList createSettingsListDump() {
        HashMap<Class<? extends StateObservable>, Settings> frozenSettings = new HashMap<>();
        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateModels.entrySet()) {
            StateObservable stateModel = entry.getValue();
            if (stateModel instanceof Settings) {
                Settings settings = (Settings) stateModel;
                frozenSettings.put(entry.getKey(), settings.getFrozenSettings());
            }
        }
        return new SettingsList(frozenSettings);
    }


    @Override
    public <StateClass extends StateObservable> StateClass getSettingsModel(Class<StateClass> clazz) {
        return getStateModel(clazz);
    }


    /**
     * Pairs an annotation and its method with a weakly held target, so registering does not keep
     * the listener alive.
     */
    protected class OnStateEventModel {
        public Method method;
        public OnStateEvent annotation;
        public WeakReference<Object> objectWeakReference;

        public OnStateEventModel(OnStateEvent eventType, Method method, Object eventListener) {
            this.method = method;
            this.annotation = eventType;
            this.objectWeakReference = new WeakReference<>(eventListener);
        }

        public Object getObject() {
            return objectWeakReference == null ? null : objectWeakReference.get();
        }

        /**
         * Example: with event() {1, 3} and neither flag set, id 3 matches and id 2 does not. With
         * onInvalidation set, STATE_INVALID_EVENT also matches.
         */
        public boolean eventMatch(int event) {
            boolean deliverEvent = annotation.onInvalidation() && StateObservable.STATE_INVALID_EVENT == event;
            // 2147483645 is the revert event id
            deliverEvent = deliverEvent || annotation.onRevert() && 2147483645 == event;
            for (int onSettingsEventId : annotation.event()) {
                if (deliverEvent) {
                    break;
                } else if (onSettingsEventId == event) {
                    deliverEvent = true;
                }
            }
            return deliverEvent;
        }
    }

    private class CallbackHandler extends CallSet<Callback> {
        private void dispatchStateChanged(StateObservable stateModel, int id) {
            // Every registered Callback receives every change from every bound model, whatever the
            // id.
            for (Callback callback : this) {
                callback.onStateChanged(stateModel, id);
            }
        }
    }

    public interface Callback {
        /**
         * Gets called if a StateObject calls a notify event
         *
         * @param model -> who notified
         * @param id    -> event number, showing wich event was triggered
         */
        void onStateChanged(StateObservable model, int id);
    }
}
