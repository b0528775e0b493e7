/*
 * Robolectric tests of the self-service tab and of the web page screen it opens. A test seeds
 * Survey rows, opens the tab from the drawer, reads the grid through BackendTest helpers, and
 * checks what each tile starts: an in-app web page, the browser, or the store page of another app.
 * Back from the tab returns to the news pager.
 */
package com.sellevex.appyard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;


import com.sellevex.appyard.BackendTest;
import com.sellevex.appyard.fragments.NewsPagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import no.appyard.kristiansand.R;

public class SelfServiceTest extends BackendTest
{
    @Test
    public void selfServiceTabListsSurveysAndOpensThem()
    {
        // The url carries spaces at both ends, and the started page receives it trimmed.
        seed("Survey", "{'name':'Meld feil','url':' https://example.no/feil ','active':true}");
        // openBrowser makes the tile open the url in an outside browser instead of
        // WebViewActivity.
        seed("Survey", "{'name':'Bibliotek','url':'https://example.no/bib','openBrowser':true,'active':true}");
        // A tile with only androidAppUrl opens that package's store page as a market URL.
        seed("Survey", "{'name':'Parkering','androidAppUrl':'no.example.parkering','active':true}");
        // Inactive surveys are left out, which leaves 3 tiles.
        seed("Survey", "{'name':'Arkiv','url':'https://example.no/arkiv','active':false}");
        NewsActivity activity = launch(null);
        openTab(activity, R.id.nav_selfservice);
        GridView grid = activity.findViewById(R.id.survey_grid);
        until(() -> grid.getAdapter().getCount() == 3);
        // Tiles are ordered by name, so index 0 is Bibliotek, 1 is Meld feil and 2 is Parkering.
        assertEquals(Arrays.asList("Bibliotek", "Meld feil", "Parkering"), texts(grid, R.id.surveyTitle));
        List<View> tiles = rows(grid);

        tiles.get(1).performClick();
        Intent page = started(activity, WebViewActivity.class);
        assertEquals("https://example.no/feil", page.getStringExtra("url"));
        assertEquals("Meld feil", page.getCharSequenceExtra("title").toString());
        tiles.get(0).performClick();
        assertEquals("https://example.no/bib", shadowOf(activity).getNextStartedActivity().getDataString());
        tiles.get(2).performClick();
        assertEquals("market://details?id=no.example.parkering", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back from the tab swaps the container back to the news pager instead of closing the
        // screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        until(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsPagerFragment);
    }

    @Test
    public void webPageShowsTheUrlUnderItsTitle()
    {
        // The title is put as a CharSequence, which is the type the screen reads.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://example.no/feil").putExtra("title", (CharSequence) "Meld feil")).setup().get();
        assertEquals("Meld feil", title(activity));
        assertEquals("https://example.no/feil", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // The toolbar's up button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
