/*
 * Robolectric tests of the news screens, run against a backend that each test seeds before it
 * launches anything: the two-page feed, the first-open category chooser, the details screen with
 * its links, sharing, likes, offers and three kinds of survey. Rows, texts and started screens are
 * read through BackendTest helpers, and the polling helper until waits for the asynchronous loads
 * and saves. openDetails and text are reused by the tests below, and StartTest.startedForResult
 * drains the for-result starts that the feed makes. Several tests destroy a screen while a save is
 * still running, to show that its outcome is still reported.
 */
package com.sellevex.appyard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;
import com.parse.ParseTestAccess;
import com.sellevex.appyard.BackendTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import no.appyard.kristiansand.R;

public class NewsTest extends BackendTest
{
    /** Opens the details screen the way it fetches by id, and waits until it has its object. */
    static ActivityController<DetailsActivity> openDetails(String id, String thumb)
    {
        // setup() runs the activity through create, start and resume, so the fetch of the object
        // by parseObjectId has already begun when the wait starts.
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("parseObjectId", id).putExtra("thumb", thumb)).setup();
        until(() -> details.get().parseObject != null);
        until(() -> true);
        return details;
    }

    /**
     * Casts without checking, so an id that is missing or not a TextView fails the test with an
     * exception rather than an assertion.
     */
    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsFollowedAndGlobalNewsAndAllNewsShowsEverything()
    {
        // Sport is not a global favourite, so its news reaches the feed only because of
        // follow("sport") below.
        seed("Kategori", "{'navn':'Sport','channel_navn':'sport','aktiv':true,'globalFavoritt':false}");
        // A global favourite is on every feed without being followed, which is why Nytt budsjett
        // shows on page 0.
        seed("Kategori", "{'navn':'Kommune','channel_navn':'kommune','aktiv':true,'globalFavoritt':true}");
        String match = seed("Melding", "{'tekst':'Seier for Start','kategori_navn':'Sport','kategori_channel':'sport','publishedAt':" + daysAgo(3) + "}");
        seed("Melding", "{'tekst':'Nytt budsjett','kategori_navn':'Kommune','kategori_channel':'kommune','publishedAt':" + daysAgo(1) + "}");
        // Kultur has no Kategori row and is not followed, so this news may only appear on the
        // all-news page.
        seed("Melding", "{'tekst':'Ny utstilling','kategori_navn':'Kultur','kategori_channel':'kultur','publishedAt':" + daysAgo(0) + "}");
        // The two Like rows point at the Sport news by its object id and are what make its like
        // count read 2.
        seed("Like", "{'reportId':'" + match + "','installationObjectId':'a'}");
        seed("Like", "{'reportId':'" + match + "','installationObjectId':'b'}");
        follow("sport");

        List<RecyclerView> pages = newsPages(launch(null));
        // Page 0 is the feed: followed plus global news, newest first, so the item from 1 day ago
        // comes before the one from 3 days ago.
        assertEquals(Arrays.asList("Nytt budsjett", "Seier for Start"), texts(pages.get(0), R.id.text));
        // Page 1 lists every news item, newest first: 0, 1 and then 3 days ago.
        assertEquals(Arrays.asList("Ny utstilling", "Nytt budsjett", "Seier for Start"), texts(pages.get(1), R.id.text));
        // Index 1 of the feed is the 3-day-old Sport item, after Nytt budsjett.
        View row = rows(pages.get(0)).get(1);
        assertEquals("Sport", ((TextView) row.findViewById(R.id.category)).getText().toString());
        assertEquals("3 dager siden", ((TextView) row.findViewById(R.id.publisert)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.likes)).getText().toString());
        // The seeded news has no is_tilbud flag, so the offer line stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.offerLine).getVisibility());
    }

    @Test
    public void firstOpenChoosesCategoriesOnceAndTheFeedFollowsThem()
    {
        seed("Kategori", "{'navn':'Sport','channel_navn':'sport','aktiv':true,'globalFavoritt':false}");
        seed("Kategori", "{'navn':'Kultur','channel_navn':'kultur','aktiv':true,'globalFavoritt':false}");
        // Inactive categories are left out of the chooser, and so is the global Kommune below,
        // which leaves 2 entries.
        seed("Kategori", "{'navn':'Arkiv','channel_navn':'arkiv','aktiv':false,'globalFavoritt':false}");
        seed("Kategori", "{'navn':'Kommune','channel_navn':'kommune','aktiv':true,'globalFavoritt':true}");
        seed("Melding", "{'tekst':'Seier for Start','kategori_navn':'Sport','kategori_channel':'sport'}");
        NewsActivity activity = launch(null);
        RecyclerView feed = newsPages(activity).get(0);
        // Nothing is followed yet and no Kommune news exists, so the feed shows only the
        // none-found row.
        assertEquals(Arrays.asList("Ingen funnet"), texts(feed, R.id.nonefound));

        // The first open starts the chooser for a result under CHOOSE_FAVS, and the test builds it
        // from that exact intent.
        Intent chooser = StartTest.startedForResult(activity).get(activity.CHOOSE_FAVS);
        ChooseCategoriesActivity choose = Robolectric.buildActivity(ChooseCategoriesActivity.class, chooser).setup().get();
        RecyclerView categories = choose.findViewById(R.id.choose_categories_list);
        until(() -> categories.getAdapter().getItemCount() == 2);
        // Listed by name, Kultur before Sport, even though Sport was seeded first.
        assertEquals(Arrays.asList("Kultur", "Sport"), texts(categories, R.id.category));
        View sport = rows(categories).get(1);
        sport.performClick();
        assertEquals(View.VISIBLE, sport.findViewById(R.id.check).getVisibility());
        // A tap writes the channel to the local installation at once; the server copy follows
        // asynchronously, which is why the next line waits.
        assertEquals(Arrays.asList("sport"), ParseInstallation.getCurrentInstallation().getList("channels"));
        until(() -> installationOnServer().optJSONArray("channels").toString().equals("[\"sport\"]"));
        shadowOf(choose).clickMenuItem(R.id.action_finished);
        assertTrue(choose.isFinishing());

        // Handing RESULT_OK back to the feed makes it reload, now with the news of the followed
        // channel.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        until(() -> texts(feed, R.id.text).equals(Arrays.asList("Seier for Start")));
        // A second launch must not open the chooser again, so the choice is made only on the first
        // open.
        NewsActivity again = launch(null);
        assertFalse(StartTest.startedForResult(again).containsKey(again.CHOOSE_FAVS));
    }

    @Test
    public void chooserWithNoCategoriesCloses()
    {
        // With no categories seeded there is nothing to choose, and the chooser finishes itself
        // asynchronously.
        ChooseCategoriesActivity choose = Robolectric.buildActivity(ChooseCategoriesActivity.class).setup().get();
        until(choose::isFinishing);
    }

    @Test
    public void tappingNewsOpensItsDetails()
    {
        // Trafikk is not followed and has no Kategori row, so the item is found on the all-news
        // page; the long description holds a phone number for linkifying.
        seed("Melding", "{'tekst':'Veiarbeid','kategori_navn':'Trafikk','kategori_channel':'trafikk','langBeskrivelse':'Ring 38 00 00 00 for info.','publishedAt':{'__type':'Date','iso':'2026-12-15T10:00:00.000Z'}}");
        NewsActivity activity = launch(null);
        rows(newsPages(activity).get(1)).get(0).performClick();

        // The details screen is built from the intent the feed started, so it gets exactly the
        // extras the feed supplies.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started(activity, DetailsActivity.class)).setup().get();
        assertEquals("Trafikk", title(details));
        assertEquals("Veiarbeid", text(details, R.id.tekst));
        assertEquals("Trafikk", text(details, R.id.category));
        // publishedAt is shown as day.month.year after the word Publisert.
        assertEquals("Publisert 15.12.2026", text(details, R.id.publisert));
        Spanned description = (Spanned) ((TextView) details.findViewById(R.id.lang_beskrivelse)).getText();
        assertTrue(description.getSpans(0, description.length(), URLSpan.class)[0].getURL().startsWith("tel://38 00 00 00"));
        // The like count loads after the screen opens; with no Like rows it settles at 0.
        until(() -> text(details, R.id.likes).equals("0"));

        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the long description.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ring 38 00 00 00 for info."));

        ViewGroup wrapper = details.findViewById(R.id.wrapper);
        // The last child of the wrapper opens more news from the same category, passing its
        // channel and display name.
        wrapper.getChildAt(wrapper.getChildCount() - 1).performClick();
        Intent more = started(details, CategoryNewsActivity.class);
        assertEquals("trafikk", more.getStringExtra("category"));
        assertEquals("Trafikk", more.getStringExtra("categoryName"));
    }

    @Test
    public void detailsWithImageShowHtmlInTheWebView()
    {
        // Only the HTML description is set, so the WebView is used and the plain text view is
        // hidden.
        String id = seed("Melding", "{'tekst':'Program','kategori_navn':'Kultur','langBeskrivelseHtml':'<b>Konsert</b>'}");
        // A thumb extra makes the image and the collapsing toolbar appear.
        DetailsActivity details = openDetails(id, SERVER + "files/nyheter/program.png").get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.thumb).getVisibility());
        assertNotNull(details.findViewById(R.id.collapsing_toolbar));
        WebView html = details.findViewById(R.id.lang_beskrivelse_html);
        assertEquals(View.VISIBLE, html.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lang_beskrivelse).getVisibility());

        // Mail and phone links in the HTML go to the mail and phone apps.
        WebViewClient links = shadowOf(html).getWebViewClient();
        // true means the WebView does not load the link itself; the screen starts the mail app
        // instead.
        assertTrue(links.shouldOverrideUrlLoading(html, "mailto:post@kommune.no"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(details).getNextStartedActivity().getAction());
        assertTrue(links.shouldOverrideUrlLoading(html, "tel:38000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(details).getNextStartedActivity().getAction());
    }

    @Test
    public void screensWithNoObjectShowTheErrorAndClose()
    {
        // Without a parseObjectId the fetch fails; the screen shows the error toast and finishes
        // asynchronously, hence the wait.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        until(details::isFinishing);
        assertEquals("Noe gikk galt", ShadowToast.getTextOfLatestToast());

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // CategoryActivity with no extras finishes during setup itself, so no wait is needed.
        assertTrue(category.isFinishing());
    }

    @Test
    public void likeIsAddedAndRemovedAgain()
    {
        String id = seed("Melding", "{'tekst':'Ny park','kategori_navn':'Kultur'}");
        installationId();
        // Opened before the installation's first save: a tap only asks to try again and saves it.
        ParseTestAccess.forgetInstallation();
        // With the installation forgotten, the first tap cannot link a like to an installation.
        DetailsActivity details = openDetails(id, null).get();
        ImageView icon = details.findViewById(R.id.likesIcon);
        icon.performClick();
        assertEquals("Kunne ikke lagre liker. Prøv igjen.", ShadowToast.getTextOfLatestToast());
        // Built only after installationId() returns, so it holds the id of the installation that
        // the failed tap caused to be saved.
        String mine = "{'reportId':'" + id + "','installationObjectId':'" + installationId() + "'}";

        icon.performClick();
        // The second tap saves one Like, raises the count to 1 and tints the icon with a color
        // filter.
        until(() -> find("Like", mine).size() == 1 && text(details, R.id.likes).equals("1") && icon.getColorFilter() != null);
        icon.performClick();
        // The third tap deletes that Like, the count returns to 0 and the tint is cleared.
        until(() -> find("Like", mine).isEmpty() && text(details, R.id.likes).equals("0") && icon.getColorFilter() == null);
    }

    @Test
    public void offerIsUsedOnceThenShownAsUsed()
    {
        // is_tilbud marks an offer, which shows the offer line and opens a dialog instead of the
        // details screen.
        String id = seed("Melding", "{'tekst':'Halv pris på kaffe','kategori_navn':'Mat','is_tilbud':true}");
        installationId();
        // The controller is kept so that recreate() can rotate the screen below.
        ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class).setup();
        // Mat is not followed, so the row is taken from the all-news page.
        View row = rows(newsPages(screen.get()).get(1)).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.offerLine).getVisibility());

        // A quick second tap shows the same dialog, and it still holds the offer after a rotation.
        row.performClick();
        row.performClick();
        until(() -> true);
        NewsActivity activity = screen.recreate().get();
        until(() -> true);
        // The dialog is found by its tag after recreation, so a double tap did not stack two
        // dialogs and the fragment was restored.
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("OfferDialog", offer.getClass().getSimpleName());
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> installationOnServer().optJSONArray("brukte_tilbud") != null);
        assertEquals(Arrays.asList(id), ParseInstallation.getCurrentInstallation().getList("brukte_tilbud"));

        // Recreation replaced the views, so the row is looked up again.
        row = rows(newsPages(activity).get(1)).get(0);
        row.performClick();
        until(() -> true);
        assertEquals("UsedOfferDialog", activity.getSupportFragmentManager().findFragmentByTag("dialog").getClass().getSimpleName());
        // A used offer opens the used dialog and never the details screen.
        assertNull(started(activity, DetailsActivity.class));
    }

    @Test
    public void textSurveyRefusesEmptyTextThenSavesAndLocksWithTheAnswer()
    {
        // messageType '3' is the free-text survey, and messageId is the key that the reply and the
        // installation use.
        String id = seed("Melding", "{'tekst':'Hva ønsker du deg?','kategori_navn':'Kommune','langBeskrivelse':'Svar under','messageType':'3','messageId':'m3'}");
        installationId();
        ActivityController<DetailsActivity> screen = openDetails(id, null);
        DetailsActivity details = screen.get();
        Button send = details.findViewById(R.id.answerSurvey);

        // An empty answer is refused with a toast and the button stays enabled, so nothing is
        // sent.
        send.performClick();
        assertEquals("Skriv et svar først", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        ((EditText) details.findViewById(R.id.surveyTextarea)).setText("Flere benker");
        send.performClick();
        // Leaving before the save finishes still saves and thanks.
        screen.pause().stop().destroy();
        until(() -> "Takk for tilbakemeldingen!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reply is saved for m3, even though the screen was destroyed while saving.
        assertEquals(1, find("MeldingReply", "{'messageId':'m3'}").size());
        JSONObject reply = find("MeldingReply", "{'messageId':'m3'}").get(0);
        assertEquals("Flere benker", reply.optString("messageType3Reply"));
        // The reply stores messageType as a number, 3, although the news holds it as the string
        // '3'.
        assertEquals(3, reply.optInt("messageType"));
        // The installation records the answered messageId in besvarte_meldinger.
        until(() -> Arrays.asList("m3").equals(ParseInstallation.getCurrentInstallation().getList("besvarte_meldinger")));

        // On reopening, the saved answer fills the text area and the button is locked with the
        // sent label.
        DetailsActivity again = openDetails(id, null).get();
        until(() -> text(again, R.id.surveyTextarea).equals("Flere benker"));
        assertFalse(again.findViewById(R.id.answerSurvey).isEnabled());
        assertEquals("Svar sendt inn", text(again, R.id.answerSurvey));
    }

    @Test
    public void sliderAndYesNoSurveysSaveTheirAnswers()
    {
        // Type 1 is a slider survey and type 2 a yes/no survey.
        String slider = seed("Melding", "{'tekst':'Hvor fornøyd?','langBeskrivelse':'Fra 1 til 5','messageType':'1','messageId':'m1'}");
        String yesNo = seed("Melding", "{'tekst':'Skal vi bygge?','langBeskrivelse':'Ja eller nei','messageType':'2','messageId':'m2'}");
        installationId();

        // Each screen is left before its save finishes.
        ActivityController<DetailsActivity> screen = openDetails(slider, null);
        DetailsActivity details = screen.get();
        ((SeekBar) details.findViewById(R.id.slider)).setProgress(4);
        // The label is progress plus one: progress 4 reads 5, and 5 is the value saved as
        // messageType1Reply.
        assertEquals("5", text(details, R.id.sliderValue));
        details.findViewById(R.id.answerSurvey).performClick();
        screen.pause().stop().destroy();
        // The first toast is the thanks for the slider answer, shown after its screen was
        // destroyed.
        until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, find("MeldingReply", "{'messageId':'m1','messageType1Reply':5}").size());

        screen = openDetails(yesNo, null);
        DetailsActivity toggle = screen.get();
        // Send stays disabled until yes or no is chosen.
        assertFalse(toggle.findViewById(R.id.answerSurvey).isEnabled());
        toggle.findViewById(R.id.answerButtonYes).performClick();
        // Choosing yes selects that button, and it is saved as messageType2Reply 1.
        assertTrue(toggle.findViewById(R.id.answerButtonYes).isSelected());
        toggle.findViewById(R.id.answerSurvey).performClick();
        screen.pause().stop().destroy();
        // A second toast means the yes/no save also finished after its screen was gone.
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, find("MeldingReply", "{'messageId':'m2','messageType2Reply':1}").size());
    }

    @Test
    public void failedSurveySaveEnablesSendingAgain()
    {
        // The server expects another type for messageType, so the save fails.
        rest("POST", "schemas/MeldingReply", "{\"className\":\"MeldingReply\",\"fields\":{\"messageType\":{\"type\":\"String\"}}}");
        // Same slider survey as above, but the schema set just before makes its save fail.
        String id = seed("Melding", "{'tekst':'Hvor fornøyd?','langBeskrivelse':'Fra 1 til 5','messageType':'1','messageId':'m1'}");
        installationId();
        ActivityController<DetailsActivity> screen = openDetails(id, null);
        DetailsActivity details = screen.get();
        Button send = details.findViewById(R.id.answerSurvey);

        send.performClick();
        // Send is disabled while the save runs, which stops a double submit.
        assertFalse(send.isEnabled());
        // A failed save enables send again and leaves the slider in place, so the user can retry.
        until(send::isEnabled);
        assertEquals("Kunne ikke sende svaret. Prøv igjen.", ShadowToast.getTextOfLatestToast());
        assertNotNull(details.findViewById(R.id.slider));

        // Left before the failure arrives: the message still shows.
        send.performClick();
        screen.pause().stop().destroy();
        // The second failure toast is counted even though the screen was destroyed first.
        until(() -> ShadowToast.shownToastCount() == 2);
    }
}
