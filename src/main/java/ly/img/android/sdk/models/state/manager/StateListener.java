package ly.img.android.sdk.models.state.manager;

import android.databinding.Observable;

/**
 * A property-changed callback that hands each change on as a state event.
 */
public abstract class StateListener extends Observable.OnPropertyChangedCallback implements StateListenerInterface {

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        onStateChangeEvent((StateObservable) sender, propertyId);
    }
}
