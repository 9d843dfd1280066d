/*
 * Keeps no state. writeToParcel writes nothing and the creator builds a new instance for each
 * read, so a parcel round trip carries nothing beyond its class.
 */
package ly.img.android.sdk.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved image gets none of the source's EXIF data.
 */
public class ExifModeCopyNothing extends ExifMode {

    public ExifModeCopyNothing() {
    }

    /**
     * There is nothing to write, since the mode has no fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ExifModeCopyNothing> CREATOR = new Parcelable.Creator<ExifModeCopyNothing>() {
        @Override
        public ExifModeCopyNothing createFromParcel(Parcel source) {
            return new ExifModeCopyNothing();
        }

        @Override
        public ExifModeCopyNothing[] newArray(int size) {
            return new ExifModeCopyNothing[size];
        }
    };
}
