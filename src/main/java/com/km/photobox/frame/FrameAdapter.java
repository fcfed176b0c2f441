/*
 * Supplies grid cells for an array of drawable resource IDs. Each cell spans the full width and
 * gets an equal share of the screen height, so that frameRows rows fill the screen.
 */
package com.km.photobox.frame;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.km.photobox.R;

public class FrameAdapter extends BaseAdapter {

	private Context context;
	private Integer[] images;
	private int layoutId, rows;
	/**
	 * Screen height in pixels, read once when the adapter is built.
	 */
	private int screenHeight;

	/**
	 * context must be an Activity because the constructor casts it to read the window's display
	 * height.
	 */
	public FrameAdapter(Context context, Integer[] images, int frameRows, int layoutId) {
		this.context = context;
		this.images = images;
		this.rows = frameRows;
		this.layoutId = layoutId;
		//getting windowManager object to get height of screen
		screenHeight = ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the resource ID stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = inflater.inflate(layoutId, null);
		}
		//set layout params for gridview
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight / rows));
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_frame);
		imageView.setImageResource(images[position]);
		return view;
	}

}
