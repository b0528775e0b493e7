/* Stand-in for the Play Store's in-app update service: result codes of the update flow. */
package com.google.android.play.core.install.model;

public final class ActivityResult
{
    public static final int RESULT_IN_APP_UPDATE_FAILED = 1;
}
