package net.welvenex.typedrawing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.utils.assets.AssetsMergerXmlLoader;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.utils.font.FontPackageManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does (manifest Application, then the LAUNCHER activity) and
 * clears the singletons that outlive one Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{DBManager.class, AssetsMergerXmlLoader.class,
                FontPackageManager.class, RandomColorPackageManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(Class.forName("net.welvenex.typedrawing.inapp.IabHelper"), "testPurchase", null);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the splash screen as Android launches the app and returns the HomeActivity it opens.
     * On a first launch the splash's background saves run in real time while the clock stands, so
     * its timer cannot open Home before the first work is complete.
     */
    protected ActivityController<HomeActivity> startHome() {
        boolean firstLaunch = DBManager.getInstance(app()).getAllDrawingWorkItem().isEmpty();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(IntroActivity.class, launch).setup();
        for (int i = 0; firstLaunch && i < 3000 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idle();
            sleep(10);
        }
        for (int i = 0; i < 100 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue("splash did not open Home", next != null);
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** Home's new_work button, then the canvas the app opens for the new work. */
    protected ActivityController<CanvasMainActivity> openCanvas(HomeActivity home) {
        home.findViewById(R.id.new_work).performClick();
        ActivityController<CanvasMainActivity> canvas = startNext(home, CanvasMainActivity.class);
        shadowOf(getMainLooper()).idle();
        return canvas;
    }

    /** Starts the activity that {@code from} asked for last, with its intent. */
    protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started",
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Idles the main looper (and lets background tasks finish) until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(5);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger stroke on the view: DOWN, MOVEs along the points, UP, 16 ms apart. */
    protected static void stroke(View view, float[][] points) {
        long down = 0;
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            if (i == 0) {
                // Read after idling: a running animation may move the clock on.
                down = android.os.SystemClock.uptimeMillis();
            }
            MotionEvent e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                    points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
