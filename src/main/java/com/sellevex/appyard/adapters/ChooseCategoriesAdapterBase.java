/*
 * Shows the Parse category objects handed to addData and ties each row to the shared
 * ParseInstallation's "channels" list. Binding reads that list to show or hide each row's check. A
 * click edits the same list, puts it back on the installation and saves it in the background, so
 * every row reads the one installation object. Until a non-empty list arrives, a single bound
 * empty row shows a string resource in place of categories.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.Arrays;
import java.util.List;

import no.appyard.kristiansand.R;

/* The ChooseCategoriesAdapter class lists categories with a check beside each subscribed
channel; tapping a category toggles the installation's subscription to its channel. */
abstract class ChooseCategoriesAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected List<ParseObject> listObjects;
	protected final Activity context;
	/**
	 * Shared by every ViewHolder; its "channels" list is both read when binding and changed on
	 * click.
	 */
	protected final ParseInstallation installation;

	public ChooseCategoriesAdapterBase(final Activity activity, ParseInstallation inst) {
		context = activity;
		installation = inst;
	}

	/**
	 * Replaces the held list with the caller's list itself and redraws every row.
	 */
	public void addData(List<ParseObject> items) {
		listObjects = items;
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mCategoryName;
		public ImageView mThumb, mCheck;
		public ParseObject mItem;

		public ViewHolder(View view, final ParseInstallation installation) {
			super(view);
			mThumb = view.findViewById(R.id.thumb);
			mCheck = view.findViewById(R.id.check);
			mCategoryName = view.findViewById(R.id.category);
			// The check is flipped directly on click rather than by rebinding the row.
			view.setOnClickListener((v) -> {
				List<String> channels = installation.getList("channels");
				// Toggles on the category's channel_navn: remove if present, add if absent; remove
				// drops only the first match. Example: channels ["a","b"] and a tap on channel "b"
				// give ["a"] and a hidden check.
				if (channels.contains(mItem.getString("channel_navn"))) {
					channels.remove(mItem.getString("channel_navn"));
					mCheck.setVisibility(View.INVISIBLE);
				} else {
					channels.add(mItem.getString("channel_navn"));
					mCheck.setVisibility(View.VISIBLE);
				}
				// A category without channel_navn adds null above; this strips it and any empty
				// string, so neither is stored.
				channels.removeAll(Arrays.asList("", null)); // clean up
				installation.put("channels", channels);
				// The check changes at once; the save runs asynchronously and nothing here waits
				// for its result.
				installation.saveInBackground();
			});
		}
	}

	/**
	 * View type 10 comes from getItemViewType for a null or empty list and inflates the empty_view
	 * layout.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 10 is the empty view:
		if (viewType == 10) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
			return new EmptyViewHolder(view);
		}
		View view = LayoutInflater
			.from(parent.getContext())
			.inflate(R.layout.choose_categories_item, parent, false);
		return new ViewHolder(view, installation);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder) {
			final ParseObject currentObject = listObjects.get(position);
			ParseFile parseFile = currentObject.getParseFile("thumb");
			if (parseFile != null) {
				((ViewHolder) holder).mThumb.setVisibility(View.VISIBLE);
				Glide.with(context)
					.load(parseFile.getUrl())
					.fitCenter()
					// Cache both the original and resized image:
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transition(new DrawableTransitionOptions().crossFade())
					.into(((ViewHolder) holder).mThumb);
			} else {
				((ViewHolder) holder).mThumb.setVisibility(View.INVISIBLE);
			}
			// Show check beside channel if subscribed:
			List<String> channels = installation.getList("channels");
			// Compares the category's channel_navn with the installation's current channels, so a
			// rebound row reflects toggles made earlier.
			if (channels.contains(currentObject.getString("channel_navn"))) {
				((ViewHolder) holder).mCheck.setVisibility(View.VISIBLE);
			} else {
				((ViewHolder) holder).mCheck.setVisibility(View.INVISIBLE);
			}
			((ViewHolder) holder).mCategoryName.setText(currentObject.getString("navn"));
			((ViewHolder) holder).mItem = currentObject;
		}
		// Unlike CategoryAdapterBase, the empty row is bound here: its nonefound text is set to a
		// string resource.
		if (holder instanceof EmptyViewHolder) {
			((EmptyViewHolder) holder).mText.setText(R.string.henterKategorier);
		}
	}

	@Override
	public int getItemCount() {
		// Example: a null or empty list gives 1 row (the empty view), and 4 categories give 4.
		return (null != listObjects && listObjects.size() > 0) ? listObjects.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The null check is needed because getItemCount returns 1 even before addData, so this is
		// called with a null list.
		if (null == listObjects || listObjects.size() == 0) {
			return 10;
		}
		return super.getItemViewType(position);
	}

	/**
	 * Looks up the nonefound text view once so onBindViewHolder can set its text.
	 */
	public class EmptyViewHolder extends RecyclerView.ViewHolder {
		public TextView mText;
		public EmptyViewHolder(View view) {
			super(view);
			mText = view.findViewById(R.id.nonefound);
		}
	}
}
