/*
 * Feeds a RecyclerView with news items from Parse: addData stores the item list and turns the
 * likes into a list of report ids, and onBindViewHolder fills each NewsAdapterViewHolder from one
 * item. An empty but non-null list is shown as one placeholder row, which getItemCount and
 * getItemViewType keep in step through view type 10. Rows slide up the first time they are bound
 * going down the list, and the animation is cleared when a row leaves the window.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sellevex.appyard.FuzzyTime;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import no.appyard.kristiansand.R;

abstract class NewsAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  protected List<ParseObject> listObjects;
  /**
   * Holds one reportId per like, so an id that appears three times means three likes on that item.
   */
  protected List<String> likesObjects;
  protected final FragmentActivity context;
  /**
   * Highest position animated so far; -1 means none yet, so position 0 animates on its first bind.
   */
  private int lastPosition = -1;

  /**
   * The activity must be a FragmentActivity or the cast throws ClassCastException; the same
   * activity is handed to every view holder for its click handling.
   */
  public NewsAdapterBase(Activity context) {
    this.context = (FragmentActivity) context;
  }

  /**
   * Replaces both lists and redraws everything. A null likes list still leaves an empty, non-null
   * likesObjects, so bound rows show 0 likes rather than keeping old text.
   */
  public void addData(List<ParseObject> listObjects, List<ParseObject> likes) {
    this.listObjects = listObjects;
    likesObjects = new ArrayList<>();
    if (likes != null) {
      for (ParseObject object: likes) {
        likesObjects.add(object.getString("reportId"));
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    if (viewType == 10) {
      // Type 10 is returned by getItemViewType only for an empty list.
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
      return new EmptyViewHolder(v);
    }
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
    return new NewsAdapterViewHolder(v, context);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // - get element from the dataset at this position
    // - replace the contents of the view with that element

    if (holder instanceof NewsAdapterViewHolder) {
      // Holders are recycled, so each optional part below is set in both branches; otherwise a row
      // would keep the thumbnail, offer line or date of the item it showed before.
      ParseObject obj = listObjects.get(position);
      ParseFile thumb = obj.getParseFile("thumb");
      if (thumb != null) {
        ((NewsAdapterViewHolder) holder).mThumb.setVisibility(View.VISIBLE);
        // The URL is also kept on the holder, where a click uses it to decide whether the
        // thumbnail joins the shared-element transition.
        Glide.with(context)
          .load(thumb.getUrl())
          .fitCenter()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .transition(DrawableTransitionOptions.withCrossFade())
          .into(((NewsAdapterViewHolder) holder).mThumb);
        ((NewsAdapterViewHolder) holder).mThumbUrl = thumb.getUrl();
      } else {
        ((NewsAdapterViewHolder) holder).mThumb.setVisibility(View.GONE);
        ((NewsAdapterViewHolder) holder).mThumbUrl = null;
      }
      ((NewsAdapterViewHolder) holder).mCategory.setText(obj.getString("kategori_navn"));
      ((NewsAdapterViewHolder) holder).mText.setText(obj.getString("tekst"));
      ((NewsAdapterViewHolder) holder).mItem = obj;
      if (obj.getBoolean("is_tilbud")) {
        ((NewsAdapterViewHolder) holder).mOfferLine.setVisibility(View.VISIBLE);
      } else {
        ((NewsAdapterViewHolder) holder).mOfferLine.setVisibility(View.GONE);
      }
      // add publishedAt
      Date publishedAt = obj.getDate("publishedAt");
      if (publishedAt != null) {
        // Now is read at bind time, so the relative text is only as fresh as the last bind; the
        // stored date is first converted into the device's time zone.
        LocalDateTime lastUpdateTime = LocalDateTime.now();
        LocalDateTime publishedTime =
            publishedAt.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        ((NewsAdapterViewHolder) holder).mPublishedAt.setVisibility(View.VISIBLE);
        ((NewsAdapterViewHolder) holder).mPublishedAtIcon.setVisibility(View.VISIBLE);
        ((NewsAdapterViewHolder) holder)
            .mPublishedAt.setText(FuzzyTime.getTimeFor(context, publishedTime, lastUpdateTime));
      } else {
        ((NewsAdapterViewHolder) holder).mPublishedAt.setVisibility(View.GONE);
        ((NewsAdapterViewHolder) holder).mPublishedAtIcon.setVisibility(View.GONE);
      }
      // add likes
      if (likesObjects != null) {
        String objectId = obj.getObjectId();
        // Counts matching report ids: with likes for reports a, b, a, the row for object a shows
        // 2.
        int howMany = Collections.frequency(likesObjects, objectId);
        ((NewsAdapterViewHolder) holder).mLikes.setText(String.format("%s", howMany));
      }
      setAnimation(((NewsAdapterViewHolder) holder).mContainer, position);
    }
  }

  @Override
  public int getItemCount() {
    // null gives 0 rows, an empty list gives 1 placeholder row, and 5 items give 5 rows.
    return listObjects == null ? 0: (listObjects.size() > 0 ? listObjects.size(): 1);
  }

  @Override
  public int getItemViewType(int position) {
    // an empty list shows a single placeholder row
    if (listObjects.size() == 0) {
      return 10;
    }
    return super.getItemViewType(position);
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    holder.itemView.clearAnimation();
  }

  private void setAnimation(View viewToAnimate, int position) {
    // After binding 0 through 7, scrolling back to position 3 binds it without animating, since 3
    // is not above lastPosition 7.
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
      // Keeps the view at the animation's end state instead of snapping back when it finishes.
      animation.setFillAfter(true);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }

  public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
      super(itemView);
    }
  }
}
