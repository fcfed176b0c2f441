/*
 * Turns a list of image file paths into grid cells, each an ImageView filled asynchronously by the
 * shared Universal Image Loader instance. It keeps the caller's list by reference, so changes to
 * that list appear after notifyDataSetChanged. Recycled cells keep their ImageView in a ViewHolder
 * tag to avoid repeated lookups.
 */
package com.km.photobox.autocollageservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.km.photobox.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
	
	private ArrayList<String> paths;
	private int layoutId;
	private Context context;
	private ImageLoader imageLoader;

	// constructor to initialize context and list of paths ArrayList object
	public ThumbnailAdapter(Context context, int layoutId, ArrayList<String> paths) {
		this.layoutId = layoutId;
		this.context = context;
		this.paths = paths;
		
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view = convertView;
		
		if (view == null) {
			
			// context must be an Activity, otherwise this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutId, parent, false);
			
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_image);
			
			view.setTag(holder);
		} 
		else {
			holder = (ViewHolder) view.getTag();
		}

		// Runs for both new and recycled cells, so a reused cell's old image is replaced by the
		// one at this position.
		imageLoader.displayImage("file:///" + paths.get(position), holder.image);
		return view;
	}

	// holds the row's views so they are looked up only once
	class ViewHolder {
		ImageView image;
	}

}
