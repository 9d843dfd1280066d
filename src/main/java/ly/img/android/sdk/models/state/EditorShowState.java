/*
 * Holds the viewport state: the preview size, a ready flag, and the rectangle where the image sits
 * inside the preview. callReady fires IS_READY, which allows EditorLoadSettings to load the image
 * info. invalidateImageRect recomputes the rectangle whenever the preview size changes or new
 * image info arrives, then fires IMAGE_RECT.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;

import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.cropper.util.ImageViewUtil;
import ly.img.android.sdk.models.state.manager.OnMultipleStateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * This Model contains information about the show state of the editor.
 * Mostly information about the viewport
 */
public class EditorShowState extends StateObservable<EditorShowState.Event> {
    @StateEvents
    public enum Event {
        STATE_INVALID,
        CHANGE_SIZE,
        IMAGE_RECT,
        IS_READY,
    }

    /**
     * -1 means not set yet; invalidateImageRect waits until both sizes are set.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;
    private boolean ready = false;
    private Rect imageRect;

    public EditorShowState() {
        super(Event.class);
    }

    public EditorShowState setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        notifyPropertyChanged(Event.CHANGE_SIZE);
        return this;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void callReady() {
        ready = true;
        notifyPropertyChanged(Event.IS_READY);
    }

    public boolean isReady() {
        return ready;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    // Events: CHANGE_SIZE of this model, SOURCE_IMAGE_INFO of EditorLoadSettings
    @OnMultipleStateEvents({
            @OnStateEvent(event = 1, model = EditorShowState.class),
            @OnStateEvent(event = 3, model = EditorLoadSettings.class)
    })
    protected void invalidateImageRect(EditorLoadSettings settings) {
        // Whichever of the two inputs arrives last does the computation. A size of 0 still passes
        // this check.
        if (!settings.hasSize() || previewWidth <= -1 || previewHeight <= -1) {
            return;
        }
        // The image's rotated size is fitted into the preview size; getImageRect returns null
        // until this has run.
        imageRect = ImageViewUtil.getBitmapRectCenterInside(
                settings.getImageSourceWidth(), settings.getImageSourceHeight(),
                previewWidth, previewHeight);
        notifyPropertyChanged(Event.IMAGE_RECT);
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public Rect getStageRect(){
        // Builds a new Rect on each call, anchored at the origin and covering the whole preview.
        return new Rect(0,0,previewWidth,previewHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
