/*
 * Concrete survey grid adapter; all behaviour comes from SurveyGridAdapterBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;

public class SurveyGridAdapter extends SurveyGridAdapterBase {
  public SurveyGridAdapter(Activity context) {
    super(context);
  }
}
