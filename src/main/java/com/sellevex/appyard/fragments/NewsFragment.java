/*
 * Loads Melding objects through a query chosen by the fragment's arguments, then loads the Like
 * objects for the returned ids, and hands both lists to NewsAdapter in one call. Refresh drives
 * the swipe indicator: it turns it on before the first query and off either on a news error or
 * after the like query answers. The fragment listens on EventBus only between onStart and onStop,
 * so a REFRESH posted while it is stopped is not received.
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
import com.sellevex.appyard.MessageEvent;
import com.sellevex.appyard.RefreshLayout;
import com.sellevex.appyard.adapters.NewsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.appyard.kristiansand.R;

/**
 * A list of "Melding" objects, newest first, with their likes. The "category" argument limits it
 * to one channel; otherwise "position" 0 is the feed (the installation's channels and the global
 * favourites) and any other position all news.
 */
public class NewsFragment extends Fragment
{
    protected NewsAdapter mNewsAdapter;
    /**
     * This must be assigned before Refresh first runs, because Refresh touches it immediately;
     * onCreateView sets it just before that first call.
     */
    protected RefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        RecyclerView newsList = rootView.findViewById(R.id.list);
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNewsAdapter = new NewsAdapter(getActivity());
        newsList.setAdapter(mNewsAdapter);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull gesture and the initial load both go through Refresh, so every pull repeats the
        // full two-step fetch.
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);

        Refresh();

        return rootView;
    }

    protected ParseQuery<ParseObject> MakeQuery()
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Melding");
        // The category argument wins over position, so a category screen never reaches the feed
        // branch or the all-news branch.
        String category = getArguments().getString("category");
        if (category != null)
        {
            query.whereEqualTo("kategori_channel", category);
        }
        else if (getArguments().getInt("position") == 0)
        {
            // Global favourites are matched on the server through a subquery: a Melding qualifies
            // when its kategori_channel equals the channel_navn of any Kategori with
            // globalFavoritt set to true. For example, if the user follows sport and kommune is a
            // global favourite, the feed holds sport and kommune news but not kultur.
            ParseQuery<ParseObject> globalFavourites = ParseQuery.getQuery("Kategori");
            globalFavourites.whereEqualTo("globalFavoritt", true);
            query = ParseQuery.or(Arrays.asList(
                    ParseQuery.getQuery("Melding").whereContainedIn("kategori_channel", ParseInstallation.getCurrentInstallation().getList("channels")),
                    ParseQuery.getQuery("Melding").whereMatchesKeyInQuery("kategori_channel", "channel_navn", globalFavourites)));
        }
        // The sort is set after the branch, so it applies to whichever query was built, including
        // the or-query.
        query.orderByDescending("publishedAt");
        return query;
    }

    /**
     * Fetches the news, then the likes of those news, and hands both to the adapter.
     */
    protected void Refresh()
    {
        mSwipeRefreshLayout.setRefreshing(true);
        MakeQuery().findInBackground((news, e) -> {
            if (e != null)
            {
                Log.d("Melding", "Error: " + e.getMessage());
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            // The like query filters on these ids, so the likes fetched are only those of the news
            // just loaded.
            List<String> ids = new ArrayList<>();
            for (ParseObject item : news)
                ids.add(item.getObjectId());
            ParseQuery<ParseObject> likeQuery = ParseQuery.getQuery("Like");
            // The limit is raised far above the Parse default, so the likes for a long list are
            // fetched in one page.
            likeQuery.setLimit(10000);
            likeQuery.whereContainedIn("reportId", ids);
            likeQuery.findInBackground((likes, likeError) -> {
                // The adapter gets news and likes together, only after both queries have answered,
                // and then the spinner stops.
                mNewsAdapter.addData(news, likes);
                mSwipeRefreshLayout.setRefreshing(false);
            });
        });
    }

    /**
     * REFRESH is posted when the user comes back from choosing categories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event)
    {
        if (event.type == MessageEvent.TYPES.REFRESH)
            Refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop limits REFRESH handling to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
