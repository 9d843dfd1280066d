/*
 * Gets the state model that changed and the event's id.
 */
package ly.img.android.sdk.models.state.manager;

public interface StateListenerInterface {
    void onStateChangeEvent(StateObservable stateModel, int id);
}
