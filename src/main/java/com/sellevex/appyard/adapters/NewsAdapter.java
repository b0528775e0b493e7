/*
 * Concrete news adapter; it only passes the activity to NewsAdapterBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;

public class NewsAdapter extends NewsAdapterBase {

	public NewsAdapter(Activity activity) {
		super(activity);
	}

}
