package ly.img.android.sdk.models.config;

import android.os.Parcelable;

public abstract class AbstractConfig {

    /**
     * A filter that FilterSettings holds and parcels.
     */
    public interface ImageFilterInterface extends Parcelable {
    }
}
