/*
 * Builds the tablet cart rows. Instead of returning a recycled row, getView inflates one row for
 * each product in the products map, and addCouponRows inflates one row for each coupon; both add
 * every row straight into the supplied parent. Product rows show the name, options, properties,
 * prices styled by the reduction type from PriceUtils.detectReduceType, a sale badge, favourite
 * state from the cache database, quantity controls and an image loaded through ImageLoader. The
 * buttons carry Bundle or view tags and all share the one click listener passed in. Without a
 * listener, the product action buttons are hidden. The editable flag additionally hides the
 * quantity and delete controls for a read-only cart.
 */
package com.telbero.android.controller.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.DeletableItem;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.SettingsData;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.tablet.TelberoActivityTablet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Builds the tablet cart rows for products and coupons directly into a given parent view group. */
public final class TabletCartAdapter extends BaseAdapter implements Cacheable {

    private TelberoActivityTablet activity;
    /**
     * Keyed by item id, with OrderSummary values; both getCount and getView read it.
     */
    private Map products;
    /**
     * Coupon entries with DeletableItem values. addCouponRows iterates this map, so setCoupons has
     * to be called first.
     */
    private Map coupons;

    /**
     * Defaults to true; only the six-argument constructor can turn it off.
     */
    private boolean editable = true;

    // button listeners
    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;
    /**
     * Its amount_items value is the cart total that each coupon's minimum order amount is compared
     * against.
     */
    private CheckoutData cartSummary;
    private ImageLoader imageLoader;
    private TypefaceApplier textViewHelper;
    private CharSequence currencySymbol;
    /**
     * Stays empty until addCouponRows finds a coupon whose minimum exceeds the cart total. It is
     * public, so code outside the adapter can read it.
     */
    public CharSequence minimumOrderMessage = "";

    /**
     * Creates the image loader on the activity's cache database and starts its thread right away.
     * It also reads the currency symbol once, for all later price formatting.
     */
    public TabletCartAdapter(TelberoActivityTablet activity, Map items, OnLongClickListener longClickListener, OnClickListener clickListener, CheckoutData cartSummary)
    {
        int[] stateIds = { R.drawable.on_list_item_3_pressed,
            R.drawable.on_list_item_4_pressed
        };
        this.products = items;
        this.activity = activity;
        imageLoader = new ImageLoader(activity, activity.cacheDatabase);
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.cartSummary = cartSummary;
        imageLoader.startLoaderThread();
        textViewHelper = new TypefaceApplier(activity);
        currencySymbol = activity.getCurrencyId();
    }

    /**
     * Passing editable false gives a read-only cart whose action buttons are hidden.
     */
    public TabletCartAdapter(TelberoActivityTablet activity, Map items, OnLongClickListener longClickListener, OnClickListener clickListener, CheckoutData cartSummary, boolean editable) {
        // The flag is assigned after the shared setup in the other constructor has run; nothing in
        // that setup reads it.
        this(activity, items, longClickListener,  clickListener, cartSummary);
        this.editable = editable;
    }


    public final void setCoupons(Map coupons)
    {
        this.coupons = coupons;
    }

    @Override
    public final int getCount()
    {
        // Counts products only, or returns 0 when no map was given; coupon rows are not included.
        return products != null ? products.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // No item objects or ids are exposed; the rows are built from the maps by getView and
        // addCouponRows instead.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    /** Adds one row per coupon to the given parent; always returns null. */
    public final View addCouponRows(ViewGroup viewParent)
    {
        // A fresh row is inflated for each coupon rather than recycled, so every call adds the
        // full set of coupon rows to the parent again.
        for (Iterator i = coupons.keySet().iterator(); i.hasNext();)
        {
            DeletableItem data = (DeletableItem) coupons.get(i.next());
            RelativeLayout row = (RelativeLayout) View.inflate(activity, R.layout.tablet_cart_item, null);
            // The string tag marks this row as a coupon, as opposed to the product tag set in
            // getView, and coupon rows do not react to clicks.
            row.setTag("coupon");
            row.setClickable(false);
            row.setBackgroundResource(R.drawable.on_list_item_4_pressed);

            ViewGroup actionContainer = (ViewGroup) row.findViewById(R.id.itemActionButtonContainer);
            TextView nameView = (TextView) row.findViewById(R.id.text_view_item_name);
            LinearLayout properties = (LinearLayout) row.findViewById(R.id.item_properties_wrapper);
            TextView priceTotal = (TextView) row.findViewById(R.id.text_view_item_price_total);
            ImageView itemImage = (ImageView) row.findViewById(R.id.item_image);
            ImageButton deleteButton = (ImageButton) row.findViewById(R.id.button_delete_item);
            // coupons are not favourable items
            ImageButton toggleFavoriteButton = (ImageButton) row.findViewById(R.id.button_toggle_favorite);
            toggleFavoriteButton.setVisibility(View.INVISIBLE);
            // no multiplier text view
            TextView multiplierTV = (TextView) row.findViewById(R.id.text_view_menge_multiplier);
            multiplierTV.setVisibility(View.GONE);

            // A delete button is wired up only when there is a listener and the cart is editable.
            // Otherwise the whole action area is removed from the layout.
            if ((clickListener != null) && editable)
            {
                // corresponding delete button
                // trigger onClick event
                Bundle args = new Bundle();
                // The Bundle tag carries the type coupon and the coupon id. Product delete buttons
                // use the same keys, plus index and shopItemNumber.
                args.putString("type", "coupon");
                args.putString("id", data.getString("id"));
                deleteButton.setTag(args);
                deleteButton.setOnClickListener(clickListener);
            }
            else
            {
                actionContainer.setVisibility(View.GONE);
            }
            TextView v = (TextView) View.inflate(activity, R.layout.cart_item_properties_text_view, null);
            // The coupon code appears as an extra properties line, prefixed with the localized
            // coupon code label.
            v.setText(activity.getString(R.string.coupon_code) + ": " + data.getString("code"));

            properties.addView(v);

            // A leading minus sign and the dark green colour mark the coupon amount as a deduction
            // from the total.
            priceTotal.setText("-" + PriceUtils.formatCents(data.getString("amount"), currencySymbol));
            priceTotal.setTextColor(activity.getResources().getColor(R.color.staticTelberoDarkGreen));

            // A fixed coupon icon is decoded from resources, so no remote image is requested for
            // coupons.
            Bitmap cached = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_coupon_140_140);
            itemImage.setImageBitmap(cached);


            // Example: a minimum_order_amount of 5000 against an amount_items of 3000 gives 5000 >
            // 3000, so the message is built. When several coupons miss their minimum, the last one
            // processed supplies the message.
            if(data.getInt("minimum_order_amount") > cartSummary.getInt("amount_items")){
                minimumOrderMessage = activity.getString(R.string.cart_minimumOrderAmountOf)+" "+
                        PriceUtils.formatCents(data.getString("minimum_order_amount"), currencySymbol)+" "+activity.getString(R.string.cart_notReachedForThisShop);
            }

            viewParent.addView(row);
        }
        return null;
    }

    /**
     * Ignores position and convertView. A single call builds the rows for every product and adds
     * them to viewParent, then returns null, so the rows exist only in viewParent and not in the
     * return value.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup viewParent)
    {

        Set set = products.keySet();
        // Temp variable to streamline strike-through-text
        StrikethroughSpan strike = new StrikethroughSpan();
        RelativeLayout.LayoutParams params;
        // The product's 1-based position in the map's iteration order, stored in each delete
        // button's Bundle under index.
        int itemNumber = 1;
        ReduceType reduceType;
        for (Iterator i = set.iterator(); i.hasNext();)
        {
            String id = (String) i.next();
            OrderSummary data = (OrderSummary) products.get(id);
            RelativeLayout row = (RelativeLayout) View.inflate(activity, R.layout.tablet_cart_item, null);
            // Marks this row as a product, as opposed to the coupon tag used in addCouponRows.
            row.setTag("product");
            row.setClickable(true);
            row.setBackgroundResource(R.drawable.on_list_item_4_pressed);

            ViewGroup actionContainer = (ViewGroup) row.findViewById(R.id.itemActionButtonContainer);

            TextView nameView = (TextView) row.findViewById(R.id.text_view_item_name);

            LinearLayout propertiesView = (LinearLayout) row.findViewById(R.id.item_properties_wrapper);

            TextView manufacturerView = (TextView) row.findViewById(R.id.text_view_item_manufacturer);
            TextView availabilityView = (TextView) row.findViewById(R.id.text_view_availability);
            TextView countView = (TextView) row.findViewById(R.id.text_view_item_count);
            TextView priceView = (TextView) row.findViewById(R.id.text_view_price);
            TextView priceTotal = (TextView) row.findViewById(R.id.text_view_item_price_total);
            TextView basicPrice = (TextView) row.findViewById(R.id.text_view_item_basic_price);
            TextView oldPriceView = (TextView) row.findViewById(R.id.text_view_item_old_price);
            ImageView itemImage = (ImageView) row.findViewById(R.id.item_image);
            ViewGroup container = (ViewGroup) row.findViewById(R.id.badgeIndicatorContainer);
            params = (RelativeLayout.LayoutParams) container.getLayoutParams();

            // The badge container's top margin becomes 20 scaled for density. The null check skips
            // containers that have no RelativeLayout params yet.
            if (params != null) {
                params.setMargins(0, PriceUtils.scaleForDensity(20, TelberoActivity.densityDpi), 0, 0);
            }

            ImageButton deleteButton = (ImageButton) row.findViewById(R.id.button_delete_item);
            ImageButton rememberButton = (ImageButton) row.findViewById(R.id.button_toggle_favorite);
            ImageButton decrementButton = (ImageButton) row.findViewById(R.id.button_decrement_item_quantity);
            ImageButton incrementButton = (ImageButton) row.findViewById(R.id.button_increment_item_quantity);

            // keep clickable areas
            row.post(new TouchAreaExpander(deleteButton, 36));
            row.post(new TouchAreaExpander(rememberButton, 36));
            row.post(new TouchAreaExpander(decrementButton, 36));
            row.post(new TouchAreaExpander(incrementButton, 36));

            // The string order fields read below, such as parent_id, unit amounts, msrp,
            // manufacturer and image_base_url, come from this map.
            HashMap<String, String> orderAttributes = data.getAttributeNames();

            // trigger the onclick events etc.
            if (clickListener != null)
            {
                // set tags to all possible items
                // corresponding delete button
                // trigger onClick event
                Bundle args = new Bundle();
                // The delete tag bundles type, 1-based index, id and shop item number, so all the
                // details of this product travel with the button.
                args.putString("type", "product");
                args.putInt("index", itemNumber);
                args.putString("id", data.getString("id"));
                args.putString("shopItemNumber", orderAttributes.get("shop_item_number"));

                deleteButton.setTag(args);
                // corresponding textfield for count data
                Bundle tag = new Bundle();
                tag.putString("id", data.getString("id"));
                // countView carries the item id, and both quantity buttons carry countView itself.
                // A quantity click therefore leads to the count text and, through its tag, to the
                // id.
                countView.setTag(tag);

                incrementButton.setTag(countView);
                decrementButton.setTag(countView);

                // Case switch dispatching for distinction (handling) between parent and child items via tags
                String itemParent = orderAttributes.get("parent_id");
                // A parent id is used only when it is non-blank and is not the text null in any
                // letter case. For example, a blank or NULL value falls back to shop_item_id,
                // while 42 is used as it is, so variants share their parent's favourite key.
                if(itemParent != null && itemParent.trim().length() > 0 && !itemParent.trim().equalsIgnoreCase("null")){
                    rememberButton.setTag(itemParent);
                }else{
                    rememberButton.setTag(data.getString("shop_item_id"));
                }
                // All five listeners are the same object; the tags set above are what tell the
                // clicks apart.
                row.setOnClickListener(clickListener);
                deleteButton.setOnClickListener(clickListener);
                rememberButton.setOnClickListener(clickListener);
                incrementButton.setOnClickListener(clickListener);
                decrementButton.setOnClickListener(clickListener);

            }
            else
            {
                // Without a listener, the action area disappears and the row stops reacting to
                // clicks. editable is not checked here; it only changes visibility further down.
                actionContainer.setVisibility(View.GONE);
                row.setClickable(false);
            }
            // Long presses go to a separate listener. Without one, the row ignores long presses.
            if (longClickListener != null)
                row.setOnLongClickListener(longClickListener);
            else
                row.setLongClickable(false);

            // update name
            textViewHelper.applyRobotoLight(nameView);
            nameView.setText(data.getString("name"));
            // update description
            CharSequence description = data.getText();
            // A non-empty description becomes the first properties line, shown in dark gray.
            if (description.length() > 0)
            {
                TextView v = (TextView) View.inflate(activity, R.layout.cart_item_properties_text_view, null);
                v.setTextColor(activity.getResources().getColor(R.color.darkgray));
                v.setText(description);
                propertiesView.addView(v);
            }
            // add all available prices
            if (data.hasPrices()) {
                // Each option gets its own text view with its own line.
                for (Iterator k = data.getPrices().keySet().iterator(); k.hasNext();)
                {
                    // Builds one line per chosen option in the form "optionName: name", adding the
                    // formatted surcharge in brackets when additional_amount_display is above 0.
                    // For example, Size, L and 150 give "Size: L (" + formatCents("150") + ")",
                    // while a surcharge of 0 gives just "Size: L".
                    StringBuffer sbuff = new StringBuffer();
                    SettingsData item = (SettingsData) data.getPrices().get(k.next());
                    sbuff.append(item.getString("optionName") + ": " + item.getString("name"));
                    if (item.getInt("additional_amount_display") > 0)
                    {
                        sbuff.append(" (" + PriceUtils.formatCents(item.getString("additional_amount_display"), currencySymbol) + ")\n");
                    }
                    else
                    {
                        sbuff.append("\n");
                    }
                    TextView v = (TextView) View.inflate(activity, R.layout.cart_item_properties_text_view, null);
                    v.setText(sbuff);

                    propertiesView.addView(v);

                }
            }

            // add the additional properties text
            if (data.hasProperties())
            {
                TextView v = (TextView) View.inflate(activity, R.layout.cart_item_properties_text_view, null);
                v.setText(data.getPropertiesText());
                propertiesView.addView(v);
            }

            CharSequence unitAmount = orderAttributes.get("unit_amount_display");
            CharSequence unitAmountOld = orderAttributes.get("unit_amount_display_old");
            CharSequence msrp = orderAttributes.get("msrp");

            // All three values go through toString, so unit_amount_display,
            // unit_amount_display_old and msrp all have to be present in the attributes.
            reduceType = PriceUtils.detectReduceType(unitAmount.toString(), unitAmountOld.toString(), msrp.toString());

            switch (reduceType) {
                case AMOUNT_REDUCE:
                    // The old price is set as SPANNABLE so that getText can be cast to Spannable
                    // and struck through; it also gets a left margin of 15 pixels.
                    oldPriceView.setText(PriceUtils.formatCents(unitAmountOld.toString(), currencySymbol), TextView.BufferType.SPANNABLE);

                    params = (RelativeLayout.LayoutParams) oldPriceView.getLayoutParams();
                    params.leftMargin = 15;
                    oldPriceView.setLayoutParams(params);

                    ((Spannable)oldPriceView.getText()).setSpan(strike, 0, oldPriceView.getText().length(), 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // For a reduced price, both the unit price and the line total turn red.
                    priceView.setTextColor(activity.getResources().getColor(R.color.red));
                    priceTotal.setTextColor(activity.getResources().getColor(R.color.red));
                    break;

                case MSRP_REDUCE:
                    // Uses the same layout as an amount reduction, but the struck-out value is the
                    // msrp.
                    oldPriceView.setText(PriceUtils.formatCents(msrp.toString(), currencySymbol), TextView.BufferType.SPANNABLE);

                    params = (RelativeLayout.LayoutParams) oldPriceView.getLayoutParams();
                    params.leftMargin = 15;
                    oldPriceView.setLayoutParams(params);

                    ((Spannable)oldPriceView.getText()).setSpan(strike, 0, oldPriceView.getText().length(), 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    priceView.setTextColor(activity.getResources().getColor(R.color.red));
                    priceTotal.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                default:
                    // With no reduction, the old price is blank and both prices stay black.
                    oldPriceView.setText("");
                    priceView.setTextColor(activity.getResources().getColor(R.color.black));
                    priceTotal.setTextColor(activity.getResources().getColor(R.color.black));
                    break;
            }


            String checkChildParent = orderAttributes.get("parent_id");
            // Favourites appear only when the activity reports "1" for the favourite list and a
            // cache database exists. Otherwise the remember button is removed from the layout.
            if(activity.getHasFavouriteList().equals("1") && data != null) {
                if (activity.cacheDatabase != null){

                    // The lookup key follows the same parent rule as the remember tag. An empty
                    // stored price makes the button offer adding, and any other value switches it
                    // to the off state.
                    if(checkChildParent != null && checkChildParent.trim().length() > 0 && !checkChildParent.trim().equalsIgnoreCase("null")){
                        String check = activity.cacheDatabase.loadFavoritePrice(checkChildParent);
                        //The value is empty if it doesn't exist
                        if(check.equals("")){
                            updateRememberButton(true, rememberButton);
                        }else{
                            updateRememberButton(false, rememberButton);
                        }
                    }else{
                        String check = activity.cacheDatabase.loadFavoritePrice(data.getString("shop_item_id"));
                        //The value is empty if it doesn't exist
                        if(check.equals("")){
                            updateRememberButton(true, rememberButton);
                        }else{
                            updateRememberButton(false, rememberButton);
                        }
                    }
                }else rememberButton.setVisibility(View.GONE);
            }else rememberButton.setVisibility(View.GONE);

            if (data != null) {
                HashMap<String, String> list = data.getAttributeNames();
                // The badge is drawn only when the attributes exist and the item is on sale.
                // Otherwise the container is removed from the layout.
                if (list != null && data.isOnSale()) {
                    TelberoActivity.updateBadge(container, data.getString("unit_amount_display"), list.get("unit_amount_display_old"), list.get("msrp"), true);
                }
                else {
                    container.setVisibility(View.GONE);
                }
            } else {
                container.setVisibility(View.GONE);
            }

            // The unit price is always shown; the line total further down multiplies it by the
            // quantity.
            priceView.setText(PriceUtils.formatCents(data.getString("unit_amount_display"), currencySymbol));

            CharSequence manufacturer = orderAttributes.get("manufacturer");
            if (manufacturer != null && manufacturer.toString().length() > 0)
            {
                manufacturerView.setText(activity.getString(R.string.product_brand) + ": " + manufacturer);
            }
            else
            {
                manufacturerView.setText("");
            }

            // available_text is parsed as HTML, so any markup in it is rendered as styled text.
            availabilityView.setText(Html.fromHtml(orderAttributes.get("available_text")));

            int count = data.getInt("quantity");

            countView.setText(count + "");
            // disable decrement button if count == 1 as there is no -1 / 0 item
            if (count > 1 && editable)
            {
                // The decrement button shows only for a quantity above 1 in an editable cart. For
                // example, a quantity of 1 makes it INVISIBLE, which keeps its space so the other
                // controls stay in place.
                decrementButton.setVisibility(View.VISIBLE);
            }
            else
            {
                // show invisible, but keep actual space
                decrementButton.setVisibility(View.INVISIBLE);
            }
            // disable counter-buttons if set not-editable
            if(!editable){
                // A read-only cart also hides the delete and increment buttons, but the remember
                // button is not affected.
                deleteButton.setVisibility(View.INVISIBLE);
                incrementButton.setVisibility(View.INVISIBLE);
            }else{
                incrementButton.setVisibility(View.VISIBLE);
            }

            // formatTotal receives the unit price and the count, for example a unit of 250 and a
            // count of 3, and a space is put in front of the result.
            priceTotal.setText(" " + PriceUtils.formatTotal(data.getString("unit_amount_display"), count, currencySymbol));

            //Basic Price
            if(orderAttributes.containsKey("basic_price") && orderAttributes.get("basic_price") != null) {
                // The basic price is shown in brackets only when it is present, not empty and not
                // the text null; otherwise the view is left untouched.
                CharSequence basicPriceFinal = orderAttributes.get("basic_price");
                if(!basicPriceFinal.toString().equalsIgnoreCase("null") && basicPriceFinal.toString().length()>0){
                    basicPrice.setText("("+basicPriceFinal+")");
                }
            }

            // retrieve picture
            String imageURLString = orderAttributes.get("image_base_url").toString();
            // The template gets image number 0 and width 300, so img/%imgnr%/%width% becomes
            // img/0/300. That URL is appended as image_url to the activity's image generator URL,
            // and both strings go to the loader together with the target view.
            imageURLString = imageURLString.replace("%imgnr%", "0");
            imageURLString = imageURLString.replace("%width%", "300");
            String completeImageURLString = activity.getImageGeneratorUrl().toString() +"&image_url="+imageURLString;
            imageLoader.displayImageWithText(imageURLString.toString(), completeImageURLString, itemImage);

            // Rows are added to the parent in the map's iteration order, once all of their content
            // is set.
            viewParent.addView(row);
            itemNumber++;
        }
        return null;
    }

    /** Sets the can-add tag and image of the remember button. */
    private static void updateRememberButton(boolean isRemember, ImageButton rememberButton){
        // true sets can_add to true and shows the on image; false, used when a favourite price is
        // stored, sets can_add to false and shows the off image.
        if (isRemember) {
            rememberButton.setTag(R.id.can_add, true);
            rememberButton.setImageResource(R.drawable.button_remember_on_neu);
        }else {
            rememberButton.setTag(R.id.can_add, false);
            rememberButton.setImageResource(R.drawable.button_remember_off_neu);
        }
    }

}
