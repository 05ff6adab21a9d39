/*
 * Turns the text view red while its animation runs and sets a fixed color when it ends; repeats
 * change nothing.
 */
package com.telbero.android.view;

import android.view.animation.Animation;
import android.widget.TextView;

import com.telbero.android.app12535.R;

final class TextColorAnimationListener
        implements Animation.AnimationListener
{
    private TextView textView = null;
    private ShopItemValuesView view = null;

    TextColorAnimationListener(ShopItemValuesView view, TextView textView)
    {
        this.view = view;
        this.textView = textView;
    }

    public final void onAnimationEnd(Animation animation)
    {
        // The end color is a fixed ARGB int rather than a resource like the start color.
        this.textView.setTextColor(-16777216);
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        this.textView.setTextColor(this.view.getResources().getColor(R.color.red));
    }
}
