/*
 * Weakly held UI handler for a rating page; message 4711 sends 4 to the activity handler, shows
 * the reviews and, for a single trusted shop, reveals the terms link box.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

final class RatingPageHandler extends Handler {

	private WeakReference reference;

	RatingPageHandler(RatingPage ratingPage) {
		reference = new WeakReference(ratingPage);
	}
	
	@Override
	public final void handleMessage(Message msg) {

		RatingPage self = (RatingPage) reference.get();
		if (self == null) return;
		
		switch (msg.what) {
			
			case 4711:
				
				((TelberoActivity) self).handler.sendEmptyMessage(4);

				RatingPage.showReviews(self);
				
				// Only a single trusted shop gets the terms link box, with the page itself as its
				// click listener.
				if (self.isSingleShop() && self.isTrustedShop()) {
					LinearLayout linkBox = (LinearLayout) self.findViewById(R.id.cashpoint_terms_linkbox);
					
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linkBox.getLayoutParams();
					linkBox.setLayoutParams(params);
					
					TextView linkText = (TextView) linkBox.findViewById(R.id.cashpoint_terms_text);
					// The footer text is parsed as HTML before it is displayed.
					linkText.setText(Html.fromHtml(self.getSingleShopTermsFooterText().toString()));

					linkBox.setBackgroundResource(android.R.color.transparent);
					linkBox.setVisibility(View.VISIBLE);
					linkBox.setOnClickListener(self);
				}
				
				break;

			// Other codes are ignored.
			default:
		};
	    
	}
	
}
