/*
 * Fills a container with fixed-size square image tiles, one per drawable id, each reporting its
 * index to a listener when tapped.
 */
package com.km.movinggrids.selector;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photobox.R;

public class ImageGridBuilder {

    public static void populateImageGrid(final Context context, LinearLayout imageContainer, final OnIndexSelectedListener listener, int drawables[]) {
        // Tile side comes from the texture_view_size dimension, truncated to whole pixels, with 5
        // px margins on every side.
        int size = (int) context.getResources().getDimension(R.dimen.texture_view_size);
        if (imageContainer != null)
            imageContainer.removeAllViewsInLayout();

        for (int i = 0; i < drawables.length; i++) {
            final ImageView imageView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(5, 5, 5, 5);
            imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setImageResource(drawables[i]);
            // The id equals the tile's position in drawables, which the click passes on.
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIndexSelected(imageView.getId());
                }
            });
            // With a null container the tiles are still built and wired but never attached.
            if (imageContainer != null)
                imageContainer.addView(imageView);
        }
    }
}
