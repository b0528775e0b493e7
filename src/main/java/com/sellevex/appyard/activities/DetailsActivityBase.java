/*
 * Builds a detail screen for one Parse object of class "Melding". onCreate picks a layout by
 * whether a "thumb" extra is present, gets the object either from ExtendedDataHolder or by an id
 * lookup, and then calls init. init fills the toolbar, texts, HTML or linkified description,
 * published date, likes, image, an optional survey fragment and an analytics event. The shared
 * parseObject field must be set before init, refreshLikes, createShareIntent and moreNews use it,
 * and init closes the screen when it is null. Likes are separate "Like" objects keyed by report id
 * and installation id: a tap on the icon toggles this device's one, and refreshLikes recounts the
 * likes and recolours the icon.
 */
package com.sellevex.appyard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sellevex.appyard.ExtendedDataHolder;
import com.sellevex.appyard.fragments.SurveySliderFragment;
import com.sellevex.appyard.fragments.SurveyTextareaFragment;
import com.sellevex.appyard.fragments.SurveyToggleFragment;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import no.appyard.kristiansand.R;

/**
 * Declared abstract but with no abstract methods, so all screen behaviour lives here and it is
 * only used through subclasses.
 */
abstract class DetailsActivityBase extends AppCompatActivity
{
    /**
     * Source of every field shown on screen. It is null until onCreate stores it, directly or from
     * the background lookup, and init treats null as a failed load.
     */
    protected ParseObject parseObject = null;
    protected Toolbar mToolbar;
    protected TextView mLikes;
    protected CollapsingToolbarLayout mCollapsingToolbarLayout;
    protected ImageView mLikesIcon;
    protected ImageView mBilde;
    /**
     * Object id of the current Parse installation, used to tag and find this device's own Like; it
     * can be null while the installation has not been saved.
     */
    protected String mInstallationId;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String thumb = i.getStringExtra("thumb");

        // Without a thumbnail URL the image-less layout is used. With one, the status-bar theme is
        // applied first, because setTheme must run before setContentView to take effect.
        if (thumb == null)
        {
            setContentView(R.layout.activity_details_no_image);
        }
        else
        {
            setTheme(R.style.AppTheme_StatusBar);
            setContentView(R.layout.activity_details);
        }

        ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
        // The holder is checked before any lookup, so an object handed over in memory avoids a
        // server round trip.
        if (!extras.hasExtra("parseObject"))
        {
            // No object handed over, fetch it from the server by id
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Melding");
            // The callback calls init even when the lookup fails; the failure leaves parseObject
            // null, so init shows the error toast and finishes.
            query.getInBackground(i.getStringExtra("parseObjectId"), (parseObject, e) ->
            {
                // The lambda parameter shadows the field, hence the explicit this.
                this.parseObject = parseObject;
                init(thumb);
            });
        }
        else
        {
            parseObject = extras.getExtra("parseObject");
            init(thumb);
            // Cleared only after init, so a later launch of this screen does not find the same
            // object in the holder and skips its own lookup.
            extras.clear();
        }

    }

    /**
     * Fills the screen from parseObject; thumb is the image URL from the intent, or null when the
     * image-less layout was chosen.
     */
    public void init(String thumb)
    {
        if (parseObject != null)
        {
            // Holds the shared-element entry animation until the image has loaded or failed; the
            // image step below restarts it on every path.
            supportPostponeEnterTransition();

            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
            {
                actionBar.setTitle(parseObject.getString("kategori_navn"));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            if (mCollapsingToolbarLayout != null)
            {
                // Only the expanded title gets this colour; the collapsed toolbar title keeps the
                // theme colour.
                mCollapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.transparent_light));
            }

            TextView tekstField = findViewById(R.id.tekst);
            if (tekstField != null)
            {
                tekstField.setText(parseObject.getString("tekst"));
            }

            // Diverse kan ha HTML til gode
            TextView langBeskrivelseField = findViewById(R.id.lang_beskrivelse);
            WebView langBeskrivelseHtmlField = findViewById(R.id.lang_beskrivelse_html);
            final String langBeskrivelseHtml = parseObject.getString("langBeskrivelseHtml");
            // Exactly one of the two description views is shown: the WebView when an HTML
            // description exists, the plain TextView otherwise.
            if (langBeskrivelseHtml != null)
            {
                langBeskrivelseField.setVisibility(View.GONE);
                langBeskrivelseHtmlField.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);
                        // The page height is only known once it has rendered, so the surrounding
                        // wrapper is laid out again to fit it.
                        findViewById(R.id.wrapper).requestLayout();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url)
                    {
                        // Every link tap ends here and returns true, so the WebView itself never
                        // navigates. Web, mail and phone links go to other apps through view,
                        // send-to and dial intents, and other schemes are ignored.
                        if (url != null)
                        {
                            if (url.startsWith("http://") || url.startsWith("https://"))
                            {
                                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }

                            if (url.startsWith("mailto:"))
                            {
                                webView.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                            }
                            if (url.startsWith("tel:"))
                            {
                                webView.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            }
                        }
                        return true;
                    }
                });
                langBeskrivelseHtmlField.setVisibility(View.VISIBLE);
                langBeskrivelseHtmlField.setBackgroundColor(Color.TRANSPARENT);
                // No base URL and no history URL are given. The fragment is wrapped in a body with
                // zero padding and margin and an 18px font size.
                langBeskrivelseHtmlField.loadDataWithBaseURL(null, "<body style=\"padding: 0; margin: 0; font-size: 18px;\">" + langBeskrivelseHtml + "</body>", "text/html", "UTF-8", null);
            }
            else
            {
                langBeskrivelseHtmlField.setVisibility(View.GONE);
                langBeskrivelseField.setVisibility(View.VISIBLE);
                langBeskrivelseField.setText(parseObject.getString("langBeskrivelse"));
                // Links runs of eight to twelve digits, each digit optionally followed by one
                // space, with an optional prefix; for example "12 34 56 78" matches as eight
                // digits.
                LinkifyCompat.addLinks(langBeskrivelseField, Pattern.compile("[00|+]?(47)?(\\d ?){8,12}", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), "tel://");
                // Links email addresses whose local part is either dotted or quoted and whose
                // domain is a dotted host name or a bracketed IPv4 address.
                LinkifyCompat.addLinks(langBeskrivelseField, Pattern.compile("(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), "mailto://");
                // Makes the link spans added above and below respond to taps.
                langBeskrivelseField.setMovementMethod(BetterLinkMovementMethod.newInstance());
                Pattern webPattern = Pattern.compile("https?://?([-a-zA-Z0-9@:%._+~#=]{1,256}\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&//=]*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                Matcher matcher = webPattern.matcher(langBeskrivelseField.getText());
                // Each web link keeps its own http or https scheme. The scheme of the first address
                // found is only the default; if nothing matches, it is "http", though no links are
                // then added.
                String scheme = "http";
                if (matcher.find())
                {
                    scheme = Uri.parse(matcher.group(0)).getScheme();
                }
                if (!TextUtils.isEmpty(scheme))
                {
                    // Matches that start with one of the listed schemes keep it as written; the
                    // default scheme only fills in for matches that do not.
                    LinkifyCompat.addLinks(langBeskrivelseField, webPattern, scheme, new String[]{"http", "https"}, null, null);
                }
            }

            TextView categoryField = findViewById(R.id.category);
            if (categoryField != null)
            {
                categoryField.setText(parseObject.getString("kategori_navn"));
            }

            TextView publishedField = findViewById(R.id.publisert);
            // The date is read even when the field is absent, but it is only formatted inside the
            // null check.
            Date published = parseObject.getDate("publishedAt");
            if (publishedField != null)
            {
                if (published != null)
                {
                    // Day and month are written with two digits and the year with four, separated
                    // by dots, and the result is inserted into the publisertAlt string.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("no"));
                    String publishedText = this.getResources().getString(R.string.publisertAlt, simpleDateFormat.format(published));
                    publishedField.setText(publishedText);
                    publishedField.setVisibility(View.VISIBLE);
                }
                else
                {
                    publishedField.setVisibility(View.GONE);
                }
            }

            mLikes = findViewById(R.id.likes);
            if (mLikes != null)
            {
                // Shows zero until the count query in refreshLikes returns.
                mLikes.setText(String.format("%s", "0"));
            }

            // Read here so refreshLikes can look up this device's like when the screen opens.
            mInstallationId = ParseInstallation.getCurrentInstallation().getObjectId();

            mLikesIcon = findViewById(R.id.likesIcon);
            if (mLikesIcon != null)
            {
                mLikesIcon.setOnClickListener(view ->
                {
                    // Read again on each tap, as the installation may have been saved since.
                    mInstallationId = ParseInstallation.getCurrentInstallation().getObjectId();
                    if (mInstallationId == null)
                    {
                        Toast.makeText(DetailsActivityBase.this, R.string.likeFailed, Toast.LENGTH_SHORT).show();
                        // Without an installation id a like cannot be tied to this device, so the
                        // tap fails. Saving the installation in the background lets a later tap
                        // get an id.
                        ParseInstallation.getCurrentInstallation().saveInBackground();
                    }
                    else
                    {
                        // Toggle the like: remove an existing one, otherwise add a new one
                        ParseQuery<ParseObject> queryLike = ParseQuery.getQuery("Like");
                        queryLike.whereEqualTo("reportId", parseObject.getObjectId());
                        queryLike.whereEqualTo("installationObjectId", mInstallationId);
                        // Any null result, whether there is no match or the query failed, is taken
                        // as not liked yet and leads to creating a like.
                        queryLike.getFirstInBackground((object, exception) ->
                        {
                            if (object != null)
                            {
                                // After the delete or save completes, refreshLikes queries both
                                // the count and this device's like again, so the number and the
                                // icon colour follow the server rather than a local guess.
                                object.deleteInBackground(e -> refreshLikes());
                            }
                            else
                            {
                                if (mInstallationId == null)
                                {
                                    Toast.makeText(DetailsActivityBase.this, R.string.likeFailed, Toast.LENGTH_SHORT).show();
                                    ParseInstallation.getCurrentInstallation().saveInBackground();
                                }
                                else
                                {
                                    // The new Like links this object's id with the installation
                                    // id, the same two fields both like queries filter on.
                                    ParseObject like = new ParseObject("Like");
                                    like.put("reportId", parseObject.getObjectId());
                                    like.put("installationObjectId", mInstallationId);
                                    like.saveInBackground(e -> refreshLikes());
                                }
                            }
                        });
                    }
                });
            }
            // Initial fill of the like count and icon colour, sent off before the image starts
            // loading.
            refreshLikes();

            mBilde = findViewById(R.id.thumb);
            if (mBilde != null && thumb != null)
            {
                mBilde.setVisibility(View.VISIBLE);

                DrawableTransitionOptions drawableTransitionOptions = new DrawableTransitionOptions();
                // On API 22 and later the loaded image appears without a transition; on older
                // versions it cross-fades in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    drawableTransitionOptions.dontTransition();
                }
                else
                {
                    drawableTransitionOptions.crossFade();
                }

                Glide.with(this)
                     .load(thumb)
                     .fitCenter()
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .listener(new RequestListener<Drawable>()
                     {
                         @Override
                         public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                         {
                             supportStartPostponedEnterTransition();
                             // Both listener methods restart the postponed transition and return
                             // false, so Glide still puts the image or error drawable into the
                             // view itself.
                             return false;
                         }

                         @Override
                         public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                         {
                             supportStartPostponedEnterTransition();
                             return false;
                         }
                     })
                     .transition(drawableTransitionOptions)
                     .into(mBilde);
            }
            else
            {
                // With no image view or no URL nothing will load, so the transition has to be
                // restarted here or the screen would stay postponed.
                supportStartPostponedEnterTransition();
            }


            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // The survey fragment receives the same Parse object with isBeacon set to false.
            bundle.putParcelable("parseObject", parseObject);
            bundle.putBoolean("isBeacon", false);
            String messageType = parseObject.getString("messageType");
            if (messageType != null)
            {
                // A messageType of "1", "2" or "3" puts SurveySliderFragment, SurveyToggleFragment
                // or SurveyTextareaFragment into the surveyFragment container; any other value, or
                // null, shows no survey.
                switch (messageType)
                {
                    case "1":
                        fragment = new SurveySliderFragment();
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.surveyFragment, fragment).commit();
                        break;

                    case "2":
                        fragment = new SurveyToggleFragment();
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.surveyFragment, fragment).commit();
                        break;

                    case "3":
                        fragment = new SurveyTextareaFragment();
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.surveyFragment, fragment).commit();
                        break;

                    default:
                        break;
                }
            }

            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, parseObject.getObjectId());
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, parseObject.getString("tekst"));
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, parseObject.getString("kategori_navn"));
            // Logs a VIEW_ITEM event with the object id, its text and its category name.
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundleAnalytics);
        }
        else
        {
            Toast.makeText(DetailsActivityBase.this, R.string.error, Toast.LENGTH_SHORT).show();
            // Reached when no object could be obtained; a Crashlytics custom key records the case
            // before the screen closes.
            FirebaseCrashlytics.getInstance().setCustomKey("parseObject", "parseObject is null");
            finish();
        }
    }

    /**
     * Sends two independent background queries, one counting all likes on this object and one
     * looking for this device's like to tint the icon. It relies on parseObject being non-null,
     * which holds because it is only called from init's non-null branch and the like callbacks set
     * up there.
     */
    private void refreshLikes()
    {
        if (mLikes != null)
        {
            ParseQuery<ParseObject> queryLike = ParseQuery.getQuery("Like");
            // Raises the query's default result limit so larger counts are not cut off; with 10000
            // or more likes the count still shows 10000.
            queryLike.setLimit(10000);
            queryLike.whereEqualTo("reportId", parseObject.getObjectId());
            queryLike.findInBackground((list, e) ->
            {
                if (e == null)
                {
                    // The shown number is the size of the returned list, for example "3" for three
                    // Like rows.
                    mLikes.setText(String.format("%s", list.size()));
                }
                else
                {
                    // On failure the previous count stays on screen and the error is only logged.
                    Log.d("Like", "Error: " + e.getMessage());
                }
            });
        }

        if (mLikesIcon != null)
        {
            ParseQuery<ParseObject> queryOwnLike = ParseQuery.getQuery("Like");
            queryOwnLike.whereEqualTo("reportId", parseObject.getObjectId());
            queryOwnLike.whereEqualTo("installationObjectId", mInstallationId);
            queryOwnLike.getFirstInBackground((object, e) ->
            {
                if (object != null)
                {
                    // A like from this device tints the icon with the like colour; no match, or a
                    // failed query, removes the tint.
                    mLikesIcon.setColorFilter(ContextCompat.getColor(DetailsActivityBase.this, R.color.like));
                }
                else
                {
                    mLikesIcon.setColorFilter(null);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up finishes the screen with the reverse shared-element transition.
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;

            case R.id.action_share:
                // Starts the plain-text share intent with an empty options bundle.
                ContextCompat.startActivity(this, createShareIntent(), new Bundle());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item menu supplies the share action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Intent createShareIntent()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is the shareText string with two arguments: the plain long description
        // and the app name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText, parseObject.getString("langBeskrivelse"), this.getResources().getString(R.string.app_name)));

        return shareIntent;
    }

    /**
     * Has the View parameter of a click handler. It opens the news list for this object's category
     * channel and does nothing if no object was loaded.
     */
    public void moreNews(View v)
    {
        if (parseObject != null)
        {
            Intent i = new Intent(this, CategoryNewsActivity.class);
            i.putExtra("category", this.parseObject.getString("kategori_channel"));
            i.putExtra("categoryName", this.parseObject.getString("kategori_navn"));
            // Brings an existing CategoryNewsActivity forward instead of stacking a new copy on
            // top.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", this.parseObject.getString("kategori_navn"));
            bundle.putString("FROM", "News view");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Logs which category was opened and that the request came from the news view.
            firebaseAnalytics.logEvent("MORE_NEWS_IN_CATEGORY", bundle);

            ContextCompat.startActivity(this, i, null);
        }
    }
}
