/*
 * Stand-in for Fabric, whose SDK no package registry serves: a crash-reporting service that
 * cannot be had here. with() only keeps the kits it is handed.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    /**
     * Returns nothing here; the library's with() returns the Fabric instance and starts the kits.
     */
    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
