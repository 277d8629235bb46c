/*
 * Stand-in for the colour-picker library, which no package registry serves: draws the wheel as
 * rings of dots, hue around the centre and saturation outwards, at the picker's lightness.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ColorWheelRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness) {
        float dot = radius / density / 2;
        for (int ring = 0; ring < density; ring++) {
            float r = radius * ring / (density - 1);
            int dots = Math.max(1, (int) (2 * Math.PI * r / (2 * dot)));
            for (int n = 0; n < dots; n++) {
                float hue = 360f * n / dots;
                paint.setColor(Color.HSVToColor(new float[]{hue, r / radius, lightness}));
                double angle = Math.toRadians(hue);
                canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy - (float) (r * Math.sin(angle)), dot, paint);
            }
        }
    }
}
