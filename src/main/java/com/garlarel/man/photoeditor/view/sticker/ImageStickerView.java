/*
 * Gives StickerView a bitmap's size and drawing, and forwards its select and delete events to an
 * OperationListener. The paint carries both the opacity and the view's current colour filter each
 * time the bitmap is drawn.
 */
package com.garlarel.man.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap sticker. Its opacity is set by setalpha and its tint by the view's colour filter.
 */
public class ImageStickerView extends StickerView {

    public interface OperationListener {
        void selectSticker(ImageStickerView imageStickerView);

        void removeSticker();

        void bringToFront(ImageStickerView imageStickerView);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private OperationListener listener;

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Placement happens with the first bitmap that has a size once the view is laid out; later
        // bitmaps keep the existing matrix.
        placeIfNeeded();
        invalidate();
    }

    public Bitmap getbitmap() {
        return bitmap;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Opacity from 0 (invisible) to 255 (opaque). */
    public void setalpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    float contentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    float contentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    void drawContent(Canvas canvas) {
        // Copied on every draw, so a setColorFilter call takes effect on the next redraw.
        paint.setColorFilter(getColorFilter());
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    void onSelected() {
        // The listener must be set before the sticker is touched. It is told of the selection, and
        // then the view raises itself among its siblings.
        listener.selectSticker(this);
        listener.bringToFront(this);
        bringToFront();
    }

    @Override
    void onDeleted() {
        listener.removeSticker();
    }
}
