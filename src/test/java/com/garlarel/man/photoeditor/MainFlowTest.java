/*
 * Follows the main flow from picking a photo through brightness, reset, back and exit, to saving
 * it. The photo is a single-colour PNG, so any pixel shows the effect of an edit. pickPhoto
 * answers HomeActivity's pick request with that file and waits for MainActivity to display it, and
 * the other tests start from that state. Saving runs from MainActivity through PhotoEditActivity
 * to FinalImageActivity, and Home unwinds the chain through each parent's returned result.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garlarel.man.photoeditor.activity.FinalImageActivity;
import com.garlarel.man.photoeditor.activity.HomeActivity;
import com.garlarel.man.photoeditor.activity.MainActivity;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MainFlowTest extends AppTest {
    /**
     * Every pixel of the picked photo has this colour, so brightness steps and the saved file can
     * be checked at any single point.
     */
    static final int PHOTO = Color.rgb(200, 100, 50);

    /** A small PNG of one colour, as a picker would hand it over. */
    static Uri photoUri() throws Exception {
        // 40 × 30 is small enough to be shown at its own size, which the width check of 40 relies
        // on.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Bitmap shown(Activity activity) {
        // Assumes the image view holds a BitmapDrawable and returns the bitmap it shows.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivImageview)).getDrawable()).getBitmap();
    }

    /** HomeActivity, its picker answered with the photo, and the MainActivity it opens, photo shown. */
    static MainActivity pickPhoto(HomeActivity home) throws Exception {
        home.findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // Checks that the button asks for a pick, then answers it with RESULT_OK and the photo's
        // uri as the data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri()));
        final MainActivity main = next(home);
        // The photo loads asynchronously, so this waits until the image view has a drawable.
        waitFor(() -> ((ImageView) main.findViewById(R.id.ivImageview)).getDrawable() != null);
        return main;
    }

    @Test
    public void pickedPhotoShowsInTheMainScreen() throws Exception {
        MainActivity main = pickPhoto(start(HomeActivity.class, null));
        assertEquals(PHOTO, shown(main).getPixel(10, 10));
        assertEquals(40, MainActivity.displayBitmap.getWidth());
    }

    @Test
    public void brightnessScalesTheOriginalAndResetRestoresIt() throws Exception {
        final MainActivity main = pickPhoto(start(HomeActivity.class, null));
        ((SeekBar) main.findViewById(R.id.seekBrightness)).setProgress(50);
        // At 80 the pixel is (161, 81, 41), which is computed from the original; applied again to
        // the dimmed (101, 51, 26) it would come out near 81.
        assertEquals(Color.rgb(101, 51, 26), shown(main).getPixel(10, 10));
        ((SeekBar) main.findViewById(R.id.seekBrightness)).setProgress(80);
        assertEquals(Color.rgb(161, 81, 41), shown(main).getPixel(10, 10));

        shadowOf(main).clickMenuItem(R.id.menu_reset);
        // Reset does not take effect immediately, hence the wait.
        waitFor(() -> shown(main).getPixel(10, 10) == PHOTO);
    }

    @Test
    public void sliderMovedWhenThePhotoFailedToLoadChangesNothing() {
        // A path that does not exist, so nothing is loaded, and moving the slider afterwards still
        // leaves the view empty.
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", "/no/such/photo.png"));
        ((SeekBar) main.findViewById(R.id.seekBrightness)).setProgress(50);
        assertNull(((ImageView) main.findViewById(R.id.ivImageview)).getDrawable());
    }

    @Test
    public void backClosesTheBeautyPanelThenExitAsksAndFinishes() throws Exception {
        MainActivity main = pickPhoto(start(HomeActivity.class, null));
        main.findViewById(R.id.lout_hair_color).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lout_beauty).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.lout_beauty).getVisibility());
        // The first back only closes the panel, and no dialog is shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and leaves the activity open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frames();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        assertTrue(main.isFinishing());
        // The positive button finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    @Test
    public void saveWritesThePhotoShowsItAndClosesTheEditorsBackHome() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        MainActivity main = pickPhoto(home);
        shadowOf(main).clickMenuItem(R.id.menu_save);
        final PhotoEditActivity edit = next(main);
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The final screen is started asynchronously, so this waits for its intent and peeks at
        // it, leaving it for next() to take.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        FinalImageActivity done = next(edit);

        String path = done.getIntent().getStringExtra("imagepath");
        // The file goes in a folder named after the app under DCIM/Camera, with a name made only
        // of digits.
        assertTrue(path, path.matches(".*/DCIM/Camera/" + main.getString(R.string.app_name) + "/\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        assertEquals(PHOTO, saved.getPixel(10, 10));
        assertEquals(PHOTO, ((BitmapDrawable) ((ImageView) done.findViewById(R.id.ivFinal)).getDrawable()).getBitmap().getPixel(10, 10));

        done.findViewById(R.id.btnHome).performClick();
        // Home finishes each screen in turn once its child's result arrives, from the edit screen
        // back to main; the home screen stays open.
        returnResult(edit, done);
        assertTrue(edit.isFinishing());
        returnResult(main, edit);
        assertTrue(main.isFinishing());
        returnResult(home, main);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNoFinalScreen() throws Exception {
        final PhotoEditActivity edit = PhotoEditTest.openEditor();
        // A file where the app's folder goes, so that the photo cannot be written.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + edit.getString(R.string.app_name));
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was at that path, so a plain file now stands
        // where the folder has to go.
        assertTrue(folder.createNewFile());
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        waitFor(() -> "Photo not saved".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
    }
}
