/*
 * Stand-in for the colour-picker library, which no package registry serves: the picker dialog's
 * builder. It lays out the wheel in a vertical panel inside an AlertDialog; the caller adds the
 * sliders, the hex field and the preview chips that its flags ask for.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerDialogBuilder {
    /** The dialog. */
    public AlertDialog.Builder builder;
    /** The panel that holds the picker's parts. */
    public LinearLayout pickerContainer;
    /** The wheel. */
    public ColorPickerView colorPickerView;
    public LightnessSlider lightnessSlider;
    public AlphaSlider alphaSlider;
    /** The hex field. */
    public EditText colorEdit;
    /** The preview chips. */
    public LinearLayout colorPreview;
    public boolean isLightnessSliderEnabled = true;
    public boolean isAlphaSliderEnabled = true;
    public boolean isColorEditEnabled = true;
    public boolean isPreviewEnabled = true;
    /** How many preview chips at most. */
    public int pickerCount = 5;
    /** The colours of the preview chips; null where a slot is empty. */
    public Integer[] initialColor = new Integer[5];

    public ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        colorPickerView = new ColorPickerView(context);
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(size, size));
        builder.setView(pickerContainer);
    }

    /** The slot the picker starts on: the last filled one, or 0. */
    public static int getStartOffset(Integer[] colors) {
        int index = 0;
        for (int n = 0; n < colors.length && colors[n] != null; n++) {
            index = n;
        }
        return index;
    }

    /** The colour of the starting slot, white when it is empty. */
    public static int getStartColor(Integer[] colors) {
        Integer color = colors.length == 0 ? null : colors[getStartOffset(colors)];
        return color == null ? 0xFFFFFFFF : color;
    }

    public static int getDimensionAsPx(Context context, int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }
}
