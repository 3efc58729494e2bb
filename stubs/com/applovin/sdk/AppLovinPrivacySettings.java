/*
 * Stand-in for the AppLovin SDK's privacy settings, with only the members that this project calls:
 * the flags are kept in the context's SharedPreferences.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static final String PREFS = "applovin_privacy";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("has_user_consent", hasUserConsent).apply();
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("is_age_restricted_user", isAgeRestrictedUser).apply();
    }
}
