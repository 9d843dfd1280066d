package ly.img.android.sdk.models.state.manager;

import java.util.HashMap;

/**
 * Settings models keyed by their class, as StateHandler dumps them and binds them again.
 */
public class SettingsList {
    final HashMap<Class<? extends StateObservable>, Settings> settingsList;

    public SettingsList(HashMap<Class<? extends StateObservable>, Settings> settingsList) {
        this.settingsList = settingsList;
    }
}
