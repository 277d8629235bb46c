/*
 * Sets up the device, the stub server and the stepping helpers that every screen test uses. Work
 * on the main looper advances only when frames() moves the clock on by 20 ms; waitFor repeats
 * frames with short sleeps so background threads can finish. start builds an activity through to
 * the resumed state, next turns the last intent an activity started into the activity it names,
 * and returnResult delivers a finished child's result to its parent. draw, touch and tap render
 * views and feed them synthetic events.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: a device without the Play-services ad-id service, the stand-in server,
 * native graphics, and the moves Android makes between activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceAssetManager.class)
public abstract class AppTest {
    /**
     * One server is shared by all tests in a class; a test that stops it must start it again.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Served files come from stubs/data, and the keystore at target/stub.jks is passed in
        // alongside them.
        server = StubServer.start(new File("stubs/data"), new File("target/stub.jks"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() {
        // Frames run as the clock moves on, as on a device: the start screen's endless pulse
        // would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // Binding to this action fails on the test device, so the app sees the ad-id service as
        // unavailable.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() {
        // Glide is torn down after each test so that its caches and threads do not carry over
        // between tests.
        Glide.tearDown();
    }

    /** Runs posted work, giving background work (AsyncTask, Glide) time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of a 20 ms frame and a 5 ms sleep; the condition is checked after each
        // frame, and the test fails with "timed out" if it never holds.
        for (int i = 0; i < 1000; i++) {
            frames();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** Lets a few frames pass: posted work, layout and drawing. */
    public static void frames() {
        // With the choreographer paused, idleFor advances the clock by 20 ms and runs the frames
        // and posted work that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible, and one
        // frame then runs the work it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        frames();
        return activity;
    }

    /** Creates the activity that `from` started last, with its intent, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        frames();
        // getNextStartedActivity removes the intent from the queue, so each call moves on to the
        // next activity that was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        frames();
        // The child's own start intent is passed in so that the parent's pending request is
        // matched, followed by the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        frames();
    }

    public static Bitmap draw(View view) {
        // The view must already have been laid out; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero; the event goes through the view's
        // normal dispatch and is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
