/*
 * Shows a list of uploads as a grid of images, loading each url with Glide into the item's image
 * view. A tap on an item starts FullPageAlbumActivity for that upload, with every field the screen
 * shows passed as an intent extra. The adapter holds the caller's list itself, so its count and
 * items follow that list, and changes appear only after the adapter is notified.
 */
package com.evtaro.infotech.romanticphotoeditor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtaro.infotech.romanticphotoeditor.Activity.FullPageAlbumActivity;
import com.evtaro.infotech.romanticphotoeditor.R;
import com.evtaro.infotech.romanticphotoeditor.Upload;

import java.util.List;

/**
 * The grid of more uploads of an album; tapping one opens it full page.
 */
public class MyAdapterMore extends RecyclerView.Adapter<MyAdapterMore.ViewHolder> {

    private Context context;
    private List<Upload> uploads;

    public MyAdapterMore(Context context, List<Upload> uploads) {
        this.context = context;
        this.uploads = uploads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_more, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is set again on every bind, so a recycled holder opens the upload now at
        // its position, not the one it showed before.
        final Upload upload = uploads.get(position);
        Glide.with(context).load(upload.getUrl()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullPageAlbumActivity.class);
                // Starting an activity from a context that is not an Activity needs a new task,
                // and this flag lets the start work whichever context was passed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These keys match the ones AppTest and StartApp put when they open the screen
                // themselves.
                intent.putExtra("imgid", upload.getImgid());
                intent.putExtra("id", upload.getId());
                intent.putExtra("url", upload.getUrl());
                intent.putExtra("name", upload.getName());
                intent.putExtra("text", upload.getText());
                intent.putExtra("location", upload.getLocation());
                intent.putExtra("like", upload.getLike());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageviewmore);
        }
    }
}
