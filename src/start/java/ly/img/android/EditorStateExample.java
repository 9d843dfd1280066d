/*
 * Builds a 400x300 JPEG and sets its EXIF orientation to the 90-degree value. It hands the path
 * and a 1000x500 preview size to the editor's state models, then runs the main looper until the
 * state has an image rect and a preview bitmap. Traced through
 * BitmapFactoryUtils.getImageRotation, that orientation reads as 90.
 */
package ly.img.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.manager.StateHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the editor-state part: loads a 400x300 JPEG whose EXIF says "rotate 90"
 * into a StateHandler with a 1000x500 preview and prints what the state computed.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStateExample {

    @Test
    public void loadImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Bitmap.compress writes no orientation tag, so the tag is added afterwards and
        // saveAttributes rewrites the file with it.
        ExifInterface exif = new ExifInterface(image.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        StateHandler stateHandler = new StateHandler();
        EditorLoadSettings loadSettings = stateHandler.getStateModel(EditorLoadSettings.class);
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        loadSettings.setImageSourcePath(image.getPath());
        showState.setPreviewSize(1000, 500);
        showState.callReady();
        // Each round runs the main looper, so results posted to it, for example through
        // WorkerThreadRunnable.runOnUi, get delivered. The loop gives up after 100 rounds of 20
        // ms, about two seconds.
        for (int i = 0; i < 100 && (showState.getImageRect() == null || EditorLoadSettings.getPreviewImage() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("source:  " + loadSettings.getImageSourcePath());
        System.out.println("size:    " + loadSettings.getImageSourceWidth() + "x" + loadSettings.getImageSourceHeight()
                + ", rotation " + loadSettings.getImageSourceAngle());
        System.out.println("preview: " + showState.getPreviewWidth() + "x" + showState.getPreviewHeight()
                + ", image rect " + showState.getImageRect().toShortString());
        // The preview bitmap is read through a static accessor of EditorLoadSettings, not through
        // this handler's instance.
        Bitmap preview = EditorLoadSettings.getPreviewImage();
        System.out.println("preview image: " + preview.getWidth() + "x" + preview.getHeight());
    }
}
