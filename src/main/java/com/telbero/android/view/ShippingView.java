/*
 * Shows one shipping method as a name, a description, a cost line and an optional image inside the
 * shipping_inlay_view layout. A private constructor inflates the layout and picks the large-space
 * or small-space text views; the public constructors then add a method and image loader, or turn
 * the image off. bindData fills the views from the method map: each part whose value is null,
 * blank or the text "null" is hidden, an amount of "0" shows as free shipping, and other amounts
 * go through PriceUtils.formatCents with the currency id.
 */
package com.telbero.android.view;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;

public class ShippingView extends LinearLayout implements Cacheable {
    private AttributeMap shippingMethod;

    private ImageLoader imageLoader = null;
    private ImageView typeImage;
    private ViewGroup mainChild;
    private TextView costsText;
    private TextView descriptionText;
    private TextView nameText;

    private TelberoActivity activity;
    private boolean showImage = true;
    /**
     * Applied in pixels as the left margin of the inflated root on every bindData call.
     */
    private int leftMargin = 5;
    private boolean largeSpace = false;
    /**
     * Holds the activity's currency id, read once in the constructor and passed to
     * PriceUtils.formatCents.
     */
    private CharSequence activityTitle;

    private ShippingView( TelberoActivity activity, boolean largeSpace ) {
        super( activity );
        this.largeSpace = largeSpace;
        this.activity = activity;
        this.activityTitle = activity.getCurrencyId();
        this.inflateLayout();
    }

    public ShippingView( TelberoActivity activity, AttributeMap shippingMethod, boolean total,  ImageLoader imageLoader ) {
        this( activity, true );
        this.imageLoader = imageLoader;
        this.shippingMethod = shippingMethod;
    }

    /**
     * Always builds the small-space layout with the image hidden; shippingMethod stays null until
     * setShippingMethod, so bindData hides the whole view before that call.
     */
    public ShippingView( TelberoActivity activity, boolean b, boolean withoutImageDisplay ) {
        this( activity, false );
        this.showImage = false;
        typeImage.setVisibility( GONE );
    }


    public final void inflateLayout() {
        // Clearing first means a repeated call replaces the earlier inflated layout instead of
        // adding a second copy.
        removeAllViews();
        inflate( activity, R.layout.shipping_inlay_view, this );
        String childTitle = "";

        // The inflated root is the first child; bindData later sets its left margin.
        mainChild = ( ViewGroup ) this.getChildAt( 0 );
        
        childTitle = " MainChild has "+ mainChild.getChildCount() + " children.";

        findViewById( R.id.shippingTypeBox );
        typeImage = ( ImageView ) findViewById( R.id.shippingTypeImage );

        // Only the large-space branch sets wrapper visibility; the small-space branch relies on
        // the layout's defaults.
        if( largeSpace ) {
            ((ViewGroup) findViewById( R.id.shipping_method_wrapper_large_space )).setVisibility( View.VISIBLE );
            ((ViewGroup) findViewById( R.id.shipping_method_wrapper_small_space )).setVisibility( View.GONE );

            nameText = ( TextView ) findViewById( R.id.shippingTypeName_large_space );
            descriptionText = ( TextView ) findViewById( R.id.shippingDesc_large_space );
            costsText = ( TextView ) findViewById( R.id.shippingCosts_large_space );
        }
        else {
            nameText = ( TextView ) findViewById( R.id.shippingTypeName_small_space );
            descriptionText = ( TextView ) findViewById( R.id.shippingDesc_small_space );
            costsText = ( TextView ) findViewById( R.id.shippingCosts_small_space );
        }

        nameText.setVisibility( View.VISIBLE );
        descriptionText.setVisibility( View.VISIBLE );
        // The cost line stays hidden until bindData finds a usable amount.
        costsText.setVisibility( View.GONE );
    }

    public final void bindData() {
        // Without a method the whole view is hidden and nothing else is bound.
        if( shippingMethod == null ) {
            this.setVisibility( View.GONE );
            return;
        }

        String name, amount, image_url, description;

        // The cast holds because mainChild's parent is this LinearLayout.
        LinearLayout.LayoutParams llp = ( LinearLayout.LayoutParams ) mainChild.getLayoutParams();

        llp.leftMargin = leftMargin;
        mainChild.setLayoutParams( llp );

        name = shippingMethod.getString( "name" );
        amount = shippingMethod.getString( "amount" );
        description =  shippingMethod.getString( "description" );

        // Example: a name of " null " trims to "null" and hides the name line, while "Express" is
        // shown as given.
        if( name != null && name.trim().length() > 0 && !name.trim().equalsIgnoreCase( "null" ) ) {
            nameText.setText( name );
            nameText.setVisibility( View.VISIBLE );
        } else {
            nameText.setVisibility( View.GONE );
        }

        if( description != null && description.trim().length() > 0 && !description.trim().equalsIgnoreCase( "null" ) ) {
            descriptionText.setText( description );
            descriptionText.setVisibility( View.VISIBLE );
        } else {
            descriptionText.setText( "" );
            descriptionText.setVisibility( View.GONE );
        }

        if( amount != null && amount.trim().length() > 0 && !amount.trim().equalsIgnoreCase( "null" ) ) {
            costsText.setVisibility( View.VISIBLE );

            // Only the exact text "0" after trimming counts as free; "0.00" is passed to
            // formatCents instead.
            if( amount.trim().equals( "0" ) ) {
                costsText.setText( Html.fromHtml( "<b>"+   getResources().getString( R.string.shipping_free )  +"</b>" ) );
            }
            else {
                // The formatted amount is shown in bold after the shipping_costs label.
                String formattedCosts = PriceUtils.formatCents( amount, activityTitle );
                costsText.setText( Html.fromHtml( getResources().getString( R.string.shipping_costs ) +" <b>"+ formattedCosts +"</b>" ) );
            }
        } else {
            costsText.setVisibility( GONE );
        }

        if( showImage ) {
            image_url = shippingMethod.getString( "image_url" );
            // Unlike the text checks, the image URL is neither trimmed nor compared to "null"
            // ignoring case; with no image loader the image is hidden even when a URL is present.
            if( imageLoader != null && image_url != null && image_url.length() > 0 && !image_url.equals( "null" ) ) {
                imageLoader.displayImage( shippingMethod.getString( "image_url" ), typeImage );
                typeImage.setVisibility( View.VISIBLE );
            } else {
                typeImage.setVisibility( View.GONE );
            }
        }
    }

    public void setShippingMethod(AttributeMap shippingMethod) {
        this.shippingMethod = shippingMethod;
    }
}
