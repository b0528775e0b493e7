/*
 * Feeds a RecyclerView from a list of Parse category objects handed in by addData.
 * onBindViewHolder loads each thumbnail with Glide and stores the bound object and thumbnail URL
 * in the holder. The holder's click listener reads those two fields later to start
 * CategoryActivity, using a scene transition that shares whichever of the thumbnail, system bars,
 * toolbar and app bar are present. Before addData is called there are no rows; an empty list gives
 * one empty-view row.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sellevex.appyard.activities.CategoryActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import no.appyard.kristiansand.R;

/* The CategoryAdapter class lists categories; tapping one opens it in CategoryActivity. */
abstract class CategoryAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Stays null until addData runs, which getItemCount treats as zero rows.
	 */
	protected List<ParseObject> listObjects;
	protected final Activity context;

	public CategoryAdapterBase(final Activity activity) {
		context = activity;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and redraws every row.
	 */
	public void addData(List<ParseObject> newsMessages) {
		listObjects = newsMessages;
		notifyDataSetChanged();
	}

	/**
	 * The click listener reads mItem and mThumbUrl at click time, so it acts on whatever row was
	 * bound last to this recycled holder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mCategoryName;
		public ImageView mThumb;
		public ParseObject mItem;
		public String mThumbUrl;

		public ViewHolder(View view, final Activity activity) {
			super(view);
			mThumb = view.findViewById(R.id.thumb);
			mCategoryName = view.findViewById(R.id.category);
			mThumbUrl = null;

			view.setOnClickListener((v) -> {
				Intent intent = new Intent(activity, CategoryActivity.class);
				intent.putExtra("parseObject", mItem);
				intent.putExtra("thumb", mThumbUrl);
				// If a CategoryActivity is already in the task, it is brought forward instead of a
				// second one being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				List<Pair<View, String>> participants = new ArrayList<>();
				// The thumbnail is shared only when the bound row has an image; the target screen
				// needs a view with the same "thumb" transition name for it to animate.
				if (mThumbUrl != null) {
					participants.add(Pair.create(mThumb, "thumb"));
				}
				int currentApiVersion = Build.VERSION.SDK_INT;
				// The status and navigation bar backgrounds exist only on API 22 and up, and only
				// if the window draws them, so each is checked for null.
				if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					View statusBar = activity.findViewById(android.R.id.statusBarBackground);
					if (statusBar != null) {
						participants.add(Pair.create(statusBar, statusBar.getTransitionName()));
					}
					View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
					if (navigationBar != null) {
						participants.add(Pair.create(navigationBar, navigationBar.getTransitionName()));
					}
				}
				View toolbar = activity.findViewById(R.id.toolbar);
				if (toolbar != null) {
					participants.add(Pair.create(toolbar, "toolbar"));
				}
				View appbar = activity.findViewById(R.id.appbar);
				if (appbar != null) {
					participants.add(Pair.create(appbar, "appbar"));
				}

				// Below API 22 the bundle stays empty, so the activity starts without a
				// shared-element transition.
				Bundle bundle = new Bundle();
				if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					// makeSceneTransitionAnimation takes varargs pairs, so the list is turned into
					// an array first.
					Pair[] pairs = new Pair[participants.size()];
					pairs = participants.toArray(pairs);
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
					bundle = options.toBundle();
				}
				ContextCompat.startActivity(activity, intent, bundle);
			});
		}
	}

	/**
	 * View type 10 is returned only by getItemViewType for an empty list; it inflates empty_view,
	 * whose holder is never bound.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 10 is the empty view:
		if (viewType == 10) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
			return new EmptyViewHolder(v);
		}
		View v = LayoutInflater
			.from(parent.getContext())
			.inflate(R.layout.category_item, parent, false);
		return new ViewHolder(v, context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only real category rows are bound; the empty row is shown as inflated.
		if (holder instanceof ViewHolder) {
			final ParseObject currentObject = listObjects.get(position);
			ParseFile parseFile = currentObject.getParseFile("thumb");
			// With no thumbnail the image is hidden but keeps its space, and mThumbUrl is cleared
			// so a recycled holder neither shows nor shares an old image.
			if (parseFile != null) {
				((ViewHolder) holder).mThumb.setVisibility(View.VISIBLE);
				Glide.with(context)
					.load(parseFile.getUrl())
					.fitCenter()
					// Cache both the original and resized image:
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transition(new DrawableTransitionOptions().crossFade())
					.into(((ViewHolder) holder).mThumb);
				((ViewHolder) holder).mThumbUrl = parseFile.getUrl();
			} else {
				((ViewHolder) holder).mThumb.setVisibility(View.INVISIBLE);
				((ViewHolder) holder).mThumbUrl = null;
			}
			((ViewHolder) holder).mCategoryName.setText(currentObject.getString("navn"));
			((ViewHolder) holder).mItem = currentObject;
		}
	}

	@Override
	public int getItemCount() {
		// Example: null list gives 0 rows, an empty list gives 1 (the empty view), and 5
		// categories give 5.
		return (listObjects == null) ? 0 : (listObjects.size() > 0) ? listObjects.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only called when getItemCount is above zero, so the list is set here; an empty list
		// means the single row is the empty view.
		if (listObjects.size() == 0) {
			return 10;
		}
		return super.getItemViewType(position);
	}

	/**
	 * Holds the inflated empty_view layout without reading any of its views.
	 */
	public class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View view) {
			super(view);
		}
	}
}
