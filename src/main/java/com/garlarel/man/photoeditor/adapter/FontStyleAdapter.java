/*
 * Shows font samples inside the text style dialog and applies the tapped font to the text sticker
 * being edited. Each bind loads its row's typeface from the assets font folder to style that row's
 * label. A click closes the dialog, stores the position as the activity's selectedIndex and
 * rebuilds the typeface from the activity's own fontNames, so that array and this adapter's names
 * must list the same files in the same order.
 */
package com.garlarel.man.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;
import com.garlarel.man.photoeditor.view.sticker.TextStickerView;

public final class FontStyleAdapter extends RecyclerView.Adapter {
    Activity activity;
    String[] names;

    public FontStyleAdapter(Activity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_font_style, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        FontViewHolder holder = (FontViewHolder) holder1;
        // A new Typeface is built from assets on every bind; names[2] equal to x.ttf gives the
        // asset path font/x.ttf.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"font/" + names[position]);
        holder.label.setTypeface(typeface);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditActivity photoEditActivity = (PhotoEditActivity) activity;
                // The dialog is cancelled before the null check, so it closes even when no text
                // sticker is selected and nothing else changes.
                photoEditActivity.textStyleDialog.cancel();
                if (photoEditActivity.currentTextSticker != null) {
                    photoEditActivity.selectedIndex = position;
                    TextStickerView textStickerView = photoEditActivity.currentTextSticker;
                    Typeface selected = Typeface.createFromAsset(photoEditActivity.getApplicationContext().getAssets(),
                            "font/" + photoEditActivity.fontNames[photoEditActivity.selectedIndex]);
                    // Setting the paint's typeface does not redraw by itself; invalidate makes the
                    // sticker view draw again with the new font.
                    textStickerView.textPaint.setTypeface(selected);
                    textStickerView.invalidate();
                }
            }
        });
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        RelativeLayout container;

        public FontViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvFont);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
