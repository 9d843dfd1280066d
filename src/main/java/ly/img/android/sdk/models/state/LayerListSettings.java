/*
 * A state model for the layer list whose only field is the selected layer. Setting the selection
 * notifies SELECTED_LAYER, so methods bound through OnStateEvent can react. The Parcel constructor
 * passes the parcel to Settings alone, so the selection is null after a read.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;

/**
 * The editor's layers; only the selection is kept here, and it is not parcelled.
 */
public class LayerListSettings extends Settings<LayerListSettings.Event> {

    /**
     * OnStateEvent refers to these constants by ordinal, so a new constant belongs at the end;
     * inserting one earlier shifts every id after it.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        ADD_LAYER, REMOVE_LAYER, LAYER_LIST,
        SELECTED_LAYER
    }

    private LayerSettings selected = null;

    public LayerListSettings() {
        super(Event.class);
    }

    protected LayerListSettings(Parcel p) {
        super(p);
    }

    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    public LayerSettings getSelected() {
        return selected;
    }

    public void setSelected(LayerSettings selected) {
        this.selected = selected;
        // Notifies on every call, even when the same layer or null is set again.
        notifyPropertyChanged(Event.SELECTED_LAYER);
    }

    /**
     * A layer of the editor; the tool that edits it opens when it is selected.
     */
    public static abstract class LayerSettings {
        public abstract Class<? extends AbstractEditorTool> getLayerToolClass();
    }
}
