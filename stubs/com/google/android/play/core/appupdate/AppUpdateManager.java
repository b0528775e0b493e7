/*
 * Stand-in for the Play Store's in-app update service (no Play Store on these machines): only the
 * members that the app calls. It answers that no update is available unless a test sets one with
 * setAvailableUpdate, or makes the check fail with setFailure; the update flow opens the app's store
 * page for a result, as the Play Store's update screen would.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager
{
    private static final AppUpdateInfo NO_UPDATE = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, false);
    private static AppUpdateInfo availableUpdate = NO_UPDATE;
    private static Exception failure;

    /** For tests only: the update that the store reports, or null for none. */
    public static void setAvailableUpdate(AppUpdateInfo update)
    {
        availableUpdate = update == null ? NO_UPDATE : update;
    }

    /** For tests only: the error that the update check fails with, as without the store, or null. */
    public static void setFailure(Exception error)
    {
        failure = error;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo()
    {
        return failure == null ? Tasks.forResult(availableUpdate) : Tasks.forException(failure);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException
    {
        if (!info.isUpdateTypeAllowed(updateType))
            return false;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }
}
