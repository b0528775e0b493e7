/*
 * Makes Parse push notifications post to a notification channel that the app registers elsewhere
 * under the id "parse_push", instead of a channel chosen by the receiver itself.
 */
package com.sellevex.appyard;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.parse.ParsePushBroadcastReceiver;

/*
* Makes Parse push notifications use the existing "parse_push" notification channel
* */
public class ParsePushBroadcastReceiverProxy extends ParsePushBroadcastReceiver
{
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected NotificationChannel getNotificationChannel(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        // NotificationManager returns null for an id that has not been registered. Channels exist
        // only on API 26 and up, which matches the RequiresApi annotation.
        return notificationManager.getNotificationChannel("parse_push");
    }
}
