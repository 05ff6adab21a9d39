/*
 * Applies results to a ProductDetailsPage, keyed on Message.what, on the thread the handler was
 * created on. The page is held weakly, and messages are dropped once it is collected or finishing.
 * Most cases send message 4 to page.handler and update views or flags on the page directly. Case
 * 63 changes the shared pageHolder under its lock and swaps which picture views are shown.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.telbero.android.app12535.R;
import com.telbero.android.view.flip.FlingGestureListener;

final class ProductDetailsPageHandler extends Handler {
	private WeakReference<ProductDetailsPage> pageRef;
	
	ProductDetailsPageHandler(final ProductDetailsPage page) {
		pageRef = new WeakReference<ProductDetailsPage>(page);
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message message) {
		ProductDetailsPage page = pageRef.get();
		if (page == null || page.isFinishing()) {
			return;
		}
		final Resources resources = page.getResources();
		switch (message.what) {
		case 0:
			page.handler.sendEmptyMessage(4);
			page.handler.sendEmptyMessage(0);
			break;
		case 4:
			page.handler.sendEmptyMessage(4);
			break;
		case 13:
			page.refresh();
			break;
		case 15:
			page.setProgressShown(true);
			// The video thread is started before onProductLoaded, so it runs alongside the rest of
			// this case.
			if (page.isCliplister()) {
				final CharSequence prodUid = page.productId;
				final ShopItemVideoThread recommenderLoadThread = new ShopItemVideoThread(page, prodUid);
				recommenderLoadThread.start();
			}
			
			page.onProductLoaded();
			// Each time case 15 runs, a new GestureDetector replaces the previous one.
			page.gestureDetector = new GestureDetector(new FlingGestureListener(page));
			ProductDetailsPage.updatePaypalButtons(page);
			// The coupon request is used once: the flag is cleared before addCouponToCart, and the
			// code is emptied afterwards.
			if (page.couponRequested) {
				page.couponRequested = false;
				page.addCouponToCart(page.couponCode, false);
				page.couponCode = "";
			}
			page.handler.sendEmptyMessage(4);
			break;
		case 19:
			page.quantityField.setText("1");
			page.handler.sendEmptyMessage(4);
			// The cart menu is toggled only when it is hidden, so a visible menu stays open.
			if (!page.isCartMenuVisible()) {
				page.toggleCartMenu();
			}
			page.vibrate();
			break;
		case 24:
			if (!page.isFinishing()) {
				page.showDialog(24);
			}
			break;
		case 26:
			if (!page.isFinishing()) {
				page.showDialog(25);
			}
			page.handler.sendEmptyMessage(4);
			break;
		case 34:
			page.handler.sendEmptyMessage(4);
			page.onProductLoaded();
			break;
		case 63:
			// The lock on pageHolder covers both advancing position and reading getCurrentBitmap,
			// so other code synchronized on it sees the two together.
			synchronized(page.pageHolder) {
				page.pageHolder.position++;
				// obj must be a non-null Integer; unboxing null throws NullPointerException.
				final int detailsImage = (Integer) message.obj;
				// With 0, the bitmap goes into pictureView1, pictureView2 and the progress bar are
				// hidden, and pictureView3 is set to pictureView1; any other value only updates
				// pictureView3 when it is set.
				if (detailsImage == 0) {
					page.pictureView2.setImageResource(android.R.color.transparent);
					page.pictureView1.setImageDrawable(page.pageHolder
							.getCurrentBitmap());
					page.imageProgressBar.setVisibility(View.GONE);
					page.pictureView2.setVisibility(View.GONE);
					page.pictureView3 = page.pictureView1;
					page.pictureView1.setVisibility(View.VISIBLE);
				} else {
					if (page.pictureView3 != null) {
						page.pictureView3.setImageDrawable(page.pageHolder
								.getCurrentBitmap());
					}
				}
			}
			break;
		case 42:
			// Builds a plain-text ACTION_SEND intent. The subject is product_share_text plus a
			// newline, the body is the String in obj, and the chooser uses the share string as its
			// title.
			final Intent msg = new Intent(android.content.Intent.ACTION_SEND);
			msg.setType("text/plain");
			msg.putExtra(android.content.Intent.EXTRA_SUBJECT,
					resources.getString(R.string.product_share_text)
							+ "\n");
			
			msg.putExtra(android.content.Intent.EXTRA_TEXT,
					(String) message.obj);
			page.startActivity(Intent.createChooser(msg,
					resources.getString(R.string.share)));
			break;
		case 74:
			page.handler.sendEmptyMessage(4);
			final boolean showTip = page.showFavoriteBubble(2);
			// The toast appears only when showFavoriteBubble(2) returns false.
			if (!showTip) {
				Toast.makeText(page, page.getResources()
						.getString(R.string.favorite_added), Toast.LENGTH_LONG).show();
			}
			page.vibrate();
			// The button text method gets false after a favorite is added and true after one is
			// removed.
			ProductDetailsPage.updateFavoriteButtonText(page, false);
			break;
		case 75:
			page.handler.sendEmptyMessage(4);
			Toast.makeText(page, page.getResources()
					.getString(R.string.favorite_removed), Toast.LENGTH_LONG).show();
			page.vibrate();
			ProductDetailsPage.updateFavoriteButtonText(page, true);
			break;
		case 80:
			page.initVideoState();
			break;
		case 81:
			page.setVideoState(VideoState.NO_VIDEO);
			break;
		default:
			break;
		}
		// Runs after every message that reaches the switch, including ids it does not handle.
		if (page.progressDialog != null) page.progressDialog.dismiss();
	}

}
