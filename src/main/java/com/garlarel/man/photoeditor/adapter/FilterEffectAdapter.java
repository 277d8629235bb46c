/*
 * Lists color filter presets as thumbnails in a RecyclerView and applies a preset to the editor's
 * main image when its row is tapped. Each bind decodes the same drawable into the row's thumbnail,
 * labels it from ColorPalette.filterNames and runs applyFilter on that thumbnail, so the row
 * previews its own filter. The click handler calls applyFilter with the same position but targets
 * the imageView of the PhotoEditActivity passed in as context. List position is therefore the only
 * link between a row, its label and its filter.
 */
package com.garlarel.man.photoeditor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;
import com.garlarel.man.photoeditor.utils.ColorFilters;
import com.garlarel.man.photoeditor.utils.ColorPalette;

public final class FilterEffectAdapter extends RecyclerView.Adapter {
    /**
     * Must be a PhotoEditActivity for row clicks to work, since the click handler casts it; it
     * also supplies the resources for the thumbnail drawable.
     */
    Context context;
    /**
     * Only its length is read, to set the row count, while labels come from
     * ColorPalette.filterNames, so that array needs at least as many entries.
     */
    String[] names;

    public FilterEffectAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter_effect, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        FilterViewHolder holder = (FilterViewHolder) holder1;
        // A fresh bitmap is decoded from the same drawable on every bind, before this row's filter
        // is applied to the view.
        holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_man_filter));
        holder.label.setText(ColorPalette.filterNames[position]);
        // Preview and click both go through applyFilter with the same position, so they always use
        // the same filter.
        applyFilter(holder.image, position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(((PhotoEditActivity) context).imageView, position);
            }
        });
    }

    // Applies the color filter that belongs to the given list position.
    private static void applyFilter(ImageView target, int position) {
        // Positions 0 to 18 map one to one onto the nineteen ColorFilters methods, for example
        // position 4 calls applyFifthFilter; any other position matches no case and this method
        // does nothing.
        switch (position) {
            case 0:
                ColorFilters.applyFirstFilter(target);
                break;
            case 1:
                ColorFilters.applySecondFilter(target);
                break;
            case 2:
                ColorFilters.applyThirdFilter(target);
                break;
            case 3:
                ColorFilters.applyFourthFilter(target);
                break;
            case 4:
                ColorFilters.applyFifthFilter(target);
                break;
            case 5:
                ColorFilters.applySixthFilter(target);
                break;
            case 6:
                ColorFilters.applySeventhFilter(target);
                break;
            case 7:
                ColorFilters.applyEighthFilter(target);
                break;
            case 8:
                ColorFilters.applyNinthFilter(target);
                break;
            case 9:
                ColorFilters.applyTenthFilter(target);
                break;
            case 10:
                ColorFilters.applyEleventhFilter(target);
                break;
            case 11:
                ColorFilters.applyTwelfthFilter(target);
                break;
            case 12:
                ColorFilters.applyThirteenthFilter(target);
                break;
            case 13:
                ColorFilters.applyFourteenthFilter(target);
                break;
            case 14:
                ColorFilters.applyFifteenthFilter(target);
                break;
            case 15:
                ColorFilters.applySixteenthFilter(target);
                break;
            case 16:
                ColorFilters.applySeventeenthFilter(target);
                break;
            case 17:
                ColorFilters.applyEighteenthFilter(target);
                break;
            case 18:
                ColorFilters.applyNineteenthFilter(target);
                break;
        }
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView label;
        /**
         * The whole row's layout, so a tap anywhere on the row selects the filter.
         */
        LinearLayout container;
        public FilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivFilter);
            label = itemView.findViewById(R.id.tvname);
            container = itemView.findViewById(R.id.loutMain);
        }
    }
}
