/*
 * Robolectric tests of the startup screen: toolbar, drawer and tabs, the notification permission
 * request, drawer tabs across recreation, and the in-app update check that decides whether the
 * first-open category chooser starts. The update manager answers with whatever setAvailableUpdate
 * or setFailure set, and its update flow starts for a result under the screen's request code.
 * startedForResult collects every start so that the update and the chooser can be told apart by
 * request code. The last tests drive a push broadcast through the notification and its open intent
 * into NewsActivity and the details screen.
 */
package com.sellevex.appyard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.Menu;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.parse.ParseConfig;
import com.sellevex.appyard.App;
import com.sellevex.appyard.BackendTest;
import com.sellevex.appyard.MessageEvent;
import com.sellevex.appyard.fragments.CategoriesFragment;
import com.sellevex.appyard.fragments.NewsPagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.appyard.kristiansand.R;

public class StartTest extends BackendTest
{
    /** The screens that the activity started for a result, by request code. */
    static Map<Integer, Intent> startedForResult(Activity activity)
    {
        Map<Integer, Intent> started = new HashMap<>();
        // Each call takes the next queued start and removes it, so a later call sees only newer
        // starts; a repeated request code keeps the last intent.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            started.put(next.requestCode, next.intent);
        return started;
    }

    @Test
    public void launchShowsToolbarAndDrawer()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        NewsActivity activity = launch(null);

        assertEquals("Nyheter", title(activity));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer menu has 4 items, and News is checked on launch.
        assertEquals(4, drawer.size());
        assertTrue(drawer.findItem(R.id.nav_news).isChecked());
        assertEquals("Selvbetjening", drawer.findItem(R.id.nav_selfservice).getTitle().toString());
    }

    @Test
    public void newsPagerShowsTabsAndAsksForNotifications()
    {
        NewsActivity activity = launch(null);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Min feed", tabs.getTabAt(0).getText().toString());
        assertEquals("Alle nyheter", tabs.getTabAt(1).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The notification permission is requested once, on launch.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));

        // Once granted, it is not asked for again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // After the grant, the permission event must not cause a new request, so the last request
        // stays the very same object.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPES.PERMISSION_NOTIFICATION));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void drawerTabSurvivesRecreationAndBackReturnsToNews()
    {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        openTab(controller.get(), R.id.nav_categories);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoriesFragment);

        // recreate() keeps the categories tab and its title across rotation.
        NewsActivity activity = controller.recreate().get();
        until(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoriesFragment);
        assertEquals("Kategorier", title(activity));

        // Back returns to the news tab, checks it in the drawer and leaves the screen open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        until(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsPagerFragment);
        assertTrue(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_news).isChecked());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void urgentUpdateStartsAndCancellingItClosesTheScreen()
    {
        // Update priority 4 with immediate updates allowed starts the update at once and holds
        // back the chooser.
        AppUpdateManager.setAvailableUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, 4, true));
        NewsActivity activity = launch(null);

        Map<Integer, Intent> started = startedForResult(activity);
        assertFalse(started.containsKey(activity.CHOOSE_FAVS));
        // Cancelling the required update finishes the screen.
        shadowOf(activity).receiveResult(started.get(activity.UPDATE_REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minimumVersionAboveThisBuildForcesTheUpdate()
    {
        // A minimum version of 148 in the remote config forces the update even at priority 0.
        rest("PUT", "config", "{\"params\":{\"android_min_version\":148}}");
        // The config is fetched before launch so that the screen sees the minimum version.
        until(ParseConfig.getInBackground()::isCompleted);
        AppUpdateManager.setAvailableUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, 0, true));
        NewsActivity activity = launch(null);

        Map<Integer, Intent> started = startedForResult(activity);
        assertFalse(started.containsKey(activity.CHOOSE_FAVS));
        // After the update the screen initialises: the first open shows the category chooser.
        shadowOf(activity).receiveResult(started.get(activity.UPDATE_REQUEST_CODE), Activity.RESULT_OK, null);
        assertTrue(startedForResult(activity).containsKey(activity.CHOOSE_FAVS));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateInProgressIsResumed()
    {
        // An update already in progress is resumed, and the chooser still starts alongside it.
        AppUpdateManager.setAvailableUpdate(new AppUpdateInfo(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, 0, true));
        NewsActivity activity = launch(null);

        Map<Integer, Intent> started = startedForResult(activity);
        assertTrue(started.containsKey(activity.CHOOSE_FAVS));
        assertTrue(started.containsKey(activity.UPDATE_REQUEST_CODE));
    }

    @Test
    public void failedUpdateCheckStillInitialises()
    {
        // A failing update check does not block startup: the chooser still opens.
        AppUpdateManager.setFailure(new Exception("no store"));
        NewsActivity activity = launch(null);

        assertTrue(startedForResult(activity).containsKey(activity.CHOOSE_FAVS));
    }

    @Test
    public void pushShowsNotificationAndOpensItsNews()
    {
        String id = seed("Melding", "{'tekst':'Stengt vei','kategori_navn':'Trafikk'}");
        Context app = RuntimeEnvironment.getApplication();
        // Sends the broadcast a push would deliver, with the news object id in the data field.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Stengt vei\",\"data\":\"" + id + "\"}"));
        until(() -> true);

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // The notification is posted on the parse_push channel.
        assertEquals("parse_push", notifications.get(0).getChannelId());

        // Opening it: Parse starts the launcher activity with the push data.
        List<Intent> started = new ArrayList<>();
        // Records the intents that opening the notification starts, instead of starting them.
        Context opener = new ContextWrapper(app)
        {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user)
            {
                started.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // The receiver handles the notification's open intent and starts the launcher activity
        // with the push data.
        new com.sellevex.appyard.ParsePushBroadcastReceiverProxy().onReceive(opener, open);
        // The last intent started is the one that opens the news screen.
        Intent news = started.get(started.size() - 1);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());

        // NewsActivity hands the fetched news over to the details screen.
        NewsActivity activity = launch(news);
        // A one-slot array, because the lambda can only write to an effectively final local.
        Intent[] details = new Intent[1];
        // The news is fetched before the details screen is started, so the test waits for that
        // start.
        until(() -> (details[0] = started(activity, DetailsActivity.class)) != null);
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, details[0]).setup().get();
        assertEquals("Stengt vei", ((TextView) screen.findViewById(R.id.tekst)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pushWithEmptyIdOpensNoDetails()
    {
        // An empty id in the push data starts no details screen.
        NewsActivity activity = launch(new Intent().putExtra("com.parse.Data", "{\"data\":\"\"}"));
        assertNull(started(activity, DetailsActivity.class));
    }
}
