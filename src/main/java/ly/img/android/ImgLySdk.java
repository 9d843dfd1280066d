package ly.img.android;

import android.app.Application;
import android.content.res.Resources;

/**
 * Holds the application, so SDK code without a context can reach the app's resources.
 */
public class ImgLySdk {
    private static Application application;

    public static void init(Application application) {
        ImgLySdk.application = application;
    }

    public static Resources getAppResource() {
        return application.getResources();
    }
}
