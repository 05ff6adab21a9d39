/*
 * Product list row that inflates product_list_row into itself and looks up the first four children
 * of the inflated root by position.
 */
package com.telbero.android.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShopItem;

public class ShopItemListRowView extends RelativeLayout implements Cacheable {
    private RelativeLayout mainChild;
    private Context context;

    private TelberoActivity activity;

    public ShopItemListRowView( Context context ) {
        super( context );
        
        // The context must be a TelberoActivity, or this cast throws ClassCastException.
        activity = ((TelberoActivity) context );
        activity.getCurrencyId();
        
        this.context = context;
        inflate( this.context, R.layout.product_list_row, this );

        // The inflated root must be a RelativeLayout, or this cast throws ClassCastException.
        mainChild = ( RelativeLayout ) this.getChildAt( 0 );  
        String childTitle = " MainChild has "+ mainChild.getChildCount() + " children.";
        
        // The children are taken by index, so reordering the layout changes which view each local
        // refers to.
        View leftBox = mainChild.getChildAt( 0 );  
        View boxSpace = mainChild.getChildAt( 1 );  
        View rightBox = mainChild.getChildAt( 2 );  
        View moreInfo = mainChild.getChildAt( 3 );    
    }

    public void setItem( ShopItem item ) {

    }
}
