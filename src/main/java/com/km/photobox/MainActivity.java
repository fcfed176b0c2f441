/*
 * Hosts the home screen: it sets up the ad client and a promo banner, and routes four grid buttons
 * through openGrid. On API 11 and up, openGrid checks write-storage permission; when it is
 * missing, it requests it using the grid type as the request code, and onRequestPermissionsResult
 * repeats the same launch once access is granted. Regular, irregular and shapes grids open
 * StyleChooserActivity with type 101, 102 or 103. The moving grid opens a multi-image picker whose
 * reply onActivityResult hands to MovingGridActivity. The back key shows an exit ad when one
 * exists, and destroying the screen clears the shared image loader.
 */
package com.km.photobox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoBanner;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.movinggrids.MovingGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * promoKeys, promoTitles, promoPackages and promoIcons in onCreate are parallel
     * arrays of 13 entries each. Entry i of each array describes the same item, so edit all four
     * together.
     */
    private static String[] promoKeys = new String[]{"sunset", "sixpack", "racecar", "repeater", "bikeframes", "crazyhair", "ghostinphoto", "cutpaste", "wildanimal", "nameart", "quotes", "waterfalls", "mixer"};
    private static String[] promoTitles = new String[]{"Sunset Frames", "6 Pack Photo", "Racing Cars", "Repeat Mirror", "Bike Frames", "Crazy Man Hair", "Ghost in Photo", "Cut Paste Pro", "Wild Animal Frames", "Name Art", "Picture Quotes", "Waterfall Frames", "Photo Mixer"};
    private static String[] promoPackages = new String[]{"com.km.sunsetphotoframe", "com.km.sixpackbody", "com.km.racercarphotoframes", "com.km.repeater", "com.km.bikeframes", "com.km.crazyhairbooth", "com.prankdesk.ghostinphotoprank", "com.km.cutpaste.util", "com.km.wildandimalsframes", "com.km.nameart", "com.km.picturequotes", "com.km.waterfallframes", "com.km.photo.mixer"};

    /**
     * Paths returned by the multi-image picker. onActivityResult resets this to an empty list on
     * every result and replaces it only for a request-code 300 reply, where it becomes null if the
     * extra is absent.
     */
    ArrayList<String> selectedImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status and navigation bars need API 19; older devices keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_main);
        // Initializes the ad client with the application context before the banner below uses it;
        // onBackPressed later asks the same client for an exit ad.
        AdManager.initialize(getApplication());

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewBottom);
        // Drawable ids in the same order as the three static arrays, so entry i here is the icon
        // for promoKeys[i], promoTitles[i] and promoPackages[i].
        Integer[] promoIcons = new Integer[]{R.drawable.sunset, R.drawable.sixpack, R.drawable.racecar, R.drawable.repeater, R.drawable.bikeframes, R.drawable.crazyhair, R.drawable.ghostinphoto, R.drawable.cutpaste, R.drawable.wildanimal, R.drawable.nameart, R.drawable.quotes, R.drawable.waterfalls, R.drawable.mixer};
        // The banner is placed into the bottom LinearLayout found just above.
        PromoBanner.show(getApplication(), adLayout, 6, promoKeys, promoTitles, promoPackages, promoIcons);

    }


    /**
     * Click handlers taking a View, each passing its own grid type to openGrid: 100 regular, 200
     * irregular, 400 shapes, 300 moving.
     */
    public void onRegularGrid(View view) {
        openGrid(100);
    }

    public void onIrregularGrid(View view) {
        openGrid(200);
    }

    public void onShapesGrid(View view) {
        openGrid(400);
    }

    public void onMovingGrid(View view) {
        openGrid(300);
    }


    // The grid type doubles as the permission request code.
    private void openGrid(final int gridType) {
        // Below API 11 no permission check is made, and the outer else branch launches directly
        // with the same mapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system reports that a rationale is due, because the user declined
                // before, an indefinite Snackbar explains the need and only its action sends the
                // request. Otherwise the request is sent at once. Either way the reply arrives in
                // onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Snackbar.make(findViewById(R.id.root), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, gridType);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, gridType);
                }
            } else {
                // Permission is already held, so the launch happens now: 100 becomes
                // StyleChooserActivity type 101, 200 becomes 102, 400 becomes 103, and 300 opens
                // the picker instead.
                switch (gridType) {

                    case 100:
                        Intent regularIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                        regularIntent.putExtra("type", 101);
                        startActivity(regularIntent);
                        break;
                    case 200:
                        Intent irregularIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                        irregularIntent.putExtra("type", 102);
                        startActivity(irregularIntent);
                        break;
                    case 400:
                        Intent shapesIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                        shapesIntent.putExtra("type", 103);
                        startActivity(shapesIntent);
                        break;
                    // The moving grid asks the gallery picker for between 3 and 5 images. Request
                    // code 300 lets onActivityResult recognise the reply and open
                    // MovingGridActivity with the chosen paths.
                    case 300:
                        Intent i = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                        i.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                        i.putExtra(GalleryConstants.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                        i.putExtra(GalleryConstants.EXTRA_LIMIT_ENABLED, true);
                        i.putExtra(GalleryConstants.EXTRA_MIN_COUNT, 3);
                        i.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 5);
                        startActivityForResult(i, 300);
                }
            }

        } else {
            // Same routing as the granted branch above and as onRequestPermissionsResult. A change
            // to one grid mapping has to be made in all three places to keep the paths consistent.
            switch (gridType) {

                case 100:
                    Intent regularIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    regularIntent.putExtra("type", 101);
                    startActivity(regularIntent);
                    break;
                case 200:
                    Intent irregularIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    irregularIntent.putExtra("type", 102);
                    startActivity(irregularIntent);
                    break;
                case 300:
                    Intent i = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    i.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    i.putExtra(GalleryConstants.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    i.putExtra(GalleryConstants.EXTRA_LIMIT_ENABLED, true);
                    i.putExtra(GalleryConstants.EXTRA_MIN_COUNT, 3);
                    i.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 5);
                    startActivityForResult(i, 300);
                    break;
                case 400:
                    Intent shapesIntent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    shapesIntent.putExtra("type", 103);
                    startActivity(shapesIntent);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is the grid type passed by openGrid, so each case repeats that grid's
        // launch once access is granted. A grant counts when the first result is granted or when
        // the device runs API 14 or 15, whatever the result. An empty results array, which a
        // cancelled request can produce, goes to the else branch. There an indefinite Snackbar
        // offers a shortcut to the app's settings page.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    intent.putExtra("type", 101);
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.root), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();

                }
                break;
            case 102:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Snackbar.make(findViewById(R.id.root), R.string.permision_available_rw, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(R.id.root), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();

                }
                return;
            case 200:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    intent.putExtra("type", 102);
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.root), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();

                }
                break;
            case 300:

                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {

                    Intent i = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
                    i.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.advanced_grid_image_picking_range));
                    i.putExtra(GalleryConstants.EXTRA_DONE_ICON, R.drawable.selector_done_v);
                    i.putExtra(GalleryConstants.EXTRA_LIMIT_ENABLED, true);
                    i.putExtra(GalleryConstants.EXTRA_MIN_COUNT, 3);
                    i.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 5);

                    startActivityForResult(i, 300);
                } else {
                    Snackbar.make(findViewById(R.id.root), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();

                }

                break;
            case 400:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Intent intent = new Intent().setClass(MainActivity.this, StyleChooserActivity.class);
                    intent.putExtra("type", 103);
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.root), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();

                }
                break;

            default:
                break;
        }
        // Reached by each case that ends in break and by codes not listed above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the system app-details screen for this package, where the user can grant storage
     * access by hand after declining it. NEW_TASK starts that screen in its own task rather than
     * on this activity's stack.
     */
    public static void openAppSettings(final Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Two replies are handled. A request-code 0 result goes on to StickerActivity as a copy of the
     * returned intent, so all its extras carry over. A request-code 300 result, from the picker
     * opened by openGrid, sends the chosen paths under the same "arrayImage" key to
     * MovingGridActivity. A cancelled result or null data starts nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK && imageReturnedIntent != null && requestCode == 0) {
            Intent intent = new Intent(imageReturnedIntent);
            intent.setClass(this, StickerActivity.class);
            startActivity(intent);
        }

        selectedImages = new ArrayList<>();
        if (resultCode == RESULT_OK && imageReturnedIntent != null && requestCode == 300) {
            selectedImages = imageReturnedIntent.getStringArrayListExtra("arrayImage");
            // Logs the number of paths; a missing extra is logged as 0 rather than causing a null
            // dereference.
            Log.e("Image List Size", "" + (selectedImages == null ? 0 : selectedImages.size()));

            Intent intent = new Intent(this, MovingGridActivity.class);
            intent.putExtra("arrayImage", selectedImages);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // When an exit ad is available, it takes over the back key and the superclass is not
        // called, so the activity is not finished here.
        if (AdManager.hasExitAd(getApplication())) {
            AdManager.showExitAd(this);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // ImageLoader.getInstance returns the process-wide instance, so clearing its disk and
        // memory caches and stopping it here affects every screen that uses it.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().stop();
        System.gc();
        super.onDestroy();
    }
}
