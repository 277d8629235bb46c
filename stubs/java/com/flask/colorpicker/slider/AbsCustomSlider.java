/*
 * Stand-in for the colour-picker library, which no package registry serves: a slider under the
 * wheel, a gradient bar whose touched position sets a value from 0 to 1 on the picker.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public abstract class AbsCustomSlider extends View {
    ColorPickerView picker;
    int color = Color.WHITE;
    private float value = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    AbsCustomSlider(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void attach(ColorPickerView picker, float value) {
        this.picker = picker;
        this.value = value;
        invalidate();
    }

    abstract int startColor();

    abstract int endColor();

    abstract void onValue(float value);

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor(), endColor(), Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, paint);
        paint.setShader(null);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(value * getWidth(), getHeight() / 2f, getHeight() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        value = Math.max(0, Math.min(1, event.getX() / getWidth()));
        if (picker != null) {
            onValue(value);
        }
        invalidate();
        return true;
    }
}
