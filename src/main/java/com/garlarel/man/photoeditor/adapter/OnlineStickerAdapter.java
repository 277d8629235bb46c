/*
 * Shows remote sticker images whose names are appended to a fixed base URL, with null entries
 * standing for loading rows. getItemViewType returns 1 for a null entry and 0 otherwise, and
 * onCreateViewHolder builds the loading holder or the sticker holder to match. Only type 0 rows
 * are bound. Tapping one puts the full image URL in the url extra, sets RESULT_OK and finishes the
 * activity, handing the choice back to whatever started it.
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

import java.util.ArrayList;

public final class OnlineStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Entries are image paths relative to the base URL, and a null entry is a loading row. The
     * list is held by reference, so changes its owner makes show up once the adapter is notified.
     */
    ArrayList<String> items;

    public OnlineStickerAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // A null entry marks the loading row.
    @Override
    public int getItemViewType(int position)
    {
        return (items.get(position)==null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_sticker, parent, false);
                return new OnlineStickerViewHolder(view);
            case 1:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(loadingView);
            default:
                // Only reached for a view type other than the 0 and 1 that getItemViewType
                // returns.
                throw new RuntimeException("there is no type that matches the type "+viewType+" + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        try {
            // There is no case for type 1, so loading rows get no binding and show their layout as
            // inflated.
            switch (getItemViewType(position))
            {
                case 0:
                    try {
                        final OnlineStickerViewHolder holder = (OnlineStickerViewHolder) holder1;
                        RequestOptions requestOptions = new RequestOptions();
                        // With the disk cache off and the memory cache skipped, each bind
                        // downloads the image again, even when a row scrolls back into view.
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                        requestOptions.skipMemoryCache(true);
                        RequestManager requestManager = Glide.with(activity);
                        // The options are set as defaults on the activity's request manager, not
                        // only on this one request.
                        requestManager.setDefaultRequestOptions(requestOptions);
                        requestManager.load("http://media.example/" + items.get(position)).into(holder.image);
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent();
                                // The URL is rebuilt from items when the row is tapped, using the
                                // position captured at bind time.
                                i.putExtra("url", "http://media.example/" + items.get(position));
                                activity.setResult(Activity.RESULT_OK, i);
                                activity.finish();
                            }
                        });
                    } catch(Exception e) {
                        // Errors here, such as a failed cast, are only printed, and the row is
                        // left as the holder had it.
                        e.printStackTrace();
                    }
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public TashieLoader loader;

        public LoadingViewHolder(View view) {
            super(view);
            loader = view.findViewById(R.id.pb);
        }
    }

    public final class OnlineStickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        public OnlineStickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSticker);
            container = itemView.findViewById(R.id.lout_main);
        }
    }
}
