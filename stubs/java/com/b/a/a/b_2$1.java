/*
 * Stand-in for the colour-picker library, which no package registry serves: the "ok" button,
 * which hands the wheel's chosen colour to the listener.
 */
package com.b.a.a;

import android.content.DialogInterface;

public class b_2$1 implements DialogInterface.OnClickListener {
    private final b_2 builder;
    private final a_2 listener;

    public b_2$1(b_2 builder, a_2 listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.a(builder.c.getSelectedColor());
    }
}
