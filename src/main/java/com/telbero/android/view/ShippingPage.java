/*
 * Shows the shipping methods in shippingMethods as tappable boxes added to AddressPage's
 * invoiceListBox, and saves a tapped choice on a background thread. refresh shows a loading
 * message and starts a ShippingPageLoader. bindConnectionService builds one box per service with a
 * ShippingView in it, marks the service whose is_selected is "1" with a check image and makes that
 * box unclickable. An ImageLoader for the method images is created on the first resume, started on
 * each resume and stopped on each pause.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.ShippingServices;

public class ShippingPage extends AddressPage implements View.OnClickListener {

    /**
     * Null until the first onResume; it is then reused and handed to every ShippingView built
     * afterwards.
     */
    private ImageLoader shippingLoader = null;
    
    protected Handler handler = new ShippingPageHandler(this);
    /**
     * Must be set before bindConnectionService runs, which calls count() on it without a null
     * check.
     */
    protected ShippingServices shippingMethods = null;

    final void bindConnectionService() {
        AttributeMap method;
        ViewGroup shippingBox, box; 
        ImageView isSelected;
        boolean selected;

        for ( int i = 0; i < shippingMethods.count(); i++ ) {
            method = shippingMethods.getService(i);
            selected = false;
            box = ( ViewGroup ) View.inflate( this, R.layout.shipping_box, null);
            shippingBox = ( ViewGroup ) box.findViewById( R.id.shippingBoxContainer );            
            isSelected = ( ImageView ) box.findViewById( R.id.shippingBoxIsSelected );
            shippingBox.setOnClickListener( this );

            // Only is_selected equal to "1" after trimming counts as selected; a null method or a
            // missing key leaves the box clickable. A null entry still gets a box, but its
            // ShippingView hides itself in bindData.
            if ( method != null
                 && method.getString( "is_selected" ) != null
                 && method.getString( "is_selected" ).trim().equalsIgnoreCase( "1" ) ) {
                selected = true;
            }

            if ( !selected ) {
                shippingBox.setClickable( true );
            } else {
                isSelected.setImageResource( R.drawable.navigation_accept );
                // The current choice cannot be tapped, so it is never saved a second time from
                // here.
                shippingBox.setClickable( false );
            }
            
            // This ShippingView constructor always uses the large-space layout and keeps the image
            // enabled.
            ShippingView v = new ShippingView( this, method, true, shippingLoader );                        
            shippingBox.addView( v );
            v.bindData();
            // The tag carries the method map to selectShippingMethod when the box is tapped.
            shippingBox.setTag( method );
            invoiceListBox.addView( box );
        }

        addTermsLinkBox( invoiceListBox );

        View marginView = new View( this );
        marginView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                                                PriceUtils.scaleForDensity( 10, densityDpi ) ) );
        invoiceListBox.addView( marginView );
        invoiceListBox.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shippingBoxContainer:
                // Ids with no case here are ignored.
                selectShippingMethod( v );
                break;
            case R.id.cashpoint_terms_linkbox:
            case R.id.terms_linkbox:
                showTermsDialog(v);
                break;	
        }
    }

    public void selectShippingMethod( View v )
    {
        if ( v != null )
        {   
            AttributeMap method = ( AttributeMap ) v.getTag();

            // A method without an "id" is ignored, so no loading dialog appears and nothing is
            // saved.
            if ( method != null && method.getString( "id" ) != null ) {
                showLoadingDialog( getString( R.string.saving_selection ) );
                SelectShippingMethodThread thread = new SelectShippingMethodThread( this, method );
                thread.start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pushActivity(this);
        // Refresh is disabled before super.onCreate, so the base activity sees it while building
        // the window.
        this.setRefreshEnabled(false);
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        if(shippingLoader == null){
            shippingLoader = new ImageLoader(this, cacheDatabase , false, false) ;
        }
        shippingLoader.startLoaderThread();       
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if( shippingLoader != null ) {
            shippingLoader.stopThread2();
        }
    }   
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void refresh() {
        showLoadingMessage();
        // This local hides the shippingLoader field; it is a separate object that loads the page
        // data, not the image loader.
        ShippingPageLoader shippingLoader = new ShippingPageLoader( this );
        shippingLoader.start();
    }
}
