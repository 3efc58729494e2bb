/*
 * Stand-in for the AppLovin SDK, a mediation network of the ads, with only the member that this
 * project calls. There is no network to reach: initialising does nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
