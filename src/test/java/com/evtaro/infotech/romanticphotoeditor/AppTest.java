/*
 * Drives FullPageAlbumActivity and the app's other entry points under Robolectric against a seeded
 * database. Before each test the shared database is emptied, reads are turned back on and four
 * uploads are written, two per album, all pointing at one small JPEG. open reads an upload back,
 * starts the screen with the extras the grid adapter sends, waits for the image and lays the
 * window out. The other helpers click, run the looper and read texts, icons, snackbars and stored
 * rows for the assertions.
 */
package com.evtaro.infotech.romanticphotoeditor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaro.infotech.romanticphotoeditor.Activity.FullPageAlbumActivity;
import com.evtaro.infotech.romanticphotoeditor.Activity.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import ly.img.android.ImgLySdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The default is portrait at 360x640 dp, the size layout measures with; the landscape test
 * overrides the qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppTest {
    private Application app;
    /**
     * Path of the seeded JPEG, used as every upload's url and compared with the url extra a grid
     * tap sends.
     */
    private String url;

    @Before
    public void seed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database instance is static and outlives a test, so it is cleared and reads are
        // re-enabled here; the delete test turns reads off.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseDatabase.getInstance().setReadsAllowed(true);
        File image = new File(app.getFilesDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        url = image.getPath();
        put(new Upload("album1", "img1", "Anna", url, "at sea", "Goa", 4));
        put(new Upload("album1", "img2", "Anna", url, null, null, 2));
        // Both album2 uploads carry the name image_7, and the delete test expects deleting one of
        // them to remove both.
        put(new Upload("album2", "img3", "image_7", url, null, null, 0));
        put(new Upload("album2", "img4", "image_7", url, null, null, 0));
    }

    private void put(Upload upload) {
        // updateChildren writes each field under uploads/<imgid>, so putting an existing id again
        // merges rather than replaces.
        FirebaseDatabase.getInstance().getReference().child("uploads").child(upload.imgid).updateChildren(upload.toMap());
    }

    private FullPageAlbumActivity open(String imgid) throws Exception {
        // Read from the database, not from the seed, so a screen reopened after a like starts with
        // the stored count.
        Upload u = stored().get(imgid);
        Intent intent = new Intent(app, FullPageAlbumActivity.class).putExtra("imgid", u.imgid).putExtra("id", u.id)
                .putExtra("url", u.url).putExtra("name", u.name).putExtra("text", u.text)
                .putExtra("location", u.location).putExtra("like", u.like);
        FullPageAlbumActivity activity = Robolectric.buildActivity(FullPageAlbumActivity.class, intent).setup().get();
        loaded(activity.findViewById(R.id.fullimageview));
        return layout(activity);
    }

    /**
     * Measures and lays out the whole window at exactly 360x640, then runs posted work; the grid
     * creates its child views only once it has a size.
     */
    private static FullPageAlbumActivity layout(FullPageAlbumActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        idle();
        return activity;
    }

    /**
     * Up to 200 rounds of 20 ms, running the main looper each round so Glide's result is
     * delivered. It returns even with no drawable and leaves the check to the caller. Grid
     * children are passed in too, so the cast needs an item's root view to be the ImageView.
     */
    private static ImageView loaded(View image) throws InterruptedException {
        for (int i = 0; i < 200 && ((ImageView) image).getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return (ImageView) image;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sorted by image id, so keySet prints as [img1, img2]. The listener must have run by the time
     * idle returns; a cancelled read leaves the map empty.
     */
    private static TreeMap<String, Upload> stored() {
        final TreeMap<String, Upload> uploads = new TreeMap<>();
        FirebaseDatabase.getInstance().getReference().child("uploads").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    uploads.put(child.getValue(Upload.class).imgid, child.getValue(Upload.class));
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return uploads;
    }

    private static String text(FullPageAlbumActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shadow remembers the resource a drawable was created from, so icons are compared by
     * resource id.
     */
    private static int drawableRes(FullPageAlbumActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(FullPageAlbumActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Walks the view tree depth first and collects the text of every view with the snackbar's text
     * id. Snackbars attach under the decor view, so tests start there.
     */
    private static List<String> snackbars(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            snackbars(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static File saved(String imgid) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Editors/" + imgid + ".jpg");
    }

    @Test
    public void appStartInitsSdk() {
        // Robolectric builds the application class from the manifest. The resources check shows
        // that ImgLySdk holds this same application, so its init ran at start.
        assertTrue(app instanceof MyApplication);
        assertEquals(app.getResources(), ImgLySdk.getAppResource());
    }

    @Test
    public void fullPageShowsUpload() throws Exception {
        FullPageAlbumActivity activity = open("img1");
        assertTrue(((ImageView) activity.findViewById(R.id.fullimageview)).getDrawable() instanceof BitmapDrawable);
        // The name gets an @ prefix, the count a likes suffix, and the user text is the name and
        // the text joined by a space.
        assertEquals("@Anna", text(activity, R.id.username1));
        assertEquals("4 likes", text(activity, R.id.likes));
        assertEquals("Goa", text(activity, R.id.location));
        assertEquals("Anna at sea", text(activity, R.id.usertext));

        activity = open("img2");
        // With null location and text, the location view is gone and the text falls back to a line
        // naming the user; the test trims it, so surrounding whitespace does not matter.
        assertEquals(View.GONE, activity.findViewById(R.id.location).getVisibility());
        assertEquals("See More About Anna", text(activity, R.id.usertext).trim());
    }

    @Test
    public void moreFromAlbumFillsGridAndFollowsChanges() throws Exception {
        FullPageAlbumActivity activity = open("img1");
        RecyclerView grid = activity.findViewById(R.id.recyclerViewmore);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // There are two items for img1, because the grid lists every upload of album1, the opened
        // one included. img2 comes first, so the list runs in reverse key order.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("img2", FullPageAlbumActivity.uploadsMore.get(0).imgid);
        assertNotNull(loaded(grid.getChildAt(0)).getDrawable());

        // A new album1 upload is written while the screen is open; the grid follows the database
        // live, grows to three and puts img5 first.
        put(new Upload("album1", "img5", "Carl", url, null, null, 1));
        idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewmore)).getAdapter().getItemCount());
        assertEquals("img5", FullPageAlbumActivity.uploadsMore.get(0).imgid);

        // The grid is looked up again and laid out so it creates views for the new list. In the
        // order img5, img2, img1, child 1 is img2.
        grid = activity.findViewById(R.id.recyclerViewmore);
        layout(activity);
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FullPageAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("img2", next.getStringExtra("imgid"));
        assertEquals("album1", next.getStringExtra("id"));
        assertEquals(url, next.getStringExtra("url"));
        assertEquals("Anna", next.getStringExtra("name"));
        assertEquals(2, next.getIntExtra("like", -1));
        // Both keys are present even though img2's text and location are null, since putExtra
        // stores a null value under its key.
        assertTrue(next.hasExtra("text") && next.hasExtra("location"));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeGridHasFiveColumns() throws Exception {
        RecyclerView grid = open("img1").findViewById(R.id.recyclerViewmore);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void likeWritesCountAndRemembersImage() throws Exception {
        FullPageAlbumActivity activity = open("img1");
        // The icon starts as like because img1 is not in the session's Like list yet.
        assertEquals(R.drawable.like, drawableRes(activity, R.id.likeicon));
        click(activity, R.id.likeicon);
        // A second click adds nothing: the count goes from 4 to 5 only once, and the stored row
        // keeps its location, so only the like field is written.
        click(activity, R.id.likeicon);
        assertEquals("5 likes", text(activity, R.id.likes));
        assertEquals(R.drawable.likeimg, drawableRes(activity, R.id.likeicon));
        assertEquals(5, stored().get("img1").like);
        assertEquals("Goa", stored().get("img1").location);
        assertEquals("img1", new UserSessionManager(app).getSessionData().get("Like"));

        activity = open("img1");
        // A fresh screen reads the session, so img1 shows as liked at once, and a further click
        // leaves the stored count at 5.
        assertEquals(R.drawable.likeimg, drawableRes(activity, R.id.likeicon));
        click(activity, R.id.likeicon);
        assertEquals("5 likes", text(activity, R.id.likes));
        assertEquals(5, stored().get("img1").like);

        click(open("img2"), R.id.likeicon);
        // Liking img2 appends its id to the comma list after img1.
        assertEquals("img1,img2", new UserSessionManager(app).getSessionData().get("Like"));
    }

    @Test
    public void downloadAfterRewardedAdSavesJpegAndShares() throws Exception {
        FullPageAlbumActivity activity = open("img1");
        assertEquals(R.drawable.downloads, drawableRes(activity, R.id.download));
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        // There is no idle after this click, yet the icon already shows the wait state, the
        // success toast is out and the file exists before posted work runs.
        activity.findViewById(R.id.download).performClick();
        assertEquals(R.drawable.prewait, drawableRes(activity, R.id.download));
        assertEquals("Saved successfully, Check gallery", ShadowToast.getTextOfLatestToast());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved("img1"))) {
            assertEquals(2, in.read(head));
        }
        assertTrue(head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        // Running the looper then puts the download icon back.
        idle();
        assertEquals(R.drawable.downloads, drawableRes(activity, R.id.download));

        click(activity, R.id.download);
        // A second download of the same image is refused with a toast, and an ad-closed call
        // afterwards reports a cancel.
        assertTrue(ShadowToast.showedToast("Already Downloaded, Check Gallery"));
        activity.onRewardedVideoAdClosed();
        assertEquals("Download cancel...", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.share);
        // Sharing opens a chooser whose inner intent streams the saved file's Uri and whose text
        // ends with details?id= followed by the package name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved("img1")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        assertTrue(open("img1").findViewById(R.id.share).getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadOnWifiOnlyDeviceReportsOnlyRealSaves() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no mobile network but a connected Wi-Fi one, and the download still goes ahead,
        // so the check accepts either type.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File folder = saved("img1").getParentFile();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the folder belongs, so the JPEG can't be written
        FullPageAlbumActivity activity = open("img1");
        click(activity, R.id.download);
        // The failed write shows no success toast, keeps share hidden and hands no path to the
        // media scanner.
        assertFalse(ShadowToast.showedToast("Saved successfully, Check gallery"));
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        assertTrue(folder.delete());
        // With the blocking file gone, the next click creates the folder and saves.
        click(activity, R.id.download);
        assertTrue(saved("img1").exists());
        assertTrue(ShadowToast.showedToast("Saved successfully, Check gallery"));
    }

    @Test
    public void networkDownAsksForConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        FullPageAlbumActivity activity = open("img1");
        click(activity, R.id.download);
        assertFalse(saved("img1").exists());
        assertTrue(snackbars(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("Please Check Internet Connection"));

        activity = open("img1");
        // Share is hidden until a download, so it is made visible by hand to reach its click
        // handler. With no network it starts nothing and shows the same snackbar.
        activity.findViewById(R.id.share).setVisibility(View.VISIBLE);
        click(activity, R.id.share);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(snackbars(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("Please Check Internet Connection"));
    }

    @Test
    public void deleteRemovesByNameOrImageId() throws Exception {
        FullPageAlbumActivity activity = open("img3");
        // Deleting img3 finishes the screen, shows Delete Item and removes img4 too; the stored
        // keys are sorted, so the rest prints as [img1, img2].
        click(activity, R.id.delete);
        assertTrue(activity.isFinishing());
        assertTrue(snackbars(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("Delete Item"));
        assertEquals("[img1, img2]", stored().keySet().toString());

        // img2 shares img1's name yet survives, so here only the matching id is removed.
        click(open("img1"), R.id.delete);
        assertEquals("[img2]", stored().keySet().toString());

        activity = open("img2");
        // With reads refused the delete fails, so the screen stays open and shows Error in Delete
        // Item.
        FirebaseDatabase.getInstance().setReadsAllowed(false);
        click(activity, R.id.delete);
        assertFalse(activity.isFinishing());
        assertTrue(snackbars(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("Error in Delete Item"));
    }

    @Test
    public void closeAndBackFinish() throws Exception {
        FullPageAlbumActivity activity = open("img1");
        click(activity, R.id.close);
        assertTrue(activity.isFinishing());
        activity = open("img1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushMessagePostsNotification() {
        Bundle data = new Bundle();
        data.putString("title", "New photos");
        data.putString("message", "Ten new frames");
        // setupService creates the service and runs its onCreate; the message carries title and
        // message as data keys.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New photos", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new frames", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification is posted on an admin channel that exists afterwards, uses the
        // romanict_icon drawable and cancels itself when tapped.
        assertEquals("admin", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("admin"));
        assertEquals(R.drawable.romanict_icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void dataBindingMapperIsRegistered() {
        assertEquals("_all", DataBindingUtil.convertBrIdToString(0));
        // In this package the unqualified name is the app's own generated mapper, not the merged
        // one in android.databinding, which is package-private there.
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // Unknown tags and null map to layout id 0, and the first dependency is the base adapters
        // mapper.
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(com.android.databinding.library.baseAdapters.DataBinderMapperImpl.class, mapper.collectDependencies().get(0).getClass());
    }
}
