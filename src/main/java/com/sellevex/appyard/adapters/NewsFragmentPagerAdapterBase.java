package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sellevex.appyard.fragments.NewsFragment;

import no.appyard.kristiansand.R;

/*

 PagerAdapter: supplies one NewsFragment per tab.

*/

abstract class NewsFragmentPagerAdapterBase extends FragmentPagerAdapter {

  /**
   * Loaded from R.array.tabList. Its length is the page count, and the index is the page position.
   */
  protected String[] tabTitles;

  public NewsFragmentPagerAdapterBase(FragmentManager fragmentManager, Activity activity) {
    // Only the visible page's fragment is resumed.
    super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    tabTitles = activity.getResources().getStringArray(R.array.tabList);
  }

  // one page per tab title
  @Override
  public int getCount() {
    return tabTitles.length;
  }

  // Returns the fragment to display for that page
  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;

    try {
      // Each page gets a new NewsFragment with its index as "position". On failure the trace is
      // printed and null is returned.
      fragment = NewsFragment.class.newInstance();

      Bundle bundle = new Bundle();
      bundle.putInt("position", position);

      fragment.setArguments(bundle);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fragment;
  }

  // Returns the page title for the top indicator
  @Override
  public CharSequence getPageTitle(int position) {
    return tabTitles[position];
  }
}
