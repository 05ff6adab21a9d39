/*
 * A tablet activity that hosts content fragments in R.id.fragment_content. On creation it parses
 * the root categories JSON into a CategoryResult and creates the gallery holder whose class name
 * the template class table gives under TemplateActivityDelegator. refresh() parses the shop's
 * widget page and records success or failure in two flags, then acts on a nextPageToShow extra
 * mapped to DealType. The coupon types add the codeToAdd coupon, and CHANNEL builds a channel
 * address from the configured API environment. Back presses reach the parent only while no gallery
 * holder exists, and result 22 refreshes the settings tab if it is open.
 */
package com.telbero.android.view.tablet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.EmptyCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.DealType;
import com.telbero.android.model.WidgetPage;
import com.telbero.android.view.tablet.account.AccountTabsFragment;
import com.telbero.android.view.gallery.GalleryHolder;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletFragmentsContainer extends TelberoActivityTablet implements
		View.OnClickListener, RefreshCallback, EmptyCallback {

	/** Outcome of the widget page parse in refresh(). */
	boolean widgetPageLoaded = false, widgetPageFailed = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.pushActivity(this);
		super.showIndicator(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_fragments_container);
		// This runs before the templateClassTable lookup below.
		loadTemplateClassTable();
		final CharSequence categoriesJson = getRootCategories();
		// An empty string leaves categoryResult untouched. Invalid JSON is only logged, and by
		// then categoryResult already points to the new instance.
		if (!categoriesJson.toString().equals("")) {
			this.categoryResult = new CategoryResult();
			try {
				this.categoryResult.parseCategories(new JSONArray(categoriesJson.toString()));
			} catch (JSONException e) {
				Log.e("FragmentsContainer", e.getMessage());
			}

		}

		// The gallery holder is only built when the table exists and has a non-null
		// TemplateActivityDelegator entry. Otherwise an error is logged and sharedGallery keeps
		// its earlier value.
		if (this.templateClassTable != null && categoriesJson != null
				&& !this.templateClassTable.isNull("TemplateActivityDelegator")) {
			Class targetClass;
			try {
				targetClass = Class.forName(this.templateClassTable
						.getString("TemplateActivityDelegator"));
				// The named class needs an accessible no-argument constructor, and each reflective
				// failure is only logged. sharedGallery is static on TelberoActivityTablet, so the
				// instance made here is also what CounterValueUpdater checks.
				this.sharedGallery = (GalleryHolder) targetClass.newInstance();
			} catch (InstantiationException e) {
				Log.e("FragmentsContainer", e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("FragmentsContainer", e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e("FragmentsContainer", e.getMessage());
			} catch (JSONException e) {
				Log.e("FragmentsContainer", e.getMessage());
			}
		} else {
			Log.e("FragmentsContainer",
					"TEMPLATE KONNTE NICHT INITIALISIERT WERDEN...!");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void refresh() {
		this.getResources().getBoolean(R.bool.singleShop);
		final CharSequence widgetPage = getShopWidgetPage();
		boolean widgetPageExist = false;
		// A non-empty page that parses and builds a WidgetPage sets widgetPageLoaded, and an empty
		// page or a JSONException sets widgetPageFailed. Neither flag is ever reset, so both can
		// be true after a success followed by a failure.
		if (widgetPage.length() > 0) {
			try {
				new WidgetPage(new JSONObject(widgetPage.toString()));
				widgetPageExist = true;
				this.widgetPageLoaded = true;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if (!widgetPageExist) {
			this.widgetPageFailed = true;
		}

		final Intent activityIntent = this.getIntent();
		// Without a nextPageToShow extra, refresh ends after the widget-page check.
		if (activityIntent.hasExtra("nextPageToShow")) {

			DealType type = null;
			try {
				// The name is upper-cased with Locale.ENGLISH, so case does not matter and the
				// device locale cannot change the mapping. For example, "product_with_coupon"
				// becomes PRODUCT_WITH_COUPON.
				type = DealType.valueOf(activityIntent
						.getStringExtra("nextPageToShow")
						.toUpperCase(Locale.ENGLISH));
			} catch (final NullPointerException | IllegalArgumentException e1) {
				e1.printStackTrace();
				return;
			}

			this.getResources().getInteger(R.integer.shopNumber);

			// DealType values without a case here do nothing.
			switch (type) {
			case COUPON:
				final String couponCode = activityIntent
						.getStringExtra("codeToAdd");
				// A coupon is only added when the codeToAdd extra is present.
				if (couponCode != null) {
					addCoupon(couponCode);
				}
				break;
			case PRODUCT:
				activityIntent.getCharSequenceExtra("id");
				break;
			case PRODUCT_WITH_COUPON:
				activityIntent.getCharSequenceExtra("id");
				final String couponCodeToAdd = activityIntent
						.getStringExtra("codeToAdd");
				if (couponCodeToAdd != null) {
					addCoupon(couponCodeToAdd);
				}

				break;
			case CHANNEL:
				final Intent direktIntent = new Intent(
						this.getBaseContext(), TelberoActivityTablet.class);
				// channelJson ends up as an address string made from an API base, then /channel/,
				// then the start_url extra, passed through buildUri.
				String channelJson = "";

				// the channel address depends on the configured API environment
				if(playgroundActive
						&& !this.getResources().getString(R.string.localdevUser).equalsIgnoreCase("none")){
					// With the playground on and localdevUser other than none (compared ignoring
					// case), the base is apiLocalUrl with each occurrence of target replaced by
					// that user name.
					String localAPIAdress = this.getString(R.string.apiLocalUrl).replace("target", this.getResources().getString(R.string.localdevUser));
					channelJson = connectionService.buildUri(localAPIAdress
							+ "/channel/"
							+ activityIntent.getStringExtra("start_url"), null, false)
							.toString();
				}else{

					// Otherwise the base is chosen from four strings: with the playground on it is
					// apiPgTabletUrl or apiPgUrl, and with it off it is apiTabletUrl or apiUrl,
					// each picked by isTabletMode().
					if(playgroundActive){
						if(this.isTabletMode())
							channelJson = connectionService.buildUri(this.getString(R.string.apiPgTabletUrl)
									+ "/channel/"
									+ activityIntent.getStringExtra("start_url"), null, false)
									.toString();
						else
							channelJson = connectionService.buildUri(this.getString(R.string.apiPgUrl)
									+ "/channel/"
									+ activityIntent.getStringExtra("start_url"), null, false)
									.toString();

					}
					else{
						if(this.isTabletMode())
							channelJson = connectionService.buildUri(this.getString(R.string.apiTabletUrl)
									+ "/channel/"
									+ activityIntent.getStringExtra("start_url"), null, false)
									.toString();
						else
							channelJson = connectionService.buildUri(this.getString(R.string.apiUrl)
									+ "/channel/"
									+ activityIntent.getStringExtra("start_url"), null, false)
									.toString();

					}
				}
				direktIntent.putExtra("start_url", channelJson);
				direktIntent.putExtra("title", this.getResources()
						.getString(R.string.back));
				direktIntent.putExtra("override_title", true);
			}
		}
	}

	@Override
	public void onClick(final View callView) {
		callView.getId();
	}

	@Override
	public void onBackPressed() {
		// While a gallery holder exists, back presses are swallowed, and the default back handling
		// runs only without one.
		if (this.sharedGallery == null) {
			super.onBackPressed();
		}
	}

	/** back from the settings tab's payment page (request 22), the tab shows the new default, as SettingsPage does */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any other request code skips the lookup, and super.onActivityResult runs for every
		// request after any refresh.
		final SettingsView settings = requestCode == 22 ? getOpenSettings() : null;
		if (settings != null) {
			settings.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** the account tabs' settings tab while it is the open tab, else null */
	public final SettingsView getOpenSettings() {
		// Any fragment that is not an AccountTabsFragment, or no fragment at all, gives null,
		// because instanceof is false for null.
		return isAppInitialized() instanceof AccountTabsFragment ? ((AccountTabsFragment) isAppInitialized()).getOpenSettings() : null;
	}

	public final Fragment isAppInitialized() {
		// This is the fragment currently placed in R.id.fragment_content, or null when there is
		// none.
		return this.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

}
