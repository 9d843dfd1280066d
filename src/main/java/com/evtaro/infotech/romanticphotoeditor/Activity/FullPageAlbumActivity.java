/*
 * Shows one uploaded picture full screen, with its owner, caption, location and like count taken
 * from the launching Intent, plus a grid of uploads whose id child equals this upload's id, kept
 * current by a Firebase listener. Downloading goes through a rewarded video ad: the download
 * button shows a loaded ad, onRewardedVideoCompleted saves the displayed bitmap to a public
 * pictures folder, and onRewardedVideoAdClosed reports the outcome through savedByAd and requests
 * the next ad. Liking writes an incremented count back to the database and appends the image id to
 * a comma-separated list kept by UserSessionManager. Delete removes matching database records and
 * closes the screen, and onDestroy detaches the grid listener and the ad.
 */
package com.evtaro.infotech.romanticphotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evtaro.infotech.romanticphotoeditor.Adapter.MyAdapterMore;
import com.evtaro.infotech.romanticphotoeditor.R;
import com.evtaro.infotech.romanticphotoeditor.Upload;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the rewarded ad's listener, so the ad callbacks further down
 * perform the save step, not the download click handler.
 */
public class FullPageAlbumActivity extends AppCompatActivity implements RewardedVideoAdListener {

    ImageView fullImageView;
    TextView userTextView;
    ImageView logoView;
    ImageView downloadButton;
    ImageView shareButton;
    ImageView closeButton;
    ImageView deleteButton;
    ImageView likeIcon;
    TextView usernameView;
    TextView locationView;
    TextView likesView;


    RecyclerView moreRecyclerView;
    private RecyclerView.Adapter moreAdapter;
    private DatabaseReference databaseReference;
    /**
     * Static, so each onCreate assigns a new list to the one field the class shares; the grid
     * listener clears and refills whatever list the field holds when data arrives.
     */
    public static List<Upload> uploadsMore;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Kept so onDestroy can detach this exact listener from the same query.
     */
    private ValueEventListener moreListener;
    ConnectivityManager connectivityManager;
    private Uri savedImageUri;
    BitmapDrawable imageDrawable;
    Bitmap imageBitmap;

    /**
     * likedIds is the comma-separated list of image ids liked on this device, read from and
     * written back to the session store.
     */
    String userName, description, imageLocation, imageUrl, uploadId, mediaType,imageId,likedIds;
    int likeCount;
    UserSessionManager sessionManager;

    /**
     * 0 or 1, meaning whether imageId appears in likedIds; it only decides, in onCreate, whether
     * the like click listener is attached.
     */
    int isLiked = 0;
    /**
     * Set by onRewardedVideoCompleted to the result of saveImage, then read and cleared by
     * onRewardedVideoAdClosed, so an ad closed without a save shows the cancel toast.
     */
    boolean savedByAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_page_album);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fullImageView = findViewById(R.id.fullimageview);
        downloadButton = findViewById(R.id.download);
        logoView = findViewById(R.id.logo);
        shareButton = findViewById(R.id.share);
        closeButton = findViewById(R.id.close);
        deleteButton = findViewById(R.id.delete);
        usernameView = findViewById(R.id.username1);
        locationView = findViewById(R.id.location);
        userTextView = findViewById(R.id.usertext);
        likesView = findViewById(R.id.likes);
        likeIcon = findViewById(R.id.likeicon);

        sessionManager = new UserSessionManager(getApplicationContext());
        // Null until something has been liked; both the membership check below and likeImage
        // handle that case.
        likedIds = (String) sessionManager.getSessionData().get("Like");

        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        Intent intent = getIntent();
        if(intent == null) finish();

        imageId = intent.getStringExtra("imgid");
        uploadId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("url");
        userName = intent.getStringExtra("name");
        description = intent.getStringExtra("text");
        imageLocation = intent.getStringExtra("location");
        // Defaults to 1 when the extra is missing.
        likeCount = intent.getIntExtra("like", 1);
        try {
            // Takes the first five characters of the name; a null name or one shorter than five
            // throws, the empty catch swallows it, and the delete handler then takes its non-image
            // branch.
            mediaType = userName.substring(0, 5);
        } catch (Exception e) {
        }
        if(imageLocation == null){
            locationView.setVisibility(View.GONE);
        }
        else{
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(imageLocation);
        }

        if(description == null){
            // Html.fromHtml renders the <b> tags, so the name shows in bold; with no description,
            // a prompt line is shown instead.
            String str =  "See More About <b>"+userName + "</b> ";
            userTextView.setText(Html.fromHtml(str));
        }
        else {
            String str = "<b>" + userName + "</b> " + description;
            userTextView.setText(Html.fromHtml(str));
        }
        FirebaseDatabase.getInstance().getReference();

        // Initializes the Mobile Ads SDK with the app id before the rewarded ad instance is
        // fetched below.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        // Loading starts at once so an ad can be ready before the download button is pressed;
        // onRewardedVideoAdLoaded swaps the button icon when it is.
        loadRewardedAd();

        Glide.with(getApplicationContext()).load(imageUrl).into(fullImageView);

        usernameView.setText("@"+userName);

        likesView.setText(likeCount +" likes");
        // Splits on commas and checks for an exact id match; for example "a1,b2" with imageId "b2"
        // gives isLiked 1, but imageId "b" would give 0.
        if (likedIds != null) {
            List<String> likedItems = Arrays.asList(likedIds.split(","));
            if (likedItems.contains(imageId)) {
                isLiked = 1;
            } else {
                isLiked = 0;
            }
        }
        if (isLiked == 0) {
            // The listener is attached only when the image is not liked yet, and the first click
            // removes it, so one visit can add at most one like.
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    likeIcon.setOnClickListener(null);
                    likeImage();
                    isLiked = 1;
                    likeIcon.setImageResource(R.drawable.likeimg);
                }
            });
        }
        else {
            likeIcon.setImageResource(R.drawable.likeimg);
        }


        moreRecyclerView = findViewById(R.id.recyclerViewmore);
        moreRecyclerView.setHasFixedSize(true);
        // Three columns in portrait, five in any other orientation.
        if (this.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            moreRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        } else {
            moreRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
        }

        uploadsMore = new ArrayList<>();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Stays registered until onDestroy and fires again on every change to matching uploads,
        // each time rebuilding the list and creating a new adapter.
        moreListener = databaseReference.child("uploads").orderByChild("id").equalTo(uploadId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                uploadsMore.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Upload uploadMore = snapshot.getValue(Upload.class);
                    uploadsMore.add(uploadMore);
                }

                // Reverses the order in which the snapshot delivered the children.
                Collections.reverse(uploadsMore);

                moreAdapter = new MyAdapterMore(getApplicationContext(), uploadsMore);
                moreRecyclerView.setAdapter(moreAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        rewardedVideoAd.isLoaded();
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "please wait until complete ads", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // Mobile or Wi-Fi counts as usable when connected or connecting. If the network is
                // up but no ad has loaded yet, only the wait message appears. networkState returns
                // null for a missing network type and null matches neither branch.
                if (networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    }
                } else if (networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
                    Snackbar.make(view, "Please Check Internet Connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // Share is offered only when the file for this image id already exists in the Photo
        // Editors folder under Pictures.
        File Image = new File(path + "/Photo Editors/" + imageId + ".jpg");
        if (Image.exists()) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
                    // The bitmap currently on screen is what gets saved, not a fresh download of
                    // imageUrl; saveImage skips writing if the file exists, and shareImage then
                    // sends the file.
                    imageDrawable = (BitmapDrawable) fullImageView.getDrawable();
                    imageBitmap = imageDrawable.getBitmap();
                    saveImage(imageBitmap);
                    shareImage();
                } else if (networkState(ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED || networkState(ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
                    Snackbar.make(view, "Please Check Internet Connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Toast.makeText(getApplication(), "Watch Full Ad To Download Image...", Toast.LENGTH_SHORT).show();
                // mediaType stays null when the name is shorter than five characters
                if ("image".equals(mediaType)) {
                    // Image-type entries are found by matching the name child against the full
                    // userName, and all others by matching imgid against imageId; every matching
                    // child is removed.
                    FirebaseDatabase.getInstance().getReference().child("uploads").orderByChild("name").equalTo(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                // finish does not stop the loop, so the remaining matches in this
                                // snapshot are still removed after the first one triggers it.
                                snapshot.getRef().removeValue();
                                Snackbar.make(view, "Delete Item", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Snackbar.make(view, "Error in Delete Item", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                } else {
                    FirebaseDatabase.getInstance().getReference().child("uploads").orderByChild("imgid").equalTo(imageId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                snapshot.getRef().removeValue();
                                Snackbar.make(view, "Delete Item", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Snackbar.make(view, "Error in Delete Item", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Writes to the database only when uploadId is known, then always updates the on-screen count
     * and the stored liked list. For example, with likeCount 4 it writes 5 and the label reads "5
     * likes".
     */
    private void likeImage() {
        if (uploadId != null) {
            int newLikeCount = likeCount + 1;
            Upload upload = new Upload(uploadId, imageId, userName, imageUrl, description, imageLocation, newLikeCount);
            Map<String, Object> postValues = upload.toMap();
            // updateChildren merges, so under uploads/imageId only the keys returned by toMap are
            // overwritten, and any other children of that record are kept.
            databaseReference.child("uploads").child(imageId).updateChildren(postValues);

        }
        likeIcon.setImageResource(R.drawable.likeimg);
        // The local count and label change even when uploadId is null and nothing was written.
        likeCount = likeCount + 1;
        likesView.setText(likeCount+" likes");

        if(likedIds == null){
            likedIds = imageId;
            sessionManager.clearLike();
            sessionManager.saveLike(likedIds);
        }
        else {
            // Appends with a comma separator, so "a1,b2" plus "c3" gives "a1,b2,c3"; the stored
            // value is cleared and then saved in full.
            likedIds += "," + imageId;
            sessionManager.clearLike();
            sessionManager.saveLike(likedIds);

        }
    }

    /**
     * Called at startup and after every close, because a shown rewarded ad must be followed by a
     * new load before show can succeed again.
     */
    private void loadRewardedAd() {
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * Returns null when the device has no network of that type, so callers compare with == and a
     * null state matches none of their cases.
     */
    private NetworkInfo.State networkState(int networkType) {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        return networkInfo == null ? null : networkInfo.getState();
    }

    /**
     * Returns true both when a new file was written and when the file already existed, and returns
     * false only when opening, compressing or closing throws. The target is Pictures/Photo
     * Editors/<imageId>.jpg.
     */
    private boolean saveImage(Bitmap imageBitmap) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File Image = new File(path + "/Photo Editors/" + imageId + ".jpg");
        if (Image.exists()) {
            Toast.makeText(getApplicationContext(), "Already Downloaded, Check Gallery", Toast.LENGTH_SHORT).show();
        } else {


            File dir = new File(path + "/Photo Editors");

            // Creates the folder if needed; its result is not checked, so a failure shows up as an
            // exception from the stream below.
            dir.mkdirs();
            File file = new File(dir, imageId + ".jpg");
            savedImageUri = Uri.fromFile(file);
            if (file.exists())
                file.delete();

            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 85 out of 100.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                ads();
                Toast.makeText(getApplicationContext(), "Download complete.", Toast.LENGTH_SHORT).show();
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Asks the media scanner to index the new file so galleries can list it; the callback
            // only logs the path and the uri.
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{
                            file.toString()
                    },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        return true;
    }

    /**
     * Shares the saved file, not the on-screen bitmap; if the file is gone, it hides the share
     * button instead.
     */
    private void shareImage() {

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File Image = new File(path + "/Photo Editors/" + imageId + ".jpg");
        if (Image.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Image));
            // The share text is built from the app's package name at run time.
            share.putExtra(Intent.EXTRA_TEXT, "Best App Romantic Photo editior \n\nhttps://play.google.com/store/apps/details?id=" + appPackageName);

            startActivity(Intent.createChooser(share, "Share Image via"));
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {

    }
    public void ads(){

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The icon change shows that an ad is ready to play.
        downloadButton.setImageResource(R.drawable.downloads);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Switches back to the waiting icon because the shown ad is used up; a new load starts
        // below.
        downloadButton.setImageResource(R.drawable.prewait);
        if (!savedByAd) {
            Toast.makeText(this, "Download cancel...", Toast.LENGTH_SHORT).show();
        }
        savedByAd = false;
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

        // Runs only when the video plays to its end, so closing the ad early leaves savedByAd
        // false and leads to the cancel toast.
        imageDrawable = (BitmapDrawable) fullImageView.getDrawable();
        imageBitmap = imageDrawable.getBitmap();
        savedByAd = saveImage(imageBitmap);
        if (savedByAd) {
            shareButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Saved successfully, Check gallery", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the ad so it can resume playback and loading along with the
        // activity.
        rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(this);
        // Rebuilds the same query on uploadId to detach the listener registered in onCreate, so it
        // stops updating the grid after the screen is gone.
        databaseReference.child("uploads").orderByChild("id").equalTo(uploadId).removeEventListener(moreListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same way the close button does.
        finish();
    }
}
