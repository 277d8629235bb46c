/*
 * Checks the hair and add-on screen against the assets it lists. Picking a category swaps in a new
 * adapter of that folder's files, and picking an entry puts the image on the photo as a sticker,
 * which can then be tinted, faded, copied, dragged, deleted and scaled. The expected colours come
 * from decoding the same asset file the sticker uses and reading its centre pixel. hairOnPhoto
 * prepares the common start state of a photo with the first hair of category 1 placed on it.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garlarel.man.photoeditor.activity.HairActivity;
import com.garlarel.man.photoeditor.activity.HomeActivity;
import com.garlarel.man.photoeditor.activity.MainActivity;
import com.garlarel.man.photoeditor.adapter.StickerAdapter;
import com.garlarel.man.photoeditor.view.sticker.ImageStickerView;

import org.junit.Test;

public class HairTest extends AppTest {

    /**
     * Frames before the click let the list bind its rows; frames after it run the work the click
     * posts.
     */
    static void click(RecyclerView list, int position) {
        frames();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        frames();
    }

    /** The hair screen opened from the main screen's button, with the first hair of category 1 on the photo. */
    static HairActivity hairOnPhoto(MainActivity main, int button) throws Exception {
        // button selects which screen opens (hair or add-on); both are HairActivity.
        main.findViewById(button).performClick();
        HairActivity hair = next(main);
        click((RecyclerView) hair.findViewById(R.id.listCat), 1);
        click((RecyclerView) hair.findViewById(R.id.listHair), 0);
        frames();
        return hair;
    }

    static int centre(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static int hairColour(HairActivity hair) throws Exception {
        // Decodes the same asset the sticker was made from: path, then category 1, then its first
        // file.
        Bitmap image = BitmapFactory.decodeStream(hair.getAssets().open(hair.path + "/" + hair.categories[1] + "/" + hair.hairNames[0]));
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void hairAndAddOnGoOnThePhotoAndComeBackComposed() throws Exception {
        MainActivity main = MainFlowTest.pickPhoto(start(HomeActivity.class, null));
        for (int button : new int[]{R.id.lout_hair, R.id.lout_add_on}) {
            main.findViewById(button).performClick();
            final HairActivity hair = next(main);
            StickerAdapter firstCategory = hair.hairAdapter;
            click((RecyclerView) hair.findViewById(R.id.listCat), 1);
            // Choosing another category replaces the adapter instead of refilling the old one.
            assertNotSame(firstCategory, hair.hairAdapter);
            // The listed names are exactly the category folder's entries, in the same order, and
            // the list shows one row for each.
            assertArrayEquals(hair.getAssets().list(hair.path + "/" + hair.categories[1]), hair.hairNames);
            assertEquals(hair.hairNames.length, hair.hairList.getAdapter().getItemCount());

            click(hair.hairList, 0);
            frames();
            ViewGroup photo = hair.findViewById(R.id.lout_photo);
            assertEquals(View.VISIBLE, hair.findViewById(R.id.lout_edit).getVisibility());
            // The photo and a single sticker.
            assertEquals(2, photo.getChildCount());
            int colour = hairColour(hair);
            assertEquals(colour, centre(photo));
            // 60 px below the centre the photo's own colour still shows, so the hair is drawn over
            // the photo rather than replacing it.
            assertEquals(MainFlowTest.PHOTO, draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2 + 60));

            hair.findViewById(R.id.lout_done).performClick();
            waitFor(hair::isFinishing);
            returnResult(main, hair);
            Bitmap shown = MainFlowTest.shown(main);
            // After Done, the main screen's bitmap has the hair composed in at its centre.
            assertEquals(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void colourTintsTheOpaquePixelsOfTheHair() throws Exception {
        HairActivity hair = hairOnPhoto(MainFlowTest.pickPhoto(start(HomeActivity.class, null)), R.id.lout_hair);
        hair.findViewById(R.id.lout_color).performClick();
        click((RecyclerView) hair.findViewById(R.id.list_color), 3);
        // The fourth entry of the sticker_color array becomes the colour of an opaque pixel.
        assertEquals(hair.getResources().obtainTypedArray(R.array.sticker_color).getColor(3, 0), centre(hair.currentSticker));
        // A transparent pixel stays transparent, so only opaque pixels are tinted.
        assertEquals(0, Color.alpha(draw(hair.currentSticker).getPixel(1, 1)));
    }

    @Test
    public void transparencyHalvesTheHairsAlpha() throws Exception {
        HairActivity hair = hairOnPhoto(MainFlowTest.pickPhoto(start(HomeActivity.class, null)), R.id.lout_hair);
        hair.findViewById(R.id.lout_transaprent).performClick();
        ((SeekBar) hair.findViewById(R.id.seekTransparent)).setProgress(128);
        // Progress 128 gives an alpha of 128, give or take 1 for rounding.
        assertEquals(128, Color.alpha(centre(hair.currentSticker)), 1);
    }

    @Test
    public void addDragAndDeleteASticker() throws Exception {
        HairActivity hair = hairOnPhoto(MainFlowTest.pickPhoto(start(HomeActivity.class, null)), R.id.lout_hair);
        int colour = hairColour(hair);
        ViewGroup photo = hair.findViewById(R.id.lout_photo);
        hair.findViewById(R.id.lout_add).performClick();
        frames();
        // Add puts a third child on the photo, and the copy becomes the current sticker.
        assertEquals(3, photo.getChildCount());
        ImageStickerView copy = hair.currentSticker;
        // The copy uses the same bitmap instance as the original, not a duplicate of it.
        assertTrue(copy.getbitmap() == ((ImageStickerView) photo.getChildAt(1)).getbitmap());

        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        touch(photo, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, MotionEvent.ACTION_MOVE, x + 60, y);
        touch(photo, MotionEvent.ACTION_UP, x + 60, y);
        // The drag moves the copy's content 60 px to the right, so the hair's colour now shows at
        // x + 60.
        assertEquals(colour, draw(copy).getPixel((int) x + 60, (int) y));

        Bitmap image = copy.getbitmap();
        // A tap at the top-left corner of the moved image takes the copy off the photo, leaving
        // two children.
        tap(photo, x + 60 - image.getWidth() / 2f, y - image.getHeight() / 2f);
        assertEquals(2, photo.getChildCount());
        assertFalse(copy.getParent() == photo);
    }

    @Test
    public void cornerHandleScalesTheSticker() throws Exception {
        HairActivity hair = hairOnPhoto(MainFlowTest.pickPhoto(start(HomeActivity.class, null)), R.id.lout_hair);
        ImageStickerView sticker = hair.currentSticker;
        Bitmap image = sticker.getbitmap();
        // The bottom-right corner of the image, which is drawn centred in the sticker.
        float x = sticker.getWidth() / 2f + image.getWidth() / 2f, y = sticker.getHeight() / 2f + image.getHeight() / 2f;
        // Below the sticker before; on the lower half of its shape once twice as large.
        int px = (int) (sticker.getWidth() / 2f + image.getWidth() / 4f), py = (int) (sticker.getHeight() / 2f + image.getHeight() * 0.6f);
        assertEquals(0, Color.alpha(draw(sticker).getPixel(px, py)));
        touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        // Dragging the corner by half the image size doubles its distance from the centre; for a
        // 100 × 80 image the corner moves from (+50, +40) to (+100, +80).
        touch(sticker, MotionEvent.ACTION_MOVE, x + image.getWidth() / 2f, y + image.getHeight() / 2f);
        touch(sticker, MotionEvent.ACTION_UP, x + image.getWidth() / 2f, y + image.getHeight() / 2f);
        assertEquals(hairColour(hair), draw(sticker).getPixel(px, py));
    }
}
