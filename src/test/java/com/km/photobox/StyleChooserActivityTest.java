/*
 * Robolectric tests for StyleChooserActivity, launched the way the home screen launches it. Each
 * case builds the activity from a "type" extra and reads the grid's adapter. It checks the first,
 * middle and last cells against the matching CollageLayouts thumb array. It then taps each of
 * those cells and checks the class, "frame" and "type" of the intent the tap starts. The raw id
 * arrays are assumed to line up index for index with the thumb arrays.
 */
package com.km.photobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.path.StickerActivityPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The layout chooser as the home screen opens it, with "type" 101, 102 or 103. */
@RunWith(RobolectricTestRunner.class)
public class StyleChooserActivityTest {

    /**
     * setup() runs create, start and resume, so the grid and its adapter are in place before any
     * test reads them.
     */
    private StyleChooserActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleChooserActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(StyleChooserActivity.class, intent).setup().get();
    }

    /** Checks the grid shows thumbs in order and that tapping cell i opens target with raw id i. */
    private void checkChooser(int type, Integer[] thumbs, int[] raws, Class<?> target, int typeExtra) {
        StyleChooserActivity activity = start(type);
        assertEquals(activity.getString(R.string.collage_styles), activity.getSupportActionBar().getTitle().toString());
        GridView grid = activity.findViewById(R.id.gridView_frames);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(thumbs.length, adapter.getCount());
        assertEquals(raws.length, adapter.getCount());
        // Only three cells are sampled. For 10 thumbs these are 0, 5 and 9; for a single thumb,
        // cell 0 is checked three times.
        for (int i : new int[]{0, thumbs.length / 2, thumbs.length - 1}) {
            View cell = adapter.getView(i, null, grid);
            ImageView image = cell.findViewById(R.id.imageView_frame);
            assertEquals((int) thumbs[i], shadowOf(image.getDrawable()).getCreatedFromResId());

            // Passing i as both position and id mirrors a real tap. getNextStartedActivity removes
            // the intent it returns, so each pass sees only the intent its own tap started.
            grid.performItemClick(cell, i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(target.getName(), next.getComponent().getClassName());
            // The -1 default makes a missing extra fail the comparison, unless -1 is the expected
            // value.
            assertEquals(raws[i], next.getIntExtra("frame", -1));
            assertEquals(typeExtra, next.getIntExtra("type", -1));
        }
    }

    /**
     * Unboxes an Integer array so it can be compared with int values. A null element would throw
     * NullPointerException here.
     */
    private static int[] ints(Integer[] values) {
        int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i];
        }
        return out;
    }

    @Test
    public void regularLayoutOpensStickerActivityWithItsTemplate() {
        // A typeExtra of -1 means the StickerActivity intent must carry no "type" extra, or carry
        // -1.
        checkChooser(101, CollageLayouts.regularShapeThumbIds, ints(CollageLayouts.regularShapeRawIds),
                StickerActivity.class, -1);
    }

    @Test
    public void irregularAndShapeLayoutsOpenThePathEditorWithTheirType() {
        checkChooser(102, CollageLayouts.irregularThumbIds, CollageLayouts.irregularShapeRawIds,
                StickerActivityPath.class, 102);
        checkChooser(103, CollageLayouts.shapeThumbIds, CollageLayouts.shapeRawIds,
                StickerActivityPath.class, 103);
    }

    @Test
    public void backAndHomeLeaveTheChooser() {
        StyleChooserActivity activity = start(101);
        assertFalse(activity.isFinishing());
        // android.R.id.home is the id the action bar's up button reports.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        StyleChooserActivity other = start(102);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
