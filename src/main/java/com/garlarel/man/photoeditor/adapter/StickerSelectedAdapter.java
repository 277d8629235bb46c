/*
 * Shows thumbnails of sticker files from one asset folder using the list_item_sticker_selected
 * layout, and passes the tapped position to HairActivity.loadHair. Files are found at
 * rootPath/folder/name and decoded on each bind, with the stream closed after a successful decode.
 * The activity must be a HairActivity, since the click handler casts it, and loadHair receives
 * only the position, so it must index the same name list.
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

public final class StickerSelectedAdapter extends RecyclerView.Adapter {
    Activity activity;
    String[] names;
    /**
     * Asset folder between rootPath and each name; all three are joined with slashes to open a
     * file.
     */
    String folder;
    String rootPath;

    public StickerSelectedAdapter(Activity activity, String[] names, String folder, String rootPath) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker_selected, parent, false);
        return new StickerSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        StickerSelectedViewHolder holder = (StickerSelectedViewHolder) holder1;
        try {
            InputStream in = activity.getAssets().open(rootPath + "/" + folder + "/" + names[position]);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            holder.image.setImageBitmap(bitmap);
        } catch (IOException e) {
            // A missing or unreadable file is only printed; the row still gets its click handler.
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
     * Inner rather than static, so each holder keeps a reference to its adapter.
     */
    public final class StickerSelectedViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        public StickerSelectedViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSticker);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
