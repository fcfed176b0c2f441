// Stand-in for the outside drawing library com.km.drawonphotolib.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-hand stroke and its settings. draw makes a paint of colour, size and cap, which a style
 * class may change in style(Paint), and draws the path, or what the style's paint(Canvas, Paint) draws.
 */
public class Brush {
    protected int color = Color.BLACK, size = 15, density = 10, style, viewWidth, viewHeight;
    protected float param, intensity, spacing;
    protected Paint.Cap cap = Paint.Cap.ROUND;
    protected final Path path = new Path();
    protected final List<PointF> points = new ArrayList<>();
    /** Keeps random marks the same on every redraw. */
    protected final long seed = System.nanoTime();

    public Brush() {
    }

    protected Brush(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void handleTouch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF last = points.get(points.size() - 1);
                path.quadTo(last.x, last.y, (last.x + x) / 2, (last.y + y) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return;
        }
        points.add(new PointF(x, y));
    }

    public void draw(Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(size);
        p.setStrokeCap(cap);
        p.setStrokeJoin(Paint.Join.ROUND);
        style(p);
        paint(canvas, p);
    }

    protected void style(Paint p) {
    }

    protected void paint(Canvas c, Paint p) {
        c.drawPath(path, p);
    }

    protected static void fade(Paint p, float k) {
        p.setAlpha((int) (p.getAlpha() * k));
    }

    /** Lines from each point towards up to density earlier ones nearer than reach, from..to of the way. */
    protected void link(Canvas c, Paint p, float reach, float from, float to, boolean fadeByDistance) {
        int alpha = p.getAlpha();
        p.setStrokeWidth(1);
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i);
            for (int j = i - 2, n = 0; j >= 0 && n < density; j--) {
                float dx = points.get(j).x - a.x, dy = points.get(j).y - a.y;
                float d = (float) Math.hypot(dx, dy);
                if (d < reach) {
                    n++;
                    if (fadeByDistance) p.setAlpha((int) (alpha * (1 - d / reach)));
                    c.drawLine(a.x + dx * from, a.y + dy * from, a.x + dx * to, a.y + dy * to, p);
                }
            }
        }
        p.setAlpha(alpha);
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setSize(int size) { this.size = size; }
    public int getSize() { return size; }
    public void setStrokeWidth(float width) { size = Math.round(width); }
    public void setParam(float param) { this.param = param; }
    public float getParam() { return param; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public float getIntensity() { return intensity; }
    public void setSpacing(float spacing) { this.spacing = spacing; }
    public float getSpacing() { return spacing; }
    public void setDensity(int density) { this.density = density; }
    public int getDensity() { return density; }
    public void setCap(Paint.Cap cap) { this.cap = cap; }
    public void setStrokeCap(Paint.Cap cap) { this.cap = cap; }
    public void setStyle(int style) { this.style = style; }
    public int getStyle() { return style; }
}
