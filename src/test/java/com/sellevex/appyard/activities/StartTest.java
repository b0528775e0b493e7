package com.sellevex.appyard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sellevex.appyard.App;
import com.sellevex.appyard.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import no.appyard.kristiansand.R;

public class StartTest extends BackendTest
{
    static NewsActivity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NewsActivity.class.getName(), launcher.getComponent().getClassName());
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, launcher).setup().get();
        until(() -> true);
        return activity;
    }

    @Test
    public void launchShowsToolbarDrawerAndNewsTabs()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        NewsActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Nyheter", toolbar.getTitle().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(4, drawer.size());
        assertEquals("Kategorier", drawer.findItem(R.id.nav_categories).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Min feed", tabs.getTabAt(0).getText().toString());
        assertEquals("Alle nyheter", tabs.getTabAt(1).getText().toString());
    }
}
