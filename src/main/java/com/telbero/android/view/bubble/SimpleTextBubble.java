package com.telbero.android.view.bubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbero.android.app12535.R;

/**
 * Extension of the Telbero-Bubble that fills its space each time with just a TextView, 
 * 
 *
 */
@SuppressLint("ViewConstructor")
public class SimpleTextBubble extends Bubble
{
	private TextView textView;
	/**
	 * Kept separately because Bubble's context field is private.
	 */
	private Context context2;
	
	protected SimpleTextBubble( int id, Context context, BubblePosition position, BubbleAlignment alignment, View anchor, String text, int layoutRessourceId )
	{
		super( id, context, position, alignment, anchor, layoutRessourceId );
		this.context2 = context;
		
		LayoutInflater inflate = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// Inflated into the bubble_content group that Bubble found in the body layout.
		inflate.inflate( R.layout.bubble_content_simpletext, content, true );
		
		this.textView = ( TextView )findViewById( R.id.simpleBubble_text );
		textView.setText( text );
	}
	
	public void setTextSize( float size )
	{
		textView.setTextSize( size );
	}
	
	public void setText( String text )
	{
		this.textView.setText( text );
	}
	
	
	/**
	 * Need to be overwritten because the TextView could need to grow since the content might not fit inside
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Runs after Bubble has handled step 3 but before the step counter advances past it.
		if ( layoutStep == 3 )
		{
			// If the text is taller than the content area, it is replaced with a plain TextView
			// carrying the same text, size and color, so the layout's constraints no longer apply.
			if ( this.findViewById( R.id.simpleBubble_text ).getMeasuredHeight() > super.content.getHeight() )
			{
				TextView newTextView = new TextView( this.context2 );
				newTextView.setText( this.textView.getText() );
				// getTextSize() returns pixels, so the size is applied as pixels
				newTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.textView.getTextSize() );
				newTextView.setTextColor( this.textView.getTextColors() );
				
				super.content.removeAllViews();
				super.content.addView( newTextView );
				
				this.textView = newTextView;
			}
		}
	}
}
