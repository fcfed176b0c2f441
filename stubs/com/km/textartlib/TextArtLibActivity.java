// Stand-in for the outside text-art library (com.km.textartlib): the user types text; done renders it in the
// accent colour onto a transparent PNG in the cache dir and returns its path in "textimgurl" (empty text is
// refused with a toast). Back returns RESULT_CANCELED.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {
    private EditText input;
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        color = in.getIntExtra(TextArtConstants.ACCENT_COLOR, Color.BLACK);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(in.getIntExtra(TextArtConstants.TOOLBAR_COLOR, Color.DKGRAY));
        ImageButton back = new ImageButton(this);
        back.setId(android.R.id.button2);
        back.setImageResource(in.getIntExtra(TextArtConstants.BACK_ICON, android.R.drawable.ic_menu_revert));
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        ImageButton done = new ImageButton(this);
        done.setId(android.R.id.button1);
        done.setImageResource(in.getIntExtra(TextArtConstants.DONE_ICON, android.R.drawable.ic_menu_save));
        done.setOnClickListener(v -> done());
        bar.addView(done);
        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("Type your text");
        input.setTextColor(color);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(input);
        setContentView(root);
    }

    private void done() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        String[] lines = text.split("\n");
        float width = 1;
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        int pad = 8;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * pad,
                (int) Math.ceil(lineHeight * lines.length) + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], pad, pad - fm.ascent + i * lineHeight, paint);
        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            bitmap.recycle();
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        finish();
    }
}
