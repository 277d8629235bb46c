/*
 * Stand-in for the colour-picker library, which no package registry serves: the alpha slider,
 * from transparent to the opaque colour.
 */
package com.b.a.c;

import android.content.Context;

public class b_2 extends a_2 {

    public b_2(Context context) {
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
