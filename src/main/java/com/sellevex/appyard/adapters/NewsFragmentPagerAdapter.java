/*
 * Concrete tab pager for the news screen; titles and pages come from NewsFragmentPagerAdapterBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class NewsFragmentPagerAdapter extends NewsFragmentPagerAdapterBase {
  public NewsFragmentPagerAdapter(FragmentManager fragmentManager, Activity context) {
    super(fragmentManager, context);
  }
}
