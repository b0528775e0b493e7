package com.sellevex.appyard.fragments;

import android.os.Bundle;
import android.view.View;

/**
 * The self-service tab: the surveys of SurveyGridFragmentBase, and system back returns to news.
 */
public class SurveyGridFragment extends SurveyGridFragmentBase
{
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackToNewsCallback());
    }
}
