/*
 * Loads the surveys marked active from the Parse "Survey" class, sorted by name, and shows them in
 * a grid with pull-to-refresh. onCreateView builds the query, hooks the adapter to the grid and
 * the refresh gesture to Refresh, then loads once and logs a list-view event to Firebase
 * Analytics. Refresh runs the shared query in the background and passes the result to the adapter,
 * choosing the column count from the size of the result.
 */
package com.sellevex.appyard.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sellevex.appyard.RefreshLayout;
import com.sellevex.appyard.adapters.SurveyGridAdapter;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import no.appyard.kristiansand.R;

/**
 * Et fragment for å vise aktive undersøkelser i et rutenett
 */

abstract class SurveyGridFragmentBase extends Fragment
{
    protected SurveyGridAdapter mSurveyAdapter;
    protected GridView mSurveyGrid;
    /**
     * Built once in onCreateView and reused by every Refresh, so each reload uses the same filter
     * and the same order.
     */
    protected ParseQuery<ParseObject> mQuery;
    protected RefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_survey_grid, container, false);

        // Oppgi spørringen og datakilden
        mQuery = ParseQuery.getQuery("Survey");
        mQuery.orderByAscending("name");

        mQuery.whereEqualTo("active", true);

        mSurveyAdapter = new SurveyGridAdapter(getActivity());

        mSurveyGrid = rootView.findViewById(R.id.survey_grid);

        // Koble adapteret til nettet for å vise undersøkelsene
        mSurveyGrid.setAdapter(mSurveyAdapter);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.primary), ContextCompat.getColor(getActivity(), R.color.primaryDark), ContextCompat.getColor(getActivity(), R.color.accent));
        // The refresh layout must be assigned before Refresh runs below, because Refresh calls
        // setRefreshing on it right away.
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);

        Refresh();

        setHasOptionsMenu(true);

        // Begivenhet for Firebase Analytics
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Surveys");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);

        return rootView;
    }

    /**
     * Clears the items already placed in the menu before calling the superclass, so entries added
     * earlier by the host are not shown on this screen.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Fjern alle menyvalg
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void Refresh()
    {
        // Vis en snurrende statuslinje som markerer at vi jobber
        mSwipeRefreshLayout.setRefreshing(true);

        try
        {
            // Kopier data fra nettet til datakilden og bind til visningen
            mQuery.findInBackground((list, e) -> {
                if(e == null)
                {
                    // At least one survey gives two columns, and an empty result gets one column;
                    // for example, 0 surveys gives 1 column.
                    if(list.size() > 0)
                    {
                        mSurveyGrid.setNumColumns(2);
                    }
                    else
                    {
                        mSurveyGrid.setNumColumns(1);
                    }

                    mSurveyAdapter.addData(list);
                }
                else
                {
                    Log.d("Melding", "Error: " + e.getMessage());
                }

                // Runs after both success and error, so the spinner stops whenever the callback is
                // reached.
                mSwipeRefreshLayout.setRefreshing(false);
            });
        }
        catch (RuntimeException e) {}
    }
}
