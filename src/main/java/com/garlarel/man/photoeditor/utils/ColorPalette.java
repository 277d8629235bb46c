/*
 * Static arrays that the adapters and screens read by index, so each list's order is the contract.
 * A swatch's position must match its colour elsewhere, and filterNames[i] must match the i-th
 * filter method.
 */
package com.garlarel.man.photoeditor.utils;

import com.garlarel.man.photoeditor.R;

/**
 * The fixed lists the screens show: colour swatches (in the order of the sticker_color array),
 * the packages the start screen's list links to, backgrounds, and the filters' names.
 */
public class ColorPalette {

    public static final int[] colors = {R.drawable.swatch_0, R.drawable.swatch_1, R.drawable.swatch_2,
            R.drawable.swatch_3, R.drawable.swatch_4, R.drawable.swatch_5};

    public static final String[] adPackageIds = {"com.garlarel.man.hairstyle", "com.garlarel.man.beard",
            "com.garlarel.man.suit", "com.garlarel.man.tattoo", "com.garlarel.man.mustache",
            "com.garlarel.man.sticker"};

    public static final int[] backgrounds = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3};

    public static final String[] filterNames = {"Grey", "Sepia", "Invert", "Bright", "Dark", "Contrast",
            "Warm", "Cool", "Red", "Green", "Blue", "Vintage", "Fade", "Vivid", "Pastel", "Night",
            "Purple", "Lime", "Swap"};

    /**
     * A separate copy of the names, so writing into one array does not change the other.
     */
    public static final String[] effects = filterNames.clone();
}
