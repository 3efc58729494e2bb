/*
 * Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls.
 * initialize() answers on the main looper, as the SDK does, with the status of the SDK itself.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdapterStatus status = new AdapterStatus("Ready", (int) (SystemClock.uptimeMillis() - start));
            // The map holds only one entry here, for the SDK itself, while the SDK also lists
            // every mediation adapter by class name.
            listener.onInitializationComplete(new InitializationStatus(
                    Collections.singletonMap(MobileAds.class.getName(), status)));
        });
    }
}
