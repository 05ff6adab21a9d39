package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Menu;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ConnectionServiceImpl;
import com.telbero.android.model.DealType;
import com.telbero.android.controller.callback.RefreshCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * This activity is shown upon startup and also used a general loading page where
 * setup is done on the initial opening.
 */
public class StartupPage extends TelberoActivity implements RefreshCallback {

	protected ImageView startupImage;
	protected boolean initialized = false;
	protected Bundle extras = null;
	private DealType nextPage = DealType.DEFAULT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* If this is the first time StartupPage is called since last start of the app. */
		if (!initialized) {
			/* Check Phone data */
			if (this.getResources().getBoolean(R.bool.debugLogging)) {
				String encoding = "Encoding: " + Charset.defaultCharset();
				String memory = "NativeHeapSize: " + Debug.getNativeHeapSize() + "(byte), maxMemory: " + Runtime.getRuntime().maxMemory() + "(byte).";
			}

			// The demo build never shows the startup layout: it hands over to StartupSpotlight and
			// finishes this activity before the rest of onCreate runs.
			if (this.getResources().getBoolean(R.bool.demoApp)) { // if is demo app, go to startup_myshop instead of this:
				// super.onCreate must be called before returning, or Android throws for a missing
				// super call; it reads the current activity, so that is pushed first.
				pushActivity(this);
				super.onCreate(savedInstanceState);
				currentIntent = new Intent(this.getBaseContext(), StartupSpotlight.class);
				currentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				saveTimestamp();
				startActivity(currentIntent);
				removeActivityFromStack();
				finish();
				return;
			}

			/* Show startup layout and logo */
			pushActivity(this);
			setContentView(R.layout.startup);
			startupImage = (ImageView) findViewById(R.id.startup_image);
			// Marks setup as done so a later onCreate skips the layout and preference setup.
			initialized = true;
			loadPreferences(this);
		}

		/*
		 * Try to get additional extra information (like "show this category").
		 */
		extras = getIntent().getExtras();

		setInShop(false);
		setRefreshEnabled(true);
		// Runs after setInShop and setHomeEnabled, so the base class sees those flags when it
		// restores state.
		super.onCreate(savedInstanceState); // Now restore from saved instance state.

		/* Recreate the DB if it has grown too large or the internal storage runs low */
		if (cacheDatabase != null) {
			/* Get available space */
			long availableStorageSpace = -1;
			File base = Environment.getDataDirectory();
			if (base != null) {
				StatFs stat = new StatFs(base.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Both values are in bytes, so dividing by 1024 gives KB; e.g. 10000 free blocks
				// of 4096 bytes give 40000 KB. The value stays -1 when no data directory is
				// returned, which always counts as low storage below.
				availableStorageSpace = availableBlocks * blockSize / 1024;
			}

			/* Get current db database size */
			long fullDbSizeKb = cacheDatabase.getSizeInKb();

			String tmp1 = "availableMemory: " + availableStorageSpace + "KB";
			String tmp2 = "current db size: " + fullDbSizeKb + "KB";

			/* Drop the DB if it exceeds 20MB (20480KB) or less than 20MB of storage is available */
			if (fullDbSizeKb > 20480 || availableStorageSpace < 20480) {
				// Runs when the database is over 20480 KB, or when under 20480 KB is free,
				// including the -1 "unknown" case.
				cacheDatabase.recreate();
			}
		}

		// Set only after the database check, so initialization counts as complete only once any
		// recreate has run.
		setInitialized(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Load startup splash image
		if (startupImage == null) {
			startupImage = (ImageView) findViewById(R.id.startup_image);
		}
		// Posted so that it runs after layout, once the image has a size. The demo page's layout
		// holds no startup image, so there it has nothing to scale.
		if (startupImage != null) {
			startupImage.post(new StartupSplashScaler(this));
		}
	}

	@Override
	public synchronized void refresh() {
		// launch splash thread for startup
		new StartupThread(this).start();
	}

	/**
	 * Continue after completed initialization and optionally prepare the
	 * referenced destination page
	 */
	public final void isAppInitialized() {

		try {
			// Missing extras or a missing "nextPageToShow" key throws NullPointerException, which
			// leaves DEFAULT and skips all page preparation. An unknown name throws
			// IllegalArgumentException, which is handled the same way.
			nextPage = DealType.valueOf(extras.getString("nextPageToShow").toUpperCase(Locale.ENGLISH));
		}
		catch (NullPointerException | IllegalArgumentException e) {
			e.printStackTrace();
			nextPage = DealType.DEFAULT;
			return;
		}

		/* In tablet mode, hand on the extras unchanged. */
		if (tabletMode) {
			// In tablet mode the extras go through as they are and no intent is built here.
			intentExtras = extras;
		}
		else {
			/* Otherwise prepare the proper page */
			switch (nextPage) {
				case COUPON:
					// Unlike the other cases, this writes into the existing extras bundle instead of
					// building an intent.
					intentExtras.putBoolean("addCouponCode", true);
					intentExtras.putString("codeToAdd", extras.getString("codeToAdd"));
					break;

				case PRODUCT:
					currentIntent = new Intent(getBaseContext(), ProductDetailsPage.class);
					currentIntent.putExtra("shop_id", extras.getString("shop_id"));
					currentIntent.putExtra("id", extras.getString("id"));
					// An empty large-image URL plus the search flag makes the details page look
					// the product up by shop and item number.
					currentIntent.putExtra("image_url_large", "");
					currentIntent.putExtra("searchByShopNumberAndShopItemNumber", true);
					break;

				case PRODUCT_WITH_COUPON:
					currentIntent = new Intent(getBaseContext(), ProductDetailsPage.class);
					currentIntent.putExtra("shop_id", extras.getString("shop_id"));
					currentIntent.putExtra("id", extras.getString("id"));
					currentIntent.putExtra("image_url_large", "");
					currentIntent.putExtra("addCouponCode", true);
					currentIntent.putExtra("codeToAdd", extras.getString("codeToAdd"));
					currentIntent.putExtra("searchByShopNumberAndShopItemNumber", true);
					break;

				case CATEGORY:
					currentIntent = new Intent(getBaseContext(), ProductList.class);
					// The id is read as an int here, while the product cases read it as a string.
					currentIntent.putExtra("id", extras.getInt("id"));
					break;

				case CHANNEL:
					currentIntent = new Intent(getBaseContext(), ChannelPage.class);

					String defaultStartUrl;
					// The local development URL is used only when the configured user is not
					// "none" (any case); "target" in the URL is replaced by that user name.
					if (playgroundActive && !getResources().getString(R.string.localdevUser).equalsIgnoreCase("none")) {
						String baseUrl = getString(R.string.apiLocalUrl);
						baseUrl = baseUrl.replace("target", getResources().getString(R.string.localdevUser));
						defaultStartUrl = connectionService.buildUri(baseUrl + "/channel/" + extras.getString("start_url"), null, false).toString();
					}
					else if (playgroundActive) {
						if (TelberoActivity.isTabletMode())
							defaultStartUrl = connectionService.buildUri(getString(R.string.apiPgTabletUrl) + "/channel/" + extras.getString("start_url"), null, false).toString();
						else
							defaultStartUrl = connectionService.buildUri(getString(R.string.apiPgUrl) + "/channel/" + extras.getString("start_url"), null, false).toString();
					}
					else if (TelberoActivity.isTabletMode()) {
						defaultStartUrl = connectionService.buildUri(getString(R.string.apiTabletUrl)+ "/channel/" + extras.getString("start_url"), null, false).toString();
					}
					else {
						defaultStartUrl = connectionService.buildUri(getString(R.string.apiUrl)+ "/channel/" + extras.getString("start_url"), null, false).toString();
					}
					
					currentIntent.putExtra("start_url", defaultStartUrl);
					currentIntent.putExtra("title", getResources().getString(R.string.back));
					currentIntent.putExtra("override_title", true);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Stops the connection service only when this is the last activity on the stack.
		if (activityCount <= 1)
			stopService(new Intent(getApplicationContext(), ConnectionServiceImpl.class));

		removeActivityFromStack();
		this.finish();
	}

}
