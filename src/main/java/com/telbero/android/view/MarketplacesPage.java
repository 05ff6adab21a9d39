/*
 * Builds one row per stored marketplace when the page is created, each tagged with its id, and
 * handles taps on those rows in onClick. Flag images load on their own threads with the page as
 * their callback, and setImage hands each bitmap to the UI thread. openUrl starts a viewer for a
 * URL and only logs the case where no app can open it.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageCallback;
import com.telbero.android.model.GenericResponse;

import java.util.LinkedList;

/**
 * Lists the marketplaces stored at startup. Choosing one switches the app to it and returns to
 * the main page; a marketplace with its own "url" is opened there after a confirmation.
 */
public class MarketplacesPage extends TelberoActivity implements ImageCallback, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketplaces_page);
		setActionBarTitle(getString(R.string.settings_marketplace));

		LinearLayout list = (LinearLayout) findViewById(R.id.linearList);
		String current = getCurrentMarketplace();
		// Each entry is read as a GenericResponse carrying name, image_url and id.
		LinkedList markets = getMarketplaces();
		for (int i = 0; i < markets.size(); i++) {
			GenericResponse market = (GenericResponse) markets.get(i);
			// Inflated against the list but not attached, so the row gets the list's layout params
			// before addView adds it.
			View row = inflater.inflate(R.layout.marketplace_row, list, false);
			((TextView) row.findViewById(R.id.name)).setText(market.getString("name"));
			ImageView flag = (ImageView) row.findViewById(R.id.flag_image);
			String imageUrl = market.getString("image_url");
			if (imageUrl != null && imageUrl.length() > 0) {
				// One loader thread per flag; the page itself is passed as the image callback.
				new MarketplaceImageLoader(this, imageUrl, flag).start();
			} else {
				flag.setVisibility(View.GONE);
			}
			// INVISIBLE keeps the check mark's space on unselected rows; ids are compared ignoring
			// case, so "DE" and "de" count as the same.
			row.findViewById(R.id.adress_box_is_selected_imageview).setVisibility(
					market.getString("id").equalsIgnoreCase(current) ? View.VISIBLE : View.INVISIBLE);
			// onClick reads this tag back to look the marketplace up again.
			row.setTag(market.getString("id"));
			row.setOnClickListener(this);
			list.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		String marketId = (String) v.getTag();
		// An id that is no longer known gives null, and the tap then does nothing.
		GenericResponse market = getMarket(marketId);
		String url = market != null ? market.getString("url") : null;
		if (url != null && url.length() > 0) {
			// Showing a dialog on a finishing activity can fail with a bad window token, so the
			// prompt is skipped then.
			if (!isFinishing()) {
				new AlertDialog.Builder(this).setMessage(R.string.marketplace_open_question)
						.setPositiveButton(R.string.OK_text, new MarketplaceClickListener(this, url))
						.setNegativeButton(R.string.Cancel, new EmptyDialogClickListener(this)).show();
			}
		} else if (market != null) {
			// Only a different marketplace is stored; picking the current one just goes back to
			// the main page.
			if (!marketId.equalsIgnoreCase(getCurrentMarketplace())) {
				setCurrentMarketplace(marketId);
			}
			// The cast picks the Intent overload of exitToMain.
			exitToMain((Intent) null);
		}
	}

	static void openUrl(MarketplacesPage page, String url) {
		// A URL that no installed app can view raises ActivityNotFoundException, which is only
		// logged, so the page stays open.
		try {
			page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setImage(ImageView imageView, Bitmap bitmap) {
		// View changes must run on the UI thread, and the caller may be a loader thread.
		runOnUiThread(new BitmapUpdater(this, imageView, bitmap));
	}
}
