// Stand-in for the outside sticker library (com.km.gallerywithstickerlibrary): shows the sticker images shipped in
// the app's assets/stickers, taps tick several, done returns them in "StickerpathList" as image-loader URIs
// ("assets://stickers/<name>"). Back returns RESULT_CANCELED.
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class StickerCategoryActivity extends Activity {
    private final ArrayList<String> uris = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (String name : getAssets().list("stickers")) uris.add("assets://stickers/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(uris);
        grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return uris.size(); }
            public Object getItem(int position) { return uris.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(StickerCategoryActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
                try (InputStream in = getAssets().open(uris.get(position).substring("assets://".length()))) {
                    image.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    image.setImageDrawable(null);
                }
                image.setBackgroundColor(grid.isItemChecked(position) ? 0x8033B5E5 : 0);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> adapter.notifyDataSetChanged());
        Intent in = getIntent();
        setContentView(GalleryTabActivity.screen(this, "Stickers", in.getIntExtra("back_button", 0),
                in.getIntExtra("done_button", 0), in.getIntExtra("top_bar", 0), grid, v -> {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
                            GalleryTabActivity.picked(grid, uris, -1)));
                    finish();
                }));
    }
}
