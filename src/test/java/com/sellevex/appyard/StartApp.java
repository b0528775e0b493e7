package com.sellevex.appyard;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sellevex.appyard.activities.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import no.appyard.kristiansand.R;

/**
 * The start command (start.sh), not a test: Robolectric creates the Application and the launcher
 * activity from the manifest, as Android does, and this prints what the first screen shows once
 * the Parse server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        NewsActivity activity = BackendTest.launch(null);
        List<RecyclerView> pages = BackendTest.newsPages(activity);

        System.out.println("Toolbar: " + BackendTest.title(activity));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++)
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
            for (View row : BackendTest.rows(pages.get(i)))
                System.out.println("  " + text(row, R.id.nonefound) + text(row, R.id.category) + text(row, R.id.text)
                        + text(row, R.id.publisert) + text(row, R.id.likes));
        }
    }

    private static String text(View row, int id)
    {
        TextView view = row.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText() + " | ";
    }
}
