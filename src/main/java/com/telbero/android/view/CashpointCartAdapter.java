/*
 * Builds one list row per shop cart in the checkout's order response. Each row shows the shop
 * name, payment and shipping costs, totals, any shop-level error, one entry per section item and
 * one per entry of getOthers. getView inflates a new row on every call and ignores convertView, so
 * the view fields only ever point at the row built last. getView also writes to the shared
 * CashpointCheckout: it shows or hides makeOrderButton, clears refreshNeeded, sets hasError and
 * showErrorMessage, and appends to errorBuffer. Several rows write makeOrderButton, so its final
 * state is whatever the last built row leaves.
 */
package com.telbero.android.view;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.DeletableItem;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.SettingsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class CashpointCartAdapter extends BaseAdapter
{
    /**
     * Supplies the order response, currency symbol, flags and buttons, and receives this adapter's
     * writes; it is also the click listener for agbButton and the product-information buttons.
     */
    private CashpointCheckout checkout = null;
    private TelberoActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Captured once in the constructor and read by getItem and getItemId, while getView and
     * getCount read checkout.orderResponse again; the two can differ if orderResponse is replaced.
     */
    private ArrayList cartItems = null;
    /**
     * Collects every icon ImageView that getView creates, for items and other entries alike,
     * across all calls; this class only adds to it.
     */
    private ArrayList imageViews = new ArrayList();
    /**
     * This field and those after it are overwritten on each getView call and each loop pass, so
     * they hold the views of the most recently built row or entry.
     */
    private RelativeLayout cartItemView = null;
    private TextView paymentCostsValue = null;
    private ViewGroup paymentCostsContainer = null;
    private View dividerPaymentCosts = null;
    private TextView shippingValue = null;
    private TextView shippingLabel = null;
    private ViewGroup shippingCostContainer = null;
    private View dividerShippingCosts = null;
    private TextView shopNameView = null;
    private TextView shopSumView = null;
    private TextView sumView = null;
    private TextView paymentCostsText = null;
    private TextView grossPriceLabel = null;
    private TextView grossPriceValue = null;
    private LinearLayout shopsList = null;
    private ViewGroup agbButton = null;
    private ViewGroup paymentCostsRow = null;
    private TextView failureText = null;
    private View dividerShopName = null;
    private View dividerShopAgb = null;
    private TextView taxesText = null;
    private TextView additionalInfoText = null;
    private ViewGroup badgeIndicatorContainer = null;
    private ImageView iconView = null;
    private TextView nameView = null;
    private TextView basicPriceView = null;
    private TextView additionalTextView = null;
    private LinearLayout productInformationButton = null;
    private TextView productInformationText = null;
    private TextView displayPriceView = null;
    private TextView singlePriceView = null;

    /**
     * checkout.orderResponse must already be set, because it is dereferenced here; getCount, by
     * contrast, tolerates null.
     */
    public CashpointCartAdapter(CashpointCheckout checkout, TelberoActivity activity) { this.checkout = checkout;
        this.activity = activity;
        this.inflater = ((LayoutInflater)this.activity.getSystemService("layout_inflater"));
        this.cartItems = checkout.orderResponse.getShopCarts();
    }

    /**
     * position indexes orderResponse.getShopCarts() and must be below its size. The method is
     * synchronized, so two calls on this adapter never build rows at the same time on the shared
     * fields and checkout state.
     */
    public final synchronized View getView(int position, View convertView, ViewGroup parent) {
        String logString = "position: " + position;

        // Inflated with no parent and without reusing convertView, so each call creates a full row
        // and repeats every lookup below.
        View v = this.inflater.inflate(R.layout.list_shop, null);

        this.dividerPaymentCosts = v.findViewById(R.id.dividerPaymentCosts);
        this.paymentCostsValue = ((TextView)v.findViewById(R.id.paymentCostsValueTextView));
        this.paymentCostsContainer= ((ViewGroup)v.findViewById(R.id.paymentCostsContainer));
        this.shippingCostContainer = ((ViewGroup)v.findViewById(R.id.shippingCostContainer));
        this.shippingValue = ((TextView)v.findViewById(R.id.shipping));
        this.shippingLabel = ((TextView)v.findViewById(R.id.shippingLabel));
        this.dividerShippingCosts = v.findViewById(R.id.dividerShippingCosts);
        this.shopNameView = ((TextView)v.findViewById(R.id.textShopName));
        this.shopSumView = ((TextView)v.findViewById(R.id.textShopSum));
        this.sumView = ((TextView)v.findViewById(R.id.sum));
        this.shopsList = ((LinearLayout)v.findViewById(R.id.listShops));
        this.agbButton = ((ViewGroup)v.findViewById(R.id.agbButton));
        // Uses the same id as paymentCostsContainer, so both fields refer to one view.
        this.paymentCostsRow = ((ViewGroup)v.findViewById(R.id.paymentCostsContainer));
        this.failureText = ((TextView)v.findViewById(R.id.failureText));
        this.dividerShopName = v.findViewById(R.id.dividerShopName);
        this.dividerShopAgb = v.findViewById(R.id.dividerShopAGB);
        v.findViewById(R.id.dividerPaymentCosts);
        this.taxesText = ((TextView)v.findViewById(R.id.taxesCart));
        this.additionalInfoText = ((TextView)v.findViewById(R.id.additionalInfoTextCart));
        // Uses the same id as paymentCostsValue, so the later unconditional amount_payment text
        // lands on the same view as the payment-cost branch.
        this.paymentCostsText = ((TextView)v.findViewById(R.id.paymentCostsValueTextView));

        this.grossPriceLabel = ((TextView)v.findViewById(R.id.grossPriceLabel));
        this.grossPriceValue = ((TextView)v.findViewById(R.id.grossPriceValue));

        CheckoutData shopCart = (CheckoutData)this.checkout.orderResponse.getShopCarts().get(position);

        // In single-shop layout, the shop name, agbButton and their dividers are hidden, the
        // checkout's taxes text is copied in, and the sum label becomes the total label.
        if (this.checkout.isSingleShop()) {
            this.shopNameView.setVisibility(8);
            this.agbButton.setVisibility(8);
            this.dividerShopName.setVisibility(8);
            this.dividerShopAgb.setVisibility(8);

            this.taxesText.setVisibility(0);
            this.taxesText.setText(this.checkout.taxesView.getText());
            this.sumView.setText(this.checkout.getResources().getString(R.string.cart_sum_total) + ":");
            // This check uses the numeric amount_payment. The string check further down runs for
            // every row and sets this same view's visibility again.
            if (shopCart.getInt("amount_payment") > 0)
                this.paymentCostsRow.setVisibility(0);

            String addInfoText = this.checkout.orderResponse.getString("additional_info_text");
            // Rendered as HTML only when the text is present, non-empty and not the literal "null"
            // in any letter case; otherwise the view is hidden.
            if ((addInfoText != null) && (addInfoText.length() > 0) && (!addInfoText.equalsIgnoreCase("null"))) {
                this.additionalInfoText.setText(Html.fromHtml(this.checkout.orderResponse.getString("additional_info_text")));
                this.additionalInfoText.setVisibility(0);
            } else {
                this.additionalInfoText.setVisibility(8);
            }
        }

        // The taxes text and total label also apply whenever there is exactly one cart, even if
        // isSingleShop is false; in that case the shop name and agbButton stay visible.
        if (this.checkout.orderResponse.getShopCarts().size() == 1) {
            this.taxesText.setVisibility(0);
            this.taxesText.setText(this.checkout.taxesView.getText());
            this.sumView.setText(this.checkout.getResources().getString(R.string.cart_sum_total) + ":");
        }

        // The order button is shown only when no section has a delivery-country error;
        // otherwise the delivery-country error hides it.
        if ((shopCart.isExcluded(this.checkout.pendingValue)) || (this.checkout.pendingValue == null)) {
            if (noDeliveryCountryError())
                this.checkout.makeOrderButton.setVisibility(0);
            this.failureText.setVisibility(8);
        } else {
            // Reached when pendingValue is set and this cart does not pass isExcluded for it.
            // noDeliveryCountryError then returns false for every row, so the show branch above
            // cannot bring the order button back while this holds.
            this.failureText.setText(this.checkout.getResources().getString(R.string.cart_wrong_delivery_country) + " ");
            this.failureText.setVisibility(0);
            this.checkout.makeOrderButton.setVisibility(8);
            this.checkout.refreshNeeded = false;
        }

        logString = "position: " + position + " id: " + ((CheckoutData)this.checkout.orderResponse.getShopCarts().get(position)).getString("id");

        this.shopNameView.setText(shopCart.getString("name"));

        // The currency symbol doubles as a switch: further down, "US" or "USD" selects the net and
        // gross display.
        CharSequence currNetPrice = this.checkout.currencySymbol;

        String amountPayment = shopCart.getString("amount_payment");
        // Payment costs are hidden for null, blank, the literal "null" or exactly "0". A value
        // such as "150" shows the container and divider with the formatted amount, and "00" is
        // still shown.
        if ((amountPayment == null) || (amountPayment.trim().length() <= 0) || amountPayment.equalsIgnoreCase("null") || (amountPayment.equalsIgnoreCase("0"))) {
            this.paymentCostsContainer.setVisibility(8);
            this.dividerPaymentCosts.setVisibility(8);
        } else {
            this.paymentCostsContainer.setVisibility(0);
            this.dividerPaymentCosts.setVisibility(0);
            this.paymentCostsValue.setText(PriceUtils.formatCents(amountPayment, this.checkout.currencySymbol));
        }

        String amountShipping = shopCart.getString("amount_shipping");
        // Shipping is hidden for null, the literal "null" or a blank string, or whenever the
        // checkout reports shippingMethodMissing; unlike payment costs, an amount of "0" is still
        // shown.
        if ((amountShipping == null) || ((amountShipping != null) && (amountShipping.equalsIgnoreCase("null"))) || ((amountShipping != null) && (amountShipping.trim().length() == 0)) || (this.checkout.shippingMethodMissing)) {
            this.shippingCostContainer.setVisibility(8);
            this.dividerShippingCosts.setVisibility(8);
        } else {
            this.shippingCostContainer.setVisibility(0);
            this.dividerShippingCosts.setVisibility(0);
            this.shippingValue.setText(PriceUtils.formatCents(amountShipping, this.checkout.currencySymbol));
            String shippingLabelText = shopCart.getString("amount_shipping_title");
            // The label is replaced only by a usable amount_shipping_title with a colon appended;
            // otherwise the layout's own label text stays.
            if ((shippingLabelText != null) && (shippingLabelText.length() > 0) && (!shippingLabelText.equalsIgnoreCase("null"))) {
                this.shippingLabel.setText(shippingLabelText + ":");
            }
        }

        // Runs for every row and writes amount_payment into the same view as the payment-cost
        // branch, replacing its text even when that container is hidden.
        this.paymentCostsText.setText(PriceUtils.formatCents(shopCart.getString("amount_payment"), this.checkout.currencySymbol));

        // For "US" or "USD" in any letter case, the sum row shows amount_complete_net in a normal
        // typeface and a separate gross row shows amount_complete_gross, replacing any total label
        // set above. Other currencies show amount_complete only.
        if ((currNetPrice.toString().equalsIgnoreCase("US")) || (currNetPrice.toString().equalsIgnoreCase("USD"))) {
            this.sumView.setText(this.checkout.getString(R.string.checkout_net_price_label_string));
            this.sumView.setTypeface(null, 0);

            if (this.checkout.orderResponse.getShopCarts().size() == 1) {
                // The gross label gets the total text only when there is a single cart; otherwise
                // it keeps the layout's text.
                this.grossPriceLabel.setText(this.checkout.getString(R.string.cart_sum_total));
            }

            this.shopSumView.setText(PriceUtils.formatCents(shopCart.getString("amount_complete_net"), this.checkout.currencySymbol));

            this.shopSumView.setTypeface(null, 0);
            this.grossPriceValue.setText(PriceUtils.formatCents(shopCart.getString("amount_complete_gross"), this.checkout.currencySymbol));
            this.grossPriceValue.setVisibility(0);

            this.grossPriceLabel.setVisibility(0);
        }
        else {
            this.shopSumView.setText(PriceUtils.formatCents(shopCart.getString("amount_complete"), this.checkout.currencySymbol));
        }

        // The tag carries this shop's shop_id and the checkout is the listener, so its click
        // handler receives a view that identifies the shop.
        this.agbButton.setTag(shopCart.getString("shop_id"));
        this.agbButton.setOnClickListener(this.checkout);
        this.shopsList.removeAllViews();

        // Each section value is cast to OrderSummary; getOthers is walked separately after the
        // items.
        Iterator itemIterator = shopCart.getSections().values().iterator();
        String logStr = "currentShopCart: " + shopCart.getString("name");

        // A shop error needs the key present and a non-zero value. The row then gets a
        // dark-stroked background and an error entry placed before all items.
        if ((shopCart.hasKey("error")) && (shopCart.getInt("error") != 0))
        {
            String errorMessage = shopCart.getString("error_message");
            v.setBackgroundResource(R.drawable.rounded_corners_without_padding_top_left_and_right_with_dark_stroke);

            TextView errorView = (TextView)View.inflate(this.checkout, R.layout.shop_cart_error_item_layout, null);
            if (!this.checkout.isSingleShop()) {
                errorView.setBackgroundColor(Color.parseColor("#cc0316"));
            }

            errorView.setText(errorMessage);
            this.shopsList.addView(errorView);

            // The first error seen sets hasError and clears showErrorMessage; later errors leave
            // both flags alone.
            if (!this.checkout.hasError) {
                this.checkout.hasError = true;
                this.checkout.showErrorMessage = false;
            }

            // While showErrorMessage is false, each distinct message is added once with a trailing
            // newline; the contains check stops repeated getView calls for the same row from
            // adding it twice.
            if ((!this.checkout.showErrorMessage) && (!this.checkout.errorBuffer.toString().contains(errorMessage + "\n"))) {
                this.checkout.errorBuffer.append(errorMessage + "\n");
            }

            logStr = "errorStrungBuffer 2: " + this.checkout.errorBuffer.toString();
        }

        while (itemIterator.hasNext()) {
            // Inflated before the skip check, so an item skipped for error 203 still replaces
            // cartItemView without being added to the list.
            this.cartItemView = ((RelativeLayout)View.inflate(this.checkout, R.layout.cart_item_checkout, null));

            OrderSummary currentItem = (OrderSummary)itemIterator.next();

            String errorCode = (String)currentItem.getAttributeNames().get("error");
            // Items whose error attribute is exactly "203" get no entry and no divider.
            if ((errorCode != null) && (errorCode.equals("203")))
                continue;
            this.iconView = ((ImageView)this.cartItemView.findViewById(R.id.icon));
            this.badgeIndicatorContainer = ((ViewGroup)this.cartItemView.findViewById(R.id.badgeIndicatorContainer));
            this.nameView = ((TextView)this.cartItemView.findViewById(R.id.name));
            this.additionalTextView = ((TextView)this.cartItemView.findViewById(R.id.additionalText));
            this.basicPriceView = ((TextView)this.cartItemView.findViewById(R.id.basic_price_textview));

            this.productInformationButton = ((LinearLayout)this.cartItemView.findViewById(R.id.productInformationButton));
            this.productInformationText = ((TextView)this.cartItemView.findViewById(R.id.productInformationTextView));

            this.displayPriceView = ((TextView)this.cartItemView.findViewById(R.id.displayPriceValue));
            this.singlePriceView = ((TextView)this.cartItemView.findViewById(R.id.textViewSinglePrice));

            this.cartItemView.findViewById(R.id.textViewSinglePriceReduced);

            this.imageViews.add(this.iconView);

            this.nameView.setText("");

            String priceLabel = null;
            String priceLabelOld = null;
            String priceLabelMSRP = null;

            int quantity = currentItem.getInt("quantity");
            // A quantity above 1 prefixes both the name and the unit price: quantity 3 gives "3 x
            // " before the name and "3 x " before the unit price. Only this branch makes the
            // unit-price view visible.
            if (quantity > 1) {
                this.nameView.setText(quantity + " x  ");
                this.singlePriceView.setText(quantity + " x ");
                this.singlePriceView.setVisibility(0);
            }

            ViewGroup tmpViewGroup = this.badgeIndicatorContainer;
            if (currentItem != null) {
                HashMap currentAttributes = currentItem.getAttributeNames();

                // The badge is filled only for items on sale with a non-null attribute map, using
                // the display price, the old display price and the msrp attribute; otherwise it is
                // hidden.
                if ((currentAttributes != null) && (currentItem.isOnSale()))
                {
                    priceLabel = currentItem.getString("unit_amount_display");
                    priceLabelOld = (String)currentAttributes.get("unit_amount_display_old");
                    priceLabelMSRP = (String)currentAttributes.get("msrp");

                    TelberoActivity.updateBadge(tmpViewGroup, priceLabel, priceLabelOld, priceLabelMSRP, false);
                }
                else {
                    tmpViewGroup.setVisibility(8);
                }
            }
            else {
                tmpViewGroup.setVisibility(8);
            }

            // Appends to any quantity prefix already in the name, e.g. "3 x  Shirt, red" when
            // getText returns "red". getText must not return null.
            CharSequence text = currentItem.getText();
            if (text.length() > 0)
                this.nameView.setText(this.nameView.getText() + currentItem.getString("name") + ", " + text);
            else {
                this.nameView.setText(this.nameView.getText() + currentItem.getString("name"));
            }

            CharSequence describePropText = currentItem.getString("properties_text");

            // properties_text gates this block (null, the lower-case literal "null" or empty skip
            // it), but the text shown comes from getPropertiesText. A newline goes in front unless
            // the name already ends with one.
            if (((describePropText != null) && (!describePropText.toString().equals("null"))) && (describePropText.length() > 0)) {
                if (this.nameView.getText().toString().endsWith("\n")) {
                    this.additionalTextView.setText(currentItem.getPropertiesText());
                }
                else
                {
                    this.additionalTextView.setText("\n" + currentItem.getPropertiesText());
                }
                this.additionalTextView.setVisibility(0);
            }

            // Every item gets the underlined all-properties link. The button's tag is the item
            // itself, so the checkout's click handler receives the OrderSummary.
            this.productInformationText.setText(TelberoActivity.underlineText((CharSequence)this.checkout.getString(R.string.product_all_properties)));
            this.productInformationText.setTextColor(this.checkout.getResources().getColor(R.color.light_blue));

            this.productInformationButton.setTag(currentItem);
            this.productInformationButton.setOnClickListener(this.checkout);
            this.productInformationButton.setVisibility(0);

            // Each price option adds "optionName: name" between line breaks, e.g. "\nSize: L\n",
            // in the iteration order of the map's key set.
            if (currentItem.hasPrices()) {
                StringBuffer priceInfoBuffer = new StringBuffer();
                for (String key : (Set<String>)currentItem.getPrices().keySet()) {
                    SettingsData tmpPrice = (SettingsData)currentItem.getPrices().get(key);
                    priceInfoBuffer.append("\n" + tmpPrice.getString("optionName") + ": " + tmpPrice.getString("name"));
                    priceInfoBuffer.append("\n");
                }

                this.nameView.setText(this.nameView.getText() + priceInfoBuffer.toString());
            }

            if (currentItem.hasProperties()) {
                this.nameView.setText(this.nameView.getText() + "\n" + currentItem.getFormattedSummary(false));
            }

            // Appended after any quantity prefix, giving "3 x " plus the formatted unit price; the
            // line total uses formatTotal with the quantity.
            String singlePrice = PriceUtils.formatCents(currentItem.getString("unit_amount_display"), this.checkout.currencySymbol);
            this.singlePriceView.setText(this.singlePriceView.getText() + singlePrice);

            String priceString = PriceUtils.formatTotal(currentItem.getString("unit_amount_display"), quantity, this.checkout.currencySymbol);

            this.displayPriceView.setText(priceString);

            CharSequence basicPriceInfo = currentItem.getString("basic_price");
            // The basic price is shown only when it is present, not the literal "null" and
            // non-empty.
            if ((basicPriceInfo != null) && (!basicPriceInfo.equals("null")) && (basicPriceInfo.length() > 0)) {
                this.basicPriceView.setText(TelberoActivity.formatBasePrice(basicPriceInfo));
                this.basicPriceView.setVisibility(0);
            }

            // image_base_url is a template: %imgnr% becomes 0 and %width% becomes 70, and the
            // result is appended as the image_url parameter of the checkout's image generator URL.
            // Items without it keep the layout's icon.
            CharSequence imageURL = (CharSequence)currentItem.getAttributeNames().get("image_base_url");
            if (imageURL != null) {
                String tmpString = imageURL.toString();
                tmpString = tmpString.replace("%imgnr%", "0");
                tmpString = tmpString.replace("%width%", "70");
                String finalPath = this.checkout.getImageGeneratorUrl().toString() + "&image_url=" + tmpString;
                this.checkout.activityHelper.displayImage(finalPath, this.iconView);
            }

            this.shopsList.addView(this.cartItemView);

            View shopItemDelimiter = new View(this.checkout);
            shopItemDelimiter.setBackgroundResource(R.drawable.divider_horizontal_gray_line);
            // The divider is full width, and its height is 1 passed through scaleForDensity with
            // the screen density.
            shopItemDelimiter.setLayoutParams(new ViewGroup.LayoutParams(-1, PriceUtils.scaleForDensity(1, TelberoActivity.densityDpi)));
            this.shopsList.addView(shopItemDelimiter);
        }

        // Each entry is shown like an item: a bold cart_title, the amount as a negative value in
        // green, "Code:" with its code below, and the coupon icon.
        for (itemIterator = shopCart.getOthers().values().iterator(); itemIterator.hasNext(); )
        {
            this.cartItemView = ((RelativeLayout)View.inflate(this.checkout, R.layout.cart_item_checkout, null));

            DeletableItem currentCoupon = (DeletableItem)itemIterator.next();

            logStr = "currentCoupon: " + currentCoupon.getString("name");

            this.iconView = ((ImageView)this.cartItemView.findViewById(R.id.icon));
            this.nameView = ((TextView)this.cartItemView.findViewById(R.id.name));
            this.displayPriceView = ((TextView)this.cartItemView.findViewById(R.id.displayPriceValue));
            this.additionalTextView = ((TextView)this.cartItemView.findViewById(R.id.additionalText));

            this.nameView.setText(currentCoupon.getString("cart_title"));
            this.nameView.setTypeface(null, 1);
            this.displayPriceView.setText("-" + PriceUtils.formatCents(currentCoupon.getString("amount"), this.checkout.currencySymbol));
            this.displayPriceView.setTextColor(this.checkout.getResources().getColor(R.color.telberoDarkGreen));

            this.additionalTextView.setText("Code: " + currentCoupon.getString("code"));
            this.additionalTextView.setVisibility(0);

            this.iconView.setImageBitmap(BitmapFactory.decodeResource(this.checkout.getResources(), R.drawable.icon_coupon_140_140));

            // Both values go through Integer.parseInt, so they must be integer strings or
            // NumberFormatException ends getView. If the minimum exceeds the shop amount, e.g.
            // 5000 against 3200, failureText shows the formatted minimum, replacing any
            // delivery-country text, and the order button is hidden.
            if (Integer.parseInt(currentCoupon.getString("minimum_order_amount")) > Integer.parseInt(shopCart.getString("amount")))
            {
                this.failureText.setText(this.checkout.getString(R.string.cart_minimumOrderAmount) + " " + PriceUtils.formatCents(currentCoupon.getString("minimum_order_amount"), this.checkout.currencySymbol) + " " + this.checkout.getString(R.string.cart_notReachedForThisShop));

                this.failureText.setVisibility(0);
                this.checkout.makeOrderButton.setVisibility(8);
                this.checkout.refreshNeeded = false;
            }

            this.shopsList.addView(this.cartItemView);
            this.imageViews.add(this.iconView);

            View shopItemDelimiter = new View(this.checkout);
            shopItemDelimiter.setBackgroundResource(R.drawable.divider_horizontal_gray_line);
            shopItemDelimiter.setLayoutParams(new ViewGroup.LayoutParams(-1, PriceUtils.scaleForDensity(1, TelberoActivity.densityDpi)));
            this.shopsList.addView(shopItemDelimiter);
        }

        return v;
    }

    /**
     * Returns true when no pendingValue is set, when every cart passes isExcluded for it, or when
     * the cart list is empty; one failing cart makes it false.
     */
    private boolean noDeliveryCountryError() {
        if (this.checkout.pendingValue == null)
            return true;
        for (Object cart : this.checkout.orderResponse.getShopCarts()) {
            if (!((CheckoutData)cart).isExcluded(this.checkout.pendingValue))
                return false;
        }
        return true;
    }

    /**
     * Returns zero while orderResponse is null; otherwise the current number of shop carts.
     */
    public final int getCount() {
        int result = 0;

        if (this.checkout.orderResponse != null) {
            result = this.checkout.orderResponse.getShopCarts().size();
        }

        return result;
    }

    /**
     * Reads the list captured at construction, not the current orderResponse.
     */
    public final Object getItem(int position) {
        String logString = "reading " + position;
        return this.cartItems.get(position);
    }

    public final long getItemId(int position) {
        // The cart's id must be a decimal long; Long.parseLong throws NumberFormatException
        // otherwise, including for null.
        return Long.parseLong(((CheckoutData)this.cartItems.get(position)).getString("id"));
    }
}
