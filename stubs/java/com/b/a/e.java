/*
 * Stand-in for the colour-picker library, which no package registry serves: colour to hex text.
 */
package com.b.a;

public class e {
    public static String a(int color, boolean alpha) {
        return alpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
