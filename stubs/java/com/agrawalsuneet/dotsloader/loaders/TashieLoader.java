/*
 * Stand-in for the dots-loader library's TashieLoader, which no package registry serves: a plain
 * loading view, a row of dots that the layouts place where a list is loading.
 */
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TashieLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public TashieLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (radius * 14), (int) (radius * 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five still grey dots here; the library's TashieLoader animates its dots and reads their
        // count and colour from attributes.
        for (int i = 0; i < 5; i++) {
            canvas.drawCircle(radius * (3 * i + 1), radius * 2, radius, paint);
        }
    }
}
