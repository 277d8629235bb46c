/*
 * Keeps one Matrix that maps content coordinates to view coordinates, and drawing, the frame and
 * every hit test go through it. Subclasses supply only the content's size, how to draw it at the
 * origin, and what selection and deletion do. Touches edit the matrix: a drag adds translations
 * step by step, while the corner handle rebuilds scale and rotation from a snapshot taken when the
 * gesture began.
 */
package com.garlarel.man.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker over the whole photo area: its content is drawn through its own matrix, starting
 * centred. In edit it shows a frame with a delete handle (top left) and a scale-and-rotate handle
 * (bottom right). A touch on the content selects it and a drag moves it; touches beside it pass
 * through to the views below.
 */
public abstract class StickerView extends ImageView {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int TRANSFORM = 2;

    final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private boolean inEdit;
    /**
     * Set once by placeIfNeeded. After that, only touches change the matrix, so new content of
     * another size keeps the old transform.
     */
    private boolean placed;
    private int touchMode = NONE;
    /**
     * Gesture state: the last touch point for dragging, and for the handle gesture the content
     * centre plus the finger's starting distance and angle from it.
     */
    private float lastX, lastY, centerX, centerY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(2);
    }

    abstract float contentWidth();

    abstract float contentHeight();

    abstract void drawContent(Canvas canvas);

    /** A touch landed on the content. */
    abstract void onSelected();

    /** The delete handle was touched. */
    abstract void onDeleted();

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the content, shrunk to fit, the first time both it and the view have a size. */
    final void placeIfNeeded() {
        float w = contentWidth(), h = contentHeight();
        if (placed || getWidth() == 0 || w <= 0 || h <= 0) {
            return;
        }
        // Never enlarges. A 2000×1000 bitmap in a 1000×800 view gets scale min(1, 0.5, 0.8) = 0.5,
        // becomes 1000×500, and is shifted by (0, 150) to sit centred.
        float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        placed = true;
    }

    private float[] corners() {
        // Top-left, top-right, bottom-right, bottom-left; indices 0-1 are the delete handle and
        // 4-5 the transform handle.
        float[] points = {0, 0, contentWidth(), 0, contentWidth(), contentHeight(), 0, contentHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeIfNeeded();
        if (!placed) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (inEdit) {
            float[] p = corners();
            framePaint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next and wraps from the last back to the first, so the
                // frame follows any rotation.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            framePaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], handleRadius, framePaint);
            framePaint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], handleRadius, framePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onContent(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps the touch back into content space, where the content is the plain
        // rectangle from the origin to its size.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= contentWidth() && point[1] <= contentHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Places the content first so the hit tests below use a real matrix.
        placeIfNeeded();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Delete is tested first, so when both handles overlap on a tiny sticker, the
                // touch deletes it.
                if (inEdit && near(x, y, p[0], p[1])) {
                    onDeleted();
                    return true;
                }
                if (inEdit && near(x, y, p[4], p[5])) {
                    touchMode = TRANSFORM;
                    startMatrix.set(matrix);
                    // The midpoint of the diagonal is the content's centre under any scale,
                    // rotation or move.
                    centerX = (p[0] + p[4]) / 2;
                    centerY = (p[1] + p[5]) / 2;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                } else if (onContent(x, y)) {
                    touchMode = DRAG;
                    onSelected();
                } else {
                    // Declining ACTION_DOWN hands the whole gesture to the views underneath.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TRANSFORM && startDistance > 0) {
                    // Rebuilt from the snapshot on every move instead of compounding. A finger
                    // that starts 100 px from the centre at 0° and is now 150 px away at 90° gives
                    // scale 1.5 and a 90° turn.
                    matrix.set(startMatrix);
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    matrix.postScale(scale, scale, centerX, centerY);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    matrix.postRotate(angle - startAngle, centerX, centerY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and a second finger going down all end the gesture; later moves do
                // nothing until a new down.
                touchMode = NONE;
                return true;
        }
    }
}
