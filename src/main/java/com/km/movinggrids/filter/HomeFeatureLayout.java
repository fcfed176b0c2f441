/*
 * Horizontally scrolling strip of filter previews, one tappable thumbnail per effect.
 * populateFeatures clears the strip and builds a horizontal row. For each name it inflates an
 * item, labels it, shows the source bitmap, and asks the image loader to render that effect into
 * the button along with the item's progress bar. Taps and the final default selection both report
 * an index through the OnItemLockedListener. That listener must be set before populateFeatures
 * runs, because it is called unconditionally at the end.
 */
package com.km.movinggrids.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.photobox.R;

import java.util.ArrayList;

public class HomeFeatureLayout extends HorizontalScrollView {
    private OnItemLockedListener listener;
    /**
     * Index of the last tapped item; reset to 0 on each repopulation.
     */
    private int selectedIndex = 0;

    public HomeFeatureLayout(Context context) {
        super(context);
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemLockedListener(OnItemLockedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * featureNames drives the loop count, so effectCollection must have at least as many entries
     * or the array read throws.
     */
    public void populateFeatures(
            Context context,
            FilterImageLoader imageLoader,
            Bitmap selectedImage,
            ArrayList<String> featureNames,
            Point displaySize,
            EffectCatalog.Effect[] effectCollection) {
        this.selectedIndex = 0;
        this.removeAllViews();
        LinearLayout featureList = new LinearLayout(this.getContext());
        featureList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        featureList.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(featureList);
        // Each item is a quarter of the display width; for example, 1080 px gives width 270 and
        // height (int)(270*0.57) = 153.
        int width = displaySize.x / 4, height = (int) (width * 0.57);
        for (int i = 0; i < featureNames.size(); i++) {
            RelativeLayout rl = (RelativeLayout) View.inflate(this.getContext(), R.layout.layout_effect_item_filter, null);
            rl.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            TextView catText = (TextView) rl.findViewById(R.id.textView_cat_name);
            try {
                catText.setText(featureNames.get(i));
            } catch (Exception ex) {
                catText.setText("");
            }
            ImageButton imageButton = (ImageButton) rl.findViewById(R.id.imageViewCategoryIcon);
            ProgressBar progressBar = (ProgressBar) rl.findViewById(R.id.progressBar1);
            // The button id is the item's index, which the click handler reads back as the
            // selected position.
            imageButton.setId(i);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("clicked", "you clicked item " + view.getId());
                    selectedIndex = view.getId();
                    listener.onItemLocked(selectedIndex);
                }
            });

            imageButton.setImageBitmap(selectedImage);
            // The tag keeps the item's effect on the button.
            imageButton.setTag(effectCollection[i]);
            imageLoader.showFiltered(effectCollection[i], "", context, imageButton, progressBar);
            featureList.addView(rl);
        }
        // After building, item 0 is reported as selected, so the listener sees a selection even
        // without a tap.
        this.selectedIndex = 0;
        this.listener.onItemLocked(this.selectedIndex);
    }

    public interface OnItemLockedListener {
        public void onItemLocked(int index);
    }
}
