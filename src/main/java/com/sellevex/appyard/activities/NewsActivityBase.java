package com.sellevex.appyard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.sellevex.appyard.ExtendedDataHolder;
import com.sellevex.appyard.MessageEvent;
import com.sellevex.appyard.fragments.CategoriesFragment;
import com.sellevex.appyard.fragments.NewsPagerFragment;
import com.parse.ParseConfig;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import no.appyard.kristiansand.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Main screen with a drawer that swaps fragments into R.id.container. initialize() runs only after
 * the in-app update check, from its success or failure callback or after the update flow returns,
 * so it never runs ahead of a forced update.
 */
public abstract class NewsActivityBase extends AppCompatActivity {
	protected DrawerLayout mDrawerLayout;
	protected int mNavigationItem;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected NavigationView mNavigationView;
	protected Toolbar mToolbar;
	/**
	 * Request codes for the category picker and the update flow must stay distinct, because
	 * onActivityResult tells the two apart by them.
	 */
	protected final int CHOOSE_FAVS = 4;
	protected AppUpdateManager appUpdateManager;
	protected final int UPDATE_REQUEST_CODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		final int minVersion = ParseConfig.getCurrentConfig().getInt("android_min_version", 0);
		appUpdateManager = AppUpdateManagerFactory.create(this);
		// Force an immediate update when it is urgent or this build (147) is below the configured minimum:
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener( (appUpdateInfo) -> {
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
				(appUpdateInfo.updatePriority() >= 4 || 147 < minVersion) &&
					appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
				triggerUpdate();
			} else {
				initialize();
			}
		}).addOnFailureListener( (e) -> initialize());
		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mNavigationView = findViewById(R.id.navigation_view);
		// The listener installed here reads mDrawerLayout only on a later tap, by which time it is
		// assigned below.
		setupDrawerContent();
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
			R.string.drawer_open, R.string.drawer_close);
		mDrawerToggle.setDrawerSlideAnimationEnabled(false);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// A fresh start opens the news tab. A recreation restores the saved item, and its id must
		// still exist in the menu.
		if (savedInstanceState == null) {
			mNavigationItem = R.id.nav_news;
		} else {
			mNavigationItem = savedInstanceState.getInt("navItemId");
		}
		if (mNavigationView != null) {
			mNavigationView.getMenu().findItem(mNavigationItem).setChecked(true);
			// The fragment is replaced on every creation, including recreations.
			selectItem(mNavigationView.getMenu().findItem(mNavigationItem));
		}
	}

	private void initialize() {
		/* If started from notification, go directly to that news item. */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing extra or malformed payload is swallowed here, so the first-open check
			// below still runs.
			try {
				String jsonData = extras.getString("com.parse.Data");
				// Opened once: a recreated screen does not open the item again.
				getIntent().removeExtra("com.parse.Data");
				JSONObject json = new JSONObject(jsonData);
				String dataID = json.getString("data");
				// An empty id means the notification points at no item.
				if (!dataID.equals("")) {
					ParseQuery.getQuery("Melding").getInBackground(dataID, (object, e) -> {
							if (e == null) {
								Intent intent = new Intent(this, DetailsActivity.class);
								ParseFile file = object.getParseFile("thumb");
								ExtendedDataHolder.getInstance().putExtra("parseObject", object);
								if (file != null) {
									intent.putExtra("thumb", file.getUrl());
								}
								ContextCompat.startActivity(this, intent, new Bundle());
							}
						}
					);
				}
			} catch(Exception e) {
			}
		}
		// Show list of categories to choose feed for if first time:
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		// The flag is cleared before the picker opens, so it shows once even if the user backs
		// out. Its result arrives as CHOOSE_FAVS.
		if (sharedPref.getBoolean("first_open", true)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("first_open", false);
			editor.apply();
			ActivityCompat.startActivityForResult(
				this,
				new Intent(this, ChooseCategoriesActivity.class),
				CHOOSE_FAVS,
				null
			);
		}
	}

	private void setupDrawerContent() {
		mNavigationView.setNavigationItemSelectedListener(
			(menuItem) -> {
				menuItem.setChecked(true);
				mNavigationItem = menuItem.getItemId();
				mDrawerLayout.closeDrawer(GravityCompat.START);
				// The fragment swap waits 250 ms, so it happens after the drawer has begun
				// closing.
				new Handler(Looper.getMainLooper()).postDelayed(() -> selectItem(menuItem), 250);
				return true;
			}
		);

		// If a "Report" app is installed, update the button text:
		int reportButtonID = getResources()
			.getIdentifier("nav_report", "id", getPackageName());
		// getIdentifier returns 0 when this menu has no nav_report item.
		if (reportButtonID != 0) {
			MenuItem item = mNavigationView.getMenu().findItem(reportButtonID);
			if (item != null && isReportAppInstalled()) {
				item.setTitle(getString(R.string.reportNavigationInstalled));
			}
		}
	}

	// See if the app via packageName is installed on the device:
	private boolean isReportAppInstalled() {
		String packageName = getString(R.string.reportPackageName);
		try {
			// NameNotFoundException means the package is not installed.
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void selectItem(MenuItem item) {
		Fragment fragment = getFragment(item);
		// Update the main content by replacing fragments
		setTitle(item.getTitle());
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		invalidateOptionsMenu();
	}

	protected Fragment getFragment(MenuItem item) {
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		Class fragmentClass;
		// Any item other than categories or favourites gets NewsPagerFragment with an empty
		// bundle.
		switch (item.getItemId()) {
			case R.id.nav_categories: {
				fragmentClass = CategoriesFragment.class;
				bundle.putBoolean("showOnlyFavourites", false);
				break;
			}
			case R.id.nav_favourites: {
				fragmentClass = CategoriesFragment.class;
				bundle.putBoolean("showOnlyFavourites", true);
				break;
			}
			default: {
				fragmentClass = NewsPagerFragment.class;
				break;
			}
		}
		try {
			// newInstance needs a public no-argument constructor on the fragment class.
			fragment = (Fragment) fragmentClass.newInstance();
			fragment.setArguments(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets only the action bar title. Without an action bar, the title is dropped.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app
		// icon touch event.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the active nav item between recreations:
		outState.putInt("navItemId", mNavigationItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		if (requestCode == CHOOSE_FAVS) {
			/* If returning from choosing favourite categories, post a refresh event. */
			EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPES.REFRESH));
		}
		if (requestCode == UPDATE_REQUEST_CODE) {
			// A cancelled or failed immediate update closes the activity, so the app is not used
			// without updating.
			if (resultCode == RESULT_CANCELED || resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
				finish();
			} else {
				initialize();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is posted on every resume. onStart has already registered this activity, but it
		// reacts only to BACK_TO_NEWS.
		EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPES.PERMISSION_NOTIFICATION));
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener( (appUpdateInfo) -> {
			// If an in-app update is already running, resume the update.
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
				triggerUpdate();
			}
		});
	}

	private void triggerUpdate() {
		// Fresh update info is fetched because startUpdateFlowForResult needs it. If it cannot be
		// fetched or the flow cannot be sent, the screen starts normally.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener( (appUpdateInfo) -> {
			try {
				appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
					this, UPDATE_REQUEST_CODE);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				initialize();
			}
		}).addOnFailureListener( (e) -> initialize());
	}

	/**
	 * This runs on the main thread because it touches the menu and fragments.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		if (event.type == MessageEvent.TYPES.BACK_TO_NEWS) {
			MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_news);
			item.setChecked(true);
			selectItem(item);
		}
	}

	@Override
	public void onStart() { // activity becomes visible
		super.onStart();
		// Registered only while visible, so events posted while stopped are not received here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() { // activity no longer visible
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
