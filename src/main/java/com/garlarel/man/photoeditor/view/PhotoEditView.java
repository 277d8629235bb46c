/*
 * Keeps the picture's pixels in an array and a same-sized mask bitmap whose alpha decides what
 * stays visible; onDraw composites the two in an offscreen layer. In every mode except zoom,
 * touches edit the mask in image coordinates. Each finished gesture copies the whole mask into
 * maskHistory, adds a parallel flag to flipHistory, and points historyIndex at the new entry. The
 * context must be a CropActivity, because saveHistory calls it to refresh the undo and redo
 * buttons.
 */
package com.garlarel.man.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.garlarel.man.photoeditor.activity.CropActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * CropActivity's cut-out view. The image is drawn centred through its mask (opaque where the
 * image is kept), so erased parts show the activity's background. The magic wand clears, and
 * repair restores, the connected region of colours near the tapped one; erase and unerase brush
 * the mask along a drag, the brush sitting the erase offset above the finger. Zoom pans and pinches
 * the view itself, so the other modes' touches arrive already mapped back. Each finished step
 * appends a mask snapshot to the history.
 */
public class PhotoEditView extends View {
    public static final int MODE_MAGIC = 0;
    public static final int MODE_REPAIR = 1;
    public static final int MODE_ERASE = 2;
    public static final int MODE_UNERASE = 3;
    public static final int MODE_ZOOM = 4;
    /**
     * Opaque black. Only its alpha matters to the DST_IN composite: mask alpha 255 keeps a pixel
     * and 0 hides it.
     */
    private static final int MASK_KEPT = Color.BLACK;

    /**
     * Draws into maskBitmap in image pixel coordinates; brush strokes go through it.
     */
    public static Canvas maskCanvas;
    /** Whether a gesture is under way; resetTouch drops it. */
    private static boolean touching;

    public Context context;
    public String logTag = "PhotoEditView";
    public Bitmap imageBitmap, maskBitmap;
    /**
     * A copy of the image's pixels taken at construction. The wand compares these values, so later
     * changes to imageBitmap do not change which region gets selected.
     */
    public int[] imagePixels;
    public int imageWidth, imageHeight;
    /**
     * One full mask copy per step. Entry 0 is the all-kept mask from the constructor, so
     * historyIndex 0 means there is nothing to undo.
     */
    public ArrayList<int[]> maskHistory = new ArrayList<>();
    public ArrayList<Boolean> flipHistory = new ArrayList<>();
    public int historyIndex;

    /**
     * left and top centre the bitmap in the view. An 800 px wide bitmap in a 1080 px wide view
     * gives left = 140, so a touch at x = 540 lands on image column 400.
     */
    private final float left, top, brushRadius;
    private final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MAGIC;
    private int magicThreshold = 15;
    /**
     * Pixels the brush point is shifted upward in erase and unerase.
     */
    private int eraseOffset = 40;
    private float lastX, lastY, startRawX, startRawY, startTranslationX, startTranslationY, startScale, startDistance;

    public PhotoEditView(Context context, Bitmap bitmap, int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        super(context);
        this.context = context;
        imageBitmap = bitmap;
        imageWidth = bitmapWidth;
        imageHeight = bitmapHeight;
        imagePixels = new int[imageWidth * imageHeight];
        imageBitmap.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(MASK_KEPT);
        maskCanvas = new Canvas(maskBitmap);
        left = (viewWidth - bitmapWidth) / 2f;
        top = (viewHeight - bitmapHeight) / 2f;
        // 15 dp; at density 2 the radius is 30 px, and the stroke is twice that, 60 px wide.
        brushRadius = 15 * context.getResources().getDisplayMetrics().density;
        // DST_IN keeps the already drawn image only where the mask is opaque, scaled by the mask's
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth(2 * brushRadius);
        brushPaint.setColor(MASK_KEPT);
        maskHistory.add(maskPixels());
        flipHistory.add(false);
    }

    public static void resetTouch() {
        // A following MOVE or UP then acts as if no gesture had started, so nothing is painted or
        // saved; because the flag is static, this applies to every instance.
        touching = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMagicThreshold(int threshold) {
        magicThreshold = threshold;
    }

    public void setEraseOffset(int offset) {
        eraseOffset = offset;
    }

    public boolean canUndo() {
        return historyIndex > 0;
    }

    public boolean canRedo() {
        return historyIndex < maskHistory.size() - 1;
    }

    public void onImageChanged() {
        invalidate();
    }

    /** Drops the steps after the current one, appends the mask, and refreshes undo and redo. */
    public void saveHistory(boolean flip) {
        // Redo steps are dropped first. With five entries and historyIndex 2, two entries are
        // removed, the new mask is appended, and the index becomes 3.
        while (maskHistory.size() > historyIndex + 1) {
            maskHistory.remove(maskHistory.size() - 1);
            flipHistory.remove(flipHistory.size() - 1);
        }
        maskHistory.add(maskPixels());
        flipHistory.add(flip);
        // The casts below throw ClassCastException unless the view was built with a CropActivity
        // context.
        historyIndex = maskHistory.size() - 1;
        ((CropActivity) context).updateUndoButton();
        ((CropActivity) context).updateRedoButton();
    }

    private int[] maskPixels() {
        int[] pixels = new int[imageWidth * imageHeight];
        maskBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        return pixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer limits DST_IN to the image, so whatever lies under the view is not
        // cut away by the mask.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(imageBitmap, left, top, drawPaint);
        canvas.drawBitmap(maskBitmap, left, top, maskPaint);
        canvas.restoreToCount(layer);
    }

    /**
     * Sets the mask over the 4-connected region around (x, y) whose colours differ from the seed's
     * by at most the threshold in each channel: transparent for magic, opaque for repair.
     */
    private void fillRegion(int x, int y, boolean keep) {
        if (x < 0 || y < 0 || x >= imageWidth || y >= imageHeight) {
            return;
        }
        // Works on a copy of the mask and writes it back once at the end.
        int[] mask = maskPixels();
        boolean[] seen = new boolean[mask.length];
        // Every candidate is compared with this seed colour, not with its neighbour, so a slow
        // gradient cannot carry the region far from the tapped colour. With threshold 15 and seed
        // (100, 100, 100), the colour (110, 90, 115) joins but (116, 100, 100) does not.
        int seed = imagePixels[y * imageWidth + x];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * imageWidth + x);
        // Marking a pixel when it is queued keeps it from entering the queue twice.
        seen[y * imageWidth + x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            mask[index] = keep ? MASK_KEPT : Color.TRANSPARENT;
            int px = index % imageWidth, py = index / imageWidth;
            // Neighbours beyond the image edge become -1 and are skipped, so the fill never wraps
            // from the end of one row to the start of the next.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < imageWidth - 1 ? index + 1 : -1,
                    py > 0 ? index - imageWidth : -1, py < imageHeight - 1 ? index + imageWidth : -1};
            for (int next : neighbours) {
                if (next >= 0 && !seen[next] && near(imagePixels[next], seed)) {
                    seen[next] = true;
                    queue.add(next);
                }
            }
        }
        maskBitmap.setPixels(mask, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }

    private boolean near(int color, int seed) {
        return Math.abs(Color.red(color) - Color.red(seed)) <= magicThreshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= magicThreshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= magicThreshold;
    }

    private void brush(float x, float y) {
        // CLEAR makes the mask transparent along the stroke; SRC with the opaque paint makes it
        // opaque again.
        brushPaint.setXfermode(new PorterDuffXfermode(mode == MODE_ERASE ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
        // Joins the previous point to this one, so fast drags leave a continuous stroke instead of
        // separate dots.
        maskCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom touches never edit the mask or the history.
        if (mode == MODE_ZOOM) {
            zoom(event);
            return true;
        }
        // Image coordinates; the brush point sits eraseOffset above the finger.
        float x = event.getX() - left;
        float y = event.getY() - top - (mode == MODE_ERASE || mode == MODE_UNERASE ? eraseOffset : 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Magic and repair act only on release, at the point where the finger lifts; erase
                // and unerase paint from the down point onward.
                touching = true;
                lastX = x;
                lastY = y;
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    brush(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching && (mode == MODE_ERASE || mode == MODE_UNERASE)) {
                    brush(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touching) {
                    if (mode == MODE_MAGIC || mode == MODE_REPAIR) {
                        fillRegion((int) x, (int) y, mode == MODE_REPAIR);
                    }
                    touching = false;
                    // Every non-zoom mode saves on release, so each tap or drag adds one history
                    // entry. ACTION_CANCEL only clears the flag.
                    saveHistory(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    /** One finger pans the view, two fingers pinch-zoom it. */
    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Panning uses raw screen coordinates, because the view moves under the finger and
                // its local coordinates shift with every translation.
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Scale follows the finger spread: fingers that start 200 px apart at scale 1
                    // and spread to 300 px give scale 1.5.
                    float scale = startScale * distance(event) / startDistance;
                    setScaleX(scale);
                    setScaleY(scale);
                } else if (event.getPointerCount() == 1) {
                    setTranslationX(startTranslationX + event.getRawX() - startRawX);
                    setTranslationY(startTranslationY + event.getRawY() - startRawY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With the distance at 0, two-pointer moves no longer scale until another finger
                // goes down.
                startDistance = 0;
                break;
        }
    }

    /** The fingers' distance, unchanged by the view's own scale. */
    private float distance(MotionEvent event) {
        // Event coordinates are in the view's unscaled space, so multiplying by the current scale
        // gives the on-screen distance. Fingers 300 px apart at scale 1.5 report 200 px, and 200 ×
        // 1.5 is 300.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
    }
}
