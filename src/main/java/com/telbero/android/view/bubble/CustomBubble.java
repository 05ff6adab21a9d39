package com.telbero.android.view.bubble;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telbero.android.app12535.R;

/**
 * Class for the display of bubbles, placeholders etc. The bubbles are able to adjust their size
 * on the fly and can be anchored at any view object.
 * 
 *
 */
@SuppressLint("ViewConstructor")
public class CustomBubble extends Bubble
{
	/**
	 * Passes a null context and anchor to Bubble, so calling this constructor fails there.
	 */
	protected CustomBubble()
	{
		// Don't call! Only for extension
		super( 0, null, null, null, null, 0 );
	}		
	
	/**
	 * Hides the arrow because a custom background is not expected to match its position.
	 */
	public void setCustomBackground( Drawable background )
	{
		findViewById( R.id.bubble_content ).setBackgroundDrawable( background );
		findViewById( R.id.bubble_Arrow ).setVisibility( View.GONE );
	}
}
