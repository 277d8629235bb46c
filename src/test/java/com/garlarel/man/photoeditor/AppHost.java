/*
 * Starts the app the way a launcher would and follows it through every activity it starts on its
 * own, until an activity of the requested class is showing. The main looper is stepped in small
 * frames, and each handover is detected with a peek, so the started intent stays queued for next()
 * to consume. Each screen is saved as a PNG named after its class, just before it hands over, and
 * once more for the last one after it has run for a further hundred frames.
 */
package com.garlarel.man.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.garlarel.man.photoeditor.activity.StartActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app under Robolectric as its host (README's start command): creates the launcher
 * activity that the manifest names, lets it run, and starts each activity it starts, until the
 * start screen shows and settles. Each screen's name is printed and a PNG of it saved under
 * target/screens/.
 */
public class AppHost extends AppTest {

    @SuppressWarnings("unchecked")
    public static Activity launch(Class<? extends Activity> until) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher entry within the app's own package, so the activity that starts is
        // the one the manifest marks for the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = show(start((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), intent));
        // Gives up after 2000 rounds of a frame and a 2 ms sleep, and then returns whatever
        // activity is current, whether or not it is of the requested class.
        for (int step = 0; step < 2000 && !until.isInstance(activity); step++) {
            frames();
            Thread.sleep(2);
            // peekNextStartedActivity leaves the intent in place, so next() can still take it and
            // build the activity from it.
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                save(activity);
                activity = show(next(activity));
            }
        }
        // A hundred more rounds let the final screen's animations and background loads finish
        // before it is captured.
        for (int settle = 0; settle < 100; settle++) {
            frames();
            Thread.sleep(2);
        }
        save(activity);
        return activity;
    }

    private static Activity show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    /** Saves the screen as it stands when the activity hands over, or, for the last, once it has settled. */
    private static void save(Activity activity) throws Exception {
        File folder = new File("target/screens");
        folder.mkdirs();
        // The file is named after the class's simple name, so a screen shown twice overwrites its
        // earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(folder, activity.getClass().getSimpleName() + ".png"))) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        launch(StartActivity.class);
    }
}
