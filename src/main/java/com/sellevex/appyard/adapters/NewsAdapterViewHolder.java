/*
 * Concrete news row holder; all view lookup and click handling come from
 * NewsAdapterViewHolderBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;
import android.view.View;

public class NewsAdapterViewHolder extends NewsAdapterViewHolderBase {
  public NewsAdapterViewHolder(View view, Activity activity) {
    super(view, activity);
  }
}
