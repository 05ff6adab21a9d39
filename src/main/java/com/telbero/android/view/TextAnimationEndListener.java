/*
 * Animation listener that, when its animation ends, puts new text into a TextView and starts the
 * stored animation on it, or else hides the view.
 */
package com.telbero.android.view;

import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class TextAnimationEndListener implements Animation.AnimationListener
{
	private String text;
	private View view;
	private boolean html;
	private Animation animation;
	
	TextAnimationEndListener(TelberoActivity activity, String text, View view, boolean html, Animation animation)
	{
		super();
		
		this.text = text;
		this.view = view;
		this.html = html;
		this.animation = animation;
	}
	
	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// Null text, or a view that is not a TextView, hides the view instead; when html is set
		// the text is parsed as HTML first.
		if (this.text != null && this.view instanceof TextView)
		{
			TextView v = (TextView) this.view;
			
			if (this.html)
			{
				v.setText(Html.fromHtml(this.text.toString()));
			}
			else
			{
				v.setText(this.text);
			}
			
			v.startAnimation(this.animation);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}
}
