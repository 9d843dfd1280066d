package ly.img.android.sdk.models.state.manager;

/**
 * Serves the state models of a model bound to it.
 */
public interface SettingsHolderInterface {
    <StateClass extends StateObservable> StateClass getSettingsModel(Class<StateClass> clazz);
}
