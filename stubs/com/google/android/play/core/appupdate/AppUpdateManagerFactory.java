/*
 * Stand-in for the Play Store's in-app update service (no Play Store on these machines): only the
 * members that the app calls.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory
{
    public static AppUpdateManager create(Context context)
    {
        return new AppUpdateManager();
    }
}
