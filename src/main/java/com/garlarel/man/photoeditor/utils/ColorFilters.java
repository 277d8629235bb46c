/*
 * Each public method builds one 4×5 colour matrix and sets it as the ImageView's colour filter, so
 * a second filter discards the first instead of combining with it. Most filters scale the channels
 * and add a shared offset through scale. Three filters change only saturation, and sepia and swap
 * set the full matrix.
 */
package com.garlarel.man.photoeditor.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The nineteen photo filters, in the order of ColorPalette.filterNames. Each sets a colour
 * matrix filter on the view, replacing the one it had.
 */
public class ColorFilters {

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Takes the twenty entries row by row. Each row holds the R, G, B and A multipliers followed
     * by an offset on the 0-255 scale, and the rows produce output red, green, blue and alpha in
     * turn.
     */
    private static void apply(ImageView view, float... m) {
        apply(view, new ColorMatrix(m));
    }

    /** A matrix that scales each channel and adds an offset to it. */
    private static void scale(ImageView view, float r, float g, float b, float offset) {
        // The alpha row is the identity. For example, r = 1.2 with offset 0 turns red 200 into
        // 240; results outside 0-255 are clamped when drawn.
        apply(view, r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0);
    }

    private static void saturation(ImageView view, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // 0 gives greyscale, 1 leaves the colours unchanged, and values above 1 strengthen them.
        matrix.setSaturation(saturation);
        apply(view, matrix);
    }

    /** Grey. */
    public static void applyFirstFilter(ImageView view) {
        saturation(view, 0);
    }

    /** Sepia. */
    public static void applySecondFilter(ImageView view) {
        apply(view, 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0);
    }

    /** Invert. */
    public static void applyThirdFilter(ImageView view) {
        // Each channel becomes 255 minus itself, so 200 turns into 55 and 0 into 255.
        scale(view, -1, -1, -1, 255);
    }

    /** Bright. */
    public static void applyFourthFilter(ImageView view) {
        scale(view, 1, 1, 1, 60);
    }

    /** Dark. */
    public static void applyFifthFilter(ImageView view) {
        scale(view, 0.5f, 0.5f, 0.5f, 0);
    }

    /** Contrast. */
    public static void applySixthFilter(ImageView view) {
        // Stretches values around 128: 128 stays 128, 200 becomes 236, and 40 becomes -4, which is
        // clamped to 0.
        scale(view, 1.5f, 1.5f, 1.5f, -64);
    }

    /** Warm. */
    public static void applySeventhFilter(ImageView view) {
        scale(view, 1.2f, 1.0f, 0.8f, 0);
    }

    /** Cool. */
    public static void applyEighthFilter(ImageView view) {
        scale(view, 0.8f, 1.0f, 1.2f, 0);
    }

    /** Red: the red channel alone. */
    public static void applyNinthFilter(ImageView view) {
        scale(view, 1, 0, 0, 0);
    }

    /** Green: the green channel alone. */
    public static void applyTenthFilter(ImageView view) {
        scale(view, 0, 1, 0, 0);
    }

    /** Blue: the blue channel alone. */
    public static void applyEleventhFilter(ImageView view) {
        scale(view, 0, 0, 1, 0);
    }

    /** Vintage: faded and yellowed. */
    public static void applyTwelfthFilter(ImageView view) {
        scale(view, 0.9f, 0.85f, 0.6f, 30);
    }

    /** Fade: lifted blacks, less contrast. */
    public static void applyThirteenthFilter(ImageView view) {
        scale(view, 0.7f, 0.7f, 0.7f, 50);
    }

    /** Vivid: stronger colours. */
    public static void applyFourteenthFilter(ImageView view) {
        saturation(view, 2);
    }

    /** Pastel: weaker colours. */
    public static void applyFifteenthFilter(ImageView view) {
        saturation(view, 0.4f);
    }

    /** Night: dark and blue. */
    public static void applySixteenthFilter(ImageView view) {
        scale(view, 0.3f, 0.4f, 0.8f, 0);
    }

    /** Purple: red and blue kept, green dropped. */
    public static void applySeventeenthFilter(ImageView view) {
        scale(view, 1, 0.3f, 1, 0);
    }

    /** Lime: green raised, blue dropped. */
    public static void applyEighteenthFilter(ImageView view) {
        scale(view, 0.8f, 1.2f, 0.2f, 0);
    }

    /** Swap: red and blue exchanged. */
    public static void applyNineteenthFilter(ImageView view) {
        // Output red is read from blue and output blue from red, with green and alpha unchanged,
        // so pure red (255, 0, 0) shows as pure blue.
        apply(view, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0);
    }
}
