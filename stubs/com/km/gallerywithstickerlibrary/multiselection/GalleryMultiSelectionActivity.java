// Stand-in for the outside gallery library (com.km.gallerywithstickerlibrary): lists the image files on external
// storage, taps tick several, done returns their paths in "arrayImage"; with EXTRA_LIMIT_ENABLED the count must lie
// within EXTRA_MIN_COUNT..EXTRA_MAX_COUNT. Back returns RESULT_CANCELED.
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.util.ArrayList;

public class GalleryMultiSelectionActivity extends Activity {
    private ListView list;
    private ArrayList<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = GalleryTabActivity.findImages();
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        Intent in = getIntent();
        setContentView(GalleryTabActivity.screen(this, in.getStringExtra(GalleryConstants.EXTRA_TITLE), 0,
                in.getIntExtra(GalleryConstants.EXTRA_DONE_ICON, 0), 0, list, v -> done()));
    }

    private void done() {
        ArrayList<String> picked = GalleryTabActivity.picked(list, paths, -1);
        Intent in = getIntent();
        int min = in.getIntExtra(GalleryConstants.EXTRA_MIN_COUNT, 1);
        int max = in.getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        if (in.getBooleanExtra(GalleryConstants.EXTRA_LIMIT_ENABLED, false) && (picked.size() < min || picked.size() > max)) {
            Toast.makeText(this, "Select " + min + " to " + max + " images", Toast.LENGTH_SHORT).show();
            return;
        }
        if (picked.isEmpty()) return;
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", picked));
        finish();
    }
}
