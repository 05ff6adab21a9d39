/*
 * Dialog that shows a product's name, a list of extra properties and an HTML description taken
 * from an OrderSummary. The constructor keeps the context and allows closing by touching outside
 * the dialog. show(order) inflates the layout, fills the views and wires the close button to a
 * DismissClickListener. Properties come from the order's info map, with one PropertyView per
 * entry, and the description section is hidden when there is no usable text.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.view.PropertyView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dialog to display description text.
 * 
 */
public final class ProductFeaturesDialog extends Dialog implements Cacheable {

    /**
     * telbero activity context.
     */
    private Context context = null;

    /*
     * listener for the close button
     */
    private View.OnClickListener dismissListener = new DismissClickListener(this);

    /**
     * Constructor.
     * 
     * @param context
     *            telbero activity
     */
    public ProductFeaturesDialog(final Context context) {
        super(context, R.style.DialogNoTitleTheme);

        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Load the content and show in WebView.
     */
    public void show(final OrderSummary order) {
        // Inflating here replaces any earlier layout, so a second call starts with an empty
        // property wrapper instead of appending to the old rows. This method does not itself
        // display the dialog.
        this.setContentView(R.layout.product_features_dialog);

        ImageView closeButton = (ImageView) this
                .findViewById(R.id.closeButton);
        closeButton.setOnClickListener(dismissListener);

        TextView productName = (TextView) this
                .findViewById(R.id.product_name_text);
        LinearLayout wrapper = (LinearLayout) this
                .findViewById(R.id.productPropertiesWrapper);

        TextView titleView = (TextView) this
                .findViewById(R.id.dialogTitle);

        titleView.setText(
                context.getResources().getString(R.string.product_informations));

        productName.setText(order.getString("name"));

        AttributeMap moreProductInfos = order.getInfo();

        // A null or empty map hides the whole wrapper; otherwise each entry adds one row, e.g. two
        // entries give two PropertyView children.
        if (moreProductInfos != null && moreProductInfos.size() > 0) {

            wrapper.setVisibility(View.VISIBLE);

            Iterator<Entry<String, String>> propertyIterator = moreProductInfos
                    .getMap().entrySet().iterator();

            /*
             * iterate over texts in map and add to UI component
             */
            while (propertyIterator.hasNext()) {
                Map.Entry<String, String> mapEntry = propertyIterator
                        .next();

                String propertyName = mapEntry.getKey();
                String propertyValue = mapEntry.getValue();

                String message = "Weitere property gefunden: " + propertyName
                        + " / " + propertyValue;

                PropertyView propertyView = new PropertyView(context,
                        true);

                // The row is attached to the wrapper first, and only then is its property set and
                // its views bound.
                wrapper.addView(propertyView);
                propertyView.setProperty(propertyName, propertyValue);
                propertyView.bindViews();
            }

        } else {
            wrapper.setVisibility(View.GONE);
        }

        /*
         * description
         */
        CharSequence description = (CharSequence) order.getAttributeNames().get(
                "description");

        // The description counts as missing when it is null, the literal text "null" or empty;
        // then both the header and the WebView are hidden. The cast to CharSequence throws
        // ClassCastException if the attribute holds another type.
        if (description == null || description.toString().equals("null")
                || description.length() == 0) {
            TextView descriptionTextView = (TextView) this
                    .findViewById(R.id.product_description_header);
            WebView webView = (WebView) this.findViewById(
                    R.id.product_description);

            descriptionTextView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            WebView webView = (WebView) this.findViewById(
                    R.id.product_description);
            // The text is loaded as UTF-8 HTML under a fixed base URL, so relative references in
            // the markup resolve against that base.
            webView.loadDataWithBaseURL("fake://fake.com", description.toString(),
                    "text/html", "utf-8", null);
        }
    }

}
