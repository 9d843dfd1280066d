/*
 * A filter with no settings, parcelled as its class alone. writeToParcel adds nothing and the
 * creator returns a fresh instance for each read, so any two instances carry the same empty state.
 */
package ly.img.android.sdk.filter;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.config.AbstractConfig;

/**
 * The filter that leaves the image as it is.
 */
public class NoneImageFilter implements AbstractConfig.ImageFilterInterface {

    public NoneImageFilter() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are among its contents, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<NoneImageFilter> CREATOR = new Parcelable.Creator<NoneImageFilter>() {
        @Override
        public NoneImageFilter createFromParcel(Parcel source) {
            return new NoneImageFilter();
        }

        @Override
        public NoneImageFilter[] newArray(int size) {
            return new NoneImageFilter[size];
        }
    };
}
