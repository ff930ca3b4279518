/*
 * Checks app start through the splash screen on a Robolectric host, using startHome and app from
 * AppTestBase. A first launch must leave exactly one drawing work with its four image files, seven
 * inventory rows and the basic font package chosen. A second launch must add no work and keep a
 * saved preference. Backing out of the splash must open no further activity.
 */
package net.welvenex.typedrawing;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchCreatesFirstWorkAndOpensHome() {
        HomeActivity home = startHome().get();

        ArrayList<DrawingWorkItem> works = DBManager.getInstance(home).getAllDrawingWorkItem();
        assertEquals(1, works.size());
        // Each work's files sit in a folder named by its work id under the application data dir.
        String dir = TypeDrawingApplication.getApplicationDataDir() + "/" + works.get(0).getWorkId();
        for (String name : new String[]{"TypeDrawing(Alpha).png", "TypeDrawing.png", "Thumbnail.png", "Gallery.png"}) {
            assertTrue(name, new File(dir, name).isFile());
        }

        // One inventory row per asset package (fonts: basic, random, pack; colours: basic, pack)
        // plus pro_bundle and remove_advertisement.
        for (String code : new String[]{"basic_font", "random_font", "fontpack_dejavu",
                "basic_randomcolor", "randomcolorpack_warm", "pro_bundle", "remove_advertisement"}) {
            assertNotNull(code, DBManager.getInstance(home).getInventoryItem(code));
        }
        // Seven is the count of codes checked above, so the table holds no row beyond them.
        assertEquals(7, DBManager.getInstance(home).getInventoryItemList().size());
        SharedPreferences prefs = home.getSharedPreferences("type_drawing", 0);
        assertEquals("basic_font", prefs.getString("font_package", null));
    }

    @Test
    public void secondLaunchAddsNoWorkAndKeepsChoices() {
        startHome();
        // commit writes synchronously, so the value is stored before the second launch reads
        // preferences.
        app().getSharedPreferences("type_drawing", 0).edit().putInt("text_size", 33).commit();
        startHome();
        // Still one, so the second launch did not make another first work.
        assertEquals(1, DBManager.getInstance(app()).getAllDrawingWorkItem().size());
        assertEquals(33, app().getSharedPreferences("type_drawing", 0).getInt("text_size", -1));
    }

    @Test
    public void backingOutOfTheSplashOpensNoHome() {
        startHome();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        intro.get().onBackPressed();
        intro.pause().stop().destroy();
        // Six seconds of looper time let any delayed start from the splash fire; a null next
        // activity then shows none was started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
