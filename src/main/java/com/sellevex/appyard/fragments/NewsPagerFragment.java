/*
 * Builds the news tab from a ViewPager, whose pages come from NewsFragmentPagerAdapter, and a
 * TabLayout linked to it. It also handles the PERMISSION_NOTIFICATION event by requesting the
 * notification permission when it is still missing. Events arrive only while the fragment is
 * started.
 */
package com.sellevex.appyard.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sellevex.appyard.MessageEvent;
import com.sellevex.appyard.adapters.NewsFragmentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import no.appyard.kristiansand.R;

/**
 * The news tab: one NewsFragment page for each title in R.array.tabList, with the tabs above.
 */
public class NewsPagerFragment extends Fragment
{
    /**
     * This request code is sent with the permission request so that the result can be matched to
     * it.
     */
    protected static final int PERMISSION_REQUEST = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_news_pager, container, false);

        ViewPager viewPager = rootView.findViewById(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new NewsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // setupWithViewPager takes the tab titles from the adapter and keeps the tabs and pages in
        // step.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    /**
     * NewsActivityBase posts PERMISSION_NOTIFICATION on every resume. From Android 13 on, push
     * notifications show only once the user has allowed them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event)
    {
        // All three conditions must hold: the event type, API 33 or higher, where this permission
        // exists, and the permission not yet granted. Because the event arrives on every resume,
        // the request is made again on each resume until the permission is granted.
        if (event.type == MessageEvent.TYPES.PERMISSION_NOTIFICATION
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration lasts only from start to stop, so a fragment that is not visible does not
        // request the permission.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
