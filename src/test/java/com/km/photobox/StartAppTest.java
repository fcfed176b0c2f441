/*
 * Starts the app as a phone would and checks that the home screen appears. The application class
 * must be created first, and its start-up must already have initialised ImageLoader. The launch
 * intent from the package manager then names the activity to build. The decor view is drawn with
 * native graphics, and the result is checked for real content before being written as a PNG.
 */
package com.km.photobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app: the manifest's launcher activity, with the application created first as on a
 * phone, and writes what the screen shows to target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // Robolectric creates the manifest's application class before any test code runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        assertTrue(ImageLoader.getInstance().isInited());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(MainActivity.class, cls);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        Button regular = activity.findViewById(R.id.buttonRegularGrid);
        assertEquals(View.VISIBLE, regular.getVisibility());
        assertEquals(activity.getString(R.string.regular_grid), regular.getText().toString());
        // A positive size proves that a layout pass has run.
        assertTrue(regular.getWidth() > 0 && regular.getHeight() > 0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        // Samples every fourth pixel in each direction. More than two distinct colours rules out a
        // blank or two-tone window.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue("the screen is blank", colours.size() > 2);

        // The path is relative to the working directory, and mkdirs creates target if it is
        // missing.
        File out = new File(System.getProperty("user.dir"), "target/screen-main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
