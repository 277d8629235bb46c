/*
 * Robolectric tests that drive the photo editor through its buttons, lists and dialogs, then check
 * drawn pixels, the child count of lout_photo and fields of PhotoEditActivity. Every test reaches
 * the editor through openEditor. The text tests add a sticker with addText before they act on
 * currentTextSticker. find pulls a view out of a dialog's tree when that view has no id to look it
 * up by.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flask.colorpicker.ColorPickerView;
import com.garlarel.man.photoeditor.activity.HomeActivity;
import com.garlarel.man.photoeditor.activity.MainActivity;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;
import com.garlarel.man.photoeditor.view.sticker.TextStickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotoEditTest extends AppTest {

    /**
     * Reaches the editor as a user would: it starts the home screen, picks a photo through
     * MainFlowTest, presses save in the main screen's menu and returns what next gives for that
     * screen.
     */
    static PhotoEditActivity openEditor() throws Exception {
        MainActivity main = MainFlowTest.pickPhoto(start(HomeActivity.class, null));
        shadowOf(main).clickMenuItem(R.id.menu_save);
        return next(main);
    }

    /**
     * isEdit picks lout_Edit over lout_Addtext. The dialog is taken as the latest one shown, so
     * the click must be what opened it. Done is pressed and frames() runs before the caller looks
     * at the result.
     */
    static void addText(PhotoEditActivity edit, boolean isEdit, String text) {
        edit.findViewById(isEdit ? R.id.lout_Edit : R.id.lout_Addtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAddText)).setText(text);
        dialog.findViewById(R.id.tvDone).performClick();
        frames();
    }

    /**
     * Searches depth-first, a parent before its children and children in index order, and returns
     * the first view of the type, or null when none matches. The unchecked cast is covered by the
     * isInstance test just above it.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        // The instanceof test in the loop condition ends the search at a view that is not a
        // ViewGroup, so a leaf is never cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void filtersRecolourThePhotoEachInItsOwnWay() throws Exception {
        PhotoEditActivity edit = openEditor();
        edit.findViewById(R.id.lout_filter).performClick();
        RecyclerView filters = edit.findViewById(R.id.listEffect);
        // There are nineteen filters. Item 0 must make the sampled pixel grey, with equal red,
        // green and blue, and unlike the unfiltered photo colour. Item 2 must give one exact
        // colour.
        assertEquals(19, filters.getAdapter().getItemCount());
        HairTest.click(filters, 0);
        int grey = draw(edit.imageView).getPixel(10, 10);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertNotEquals(MainFlowTest.PHOTO, grey);
        HairTest.click(filters, 2);
        assertEquals(Color.rgb(55, 155, 205), draw(edit.imageView).getPixel(10, 10));

        // Opening the background list hides the filter list. The first back press then only closes
        // that list, and only a second press finishes the activity.
        edit.findViewById(R.id.lout_bg).performClick();
        assertEquals(View.GONE, filters.getVisibility());
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.listBg).getVisibility());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void backgroundTapChangesTheBackground() throws Exception {
        PhotoEditActivity edit = openEditor();
        assertEquals(0xFFA5D6A7, draw(edit.bgImageView).getPixel(5, 5));
        edit.findViewById(R.id.lout_bg).performClick();
        HairTest.click((RecyclerView) edit.findViewById(R.id.listBg), 0);
        assertEquals(0xFF81D4FA, draw(edit.bgImageView).getPixel(5, 5));
    }

    @Test
    public void addTextRefusesEmptyTextThenAddsAndEditsASticker() throws Exception {
        PhotoEditActivity edit = openEditor();
        ViewGroup photo = edit.findViewById(R.id.lout_photo);
        edit.findViewById(R.id.lout_text).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lout_add_text).getVisibility());
        // Empty text is refused with a toast and adds no view, so lout_photo keeps its two
        // children.
        addText(edit, false, "");
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(2, photo.getChildCount());

        addText(edit, false, "Hello");
        assertEquals(3, photo.getChildCount());
        assertEquals("Hello", edit.currentTextSticker.gettext());
        // Scans the middle row of the sticker's drawing for fully opaque pixels with red below
        // 100. This proves the text was painted, not only stored.
        Bitmap drawn = draw(edit.currentTextSticker);
        int dark = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            dark += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) == 255 && Color.red(drawn.getPixel(x, drawn.getHeight() / 2)) < 100 ? 1 : 0;
        }
        assertTrue(dark > 0);

        // The edit button rewrites the current sticker: its text becomes Bye while lout_photo
        // still has three children, so no second sticker is made.
        addText(edit, true, "Bye");
        assertEquals("Bye", edit.currentTextSticker.gettext());
        assertEquals(3, photo.getChildCount());
    }

    @Test
    public void aDeletedTextStickerIsNoLongerEdited() throws Exception {
        PhotoEditActivity edit = openEditor();
        addText(edit, false, "Hello");
        TextStickerView text = edit.currentTextSticker;
        // Rebuilds the text's box from its measured width and font height, plus 12dp of padding on
        // each side, and taps that box's top-left corner as if the box were centred in the view.
        // For a 400 px wide view and a 160 px box, x = (400 - 160) / 2 = 120. The count falling
        // back to 2 proves the tap removed the sticker.
        float padding = 12 * edit.getResources().getDisplayMetrics().density;
        float w = text.textPaint.measureText("Hello") + 2 * padding;
        float h = text.textPaint.descent() - text.textPaint.ascent() + 2 * padding;
        tap(text, (text.getWidth() - w) / 2, (text.getHeight() - h) / 2);
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.lout_photo)).getChildCount());

        // With the sticker gone, the edit button must open no dialog, so the latest dialog is
        // still the one addText closed.
        edit.findViewById(R.id.lout_Edit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void colourPickedOnTheWheelPaintsTheText() throws Exception {
        PhotoEditActivity edit = openEditor();
        addText(edit, false, "Hello");
        edit.findViewById(R.id.lout_color).performClick();
        frames();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Touches at 90% of the width on the middle row, due right of the centre. With the
        // ColorPickerView stub's maths on a square wheel of side S, dx = 0.4S and dy = 0, so the
        // hue is 0 and the saturation is 0.4S / 0.45S ≈ 0.89. Both lie within the checked bounds.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.9f, wheel.getHeight() / 2f);
        int picked = wheel.getSelectedColor();
        float[] hsv = new float[3];
        Color.colorToHSV(picked, hsv);
        assertTrue((hsv[0] < 5 || hsv[0] > 355) && hsv[1] > 0.75f);
        // The positive button must pass exactly the wheel's colour on to the sticker's paint.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        assertEquals(picked, edit.currentTextSticker.textPaint.getColor());
    }

    @Test
    public void fontTapChangesTheTypefaceAndClosesTheList() throws Exception {
        PhotoEditActivity edit = openEditor();
        addText(edit, false, "Hello");
        Typeface before = edit.currentTextSticker.textPaint.getTypeface();
        edit.findViewById(R.id.lout_textstyle).performClick();
        frames();
        // assertNotSame compares Typeface objects, not how they look. Tapping item 1 must also
        // dismiss the dialog and store 1 as selectedIndex.
        HairTest.click((RecyclerView) edit.textStyleDialog.findViewById(R.id.listtextstyle), 1);
        assertNotSame(before, edit.currentTextSticker.textPaint.getTypeface());
        assertFalse(edit.textStyleDialog.isShowing());
        assertEquals(1, edit.selectedIndex);
    }

    @Test
    public void oneFingerDragMovesThePhoto() throws Exception {
        PhotoEditActivity edit = openEditor();
        // A move from (10, 10) to (40, 30) must set the translation to exactly (30, 20). The
        // asserts allow no margin, so the image matrix must start with no translation.
        touch(edit.imageView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(edit.imageView, MotionEvent.ACTION_MOVE, 40, 30);
        float[] values = new float[9];
        edit.imageView.getImageMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0);
        assertEquals(20, values[Matrix.MTRANS_Y], 0);
    }
}
