/*
 * Robolectric tests for the editor's state layer. StateHandler keeps one model per settings class
 * and reports each change as a numbered event, both to plain callbacks and to listener methods
 * annotated with OnStateEvent. The tests also cover freezing and dumping settings and image
 * loading that finishes off the main thread. They check output paths and save policy from
 * EditorSaveSettings, the tool stack of EditorMenuState, and Parcel round trips of settings.
 * Events from worker threads are collected by rec and waited for by await, which keeps idling the
 * main looper; jpeg writes the test images.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ly.img.android.sdk.exif.modes.ExifModeCopyNothing;
import ly.img.android.sdk.filter.NoneImageFilter;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.EditorSaveSettings.SavePolicy;
import ly.img.android.sdk.models.state.manager.*;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.EditorToolMenu;
import ly.img.android.ui.activities.ImgLyContext;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorStateTest {
    /**
     * Event id that callbacks receive when a model is invalidated; it appears in expected id
     * lists.
     */
    private static final int INV = StateObservable.STATE_INVALID_EVENT;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Records calls as strings, so the exact order of deliveries can be asserted. Event 3 of
     * FilterSettings is the intensity change and event 2 the filter change (see
     * filterDefaultsClampAndEvents); event 1 of EditorSaveSettings follows setJpegQuality.
     */
    public static class L {
        final List<String> got = new ArrayList<>();

        @OnStateEvent(event = 3, model = FilterSettings.class)
        void onIntensity(FilterSettings s) { got.add("i" + s.getIntensity()); }

        /**
         * Fires for either listed event and receives both models. With onInvalidation false,
         * invalidate alone should not reach it.
         */
        @OnMultipleStateEvents({@OnStateEvent(event = 2, model = FilterSettings.class, onInvalidation = false),
                @OnStateEvent(event = 1, model = EditorSaveSettings.class, onInvalidation = false)})
        void multi(FilterSettings f, EditorSaveSettings s) { got.add("m" + f.getIntensity() + "/" + s.getJpegQuality()); }
    }

    /**
     * With doInitCall false, registering it makes no initial call, so the concurrency test only
     * races listener registration against event dispatch.
     */
    public static class Quiet {
        @OnStateEvent(event = 2, model = FilterSettings.class, doInitCall = false, onInvalidation = false)
        void onFilter() { }
    }

    /**
     * Logs detach and revert calls in order, so the menu test can check which tool was detached
     * and how.
     */
    public static class Tool extends AbstractEditorTool {
        final List<String> calls = new ArrayList<>();
        @Override public void detachPanel(boolean revert) { calls.add("detach" + revert); }
        @Override public void revertChanges() { calls.add("revert"); }
    }

    public static class LayerTool extends Tool {}

    /**
     * Selecting this layer makes EditorMenuState open a LayerTool, which is a distinct class that
     * the layer test can check for.
     */
    static class Layer extends LayerListSettings.LayerSettings {
        @Override public Class<? extends AbstractEditorTool> getLayerToolClass() { return LayerTool.class; }
    }

    /**
     * Owns its own StateHandler; findInViewContext finds a handler only through an ImgLyContext
     * like this one.
     */
    static class Ctx extends ContextWrapper implements ImgLyContext {
        final StateHandler h = new StateHandler();
        Ctx(Context base) { super(base); }
        @Override public StateHandler getStateHandler() { return h; }
    }

    /**
     * A CopyOnWriteArrayList is used because load events arrive on worker threads while the test
     * thread reads the list.
     */
    private static List<Integer> rec(StateHandler h, Class<?> model) {
        List<Integer> ids = new CopyOnWriteArrayList<>();
        h.addCallback((m, id) -> { if (model.isInstance(m)) ids.add(id); });
        return ids;
    }

    /**
     * Polls every 10 ms for at most 10 s. Each round idles the Robolectric main looper, so events
     * posted to the main thread get delivered before the condition is checked again.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Parcelable> T parcel(T in, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds to the start; without this, createFromParcel would read past the written data.
        p.setDataPosition(0);
        T out = creator.createFromParcel(p);
        p.recycle();
        return out;
    }

    /**
     * Writes a blank w×h JPEG at quality 90. With rotate90, the EXIF orientation is set to 90
     * degrees, so the loader should report swapped sides and angle 90.
     */
    private File jpeg(String name, int w, int h, boolean rotate90) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (rotate90) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        return f;
    }

    @Test
    public void handlerCreatesOneModelPerClassAndDeliversEvents() {
        StateHandler h = new StateHandler();
        FilterSettings f = h.getStateModel(FilterSettings.class);
        assertSame(f, h.getStateModel(FilterSettings.class));
        List<Integer> ids = new ArrayList<>();
        StateHandler.Callback cb = (m, id) -> ids.add(id);
        h.addCallback(cb);
        L before = new L();
        h.registerSettingsEventListener(before);
        // Nothing has fired yet, so registering makes no call.
        assertTrue(before.got.isEmpty());
        f.setIntensity(0.5f);
        L after = new L();
        h.registerSettingsEventListener(after);
        // setIntensity has already fired event 3, so registering this listener calls onIntensity
        // at once.
        assertEquals(asList("i0.5"), after.got);
        EditorSaveSettings s = h.getStateModel(EditorSaveSettings.class);
        s.setJpegQuality(70);
        f.invalidate();
        s.invalidate();
        h.removeCallback(cb);
        f.setFilter(new NoneImageFilter());
        // 3 from setIntensity, 1 from setJpegQuality, and one invalidation id for the two
        // invalidate calls. setFilter comes after removeCallback and is not recorded.
        assertEquals(asList(3, 1, INV), ids);
        // From the JPEG quality change onward, both listeners get the same calls. Only after's
        // first "i0.5" comes from its registration.
        assertEquals(asList("i0.5", "m0.5/70", "i0.5", "m0.5/70"), before.got);
        assertEquals(before.got, after.got);
    }

    @Test
    public void listenersRegisterWhileAnotherThreadDelivers() throws Exception {
        StateHandler h = new StateHandler();
        FilterSettings f = h.getStateModel(FilterSettings.class);
        List<Quiet> listeners = new ArrayList<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicInteger rounds = new AtomicInteger();
        // Keeps firing intensity events until rounds turns negative. Any throwable is stored for
        // the assertion at the end.
        Thread dispatcher = new Thread(() -> {
            try {
                while (rounds.getAndIncrement() >= 0) f.setIntensity(0.5f);
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        dispatcher.start();
        while (rounds.get() < 10 && failure.get() == null) Thread.yield(); // events already flow when registering starts
        // Stops early once the dispatcher has failed. Each Quiet is kept in the list after it is
        // registered.
        for (int i = 0; i < 20000 && failure.get() == null; i++) {
            listeners.add(new Quiet());
            h.registerSettingsEventListener(listeners.get(i));
        }
        // The next getAndIncrement returns a negative value, so the dispatcher's loop ends.
        rounds.set(Integer.MIN_VALUE); // stops the dispatcher
        dispatcher.join();
        assertNull(failure.get());
    }

    @Test
    public void findInViewContextNeedsImgLyContext() {
        Ctx ctx = new Ctx(app);
        assertSame(ctx.h, StateHandler.findInViewContext(ctx));
        assertThrows(RuntimeException.class, () -> StateHandler.findInViewContext(app));
    }

    @Test
    public void loadsImageInfoRectAndPreviewWhenPathComesLast() throws Exception {
        // 400×300 stored with a 90° tag loads as 300×400. Fit into the 200×200 preview at scale
        // min(200/300, 200/400) = 0.5, it becomes 150×200, centred at x 25 to 175. The preview
        // image is 100×75, a quarter of the stored, unrotated size.
        load(jpeg("rot.jpg", 400, 300, true), 300, 400, 90, new Rect(25, 0, 175, 200), 100, 75);
        // 320×240 scales by min(200/320, 200/240) = 0.625 to 200×150, centred at y 25 to 175. The
        // preview is half size, 160×120.
        load(jpeg("plain.jpg", 320, 240, false), 320, 240, 0, new Rect(0, 25, 200, 175), 160, 120);
    }

    private void load(File img, int w, int h, int angle, Rect rect, int pw, int ph) throws Exception {
        StateHandler sh = new StateHandler();
        List<String> ev = new CopyOnWriteArrayList<>();
        // Tags are "S" for EditorShowState and "L" for any other model. Event 3 gets a "w" suffix
        // when it arrives off the main thread.
        sh.addCallback((m, id) -> ev.add((m instanceof EditorShowState ? "S" : "L") + id
                + (id != 3 || Looper.getMainLooper().isCurrentThread() ? "" : "w")));
        EditorShowState show = sh.getStateModel(EditorShowState.class);
        show.setPreviewSize(200, 200);
        // The preview size and ready call come first; the source path is set last.
        show.callReady();
        EditorLoadSettings load = sh.getStateModel(EditorLoadSettings.class);
        assertFalse(load.hasSize());
        load.setImageSourcePath(img.getPath());
        // Waits for show event 2 and load event 4 before reading sizes and the rect. The later
        // contains("L3") check needs at least one event 3 delivered on the main thread.
        await(() -> ev.contains("S2") && ev.contains("L4"));
        assertEquals(asList(w, h, angle), asList(load.getImageSourceWidth(), load.getImageSourceHeight(), load.getImageSourceAngle()));
        assertTrue(ev.contains("L3"));
        assertEquals(rect, show.getImageRect());
        Bitmap preview = EditorLoadSettings.getPreviewImage();
        assertNotNull(preview);
        assertEquals(asList(pw, ph), asList(preview.getWidth(), preview.getHeight()));
    }

    @Test
    public void saveSettingsPathsQualityAndPolicy() throws Exception {
        StateHandler h = new StateHandler();
        EditorSaveSettings s = h.getStateModel(EditorSaveSettings.class);
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        long t0 = System.currentTimeMillis();
        String p = s.generateOutputFilePath();
        // Skips dcim plus "/img_" (5 characters) and drops ".jpg" (4), leaving the millisecond
        // time stamp.
        long t = Long.parseLong(p.substring(dcim.length() + 5, p.length() - 4));
        assertTrue(t >= t0 && t <= System.currentTimeMillis());
        assertEquals(dcim + "/img_" + t + ".jpg", p);
        // A second call without changes returns the same path, not a new time stamp.
        assertEquals(p, s.generateOutputFilePath());
        String dir = new File(app.getFilesDir(), "exp").getAbsolutePath();
        assertTrue(s.setExportDir(dir).generateOutputFilePath().startsWith(dir + "/img_"));
        assertTrue(new File(dir).isDirectory());
        assertTrue(s.setExportPrefix("pre_").generateOutputFilePath().startsWith(dir + "/pre_"));
        // The subfolder is added under the public DCIM folder, and the prefix set before is kept.
        assertTrue(s.setExportDir(Directory.DCIM, "a/b").generateOutputFilePath().startsWith(dcim + "/a/b/pre_"));
        String out = dir + "/x/y/out.jpg";
        // An explicit output path is returned as it is, and its missing parent folders are
        // created; the next setExportDir returns to generated names.
        assertEquals(out, s.setOutputFilePath(out).generateOutputFilePath());
        assertTrue(new File(dir, "x/y").isDirectory());
        assertTrue(s.setExportDir(dir).generateOutputFilePath().startsWith(dir + "/img_"));
        assertEquals(55, s.setJpegQuality(55).getJpegQuality());

        List<Integer> loadEv = rec(h, EditorLoadSettings.class);
        EditorLoadSettings l = h.getStateModel(EditorLoadSettings.class);
        // The second argument is the delete-protected flag, as isDeleteProtectedSource shows after
        // parceling. Event 4 still comes for this missing file.
        l.setImageSourcePath("/none.jpg", false);
        await(() -> loadEv.contains(4));
        assertEquals(SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT, s.getSavePolicy());
        s.setSavePolicy(SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        assertEquals(SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY, s.getSavePolicy());
        l.setImageSourcePath("/none.jpg", true);
        // Waits for a second event 4, which is the load of the protected source.
        await(() -> loadEv.lastIndexOf(4) > loadEv.indexOf(4));
        // With a delete-protected source, the getter reports the KEEP_SOURCE form of the policy
        // that was set, here and for RETURN_ALWAYS_ONLY_OUTPUT below.
        assertEquals(SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY, s.getSavePolicy());
        s.setSavePolicy(SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT);
        assertEquals(SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT, s.getSavePolicy());
    }

    @Test
    public void menuStackEventsDetachAndRevert() {
        StateHandler h = new StateHandler();
        EditorMenuState m = h.getStateModel(EditorMenuState.class);
        assertTrue(m.getCurrentTool() instanceof EditorToolMenu);
        List<Integer> ev = rec(h, EditorMenuState.class);
        Tool a = new Tool(), b = new Tool();
        m.openMainTool(a);
        m.openSubTool(b);
        assertEquals(asList(m.getToolStack().get(0), a, b), m.getToolStack());
        // Going back with true calls detachPanel(true) and then revertChanges on the tool that is
        // left, b.
        m.goBackwards(true);
        assertSame(a, m.getCurrentTool());
        m.openSubTool(b);
        m.goBackwards(false);
        // Replacing main tool a detaches it with false.
        m.openMainTool(b);
        assertEquals(asList("detachfalse"), a.calls);
        m.openMainMenu();
        // At the main menu, going back detaches no test tool.
        m.goBackwards(true);
        m.openMainMenu();
        assertEquals(1, m.getToolStack().size());
        assertTrue(m.getCurrentTool() instanceof EditorToolMenu);
        m.notifySaveClicked();
        m.notifyCloseClicked();
        m.notifyAcceptClicked();
        m.notifyCancelClicked();
        // The last four ids match save 9, close 8, accept 6 and cancel 7, in call order.
        assertEquals(asList(2, 3, 2, 3, 1, 2, 5, 2, 3, 0, 2, 4, 2, 4, 2, 4, 9, 8, 6, 7), ev);
        // detachtrue and revert come from goBackwards(true), the first detachfalse from
        // goBackwards(false), and the last from openMainMenu closing b.
        assertEquals(asList("detachtrue", "revert", "detachfalse", "detachfalse"), b.calls);
    }

    @Test
    public void selectingLayerOpensItsToolOncePerClass() {
        StateHandler h = new StateHandler();
        EditorMenuState m = h.getStateModel(EditorMenuState.class);
        LayerListSettings layers = h.getStateModel(LayerListSettings.class);
        layers.setSelected(new Layer());
        AbstractEditorTool t = m.getCurrentTool();
        assertTrue(t instanceof LayerTool);
        // The stack holds the main menu plus the layer's tool.
        assertEquals(2, m.getToolStack().size());
        layers.setSelected(new Layer());
        // A second layer of the same tool class keeps the current tool instance.
        assertSame(t, m.getCurrentTool());
        // Clearing the selection returns to the main menu alone.
        layers.setSelected(null);
        assertTrue(m.getCurrentTool() instanceof EditorToolMenu);
        assertEquals(1, m.getToolStack().size());
        m.openMainTool(new Tool());
        layers.setSelected(new Layer());
        // The same LayerTool instance comes back even after it was closed and another main tool
        // opened, so tools are reused per class.
        assertSame(t, m.getCurrentTool());
    }

    @Test
    public void filterDefaultsClampAndEvents() {
        StateHandler h = new StateHandler();
        FilterSettings f = h.getStateModel(FilterSettings.class);
        assertTrue(f.getFilter() instanceof NoneImageFilter);
        assertEquals(1f, f.getIntensity(), 0);
        List<Integer> ev = rec(h, FilterSettings.class);
        // Intensity is clamped to 0..1: 1.5 gives 1 and -0.2 gives 0. Each setIntensity fires 3
        // even when the clamped value equals the old one.
        f.setIntensity(1.5f);
        assertEquals(1f, f.getIntensity(), 0);
        f.setIntensity(-0.2f);
        assertEquals(0f, f.getIntensity(), 0);
        f.setIntensity(0.3f);
        assertEquals(0.3f, f.getIntensity(), 0);
        NoneImageFilter filter = new NoneImageFilter();
        f.setFilter(filter);
        assertSame(filter, f.getFilter());
        assertEquals(asList(3, 3, 3, 2), ev);
    }

    @Test
    public void freezeChangesAndDump() {
        StateHandler h = new StateHandler();
        FilterSettings f = h.getStateModel(FilterSettings.class);
        assertFalse(h.hasChanges());
        f.setIntensity(0.4f);
        assertTrue(h.hasChanges());
        h.freezeStates();
        FilterSettings frozen = h.getFrozenStateModel(FilterSettings.class);
        assertTrue(frozen.isFrozen());
        assertFalse(f.isFrozen());
        // The frozen model is a separate copy, so it keeps 0.4 while the live model changes.
        f.setIntensity(0.7f);
        assertEquals(0.4f, frozen.getIntensity(), 0);
        List<Integer> ev = rec(h, FilterSettings.class);
        frozen.setIntensity(0.1f);
        // Writes to the frozen copy fire no events.
        assertTrue(ev.isEmpty());
        h.unfreezeStates();
        assertSame(f, h.getFrozenStateModel(FilterSettings.class));
        f.setIntensity(1f);
        // Back at the start value of 1, hasChanges is false again, so it compares values rather
        // than counting writes.
        assertFalse(h.hasChanges());

        f.setIntensity(0.6f);
        h.getStateModel(EditorSaveSettings.class).setJpegQuality(33);
        // The new handler copies the dumped values into new instances. It counts them as its
        // starting state, so it reports no changes though 0.6 differs from 1.
        StateHandler h2 = new StateHandler(h.createSettingsListDump());
        assertEquals(0.6f, h2.getStateModel(FilterSettings.class).getIntensity(), 0);
        assertEquals(33, h2.getStateModel(EditorSaveSettings.class).getJpegQuality());
        assertNotSame(f, h2.getStateModel(FilterSettings.class));
        assertFalse(h2.hasChanges());
    }

    @Test
    public void settingsSurviveParcel() {
        FilterSettings f = new FilterSettings();
        f.setIntensity(0.25f);
        EditorLoadSettings l = new EditorLoadSettings().setImageSourcePath("/a/b.jpg", false);
        String dir = new File(app.getFilesDir(), "p").getAbsolutePath();
        EditorSaveSettings s = new EditorSaveSettings().setJpegQuality(42).setExportDir(dir)
                .setSavePolicy(SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        s.setExportPrefix("q_");
        LayerListSettings ll = new LayerListSettings();
        ll.setSelected(new Layer());

        FilterSettings f2 = parcel(f, FilterSettings.CREATOR);
        EditorLoadSettings l2 = parcel(l, EditorLoadSettings.CREATOR);
        EditorSaveSettings s2 = parcel(s, EditorSaveSettings.CREATOR);
        LayerListSettings ll2 = parcel(ll, LayerListSettings.CREATOR);
        assertEquals(0.25f, f2.getIntensity(), 0);
        assertTrue(f2.getFilter() instanceof NoneImageFilter);
        assertEquals("/a/b.jpg", l2.getImageSourcePath());
        assertFalse(l2.isDeleteProtectedSource());
        assertEquals(42, s2.getJpegQuality());
        // The EXIF mode was never set and reads as ExifModeCopyNothing after the round trip.
        assertTrue(s2.getExifMode() instanceof ExifModeCopyNothing);
        assertTrue(s2.generateOutputFilePath().startsWith(dir + "/q_"));
        // The selected layer is not carried through the parcel.
        assertNull(ll2.getSelected());

        HashMap<Class<? extends StateObservable>, Settings> map = new HashMap<>();
        map.put(FilterSettings.class, f2);
        map.put(EditorSaveSettings.class, s2);
        map.put(LayerListSettings.class, ll2);
        // EditorLoadSettings is left out of the map.
        StateHandler h = new StateHandler(new SettingsList(map));
        // The handler uses the given instance rather than a copy.
        assertSame(s2, h.getStateModel(EditorSaveSettings.class));
        // Attached to this handler, s2 reports the KEEP_SOURCE form of
        // RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY.
        assertEquals(SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY, s2.getSavePolicy());
        assertEquals(asList(3), new ArrayList<>(h.getInitCallable(FilterSettings.class)));
        assertEquals(asList(5), new ArrayList<>(h.getInitCallable(LayerListSettings.class)));
    }
}
