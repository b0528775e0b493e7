/*
 * Shows one category that arrives as a ParseObject intent extra. onCreate postpones the
 * shared-element enter transition and fills the toolbar and text views, then resumes the
 * transition once the thumbnail has loaded, has failed, or turns out to be absent. The favourite
 * switch edits the current installation's "channels" list and saves it in the background.
 * newsInCategory opens CategoryNewsActivity for the same channel. If the extra is missing, the
 * activity shows an error toast and finishes.
 */
package com.sellevex.appyard.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.Arrays;
import java.util.List;

import no.appyard.kristiansand.R;

/**
 * A  {@link AppCompatActivity} that displays category images, a favourite switch
 * as well as some information about that category
 * It also allows for getting "More news in category" as a button
 */
abstract class CategoryActivityBase extends AppCompatActivity
{
    /**
     * Set from the launching intent in onCreate. The switch listener and newsInCategory read it
     * later and assume it is non-null.
     */
    protected ParseObject parseObject;
    /**
     * The current installation; its "channels" list holds the channel names the user is subscribed
     * to.
     */
    protected ParseInstallation installation;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The screen stays frozen until supportStartPostponedEnterTransition is called, so when
        // the category is present every branch below calls it: the Glide listener, the
        // missing-thumbnail case and the missing-view case.
        supportPostponeEnterTransition();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        installation = ParseInstallation.getCurrentInstallation();
        Intent intent = getIntent();
        // Null when the extra is absent, which leads to the error branch at the end of onCreate.
        parseObject = intent.getParcelableExtra("parseObject");
        if(parseObject != null)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setTitle(parseObject.getString("navn"));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            TextView nameTV = findViewById(R.id.tekst);
            if (nameTV != null)
                nameTV.setText(parseObject.getString("navn"));
            TextView informationTV = findViewById(R.id.informasjon);
            if (informationTV != null)
            {
                String information = parseObject.getString("informasjon");
                // A missing or empty text hides the view entirely, so no blank gap is left in the
                // layout.
                if (information == null || information.equals(""))
                    informationTV.setVisibility(View.GONE);
                else
                {
                    informationTV.setVisibility(View.VISIBLE);
                    informationTV.setText(information);
                }
                LinkifyCompat.addLinks(informationTV, Linkify.ALL); //Will automatically make email, web, phone and map address links clickable
            }

            ImageView thumbView = findViewById(R.id.thumb);
            if (thumbView != null)
            {
                //Load the image using events, that way we can postpone the transition correctly
                //Only cross-fade the new image below Lollipop MR1
                String thumbnail = intent.getStringExtra("thumb");
                if (thumbnail != null)
                {
                    thumbView.setVisibility(View.VISIBLE);
                    DrawableTransitionOptions dontTransition = new DrawableTransitionOptions();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        dontTransition.crossFade();
                    else
                        dontTransition.dontTransition();

                    // DiskCacheStrategy.ALL caches both the downloaded data and the decoded image,
                    // so a later visit can skip the network.
                    Glide.with(this)
                            .load(thumbnail)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<Drawable>()
                            {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                {
                                    supportStartPostponedEnterTransition();
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    supportStartPostponedEnterTransition();
                                    // Returning false lets Glide still set the drawable into
                                    // thumbView itself.
                                    return false;
                                }
                            })
                            .transition(dontTransition)
                            .into(thumbView);
                }
                else
                {
                    thumbView.setVisibility(View.GONE);
                    supportStartPostponedEnterTransition();
                }
            }
            else
            {
                supportStartPostponedEnterTransition();
            }

            SwitchCompat button = findViewById(R.id.favouriteButton);
            if(button != null)
            {
                button.setOnCheckedChangeListener((buttonView, isChecked) ->
                {
                    // The list is edited in place and then written back to the installation as a
                    // whole.
                    List<String> channelList = installation.getList("channels");

                    if (isChecked)
                    {
                        // The contains check prevents duplicates; if the name is already in the
                        // list, nothing is added. Global favourites are never added, even when the
                        // switch turns on.
                        if (!channelList.contains(parseObject.getString("channel_navn")) && !parseObject.getBoolean("globalFavoritt"))
                            channelList.add(parseObject.getString("channel_navn"));
                    }
                    else
                        channelList.remove(parseObject.getString("channel_navn"));

                    channelList.removeAll(Arrays.asList("", null)); // Remove blank channel names before saving

                    installation.put("channels", channelList);
                    // Saves asynchronously; the result is not checked here.
                    installation.saveInBackground();
                });

                // The listener is attached before this, so if the switch starts unchecked,
                // setChecked(true) fires it. The listener adds nothing new, but it still strips
                // blanks and saves the list again.
                if (installation.getList("channels").contains(parseObject.getString("channel_navn")))
                    button.setChecked(true);
                if (parseObject.getBoolean("globalFavoritt"))
                {
                    // Disabled and forced on, so the user cannot unsubscribe from a global
                    // favourite here. Setting it checked can fire the listener, which skips adding
                    // the channel but still saves.
                    button.setEnabled(false);
                    button.setChecked(true);
                    button.setText(getString(R.string.globalFavourite));
                }
            }
            Bundle bundleAnalytics = new Bundle();
            // Logs the view under the category's object id and name so views can be counted per
            // category.
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, parseObject.getObjectId());
            bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, parseObject.getString("navn"));
            bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Category");
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundleAnalytics);
        }
        else
        {
            // With no category to show, the error toast is shown, a custom key is attached to any
            // crash report, and the activity closes.
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().setCustomKey("parseObject", "parseObject is null");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // Up navigation plays the reverse shared-element transition and finishes, instead of
            // starting a parent activity.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can be used as a click handler. It passes the channel name and the
     * display name to CategoryNewsActivity as the extras "category" and "categoryName".
     */
    public void newsInCategory(View view)
    {
        Intent intent = new Intent(this, CategoryNewsActivity.class);
        intent.putExtra("category", parseObject.getString("channel_navn"));
        intent.putExtra("categoryName", parseObject.getString("navn"));
        // If a CategoryNewsActivity is already in the task, this flag brings it to the front
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY", parseObject.getString("navn"));
        bundle.putString("FROM", "Category view");
        FirebaseAnalytics.getInstance(this).logEvent("MORE_NEWS_IN_CATEGORY", bundle);

        ContextCompat.startActivity(this, intent, null);
    }
}
