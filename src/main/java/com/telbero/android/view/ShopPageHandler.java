/*
 * UI handler for a shop page, held weakly and ignoring messages once the page is gone. Message -1
 * shows the header and, for a single trusted shop, the terms link box, and then the start menu.
 * Message 4711 rebuilds the item adapter for the horizontal scroll view from the shop info and
 * sends 4. Message 25 only forwards 4, and 8912 crops the header bitmap.
 */
package com.telbero.android.view;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.controller.image.ItemAdapter;

import java.lang.ref.WeakReference;

final class ShopPageHandler extends Handler {
	/**
	 * Weak reference so that queued messages do not keep the page alive.
	 */
	private WeakReference reference;

	ShopPageHandler(ShopPage shopPage) {
		reference = new WeakReference(shopPage);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		ShopPage self = (ShopPage) reference.get();
		if (self == null) return;    	
		
		switch (msg.what) {

			// Message -1 loads the header only while data is not loaded yet, then shows the terms
			// link box for a single trusted shop and the start menu's rows.
			case -1:
				// Nothing is drawn once the page is finishing.
				if (!self.isFinishing()) {
					// A visible header means it was already set up, so margins and the image are
					// applied only once.
					if (self.headerImageView.getVisibility() != View.VISIBLE) {
						self.adjustChannelPageMargin();
						self.pageController.displayImage(self.searchQuery, self.headerImageView);
						self.headerImageView.setVisibility(View.VISIBLE);
					}

					// logo offsets per screen size and density; the results are not used
					switch (self.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 6.0F);
						break;

					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						if (TelberoActivity.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
							Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 3.0F);
							break;
						}
						if (TelberoActivity.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
							Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 36.0F);
							break;
						}
						Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 13.0F);
						break;

					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						if (TelberoActivity.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
							Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 6.0F);
							break;
						}
						if (TelberoActivity.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
							Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 4.5F);
							break;
						}
						Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 6.0F);
						break;

					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						Math.round((TelberoActivity.screenWidth - PriceUtils.pxToDp(300.0F, TelberoActivity.densityDpi * 1.0F)) / 3.0F);
						break;

					default:
						break;
					}

					// Single trusted shops get the terms link box with the HTML footer text, and
					// the page handles its clicks.
					if (self.isSingleShop() && self.isTrustedShop()) {
						LinearLayout linkBox = (LinearLayout) self.findViewById(R.id.cashpoint_terms_linkbox);
						linkBox.setOnClickListener(self);
						linkBox.setBackgroundResource(android.R.color.transparent);
						
						TextView linkText = (TextView) linkBox.findViewById(R.id.cashpoint_terms_text);
						linkText.setText(Html.fromHtml(self.getSingleShopTermsFooterText().toString()));
						
						linkBox.setVisibility(View.VISIBLE);
					}

					self.showStartMenu();
				}
				break;

			// Message 25 only forwards 4 to the page's own handler.
			case 25: {
				self.handler.sendEmptyMessage(4);
				break;
			}

			case 4711: {
				self.pageLifecycle.notifyDataSetChanged();

				// The adapter is rebuilt only when the page is enabled and the shop info has at
				// least one item; message 4 is sent in every case.
				if (self.enabled && self.shopInfo != null && self.shopInfo.getItems() != null
						&& self.shopInfo.getItems().size() > 0) {
					
					// the start menu's item scrollbar element says how the tiles show (name, price,
					// border, visible items); the adapter made in onCreate had no settings yet
					self.pageLifecycle.imageLoader.stopThread2();
					// The new adapter replaces the old one, whose image loader has just been
					// stopped, and receives the shop items.
					self.pageLifecycle = new ItemAdapter(self, self.cacheDatabase, self.shopData.startMenu.element, self.shopInfo);
					self.pageLifecycle.setItemList(self.shopInfo);
					
					// The first item whose basic price is neither empty nor the text "null"
					// enables the adapter's empty-basic-price option, and the scan stops there.
					int itemCount = self.pageLifecycle.getCount();
					for (int i = 0; i < itemCount; i++) {
						CharSequence basicPrice = self.pageLifecycle.getItem(i).getString("basic_price");
						if (basicPrice != null) {
							if(!basicPrice.equals("null") && basicPrice.length() > 0) {
								self.pageLifecycle.enableEmptyBasicPrice(true);
								break;
							}
						}
					}
					
					// Likewise, the first item whose display price, old display price and msrp
					// yield a reduce type other than NO_REDUCE enables the spacer.
					for (int i = 0; i < itemCount; i++) {
						if(PriceUtils.detectReduceType(self.pageLifecycle.getItem(i).getString("unit_amount_display"), self.pageLifecycle.getItem(i).getString("unit_amount_display_old"), self.pageLifecycle.getItem(i).getString("msrp")) != ReduceType.NO_REDUCE) {
							self.pageLifecycle.enableSpacer(true);
							break;
						}
					}
					
					// The page handles clicks on the scroll view, which now shows the new adapter.
					self.horizontalScrollView.setOnClickListener(self);
					self.horizontalScrollView.setAdapter(self.pageLifecycle);
				}
				
				self.handler.sendEmptyMessage(4);
				break;
			}

			// Message 8912 shows the downloaded header bitmap.
			case 8912:
				self.cropHeaderBitmap();
				break;

			default:
				break;
		}

	}
	
}
