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
 * start screen shows. Each screen's name is printed and a PNG of it saved under target/screens/.
 */
public class AppHost extends AppTest {

    @SuppressWarnings("unchecked")
    public static Activity launch(Class<? extends Activity> until) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = show(start((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), intent));
        for (int step = 0; !until.isInstance(activity) && step < 2000; step++) {
            frames();
            Thread.sleep(2);
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                activity = show(next(activity));
            }
        }
        return activity;
    }

    private static Activity show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen: " + name);
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        launch(StartActivity.class);
    }
}
