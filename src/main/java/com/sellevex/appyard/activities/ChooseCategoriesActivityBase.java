/*
 * Lists active, non-global categories so the user can pick favourites. onCreate connects a
 * vertical RecyclerView to a ChooseCategoriesAdapter built with the current installation. It then
 * calls MakeQuery before Refresh, because Refresh runs the mQuery that MakeQuery builds. Refresh
 * fetches in the background, hands the results to the adapter and hides the progress bar. If the
 * result is empty, the screen closes.
 */
package com.sellevex.appyard.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevex.appyard.adapters.ChooseCategoriesAdapter;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import no.appyard.kristiansand.R;

abstract class ChooseCategoriesActivityBase extends AppCompatActivity
{
    protected MaterialProgressBar progressBar;

    protected ParseQuery<ParseObject> mQuery;
    /**
     * Created in onCreate before any fetch, so the Refresh callback always has an adapter to fill.
     */
    protected ChooseCategoriesAdapter mCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.chooseProgress);
        progressBar.setVisibility(View.VISIBLE); //Initially only shown until first data is loaded
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.chooseCategories);
            // Up navigation is turned off; the screen is left through the "finished" menu action
            // or the system back action.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        RecyclerView mCategoryList = findViewById(R.id.choose_categories_list);
        mCategoryList.setNestedScrollingEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL); //A list, no columns
        mCategoryList.setLayoutManager(manager);
        mCategoryAdapter = new ChooseCategoriesAdapter(this, ParseInstallation.getCurrentInstallation());

        mCategoryList.setAdapter(mCategoryAdapter);

        MakeQuery();
        Refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_categories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_finished)
        {
            // The "finished" action only closes the screen, playing its exit transition.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void MakeQuery()
    {
        try
        {
            // Targets the "Kategori" class. The filters below narrow it to rows where "aktiv" is
            // true.
            mQuery = ParseQuery.getQuery("Kategori");
            mQuery.whereEqualTo("aktiv", true);
            mQuery.whereEqualTo("globalFavoritt", false); //Global favourites can't be chosen
            mQuery.addAscendingOrder("navn"); //Ascending alphabetical order by name
        }
        catch (RuntimeException e)
        {
            // If building the query throws, mQuery may stay null. Refresh then throws when it
            // calls it, and its own catch logs the error and hides the progress bar.
            Log.d("Melding", "Error: " + e.getMessage());
        }
    }

    protected void Refresh()
    {
        try
        {
        progressBar.setVisibility(View.VISIBLE);
        // The callback runs after the background fetch. The progress bar is hidden at its end
        // whether or not the fetch succeeded.
        mQuery.findInBackground((objects, e) ->
        {
            if (e == null)
            {
                // With no categories to choose from, there is nothing to show, so the screen
                // closes itself.
                if (objects != null && objects.size() != 0)
                {
                    mCategoryAdapter.addData(objects);
                }
                else
                    supportFinishAfterTransition();
            }
            else
            {
                // Errors are only logged; the list keeps whatever it already showed.
                Log.d("Melding", "Error: " + e.getMessage());
            }
            progressBar.setVisibility(View.INVISIBLE);
        });
        }
        catch (RuntimeException e)
        {
            Log.d("Melding", "Error: " + e.getMessage());
            // The fetch never started, so no callback will hide the bar; it is hidden here
            // instead.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
