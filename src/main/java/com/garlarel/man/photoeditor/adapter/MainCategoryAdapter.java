/*
 * Shows one thumbnail per hair category folder in assets and, on tap, swaps the hair list to that
 * category's files. Binding lists the category folder and decodes its first file as the preview. A
 * click writes the position into the HairActivity, relists the folder from the activity's own path
 * and categories into hairNames, and installs a fresh StickerAdapter on hairList, so the
 * activity's hair list follows the last category tapped.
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
import android.widget.LinearLayout;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.HairActivity;

import java.io.IOException;
import java.io.InputStream;

public final class MainCategoryAdapter extends RecyclerView.Adapter {
    String[] names;
    String path;
    Activity activity;

    public MainCategoryAdapter(Activity activity, String[] names, String path) {
        this.activity = activity;
        this.names = names;
        this.path = path;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_cat, parent, false);
        return new MainCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        MainCategoryViewHolder holder = (MainCategoryViewHolder) holder1;
        try {
            // This local array shadows the names field, which is reached through this.names. The
            // preview is the first file the listing returns, so each category folder needs at
            // least one file.
            String[] names = activity.getAssets().list(path + "/" + this.names[position]);
            InputStream in = activity.getAssets().open(path + "/" + this.names[position] + "/" + names[0]);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            holder.image.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HairActivity hairActivity = (HairActivity) activity;
                // selectedIndex is set before the listing, so it changes even when listing the
                // folder fails.
                hairActivity.selectedIndex = position;
                try {
                    // This path is built from the activity's path and categories, not
                    // this adapter's path and names. Both pairs must describe the same folders in
                    // the same order.
                    hairActivity.hairNames = hairActivity.getAssets().list(hairActivity.path + "/" + hairActivity.categories[position]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the listing failed, hairNames keeps its previous value, and the new
                // adapter shows that list under this category name.
                hairActivity.hairAdapter = new StickerAdapter(hairActivity, hairActivity.hairNames,
                        hairActivity.categories[position], hairActivity.path);
                hairActivity.hairList.setAdapter(hairActivity.hairAdapter);
            }
        });
    }

    public final class MainCategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout container;

        public MainCategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSticker);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
