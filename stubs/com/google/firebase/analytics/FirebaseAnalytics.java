/*
 * Stand-in for Firebase Analytics, which is not served here: only the members that the app calls.
 * It sends nothing; logged events are dropped.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics
{
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
    }

    public static class Event
    {
        public static final String VIEW_ITEM = "view_item";
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static class Param
    {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";
    }
}
