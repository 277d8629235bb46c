/*
 * Plain holder with public fields for a category's id, name and image URL; it has no logic.
 */
package com.garlarel.man.photoeditor.model;

/**
 * One online sticker category, as the sticker server lists it.
 */
public class CategoryItem {
    public String categoryId;
    public String categoryName;
    public String imageUrl;
}
