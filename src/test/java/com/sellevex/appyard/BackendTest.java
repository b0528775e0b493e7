package com.sellevex.appyard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.parse.ParseInstallation;
import com.parse.ParseTestAccess;
import com.sellevex.appyard.activities.NewsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.appyard.kristiansand.R;

/**
 * Runs the app under Robolectric against the Parse server on this machine (server/), with data
 * that each test puts there over REST with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest
{
    protected static final String SERVER = "http://127.0.0.1:1337/parse/";

    @Before
    public void emptyServer()
    {
        for (String className : new String[]{"Melding", "Kategori", "Like", "MeldingReply", "Survey"})
        {
            rest("DELETE", "purge/" + className, null);
            rest("DELETE", "schemas/" + className, null);
        }
        rest("PUT", "config", "{\"params\":{\"android_min_version\":0}}");
    }

    @After
    public void resetApp()
    {
        ParseTestAccess.destroy();
        AppUpdateManager.setAvailableUpdate(null);
        AppUpdateManager.setFailure(null);
        ExtendedDataHolder.getInstance().clear();
    }

    /** Sends one REST call with the master key; returns the answer, or null on an error status. */
    protected static JSONObject rest(String method, String path, String body)
    {
        try
        {
            return call(method, path, body);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject call(String method, String path, String body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "nyheter");
        connection.setRequestProperty("X-Parse-Master-Key", "dev-master");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ok = connection.getResponseCode() < 300;
        try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream())
        {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return ok ? new JSONObject(answer) : null;
        }
    }

    /** Creates an object from JSON text (single quotes allowed); returns its objectId. */
    protected static String seed(String className, String json)
    {
        return rest("POST", "classes/" + className, json.replace('\'', '"')).optString("objectId");
    }

    protected static List<JSONObject> find(String className, String where)
    {
        JSONArray answer = rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.replace('\'', '"'), StandardCharsets.UTF_8), null).optJSONArray("results");
        List<JSONObject> results = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++)
            results.add(answer.optJSONObject(i));
        return results;
    }

    /** The app's installation as the server has it. */
    protected static JSONObject installationOnServer()
    {
        return rest("GET", "installations/" + installationId(), null);
    }

    /** Lets the app's installation follow these channels. */
    protected static void follow(String... channels)
    {
        ParseInstallation.getCurrentInstallation().put("channels", new ArrayList<>(Arrays.asList(channels)));
    }

    /** The next screen that the activity started of this class, or null. */
    protected static Intent started(Activity activity, Class<?> screen)
    {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                return next;
        return null;
    }

    /** Idles the main looper, where Parse delivers its callbacks, until done holds. */
    public static void until(BooleanSupplier done)
    {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity from the manifest, as Android does. */
    public static NewsActivity launch(Intent intent)
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent == null ? launcher : intent.setComponent(launcher.getComponent())).setup().get();
        until(() -> true);
        return activity;
    }

    /** Taps a drawer item; the fragment swap follows 250 ms later. */
    protected static void openTab(NewsActivity activity, int itemId)
    {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits until the app's installation is saved on the server; returns its objectId. */
    protected static String installationId()
    {
        until(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        return ParseInstallation.getCurrentInstallation().getObjectId();
    }

    protected static String daysAgo(int days)
    {
        return "{'__type':'Date','iso':'" + Instant.now().truncatedTo(ChronoUnit.SECONDS).minus(Duration.ofDays(days)) + "'}";
    }

    /** The news pager's lists, tab by tab, once the Parse server has answered each. */
    public static List<RecyclerView> newsPages(FragmentActivity activity)
    {
        RecyclerView[] pages = new RecyclerView[2];
        until(() -> {
            for (Fragment pager : activity.getSupportFragmentManager().getFragments())
                for (Fragment page : pager.getChildFragmentManager().getFragments())
                    pages[page.requireArguments().getInt("position")] = page.requireView().findViewById(R.id.list);
            return Arrays.stream(pages).allMatch(list -> list != null && list.getAdapter().getItemCount() > 0);
        });
        return Arrays.asList(pages);
    }

    /** Lays a list out as a screen would and returns its rows. */
    public static List<View> rows(ViewGroup list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The title that a screen's toolbar shows. */
    public static String title(Activity activity)
    {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The text of one view in each row of a list. */
    protected static List<String> texts(ViewGroup list, int id)
    {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list))
        {
            TextView view = row.findViewById(id);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }
}
