/*
 * Base for tablet activities: onCreate inflates a sliding side menu, and onPostCreate, once the
 * subclass has set its content, fills the menu with link entries and attaches it. Cart, app
 * version and channel pages replace the fragment in fragment_content and go on the back stack, but
 * only while topActivity is a TabletFragmentsContainer. Cart totals live in statics on
 * TelberoActivity, so all activities share them, and counter views are updated through
 * runOnUiThread. Login results and returns to the main page either finish with result code 16, 19
 * or 20 for the page below, or start the main page class.
 */
package com.telbero.android.view.tablet;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.telbero.android.app12535.R;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.WidgetPage;
import com.telbero.android.view.MainPageRegistered;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.TelberoMainActivity;
import com.telbero.android.view.dialog.CartDeleteDialog;
import com.telbero.android.view.dialog.LoginDialog;
import com.telbero.android.view.dialog.ShopTermsDialog;
import com.telbero.android.view.gallery.GalleryHolder;
import com.telbero.android.view.tablet.account.AppVersionFragment;
import com.telbero.android.view.tablet.account.CartFragment;
import com.telbero.android.view.tablet.account.EmbeddedChannelFragment;
import com.telbero.android.view.tablet.registration.SuccessfulRegistrationDialog;
import com.telbero.android.controller.callback.EmptyCallback;
import com.slidingmenu.lib.SlidingMenu;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief abstract base class for tablet Telbero activities
 */
public abstract class TelberoActivityTablet extends TelberoMainActivity {
	
	/**
	 * Set only by jumpToCart, each time it puts in a new cart; onActivityResult hands barcode scan
	 * results to it, so it stays null until the cart has been opened from this activity.
	 */
	private CartFragment cartFragment;
	/**
	 * Returned unchanged by onCreateDialog for ids 39 and 40, so those dialogs get whatever this
	 * field holds when they are first created.
	 */
	public CartDeleteDialog tabletDialog;

	/* GALLERY */
	
	public static GalleryHolder sharedGallery;
	
	/* WALL SUPPLEMENT */
	public boolean skipWallJump = false;
	public boolean wallPending = false;

	/* SIDE MENU: the main menu lies behind the page content */
	protected SlidingMenu slidingMenu;
	public TabletMainMenuView mainMenuView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent; it only joins the window in onPostCreate, after the subclass
		// has set its content.
		slidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.tablet_sliding_menu, null);
		mainMenuView = (TabletMainMenuView) slidingMenu.findViewById(R.id.tablet_main_menu);
		
		new LinkedList<Dialog>();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the page has set its content (and read the shop's root categories) by now: the side
		// menu gets its entries, and the content is put above it
		addMainMenuEntries();
		mainMenuView.setShopName(getCompanyName());
		slidingMenu.attachToActivity(this);
	}

	/**
	 * The side menu's entries as LinkHandler's links: the shop's start page and root categories,
	 * then the shop's and the user's pages.
	 */
	private void addMainMenuEntries() {
		final int shop = getShopNumber();
		final TabletMainMenuView menu = mainMenuView;
		menu.addEntry("start", getString(R.string.home), "telbero://start/" + shop);
		// Without category data only the fixed entries appear; with two root categories the menu
		// holds start, the two categories, then the ten fixed entries, 13 in all.
		if (categoryResult != null) {
			for (Object category : categoryResult.getCategories()) {
				menu.addEntry("category", ((AttributeMap) category).getString("name"),
						"telbero://shop/" + shop + "/shop_category/" + ((AttributeMap) category).getString("id"));
			}
		}
		menu.addEntry("catalogs", getString(R.string.catalogues), "telbero://catalogs/" + shop);
		menu.addEntry("cart", getString(R.string.cart), "telbero://cart");
		menu.addEntry("favorite_list", getString(R.string.favorite_list), "telbero://favorite_list");
		menu.addEntry("orders", getString(R.string.order_history), "telbero://orders");
		menu.addEntry("user_account", getString(R.string.account), "telbero://user_account");
		menu.addEntry("imprint", getString(R.string.impressum), "telbero://shop/" + shop + "/imprint");
		menu.addEntry("terms", getString(R.string.agb), "telbero://shop/" + shop + "/terms");
		menu.addEntry("version", getString(R.string.version), "telbero://version");
		menu.addEntry("login", getString(R.string.login), "telbero://login");
		menu.addEntry("register", getString(R.string.register), "telbero://register");
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		String message = "selected menu item with id: " + item.getItemId();
		boolean return_enabled = true;
		SlidingMenu menu = slidingMenu;
		
		// Home toggles the side menu with animation, the cart item opens the cart fragment, and
		// every other id goes to the superclass, whose answer is returned.
		switch (item.getItemId()) {

		// home button
		case android.R.id.home:
			if(menu.isMenuShowing()) {
				menu.showContent(true);
			} else {
				menu.showMenu(true);
			}
			break;
		// cart button
		case R.id.menuCartActionBar:
			jumpToCart(null);
			break;
		default:
			return_enabled = super.onOptionsItemSelected(item);
		}
		
		return return_enabled;
	}
	
	@Override
	protected final void applyTheme() {
	}

	@Override
	protected final void clearLoginState() {
		
		// Uses the same private telbero preferences the settings panel reads usePush from; commit
		// writes them synchronously before the in-memory login state is cleared.
		SharedPreferences prefs = getSharedPreferences("telbero", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("loggedIn", false);
		ed.remove("loginKey");
		ed.commit();

		// The connection service's auto-login key is dropped along with the stored loginKey, so
		// neither copy survives the logout.
		connectionService.setAutologinKey(null);
		setLoggedIn(false);

		// reset cart count
		resetCartCount(0);

		TabletMainMenuView mv = mainMenuView;
		mv.hideUserData();
	}
	
	public final void updateCartCounter(String cartItemCount,
			String cartAmountTotal, boolean exchangeRate) {
		// runOnUiThread runs the update at once on the UI thread and posts it otherwise, so
		// callers may use any thread.
		runOnUiThread(new CounterValueUpdater(this, cartItemCount, cartAmountTotal));
	}
	
	public final void setLastItem(String lastValue) {
		String.valueOf(lastValue);
	}
	
	public final void showBackButton() {
	}
	
	@Override
	public void jumpToRegister(View v) {
		openRegistration((Bundle) null);
	}
	
	@Override
	public final void openRegistration(Bundle account_attributes) {
		
		Intent i = new Intent(getApplicationContext(), TabletRegistrationPage.class);
		// The registration page's result returns under request code 14 to onActivityResult.
		startActivityForResult(i, 14);
	}
	
	@Override
	public final void jumpToCart() {
		jumpToCart(null);
	}
	
	@Override
	public void jumpToCart(View v) {
		
		FragmentManager fm = getFragmentManager();
		
		// Outside a TabletFragmentsContainer nothing happens; inside it the cart replaces the
		// current fragment and is put on the back stack, so Back returns to the previous page.
		if (topActivity instanceof TabletFragmentsContainer) {
			Fragment f = fm.findFragmentById(R.id.fragment_content);
			// If the cart is already the shown fragment, a toast says so instead of stacking a
			// second copy.
			if (!(f instanceof CartFragment)) {
				cartFragment = new CartFragment(this);
				fm.beginTransaction()
				.replace(R.id.fragment_content, cartFragment)
				.addToBackStack(null)
				.commit();
			} else {
				Toast.makeText(this, getResources().getString(R.string.cart_already_there), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public final void openCashpoint() {
		
		// Logged-in users go to the cashpoint checkout under request code 13; others are sent to
		// jumpToLogin instead.
		if (loggedIn) {
			startActivityForResult(new Intent(getApplicationContext(), TabletCashpointCheckout.class), 13);
		}
		else {
			jumpToLogin(null);
		}
		
	}
	
	@Override
	public final void jumpToAppInfo() {
		showAppVersionPage();
	}
	
	public final void showAppVersionPage() {
		
		FragmentManager fm = getFragmentManager();
		
		if (topActivity instanceof TabletFragmentsContainer) {
			Fragment f = fm.findFragmentById(R.id.fragment_content);
			if (!(f instanceof AppVersionFragment)) {
				fm.beginTransaction()
				.replace(R.id.fragment_content, new AppVersionFragment(this))
				.addToBackStack(null)
				.commit();
			}
		}
	}

	@Override
	public final void openChannel(CharSequence url, CharSequence title) {
		openChannelWithHeader(url, title, null);
	}

	@Override
	public final void openChannelWithHeader(CharSequence url, CharSequence title, CharSequence post) {
		
		// item wall
		if (url.toString().contains("item_wall")) {
			CharSequence sgijson = getShopWidgetPage();
			if (sgijson.length() > 0) {
				if (skipWallJump) {
					if (getFragmentManager().getBackStackEntryCount() > 1) {
						return;
					}
					return;
				}
				
				try {
					// A successful parse ends the call without opening a channel; a JSONException
					// is printed and the channel below is opened instead.
					new WidgetPage(new JSONObject(sgijson.toString()));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				
				// no wall data, but one is pending, so return
				if (wallPending) {
					if (getFragmentManager().getBackStackEntryCount() > 1) {
						return;
					}
					return;
				}
			}
		}

		// The intent is never started; it only gathers the extras that become the fragment's
		// arguments.
		Intent i = new Intent(this, EmbeddedChannelFragment.class);
		String apiTarget;
		// Base URL: playground with localdevUser not none uses apiLocalUrl, playground otherwise
		// apiPgTabletUrl, else apiTabletUrl; for url item_wall and base B, buildUri gets
		// B/channel/item_wall with the post data.
		if (playgroundActive && !getResources().getString(R.string.localdevUser).equalsIgnoreCase("none")) {
			final String host = getString(R.string.apiLocalUrl).replace("target", getResources().getString(R.string.localdevUser));
			apiTarget = connectionService.buildUri(host + "/channel/" + url, post, false).toString();
		} else {
			if (playgroundActive) {
				apiTarget = connectionService.buildUri(getString(R.string.apiPgTabletUrl) + "/channel/" + url, post, false).toString();
			} else {
				apiTarget = connectionService.buildUri(getString(R.string.apiTabletUrl) + "/channel/" + url, post, false).toString();
			}
		}
		i.putExtra("start_url", apiTarget);
		i.putExtra("title", title.toString());
		// the channel is shown in the fragment container, like the cart
		if (topActivity instanceof TabletFragmentsContainer) {
			// As with the cart, the channel only appears when topActivity is the fragments
			// container; otherwise the built URL is dropped.
			EmbeddedChannelFragment channelFragment = new EmbeddedChannelFragment();
			channelFragment.setArguments(i.getExtras());
			getFragmentManager().beginTransaction().replace(R.id.fragment_content, channelFragment).addToBackStack(null).commit();
		}
	}
	
	@Override
	public final void addToCartCount(int l) {
		
		// The count lives in a static on TelberoActivity, so every activity shares one total.
		TelberoActivity.cartCount = TelberoActivity.cartCount + l;
		setCartCounts(TelberoActivity.cartCount, TelberoActivity.cartItemCount);
	}
	
	@Override
	public final void resetCartCount(int cartCount) {
		
		// Both shared counters are set to zero, then the cart button is redrawn through
		// setCartCounts.
		TelberoActivity.cartCount = 0;
		TelberoActivity.cartItemCount = 0;
		
		setCartCounts(TelberoActivity.cartCount, TelberoActivity.cartItemCount);
	}
	
	/**
	 * @brief updates the counter in the cart button
	 * 
	 * @param itemsInCart
	 *            - cart's item count
	 * @param sqlAmountTotal
	 *            - cart's total amount based on sql query
	 */
	@Override
	public final void setCartCounts(final int itemsInCart, final long sqlAmountTotal) {
		runOnUiThread(new CartCountUpdater(this, sqlAmountTotal, itemsInCart));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Fragment f;
		
		// Dialogs made here are created once per id and kept, with onPrepareDialog run before
		// every showing.
		switch (id) {
		
		case 2:
			f = getFragmentManager().findFragmentById(R.id.fragment_content);
			// When the cart is the shown fragment, it listens for the login dialog's show and
			// dismiss; these listeners are fixed when the dialog is built.
			if (f != null  && f instanceof CartFragment) {
				LoginDialog ld = new LoginDialog(this);
				ld.setOnDismissListener((CartFragment) f);
				ld.setOnShowListener((CartFragment) f);
				return ld;
			} else {
				return new LoginDialog(this);
			}

		case 84:
			return new SuccessfulRegistrationDialog(this);
			
		case 39:
			return tabletDialog;
			
		case 40:
			return tabletDialog;
			
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog d) {
		// Runs before each showing: 66 clears the terms dialog's accepted state, 84 sets up the
		// registration dialog's views again, and 39, 40 and 83 skip the superclass.
		switch (id) {
		
		case 39:
		case 40:
		case 83:
			break;
			
        case 66:
             ((ShopTermsDialog) d).setAccepted(false, true);
             break;
             
        case 84:
        	((SuccessfulRegistrationDialog) d).initViews();
        	break;
        	
        default:
        	super.onPrepareDialog(id, d);
        	break;
		}
    }

	/**
	 * @brief returns to the previous page
	 * 
	 * return codes
	 * <ul>
	 * <li>16 - go back
	 * <li>19 - top - user is logged in
	 * <li>20 - top - user is not logged in
	 * </ul>
	 * 
	 * @param intent
	 *            - if not null and it requests a server switch, it is
	 *            passed back as result data
	 */
	@Override
	protected final void handleLoginResult(Intent intent) {
		
		// When isOnlyActivity is true, no result is set and the activity stays open.
		if (isOnlyActivity()) {
			if (this instanceof TabletFragmentsContainer) {
			}
			return;
		}

		// A server-switch request is handed back with result 16 so the page below sees its extras;
		// otherwise 16 goes back without data.
		if (intent != null &&
				(intent.hasExtra("switchServer") && intent.getBooleanExtra("switchServer", false))) {
			setResult(16, intent);			
		}
		else {
			setResult(16);
		}
		
		removeActivityFromStack();
		finish();
	}
	
	/**
	 * @brief returns to the main page or starts it
	 * 
	 * @see #handleLoginResult(Intent)
	 */
	@Override
	public final void exitToMainPage(int resultcode, Intent mainPageIntent) {
		
		// The fragments container never leaves here; other activities finish with a result for the
		// page below or start the main page.
		if (!(this instanceof TabletFragmentsContainer)) {
			launchIntent = new Intent();
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// only leave the shop when more than one shop is shown
			if (!getResources().getBoolean(R.bool.singleShop)) {
				setInShop(false);
			}
			
			// Logged in, the result is 19 and the target registeredMainPageClass; logged out, 20
			// and mainPageClass.
			if (isLoggedIn()) {
						
				// With another activity below, this one finishes and hands any given intent back
				// with the result, so the page below receives its extras.
				if (activityCount > 1) {
					
					// We are anywhere, but not in the main page
					topActivity.getLocalClassName();
					if (mainPageIntent != null) {
						setResult(19, mainPageIntent);
					} else {
						setResult(19);
					}

					removeActivityFromStack();
					finish();
				} else if (activityCount <= 1) {
					// As the only activity: in single-shop builds the main page is recognized by
					// EmptyCallback, otherwise by MainPageRegistered, and an existing main page is
					// left as it is.
					if (getResources().getBoolean(R.bool.singleShop)) {
						if (!(topActivity instanceof EmptyCallback)) {
							topActivity.getLocalClassName();
							String message = "Jump To MainPage - STARTING: " + registeredMainPageClass.getCanonicalName();
							if (mainPageIntent != null) {
								mainPageIntent.setClass(this, registeredMainPageClass);
								startActivity(mainPageIntent);
							} else {
								startActivity(new Intent(this, registeredMainPageClass));
							}
							
							removeActivityFromStack();
							finish();
						} else {
							// already in the main page
							topActivity.getLocalClassName();
						}
					} else {
						if (!(topActivity instanceof MainPageRegistered)) {
							topActivity.getLocalClassName();
							String message = "Jump To MainPage - STARTING: " + registeredMainPageClass.getCanonicalName();
							if (mainPageIntent != null) {
								mainPageIntent.setClass(this, registeredMainPageClass);
								startActivity(mainPageIntent);
							} else {
								startActivity(new Intent(this, registeredMainPageClass));
							}
							
							removeActivityFromStack();
							finish();
						} else {
							// already in the main page
							topActivity.getLocalClassName();
						}
					}
				}
			
			} else {
				
				if (activityCount > 1) {
					
					// We are anywhere, but not in the main page
					topActivity.getLocalClassName();
					if (mainPageIntent != null) {
						setResult(20, mainPageIntent);
					} else {
						setResult(20);
					}
					
					removeActivityFromStack();
					finish();
				} else if (activityCount <= 1) {
					if (getResources().getBoolean(R.bool.singleShop)) {
						// Logged out, the main page is started but this activity is neither
						// removed from the stack nor finished.
						if (!(topActivity instanceof EmptyCallback)) {
							topActivity.getLocalClassName();
							String message = "Jump To MainPage - STARTING: " + mainPageClass.getCanonicalName();
							if (mainPageIntent != null) {
								mainPageIntent.setClass(this, mainPageClass);
								startActivity(mainPageIntent);
							} else {
								startActivity(new Intent(this, mainPageClass));
							}
						} else {
							// already in the main page
							topActivity.getLocalClassName();
						}
					} else {

						if (!(topActivity instanceof MainPageRegistered)) {
							topActivity.getLocalClassName();
							String message = "Jump To MainPage - STARTING: " + mainPageClass.getCanonicalName();
							if (mainPageIntent != null) {
								mainPageIntent.setClass(this, mainPageClass);
								startActivity(mainPageIntent);
							} else {
								startActivity(new Intent(this, mainPageClass));
							}
						} else {
							// already in the main page
							topActivity.getLocalClassName();
						}
					}

				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Barcode scan results go to the cart fragment, which must have been opened via
		// jumpToCart; all other results go to the superclass.
		if (requestCode == IntentIntegrator.REQUEST_CODE)
			cartFragment.handleScanResult(requestCode, resultCode, data);
		else 
			super.onActivityResult(requestCode, resultCode, data);
	};
}
