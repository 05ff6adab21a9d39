package com.telbero.android.view.bubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.view.TelberoActivity;

/**
 * Class for the display of bubbles, placeholders etc. The bubbles are able to adjust their size
 * on the fly and can be anchored at any view object.
 * 
 *
 */
@SuppressLint("ViewConstructor")
public class Bubble extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * Kept because the constructor argument is needed later for display metrics.
	 */
	private Context context;
	private View anchor;
	public BubblePosition position;
	private BubbleAlignment alignment;
	private int id;
	private final String tag;

	private int[] anchorLocation = new int[2];
	/**
	 * Layout state machine: 0 sets wrap_content, 1 sizes and places, 2 corrects screen overflow, 3
	 * places the arrow, 4 reports to BubbleManager, 5 is finished.
	 */
	protected int layoutStep = 0;
	private final int topInset;

	private boolean ready = true;
	private boolean sizeAdjusted = false;
	private BubblePosition pendingSide = null;
	
	protected ViewGroup content = null;

	private boolean scheduled = false;
	
	/***********************************************************************
	 * Constructor for the basic Bubble class that handles all low level functions
	 * 
	 * @param id ID that is reported to the BubbleManager once the bubble is laid out
	 * @param context Context to use
	 * @param position Part of a View in which the bubble should appear (only the initial position)
	 * @param alignment Should the bubble be aligned arround a certain anchor point
	 * (Center=Middle of the anchor view; Top/Bottom: left of the view; Top/Bottom: right of the view)
	 * @param anchor View on which the Bubble should align to
	 * @param layoutRessourceId Layout to use - Put -1 to set up automatically
	 ***********************************************************************/
	protected Bubble( int id, Context context, BubblePosition position, BubbleAlignment alignment, View anchor, int layoutRessourceId )
	{
		// inflate layout - depending on given position the right one will be loaded
		super( context );
		
		this.id = id;
		this.tag = "Bubble: " + id;
		this.context = context;
		this.position = position;
		this.alignment = alignment;
		this.anchor = anchor;
		View bubbleView = null;

		// -1 picks a body layout from position; any other value is inflated as given.
		if ( layoutRessourceId != -1 )
		{
			bubbleView = View.inflate( context, layoutRessourceId, null );
		}
		else
		{
			switch ( position )
			{
				case OVER:
					bubbleView = View.inflate( context, R.layout.bubble_body_over, null );
					break;
					
				case UNDER:
					bubbleView = View.inflate( context, R.layout.bubble_body_under, null );
					break;
					
				case LEFT:
					bubbleView = View.inflate( context, R.layout.bubble_body_left, null );
					break;
					
				case RIGHT:
					bubbleView = View.inflate( context, R.layout.bubble_body_right, null );
					break;
					
				// A position outside these four leaves bubbleView null, and addView below then
				// fails.
				default:
					// we shouldn't end up here
			}
		}
		
		this.addView( bubbleView );
		
		// Subclasses add their content into this group, so the body layout must contain
		// bubble_content.
		this.content = (ViewGroup) findViewById( R.id.bubble_content );
		// Stays invisible while the layout steps run so the bubble is not drawn at an interim
		// place.
		this.setVisibility( View.INVISIBLE );

		// add listener to start positioning bubble and remove it from the view
		getViewTreeObserver().addOnGlobalLayoutListener( this );
		
		// Read once; the top clamping below uses this value and never reads it again.
		this.topInset = BubbleManager.getInstance().getTopInset();
		this.scheduled = false;
	}
	
	@Override
	public void onLayout( boolean changed, int l, int t, int r, int b )
	{	
		// After step 4 no further layout pass is done, so later changes do not move the bubble.
		if ( layoutStep >= 4 )
		{
			return;
		}
		
		super.onLayout( changed, l, t, r, b );
		
		// get the anchor position fresh on every layout pass
		anchor.getLocationOnScreen( anchorLocation );
		
		switch ( layoutStep )
		{
			case 0:
				// enable wrap_content for bubble
				getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				
				// do not override position now - will be set in next execution of onLayout();
				break;
				
			case 1:
				// For a bubble above or below, the first pass only narrows it to the anchor width
				// and returns without advancing, so step 1 runs again with the new size.
				if ( ( this.position == BubblePosition.OVER || this.position == BubblePosition.UNDER ) && !this.sizeAdjusted && this.ready ) 
				{
					// Only a bubble wider than the anchor is narrowed.
					if ( this.getWidth() > anchor.getWidth() )
					{
						this.getLayoutParams().width = anchor.getWidth();
						this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					}
					
					this.sizeAdjusted = true;
					return;
				}
				
				positionBubble( this.position );
				break;
				
			case 2:
				// Set by the overflow check below; the resized bubble is placed on that side and
				// the step then advances.
				if ( this.pendingSide != null )
				{
					switch ( this.pendingSide )
					{
						case OVER:								
							positionBubble( BubblePosition.OVER );
							
							// Keeps the bubble below the top inset even after a shrink.
							if ( this.getY() < ( this.topInset + 0 ) )
							{
								this.setY( this.topInset + 0 );
							}
							break;
							
						case UNDER:					
							positionBubble( BubblePosition.UNDER );
							break;
							
						case LEFT:
							positionBubble( BubblePosition.LEFT );
							break;
							
						case RIGHT:
							positionBubble( BubblePosition.RIGHT );
							break;
							
						default:
							// do nothing
					}
					
					this.pendingSide = null;
					
					break;
				}
								
				DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
				int screenWidth = displayMetrics.widthPixels;
				int screenHeight = displayMetrics.heightPixels;
				
				BubblePosition posAdjustment = null;
				
				// Only the first overflow found is handled; right overflow wins over left, top and
				// bottom.
				if ( this.getX() + this.getWidth() > screenWidth )
				{
					// Need to move bubble to left or right side
					posAdjustment = BubblePosition.RIGHT;
				}
				else if ( this.getX() < 0 )
				{
					// Need to move bubble to left or right side
					posAdjustment = BubblePosition.LEFT;
				}
				else if ( this.getY() < this.topInset + 0 )
				{
					// Need to move bubble to top
					posAdjustment = BubblePosition.OVER;
				}
				else if ( this.getY() + this.getHeight() > screenHeight )
				{
					// Need to move bubble to bottom
					posAdjustment = BubblePosition.UNDER;
				}
				
				if ( posAdjustment != null )
				{
					if ( posAdjustment == BubblePosition.OVER  )
					{
						// Height is the space between the inset and the anchor top. Example:
						// anchor at y 500 with inset 50 gives 450.
						float bubbleHeight = this.anchorLocation[1] - this.topInset;
												
						this.getLayoutParams().height = (int) bubbleHeight;
						this.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
						this.pendingSide = BubblePosition.OVER;
					}
					else if ( posAdjustment == BubblePosition.UNDER  )
					{
						// Space from the anchor bottom to the screen bottom; a negative value
						// results if the anchor extends past the screen.
						float bubbleHeight = this.context.getResources().getDisplayMetrics().heightPixels - ( this.anchorLocation[1] + anchor.getHeight() );
						
						this.getLayoutParams().height = (int) bubbleHeight;
						this.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
						this.pendingSide = BubblePosition.UNDER;
					}
					else if ( posAdjustment == BubblePosition.RIGHT  )
					{
						// Space to the right of the anchor. Example: screen 720, anchor at x 500
						// with width 100 gives 120.
						float bubbleWidth = this.context.getResources().getDisplayMetrics().widthPixels - ( this.anchorLocation[0] + anchor.getWidth() );
						
						this.getLayoutParams().width = (int) bubbleWidth;
						this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						this.pendingSide = BubblePosition.RIGHT;
					}
					else if ( posAdjustment == BubblePosition.LEFT  )
					{
						// Space to the left of the anchor equals its x position.
						float bubbleWidth = this.anchorLocation[0];
						
						this.getLayoutParams().width = (int) bubbleWidth;
						this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						this.pendingSide = BubblePosition.LEFT;
					}
					
					// stay in this step, the pending side is applied in the next pass
					return;
				}								
				break;
				
			case 3:
				// for arrow adjustment - based on the width of the anchor view (assume its at the center)
				switch ( this.position )
				{
					case OVER: 
					case UNDER:
						// Centers the arrow under the anchor's middle in the bubble's coordinates.
						// Example: anchor x 100 width 200, bubble x 50, arrow width 20 gives
						// 100+100-50-10 = 140.
						float arrowPos = (float)(this.anchorLocation[0]) + ( (float)( anchor.getWidth() / 2 ) ) - this.getX() - ( (float) ( findViewById( R.id.bubble_Arrow ).getWidth() / 2 ) );
						
						PriceUtils.setViewPosition( findViewById( R.id.bubble_Arrow ), 0, arrowPos );
						
						break;
						
					case LEFT:
					case RIGHT:
						float arrowPosY = (float)(this.anchorLocation[1]) + ( (float)( anchor.getHeight() / 2 ) ) - this.getY() - ( (float) ( findViewById( R.id.bubble_Arrow ).getHeight() / 2 ) );
						
						PriceUtils.setViewPosition( findViewById( R.id.bubble_Arrow ), 1, arrowPosY );
						break;
				}
				break;
				
			default:
				return;
		}
		
		this.layoutStep++;
	}
	
	/**
	 * Computes x and y from the anchor and alignment and clamps them to the screen; for OVER and
	 * UNDER the clamping is horizontal only, for LEFT and RIGHT vertical only.
	 */
	private void positionBubble( BubblePosition position )
	{		
		float x = 0.0f;
		float y = 0.0f;
		
		DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		
		int adjustTopMargin = 0;
		int maxWidth = 0;
		
		switch( position )
		{
			case OVER: 
				switch ( this.alignment )
				{
					case CENTER:
						// Despite its name, maxWidth holds the left x of the bubble.
						maxWidth = this.anchorLocation[0] + anchor.getWidth() / 2 - this.getWidth() / 2;
						break;
						
					case LEFT_OR_TOP:
						maxWidth = this.anchorLocation[0];
						break;
						
					case RIGHT_OR_BOTTOM:
						maxWidth = ( this.anchorLocation[0] + anchor.getWidth() - ( this.getWidth() ) );
						break;
						
					default: 
						// cant get in here
						break;					
				}
				
				y = this.anchorLocation[1] - this.getHeight();	
				
				// A negative x clamps to 0; overflow on the right aligns the bubble to the screen
				// edge.
				if ( maxWidth < 0 )
				{
					x = 0;
				}
				else if ( maxWidth + this.getWidth() > screenWidth )
				{
					x = screenWidth - this.getWidth();
				}
				else
				{
					x = maxWidth;
				}
								
				break;
						
			case UNDER:
				switch ( this.alignment )
				{
					case CENTER:
						maxWidth = this.anchorLocation[0] + anchor.getWidth() / 2 - this.getWidth() / 2;
						break;
						
					case LEFT_OR_TOP:
						maxWidth = this.anchorLocation[0];
						break;
						
					case RIGHT_OR_BOTTOM:
						maxWidth = ( this.anchorLocation[0] + anchor.getWidth() - ( this.getWidth() ) );
						break;
						
					default: 
						// cant get in here
						break;
				}
				
				y = this.anchorLocation[1] + anchor.getHeight();
				
				if ( maxWidth < 0 )
				{
					x = 0;
				}
				else if ( maxWidth + this.getWidth() > screenWidth )
				{
					x = screenWidth - this.getWidth();
				}
				else
				{
					x = maxWidth;
				}
				break;
										
			case LEFT:				
				switch ( this.alignment )
				{
					case CENTER:
						adjustTopMargin = anchorLocation[1] + anchor.getHeight() / 2 - this.getHeight() / 2;									
						break;
								
					case LEFT_OR_TOP:
						adjustTopMargin = anchorLocation[1];									
						break;
						
					case RIGHT_OR_BOTTOM:
						adjustTopMargin = anchorLocation[1] + anchor.getHeight() - this.getHeight();
						break;
						
					default:
						// nothing
				}
				
				x = this.anchorLocation[0] - this.getWidth();
				
				// The top is clamped to the inset, the bottom to screen height.
				if ( adjustTopMargin  < ( this.topInset + 0 ) )
				{
					 y =  ( this.topInset + 0 );
				}
				else if ( adjustTopMargin + this.getHeight() > screenHeight )
				{
					y = screenHeight - this.getHeight();
				}
				else
				{
					y = adjustTopMargin;
				}
				
				break;
								
			case RIGHT:										
				switch ( this.alignment )
				{
					 case CENTER:
						 adjustTopMargin = anchorLocation[1] + anchor.getHeight() / 2 - this.getHeight() / 2;
						 break;
						
					 case LEFT_OR_TOP:
						 adjustTopMargin = anchorLocation[1];									
						 break;
								
					 case RIGHT_OR_BOTTOM:
						 adjustTopMargin = anchorLocation[1] + anchor.getHeight() - this.getHeight();
						 break;
						
					 default:
						 // nothing
				}
				
				x = this.anchorLocation[0] + anchor.getWidth();
				
				if ( adjustTopMargin  < ( this.topInset + 0 ) )
				{
					  y =  ( this.topInset + 0 );
				}
				else if ( adjustTopMargin + this.getHeight() > screenHeight )
				{
					y = screenHeight - this.getHeight();
				}
				else
				{
					y = adjustTopMargin;
				}
				
				break;				
		}
	
		this.setY( y );
		this.setX( x );
	}
	
	
	/***************************************************
	 * Simple getX Method
	 * @return
	 ***************************************************/
	public float getX()
	{
		// Below API 11 View has no getX, so the position is read through PriceUtils.
		if ( TelberoActivity.isApiLevelAtLeast( 11 ) )
		{
			return super.getX();
		}
		
		return PriceUtils.getViewPosition( this, 0 );
	}
	
	
	/***************************************************
	 * Simple getY Method
	 * @return
	 ***************************************************/
	public float getY()
	{
		if ( TelberoActivity.isApiLevelAtLeast( 11 ) )
		{
			return super.getY();
		}
		
		return PriceUtils.getViewPosition( this, 1 );
	}
	
	
	
	/***************************************************
	 * Simple setX Method
	 * @param x
	 ***************************************************/
	public void setX( float x )
	{
		if ( TelberoActivity.isApiLevelAtLeast( 11 ) )
		{
			super.setX( x );
		}
		else
		{
			PriceUtils.setViewPosition( this, 0, x );
		}
	}
	
	
	/***************************************************
	 * Simple setY Method
	 * @param y
	 ***************************************************/
	public void setY( float y )
	{
		if ( TelberoActivity.isApiLevelAtLeast( 11 ) )
		{
			super.setY( y );
		}
		else
		{
			PriceUtils.setViewPosition( this, 1, y );
		}
	}

	/**
	 * Each layout pass requests another while steps remain, which drives the state machine
	 * forward.
	 */
	@Override
	public void onGlobalLayout()
	{
		String logText = Integer.toString( this.id );
		
		if ( layoutStep < 4 )
		{
			requestLayout();
		}
		
		// Fires exactly once: the increment to 5 and listener removal keep the id from being sent
		// again.
		if ( layoutStep == 4 )
		{
			layoutStep++;
			
			BubbleManager.getInstance().handler.sendEmptyMessage( this.id );
			this.scheduled = false;
			
			getViewTreeObserver().removeGlobalOnLayoutListener( this );
		}
	}
	
	public final void setReady( boolean isReady )
	{
		this.ready = isReady;
	}
}
