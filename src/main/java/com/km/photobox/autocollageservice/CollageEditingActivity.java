/*
 * Shows one saved collage image, whose file path arrives as the "collage_path" extra, and offers
 * edit, save, delete and share actions on that same file, each taking the clicked View. Editing
 * reads the collage's stored source paths and index through CollageStorage and passes them to
 * MovingGridActivity. Saving moves the file into the gallery folder and asks the media scanner to
 * index it, while deleting removes it. Sharing hands the file to other apps through a FileProvider
 * content URI. Interstitial ads may appear when the screen opens and on back.
 */
package com.km.photobox.autocollageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.movinggrids.MovingGridActivity;
import com.km.photobox.R;

import java.io.File;
import java.util.ArrayList;

public class CollageEditingActivity extends Activity {

	/**
	 * Absolute path of the displayed collage, set once in onCreate and read by every action below.
	 */
	private String collagePath;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_editing);

		collagePath = getIntent().getStringExtra("collage_path");
		// decodeFile returns null when the file is missing or cannot be decoded, so the ImageView
		// then shows nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(collagePath);
		imageView = (ImageView) findViewById(R.id.imgCollageImage);
		imageView.setImageBitmap(bitmap);
		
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

	/**
	 * Opens the grid editor only when more than three source paths are stored for this collage.
	 * With three or fewer, or with no stored entry (loadPaths returns null), the tap does nothing.
	 * The index is -1 when none was stored, and finish() keeps this screen out of the back stack.
	 */
	public void editCollage(View view) {
		ArrayList<String> paths = CollageStorage.loadPaths(this, collagePath);
		int index = CollageStorage.loadIndex(this, collagePath);
		if (paths != null && paths.size() > 3) {
			Intent intent = new Intent(this, MovingGridActivity.class);
			intent.putStringArrayListExtra("arrayImage", paths);
			intent.putExtra("index", index);
			startActivity(intent);
			finish();
		}
	}

	public void saveCollage(View view) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Move to Gallery ?")
				.setMessage("Are you sure you want to move the Photo to Gallery?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// move file to gallery folder
						File file = new File(collagePath);
						// Target folder is the external storage root followed by the image_path
						// string resource, and mkdirs creates any missing parent folders.
						File to = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path));
						if (!to.exists()) {
							to.mkdirs();
						}
						to = new File(to, file.getName());
						// renameTo moves the file rather than copying it and returns false on
						// failure, in which case there is no scan or toast.
						if (file.renameTo(to)) {
							// The scan broadcast makes the gallery pick up the moved file at its
							// new location.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(to));
							sendBroadcast(intent);
							Toast.makeText(CollageEditingActivity.this,
									"Your Photo moved to Gallery. You can view it in your Camera Gallery in few minutes.",
									Toast.LENGTH_SHORT).show();
						}
						// Closes the screen whether or not the move succeeded.
						finish();
					}

				}).setNegativeButton("No", null).show();
	}

	public void deleteCollage(View view) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage("Are you sure you want to delete Your Creation?. You will lose it permanently.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delete file
						File file = new File(collagePath);
						// A failed delete closes the screen with no message. The toast appears
						// only when AdManager.hasInterstitial returns false.
						if (file.delete()) {
							// show Interstitial ads
							if (AdManager.hasInterstitial(getApplication()))
								AdManager.showInterstitial();
							else
								Toast.makeText(CollageEditingActivity.this, "Creation deleted.", Toast.LENGTH_SHORT).show();
						}
						finish();
					}

				}).setNegativeButton("No", null).show();
	}

	/**
	 * The content URI authority is the package name plus ".fileprovider". Any exception in this
	 * block is caught, and the tap then has no effect.
	 */
	public void shareCollage(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(collagePath)));
			// Lets the receiving app read the content URI without storage permission.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, "My Photo"));
		} catch (Exception e) {
		}
	}

}
