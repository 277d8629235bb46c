/*
 * Plain data holder whose identity is its package name alone, so it can serve as a key in hash
 * sets and maps.
 */
package com.garlarel.man.photoeditor.model;

/**
 * One promoted app from the photo service: its name, package and image. Two items are equal when
 * they name the same package, so a list of them holds each app once.
 */
public class PhotoItem {
    public String title;
    public String packageName;
    public String url;

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && String.valueOf(packageName).equals(((PhotoItem) o).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf form that equals compares, so equal items always share a
        // hash code.
        return String.valueOf(packageName).hashCode();
    }
}
