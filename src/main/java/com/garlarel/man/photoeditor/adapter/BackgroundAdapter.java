/*
 * Binds a RecyclerView of background thumbnails for PhotoEditActivity, one cell per drawable id,
 * using the sticker cell layout and holder. A click writes straight into the activity's public
 * bgImageView.
 */
package com.garlarel.man.photoeditor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;

/**
 * Shows one thumbnail per background drawable. A tap sets it behind the photo.
 */
public final class BackgroundAdapter extends RecyclerView.Adapter {
    PhotoEditActivity activity;
    /**
     * Drawable resource ids, one per cell; the array's length is the item count, so an empty array
     * shows an empty list.
     */
    int[] backgrounds;

    public BackgroundAdapter(PhotoEditActivity activity, int[] backgrounds) {
        this.activity = activity;
        this.backgrounds = backgrounds;
    }

    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker, parent, false);
        // Reuses StickerAdapter's holder, which provides the image and container views that
        // onBindViewHolder casts to.
        return new StickerAdapter.StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) holder1;
        holder.image.setImageResource(backgrounds[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawable shown as the thumbnail becomes the view's background, replacing any
                // earlier choice.
                activity.bgImageView.setBackgroundResource(backgrounds[position]);
            }
        });
    }
}
