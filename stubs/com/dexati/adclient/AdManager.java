// Stand-in for the ad client library (com.dexati.adclient), which is not rebuilt here: this
// build has no ad service, so no interstitial or exit ad is ever ready and the app's guards let
// every flow continue as it would with no ad loaded.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    /** Called once by the launcher screen; there is no ad service to connect to. */
    public static void initialize(Application app) {
    }

    /** No interstitial is ever loaded. */
    public static boolean hasInterstitial(Application app) {
        return false;
    }

    /** Shows the loaded interstitial; there never is one. */
    public static void showInterstitial() {
    }

    /** No exit ad is ever loaded, so back leaves the home screen. */
    public static boolean hasExitAd(Application app) {
        return false;
    }

    /** Shows the loaded exit ad; there never is one. */
    public static void showExitAd(Activity activity) {
    }
}
