/*
 * Stand-in for Firebase Crashlytics, which is not served here: only the members that the app
 * calls. It sends nothing; custom keys are dropped.
 */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    public void setCustomKey(String key, String value)
    {
    }
}
