/*
 * Stand-in for the IronSource SDK, a mediation network of the ads, with only the members that this
 * project calls. It shows no ads, so following the activity's lifecycle does nothing.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
