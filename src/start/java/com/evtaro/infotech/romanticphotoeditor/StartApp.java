/*
 * Writes a 320x240 JPEG to the app's files dir and uses its path as the url of three uploads, two
 * in one album and one in another. It drives FullPageAlbumActivity through setup, waits for the
 * full image, lays the window out at 1080x1920 and reads back each field. The intent carries the
 * same extras the grid adapter sends, so the screen starts as it would from a tap.
 */
package com.evtaro.infotech.romanticphotoeditor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaro.infotech.romanticphotoeditor.Activity.FullPageAlbumActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: seeds the database stand-in with a few uploads, opens
 * FullPageAlbumActivity with one of them in Robolectric (MyApplication runs first, from the
 * manifest) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real file on disk, because every upload's url is this file's path and the image is
        // loaded from it.
        File image = new File(app.getFilesDir(), "sunset.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        DatabaseReference uploads = FirebaseDatabase.getInstance().getReference().child(DataConstants.DATABASE_PATH_UPLOADS);
        // The arguments run album id, image id, name, url, text, location and like count, as the
        // extras checked in AppTest show.
        Upload opened = new Upload("album1", "img1", "Anna", image.getPath(), "at the beach", "Goa", 4);
        // updateChildren writes each field of the map under its image id, so writing the same id
        // again merges rather than replaces.
        uploads.child("img1").updateChildren(opened.toMap());
        // Null text and location, so a screen opened on this upload would hide its location.
        uploads.child("img2").updateChildren(new Upload("album1", "img2", "Anna", image.getPath(), null, null, 2).toMap());
        // This upload is in another album, so it stays out of the more grid, which lists only
        // uploads sharing the opened one's id.
        uploads.child("img3").updateChildren(new Upload("album2", "img3", "Ben", image.getPath(), "hills", "Ooty", 9).toMap());

        Intent intent = new Intent(app, FullPageAlbumActivity.class)
                .putExtra("imgid", opened.imgid).putExtra("id", opened.id).putExtra("url", opened.url)
                .putExtra("name", opened.name).putExtra("text", opened.text)
                .putExtra("location", opened.location).putExtra("like", opened.like);
        FullPageAlbumActivity activity = Robolectric.buildActivity(FullPageAlbumActivity.class, intent).setup().get();
        ImageView full = activity.findViewById(R.id.fullimageview);
        // Glide loads off the main thread and sets the drawable through the main looper, so each
        // round runs that looper. There are at most 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && full.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        // Without a measured size the grid creates no child views, so the count of shown items
        // would read 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application: " + app.getClass().getSimpleName());
        System.out.println("image:       " + (full.getDrawable() == null ? "not loaded" : full.getDrawable().getIntrinsicWidth() + "x" + full.getDrawable().getIntrinsicHeight() + " from " + opened.url));
        System.out.println("name:        " + text(activity, R.id.username1));
        System.out.println("likes:       " + text(activity, R.id.likes));
        System.out.println("location:    " + text(activity, R.id.location));
        System.out.println("text:        " + text(activity, R.id.usertext));
        RecyclerView grid = activity.findViewById(R.id.recyclerViewmore);
        System.out.println("more grid:   " + grid.getAdapter().getItemCount() + " images, " + grid.getChildCount() + " shown");
    }

    private static String text(FullPageAlbumActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // GONE and INVISIBLE both print as hidden, so a hidden view's leftover text never shows.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }
}
