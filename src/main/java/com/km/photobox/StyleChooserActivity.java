/*
 * Shows a grid of collage layout thumbnails for the grid type in the "type" extra: 101 regular
 * (also the default), 102 irregular or 103 shapes. A tap starts the editor for the chosen layout.
 * onCreate picks the thumbnail array and sets one mode flag. onItemClick reads that flag and uses
 * the tapped position to pick the matching raw layout id, so each thumbnail array and its raw id
 * array must stay in the same order.
 */
package com.km.photobox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.dexati.adclient.AdManager;
import com.km.photobox.collage.CollageLayouts;
import com.km.photobox.frame.FrameAdapter;
import com.km.photobox.path.StickerActivityPath;

/**
 * Lets the user pick a collage layout for the requested grid type
 * (regular, irregular or shapes).
 */
public class StyleChooserActivity extends AppCompatActivity implements OnItemClickListener {


    /**
     * onCreate sets at most one of these from the type extra; onItemClick relies on it to choose
     * the raw id array and the target screen.
     */
    private boolean regularMode, irregularMode, shapesMode;
    FrameAdapter frameAdapter;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.typeselector1);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(R.string.collage_styles);

        int type = getIntent().getIntExtra("type", 101);

        gridView = (GridView) findViewById(R.id.gridView_frames);

        if (type == 101) {
            regularMode = true;
            frameAdapter = new FrameAdapter(this,
                    CollageLayouts.regularShapeThumbIds, 7, R.layout.layoutframe);

        } else if (type == 102) {
            irregularMode = true;
            frameAdapter = new FrameAdapter(this,
                    CollageLayouts.irregularThumbIds, 7, R.layout.layoutframe);

        } else if (type == 103) {
            shapesMode = true;
            frameAdapter = new FrameAdapter(this,
                    CollageLayouts.shapeThumbIds, 7, R.layout.layoutframe);

        }

        gridView.setAdapter(frameAdapter);
        gridView.setOnItemClickListener(this);

        // An interstitial is shown on entry when the ad client has one ready.
        if (AdManager.hasInterstitial(getApplication()))
            AdManager.showInterstitial();

    }


    @Override
    public void onBackPressed() {
        // Unlike MainActivity, the ad does not replace the back action: the activity finishes
        // whether or not an interstitial is shown.
        if (AdManager.hasInterstitial(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same ad handling as
        // the back key.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent intent = new Intent();

        // Regular layouts open StickerActivity with only the frame id. Irregular and shapes
        // layouts open StickerActivityPath and also pass 102 or 103 as the type.
        if (regularMode) {
            intent.putExtra("frame", CollageLayouts.regularShapeRawIds[position]);
            intent.setClass(this, StickerActivity.class);
        } else if (irregularMode) {
            intent.putExtra("frame", CollageLayouts.irregularShapeRawIds[position]);
            intent.putExtra("type", 102);
            intent.setClass(this, StickerActivityPath.class);
        } else if (shapesMode) {
            intent.putExtra("frame", CollageLayouts.shapeRawIds[position]);
            intent.putExtra("type", 103);
            intent.setClass(this, StickerActivityPath.class);
        }
        startActivity(intent);

    }
}
