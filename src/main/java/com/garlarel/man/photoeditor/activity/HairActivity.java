/*
 * Lets the user lay hair images from the app's assets as stickers over the shared photo in
 * MainActivity.displayBitmap, then writes the combined picture back to that same field. onCreate
 * lists category folders under the "path" extra, fills a category strip and a one-column grid from
 * the first category, and wires the toolbar buttons. loadHair swaps the list panel for the edit
 * panel and adds the chosen item as a sticker once the photo has been measured. Every sticker's
 * listener shares the stickers list and currentSticker. The done button runs SaveTask, which
 * snapshots photoLayout and finishes with RESULT_OK.
 */
package com.garlarel.man.photoeditor.activity;

import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.agrawalsuneet.dotsloader.loaders.TashieLoader;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.adapter.ColorAdapter;
import com.garlarel.man.photoeditor.adapter.MainCategoryAdapter;
import com.garlarel.man.photoeditor.adapter.StickerAdapter;
import com.garlarel.man.photoeditor.adapter.StickerSelectedAdapter;
import com.garlarel.man.photoeditor.view.sticker.ImageStickerView;
import com.garlarel.man.photoeditor.utils.ColorPalette;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HairActivity extends AppCompatActivity {

    /**
     * Shows the items of one category. It is built from categories[0] in onCreate.
     */
    public StickerAdapter hairAdapter;
    /**
     * Filled from R.array.sticker_color in onCreate. Any entry that is not a color reads as 0.
     */
    public int[] colors;

    ImageView imageView;
    LinearLayout listLayout, editLayout, hairLayout, transparentLayout, colorLayout, addLayout, doneLayout;
    RecyclerView categoryList, selectedList, colorList;
    LinearLayoutManager horizontalManager;
    GridLayoutManager gridManager;
    RelativeLayout photoLayout;
    /**
     * Measured size of imageView, set in loadHair's pre-draw listener. Both stay 0 until that
     * listener has run once, and every sticker's layout params use them.
     */
    int photoWidth, photoHeight;
    /**
     * The sticker in edit mode. It is null until the first sticker is added.
     */
    public ImageStickerView currentSticker;
    public String[] categories;
    public String[] hairNames;
    public String path;
    public RecyclerView hairList;
    MainCategoryAdapter categoryAdapter;
    StickerSelectedAdapter selectedAdapter;
    ColorAdapter colorAdapter;
    Bitmap currentBitmap = null;
    /**
     * Placed stickers in stacking order, with the last element treated as the front one by
     * bringToFront.
     */
    ArrayList<View> stickers;
    SeekBar transparentSeek;
    /**
     * Index into categories for the folder loadHair reads. It starts at 0 to match the category
     * shown on launch.
     */
    public int selectedIndex = 0;
    TashieLoader loader;

    /**
     * Takes edit mode off the previous sticker before giving it to the new one, so only one
     * sticker is in edit mode. The sticker passed in must not be null.
     */
    private void setCurrentSticker(ImageStickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        currentSticker = sticker;
        currentSticker.setInEdit(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hair);

        path = getIntent().getStringExtra("path");

        AssetManager assetManager = getResources().getAssets();
        try {
            // Each entry listed under the asset folder is treated as a category folder.
            categories = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        hairList = findViewById(R.id.listHair);
        categoryList = findViewById(R.id.listCat);

        horizontalManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        categoryList.setLayoutManager(horizontalManager);
        categoryAdapter = new MainCategoryAdapter(HairActivity.this, categories, path);
        categoryList.setAdapter(categoryAdapter);


        try {
            // Lists the first category's items, e.g. path P and category C list the asset folder
            // "P/C".
            hairNames = getAssets().list(path + "/" + categories[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A grid with span count 1, so the items form a single column.
        gridManager = new GridLayoutManager(getApplicationContext(), 1);
        hairList.setLayoutManager(gridManager);
        hairAdapter = new StickerAdapter(HairActivity.this, hairNames, categories[0], path);
        hairList.setAdapter(hairAdapter);

        listLayout = findViewById(R.id.lout_list);
        editLayout = findViewById(R.id.lout_edit);
        hairLayout = findViewById(R.id.lout_hair);
        transparentLayout = findViewById(R.id.lout_transaprent);
        colorLayout = findViewById(R.id.lout_color);
        addLayout = findViewById(R.id.lout_add);
        doneLayout = findViewById(R.id.lout_done);
        photoLayout = findViewById(R.id.lout_photo);
        selectedList = findViewById(R.id.list_selected_hair);
        colorList = findViewById(R.id.list_color);
        transparentSeek = findViewById(R.id.seekTransparent);
        imageView = findViewById(R.id.ivImageview);
        loader = findViewById(R.id.pb);

        // A LayoutManager can serve only one RecyclerView, so a fresh one is created for each list
        // and horizontalManager is reassigned.
        horizontalManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(horizontalManager);
        horizontalManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(horizontalManager);

        stickers = new ArrayList<>();
        TypedArray ta = getResources().obtainTypedArray(R.array.sticker_color);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        // The TypedArray is read fully before recycle, because it must not be used afterwards.
        ta.recycle();

        // Each toolbar button hides the other two panels and shows its own. Clicking it again
        // leaves its panel visible.
        transparentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedList.setVisibility(View.GONE);
                colorList.setVisibility(View.GONE);
                if (transparentSeek.getVisibility() == View.GONE) {
                    transparentSeek.setVisibility(View.VISIBLE);
                }
            }
        });

        hairLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                colorList.setVisibility(View.GONE);
                transparentSeek.setVisibility(View.GONE);

                if (selectedList.getVisibility() == View.GONE) {
                    selectedList.setVisibility(View.VISIBLE);
                }
            }
        });

        colorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                selectedList.setVisibility(View.GONE);
                transparentSeek.setVisibility(View.GONE);

                if (colorList.getVisibility() == View.GONE) {
                    colorList.setVisibility(View.VISIBLE);
                    // The color adapter is rebuilt each time the color list goes from hidden to
                    // shown.
                    colorAdapter = new ColorAdapter(HairActivity.this, ColorPalette.colors);
                    colorList.setAdapter(colorAdapter);
                }
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Duplicate the current sticker's bitmap as a new sticker
                Bitmap sticker = currentSticker.getbitmap();
                // The new sticker gets the same bitmap reference returned by getbitmap.
                final ImageStickerView imageSticker = new ImageStickerView(HairActivity.this);
                imageSticker.setBitmap(sticker);
                imageSticker.setOperationListener(new ImageStickerView.OperationListener() {

                    @Override
                    public void selectSticker(ImageStickerView imageStickerView) {
                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        currentSticker.setInEdit(false);
                        currentSticker = imageStickerView;
                        currentSticker.setInEdit(true);
                        currentBitmap = currentSticker.getbitmap();
                    }

                    @Override
                    public void removeSticker() {
                        // Removes the sticker this listener was created for, not the one passed to
                        // selectSticker, from both the list and the layout.
                        stickers.remove(imageSticker);
                        photoLayout.removeView(imageSticker);
                    }

                    @Override
                    public void bringToFront(ImageStickerView stickerView) {
                        // Moves the sticker to the end of the list. For example, [A,B,C] with B
                        // becomes [A,C,B], and a sticker already last returns early. Only the list
                        // order changes here.
                        int index = stickers.indexOf(stickerView);
                        if (index == stickers.size() - 1) {
                            return;
                        }
                        ImageStickerView imageStickerView = (ImageStickerView) stickers.remove(index);
                        stickers.add(stickers.size(), imageStickerView);
                    }
                });

                // The params span the whole measured photo so the sticker overlays the full image.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
                photoLayout.addView(imageSticker, params);
                stickers.add(imageSticker);
                setCurrentSticker(imageSticker);
            }
        });

        doneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Edit mode is turned off first so the selected sticker is captured without its
                // editing state.
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }

                new SaveTask().execute(new String[0]);
            }
        });

        transparentSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw seek bar progress is passed straight to setalpha, so its range is the
                // seek bar's range.
                currentSticker.setalpha(progress);
            }
        });
    }

    /**
     * Raw AsyncTask. onPreExecute shows the loader, and doInBackground only queues the capture on
     * the UI thread and returns. The capture is queued before the result is posted to the same
     * main thread, so it runs before onPostExecute finishes the activity.
     */
    final class SaveTask extends AsyncTask {

        protected final Object doInBackground(Object[] objects) {
            // Snapshot of the photo layout has to be taken on the UI thread
            runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    loader.setVisibility(View.GONE);
                    photoLayout.setDrawingCacheEnabled(true);
                    // createBitmap makes a new bitmap from the drawing cache. It replaces the
                    // shared photo that loadHair displays.
                    MainActivity.displayBitmap = Bitmap.createBitmap(photoLayout.getDrawingCache());
                }
            });
            return "";
        }

        protected final void onPreExecute() {
            loader.setVisibility(View.VISIBLE);
        }

        protected final void onPostExecute(Object obj) {
            loader.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * i indexes hairNames after that array is reloaded for categories[selectedIndex] below.
     */
    public final void loadHair(final int i) {

        listLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(MainActivity.displayBitmap);

        // Measured sizes exist only after layout, so the sticker is built in a pre-draw listener.
        // The listener removes itself first so later frames add no more stickers.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                photoHeight = imageView.getMeasuredHeight();
                photoWidth = imageView.getMeasuredWidth();
                // photoLayout is sized to the image so the snapshot in SaveTask covers exactly the
                // photo area.
                photoLayout.getLayoutParams().height = photoHeight;
                photoLayout.getLayoutParams().width = photoWidth;

                // Builds the asset path as path/category/item.
                String hairPath = path + "/" + categories[selectedIndex] + "/" + hairNames[i];
                final ImageStickerView sticker = new ImageStickerView(HairActivity.this);
                Bitmap bitmap = null;
                InputStream ims = null;
                AssetManager mgr = HairActivity.this.getAssets();
                try {
                    ims = mgr.open(hairPath);
                    bitmap = BitmapFactory.decodeStream(ims);
                    // The stream is closed after decoding. An IOException is only printed, and the
                    // sticker is still created and added.
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sticker.setBitmap(bitmap);

                sticker.setOperationListener(new ImageStickerView.OperationListener() {

                    @Override
                    public void selectSticker(ImageStickerView imageStickerView) {
                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        currentSticker.setInEdit(false);
                        currentSticker = imageStickerView;
                        currentSticker.setInEdit(true);
                        currentBitmap = currentSticker.getbitmap();
                    }

                    @Override
                    public void removeSticker() {
                        stickers.remove(sticker);
                        photoLayout.removeView(sticker);
                    }

                    @Override
                    public void bringToFront(ImageStickerView stickerView) {

                        int i = stickers.indexOf(stickerView);
                        if (i == stickers.size() - 1) {
                            return;
                        }
                        ImageStickerView imageStickerView = (ImageStickerView) stickers.remove(i);
                        stickers.add(stickers.size(), imageStickerView);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
                photoLayout.addView(sticker, params);
                stickers.add(sticker);
                setCurrentSticker(sticker);

                // Returning true lets the current frame draw.
                return true;
            }

        });

        // This runs right away, before the pre-draw listener fires. So hairNames already holds the
        // selected category's items when the listener reads hairNames[i].
        try {
            hairNames = getAssets().list(path + "/" + categories[selectedIndex]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The selected-items strip shows the same category that loadHair read from.
        selectedAdapter = new StickerSelectedAdapter(HairActivity.this, hairNames, categories[selectedIndex], path);
        selectedList.setAdapter(selectedAdapter);
    }
}
