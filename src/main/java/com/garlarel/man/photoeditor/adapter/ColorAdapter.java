/*
 * Binds a RecyclerView of colour swatches for HairActivity using the sticker cell layout and
 * holder. A click reads the activity's colors array and currentSticker at the moment of the tap,
 * so both must be set before the user taps.
 */
package com.garlarel.man.photoeditor.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.HairActivity;

/**
 * Shows one swatch per colour. A tap tints the opaque pixels of HairActivity's current sticker
 * with the sticker_color entry at the same position.
 */
public final class ColorAdapter extends RecyclerView.Adapter {
    HairActivity activity;
    /**
     * Swatch drawable ids; position i must line up with activity.colors[i], which holds the colour
     * value that is applied.
     */
    int[] swatches;

    public ColorAdapter(HairActivity activity, int[] swatches) {
        this.activity = activity;
        this.swatches = swatches;
    }

    @Override
    public int getItemCount() {
        return swatches.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker, parent, false);
        return new StickerAdapter.StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) holder1;
        holder.image.setImageResource(swatches[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SRC_ATOP paints the colour only where the sticker already has pixels and keeps
                // its alpha. Each tap replaces the previous filter instead of layering on top of
                // it.
                activity.currentSticker.setColorFilter(activity.colors[position], PorterDuff.Mode.SRC_ATOP);
            }
        });
    }
}
