/*
 * Hosts a full-screen editor that cuts a subject out of the shared MainActivity.displayBitmap by
 * editing a mask in a PhotoEditView. On creation it copies and scales that bitmap to fit the area
 * between a top menu and a bottom bar. It then wires seek bars and buttons that switch the view's
 * tool mode, toggle the tool panels and flip the image. Undo and redo move editView.historyIndex
 * through its mask and flip history, and updateUndoButton and updateRedoButton enable or dim the
 * matching buttons. Done composites the image through the mask, writes the result back to
 * MainActivity.displayBitmap and finishes with RESULT_OK.
 */
package com.garlarel.man.photoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garlarel.man.photoeditor.R;
import com.garlarel.man.photoeditor.view.PhotoEditView;

public class CropActivity extends AppCompatActivity {

    ImageView backButton, undoButton, redoButton, doneButton;
    ImageView magicButton, repairButton, eraseButton, unEraseButton, mainMagicButton, mainEraseButton;
    SeekBar magicSeekBar, eraseSeekBar;
    LinearLayout magicLayout, eraserLayout, flipLayout, zoomLayout, backgroundLayout, mainMagicLayout, mainEraseLayout;
    RelativeLayout mainLayout;
    /**
     * Index of the background the main layout shows, kept in 0 to 2; the background click handler
     * advances it modulo 3.
     */
    int backgroundIndex = 0;
    PhotoEditView editView;
    /**
     * density converts dp sizes to pixels; viewRatio and imageRatio are both height over width,
     * and onCreate compares them to pick which side of the bitmap fills the view.
     */
    double density, viewRatio, imageRatio;
    /**
     * Pixel sizes worked out once in onCreate: the editing area is screenWidth by viewHeight, and
     * bitmapWidth by bitmapHeight is the scaled image that fits inside it.
     */
    int screenWidth, viewHeight, bitmapWidth, bitmapHeight, mainMenuHeight, bottomBarHeight;
    /**
     * Working copy of the shared display bitmap, replaced by its scaled version before it is
     * handed to editView.
     */
    Bitmap bitmap;

    /**
     * Clears the highlight on both top-level tool buttons; callers may then select the one that
     * applies.
     */
    public final void deselectMainButtons() {
        mainMagicButton.setSelected(false);
        mainEraseButton.setSelected(false);
    }

    public final void deselectEraseButtons() {
        eraseButton.setSelected(false);
        unEraseButton.setSelected(false);
    }

    public final void deselectMagicButtons() {
        magicButton.setSelected(false);
        repairButton.setSelected(false);
    }

    /**
     * Mirrors editView.canUndo() into the undo button, disabling it and dimming it to 30% opacity
     * when nothing can be undone; it must be called again after any history change.
     */
    public final void updateUndoButton() {
        if (editView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    /**
     * Same pattern as updateUndoButton, driven by editView.canRedo().
     */
    public final void updateRedoButton() {
        if (editView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // copy with true yields a separate mutable bitmap, so edits here leave
        // MainActivity.displayBitmap unchanged until Done replaces it; displayBitmap must already
        // be set when this activity starts.
        bitmap = MainActivity.displayBitmap.copy(MainActivity.displayBitmap.getConfig(), true);
        mainLayout = findViewById(R.id.mainLayout);
        backButton = findViewById(R.id.ivBack);
        undoButton = findViewById(R.id.ivUndo);
        redoButton = findViewById(R.id.ivRedo);
        doneButton = findViewById(R.id.ivDone);
        magicButton = findViewById(R.id.ivMagic);
        repairButton = findViewById(R.id.ivrepair);
        magicSeekBar = findViewById(R.id.seekMagic);
        eraseButton = findViewById(R.id.ivErase);
        unEraseButton = findViewById(R.id.ivUnErase);
        eraseSeekBar = findViewById(R.id.seekErase);
        mainMagicButton = findViewById(R.id.ivMainMagic);
        mainEraseButton = findViewById(R.id.ivMainErase);
        magicLayout = findViewById(R.id.lout_magic);
        eraserLayout = findViewById(R.id.lout_Eraser);
        flipLayout = findViewById(R.id.lout_Flip);
        zoomLayout = findViewById(R.id.lout_zoom);
        backgroundLayout = findViewById(R.id.lout_Bg);
        mainMagicLayout = findViewById(R.id.lout_main_magic);
        mainEraseLayout = findViewById(R.id.lout_main_erase);
        density = getResources().getDisplayMetrics().density;
        // Menu and bar heights are fixed in dp and converted to pixels; the edit view gets
        // whatever screen height remains.
        mainMenuHeight = (int) (110.0f * density);
        bottomBarHeight = (int) (60.0f * density);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = (getResources().getDisplayMetrics().heightPixels - this.mainMenuHeight) - this.bottomBarHeight;
        viewRatio = ((double) viewHeight) / ((double) screenWidth);
        imageRatio = ((double) bitmap.getHeight()) / ((double) bitmap.getWidth());
        // Fit-inside scaling: a wider-shaped image fills the width, any other fills the height.
        // Example at density 2 on a 1080x1920 screen: the menus take 220 and 120 px, so viewHeight
        // is 1580 and viewRatio about 1.46. A 3000x2000 image has ratio 0.67 and becomes 1080x720.
        // A 1000x3000 image has ratio 3 and becomes 526x1580, its width truncated from 526.7.
        if (imageRatio < viewRatio) {
            bitmapWidth = screenWidth;
            bitmapHeight = (int) (((double) bitmapWidth) * (((double) bitmap.getHeight()) / ((double) bitmap.getWidth())));
        } else {
            bitmapHeight = viewHeight;
            bitmapWidth = (int) (((double) bitmapHeight) * (((double) bitmap.getWidth()) / ((double) bitmap.getHeight())));
        }
        // With filter false the scaling uses no bilinear filtering; the scaled size must match the
        // sizes passed to editView next.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
        // editView receives both the bitmap size and the view size, and is added to mainLayout at
        // the full edit-area size.
        editView = new PhotoEditView(this, bitmap, bitmapWidth, bitmapHeight, screenWidth, viewHeight);
        editView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, viewHeight));
        mainLayout.addView(editView);
        updateRedoButton();
        // This is set before the listener is attached, so the call sends nothing to editView; the
        // threshold is passed only when the user releases the thumb.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                editView.setMagicThreshold(seekBar.getProgress());
            }
        });
        // This is also set before its listener exists; unlike the magic bar, the erase offset is
        // pushed on every progress change, including while dragging.
        eraseSeekBar.setProgress(40);
        eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editView.setEraseOffset(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Tapping the magic tab toggles its panel, hides the erase panel and resets the sub-tool
        // highlight to the magic button, in line with MODE_MAGIC.
        magicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setMode(PhotoEditView.MODE_MAGIC);
                if (mainMagicLayout.getVisibility() == View.VISIBLE) {
                    mainMagicLayout.setVisibility(View.GONE);
                } else {
                    mainMagicLayout.setVisibility(View.VISIBLE);
                }
                mainEraseLayout.setVisibility(View.GONE);
                deselectMainButtons();
                deselectMagicButtons();
                magicButton.setSelected(true);
                mainMagicButton.setSelected(true);
            }
        });
        // Counterpart of the magic tab: it toggles the erase panel, hides the magic one and resets
        // the sub-tool to erase.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setMode(PhotoEditView.MODE_ERASE);
                if (mainEraseLayout.getVisibility() == View.VISIBLE) {
                    mainEraseLayout.setVisibility(View.GONE);
                } else {
                    mainEraseLayout.setVisibility(View.VISIBLE);
                }
                mainMagicLayout.setVisibility(View.GONE);
                deselectMainButtons();
                deselectEraseButtons();
                eraseButton.setSelected(true);
                mainEraseButton.setSelected(true);
            }
        });
        flipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainEraseLayout.setVisibility(View.GONE);
                mainMagicLayout.setVisibility(View.GONE);
                // Mirror both the image and its mask horizontally
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                Bitmap previousImage = editView.imageBitmap;
                // createBitmap with an x scale of -1 returns a new mirrored bitmap; the old one is
                // recycled only after the copy is made, because it is the source.
                editView.imageBitmap = Bitmap.createBitmap(editView.imageBitmap, 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight(), matrix, true);
                previousImage.recycle();
                Bitmap previousMask = editView.maskBitmap;
                editView.maskBitmap = Bitmap.createBitmap(editView.maskBitmap, 0, 0, editView.maskBitmap.getWidth(), editView.maskBitmap.getHeight(), matrix, true);
                previousMask.recycle();
                // imagePixels is refilled from the flipped image so it stays in step with
                // imageBitmap; it must hold at least width times height ints.
                editView.imageBitmap.getPixels(editView.imagePixels, 0, editView.imageBitmap.getWidth(), 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight());
                editView.onImageChanged();
                (PhotoEditView.maskCanvas = new Canvas(editView.maskBitmap)).save();
                updateUndoButton();
                editView.invalidate();
                editView.saveHistory(true);
            }
        });
        // Zoom hides both panels and clears the top-level highlights but leaves the sub-tool
        // highlights as they are.
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setMode(PhotoEditView.MODE_ZOOM);
                mainMagicLayout.setVisibility(View.GONE);
                mainEraseLayout.setVisibility(View.GONE);
                deselectMainButtons();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index cycles 0, 1, 2, 0: from the starting index 0 the first tap gives
                // white, then black, then the drawable.
                int nextBg = (backgroundIndex+1) % 3;
                switch (nextBg) {
                    case 0:
                        mainLayout.setBackgroundResource(R.drawable.iv_crop_bg);
                        break;
                    case 1:
                        mainLayout.setBackgroundColor(Color.WHITE);
                        break;
                    case 2:
                        mainLayout.setBackgroundColor(Color.BLACK);
                        break;
                }
                backgroundIndex = nextBg;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainEraseLayout.setVisibility(View.GONE);
                mainMagicLayout.setVisibility(View.GONE);
                Log.d(editView.logTag, "Undo");
                PhotoEditView.resetTouch();
                // Undo needs a non-empty history and an index above 0; otherwise only the button
                // states are refreshed.
                if (editView.maskHistory != null && editView.maskHistory.size() > 0 && editView.historyIndex > 0) {
                    editView.historyIndex--;
                    // The undone step was a flip, so mirror the image back
                    if (editView.flipHistory.get(editView.historyIndex + 1)) {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1.0f, 1.0f);
                        editView.imageBitmap = Bitmap.createBitmap(editView.imageBitmap, 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight(), matrix, true);
                        editView.imageBitmap.getPixels(editView.imagePixels, 0, editView.imageBitmap.getWidth(), 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight());
                    }
                    int[] maskPixels = editView.maskHistory.get(editView.historyIndex);
                    // The stored array replaces the whole mask with imageWidth as stride, so each
                    // history entry must hold imageWidth times imageHeight pixels or setPixels
                    // throws.
                    editView.maskBitmap.setPixels(maskPixels, 0, editView.imageWidth, 0, 0, editView.imageWidth, editView.imageHeight);
                    editView.invalidate();
                }
                updateUndoButton();
                updateRedoButton();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainEraseLayout.setVisibility(View.GONE);
                mainMagicLayout.setVisibility(View.GONE);
                Log.d(editView.logTag, "Redo");
                PhotoEditView.resetTouch();
                // Redo requires a later entry to exist, that is, historyIndex below the last
                // position.
                if (editView.maskHistory != null && editView.maskHistory.size() > 0 && editView.historyIndex < editView.maskHistory.size() - 1) {
                    editView.historyIndex++;
                    // The redone step was a flip, so mirror the image again
                    if (editView.flipHistory.get(editView.historyIndex)) {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1.0f, 1.0f);
                        editView.imageBitmap = Bitmap.createBitmap(editView.imageBitmap, 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight(), matrix, true);
                        editView.imageBitmap.getPixels(editView.imagePixels, 0, editView.imageBitmap.getWidth(), 0, 0, editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight());
                    }
                    int[] maskPixels = editView.maskHistory.get(editView.historyIndex);
                    editView.maskBitmap.setPixels(maskPixels, 0, editView.imageWidth, 0, 0, editView.imageWidth, editView.imageHeight);
                    editView.invalidate();
                }
                updateUndoButton();
                updateRedoButton();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep only the image pixels covered by the mask
                Bitmap result = Bitmap.createBitmap(editView.imageBitmap.getWidth(), editView.imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                Canvas canvas = new Canvas(result);
                canvas.save();
                canvas.drawBitmap(editView.imageBitmap, 0.0f, 0.0f, paint);
                // DST_IN keeps the drawn image scaled by the mask's alpha: mask alpha 0 leaves a
                // transparent pixel, 255 keeps it, and 128 over an opaque pixel gives about half
                // opacity.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(editView.maskBitmap, 0.0f, 0.0f, paint);
                // The caller gets the cut-out from this shared static field, not from the result
                // intent.
                MainActivity.displayBitmap = result;
                setResult(RESULT_OK);
                finish();
            }
        });
        // The sub-tool buttons switch the mode without toggling panels; erase and unerase share
        // one highlight group.
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setMode(PhotoEditView.MODE_ERASE);
                deselectEraseButtons();
                eraseButton.setSelected(true);
            }
        });
        unEraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setMode(PhotoEditView.MODE_UNERASE);
                deselectEraseButtons();
                unEraseButton.setSelected(true);
            }
        });
        // Magic and repair form their own highlight group, separate from erase and unerase.
        magicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectMagicButtons();
                magicButton.setSelected(true);
                editView.setMode(PhotoEditView.MODE_MAGIC);
            }
        });
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectMagicButtons();
                repairButton.setSelected(true);
                editView.setMode(PhotoEditView.MODE_REPAIR);
            }
        });
    }

}
