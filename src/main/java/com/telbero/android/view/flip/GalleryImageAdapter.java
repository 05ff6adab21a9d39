/*
 * Holds the flip view's image drawables together with a cursor index into them.
 * fillWithPlaceholders sizes the list to count with placeholder images, and setItem later replaces
 * entries in place without growing the list. getNext and getPrevious move the cursor with
 * wraparound and return the entry, or a freshly decoded placeholder when that entry is null.
 * getView builds a new 400 by 400 ImageView for the Gallery on each call, and generateImageUrls
 * builds download URLs from a template.
 */
package com.telbero.android.view.flip;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.view.BitmapStateDrawable;

import java.util.LinkedList;

/**
 * Images adapter to use for each view of the flip animations
 * 
 *
 */
public final class GalleryImageAdapter extends BaseAdapter 
{
	/**
	 * Raw list whose entries are cast to BitmapStateDrawable or Drawable on each read.
	 */
	private LinkedList items = new LinkedList();
	/**
	 * Number of images expected; fillWithPlaceholders and generateImageUrls use it, and it can
	 * differ from items.size().
	 */
	public int count = 0;
	public int position = 0;
	private Context context;
	
	private CharSequence urlTemplate = "";
	private int imageWidth = 1024;
	/**
	 * Cursor used by the synchronized navigation methods.
	 */
	private int index = 0;
	
	public GalleryImageAdapter( Context c ) 
	{
		this.context = c;
	}
	
	// To access the image list from outside of the Gallery
	public final LinkedList getItems()
	{
		return items;
	}
	
	public final void clearItems()
	{
		// Replaces the list rather than emptying it, so a list obtained earlier from getItems
		// keeps its entries.
		items = new LinkedList();
	}
	
	/**
	 * Fills the adapter with a bunch of placeholders
	 */
	public final void fillWithPlaceholders()
	{
		if ( items.size() > 0 )
		{
			items.clear();
		}
		
		for ( int i = 0; i < count; i++ )
		{
			// The resource is decoded again on each pass, so every slot gets its own placeholder
			// drawable.
			BitmapStateDrawable placeholder = new BitmapStateDrawable( this.context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.no_item_image ) );
			items.add( placeholder );
		}
		// With count 0 the list is empty, and setCurrentIndex(0) still leaves the cursor at 0.
		setCurrentIndex( 0 );
		this.position = 0;
	}
	
	@Override
	public final int getCount() 
	{
		return items.size();
	}
	
	public final synchronized BitmapStateDrawable getCurrentBitmap()
	{
		// Needs a non-empty list; on an empty LinkedList, get throws IndexOutOfBoundsException.
		BitmapStateDrawable currentBitmap = (BitmapStateDrawable) items.get( index );
		if ( currentBitmap == null )
		{
			Log.e( "MyImageAdapter", "This Bitmap is recycled... using No Item Image instead..." );
			currentBitmap = new BitmapStateDrawable( this.context.getResources(), BitmapFactory.decodeResource( context.getResources(), R.drawable.no_item_image ) ); 
		}
		
		return currentBitmap;
	}
	
	
	public final synchronized void setCurrentIndex( int index )
	{
		// Any index at or beyond the size falls back to 0, for example 7 on five items.
		if ( index >= items.size() )
		{
			this.index = 0;
		}
		else
		{
			this.index = index;
		}
	}
	
	public final int getCurrentIndex()
	{
		return index;
	}
	
	public final CharSequence[] generateImageUrls( int width ) 
	{
		CharSequence[] urls = new CharSequence[count];
		
		width = imageWidth;
		
		for( int i = 0; i < count; i++ ) 
		{
			// The width placed in each URL is imageWidth, so with the template
			// img_%imgnr%_%width%, image 2 and the default of 1024 give img_2_1024.
			urls[i] = (urlTemplate.toString().replace( "%imgnr%", i + "" ).replace( "%width%", width + "" ));
			String msg = "Generated Image-URL: " + urls[i];
		}
		
		return urls;
	}

	@Override
	public final Object getItem( int index ) 
	{
		// Items are reached through getItems or getView instead.
		return null;
	}

	@Override
	public final long getItemId( int index ) 
	{
		return 0;
	}
	
	public final synchronized BitmapStateDrawable getPrevious()
	{		
		index--;
		
		// Stepping back from 0 on four items wraps the cursor to 3.
		if ( index < 0 )
		{
			index = items.size() - 1;
		}
		
		BitmapStateDrawable bitmap = (BitmapStateDrawable) items.get( index );
		if ( bitmap == null )
		{
			Log.e( "MyImageAdapter", "This Bitmap is recycled... using No Item Image instead..." );
			bitmap = new BitmapStateDrawable( this.context.getResources(), BitmapFactory.decodeResource( context.getResources(), R.drawable.no_item_image ) ); 
		}
		return bitmap;
	}
	
	public final synchronized BitmapStateDrawable getNext()
	{	
		index++;
				
		// Stepping forward from 3 on four items wraps the cursor to 0.
		if ( index >= items.size() )
		{
			index = 0;
		}
		
		BitmapStateDrawable bitmap = (BitmapStateDrawable) items.get( index );
		if ( bitmap == null )
		{
			Log.e( "MyImageAdapter", "This Bitmap is recycled... using No Item Image instead..." );
			bitmap = new BitmapStateDrawable( this.context.getResources(), BitmapFactory.decodeResource( context.getResources(), R.drawable.no_item_image ) ); 
		}
		return bitmap;
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) 
	{
		ImageView image = new ImageView( context );
		
        // The Gallery position indexes the list directly, independent of the cursor.
        Drawable img = (Drawable) items.get( position );

        image.setImageDrawable( img );
        image.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        
                                
        Gallery.LayoutParams params = new Gallery.LayoutParams(400, 400);
        image.setLayoutParams( params );
        
        return image;
	}
	
    public final void setItem( int index, BitmapStateDrawable item )
    {
    	Log.w( "MyImageAdapter", "Log 3 - index " + index );
    	
    	// Out-of-range indexes are ignored, so the slots must exist first, for example through
    	// fillWithPlaceholders.
    	if ( index < items.size() )
    	{
    		items.set( index, item );	
    	}
    }
    
    public final void setUrlTemplate( CharSequence templateUrl )
    {
    	this.urlTemplate = templateUrl;
    }
    
    public final void setImageWidth( int width )
    {
    	this.imageWidth = width;
    }
}
