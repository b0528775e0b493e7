/* Stand-in for the Play Store's in-app update service: update types. */
package com.google.android.play.core.install.model;

public final class AppUpdateType
{
    public static final int IMMEDIATE = 1;
}
