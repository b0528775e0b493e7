/*
 * Shows one category's news by putting a NewsFragment into the shared fragment layout and building
 * it from the current intent's extras. It does so both when the screen is created and whenever a
 * new intent arrives. showCategory is the only place that reads the extras, so onNewIntent has to
 * call setIntent first, or the old category would be shown again.
 */
package com.sellevex.appyard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sellevex.appyard.fragments.NewsFragment;

import no.appyard.kristiansand.R;

/**
 * The news of one category: the "category" extra is its channel, "categoryName" its title.
 */
abstract class CategoryNewsActivityBase extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showCategory();
    }

    /**
     * Started again with FLAG_ACTIVITY_REORDER_TO_FRONT, possibly for another category.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        showCategory();
    }

    /**
     * This runs on every create and on every new intent, and it always builds a fresh
     * NewsFragment. The category string is passed on unchanged. A missing extra gives a null
     * category, and NewsFragment then falls back to its position branch.
     */
    protected void showCategory()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(getIntent().getStringExtra("categoryName"));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Bundle bundle = new Bundle();
        bundle.putString("category", getIntent().getStringExtra("category"));
        Fragment fragment = new NewsFragment();
        fragment.setArguments(bundle);
        // The fragment is swapped with replace rather than add, so a second category replaces the
        // first list instead of stacking on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow closes the screen instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
