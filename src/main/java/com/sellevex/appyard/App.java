package com.sellevex.appyard;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;

import java.util.ArrayList;

import no.appyard.kristiansand.R;

/**
 * Starts the app: connects Parse, creates the "parse_push" channel that
 * ParsePushBroadcastReceiverProxy looks up, gives the installation a channel list and fetches the
 * config that NewsActivityBase reads.
 */
public class App extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("parse_push", getString(R.string.pushChannel), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // The category screens call contains() on the channel list without a null check.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation.getList("channels") == null)
            installation.put("channels", new ArrayList<String>());
        installation.saveInBackground();

        ParseConfig.getInBackground();
    }
}
