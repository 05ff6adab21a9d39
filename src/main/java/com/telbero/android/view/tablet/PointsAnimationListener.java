/*
 * When an animation ends, applies the stored alpha to the stored view and posts an empty message 0
 * to the loading points' step handler; the start and repeat callbacks do nothing.
 */
package com.telbero.android.view.tablet;

import android.view.View;
import android.view.animation.Animation;

final class PointsAnimationListener implements Animation.AnimationListener {

    private TabletLoadingPoints points;
    /**
     * Must be assigned before the animation ends, since onAnimationEnd calls setAlpha on it.
     */
    public View view;
    public int alpha;

    PointsAnimationListener(TabletLoadingPoints parent) {
        this.points = parent;
        alpha = 0;
    }

    public final void onAnimationStart(Animation paramAnimation) {
    }

    public final void onAnimationRepeat(Animation paramAnimation) {
    }

    public final void onAnimationEnd(Animation paramAnimation) {

        this.view.setAlpha(alpha);
        this.points.stepCallback.sendEmptyMessage(0);
    }

}
