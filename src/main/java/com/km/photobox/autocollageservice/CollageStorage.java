package com.km.photobox.autocollageservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.photobox.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads data saved per collage from the preferences file named after the app, keyed by the collage
 * path.
 */
public class CollageStorage {

	// load separated paths from saved collage and return as ArrayList object
	public static ArrayList<String> loadPaths(Context context, String collagePath) {
		ArrayList<String> paths = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);

		// get paths of original images from key collagePath
		String commaSeparatedPaths = sharedPreferences.getString(collagePath, null);
		if (commaSeparatedPaths != null) {
			// StringTokenizer skips empty tokens, so "a,,b" gives two paths. A comma inside a path
			// would split it.
			StringTokenizer stringTokenizer = new StringTokenizer(commaSeparatedPaths, ",");
			paths = new ArrayList<String>();
			while (stringTokenizer.hasMoreTokens()) {
				paths.add(stringTokenizer.nextToken());
			}
		}
		// null when nothing is stored under this key.
		return paths;
	}

	// load Index of saved collage path and return index
	public static int loadIndex(Context context, String collagePath) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);

		// get index stored under key collagePath + "index"
		return sharedPreferences.getInt(collagePath + "index", -1);
	}
}
