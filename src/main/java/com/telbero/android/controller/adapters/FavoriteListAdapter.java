/*
 * Builds the rows of a favourites list, filling each row's text, image, price and badge views from
 * a favourite entry and falling back to the matching shop item when the entry lacks a key. Child
 * views are looked up once per inflated row and kept in a holder stored as a tag on the row, so
 * recycled rows only rebind data. Each row, its badge view and its button get the shared click
 * listener plus the entry under R.id.product, letting one listener serve every row. An image
 * loader thread starts in the constructor and can be paused and resumed from outside. rowCounter
 * picks alternating backgrounds for newly inflated rows, and reset() zeroes it before asking the
 * list to rebind.
 */
package com.telbero.android.controller.adapters;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.CartPage;
import com.telbero.android.view.TelberoActivity;

import java.util.LinkedList;

public final class FavoriteListAdapter extends BaseAdapter implements Cacheable {

	/**
	 * Pressed backgrounds picked by the parity of rowCounter, but only when a row view is first
	 * inflated and only while no selector is set.
	 */
	private final int[] pressedBackgrounds = {R.drawable.on_list_item_4_pressed, R.drawable.on_list_item_3_pressed};
	private final int[] backgrounds = {R.drawable.background_list_4, R.drawable.background_list_3};
	/**
	 * -1 means no selector; once setSelector runs, every newly inflated row uses the cart item
	 * selector instead of the alternating backgrounds.
	 */
	private int selectorRes = -1;
	/**
	 * Incremented once per bound row with a non-null entry, recycled rows included.
	 */
	private int rowCounter = 0;
	private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
	private int badgeLayout;

	private TelberoActivity activity;
	private int itemLayout;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private boolean displayNetPrices;
	/**
	 * Every holder created in getView is appended here; setFavorites clears it.
	 */
	private LinkedList holders;

	private CharSequence baseUrl;
	private CharSequence currency;
	private ImageLoader imageLoader;
	private FavouriteListResult favorites;
	/**
	 * The entries are cast to AttributeMap in getItemAt.
	 */
	private LinkedList items;

	public FavoriteListAdapter(TelberoActivity activity, FavouriteListResult favoriteList,
			View.OnClickListener clickListener) {
		// Delegates with no long-click listener and the rotated badge layout.
		this(activity, R.layout.favorite_item, favoriteList, null, clickListener, R.layout.badge_indicator_rotated);
	}

	public FavoriteListAdapter(TelberoActivity activity, int presetLayout, FavouriteListResult favoriteList,
			View.OnLongClickListener longClickListener, View.OnClickListener clickListener, int badgeLayout) {
		this.activity = activity;
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		itemLayout = R.layout.favorite_item;
		this.badgeLayout = badgeLayout;
		holders = new LinkedList();
		// Must come after holders is created, because setFavorites clears that list.
		setFavorites(favoriteList);
		baseUrl = this.activity.getImageGeneratorUrl();

		imageLoader = new ImageLoader(this.activity, this.activity.cacheDatabase);
		// The loader thread runs from construction on; pauseImageLoading and resumeImageLoading
		// stop and restart it.
		imageLoader.startLoaderThread();

		// Net-price marking is on only when the activity has footer asterisk text and also reports
		// a trusted shop.
		displayNetPrices = this.activity.hasFooterAsteriskText() && this.activity.isTrustedShop();
		currency = this.activity.getCurrencyId();
	}

	/**
	 * Swaps the data source. A null list is replaced by an empty FavouriteListResult, so later
	 * reads have a result to work on.
	 */
	public final void setFavorites(FavouriteListResult favoriteList) {
		if (favoriteList != null) {
			favorites = favoriteList;
		}
		else {
			favorites = new FavouriteListResult();
		}

		items = favorites.getFavouriteItems();
		holders.clear();
	}

	public final void pauseImageLoading() {
		if (imageLoader != null) {
			// Stops the loader thread started in the constructor; resumeImageLoading restarts it.
			imageLoader.stopThread2();
		}
	}

	public final void resumeImageLoading() {
		if (imageLoader != null) {
			imageLoader.startLoaderThread();
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	private AttributeMap getItemAt(int position) {
		// LinkedList.get walks the list, and an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return (AttributeMap) items.get(position);
	}

	/**
	 * Parses the entry's "id" string as a long, so "42" gives 42, while a missing, null or
	 * non-numeric id such as "abc" makes Long.valueOf throw and leaves -1.
	 */
	@Override
	public final long getItemId(int position) {
		long result = -1;

		AttributeMap item = getItemAt(position);
		if (item != null) {
			try {
				result = Long.valueOf(item.getString("id"));
			}
			catch (RuntimeException e) { /* Ignorieren, ID bleibt -1 */ }
		}

		return result;
	}

	public final void setSelector(int layout) {
		selectorRes = R.drawable.shop_cart_item_selector;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AttributeMap item = getItemAt(position);
		CartItemViewHolder grabHolder;
		// New row: inflate, build the holder and choose its background. With no selector and
		// rowCounter 3, the index is 3 % 2 = 1, giving on_list_item_3_pressed; the choice stays
		// fixed for the view's life.
		if (convertView == null) {
			convertView = View.inflate(activity, itemLayout, null);
			grabHolder = new CartItemViewHolder();
			grabHolder.itemData = item;
			if (selectorRes != -1) {
				grabHolder.position = selectorRes;
			}
			else {
				grabHolder.position = pressedBackgrounds[rowCounter % 2];
			}

			grabHolder.rowView = convertView;
			grabHolder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			grabHolder.priceContainer = (ViewGroup) convertView.findViewById(R.id.itemImageContainer);
			// The badge layout is inflated into the image container before badgeIndicatorContainer
			// is looked up, so the lookup can reach views the badge layout adds.
			View.inflate(activity, badgeLayout, grabHolder.priceContainer);
			grabHolder.actionContainer = (ViewGroup) convertView.findViewById(R.id.badgeIndicatorContainer);
			grabHolder.deleteButton = (Button) convertView.findViewById(R.id.addToCartButton);
			grabHolder.nameView = (TextView) convertView.findViewById(R.id.bezeichnungLabel);
			grabHolder.manufacturerView = (TextView) convertView.findViewById(R.id.priceLabel);
			grabHolder.availabilityView = (TextView) convertView.findViewById(R.id.priceReducedLabel);
			grabHolder.countView = (TextView) convertView.findViewById(R.id.basicPriceLabel);
			grabHolder.priceView = (TextView) convertView.findViewById(R.id.availableLabel);
			grabHolder.badgeView = convertView.findViewById(R.id.deleteFavoriteButton);
			grabHolder.basicPriceView = (TextView) convertView.findViewById(R.id.infoTextLabel);
			grabHolder.badgeView.post(new TouchAreaExpander(grabHolder.badgeView, 36));
			// The holder is keyed by the layout resource id; the recycled branch must read it with
			// the same key.
			convertView.setTag(itemLayout, grabHolder);
			holders.add(grabHolder);
		}
		else {
			grabHolder = (CartItemViewHolder) convertView.getTag(itemLayout);
			// On reuse only the entry is refreshed; the background chosen at inflation is kept.
			grabHolder.itemData = item;
		}

		// A null entry returns the view unbound and does not advance rowCounter.
		if (item != null) {
			ShopItem product = favorites.getShopItem(item.getString("shop_item_id"));

			convertView.setTag(R.id.product, item);

			convertView.setOnClickListener(clickListener);
			convertView.setOnLongClickListener(longClickListener);

			// The badge view's untyped tag carries the entry type and id, separate from the entry
			// stored under R.id.product.
			Bundle b = new Bundle();
			b.putString("type", "favorite");
			b.putString("id", item.getString("id"));
			grabHolder.badgeView.setTag(b);
			grabHolder.badgeView.setOnClickListener(clickListener);
			grabHolder.badgeView.setTag(R.id.product, item);

			grabHolder.deleteButton.setOnClickListener(clickListener);
			grabHolder.deleteButton.setTag(R.id.product, item);

			grabHolder.badgeView.setBackgroundResource(grabHolder.position);
			grabHolder.rowView.setBackgroundResource(grabHolder.position);

			// On the cart page the image is forced to a density-scaled 70 by 70 square with 5-unit
			// side margins, centred vertically.
			if (activity instanceof CartPage) {
				// on the cart page the item image gets a fixed size
				int scaledMargin = PriceUtils.scaleForDensity(5, TelberoActivity.densityDpi);
				int scaledSize = PriceUtils.scaleForDensity(70, TelberoActivity.densityDpi);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledSize, scaledSize);
				layoutParams.leftMargin = scaledMargin;
				layoutParams.rightMargin = scaledMargin;
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				grabHolder.itemImage.setLayoutParams(layoutParams);

				// True only for the last row: with 4 entries, position 3 gives 3 + 1 == 4.
				if (getCount() == position + 1) {
					// the last row gets a smaller bottom padding
					int scaledHalfPadding = PriceUtils.scaleForDensity(5, TelberoActivity.densityDpi);
					int scaledQuarterPadding = PriceUtils.scaleForDensity(2, TelberoActivity.densityDpi);

					grabHolder.rowView.setPadding(scaledHalfPadding, scaledHalfPadding, scaledHalfPadding, scaledQuarterPadding);
				}
			}

			if (item.hasKey("name")) {
				grabHolder.nameView.setText(item.getString("name"));
			}
			else {
				if (product != null && product.hasKey("name")) {
					grabHolder.nameView.setText(product.getString("name"));
				}
			}

			String imageBaseUrl;
			if (item.hasKey("image_base_url")) {
				imageBaseUrl = item.getString("image_base_url");
			}
			else {
				if (product != null && product.hasKey("image_base_url")) {
					imageBaseUrl = product.getString("image_base_url");
				}
				else {
					imageBaseUrl = null;
				}
			}
			// Rejects null, the literal text "null" and blank values; any of these shows the
			// placeholder image.
			if (imageBaseUrl != null 
					&& !imageBaseUrl.equals("null")
					&& imageBaseUrl.trim().length() > 0) {
				// Fills the template placeholders with image number 0 and width 140, so
				// "a/%imgnr%_%width%.jpg" becomes "a/0_140.jpg".
				imageBaseUrl = imageBaseUrl.toString()
								.replace("%imgnr%", "0")
								.replace("%width%", "140");
				// The filled template is appended to the activity's image generator URL as the
				// image_url parameter.
				String imageUrl = baseUrl.toString() + "&image_url=" + imageBaseUrl;
				imageLoader.displayImageWithText(imageBaseUrl.toString(), imageUrl, grabHolder.itemImage);

			}
			else {
				grabHolder.itemImage.setImageResource(R.drawable.no_item_image);
			}

			String displayTmp;
			// Normal price label: the entry's price is preferred, then the shop item's, both
			// formatted with the net-price marking.
			if (item.hasKey("unit_amount_display")) {
				//This is the price label, if the item is not a sale item
				displayTmp = PriceUtils.formatCentsMarked(item.getString("unit_amount_display"), currency, displayNetPrices);
				grabHolder.manufacturerView.setText(displayTmp);
			}
			else if (product != null && product.hasKey("unit_amount_display")) {
				displayTmp = PriceUtils.formatCentsMarked(product.getString("unit_amount_display"), currency, displayNetPrices);
				//This is the price label, if the item is not a sale item
				grabHolder.manufacturerView.setText(displayTmp);
			}

			String tempBasicPrice = null;
			if (item.hasKey("basic_price")) {
				tempBasicPrice =  item.getString("basic_price");
			}
			else {
				if (product != null && product.hasKey("basic_price")) {
					tempBasicPrice =  product.getString("basic_price");
				}
			}
			// The base price row is hidden when the value is missing, blank or "null" in any
			// letter case.
			if (tempBasicPrice != null && !tempBasicPrice.equalsIgnoreCase("null") && tempBasicPrice.trim().length() > 0) {
				grabHolder.countView.setText(TelberoActivity.formatBasePrice((CharSequence) tempBasicPrice));
				grabHolder.countView.setVisibility(View.VISIBLE);
			}
			else {
				grabHolder.countView.setVisibility(View.GONE);
			}

			//This is the availability_text label
			String tempAvailableText = null;
			if (item.hasKey("available_text")) {
				tempAvailableText =  item.getString("available_text");
			}
			else {
				if (product != null && product.hasKey("available_text")) {
					tempAvailableText =  product.getString("available_text");
				}
			}
			if (tempAvailableText != null && !tempAvailableText.equalsIgnoreCase("null") && tempAvailableText.trim().length() > 0) {
				// The availability text is parsed as HTML before display.
				grabHolder.priceView.setText(Html.fromHtml(tempAvailableText));
				grabHolder.priceView.setVisibility(View.VISIBLE);
			}
			else {
				grabHolder.priceView.setVisibility(View.GONE);
			}

			boolean alreadyShown = false;
			if (product != null) {

				// When the favourites report available units for this entry (anything but -1), the
				// shop item's current price goes to the reduced label and the entry's stored price
				// is shown struck through; alreadyShown then skips the reduction check.
				if (grabHolder != null && grabHolder.itemData != null && favorites != null
						&& favorites.getAvailableUnits(grabHolder.itemData) != -1) {
					String priceLabel = PriceUtils.formatCentsMarked(product.getString("unit_amount_display"), currency, displayNetPrices);
					String oldPriceLabel = PriceUtils.formatCents(grabHolder.itemData.getString("unit_amount_display"), currency);
					grabHolder.availabilityView.setText(priceLabel);
					// The text is re-set as SPANNABLE below so getText() can be cast to Spannable
					// and struck through over its full length.
					grabHolder.manufacturerView.setText(oldPriceLabel);

					/*
					 * Strikethrough text in priceLabel (to be
					 * shown as "marked down"))
					 */
					grabHolder.manufacturerView.setText(grabHolder.manufacturerView.getText(), TextView.BufferType.SPANNABLE);
					((Spannable) grabHolder.manufacturerView.getText())
							.setSpan(strikethroughSpan, 0,
									grabHolder.manufacturerView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					grabHolder.availabilityView.setVisibility(View.VISIBLE);
					alreadyShown = true;

				}
				else {
					grabHolder.availabilityView.setVisibility(View.GONE);
				}

				// Otherwise the shop item's own prices decide: AMOUNT_REDUCE strikes through the
				// old amount, MSRP_REDUCE strikes through the MSRP.
				if (!alreadyShown) {

					ReduceType redType = FavoriteListAdapter.getReduceType(product);
					if (redType != ReduceType.NO_REDUCE) {
						// Both start empty, so a reduce type other than the two handled shows
						// empty labels.
						String reducedLabel = new String();
						String originalMarked = new String();

						if (redType == ReduceType.AMOUNT_REDUCE) {
							reducedLabel = PriceUtils.formatCentsMarked(product.getString("unit_amount_display"), currency, displayNetPrices);
							originalMarked = PriceUtils.formatCents(product.getString("unit_amount_display_old"), currency);
						}
						else if (redType == ReduceType.MSRP_REDUCE) {
							reducedLabel = PriceUtils.formatCentsMarked(product.getString("unit_amount_display"), currency, displayNetPrices);
							originalMarked = PriceUtils.formatCents(product.getString("msrp"), currency);
						}

						grabHolder.availabilityView.setText(reducedLabel);
						grabHolder.manufacturerView.setText(originalMarked);

						/*
						 * Strikethrough text in priceLabel (to be
						 * shown as "marked down"))
						 */
						grabHolder.manufacturerView.setText(grabHolder.manufacturerView.getText(), TextView.BufferType.SPANNABLE);
						((Spannable) grabHolder.manufacturerView.getText())
								.setSpan(strikethroughSpan, 0,
										grabHolder.manufacturerView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						grabHolder.availabilityView.setVisibility(View.VISIBLE);
					}
					else {
						grabHolder.availabilityView.setVisibility(View.GONE);
					}
				}

			}

			if (grabHolder != null) {
				// Sale items get the badge filled from amount, old amount and MSRP; the last
				// argument is true only for the rotated badge layout. Non-sale rows hide the badge
				// container.
				if (product != null && product.isOnSale()) {
					String amount = product.getString("unit_amount_display");
					String oldAmount = product.getString("unit_amount_display_old");
					String msrp = product.getString("msrp");
					if (this.badgeLayout == R.layout.badge_indicator_rotated) {
						TelberoActivity.updateBadge(grabHolder.actionContainer, amount, oldAmount, msrp, true);
					}
					else {
						TelberoActivity.updateBadge(grabHolder.actionContainer, amount, oldAmount, msrp, false);
					}
				}
				else {
					grabHolder.actionContainer.setVisibility(View.GONE);
				}
			}

			// Click, pressed and visibility states are restored on every bind, because a recycled
			// row may still carry the disabled state set by setAddToCartEnabled(false).
			grabHolder.rowView.setClickable(true);
			grabHolder.rowView.setPressed(false);

			grabHolder.rowView.setBackgroundResource(grabHolder.position);
			grabHolder.deleteButton.setVisibility(View.VISIBLE);
			grabHolder.badgeView.setVisibility(View.VISIBLE);
			grabHolder.badgeView.setClickable(true);
				
			// can_add is true only when all three shop item flags trim to "0"; flags "0", "1", "0"
			// or any missing flag give false. Without a shop item the tag is not touched.
			AttributeMap attributes = grabHolder.itemData;
			ShopItem shopItem = favorites.getShopItem(attributes.getString("shop_item_id"));
			if (shopItem != null) {
				String tempInputFields = shopItem.getString("has_input_fields");
				String tempOptions = shopItem.getString("has_options");
				String tempHasChildren = shopItem.getString("has_children");

				if (tempInputFields != null && tempOptions != null && tempHasChildren != null) {
					if (tempInputFields.trim().equals("0") && tempOptions.trim().equals("0") && tempHasChildren.trim().equals("0")) {
						setCanAdd(grabHolder, true);

					}
					else {
						setCanAdd(grabHolder, false);
					}
				}
				else {
					setCanAdd(grabHolder, false);
				}
			}

			// Non-blank info text is shown in black; otherwise the label is cleared and hidden.
			if (item.hasKey("info") && item.getString("info").trim().length() > 0) {
				grabHolder.basicPriceView.setText(item.getString("info"));
				grabHolder.basicPriceView.setTextColor(activity.getResources().getColor(R.color.black));
				grabHolder.basicPriceView.setVisibility(View.VISIBLE);
			}
			else {
				grabHolder.basicPriceView.setText("");
				grabHolder.basicPriceView.setVisibility(View.GONE);
			}

			// The shop item id counts as usable when the key is present and its value is neither
			// "null" (any case) nor empty; a null value passes both checks. An empty id such as ""
			// takes the warning branch.
			if (item.hasKey("shop_item_id")
					&& (item.getString("shop_item_id") == null || item.getString("shop_item_id").equalsIgnoreCase("null") == false)
					&& (item.getString("shop_item_id") == null || item.getString("shop_item_id").length() != 0)) {
				setAddToCartEnabled(grabHolder, true);

			}
			else {
				// no usable shop item id: show the info text as a warning and disable adding to the cart
				grabHolder.basicPriceView.setText(item.getString("info"));
				// The warning colour replaces the black set above, and both price and availability
				// labels are hidden.
				grabHolder.basicPriceView.setTextColor(activity.getResources().getColor(R.color.textWarning));
				grabHolder.basicPriceView.setVisibility(View.VISIBLE);
				grabHolder.availabilityView.setVisibility(View.GONE);
				grabHolder.priceView.setVisibility(View.GONE);
				setAddToCartEnabled(grabHolder, false);
			}

			// Counts binds rather than positions, so the background chosen at the next inflation
			// depends on how many rows were bound before.
			rowCounter++;
		}
		return convertView;
	}

	/**
	 * Each price read is guarded on its own, so a failing read leaves that value null before
	 * PriceUtils.detectReduceType decides. A null product gives NO_REDUCE.
	 */
	private static ReduceType getReduceType(ShopItem product) {
		String msrp = null;
		ReduceType reduceType;
		if (product != null) {
			// values that cannot be read stay null
			String amount = null;
			try {
				amount = product.getString("unit_amount_display");
			}
			catch (RuntimeException e) { }
			String oldAmount = null;
			try {
				oldAmount = product.getString("unit_amount_display_old");
			}
			catch (RuntimeException e) { }
			try {
				msrp = product.getString("msrp");
			}
			catch (RuntimeException e) { }
			reduceType = PriceUtils.detectReduceType(amount, oldAmount, msrp);
		}
		else {
			reduceType = ReduceType.NO_REDUCE;
		}
		return reduceType;
	}

	/**
	 * Stores the flag on the button under R.id.can_add for code that reads that tag.
	 */
	private static void setCanAdd(CartItemViewHolder holder, boolean canAdd) {
		if (holder != null) {
			holder.deleteButton.setTag(R.id.can_add, Boolean.valueOf(canAdd));
		}
	}

	/**
	 * Enables or disables row clicks, long clicks and the button together, with black or gray
	 * button text to match.
	 */
	private void setAddToCartEnabled(CartItemViewHolder holder, boolean enabled) {
		if (holder != null) {
			if (enabled) {
				holder.rowView.setClickable(true);
				holder.rowView.setLongClickable(true);
				holder.deleteButton.setEnabled(true);
				holder.deleteButton.setTextColor(activity.getResources().getColor(R.color.black));
			}
			else {
				holder.rowView.setClickable(false);
				holder.rowView.setLongClickable(false);
				holder.deleteButton.setEnabled(false);
				holder.deleteButton.setTextColor(activity.getResources().getColor(R.color.gray));
			}
		}
	}

	/**
	 * Zeroes rowCounter so the next inflated rows start from pressedBackgrounds[0], then asks the
	 * list to rebind every visible row.
	 */
	public final void reset(boolean clearCache) {
		rowCounter = 0;
		notifyDataSetChanged();
	}
}
