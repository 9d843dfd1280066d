/*
 * Holds the source image path and the facts read from that file, and announces each change as an
 * event through the Settings base. Setting a path fires SOURCE_IMAGE. That event, or IS_READY from
 * EditorShowState, runs loadImageInfo, which reads the image bounds and rotation on a worker
 * thread and then fires SOURCE_IMAGE_INFO on the UI thread. SOURCE_IMAGE also starts
 * preloadPreviewImage, which decodes a small preview into a static bitmap and fires
 * PREVIEW_IMAGE_READY. Only the path and the delete-protect flag are parceled, so in a restored
 * instance the angle and size start at their defaults.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ly.img.android.ImgLySdk;
import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.models.state.manager.OnMultipleStateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.utils.BitmapFactoryUtils;
import ly.img.android.sdk.utils.ThreadUtils;

/**
 * This Model contains information about the image loaded or to be loaded into the editor
 */
public class EditorLoadSettings extends Settings<EditorLoadSettings.Event> {

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        SOURCE_IMAGE, SOURCE_IMAGE_INFO, PREVIEW_IMAGE_READY
    }

    /**
     * Static, so a single preview is shared by every instance; it is replaced each time a preview
     * decode finishes.
     */
    private static Bitmap previewImage;

    /**
     * Path to the image loaded
     */
    @RevertibleField
    private String imageSourcePath = null;
    /**
     * Image Rotation in degrees
     */
    private int imageSourceAngle = 0;
    /**
     * Image Width after rotation
     */
    private int imageSourceWidth = -1;
    /**
     * Image Height after rotation
     */
    private int imageSourceHeight = -1;

    /**
     * Set just before the info task is scheduled, and cleared by the worker once it is done or by
     * a new source path, so that duplicate triggers do not queue a second load.
     */
    private boolean imageInfoLoading = false;

    /**
     * Defaults to true; EditorSaveSettings.getSavePolicy reads it to turn return-only policies
     * into keep-source ones.
     */
    private boolean deleteProtectedSource = true;

    public EditorLoadSettings() {
        super(Event.class);
    }

    public static final Parcelable.Creator<EditorLoadSettings> CREATOR = new Parcelable.Creator<EditorLoadSettings>() {
        @Override
        public EditorLoadSettings createFromParcel(Parcel source) {
            return new EditorLoadSettings(source);
        }

        @Override
        public EditorLoadSettings[] newArray(int size) {
            return new EditorLoadSettings[size];
        }
    };

    /**
     * Reads the path and then the flag byte, the same order writeToParcel writes them; any nonzero
     * byte counts as true.
     */
    protected EditorLoadSettings(Parcel p) {
        super(p);
        imageSourcePath = p.readString();
        deleteProtectedSource = p.readByte() != 0;
    }

    /**
     * Null until the first preview decode has finished.
     */
    @Nullable
    public static synchronized Bitmap getPreviewImage() {
        return previewImage;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }

    public EditorLoadSettings setImageSourcePath(String imageSourcePath) {
        // The one-argument form always marks the new source as delete-protected.
        setImageSourcePath(imageSourcePath, true);
        return this;
    }

    public EditorLoadSettings setImageSourcePath(String imageSourcePath, boolean deleteProtectedSource) {
        this.deleteProtectedSource = deleteProtectedSource;
        this.imageSourcePath = imageSourcePath;
        this.imageInfoLoading = false;
        // Both loadImageInfo and preloadPreviewImage listen for SOURCE_IMAGE, so this starts the
        // info load and the preview decode.
        notifyPropertyChanged(Event.SOURCE_IMAGE);
        return this;
    }

    // Events: SOURCE_IMAGE of this model, IS_READY of EditorShowState
    @OnMultipleStateEvents({
            @OnStateEvent(
                    event = 2,
                    model = EditorLoadSettings.class
            ),
            @OnStateEvent(
                    event = 3,
                    model = EditorShowState.class
            )
    })
    protected synchronized void loadImageInfo(EditorShowState showState) {
        // Needs both a path and a ready view, so whichever of the two events arrives last is the
        // one that starts the load.
        if (this.imageSourcePath != null && showState.isReady()) {
            // Repeated triggers are dropped while a load is still pending; a new source path
            // clears the flag, so its load is never dropped.
            if (imageInfoLoading) {
                return;
            }
            imageInfoLoading = true;

            // Runs off the calling thread at maximum priority under the group name
            // imageSourcePathLoad.
            ThreadUtils.replaceTaskOnWorkerGroup("imageSourcePathLoad", ThreadUtils.PRIORITY.MAX_PRIORITY,
                    new ThreadUtils.WorkerThreadRunnable() {
                        @Override
                        public void run() {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile allocates no pixels and only
                            // fills outWidth and outHeight.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imageSourcePath, options);
                            imageSourceAngle = BitmapFactoryUtils.getImageRotation(imageSourcePath);

                            // A quarter turn swaps the axes. For example, a 4000x3000 file at 90
                            // degrees gives width 3000 and height 4000, while at 0 or 180 degrees
                            // the sizes are kept as they are.
                            boolean isLandscape = imageSourceAngle % 180 != 0;
                            imageSourceWidth = isLandscape ? options.outHeight : options.outWidth;
                            imageSourceHeight = isLandscape ? options.outWidth : options.outHeight;

                            // Cleared before the event is posted, so a trigger arriving after this
                            // point can start a fresh load.
                            imageInfoLoading = false;
                            runOnUi(new ThreadUtils.MainThreadRunnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread; EditorShowState.invalidateImageRect
                                    // listens for this event to recompute the image rectangle.
                                    notifyPropertyChanged(Event.SOURCE_IMAGE_INFO);
                                }
                            });
                        }
                    }
            );
        }
    }

    public int getImageSourceAngle() {
        return imageSourceAngle;
    }

    public int getImageSourceWidth() {
        return imageSourceWidth;
    }

    public boolean hasSize() {
        // Both sizes start at -1, so this stays false until a load yields positive dimensions.
        return imageSourceWidth > 0 && imageSourceHeight > 0;
    }

    public int getImageSourceHeight() {
        return imageSourceHeight;
    }

    // Event: SOURCE_IMAGE of this model
    @OnStateEvent(
            event = 2,
            model = EditorLoadSettings.class
    )
    protected synchronized void preloadPreviewImage() {
        ThreadUtils.replaceTaskOnWorkerGroup("PreviewImageLoader", ThreadUtils.PRIORITY.MIN_PRIORITY,
                new ThreadUtils.WorkerThreadRunnable() {
                    @Override
                    public void run() {
                        // Converts 64 dp to pixels and truncates the result; for example, a
                        // density of 2.0 gives 128 and 1.5 gives 96.
                        int previewSize = (int) (64 * ImgLySdk.getAppResource().getDisplayMetrics().density);
                        previewImage = BitmapFactoryUtils.decodeFile(imageSourcePath, previewSize, true);
                        // Fired straight from the worker thread, unlike SOURCE_IMAGE_INFO, which
                        // is posted to the UI thread.
                        notifyPropertyChanged(Event.PREVIEW_IMAGE_READY);
                    }
                }
        );
    }

    public boolean isDeleteProtectedSource() {
        return deleteProtectedSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: the path first, then the flag as a single byte.
        dest.writeString(imageSourcePath);
        dest.writeByte(this.deleteProtectedSource ? (byte) 1 : (byte) 0);
    }
}
