/*
 * Drives the category screens against the local Parse server. Each test seeds Kategori, Melding or
 * Like objects over REST, starts a screen under Robolectric, and uses until to wait for the
 * background queries before checking list rows, toolbar titles and the installation's channels.
 * Lists are read through rows and texts, which first lay the RecyclerView out at a fixed size so
 * that its rows exist.
 */
package com.sellevex.appyard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sellevex.appyard.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import no.appyard.kristiansand.R;

public class CategoriesTest extends BackendTest
{
    /**
     * Fetches the Kategori from the server synchronously, then starts CategoryActivity with that
     * object as its parseObject extra, the same extra a tap in the category list sends.
     */
    static CategoryActivity openCategory(String id) throws ParseException
    {
        ParseObject category = ParseQuery.getQuery("Kategori").get(id);
        return Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("parseObject", category)).setup().get();
    }

    @Test
    public void categoriesTabListsActiveCategoriesAndOpensOne()
    {
        seed("Kategori", "{'navn':'Sport','channel_navn':'sport','aktiv':true}");
        seed("Kategori", "{'navn':'Kultur','channel_navn':'kultur','aktiv':true}");
        seed("Kategori", "{'navn':'Arkiv','channel_navn':'arkiv','aktiv':false}");
        NewsActivity activity = launch(null);
        openTab(activity, R.id.nav_categories);
        RecyclerView list = activity.findViewById(R.id.list);
        // Only two rows arrive, because Arkiv has aktiv set to false and the query filters it out.
        until(() -> list.getAdapter().getItemCount() == 2);
        // Rows are sorted by navn, so Kultur comes before Sport even though Sport was seeded
        // first.
        assertEquals(Arrays.asList("Kultur", "Sport"), texts(list, R.id.category));

        // Row 1 is Sport, following the order just checked.
        rows(list).get(1).performClick();
        ParseObject opened = started(activity, CategoryActivity.class).getParcelableExtra("parseObject");
        assertEquals("Sport", opened.getString("navn"));
    }

    @Test
    public void favouritesTabListsFollowedAndGlobalCategories()
    {
        seed("Kategori", "{'navn':'Sport','channel_navn':'sport','aktiv':true,'globalFavoritt':false}");
        seed("Kategori", "{'navn':'Kultur','channel_navn':'kultur','aktiv':true,'globalFavoritt':false}");
        seed("Kategori", "{'navn':'Kommune','channel_navn':'kommune','aktiv':true,'globalFavoritt':true}");
        // follow must run before launch, because the favourites query reads the channel list when
        // its view is created.
        follow("sport");
        NewsActivity activity = launch(null);
        openTab(activity, R.id.nav_favourites);
        RecyclerView list = activity.findViewById(R.id.list);
        until(() -> list.getAdapter().getItemCount() == 2);
        // Sport is followed and Kommune is a global favourite, so only Kultur is left out, and the
        // result is again sorted by name.
        assertEquals(Arrays.asList("Kommune", "Sport"), texts(list, R.id.category));
    }

    @Test
    public void categoryScreenFollowsTheCategoryAndOpensItsNews() throws Exception
    {
        String id = seed("Kategori", "{'navn':'Sport','channel_navn':'sport','aktiv':true,'globalFavoritt':false,'informasjon':'Skriv til sport@example.no'}");
        // Waiting for the first save means the installation already exists on the server before
        // the switch changes its channels.
        installationId();
        CategoryActivity screen = openCategory(id);
        assertEquals("Sport", title(screen));
        assertEquals("Sport", ((TextView) screen.findViewById(R.id.tekst)).getText().toString());
        Spanned information = (Spanned) ((TextView) screen.findViewById(R.id.informasjon)).getText();
        // The e-mail address in the information text must have become a mailto link.
        assertEquals("mailto:sport@example.no", information.getSpans(0, information.length(), URLSpan.class)[0].getURL());

        SwitchCompat favourite = screen.findViewById(R.id.favouriteButton);
        assertFalse(favourite.isChecked());
        // Turning the switch on adds the channel locally at once. The server copy is checked
        // separately with until, because the save runs in the background.
        favourite.performClick();
        assertEquals(Arrays.asList("sport"), ParseInstallation.getCurrentInstallation().getList("channels"));
        until(() -> installationOnServer().optJSONArray("channels").toString().equals("[\"sport\"]"));
        favourite.performClick();
        // Turning it off again leaves an empty list rather than removing the key.
        assertEquals(Arrays.asList(), ParseInstallation.getCurrentInstallation().getList("channels"));

        ViewGroup content = (ViewGroup) favourite.getParent();
        // The last child of the switch's parent is taken as the control that opens the category's
        // news.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent more = started(screen, CategoryNewsActivity.class);
        assertEquals("sport", more.getStringExtra("category"));
        assertEquals("Sport", more.getStringExtra("categoryName"));
    }

    @Test
    public void globalFavouriteSwitchIsOnAndDisabled() throws Exception
    {
        String id = seed("Kategori", "{'navn':'Kommune','channel_navn':'kommune','aktiv':true,'globalFavoritt':true}");
        SwitchCompat favourite = openCategory(id).findViewById(R.id.favouriteButton);
        // A global favourite shows as checked and locked, and opening it does not add its channel
        // to the installation.
        assertTrue(favourite.isChecked());
        assertFalse(favourite.isEnabled());
        assertEquals("Alltid favoritt", favourite.getText().toString());
        assertEquals(Arrays.asList(), ParseInstallation.getCurrentInstallation().getList("channels"));
    }

    @Test
    public void categoryNewsShowsItsChannelAndReloadsForANewOne()
    {
        String match = seed("Melding", "{'tekst':'Seier for Start','kategori_channel':'sport'}");
        seed("Melding", "{'tekst':'Konsert','kategori_channel':'kultur'}");
        // There is one Like on the sport news, so that row's likes count must read 1.
        seed("Like", "{'reportId':'" + match + "','installationObjectId':'a'}");
        ActivityController<CategoryNewsActivity> controller = Robolectric.buildActivity(CategoryNewsActivity.class,
                new Intent().putExtra("category", "sport").putExtra("categoryName", "Sport")).setup();
        // Only the sport Melding matches the category extra, so the kultur one must not appear.
        until(() -> texts(controller.get().findViewById(R.id.list), R.id.text).equals(Arrays.asList("Seier for Start")));
        assertEquals(Arrays.asList("1"), texts(controller.get().findViewById(R.id.list), R.id.likes));
        assertEquals("Sport", title(controller.get()));

        // newIntent goes through onNewIntent, so the same activity switches to the kultur list and
        // title instead of a new screen starting.
        controller.newIntent(new Intent().putExtra("category", "kultur").putExtra("categoryName", "Kultur"));
        until(() -> texts(controller.get().findViewById(R.id.list), R.id.text).equals(Arrays.asList("Konsert")));
        assertEquals("Kultur", title(controller.get()));
    }
}
