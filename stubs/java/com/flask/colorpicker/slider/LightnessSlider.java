/*
 * Stand-in for the colour-picker library, which no package registry serves: the lightness
 * slider, from black to the colour at full lightness.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;

public class LightnessSlider extends AbsCustomSlider {

    public LightnessSlider(Context context) {
        super(context);
    }

    @Override
    int startColor() {
        return Color.BLACK;
    }

    @Override
    int endColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1;
        return Color.HSVToColor(hsv);
    }

    @Override
    void onValue(float value) {
        picker.setLightness(value);
    }
}
