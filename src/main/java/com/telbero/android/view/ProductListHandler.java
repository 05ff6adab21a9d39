/*
 * Main-thread handler for ProductList, held through a weak reference so messages do nothing once
 * the list is gone. Message 12 shows the load-more footer, 13 appends the fetched next page
 * (productDataNext) to the data and both adapters, and 15 fills both adapters from productData
 * after a fresh load and closes the loading dialog.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

final class ProductListHandler extends Handler {
	private WeakReference listReference;
	
	ProductListHandler (ProductList list) {
		this.listReference = new WeakReference (list);
	}
	
	public final void handleMessage (Message message) {
		ProductList list = (ProductList) this.listReference.get();
		if (list != null) {
			switch (message.what) {
			case 12:
				list.loadMoreFooter.setVisibility (View.VISIBLE);
				break;
				
			case 13:
				// A null next page is reported as an empty shop; in both cases loadingMore is
				// cleared and the footer hidden below.
				if (list.productDataNext != null) {
					// If either adapter or the base data is missing, this break skips the reset
					// below, leaving loadingMore true and the footer visible.
					if ((list.listAdapter == null) || (list.gridAdapter == null)
							|| (list.productData == null)) {
						break;
					}
					// check data loaded
					if (!list.productData.hasMore()) {
						list.onToggled (false);
					}
					list.productData.merge (list.productDataNext);
					list.listAdapter.addPage (list.productDataNext);
					list.gridAdapter.addPage (list.productDataNext);
				} else {
					list.showErrorMessage (list.getString (R.string.thisShopIsEmpty));
				}
				list.loadingMore = false;
				list.loadMoreFooter.setVisibility (View.GONE);
				break;
				
			case 15:
				if ((list != null) && (!list.isFinishing())) {
					if (list.productData != null) {
						if (!list.productData.hasParentId()) {
							list.setHeaderText (list.getResources()
									.getString (R.string.product_root_categorie));
						} else {
							list.setHeaderText (list.headerTitle);
						}
						if ((list.listAdapter != null)
								&& (list.gridAdapter != null)) {
							list.listAdapter.clear();
							list.gridAdapter.clear();
							// The divider footer is added only while the list has none, so
							// repeated 15 messages do not stack dividers.
							if (list.listView.getFooterViewsCount() == 0) {
								View footer = View.inflate (list,
										R.layout.divider_horizontal, null);
								list.listView.addFooterView (footer);
							}
							list.listAdapter.addPage (list.productData);
							list.listView.setAdapter (list.listAdapter);
							list.gridAdapter.addPage (list.productData);
							list.gridView.setAdapter (list.gridAdapter);
							// load the next page if more products are available
							if (list.productData.hasMore()) {
								list.onToggled (true);
							}
							list.enableHeaderView ();
							((TelberoActivity) list).handler.sendEmptyMessage (4);
						}
					} else {
						((TelberoActivity) list).handler.sendEmptyMessage (4);
						// With no product data the loading dialog is closed (message 4) before the
						// empty-shop message is shown.
						list.showErrorMessage (list
								.getString (R.string.thisShopIsEmpty));
					}
				}
				break;
			}
		}
	}
}
