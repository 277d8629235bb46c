/*
 * Stand-in for the colour-picker library, which no package registry serves: the alpha slider,
 * from transparent to the opaque colour.
 */
package com.flask.colorpicker.slider;

import android.content.Context;

public class AlphaSlider extends AbsCustomSlider {

    public AlphaSlider(Context context) {
        super(context);
    }

    @Override
    int startColor() {
        return color & 0x00FFFFFF;
    }

    @Override
    int endColor() {
        return color | 0xFF000000;
    }

    @Override
    void onValue(float value) {
        picker.setColorAlpha(value);
    }
}
