/*
 * Main-thread message handler for TelberoActivity that holds the activity weakly and drops every
 * message once it is gone or finishing. Background threads report through it: 4 closes the
 * progress dialog, 0, 1, 7, 31, 32 and 33 show dialogs of the same id, 26 shows dialog 25, 65
 * starts currentIntent, 77 and 666 change cart counts, 29 redraws the cart badge, and 55 and 56
 * store the push flag. Several cases send 4 or 29 to activity.handler, which queues them to run
 * after the current message.
 */
package com.telbero.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.view.tablet.SettingsView;
import com.telbero.android.view.tablet.TabletFragmentsContainer;
import com.telbero.android.view.tablet.account.AccountTabsFragment;

import java.lang.ref.WeakReference;

final class TelberoActivityHandler2 extends Handler {
	private WeakReference activityReference;
	
	TelberoActivityHandler2 (TelberoActivity activity) {
		this.activityReference = new WeakReference (activity);
	}

	public final void handleMessage (Message message) {
		TelberoActivity activity = (TelberoActivity) this.activityReference.get();
		if ((activity != null) && (!activity.isFinishing())) {
			switch (message.what) {
			case 2:
				activity.jumpToLogin(null);
				break;
				
			case 3:
				activity.handler.sendEmptyMessage (4);
				activity.clearLoginState();
				break;
				
			case 77:
				// arg2 is widened to long for the count call; the badge redraw follows as a
				// separate 29 message.
				activity.setCartCounts (message.arg1, (long) message.arg2);
				activity.handler.sendEmptyMessage (29);
				break;
				
			case 29:
				// reset options menu to refresh cart counter
				if (activity.isActionBarEnabled()) {
					activity.invalidateOptionsMenu();
				}
				
				// The badge view is looked up only in shop screens; when it is absent the options
				// menu refresh is all that happens.
				if (activity.isInShop()) {
					ImageView cartCounter = (ImageView) activity.findViewById (R.id.productCountIcon);
					if (cartCounter != null) {
						// only visible when count > 0
						if (TelberoActivity.cartCount > 0) {
							cartCounter.setVisibility (View.VISIBLE);
						} else {
							cartCounter.setVisibility (View.GONE);
						}
						// update image anyway
						cartCounter.setImageBitmap (TelberoActivity.cartBadgeBitmap);
					}
				}
				break;
				
			case 0:
				if (!activity.isFinishing()) {
					activity.showDialog (0);
				}
				break;
				
			case 1:
				if (!activity.isFinishing()) {
					activity.showDialog (1);
				}
				break;
				
			case 57:
				activity.showErrorMessage ((String) message.obj);
				break;
				
			case 31:
				if (!activity.isFinishing()) {
					activity.showDialog (31);
				}
				break;
				
			case 32:
				if (!activity.isFinishing()) {
					activity.showDialog (32);
				}
				break;
				
			case 26:
				if (!activity.isFinishing()) {
					// Message 26 shows dialog 25, not 26, and closes the progress dialog in the
					// same step.
					activity.showDialog(25);
				}
				activity.handler.sendEmptyMessage (4);
				break;
				
			case 4:
				// Nothing happens when no dialog exists; after dismiss the reference is reset
				// through resetProgressDialog so the next loading message starts fresh.
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					TelberoActivity.resetProgressDialog (activity, null);
				}
				break;
				
			case 58:
				activity.showLoadingMessage();
				break;
				
			// Callers must set activity.currentIntent before sending 65.
			case 65:
				// 4 is queued rather than run inline, so the progress dialog closes after the new
				// activity has been started.
				activity.handler.sendEmptyMessage (4);
				activity.startActivityForResult (activity.currentIntent, 0);
				break;
				
			// 56 enables and 55 disables push: the flag is persisted first, then reflected in an
			// open SettingsPage or the tablet's open settings tab.
			case 56:
				SharedPreferences.Editor pushEditor = activity.getSharedPreferences
						("telbero", Context.MODE_PRIVATE).edit();
				pushEditor.putBoolean("usePush", true);
				pushEditor.commit();
				if (activity.topActivity != null) {
					// On tablets the switch is updated only when the container's isAppInitialized
					// result is an AccountTabsFragment and a settings view is open.
					if (activity.topActivity instanceof SettingsPage) {
						((SettingsPage) activity.topActivity).setPushServiceChecked (true);
					} else if (activity.topActivity instanceof TabletFragmentsContainer
							&& ((TabletFragmentsContainer) activity.topActivity).isAppInitialized() != null
							&& ((TabletFragmentsContainer) activity.topActivity).isAppInitialized() instanceof AccountTabsFragment) {
						SettingsView settings = ((TabletFragmentsContainer) activity.topActivity).getOpenSettings();
						if (settings != null) {
							settings.setPushServiceButtonTo (true);
						}
					}
				}
				break;
				
			case 55:
				SharedPreferences.Editor offEditor = activity.getSharedPreferences
						("telbero", Context.MODE_PRIVATE).edit();
				offEditor.putBoolean ("usePush", false);
				offEditor.commit();
				if (activity.topActivity != null) {
					// Same routing as 56 with the flag false: phone SettingsPage first, otherwise
					// the tablet account tab's open settings view.
					if (activity.topActivity instanceof SettingsPage) {
						((SettingsPage) activity.topActivity).setPushServiceChecked (false);
					} else if (activity.topActivity instanceof TabletFragmentsContainer
							&& ((TabletFragmentsContainer) activity.topActivity).isAppInitialized() != null
							&& ((TabletFragmentsContainer) activity.topActivity).isAppInitialized() instanceof AccountTabsFragment) {
						SettingsView settings = ((TabletFragmentsContainer) activity.topActivity).getOpenSettings();
						if (settings != null) {
							settings.setPushServiceButtonTo (false);
						}
					}
				}
				break;
				
			case 7:
				if (!activity.isFinishing()) {
					activity.showDialog (7);
				}
				break;
				
			case 33:
				if (!activity.isFinishing()) {
					activity.showDialog (33);
				}
				break;
				
			case 666:
				// arg1 is negated, so arg1 = 2 lowers the cart count by 2.
				activity.addToCartCount (- message.arg1);
				break;
				
			default:
				break;
			}
		}
	}
}
