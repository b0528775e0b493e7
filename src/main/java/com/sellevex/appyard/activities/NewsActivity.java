/*
 * Overrides getFragment to turn a navigation menu item into a new fragment. Both category items
 * use CategoriesFragment and differ only in the showOnlyFavourites argument, self-service gets
 * SurveyGridFragment, and any other item falls back to NewsPagerFragment.
 */
package com.sellevex.appyard.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.sellevex.appyard.fragments.CategoriesFragment;
import com.sellevex.appyard.fragments.NewsPagerFragment;
import com.sellevex.appyard.fragments.SurveyGridFragment;

import no.appyard.kristiansand.R;

public class NewsActivity extends NewsActivityBase
{
    @Override
    protected Fragment getFragment(MenuItem item)
    {
        Fragment fragment = null;
        // The same bundle is attached in every case; for the survey grid and the news pager it
        // stays empty.
        Bundle bundle = new Bundle();
        Class fragmentClass;

        switch (item.getItemId())
        {
            case R.id.nav_categories:
                fragmentClass = CategoriesFragment.class;
                bundle.putBoolean("showOnlyFavourites", false);
                break;

            case R.id.nav_favourites:
                fragmentClass = CategoriesFragment.class;
                bundle.putBoolean("showOnlyFavourites", true);
                break;

            case R.id.nav_selfservice:
                fragmentClass = SurveyGridFragment.class;
                break;
            default:
                fragmentClass = NewsPagerFragment.class;
        }

        try
        {
            // Creates the fragment through its no-argument constructor; if that throws, the stack
            // trace is printed and null is returned.
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return fragment;
    }
}
