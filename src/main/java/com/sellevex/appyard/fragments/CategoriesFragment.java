/*
 * Fills a CategoryAdapter from one background Parse query over Kategori, and the list stays empty
 * until the results arrive. The shape of the query depends on the showOnlyFavourites argument, and
 * the filter and sort are added after that choice. The back callback is tied to the view's
 * lifecycle.
 */
package com.sellevex.appyard.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sellevex.appyard.adapters.CategoryAdapter;

import java.util.Arrays;

import no.appyard.kristiansand.R;

/**
 * Active categories by name. With "showOnlyFavourites" only those whose channel the installation
 * has, and the global favourites.
 */
public class CategoriesFragment extends Fragment
{
    protected CategoryAdapter mCategoryAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        RecyclerView categoryList = (RecyclerView) inflater.inflate(R.layout.fragment_categories, container, false);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCategoryAdapter = new CategoryAdapter(getActivity());
        categoryList.setAdapter(mCategoryAdapter);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Kategori");
        // Arguments must be set when the fragment is created, because getArguments() is
        // dereferenced here without a check.
        if (getArguments().getBoolean("showOnlyFavourites"))
        {
            // The or-query replaces the plain one, so the aktiv filter and the name order below
            // apply to the combined query. The channel list is read once, when the view is
            // created, so changes to what the user follows show only after the view is rebuilt.
            query = ParseQuery.or(Arrays.asList(
                    ParseQuery.getQuery("Kategori").whereContainedIn("channel_navn", ParseInstallation.getCurrentInstallation().getList("channels")),
                    ParseQuery.getQuery("Kategori").whereEqualTo("globalFavoritt", true)));
        }
        query.whereEqualTo("aktiv", true);
        query.orderByAscending("navn");
        // On error the adapter is left untouched, and the failure is only logged.
        query.findInBackground((categories, e) -> {
            if (e == null)
                mCategoryAdapter.addData(categories);
            else
                Log.d("Kategori", "Error: " + e.getMessage());
        });

        return categoryList;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The callback is bound to the view lifecycle owner, so it is removed along with the view
        // when another tab replaces this fragment.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackToNewsCallback());
    }
}
