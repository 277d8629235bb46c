/*
 * Shows the stickers of one asset folder as thumbnails and hands the tapped position to the
 * hosting HairActivity. Each bind opens rootPath/folder/name from assets and decodes it into the
 * row's image. The click passes only the position to loadHair, so the activity must resolve it
 * against the same file list this adapter was given.
 */
package com.garlarel.man.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.HairActivity;

import java.io.IOException;
import java.io.InputStream;

public final class StickerAdapter extends RecyclerView.Adapter {
    Activity activity;
    String[] names;
    /**
     * Category folder under rootPath; rootPath root, folder cat and name a.png give the asset path
     * root/cat/a.png.
     */
    String folder;
    String rootPath;

    public StickerAdapter(Activity activity, String[] names, String folder, String rootPath) {
        this.activity = activity;
        this.names = names;
        this.folder = folder;
        this.rootPath = rootPath;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        StickerViewHolder holder = (StickerViewHolder) holder1;
        try {
            InputStream in = activity.getAssets().open(rootPath + "/" + folder + "/" + names[position]);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            holder.image.setImageBitmap(bitmap);
        } catch (IOException e) {
            // If opening fails, the row keeps whatever bitmap the recycled view showed, and the
            // click handler is still set.
            e.printStackTrace();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HairActivity) activity).loadHair(position);
            }
        });
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSticker);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
