/*
 * Stand-in for the colour-picker library, which no package registry serves: its resources
 * (stubs/res) under the names the picker's callers use.
 */
package com.b.a;

public final class d_2 {
    public static final class a_2 {
        public static final int default_slider_height = R.dimen.default_slider_height;
    }

    public static final class b_2 {
        public static final int image_preview = R.id.image_preview;
    }

    public static final class c_2 {
        public static final int picker_edit = R.layout.picker_edit;
        public static final int color_preview = R.layout.color_preview;
        public static final int color_selector = R.layout.color_selector;
    }
}
