/*
 * Sets up the toolbar from the intent and places a WebViewFragment in the shared container. Only
 * the url extra is passed on as the fragment's argument.
 */
package com.sellevex.appyard.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sellevex.appyard.fragments.WebViewFragment;

import no.appyard.kristiansand.R;

/**
 * Shows the "url" extra in a WebViewFragment, with the "title" extra in the toolbar.
 */
abstract class WebViewActivityBase extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// getCharSequenceExtra keeps any styling in the title text. A missing extra passes
			// null as the title.
			actionBar.setTitle(getIntent().getCharSequenceExtra("title"));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// A recreated activity keeps the fragment that the fragment manager restores.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", getIntent().getStringExtra("url"));
			Fragment fragment = new WebViewFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen, and every other item falls through to the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
