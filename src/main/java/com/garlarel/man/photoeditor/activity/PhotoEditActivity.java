/*
 * Hosts the photo editing screen. A mutable copy of MainActivity.displayBitmap is shown in
 * imageView, and one or two fingers drag, pinch-zoom and rotate it through a shared Matrix.
 * Bottom-bar buttons switch between a filter list, a background list and an add-text panel, and
 * open a colour picker, a font dialog and sticker or overlay pickers. Text stickers come from the
 * add-text dialog, and image stickers from a "url" extra returned to onActivityResult. Both kinds
 * are sized to the background view's measured width and height, listed in stickers, and tracked
 * through currentSticker or currentTextSticker. Saving snapshots photoLayout to a PNG in a
 * background task, then opens FinalImageActivity.
 */
package com.garlarel.man.photoeditor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.ColorWheelRendererBuilder;
import com.flask.colorpicker.builder.PositiveButtonListener;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.adapter.BackgroundAdapter;
import com.garlarel.man.photoeditor.adapter.FilterEffectAdapter;
import com.garlarel.man.photoeditor.adapter.FontStyleAdapter;
import com.garlarel.man.photoeditor.view.sticker.ImageStickerView;
import com.garlarel.man.photoeditor.view.sticker.TextStickerView;
import com.garlarel.man.photoeditor.utils.ColorPalette;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoEditActivity extends AppCompatActivity implements View.OnTouchListener {
    Toolbar toolbar;
    Bitmap originalBitmap;
    /**
     * Asset file names found under the "font" folder, passed to FontStyleAdapter; stays null if
     * listing the assets throws.
     */
    public String[] fontNames;
    /**
     * Measured size of bgImageView, copied here by the one-shot pre-draw listener; both stay 0
     * until that first pass, and every sticker is later laid out at this size.
     */
    int height = 0;
    int width = 0;
    /**
     * Absolute path of the last PNG written by SaveImageTask, set on the background thread and
     * read in onPostExecute.
     */
    String savedImagePath;
    /**
     * matrix is the live transform applied to imageView; savedMatrix is a snapshot taken when a
     * gesture starts, and each move rebuilds matrix from it. For example, a drag of 30 px and then
     * 50 px in total gives a translation of 50, not 80.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    public ImageView imageView, bgImageView;

    /**
     * Holds the two fingers' x0, x1, y0, y1 from the moment the second finger went down; onTouch
     * only checks it for null to decide whether rotation may apply.
     */
    private float[] touchPoints = null;
    /**
     * One of NONE, DRAG or ZOOM; set on down, pointer-down and up events, and read on every move.
     */
    int touchMode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * prevRotation is the finger angle in degrees at second-finger down; rotation is the latest
     * angle, and their difference is the rotation applied.
     */
    private float rotation = 0f;
    private float prevRotation = 0f;
    /**
     * startPoint is where the first finger went down, midPoint is the pivot for scaling, and
     * oldDistance is the finger spacing that scaling is measured against.
     */
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance = 1f;

    LinearLayout filterLayout, stickerLayout, textLayout, overlayLayout, bgLayout, editLayout, colorLayout, textStyleLayout, addTextButtonLayout, addTextLayout;
    RelativeLayout photoLayout;
    RecyclerView effectList, backgroundList;
    FilterEffectAdapter effectAdapter;
    BackgroundAdapter backgroundAdapter;
    LinearLayoutManager layoutManager;
    ProgressDialog progressDialog;
    ImageStickerView currentSticker;
    public TextStickerView currentTextSticker;
    /**
     * Sticker views in the order they were added; the delete callbacks remove an entry, and the
     * bring-to-front callbacks move an entry to the end of this list.
     */
    ArrayList<View> stickers;
    FontStyleAdapter textStyleAdapter;
    RecyclerView textStyleList;

    /**
     * Colour chosen in the picker, starting at R.color.black; the picker's OK button applies it to
     * the selected text sticker.
     */
    int textColor;
    /**
     * Last text confirmed in the add/edit text dialog.
     */
    String text = "";

    public int selectedIndex = 0;
    public AlertDialog textStyleDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_edit);

        // copy(..., true) gives a new mutable bitmap, so edits here do not touch
        // MainActivity.displayBitmap; that static field must already be set before this activity
        // starts.
        originalBitmap = MainActivity.displayBitmap.copy(MainActivity.displayBitmap.getConfig(), true);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Man Hairstyle");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looks through the toolbar's children for the TextView showing the title, restyles it
        // with size 17 and the font at the asset path held in R.string.regular_font, and stops at
        // the first match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(17);
                    Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.regular_font));
                    tv.setTypeface(tf);
                    break;
                }
            }
        }
        imageView = findViewById(R.id.ivImageview);
        photoLayout = findViewById(R.id.lout_photo);
        bgImageView = findViewById(R.id.ivBg);

        imageView.setImageBitmap(originalBitmap);
        // The touch listener drives the pan, zoom and rotate gestures in onTouch.
        imageView.setOnTouchListener(this);

        bgImageView.setBackgroundResource(ColorPalette.backgrounds[1]);

        // The listener removes itself before doing anything else, so the size copy runs only on
        // the first draw. It then forces photoLayout to the background's measured size, so the
        // saved capture and the stickers share one frame.
        bgImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bgImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                height = bgImageView.getMeasuredHeight();
                width = bgImageView.getMeasuredWidth();
                photoLayout.getLayoutParams().height = height;
                photoLayout.getLayoutParams().width = width;
                return true;
            }
        });

        filterLayout = findViewById(R.id.lout_filter);
        stickerLayout = findViewById(R.id.lout_sticker);
        textLayout = findViewById(R.id.lout_text);
        overlayLayout = findViewById(R.id.lout_overlays);
        bgLayout = findViewById(R.id.lout_bg);
        editLayout = findViewById(R.id.lout_Edit);
        colorLayout = findViewById(R.id.lout_color);
        textStyleLayout = findViewById(R.id.lout_textstyle);
        addTextButtonLayout = findViewById(R.id.lout_Addtext);
        addTextLayout = findViewById(R.id.lout_add_text);

        effectList = findViewById(R.id.listEffect);
        // A LayoutManager can be attached to only one RecyclerView, so a fresh one is made for
        // each list; the field ends up holding the second.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(layoutManager);
        // Adapters are built here but attached only when their list is first shown by the filter
        // or background button.
        effectAdapter = new FilterEffectAdapter(PhotoEditActivity.this, ColorPalette.effects);

        backgroundList = findViewById(R.id.listBg);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(layoutManager);
        backgroundAdapter = new BackgroundAdapter(PhotoEditActivity.this, ColorPalette.backgrounds);

        AssetManager am  = getResources().getAssets();
        try {
            fontNames = am.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        textColor = getResources().getColor(R.color.black);
        stickers=new ArrayList<>();

        // Editing needs a selected text sticker, because showAddTextDialog(true) reads its current
        // text.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTextSticker != null) {
                    showAddTextDialog(true);
                }
            }
        });

        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the builder's fields directly, then assembles the dialog body here from the
                // same flags, adding the lightness slider, alpha slider, hex edit box and preview
                // row to pickerContainer in that order, before creating and showing the dialog.
                ColorPickerDialogBuilder pickerBuilder = new ColorPickerDialogBuilder(PhotoEditActivity.this);
                pickerBuilder.builder.setTitle("Choose Color");
                int color = getResources().getColor(R.color.colorPrimary);
                // Slot 0 of initialColor is set to colorPrimary, so the picker opens on that
                // colour rather than on the current textColor.
                pickerBuilder.initialColor[0] = color;
                ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(ColorPickerView.WHEEL_TYPE.FLOWER);
                pickerBuilder.colorPickerView.setRenderer(renderer);
                pickerBuilder.colorPickerView.setDensity(12);
                // colour-change listener without behaviour
                pickerBuilder.colorPickerView.colorChangedListeners.add(new Object() {
                });
                // On OK the picked colour is kept in textColor and applied to the selected text
                // sticker; with no text sticker selected, only textColor changes.
                pickerBuilder.builder.setPositiveButton("ok", new PositiveButtonListener(pickerBuilder, new ColorPickerClickListener() {
                    @Override
                    public void onClick(int selectedColor) {
                        textColor = selectedColor;
                        if (currentTextSticker != null) {
                            currentTextSticker.setFontColor(textColor);
                        }
                    }
                }));
                // Cancel does nothing beyond closing the dialog, so textColor keeps its old value.
                pickerBuilder.builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                Context context = pickerBuilder.builder.getContext();
                ColorPickerView pickerView = pickerBuilder.colorPickerView;
                Integer[] initialColors = pickerBuilder.initialColor;
                // getStartOffset picks which initialColor slot the view starts on; the same offset
                // is passed to setColorPreview below, so the view and the preview row agree.
                int startIndex = ColorPickerDialogBuilder.getStartOffset(pickerBuilder.initialColor);
                pickerView.initialColors = initialColors;
                pickerView.colorSelection = startIndex;
                // A null slot starts the picker at opaque white.
                Integer initialColor = pickerView.initialColors[pickerView.colorSelection];
                pickerView.setColor(initialColor == null ? Color.WHITE : initialColor, true);
                if (pickerBuilder.isLightnessSliderEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
                    pickerBuilder.lightnessSlider = new LightnessSlider(context);
                    pickerBuilder.lightnessSlider.setLayoutParams(params);
                    pickerBuilder.pickerContainer.addView(pickerBuilder.lightnessSlider);
                    pickerBuilder.colorPickerView.setLightnessSlider(pickerBuilder.lightnessSlider);
                    pickerBuilder.lightnessSlider.setColor(ColorPickerDialogBuilder.getStartColor(pickerBuilder.initialColor));
                }
                if (pickerBuilder.isAlphaSliderEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
                    pickerBuilder.alphaSlider = new AlphaSlider(context);
                    pickerBuilder.alphaSlider.setLayoutParams(params);
                    pickerBuilder.pickerContainer.addView(pickerBuilder.alphaSlider);
                    pickerBuilder.colorPickerView.setAlphaSlider(pickerBuilder.alphaSlider);
                    pickerBuilder.alphaSlider.setColor(ColorPickerDialogBuilder.getStartColor(pickerBuilder.initialColor));
                }
                if (pickerBuilder.isColorEditEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    pickerBuilder.colorEdit = (EditText) View.inflate(context, com.flask.colorpicker.R.layout.picker_edit, null);
                    pickerBuilder.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    pickerBuilder.colorEdit.setSingleLine();
                    pickerBuilder.colorEdit.setVisibility(View.GONE);
                    // The length limit is two characters longer when the alpha slider is enabled,
                    // matching the second argument passed to getHexString below.
                    int maxLength = pickerBuilder.isAlphaSliderEnabled ? 9 : 7;
                    pickerBuilder.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(),
                            new InputFilter.LengthFilter(maxLength)});
                    pickerBuilder.pickerContainer.addView(pickerBuilder.colorEdit, params);
                    pickerBuilder.colorEdit.setText(Utils.getHexString(ColorPickerDialogBuilder.getStartColor(pickerBuilder.initialColor),
                            pickerBuilder.isAlphaSliderEnabled));
                    pickerBuilder.colorPickerView.setColorEdit(pickerBuilder.colorEdit);
                }
                if (pickerBuilder.isPreviewEnabled) {
                    pickerBuilder.colorPreview = (LinearLayout) View.inflate(context, com.flask.colorpicker.R.layout.color_preview, null);
                    pickerBuilder.colorPreview.setVisibility(View.GONE);
                    pickerBuilder.pickerContainer.addView(pickerBuilder.colorPreview);
                    if (pickerBuilder.initialColor.length == 0) {
                        ((ImageView) View.inflate(context, com.flask.colorpicker.R.layout.color_selector, null))
                                .setImageDrawable(new ColorDrawable(Color.WHITE));
                    } else {
                        // Stops at the first null entry, at the end of initialColor, or at pickerCount,
                        // whichever comes first.
                        for (int i = 0; i < pickerBuilder.initialColor.length && i < pickerBuilder.pickerCount
                                && pickerBuilder.initialColor[i] != null; i++) {
                            LinearLayout colorLayout = (LinearLayout) View.inflate(context, com.flask.colorpicker.R.layout.color_selector, null);
                            ((ImageView) colorLayout.findViewById(com.flask.colorpicker.R.id.image_preview))
                                    .setImageDrawable(new ColorDrawable(pickerBuilder.initialColor[i]));
                            pickerBuilder.colorPreview.addView(colorLayout);
                        }
                    }
                    // The preview row stays hidden while it is filled and is shown once all its
                    // swatches are added.
                    pickerBuilder.colorPreview.setVisibility(View.VISIBLE);
                    pickerBuilder.colorPickerView.setColorPreview(pickerBuilder.colorPreview,
                            ColorPickerDialogBuilder.getStartOffset(pickerBuilder.initialColor));
                }
                pickerBuilder.builder.create().show();
            }
        });

        // Opens a font list built from fontNames. The dialog cannot be closed by back or an
        // outside tap, and it is kept in the public textStyleDialog field where other code can
        // reach it.
        textStyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.lout_textstyle_alert, null);
                builder.setView(dialogView);
                builder.setCancelable(false);
                textStyleList = dialogView.findViewById(R.id.listtextstyle);
                LinearLayoutManager styleLayoutManager = new LinearLayoutManager(getApplicationContext());
                textStyleList.setLayoutManager(styleLayoutManager);
                textStyleAdapter = new FontStyleAdapter(PhotoEditActivity.this, fontNames);
                textStyleList.setAdapter(textStyleAdapter);
                textStyleDialog = builder.create();
                textStyleDialog.show();
                // These local width and height variables shadow the fields of the same names, so
                // the sticker size is unaffected.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                int height = displaymetrics.heightPixels;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(textStyleDialog.getWindow().getAttributes());
                // The dialog is sized to 90% of the screen, truncated; for example 1080×1920 gives
                // 972×1728. The attributes are set after show(), once the dialog window exists.
                int dialogWindowWidth = (int) (width * 0.9f);
                int dialogWindowHeight = (int) (height * 0.9f);
                layoutParams.width = dialogWindowWidth;
                layoutParams.height = dialogWindowHeight;
                textStyleDialog.getWindow().setAttributes(layoutParams);
            }
        });

        addTextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog(false);
            }
        });


        // The filter, text and background buttons each hide the other two panels and show their
        // own; repeated taps leave a visible panel as it is.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextLayout.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                if (effectList.getVisibility() == View.GONE) {
                    effectList.setVisibility(View.VISIBLE);
                    effectList.setAdapter(effectAdapter);
                }
            }
        });

        // Sticker and overlay pickers both use request code 4, so onActivityResult handles their
        // results the same way.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhotoEditActivity.this, StickerCategoryActivity.class);
                startActivityForResult(i, 4);
            }
        });

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectList.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                if (addTextLayout.getVisibility() == View.GONE) {
                    addTextLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhotoEditActivity.this, OverlayActivity.class);
                startActivityForResult(i, 4);
            }
        });

        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextLayout.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                if (backgroundList.getVisibility() == View.GONE) {
                    backgroundList.setVisibility(View.VISIBLE);
                    backgroundList.setAdapter(backgroundAdapter);
                }
            }
        });
    }

    /**
     * With isEdit true, the dialog is prefilled from currentTextSticker and Done replaces that
     * sticker's text, so currentTextSticker must be non-null. With isEdit false, Done creates a
     * new text sticker, adds it to photoLayout and stickers, and selects it. Empty input shows a
     * toast and leaves the dialog open.
     */
    public final void showAddTextDialog(final boolean isEdit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.lout_add_text, null);
        builder.setView(dialogView);

        final TextView tvDone = dialogView.findViewById(R.id.tvDone);
        final TextView tvCancel = dialogView.findViewById(R.id.tvCancel);

        final EditText editText = dialogView.findViewById(R.id.etAddText);
        Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.regular_font));
        editText.setTypeface(tf);
        if (isEdit) {
            editText.setText(currentTextSticker.gettext());
        }

        // create alert dialog
        final AlertDialog dialog = builder.create();

        dialog.show();
        // The transparent window background is set after show(), once the dialog's window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText.getText().toString().length()>0){
                    text = editText.getText().toString();

                    if (isEdit) {
                        currentTextSticker.setText(text);
                    }
                    else {
                        final TextStickerView textSticker = new TextStickerView(PhotoEditActivity.this);
                        textSticker.setImageResource(R.drawable.iv_text_bg);
                        textSticker.setText(text);
                        textSticker.setOperationListener(new TextStickerView.StickerTextListener() {
                            @Override
                            public void onDelete() {
                                // Deleting also clears currentTextSticker when it pointed at this
                                // sticker, so later edit and colour actions do not reach a removed
                                // view.
                                stickers.remove(textSticker);
                                photoLayout.removeView(textSticker);
                                if (currentTextSticker == textSticker) {
                                    currentTextSticker = null;
                                }
                            }

                            @Override
                            public void onEdit(TextStickerView sticker) {
                                // Both current selections are cleared before the new one is set,
                                // so only the touched sticker ends up in edit state.
                                if (currentSticker != null) {
                                    currentSticker.setInEdit(false);
                                }
                                if (currentTextSticker != null) {
                                    currentTextSticker.setInEdit(false);
                                }
                                currentTextSticker = sticker;
                                currentTextSticker.setInEdit(true);
                            }

                            @Override
                            public void onTop(TextStickerView sticker) {
                                // Returns early when the sticker is already last in the list;
                                // otherwise it is removed and appended at the end.
                                int index = stickers.indexOf(sticker);

                                if(index == stickers.size() - 1){
                                    return;
                                }
                                TextStickerView layout = (TextStickerView) stickers.remove(index);
                                stickers.add(stickers.size(), layout);
                            }
                        });

                        // Every sticker fills the background's measured size; if this runs before
                        // the first pre-draw pass, both width and height are 0.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        photoLayout.addView(textSticker, params);
                        stickers.add(textSticker);

                        // A new sticker starts selected, after any previously selected image or
                        // text sticker has been taken out of edit state.
                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        if (currentTextSticker != null) {
                            currentTextSticker.setInEdit(false);
                        }
                        currentTextSticker = textSticker;
                        currentTextSticker.setInEdit(true);
                    }
                    dialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: code 4 carries a picked sticker or overlay URL, and code 1
        // comes back from FinalImageActivity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                // The options ask Glide not to use its disk cache for this load, and they become
                // the defaults for this RequestManager; the result arrives as a Bitmap in
                // onResourceReady.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                RequestManager requestManager = Glide.with(PhotoEditActivity.this);
                requestManager.setDefaultRequestOptions(requestOptions);
                requestManager
                        .asBitmap()
                        .load(data.getStringExtra("url"))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // Each loaded bitmap becomes a new ImageStickerView whose
                                // callbacks remove it, select it or move it to the end of
                                // stickers.
                                final ImageStickerView imageSticker = new ImageStickerView(PhotoEditActivity.this);
                                imageSticker.setBitmap(bitmap);
                                imageSticker.setOperationListener(new ImageStickerView.OperationListener() {
                                    @Override
                                    public void removeSticker() {
                                        stickers.remove(imageSticker);
                                        photoLayout.removeView(imageSticker);
                                    }

                                    @Override
                                    public void selectSticker(ImageStickerView sticker) {
                                        if (currentSticker != null) {
                                            currentSticker.setInEdit(false);
                                        }
                                        if (currentTextSticker != null) {
                                            currentTextSticker.setInEdit(false);
                                        }
                                        currentSticker.setInEdit(false);
                                        currentSticker = sticker;
                                        currentSticker.setInEdit(true);

                                    }

                                    @Override
                                    public void bringToFront(ImageStickerView sticker) {
                                        int index = stickers.indexOf(sticker);

                                        if(index == stickers.size() - 1){
                                            return;
                                        }
                                        ImageStickerView layout = (ImageStickerView) stickers.remove(index);
                                        stickers.add(stickers.size(), layout);
                                    }
                                });

                                // As with text stickers, the image sticker takes the background's
                                // measured size and is then made the only one in edit state.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                                photoLayout.addView(imageSticker, params);
                                stickers.add(imageSticker);

                                if (currentSticker != null) {
                                    currentSticker.setInEdit(false);
                                }
                                if (currentTextSticker != null) {
                                    currentTextSticker.setInEdit(false);
                                }
                                currentSticker = imageSticker;
                                currentSticker.setInEdit(true);
                            }
                        });
            } else if(requestCode == 1){
                // Passes the final screen's OK result back up to this activity's own caller and
                // closes this screen.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The shared home menu is reused here with its reset item hidden, which leaves save as the
        // item handled below.
        MenuItem menuItem = menu.findItem(R.id.menu_reset);
        menuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_save) {
            // Selections are cleared before the task starts, because onPreExecute captures
            // photoLayout immediately and the capture shows each sticker as it is drawn at that
            // moment.
            if (currentSticker!=null) {

                currentSticker.setInEdit(false);
            }
            if (currentTextSticker != null) {
                currentTextSticker.setInEdit(false);
            }
            new SaveImageTask().execute();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open filter, background or text panel, and leaves the activity
        // only when none is showing.
        if(backgroundList.getVisibility() == View.VISIBLE||
                effectList.getVisibility() == View.VISIBLE||
                addTextLayout.getVisibility() == View.VISIBLE
            ){
            backgroundList.setVisibility(View.GONE);
            effectList.setVisibility(View.GONE);
            addTextLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * ACTION_MASK strips the pointer index, so second-finger events match POINTER_DOWN and
     * POINTER_UP. The method returns true for every event so the move events keep coming. The
     * matrix is applied to imageView after each event, even when it did not change.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                touchPoints = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger switches to ZOOM only when the fingers are more than 10 px
                // apart, which keeps newDistance / oldDistance away from tiny divisors; closer
                // fingers keep the current mode.
                oldDistance = fingerDistance(event);
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    touchMode = ZOOM;
                }
                // The starting finger angle is recorded even when ZOOM was not entered, and
                // rotation is measured from it.
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                prevRotation = fingerAngle(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and touchPoints is cleared so rotation
                // stops until two fingers are down again.
                touchMode = NONE;
                touchPoints = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // The offset is measured from the first touch and applied to the snapshot. For
                    // example, starting at (100,100) and moving to (160,90) translates by
                    // (60,−10).
                    matrix.set(savedMatrix);
                    float x = event.getX() - startPoint.x;
                    float y = event.getY() - startPoint.y;
                    matrix.postTranslate(x, y);

                } else if (touchMode == ZOOM) {
                    float newDistance = fingerDistance(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is relative to the spacing at second-finger down, pivoting on the
                        // midpoint of that moment; for example, 100 px growing to 150 px gives a
                        // scale of 1.5.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if ((touchPoints != null && event.getPointerCount() == 2) || event.getPointerCount() == 3) {
                        rotation = fingerAngle(event);
                        // r is the angle change since second-finger down, in degrees. The pivot is
                        // the image's translation plus half the view size times the x scale read
                        // from the matrix values.
                        float r = rotation - prevRotation;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];

                        float xc = (imageView.getWidth() / 2) * sx;
                        float yc = (imageView.getHeight() / 2) * sx;

                        matrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
        }
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example, fingers at (0,0) and (30,40)
     * are 50 px apart. The event must hold at least two pointers.
     */
    private static float fingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, from atan2 in the range −180 to
     * 180. For example, a difference of (100,0) gives 0 and (0,100) gives 90.
     */
    private static float fingerAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the drawn photoLayout as a PNG named <millis>.png under DCIM/Camera/<app_name>, then
     * opens FinalImageActivity with request code 1; when the write fails, it says so and stays.
     */
    final class SaveImageTask extends AsyncTask {
        /**
         * Bitmap from photoLayout's drawing cache, taken on the UI thread and compressed on the
         * background thread.
         */
        Bitmap b;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PhotoEditActivity.this, "", "Saving Photo...");
            // The drawing cache is built here and released in onPostExecute, on the UI thread,
            // after a save or a failure.
            photoLayout.setDrawingCacheEnabled(true);
            b = photoLayout.getDrawingCache();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String root = null;
            FileOutputStream out = null;

            // The target folder is the app name under DCIM/Camera in public external storage,
            // created with any missing parents on first save.
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/" + getResources().getString(R.string.app_name);

            File myDir = new File(root);

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // The file name is the current millisecond count plus ".png", so saves made in
            // different milliseconds never collide.
            String name = System.currentTimeMillis() + ".png";
            savedImagePath = myDir.getAbsolutePath() + "/" + name;

            try {
                out = new FileOutputStream(savedImagePath);
                // PNG is lossless, so the quality value of 100 does not change the output; a false
                // return from compress counts as a failure.
                if (!b.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            finally {
                // The stream is closed on every path, including the early returns; a failure while
                // closing is only logged and does not change the result.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null, returned above, tells onPostExecute that the write failed.
            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            photoLayout.setDrawingCacheEnabled(false);
            photoLayout.invalidate();
            if (o == null) {
                Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // API 19 and later send a scan request for the storage root, while older versions send
            // a media-mounted broadcast instead. Either way, the saved file itself is scanned next
            // so it appears in the gallery.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedImagePath))));
            // The saved path goes to FinalImageActivity as "imagepath"; its OK result comes back
            // as request code 1 and closes this screen.
            Intent i = new Intent(PhotoEditActivity.this, FinalImageActivity.class);
            i.putExtra("imagepath", savedImagePath);
            startActivityForResult(i, 1);
        }
    }
}
