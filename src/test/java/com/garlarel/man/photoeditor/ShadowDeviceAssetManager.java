/*
 * A Robolectric shadow of AssetManager.nativeList, used only from SDK 34 on. It cuts each listed
 * path at its first slash, so a folder's contents list as the folder's top-level names.
 */
package com.garlarel.man.photoeditor;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's asset list answers every file below a folder by its path ("classic/1.png");
 * a device answers the folder's own entries ("classic"), which the hair screen lists as its
 * categories. This lists them as a device does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowDeviceAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // Keeps the text before the first slash, and the LinkedHashSet drops repeats in
            // first-seen order. For example, classic/1.png, classic/2.png and gold/1.png give
            // classic and gold. An entry without a slash stays as it is.
            entries.add(entry.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
