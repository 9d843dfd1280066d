package ly.img.android.sdk.cropper.util;

import android.graphics.Rect;

public class ImageViewUtil {

    /**
     * The rect of an image shown centred inside a view: scaled down, aspect kept, to fit the view
     * when it is larger, else at its own size.
     */
    public static Rect getBitmapRectCenterInside(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        double scale = Math.min(1, Math.min((double) viewWidth / imageWidth, (double) viewHeight / imageHeight));
        int width = (int) Math.round(imageWidth * scale);
        int height = (int) Math.round(imageHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
