/*
 * Holds the views of one news row and acts on taps. NewsAdapterBase fills the view fields and sets
 * mItem and mThumbUrl on each bind, and handleClick reads them later. Offer items open one of two
 * dialogs, chosen by whether the item's id is already in the current Parse installation's list of
 * used offers; accepting an offer adds the id to that list. Other items open DetailsActivity with
 * a scene transition that shares the thumbnail and whichever bars are present.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevex.appyard.ExtendedDataHolder;
import com.sellevex.appyard.activities.DetailsActivity;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import no.appyard.kristiansand.R;

abstract class NewsAdapterViewHolderBase extends RecyclerView.ViewHolder {
  protected ImageView mThumb;
  protected TextView mCategory;
  protected TextView mText;
  protected CardView mContainer;
  protected View mOfferLine;
  protected TextView mPublishedAt;
  protected ImageView mPublishedAtIcon;
  protected TextView mLikes;
  protected ImageView mLikesIcon;
  /**
   * Item of the current bind; handleClick reads its offer flag and id.
   */
  protected ParseObject mItem;
  /**
   * Null when the item has no thumbnail, which also keeps the thumbnail out of the shared-element
   * transition.
   */
  protected String mThumbUrl;
  protected UsedOfferDialog mUsedOfferDialog;
  protected OfferDialog mOfferDialog;

  public NewsAdapterViewHolderBase(View view, Activity activity) {
    super(view);
    mThumb = view.findViewById(R.id.thumb);
    mCategory = view.findViewById(R.id.category);
    mText = view.findViewById(R.id.text);
    mContainer = view.findViewById(R.id.news_item_container);
    mOfferLine = view.findViewById(R.id.offerLine);
    mPublishedAt = view.findViewById(R.id.publisert);
    mPublishedAtIcon = view.findViewById(R.id.publisertIcon);
    mLikes = view.findViewById(R.id.likes);
    mLikesIcon = view.findViewById(R.id.likesIcon);
    mThumbUrl = null;
    // One instance of each dialog per holder, so isAdded in handleClick tells whether this row's
    // dialog is already on screen.
    mUsedOfferDialog = UsedOfferDialog.newInstance();
    mOfferDialog = OfferDialog.newInstance();
    // The activity passed in must be a FragmentActivity for the cast in this listener to succeed.
    view.setOnClickListener(v -> handleClick((FragmentActivity) activity));
  }

  // Click listener for main item view.
  @SuppressWarnings("unchecked")
  protected void handleClick(FragmentActivity activity) {
    if (mItem.getBoolean("is_tilbud")) {
      ParseObject installation = ParseInstallation.getCurrentInstallation();
      // The used-offer ids live on this device's installation object under brukte_tilbud; a null
      // list means no offer has been used yet.
      List<Object> usedOffers = installation.getList("brukte_tilbud");
      // A quick second tap must not add a dialog that the first tap is still adding.
      activity.getSupportFragmentManager().executePendingTransactions();
      if (mUsedOfferDialog.isAdded() || mOfferDialog.isAdded()) {
        return;
      }
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

      // An item whose id is already in the list gets the used-offer notice instead of a second
      // chance to use it.
      if (usedOffers != null && usedOffers.contains(mItem.getObjectId())) {
        // show dialog
        mUsedOfferDialog.show(transaction, "dialog");

      } else {
        // show ordinary dialog
        mOfferDialog.setObjectId(mItem.getObjectId());
        // The id is set before show because the dialog's positive button records whatever
        // mObjectId holds when it is pressed.
        mOfferDialog.show(transaction, "dialog");
      }
    } else {
      final Intent i = new Intent(activity, DetailsActivity.class);
      // The ParseObject itself is handed over through the ExtendedDataHolder singleton under
      // parseObject, while the intent carries only the id and thumbnail URL.
      ExtendedDataHolder.getInstance().putExtra("parseObject", mItem);
      i.putExtra("parseObjectId", mItem.getObjectId());
      i.putExtra("thumb", mThumbUrl);  // url for thumb
      // If a DetailsActivity is already in the task, the activities above it are closed and that
      // instance receives the intent.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      List<Pair<View, String>> pairList = new ArrayList<>();
      // The thumbnail is shared only when bind loaded one; with no URL the view is hidden and has
      // nothing to animate.
      if (mThumbUrl != null) {
        pairList.add(Pair.create(mThumb, "thumb"));
      }
      Bundle options = new Bundle();
      // Scene transitions are built only on API 22 and up; below that the empty options bundle
      // starts the activity without shared elements.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        // Each view joins the shared set only when this activity has it, so layouts without these
        // bars, toolbar or app bar still transition.
        View statusBar = activity.findViewById(android.R.id.statusBarBackground);
        if (statusBar != null) {
          pairList.add(Pair.create(statusBar, statusBar.getTransitionName()));
        }
        View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
        if (navigationBar != null) {
          pairList.add(Pair.create(navigationBar, navigationBar.getTransitionName()));
        }
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
          pairList.add(Pair.create(toolbar, "toolbar"));
        }
        View appbar = activity.findViewById(R.id.appbar);
        if (appbar != null) {
          pairList.add(Pair.create(appbar, "appbar"));
        }
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
            pairList.toArray(new Pair[pairList.size()])).toBundle();
      }
      ContextCompat.startActivity(activity, i, options);
    }
  }

  /**
   * Asks the user to use an offer; on confirm it appends mObjectId to the installation's
   * brukte_tilbud list.
   */
  public static class OfferDialog extends DialogFragment {
    /**
     * Set by setObjectId before each show, and kept across a recreation in the saved state.
     */
    private String mObjectId;

    static OfferDialog newInstance() {
      return new OfferDialog();
    }

    public void setObjectId(String objectId) {
      mObjectId = objectId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restores only on recreation; a fresh show keeps the id passed to setObjectId.
      if (savedInstanceState != null) {
        mObjectId = savedInstanceState.getString("objectId");
      }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("objectId", mObjectId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the Builder class for convenient dialog construction
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder
          .setTitle(R.string.offerTitle)
          .setMessage(R.string.offerText)
          .setPositiveButton(
              R.string.useOffer,
              (dialog, id) -> {
                ParseObject install = ParseInstallation.getCurrentInstallation();
                // The id is appended to the installation's list and the save is started without
                // waiting for it to finish.
                install.add("brukte_tilbud", mObjectId);
                install.saveInBackground();
              })
          .setNegativeButton(R.string.cancelOffer, (dialog, id) -> {});
      // Create the AlertDialog object and return it
      return builder.create();
    }
  }

  /**
   * Only tells the user the offer was already used; its single button closes the dialog and
   * changes nothing.
   */
  public static class UsedOfferDialog extends DialogFragment {
    static UsedOfferDialog newInstance() {
      return new UsedOfferDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the Builder class for convenient dialog construction
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder
          .setTitle(R.string.offerUsedTitle)
          .setMessage(R.string.offerUsedText)
          .setPositiveButton(
              R.string.offerUsedButton,
              (dialog, id) -> {});
      // Create the AlertDialog object and return it
      return builder.create();
    }
  }
}
