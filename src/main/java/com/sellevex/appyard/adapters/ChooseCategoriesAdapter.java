/*
 * Concrete category chooser adapter; it passes the activity and Parse installation unchanged to
 * ChooseCategoriesAdapterBase.
 */
package com.sellevex.appyard.adapters;

import android.app.Activity;

import com.parse.ParseInstallation;

public class ChooseCategoriesAdapter extends ChooseCategoriesAdapterBase {

	public ChooseCategoriesAdapter(Activity activity, ParseInstallation installation) {
		super(activity, installation);
	}

}
