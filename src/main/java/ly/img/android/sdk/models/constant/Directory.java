package ly.img.android.sdk.models.constant;

import android.os.Environment;

/**
 * Public storage directories, by their Environment type.
 */
public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    public final String dir;

    Directory(String dir) {
        this.dir = dir;
    }
}
