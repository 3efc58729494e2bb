/*
 * Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls.
 * The stand-in's load: an empty or null ad unit id fails, as the SDK fails an invalid request; any
 * other id loads. The answer comes on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /** Answers on the main looper with null when the ad loaded, else with the error. */
    public void load(String adUnitId, Consumer<LoadAdError> answer) {
        LoadAdError error = adUnitId == null || adUnitId.isEmpty()
                ? new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id") : null;
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(error));
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
