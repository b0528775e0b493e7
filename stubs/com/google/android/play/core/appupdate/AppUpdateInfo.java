/*
 * Stand-in for the Play Store's in-app update service (no Play Store on these machines): what the
 * store reports about an update, with only the members that the app calls.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo
{
    private final int availability;
    private final int priority;
    private final boolean immediateAllowed;

    public AppUpdateInfo(int availability, int priority, boolean immediateAllowed)
    {
        this.availability = availability;
        this.priority = priority;
        this.immediateAllowed = immediateAllowed;
    }

    public int updateAvailability()
    {
        return availability;
    }

    public int updatePriority()
    {
        return priority;
    }

    public boolean isUpdateTypeAllowed(int type)
    {
        return type == AppUpdateType.IMMEDIATE && immediateAllowed;
    }
}
