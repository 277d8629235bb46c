/*
 * Shows a row of promotional images, each opening a Play Store details page when tapped. Every row
 * reports view type 0, so each is built as an AdViewHolder from list_item_start_ad and bound with
 * a background drawable from backgrounds. The tapped position also indexes
 * ColorPalette.adPackageIds to form the store URL, so that array must line up with backgrounds
 * entry for entry.
 */
package com.garlarel.man.photoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.utils.ColorPalette;

public final class StartAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Drawable resource ids, one per row; the array length is the row count.
     */
    int[] backgrounds;

    public StartAdAdapter(Activity activity, int[] backgrounds) {
        this.activity = activity;
        this.backgrounds = backgrounds;

    }
    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position is type 0, so onCreateViewHolder always takes its first case.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_start_ad, parent, false);
                return new AdViewHolder(view);
            case 1:
                View vAds = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_start_ad, parent, false);
                return new AdPlaceholderViewHolder(vAds);
            default:
                throw new RuntimeException("there is no type that matches the type "+viewType+" + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        try {
            switch (getItemViewType(position))
            {
                case 0:
                    try {
                        final AdViewHolder holder = (AdViewHolder) holder1;
                        // The drawable is set as the view's background, so it fills the view's
                        // bounds instead of following the image scale type.
                        holder.image.setBackgroundResource(backgrounds[position]);
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The package id for the tapped position is appended to the store
                                // details URL; position 3 reads adPackageIds[3].
                                String url = "https://play.google.com/store/apps/details?id=" + ColorPalette.adPackageIds[position];
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                // An ACTION_VIEW intent lets the system choose which installed app
                                // opens the store URL.
                                activity.startActivity(intent);


                            }
                        });
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final class AdPlaceholderViewHolder extends RecyclerView.ViewHolder {

        public AdPlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivAdImage);
            container = itemView.findViewById(R.id.lout_Ads);
        }
    }
}
