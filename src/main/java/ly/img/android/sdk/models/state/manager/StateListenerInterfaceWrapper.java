/*
 * Adapts a StateListenerInterface so it can be registered as a property-changed callback,
 * forwarding each event unchanged.
 */
package ly.img.android.sdk.models.state.manager;

class StateListenerInterfaceWrapper extends StateListener {

    private StateListenerInterface listener;

    public StateListenerInterfaceWrapper(StateListenerInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChangeEvent(StateObservable stateModel, int id) {
        listener.onStateChangeEvent(stateModel, id);
    }
}
