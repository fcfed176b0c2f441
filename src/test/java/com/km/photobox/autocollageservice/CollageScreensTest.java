/*
 * Robolectric tests for the saved auto-collages, run against real PNG files in the thumbnail
 * folder under external storage. setUp derives that folder, and collage writes files into it. open
 * starts CollageEditingActivity with a "collage_path" extra. click and answer press a view or a
 * dialog button, then drain the main looper so posted work and dialogs finish before the asserts.
 * The photos behind a collage come from SharedPreferences named after app_name, keyed by the
 * collage's absolute path.
 */
package com.km.photobox.autocollageservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Layout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.movinggrids.MovingGridActivity;
import com.km.photobox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The saved auto-collages: the thumbnail grid and the screen for one collage. */
@RunWith(RobolectricTestRunner.class)
public class CollageScreensTest {

    private File folder;

    @Before
    public void setUp() {
        // The resource string is appended straight onto the storage directory path, with no
        // separator added here.
        folder = new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.image_path_thumbnail));
    }

    private File collage(String name, int width, int height) throws Exception {
        // The folder is created only when the first file is written, so the grid test can start
        // with no folder at all.
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Pixels are filled so the file has real content. PNG is lossless, so the quality value
        // 100 has no effect.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CollageEditingActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageEditingActivity.class)
                .putExtra("collage_path", file.getAbsolutePath());
        return Robolectric.buildActivity(CollageEditingActivity.class, intent).setup().get();
    }

    private void click(CollageEditingActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Without idling, dialogs, toasts or finishing posted by the click would not have happened
        // yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        // getLatestDialog returns the most recently created dialog. Asserting that it is showing
        // proves the click actually opened one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridListsTheFolderAndOpensTheTappedCollage() throws Exception {
        ActivityController<GridViewImageThumbnails> controller = Robolectric.buildActivity(GridViewImageThumbnails.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridViewThumnails);
        assertEquals("no folder, empty grid", 0, grid.getAdapter().getCount());

        File first = collage("a.png", 8, 8);
        File second = collage("b.png", 8, 8);
        // Pausing and resuming makes the grid re-read the folder, which now holds both files.
        controller.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
        // The folder's listing order is not fixed, so the test finds whichever position holds
        // b.png before tapping it.
        int i = grid.getAdapter().getItem(0).equals(second.getAbsolutePath()) ? 0 : 1;
        assertEquals(second.getAbsolutePath(), grid.getAdapter().getItem(i));
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CollageEditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), next.getStringExtra("collage_path"));

        // The list is read again on each return, so a file removed meanwhile drops out.
        assertTrue(first.delete());
        controller.pause().resume();
        // Wrapping both sides in lists makes a failure print the actual path.
        assertEquals(Arrays.asList(second.getAbsolutePath()), Arrays.asList(grid.getAdapter().getItem(0)));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFourButtonsBreakTheirLabelsOnlyBetweenWords() throws Exception {
        CollageEditingActivity activity = open(collage("f.png", 8, 8));
        for (int id : new int[]{R.id.buttonEditCollage, R.id.buttonSaveCollage, R.id.buttonDeleteCollage, R.id.buttonShareCollage}) {
            Layout layout = ((Button) activity.findViewById(id)).getLayout();
            // Every wrapped line must start right after a space. For example, "Move to Gallery"
            // split after "Move to " passes, because the character before index 8 is ' '. A break
            // inside a word fails.
            for (int line = 1; line < layout.getLineCount(); line++) {
                assertEquals(' ', layout.getText().charAt(layout.getLineStart(line) - 1));
            }
        }
    }

    @Test
    public void showsTheCollageAndEditsItWithItsStoredPhotos() throws Exception {
        File file = collage("c.png", 30, 20);
        CollageEditingActivity activity = open(file);
        // Distinct width and height show that the view holds the file's bitmap at its own size,
        // neither scaled nor rotated.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgCollageImage)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());

        // Three stored photos are too few: the tap does nothing.
        String key = file.getAbsolutePath();
        // Photo paths are stored as one comma-separated string under the collage's path, and the
        // start index under the path plus "index". Mode 0 is MODE_PRIVATE.
        activity.getSharedPreferences(activity.getString(R.string.app_name), 0).edit()
                .putString(key, "/p/1.jpg,/p/2.jpg,/p/3.jpg").putInt(key + "index", 2).commit();
        click(activity, R.id.buttonEditCollage);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Only the path list is rewritten; the index 2 committed earlier still applies.
        activity.getSharedPreferences(activity.getString(R.string.app_name), 0).edit()
                .putString(key, "/p/1.jpg,/p/2.jpg,/p/3.jpg,/p/4.jpg").commit();
        click(activity, R.id.buttonEditCollage);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovingGridActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must receive the paths in their stored order, split on commas.
        assertEquals(new ArrayList<>(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "/p/4.jpg")),
                editor.getStringArrayListExtra("arrayImage"));
        assertEquals(2, editor.getIntExtra("index", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveToGalleryMovesTheFileOnlyWhenConfirmed() throws Exception {
        File file = collage("d.png", 8, 8);
        CollageEditingActivity activity = open(file);
        click(activity, R.id.buttonSaveCollage);
        // Declining must leave the file where it is and keep the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        click(activity, R.id.buttonSaveCollage);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A confirmed move keeps the file name but places it in the image_path folder.
        File moved = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path), "d.png");
        assertFalse(file.exists());
        assertTrue(moved.exists());
        // Taking broadcast 0 assumes the media-scan request is the first broadcast of the run.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(moved), scan.getData());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Photo moved to Gallery"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileAndSharingSendsIt() throws Exception {
        File file = collage("e.png", 8, 8);
        CollageEditingActivity activity = open(file);

        // A phone refuses file:// addresses leaving the app at the manifest's target SDK.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build());
        click(activity, R.id.buttonShareCollage);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the content resolver must return exactly the bytes of the saved
        // file.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        // The policy is reset so the strict check does not spill into the delete step or other
        // tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);

        click(activity, R.id.buttonDeleteCollage);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("Creation deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // An empty array rather than null means the delete removed only the file and the folder
        // still exists.
        assertArrayEquals(new String[0], folder.list());
    }
}
