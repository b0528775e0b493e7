/*
 * Concrete category list adapter; it only passes the activity to CategoryAdapterBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;

public class CategoryAdapter extends CategoryAdapterBase {

	public CategoryAdapter(Activity activity) {
		super(activity);
	}

}
