package ly.img.android.sdk.exif.modes;

import android.os.Parcelable;

/**
 * How the EXIF data of the source is carried into the saved image.
 */
public abstract class ExifMode implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
