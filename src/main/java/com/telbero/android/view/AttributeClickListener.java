/*
 * Handles a tap on an attribute button on the product details page. It records the chosen
 * attribute, looks up the variant that best matches all chosen attributes, shows that variant, and
 * then closes the option dialog while a loading dialog is on screen.
 */
package com.telbero.android.view;

import android.view.View;
import android.widget.Button;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShopItem;

import java.util.HashMap;

final class AttributeClickListener implements View.OnClickListener {

	private ProductDetailsPage page;

	AttributeClickListener(ProductDetailsPage rPage){
		this.page = rPage;
	}
	
	@Override
    public final void onClick(View view)
	{
		@SuppressWarnings("unchecked")
		final
		Button button = (Button) view;
		
		this.page.showLoadingDialog(this.page.getString(R.string.productDataIsLoading));
		// The button's tag must be a HashMap holding "attributeType" and "attributeValue" entries,
		// or this cast and the lookups below fail.
		final HashMap<String, CharSequence> data = (HashMap<String, CharSequence>) button.getTag();
		// The choice goes into attributeMap before findBestChild runs, so the search sees the full
		// current selection.
		this.page.attributeMap.put(data.get("attributeType"), data.get("attributeValue"));
		final ShopItem key = this.page.productVariants.findBestChild(this.page.attributeMap, (String)data.get("attributeType"), (String)data.get("attributeValue"));
		ProductDetailsPage.showShopItem(this.page, key);
		// The dialog and handler are only touched while the page is still alive.
		if(!this.page.isFinishing()){
			this.page.optionDialog.dismiss();
			this.page.handler.sendEmptyMessage(4);
		}
	}
}
