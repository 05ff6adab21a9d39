package com.telbero.android.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageCallback;
import com.telbero.android.view.dialog.CouponDialog;

/**
 * Main page of the marketplace build: a grid of shops, barcode scan, catalogues, coupons, cart,
 * imprint, Facebook and Twitter, led by the start channel when the app was started with one.
 */
public class MainPageUnregistered extends TelberoActivity implements AdapterView.OnItemClickListener, ImageCallback {

	MainMenuAdapter menuAdapter;
	CouponDialog couponDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered on the activity stack before the base onCreate runs.
		pushActivity(this);
		super.onCreate(savedInstanceState);
		setInShop(false);
		setContentView(R.layout.main_page);
		GridView grid = (GridView) findViewById(R.id.main_menu_grid);
		menuAdapter = new MainMenuAdapter(this, getBaseContext());
		grid.setAdapter(menuAdapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Set again on every resume, so the flag is false whenever this page is in front, not only
		// when it is first created.
		setInShop(false);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With a preloaded start channel the grid has an extra first row, so the fixed entries
		// shift by one. For example, position 4 becomes entry 3, the coupon dialog. Without a
		// channel, position and entry are the same.
		int entry = position;
		if (TelberoActivity.hasPreloadedJson) {
			if (position == 0) {
				openChannel(TelberoActivity.preloadedJson.getString("id"), TelberoActivity.preloadedJson.getString("title"));
				return;
			}
			// the channel row comes first, so the fixed entries start at 1
			entry--;
		}
		switch (entry) {
			case 0:
				startActivityForResult(new Intent(getBaseContext(), ShopList.class), 0);
				break;
			case 1:
				startBarcodeScan();
				break;
			case 2:
				startActivityForResult(new Intent(getBaseContext(), CatalogList.class), 0);
				break;
			case 3:
				showPendingDialog();
				break;
			case 4:
				jumpToCart();
				break;
			case 5:
				openImpressum();
				break;
			case 6:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url))));
				break;
			case 7:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url))));
				break;
			// Positions past the last fixed entry do nothing.
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The coupon dialog (69) is kept by the activity; onPrepareDialog empties it each time it
		// shows, as on the cart page.
		if (id == 69) {
			couponDialog = new CouponDialog(this, this);
			return couponDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 69) {
			((CouponDialog) dialog).reset();
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public final void setImage(ImageView imageView, Bitmap bitmap) {
		// Views may only be changed on the UI thread, so the bitmap from the loader is handed over
		// there.
		runOnUiThread(new BitmapSetRunnable(this, imageView, bitmap));
	}
}
