/*
 * Lists every file in the thumbnail folder on external storage as a grid, and tapping a cell opens
 * CollageEditingActivity for that file's path. The paths list is owned here but shared by
 * reference with ThumbnailAdapter, so onResume clears and refills it in place and then notifies
 * the adapter. Rebuilding in onResume means files moved or deleted from the editing screen drop
 * out of the grid on return.
 */
package com.km.photobox.autocollageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dexati.adclient.AdManager;
import com.km.photobox.R;
import com.km.photobox.autocollageservice.adapter.ThumbnailAdapter;

import java.io.File;
import java.util.ArrayList;

public class GridViewImageThumbnails extends Activity {

	/**
	 * Must be changed in place, never reassigned, because the adapter holds this same list.
	 */
	private ArrayList<String> paths;
	private GridView gridView;
	private ThumbnailAdapter adapter;
	private String selectedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_view_thumbnails);

		selectedPath = getIntent().getStringExtra("collage_path");
		paths = new ArrayList<String>();
		gridView = (GridView) findViewById(R.id.gridViewThumnails);
		adapter = new ThumbnailAdapter(GridViewImageThumbnails.this, R.layout.row_grid_selected_images, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GridViewImageThumbnails.this, CollageEditingActivity.class);
				// position indexes into paths, which matches the adapter's order.
				selectedPath = paths.get(position);
				intent.putExtra("collage_path", selectedPath);
				startActivity(intent);
			}
		});
		
		// show Interstitial ads
		if (AdManager.hasInterstitial(getApplication()))
			AdManager.showInterstitial();
		
	}

	@Override
	public void onBackPressed() {
		// show Interstitial ads
		if (AdManager.hasInterstitial(getApplication()))
			AdManager.showInterstitial();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		paths.clear();
		String thumbnailPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path_thumbnail);

		File thumbnailFolder = new File(thumbnailPath);
		// listFiles returns null when the folder does not exist or is not a directory, and the
		// grid then stays empty. Its order is not guaranteed.
		File[] fileList = thumbnailFolder.listFiles();

		if (fileList != null) {
			for (File file : fileList) {
				paths.add(file.getAbsolutePath());
			}
		}
		// Without this the grid would keep showing stale cells after the list was refilled.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

}
