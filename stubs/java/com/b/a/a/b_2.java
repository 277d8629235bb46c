/*
 * Stand-in for the colour-picker library, which no package registry serves: the picker dialog's
 * builder. It lays out the wheel in a vertical panel inside an AlertDialog; the caller adds the
 * sliders, the hex field and the preview chips that its flags ask for.
 */
package com.b.a.a;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.b.a.c_2;

public class b_2 {
    /** The dialog. */
    public AlertDialog.Builder a;
    /** The panel that holds the picker's parts. */
    public LinearLayout b;
    /** The wheel. */
    public c_2 c;
    /** The lightness slider, when h. */
    public com.b.a.c.c_2 d;
    /** The alpha slider, when i. */
    public com.b.a.c.b_2 e;
    /** The hex field, when j. */
    public EditText f;
    /** The preview chips, when k. */
    public LinearLayout g;
    public boolean h = true;
    public boolean i = true;
    public boolean j = true;
    public boolean k = true;
    /** How many preview chips at most. */
    public int l = 5;
    /** The colours of the preview chips; null where a slot is empty. */
    public Integer[] m = new Integer[5];

    public b_2(Context context) {
        a = new AlertDialog.Builder(context);
        b = new LinearLayout(context);
        b.setOrientation(LinearLayout.VERTICAL);
        int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        c = new c_2(context);
        b.addView(c, new LinearLayout.LayoutParams(size, size));
        a.setView(b);
    }

    /** The slot the picker starts on: the last filled one, or 0. */
    public static int a(Integer[] colors) {
        int index = 0;
        for (int n = 0; n < colors.length && colors[n] != null; n++) {
            index = n;
        }
        return index;
    }

    /** The colour of the starting slot, white when it is empty. */
    public static int b(Integer[] colors) {
        Integer color = colors.length == 0 ? null : colors[a(colors)];
        return color == null ? 0xFFFFFFFF : color;
    }

    public static int a(Context context, int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }
}
