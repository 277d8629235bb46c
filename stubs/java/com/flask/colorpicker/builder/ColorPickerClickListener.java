/*
 * Stand-in for the colour-picker library, which no package registry serves (see
 * ColorPickerView.java): the listener that "ok" hands the chosen colour to.
 */
package com.flask.colorpicker.builder;

public interface ColorPickerClickListener {
    /**
     * Only the colour here; the library's listener also receives the dialog and the array of all
     * colours.
     */
    void onClick(int selectedColor);
}
