/*
 * Drives the home screen under Robolectric. Each test builds a fresh MainActivity, clicks grid
 * buttons and reads what the shadow activity recorded: started intents, permission requests and
 * results sent back. The helpers skip the permission dialog's own intent on the started queues, so
 * assertions see only the screens the app opens. answerPermissionDialog returns a grant, a denial
 * or a dismissal through receiveResult. The main looper is idled after each click and answer, so
 * posted work such as snackbars and follow-up starts has run before any check. Grid buttons lead
 * to the style chooser with a type extra, while the moving grid goes through the multi-select
 * picker first.
 */
package com.km.photobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.movinggrids.MovingGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The home screen: the four grid buttons through the storage-permission flow. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one permission the screen asks for; every request, grant and answer below names only
     * this one.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // setup() runs the whole start-up lifecycle through to visible, so the buttons are laid
        // out and clickable when a test clicks them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Click handlers may post their work to the main looper; idling it runs that work before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity, past the system's permission dialog. */
    private Intent nextStarted() {
        // getNextStartedActivity pops from a queue, so each call uses up intents. The loop drops
        // the permission-dialog intents that requestPermissions records as starts and returns the
        // first real screen, or null once the queue is empty.
        Intent next;
        do {
            next = shadow.getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Answers the system's permission dialog, as the user's tap on it would; null = dismissed. */
    private void answerPermissionDialog(Integer result) {
        // Precondition: a permission request must be pending. The loop pops for-result starts
        // until it reaches the dialog's intent. The dialog's copy on the plain started queue stays
        // behind for nextStarted to skip.
        ShadowActivity.IntentForResult dialog;
        do {
            dialog = shadow.getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction()));
        // The names and results extras are the data a permission dialog returns. A null result
        // stands for a dismissed dialog: RESULT_CANCELED with no data at all.
        Intent answer = result == null ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadow.receiveResult(dialog.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStyleChooser(int type) {
        // Uses up one started intent. The -1 default makes a missing "type" extra fail the
        // comparison.
        Intent next = nextStarted();
        assertEquals(StyleChooserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
    }

    private Intent assertPicker() {
        // Pops for-result starts until it finds request code 300, the moving grid's picker.
        // Earlier entries, such as the permission dialog, are thrown away.
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadow.getNextStartedActivityForResult();
        } while (picker.requestCode != 300);
        // The plain started queue keeps its own record of every start. Matching it here also takes
        // the picker off that queue, so a later nextStarted sees only what came after it.
        assertEquals(picker.intent, nextStarted());
        assertEquals(GalleryMultiSelectionActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker must allow between 3 and 5 photos, with the limit turned on and the range
        // string as its title.
        assertEquals(3, picker.intent.getIntExtra(GalleryConstants.EXTRA_MIN_COUNT, -1));
        assertEquals(5, picker.intent.getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, -1));
        assertTrue(picker.intent.getBooleanExtra(GalleryConstants.EXTRA_LIMIT_ENABLED, false));
        assertEquals(activity.getString(R.string.advanced_grid_image_picking_range),
                picker.intent.getStringExtra(GalleryConstants.EXTRA_TITLE));
        return picker.intent;
    }

    private TextView snackbarText() {
        // Returns null when no snackbar has been added under R.id.root; the tests use this to
        // assert that none is shown.
        return activity.findViewById(R.id.root).findViewById(android.support.design.R.id.snackbar_text);
    }

    private void clickSnackbarAction() {
        activity.findViewById(R.id.root).findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withPermissionGridButtonsOpenStyleChooserWithTheirType() {
        // Granting the permission up front makes the buttons skip the request path; the final
        // assertion confirms no request was made.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        click(R.id.buttonRegularGrid);
        // Each of the three grid buttons passes its own type to the style chooser: 101, 102 and
        // 103.
        assertStyleChooser(101);
        click(R.id.buttonIrregularGrid);
        assertStyleChooser(102);
        click(R.id.buttonShapesGrid);
        assertStyleChooser(103);
        assertNull(shadow.getLastRequestedPermission());
    }

    @Test
    public void movingGridPicksPhotosThenOpensMovingGridWithThem() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        click(R.id.buttonMovingGrid);
        Intent pick = assertPicker();

        // A cancelled pick opens nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Null here shows that a cancelled pick opens nothing. It also confirms that assertPicker
        // already took the picker off the plain queue.
        assertNull(nextStarted());

        // The picker lists the photos on storage; three of four are ticked.
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "d.webp"}) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            // createNewFile returns false if the file already exists, so each run must start with
            // empty storage.
            assertTrue(f.createNewFile());
            photos.add(f.getAbsolutePath());
        }
        // Index 2 is c.jpg, the one entry left unticked below. The expected list is therefore the
        // paths of a, b and d. This relies on the picker listing files in the order they were
        // created here.
        photos.remove(2);
        // The picker is built from the very intent MainActivity sent, so it receives the 3-to-5
        // limit extras.
        GalleryMultiSelectionActivity picker = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, pick).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        for (int i : new int[]{0, 1, 3}) {
            shadowOf(list).performItemClick(i);
        }
        picker.findViewById(android.R.id.button1).performClick();
        // Hands the picker's own result code and data back to MainActivity, as the framework
        // would.
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MovingGridActivity.class.getName(), editor.getComponent().getClassName());
        // The "arrayImage" extra must carry exactly the ticked paths, in list order.
        assertEquals(photos, editor.getStringArrayListExtra("arrayImage"));
    }

    @Test
    public void withoutPermissionEachButtonRequestsItAndResumesOnGrant() {
        // Parallel arrays: button i must request with codes[i], then open the style chooser with
        // types[i]. The 0 for the moving grid is never read, because code 300 leads to the picker
        // instead.
        int[] buttons = {R.id.buttonRegularGrid, R.id.buttonIrregularGrid, R.id.buttonShapesGrid, R.id.buttonMovingGrid};
        int[] codes = {100, 200, 400, 300};
        int[] types = {101, 102, 103, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));
            // Before the answer, only the dialog intent is queued, and nextStarted skips it, so
            // null means the app waited.
            assertNull("nothing opens before the answer", nextStarted());

            // A grant must resume the exact action whose button asked for it.
            answerPermissionDialog(PackageManager.PERMISSION_GRANTED);
            if (codes[i] == 300) {
                assertPicker();
            } else {
                assertStyleChooser(types[i]);
            }
        }
        // No snackbar may appear when every request was granted.
        assertNull(snackbarText());
    }

    @Test
    public void denialShowsSnackbarWhoseActionOpensAppSettings() {
        // No permission is granted in this test, so the click goes down the request path.
        click(R.id.buttonIrregularGrid);
        answerPermissionDialog(PackageManager.PERMISSION_DENIED);
        // A denial opens nothing and shows a snackbar instead.
        assertNull(nextStarted());
        TextView text = snackbarText();
        assertNotNull(text);
        assertEquals(activity.getString(R.string.write_permissions_not_granted_go_to_setting), text.getText().toString());

        clickSnackbarAction();
        Intent settings = nextStarted();
        // The snackbar action opens this app's system details screen, addressed by a "package" URI
        // and started with FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A dismissed dialog (no results) counts as a denial too.
        click(R.id.buttonMovingGrid);
        // A null answer sends RESULT_CANCELED with no data, and the app must treat it like a
        // denial.
        answerPermissionDialog(null);
        assertNull(nextStarted());
    }

    @Test
    public void rationaleSnackbarRequestsThePermissionOnlyFromItsAction() {
        // With the rationale flag set, the button shows an explanation snackbar instead of
        // requesting straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        click(R.id.buttonShapesGrid);
        assertNull(shadow.getLastRequestedPermission());
        assertEquals(activity.getString(R.string.permission_rationale_rw), snackbarText().getText().toString());

        clickSnackbarAction();
        // The snackbar action is what sends the request, using the shapes button's code, 400.
        assertEquals(400, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void backLeavesTheAppWhenNoExitAdIsReady() {
        // Nothing else is set up here, so back goes straight to finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
