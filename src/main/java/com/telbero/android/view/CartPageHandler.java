/*
 * Turns results arriving as messages into updates on a CartPage, keyed on Message.what, on the
 * thread the handler was created on. The page is held weakly, and each message is dropped once the
 * page is collected or finishing. Most branches read and write the page's own fields directly
 * (cart, editMode, hasError, couponDialog, fadeAnimation, loadingDialog), and many send message 4
 * to the page's TelberoActivity handler first. Delete requests 39, 40 and 83 build a
 * CartDeleteDialog into loadingDialog before calling showDialog. Removal results 75 and 88 start
 * the shared fadeAnimation on the view passed in obj.
 */
package com.telbero.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.telbero.android.app12535.R;
import com.telbero.android.view.dialog.CartDeleteDialog;

final class CartPageHandler extends Handler {
	/**
	 * Weak, so a message still waiting in the queue does not keep a closed page in memory; it is
	 * read again for each message.
	 */
	private WeakReference<CartPage> pageRef;
	
	CartPageHandler(final CartPage page) {
		pageRef = new WeakReference<CartPage>(page);
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message message) {
		CartPage page = pageRef.get();
		// get() returns null once the page has been garbage collected; in that case, or while the
		// page is finishing, the message is ignored.
		if (page == null || page.isFinishing()) {
			return;
		}
		final Resources resources = page.getResources();
		switch (message.what) {
		case 0:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			((TelberoActivity) page).handler.sendEmptyMessage(0);
			break;
		case 19:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			// obj is expected to be the cart as a JSONObject; when it is null, only message 4 is
			// sent, with no toast, vibration or reload.
			if (message.obj != null) {
				final JSONObject cartData = (JSONObject) message.obj;
				Toast.makeText(page, 
						resources.getString(R.string.successfullyAdded_long), Toast.LENGTH_LONG).show();
				page.vibrate();
				page.loadCart(cartData, null);
			}
			break;
		case 26:
			if (!page.isFinishing()) {
				page.showDialog(25);
			}
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			break;
		case 36:
			if (page.isActionBarEnabled()) {
				page.setCartCounts(TelberoActivity.cartCount,
						TelberoActivity.cartItemCount);
			}
			
			// remove possible error message
			if (page.errorMessage.length() > 0) {
				// Empties errorMessage in place instead of replacing the object.
				page.errorMessage.delete(0, page.errorMessage.length());
			}
			// hasError is reset here and read again only after refreshCart and addCoupon, so the
			// listener choice below depends on what is set after this point.
			page.hasError = false;
			page.errorShown = false;
			
			page.totalLayout.setVisibility(View.VISIBLE);
			page.taxesText.setVisibility(View.VISIBLE);
			page.trustBadgeWrapper.setVisibility(View.VISIBLE);
			
			if (page.cart != null) {
				// A fresh adapter replaces the previous one each time this message arrives with a
				// cart.
				page.cartAdapter = new CartListAdapter(page, page);
				
				// Any exception from sending message 4 is swallowed, so the refresh below still
				// runs.
				try {
					((TelberoActivity) page).handler.sendEmptyMessage(4);
				} catch (Exception e) {
				}
				page.refreshCart();
				// add the coupon requested on start
				if (page.addCouponOnStart) {
					// The flag is cleared before addCoupon and the code is emptied afterwards, so
					// the coupon requested on start is added at most once by this path.
					page.addCouponOnStart = false;
					page.addCoupon(page.couponCodeToAdd);
					page.couponCodeToAdd = "";
				}
				// change click behavior of the view, if cart has error
				if (page.hasError) {
					// With an error, both the checkout button and paypalContainer use
					// primaryClickListener; otherwise the page itself receives their clicks.
					page.checkoutButton.setOnClickListener(page.primaryClickListener);
					page.paypalContainer.setOnClickListener(page.primaryClickListener);
				} else {
					page.checkoutButton.setOnClickListener(page);
					page.paypalContainer.setOnClickListener(page);
				}
				
				// check whether to switch to edit mode
				final int fromId = message.arg1;
				if (page.editMode) {
					page.editCart(null);
				} else if (fromId == 82) {
					page.editCart(null);
				}
			}
			
			// Runs whether or not cart was null above.
			if (page.isSingleShop() && page.isTrustedShop()) {
				final LinearLayout termsLabel = (LinearLayout) page.findViewById(R.id.cashpoint_terms_linkbox);
				final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) termsLabel.getLayoutParams();
				// LayoutParams margins are in pixels, so this is 10 px, not 10 dp.
				layoutParams.bottomMargin = 10;
				termsLabel.setLayoutParams(layoutParams);
				
				final TextView textView = (TextView) termsLabel.findViewById(R.id.cashpoint_terms_text);
				textView.setText(Html.fromHtml(page.getSingleShopTermsFooterText().toString()));
				termsLabel.setBackgroundResource(android.R.color.transparent);
				termsLabel.setVisibility(View.VISIBLE);
				termsLabel.setOnClickListener(page);
			}
			break;
		case 37:
			page.isPlaygroundUsed();
			page.refreshCart();
			break;
		case 38:
			if (page.editMode) {
				page.editCart(null);
			}
			// The keyboard is hidden with the text field's window token, which is attached only
			// while the dialog is showing, so this has to happen before dismiss.
			if (page.couponDialog != null
					&& page.couponDialog.isShowing()) {
				final InputMethodManager imm = (InputMethodManager) page.couponDialog
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				final TextView couponTextField = (TextView) page.couponDialog
						.findViewById(R.id.coupon_textfield);
				imm.hideSoftInputFromWindow(
						couponTextField.getWindowToken(), 0);
				page.couponDialog.dismiss();
			}
			page.refreshCart();
			break;
		case 39:
			// obj must be a View, or the cast throws ClassCastException; the product and favorite
			// dialogs pass true as the last argument, the coupon dialog passes false.
			final View viewToRemove = (View) message.obj;
			// The dialog is stored in loadingDialog before showDialog(39) is called, so it already
			// exists when the dialog id is handled.
			page.loadingDialog = CartDeleteDialog.createProductDeleteDialog(viewToRemove, page, page, page.fadeAnimation, true);
			page.showDialog(39);
			break;
		case 40:
			final View couponView = (View) message.obj;
			page.loadingDialog = CartDeleteDialog.createCouponDeleteDialog(couponView, page, page, page.fadeAnimation, false);
			page.showDialog(40);
			break;
		case 74:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			final Object favoriteObj = message.obj;
			// instanceof already rejects null, so a missing or non-View obj skips only the fade;
			// the toast, vibration and menu update still happen.
			if (favoriteObj != null && favoriteObj instanceof View) {
				page.fadeView((View) favoriteObj);
			}
			Toast.makeText(page, page.getResources()
					.getString(R.string.favorite_added), Toast.LENGTH_LONG).show();
			page.vibrate();
			page.updateCustomMenu();
			break;
		case 75:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			final Object removedFavoriteObj = message.obj;
			if (removedFavoriteObj != null && removedFavoriteObj instanceof View) {
				// fadeAnimation is shared, so setting the listener replaces any earlier one; case
				// 88 does the same with CartItemAnimationListener, so each removal starts with its
				// own listener.
				page.fadeAnimation.setAnimationListener(new CartPageAnimationListener(page));
				((View)removedFavoriteObj).startAnimation(page.fadeAnimation);
			}
			break;
		case 89:
			page.updateCustomMenu();
			if (page.favoriteAdapter != null) {
				page.favoriteAdapter.reset(false);
			}
			break;
		case 83:
			final View removalView = (View) message.obj;
			page.loadingDialog = CartDeleteDialog.createFavoriteDeleteDialog(removalView, page, page, page.fadeAnimation, true);
			page.showDialog(83);
			break;
		case 88:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			final Object removedItemObj = message.obj;
			if (removedItemObj != null && removedItemObj instanceof View) {
				page.fadeAnimation.setAnimationListener(new CartItemAnimationListener(page));
				((View)removedItemObj).startAnimation(page.fadeAnimation);
			}
			break;
		default:
			break;
		}
	}

}
