/*
 * Stand-in for the colour-picker library, which no package registry serves: hands out the
 * renderer for a wheel type.
 */
package com.flask.colorpicker.builder;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.renderer.ColorWheelRenderer;

public class ColorWheelRendererBuilder {
    public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE type) {
        // The type is ignored, so both wheel types get one renderer, unlike the library, which
        // gives a flower renderer or a simple one.
        return new ColorWheelRenderer();
    }
}
