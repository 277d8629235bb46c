/*
 * Stand-in for the colour-picker library, which no package registry serves; the colour picker
 * of the photo editor's text tool, written for the calls that PhotoEditActivity makes. This is
 * its view: a colour wheel (hue around the centre, saturation outwards) that picks the colour
 * under a touch, at the lightness and alpha of its sliders, and keeps the hex field and the
 * current preview chip in step.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;

public class ColorPickerView extends View {
    /** The wheel types. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    /** The preview chips' colours. */
    public Integer[] initialColors;
    /** The chip that follows the picked colour. */
    public int colorSelection;
    /** Colour-change listeners; kept, as callers add them. */
    public ArrayList<Object> colorChangedListeners = new ArrayList<>();

    private ColorWheelRenderer renderer = new ColorWheelRenderer();
    private int density = 10;
    private final float[] hsv = {0, 0, 1};
    private float alpha = 1;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private LinearLayout previews;
    private boolean updatingEdit;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    /** Sets the colour the picker shows. */
    public void setColor(int color, boolean callback) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color) / 255f;
        update();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.attach(this, hsv[2]);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.attach(this, alpha);
    }

    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        edit.setVisibility(View.VISIBLE);
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (updatingEdit) {
                    return;
                }
                try {
                    int color = Color.parseColor(s.toString());
                    Color.colorToHSV(color, hsv);
                    alpha = s.length() > 7 ? Color.alpha(color) / 255f : alpha;
                    updatingEdit = true;
                    update();
                    updatingEdit = false;
                } catch (IllegalArgumentException notAColourYet) {
                    // Left as typed until it reads as a colour.
                }
            }
        });
        update();
    }

    /** The preview chips, and the one that follows the picked colour. */
    public void setColorPreview(LinearLayout previews, int selected) {
        this.previews = previews;
        colorSelection = selected;
        update();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(alpha * 255), hsv);
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        update();
    }

    public void setColorAlpha(float alpha) {
        this.alpha = alpha;
        update();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, getWidth() / 2f, getHeight() / 2f, radius(), density, hsv[2]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = hue < 0 ? hue + 360 : hue;
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        update();
        return true;
    }

    private void update() {
        int color = getSelectedColor();
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (colorEdit != null && !updatingEdit) {
            updatingEdit = true;
            colorEdit.setText(Utils.getHexString(color, alphaSlider != null));
            updatingEdit = false;
        }
        if (previews != null && colorSelection < previews.getChildCount()) {
            ((ImageView) previews.getChildAt(colorSelection).findViewById(R.id.image_preview)).setImageDrawable(new ColorDrawable(color));
        }
        invalidate();
    }
}
