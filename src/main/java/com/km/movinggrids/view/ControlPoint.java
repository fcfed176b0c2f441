/*
 * A draggable point that is drawn and hit-tested only while active is set, and whose moves can be
 * locked to one axis.
 */
package com.km.movinggrids.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public class ControlPoint extends PointF {
	public boolean active;
	/**
	 * Hit-testing uses a square with half-width radius, while the drawn shape is a circle of that
	 * radius.
	 */
	private int radius = 20;
	/* 
		0 - x & y
		1 - only x
		2 - only y
	*/public int axis = 0;
	private Paint paint;

	public ControlPoint() {
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
	}

	public void draw(Canvas canvas) {
		if (active) {
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	public boolean contains(float x1, float y1) {
		return active && x1 > x - radius && x1 < x + radius && y1 > y - radius && y1 < y + radius;
	}

	/**
	 * Any axis value other than 0, 1 or 2 leaves the point where it is.
	 */
	public void move(float dx, float dy) {
		switch (axis) {
			case 0:
				offset(dx, dy);
				break;
			case 1:
				offset(dx, 0);
				break;
			case 2:
				offset(0, dy);			
				break;
		}
	}
}
