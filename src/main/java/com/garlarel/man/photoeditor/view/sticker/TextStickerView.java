/*
 * Draws a text sticker whose overridden size and drawing methods share one box: the measured text
 * plus padding on every side. The sticker's drawable is stretched to that box and the text is
 * drawn inside it with textPaint. setText and setFontColor change what is drawn and request a
 * redraw. Selection and deletion are passed to the listener, which must be set through
 * setOperationListener before either happens, since onSelected and onDeleted call it directly.
 */
package com.garlarel.man.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A text sticker: its text drawn with textPaint over its image resource, stretched as a bubble
 * behind the text.
 */
public class TextStickerView extends StickerView {

    public interface StickerTextListener {
        void onDelete();

        void onEdit(TextStickerView sticker);

        void onTop(TextStickerView sticker);
    }

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private String text = "";
    private StickerTextListener listener;

    public TextStickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and text size are in density-independent units, so at density 2 the padding is
        // 24 px and the text 48 px.
        padding = 12 * density;
        textPaint.setTextSize(24 * density);
        textPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        this.text = text;
        placeIfNeeded();
        invalidate();
    }

    public String gettext() {
        return text;
    }

    public void setFontColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOperationListener(StickerTextListener listener) {
        this.listener = listener;
    }

    @Override
    float contentWidth() {
        // The text's advance width plus padding on both sides: text measuring 100 px at density 2
        // gives 100 + 2 × 24 = 148.
        return textPaint.measureText(text) + 2 * padding;
    }

    @Override
    float contentHeight() {
        // ascent() is negative, so descent minus ascent is the full line height, padded top and
        // bottom like the width.
        return textPaint.descent() - textPaint.ascent() + 2 * padding;
    }

    @Override
    void drawContent(Canvas canvas) {
        Drawable bubble = getDrawable();
        if (bubble != null) {
            // The bubble is re-bounded on every draw, so it follows text and size changes; the box
            // is truncated to whole pixels.
            bubble.setBounds(0, 0, (int) contentWidth(), (int) contentHeight());
            bubble.draw(canvas);
        }
        // The baseline sits at padding minus the negative ascent, which puts the top of the
        // tallest glyphs exactly padding below the top edge.
        canvas.drawText(text, padding, padding - textPaint.ascent(), textPaint);
    }

    @Override
    void onSelected() {
        // The edit and top callbacks run before the view is raised within its parent.
        listener.onEdit(this);
        listener.onTop(this);
        bringToFront();
    }

    @Override
    void onDeleted() {
        listener.onDelete();
    }
}
