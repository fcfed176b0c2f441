// Stand-in for the outside cut-paste library (com.km.cutpastelib): shows the photo from "inputpath"; the user
// draws with a finger round the part to keep. Done writes a PNG of the photo's size to "savepath", the photo
// inside the outline and transparent outside, keeps the photo once per folder as image_original.png (as the
// effects screen does) and returns RESULT_OK. Back, or done with no outline, returns RESULT_CANCELED and writes
// nothing.
package com.km.cutpastelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutPasteLibActivity extends Activity {
    private Bitmap photo;
    private String savePath;
    /** The outline in the photo's own pixels. */
    private final Path outline = new Path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("inputpath"));
        savePath = getIntent().getStringExtra("savepath");
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        ImageButton back = new ImageButton(this);
        back.setId(android.R.id.button2);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        ImageButton done = new ImageButton(this);
        done.setId(android.R.id.button1);
        done.setImageResource(android.R.drawable.ic_menu_save);
        done.setOnClickListener(v -> done());
        bar.addView(done);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        OutlineView view = new OutlineView(this);
        view.setId(android.R.id.primary);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void done() {
        RectF area = new RectF();
        outline.computeBounds(area, true);
        if (photo == null || area.width() < 1 || area.height() < 1) {
            finish();
            return;
        }
        Bitmap cut = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        canvas.clipPath(outline);
        canvas.drawBitmap(photo, 0, 0, null);
        File out = new File(savePath);
        out.getParentFile().mkdirs();
        String[] names = out.getParentFile().list();
        boolean hasOriginal = false;
        for (String name : names) hasOriginal |= name.contains("image_original");
        try {
            if (!hasOriginal) write(photo, new File(out.getParentFile(), "image_original.png"));
            write(cut, out);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The photo fitted into the view; a finger's path over it becomes the outline. */
    private class OutlineView extends View {
        private final Matrix toView = new Matrix(), toPhoto = new Matrix();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        OutlineView(Context context) {
            super(context);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (photo == null) return;
            toView.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
            toView.invert(toPhoto);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (photo == null) return;
            canvas.save();
            canvas.concat(toView);
            canvas.drawBitmap(photo, 0, 0, null);
            line.setStrokeWidth(3 / toView.mapRadius(1));
            canvas.drawPath(outline, line);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            toPhoto.mapPoints(p);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                outline.reset();
                outline.moveTo(p[0], p[1]);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                outline.lineTo(p[0], p[1]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                outline.lineTo(p[0], p[1]);
                outline.close();
            }
            invalidate();
            return true;
        }
    }
}
