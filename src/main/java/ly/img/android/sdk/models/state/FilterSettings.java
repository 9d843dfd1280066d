/*
 * Holds the chosen image filter and its intensity, both marked revertible. Each setter fires
 * FILTER or INTENSITY, and the pair is parceled with the filter first and the intensity second.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;

import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.filter.NoneImageFilter;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.manager.Settings;

public class FilterSettings extends Settings<FilterSettings.Event> {

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        FILTER, INTENSITY
    }

    @RevertibleField
    private AbstractConfig.ImageFilterInterface filter = new NoneImageFilter();
    @RevertibleField
    private float intensity = 1f;

    public FilterSettings() {
        super(Event.class);
    }

    public static final Parcelable.Creator<FilterSettings> CREATOR = new Parcelable.Creator<FilterSettings>() {
        @Override
        public FilterSettings createFromParcel(Parcel source) {
            return new FilterSettings(source);
        }

        @Override
        public FilterSettings[] newArray(int size) {
            return new FilterSettings[size];
        }
    };

    protected FilterSettings(Parcel p) {
        super(p);
        // Reads the filter, then the intensity, the order writeToParcel writes them.
        filter = p.readParcelable(AbstractConfig.ImageFilterInterface.class.getClassLoader());
        intensity = p.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AbstractConfig.ImageFilterInterface getFilter() {
        return filter;
    }

    public void setFilter(AbstractConfig.ImageFilterInterface filter) {
        this.filter = filter;
        notifyPropertyChanged(Event.FILTER);
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(@FloatRange(from = 0.0, to = 1.0) float intensity) {
        // Clamps to the range 0 to 1: 1.5 becomes 1, -0.2 becomes 0 and 0.4 stays. NaN fails the >
        // 0 test and becomes 0.
        this.intensity = intensity > 0 ? intensity < 1 ? intensity : 1 : 0;
        notifyPropertyChanged(Event.INTENSITY);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.filter, flags);
        dest.writeFloat(this.intensity);
    }
}
