package ly.img.android.ui.activities;

import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * A context of the editor's screens, which holds their StateHandler.
 */
public interface ImgLyContext {
    StateHandler getStateHandler();
}
