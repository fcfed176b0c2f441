// Stand-in for the outside gallery library (com.km.gallerywithstickerlibrary): lists the image files on external
// storage; a tap picks one and returns it in "path" and "image_list". With MULTI_SELECT taps tick several and done
// returns them in "image_list". Back returns RESULT_CANCELED.
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GalleryTabActivity extends Activity {
    private ListView list;
    private ArrayList<String> paths;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getBooleanExtra(GalleryConstants.MULTI_SELECT, false);
        paths = findImages();
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, paths));
        if (multi) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            list.setOnItemClickListener((parent, view, position, id) -> pick(picked(list, paths, position)));
        }
        setContentView(screen(this, getIntent().getStringExtra(GalleryConstants.TITLE), 0, 0, 0, list,
                multi ? v -> pick(picked(list, paths, -1)) : null));
    }

    private void pick(ArrayList<String> picked) {
        if (picked.isEmpty()) return;
        Intent data = new Intent().putStringArrayListExtra("image_list", picked);
        if (!multi) data.putExtra("path", picked.get(0));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The ticked entries of list, or only the one at position when it is not negative. */
    public static ArrayList<String> picked(AbsListView list, ArrayList<String> items, int position) {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (position >= 0 ? i == position : checked != null && checked.get(i)) picked.add(items.get(i));
        }
        return picked;
    }

    /** Absolute paths of the .jpg/.jpeg/.png/.webp files under external storage, sorted. */
    public static ArrayList<String> findImages() {
        ArrayList<String> out = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), out);
        Collections.sort(out);
        return out;
    }

    private static void walk(File dir, ArrayList<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) walk(f, out);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
                out.add(f.getAbsolutePath());
        }
    }

    /** A top bar (back icon: android.R.id.button2, title, done: android.R.id.button1 when onDone is given) over body. */
    public static LinearLayout screen(Activity activity, String title, int backIcon, int doneIcon, int barBackground,
                                      View body, View.OnClickListener onDone) {
        LinearLayout bar = new LinearLayout(activity);
        if (barBackground != 0) bar.setBackgroundResource(barBackground);
        if (backIcon != 0) {
            ImageButton back = new ImageButton(activity);
            back.setId(android.R.id.button2);
            back.setImageResource(backIcon);
            back.setOnClickListener(v -> activity.finish());
            bar.addView(back);
        }
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (onDone != null) {
            View done;
            if (doneIcon != 0) {
                done = new ImageButton(activity);
                ((ImageButton) done).setImageResource(doneIcon);
            } else {
                done = new Button(activity);
                ((Button) done).setText(android.R.string.ok);
            }
            done.setId(android.R.id.button1);
            done.setOnClickListener(onDone);
            bar.addView(done);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
