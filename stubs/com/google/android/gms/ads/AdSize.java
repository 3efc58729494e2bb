/* Stand-in for the Google Mobile Ads SDK (19.x API), with only the members that this project calls. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidthDp;
    final int mHeightDp;

    public AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }
}
