/*
 * Fills a grid with survey entries from Parse, each shown with an image and a name and opening a
 * target when tapped. addData swaps in a new list and redraws; a null or empty list is shown as a
 * single placeholder cell. A tap opens, in order of preference, an installed app, its store page,
 * or a web URL, either in the browser or in WebViewActivity.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sellevex.appyard.activities.WebViewActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

import no.appyard.kristiansand.R;

abstract class SurveyGridAdapterBase extends BaseAdapter {

  protected List<ParseObject> listObjects;
  protected final Activity context;

  public SurveyGridAdapterBase(Activity context) {
    this.context = context;
  }

  public void addData(List<ParseObject> listObjects) {
    this.listObjects = listObjects;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // null or empty gives 1 cell for the placeholder; 4 entries give 4 cells.
    return listObjects != null && listObjects.size() > 0 ? listObjects.size() : 1;
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Matches the single cell counted by getCount for a missing or empty list.
    if (listObjects == null || listObjects.size() == 0) {
      return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_view, viewGroup, false);
    }
    final ParseObject obj = listObjects.get(i);
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_grid_item, viewGroup, false);
    ImageView imageView = v.findViewById(R.id.surveyImage);
    TextView titleView = v.findViewById(R.id.surveyTitle);
    ParseFile thumb = obj.getParseFile("thumb");
    ParseFile image = obj.getParseFile("image");
    // The thumb file is preferred over the full image; with neither, the image view is made
    // INVISIBLE, so the cell keeps its size.
    if (thumb != null) {
      imageView.setVisibility(View.VISIBLE);
      Glide.with(context)
        .load(thumb.getUrl())
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(imageView);
    } else if (image != null) {
      imageView.setVisibility(View.VISIBLE);
      Glide.with(context).load(image.getUrl()).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    } else {
      imageView.setVisibility(View.INVISIBLE);
    }
    titleView.setText(obj.getString("name"));
    v.setOnClickListener(clicked -> {
      Intent intent;
      // androidAppUrl holds a package name and takes precedence over url; with neither set the tap
      // does nothing.
      String androidAppUrl = obj.getString("androidAppUrl");
      String url = obj.getString("url");
      if (androidAppUrl != null && !androidAppUrl.isEmpty()) {
        Intent intentInstalled = context.getPackageManager().getLaunchIntentForPackage(androidAppUrl);
        // A null launch intent means the package is not installed, so the store page for that id
        // is opened instead.
        if (intentInstalled == null) {
          try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + androidAppUrl));
            ContextCompat.startActivity(context, intent, new Bundle());
          } catch (ActivityNotFoundException e) {
            intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + androidAppUrl));
            ContextCompat.startActivity(context, intent, new Bundle());
          }
        } else {
          ContextCompat.startActivity(context, intentInstalled, new Bundle());
        }
      } else if (url != null && !url.isEmpty()) {
        // openBrowser sends the trimmed URL to whatever app handles it; otherwise the page opens
        // inside WebViewActivity, titled with the survey name.
        if (obj.getBoolean("openBrowser")) {
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
          ContextCompat.startActivity(context, intent, new Bundle());
        } else {
          intent = new Intent(this.context, WebViewActivity.class);
          intent.putExtra("url", url.trim());
          intent.putExtra("title", titleView.getText());
          // Brings an existing WebViewActivity to the front instead of stacking a new one.
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          ContextCompat.startActivity(context, intent, new Bundle());
        }
      }
    });
    return v;
  }
}
