// Stand-in for the cross-promotion banner of the ad client library (com.dexati.adclient): this
// build has no promotion service, so no banner is shown and the container stays empty.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class PromoBanner {

    public static void show(Application app, LinearLayout container, int count, String[] keys, String[] titles,
                            String[] packageNames, Integer[] iconResIds) {
    }
}
