/* Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
