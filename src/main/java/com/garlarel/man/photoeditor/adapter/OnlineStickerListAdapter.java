/*
 * Shows online sticker categories as thumbnails and opens a category's sticker list when one is
 * tapped. A null entry in stickerCategories is a loading row of type 1, each other entry is a
 * category row of type 0, and only category rows are bound. Each category row loads its thumbnail
 * through Glide with caching off. A tap starts StickerListActivity for a result with the category
 * id, so the outcome returns to this activity's result handler under request code 4.
 */
package com.garlarel.man.photoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.agrawalsuneet.dotsloader.loaders.TashieLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.StickerListActivity;
import com.garlarel.man.photoeditor.model.CategoryItem;

import java.util.ArrayList;

public final class OnlineStickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Null entries are loading rows; non-null ones supply imageUrl for the thumbnail and
     * categoryId for the click.
     */
    ArrayList<CategoryItem> stickerCategories;

    public OnlineStickerListAdapter(Activity activity, ArrayList<CategoryItem> stickerCategories)
    {
        this.activity = activity;
        this.stickerCategories = stickerCategories;
    }

    @Override
    public int getItemCount() {
        return stickerCategories.size();
    }

    // A null entry marks the loading row.
    @Override
    public int getItemViewType(int position)
    {
        // Only null versus non-null matters: five categories followed by a null give type 0 for
        // positions 0 to 4 and type 1 for position 5.
        return (stickerCategories.get(position)==null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_sticker, parent, false);
                return new OnlineStickerListViewHolder(view);
            case 1:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new OnlineLoadingViewHolder(loadingView);
            default:
                throw new RuntimeException("there is no type that matches the type "+viewType+" + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        try {
            // Type 1 has no case, so loading rows show their inflated layout with nothing bound.
            switch (getItemViewType(position))
            {
                case 0:
                    try {
                        final OnlineStickerListViewHolder holder = (OnlineStickerListViewHolder) holder1;
                        RequestOptions requestOptions = new RequestOptions();
                        // Disk and memory caching are both turned off, so the thumbnail is fetched
                        // from the network on every bind.
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                        requestOptions.skipMemoryCache(true);
                        RequestManager requestManager = Glide.with(activity);
                        requestManager.setDefaultRequestOptions(requestOptions);
                        // The thumbnail URL is the fixed base plus imageUrl. A null imageUrl
                        // becomes the text "null" in the URL.
                        requestManager.load("http://media.example/" + stickerCategories.get(position).imageUrl).into(holder.image);
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(activity, StickerListActivity.class);
                                // Concatenating with an empty string turns categoryId into text,
                                // so the receiver reads cat_id as a String.
                                i.putExtra("cat_id", "" + stickerCategories.get(position).categoryId);
                                // Request code 4 is what the activity's result handler must check
                                // to tell this launch apart from others.
                                activity.startActivityForResult(i, 4);
                            }
                        });
                    } catch(Exception e) {
                        // A failure here is only printed, leaving the row with whatever the holder
                        // showed before.
                        e.printStackTrace();
                    }
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    final class OnlineLoadingViewHolder extends RecyclerView.ViewHolder {
        public TashieLoader loader;

        public OnlineLoadingViewHolder(View view) {
            super(view);
            loader = view.findViewById(R.id.pb);
        }
    }

    public final class OnlineStickerListViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        public OnlineStickerListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSticker);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
