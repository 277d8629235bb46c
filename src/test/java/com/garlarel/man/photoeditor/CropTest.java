/*
 * Drives the cut-out screen on a known photo: a red 40 × 40 square at x 10–49, y 30–69 on a white
 * 100 × 100 ground. openCrop loads the photo into the main screen, opens the crop screen and
 * records where the image sits inside the edit view, so that drag and tap can work in image
 * coordinates. The tests check the mask's alpha and the image pixels after the magic wand, repair,
 * erase, flip, undo and redo, zoom, and the result handed back by Done.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlarel.man.photoeditor.activity.CropActivity;
import com.garlarel.man.photoeditor.activity.MainActivity;
import com.garlarel.man.photoeditor.view.PhotoEditView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class CropTest extends AppTest {
    MainActivity main;
    CropActivity crop;
    PhotoEditView view;
    /**
     * Offset of the image inside the view; both are halves of the spare space, so the image is
     * centred.
     */
    float left, top;

    /** The main screen on a red square, left of centre, on a white ground; then the cut-out screen. */
    void openCrop() throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 10; x < 50; x++) {
            for (int y = 30; y < 70; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = File.createTempFile("square", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("path", android.net.Uri.fromFile(file).toString()));
        // Waits until the decoded photo is in place and red at (20, 40), inside the square, before
        // the crop screen is opened.
        waitFor(() -> MainActivity.displayBitmap != null && MainActivity.displayBitmap.getPixel(20, 40) == Color.RED);
        main.findViewById(R.id.lout_bg).performClick();
        crop = next(main);
        view = (PhotoEditView) ((ViewGroup) crop.findViewById(R.id.mainLayout)).getChildAt(0);
        // For example, a view 300 px wide showing an image 200 px wide gives left = 50.
        left = (view.getWidth() - view.imageWidth) / 2f;
        top = (view.getHeight() - view.imageHeight) / 2f;
    }

    /** Image point of the square's inside, scaled as the view shows it. */
    int inSquare() {
        // 30% of the image width, a point inside the square's column range (10–49 of 100). Because
        // the photo is square the scale is the same on both axes, so twice this value (60%) falls
        // inside the rows 30–69. With imageWidth 200 this gives the point (60, 120).
        return view.imageWidth * 30 / 100;
    }

    int maskAlpha(int x, int y) {
        return Color.alpha(view.maskBitmap.getPixel(x, y));
    }

    void drag(float fromX, float toX, float y) {
        // Down, one move and up, all at the same height, given in image coordinates.
        touch(view, MotionEvent.ACTION_DOWN, left + fromX, top + y);
        touch(view, MotionEvent.ACTION_MOVE, left + toX, top + y);
        touch(view, MotionEvent.ACTION_UP, left + toX, top + y);
    }

    @Test
    public void magicWandCutsTheGroundAwayAndDoneHandsTheCutOutBack() throws Exception {
        openCrop();
        crop.findViewById(R.id.lout_magic).performClick();
        // Tapping at (5, 5) lands on the white ground, which the wand clears, while the red square
        // stays opaque.
        tap(view, left + 5, top + 5);
        assertEquals(0, maskAlpha(5, 5));
        assertEquals(255, maskAlpha(inSquare(), inSquare() * 2));

        crop.findViewById(R.id.ivDone).performClick();
        assertTrue(crop.isFinishing());
        returnResult(main, crop);
        Bitmap shown = MainFlowTest.shown(main);
        // The image handed back keeps the cut: its corner is transparent and the square is red.
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));
        assertEquals(Color.RED, shown.getPixel(inSquare(), inSquare() * 2));
    }

    @Test
    public void repairRestoresTheRegionTheWandCut() throws Exception {
        openCrop();
        crop.findViewById(R.id.lout_magic).performClick();
        tap(view, left + 5, top + 5);
        crop.findViewById(R.id.ivrepair).performClick();
        // A repair tap at the same point brings back the whole cut region, including the opposite
        // corner.
        tap(view, left + 5, top + 5);
        assertEquals(255, maskAlpha(5, 5));
        assertEquals(255, maskAlpha(view.imageWidth - 5, view.imageHeight - 5));
    }

    @Test
    public void eraseClearsAPathAboveTheFingerAndUneraseRestoresIt() throws Exception {
        openCrop();
        crop.findViewById(R.id.lout_Eraser).performClick();
        float finger = view.imageHeight - 20;
        drag(60, 200, finger);
        // The erased path lies 40 px above the finger: the finger's own row stays opaque, as does
        // x = 20, which lies left of where the drag starts at 60.
        assertEquals(0, maskAlpha(130, (int) finger - 40));
        assertEquals(255, maskAlpha(130, (int) finger));
        assertEquals(255, maskAlpha(20, (int) finger - 40));

        crop.findViewById(R.id.ivUnErase).performClick();
        drag(60, 200, finger);
        assertEquals(255, maskAlpha(130, (int) finger - 40));
    }

    @Test
    public void undoAndRedoStepThroughTheCutAndAFlip() throws Exception {
        openCrop();
        View undo = crop.findViewById(R.id.ivUndo), redo = crop.findViewById(R.id.ivRedo);
        assertFalse(redo.isEnabled());
        crop.findViewById(R.id.lout_magic).performClick();
        tap(view, left + 5, top + 5);
        assertTrue(undo.isEnabled());
        // A disabled button is also dimmed to an alpha of exactly 0.3.
        assertEquals(0.3f, redo.getAlpha(), 0);

        // A horizontal flip maps x to width − 1 − x; for a width of 200 and x = 60, the square
        // moves to 139.
        int mirrored = view.imageWidth - 1 - inSquare();
        crop.findViewById(R.id.lout_Flip).performClick();
        assertEquals(Color.RED, view.imageBitmap.getPixel(mirrored, inSquare() * 2));
        assertEquals(Color.WHITE, view.imageBitmap.getPixel(inSquare(), inSquare() * 2));
        // The mask is flipped with the image, so the cut at (5, 5) is now at (width − 6, 5).
        assertEquals(0, maskAlpha(view.imageWidth - 6, 5));

        // The first undo reverts the flip only: the square and the cut return to their original
        // sides.
        undo.performClick();
        assertEquals(Color.RED, view.imageBitmap.getPixel(inSquare(), inSquare() * 2));
        assertEquals(0, maskAlpha(5, 5));
        assertTrue(redo.isEnabled());
        // The second undo reverts the wand cut, which empties the history, so undo is disabled and
        // dimmed.
        undo.performClick();
        assertEquals(255, maskAlpha(5, 5));
        assertFalse(undo.isEnabled());
        assertEquals(0.3f, undo.getAlpha(), 0);

        // Two redos reapply the cut and then the flip, after which there is nothing left to redo.
        redo.performClick();
        redo.performClick();
        assertEquals(Color.RED, view.imageBitmap.getPixel(mirrored, inSquare() * 2));
        assertEquals(0, maskAlpha(view.imageWidth - 6, 5));
        assertFalse(redo.isEnabled());
    }

    static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        // A two-pointer event with pointer ids 0 and 1 at the same height, and x and y precision
        // of 1.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomPansAndPinchesTheViewWithoutTouchingTheMask() throws Exception {
        openCrop();
        crop.findViewById(R.id.lout_zoom).performClick();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 120, 130);
        // Panning with one finger moves the view by exactly the drag: 20 across and 30 down.
        assertEquals(20, view.getTranslationX(), 0);
        assertEquals(30, view.getTranslationY(), 0);
        // The second pointer's index, 1, is packed into the action bits, as a real second finger
        // going down would be.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250, 100));
        // The fingers move from 100 px apart to 200 px apart, so the view scales by 200 / 100 = 2.
        assertEquals(2, view.getScaleX(), 0.01);
        touch(view, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(255, maskAlpha(5, 5));
        // Zooming adds no mask history: the single entry is the one that was there before.
        assertEquals(1, view.maskHistory.size());
    }
}
